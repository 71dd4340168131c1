/*
 * Lists news items about the platform named in RecordDetailsActivity.PT_NAME and opens a tapped
 * item in WebActivity. On each onResume with a network present, it sends a GET request. The
 * handler shows a loading dialog, replaces newsList with the parsed items, refreshes the ListView
 * adapter, toggles the no-data image, and then closes the dialog. The adapter reads newsList
 * directly, so the list stays empty until the first response arrives, and pull-to-refresh only
 * ends the gesture.
 */
package com.mibenia.ko.find;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.mibenia.ko.entity.NewsEntity;
import com.mibenia.ko.util.ActivityManage;
import com.mibenia.ko.util.HttpUtil;
import com.mibenia.ko.util.JumpActivityUtil;
import com.mibenia.ko.util.NetWorkUtil;
import com.mibenia.ko.util.PullToRefreshLayout;
import com.mibenia.ko.util.SystemBarUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class RelatedNewsActivity extends Activity {

	private ImageView iv_back,noDataImageView;
	private PullToRefreshLayout ptrl;
	private ListView newsListView;
	private Context context = this;

	/**
	 * Null until the first successful response; each response assigns a new list instead of
	 * appending, so repeated resumes do not duplicate items.
	 */
	private List<NewsEntity> newsList;
	private String url = HttpUtil.URL +"getdangan7";
	private NewsListAdapter adapter;
	private Dialog dialog;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.related_news_activity);
		SystemBarUtil.SetStatusColor(RelatedNewsActivity.this, R.color.app_ui_title_bg_color_384965);
		ActivityManage.getInstance().addActivity(RelatedNewsActivity.this);
		initView();
		initEvent();


	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(context);
		// Fetching in onResume reloads the list every time the screen comes back to the
		// foreground, for example after returning from WebActivity.
		if(NetWorkUtil.IsNet(context)){
			GetNewsData();
		}else{
			Toast.makeText(context, "网络连接异常~", Toast.LENGTH_SHORT).show();
		}

	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}

	private void initEvent() {
		//下拉刷新
		ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			// Ends the gesture at once with result code 0; neither gesture sends a request.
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
		
		
		//返回按钮
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private void initView() {
		noDataImageView = (ImageView) findViewById(R.id.related_news_activity_no_data_image);
		ptrl = ((PullToRefreshLayout) findViewById(R.id.related_news_activity_refresh_view));
		iv_back = (ImageView)findViewById(R.id.related_news_activity_iv_back);
		newsListView = (ListView) findViewById(R.id.related_news_activity_list);
		adapter = new NewsListAdapter();
		newsListView.setAdapter(adapter);

	}

	/*** 获取新闻数据*/
	private void GetNewsData(){
		RequestParams params = new RequestParams();
		// Sent as the p2pname query parameter; the name is a static value set by
		// RecordDetailsActivity.
		params.put("p2pname",RecordDetailsActivity.PT_NAME);
		HttpUtil.sendHttpByGet(url, params, new AsyncHttpResponseHandler(){
			@Override
			public void onStart() {
				super.onStart();
				// A new loading dialog is created for each request and stored in the field so
				// onFinish can dismiss it.
				dialog = new Dialog(context, R.style.dialog);
				View view = LayoutInflater.from(context).inflate(R.layout.loading, null);
				dialog.setCanceledOnTouchOutside(true);
				dialog.setContentView(view);
				dialog.show();
			}

			@Override
			public void onSuccess(int statusCode, String jsonResult) {
				super.onSuccess(statusCode, jsonResult);
				System.out.println("-----------jsonResult-----------"+jsonResult);
				newsList = new ArrayList<>();
				JSONObject object = JSONObject.parseObject(jsonResult);

				// The newslist value is read as a string and parsed again as an array of objects
				// with title, imgurl and detailurl keys.
				JSONArray jsonArray = JSONArray.parseArray(object.getString("newslist"));
				for(int i = 0;i<jsonArray.size();i++){
					JSONObject itemObject = jsonArray.getJSONObject(i);
					NewsEntity news = new NewsEntity();
					news.setTitle(itemObject.getString("title"));
					// The image path is prefixed with HttpUtil.IMG_URL before it is stored; the
					// detail URL is kept as received.
					news.setImgurl(HttpUtil.IMG_URL + itemObject.getString("imgurl"));
					news.setDetailurl(itemObject.getString("detailurl"));
					newsList.add(news);
				}
				// The adapter is notified after the new list is assigned, so getCount and getView
				// read the new items; an empty array leaves the list blank and shows the no-data
				// image.
				adapter.notifyDataSetChanged();
				if(newsList.size()==0){
					noDataImageView.setVisibility(View.VISIBLE);
				}else{
					noDataImageView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// On failure, newsList and the empty-state image keep their previous state and
				// only a toast is shown.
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
	private class NewsListAdapter extends BaseAdapter{


		@Override
		public int getCount() {
			// Zero rows until newsList is first assigned.
			return newsList==null?0:newsList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		/**
		 * Holds the row currently being bound; every getView call reassigns it, so only its value
		 * within one call matters.
		 */
		ViewHolder holder;
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a row is inflated and its views looked up only when no
			// convertView is offered; otherwise the holder comes from the row's tag.
			if(convertView ==null){
				convertView = LayoutInflater.from(context).inflate(R.layout.related_news_activity_list_adapter, parent, false);
				holder = new ViewHolder();
				holder.titleTextView = (TextView) convertView.findViewById(R.id.related_news_list_adapter_title);
				holder.newImageView = (ImageView) convertView.findViewById(R.id.related_news_list_adapter_image);

			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			convertView.setTag(holder);
			holder.titleTextView.setText(newsList.get(position).getTitle());
			// Glide fits the image to the view and shows a placeholder while it loads.
			Glide.with(context).load(newsList.get(position).getImgurl()).fitCenter().placeholder(R.drawable.unimg).into(holder.newImageView);
			// The listener is replaced on each bind, so a recycled row opens the detail URL of its
			// current position in WebActivity.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,WebActivity.class);
					intent.putExtra("title","详情");
					intent.putExtra("url",newsList.get(position).getDetailurl());
					JumpActivityUtil.JumpActivity(RelatedNewsActivity.this,intent);
				}
			});
			return convertView;
		}
	}
	/**
	 * Caches a row's two child views so recycled rows skip findViewById.
	 */
	private class ViewHolder{
		private TextView titleTextView;
		private ImageView newImageView;

	}
}
