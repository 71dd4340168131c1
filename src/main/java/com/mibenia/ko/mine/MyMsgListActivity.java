/*
 * Shows the paged messages of one type for the stored user, with the type taken from the title
 * extra. InitHttp fetches one page: onSuccess keeps only items of that type in pagelist, and
 * onFinish merges them into msglist according to a mode ("1" first load, "2" pull refresh, "3"
 * load more) before redrawing. The adapter reads the msglist field directly, so replacing or
 * extending that field is what changes the list. The page number rises on load more and steps back
 * when nothing new arrives or the device is offline. Tapping a row opens the post behind a reply,
 * or a detail screen for other types.
 */
package com.mibenia.ko.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mibenia.ko.R;
import com.mibenia.ko.bbs.MainNoteActivity;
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

/**我的消息列表,包含通知、订阅、回复*/
public class MyMsgListActivity extends Activity{
	private PullToRefreshLayout refreshLayout;
	private PullableListView listView;
	private MsgListAdapter adapter;
	/**
	 * msglist is what the adapter shows; pagelist is the last filtered page, replaced on each
	 * success, set to empty on failure and null before the first response.
	 */
	private List<String> msglist,pagelist;
	private TextView tv_title;
	private ImageView iv_back;
	private UserEntity userEntity;
	private String tel,msgType;
	Context context=this;
	private String getMsg_Url=HttpUtil.URL+"getNotify";
	/**
	 * Page numbers start at 1; refresh resets to 1 and load more adds 1.
	 */
	private int page=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mymsglist_activity_layout);
		SystemBarUtil.SetStatusColor(MyMsgListActivity.this, R.color.app_ui_title_bg_color_384965);		
		
		ActivityManage.getInstance().addActivity(MyMsgListActivity.this);	
		
		SharedPreferencesUtil util=new SharedPreferencesUtil(context, "USER");
		userEntity=util.getObject("user", UserEntity.class);
		tel=userEntity.getTel();
		initView();
		initEvent();
	}
	private void initView() {
		
		refreshLayout=(PullToRefreshLayout) findViewById(R.id.mymsglist_activity_refreshview);
		listView=(PullableListView) findViewById(R.id.mymsglist_activity_list);
		iv_back=(ImageView) findViewById(R.id.mymsglist_activity_iv_back);
		tv_title=(TextView) findViewById(R.id.mymsglist_activity_tv_title);
		String title=getIntent().getStringExtra("title");
		tv_title.setText(title);
		// An unmatched title leaves msgType null, which is then sent as the type parameter.
		if (title.equals("通知消息")) msgType="1";
		else if (title.equals("订阅消息")) msgType="2";
		else if (title.equals("回复消息")) msgType="3";
		// The adapter is attached before msglist exists; getCount returns 0 for null, so this
		// order is allowed.
		adapter=new MsgListAdapter();
		listView.setAdapter(adapter);
		msglist=new ArrayList<String>();
		// Mode "1" passes no refresh layout because no gesture is running; this is the only load
		// outside a gesture, so returning to this screen does not reload.
		InitHttp(page, null, "1");
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
				page=1;
				InitHttp(page, pullToRefreshLayout, "2");
			}
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				page+=1;
				InitHttp(page, pullToRefreshLayout, "3");
			}
			});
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
	private void initEvent() {
		
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				MyMsgListActivity.this.finish();
			}
		});
	}
	/**
	 * The page parameter hides the field, so rollbacks below write MyMsgListActivity.this.page
	 * explicitly.
	 */
	private void InitHttp(int page, final PullToRefreshLayout pullToRefreshLayout, final String type) {
		if (NetWorkUtil.IsNet(context)) {
			RequestParams params =new RequestParams();
			params.put("tel", tel);		
			params.put("type", msgType);		
			// Capitalised "Page" key, as the request is built here.
			params.put("Page", page+"");		
			HttpUtil.sendHttpByGet(getMsg_Url, params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String result) {
				System.out.println("---------result----------"+result);
				// This endpoint returns a bare JSON array, not a "data" wrapper.
				JSONArray jsonArray=JSONArray.parseArray(result);
				pagelist=new ArrayList<String>();
				for (int i = 0; i < jsonArray.size(); i++) {
					String json=jsonArray.get(i).toString();
					JSONObject jsonObject=JSONObject.parseObject(json);
					// Items of other types are dropped: a page of 10 with 3 items of type "2"
					// gives 3 entries when msgType is "2".
					if (jsonObject.getString("type").equals(msgType))	pagelist.add(json);
				}
				System.out.println("----------pagelist----------"+pagelist.size());
			}
			@Override
			public void onFinish() {
				super.onFinish();
				// onSuccess or onFailure assigns pagelist before onFinish runs; a null value here
				// means neither has done so yet.
				if (pagelist!=null) {
					// Modes "1" and "2" replace the whole list with a copy of the page.
					if (type.equals("1")) {
						msglist=new ArrayList<String>();
						for (int i = 0; i < pagelist.size(); i++) { msglist.add(pagelist.get(i)); }
					}else if (type.equals("2")) {
						msglist=new ArrayList<String>();
						for (int i = 0; i < pagelist.size(); i++) { msglist.add(pagelist.get(i)); }
						// Refresh completion is posted 200 ms later, after the redraw below has
						// run.
						new Handler().postDelayed(new Runnable() {
		                    public void run() { pullToRefreshLayout.refreshFinish(0); }
		                }, 200);
					}else if (type.equals("3")) {
						// An empty page, including one emptied by onFailure, steps the page back
						// so the next load more asks for the same number, then returns without
						// redrawing: a failed page 2 leaves page at 1.
						if (pagelist.size()<=0) { MyMsgListActivity.this.page--; pullToRefreshLayout.loadmoreFinish(0); return; }
						// Load more appends to the existing list instead of replacing it.
						adapter.setPosts(pagelist);
						new Handler().postDelayed(new Runnable() {
		                    public void run() {  pullToRefreshLayout.loadmoreFinish(0);  }
		                }, 300);
					}
				}else Toast.makeText(context, "数据异常,请重试", Toast.LENGTH_SHORT).show();
				// The list is hidden, notified and shown again so it redraws with the new
				// contents.
				listView.setVisibility(View.INVISIBLE);
				adapter.notifyDataSetChanged();
				listView.setVisibility(View.VISIBLE);
			}
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				// An empty page lets onFinish take its normal path: a failed first load or refresh
				// clears the list, and a failed load more steps the page back.
				pagelist=new ArrayList<String>();
				Toast.makeText(context, "获取消息失败", Toast.LENGTH_SHORT).show();
			}
		});
		}else{
			Toast.makeText(context, "网络连接异常", Toast.LENGTH_SHORT).show();
			// Offline load more undoes the increment made in onLoadMore; both finish calls run
			// because this path does not track which gesture is active.
			if (type.equals("3")) MyMsgListActivity.this.page--;
			if (pullToRefreshLayout!=null) {
				pullToRefreshLayout.loadmoreFinish(0);
				pullToRefreshLayout.refreshFinish(0);
			}
		}
	}
	
	/**
	 * Reads the activity's msglist field, so notifyDataSetChanged picks up a replaced list without
	 * passing it in.
	 */
	class MsgListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return msglist==null?0:msglist.size();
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
			View view=LayoutInflater.from(context).inflate(R.layout.msglist_item1, parent,false);
			TextView tv_msg=(TextView) view.findViewById(R.id.msglist_item1_tv_msg);
			TextView tv_time=(TextView) view.findViewById(R.id.msglist_item1_tv_time);
			TextView tv_title=(TextView) view.findViewById(R.id.msglist_item1_tv_title);
			ImageView iv_type=(ImageView) view.findViewById(R.id.msglist_item1_iv_type);
			JSONObject jsonObject=JSONObject.parseObject(msglist.get(position));
			String time=jsonObject.getString("showtime");
			String title=jsonObject.getString("title");
			String type=jsonObject.getString("type");
			String con=jsonObject.getString("con");
			tv_msg.setText(con);
			tv_title.setText(title);
			tv_time.setText(FormatDateUtil.gettime(time));
			// Uses the small icon set, chosen by the same three type codes as the group list.
			if (type.equals("1")) iv_type.setImageResource(R.drawable.s_inform);
			else if (type.equals("2")) iv_type.setImageResource(R.drawable.s_subscription);
			else if (type.equals("3")) iv_type.setImageResource(R.drawable.s_myreply);
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					String time=JSONObject.parseObject(msglist.get(position)).getString("showtime");
					String title=JSONObject.parseObject(msglist.get(position)).getString("title");
					String con=JSONObject.parseObject(msglist.get(position)).getString("con");
					// For replies, state "1" opens the post whose id is in "otherinfo"; any other
					// state shows a toast instead. Other types open the detail screen with title,
					// time and content.
					if (msgType.equals("3")) {
						if(JSONObject.parseObject(msglist.get(position)).getString("state").equals("1")){
							String postid=JSONObject.parseObject(msglist.get(position)).getString("otherinfo");
							Intent intent=new Intent(context,MainNoteActivity.class);
							intent.putExtra("pid", postid);
							JumpActivityUtil.JumpActivity(MyMsgListActivity.this, intent);
						} else Toast.makeText(context, "该帖已被屏蔽", Toast.LENGTH_SHORT).show();	
					}else{
						Intent intent=new Intent(context,MsgDetailsActivity.class);
						intent.putExtra("title", title);
						intent.putExtra("time", time);
						intent.putExtra("con", con);
						JumpActivityUtil.JumpActivity(MyMsgListActivity.this, intent);
					}
				}
			});
			return view;
		}
		/**
		 * Appends to the current msglist, which initView creates before the first request, so it
		 * is not null here.
		 */
		public void setPosts(List<String> msgs){
			msglist.addAll(msgs);
			
		}
		
	}
}
