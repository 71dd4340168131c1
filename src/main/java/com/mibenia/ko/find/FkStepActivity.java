/*
 * Shows the risk-control measures, fund flow entries and contract image links for one platform,
 * all loaded by a single GET request when the screen opens. initView finds the two containers and
 * starts the request if a network is present. onSuccess adds one TextView per string in "fenkong"
 * to fkcsGroup and one per string in "zijin" to zjlxGroup, then rebuilds the public static
 * htImageList from "hetong". The pact button opens PactImageActivity, and the pull-to-refresh
 * layout ends each gesture at once without reloading.
 */
package com.mibenia.ko.find;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mibenia.ko.R;
import com.mibenia.ko.util.ActivityManage;
import com.mibenia.ko.util.HttpUtil;
import com.mibenia.ko.util.JumpActivityUtil;
import com.mibenia.ko.util.NetWorkUtil;
import com.mibenia.ko.util.PullToRefreshLayout;
import com.mibenia.ko.util.SystemBarUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class FkStepActivity extends Activity
{
	/**
	 * Rebuilt on each successful response with HttpUtil.IMG_URL prefixed to every entry; it stays
	 * null until the first success.
	 */
	public static ArrayList<String> htImageList;// 合同的链接的集合

	private Context context = this;
	private Dialog dialog;
	private ImageView iv_back;
	private Button pactButton;// 查看合同

	/**
	 * Endpoint for this screen; GetFkData sends the platform name to it as the p2pname parameter.
	 */
	private String url = HttpUtil.URL + "getdangan4";

	private ViewGroup fkcsGroup;// 风控措施
	private ViewGroup zjlxGroup;// 资金流通
	private PullToRefreshLayout ptrl;// 下拉刷新

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fkstep_activity);
		SystemBarUtil.SetStatusColor(this, R.color.app_ui_title_bg_color_384965);
		ActivityManage.getInstance().addActivity(this);
		initView();
		initEvent();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		MobclickAgent.onResume(context);// 统计时长
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		MobclickAgent.onPause(context);
	}

	private void initView()
	{
		ptrl = (PullToRefreshLayout) findViewById(R.id.fkstep_activity_refresh_view);
		pactButton = (Button) findViewById(R.id.fk_step_activity_look_pact_button);
		iv_back = (ImageView) findViewById(R.id.fkstep_activity_iv_back);
		fkcsGroup = (ViewGroup) findViewById(R.id.fk_step_activity_fk_way_views);
		zjlxGroup = (ViewGroup) findViewById(R.id.fk_step_activity_money_way_views);

		// With no network the request is never sent, so both containers stay empty and htImageList
		// is left as it was.
		if (NetWorkUtil.IsNet(context))
		{
			GetFkData();
		}
		else
		{
			Toast.makeText(context, "网络连接异常~", Toast.LENGTH_SHORT).show();
		}
	}

	private void GetFkData()
	{
		@SuppressWarnings("deprecation")
		RequestParams params = new RequestParams();
		// The request carries whatever value RecordDetailsActivity.PT_NAME holds when this screen
		// loads.
		params.put("p2pname", RecordDetailsActivity.PT_NAME);
		HttpUtil.sendHttpByGet(url, params, new AsyncHttpResponseHandler()
		{
			@Override
			public void onStart()
			{
				super.onStart();

				// The dialog is kept in the field so onFinish can dismiss it; a touch outside it
				// closes it early.
				dialog = new Dialog(context, R.style.dialog);
				View view = LayoutInflater.from(context).inflate(R.layout.loading, null);
				dialog.setCanceledOnTouchOutside(true);
				dialog.setContentView(view);
				dialog.show();
			}

			@Override
			public void onSuccess(int statusCode, String responseString)
			{
				super.onSuccess(statusCode, responseString);
				System.out.println("-------jsonResult-------" + responseString);

				JSONObject obj = JSONObject.parseObject(responseString);

				JSONArray array = JSONArray.parseArray(obj.getString("fenkong"));

				// One LayoutParams and one Drawable are shared by every row built below; the 20
				// pixel top margin spaces the rows apart.
				final LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				para.setMargins(0, 20, 0, 0);

				Drawable lineDrawable = getResources().getDrawable(R.drawable.record_details_activity_line_icon);
				// setCompoundDrawables draws the icon only within its bounds, so they are set here
				// to the drawable's minimum size.
				lineDrawable.setBounds(0, 0, lineDrawable.getMinimumWidth(), lineDrawable.getMinimumHeight());

				for (int i = 0; i < array.size(); i++)
				{
					TextView textView = new TextView(context);
					textView.setCompoundDrawables(lineDrawable, null, null, null);
					textView.setTextSize(16);
					textView.setGravity(Gravity.CENTER_VERTICAL);
					textView.setLayoutParams(para);// 设置属性
					// Each string is trimmed and then indented by two tab characters so the text
					// sits away from the line icon.
					textView.setText("\t\t" + array.getString(i).trim());
					// Rows are appended after whatever the container already holds.
					fkcsGroup.addView(textView);
				}

				JSONArray array1 = JSONArray.parseArray(obj.getString("zijin"));

				for (int i = 0; i < array1.size(); i++)
				{
					TextView textView = new TextView(context);
					textView.setCompoundDrawables(lineDrawable, null, null, null);
					textView.setLayoutParams(para);// 设置属性
					textView.setTextSize(16);
					textView.setGravity(Gravity.CENTER_VERTICAL);
					textView.setText("\t\t" + array1.getString(i).trim());
					zjlxGroup.addView(textView);
				}

				JSONArray array2 = JSONArray.parseArray(obj.getString("hetong"));

				// A new list is made on each success, so entries from an earlier response are
				// dropped.
				htImageList = new ArrayList<String>();

				for (int i = 0; i < array2.size(); i++)
				{
					htImageList.add(HttpUtil.IMG_URL + array2.getString(i));
				}
			}

			@Override
			public void onFailure(Throwable error, String content)
			{
				super.onFailure(error, content);
				Toast.makeText(context, "服务器异常,请稍后重试", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinish()
			{
				super.onFinish();
				// Runs after success or failure, so the loading dialog closes either way.
				dialog.dismiss();
			}
		});
	}

	private void initEvent()
	{
		ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout)
			{
				// Ends the refresh at once with status 0; no request is sent, so the rows stay as
				// loaded.
				pullToRefreshLayout.refreshFinish(0);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout)
			{
				pullToRefreshLayout.loadmoreFinish(0);
			}
		});

		pactButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Opens PactImageActivity through JumpActivityUtil with no extras on the intent.
				Intent intent = new Intent(context, PactImageActivity.class);
				JumpActivityUtil.JumpActivity(FkStepActivity.this, intent);
			}
		});

		iv_back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				FkStepActivity.this.finish();
			}
		});
	}

}
