/*
 * Shows the signed-in user's subscribed platforms in a swipeable list with two tabs, split by
 * whether an entry's shouyi string equals "0.0". GetCollectData reads tel and uid from the stored
 * user, fetches the list, keeps only the rows that match the isshow flag, and builds a new
 * adapter. It runs on every onResume and on each tab click. The delete action later reads those
 * same tel and uid fields, plus collectList and mAdapter, and removes a row locally only when the
 * server answers state "1". A loading dialog is shown on creation and on tab clicks, and is
 * dismissed shortly after a request finishes.
 */
package com.mibenia.ko.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mibenia.ko.R;
import com.mibenia.ko.entity.KoRankingEntity;
import com.mibenia.ko.entity.UserEntity;
import com.mibenia.ko.find.RecordDetailsActivity;
import com.mibenia.ko.find.SearchActivity;
import com.mibenia.ko.util.ActivityManage;
import com.mibenia.ko.util.HttpUtil;
import com.mibenia.ko.util.JumpActivityUtil;
import com.mibenia.ko.util.LineView;
import com.mibenia.ko.util.NetWorkUtil;
import com.mibenia.ko.util.SharedPreferencesUtil;
import com.mibenia.ko.util.SystemBarUtil;
import com.mibenia.ko.util.TextAddView;
import com.umeng.analytics.MobclickAgent;
import com.xiaoyao.swipemenulistview.SwipeMenu;
import com.xiaoyao.swipemenulistview.SwipeMenuCreator;
import com.xiaoyao.swipemenulistview.SwipeMenuItem;
import com.xiaoyao.swipemenulistview.SwipeMenuListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class MyAttentionActivity extends Activity
{
	private TextView tv_normal;
	private TextView tv_nodata;
	private View view_nodata;
	private View view_normal;
	private ImageView addImageView;
	private LinearLayout linear_nodata;
	private LinearLayout linear_normal;
	/**
	 * Activity reference used by the anonymous listeners, the adapter and Dp2Px wherever a Context
	 * is needed.
	 */
	private Context context=this;
	private ImageView iv_back;
	/**
	 * Both endpoints are built from HttpUtil.URL in onCreate, before any request can be sent.
	 */
	private String listUrl="", cancelUrl="";
	/**
	 * Written by each GetCollectData call and then reused by the swipe-delete request, so a delete
	 * sends the identity from the most recent load.
	 */
	private String tel, uid;
	private AppAdapter mAdapter;
	/**
	 * Stays null until the first successful load and is replaced by a new list on every success;
	 * list positions index straight into it.
	 */
	private List<KoRankingEntity> collectList;
	private SwipeMenuListView listView;
	private RelativeLayout relative_no;
	private Dialog dialog;
	/**
	 * Tab selector for the filter in GetCollectData: true keeps entries whose shouyi is not "0.0",
	 * false keeps only those that equal "0.0".
	 */
	private boolean isshow=true;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_attention_activity);
		SystemBarUtil.SetStatusColor(this, R.color.app_ui_title_bg_color_384965);
		ActivityManage.getInstance().addActivity(this);
		listUrl=HttpUtil.URL+"dingyueliebiao";
		cancelUrl=HttpUtil.URL+"Quxiaodingyue";
		initView();
		// The dialog must exist before initEvent's tab handlers and the first GetCollectData in
		// onResume, because both of them show or dismiss it.
		initDialog();
		initEvent();
		
	}
	private void initView()
	{
		addImageView= (ImageView) findViewById(R.id.my_attention_activity_add_icon);
		view_nodata=findViewById(R.id.myattention_activity_view_nodata);
		view_normal=findViewById(R.id.myattention_activity_view_normal);
		iv_back=(ImageView) findViewById(R.id.my_attention_activity_iv_back);
		tv_normal=(TextView) findViewById(R.id.myattention_activity_text_normal);
		tv_nodata=(TextView) findViewById(R.id.myattention_activity_text_nodata);
		listView=(SwipeMenuListView) findViewById(R.id.my_attention_activity_listView);
		relative_no=(RelativeLayout) findViewById(R.id.my_attention_activity_relative_no);
		linear_normal=(LinearLayout) findViewById(R.id.myattention_activity_linear_normal);
		linear_nodata=(LinearLayout) findViewById(R.id.myattention_activity_linear_nodata);
		// The creator adds exactly one item to each row's swipe menu, so the click handler's index
		// 0 always means delete.
		SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem openItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                openItem.setBackground(new ColorDrawable(Color.rgb(201,
						201, 206)));
                // set item width
                openItem.setWidth(Dp2Px(60));
                // set item title
                openItem.setTitle(" 删 \n除");
                // set item title fontsize
                openItem.setTitleSize(16);
                // set item title font color
                openItem.setBackground(new ColorDrawable(Color.parseColor("#FF5D5E")));
                openItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(openItem);

            }
        };
        // set creator
        listView.setMenuCreator(creator);
        // listener item click event
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // The only case is 0, the single delete item; any other index does nothing.
                switch (index) {
                case 0:
                    RequestParams params=new RequestParams();
                    params.put("Tel", tel);
                    params.put("Uid", uid);
                    // The server identifies the subscription by the row's platform name together
                    // with the stored tel and uid.
                    params.put("p2pname", collectList.get(position).getPingtai());
                    HttpUtil.sendHttpByGet(cancelUrl, params, new AsyncHttpResponseHandler()
                    {
                    	public void onSuccess(int statusCode, String responseString) 
                    	{
                    		super.onSuccess(statusCode, responseString);
                    		System.out.println("--------jsonResult--------"+ responseString);
                    		JSONObject obj=JSONObject.parseObject(responseString);
                    		// The row is removed only when state is "1"; any other state leaves
                    		// the list as it was and shows no message.
                    		if (obj.getString("state").equals("1"))
                    		{
                    			// position was captured when the swipe happened, and the removal
                    			// uses it once the response arrives.
                    			collectList.remove(position);
                        		mAdapter.notifyDataSetChanged();
                        		Toast.makeText(context, "已删除", Toast.LENGTH_SHORT).show();
							}
                    		
                    	};
                    	public void onFailure(Throwable error, String content) 
                    	{
                    		super.onFailure(error, content);
                    	};
                    });
                    break;
                }
                return false;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(
					AdapterView<?> parent,
					View view, int position,
					long id)
			{
				// Opens the detail screen keyed by the row's platform name and an empty type.
				Intent intent=new Intent(context, RecordDetailsActivity.class);
				intent.putExtra("ptname", collectList.get(position).getPingtai());
				intent.putExtra("type", "");
				JumpActivityUtil.JumpActivity(MyAttentionActivity.this, intent);
			}
		});
	}
	private void initEvent()
	{
		addImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				// Opens the search screen with msg "add", presumably so it can tell this entry
				// point apart from others.
				Intent intent=new Intent(context, SearchActivity.class);
				intent.putExtra("msg", "add");
				JumpActivityUtil.JumpActivity(MyAttentionActivity.this, intent);
			}
		});
		iv_back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		linear_normal.setOnClickListener(new View.OnClickListener() {
			
			@Override
 			public void onClick(View v)
			{
				// Clears the current rows first, so entries from the other tab are not shown while
				// the new request is running; the null check covers clicks before any load has
				// succeeded.
				isshow=true;
				if (collectList!=null)
				{
					collectList.clear();
					mAdapter.notifyDataSetChanged();
				}
				// Dismissed again in the request's onFinish or onFailure.
				dialog.show();
				view_normal.setVisibility(View.VISIBLE);
				view_nodata.setVisibility(View.GONE);
				tv_normal.setTextColor(Color.parseColor("#fb5959"));
				tv_nodata.setTextColor(Color.parseColor("#333333"));
				GetCollectData();
			}
		});
		linear_nodata.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				isshow=false;
				if (collectList!=null)
				{
					collectList.clear();
					mAdapter.notifyDataSetChanged();
				}
				dialog.show();
				view_nodata.setVisibility(View.VISIBLE);
				view_normal.setVisibility(View.GONE);
				tv_nodata.setTextColor(Color.parseColor("#fb5959"));
				tv_normal.setTextColor(Color.parseColor("#333333"));
				GetCollectData();
			}
		});
	}
	/**
	 * Built and shown right away so the first load started from onResume has a visible spinner; a
	 * touch outside the dialog also closes it.
	 */
	private void initDialog() {
		dialog=new Dialog(context, R.style.dialog);
		View view=LayoutInflater.from(context).inflate(R.layout.loading, null);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(view);
		dialog.show();
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this.context);
		GetCollectData();
	}
	private void GetCollectData() {
		// Reads the saved UserEntity stored under key "user" in the "USER" preferences, and
		// refreshes tel and uid from it on every load.
		SharedPreferencesUtil mSharedPreferencesUtil=new SharedPreferencesUtil(context, "USER");
		UserEntity userEntity=mSharedPreferencesUtil.getObject("user", UserEntity.class);
		tel=userEntity.getTel();
		uid=userEntity.getId();
		// Without a network connection only a toast is shown, and no request is sent.
		if (NetWorkUtil.IsNet(context)) 
		{
			RequestParams params=new RequestParams();
			params.put("Tel", tel);
			params.put("Uid", uid);
			HttpUtil.sendHttpByGet(listUrl, params, new AsyncHttpResponseHandler()
			{
				public void onSuccess(String result) 
				{
					System.out.println("---------jsonResult---------"+result);
					// Each success builds a new list rather than changing the old one, and the
					// adapter created below is bound to it.
					collectList=new ArrayList<KoRankingEntity>();
					JSONArray datas=JSONArray.parseArray(result);
					System.out.println("----------isshowisshow---------"+isshow);
					// Matching is an exact string check, so for example "8.5" goes to the first
					// tab and "0.0" to the second, while "0" or "0.00" would count as non-zero.
					if (isshow)
					{
						for (int i = 0; i < datas.size(); i++)
						{
							JSONObject data=(JSONObject) datas.get(i);
							if (!data.getString("shouyi").equals("0.0"))
							{
								KoRankingEntity entity=new KoRankingEntity();
								entity.setPid(data.getString("pid")); 
								entity.setName(data.getString("name"));
								entity.setJindu(data.getString("jindu"));
								entity.setShouyi(data.getString("shouyi"));
								entity.setQixian(data.getString("qixian"));
								entity.setPingtai(data.getString("pingtai"));
								entity.setLogo(HttpUtil.IMG_URL+data.getString("logo"));
								collectList.add(entity);
							}
						}
					}else
					{
						for (int i = 0; i < datas.size(); i++)
						{
							JSONObject data=(JSONObject) datas.get(i);
							System.out.println("------xxxxxxxx-------"+data.getString("shouyi"));
							if (data.getString("shouyi").equals("0.0"))
							{
								KoRankingEntity entity=new KoRankingEntity();
								entity.setPid(data.getString("pid")); 
								entity.setName(data.getString("name"));
								entity.setJindu(data.getString("jindu"));
								entity.setShouyi(data.getString("shouyi"));
								entity.setQixian(data.getString("qixian"));
								entity.setPingtai(data.getString("pingtai"));
								entity.setLogo(HttpUtil.IMG_URL+data.getString("logo"));
								collectList.add(entity);
							}
						}
					}
					// relative_no is the empty-state view; it is shown when no entry passes the
					// current tab's filter.
					if (collectList.size()==0)
					{
						relative_no.setVisibility(View.VISIBLE);
					}else
					{
						relative_no.setVisibility(View.GONE);
					}
					// A new adapter is created and attached on every load, so mAdapter always
					// wraps the current collectList.
					mAdapter=new AppAdapter(collectList);
					listView.setAdapter(mAdapter);
				};
				public void onFailure(Throwable error, String content) 
				{
					super.onFailure(error, content);
					Toast.makeText(context, "加载失败,请重试", Toast.LENGTH_SHORT).show();
					dialog.dismiss();
				};
				// Runs after either success or failure; the dialog is dismissed 80 ms later.
				public void onFinish() 
				{
					super.onFinish();
					new Handler().postDelayed(new Runnable()
					{
						
						@Override
						public void run() 
						{
							dialog.dismiss();
						}
					}, 80);
				}	
			});
		} else 
		{
			Toast.makeText(context, "网络连接异常", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Binds list rows to a given entity list; getItem and getItemId return placeholders, so click
	 * handlers read collectList by position instead.
	 */
	class AppAdapter extends BaseAdapter
	{
		private List<KoRankingEntity> list;
		public AppAdapter(List<KoRankingEntity> list) {
			this.list = list;
		}
		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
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
		public View getView(int position, View convertView, android.view.ViewGroup parent)
		{
			// Recycled rows reuse the ViewHolder kept in the view's tag, so findViewById runs only
			// once per inflated row.
			ViewHolder viewHolder = null;
			if (convertView == null)
			{
				convertView = LayoutInflater.from(context).inflate(R.layout.delete_list, null);
				viewHolder = new ViewHolder();
				viewHolder.jdTextView=(TextView) convertView.findViewById(R.id.collect_list_jindu_text);
				viewHolder.tv_nodataname=(TextView) convertView.findViewById(R.id.collect_list_tv_nodataname);
				viewHolder.linear_nodata=(LinearLayout) convertView.findViewById(R.id.collect_list_linear_nodata);
				viewHolder.relative_normal=(RelativeLayout) convertView.findViewById(R.id.collect_list_relative_normal);
				viewHolder.lilvView=(TextAddView) convertView.findViewById(R.id.collect_list_lilv_text);
				viewHolder.ptNameTextView=(TextView) convertView.findViewById(R.id.collect_list_ptname_text);
				viewHolder.bNameTextView=(TextView) convertView.findViewById(R.id.collect_list_biao_text);
				viewHolder.qxTextView=(TextView) convertView.findViewById(R.id.collect_list_qx_text);
				viewHolder.syTextView=(TextView) convertView.findViewById(R.id.collect_list_sy_text);
				viewHolder.jdBar=(ProgressBar) convertView.findViewById(R.id.collect_list_progress);
				viewHolder.logoImageView=(ImageView) convertView.findViewById(R.id.collect_list_logo_icon);
				convertView.setTag(viewHolder);
			}else
			{
				viewHolder=(ViewHolder) convertView.getTag();
			}
			// Rows with shouyi "0.0" show the no-data layout with the platform name and a smaller
			// logo; at density 3.0 it is (int)(70*3+0.5)/2 = 105 px square.
			if (list.get(position).getShouyi().equals("0.0"))
			{
				System.out.println("--------Name---------"+list.get(position).getPingtai());
				viewHolder.linear_nodata.setVisibility(View.VISIBLE);
				viewHolder.relative_normal.setVisibility(View.GONE);
				viewHolder.tv_nodataname.setText(list.get(position).getPingtai());
				ViewGroup.LayoutParams para=viewHolder.logoImageView.getLayoutParams();
				para.width=Dp2Px(70)/2;
				para.height=Dp2Px(70)/2;
				viewHolder.logoImageView.setLayoutParams(para);
			}
			Glide.with(context).load(list.get(position).getLogo()).fitCenter().placeholder(R.drawable.collet_msg).into(viewHolder.logoImageView);
			viewHolder.ptNameTextView.setText(list.get(position).getPingtai());
			viewHolder.bNameTextView.setText(list.get(position).getName());
			viewHolder.qxTextView.setText(list.get(position).getQixian());
			viewHolder.syTextView.setText(list.get(position).getShouyi()+"%");
			// Progress is rounded half-up to a whole number, so "45.5" becomes 46, shown as "46%".
			BigDecimal jindu=new BigDecimal(list.get(position).getJindu()).setScale(0, BigDecimal.ROUND_HALF_UP);
			viewHolder.jdTextView.setText(jindu.toString()+"%");
			// The rounded value has scale 0, so its string has no decimal point and parses cleanly
			// as an int.
			viewHolder.jdBar.setProgress(Integer.parseInt(jindu.toString()));
			return convertView;
		}

		
	}
	/**
	 * Caches the child views of one delete_list row; each inflated row keeps one instance in its
	 * tag.
	 */
	private class ViewHolder
	{
		private ImageView logoImageView;
		private TextView jdTextView;
		private TextAddView lilvView;
		private TextView ptNameTextView;
		private TextView bNameTextView;
		private TextView syTextView;
		private TextView qxTextView;
		private ProgressBar jdBar;
		private LineView jinduView;
		private TextView tv_nodataname;
		private RelativeLayout relative_normal;
		private LinearLayout linear_nodata;
	}
	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 * 
	 * @param dp dp 值
	 * @return px 值
	 */
	public int Dp2Px(float dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel, for example 60 dp at density
		// 1.5 gives (int)(90.5) = 90.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
		
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the onResume call so the analytics agent can time the page.
		MobclickAgent.onPause(this.context);
	}
}
