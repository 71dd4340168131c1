/*
 * An add-or-edit form for a tally record, whose mode comes from the intent's "msg" extra: ""
 * starts a blank form dated today, "reset" edits the TallyRecordEntity passed as "info", and
 * "data" prefills from a passed record but dates it today. initView (which calls initData) must
 * run before initEvent and initBackMoneyData, because the listeners and the background thread read
 * the views and fields it sets. A worker thread recomputes the hkrq date every second from qxrq
 * plus tzqx in the unit held in qxdwString. It posts the result to a main-thread Handler, which
 * also switches reminders off once that date is due. Wheel popups and toggle views write shared
 * fields (hkType, isDay, qxdwString, alarmString, isRemindOff) that the save handler reads. Save
 * validates the form, sends a GET to the add or update URL, and on state "1" schedules a JPush
 * local notification before finishing.
 */
package com.mibenia.ko.tally;

import android.annotation.SuppressLint;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushLocalNotification;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mibenia.ko.LoginActivity;
import com.mibenia.ko.R;
import com.mibenia.ko.entity.TallyEntity;
import com.mibenia.ko.entity.TallyRecordEntity;
import com.mibenia.ko.entity.UserEntity;
import com.mibenia.ko.find.SearchActivity;
import com.mibenia.ko.find.SelectMarkActivity;
import com.mibenia.ko.util.ActivityManage;
import com.mibenia.ko.util.AppDateUtil;
import com.mibenia.ko.util.CycleWheelView;
import com.mibenia.ko.util.CycleWheelView.WheelItemSelectedListener;
import com.mibenia.ko.util.FormatDateUtil;
import com.mibenia.ko.util.HttpUtil;
import com.mibenia.ko.util.IsLoginUtil;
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
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class TallyActivity extends Activity {

	/**
	 * Used as the Context for toasts, intents, inflaters and resources in the anonymous listeners
	 * below.
	 */
	private Context context = TallyActivity.this;

	/**
	 * The save handler picks updateUrl when intentMsg is "reset" and addTallyUrl otherwise.
	 */
	private String addTallyUrl = HttpUtil.URL + "addAccounts";// 添加账单
	private String updateUrl = HttpUtil.URL + "updateAccounts";// 更新账单信息

	/**
	 * 初始化View
	 */
	private PullToRefreshLayout ptrl;
	private ImageView selectCpImageView, backImageView;
	private Button saveButton;
	private TextView ptnameTextView, hkrqTextView, hkfsTextView,
			qxrqTextView, monthTextView, dayTextView, yesTextView, noTextView,
			jxqTextView;
	private EditText cpnameEditText, tzqxEditText, nhsyEditText, tzbjEditText,
			tzjlEditText, ewjlEditText, bzEditText;
	private RelativeLayout ptLayout, selectTypeLayout, selectDataLayout;
	private LinearLayout jxqDetailsLayout;

	// 时间PopupWindow--start
	private PopupWindow datePopupWindow;
	/**
	 * Filled once in initView from the default display; both popups are sized to the full screen
	 * with these values.
	 */
	private int mScreenWidth, mScreenHeight;
	/**
	 * yearDate holds labels for the years 1000 to 4999, so the wheel index of a year is year -
	 * 1000 (year 1005 sits at index 5); monthDate holds 1 to 12, so index = month - 1.
	 */
	private List<String> yearDate, monthDate;
	/**
	 * Set only by the wheel listeners, as label fragments ending in "-" for year and month; the
	 * date popup's confirm button concatenates them.
	 */
	private String year, month, day;
	/**
	 * currentMonth and currentDay are zero-based wheel indexes, not calendar values: the 7th day
	 * is stored as 6.
	 */
	private int currentYear, currentMonth, currentDay;
	// 时间PopupWindow--end

	// 付款方式PopupWindow--start
	private PopupWindow typePopupWindow;
	private List<String> types;
	private String hkfsString;
	/**
	 * Always read back through TallyEntity.Type[hkType - 11], so it must stay in the range 11 to
	 * 11 + Type.length - 1; 13 is the fallback used throughout.
	 */
	private int hkType;// TallyEntry.Type--获取正确的数字索引
	// 付款方式PopupWindow--end

	private boolean isDay;// 付款方式标记--选择按月还是按天(true按天false按月)、初始化为false按月
	private boolean isRemindOff;// 提醒标记--不提醒(true)、提醒(false)、初始化为false提醒
	private boolean isJxqShow;// 加息圈信息展开--展开(true)、收缩(false)
	/**
	 * alarmString is sent as the "Alert" parameter and holds "1" or "-1"; a local notification is
	 * added after saving only when it is "1".
	 */
	private String oldRemindId, remindId, alarmString;// oldRemindId:修改时判断是否有相同remindId,若有删除原有的
														// alarmString
														// ="1"是点击提醒
	private volatile boolean isRun, isClickable;// isRun:回款日期计算线程运行标记 isClickable:提醒是否可选
	private String ptnameString, cpnameString, tzbjString, nhsyString,
			qxrqString, tzqxString, hkrqString, tzjlString, ewjlString,
			bzString;// 用户信息参数

	private String tel, accid;// tel:用户手机号 accid:账单id

	// 传值
	private String intentMsg, qxdwString;
	/**
	 * Replaced by the intent's "info" extra in the "reset" and "data" modes and by the result
	 * extra in onActivityResult; the save path reads its accid in "reset" mode.
	 */
	private TallyRecordEntity recordEntity;

	/**
	 * Receives code 291 from the background thread; because it is created in onCreate, its
	 * handleMessage runs on the main thread and can touch views.
	 */
	private Handler msgHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tally_activity);

		// 设置状态栏颜色
		SystemBarUtil.SetStatusColor(TallyActivity.this,
				R.color.app_ui_title_bg_color_384965);
		// Activity堆栈管理
		ActivityManage.getInstance().addActivity(this);
		// initView sets intentMsg and calls initData, which initEvent and initBackMoneyData depend
		// on.
		initView();
		initEvent();
		initBackMoneyData();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Only keeps the flag true; it does not start another date thread, since initBackMoneyData
		// runs once from onCreate.
		isRun = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The date thread checks this flag at the top of each loop, so it exits within about one
		// sleep interval after destruction.
		isRun = false;// 停止回款日期计算线程
	}

	/**
	 * 每秒根据起息日期和投资期限计算回款日期
	 */
	private void initBackMoneyData() {

		msgHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Only code 291, posted by the thread below, is handled; msg.obj is the computed
				// date in yyyy-MM-dd form.
				if (msg.what == 291) {
					hkrqTextView.setText(msg.obj.toString());
					// A due date forces the "no reminder" state: alarmString "-1", isRemindOff
					// true, the no-view highlighted, and isClickable false so the yes-view only
					// shows a toast.
					if (AppDateUtil.DateIsDue(msg.obj.toString())) {
						isClickable = false;
						isRemindOff = true;
						alarmString = "-1";
						noTextView
								.setTextColor(getResources()
										.getColor(R.color.app_color_white));
						yesTextView.setTextColor(getResources().getColor(
								R.color.app_ui_red_color_fb5959));
						yesTextView.setBackgroundResource(R.color.app_color_transparency);
						noTextView
								.setBackgroundResource(R.drawable.tally_activity_red_right_bg);
					}else {
						// A date that is not due only re-enables the yes-view; it does not switch
						// the reminder back on by itself.
						isClickable = true;
					}
				}
			}
		};

		new Thread(new Runnable() {

			@Override
			public void run() {
				// Polls once per second for as long as isRun stays true, picking up edits to the
				// start date or the term without any text listeners.
				while (isRun) {
					qxrqString = qxrqTextView.getText().toString().trim();
					tzqxString = tzqxEditText.getText().toString().trim();
					System.out
							.println("---------------running------------"
									+ qxrqString);
					// The start date text is split on "-" into year, month and day; the month is
					// reduced by 1 because GregorianCalendar months are zero-based.
					if (!qxrqString.equals("")) {

						String[] dateString = qxrqString.split("-");

						int backYear = Integer.parseInt(dateString[0]);
						int backMonth = Integer.parseInt(dateString[1]);
						int backDay = Integer.parseInt(dateString[2]);

						Calendar calendar = new GregorianCalendar(backYear,
								backMonth - 1, backDay);

						// Nothing is posted while the term is empty. Example: a term of "3" adds 3
						// days to the start date when qxdwString is "日", and 3 months for any
						// other unit.
						if (!tzqxString.equals("")) {
							if (qxdwString.equals("日")) {
								calendar.add(Calendar.DATE,
										Integer.parseInt(tzqxString));
							} else {
								calendar.add(Calendar.MONTH,
										Integer.parseInt(tzqxString));
							}
							SimpleDateFormat format = new SimpleDateFormat(
									"yyyy-MM-dd");

							Message msg = new Message();
							msg.what = 291;
							msg.obj = format.format(calendar.getTime());
							msgHandler.sendMessage(msg);
						}
					}
					try {
						// Sets the one-second polling interval; an interrupt is only printed, and
						// the loop then continues while isRun holds.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();

	}

	/**
	 * 初始化空间
	 */
	private void initView() {

		// This mode string ("", "reset" or "data") decides what initData loads, how the date popup
		// is preset, and which URL the save uses.
		intentMsg = getIntent().getStringExtra("msg");
		isRun = true;
		isJxqShow = false;
		isClickable = true;
		recordEntity = new TallyRecordEntity();
		// 获取手机尺寸
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;

		ptrl = ((PullToRefreshLayout) findViewById(R.id.tally_activity_refresh_view));
		selectCpImageView = (ImageView) findViewById(R.id.tally_activity_select_cp_icon);
		saveButton = (Button) findViewById(R.id.tally_activity_save_button);
		ptnameTextView = (TextView) findViewById(R.id.tally_activity_ptname_text);
		hkrqTextView = (TextView) findViewById(R.id.tally_activity_hkrq_text);
		ptLayout = (RelativeLayout) findViewById(R.id.tally_activity_ptname_layout);
		cpnameEditText = (EditText) findViewById(R.id.tally_activity_cpname_edit);
		tzqxEditText = (EditText) findViewById(R.id.tally_activity_tzqx_edit);
		nhsyEditText = (EditText) findViewById(R.id.tally_activity_nhsy_edit);
		tzbjEditText = (EditText) findViewById(R.id.tally_activity_tzbj_edit);
		tzjlEditText = (EditText) findViewById(R.id.tally_activity_tzjl_edit);
		ewjlEditText = (EditText) findViewById(R.id.tally_activity_ewjl_edit);
		bzEditText = (EditText) findViewById(R.id.tally_activity_bz_edit);
		hkfsTextView = (TextView) findViewById(R.id.tally_activity_type_text);
		qxrqTextView = (TextView) findViewById(R.id.tally_activity_qxrq_text);
		selectTypeLayout = (RelativeLayout) findViewById(R.id.tally_activity_select_type_layout);
		selectDataLayout = (RelativeLayout) findViewById(R.id.tally_activity_select_data_layout);
		backImageView = (ImageView) findViewById(R.id.tally_activity_iv_back);
		monthTextView = (TextView) findViewById(R.id.tally_activity_month_text);
		dayTextView = (TextView) findViewById(R.id.tally_activity_day_text);
		yesTextView = (TextView) findViewById(R.id.tally_activity_remind_yes_text);
		noTextView = (TextView) findViewById(R.id.tally_activity_remind_no_text);
		jxqTextView = (TextView) findViewById(R.id.tally_activity_jxq_text);
		jxqDetailsLayout = (LinearLayout) findViewById(R.id.tally_activity_jxq_details_layout);

		yearDate = new ArrayList<String>();
		monthDate = new ArrayList<String>();
		// Builds 4000 year labels (1000 to 4999) so that wheel index = year - 1000.
		for (int i = 1000; i < 5000; i++) {
			yearDate.add(i + "年");
		}
		for (int i = 1; i < 13; i++) {
			monthDate.add(i + "月");// 一年的月份
		}
		initData();

	}

	/**
	 * 数据结果初始化
	 */
	private void initData() {

		// Blank form: monthly unit, type 13, reminder on, start date set to today.
		if (intentMsg.equals("")) {
			isDay = false;
			hkType = 13;//默认到期一次还本付息
			qxdwString = "月";
			isRemindOff = false;
			alarmString = "1";

			// 设定当前时间
			Calendar c = Calendar.getInstance();
			int currentYear = c.get(Calendar.YEAR);
			int currentMonth = c.get(Calendar.MONTH);
			int currentDay = c.get(Calendar.DAY_OF_MONTH);
			// Built without zero padding (for example "1005-3-7"), then passed to
			// FormatDateUtil.formatString with the yyyy-MM-dd pattern before it is shown.
			qxrqString = currentYear + "-" + (currentMonth + 1) + "-"
					+ currentDay;
			qxrqTextView.setText(FormatDateUtil.formatString(qxrqString,
					"yyyy-MM-dd"));

		} else if (intentMsg.equals("reset")) {// 修改更新数据
			// Edit mode: every field is loaded from the passed record, and its accid and schedule
			// id are kept for the update.
			recordEntity = (TallyRecordEntity) getIntent().getSerializableExtra(
					"info");
			accid = recordEntity.getAccid();
			// Kept so that a successful save can remove the local notification scheduled under
			// this id before adding the new one.
			oldRemindId = recordEntity.getSchedulesid();
			ptnameTextView.setText(recordEntity.getPingtai());
			cpnameEditText.setText(recordEntity.getChanpin());
			tzbjEditText.setText(recordEntity.getMoney());
			nhsyEditText.setText(recordEntity.getLilv());
			tzqxEditText.setText(recordEntity.getQixian());
			qxrqTextView.setText(recordEntity.getQixiriqi());
			qxdwString = recordEntity.getQixiandanwei();
			alarmString = recordEntity.getAlert();
			// The stored type is parsed without a fallback here, unlike the "data" branch and
			// onActivityResult.
			hkType = Integer.parseInt(recordEntity.getHuankuanfangshi().trim());
			// Reproduces the yes/no toggle styling that the two remind listeners apply, so the
			// screen starts in the stored reminder state.
			if (alarmString.equals("1")) {
				isRemindOff = false;
				noTextView.setTextColor(getResources().getColor(
						R.color.app_ui_red_color_fb5959));
				yesTextView.setTextColor(getResources().getColor(
						R.color.app_color_white));
				yesTextView
						.setBackgroundResource(R.drawable.tally_activity_red_left_bg);
				noTextView
						.setBackgroundResource(R.color.app_color_transparency);
			} else {
				isRemindOff = true;
				noTextView.setTextColor(getResources().getColor(
						R.color.app_color_white));
				yesTextView.setTextColor(getResources().getColor(
						R.color.app_ui_red_color_fb5959));
				yesTextView.setBackgroundResource(R.color.app_color_transparency);
				noTextView
						.setBackgroundResource(R.drawable.tally_activity_red_right_bg);
			}
			// A day unit only allows types 13 and 15 (the day popup offers just those two), so 11,
			// 12 and 14 fall back to 13; a month unit does not allow 15, which falls back to 13.
			if (qxdwString.equals("日")) {
				if (hkType == 11
						|| hkType == 12
						|| hkType == 14) {
					hkType = 13;
				}
				dayTextView.setTextColor(getResources().getColor(
						R.color.app_color_white));
				monthTextView.setTextColor(getResources().getColor(
						R.color.app_color_green));
				dayTextView
						.setBackgroundResource(R.drawable.tally_activity_green_right_bg);
				monthTextView
						.setBackgroundResource(R.color.app_color_transparency);
				isDay = true;
			} else {
				if (hkType == 15) {
					hkType = 13;
				}
				dayTextView.setTextColor(getResources().getColor(
						R.color.app_color_green));
				monthTextView.setTextColor(getResources().getColor(
						R.color.app_color_white));
				dayTextView.setBackgroundResource(R.color.app_color_transparency);
				monthTextView
						.setBackgroundResource(R.drawable.tally_activity_green_left_bg);
				isDay = false;
			}
			// Both qxrqString and the view get the record's start date as it is, without the
			// formatting applied to today's date in the other modes.
			qxrqString = recordEntity.getQixiriqi();
			qxrqTextView.setText(qxrqString);
			// Fills the type label from the normalised hkType; the save handler later maps this
			// text back to a number.
			hkfsString = TallyEntity.Type[hkType - 11];
			hkfsTextView.setText(hkfsString);
			tzjlEditText.setText(recordEntity.getJxllString());
			ewjlEditText.setText(recordEntity.getJxjeString());
		} else if (intentMsg.equals("data")) {
			isRemindOff = false;
			alarmString = "1";
			recordEntity = (TallyRecordEntity) getIntent().getSerializableExtra(
					"info");
			ptnameTextView.setText(recordEntity.getPingtai());
			cpnameEditText.setText(recordEntity.getChanpin());
			nhsyEditText.setText(recordEntity.getLilv());
			int type = 13;// 用来记录type类型

			// A parse failure or a value below 11 leaves type at 13.
			try {
				type = Integer.parseInt(recordEntity.getHuankuanfangshi()
						.trim());
				if (type < 11) {
					type = 13;
				}
			} catch (Exception e) {
			}

			// 设定当前时间
			Calendar c = Calendar.getInstance();
			int currentYear = c.get(Calendar.YEAR);
			int currentMonth = c.get(Calendar.MONTH);
			int currentDay = c.get(Calendar.DAY_OF_MONTH);
			qxrqString = currentYear + "-" + (currentMonth + 1) + "-"
					+ currentDay;
			qxrqTextView.setText(FormatDateUtil.formatString(qxrqString,
					"yyyy-MM-dd"));

			// 判断天数或者月数
			String qxString = recordEntity.getQixian();
			// The record's term text carries its unit: "30天" becomes the term "30" with unit "日",
			// and "6个月" becomes "6" with unit "月".
			if (qxString.contains("天")) {
				if (type == 11
						|| type == 12
						|| type == 14) {
					type = 13;
				}
				tzqxString = qxString.replace("天", "");
				qxdwString = "日";

				dayTextView.setTextColor(getResources().getColor(
						R.color.app_color_white));
				monthTextView.setTextColor(getResources().getColor(
						R.color.app_color_green));
				dayTextView
						.setBackgroundResource(R.drawable.tally_activity_green_right_bg);
				monthTextView
						.setBackgroundResource(R.color.app_color_transparency);
				isDay = true;
			} else {// 月
				if (type == 15) {
					type = 13;
				}
				qxdwString = "月";
				tzqxString = qxString.replace("个月", "");
				dayTextView.setTextColor(getResources().getColor(
						R.color.app_color_green));
				monthTextView.setTextColor(getResources().getColor(
						R.color.app_color_white));
				dayTextView.setBackgroundResource(R.color.app_color_transparency);
				monthTextView
						.setBackgroundResource(R.drawable.tally_activity_green_left_bg);
				isDay = false;
			}
			// The label is set twice, first from type and then from hkType after the assignment;
			// both writes show the same string.
			hkfsTextView.setText(TallyEntity.Type[type
					- 11]);
			hkType = type;
			hkfsString = TallyEntity.Type[hkType - 11];
			hkfsTextView.setText(hkfsString);
			tzqxEditText.setText(tzqxString);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 200 carries a TallyRecordEntity under "info". It reloads product, rate, term,
		// unit and type, resets the start date to today and switches the reminder on.
		if (resultCode == 200) {
			isRemindOff = false;
			alarmString = "1";
			recordEntity = (TallyRecordEntity) data.getSerializableExtra("info");
			if (intentMsg.equals("reset")) {
				// In edit mode the incoming record has no accid of its own, so the edited record's
				// id is copied in for the later update call.
				recordEntity.setAccid(accid);
			}
			cpnameEditText.setText(recordEntity.getChanpin());
			nhsyEditText.setText(recordEntity.getLilv());
			// 设定当前时间
			Calendar c = Calendar.getInstance();
			int currentYear = c.get(Calendar.YEAR);
			int currentMonth = c.get(Calendar.MONTH);
			int currentDay = c.get(Calendar.DAY_OF_MONTH);
			qxrqString = currentYear + "-" + (currentMonth + 1) + "-"
					+ currentDay;
			qxrqTextView.setText(FormatDateUtil.formatString(qxrqString,
					"yyyy-MM-dd"));
			// 判断天数或者月数
			String qxString = recordEntity.getQixian();
			int type = 13;
			try {
				type = Integer.parseInt(recordEntity.getHuankuanfangshi()
						.trim());
			} catch (Exception e) {
			}
			// Unlike initData, this check runs outside the try, so an unparsable value also ends
			// up at 13 through the initial value.
			if (type < 11) {
				type = 13;
			}

			if (qxString.contains("天")) {
				// In this branch a day unit keeps only types 15 and 13, and any other value,
				// including ones above 15, becomes 13.
				if (type != 15 && type != 13) {
					type = 13;
				}
				tzqxString = qxString.replace("天", "");
				qxdwString = "日";

				dayTextView.setTextColor(getResources().getColor(
						R.color.app_color_white));
				monthTextView.setTextColor(getResources().getColor(
						R.color.app_color_green));
				dayTextView
						.setBackgroundResource(R.drawable.tally_activity_green_right_bg);
				monthTextView
						.setBackgroundResource(R.color.app_color_transparency);
				isDay = true;
			} else {// 月
				if (type == 15) {
					type = 13;
				}
				qxdwString = "月";
				tzqxString = qxString.replace("个月", "");
				dayTextView.setTextColor(getResources().getColor(
						R.color.app_color_green));
				monthTextView.setTextColor(getResources().getColor(
						R.color.app_color_white));
				dayTextView.setBackgroundResource(R.color.app_color_transparency);
				monthTextView
						.setBackgroundResource(R.drawable.tally_activity_green_left_bg);
				isDay = false;
			}
			hkfsTextView.setText(TallyEntity.Type[type
					- 11]);
			hkType = type;
			hkfsString = TallyEntity.Type[hkType - 11];
			hkfsTextView.setText(hkfsString);
			tzqxEditText.setText(tzqxString);
		}
		// Result 100 only replaces the platform name, which the product picker needs before it can
		// open.
		if (resultCode == 100) {
			ptnameTextView.setText(data.getStringExtra("name"));
		}
	}

	/**
	 * 加载点击事件
	 */
	private void initEvent() {

		// Pull to refresh and load more are acknowledged at once with code 0; no data is reloaded.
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
		// 选择平台点击事件
		ptLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both pickers are started with request code 0; onActivityResult tells their
				// results apart only by resultCode.
				Intent intent = new Intent(context, SearchActivity.class);
				intent.putExtra("msg", "select");
				startActivityForResult(intent, 0);
			}
		});
		// 选择产品点击事件
		selectCpImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ptnameString = ptnameTextView.getText().toString().trim();
				// The product picker is keyed by platform name, so it stays closed until a
				// platform has been chosen.
				if (ptnameString.equals("")) {
					Toast.makeText(context, "请先选择一个平台", Toast.LENGTH_SHORT)
							.show();
				} else {// 跳转到SelectMarkActivity
					Intent intent = new Intent(context,
							SelectMarkActivity.class);
					intent.putExtra("name", ptnameString);
					startActivityForResult(intent, 0);
				}
			}
		});
		/**
		 * 选择时间PopUpWindow
		 */
		selectDataLayout.setOnClickListener(new OnClickListener() {
			@SuppressLint("InflateParams")
			@Override
			public void onClick(View v) {
				// A new full-screen popup is built on each tap, and every dismiss path sets the
				// field back to null.
				datePopupWindow = new PopupWindow();
				datePopupWindow
						.setWidth(mScreenWidth);
				datePopupWindow.setHeight(mScreenHeight);
				LayoutInflater inflater = LayoutInflater.from(context);
				View view = inflater.inflate(
						R.layout.write_one_activity_date_window, null);
				CycleWheelView yearPickView = (CycleWheelView) view
						.findViewById(R.id.write_one_activity_date_window_year);
				CycleWheelView monthPickView = (CycleWheelView) view
						.findViewById(R.id.write_one_activity_date_window_month);
				final CycleWheelView dayPickView = (CycleWheelView) view
						.findViewById(R.id.write_one_activity_date_window_day);
				LinearLayout layout = (LinearLayout) view
						.findViewById(R.id.write_one_activity_date_root_layout);
				LinearLayout dateLayout = (LinearLayout) view
						.findViewById(R.id.write_one_activity_really_date_layout);
				TextView cancleTextView = (TextView) view
						.findViewById(R.id.write_one_activity_date_cancle_text);
				TextView sureTextView = (TextView) view
						.findViewById(R.id.write_one_activity_date_sure_text);

				yearPickView.setLabels(yearDate);
				monthPickView.setLabels(monthDate);
				monthPickView.setCycleEnable(true);

				// In the "reset" and "data" modes the wheels start from qxrqString; the day is
				// stored as a zero-based index, so day 7 becomes index 6.
				if (!intentMsg.equals("")) {// reset
					String[] dateString = qxrqString.split("-");

					currentYear = Integer.parseInt(dateString[0]);
					currentMonth = Integer.parseInt(dateString[1]) - 1;
					currentDay = Integer.parseInt(dateString[2]) - 1;

					// Day labels depend on the year and month, so they are built only after
					// currentYear and currentMonth are known.
					dayPickView.setLabels(AppDateUtil.getDaysByYearMonth(
							currentYear, currentMonth));

					// Turns the year into its wheel index: for example 1005 - 1000 gives 5.
					yearPickView.setSelection(currentYear - 1000);// 定义当前年
					monthPickView.setSelection(currentMonth);// 定义当前月

					dayPickView.setCycleEnable(true);
					dayPickView.setSelection(currentDay);
				} else {// add
						// 设定当前时间
					Calendar c = Calendar.getInstance();
					currentYear = c.get(Calendar.YEAR);
					currentMonth = c.get(Calendar.MONTH);
					currentDay = c.get(Calendar.DAY_OF_MONTH) - 1;

					dayPickView.setLabels(AppDateUtil.getDaysByYearMonth(
							currentYear, currentMonth));

					yearPickView.setSelection(currentYear - 1000);// 定义当前年
					monthPickView.setSelection(currentMonth);// 定义当前月

					dayPickView.setCycleEnable(true);
					dayPickView.setSelection(currentDay);
				}

				yearPickView
						.setOnWheelItemSelectedListener(new WheelItemSelectedListener() {

							@Override
							public void onItemSelected(int position, String label) {
								// A label such as "1005年" becomes "1005-". The day wheel is then
								// rebuilt for the new year and month and set back to the same day
								// index.
								year = label.replace("年", "-");
								currentYear = position + 1000;
								dayPickView.setLabels(AppDateUtil
										.getDaysByYearMonth(currentYear,
												currentMonth));
								dayPickView.setSelection(currentDay);
							}
						});
				monthPickView
						.setOnWheelItemSelectedListener(new WheelItemSelectedListener() {

							@Override
							public void onItemSelected(int position, String label) {
								// The month label "3月" becomes "3-", and the position is kept as
								// the zero-based month for the day-label rebuild.
								month = label.replace("月", "-");
								currentMonth = position;
								dayPickView.setLabels(AppDateUtil
										.getDaysByYearMonth(currentYear,
												currentMonth));
								dayPickView.setSelection(currentDay);
							}
						});
				dayPickView
						.setOnWheelItemSelectedListener(new WheelItemSelectedListener() {

							@Override
							public void onItemSelected(int position, String label) {
								// Strips the "日" suffix from the label; the position becomes the
								// new zero-based day index.
								day = label.replace("日", "");
								currentDay = position;
							}
						});
				// 添加到popupWindow显示
				datePopupWindow.setContentView(view);
				// 把整个布局添加给系统，让popupWindow在相对布局下方显示
				datePopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
				// 取消
				cancleTextView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						datePopupWindow.dismiss();
						datePopupWindow = null;
					}
				});
				// 确定
				sureTextView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Joins the three fragments, for example "1005-" + "3-" + "7" giving
						// "1005-3-7"; the background thread then picks up the new start date
						// within a second.
						qxrqString = year + month + day;
						qxrqTextView.setText(FormatDateUtil.formatString(
								qxrqString, "yyyy-MM-dd"));
						datePopupWindow.dismiss();
						datePopupWindow = null;
					}
				});
				// 防止内层布局点击事件影响外层--必须要绑定点击事件否则会影响外层
				dateLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
				// 事件取消点击空白区域事件
				layout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						datePopupWindow.dismiss();
						datePopupWindow = null;
					}
				});
			}
		});

		/**
		 * 选择付款方式PopUpWindow
		 */
		selectTypeLayout.setOnClickListener(new OnClickListener() {
			@SuppressLint("InflateParams")
			@Override
			public void onClick(View v) {
				typePopupWindow = new PopupWindow();
				typePopupWindow.setWidth(mScreenWidth);
				typePopupWindow.setHeight(mScreenHeight);
				LayoutInflater inflater = LayoutInflater.from(context);
				View view = inflater.inflate(
						R.layout.write_one_activity_type_window, null);
				CycleWheelView pickView = (CycleWheelView) view
						.findViewById(R.id.write_one_activity_type_window_type);
				LinearLayout layout = (LinearLayout) view
						.findViewById(R.id.write_one_activity_type_layout);
				LinearLayout typeLayout = (LinearLayout) view
						.findViewById(R.id.write_one_activity_really_type_layout);
				TextView cancleTextView = (TextView) view
						.findViewById(R.id.write_one_activity_type_cancle_text);
				TextView sureTextView = (TextView) view
						.findViewById(R.id.write_one_activity_type_sure_text);

				// The day unit offers TallyEntity.DayType and selects index 1 only for type 15,
				// otherwise index 0; the month unit offers MonthType and selects index hkType -
				// 11.
				if (isDay) {// 按天
					types = new ArrayList<String>();
					for (int i = 0; i < TallyEntity.DayType.length; i++) {
						types.add(TallyEntity.DayType[i]);
					}
					pickView.setLabels(types);
					if (hkType == 15) {// 15
						pickView.setSelection(1);
					} else {// 到期
						pickView.setSelection(0);
					}
				} else {// 按月
					types = new ArrayList<String>();
					for (int i = 0; i < TallyEntity.MonthType.length; i++) {
						types.add(TallyEntity.MonthType[i]);
					}
					pickView.setLabels(types);
					pickView.setSelection(hkType - 11);
				}
				// 添加到popupWindow显示
				typePopupWindow.setContentView(view);
				// 把整个布局添加给系统，让popupWindow在相对布局下方显示
				typePopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
				// 监听滑动事件
				pickView.setOnWheelItemSelectedListener(new WheelItemSelectedListener() {
					@Override
					public void onItemSelected(int position, String label) {
						// Keeps the chosen label and looks for a matching entry in
						// TallyEntity.Type to set hkType; the label only reaches the form on
						// confirm.
						hkfsString = label;
						for (int i = 0; i < TallyEntity.Type.length; i++) {
							if (hkfsString == TallyEntity.Type[i]) {
								hkType = i + 11;
								break;
							}
						}
					}
				});
				// 取消
				cancleTextView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						typePopupWindow.dismiss();
						typePopupWindow = null;
					}
				});
				// 确定
				sureTextView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only the text is written here; on save, hkType is derived again from
						// this text.
						hkfsTextView.setText(hkfsString);
						typePopupWindow.dismiss();
						typePopupWindow = null;
					}
				});
				// 防止内层布局点击事件影响外层--必须要绑定点击事件否则会影响外层
				typeLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
				// 事件取消点击空白区域事件
				layout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						typePopupWindow.dismiss();
						typePopupWindow = null;
					}
				});
			}
		});

		/**
		 * 点击月选择事件
		 */
		monthTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switching the unit clears the type label and resets hkType to 13, so the user
				// must choose a type again; save rejects an empty type.
				if (isDay) {
					hkfsTextView.setText("");
					hkType = 13;
					qxdwString = "月";

					dayTextView.setTextColor(getResources().getColor(
							R.color.app_color_green));
					monthTextView.setTextColor(getResources().getColor(
							R.color.app_color_white));
					dayTextView
							.setBackgroundResource(R.color.app_color_transparency);
					monthTextView
							.setBackgroundResource(R.drawable.tally_activity_green_left_bg);
					isDay = false;
				}
			}
		});

		/**
		 * 点击日选择事件
		 */
		dayTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isDay) {
					hkfsTextView.setText("");
					qxdwString = "日";
					hkType = 13;

					dayTextView.setTextColor(getResources().getColor(
							R.color.app_color_white));
					monthTextView.setTextColor(getResources().getColor(
							R.color.app_color_green));
					dayTextView
							.setBackgroundResource(R.drawable.tally_activity_green_right_bg);
					monthTextView
							.setBackgroundResource(R.color.app_color_transparency);
					isDay = true;
				}
			}
		});

		/**
		 * 是否提醒--点击提醒
		 */
		yesTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// isClickable is cleared by the Handler once the computed date is due, and in that
				// state a tap only shows a toast.
				if (isClickable) {
					if (isRemindOff) {
						// 当前为不提醒(true) 点击后变为提醒(false)
						alarmString = "1";
						noTextView.setTextColor(getResources().getColor(
								R.color.app_ui_red_color_fb5959));
						yesTextView.setTextColor(getResources().getColor(
								R.color.app_color_white));
						yesTextView
								.setBackgroundResource(R.drawable.tally_activity_red_left_bg);
						noTextView
								.setBackgroundResource(R.color.app_color_transparency);
						isRemindOff = false;
					}
				}else {
					Toast.makeText(context, "该时间已过期，无法提醒！", Toast.LENGTH_SHORT).show();
				}
			}
		});

		/**
		 * 是否提醒--点击不提醒
		 */
		noTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Turning the reminder off is always allowed, even when the date is not due.
				if (!isRemindOff) {
					// 当前为提醒(false) 点击后变为不提醒(true)
					alarmString = "-1";
					noTextView.setTextColor(getResources().getColor(
							R.color.app_color_white));
					yesTextView.setTextColor(getResources().getColor(
							R.color.app_ui_red_color_fb5959));
					yesTextView.setBackgroundResource(R.color.app_color_transparency);
					noTextView
							.setBackgroundResource(R.drawable.tally_activity_red_right_bg);
					isRemindOff = true;
				}
			}
		});

		/**
		 * 加息圈信息点击事件
		 */
		jxqTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Shows or hides the extra detail layout (tzjl and ewjl fields); isJxqShow mirrors
				// its visibility and starts false.
				if (!isJxqShow) {
					jxqDetailsLayout.setVisibility(View.VISIBLE);
					isJxqShow = true;
				} else {
					jxqDetailsLayout.setVisibility(View.GONE);
					isJxqShow = false;
				}
			}
		});

		/* 返回点击事件 */
		backImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		/**
		 * 保存流水
		 */
		saveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every value is read from the views at tap time, so the parameters match the
				// screen, including the hkrq date written by the background thread.
				ptnameString = ptnameTextView.getText().toString().trim();
				cpnameString = cpnameEditText.getText().toString().trim();

				tzbjString = tzbjEditText.getText().toString().trim();
				nhsyString = nhsyEditText.getText().toString().trim();

				qxrqString = qxrqTextView.getText().toString().trim();
				tzqxString = tzqxEditText.getText().toString().trim();
				hkrqString = hkrqTextView.getText().toString().trim();
				hkfsString = hkfsTextView.getText().toString().trim();

				tzjlString = tzjlEditText.getText().toString().trim();
				ewjlString = ewjlEditText.getText().toString().trim();

				bzString = bzEditText.getText().toString().trim();
				// Checks run in this order, and only the first failing field gets a toast.
				if (ptnameString.equals("") || ptnameString.length() == 0) {
					Toast.makeText(context, "请选择投资平台", Toast.LENGTH_SHORT)
							.show();
				} else if (cpnameString.equals("") || cpnameString.length() == 0) {
					Toast.makeText(context, "请输入产品名称", Toast.LENGTH_SHORT)
							.show();
				} else if (qxrqString.equals("")
						|| qxrqString.length() == 0) {
					Toast.makeText(context, "请选择起息日期", Toast.LENGTH_SHORT)
							.show();
				} else if (tzqxString.equals("")
						|| tzqxString.length() == 0) {
					Toast.makeText(context, "请填写投资期限", Toast.LENGTH_SHORT)
							.show();
				} else if (hkfsString.equals("")
						|| hkfsString.length() == 0) {
					Toast.makeText(context, "请选择还款方式", Toast.LENGTH_SHORT)
							.show();
				} else if (nhsyString.equals("")
						|| nhsyString.length() == 0) {
					Toast.makeText(context, "请输入年化收益", Toast.LENGTH_SHORT)
							.show();
				} else if (nhsyString.equals(".") || Math.floor(Float.parseFloat(nhsyString)) > 50) {// Math.floor
																			// 返回小于等于
																			// x
																			// 的最大整数
					Toast.makeText(context, "收益非法，正确范围0~50", Toast.LENGTH_SHORT)
							.show();
				} else if (tzbjString.equals("")
						|| tzbjString.length() == 0) {
					Toast.makeText(context, "请输入投资本金", Toast.LENGTH_SHORT).show();
				} else {
					/**
					 * 还款方式
					 */
					for (int i = 0; i < TallyEntity.Type.length; i++) {
						if (TallyEntity.Type[i].trim().equals(hkfsString)) {
							hkType = i + 11;
							break;
						}
					}

					// 添加数据
					if (!NetWorkUtil.IsNet(context)) {
						Toast.makeText(context, "网络连接异常~", Toast.LENGTH_SHORT)
								.show();
						return;
					} else if (IsLoginUtil.IsLogin(context)) {
						SharedPreferencesUtil util = new SharedPreferencesUtil(
								context, "USER");
						UserEntity userEntity = util.getObject("user",
								UserEntity.class);
						// The phone number comes from the "user" object stored in the "USER"
						// SharedPreferences and identifies the owner in the request.
						tel = userEntity.getTel();

						RequestParams params = new RequestParams();
						params.put("Tel", tel);
						params.put("Pingtai", ptnameString);
						params.put("Chanpin", cpnameString);
						params.put("Money", tzbjString);
						params.put("Lilv", nhsyString);
						params.put("Qixian", tzqxString);
						params.put("Qixiandanwei", qxdwString);
						params.put("Qixiriqi", qxrqString);
						params.put("Alert", alarmString);
						params.put("huankuanriqi", hkrqString);
						params.put("Huankuanfangshi", hkType + "");// 还款方式
						SimpleDateFormat formatter = new SimpleDateFormat(
								"yyyyMMddHHmmss");
						Date curDate = new Date(System.currentTimeMillis());
						// The 14-digit timestamp, accurate to the second, is sent as schedulesid
						// and later parsed as a long to serve as the notification id; it fits
						// easily in a long.
						remindId = formatter.format(curDate);// 系统时间yyyyMMddHHmmss做唯一标识
						params.put("schedulesid", remindId);
						String url;

						/**
						 * 修改数据所使用的url
						 */
						if (intentMsg.equals("reset")) {
							params.put("Accid", recordEntity.getAccid());
							url = updateUrl;
						} else {
							url = addTallyUrl;
						}

						// The three optional fields are sent only when they are non-empty.
						if (!tzjlString.equals("")) {
							params.put("Jiaxiquan", tzjlString);// 加息圈
						}
						if (!ewjlString.equals("")) {
							params.put("Ewaijiangli", ewjlString);// 额外奖励
						}
						if (!bzString.equals("")) {
							params.put("Beizhu", bzString);// 备注
						}

						HttpUtil.sendHttpByGet(url, params,
								new AsyncHttpResponseHandler() {

									@Override
									public void onSuccess(int statusCode,
											String response) {

										System.out
												.println("=========JsonResult======="
														+ response);
										JSONObject jsonObject = JSONObject
												.parseObject(response);
										// The response is parsed with fastjson, and only state "1"
										// counts as success; any other state leaves the form open
										// with no toast.
										if (jsonObject.getString("state")
												.equals("1")) {
											try {
												// 注册消息推送 显示通知栏内容
												SimpleDateFormat format = new SimpleDateFormat(
														"yyyy-MM-dd");
												JPushLocalNotification ln = new JPushLocalNotification();
												// 删除原有的提醒
												if (oldRemindId != null
														&& oldRemindId.length() != 0) {
													JPushInterface
															.removeLocalNotification(
																	context,
																	Long.parseLong(oldRemindId));
												}
												// 通知栏样式
												ln.setBuilderId(0);
												// 消息内容
												ln.setContent("网贷直通车提醒,您有新回款: "
														+ ptnameString + ","
														+ cpnameString);
												// 消息标题
												ln.setTitle("网贷直通车提醒,您有新回款");
												// 唯一消息
												ln.setNotificationId(Long
														.parseLong(remindId));
												// 日期
												ln.setBroadcastTime(format
														.parse(hkrqString));
												// 添加新的消息
												if (alarmString.equals("1"))
												JPushInterface
														.addLocalNotification(
																context, ln);
											} catch (Exception e) {
												e.printStackTrace();
											}
											// The toast wording depends on the mode, and finish()
											// closes the form after either add or update.
											if (intentMsg.equals("reset")) {
												Toast.makeText(context,
														"修改成功!",
														Toast.LENGTH_SHORT)
														.show();
											} else {
												Toast.makeText(context,
														"保存成功!",
														Toast.LENGTH_SHORT)
														.show();
											}
											finish();
										}
									}

									// On a network or HTTP failure the form stays open so that the
									// user can try again.
									@Override
									public void onFailure(Throwable error,
											String response) {
										System.out
												.println("=========ErroResult======="
														+ response);
										if (intentMsg.equals("reset")) {
											Toast.makeText(context, "修改失败!",
													Toast.LENGTH_SHORT).show();
										} else {
											Toast.makeText(context, "保存失败!",
													Toast.LENGTH_SHORT).show();
										}
									}
								});
					} else {
						Intent intent = new Intent(context, LoginActivity.class);
						JumpActivityUtil.JumpActivity(TallyActivity.this,
								intent);
					}
				}
			}
		});
	}

}
