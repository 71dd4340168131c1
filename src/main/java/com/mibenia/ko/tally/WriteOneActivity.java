/*
 * Lets the user enter a new investment record by hand, or edit an existing one, and sends it to
 * the server. onCreate binds the views, then fills either defaults or the stored record, depending
 * on the "msg" extra. It then starts a background thread that, once a second, works out the return
 * date from the start date and the term and posts it through a Handler. Finally it attaches the
 * listeners. Wheel popups write the user's picks into shared fields such as qixiDate, type and
 * hkTypeText. The save button reads those fields, checks them and sends them with HttpUtil to the
 * add endpoint or the update endpoint, chosen by isReset.
 */
package com.mibenia.ko.tally;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mibenia.ko.R;
import com.mibenia.ko.entity.UserEntity;
import com.mibenia.ko.find.SearchActivity;
import com.mibenia.ko.util.ActivityManage;
import com.mibenia.ko.util.CycleWheelView;
import com.mibenia.ko.util.CycleWheelView.WheelItemSelectedListener;
import com.mibenia.ko.util.AppDateUtil;
import com.mibenia.ko.util.FormatDateUtil;
import com.mibenia.ko.util.HttpUtil;
import com.mibenia.ko.util.JumpActivityUtil;
import com.mibenia.ko.util.NetWorkUtil;
import com.mibenia.ko.util.PullToRefreshLayout;
import com.mibenia.ko.util.PullToRefreshLayout.OnRefreshListener;
import com.mibenia.ko.util.SharedPreferencesUtil;
import com.mibenia.ko.util.SystemBarUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * @describe 手工记账页面
 */

public class WriteOneActivity extends Activity{

	/**
	 * Alias for this activity, used for toasts, intents, layout inflation and the analytics calls.
	 */
	private Context context = this;
	
	//平台、产品名称、投资金额、投资期限、起息日期、回款日期、提醒、还款方式、收益利息
	private LinearLayout rootLayout;                            //根布局
	private ImageView iv_back,remindImageView;
	private EditText cpEditText,tzjeEditText,lilvEditText,qxEditText;
	private Button saveButton;
	private TextView ptnameTextView,dateTextView,typeTextView,backTextView;
	private RelativeLayout nameRelativeLayout,typeRelativeLayout,dateRelativeLayout;
	private RadioButton dayRadioButton,monthRadioButton;
	private PullToRefreshLayout ptrl;
	private ImageView toptImageView;
	private PopupWindow ptPopupWindow,typePopupWindow,datePopupWindow;
	// 是否提醒标志位
	private boolean isRemindOff = false;
	//是否重置
	private boolean isReset = false;
	//是否运行 默认false
	private volatile boolean isRun =  false;
	//添加投资记录接口
	private String addUrl = HttpUtil.URL+"addAccounts";
	//修改投资记录接口
	private String updateUrl = HttpUtil.URL+"updateAccounts";
	//accid 账目id
	private String accid;
	
	//请求参数需要的字符串
	private String ptName = "";                 //平台名称
	private String cpName = "";                 //产品名称
	private String tzMoney = "";                //投资金额
	private String lilv = "";                   //利率
	private String qixian = "";                 //投资期限  qx
	private String qixiDate = "";               //起息日期  qixiriqi
	private String hkDate = "";                 //回款日期  huankuanriqi
	private String qxDw = "";                   //单位 日或者月   qixiandanwei
	private String alert;                     //提醒 1：提醒 -1：不提醒  Alert
	private List<String> types,yearDate,monthDate;
	private String hkTypeText;                  //还款方式
	/**
	 * Repayment method id, counted from 1: the text is hktypes[type - 1], so the default 6 selects
	 * index 5, "等额本息/月". The same number goes to the server as Huankuanfangshi.
	 */
	private int type;                            //还款方式的id
	private String year,month,day;
	private String msg,tel;
	
	//用于回款日期改变
	private Handler msgHandler;
	private int mScreenWidth;
	private int mScreenHeight;
	/**
	 * Wheel positions, not calendar values: currentMonth is 0 for January and currentDay is 0 for
	 * the 1st. currentYear is a real year, and its wheel position is currentYear - 1000.
	 */
	private int currentYear,currentMonth,currentDay;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.write_one_activity);
		SystemBarUtil.SetStatusColor(WriteOneActivity.this, R.color.app_ui_title_bg_color_384965);
		ActivityManage.getInstance().addActivity(this);
		
		// Order matters. initView sets isRun to true before initBackMoneyData starts the thread;
		// otherwise the loop would exit at once. initIntent also writes into views, so it needs
		// initView to have bound them first. initEvent comes last, so prefilling the radio buttons
		// does not fire its listeners.
		initView();
		initIntent();
		initBackMoneyData();
		initEvent();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Umeng analytics session tracking, paired with onPause.
		MobclickAgent.onResume(context);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}
	
	/**
	 * Creates the UI-thread Handler and the polling thread. Every second the thread adds the typed
	 * term to qixiDate, in days or months, and hands the formatted date to the Handler, which
	 * writes it into backTextView. This overwrites whatever was in that field.
	 */
	private void initBackMoneyData(){
		
		// Created during onCreate on the main thread, so handleMessage runs on the main thread,
		// where backTextView may be changed.
		msgHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// 291 is the message code the polling thread uses below; the two values must
				// match.
				if(msg.what == 291){
					backTextView.setText(msg.obj.toString());
				}
			}
				
		
		};
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				// isRun is volatile, so the false written in onDestroy reaches this thread. The
				// loop then ends within about one sleep period.
				while(isRun){
					
					String[] date;
					qixian = qxEditText.getText().toString().trim();
					
					System.out.println("---------------running------------");
					
					// Nothing is computed until a start date exists. qixiDate must be
					// "year-month-day" text with three numeric parts, as written by initIntent or
					// by the date popup.
					if(!qixiDate.equals("")){
						date = qixiDate.split("-");
						int backYear = Integer.parseInt(date[0]);
						int backMonth = Integer.parseInt(date[1]);
						int backDay = Integer.parseInt(date[2]);
						
						System.out.println("--------time--------"+backYear+"--"+backMonth+"--"+backDay);
						
						// GregorianCalendar months start at 0, so the parsed month is reduced by
						// one.
						Calendar cal = new GregorianCalendar(backYear,backMonth-1,backDay);
						
						if(!qixian.equals("")){
							
							// Any unit other than "日" counts as months. Calendar.add clamps the
							// day, so starting on the 31st and adding 1 month lands on the last
							// day of the shorter next month.
							if(qxDw.equals("日")){
								cal.add(Calendar.DATE, Integer.parseInt(qixian));
							}else{
								cal.add(Calendar.MONTH, Integer.parseInt(qixian));
							}
							
							// Same yyyy-MM-dd shape as qixiDate, so the computed return date also
							// passes as a date string when it is saved.
							SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
							
							Message message = new Message();
							message.what = 291; 
							message.obj = formatDate.format(cal.getTime());
							msgHandler.sendMessage(message);
							
							System.out.println("------format------"+formatDate.format(cal.getTime()));
						}
						
						
					}
					
					
					// Sets the polling rate. An interrupt is only printed, and the loop goes on
					// while isRun stays true.
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
			}
		}).start();
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the return-date polling thread.
		isRun = false;
	}

	/**
	 * Builds the wheel label lists, then either copies the record being edited into the form
	 * ("reset" mode) or sets the defaults for a new record.
	 */
	private void initIntent(){
		
		// Array order defines the ids: position i is method id i + 1.
		String[] hktypes = {"到期还本付息","按日付款，到期还本","按月付款，到期还本","按季付款，到期还本",
				"等额本息/日","等额本息/月","等额本息/季","按日还本，到期付息","按月还本，到期付息","按季还本，到期付息"};
		
		types = new ArrayList<String>();
		yearDate = new ArrayList<String>();
		monthDate = new ArrayList<String>();
		for(int i = 0;i < hktypes.length;i ++){
			types.add(hktypes[i]);
		}
		
		// Labels for years 1000 to 4999, 4000 entries. Position 0 is "1000年", which is why
		// positions elsewhere are converted with plus or minus 1000.
		for(int i = 1000;i < 5000;i ++){
			yearDate.add(i+"年");
		}
		
		// Labels "1月" to "12月", so month n sits at position n - 1.
		for(int i = 1;i < 13;i ++){
			monthDate.add(i+"月");
		}
		
		msg = getIntent().getStringExtra("msg");
		
		// "reset" means edit mode. The record is read from the static
		// SignDetailsActivity.recordEntity, and its accid is kept for the update request.
		if(msg.equals("reset")){
			
			isReset = true;
			
			// In edit mode the platform cannot be changed: the icon is hidden and the name row's
			// click handler also checks msg.
			toptImageView.setVisibility(View.GONE);
			
			accid = SignDetailsActivity.recordEntity.getAccid();
			ptnameTextView.setText(SignDetailsActivity.recordEntity.getPingtai());
			cpEditText.setText(SignDetailsActivity.recordEntity.getChanpin());
			tzjeEditText.setText(SignDetailsActivity.recordEntity.getMoney());
			lilvEditText.setText(SignDetailsActivity.recordEntity.getLilv());
			qxEditText.setText(SignDetailsActivity.recordEntity.getQixian());
			qxDw = SignDetailsActivity.recordEntity.getQixiandanwei();
			alert = SignDetailsActivity.recordEntity.getAlert();
			
			// Only "1" turns the reminder on. Any other stored value shows it as off.
			if(alert.equals("1")){
				isRemindOff = false;
				remindImageView.setImageResource(R.drawable.write_one_activity_switch_on);
			}else{
				isRemindOff = true;
				remindImageView.setImageResource(R.drawable.write_one_activity_switch_off);
			}
			
			// Only sets the radio state, since the unit is already in qxDw. The change listeners
			// are not attached yet.
			if(qxDw.equals("日")){
				dayRadioButton.setChecked(true);
  			}else{
				monthRadioButton.setChecked(true);
			}
			
			// Normalised to yyyy-MM-dd, because the polling thread and the date popup both split
			// this string on "-".
			qixiDate = FormatDateUtil.formatString(SignDetailsActivity.recordEntity.getQixiriqi(), "yyyy-MM-dd");
			
			dateTextView.setText(qixiDate);
			
			// A local variable that hides the field; the hkDate field is filled only on save, from
			// backTextView.
			String hkDate = FormatDateUtil.formatString(SignDetailsActivity.recordEntity.getHuankuanriqi(), "yyyy-MM-dd");
			
			backTextView.setText(hkDate);
			
			// The stored method id counts from 1; an id of 1 shows "到期还本付息".
			type = Integer.parseInt(SignDetailsActivity.recordEntity.getHuankuanfangshi());
			hkTypeText = hktypes[type - 1];
			typeTextView.setText(hkTypeText);
		}else{
			
			// New-record defaults: reminder off ("-1"), term in months, method wheel pre-set to id
			// 6. hkTypeText stays empty, so saving is blocked until the user confirms a method in
			// the popup.
			toptImageView.setVisibility(View.VISIBLE);
			
			alert = "-1";
			isRemindOff = true;
			isReset = false;
			qxDw = "月";
			type = 6;
			
			hkTypeText = "";
			
		}
		
		
		
	}
	
	private void initView(){
		
		// Must be true before initBackMoneyData starts the polling thread.
		isRun = true;
		
		currentYear = 0;
		currentMonth = 0;
		currentDay = 0;
		
		toptImageView = (ImageView)findViewById(R.id.write_one_activity_to_pt_icon);
		nameRelativeLayout = (RelativeLayout)findViewById(R.id.write_one_activity_name_relative);
		ptrl = (PullToRefreshLayout)findViewById(R.id.write_one_activity_refresh_view);
		dayRadioButton = (RadioButton)findViewById(R.id.write_one_activity_radio_day);
		monthRadioButton = (RadioButton)findViewById(R.id.write_one_activity_radio_month);
		ptnameTextView = (TextView)findViewById(R.id.write_one_activity_pt_name);
		cpEditText = (EditText)findViewById(R.id.write_one_activity_cp_name_edit);
		tzjeEditText = (EditText)findViewById(R.id.write_one_activity_money_edit);
		lilvEditText = (EditText)findViewById(R.id.write_one_activity_lilv_edit);
		qxEditText = (EditText)findViewById(R.id.write_one_activity_qx_edit);
		backTextView = (TextView)findViewById(R.id.write_one_activity_back_money_edit);
		saveButton = (Button)findViewById(R.id.write_one_activity_save_button);
		rootLayout = (LinearLayout)findViewById(R.id.write_one_activity_root_layout);
		dateTextView = (TextView)findViewById(R.id.write_one_acticvity_date_text);
		typeTextView = (TextView)findViewById(R.id.write_one_acticvity_type_text);
		iv_back = (ImageView)findViewById(R.id.write_one_activity_iv_back);
		remindImageView = (ImageView)findViewById(R.id.write_one_activity_remind_image);
		typeRelativeLayout = (RelativeLayout)findViewById(R.id.write_one_acticvity_select_type_layout);
		dateRelativeLayout = (RelativeLayout)findViewById(R.id.write_one_acticvity_select_date_layout);
		//获取屏幕高、宽度
		DisplayMetrics dm = new DisplayMetrics();
		// The screen size is later used to make each popup window full-screen, so its outer layout
		// covers the page and can take dismiss taps.
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		//获取屏幕分辨率宽高度
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// SearchActivity returns result code 100 with the chosen platform in the "name" extra; the
		// request code is not checked.
		if(resultCode == 100){
			System.out.println("------fafasf--------"+data.getStringExtra("name"));
			ptnameTextView.setText(data.getStringExtra("name"));
			
		}
		
	}

	private void initEvent(){
		
		nameRelativeLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The platform can only be picked when adding a record.
				if(!msg.equals("reset")){
					Intent intent = new Intent(context,SearchActivity.class);
					intent.putExtra("msg", "select");
					startActivityForResult(intent, 0);
				}
				
			}
		});
		
		//下拉刷新架包
		ptrl.setOnRefreshListener(new OnRefreshListener() {
			// Both callbacks finish at once, so pulling only plays the animation and loads
			// nothing.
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
		
		// Each radio button sets qxDw only when it becomes checked. The uncheck event is ignored
		// because the other button's listener sets the new unit.
		monthRadioButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				if(isChecked){
					qxDw = "月";
				}
				
			}
		});
		
		dayRadioButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					qxDw = "日";
				}
			}
		});
		
		saveButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reads every field into the shared strings and checks them in a fixed order. The
				// first failed check shows a toast and stops; only when all pass is the network
				// checked and UpData called.
				ptName = ptnameTextView.getText().toString().trim();
				cpName = cpEditText.getText().toString().trim();
				tzMoney = tzjeEditText.getText().toString().trim();
				lilv = lilvEditText.getText().toString().trim();
				qixian = qxEditText.getText().toString().trim();
				hkDate = backTextView.getText().toString().trim();
				hkTypeText = typeTextView.getText().toString().trim();
				
				System.out.println("fasfas===================="+hkTypeText);
				
				if(ptName.equals("") || ptName.length() == 0){
					Toast.makeText(context, "请选择平台", Toast.LENGTH_SHORT).show();
				}else if(cpName.equals("") || cpName.length() == 0){
					Toast.makeText(context, "请输入产品名称", Toast.LENGTH_SHORT).show();
				}else if(tzMoney.equals("") || tzMoney.length() == 0){
					Toast.makeText(context, "请输入投资金额", Toast.LENGTH_SHORT).show();
				}else if(lilv.equals("") || lilv.length() == 0){
					Toast.makeText(context, "请输入年化利率", Toast.LENGTH_SHORT).show();
				}else if(lilv.equals(".") || Math.floor(Float.parseFloat(lilv)) > 50){
					Toast.makeText(context, "利率非法，正确范围0~50", Toast.LENGTH_SHORT).show();
				}else if(qixian.equals("") || qixian.length() == 0){
					Toast.makeText(context, "请填写投资期限", Toast.LENGTH_SHORT).show();
				}else if(qixiDate.equals("") || qixiDate.length() == 0){
					Toast.makeText(context, "请选择起息日期", Toast.LENGTH_SHORT).show();
				}else if(hkDate.equals("") || hkDate.length() == 0){
					Toast.makeText(context, "请填写回款日期", Toast.LENGTH_SHORT).show();
				}else if(!AppDateUtil.IsDateFormat(hkDate)){
					Toast.makeText(context, "回款日期格式不正确", Toast.LENGTH_SHORT).show();
				}else if(hkTypeText.equals("") || hkTypeText.length() == 0){
					Toast.makeText(context, "请选择还款方式", Toast.LENGTH_SHORT).show();
				}else{
					
					if(NetWorkUtil.IsNet(context)){
						UpData();
					}else{
						Toast.makeText(context, "网络连接异常~", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		rootLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(ptPopupWindow != null){
					if(ptPopupWindow.isShowing()){
						ptPopupWindow.dismiss();
					}
				}
				
			}
		});
		
		dateRelativeLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Each tap builds a new full-screen popup with fresh wheels, filled from the
				// current qixiDate or from today.
				datePopupWindow = new PopupWindow();
				datePopupWindow.setWidth(mScreenWidth);
				datePopupWindow.setHeight(mScreenHeight);
				
				View view = LayoutInflater.from(context).inflate(R.layout.write_one_activity_date_window, null);
				final CycleWheelView yearPickView = (CycleWheelView)view.findViewById(R.id.write_one_activity_date_window_year);
				final CycleWheelView monthPickView = (CycleWheelView)view.findViewById(R.id.write_one_activity_date_window_month);
				final CycleWheelView dayPickView = (CycleWheelView)view.findViewById(R.id.write_one_activity_date_window_day);
				LinearLayout layout = (LinearLayout)view.findViewById(R.id.write_one_activity_date_root_layout);
				LinearLayout dateLayout = (LinearLayout)view.findViewById(R.id.write_one_activity_really_date_layout);
				TextView cancleTextView = (TextView)view.findViewById(R.id.write_one_activity_date_cancle_text);
				TextView sureTextView = (TextView)view.findViewById(R.id.write_one_activity_date_sure_text);
				
				yearPickView.setLabels(yearDate);
				monthPickView.setLabels(monthDate);
				monthPickView.setCycleEnable(true);
				
				// With no start date yet, the wheels start at today. Calendar.MONTH already starts
				// at 0, and the day is reduced by one to get its position.
				if(qixiDate.equals("")){
					
					Calendar c = Calendar.getInstance();
					currentYear = c.get(Calendar.YEAR);
					currentMonth = c.get(Calendar.MONTH); 
					currentDay =  c.get(Calendar.DAY_OF_MONTH) - 1;
					
					
					dayPickView.setLabels(AppDateUtil.getDaysByYearMonth(currentYear,currentMonth));
					// The year wheel position is year minus 1000, to match yearDate.
					yearPickView.setSelection(currentYear - 1000);
					monthPickView.setSelection(currentMonth);
					dayPickView.setCycleEnable(true);
					dayPickView.setSelection(currentDay);
				}else{
					
					// An existing date is parsed back into positions: month and day are each
					// reduced by one.
					String[] date = qixiDate.split("-");
					currentYear = Integer.parseInt(date[0]);
					currentMonth = Integer.parseInt(date[1]) -1;
					currentDay = Integer.parseInt(date[2]) - 1;
					
					dayPickView.setLabels(AppDateUtil.getDaysByYearMonth(currentYear,currentMonth));
					yearPickView.setSelection(currentYear - 1000);
					monthPickView.setSelection(currentMonth);
					dayPickView.setSelection(currentDay);
					
				}
				
				yearPickView.setOnWheelItemSelectedListener(new WheelItemSelectedListener() {
					
					@Override
					public void onItemSelected(int position, String label) {
						
						// "1000年" becomes "1000-", so that year, month and day can be joined on
						// confirm.
						year = label.replace("年", "-");
						currentYear = 1000 + position;
						
						System.out.println("-----yearaswrdf--------"+position);
						
						// Rebuilds the day labels for the new year, for example for a leap year,
						// and keeps the same day position.
						dayPickView.setLabels(AppDateUtil.getDaysByYearMonth(currentYear,currentMonth));
						dayPickView.setSelection(currentDay);
						
					}
				});
				
				monthPickView.setOnWheelItemSelectedListener(new WheelItemSelectedListener() {
					
					@Override
					public void onItemSelected(int position, String label) {
						
						// "3月" becomes "3-", and currentMonth becomes the position counted from 0.
						month = label.replace("月", "-");
						currentMonth = position;
						
						
						dayPickView.setLabels(AppDateUtil.getDaysByYearMonth(currentYear,currentMonth));
						dayPickView.setSelection(currentDay);
						
						System.out.println("-----monthada--------"+position);
					}
					
				});
				
				dayPickView.setOnWheelItemSelectedListener(new WheelItemSelectedListener() {
					
					@Override
					public void onItemSelected(int position, String label) {
						
						// Only "日" is stripped, so the day part is the bare number.
						day = label.replace("日", "");
						currentDay = position;
						
						
					}
				});
				
				datePopupWindow.setContentView(view);
				
				datePopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
				
				// Cancel discards the wheel picks and leaves qixiDate unchanged.
				cancleTextView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						datePopupWindow.dismiss();
						datePopupWindow = null;
					}
				});
				
				sureTextView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// Joins the pieces the wheel listeners stored. Picking 1000年, 3月 and 5日
						// gives "1000-3-5"; the parts are not zero-padded, but the polling thread
						// parses each one as an integer.
						qixiDate = year + month + day;
						dateTextView.setText(qixiDate);
						
						datePopupWindow.dismiss();
						datePopupWindow = null;
					}
				});
				
				// Taps on the picker panel stop here, so they do not reach the outer layout, which
				// closes the popup.
				dateLayout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// 拦截点击，避免关闭弹窗
					}
				});
				
				// A tap on the full-screen area outside the panel closes the popup.
				layout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						datePopupWindow.dismiss();
						datePopupWindow = null;
						
					}
				});
			}
		});
		
		
		

		typeRelativeLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Same popup pattern as the date picker: full-screen window, wheel, confirm and
				// cancel texts, and an outer area that closes on tap.
				typePopupWindow = new PopupWindow();
				typePopupWindow.setWidth(mScreenWidth);
				typePopupWindow.setHeight(mScreenHeight);
				
				View view = LayoutInflater.from(context).inflate(R.layout.write_one_activity_type_window, null);
				CycleWheelView pickView = (CycleWheelView)view.findViewById(R.id.write_one_activity_type_window_type);
				LinearLayout layout = (LinearLayout)view.findViewById(R.id.write_one_activity_type_layout);
				LinearLayout typeLayout = (LinearLayout)view.findViewById(R.id.write_one_activity_really_type_layout);
				TextView cancleTextView = (TextView)view.findViewById(R.id.write_one_activity_type_cancle_text);
				TextView sureTextView = (TextView)view.findViewById(R.id.write_one_activity_type_sure_text);
				pickView.setLabels(types);
				// Positions count from 0, so the stored id 6 selects position 5.
				pickView.setSelection(type - 1);
				
				typePopupWindow.setContentView(view);

				typePopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
				
				pickView.setOnWheelItemSelectedListener(new WheelItemSelectedListener() {

					@Override
					public void onItemSelected(int position, String label) {
						// Turns the position back into an id counted from 1. The label is kept but
						// shown only when the user confirms.
						type = position + 1;
						hkTypeText = label;

					}
				});
				
				cancleTextView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						typePopupWindow.dismiss();
						typePopupWindow = null;
					}
				});
				
				sureTextView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// Save reads this text view, so the method counts as chosen only once it
						// is confirmed here.
						typeTextView.setText(hkTypeText);
						
						typePopupWindow.dismiss();
						typePopupWindow = null;
					}
				});
				
				typeLayout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// 拦截点击，避免关闭弹窗
					}
				});
				
				layout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						typePopupWindow.dismiss();
						typePopupWindow = null;
						
					}
				});
				
				
			}
		});
		
		remindImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Switches alert between "1" (on) and "-1" (off) and keeps isRemindOff and the
				// icon in step.
				if(isRemindOff){
					
					alert = "1";
					remindImageView.setImageResource(R.drawable.write_one_activity_switch_on);
					isRemindOff = false;
				}else{
					
					alert = "-1";
					remindImageView.setImageResource(R.drawable.write_one_activity_switch_off);
					isRemindOff = true;
					
				}
				
			}
		});
		
		iv_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WriteOneActivity.this.finish();
			}
		});
		
	}
	
	//与后台交互
	private void UpData(){
		
		// The logged-in user is read from the "USER" preferences under the "user" key; the phone
		// number identifies the owner of the record.
		SharedPreferencesUtil spf = new SharedPreferencesUtil(context, "USER");
		
		UserEntity userEntity = spf.getObject("user", UserEntity.class);
		
		tel = userEntity.getTel();
		
		RequestParams params = new RequestParams();
		
		// Parameter names are the server field names; every value is sent as a string.
		params.put("Tel", tel);
		params.put("Pingtai", ptName);
		params.put("Chanpin", cpName);
		params.put("Money", tzMoney);
		params.put("Lilv", lilv);
		params.put("Qixian", qixian);
		params.put("Qixiandanwei", qxDw);
		params.put("Qixiriqi", qixiDate);
		params.put("Alert", alert);
		params.put("huankuanriqi", hkDate);
		params.put("Huankuanfangshi", type+"");
		
		String url;
		
		// Edit mode adds the record id and uses the update endpoint; otherwise a new record is
		// added.
		if(isReset){
			params.put("Accid", accid);
			url = updateUrl;
		}else{
			url= addUrl;
		}
		
		HttpUtil.sendHttpByGet(url, params, new AsyncHttpResponseHandler(){
			
			@Override
			public void onSuccess(int arg0, String arg1) {
				super.onSuccess(arg0, arg1);
				
				System.out.println("-------------addJsonResult----------"+arg1);
				
				JSONObject jsonObject = JSONObject.parseObject(arg1);
				
				String str = jsonObject.getString("state");
				
				
				// Only state "1" counts as success. Any other state leaves the screen open with no
				// message.
				if(str.equals("1")){
					
					if(isReset){
						Toast.makeText(context, "修改成功~", Toast.LENGTH_SHORT).show();
						
						// After an edit, reopens the investment log for the platform held in
						// InvestLogActivity.ptName, then finishes this screen.
						Intent intent = new Intent(context,InvestLogActivity.class);
						
						//插值
						intent.putExtra("ptname", InvestLogActivity.ptName);
						
						JumpActivityUtil.JumpActivity(WriteOneActivity.this, intent);
					}else{
						Toast.makeText(context, "添加成功~", Toast.LENGTH_SHORT).show();
					}
				
					WriteOneActivity.this.finish();
				}
				
				
			}

			// A failed request is only logged, and the user sees no message.
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				System.out.println("-------------addErro----------"+arg1);
			}
			
		});
		
	}

	
	
}
