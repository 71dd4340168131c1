/*
 * Shows the detail screen for one item, named by the "ptname" and "type" intent extras. The screen
 * holds a paged list of entries, a comment popup, subscribe and zan toggles, a share sheet, and a
 * menu grid that opens related screens. onCreate builds the views and popups first; only when the
 * network is up does it send the detail, subscription, zan and first-page list requests and attach
 * the listeners. Each request goes through HttpUtil with a loopj handler whose callbacks parse the
 * body with fastjson and write fields that the adapters read on notifyDataSetChanged. Paging state
 * (pager, commentPager, isAdd, commentIsAdd) is shared by the pull listeners and the request
 * callbacks, so both must move it in step.
 */
package com.mibenia.ko.find;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mibenia.ko.LoginActivity;
import com.mibenia.ko.R;
import com.mibenia.ko.entity.MarkEntity;
import com.mibenia.ko.entity.P2pCommentEntity;
import com.mibenia.ko.entity.UserEntity;
import com.mibenia.ko.util.ActivityManage;
import com.mibenia.ko.util.CircularImage;
import com.mibenia.ko.util.FormatDateUtil;
import com.mibenia.ko.util.HttpUtil;
import com.mibenia.ko.util.IsLoginUtil;
import com.mibenia.ko.util.JumpActivityUtil;
import com.mibenia.ko.util.NetWorkUtil;
import com.mibenia.ko.util.PullToRefreshLayout;
import com.mibenia.ko.util.SharedPreferencesUtil;
import com.mibenia.ko.util.SystemBarUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Keeps all screen state in instance fields that the anonymous listeners and inner adapters read
 * and write directly. When markList or commentList is replaced by a new list, the adapters pick it
 * up on their next notifyDataSetChanged, because getCount and getView always read the current
 * field.
 */
public class RecordDetailsActivity extends Activity {
    /**
     * Alias for the activity itself, used by toasts, inflaters and intents, so it lives exactly as
     * long as this screen.
     */
    private Context context = this;
    private View loadMoreView;
    /**
     * Filter code sent as the "type" request parameter. "" selects all entries, and "0" to "3"
     * select the labels set in initView and initTextColor. It comes from the intent and must not
     * be null, because equals is called on it.
     */
    private String types;
    private TextView qxpxTextView;
    private TextView titleTextView;
    private TextView selectMarkTextView;
    /**
     * The comment popup while it is shown; a touch on its root view dismisses it and sets this
     * back to null.
     */
    private PopupWindow commentWindow;
    private PopupWindow popupWindowshare;

    private ImageView noMarkImageView;
    /**
     * Rows shown by markListAdapter. The initial load and pull refresh replace it with a new list;
     * load more appends to it.
     */
    private List<MarkEntity> markList;
    /**
     * Page being fetched right now. onStart rebuilds it empty and onSuccess fills it. A failed
     * load-more sets it to null so onFinish can tell that case apart.
     */
    private List<MarkEntity> pagerMarkList;
    private MarkListAdapter markListAdapter;
    private ListView markListView;
    private TextView webTextView;
    private TextView shareTextView;
    private TextView commentTextView;
    private ImageView iv_back;
    private GridView menuGridView;
	private MenuGridAdapter adapter;
	private String[] menuTitle;
	private int[] menuIcon;
	private GridAdapter adaptershare;
	private int[] imglist;
	private String[] msglist;
	private String tel;
	private String uid;
	/**
	 * Site address from the detail response; it stays empty until initCenterData succeeds.
	 */
	private String ptWeb = "";
	private RelativeLayout moreLayout;
	private ImageView moreImageView;
	/**
	 * True means moreLayout is hidden and the next tap on moreImageView will show it; initView
	 * starts it at true.
	 */
	private boolean isShowMore = false;
	private TextView zanTextView;
	/**
	 * Local copy of the zan state; zanLayout's click handler reads it to choose which request
	 * ZanOperate sends.
	 */
	private boolean isZan = false;
	private LinearLayout zanLayout;
	private LinearLayout jcLayout;
	private PopupWindow popupWindow;
	private RelativeLayout centerLayout;
	private PullToRefreshLayout ptrl;
	/**
	 * Sort code sent as "sort"; qxpxTextView's handler flips it between "1" and "2", and initData
	 * starts it at "1".
	 */
	private String qxSort;
	private ImageView collectImageView;
	/**
	 * True when the last entry page came back full, meaning another load-more request is worth
	 * sending.
	 */
	private boolean isAdd = false;
	/**
	 * Set when a load-more page comes back short, so the next load-more attempt shows the "no more
	 * data" toast once; that attempt then clears it.
	 */
	private boolean isToast = false;
	private Dialog dialog;
	private String ptName;
	private String ptTkxyUrl;
	/**
	 * Mirrors the server's subscription answer for the current user; while it is true, taps on
	 * collectImageView send nothing.
	 */
	private boolean isCollect = false;
	/**
	 * Endpoint URLs, each built from HttpUtil.URL plus a fixed path, and all sent as GET through
	 * HttpUtil.sendHttpByGet.
	 */
	private String addUrl = HttpUtil.URL + "dingyue";
	private String isCollectUrl = HttpUtil.URL + "shifoudingyue";
	private String content;
	private String commentUrl = HttpUtil.URL + "getP2pPinLun";
	private String sendCommentUrl = HttpUtil.URL + "addp2pPinLun";
	private String isZanUrl = HttpUtil.URL + "isTopP2P";
	private String zanUrl = HttpUtil.URL + "TopP2P";
	private String cancelZanUrl = HttpUtil.URL + "CancelTopP2P";
	private String markListUrl = HttpUtil.URL + "getallP2PproByP2Pname";
	private String centerDataUrl = HttpUtil.URL + "getdangan";
	/**
	 * Count string from the detail response, shown in the zan label inside "点赞(...)".
	 */
	private String zanNum;
	/**
	 * Page-size threshold: a page with fewer than num rows is treated as the last one. With num at
	 * 5, a page of 5 keeps paging open and a page of 3 closes it.
	 */
	private int num = 5;
	/**
	 * 1-based page numbers for entries and comments. They reset to 1 on refresh or on a filter or
	 * sort change, go up by one before each load-more request, and go back down when that request
	 * fails.
	 */
	private int pager = 1;
	private int commentPager = 1;
	private List<P2pCommentEntity> commentList;
	private List<P2pCommentEntity> pagerCommentList;
	private ListView commentListView;
	private CommentListAdapter commentAdapter;
	private ImageView noCommentImageView;
	/**
	 * Comment-list counterpart of isAdd, updated from the size of each non-empty comment page.
	 */
	private boolean commentIsAdd;
	/**
	 * Static copy of ptName, written in initView so code without a reference to this activity can
	 * read the current item name. It keeps the last value after the screen closes.
	 */
	public static String PT_NAME = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before initData, because the request callbacks use dialog,
		// collectImageView, zanTextView and the list adapter that initView creates.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record_details_activity);
		SystemBarUtil.SetStatusColor(this, R.color.app_ui_title_bg_color_384965);

		// Registers this activity with ActivityManage's shared instance.
		ActivityManage.getInstance().addActivity(this);
		initView();
		initPopup();
		// Listeners are attached only when this network check passes. A screen opened offline
		// therefore keeps its buttons without click handlers for as long as this instance lives.
		if(NetWorkUtil.IsNet(context)){
		    initData();
		    initEvent();
		}else{
		    Toast.makeText(context, "网络连接异常~", Toast.LENGTH_SHORT).show();
		}


	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(context); // 统计时长
		// 从登录页回来时取出tel，uid
		if (IsLoginUtil.IsLogin(context) && uid == null) {
			initCollect();
			GetZanState();
		}
		// Closes the share sheet if it was left open when a share screen started; dismiss has no
		// effect when the sheet is not showing. The lines after it undo the 0.7 dim that the share
		// click handler applies.
		popupWindowshare.dismiss();
		//恢复背景透明度
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 1.0f;
		getWindow().setAttributes(lp);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the onResume call so the analytics session time covers only the visible
		// period.
		MobclickAgent.onPause(context); // 统计时长
	}

	// 初始化数据
	private void initData() {
	    // The detail request and the list request run independently of each other. Logged-in users
	    // also get their subscription and zan state; everyone else just sees the empty collect
	    // icon.
	    initCenterData();

	    if (IsLoginUtil.IsLogin(context)) {
			initCollect();
			GetZanState();
		} else {
			collectImageView.setImageResource(R.drawable.record_details_collection_icon);
		}

	    qxSort = "1";
		// Mode 0 shows the loading dialog and replaces markList. It never touches the pull layout,
		// so null is passed.
		initMarkList(0,null);

	}

    //中间部分内容初始化
	private void initCenterData() {
        // Loads the item's detail record by ptName. On state "1" it fills the zan count label and
        // saves the site address and the terms address, which later goes to MarkDetailsActivity as
        // "tkurl". Any other state, or a failure, leaves those fields unchanged.
        RequestParams params = new RequestParams();
	    params.put("p2pname", ptName);
	    HttpUtil.sendHttpByGet(centerDataUrl, params, new AsyncHttpResponseHandler(){
	        @Override
	        public void onSuccess(int statusCode, String responseString) {
	            super.onSuccess(statusCode, responseString);
	            System.out.println("---------centerDataJsonResult-------"+responseString);
	            JSONObject jsonObject = JSONObject.parseObject(responseString);
	            // The body is expected to be a JSON object with a "state" key, since parseObject
	            // and getString are used without null checks. Any state other than "1" is ignored.
	            if(jsonObject.getString("state").equals("1")){
	                JSONObject object = jsonObject.getJSONObject("data");
                    zanNum = object.getString("topnum");
                    zanTextView.setText("点赞("+zanNum+")");
                    ptWeb = object.getString("website");
                    ptTkxyUrl = object.getString("agreement");
	            }
	        }
            @Override
            public void onFailure(Throwable error, String responseString) {
                super.onFailure(error, responseString);
                System.out.println("---------centerDataErro-------"+responseString);
            }
	    });
    }

	//标列表初始化
	private void initMarkList(final int type,final PullToRefreshLayout pullToRefreshLayout) {
	    // Offline, nothing is sent and no finish callback runs. The pull listeners check the
	    // network themselves before calling here and finish their own gesture.
	    if(!NetWorkUtil.IsNet(context)){
            Toast.makeText(context, "网络连接异常~", Toast.LENGTH_SHORT).show();
        }else{
            // The mode argument selects the flow: 0 is the initial or filter/sort reload with the
            // loading dialog, 1 is pull refresh, and 2 is load more, which appends to markList.
            // Modes 1 and 2 need a non-null pullToRefreshLayout, because onFinish calls
            // refreshFinish or loadmoreFinish on it.
            RequestParams params = new RequestParams();
            params.put("p2pname", ptName);
            // pager is read when the request is built, so callers must set it or increment it
            // before calling.
            params.put("Page", pager+"");
            params.put("type", types);
            params.put("sort", qxSort);
            HttpUtil.sendHttpByGet(markListUrl, params, new AsyncHttpResponseHandler(){
                @Override
                public void onStart() {
                    super.onStart();
                    // Every request starts from a fresh empty page. A failed initial or refresh
                    // load therefore ends with an empty markList and the no-data image shown.
                    pagerMarkList = new ArrayList<MarkEntity>();
                    if (type == 0) {
                        dialog.show();
                    }
                }
                @Override
                public void onSuccess(int statusCode, String responseString) {
                    super.onSuccess(statusCode, responseString);
                    System.out.println("---------markJsonResult-----------"+statusCode+"----"+responseString);
                    // Rows are copied only when state is "1"; any other state leaves the page
                    // empty, and onFinish treats that like an empty result. Names are trimmed
                    // while parsing.
                    if(responseString != null){
                        JSONObject object = JSONObject.parseObject(responseString);
                        if(object.getString("state").equals("1")){
                            JSONArray markArray = object.getJSONArray("data");
                           for(int i = 0,size = markArray.size();i<size;i++){
                               MarkEntity entity = new MarkEntity();
                               JSONObject jsonObject = markArray.getJSONObject(i);
                               entity.setPid(jsonObject.getString("pid"));
                               entity.setName(jsonObject.getString("name").trim());
                               entity.setShouyi(jsonObject.getString("shouyi"));
                               entity.setQixian(jsonObject.getString("qixian"));
                               entity.setJindu(jsonObject.getString("jindu"));
                               entity.setUrl(jsonObject.getString("url"));
                               pagerMarkList.add(entity);
                           }
                        }
                    }
                }
                @Override
                public void onFailure(Throwable error, String responseString) {
                    super.onFailure(error, responseString);
                    System.out.println("---------markErroResult-----------"+responseString);
                    Toast.makeText(context, "服务器异常,请稍后重试", Toast.LENGTH_SHORT).show();
                    if (type == 2) {// 加载更多失败：页码退回，保留已有数据
                        pager--;
                        // A null page is the signal onFinish uses to finish with loadmoreFinish(1)
                        // and leave markList untouched.
                        pagerMarkList = null;
                    }
                }
                @Override
                public void onFinish() {
                    // onFinish runs after either success or failure. All list updates and
                    // pull-layout completion happen here, once per request.
                    super.onFinish();
                    switch (type) {
                    case 0:
                        // The initial mode swaps in a new list instead of clearing the old one;
                        // the notify at the end makes the adapter read it.
                        markList = new ArrayList<MarkEntity>();
                        for(int i = 0;i < pagerMarkList.size();i++){
                            markList.add(pagerMarkList.get(i));
                        }
                        if(pagerMarkList.size() == 0){
                            noMarkImageView.setVisibility(View.VISIBLE);
                        }else{
                            noMarkImageView.setVisibility(View.GONE);
                        }
                        // size() >= 0 holds for any list, so only size < num decides. With num at
                        // 5, 3 rows hide the load-more footer and stop paging; 5 rows show the
                        // footer.
                        if(pagerMarkList.size() >= 0 && pagerMarkList.size() < num){
                            isAdd = false;
                            loadMoreView.setVisibility(View.GONE);
                        }else{
                            isAdd = true;
                            loadMoreView.setVisibility(View.VISIBLE);
                        }
                        // Closes the dialog that onStart opened for mode 0.
                        dialog.cancel();
                        dialog.dismiss();
                        break;
                    case 1:
                        markList = new ArrayList<MarkEntity>();
                        for(int i = 0;i < pagerMarkList.size();i++){
                            markList.add(pagerMarkList.get(i));
                        }
                        if(pagerMarkList.size() == 0){
                            noMarkImageView.setVisibility(View.VISIBLE);
                        }else{
                            noMarkImageView.setVisibility(View.GONE);
                        }
                        if(pagerMarkList.size() >= 0 && pagerMarkList.size() < num){
                            isAdd = false;
                            loadMoreView.setVisibility(View.GONE);
                        }else{
                            isAdd = true;
                            loadMoreView.setVisibility(View.VISIBLE);
                        }
                        // Ends the pull gesture with 0 whether the refresh succeeded or not; only
                        // a failed load-more passes 1.
                        pullToRefreshLayout.refreshFinish(0);
                        break;
                    case 2:
                        // null marks a failed load-more, with pager already stepped back. markList
                        // keeps its rows, and the gesture ends with 1 instead of 0.
                        if (pagerMarkList == null) {
                            pullToRefreshLayout.loadmoreFinish(1);
                            break;
                        }
                        // Appends the page. For example, after a first page of 5, a second page of
                        // 2 gives 7 rows, sets isAdd false and sets isToast true.
                        for(int i = 0;i < pagerMarkList.size();i++){
                            markList.add(pagerMarkList.get(i));
                        }
                        if(pagerMarkList.size() >= 0 && pagerMarkList.size() < num){
                            isAdd = false;
                            isToast = true;
                        }else{
                            isAdd = true;
                        }
                        pullToRefreshLayout.loadmoreFinish(0);
                        break;
                    default:
                        break;
                    }
                    // Runs in every mode, including failures, so rows and the no-data image match
                    // markList after each request.
                    markListAdapter.notifyDataSetChanged();
                }
            });
            // Re-set on each call. It reads markList and ptTkxyUrl at click time, so
            // MarkDetailsActivity gets the pid of the row as currently shown and the latest terms
            // address.
            markListView.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    Intent intent = new Intent(context,
                            MarkDetailsActivity.class);
                    intent.putExtra("pid", markList.get(position).getPid());
                    intent.putExtra("tkurl", ptTkxyUrl);
                    JumpActivityUtil.JumpActivity(RecordDetailsActivity.this, intent);
                }
            });
        }
    }

    //点赞判断
    private void GetZanState() {
        // Asks whether user uid has zan set on ptName. State "1" shows the
        // record_details_more_thumb_up icon and sets isZan; any other state shows the _zan icon
        // and clears it. A failure only logs and leaves isZan as it was. uid must already be
        // filled by initCollect.
        RequestParams params = new RequestParams();
        params.put("Id", uid);
        params.put("p2pname", ptName);
        HttpUtil.sendHttpByGet(isZanUrl, params, new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, String responseString) {
                super.onSuccess(statusCode, responseString);
                System.out.println("------isZanJsonResult------"+responseString);
                JSONObject jsonObject = JSONObject.parseObject(responseString);
                if(jsonObject.getString("state").equals("1")){
                    // setBounds is needed because setCompoundDrawables draws with the drawable's
                    // current bounds, which are empty until set. The minimum width and height are
                    // used here.
                    Drawable img_on =getResources().getDrawable(R.drawable.record_details_more_thumb_up);
                    img_on.setBounds(0, 0, img_on.getMinimumWidth(), img_on.getMinimumHeight());
                    zanTextView.setCompoundDrawables(img_on, null, null, null);
                    isZan = true;
                }else{
                    isZan = false;
                    Drawable img_on =getResources().getDrawable(R.drawable.record_details_more_thumb_up_zan);
                    img_on.setBounds(0, 0, img_on.getMinimumWidth(), img_on.getMinimumHeight());
                    zanTextView.setCompoundDrawables(img_on, null, null, null);
                }
            }
            @Override
            public void onFailure(Throwable error, String responseString) {
                super.onFailure(error, responseString);
                System.out.println("------isZanErro------"+responseString);
            }
        });
    }

    private void GetCommentData(final int type, final PullToRefreshLayout pullToRefreshLayout) {
        // Fetches page commentPager of ptName's comments. Modes follow initMarkList: 0 replaces
        // commentList and toggles noCommentImageView, 1 replaces it and ends a pull refresh, and 2
        // appends. Unlike the entry list, "state" is not checked here; "data" is read directly.
        RequestParams params = new RequestParams();
        params.put("p2pname", ptName);
        params.put("Page", commentPager+"");
        HttpUtil.sendHttpByGet(commentUrl, params, new AsyncHttpResponseHandler(){

            @Override
            public void onSuccess(int statusCode, String responseString) {
                super.onSuccess(statusCode, responseString);
                System.out.println("--------CommentJsonResult--------"+responseString);
                if(responseString != null){
                    JSONObject jsonObject = JSONObject.parseObject(responseString);
                    JSONArray commentArray = jsonObject.getJSONArray("data");
                    // The page list is created here only on a successful non-null body. onFailure
                    // assigns it on the failure paths.
                    pagerCommentList = new ArrayList<P2pCommentEntity>();
                    for(int i = 0,size = commentArray.size();i<size;i++){
                        JSONObject object = commentArray.getJSONObject(i);
                        P2pCommentEntity entity = new P2pCommentEntity();
                        entity.setPlid(object.getString("plid"));
                        entity.setCon(object.getString("con"));
                        entity.setCreatetime(object.getString("createtime"));
                        entity.setIconurl(object.getString("iconurl"));
                        entity.setId(object.getString("id"));
                        entity.setP2pname(object.getString("p2pname"));
                        entity.setTel(object.getString("tel"));
                        entity.setState(object.getString("state"));
                        entity.setName(object.getString("nickname"));
                        pagerCommentList.add(entity);
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String responseString) {
                super.onFailure(error, responseString);
                Toast.makeText(context, "服务器异常,请稍后重试", Toast.LENGTH_SHORT).show();
                if (type == 2) {// 加载更多失败：页码退回，保留已有评论
                    commentPager--;
                    pagerCommentList = null;
                } else {
                    // For initial and refresh failures an empty page is used. Mode 0 then shows
                    // noCommentImageView, and mode 1 leaves an empty list.
                    pagerCommentList = new ArrayList<P2pCommentEntity>();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                switch (type) {
                case 0:
                    commentList = new ArrayList<P2pCommentEntity>();
                    for(int i = 0;i < pagerCommentList.size();i++){
                        commentList.add(pagerCommentList.get(i));
                    }
                    // An empty first page shows the no-data image and leaves commentIsAdd at its
                    // previous value. A first page of 5 sets it true; a page of 4 sets it false.
                    if(pagerCommentList.size() == 0){
                        noCommentImageView.setVisibility(View.VISIBLE);
                    }else{
                        noCommentImageView.setVisibility(View.GONE);
                        if(pagerCommentList.size() < num){
                            commentIsAdd = false;
                        }else{
                            commentIsAdd = true;
                        }
                    }
                    break;
                case 1:
                    commentList = new ArrayList<P2pCommentEntity>();
                    for(int i = 0;i < pagerCommentList.size();i++){
                        commentList.add(pagerCommentList.get(i));
                    }
                    // On refresh, an empty page leaves commentIsAdd unchanged, and no empty-state
                    // image is toggled here.
                    if(pagerCommentList.size() != 0){
                        if(pagerCommentList.size() < num){
                            commentIsAdd = false;
                        }else{
                            commentIsAdd = true;
                        }
                    }
                    pullToRefreshLayout.refreshFinish(0);
                    break;
                case 2:
                    // null marks a failed load-more, with commentPager already stepped back. The
                    // existing comments stay, and the gesture ends with 1.
                    if (pagerCommentList == null) {
                        pullToRefreshLayout.loadmoreFinish(1);
                        break;
                    }
                    for(int i = 0;i < pagerCommentList.size();i++){
                        commentList.add(pagerCommentList.get(i));
                    }
                    // An empty or short appended page ends paging. With num at 5, only a full page
                    // of 5 keeps it open.
                    if(pagerCommentList.size() == 0){
                        commentIsAdd = false;
                    }else{
                        if(pagerCommentList.size() < num){
                            commentIsAdd = false;
                        }else{
                            commentIsAdd = true;
                        }
                    }
                    pullToRefreshLayout.loadmoreFinish(0);
                    break;

                default:
                    break;
                }
                // commentAdapter is created when the comment popup opens. Every caller shown here
                // runs from that popup or after it has opened.
                commentAdapter.notifyDataSetChanged();
            }

        });
    }

    // 是否订阅
	private void initCollect() {
		// Reads the stored user from the "USER" preferences under the key "user". It keeps tel and
		// uid in fields that AddCollect, GetZanState and ZanOperate send later. Each caller checks
		// IsLogin first.
		SharedPreferencesUtil util = new SharedPreferencesUtil(context, "USER");
		UserEntity userEntity = util.getObject("user", UserEntity.class);
		tel = userEntity.getTel();
		uid = userEntity.getId();
		RequestParams params = new RequestParams();
		params.put("Tel", tel);
		params.put("Uid", uid);
		params.put("p2pname", ptName);
		HttpUtil.sendHttpByGet(isCollectUrl, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String responseString) {
						super.onSuccess(statusCode, responseString);
						JSONObject jsonObject = JSONObject
								.parseObject(responseString);
						// State "1" means already subscribed: the filled icon is shown and the
						// icon is made non-clickable. Otherwise the empty icon is shown and clicks
						// are re-enabled, so AddCollect can be reached.
						if (jsonObject.getString("state").equals("1")) {
							isCollect = true;
							collectImageView
									.setImageResource(R.drawable.record_details_have_collection_icon);
							collectImageView.setClickable(false);
						} else {
							collectImageView
									.setImageResource(R.drawable.record_details_collection_icon);
							isCollect = false;
							collectImageView.setClickable(true);
						}
					}

					@Override
					public void onFailure(Throwable error, String responseString) {
						super.onFailure(error, responseString);
						System.out.println("------erro------" + responseString);
					}
				});
	}

	/**
	 * Builds the bottom share sheet once. Its grid lists the five targets from imglist and
	 * msglist, whose order must match the switch in GridAdapter.getView.
	 */
	private void initPopup() {
		popupWindowshare = new PopupWindow(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null parent, so the root's XML layout params are ignored; the width and
		// height set on the PopupWindow below apply instead.
		final View mMenuView = inflater.inflate(R.layout.share_dialog, null);
		GridView gridView = (GridView) mMenuView
				.findViewById(R.id.share_dialog_grid);
		// 分享的图标与标语
		imglist = new int[] { R.drawable.wx, R.drawable.friend,
				R.drawable.qqfriend, R.drawable.qqkj, R.drawable.xl };
		msglist = new String[] { "微信", "朋友圈", "QQ好友", "QQ空间", "微博" };
		adaptershare = new GridAdapter(imglist);
		gridView.setAdapter(adaptershare);
		// 设置弹出窗体的View
		popupWindowshare.setContentView(mMenuView);
		// 设置弹出窗体的宽
		popupWindowshare.setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		popupWindowshare.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可获得焦点
		popupWindowshare.setFocusable(true);
		// 设置弹出窗体动画效果
		popupWindowshare.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		// 设置弹出窗体的背景
		popupWindowshare.setBackgroundDrawable(dw);

		// On release, a touch above the grid's top edge closes the sheet. Returning true consumes
		// every touch that reaches the root view.
		mMenuView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int height = mMenuView.findViewById(R.id.share_dialog_grid)
						.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						popupWindowshare.dismiss();
					}
				}
				return true;
			}
		});
		// 弹出框关闭监听，使背景颜色变亮
		popupWindowshare.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				// Restores full window opacity after the share click handler dimmed it to 0.7.
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1.0f;
				getWindow().setAttributes(lp);
			}
		});
	}

	private void initEvent() {
		// Attaches the handlers for sorting, filtering, paging, web, share, comments, subscribe,
		// the more panel, back and zan. It is called only from onCreate, and only when the network
		// was up.
		qxpxTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips between sort "1" and "2" and shows the matching arrow on the right. It
				// then resets to page 1 and reloads in mode 0. For example, a current sort of "1"
				// makes the next request send "2".
				if (qxSort.equals("1")) {
					Drawable drawable = getResources()
							.getDrawable(
									R.drawable.record_details_activity_qx_up_icon);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					qxpxTextView.setCompoundDrawables(null, null, drawable,
							null);
					qxSort = "2";
					pager = 1;
					initMarkList(0,null);
				} else {
					Drawable drawable = getResources()
							.getDrawable(
									R.drawable.record_details_activity_qx_down_icon);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					qxpxTextView.setCompoundDrawables(null, null, drawable,
							null);
					qxSort = "1";
					pager = 1;
					initMarkList(0,null);
				}
			}
		});

		selectMarkTextView.setOnClickListener(new OnClickListener() {
			// The filter sheet is rebuilt on every click. These fields belong to this single
			// listener instance, so they always point at the most recently opened sheet.
			private PopupWindow selectWindow;
			private LinearLayout layout;
			private TextView allTextView;
			private TextView dqTextView;
			private TextView hqTextView;
			private TextView sbTextView;
			private TextView xsbTextView;

			@Override
			public void onClick(View v) {
				View view = LayoutInflater.from(context).inflate(
						R.layout.record_details_activity_select_mark_dialog,
						null);
				layout = (LinearLayout) view
						.findViewById(R.id.record_details_activity_select_mark_layout);
				allTextView = (TextView) view
						.findViewById(R.id.record_details_activity_select_all_text);
				dqTextView = (TextView) view
						.findViewById(R.id.record_details_activity_select_dq_text);
				hqTextView = (TextView) view
						.findViewById(R.id.record_details_activity_select_hq_text);
				sbTextView = (TextView) view
						.findViewById(R.id.record_details_activity_select_sb_text);
				xsbTextView = (TextView) view
						.findViewById(R.id.record_details_activity_select_xsb_text);

				// Colours the current filter red before the sheet appears, so the open sheet
				// already shows the selection.
				initTextColor(types);

				selectWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT, true);
				selectWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);

				// Measuring with UNSPECIFIED specs gives the layout's natural height before
				// layout. The slide-in starts that many pixels lower and rises over 300 ms,
				// keeping its end position because of setFillAfter.
				int w = View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED);
				int h = View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED);
				layout.measure(w, h);
				Animation animation = new TranslateAnimation(0, 0,
						layout.getMeasuredHeight(), 0);
				animation.setDuration(300);
				animation.setFillAfter(true);
				layout.startAnimation(animation);

				allTextView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each option sets its code and page 1, recolours the rows, then calls
						// windowDisMiss. The list reloads only after the slide-out animation ends.
						types = "";
						pager = 1;
						initTextColor(types);
						windowDisMiss();
					}
				});
				dqTextView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						types = "0";
						pager = 1;
						initTextColor(types);
						windowDisMiss();
					}
				});
				hqTextView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						types = "2";
						pager = 1;
						initTextColor(types);
						windowDisMiss();
					}
				});
				sbTextView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						types = "3";
						pager = 1;
						initTextColor(types);
						windowDisMiss();
					}
				});
				xsbTextView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						types = "1";
						pager = 1;
						initTextColor(types);
						windowDisMiss();
					}
				});
				// A tap that reaches the sheet's root slides the sheet out and dismisses it
				// without a reload, so types and the list stay as they were.
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (selectWindow != null && selectWindow.isShowing()) {
							Animation animation = new TranslateAnimation(0, 0,
									0, layout.getMeasuredHeight());
							animation.setDuration(300);
							animation.setFillAfter(true);
							layout.startAnimation(animation);
							animation
									.setAnimationListener(new AnimationListener() {
										@Override
										public void onAnimationStart(
												Animation animation) {
										}
										@Override
										public void onAnimationRepeat(
												Animation animation) {
										}
										@Override
										public void onAnimationEnd(
												Animation animation) {
											selectWindow.dismiss();
											selectWindow = null;
										}
									});
						}
					}
				});
			}

			// Colours the row for the given code red and the rest dark, and copies the choice into
			// selectMarkTextView. Any code other than "0" to "3", including "", is shown as all.
			// type must not be null.
			private void initTextColor(String type) {
				if (type.equals("0")) {
					allTextView.setTextColor(getResources().getColor(
							R.color.app_ui_black_text_color_333333));
					dqTextView
							.setTextColor(getResources().getColor(
									R.color.app_ui_red_color_fb5959));
					hqTextView.setTextColor(getResources().getColor(
							R.color.app_ui_black_text_color_333333));
					sbTextView.setTextColor(getResources().getColor(
							R.color.app_ui_black_text_color_333333));
					xsbTextView.setTextColor(getResources().getColor(
							R.color.app_ui_black_text_color_333333));

					selectMarkTextView.setText("定期");
				} else if (type.equals("1")) {
					allTextView.setTextColor(getResources().getColor(
							R.color.app_ui_black_text_color_333333));
					dqTextView.setTextColor(getResources().getColor(
							R.color.app_ui_black_text_color_333333));
					hqTextView.setTextColor(getResources().getColor(
							R.color.app_ui_black_text_color_333333));
					sbTextView.setTextColor(getResources().getColor(
							R.color.app_ui_black_text_color_333333));
					xsbTextView
							.setTextColor(getResources().getColor(
									R.color.app_ui_red_color_fb5959));

					selectMarkTextView.setText("新手标");
				} else if (type.equals("2")) {
					allTextView.setTextColor(getResources().getColor(
							R.color.app_ui_black_text_color_333333));
					dqTextView.setTextColor(getResources().getColor(
							R.color.app_ui_black_text_color_333333));
					hqTextView
							.setTextColor(getResources().getColor(
									R.color.app_ui_red_color_fb5959));
					sbTextView.setTextColor(getResources().getColor(
							R.color.app_ui_black_text_color_333333));
					xsbTextView.setTextColor(getResources().getColor(
							R.color.app_ui_black_text_color_333333));

					selectMarkTextView.setText("活期");
				} else if (type.equals("3")) {
					allTextView.setTextColor(getResources().getColor(
							R.color.app_ui_black_text_color_333333));
					dqTextView.setTextColor(getResources().getColor(
							R.color.app_ui_black_text_color_333333));
					hqTextView.setTextColor(getResources().getColor(
							R.color.app_ui_black_text_color_333333));
					sbTextView
							.setTextColor(getResources().getColor(
									R.color.app_ui_red_color_fb5959));
					xsbTextView.setTextColor(getResources().getColor(
							R.color.app_ui_black_text_color_333333));

					selectMarkTextView.setText("散标");
				} else {
					allTextView.setTextColor(getResources().getColor(
							R.color.app_ui_red_color_fb5959));
					dqTextView.setTextColor(getResources().getColor(
							R.color.app_ui_black_text_color_333333));
					hqTextView.setTextColor(getResources().getColor(
							R.color.app_ui_black_text_color_333333));
					sbTextView.setTextColor(getResources().getColor(
							R.color.app_ui_black_text_color_333333));
					xsbTextView.setTextColor(getResources().getColor(
							R.color.app_ui_black_text_color_333333));

					selectMarkTextView.setText("全部");
				}
			}

			// Slides the sheet down by its measured height. When the animation ends it dismisses
			// the sheet, clears selectWindow and requests page 1 with the new filter. If the sheet
			// is not showing, nothing happens and no reload is sent.
			private void windowDisMiss() {
				if (selectWindow != null && selectWindow.isShowing()) {
					Animation animation = new TranslateAnimation(0, 0, 0,
							layout.getMeasuredHeight());
					animation.setDuration(300);
					animation.setFillAfter(true);
					layout.startAnimation(animation);
					animation.setAnimationListener(new AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						@Override
						public void onAnimationEnd(Animation animation) {
							selectWindow.dismiss();
							selectWindow = null;
							initMarkList(0,null);
						}
					});
				}
			}
		});

		// Pull refresh resets to page 1 and uses mode 1. Offline, the gesture is finished at once
		// and a toast is shown.
		ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			    if(NetWorkUtil.IsNet(context)){
			        pager = 1;
			        initMarkList(1,pullToRefreshLayout);
			    }else{
			        pullToRefreshLayout.refreshFinish(0);
			        Toast.makeText(context, "网络连接异常~", Toast.LENGTH_SHORT).show();
			    }
            }
            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                if(NetWorkUtil.IsNet(context)){
                    // Load more increments pager before the request, and initMarkList steps it
                    // back if the request fails. When paging has ended, the gesture finishes
                    // immediately and the footer is hidden. The toast appears only if isToast was
                    // set by a short load-more page, for example after page 2 returned 2 rows.
                    if (isAdd == true) {
                        pager++;
                        initMarkList(2,pullToRefreshLayout);
                    } else {
                        if(isToast){
                            Toast.makeText(context, "没有更多的数据了！", Toast.LENGTH_SHORT).show();
                        }
                        isToast = false;
                        loadMoreView.setVisibility(View.GONE);
                        pullToRefreshLayout.loadmoreFinish(0);
                    }
                }else{
                    pullToRefreshLayout.loadmoreFinish(0);
                    Toast.makeText(context, "网络连接异常~", Toast.LENGTH_SHORT).show();
                }
            }
		});

		webTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("======"+ptWeb);
				Intent intent = new Intent(context,P2pWebActivity.class);
				intent.putExtra("url", ptWeb.contains("http")?ptWeb:"http://"+ptWeb);
				intent.putExtra("title", ptName);
				intent.putExtra("show", "1");
				JumpActivityUtil.JumpActivity(RecordDetailsActivity.this, intent);
			}
		});
		shareTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindowshare
						.showAtLocation(
								(View) findViewById(R.id.record_details_activity_root_layout),
								Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				// 延时调暗背景
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						WindowManager.LayoutParams lp = getWindow()
								.getAttributes();
						lp.alpha = 0.7f;
						getWindow().setAttributes(lp);
					}
				}, 350);

			}
		});
		commentTextView.setOnClickListener(new OnClickListener() {
			@Override
            public void onClick(View v) {
			    // Builds a new comment popup on each click. noCommentImageView and commentListView
			    // are reassigned to point into the newest popup, which is the one GetCommentData's
			    // onFinish updates.
			    View view = LayoutInflater.from(context).inflate(
						R.layout.comment_layout, null);
			    PullToRefreshLayout commentPtrl = (PullToRefreshLayout)view.findViewById(R.id.comment_layout_refresh_view);
				ImageView missImageView = (ImageView) view.findViewById(R.id.comment_layout_window_miss_icon);
				noCommentImageView = (ImageView) view.findViewById(R.id.comment_layout_no_data_image);
				CircularImage circularImage = (CircularImage) view.findViewById(R.id.comment_layout_user_icon);
				commentListView = (ListView) view.findViewById(R.id.comment_layout_list);
				TextView contentTextView = (TextView) view.findViewById(R.id.comment_layout_content_text);
				
				if(IsLoginUtil.IsLogin(context)){
				    // Reads user_icon.jpg from the app's private files directory. decodeFile
				    // returns null when the file is missing, and setImageBitmap(null) then shows
				    // no image.
				    Bitmap bm = BitmapFactory.decodeFile(context.getFilesDir().getAbsolutePath()+File.separator+"user_icon.jpg");
	                circularImage.setImageBitmap(bm);
				}else{
				    circularImage.setImageResource(R.drawable.user_head_icon);
				}

                commentWindow = new PopupWindow(view,
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                        true);
                commentWindow.setAnimationStyle(R.style.AnimationFade);

                int w = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
                int h = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
                // showAsDropDown places the window below its anchor. Shifting it up by
                // centerLayout's measured height starts it at about the anchor's top edge.
                centerLayout.measure(w, h);
                int height = centerLayout.getMeasuredHeight();
                commentWindow.showAsDropDown(centerLayout, 0, -height);
                
			    // A new adapter for each popup; GetCommentData notifies whichever adapter is
			    // current.
			    commentAdapter = new CommentListAdapter();
			    commentListView.setAdapter(commentAdapter);
			    
			    // Every popup starts from comment page 1. When offline, no list request or
			    // handlers are set up beyond the close views found above.
			    commentPager = 1;
			    if(NetWorkUtil.IsNet(context)){
			        GetCommentData(0,null);
			        commentPtrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                            if(NetWorkUtil.IsNet(context)){
                                commentPager = 1;
                                GetCommentData(1, pullToRefreshLayout);
                            }else{
                                pullToRefreshLayout.refreshFinish(0);
                                Toast.makeText(context, "网络连接异常~", Toast.LENGTH_SHORT).show();
                            }

                        }

                        @Override
                        public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
                            if(NetWorkUtil.IsNet(context)){
                                // With no more comments, a toast is shown and loadmoreFinish is
                                // posted through a Handler with zero delay. It therefore runs on a
                                // later turn of the main looper instead of inside this callback.
                                if(commentIsAdd){
                                    commentPager++;
                                    GetCommentData(2, pullToRefreshLayout);
                                }else{
                                    Toast.makeText(context, "没有更多的数据了！", Toast.LENGTH_SHORT).show();
                                    Handler handler = new Handler(){
                                        @Override
                                        public void handleMessage(Message msg) {
                                            pullToRefreshLayout.loadmoreFinish(0);
                                        };
                                    };
                                    handler.sendEmptyMessageDelayed(0, 0);
                                }
                            }else{
                                pullToRefreshLayout.loadmoreFinish(0);
                                Toast.makeText(context, "网络连接异常~", Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
                    
                    contentTextView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Writing a comment requires login; otherwise LoginActivity opens, and
                            // on return onResume loads tel and uid.
                            if (!IsLoginUtil.IsLogin(context)) {
                                Intent intent = new Intent(context,LoginActivity.class);
                                JumpActivityUtil.JumpActivity(RecordDetailsActivity.this, intent);
                            }else{
                                View view = LayoutInflater.from(context).inflate(
                                        R.layout.send_comment_layout, null);
                                final EditText contEditText = (EditText) view.findViewById(R.id.send_comment_layout_edit);
                                Button sendButton = (Button) view.findViewById(R.id.send_comment_layout_send_button);
                                // A full-screen focusable input popup. SOFT_INPUT_ADJUST_RESIZE
                                // makes the window resize to fit above the soft keyboard.
                                popupWindow = new PopupWindow(view,
                                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                                        true);
                                popupWindow.setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                                popupWindow.showAtLocation(centerLayout, Gravity.BOTTOM, 0, 0);
                                
                                // The keyboard is requested through a Timer 200 ms after the popup
                                // is shown, once the EditText is attached.
                                Timer timer = new Timer();
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        InputMethodManager inputManager = (InputMethodManager) contEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                        // 第2个参数可以为0或者InputMethodManager.SHOW_FORCED， 表示强制显示
                                        inputManager.showSoftInput(contEditText, 0);
                                    }
                                }, 200);
                                
                                sendButton.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // trim runs before the empty check, so text made only of
                                        // spaces is rejected. The trimmed text is kept in content,
                                        // which SendComment sends.
                                        content = contEditText.getText().toString().trim();
                                        if(content == null || content.length() == 0){
                                            Toast.makeText(context, "评论内容不能为空！", Toast.LENGTH_SHORT).show();
                                        }else{
                                            if(NetWorkUtil.IsNet(context)){
                                                SendComment();    
                                            }else{
                                                Toast.makeText(context, "网络连接异常~", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }
                                });
                                
                                // A touch reaching the input popup's root hides the keyboard and
                                // dismisses the popup. Returning false leaves the event
                                // unconsumed.
                                view.setOnTouchListener(new OnTouchListener() {
                                    @Override
                                    public boolean onTouch(View v, MotionEvent event) {
                                        InputMethodManager imm = (InputMethodManager) 
                                            getSystemService(Context.INPUT_METHOD_SERVICE);
                                        if(imm.isActive()){
                                            imm.hideSoftInputFromWindow(contEditText.getWindowToken(),0);
                                        }
                                        if (popupWindow != null && popupWindow.isShowing()) {
                                            popupWindow.dismiss();
                                        }
                                        return false;
                                    }
                                });
                            }
                        }

                        
                        
                    });
                    
                    // The close icon only dismisses the popup and keeps commentWindow set; a touch
                    // on the root dismisses it and also clears it.
                    missImageView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (commentWindow != null && commentWindow.isShowing()) {
                                commentWindow.dismiss();
                            }
                        }
                    });
                    view.setOnTouchListener(new OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (commentWindow != null && commentWindow.isShowing()) {
                                commentWindow.dismiss();
                                commentWindow = null;
                            }
                            return false;
                        }
                    });
			    }else{
			        Toast.makeText(context, "网络连接异常~", Toast.LENGTH_SHORT).show();
			    }

			}

		});
		// Offline shows a toast, and logged-out users are sent to LoginActivity. Logged-in users
		// subscribe only while isCollect is false, since initCollect already makes the icon
		// non-clickable once subscribed.
		collectImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NetWorkUtil.IsNet(context)) {
					if (IsLoginUtil.IsLogin(context)) {
						if (!isCollect) {
							AddCollect();
						}
					} else {
						Intent intent = new Intent(context, LoginActivity.class);
						JumpActivityUtil.JumpActivity(RecordDetailsActivity.this, intent);
					}
				} else {
					Toast.makeText(context, "网络连接异常~", Toast.LENGTH_SHORT).show();
				}
			}

			// 添加订阅
			private void AddCollect() {
				// Sends the tel and uid captured by initCollect with ptName. On state "1" it shows
				// the filled icon and a success toast.
				RequestParams params = new RequestParams();
				params.put("Tel", tel);
				params.put("Uid", uid);
				params.put("p2pname", ptName);
				HttpUtil.sendHttpByGet(addUrl, params,
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode,
									String responseString) {
								super.onSuccess(statusCode, responseString);
								JSONObject jsonObject = JSONObject
										.parseObject(responseString);
								if (jsonObject.getString("state").equals("1")) {
									collectImageView
											.setImageResource(R.drawable.record_details_have_collection_icon);
									Toast.makeText(context, "订阅成功！",
											Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onFailure(Throwable error,
									String responseString) {
								super.onFailure(error, responseString);
								System.out.println("------erro------"
										+ responseString);
							}
						});
			}
		});
		moreImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each branch leaves isShowMore true exactly when it has set moreLayout to GONE,
				// so consecutive taps alternate between showing and hiding the panel.
				if (isShowMore) {
					moreLayout.setVisibility(View.VISIBLE);
					isShowMore = false;
				} else {
					moreLayout.setVisibility(View.GONE);
					isShowMore = true;
				}
			}
		});
		// Tapping the panel hides it and resets the flag, so the next icon tap shows it again.
		moreLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				moreLayout.setVisibility(View.GONE);
				isShowMore = true;
			}
		});
		iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ends this screen; it is the only exit handled in this file.
				finish();
			}
		});

		// Opens ErrorSuggestActivity and also closes the more panel, keeping isShowMore consistent
		// with the panel being hidden.
		jcLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ErrorSuggestActivity.class);
				JumpActivityUtil.JumpActivity(RecordDetailsActivity.this, intent);
				moreLayout.setVisibility(View.GONE);
				isShowMore = true;
			}
		});

		zanLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			    if(NetWorkUtil.IsNet(context)){
			        if (IsLoginUtil.IsLogin(context)) {
			            
			            // isZan flips immediately, before any response arrives. On success
			            // ZanOperate sets it again from its type, while a failed request leaves
			            // the flipped value. When isZan is true, ZanOperate(1) is called, which
			            // uses zanUrl.
			            if (isZan) {
			                ZanOperate(1);
			                isZan = false;
			            } else {
			                ZanOperate(-1);
			                isZan = true;
			            }
			        } else {
			            Intent intent = new Intent(context, LoginActivity.class);
			            JumpActivityUtil.JumpActivity(RecordDetailsActivity.this, intent);
			        }
			    }else{
			        Toast.makeText(context, "网络连接异常~", Toast.LENGTH_SHORT).show();
			    }

			}
		});
	}

	// 发表评论
	private void SendComment() {
	    // Sends content with the stored user's id and ptName. On state "1" it toasts, reloads
	    // comment page 1 in mode 0 and closes the input popup. Other states keep the popup open
	    // with the text still in place.
	    SharedPreferencesUtil util = new SharedPreferencesUtil(context, "USER");
	    UserEntity userEntity = util.getObject("user", UserEntity.class);
	    RequestParams params = new RequestParams();
	    params.put("id", userEntity.getId());
	    params.put("p2pname", ptName);
	    params.put("con", content);
	    HttpUtil.sendHttpByGet(sendCommentUrl, params, new AsyncHttpResponseHandler(){
	        @Override
            public void onSuccess(int statusCode, String responseString) {
                super.onSuccess(statusCode, responseString);
                System.out.println("----jsonResult-----"+responseString);
                JSONObject jsonObject = JSONObject.parseObject(responseString);
                if(jsonObject.getString("state").equals("1")){
                    Toast.makeText(context, "发表成功~", Toast.LENGTH_SHORT).show();
                    commentPager = 1;
                    GetCommentData(0,null);
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }else{
                    Toast.makeText(context, "评论失败，请重试！", Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(Throwable error, String responseString) {
                super.onFailure(error, responseString);
                System.out.println("----erro-----"+responseString);
            }
	    });
    }
	//点赞
    private void ZanOperate(final int type) {
        // type 1 goes to zanUrl and any other value goes to cancelZanUrl. On state "1", the icon
        // and isZan are set from type, and initCenterData runs again so the label's count comes
        // fresh from the server.
        RequestParams params = new RequestParams();
        params.put("Id", uid);
        params.put("p2pname", ptName);
        String url = "";
        if(type == 1){
            url = zanUrl;
        }else{
            url = cancelZanUrl;
        }
        HttpUtil.sendHttpByGet(url, params, new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, String responseString) {
                super.onSuccess(statusCode, responseString);
                System.out.println("--------ZanResult--------"+responseString);
                JSONObject jsonObject = JSONObject.parseObject(responseString);
                if(jsonObject.getString("state").equals("1")){
                    if(type == 1){
                        isZan = false;
                        Drawable img_on =getResources().getDrawable(R.drawable.record_details_more_thumb_up_zan);
                        img_on.setBounds(0, 0, img_on.getMinimumWidth(), img_on.getMinimumHeight());
                        zanTextView.setCompoundDrawables(img_on, null, null, null);
                    }else{
                        isZan = true;
                        Drawable img_on =getResources().getDrawable(R.drawable.record_details_more_thumb_up);
                        img_on.setBounds(0, 0, img_on.getMinimumWidth(), img_on.getMinimumHeight());
                        zanTextView.setCompoundDrawables(img_on, null, null, null);
                    }
                    initCenterData();
                }
            }

            @Override
            public void onFailure(Throwable error, String responseString) {
                super.onFailure(error, responseString);
                System.out.println("--------ZanErro--------"+responseString);
            }
        });
    }

	private void initView() {
	    // Loading dialog shown by initMarkList in mode 0; a touch outside it cancels it.
	    dialog = new Dialog(context, R.style.dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.loading, null);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        
		Intent intent = getIntent();
        // Both extras are required: ptName is sent with every request and used as the title, and
        // types is compared with equals just below.
        ptName = intent.getStringExtra("ptname");
        types = intent.getStringExtra("type");
        PT_NAME = ptName;
        isShowMore = true;

		qxpxTextView = (TextView) findViewById(R.id.record_details_activity_qxpx_text);
		titleTextView = (TextView) findViewById(R.id.record_details_activity_title);
		titleTextView.setText(ptName);
		selectMarkTextView = (TextView) findViewById(R.id.record_details_activity_mark_select_text);
		noMarkImageView = (ImageView) findViewById(R.id.record_details_activity_no_data_image);
		loadMoreView = findViewById(R.id.record_details_activity_load_more_view);
		ptrl = (PullToRefreshLayout) findViewById(R.id.record_details_activity_refresh_view);
		webTextView = (TextView) findViewById(R.id.record_details_activity_toweb_text);
		shareTextView = (TextView) findViewById(R.id.record_details_activity_share_text);
		commentTextView = (TextView) findViewById(R.id.record_details_activity_comment_text);
		centerLayout = (RelativeLayout)findViewById(R.id.record_details_activity_comment_relative);								
		markListView = (ListView) findViewById(R.id.record_details_activity_mark_list);
		zanTextView = (TextView) findViewById(R.id.record_details_more_zan_text);
		jcLayout = (LinearLayout) findViewById(R.id.record_details_more_jc_layout);
		zanLayout = (LinearLayout) findViewById(R.id.record_details_more_zan_layout);
		collectImageView = (ImageView) findViewById(R.id.record_details_collect_icon);
		moreLayout = (RelativeLayout) findViewById(R.id.record_details_activity_more_layout);
		moreImageView = (ImageView) findViewById(R.id.record_details_activity_more_image);
		iv_back = (ImageView) findViewById(R.id.record_details_activity_iv_back);
		menuGridView = (GridView) findViewById(R.id.record_details_activity_menu_grid);

		// A type code outside "" and "0" to "3" leaves the label as the layout set it.
		if (types.equals("")) {
			selectMarkTextView.setText("全部");
		} else if (types.equals("0")) {
			selectMarkTextView.setText("定期");
		} else if (types.equals("1")) {
			selectMarkTextView.setText("新手标");
		} else if (types.equals("2")) {
			selectMarkTextView.setText("活期");
		} else if (types.equals("3")) {
			selectMarkTextView.setText("散标");
		}

		adapter = new MenuGridAdapter();
		// menuTitle and menuIcon are parallel arrays of eight entries each. Their order must match
		// the position switch below, which opens one screen per position.
		menuTitle = new String[] { "基本信息", "工商备案", "成交数据", "风控措施", "公司架构", "调查研究", "相关新闻", "更新内容" };
		menuIcon = new int[] { R.drawable.record_details_basic_information,
				R.drawable.record_details_gsba,
				R.drawable.record_details_ok_data,
				R.drawable.record_details_risk_control_measures,
				R.drawable.record_details_the_company_structure,
				R.drawable.record_details_the_investigation_and_study,
				R.drawable.record_details_related_news,
				R.drawable.record_details_update_the_content };
		menuGridView.setAdapter(adapter);
		menuGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case 0:
					Intent basicInfoIntent = new Intent(context,
							BasicInfoActivity.class);
					JumpActivityUtil.JumpActivity(RecordDetailsActivity.this, basicInfoIntent);
					break;
				case 1:
					Intent gsRecordIntent = new Intent(context,
							GSRecordActivity.class);
					JumpActivityUtil.JumpActivity(RecordDetailsActivity.this, gsRecordIntent);
					break;
				case 2:
					Intent bargainDataIntent = new Intent(context,
							BargainDataActivity.class);
					JumpActivityUtil.JumpActivity(RecordDetailsActivity.this, bargainDataIntent);
					break;
				case 3:
					Intent fkStepIntent = new Intent(context,
							FkStepActivity.class);
					JumpActivityUtil.JumpActivity(RecordDetailsActivity.this, fkStepIntent);
					break;
				case 4:
					Intent firmDataIntent = new Intent(context,
							FirmDataActivity.class);
					JumpActivityUtil.JumpActivity(RecordDetailsActivity.this, firmDataIntent);
					break;
				case 5:
					Intent searchIntent = new Intent(context,
							ResearchActivity.class);
					JumpActivityUtil.JumpActivity(RecordDetailsActivity.this, searchIntent);
					break;
				case 6:
					Intent newsIntent = new Intent(context,
							RelatedNewsActivity.class);
					JumpActivityUtil.JumpActivity(RecordDetailsActivity.this, newsIntent);
					break;
				case 7:
					Intent updatesIntent = new Intent(context,
							UpdatesActivity.class);
					JumpActivityUtil.JumpActivity(RecordDetailsActivity.this, updatesIntent);
					break;

				default:
					break;
				}
			}
		});

		// Starts with an empty list, so getCount returns 0 until the first page arrives.
		markList = new ArrayList<MarkEntity>();
		markListAdapter = new MarkListAdapter();
		markListView.setAdapter(markListAdapter);
	}

	// 分享
	class GridAdapter extends BaseAdapter {
		/**
		 * Share-icon ids; their length drives getCount. The labels come from the outer msglist,
		 * which must be at least as long.
		 */
		private int[] imgs;

		public GridAdapter(int[] img) {
			imgs = img;
		}

		@Override
		public int getCount() {
			return imgs.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new row is inflated on every call instead of reusing convertView. The final
			// position is captured by the click listener, which maps it to a share target in
			// imglist order.
			View view = LayoutInflater.from(context).inflate(
					R.layout.share_img_item, null);
			ImageView img = (ImageView) view.findViewById(R.id.img);
			TextView text = (TextView) view.findViewById(R.id.text);
			img.setImageResource(imgs[position]);
			text.setText(msglist[position]);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (position) {
					case 0:
						showShare(Wechat.NAME);
						break;
					case 1:
						showShare(WechatMoments.NAME);
						break;
					case 2:
						showShare(QQ.NAME);
						break;
					case 3:
						showShare(QZone.NAME);
						break;
					case 4:
						showShare(SinaWeibo.NAME);
						break;
					default:
						break;
					}
				}
			});
			return view;
		}
	}

	/**
	 * A non-null platform makes OnekeyShare share directly to that target instead of offering its
	 * chooser. disableSSOWhenAuthorize turns off SSO during authorization. The title, text, URL
	 * and site URL all embed ptName.
	 */
	private void showShare(String platform) {
		OnekeyShare oks = new OnekeyShare();
		if (platform != null) {
			oks.setPlatform(platform);
		}
		oks.disableSSOWhenAuthorize();

		// title标题
		oks.setTitle(ptName + "官网链接");
		// titleUrl是标题的网络链接
		oks.setTitleUrl("http://www.platform.example/mobile/detail/"+ptName);
		// text是分享文本
		oks.setText(Html
				.fromHtml("<font color=\"#0000ff\">http://www.platform.example/mobile/detail/ </font>")+ptName);
		// url是分享链接
		oks.setUrl("http://www.platform.example/mobile/detail/"+ptName);
		// comment是我对这条分享的评论
		oks.setComment("分享的时候自己评论的信息");
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://www.platform.example/mobile/detail/"+ptName);
		// 启动分享GUI
		oks.show(context);
	}

	/**
	 * Grid over menuTitle and menuIcon. Both arrays must be set in initView before the grid first
	 * asks for a count.
	 */
	private class MenuGridAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return menuTitle.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.record_details_activity_grid_adapter, parent,
					false);
			TextView titleTextView = (TextView) view
					.findViewById(R.id.record_details_activity_adapter_title);
			ImageView iconImageView = (ImageView) view
					.findViewById(R.id.record_details_activity_adapter_icon);

			titleTextView.setText(menuTitle[position]);
			iconImageView.setImageResource(menuIcon[position]);

			return view;
		}
	}

	/**
	 * Renders markList rows using the holder pattern. Each recycled row is inflated once, and its
	 * child views are cached in a MarkViewHolder stored as the view's tag.
	 */
	private class MarkListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return null == markList ? 0 : markList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MarkViewHolder holder = null;
			if (null == convertView) {
				convertView = LayoutInflater
						.from(context)
						.inflate(
								R.layout.record_details_activity_mark_list_adapter,
								parent, false);
				holder = new MarkViewHolder();
				holder.ljqgImageView = (ImageView) convertView
						.findViewById(R.id.mark_list_ljqg_image);
				holder.markTextView = (TextView) convertView
						.findViewById(R.id.mark_list_mark_text);
				holder.syTextView = (TextView) convertView
						.findViewById(R.id.mark_list_sy_text);
				holder.qxTextView = (TextView) convertView
						.findViewById(R.id.mark_list_qx_text);
				holder.jdProgressBar = (ProgressBar) convertView
						.findViewById(R.id.mark_list_jd_progress);
				holder.jdTextView = (TextView) convertView
						.findViewById(R.id.mark_list_jd_text);
				convertView.setTag(holder);
			} else {
				holder = (MarkViewHolder) convertView.getTag();
			}

			holder.markTextView.setText("产品名称："
					+ markList.get(position).getName().trim());
			holder.syTextView.setText(markList.get(position).getShouyi() + "%");
			holder.qxTextView.setText(markList.get(position).getQixian());
			String jd = markList.get(position).getJindu();

			// Progress text is rounded half up to a whole number: "45.5" becomes 46 and "45.4"
			// becomes 45. jindu must be a numeric string, or the BigDecimal constructor throws.
			BigDecimal value = new BigDecimal(jd).setScale(0,
					BigDecimal.ROUND_HALF_UP);
			holder.jdTextView.setText(value.toString() + "%");
			// With scale 0 the rounded value prints as a plain integer, so parseInt can read it
			// for the ProgressBar.
			holder.jdProgressBar
					.setProgress(Integer.parseInt(value.toString()));
			return convertView;
		}
	}

	/**
	 * Cached child views of one entry row, stored as the row's tag.
	 */
	private class MarkViewHolder {
		private ImageView ljqgImageView;
		private TextView markTextView;
		private TextView syTextView;
		private TextView qxTextView;
		private ProgressBar jdProgressBar;
		private TextView jdTextView;
	}
	/**
	 * Renders commentList rows, reusing convertView and caching child views in a ViewHolder tag.
	 */
	private class CommentListAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return commentList == null? 0 : commentList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if(convertView == null){  
                convertView = LayoutInflater.from(context).inflate(R.layout.comment_layout_list_adapter, parent, false); 
                holder = new ViewHolder();  
                holder.telTextView = (TextView) convertView.findViewById(R.id.comment_activity_comment_list_tel);  
                holder.timeTextView = (TextView) convertView.findViewById(R.id.comment_activity_comment_list_time);  
                holder.conTextView = (TextView) convertView.findViewById(R.id.comment_activity_comment_list_content);  
                holder.iconImageView = (CircularImage) convertView.findViewById(R.id.comment_activity_comment_list_icon);  
                convertView.setTag(holder);        
            }else {
                holder = (ViewHolder)convertView.getTag();  
            }  
            String tel = commentList.get(position).getTel();
            // When the name is empty, the phone number is masked instead, so "12345678901" shows
            // as "123****8901". tel then needs at least seven characters, or substring throws.
            if("".equals(commentList.get(position).getName())){
                holder.telTextView.setText(tel.substring(0, 3)+"****"+tel.substring(7, tel.length()));
            }else{
                holder.telTextView.setText(commentList.get(position).getName());
            }
            
            // The date is formatted by FormatDateUtil with the pattern yyyy-MM-dd. Glide loads the
            // avatar from HttpUtil.IMG_URL plus iconurl, showing the default head icon until the
            // image loads.
            holder.timeTextView.setText(FormatDateUtil.formatString(commentList.get(position).getCreatetime(), "yyyy-MM-dd"));
            holder.conTextView.setText(commentList.get(position).getCon());
            Glide.with(context).load(HttpUtil.IMG_URL+commentList.get(position).getIconurl()).fitCenter()
                .placeholder(R.drawable.user_head_icon).into(holder.iconImageView);
            return convertView;
            
        }
	    
	}
	/**
	 * Cached child views of one comment row.
	 */
	private class ViewHolder {  
	    private TextView telTextView;  
	    private TextView timeTextView;  
	    private TextView conTextView;  
	    private CircularImage iconImageView;  
	}  
}
