/*
 * Post detail screen: fetches one forum post, identified by the "pid" intent extra, from
 * getPostDetail. When the reply's state is "1", it fills the author, time, title, body and images
 * from the reply's data object. The body goes to a WebView as HTML when type is "1" and to a plain
 * TextView otherwise. Images are appended below, one inflated view each. Failures show a toast and
 * leave the views as laid out.
 */
package com.mibenia.ko.bbs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mibenia.ko.R;
import com.mibenia.ko.util.ActivityManage;
import com.mibenia.ko.util.FormatDateUtil;
import com.mibenia.ko.util.HttpUtil;
import com.mibenia.ko.util.NetWorkUtil;
import com.mibenia.ko.util.SystemBarUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 帖子详情
 */
public class MainNoteActivity extends Activity {
	private ImageView iv_back;
	private TextView tv_author, tv_time, tv_title, tv_content;
	private WebView webView;
	private LinearLayout linear_img;// 帖子图片
	private Context context = this;
	/**
	 * Post detail address: the shared base URL with "getPostDetail" appended, called with GET.
	 */
	private String url = HttpUtil.URL + "getPostDetail";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainnote_activity);
		SystemBarUtil.SetStatusColor(this, R.color.app_ui_title_bg_color_384965);
		ActivityManage.getInstance().addActivity(this);
		initView();
		initEvent();
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.mainnote_activity_iv_back);
		tv_author = (TextView) findViewById(R.id.main_note_activity_author);
		tv_time = (TextView) findViewById(R.id.main_note_activity_time);
		tv_title = (TextView) findViewById(R.id.main_note_activity_title);
		tv_content = (TextView) findViewById(R.id.main_note_activity_content);
		webView = (WebView) findViewById(R.id.main_note_activity_webview);
		linear_img = (LinearLayout) findViewById(R.id.mainnote_activity_linear_linearimg);
		// The request starts here, so all views must already be looked up before GetPost runs.
		GetPost(getIntent().getStringExtra("pid"));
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
	 * 获取帖子
	 */
	private void GetPost(String pid) {
		// Without a network no request is made and only a toast is shown.
		if (NetWorkUtil.IsNet(context)) {
			RequestParams params = new RequestParams();
			params.put("pid", pid);
			HttpUtil.sendHttpByGet(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					JSONObject json = JSONObject.parseObject(result);
					// The reply must be a JSON object, because parseObject is applied to it
					// directly. A state of "1" means the post was found; any other value shows the
					// not-found toast.
					if (json.getString("state").equals("1")) {
						showPost(json.getJSONObject("data"));
					} else {
						Toast.makeText(context, "该帖不存在", Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFailure(Throwable arg0, String arg1) {
					super.onFailure(arg0, arg1);
					Toast.makeText(context, "服务器异常,请稍后重试", Toast.LENGTH_SHORT).show();
				}
			});
		} else {
			Toast.makeText(context, "网络连接异常", Toast.LENGTH_SHORT).show();
		}
	}

	private void showPost(JSONObject post) {
		// 无昵称时显示作者,同列表
		if (post.getString("nickname") != null) {
			tv_author.setText(post.getString("nickname"));
		} else {
			tv_author.setText(post.getString("author"));
		}
		// createtime is passed as raw text to FormatDateUtil.gettime for display.
		tv_time.setText(FormatDateUtil.gettime(post.getString("createtime")));
		tv_title.setText(post.getString("title"));
		// 富文本用WebView显示
		if (post.getString("type").equals("1")) {
			tv_content.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
			// IMG_URL as base URL lets relative image paths inside the HTML resolve against the
			// image server.
			webView.loadDataWithBaseURL(HttpUtil.IMG_URL, post.getString("con"), "text/html", "utf-8", null);
		} else {
			webView.setVisibility(View.GONE);
			tv_content.setVisibility(View.VISIBLE);
			tv_content.setText(post.getString("con"));
		}
		// imgs is a JSON array stored as a string inside the post, so it is parsed a second time.
		JSONArray imgs = JSONArray.parseArray(post.getString("imgs"));
		for (int i = 0; i < imgs.size(); i++) {
			// Empty entries are skipped. Example: ["a.jpg","","b.jpg"] adds two image views, each
			// loaded from IMG_URL plus the name and fitted inside its ImageView.
			if (imgs.getString(i).length() > 0) {
				View view = LayoutInflater.from(context).inflate(R.layout.mainnote_linear_item, linear_img, false);
				ImageView img = (ImageView) view.findViewById(R.id.mainnote_linear_item_img);
				Glide.with(context).load(HttpUtil.IMG_URL + imgs.getString(i)).fitCenter().into(img);
				// Views are appended, not replaced. GetPost runs once per activity, so the
				// container starts empty.
				linear_img.addView(view);
			}
		}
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
