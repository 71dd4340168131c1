/*
 * Shows one platform's trading figures. onCreate inflates the layout, registers the activity with
 * ActivityManage and, if the network check passes, GetBargainData sends a GET request keyed by
 * RecordDetailsActivity.PT_NAME. The response handler shares the dialog field: it shows the
 * loading dialog in onStart, fills the six text views from the JSON reply in onSuccess and closes
 * the dialog in onFinish. Pull-to-refresh gestures end at once without a new request, so the
 * figures load once per creation.
 */
package com.mibenia.ko.find;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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

/**
 * 平台数据
 */
public class BargainDataActivity extends Activity{
	Context context = this;
	private ImageView iv_back;
	private PullToRefreshLayout ptrl;
	private Dialog dialog;
    /**
     * Endpoint for the trading data request, built from the shared base URL.
     */
    private String url = HttpUtil.URL+"Getdangan3";
    private TextView cjTextView,syTextView,glfTextView,czfTextView,txfTextView,wayTextView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bargaindata_activity);
		SystemBarUtil.SetStatusColor(BargainDataActivity.this,R.color.app_ui_title_bg_color_384965);
		ActivityManage.getInstance().addActivity(this);
		initView();
		initEvent();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause so the analytics library can record this page's
		// sessions.
		MobclickAgent.onResume(context);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}
	
	private void initView() {
		ptrl = (PullToRefreshLayout)findViewById(R.id.bargaindata_activity_refresh_view);
		iv_back = (ImageView)findViewById(R.id.bargaindata_activity_iv_back);
		
		cjTextView = (TextView)findViewById(R.id.bargain_data_activity_all_bargain_money);
		syTextView = (TextView)findViewById(R.id.bargain_data_activity_all_shouyi);
		glfTextView = (TextView)findViewById(R.id.bargain_data_activity_manager_money);
		czfTextView = (TextView)findViewById(R.id.bargain_data_activity_pay_money);
		txfTextView = (TextView)findViewById(R.id.bargain_data_activity_take_money);
		wayTextView = (TextView)findViewById(R.id.bargain_data_activity_way);
		// Data is requested only when the network check passes; otherwise a toast appears and the
		// text views keep their layout contents.
		if(NetWorkUtil.IsNet(context)){
			GetBargainData();
		}else{
			Toast.makeText(context, "网络连接异常~", Toast.LENGTH_SHORT).show();
		}
	}
	private void GetBargainData() {
		RequestParams params = new RequestParams();
		// The platform whose data is fetched comes from the static RecordDetailsActivity.PT_NAME,
		// read when the request is built.
		params.put("p2pname", RecordDetailsActivity.PT_NAME);
		HttpUtil.sendHttpByGet(url, params, new AsyncHttpResponseHandler(){

			@Override
			public void onStart() {
				super.onStart();
				// A new dialog is built for each request and stored in the field so that onFinish
				// can close it; a touch outside it also cancels it.
				dialog = new Dialog(context, R.style.dialog);
				View dialogView = LayoutInflater.from(context).inflate(R.layout.loading, null);
				dialog.setCanceledOnTouchOutside(true);
				dialog.setContentView(dialogView);
				dialog.show();
			}
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				System.out.println("---------jsonResult-------------"+content);
				JSONObject json = JSONObject.parseObject(content);
				// A total of "0.00" is shown as a dash, and any other value gets the yuan suffix,
				// so "1520.00" becomes "1520.00元".
				cjTextView.setText(json.getString("chengjiao").equals("0.00")?"—":json.getString("chengjiao")+"元");
				syTextView.setText(json.getString("shouyi").equals("0.00")?"—":json.getString("shouyi")+"元");
				// Fee and method strings are shown as received, with no zero check or suffix.
				glfTextView.setText(json.getString("guanlifei"));
				czfTextView.setText(json.getString("chongzhifei"));
				txfTextView.setText(json.getString("tixianfei"));
				wayTextView.setText(json.getString("toubiaofangshi"));
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Toast.makeText(context, "服务器异常,请稍后重试", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onFinish() {
				super.onFinish();
				// Runs after both success and failure, so the dialog from onStart is closed either
				// way.
				dialog.cancel();
				dialog.dismiss();
			}
			
		});
	}
	private void initEvent() {
        // Refresh and load-more only end the gesture at once and send no new request, so the shown
        // data stays as first loaded.
        ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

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
			public void onClick(View v) {
				BargainDataActivity.this.finish();
			}
		});
	}	
}
