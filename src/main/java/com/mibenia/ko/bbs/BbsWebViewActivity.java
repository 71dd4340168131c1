/*
 * Shows a web page in a WebView, titled and addressed by the "title" and "uri" intent extras. The
 * page loads only when NetWorkUtil reports a connection; otherwise a toast appears and the WebView
 * stays empty. Links open inside the same WebView. The back key steps back through its history
 * before closing the screen.
 */
package com.mibenia.ko.bbs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mibenia.ko.R;
import com.mibenia.ko.util.ActivityManage;
import com.mibenia.ko.util.NetWorkUtil;
import com.mibenia.ko.util.SystemBarUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 论坛广告页
 */
public class BbsWebViewActivity extends Activity {
	private WebView webView;
	private TextView tv_title;
	private ImageView iv_back;
	private Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbswebview_layout);
		SystemBarUtil.SetStatusColor(this, R.color.app_ui_title_bg_color_384965);
		ActivityManage.getInstance().addActivity(this);
		initView();
		initEvent();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		tv_title = (TextView) findViewById(R.id.bbswebview_activity_tv_title);
		iv_back = (ImageView) findViewById(R.id.bbswebview_activity_iv_back);
		webView = (WebView) findViewById(R.id.bbswebview_activity_webview);
		// Title comes from the "title" extra. A missing extra leaves the title blank.
		tv_title.setText(getIntent().getStringExtra("title"));
		if (NetWorkUtil.IsNet(context)) {
			// Settings enable JavaScript and fit wide pages to the screen width, through the wide
			// viewport and overview mode together.
			WebSettings ws = webView.getSettings();
			ws.setJavaScriptEnabled(true);
			ws.setCacheMode(WebSettings.LOAD_DEFAULT);
			ws.setUseWideViewPort(true);
			ws.setLoadWithOverviewMode(true);
			// 页内链接仍在本页打开
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Loading the URL here and returning true keeps navigation inside this WebView
					// instead of handing the link to another app.
					view.loadUrl(url);
					return true;
				}
			});
			webView.loadUrl(getIntent().getStringExtra("uri"));
		} else {
			Toast.makeText(context, "网络连接异常~", Toast.LENGTH_SHORT).show();
		}
	}

	private void initEvent() {
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Example: after following two links, the first back press returns to the first link, the
		// second returns to the start page, and the third closes the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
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
}
