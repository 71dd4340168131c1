/*
 * Shows the stored user's message groups, one row per group, each with a type icon and a read or
 * unread style. Every onResume fetches the groups by the user's phone number, and a success
 * replaces the adapter with one built from the JSON strings. Tapping a row sends a mark-read
 * request for that type without waiting for a reply. It then opens MyMsgListActivity with a title
 * string, which that screen maps back to the same type. The loading dialog is created and shown
 * once in onCreate and dismissed when the first request finishes or fails.
 */
package com.mibenia.ko.mine;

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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mibenia.ko.R;
import com.mibenia.ko.entity.UserEntity;
import com.mibenia.ko.util.ActivityManage;
import com.mibenia.ko.util.FormatDateUtil;
import com.mibenia.ko.util.HttpUtil;
import com.mibenia.ko.util.JumpActivityUtil;
import com.mibenia.ko.util.NetWorkUtil;
import com.mibenia.ko.util.PullToRefreshLayout;
import com.mibenia.ko.util.PullableListView;
import com.mibenia.ko.util.SharedPreferencesUtil;
import com.mibenia.ko.util.SystemBarUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MyMessageActivity extends Activity{
	Context context=this;
	/**
	 * The group list comes from the first endpoint; the second marks every message of one type as
	 * read.
	 */
	private String getMsgType_Url=HttpUtil.URL+"getNotifyGroupList";
	private String getreadmsg_Url=HttpUtil.URL+"readNotifyByType";
	private PullableListView listView;
	private MsgAdapter adapter;
	/**
	 * tel is read once in onCreate and sent with every request; msgTitle is set by a row click
	 * just before it goes into the Intent.
	 */
	private String tel,msgTitle;
	private ImageView iv_back;
	private RelativeLayout relative_no;
	private UserEntity userEntity;
	private Dialog dialog;
	private PullToRefreshLayout refreshLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mymessage_activity_layout);
		SystemBarUtil.SetStatusColor(MyMessageActivity.this, R.color.app_ui_title_bg_color_384965);	
		
		ActivityManage.getInstance().addActivity(MyMessageActivity.this);
		
		// The user object is read from the "USER" preferences under the key "user", and only its
		// phone number is kept.
		SharedPreferencesUtil util=new SharedPreferencesUtil(context, "USER");
		userEntity=util.getObject("user", UserEntity.class);
		tel=userEntity.getTel();

		initView();
		// The dialog is shown here, and the first request starts in onResume, which runs after
		// onCreate, so it covers the first load; later reloads in onResume show no dialog.
		initDialog();
		initEvent();
	}
	/**创建加载对话框*/
	private void initDialog() {
		dialog=new Dialog(context, R.style.dialog);
		View view=LayoutInflater.from(context).inflate(R.layout.loading, null);
		// A touch outside cancels the dialog, so the user can dismiss it while loading.
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(view);
		dialog.show();
	}
	@Override
	protected void onResume() {
		super.onResume();
		
		MobclickAgent.onResume(context);
		// Reloading on every resume lets a return from the per-type list show updated read states.
		initHttp();
	}
	@Override
	protected void onPause() {
		super.onPause();
		
		MobclickAgent.onPause(context);
	}
	private void initView() {
		
		iv_back=(ImageView) findViewById(R.id.mymessage_activity_iv_back);
		listView=(PullableListView) findViewById(R.id.mymessage_activity_list);
		relative_no=(RelativeLayout) findViewById(R.id.mymessage_activity_relative_no);
		refreshLayout=(PullToRefreshLayout) findViewById(R.id.mymessage_activity_refresh_view);
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Pull gestures end at once with state 0 and fetch nothing; new data only arrives
				// through onResume.
				pullToRefreshLayout.refreshFinish(0);
			}
			
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				pullToRefreshLayout.loadmoreFinish(0);
			}
		});
	}
	private void initEvent() {
		
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				MyMessageActivity.this.finish();
			}
		});
	}
	private void initHttp() {
		if(NetWorkUtil.IsNet(context)){
			RequestParams params =new RequestParams();
			params.put("tel", tel);		
			HttpUtil.sendHttpByGet(getMsgType_Url, params, new AsyncHttpResponseHandler(){
				@Override
				public void onSuccess(String result) {
					System.out.println("---------result----------"+result);
					// The response is a JSON object whose "data" field holds the array; each
					// element is kept as its JSON text and parsed again per row in getView.
					JSONArray jsonArray=JSONArray.parseArray(JSONObject.parseObject(result).getString("data"));
					List<String> msgtypelist=new ArrayList<String>();
					for (int i = 0; i < jsonArray.size(); i++) {
						String json=jsonArray.get(i).toString();
						msgtypelist.add(json);
					}
					// With zero groups the empty placeholder is shown; any result hides it again.
					if (msgtypelist.size()<=0) 	relative_no.setVisibility(View.VISIBLE);
					else relative_no.setVisibility(View.GONE);
					// A new adapter replaces the old one on each success, so the list shows only
					// the latest response.
					adapter=new MsgAdapter(msgtypelist);
					listView.setAdapter(adapter);
				}
				@Override
				public void onFailure(Throwable arg0, String arg1) {
					super.onFailure(arg0, arg1);
					Toast.makeText(context, "获取消息失败", Toast.LENGTH_SHORT).show();
					dialog.dismiss();
				}
				@Override
				public void onFinish() {
					super.onFinish();
					dialog.dismiss();
				}
			});
		}else{
			Toast.makeText(context, "网络连接异常", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Holds each group as a raw JSON string; a null list counts as empty.
	 */
	class MsgAdapter extends BaseAdapter{
		List<String> list;
		
		public MsgAdapter(List<String> list) {
			super();
			this.list = list;
		}

		@Override
		public int getCount() {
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view=LayoutInflater.from(context).inflate(R.layout.msglist_item, parent,false);
			View msgpoint=view.findViewById(R.id.msglist_item_msgpoint);
			TextView tv_msg=(TextView) view.findViewById(R.id.msglist_item_tv_msg);
			TextView tv_time=(TextView) view.findViewById(R.id.msglist_item_tv_time);
			TextView tv_title=(TextView) view.findViewById(R.id.msglist_item_tv_title);
			ImageView iv_type=(ImageView) view.findViewById(R.id.msglist_item_iv_type);
			RelativeLayout relative=(RelativeLayout) view.findViewById(R.id.msglist_item_relative);
			JSONObject jsonObject=JSONObject.parseObject(list.get(position));
			String time=jsonObject.getString("showtime");
			String title=jsonObject.getString("title");
			String state=jsonObject.getString("state");
			String type=jsonObject.getString("type");
			String con=jsonObject.getString("con");
			tv_msg.setText(con);
			tv_title.setText(title);
			tv_time.setText(FormatDateUtil.gettime(time));
			// Types "1", "2" and "3" pick an icon; any other type keeps the layout's default
			// image.
			if (type.equals("1")) iv_type.setImageResource(R.drawable.inform);
			else if (type.equals("2")) iv_type.setImageResource(R.drawable.subscription);
			else if (type.equals("3")) iv_type.setImageResource(R.drawable.myreply);
			
			// State "0" is unread (white background, dot shown) and "1" is read (gray background,
			// dot hidden); any other value keeps the layout defaults.
			if (state.equals("0")) {
				relative.setBackgroundResource(R.color.app_color_white);
				msgpoint.setVisibility(View.VISIBLE);
			}
			else if (state.equals("1")){
				relative.setBackgroundResource(R.color.app_color_bg_gray);
				msgpoint.setVisibility(View.GONE);
			}
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					// The type is parsed again from the entry at the captured position when the
					// click happens.
					String type=JSONObject.parseObject(list.get(position)).getString("type");
					// Only 1, 2 and 3 assign a title; any other number leaves msgTitle as an
					// earlier click set it, or null before any click.
					switch (Integer.parseInt(type)) {
					case 1:	msgTitle="通知消息";
						break;
					case 2:	msgTitle="订阅消息";
						break;
					case 3:	msgTitle="回复消息";
						break;
					}
					//----查看后设定已读
					if (NetWorkUtil.IsNet(context)) {
						RequestParams params=new RequestParams();
						// The keys here are "Type" and "Tel" with capitals, unlike "tel" in the
						// group request; keep the exact spelling when changing requests.
						params.put("Type", type);
						params.put("Tel", tel);
						HttpUtil.sendHttpByGet(getreadmsg_Url, params, new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(String result) {
							}
							@Override
							public void onFailure(Throwable arg0, String arg1) {
							}
						});
					} else Toast.makeText(context, "网络连接异常", Toast.LENGTH_SHORT).show();
					Intent intent=new Intent(context,MyMsgListActivity.class);
					// The title is the only extra; MyMsgListActivity turns it back into the
					// message type, so both screens must use the same three strings.
					intent.putExtra("title", msgTitle);
					JumpActivityUtil.JumpActivity(MyMessageActivity.this, intent);
				}
			});
			return view;
		}
		
	}
}
