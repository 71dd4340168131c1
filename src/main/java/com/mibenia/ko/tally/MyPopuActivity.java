/*
 * Lists the dates of the user's popularity entries and opens MyPopuXQActivity for the tapped
 * entry. initView installs an empty adapter and, if the network check passes, GetData requests
 * page 1 using the phone number in TallyFragment.tel. On state "1" it rebuilds popuList from the
 * "data" array, shows the relative layout only when that list is empty, and installs a fresh
 * adapter. The pull-to-refresh listener only ends its gestures, so data is loaded once per
 * creation of the activity.
 */
package com.mibenia.ko.tally;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mibenia.ko.R;
import com.mibenia.ko.entity.PopularityEntity;
import com.mibenia.ko.util.ActivityManage;
import com.mibenia.ko.util.FormatDateUtil;
import com.mibenia.ko.util.HttpUtil;
import com.mibenia.ko.util.JumpActivityUtil;
import com.mibenia.ko.util.NetWorkUtil;
import com.mibenia.ko.util.PullToRefreshLayout;
import com.mibenia.ko.util.SystemBarUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的人气
 */

public class MyPopuActivity extends Activity {

	private ListView list;
	private PullToRefreshLayout ptrl;
	private MyPopuXQAdapter adapter;
	private ImageView iv_back;
	private RelativeLayout relative;
	/**
	 * Null until the first successful response; the adapter counts null as zero rows.
	 */
	private List<PopularityEntity> popuList;
	private ProgressDialog dialog;

	Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mypopu_activity);

		SystemBarUtil.SetStatusColor(MyPopuActivity.this, R.color.app_ui_title_bg_color_384965);

		ActivityManage.getInstance().addActivity(this);

		initView();
		initEvent();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(context);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}

	private void initView() {
		// 刷新事件
		ptrl = (PullToRefreshLayout) findViewById(R.id.mypopu_activity_refresh_view);
		relative = (RelativeLayout) findViewById(R.id.mypopu_activity_relative);
		list = (ListView) findViewById(R.id.mypopu_activity_list);
		iv_back = (ImageView) findViewById(R.id.mypopu_activity_iv_back);

		adapter = new MyPopuXQAdapter();
		list.setAdapter(adapter);

		/**
		 * 网络连接
		 */
		if (NetWorkUtil.IsNet(context)) {
			// Runs from initView, so the data loads when the activity is created, not on each
			// resume.
			GetData();
		} else {
			Toast.makeText(context, "网络连接异常~", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 获取人气数据
	 */
	private void GetData() {

		RequestParams p = new RequestParams();
		// The phone number is read from the static TallyFragment.tel when the request is built;
		// only page "1" is asked for.
		p.put("tel", TallyFragment.tel);
		p.put("page", "1");
		HttpUtil.sendHttpByGet(PopularityEntity.url, p, new AsyncHttpResponseHandler() {
			public void onStart() {
				super.onStart();
				dialog = new ProgressDialog(context);
				dialog.setMessage("加载中，请稍后...");
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			};

			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				System.out.println("----------jsonResult-------------" + content);
				JSONObject object = JSONObject.parseObject(content);
				// Any state other than "1" leaves popuList, the empty-state layout and the list
				// unchanged.
				if (object.getString("state").equals("1")) {
					JSONArray rankArray = JSONArray.parseArray(object.getString("data"));
					popuList = new ArrayList<>();
					for (int i = 0; i < rankArray.size(); i++) {
						PopularityEntity entity = new PopularityEntity();
						JSONObject rankObject = rankArray.getJSONObject(i);
						// Only the creation time and zid of each entry are kept; the time is shown
						// in the row and the zid is passed on click.
						entity.setCreatetime(rankObject.getString("createtime"));
						entity.setZid(rankObject.getString("zid"));

						popuList.add(entity);
					}
					// The relative layout is visible only when the response held no entries; for
					// example an empty "data" array shows it and hides nothing else.
					if (popuList != null && popuList.size() > 0) {
						relative.setVisibility(View.GONE);
					} else {
						relative.setVisibility(View.VISIBLE);
					}

					// A fresh adapter is installed instead of notifying the old one; both read
					// popuList, so the rows reflect the new list either way.
					adapter = new MyPopuXQAdapter();
					list.setAdapter(adapter);
				}
			}

			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				System.out.println("----------erro-------------" + content);
				Toast.makeText(context, "服务器异常,请稍后重试", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Runs after success or failure, so the dialog is dismissed in both cases.
				dialog.dismiss();
			}
		});
	}

	private void initEvent() {
		ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Finishing with 0 right away ends the gesture without sending any request.
				pullToRefreshLayout.refreshFinish(0);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				pullToRefreshLayout.loadmoreFinish(0);
			}
		});

		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	class MyPopuXQAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return popuList == null ? 0 : popuList.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			if (null == convertView) {
				convertView = LayoutInflater.from(context).inflate(R.layout.mypopu_list_item, parent, false);
				holder = new ViewHolder();
				holder.timeTextView = (TextView) convertView.findViewById(R.id.my_popu_list_time_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The creation time is reformatted to yyyy-MM-dd for display.
			holder.timeTextView.setText(FormatDateUtil.formatString(popuList.get(position).getCreatetime(), "yyyy-MM-dd"));

			// A new listener is attached on every bind and captures this position, so a recycled
			// row opens the entry it currently shows.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(context, MyPopuXQActivity.class);
					// The entry's zid is passed to the detail screen under the "id" key.
					i.putExtra("id", popuList.get(position).getZid());
					JumpActivityUtil.JumpActivity(MyPopuActivity.this, i);
				}
			});
			return convertView;
		}

	}

	/**
	 * Holds the single text view of a row and is stored as the row's tag for reuse.
	 */
	private class ViewHolder {
		private TextView timeTextView;
	}
}
