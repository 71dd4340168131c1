/*
 * Shows the user's score log as a paged pull-to-refresh list. getlog fetches one page by GET with
 * the user id and page number and parses the "data" array into LogEntity items in pagelist.
 * onFinish then merges pagelist into loglist according to type: "0" is the first load, "1" a
 * pull-down refresh that replaces the list, and "2" a load-more that appends. The page counter is
 * shared with the refresh listener and is rolled back when a load-more returns nothing or the
 * network is down. MyAdapter reads loglist directly, and the relative layout is shown as an
 * empty-list hint whenever loglist is empty.
 */
package com.mibenia.ko.mine;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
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
import com.mibenia.ko.entity.LogEntity;
import com.mibenia.ko.entity.UserEntity;
import com.mibenia.ko.util.ActivityManage;
import com.mibenia.ko.util.FormatDateUtil;
import com.mibenia.ko.util.HttpUtil;
import com.mibenia.ko.util.IsLoginUtil;
import com.mibenia.ko.util.NetWorkUtil;
import com.mibenia.ko.util.PullToRefreshLayout;
import com.mibenia.ko.util.PullableListView;
import com.mibenia.ko.util.SharedPreferencesUtil;
import com.mibenia.ko.util.SystemBarUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CreditsLogActivity extends Activity {
	// 后退键
	private ImageView iv_back;
	// listview
	private PullableListView listView;
	// listview适配器
	private MyAdapter adapter;
	// listview数据集
	private List<LogEntity> loglist;
	// 页数
	private int page = 1;
	/**
	 * Rows parsed from the latest response; set to null on failure and turned into an empty list
	 * in onFinish, so the merge step never sees null.
	 */
	private List<LogEntity> pagelist;
	private Context context = CreditsLogActivity.this;
	// 获取积分记录
	private String getlog_url = HttpUtil.URL + "getscorelist";
	// 获取个人信息
	private UserEntity userEntity;
	// 用户id
	private String id;
	// 为空数据提示
	private RelativeLayout relative;
	//下拉刷新
	private PullToRefreshLayout refreshLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.creditslog_activity);
		SystemBarUtil.SetStatusColor(this, R.color.app_ui_title_bg_color_384965);
		ActivityManage.getInstance().addActivity(this);
		initView();
		initEvent();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		iv_back = (ImageView) findViewById(R.id.creditslog_activity_iv_back);
		relative = (RelativeLayout) findViewById(R.id.creditslog_activity_relative);
		listView = (PullableListView) findViewById(R.id.creditslog_activity_listview);
		refreshLayout = (PullToRefreshLayout) findViewById(R.id.creditslog_activity_refresh_view);
		// The adapter is attached before loglist exists; getCount treats a null list as empty, so
		// this order works.
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		loglist = new ArrayList<LogEntity>();
		// The first load has no gesture behind it, so no refresh layout is passed; type "0" tells
		// onFinish it has nothing to finish.
		getlog(1, null, "0");
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// A pull-down refresh always restarts at page 1 and replaces the list.
				page = 1;
				getlog(page, pullToRefreshLayout, "1");
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// Incremented before the request and undone if the page is empty or the network is
				// down; for example, at page 3 a load-more asks for page 4, and an empty reply
				// sets page back to 3.
				page = page + 1;
				getlog(page, pullToRefreshLayout, "2");
			}
		});
	}

	/**
	 * 初始化监听事件
	 */
	private void initEvent() {
		// 后退键监听
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * The page parameter shadows the field, so the field is changed only through
	 * CreditsLogActivity.this.page; type selects how onFinish merges the result.
	 */
	private void getlog(int page, final PullToRefreshLayout pullToRefreshLayout,
			final String type) {
		// Without a login, only a toast is shown and no request is made.
		if (IsLoginUtil.IsLogin(context)) {
			SharedPreferencesUtil sharedPreferences = new SharedPreferencesUtil(
					context, "USER");
			userEntity = sharedPreferences
					.getObject("user", UserEntity.class);
			// The user is re-read from preferences on every call rather than cached at creation.
			id = userEntity.getId();
			if (NetWorkUtil.IsNet(context)) {
				RequestParams params = new RequestParams();
				params.put("Id", id);
				// The page number is sent as a string parameter.
				params.put("Page", page + "");
				HttpUtil.sendHttpByGet(getlog_url, params,
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(String result) {
								super.onSuccess(result);
								System.out.println("--------result----------"+result);
								if (result != null) {
									pagelist = new ArrayList<LogEntity>();
									JSONObject jobn = JSONObject
											.parseObject(result);
									JSONArray array = jobn.getJSONArray("data");
									// Each array element is re-parsed from its string form, and
									// only type, change and createtime are copied into the entity.
									for (int i = 0; i < array.size(); i++) {
										JSONObject object = JSONObject
												.parseObject(array
														.getString(i));
										LogEntity logEntity = new LogEntity();
										logEntity.setType(object
												.getString("type"));
										logEntity.setChange(object
												.getString("change"));
										logEntity.setCreatetime(object
												.getString("createtime"));
										pagelist.add(logEntity);
									}
								} else {
									Toast.makeText(context, "服务器异常,请稍后重试",
											Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onFailure(Throwable t, String strMsg) {
								super.onFailure(t, strMsg);
								// Cleared so that onFinish treats the failed request as an empty
								// page.
								pagelist = null;
								Toast.makeText(context, "服务器异常,请稍后重试",
										Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onFinish() {
								// onFinish runs after either onSuccess or onFailure, so the merge
								// below happens once per response whatever the outcome.
								super.onFinish();
								// 请求失败时按空列表处理
								if (pagelist == null) {
									pagelist = new ArrayList<LogEntity>();
								}
								// The first load and a refresh both rebuild loglist from pagelist,
								// discarding earlier rows.
								if (type.equals("0")) {
									loglist = new ArrayList<LogEntity>();
									for (int i = 0; i < pagelist.size(); i++) {
										loglist.add(pagelist.get(i));
									}
								} else if (type.equals("1")) {
									loglist = new ArrayList<LogEntity>();
									for (int i = 0; i < pagelist.size(); i++) {
										loglist.add(pagelist.get(i));
									}
									// 延迟停止刷新
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											// 千万别忘了告诉控件刷新完毕了哦
											pullToRefreshLayout
													.refreshFinish(0);
										}
									}, 200);
								} else if (type.equals("2")) {
									// An empty load-more page undoes the page increment, ends the
									// control at once and returns, skipping the list and
									// empty-hint updates.
									if (pagelist.size() <= 0) {
										CreditsLogActivity.this.page--;
										// 千万别忘了告诉控件刷新完毕了哦
										pullToRefreshLayout
												.loadmoreFinish(0);
										return;
									}
									// setPosts appends the new page to the end of loglist.
									adapter.setPosts(pagelist);
									// 延迟停止刷新
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											// 千万别忘了告诉控件刷新完毕了哦
											pullToRefreshLayout
													.loadmoreFinish(0);
										}
									}, 300);
								}
								// The list is hidden while the adapter is notified and shown again
								// afterwards.
								listView.setVisibility(View.INVISIBLE);
								adapter.notifyDataSetChanged();
								listView.setVisibility(View.VISIBLE);
								// The hint layout is shown only when no rows remain after the
								// merge.
								if (loglist.size() > 0) {
									relative.setVisibility(View.GONE);
								}else {
									relative.setVisibility(View.VISIBLE);
								}
							}
						});
			} else {
				Toast.makeText(context, "网络连接异常", Toast.LENGTH_SHORT).show();
				// Offline, a load-more undoes its page increment, and both finish calls are made
				// because this branch does not check which gesture started the request; the first
				// load passes null and skips them.
				if (type.equals("2")) {
					CreditsLogActivity.this.page--;
				}
				if (pullToRefreshLayout != null) {
					pullToRefreshLayout
							.loadmoreFinish(0);
					pullToRefreshLayout
							.refreshFinish(0);
				}
			}
		} else {
			Toast.makeText(context, "登陆异常,请稍后重试", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Adapter over the activity's loglist field; it holds no copy of its own.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list counts as empty, which covers the time before loglist is created.
			return loglist == null ? 0 : loglist.size();
		}

		@Override
		public Object getItem(int arg0) {

			// Items and ids are not used; getView reads loglist by position instead.
			return null;
		}

		@Override
		public long getItemId(int arg0) {

			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			LayoutInflater inflater = LayoutInflater.from(context);
			// A new row view is inflated on every call.
			View view = inflater.inflate(R.layout.creditslog_item, null);

			TextView tv_num = (TextView) view
					.findViewById(R.id.creditslog_item_tv_num);
			TextView tv_con = (TextView) view
					.findViewById(R.id.creditslog_item_tv_con);
			TextView tv_time = (TextView) view
					.findViewById(R.id.creditslog_item_tv_time);
			// A change containing "-" is shown as it is in one colour, and any other change gets a
			// "+" prefix in another; for example "-5" stays "-5" while "10" becomes "+10".
			if (loglist.get(position).getChange().contains("-")) {
                tv_num.setTextColor(Color.parseColor("#faa628"));
				tv_num.setText(loglist.get(position).getChange());
			} else {
                tv_num.setTextColor(Color.parseColor("#fb5959"));
				tv_num.setText("+" + loglist.get(position).getChange());
			}
			tv_con.setText(loglist.get(position).getType());
			// createtime is shown as a date only, formatted by FormatDateUtil to yyyy-MM-dd.
			tv_time.setText(FormatDateUtil.formatString(loglist.get(position)
					.getCreatetime(), "yyyy-MM-dd"));
			return view;
		}

		/**
		 * Appends to loglist rather than replacing it; the caller must still call
		 * notifyDataSetChanged.
		 */
		public void setPosts(List<LogEntity> posts) {
			loglist.addAll(posts);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause so MobclickAgent sees when this screen is shown and hidden.
		MobclickAgent.onResume(context);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}
}
