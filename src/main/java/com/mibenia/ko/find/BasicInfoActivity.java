/*
 * Shows one platform's profile on two tabs, basic info and certificates. If the network is up,
 * initView fetches the record for RecordDetailsActivity.PT_NAME. The response fills the profile
 * text views and rebuilds the shared list field of certificate entries. Pressing the certificate
 * button switches the visible view to the grid and binds a new ListAdapter that reads that list,
 * while the info button switches back. The loading dialog field is created in the handler's
 * onStart and dismissed in onFinish.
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
import android.widget.Button;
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
import com.mibenia.ko.entity.NewsEntity;
import com.mibenia.ko.util.ActivityManage;
import com.mibenia.ko.util.HttpUtil;
import com.mibenia.ko.util.MyGridView;
import com.mibenia.ko.util.NetWorkUtil;
import com.mibenia.ko.util.PullToRefreshLayout;
import com.mibenia.ko.util.SystemBarUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 平台数据
 */
public class BasicInfoActivity extends Activity{
	private Context context = this;
	private ImageView iv_back;
	private PullToRefreshLayout ptrl;
	private TextView ptNameTextView,webTextView,typeTextView,msgTextView;
	private LinearLayout infoLayout;
	private MyGridView credentialGridView;
	private Button bt_info,bt_certificate;
	/**
	 * Rebuilt on each press of the certificate button; it reads the outer list field directly
	 * rather than holding its own data.
	 */
	private ListAdapter adapter;
	/**
	 * Null until the first successful response, and replaced rather than appended to on each
	 * response.
	 */
	private List<NewsEntity> list;
	private Dialog dialog;
    private String url = HttpUtil.URL+"getdangan1";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.basicinfo_activity);
		SystemBarUtil.SetStatusColor(BasicInfoActivity.this,R.color.app_ui_title_bg_color_384965);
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
		ptrl = (PullToRefreshLayout)findViewById(R.id.basicinfo_activity_refresh_view);
		iv_back = (ImageView)findViewById(R.id.basicinfo_activity_iv_back);
		bt_info = (Button)findViewById(R.id.basicinfo_activity_bt_info);
		bt_certificate = (Button)findViewById(R.id.basicinfo_activity_bt_certificate);
		ptNameTextView = (TextView)findViewById(R.id.info_fragment_p2p_name_text);
		webTextView = (TextView)findViewById(R.id.info_fragment_p2p_web_text);
		typeTextView = (TextView)findViewById(R.id.info_fragment_p2p_type_text);
		msgTextView = (TextView)findViewById(R.id.info_fragment_p2p_msg_text);
		infoLayout = (LinearLayout)findViewById(R.id.basic_info_activity_info_linear);
		credentialGridView = (MyGridView)findViewById(R.id.basic_info_activity_list);
		// Starts on the info tab with the certificate grid hidden; the two button listeners switch
		// these views.
		infoLayout.setVisibility(View.VISIBLE);
		credentialGridView.setVisibility(View.GONE);
		if(NetWorkUtil.IsNet(context)){
			GetP2pData();
		}else{
			Toast.makeText(context, "网络连接异常~", Toast.LENGTH_SHORT).show();
		}
	}
	private void GetP2pData() {
		RequestParams params = new RequestParams();
		params.put("p2pname", RecordDetailsActivity.PT_NAME);
		HttpUtil.sendHttpByGet(url, params, new AsyncHttpResponseHandler(){

			@Override
			public void onStart() {
				super.onStart();
				dialog = new Dialog(context, R.style.dialog);
				View dialogView = LayoutInflater.from(context).inflate(R.layout.loading, null);
				dialog.setCanceledOnTouchOutside(true);
				dialog.setContentView(dialogView);
				dialog.show();
			}
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				System.out.println("--------jsonResult-------"+content);
				JSONObject json = JSONObject.parseObject(content);
				ptNameTextView.setText(json.getString("name"));
				webTextView.setText(json.getString("website"));
				typeTextView.setText(json.getString("gongsi"));
				// The introduction is trimmed of leading and trailing whitespace before display,
				// while the other fields are shown as received.
				msgTextView.setText(json.getString("jianjie").trim());
				// The certificate field is read as text and parsed again into an array of objects
				// carrying title and url.
				JSONArray arr = JSONArray.parseArray(json.getString("zi_zhi_zheng_shu"));
				// A new list replaces any earlier one, so repeated responses do not duplicate
				// entries.
				list = new ArrayList<NewsEntity>();
				for (int i = 0; i < arr.size(); i++) {
					NewsEntity entity = new NewsEntity();
					JSONObject jsonObj = arr.getJSONObject(i);
					entity.setTitle(jsonObj.getString("title"));
					// Each image URL is the relative url appended to HttpUtil.IMG_URL, so "a.png"
					// becomes IMG_URL followed by "a.png".
					entity.setImgurl(HttpUtil.IMG_URL+jsonObj.getString("url"));
					list.add(entity);
				}
				
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// Failures are only logged, with no toast, unlike the offline case in initView.
				System.out.println("--------erro-------"+content);
			}
			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish follows both success and failure and closes the dialog created in
				// onStart.
				dialog.dismiss();
			}
			
		});
	}

	private void initEvent() {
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
				BasicInfoActivity.this.finish();
			}
		});
        // Switches to the certificate tab: the red button style and white text move to this
        // button, and the grid replaces the info layout. A new adapter is bound so the grid
        // reflects the list as it is now; if no response has arrived yet, getCount returns 0 and
        // the grid is empty.
        bt_certificate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				bt_info.setBackgroundResource(R.drawable.find_fragment_gray_button_bg);
				bt_certificate.setBackgroundResource(R.drawable.find_fragment_red_button_bg);
				bt_info.setTextColor(Color.parseColor("#999999"));
				bt_certificate.setTextColor(Color.parseColor("#ffffff"));
				infoLayout.setVisibility(View.GONE);
				credentialGridView.setVisibility(View.VISIBLE);
				
				adapter = new ListAdapter();
				credentialGridView.setAdapter(adapter);
			}
		});
        // Restores the info tab; the grid keeps its adapter and is only hidden.
        bt_info.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				bt_info.setBackgroundResource(R.drawable.find_fragment_red_button_bg);
				bt_certificate.setBackgroundResource(R.drawable.find_fragment_gray_button_bg);
				bt_info.setTextColor(Color.parseColor("#ffffff"));
				bt_certificate.setTextColor(Color.parseColor("#999999"));
				infoLayout.setVisibility(View.VISIBLE);
				credentialGridView.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Grid adapter over the outer list; getView reaches items by position through list, so getItem
	 * and getItemId return fixed values.
	 */
	private class ListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// A null list, meaning no response yet, counts as empty, so the grid renders nothing
			// instead of reading the list.
			return list==null?0:list.size();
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
			ViewHolder holder = null;
			// Each cell's view is inflated once, and its children are cached in a ViewHolder
			// stored as the tag; recycled cells reuse the tag and skip findViewById.
			if(convertView==null){
				convertView = LayoutInflater.from(context).inflate(R.layout.basic_info_activity_list_adapter, parent,false);
			    holder = new ViewHolder();
			    holder.imageView = (ImageView)convertView.findViewById(R.id.basic_info_activity_list_adapter_image);
				holder.titleTextView = (TextView)convertView.findViewById(R.id.basic_info_activity_list_adapter_title);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			holder.titleTextView.setText(list.get(position).getTitle());
			// Glide is bound to the application context, shows the unimg drawable until the image
			// loads and scales the image with fitCenter.
			Glide.with(getApplicationContext()).load(list.get(position).getImgurl())
			     .fitCenter().placeholder(R.drawable.unimg).into(holder.imageView);
			return convertView;
		}
	}
	/**
	 * Caches one grid cell's image and title views for reuse through the view tag.
	 */
	private class ViewHolder{
		private ImageView imageView;
		private TextView titleTextView;
	}
	
}
