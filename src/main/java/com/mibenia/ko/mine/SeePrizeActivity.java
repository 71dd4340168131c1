/*
 * Shows the signed-in user's prize records as a paged pull-to-refresh list. getprize requests one
 * page from the server and keeps the parsed rows in pagelist. Its onFinish then merges them into
 * plist, which MyAdapter renders. The type argument picks the merge: "0" is the first load, "1"
 * replaces the list on pull-down, and "2" appends on pull-up. The page field and pagelist are
 * shared by every request.
 */
package com.mibenia.ko.mine;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mibenia.ko.R;
import com.mibenia.ko.entity.UserEntity;
import com.mibenia.ko.entity.ZJRecordEntity;
import com.mibenia.ko.util.ActivityManage;
import com.mibenia.ko.util.FormatDateUtil;
import com.mibenia.ko.util.HttpUtil;
import com.mibenia.ko.util.NetWorkUtil;
import com.mibenia.ko.util.PullToRefreshLayout;
import com.mibenia.ko.util.PullableListView;
import com.mibenia.ko.util.SharedPreferencesUtil;
import com.mibenia.ko.util.SystemBarUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的抽奖
 */
public class SeePrizeActivity extends Activity {
	private ImageView iv_back;
	private PullableListView listview;
	private RelativeLayout relative; //无数据时显示
	private PullToRefreshLayout refreshLayout;
	private MyAdapter adapter;
	private Context context=this;
	private String prize_url=HttpUtil.URL+"wodechoujiang";
	private String id;
	private UserEntity userEntity;
	/**
	 * Last page requested; load-more increments it before the request and steps it back when that
	 * page is empty or the device is offline.
	 */
	private int page=1;
	/**
	 * Every row shown so far; MyAdapter reads this field directly, so replacing the list object is
	 * enough for the adapter to see new data once notified.
	 */
	private List<ZJRecordEntity> plist;//数据源
	/**
	 * Rows from the most recent response; it stays null until a request succeeds or fails, which
	 * onFinish reports as a data error.
	 */
	private List<ZJRecordEntity> pagelist;//每一页数据
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seeprize_activity);
		SystemBarUtil.SetStatusColor(this,R.color.app_ui_title_bg_color_384965);
		ActivityManage.getInstance().addActivity(this);
		initView();
		initEvent();
	}
	private void initView() {
		iv_back=(ImageView) findViewById(R.id.seeprize_activity_iv_back);
		listview=(PullableListView) findViewById(R.id.seeprize_activity_list);
		relative=(RelativeLayout) findViewById(R.id.seeprize_activity_relative);
		refreshLayout=(PullToRefreshLayout) findViewById(R.id.seeprize_activity_refresh_view);
		adapter=new MyAdapter();
		listview.setAdapter(adapter);
		plist=new ArrayList<ZJRecordEntity>();
		// The first load passes no layout, because there is no pull gesture to finish; type "0"
		// never touches the layout.
		getprize(1, null,"0");
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				page=1;
				getprize(page, pullToRefreshLayout,"1");// 下拉刷新
			}
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				page=page+1;
				getprize(page, pullToRefreshLayout,"2");// 上拉加载更多
			}
		});
	}
	private void initEvent() {
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * 获取数据
	 */
	private void getprize(int page, final PullToRefreshLayout pullToRefreshLayout, final String type) {
		if (NetWorkUtil.IsNet(context)) {
			// The user id is read from the "USER" preferences on every request, so each page is
			// fetched for whoever is stored there at that moment.
			SharedPreferencesUtil sPUtil=new SharedPreferencesUtil(context, "USER");
			userEntity=sPUtil.getObject("user", UserEntity.class);
			id=userEntity.getId();
			RequestParams params = new RequestParams();
			params.put("Id", id);
			params.put("Page", page+"");
			HttpUtil.sendHttpByGet(prize_url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					System.out.println("--------result----------"+result);
					if (result != null) {
						// A new list per response keeps one page's rows from mixing with the
						// previous page's rows.
						pagelist = new ArrayList<ZJRecordEntity>();
						JSONObject json = JSONObject.parseObject(result);
						JSONArray jsonArray = json.getJSONArray("data");
						for (int i = 0; i < jsonArray.size(); i++) {
							// Each element is read back as a string and parsed again into its own
							// object; only "con" and "createtime" are kept.
							JSONObject jsonObject = JSONObject.parseObject(jsonArray.getString(i));
							ZJRecordEntity prize=new ZJRecordEntity();
							prize.setCon(jsonObject.getString("con"));
							prize.setCreatetime(jsonObject.getString("createtime"));
							pagelist.add(prize);
						}
					}else {
						Toast.makeText(context, "服务器异常,请稍后重试", Toast.LENGTH_SHORT).show();
					}
				}
				@Override
				public void onFailure(Throwable arg0, String arg1) {
					super.onFailure(arg0, arg1);
					// On failure the page counts as empty, so onFinish still ends the spinner and,
					// for load-more, steps the page back.
					pagelist = new ArrayList<ZJRecordEntity>();
					Toast.makeText(context, "服务器异常,请稍后重试", Toast.LENGTH_SHORT ).show();
				}
				public void onFinish() {
					super.onFinish();
					if (pagelist!=null) {
						if (type.equals("0")) {
							plist=new ArrayList<ZJRecordEntity>();
							for (int i = 0; i < pagelist.size(); i++) {
								plist.add(pagelist.get(i));
							}
						}else if (type.equals("1")) {
							plist=new ArrayList<ZJRecordEntity>();
							for (int i = 0; i < pagelist.size(); i++) {
								plist.add(pagelist.get(i));
							}
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									pullToRefreshLayout.refreshFinish(0);// 刷新完成
								}
							}, 200);
						}else if (type.equals("2")) {
							// An empty page means the end of the data. For example, page goes from
							// 2 to 3 on pull-up, page 3 returns no rows, and page is set back to
							// 2, so the next pull asks for page 3 again.
							if (pagelist.size()>0) {
								adapter.setPosts(pagelist);
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										pullToRefreshLayout.loadmoreFinish(0);// 加载完成
									}
								}, 300);
							}else {// 没有更多数据
								SeePrizeActivity.this.page--;
								pullToRefreshLayout.loadmoreFinish(0);
							}
						}
					 }else {
							Toast.makeText(context, "数据异常,请重试",Toast.LENGTH_SHORT).show();
						}
					listview.setVisibility(View.INVISIBLE);
					adapter.notifyDataSetChanged();
					listview.setVisibility(View.VISIBLE);
					// The empty-data view follows plist after every merge, so a refresh that
					// returns nothing brings it back.
					if (plist.size()>0) {// 隐藏显示无数据图片
						relative.setVisibility(View.GONE);
					}else{
						relative.setVisibility(View.VISIBLE);
					}
				}
			});
		} else {
			Toast.makeText(context, "网络连接异常", Toast.LENGTH_SHORT).show();
			// Undoes the increment onLoadMore made, since no page was fetched. Both finish calls
			// run because the caller may have been either a refresh or a load-more.
			if (type.equals("2")) SeePrizeActivity.this.page--;
			if (pullToRefreshLayout!=null) {
				pullToRefreshLayout.loadmoreFinish(0);
				pullToRefreshLayout.refreshFinish(0);
			}
		}
	}
	class MyAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return plist==null? 0:plist.size();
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
			View view=LayoutInflater.from(context).inflate(R.layout.seeprize_item, null);
			TextView tv_con=(TextView) view.findViewById(R.id.seeprize_item_tv_con);
			TextView tv_time=(TextView) view.findViewById(R.id.seeprize_item_tv_time);
			ImageView iv_icon=(ImageView) view.findViewById(R.id.seeprize_item_iv_icon);
			tv_con.setText(plist.get(position).getCon());
			tv_time.setText(FormatDateUtil.formatString(plist.get(position).getCreatetime(),"yyyy-MM-dd"));
			// The icon is chosen by substring in this order, so text containing both keywords gets
			// the points icon.
			if (plist.get(position).getCon().contains("积分")){
				iv_icon.setImageResource(R.drawable.jf_img);
			}else if (plist.get(position).getCon().contains("话费")) {
				iv_icon.setImageResource(R.drawable.hf_img);
			}else {
				iv_icon.setImageResource(R.drawable.no_img);
			}
			return view;
		}
		/**
		 * Appends in place and does not notify; onFinish calls notifyDataSetChanged afterwards.
		 */
		public void setPosts(List<ZJRecordEntity> posts) {//加载更多
			plist.addAll(posts);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	    // The analytics session calls are paired here and in onPause.
	    MobclickAgent.onResume(context);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}
}
