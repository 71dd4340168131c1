/*
 * Shows business registration details for the platform whose name is held in the static
 * RecordDetailsActivity.PT_NAME. onCreate builds the views and, only when a network is present,
 * sends one GET request. Its handler shows a loading dialog when the request starts, writes the
 * returned JSON fields into the text views, appends one line per investor, and dismisses the
 * dialog when the request ends. Pull-to-refresh on this screen only ends the gesture and never
 * reloads data.
 */
package com.mibenia.ko.find;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mibenia.ko.R;
import com.mibenia.ko.util.ActivityManage;
import com.mibenia.ko.util.HttpUtil;
import com.mibenia.ko.util.NetWorkUtil;
import com.mibenia.ko.util.PullToRefreshLayout;
import com.mibenia.ko.util.SystemBarUtil;
import com.umeng.analytics.MobclickAgent;

public class GSRecordActivity extends Activity {

	private ImageView iv_back;
	private PullToRefreshLayout ptrl;

	// 工商备案主题布局
	private TextView qymcTextView;
	private TextView bossTextView;
	private TextView resMoneyTextView;
	private TextView typeTextView;
	private TextView dateTextView;
	private TextView stateTextView;
	private TextView emailTextView;
	private TextView beiAnTextView;
	private TextView telTextView;
	private TextView addressTextView;
	/**
	 * onSuccess appends one TextView per investor here and nothing clears it, so each successful
	 * response adds to what is already shown.
	 */
	private ViewGroup investorGroup;

	Context context = this;
	/**
	 * Endpoint for the record request; the platform name is sent as the p2pname query parameter.
	 */
	private String url = HttpUtil.URL + "getdangan2";
	private Dialog dialog;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gsrecord_activity);
		SystemBarUtil.SetStatusColor(GSRecordActivity.this, R.color.app_ui_title_bg_color_384965);
		ActivityManage.getInstance().addActivity(GSRecordActivity.this);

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
		//工商备案界面的主题布局
		qymcTextView = (TextView) findViewById(R.id.gs_record_activity_qymc_text);
		ptrl = ((PullToRefreshLayout) findViewById(R.id.gsrecord_activity_refresh_view));
		investorGroup = (ViewGroup) findViewById(R.id.gs_record_activity_tzr_views);
		iv_back = (ImageView)findViewById(R.id.gsrecord_activity_iv_back);
		bossTextView = (TextView)findViewById(R.id.gs_record_activity_boss_name);
		resMoneyTextView = (TextView)findViewById(R.id.gs_record_activity_register_money);
		typeTextView = (TextView)findViewById(R.id.gs_record_activity_type);
		dateTextView = (TextView)findViewById(R.id.gs_record_activity_create_date);
		stateTextView = (TextView)findViewById(R.id.gs_record_activity_state);
		emailTextView = (TextView)findViewById(R.id.gs_record_activity_email);
		beiAnTextView = (TextView)findViewById(R.id.gs_record_activity_beian);
		telTextView = (TextView)findViewById(R.id.gs_record_activity_tel);
		addressTextView = (TextView)findViewById(R.id.gs_record_activity_address);
		// The request is made here, once per activity creation rather than in onResume, so
		// returning to this screen does not fetch again; without a network only a toast is shown
		// and the fields keep their layout text.
		if(NetWorkUtil.IsNet(context)){
			GetGsData();
		}else{
			Toast.makeText(context, "网络连接异常~", Toast.LENGTH_SHORT).show();
		}
	}

	/** 获取工商备案详情数据*/
	private void GetGsData(){
		// The platform name comes from a static field on RecordDetailsActivity, so that screen
		// must have set it before this one opens.
		RequestParams params = new RequestParams();
		params.put("p2pname",RecordDetailsActivity.PT_NAME);
		HttpUtil.sendHttpByGet(url, params, new AsyncHttpResponseHandler(){
			@Override
			public void onStart() {
				super.onStart();
				// A new dialog is created for each request and kept in the field so onFinish can
				// dismiss it; a tap outside it also closes it.
				dialog = new Dialog(context, R.style.dialog);
				View view = LayoutInflater.from(context).inflate(R.layout.loading, null);
				dialog.setCanceledOnTouchOutside(true);
				dialog.setContentView(view);
				dialog.show();
			}

			@Override
			public void onSuccess(int statusCode, String jsonResult) {
				super.onSuccess(statusCode, jsonResult);
				System.out.println("-------jsonResult-------"+jsonResult);

				// Each field is read by its JSON key as a string and shown unchanged; a missing
				// key yields null, which TextView shows as empty text.
				JSONObject object = JSONObject.parseObject(jsonResult);
				qymcTextView.setText(object.getString("qiyemingcheng"));
				bossTextView.setText(object.getString("farendaibiao"));
				resMoneyTextView.setText(object.getString("zhuceziben"));
				typeTextView.setText(object.getString("leixin"));
				dateTextView.setText(object.getString("riqi"));
				stateTextView.setText(object.getString("zhuangtai"));
				emailTextView.setText(object.getString("youxiang"));
				beiAnTextView.setText(object.getString("beian"));
				telTextView.setText(object.getString("dianhua"));
				addressTextView.setText(object.getString("dizhi"));
				// The investor list is read as a string and parsed again as a JSON array; each
				// entry becomes a line such as 投资人：name, trimmed of surrounding whitespace and
				// drawn with 1.5x line spacing.
				JSONArray jsonList = JSONArray.parseArray(object.getString("touziren"));
				for(int i = 0;i<jsonList.size();i++){
					TextView resultText = new TextView(context);
					resultText.setLineSpacing(0,1.5f);
					resultText.setText("投资人："+jsonList.getString(i).trim());
					investorGroup.addView(resultText);
				}
			}

			@Override
			public void onFailure(Throwable arg0, String content) {
				// Failures are only printed to standard output; the screen shows no message.
				super.onFailure(arg0, content);
				System.out.println("-------erro-------"+content);
			}
			@Override
			public void onFinish() {
				// onFinish runs after either success or failure, so the loading dialog closes in
				// both cases.
				super.onFinish();
				dialog.dismiss();
			}
		});
	}

	private void initEvent() {
		//下拉刷新
		ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			// Ends the refresh gesture at once with result code 0 without requesting data;
			// onLoadMore does the same for the load-more gesture.
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// 下拉刷新操作
				pullToRefreshLayout.refreshFinish(0);

			}
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// 加载操作
				pullToRefreshLayout.loadmoreFinish(0);
			}
		});

		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

}
