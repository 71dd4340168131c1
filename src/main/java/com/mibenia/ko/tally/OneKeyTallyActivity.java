/*
 * Edits one investment record that arrives as intent extras: platform, product name, annual rate,
 * term with a day or month unit, value date, repayment date, reminder switch and a
 * repayment-method code. onCreate binds the views in initView, which calls initData to fill them
 * from the intent. It then starts a background loop in initBackMoneyData and wires the listeners
 * in initEvent. The loop recomputes the repayment date from the value date plus the term about
 * once a second. Wheel popups pick the repayment method and value date, SearchActivity supplies
 * the platform name, and SaveData validates the fields and hands them back to the caller with
 * result code 200.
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

import com.mibenia.ko.R;
import com.mibenia.ko.find.SearchActivity;
import com.mibenia.ko.util.ActivityManage;
import com.mibenia.ko.util.AppDateUtil;
import com.mibenia.ko.util.CycleWheelView;
import com.mibenia.ko.util.CycleWheelView.WheelItemSelectedListener;
import com.mibenia.ko.util.PullToRefreshLayout;
import com.mibenia.ko.util.PullToRefreshLayout.OnRefreshListener;
import com.mibenia.ko.util.SystemBarUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class OneKeyTallyActivity extends Activity {

	private Context context = this;
	private List<String>types,yearDate,monthDate;
	private PopupWindow typePopupWindow,datePopupWindow;
	private EditText cpEditText,lilvEditText,qxEditText;
	/**
	 * type is the 1-based repayment-method code, so the wheel position is type - 1; the screen
	 * size sets the size of both popups.
	 */
	private int mScreenWidth,mScreenHeight,type;
	private ImageView remindImageView,backImageView,toptImageView;
	/**
	 * isRemindOff mirrors alert: alert is "开" when the reminder is on and "关" when it is off.
	 */
	private boolean isRemindOff = false;
	/**
	 * qixiDate is the value date as dash-separated year, month and day; qxDw is the term unit, "日"
	 * for days and "月" for months.
	 */
	private String alert,month,hkTypeText,ptName = "",cpName = "",lilv="",tzqxString="",qixiDate="",hkDate="",qxDw = "";
	private RadioButton monthRadioButton,dayRadioButton;
	private PullToRefreshLayout ptrl;
	private TextView typeTextView,dateTextView,backTextView,ptnameTextView;
	private RelativeLayout typeLayout,dateLayout;
	private Button saveButton;
	private String qixian,year,day,tel;
	/**
	 * currentMonth and currentDay hold zero-based wheel positions, not calendar numbers.
	 */
	private int currentYear,currentMonth,currentDay;//当期界面滑轮对应的年，月,日
	/**
	 * volatile because the UI thread writes this flag and the worker thread reads it.
	 */
	private volatile boolean isRun = false;
	/**
	 * Created on the main thread, so handleMessage runs where backTextView may be touched.
	 */
	private Handler msgHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.one_key_tally_activity);
		SystemBarUtil.SetStatusColor(OneKeyTallyActivity.this, R.color.app_ui_title_bg_color_384965);
		ActivityManage.getInstance().addActivity(OneKeyTallyActivity.this);
		// initView must run first: it binds the views, sets isRun and loads qixiDate, which the
		// worker thread reads right away; with isRun still false the loop would exit at once.
		initView();
		initBackMoneyData();
		initEvent();
		
	}

	/**
	 * Starts a worker thread that reads the term and value date, adds the term and posts the
	 * result to the handler for display.
	 */
	private void initBackMoneyData() {
		msgHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// 0x123 is the only message code the worker sends.
				if (msg.what == 0x123) {
					backTextView.setText(msg.obj.toString());
				}
			}
			
		};
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Runs until onDestroy clears isRun; the term is re-read from the edit box on each
				// pass, so typing updates the repayment date within about a second.
				while (isRun) {
					qixian = qxEditText.getText().toString().trim();
					System.out.println("---------------running------------");
					if (!qixiDate.equals("") ) {
						// Needs three numeric parts; labels from the date wheel are not
						// zero-padded, which parseInt accepts.
						String time[] = qixiDate.split("-");
						int yearResult = Integer.parseInt(time[0]);
						int monthResult = Integer.parseInt(time[1]);
						int dayResult = Integer.parseInt(time[2]);
						System.out.println("--------time--------"+yearResult+"--"+monthResult+"--"+dayResult);
						// Calendar months are zero-based, so month 3 becomes 2 here.
						Calendar calendar = new GregorianCalendar(yearResult, monthResult - 1, dayResult);
						if (!qixian.equals("")) {
							// For days the term is added as days; for any other unit it is added
							// as months, and Calendar.add clamps an out-of-range day, so one month
							// after the 31st lands on the next month's last day.
							if (qxDw.equals("日")) {
								calendar.add(Calendar.DATE, Integer.parseInt(qixian));
							}else {
								calendar.add(Calendar.MONTH, Integer.parseInt(qixian));
							}
							
							// The result is always zero-padded year-month-day.
							SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
							Message message = new Message();
							message.what = 0x123;
							message.obj = s.format(calendar.getTime());
							// The text is set only through the handler, never from this thread.
							msgHandler.sendMessage(message);
							System.out.println("------format------"+s.format(calendar.getTime()));
						}
					}
					
					// Pause between recomputations.
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * Builds the wheel label lists and copies every intent extra into fields and views; it runs
	 * from initView after the views are bound.
	 */
	private void initData() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
		// Order matters: index + 1 is the method code kept in type and returned as "hkfs".
		String hkTypes[] = {"到期还本付息","按日付款，到期还本","按月付款，到期还本","按季付款，到期还本","等额本息/日","等额本息/月","等额本息/季","按日还本，到期付息","按月还本，到期付息","按季还本，到期付息"};
		types = new ArrayList<String>();
		yearDate = new ArrayList<String>();
		monthDate = new ArrayList<String>();
		for (int i = 0; i < hkTypes.length; i++) {
			types.add(hkTypes[i]);
		}
		// Years 1000 to 4999, so a year's wheel position is year - 1000.
		for (int i = 1000; i < 5000; i++) {
			yearDate.add(i+"年");
		}
		for (int i = 1; i < 13; i++) {
			monthDate.add(i+"月");
		}
		
		Intent getIntent = getIntent();
		ptName = getIntent.getStringExtra("ptname");
		cpName = getIntent.getStringExtra("cpname");
		lilv = getIntent.getStringExtra("nhll");
		tzqxString = getIntent.getStringExtra("tzqx");
		qixiDate = getIntent.getStringExtra("qxrq");
		hkDate = getIntent.getStringExtra("hkrq");
		alert = getIntent.getStringExtra("hktx");
		hkTypeText = getIntent.getStringExtra("hkfs");
		// The incoming code is 1-based, so "3" selects hkTypes[2].
		type = Integer.parseInt(hkTypeText);
		typeTextView.setText(hkTypes[type-1]);
		ptnameTextView.setText(ptName);
		cpEditText.setText(cpName);
		lilvEditText.setText(lilv);
		dateTextView.setText(qixiDate);
		backTextView.setText(hkDate);
		// Any value other than "开" is treated as off.
		if (alert.equals("开")) {
			isRemindOff = false;
			remindImageView.setImageResource(R.drawable.write_one_activity_switch_on);
		}else {
			isRemindOff = true;
			remindImageView.setImageResource(R.drawable.write_one_activity_switch_off);
		}
		
		// A term containing "天" is in days; otherwise "个月" is stripped and months assumed, so
		// "6个月" gives qixian "6" and unit "月". The radio listeners are not attached yet, so qxDw
		// is set here by hand.
		if (tzqxString.contains("天")) {
			dayRadioButton.setChecked(true);
			qixian = tzqxString.replace("天", "");
			qxDw = "日";
		}else {
			monthRadioButton.setChecked(true);
			qixian = tzqxString.replace("个月", "");
			qxDw = "月";
		}
		qxEditText.setText(qixian);
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(context);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The worker stops at its next check, within about one second.
		isRun = false;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 100 carries the chosen platform in "name"; other codes are ignored.
		if (resultCode == 100 ) {
			System.out.println("------fafasf--------"+data.getStringExtra("name"));
			ptnameTextView.setText(data.getStringExtra("name"));
		}
	}
	private void initEvent() {
		// Pulling only finishes the refresh or load-more at once; no data is reloaded.
		ptrl.setOnRefreshListener(new OnRefreshListener() {
			
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				pullToRefreshLayout.refreshFinish(0);
			}
			
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				pullToRefreshLayout.loadmoreFinish(0);
			}
		});
		
		// Each tap flips the switch, updating alert, the icon and isRemindOff together.
		remindImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isRemindOff) {
					alert = "开";
					remindImageView.setImageResource(R.drawable.write_one_activity_switch_on);
					isRemindOff = false; 
				}else {
					alert = "关" ;
					remindImageView.setImageResource(R.drawable.write_one_activity_switch_off);
					isRemindOff = true;
				}
			}
		});
		
		saveButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SaveData();
			}
		});
		
		// Only the button being checked sets the unit; the worker uses the new unit on its next
		// pass.
		dayRadioButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					qxDw = "日";
				}
			}
		});
		
		monthRadioButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					qxDw = "月";
				}
			}
		});
		
		// Opens the search screen in select mode; the pick comes back through onActivityResult.
		toptImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,SearchActivity.class);
				intent.putExtra("msg", "select");
				startActivityForResult(intent,0);
			}
		});
		
		typeLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new popup is built on each tap; at full-screen size its outer layout covers
				// everything around the panel.
				typePopupWindow = new PopupWindow();
				typePopupWindow.setWidth(mScreenWidth);
				typePopupWindow.setHeight(mScreenHeight);
				View view = LayoutInflater.from(context).inflate(R.layout.write_one_activity_type_window, null);
				
				CycleWheelView pickView = (CycleWheelView) view.findViewById(R.id.write_one_activity_type_window_type);
				LinearLayout layout = (LinearLayout) view.findViewById(R.id.write_one_activity_type_layout);
				LinearLayout typeLayout = (LinearLayout) view.findViewById(R.id.write_one_activity_really_type_layout);
				TextView cancleTextView = (TextView) view.findViewById(R.id.write_one_activity_type_cancle_text);
				TextView sureTextView = (TextView) view.findViewById(R.id.write_one_activity_type_sure_text);
				pickView.setLabels(types);
				// Converts the 1-based code to a wheel position.
				pickView.setSelection(type-1);
				typePopupWindow.setContentView(view);
				typePopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
				
				pickView.setOnWheelItemSelectedListener(new WheelItemSelectedListener() {

					@Override
					public void onItemSelected(int position, String label) {
						// Position 0 gives code 1; the label is shown only when the user confirms.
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
						typeTextView.setText(hkTypeText);
						typePopupWindow.dismiss();
						typePopupWindow = null;
					}
				});
				
				// The inner panel swallows taps so they do not reach the outer layout, which
				// dismisses.
				typeLayout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// consume clicks on the panel so the popup stays open
					}
				});
				
				// A tap outside the panel closes the popup without confirming.
				layout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						typePopupWindow.dismiss();
						typePopupWindow = null;
					}
				});
				
			}
		});
		
		dateLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Built anew on each tap, like the type popup.
				datePopupWindow = new PopupWindow();
				datePopupWindow.setWidth(mScreenWidth);
				datePopupWindow.setHeight(mScreenHeight);
				View view = LayoutInflater.from(context).inflate(R.layout.write_one_activity_date_window, null);
				
				final CycleWheelView yearPickView = (CycleWheelView)view.findViewById(R.id.write_one_activity_date_window_year);
				final CycleWheelView monthPickView = (CycleWheelView)view.findViewById(R.id.write_one_activity_date_window_month);
				final CycleWheelView dayPickView = (CycleWheelView)view.findViewById(R.id.write_one_activity_date_window_day);
				LinearLayout layout = (LinearLayout) view.findViewById(R.id.write_one_activity_date_root_layout);
				LinearLayout dateLayout = (LinearLayout) view.findViewById(R.id.write_one_activity_really_date_layout);
				TextView cancleTextView  = (TextView) view.findViewById(R.id.write_one_activity_date_cancle_text);
				TextView sureTextView = (TextView) view.findViewById(R.id.write_one_activity_date_sure_text);
				
				yearPickView.setLabels(yearDate);
				monthPickView.setLabels(monthDate);
				monthPickView.setCycleEnable(true);
				// Seeds the wheels from the current value date, which must have three numeric
				// parts.
				String dates[] = qixiDate.split("-");
				currentYear = Integer.parseInt(dates[0]);
				currentMonth = Integer.parseInt(dates[1]) -1;
				currentDay = Integer.parseInt(dates[2])-1;
				// start from the shown date so wheels left untouched keep their value
				year = dates[0] + "-";
				month = dates[1] + "-";
				day = dates[2];
				// The day labels depend on both year and month, so they are built after both are
				// known.
				dayPickView.setLabels(AppDateUtil.getDaysByYearMonth(currentYear, currentMonth));
				dayPickView.setCycleEnable(true);
				
				// Offset matches yearDate starting at 1000.
				yearPickView.setSelection(currentYear - 1000);
				monthPickView.setSelection(currentMonth);
				dayPickView.setSelection(currentDay);
				
				yearPickView.setOnWheelItemSelectedListener(new WheelItemSelectedListener() {
					
					@Override
					public void onItemSelected(int position, String label) {
						// A label "N年" becomes "N-", ready for concatenation.
						year = label.replace("年", "-");
						currentYear = position+1000;
						System.out.println("-----yearaswrdf--------"+position);
						// Rebuilds the day list for the new year, since February's length changes
						// in leap years, then restores the previous day position.
						dayPickView.setLabels(AppDateUtil.getDaysByYearMonth(currentYear, currentMonth));
						dayPickView.setSelection(currentDay);
					}
				});
				
				monthPickView.setOnWheelItemSelectedListener(new WheelItemSelectedListener() {
					
					@Override
					public void onItemSelected(int position, String label) {
						// The month label keeps no zero padding, so "3月" becomes "3-".
						month = label.replace("月", "-");
						currentMonth = position;
						dayPickView.setLabels(AppDateUtil.getDaysByYearMonth(currentYear, currentMonth));
						dayPickView.setSelection(currentDay);
						System.out.println("-----monthada--------"+position);
					}
				});
				
				dayPickView.setOnWheelItemSelectedListener(new WheelItemSelectedListener() {
					
					@Override
					public void onItemSelected(int position, String label) {
						// Only the number stays, with no trailing dash, since it ends the date.
						day = label.replace("日", "");
						currentDay = position;
					}
				});
				
				datePopupWindow.setContentView(view);
				datePopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
				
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
						// year and month already end in "-", giving a "y-m-d" string that the
						// worker and the next popup both split on "-".
						qixiDate = year+month+day;
						dateTextView.setText(qixiDate);
						datePopupWindow.dismiss();
						datePopupWindow = null;
					}
				});
				
				dateLayout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// consume clicks on the panel so the popup stays open
					}
				});
				
				layout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						datePopupWindow.dismiss();
						datePopupWindow = null;
					}
				});
			}
		});
		// Leaves without setting a result, so nothing is sent back.
		backImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}

	/**
	 * Reads the current view text into the fields, then checks them in order; the first failing
	 * check shows a toast and nothing is returned.
	 */
	private void SaveData() {
		ptName = ptnameTextView.getText().toString().trim();
		cpName = cpEditText.getText().toString().trim();
		lilv = lilvEditText.getText().toString().trim();
		qixian = qxEditText.getText().toString().trim();
		hkDate = backTextView.getText().toString().trim();
		hkTypeText = typeTextView.getText().toString().trim();
		
		if (ptName.equals("") || ptName.length() == 0) {
			Toast.makeText(context, "请选择平台", Toast.LENGTH_SHORT).show();
			return;
		}else if (cpName.equals("") || cpName.length() == 0) {
			Toast.makeText(context, "请输入产品名称", Toast.LENGTH_SHORT).show();
			return;
		}else if (lilv.equals("") || lilv.length() == 0) {
			Toast.makeText(context, "请输入年化利率", Toast.LENGTH_SHORT).show();
			return;
		}else {
			// The rate is floored before comparing, so "50.9" passes and "51" fails; a lone "." is
			// rejected because it does not parse.
			if (lilv.equals(".") || Math.floor(Float.parseFloat(lilv))>50) {
				Toast.makeText(context, "利率非法，正确范围0~50", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		
		// From here an else-if chain shows one message; only the final branch saves.
		if (qixian.equals("") || qixian.length() == 0) {
			Toast.makeText(context, "请填写投资期限", Toast.LENGTH_SHORT).show();
		}else if (qixiDate.equals("") || qixiDate.length() == 0) {
			Toast.makeText(context, "请选择起息日期", Toast.LENGTH_SHORT).show();
		}else if (hkDate.equals("") || hkDate.length() == 0) {
			Toast.makeText(context, "请填写回款日期", Toast.LENGTH_SHORT).show();
		}else if (AppDateUtil.IsDateFormat(hkDate) == false) {
			Toast.makeText(context, "回款日期格式不正确", Toast.LENGTH_SHORT).show();
		}else if (hkTypeText.equals("")|| hkTypeText.length() == 0) {
			Toast.makeText(context, "请选择还款方式", Toast.LENGTH_SHORT).show();
		}else {
			Intent intent = new Intent();
			intent.putExtra("ptname", ptName);
			intent.putExtra("cpname", cpName);
			intent.putExtra("nhll", lilv);
			// The term goes back as the bare number with its unit in "qxdw", unlike the combined
			// text such as "6个月" that came in.
			intent.putExtra("tzqx", qixian);
			intent.putExtra("qxdw", qxDw);

			intent.putExtra("qxrq", qixiDate);
			intent.putExtra("hkrq", hkDate);
			intent.putExtra("hktx", alert);
			// The code goes back as a string, still 1-based.
			intent.putExtra("hkfs", ""+type);
			
			// Result code 200 tells the caller the edit was saved.
			setResult(200, intent);
			Toast.makeText(context, "修改成功~", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	private void initView() {
		// Set before anything else so the loop started after initView keeps running.
		isRun = true;
		ptrl = (PullToRefreshLayout) findViewById(R.id.one_key_tally_activity_refresh_view);
		remindImageView = (ImageView) findViewById(R.id.one_key_tally_activity_remind_image);
		monthRadioButton = (RadioButton) findViewById(R.id.one_key_tally_activity_radio_month);
		dayRadioButton = (RadioButton) findViewById(R.id.one_key_tally_activity_radio_day);
		dateLayout = (RelativeLayout) findViewById(R.id.one_key_tally_acticvity_select_date_layout);
		typeLayout = (RelativeLayout) findViewById(R.id.one_key_tally_acticvity_select_type_layout);
		toptImageView = (ImageView) findViewById(R.id.one_key_tally_activity_to_pt_icon);
		ptnameTextView = (TextView) findViewById(R.id.one_key_tally_activity_pt_name);
		backTextView = (TextView) findViewById(R.id.one_key_tally_activity_back_date_text);
		typeTextView = (TextView) findViewById(R.id.one_key_tally_acticvity_type_text);
		dateTextView = (TextView) findViewById(R.id.one_key_tally_acticvity_date_text);
		backImageView = (ImageView) findViewById(R.id.one_key_tally_activity_iv_back);
		cpEditText = (EditText) findViewById(R.id.one_key_tally_activity_cp_name_edit);
		lilvEditText = (EditText) findViewById(R.id.one_key_tally_activity_lilv_edit);
		qxEditText = (EditText) findViewById(R.id.one_key_tally_activity_qx_edit);
		saveButton = (Button) findViewById(R.id.one_key_tally_acticvity_save_button);
		
		// Runs last, once every view it fills is bound.
		initData();
		
	}
}
