/*
 * Shows a web page whose title and URL come from the launching Intent, with a back control and a
 * close control. The first page that finishes loading becomes the start page. On each later page
 * finish, the current URL is compared with it to decide whether back steps through history or
 * finishes the activity, and whether close is visible. A loading dialog covers the page until load
 * progress passes 80.
 */
package com.mibenia.ko.find;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.mibenia.ko.R;
import com.mibenia.ko.util.ActivityManage;
import com.mibenia.ko.util.NetWorkUtil;
import com.mibenia.ko.util.SystemBarUtil;
import com.umeng.analytics.MobclickAgent;

public class WebActivity extends Activity {
	private WebView webView;
	private TextView titleTextView,backTextView,closeTextView;
	private Context context=this;

	/**
	 * URL of the last finished page; it is empty until the first onPageFinished.
	 */
	private String pagerUrl="";
	private Dialog dialog =null;
	private String title,webUrl;
	/**
	 * True only from initView until the first page finishes.
	 */
	private boolean isReset=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_activity);
		SystemBarUtil.SetStatusColor(WebActivity.this,R.color.app_ui_title_bg_color_384965);
		ActivityManage.getInstance().addActivity(this);
		initView();
		initEvent();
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
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Replaces the current page with a blank one before the WebView is torn down.
		webView.loadUrl("about:blank");
		webView.destroy();
	} 

	private void initEvent()
	{
		closeTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view){
				finish();
			}
		});
		
		backTextView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view) {
				// On the start page, or before any page has finished, back closes the activity
				// instead of going back in history.
				if(pagerUrl.equals(webUrl)||pagerUrl.equals("")){
					finish();
				}else{
					webView.goBack();
				}
			}
		});
	}

	private void initView()
	{
		Intent intent=getIntent();
		title=intent.getStringExtra("title");
		webUrl=intent.getStringExtra("url");
		// Set here so the next onPageFinished stores the URL actually reached as webUrl, which may
		// differ from the requested one after redirects.
		isReset=true;
		webView=(WebView)findViewById(R.id.web_activity_webview);
		titleTextView=(TextView)findViewById(R.id.web_activity_title);
		backTextView=(TextView)findViewById(R.id.web_activity_back_text);
		closeTextView=(TextView)findViewById(R.id.web_activity_colse_text);
		titleTextView.setText(title);
		if(NetWorkUtil.IsNet(context))
		{
			GetWebData();
		}else{
			Toast.makeText(context, "网络连接异常~", Toast.LENGTH_SHORT).show();
		}
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void GetWebData() {
		dialog = new Dialog(context, R.style.dialog);
		View view = LayoutInflater.from(context).inflate(R.layout.loading, null);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(view);
		dialog.show();
		WebSettings ws=webView.getSettings();
		// JavaScript is on, and the wide viewport with overview mode fits wide pages to the screen
		// width.
		ws.setJavaScriptEnabled(true);
		ws.setCacheMode(WebSettings.LOAD_DEFAULT);
		ws.setUseWideViewPort(true);
		ws.setLoadWithOverviewMode(true);
		webView.loadUrl(webUrl);
		webView.setWebViewClient(new webViewClient()
		{
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
					pagerUrl=url;
				// The first finished page becomes the start page
				if(isReset)
				{
					webUrl=url;
					isReset=false;
				}
				initCloseText();
			}
			 
			private void initCloseText()
			{
				// This is the same test the back control uses: on the start page the back text is
				// emptied and close is hidden, while on any other page both appear.
				if(pagerUrl.equals(webUrl)||pagerUrl.equals("")){
					backTextView.setText("");
					closeTextView.setVisibility(View.GONE);
				}else{
					backTextView.setText("返回");
					closeTextView.setVisibility(View.VISIBLE);
				}
			}
		});
		
		
		webView.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// The dialog closes once progress passes 80, so a page may still be loading when
				// it disappears.
				if(newProgress>80)
				{
					if(dialog.isShowing() && dialog != null){
						dialog.cancel();
						dialog.dismiss();
					}
				}
			}
		});
	}
	
	private class webViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link is loaded in this same WebView, and returning true tells the WebView the
			// app handled it.
			view.loadUrl(url);
			return true;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key steps through page history; only when there is none does the
		// default action finish the activity.
		if((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
