/*
 * Fetches one platform's research report from the server and shows it on two switchable tabs: the
 * report text with a list of attachment images, and an announcement panel. onCreate runs initView,
 * which binds the views and starts the first request if the network check passes, and then
 * initEvent, which wires the listeners. The request callback fills the shared fields dsfbgUrl,
 * adjunctUrlList and the info text, which the report button and the list adapter read later. When
 * a request finishes, long report text is clamped to six lines with an expand and collapse toggle.
 * Pull-to-refresh ends at once and does not reload anything.
 */
package com.mibenia.ko.find;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils.TruncateAt;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mibenia.ko.R;
import com.mibenia.ko.util.ActivityManage;
import com.mibenia.ko.util.HttpUtil;
import com.mibenia.ko.util.JumpActivityUtil;
import com.mibenia.ko.util.NetWorkUtil;
import com.mibenia.ko.util.PullToRefreshLayout;
import com.mibenia.ko.util.PullToRefreshLayout.OnRefreshListener;
import com.mibenia.ko.util.SystemBarUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ResearchActivity extends Activity {
	private Context context = this;
	private Button lookButton;
	private PullToRefreshLayout ptrl;
	private ImageView iv_back;
	private RelativeLayout bottomLayout;
	private ImageView noDataImageView;
	private ListView adjunctListView;
	private AdjunctListAdapter adapter;
	private List<String> adjunctUrlList;
	private TextView lookTextView;
	private TextView infoTextView;
	/**
	 * True while the info text is in its collapsed six-line state, so the next tap on lookTextView
	 * expands it.
	 */
	private boolean isOpen = true;
	private LinearLayout infoLayout;
	private LinearLayout searchLayout;
	private TextView searchTextView;
	private TextView warnInfoTextView;
	/**
	 * Endpoint for every GetResearchData call, built once from HttpUtil.URL.
	 */
	private String url = HttpUtil.URL + "getdangan6";
	/**
	 * Built on the first request's onStart and reused by later requests.
	 */
	private Dialog dialog;
	/**
	 * Set from the response field "disanfangbaogaourl" and opened by lookButton; it stays "" until
	 * a response arrives.
	 */
	private String dsfbgUrl = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.research_activity);
		SystemBarUtil.SetStatusColor(this, R.color.app_ui_title_bg_color_384965);
		ActivityManage.getInstance().addActivity(this);
		// initView must run before initEvent, because the listeners use fields that initView
		// assigns.
		initView();
		initEvent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause so Umeng records the time this screen is visible.
		MobclickAgent.onResume(context);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}

	private void initEvent() {
		// Both callbacks report status 0 straight away, so pulling only plays the animation and
		// fetches no new data.
		ptrl.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				pullToRefreshLayout.refreshFinish(0);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				pullToRefreshLayout.loadmoreFinish(0);
			}
		});
		
		iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// 查看报告按钮的点击事件
		lookButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Passes the current dsfbgUrl; a tap before the first response arrives sends "".
				Intent intent = new Intent(context,WebActivity.class);
				intent.putExtra("title", "报告详情");
				intent.putExtra("url", dsfbgUrl);
				JumpActivityUtil.JumpActivity(ResearchActivity.this, intent);
			}
		});
		
		// Every tap on the report tab requests the data again and then highlights this tab; the
		// bottom bar and no-data image come back from onSuccess, not from this listener.
		searchTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 报告提示栏目的点击事件
				GetResearchData();
				searchTextView.setTextColor(Color.parseColor("#ffffff"));
				warnInfoTextView.setTextColor(Color.parseColor("#999999"));
				searchTextView.setBackgroundResource(R.drawable.find_fragment_red_button_bg);
				warnInfoTextView.setBackgroundResource(R.drawable.find_fragment_gray_button_bg);
				searchLayout.setVisibility(View.VISIBLE);
				infoLayout.setVisibility(View.GONE);
			}
		});
		
		warnInfoTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 平台公告栏目的点击事件
				bottomLayout.setVisibility(View.GONE);
				noDataImageView.setVisibility(View.GONE);
				searchLayout.setVisibility(View.GONE);
				infoLayout.setVisibility(View.VISIBLE);
				warnInfoTextView.setTextColor(Color.parseColor("#ffffff"));
				searchTextView.setTextColor(Color.parseColor("#999999"));
				searchTextView.setBackgroundResource(R.drawable.find_fragment_gray_button_bg);
				warnInfoTextView.setBackgroundResource(R.drawable.find_fragment_red_button_bg);
			}
		});
		
		lookTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 收起展开指示
				if (isOpen) {
					isOpen = false;
					infoTextView.setEllipsize(null);
					// At this point isOpen has just become false, so the text is released from a
					// single line while the ellipsis stays cleared.
					infoTextView.setSingleLine(isOpen);
					Drawable drawable = getResources().getDrawable(R.drawable.updates_activity_close_icon);
					// setCompoundDrawables draws nothing without bounds, so the intrinsic minimum
					// size is set first.
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					lookTextView.setCompoundDrawables(null, null, drawable, null);
					lookTextView.setText("点击收起");
				}else {
					isOpen = true;
					// Collapsing returns to six lines with a trailing ellipsis, the same limit
					// onFinish applies.
					infoTextView.setEllipsize(TruncateAt.END);
					infoTextView.setMaxLines(6);
					Drawable drawable = getResources().getDrawable(R.drawable.updates_activity_open_icon);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					lookTextView.setCompoundDrawables(null, null, drawable, null);
					lookTextView.setText("点击展开");
				}
			}
		});
	}

	private void initView() {
		lookButton = (Button)findViewById(R.id.research_activity_look_bg_button);
		bottomLayout = (RelativeLayout)findViewById(R.id.dcyj_activity_relative);
		noDataImageView = (ImageView)findViewById(R.id.research_activity_no_data_image);
		ptrl = (PullToRefreshLayout) findViewById(R.id.research_activity_refresh_view);
		// Created once here; onSuccess clears and refills this same list, so the adapter always
		// reads current paths.
		adjunctUrlList = new ArrayList<String>();
		adjunctListView = (ListView)findViewById(R.id.research_activity_adjunct_list);
		iv_back = (ImageView) findViewById(R.id.research_activity_iv_back);
		infoLayout = (LinearLayout)findViewById(R.id.research_activity_warn_info_linear);
		searchLayout = (LinearLayout)findViewById(R.id.research_activity_search_linear);
		infoTextView = (TextView)findViewById(R.id.research_activity_info_text);
		lookTextView = (TextView)findViewById(R.id.research_activity_click_look_all_text);
		searchTextView = (TextView)findViewById(R.id.research_activity_research_text);
		warnInfoTextView = (TextView)findViewById(R.id.research_activity_warn_info_text);
		
		// Loads the first data only when connected; otherwise a toast shows and the views keep
		// their layout defaults.
		if(NetWorkUtil.IsNet(context)){
			GetResearchData();
		}else {
			Toast.makeText(context, "网络连接异常~", Toast.LENGTH_SHORT).show();
		}
	}
	
	// 调研数据接口
	private void GetResearchData() {
		RequestParams params = new RequestParams();
		// The platform name comes from the static RecordDetailsActivity.PT_NAME, so that value
		// must be set before this screen opens.
		params.put("p2pname", RecordDetailsActivity.PT_NAME);
		HttpUtil.sendHttpByGet(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				if (dialog == null) {
					dialog = new Dialog(context,R.style.dialog);  
			        View view = LayoutInflater.from(context).inflate(R.layout.loading, null);
			        dialog.setCanceledOnTouchOutside(true);  
			        dialog.setContentView(view); // 自定义对话框   
				}
				dialog.show();
			}
			@Override
			public void onSuccess(int arg0, String arg1) {
				super.onSuccess(arg0, arg1);
				System.out.println("-----------jsonResult----------" + arg1);
				// Reads three fields: "baogao" (report text), "disanfangbaogaourl" (report link)
				// and "tupian" (a JSON array of image paths).
				JSONObject json = JSONObject.parseObject(arg1);
				String result = json.getString("baogao");
				if (result != null) {
					result = result.trim();
				}
				dsfbgUrl = json.getString("disanfangbaogaourl");
				// An empty link hides the bottom bar that holds lookButton.
				if (dsfbgUrl.equals("")) {
					bottomLayout.setVisibility(View.GONE);
				}else {
					bottomLayout.setVisibility(View.VISIBLE);
				}
				// Text that is null, or only whitespace that trims down to "", counts as no data
				// and shows the no-data image.
				if (result == null || result.length() == 0) {
					infoTextView.setText("");
					noDataImageView.setVisibility(View.VISIBLE);
				}else {
					noDataImageView.setVisibility(View.GONE);
					infoTextView.setText(result);
				}
				// "tupian" is read as a string and then parsed as an array; the list is cleared
				// before it is refilled so repeat requests do not append duplicates.
				JSONArray adjunctArray = JSONArray.parseArray(json.getString("tupian"));
				adjunctUrlList.clear();
				for (int i = 0; i < adjunctArray.size(); i++) {
					adjunctUrlList.add(adjunctArray.getString(i));
				}
				// A new adapter is set on every response, so the list redraws from the refreshed
				// adjunctUrlList.
				adapter = new AdjunctListAdapter();
				adjunctListView.setAdapter(adapter);
			}
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				Toast.makeText(context, "服务器异常,请稍后重试", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onFinish() {
				super.onFinish();
				dialog.dismiss();
				System.out.println("dsadasdasdas---------------------" + infoTextView.getLineCount());
				// Runs after either success or failure and counts the lines of whatever text is
				// set now: 4 lines hides the toggle, while 8 lines clamps to 6 with an ellipsis
				// and resets isOpen so the next tap expands.
				if (infoTextView.getLineCount() < 6) {
					lookTextView.setVisibility(View.GONE);
				}else {
					isOpen = true;
					lookTextView.setVisibility(View.VISIBLE);
					infoTextView.setMaxLines(6);
					infoTextView.setEllipsize(TruncateAt.END);
				}
			}
		});
	}

	/**
	 * Feeds adjunctUrlList to the ListView, one image row for each path.
	 */
	private class AdjunctListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return adjunctUrlList == null ? 0 : adjunctUrlList.size();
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
			// Each row is inflated fresh; convertView is not reused.
			convertView = LayoutInflater.from(context).inflate(R.layout.research_activity_adjunct_list_adapter, parent,false);
			ImageView adjunctImageView = (ImageView)convertView.findViewById(R.id.research_activity_adjunct_image);
			// This local url shadows the activity's endpoint field, and each path is appended to
			// HttpUtil.IMG_URL before Glide loads it.
			String url = HttpUtil.IMG_URL + adjunctUrlList.get(position);
			Glide.with(context).load(url).into(adjunctImageView);
			return convertView;
		}
	}
	
}
