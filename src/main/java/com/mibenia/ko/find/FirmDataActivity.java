/*
 * Shows two sets of data for one platform, both fetched by a single GET request: a list of
 * executives and a grid of company pictures. initView finds the views, creates both adapters and,
 * when a network is present, starts the request. The response handler fills the shared fields
 * bossDataList and firmDataList, and onFinish tells both adapters to redraw. Two tab texts switch
 * between the executive ListView and the picture GridView, and the click field records which one
 * is showing. The pull-to-refresh layout is wired up but ends every refresh or load-more at once
 * without sending a new request.
 */
package com.mibenia.ko.find;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mibenia.ko.R;
import com.mibenia.ko.entity.FirmDataEntity;
import com.mibenia.ko.util.ActivityManage;
import com.mibenia.ko.util.CircularImage;
import com.mibenia.ko.util.HttpUtil;
import com.mibenia.ko.util.NetWorkUtil;
import com.mibenia.ko.util.PullToRefreshLayout;
import com.mibenia.ko.util.SystemBarUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class FirmDataActivity extends Activity
{
	private Context context = this;
	private Dialog dialog;

	/**
	 * Endpoint for this screen; GetFirmData sends the platform name to it as the p2pname
	 * parameter.
	 */
	private String url = HttpUtil.URL + "getdangan5";

	private PullToRefreshLayout ptrl;// 下拉刷新
	private GridView gridView;
	private ImageView iv_back;
	private ListView dataListView;
	private TextView bossTextView;
	private TextView firmTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.firm_data_activity);
		// Colours the status bar to match the title bar before any views are looked up.
		SystemBarUtil.SetStatusColor(this, R.color.app_ui_title_bg_color_384965);
		ActivityManage.getInstance().addActivity(this);
		// initView must run before initEvent, because the listeners are attached to views that
		// initView finds.
		initView();
		initEvent();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Starts MobclickAgent session timing; onPause makes the matching call.
		MobclickAgent.onResume(context);// 统计时长
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		MobclickAgent.onPause(context);
	}

	/**
	 * Records which tab is showing: 1 for the executive list, which is the starting view, and 0
	 * for the picture grid. Each tab handler acts only when the other tab is showing, so a repeat
	 * tap on the current tab changes nothing on screen.
	 */
	private int click = 1;
	private FirmDataAdapter firmDataAdapter;
	private BossDataAdapter bossDataAdapter;

	private void initEvent()
	{
		ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout)
			{
				// Ends the refresh at once with status 0; no request is sent, so the data stays
				// what initView loaded.
				pullToRefreshLayout.refreshFinish(0);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout)
			{
				pullToRefreshLayout.loadmoreFinish(0);
			}
		});

		iv_back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				FirmDataActivity.this.finish();
			}
		});

		bossTextView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Worked trace: click starts at 1, a tap on the firm text sets 0 and shows the
				// grid, a tap here then finds 0, shows the list and sets 1, and a second tap here
				// finds 1 and only writes 1 again.
				if (click == 0)
				{
					dataListView.setVisibility(View.VISIBLE);
					gridView.setVisibility(View.GONE);
					dataListView.setAdapter(bossDataAdapter);
					bossDataAdapter.notifyDataSetChanged();

					bossTextView.setTextColor(Color.parseColor("#ffffff"));
					bossTextView.setBackgroundResource(R.drawable.find_fragment_red_button_bg);

					firmTextView.setBackgroundResource(R.drawable.find_fragment_gray_button_bg);
					firmTextView.setTextColor(Color.parseColor("#999999"));
				}
				// Written whether or not the branch ran, so after any tap on this text the state
				// reads as "executive list".
				click = 1;
			}
		});

		firmTextView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (click == 1)
				{
					dataListView.setVisibility(View.GONE);
					gridView.setVisibility(View.VISIBLE);
					// The grid gets its adapter only here, so it has none until the first tap on
					// the firm text.
					gridView.setAdapter(firmDataAdapter);
					firmDataAdapter.notifyDataSetChanged();

					firmTextView.setTextColor(Color.parseColor("#ffffff"));
					firmTextView.setBackgroundResource(R.drawable.find_fragment_red_button_bg);

					bossTextView.setTextColor(Color.parseColor("#999999"));
					bossTextView.setBackgroundResource(R.drawable.find_fragment_gray_button_bg);
				}
				click = 0;
			}
		});

	}

	private void initView()
	{
		ptrl = (PullToRefreshLayout) findViewById(R.id.firm_data_activity_refresh_view);
		gridView = (GridView) findViewById(R.id.firm_data_activity_grid);
		iv_back = (ImageView) findViewById(R.id.firm_data_activity_iv_back);
		dataListView = (ListView) findViewById(R.id.firm_data_activity_list);
		bossTextView = (TextView) findViewById(R.id.firm_data_activity_boss_text);
		firmTextView = (TextView) findViewById(R.id.firm_data_activity_firm_text);

		// Both adapters read the list fields on demand, so they can exist before the data arrives;
		// getCount returns 0 while a list is still null.
		bossDataAdapter = new BossDataAdapter();
		firmDataAdapter = new FirmDataAdapter();
		dataListView.setAdapter(bossDataAdapter);

		// With no network the request is never sent, both lists stay null and both views stay
		// empty.
		if (NetWorkUtil.IsNet(context))
		{
			GetFirmData();
		}
		else
		{
			Toast.makeText(context, "网络连接异常~", Toast.LENGTH_SHORT).show();
		}
	}

	private void GetFirmData()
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

				// A new loading dialog is built for each request and kept in the field so onFinish
				// can dismiss it; a touch outside it closes it early.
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
				System.out.println("----------jsonResult----------" + responseString);

				JSONObject obj = JSONObject.parseObject(responseString);

				// The list is replaced, not cleared, and the adapters only redraw from it when
				// onFinish calls notifyDataSetChanged.
				bossDataList = new ArrayList<FirmDataEntity>();
				JSONArray array = JSONArray.parseArray(obj.getString("gaoguanlist"));
				for (int i = 0; i < array.size(); i++)
				{
					FirmDataEntity entity = new FirmDataEntity();
					JSONObject job = array.getJSONObject(i);

					entity.setName(job.getString("name"));
					entity.setPosition(job.getString("position"));
					// Each img value is appended to HttpUtil.IMG_URL to form the address Glide
					// loads in getView.
					entity.setImg(HttpUtil.IMG_URL + job.getString("img"));
					entity.setIntroduction(job.getString("introduction"));

					bossDataList.add(entity);
				}

				firmDataList = new ArrayList<FirmDataEntity>();
				// Picture entries set only title and imgurl; the executive fields stay unset on
				// these entities.
				JSONArray array1 = JSONArray.parseArray(obj.getString("tupianlist"));
				for (int j = 0; j < array1.size(); j++)
				{
					FirmDataEntity entity = new FirmDataEntity();
					JSONObject job = array1.getJSONObject(j);

					entity.setTitle(job.getString("title"));
					entity.setImgurl(HttpUtil.IMG_URL + job.getString("imgurl"));
					firmDataList.add(entity);
				}
			}

			@Override
			public void onFailure(Throwable error, String content)
			{
				super.onFailure(error, content);
				// On failure the lists keep whatever value they had, null on the first load.
				Toast.makeText(context, "服务器异常,请稍后重试", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinish()
			{
				super.onFinish();

				// onFinish runs after both success and failure, so the views redraw and the
				// loading dialog closes either way; the list is given the executive adapter again
				// here.
				dataListView.setAdapter(bossDataAdapter);
				bossDataAdapter.notifyDataSetChanged();
				firmDataAdapter.notifyDataSetChanged();
				dialog.dismiss();
			}
		});
	}

	private List<FirmDataEntity> bossDataList;// 董事老板
	private List<FirmDataEntity> firmDataList;// 公司图片

	private class BossDataAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			// The null check covers the time before a response has been parsed.
			return bossDataList == null ? 0 : bossDataList.size();
		}

		@Override
		public Object getItem(int position)
		{
			// getItem and getItemId are not used by getView here, which reads bossDataList
			// directly by position.
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;

			// A row is inflated only when there is no recycled view; its child views are cached in
			// a ViewHolder tag so reused rows only rebind text and image.
			if (convertView == null)
			{
				convertView = LayoutInflater.from(context).inflate(R.layout.firm_data_activity_list_boss_adapter, parent, false);

				holder = new ViewHolder();
				holder.nameTextView = (TextView) convertView.findViewById(R.id.firm_data_activity_boss_list_name);
				holder.postTextView = (TextView) convertView.findViewById(R.id.firm_data_activity_boss_list_post);
				holder.msgTextView = (TextView) convertView.findViewById(R.id.firm_data_activity_boss_list_msg);
				holder.circularImage = (CircularImage) convertView.findViewById(R.id.firm_data_activity_boss_list_icon);

				convertView.setTag(holder);
			}
			else
				holder = (ViewHolder) convertView.getTag();

			holder.nameTextView.setText("姓名：" + bossDataList.get(position).getName());
			holder.postTextView.setText("职位：" + bossDataList.get(position).getPosition());
			holder.msgTextView.setText(bossDataList.get(position).getIntroduction());

			// Glide loads the portrait into the round image view, showing the default head icon
			// until the image arrives.
			Glide.with(context).load(bossDataList.get(position).getImg()).fitCenter().placeholder(R.drawable.user_head_icon).into(holder.circularImage);

			return convertView;
		}

	}

	private class FirmDataAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return firmDataList == null ? 0 : firmDataList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;

			if (convertView == null)
			{
				convertView = LayoutInflater.from(context).inflate(R.layout.firm_data_activity_list_firm_adapter, parent, false);

				holder = new ViewHolder();
				holder.titleTextView = (TextView) convertView.findViewById(R.id.firm_data_activity_firm_list_title);
				holder.imageView = (ImageView) convertView.findViewById(R.id.firm_data_activity_firm_list_iamge);

				convertView.setTag(holder);
			}
			else
				holder = (ViewHolder) convertView.getTag();

			holder.titleTextView.setText(firmDataList.get(position).getTitle());

			// Each picture cell shows the default image until Glide has loaded the one from the
			// entity's address.
			Glide.with(context).load(firmDataList.get(position).getImgurl()).fitCenter().placeholder(R.drawable.unimg).into(holder.imageView);

			return convertView;
		}

	}

	/**
	 * One holder class serves both adapters: executive rows fill the name, post, message and round
	 * image fields, while picture cells fill only titleTextView and imageView, leaving the rest
	 * null.
	 */
	private class ViewHolder
	{
		private TextView nameTextView;
		private TextView postTextView;
		private TextView msgTextView;
		private TextView titleTextView;
		private ImageView imageView;
		private CircularImage circularImage;
	}

}
