/*
 * Fetches a list of update entries from the server for the name held in
 * RecordDetailsActivity.PT_NAME and shows them as an expandable list. initView sends the request
 * only when NetWorkUtil reports a connection. The response handler fills the shared list field and
 * then builds the adapter, which reads that same field. Each row shows a title and a formatted
 * date, and tapping a row flips a per-position flag that shows or hides its detail text. A loading
 * dialog is shown when the request starts and dismissed when it finishes.
 */
package com.mibenia.ko.find;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mibenia.ko.R;
import com.mibenia.ko.entity.UpdateDetailsEntity;
import com.mibenia.ko.util.ActivityManage;
import com.mibenia.ko.util.FormatDateUtil;
import com.mibenia.ko.util.HttpUtil;
import com.mibenia.ko.util.NetWorkUtil;
import com.mibenia.ko.util.PullToRefreshLayout;
import com.mibenia.ko.util.SystemBarUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UpdatesActivity extends Activity {
	private UpdateListAdapter adapter;
	private Dialog dialog;
	/**
	 * Used for dialogs, inflation, toasts and analytics calls.
	 */
	private Context context=this;
	private ImageView noDataImageView,iv_back;
	private String url=HttpUtil.URL+"getdangan8";
	/**
	 * Stays null until the first successful response; the adapter reads this field by position
	 * rather than keeping a list of its own.
	 */
	private List<UpdateDetailsEntity> list;
	private ListView updateListView;
	private PullToRefreshLayout ptrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.updates_activity);
		SystemBarUtil.SetStatusColor(UpdatesActivity.this,R.color.app_ui_title_bg_color_384965);
		ActivityManage.getInstance().addActivity(this);
		// initView must run first because initEvent attaches listeners to the views it looks up.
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
	
	private void initEvent()
	{
		ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Pull-down and pull-up only end the gesture with result code 0; no new request is
                // sent, so the list keeps its first load.
                pullToRefreshLayout.refreshFinish(0);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.loadmoreFinish(0);
			}
		});
		
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView()
	{
		noDataImageView=(ImageView)findViewById(R.id.updates_activity_no_data_image);
		ptrl = ((PullToRefreshLayout)findViewById(R.id.updates_activity_refresh_view));
		iv_back=(ImageView)findViewById(R.id.updates_activity_iv_back);
		updateListView=(ListView)findViewById(R.id.updates_activity_list);
		// Without a connection only a toast appears: list stays null, no adapter is set and the
		// no-data image keeps its layout visibility.
		if(NetWorkUtil.IsNet(context))
		{
			GetData();
		}else{
			Toast.makeText(context, "网络连接异常~", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void GetData()
	{
		RequestParams params=new RequestParams();
		// The query sends the single parameter p2pname, read from a static field of
		// RecordDetailsActivity, so that field must be set before this activity starts.
		params.put("p2pname",RecordDetailsActivity.PT_NAME);
		HttpUtil.sendHttpByGet(url, params, new AsyncHttpResponseHandler(){
			@Override
			public void onStart() {
				super.onStart();
				// A new dialog is made for each request and kept in the field so onFinish can
				// dismiss it; touching outside it also closes it.
				dialog=new Dialog(context, R.style.dialog);
				View view=LayoutInflater.from(context).inflate(R.layout.loading, null);
				dialog.setCanceledOnTouchOutside(true);
				dialog.setContentView(view);
				dialog.show();
			}
			@Override
			public void onSuccess(int statusCode, String jsonResult) {
				super.onSuccess(statusCode, jsonResult);
				System.out.println("--------jsonResult---------"+jsonResult);
				// The body is parsed as a JSON array of objects with title, createtime and detail
				// fields; for example, an array holding one such object yields one entity.
				JSONArray jsonArray=JSONArray.parseArray(jsonResult);
				UpdateDetailsEntity updateDetailsEntity;
				JSONObject jsonObject;
				// A fresh list replaces any earlier one, and the adapter is rebuilt after it so
				// its open flags match the new size.
				list=new ArrayList<UpdateDetailsEntity>();
				for(int i=0;i<jsonArray.size();i++)
				{
					updateDetailsEntity=new UpdateDetailsEntity();
					jsonObject=jsonArray.getJSONObject(i);
					updateDetailsEntity.setTitle(jsonObject.getString("title"));
					updateDetailsEntity.setTime(jsonObject.getString("createtime"));
					updateDetailsEntity.setDetails(jsonObject.getString("detail"));
					list.add(updateDetailsEntity);
				}
				adapter=new UpdateListAdapter();
				updateListView.setAdapter(adapter);
				
				
				// An empty array still sets an adapter with zero rows and shows the no-data image.
				if(list.size()==0)
				{
					noDataImageView.setVisibility(View.VISIBLE);
				}else{
					noDataImageView.setVisibility(View.GONE);
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				System.out.println("--------erro---------"+content);
				Toast.makeText(context, "服务器异常,请稍后重试", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish follows both success and failure, so the dialog closes in either case.
				dialog.dismiss();
			}
		});
	}
	
	private class UpdateListAdapter extends BaseAdapter
	{
		/**
		 * Maps row position to whether its detail text is expanded.
		 */
		private HashMap<Integer, Boolean> isOpenList;
		public UpdateListAdapter()
		{
			isOpenList=new HashMap<Integer, Boolean>();
			// This guard lets the adapter be built before data exists; init puts one false entry
			// per row, so three rows give keys 0, 1 and 2.
			if(list != null){
				init();
			}
		}

		private void init() {
			for(int i = 0; i < list.size(); i++){
				isOpenList.put(i,false);
			}
		}

		@Override
		public int getCount() {
			return list == null ? 0 :list.size();
		}

		@Override
		public Object getItem(int arg0) {
			// These return placeholders; rows are read from list by position in getView instead.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View view, ViewGroup arg2) {
			ViewHolder viewHolder=null;
			// A recycled row view carries its ViewHolder in its tag, so the findViewById lookups
			// happen once per inflated view.
			if(view==null)
			{
				view=LayoutInflater.from(context).inflate(R.layout.updates_activity_list_adapter, arg2, false);
				viewHolder=new ViewHolder();
				viewHolder.moreImageView=(ImageView)view.findViewById(R.id.updates_activity_list_more_icon);
				viewHolder.frggTextView=(TextView)view.findViewById(R.id.updates_activity_list_frgg_text);
				viewHolder.timeTextView=(TextView)view.findViewById(R.id.updates_activity_list_time);
				viewHolder.titleTextView=(TextView)view.findViewById(R.id.updates_activity_list_title);
				view.setTag(viewHolder);
				
			}else{
				viewHolder =(ViewHolder)view.getTag();
			}
			viewHolder.titleTextView.setText(list.get(position).getTitle());
			// createtime is reformatted by FormatDateUtil to year-month-day.
			viewHolder.timeTextView.setText(FormatDateUtil.formatString(list.get(position).getTime(), "yyyy-MM-dd"));
			viewHolder.frggTextView.setText(list.get(position).getDetails());
			if(list != null){
				// Views are recycled, so visibility and icon are set in both branches; otherwise a
				// reused row could keep another position's expanded state.
				if(isOpenList.get(position)){
					viewHolder.frggTextView.setVisibility(View.VISIBLE);
					viewHolder.moreImageView.setImageResource(R.drawable.updates_activity_close_icon);
				}else{ 
					viewHolder.frggTextView.setVisibility(View.GONE);
					viewHolder.moreImageView.setImageResource(R.drawable.updates_activity_open_icon);
				}
			}
			// Tapping an item toggles its details text
			view.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					if(isOpenList.get(position)){
						isOpenList.put(position,false);
					}else{
						isOpenList.put(position,true);
					}
					// notifyDataSetChanged makes getView run again and apply the flipped flag;
					// tapping a closed row 2 sets its flag to true, which shows its text with the
					// close icon.
					notifyDataSetChanged();
				}
			});
			return view;
		}
	}
	
	/**
	 * Holds the four views of one row so getView can rebind them without searching the layout
	 * again.
	 */
	private class ViewHolder
	{
		private TextView titleTextView;
		private TextView timeTextView;
		private TextView frggTextView;
		private ImageView moreImageView;
	}
}
