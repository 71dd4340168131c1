/*
 * Lists the signed-in user's own forum posts, paged from the getMyPost endpoint by phone number,
 * and opens a post's detail screen when a row is tapped. onCreate reads the user from the USER
 * preferences; initView then binds the views and requests page 1, and initDialog shows a loading
 * dialog that the request callbacks dismiss. GetMyPost parses each response into pageList in
 * onSuccess, and onFinish merges that page into postsList by request type: it replaces the list on
 * first load or pull refresh and appends on load more. MyPostAdapter renders postsList, and each
 * row's GridAdapter shows up to three thumbnails through the shared BitmapUtils cache.
 */
package com.mibenia.ko.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mibenia.ko.R;
import com.mibenia.ko.bbs.MainNoteActivity;
import com.mibenia.ko.entity.PostsEntity;
import com.mibenia.ko.entity.UserEntity;
import com.mibenia.ko.util.ActivityManage;
import com.mibenia.ko.util.DesUtil;
import com.mibenia.ko.util.FormatDateUtil;
import com.mibenia.ko.util.HttpUtil;
import com.mibenia.ko.util.JumpActivityUtil;
import com.mibenia.ko.util.NetWorkUtil;
import com.mibenia.ko.util.PullToRefreshLayout;
import com.mibenia.ko.util.PullableListView;
import com.mibenia.ko.util.SharedPreferencesUtil;
import com.mibenia.ko.util.SystemBarUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/** 
 *@desc: 我的-个人主页-我的-帖子  
 */
public class MyPostActivity extends Activity{
	Context context=this;
	private BitmapUtils utils;
	private ImageView iv_back;
	private PullableListView myListView;
	private MyPostAdapter adapter;
	private UserEntity userEntity;
	/**
	 * Taken from the stored user in onCreate and sent as the Tel parameter of every page request.
	 */
	private String tel;//用户手机号
	private List<PostsEntity> postsList;//帖子信息集合
	/**
	 * Holds only the page from the latest response; onFinish copies it into postsList, which is
	 * the list the adapter reads.
	 */
	private List<PostsEntity> pageList;
	private String getmyposturl=HttpUtil.URL+"getMyPost";
	/**
	 * Disk cache directory handed to BitmapUtils for thumbnails, placed under external storage.
	 */
	private String cachepath = Environment.getExternalStorageDirectory()+ "/cacheWDZTC";
	/**
	 * Next page to request; onLoadMore raises it before a request and GetMyPost lowers it again
	 * when that page is empty or the network is down.
	 */
	private int page=1;//页码
	private PullToRefreshLayout refreshLayout;
	private RelativeLayout relative_no;
	private GridAdapter gridadapter;
	private List<String> imgUrl;
	private Dialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mypost_activity);
		SystemBarUtil.SetStatusColor(this, R.color.app_ui_title_bg_color_384965);
		ActivityManage.getInstance().addActivity(this);
		SharedPreferencesUtil sha=new SharedPreferencesUtil(context, "USER");
		// The stored user is read with no null check, so this screen expects a user to be saved
		// under "user" before it opens.
		userEntity=sha.getObject("user", UserEntity.class);
		tel=userEntity.getTel();
		utils = new BitmapUtils(context,cachepath);
		utils.configDefaultLoadingImage(R.color.app_color_text_gray_shallowx);
		initView();
		initDialog();
		initEvent();
	}
	/** 
	 *@desc:加载控件 
	 */
	private void initView() {
		refreshLayout=(PullToRefreshLayout) findViewById(R.id.mypost_activity_refresh_view);
		relative_no=(RelativeLayout) findViewById(R.id.mypost_activity_relative_no);
		myListView=(PullableListView) findViewById(R.id.mypost_activity_list);
		iv_back=(ImageView) findViewById(R.id.mypost_activity_iv_back);
		// Pauses BitmapUtils image loading while the list scrolls and flings, and resumes it when
		// the list stops.
		myListView.setOnScrollListener(new PauseOnScrollListener(utils, true, true));
		postsList=new ArrayList<PostsEntity>();
		adapter=new MyPostAdapter();
		myListView.setAdapter(adapter);
		// Type 0 marks the first load; no refresh layout is passed because no pull gesture needs
		// finishing.
		GetMyPost(1,0,null);//获取我的帖子
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				page=1;
				GetMyPost(page,1,pullToRefreshLayout);
				
			}
			
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				page=page+1;
				GetMyPost(page,2,pullToRefreshLayout);
				
			}
		});
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(context,MainNoteActivity.class);
				// The row position indexes postsList directly, and the post's pid goes to the
				// detail screen under the "pid" extra.
				intent.putExtra("pid", postsList.get(position).getPid());
				JumpActivityUtil.JumpActivity(MyPostActivity.this, intent);
			}
		});
		
	}
	/** 
	 *@desc:加载等待 
	 */
	private void initDialog() {
		dialog = new Dialog(context, R.style.dialog);
		View layout = LayoutInflater.from(context).inflate(R.layout.loading,null);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(layout);
		// Shown after the first request has already started; the callbacks run later on the main
		// thread, after onCreate returns, so dialog is set before onFailure or onFinish dismiss
		// it.
		dialog.show();
	}
	/** 
	 *@desc:点击事件 
	 */
	private void initEvent() {
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/** 
	 *@desc: 获取我的帖子
	 */
	private void GetMyPost(final int page,final int type,final PullToRefreshLayout pullToRefreshLayout) {
		if(NetWorkUtil.IsNet(context)){
		RequestParams params=new RequestParams();
		params.put("Tel", tel);
		params.put("Page", page+"");
		HttpUtil.sendHttpByGet(getmyposturl, params, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(String result) {
				if(result!=null){
					System.out.println("------result--------"+result);
					JSONObject json=JSONObject.parseObject(result);
					pageList=new ArrayList<PostsEntity>();
					JSONArray jsonArray=JSONArray.parseArray(json.getString("data"));
					// Only an empty first page swaps the list for the "no posts" layout; an empty
					// later page leaves the list in view.
					if(page==1&&jsonArray.size()==0){
						relative_no.setVisibility(View.VISIBLE);
						refreshLayout.setVisibility(View.GONE);
					}
					else{
						refreshLayout.setVisibility(View.VISIBLE);
						relative_no.setVisibility(View.GONE);	
					}
					for(int i=0;i<jsonArray.size();i++){
						JSONObject js=jsonArray.getJSONObject(i);
						PostsEntity posts=new PostsEntity();
						posts.setPid(js.getString("pid"));
						posts.setAnswernum(js.getString("answernum"));
						posts.setArea(js.getString("area"));
						posts.setAuthor(js.getString("author"));
						posts.setChangetime(js.getString("changetime"));
						posts.setClicknum(js.getString("clicknum"));
						posts.setCon(js.getString("con"));
						posts.setCreatetime(js.getString("createtime"));
						posts.setId(js.getString("id"));
						posts.setImgarr(js.getString("imgarr"));
						posts.setState(js.getString("state"));
						posts.setTitle(js.getString("title"));
						posts.setTopnum(js.getString("topnum"));
						System.out.println("---------jsonArrayxxxxxxxx-----------"+js.getString("imgs"));
						// "imgs" is parsed as its own JSON array of relative image paths, and
						// empty entries are dropped, so getImgs may end up an empty list.
						JSONArray imgsArray=JSONArray.parseArray(js.getString("imgs"));
						imgUrl=new ArrayList<String>();
						for (int j = 0; j < imgsArray.size(); j++) {
							String str=imgsArray.getString(j);
							if (str.length()>0) {
								imgUrl.add(str);
							}
						}
						posts.setImgs(imgUrl);
						pageList.add(posts);
					}
				}
				
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				pageList=new ArrayList<PostsEntity>();
				Toast.makeText(context, "获取失败", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
			@Override
			public void onFinish() {
				// With loopj's handler, onFinish runs after onSuccess or onFailure, so pageList
				// here is the parsed page or an empty list after a failure.
				if(pageList!=null){
					if(type==0){
						// Types 0 and 1 build a fresh postsList from the page; the adapter reads
						// the field on every call, so it sees the new list.
						postsList=new ArrayList<PostsEntity>();
						for(int i=0;i<pageList.size();i++){
							postsList.add(pageList.get(i));
						}
					}
					else if(type==1){
						postsList=new ArrayList<PostsEntity>();
						for(int i=0;i<pageList.size();i++){
							postsList.add(pageList.get(i));
						}
						
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								// 千万别忘了告诉控件刷新完毕了哦！
								pullToRefreshLayout.refreshFinish(0);
							}
						}, 100);
					}else if(type==2){
						if(pageList.size()>0){
							for(int i=0;i<pageList.size();i++){
								postsList.add(pageList.get(i));
							}	
						}else{
							// An empty load-more page undoes the increment from onLoadMore, so the
							// next pull asks for the same page again. The return skips the notify
							// and the dialog dismissal below.
							MyPostActivity.this.page--;
							pullToRefreshLayout.loadmoreFinish(0);
							return;
						}
						
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								// 千万别忘了告诉控件加载完毕了哦！
								pullToRefreshLayout.loadmoreFinish(0);
							}
						}, 300);
					}
					
				}
				myListView.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				myListView.setVisibility(View.VISIBLE);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if(dialog!=null){
							dialog.dismiss();
						}
					}
				}, 100);
			}

		});
		}else{
			Toast.makeText(context, "网络连接异常", Toast.LENGTH_SHORT).show();
			if(pullToRefreshLayout!=null){
				// Without a network, both finish calls run whichever gesture started the request,
				// and load more takes back its page increment.
				if(type==2) MyPostActivity.this.page--;
				pullToRefreshLayout.loadmoreFinish(0);
				pullToRefreshLayout.refreshFinish(0);
			}
		}
	}
	
	class MyPostAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Reads the postsList field on each call, so replacing the list in onFinish is enough
			// for the adapter to see it.
			return postsList==null?0:postsList.size();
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
			Optimize op;
			if(convertView==null){
				convertView=LayoutInflater.from(context).inflate(R.layout.mypost_item, parent,false);
				op=new Optimize();
				op.tv_info=(TextView) convertView.findViewById(R.id.mypost_item_con);
				op.tv_title=(TextView) convertView.findViewById(R.id.mypost_item_title);
				op.tv_tel=(TextView) convertView.findViewById(R.id.mypost_item_tv_tel);
				op.tv_time=(TextView) convertView.findViewById(R.id.mypost_item_tv_time);
				op.tv_num=(TextView) convertView.findViewById(R.id.mypost_item_answernum);
				op.iv_top=(ImageView) convertView.findViewById(R.id.mypost_item_iv_top);
				op.myGridView=(GridView) convertView.findViewById(R.id.mypost_item_grid);
				convertView.setTag(op);
			}else{
				op=(Optimize) convertView.getTag();
			}
			op.myGridView.setClickable(false);
            op.myGridView.setPressed(false);
            op.myGridView.setEnabled(false);
           
			if(postsList!=null&&postsList.size()>0){
				// A new GridAdapter is built on every bind, so a recycled row never keeps the
				// images of the post it showed before.
				gridadapter=new GridAdapter(postsList.get(position).getImgs());
				op.myGridView.setAdapter(gridadapter);
				// A state of "1" shows the iv_top marker; any other value hides it, so a recycled
				// row never keeps a stale marker.
				if(postsList.get(position).getState().equals("1")){
					op.iv_top.setVisibility(View.VISIBLE);
				}else{
					op.iv_top.setVisibility(View.GONE);
				}
			}
			
			// An empty list prints as "[]", two characters. A list holding any entry of two or
			// more characters is longer than 3, so rows with images get a one-line, ellipsized
			// body, and rows without images get up to three lines.
			if(postsList.get(position).getImgs().toString().length()>3){
				op.tv_info.setSingleLine(true);
				op.tv_info.setEllipsize(TextUtils.TruncateAt.END);
			}else{
				op.tv_info.setSingleLine(false);
				op.tv_info.setMaxLines(3);
			}
			String time=FormatDateUtil.gettime(postsList.get(position).getCreatetime());
			op.tv_title.setText(postsList.get(position).getTitle());
			op.tv_info.setText(postsList.get(position).getCon());
			op.tv_time.setText(time);
			op.tv_num.setText(postsList.get(position).getAnswernum());
			try {
				String str=DesUtil.DecryptDoNet(postsList.get(position).getAuthor(), DesUtil.DesKey);
				// Masks characters 3 to 6 of the decrypted author. For example, "13812345678"
				// gives substring "1234" and shows as "138****5678". replace swaps every place
				// that substring occurs, not only that position.
				op.tv_tel.setText(str.replace(str.substring(3, 7), "****"));
			} catch (Exception e) {
				// If decryption throws, the raw author string is masked the same way.
				op.tv_tel.setText(postsList.get(position).getAuthor().replace(postsList.get(position).getAuthor().substring(3, 7), "****"));
				e.printStackTrace();
			}
			
			return convertView;
		}
		
	}
	private class Optimize{
		TextView tv_title;
		TextView tv_tel;
		TextView tv_time;
		TextView tv_info;	
		TextView  tv_num;
		ImageView iv_top;
		GridView myGridView;
	}
	class GridAdapter extends BaseAdapter{
		private List<String> lists;
		
		public GridAdapter(List<String> lists) {
			this.lists = lists;
		}

		@Override
		public int getCount() {
			// Caps the grid at three thumbnails: five images give 3, and two give 2.
			return lists.size()<=3?lists.size():3;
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
			Optimizex op;
			if(convertView==null){
				convertView=LayoutInflater.from(context).inflate(R.layout.invitation_grid_item, parent,false);
				op=new Optimizex();
				op.img=(ImageView) convertView.findViewById(R.id.invitation_grid_item_iv_img);
				convertView.setTag(op);
			}else{
				op=(Optimizex) convertView.getTag();
			}
			// List entries are relative paths, and HttpUtil.IMG_URL is prefixed before BitmapUtils
			// loads them into the recycled ImageView.
			String imgurl=HttpUtil.IMG_URL+lists.get(position);
			utils.display(op.img, imgurl);
			return convertView;
		}
		
	}
	private class Optimizex{
		ImageView img;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(context);
	};
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}
}
