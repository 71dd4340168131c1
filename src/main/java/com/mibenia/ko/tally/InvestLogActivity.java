/*
 * Shows the investment records for one platform, whose name arrives as the "ptname" intent extra,
 * for the user whose phone number is stored in shared preferences. On each onResume, if the
 * network check passes, GetTallyData clears the list, requests the records with the phone number
 * and platform name, fills four summary text views from the response and rebuilds recordList.
 * InvestAdapter reads recordList by position. Swiping a row offers a delete that sends the row's
 * accid and reloads when the server answers state "1"; tapping a row opens SignDetailsActivity
 * with that accid. recordList is shared by the adapter, both click handlers and the network
 * callbacks.
 */
package com.mibenia.ko.tally;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mibenia.ko.R;
import com.mibenia.ko.entity.TallyEntity;
import com.mibenia.ko.entity.TallyRecordEntity;
import com.mibenia.ko.entity.UserEntity;
import com.mibenia.ko.util.ActivityManage;
import com.mibenia.ko.util.AppDateUtil;
import com.mibenia.ko.util.FilterTextUtil;
import com.mibenia.ko.util.FormatDateUtil;
import com.mibenia.ko.util.HttpUtil;
import com.mibenia.ko.util.JumpActivityUtil;
import com.mibenia.ko.util.NetWorkUtil;
import com.mibenia.ko.util.PixelTransFormUtil;
import com.mibenia.ko.util.PullToRefreshLayout;
import com.mibenia.ko.util.SharedPreferencesUtil;
import com.mibenia.ko.util.SystemBarUtil;
import com.umeng.analytics.MobclickAgent;
import com.xiaoyao.swipemenulistview.SwipeMenu;
import com.xiaoyao.swipemenulistview.SwipeMenuCreator;
import com.xiaoyao.swipemenulistview.SwipeMenuItem;
import com.xiaoyao.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

public class InvestLogActivity extends Activity {
	
	/**
	 * Summary views are filled from the record response. The title switches between
	 * platform-prefixed and plain text depending on whether any records came back.
	 */
	private TextView pjllTextView, ztsyTextView, ztbjTextView, ljsyTextView, titleTextView;
	private SwipeMenuListView list;
	private Context context = this;
	private ImageView iv_back;
	private ProgressDialog dialog;
	/**
	 * tel is overwritten from the stored user on each GetTallyData call; deleteUrl is built once
	 * from HttpUtil.URL.
	 */
	private String tel, deleteUrl = HttpUtil.URL+"delAccounts";
	private List<TallyRecordEntity> recordList;
	private InvestAdapter adapter;

	/**
	 * Static, so initView sets it from the intent and GetTallyData later reads it as the p2pname
	 * parameter; it holds whatever the most recently created instance stored.
	 */
	public static String ptName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.investlog_activity);
		SystemBarUtil.SetStatusColor(this, R.color.app_ui_title_bg_color_384965);
		ActivityManage.getInstance().addActivity(this);
		initView();
		initEvent();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(context);
		if (NetWorkUtil.IsNet(context)) {
			GetTallyData(null);
		} else {
			Toast.makeText(context, "网络连接异常~", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}

	private void initView() {
		titleTextView = (TextView) findViewById(R.id.investlog_activity_title);
		ljsyTextView = (TextView) findViewById(R.id.investlog_activity_ljsy_text);
		ztbjTextView = (TextView) findViewById(R.id.investlog_activity_ztbj_text);
		ztsyTextView = (TextView) findViewById(R.id.investlog_activity_ztsy_text);
		pjllTextView = (TextView) findViewById(R.id.investlog_activity_pjll_text);
		list = (SwipeMenuListView) findViewById(R.id.investlog_activity_list);
		iv_back = (ImageView) findViewById(R.id.investlog_activity_iv_back);
		
		// The title is set before any data arrives; GetTallyData sets it again once the response
		// is parsed.
		ptName = getIntent().getStringExtra("ptname");
		titleTextView.setText(ptName+"投资记录");
		
		// Each row gets exactly one swipe item, so index 0 in the menu click listener is the
		// delete action.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem cancelItem = new SwipeMenuItem(getApplicationContext());
				cancelItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9, 0xCE)));
				cancelItem.setWidth(PixelTransFormUtil.dip2px(context, 60));
				cancelItem.setTitle(" 删 \n除");
				cancelItem.setTitleSize(16);
				
				// This second setBackground replaces the grey drawable set above, so the item
				// shows the #FF5D5E background.
				cancelItem.setBackground(new ColorDrawable(Color.parseColor("#FF5D5E")));
				cancelItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(cancelItem);
			}
		};
		list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
				switch (index) {
				case 0:
					if(NetWorkUtil.IsNet(context)){
						// The phone number comes from the "user" object in the "USER" preferences,
						// the same source GetTallyData uses.
						SharedPreferencesUtil spUtil = new SharedPreferencesUtil(context, "USER");
						UserEntity userEntity = spUtil.getObject("user", UserEntity.class);// 从SP中获取用户实体
						String tel = userEntity.getTel();
						RequestParams params = new RequestParams();
						params.put("tel", tel);
						params.put("Accid", recordList.get(position).getAccid());
						HttpUtil.sendHttpByGet(deleteUrl, params, new AsyncHttpResponseHandler() {
							
							public void onSuccess(int statusCode, String content) {
								super.onSuccess(statusCode, content);
								System.out.println("--------deleteJsonResult-------"+content);
								JSONObject object = JSONObject.parseObject(content);
								// Only state "1" counts as success. It triggers a full reload so
								// the list and the summary totals both drop the removed record;
								// any other state shows nothing.
								if(object.getString("state").equals("1")){
									Toast.makeText(context, "删除成功！", Toast.LENGTH_SHORT).show();
									GetTallyData(null);
								}
							}
							
							public void onFailure(Throwable error, String content) {
								super.onFailure(error, content);
								System.out.println("--------deleteErro-------"+content);
							}
						});
					}else{
						Toast.makeText(context, "网络连接异常~", Toast.LENGTH_SHORT).show();
					}

					break;
				}
				return false;
			}
		});
		
		list.setMenuCreator(creator);
		adapter = new InvestAdapter();
		list.setAdapter(adapter);
	}
	private void initEvent(){
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(context, SignDetailsActivity.class);
				// Only the tapped record's accid is handed to the detail screen, as the "accid"
				// extra.
				i.putExtra("accid", recordList.get(position).getAccid());
				JumpActivityUtil.JumpActivity(InvestLogActivity.this, i);
			}
		});
		
		iv_back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		
	}

	/**
	 * 获取投资记录数据
	 */
	private void GetTallyData(final PullToRefreshLayout layout) {
		// The list is replaced and the adapter notified before the request, so old rows vanish
		// while loading and stay gone if the request fails.
		recordList = new ArrayList<>();
		adapter.notifyDataSetChanged();
		SharedPreferencesUtil spUtil = new SharedPreferencesUtil(context, "USER");
		UserEntity userEntity = spUtil.getObject("user", UserEntity.class);// 从SP中获取用户实体
		tel = userEntity.getTel();
		
		RequestParams params = new RequestParams();
		params.put("tel", tel);
		params.put("p2pname", ptName);
		HttpUtil.sendHttpByGet(TallyEntity.getRecordUrl, params, new AsyncHttpResponseHandler() {

			public void onStart() {
				super.onStart();
				// A new dialog is created for each request and kept in the field so that onFinish
				// can dismiss it.
				dialog = new ProgressDialog(context);
				dialog.setMessage("加载中，请稍后...");
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			};

			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				System.out.println("--------TallyRecordJsonResult-------" + content);
				
				JSONObject object = JSONObject.parseObject(content);
				// Any commas left after FilterTextUtil are removed, so a result of "1,234.50"
				// would show as "1234.50"; the next two totals are treated the same way.
				ljsyTextView.setText(FilterTextUtil.FilterText(object.getString("leijishouyi")).replace(",", ""));
				ztbjTextView.setText(FilterTextUtil.FilterText(object.getString("zaitoubenjin")).replace(",", ""));
				ztsyTextView.setText(FilterTextUtil.FilterText(object.getString("zaitoushouyi")).replace(",", ""));
				// The average rate is shown exactly as returned, with a percent sign appended.
				pjllTextView.setText(object.getString("pingjunlilv")+"%");
				// "alist" arrives as a string holding a JSON array. Each element becomes one
				// TallyRecordEntity, with twelve string fields copied by key.
				JSONArray recordArray = JSONArray.parseArray(object.getString("alist"));
				recordList = new ArrayList<>();
				for (int i = 0; i < recordArray.size(); i++) {
					TallyRecordEntity entity = new TallyRecordEntity();
					JSONObject recordObject = recordArray.getJSONObject(i);
					entity.setAccid(recordObject.getString("accid"));
					entity.setTel(recordObject.getString("tel"));
					entity.setPingtai(recordObject.getString("pingtai"));
					entity.setChanpin(recordObject.getString("chanpin"));
					entity.setMoney(recordObject.getString("money"));
					entity.setLilv(recordObject.getString("lilv"));
					entity.setQixian(recordObject.getString("qixian"));
					entity.setQixiandanwei(recordObject.getString("qixiandanwei"));
					entity.setQixiriqi(recordObject.getString("qixiriqi"));
					entity.setHuankuanriqi(recordObject.getString("huankuanriqi"));
					entity.setChangetime(recordObject.getString("changetime"));
					entity.setHuankuanfangshi(recordObject.getString("huankuanfangshi"));
					
					recordList.add(entity);
				}
				// An empty result drops the platform name from the title.
				if (recordList.size()==0) {
					titleTextView.setText("投资记录");
				}else{
					titleTextView.setText(ptName+"投资记录");
				}
				adapter.notifyDataSetChanged();
				// Ends a pull-to-refresh gesture only when one started this load.
				if (layout!=null) {
					layout.refreshFinish(0);	
				}
			}

			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				System.out.println("--------TallyErro-------" + content);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish runs after either success or failure, so the dialog closes in both
				// cases.
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * 适配器
	 */
	private class InvestAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// recordList is null until GetTallyData first runs, because initView installs the
			// adapter before any load.
			return recordList == null ? 0 : recordList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		private class ViewHolder {
			private ImageView stateImageView;
			private TextView cpnameTextView, trjeTextView, nhllTextView, tzqxTextView;
			private LinearLayout detailsLayout;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row inflates its views once and stores them in a ViewHolder tag; recycled rows
			// reuse that holder.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.investlog_list_item, parent, false);
				holder = new ViewHolder();
				holder.detailsLayout = (LinearLayout) convertView.findViewById(R.id.investlog_activity_list_details_layout);
				holder.stateImageView = (ImageView) convertView.findViewById(R.id.investlog_list_state_image);
				holder.trjeTextView = (TextView) convertView.findViewById(R.id.investlog_list_trje_text);
				holder.nhllTextView = (TextView) convertView.findViewById(R.id.investlog_list_nhll_text);
				holder.tzqxTextView = (TextView) convertView.findViewById(R.id.investlog_list_tzqx_text);
				holder.cpnameTextView = (TextView) convertView.findViewById(R.id.investlog_list_cpname_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			
			// 判断回款日期是否过期
			String hkDate = FormatDateUtil.formatString(recordList.get(position).getHuankuanriqi(), "yyyy-MM-dd");
			if (AppDateUtil.DateIsDue(hkDate)) {
				// 此时日期已过（时间为回款时间）
				holder.stateImageView.setImageResource(R.drawable.investlog_activity_list_finished_icon);
			} else {
				// 此时日期未过（时间为回款时间）
				holder.stateImageView.setImageResource(R.drawable.investlog_activity_list_back_money_icon);
			}
			holder.cpnameTextView.setText("产品名称："+recordList.get(position).getChanpin());
			holder.trjeTextView.setText(FilterTextUtil.FilterText(recordList.get(position).getMoney()).replace(",", ""));
			// A unit of "月" gives a month suffix, for example qixian "6" shows as "6个月". Any other
			// unit falls to days, for example "30" shows as "30天".
			if (recordList.get(position).getQixiandanwei().equals("月")) {
				holder.tzqxTextView.setText(recordList.get(position).getQixian() + "个月");
			} else {
				holder.tzqxTextView.setText(recordList.get(position).getQixian() + "天");
			}
			// The annual rate is shown as returned, with a percent sign appended.
			holder.nhllTextView.setText(recordList.get(position).getLilv() + "%");
			
			return convertView;
		}
	}

}
