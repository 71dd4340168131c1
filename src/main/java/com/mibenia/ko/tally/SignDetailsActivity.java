/*
 * Shows one bookkeeping record fetched from the server by the accid intent extra, lets the user
 * mark each repayment installment as paid or unpaid, and offers edit, delete and a cashout-link
 * lookup. onCreate binds views and listeners, and every onResume calls getData, which fills the
 * header fields, rebuilds recordEntity and replaces the installment adapter, so coming back from
 * the edit screen reloads everything. The fields ptname, remindId and recordEntity are set only by
 * a successful getData, and the qtx button, delete and edit read them afterwards. One loading
 * dialog is shared by getData and the adapter's changeState, shown when a request starts and
 * closed when it finishes.
 */
package com.mibenia.ko.tally;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mibenia.ko.R;
import com.mibenia.ko.entity.TallyEntity;
import com.mibenia.ko.entity.TallyRecordEntity;
import com.mibenia.ko.find.P2pWebActivity;
import com.mibenia.ko.util.ActivityManage;
import com.mibenia.ko.util.FilterTextUtil;
import com.mibenia.ko.util.FormatDateUtil;
import com.mibenia.ko.util.HttpUtil;
import com.mibenia.ko.util.JumpActivityUtil;
import com.mibenia.ko.util.NetWorkUtil;
import com.mibenia.ko.util.PullToRefreshLayout;
import com.mibenia.ko.util.SystemBarUtil;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 记账详情
 */
public class SignDetailsActivity extends Activity {
	/**
	 * Points at this activity so the anonymous listeners and HTTP callbacks can use it as a
	 * Context.
	 */
	private Context context = this;
	private ImageView backImageView, moreImageView, logoImageView;
	private PullToRefreshLayout ptrl;
	private TextView ptnameTextView, cpnameTextView,
			jdTextView, tzbjTextView, yjsyTextView, // 进度 本金 预计收益
			hkzeTextView, yhjeTextView, nhsyTextView, // 还款总额 已还金额 年化收益
			tzqxTextView, qxsjTextView, jssjTextView, // 投资期限 起息时间 结束时间
			bzTextView, jxHkzeTextView, jxYjsyTextView, hkfsTextView, jxllTextView;
	private RelativeLayout mainLayout;
	private Button qtxButton;
	private ProgressBar jdBar;

	/* 更多布局 */
	private RelativeLayout moreLayout;
	private TextView deteleTextView, editTextView; // 删除 编辑

	/**
	 * Loading spinner built in initView; getData and HkListAdapter.changeState show it in onStart
	 * and cancel it in onFinish.
	 */
	private Dialog dialog;
	/**
	 * Record id from the launching intent; sent as Accid to both the detail and delete requests
	 * and copied into recordEntity.
	 */
	private String accid;
	/**
	 * Repayment progress as a whole number, huikuanjindubaifenbi times 100; zero hides the qtx
	 * button.
	 */
	private int hkjd;
	/**
	 * ptname and remindId stay null until getData succeeds; ptname feeds the getAssistant query
	 * and remindId is the local notification id removed on delete.
	 */
	private String url, deleteUrl, ptname, remindId;
	/**
	 * Mirrors whether moreLayout is visible; every handler that changes that visibility also
	 * updates this flag, so the more icon toggle stays in step.
	 */
	private boolean isMoreShow;
	private ListView hkListView;
	private HkListAdapter adapter;
	/**
	 * Replaced by a new list on each successful getData; HkListAdapter reads this field directly
	 * rather than holding its own copy.
	 */
	private List<HkListEntity> hkList;
	/**
	 * Static snapshot of the current record, rebuilt by getData and passed under "info" to the
	 * edit screen.
	 */
	static TallyRecordEntity recordEntity;

	/**
	 * Sets the layout and status bar colour, registers with ActivityManage, then binds views
	 * before attaching listeners; data loads later in onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_details_activity);
		SystemBarUtil.SetStatusColor(this,R.color.app_ui_title_bg_color_384965);
		ActivityManage.getInstance().addActivity(this);
		initView();
		initEvent();
	}

	/**
	 * Wires every click listener; needs initView to have run first because it dereferences the
	 * views found there.
	 */
	private void initEvent() {
		// Both pull gestures finish at once with status 0 and fetch nothing, so the layout only
		// gives the drag effect; fresh data comes from onResume.
		ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				pullToRefreshLayout.refreshFinish(0);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				pullToRefreshLayout.loadmoreFinish(0);
			}
		});
		qtxButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Offline only a toast appears; otherwise the platform name from the last
				// successful getData is sent to getAssistant.
				if (!NetWorkUtil.IsNet(context)) {
					Toast.makeText(context, "网络连接异常~", Toast.LENGTH_SHORT).show();
				} else {
					RequestParams params = new RequestParams();
					params.put("Pingtai", ptname);
					HttpUtil.sendHttpByGet(HttpUtil.URL + "getAssistant",
							params, new AsyncHttpResponseHandler() {
								@Override
								public void onSuccess(int statusCode,
										String jsonResult) {
									super.onSuccess(statusCode, jsonResult);
									System.out
											.println("========jsonResult========"
													+ jsonResult);
									JSONObject jsonObject = JSONObject
											.parseObject(jsonResult);
									// Any state other than "1" is ignored silently. An empty
									// cashout value shows a toast; a non-empty one opens in
									// P2pWebActivity titled with the platform name and with show
									// set to "4".
									if (jsonObject.getString("state").equals(
											"1")) {
										String url = jsonObject.getJSONObject(
												"data")
												.getString("cashout");
										if (url.equals("")) {
											Toast.makeText(context, "数据补充中,敬请期待~",
													Toast.LENGTH_SHORT).show();
										} else {
											Intent intent = new Intent(context,
													P2pWebActivity.class);
											intent.putExtra("url", url);
											intent.putExtra("title", ptname);
											intent.putExtra("show", "4");
											JumpActivityUtil.JumpActivity(
													SignDetailsActivity.this,
													intent);
										}
									}
								}
							});
				}
			}
		});
		moreImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!isMoreShow) {
					moreLayout.setVisibility(View.VISIBLE);
					isMoreShow = true;
				} else {
					moreLayout.setVisibility(View.GONE);
					isMoreShow = false;
				}
			}
		});
		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		editTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Closes the menu first so it is hidden when this screen comes back. TallyActivity
				// opens in "reset" mode with the current recordEntity; request code 0 is not read
				// back here, and the reload happens because onResume calls getData again.
				moreLayout.setVisibility(View.GONE);
				isMoreShow = false;
				Intent intent = new Intent(context, TallyActivity.class);
				intent.putExtra("msg", "reset");
				Bundle bundle = new Bundle();
				bundle.putSerializable("info", recordEntity);
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);
			}
		});
		deteleTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Builds a fresh confirmation dialog on each tap; this local shadows the loading
				// dialog field, so the inner callbacks dismiss this one.
				final Dialog dialog = new Dialog(context, R.style.dialog);
				View view = LayoutInflater.from(context).inflate(
						R.layout.sign_details_activity_sure_delete_dialog, null);
				TextView sureTextView = (TextView) view
						.findViewById(R.id.sign_details_activity_dialog_sure_text);
				TextView cancleTextView = (TextView) view
						.findViewById(R.id.sign_details_activity_dialog_cancle_text);
				dialog.setCanceledOnTouchOutside(true);
				dialog.setContentView(view);
				dialog.show();
				sureTextView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (!NetWorkUtil.IsNet(context)) {
							Toast.makeText(context, "网络连接异常~", Toast.LENGTH_SHORT)
									.show();
						} else {
							// Cancels the local reminder whose id is remindId before the server
							// call; a null or non-numeric remindId makes parseLong throw, and the
							// empty catch lets deletion go on without removing a reminder.
							try {
								JPushInterface.removeLocalNotification(context,
										Long.parseLong(remindId));
							} catch (Exception e) {

							}

							// Deletion is keyed by the record id together with TallyFragment.tel.
							RequestParams params = new RequestParams();
							params.put("Accid", accid);
							params.put("tel", TallyFragment.tel);
							HttpUtil.sendHttpByGet(
									deleteUrl,
									params,
									new AsyncHttpResponseHandler() {
										@Override
										public void onSuccess(int statusCode,
												String jsonResult) {
											super.onSuccess(statusCode,
													jsonResult);
											System.out
													.println("==========JsonResult========"
															+ jsonResult);
											JSONObject jsonObject = JSONObject
													.parseObject(jsonResult);
											// Only state "1" closes the dialog and finishes the
											// activity; any other state leaves the dialog open
											// with no message.
											if (jsonObject.getString("state")
													.equals("1")) {
												Toast.makeText(context,
														"删除成功！",
														Toast.LENGTH_SHORT)
														.show();
												dialog.dismiss();
												finish();
											}
										}

										// Request failures show a toast and keep the dialog open,
										// so the user can retry or cancel.
										@Override
										public void onFailure(
												Throwable error, String content) {
											super.onFailure(error, content);
											System.out
													.println("==========ErroResult========"
															+ content);
											Toast.makeText(context, "删除失败！",
													Toast.LENGTH_SHORT).show();
										}
									});
						}
					}
				});
				cancleTextView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialog.cancel();
						dialog.dismiss();
					}
				});
			}
		});
		// Tapping the menu background closes it and keeps isMoreShow in step with the visibility.
		moreLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				moreLayout.setVisibility(View.GONE);
				isMoreShow = false;
			}
		});
	}

	/**
	 * Creates the loading dialog, builds both request urls from HttpUtil.URL, reads accid and
	 * binds views. It must run before initEvent and before the first onResume, since both use what
	 * it sets.
	 */
	private void initView() {
		dialog = new Dialog(context, R.style.dialog);
		View view = LayoutInflater.from(context).inflate(R.layout.loading, null);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(view);
		isMoreShow = false;
		url = HttpUtil.URL + "getAccDetail";
		deleteUrl = HttpUtil.URL + "delAccounts";
		accid = getIntent().getStringExtra("accid");
		ptrl = (PullToRefreshLayout) findViewById(R.id.sign_details_activity_refresh_view);
		mainLayout = (RelativeLayout) findViewById(R.id.sign_details_activity_main_layout);
		qtxButton = (Button) findViewById(R.id.sign_details_activity_qtx_button);
		hkfsTextView = (TextView) findViewById(R.id.sign_details_activity_hkfs_text);
		jxYjsyTextView = (TextView) findViewById(R.id.sign_details_activity_jxyjsy_text);
		jxHkzeTextView = (TextView) findViewById(R.id.sign_details_activity_jxhkze_text);
		jxllTextView = (TextView) findViewById(R.id.sign_details_activity_jxll_text);
		bzTextView = (TextView) findViewById(R.id.sign_details_activity_bz_text);
		ptnameTextView = (TextView) findViewById(R.id.sign_details_activity_ptname_text);
		cpnameTextView = (TextView) findViewById(R.id.sign_details_activity_cpname_text);
		jdTextView = (TextView) findViewById(R.id.sign_details_activity_jd_text);
		jdBar = (ProgressBar) findViewById(R.id.sign_details_activity_jd_progress);
		tzbjTextView = (TextView) findViewById(R.id.sign_details_activity_tzbj_text);
		yjsyTextView = (TextView) findViewById(R.id.sign_details_activity_yjsy_text);
		hkzeTextView = (TextView) findViewById(R.id.sign_details_activity_hkze_text);
		yhjeTextView = (TextView) findViewById(R.id.sign_details_activity_yhje_text);
		nhsyTextView = (TextView) findViewById(R.id.sign_details_activity_nhll_text);
		tzqxTextView = (TextView) findViewById(R.id.sign_details_activity_tzqx_text);
		qxsjTextView = (TextView) findViewById(R.id.sign_details_activity_qxsj_text);
		jssjTextView = (TextView) findViewById(R.id.sign_details_activity_jssj_text);
		logoImageView = (ImageView) findViewById(R.id.sign_details_activity_logo_image);
		moreLayout = (RelativeLayout) findViewById(R.id.sign_details_activity_more_layout);
		deteleTextView = (TextView) findViewById(R.id.sign_details_activity_detele_text);
		editTextView = (TextView) findViewById(R.id.sign_details_activity_edit_text);
		moreImageView = (ImageView) findViewById(R.id.sign_details_activity_more_icon);
		backImageView = (ImageView) findViewById(R.id.sign_details_activity_iv_back);
		hkListView = (ListView) findViewById(R.id.sign_details_activity_hk_list);
		// Network presence is checked only here: when offline at creation the body and more icon
		// stay hidden for the life of the activity, because nothing else changes their visibility.
		if (!NetWorkUtil.IsNet(context)) {
			mainLayout.setVisibility(View.GONE);
			moreImageView.setVisibility(View.GONE);
		} else {
			mainLayout.setVisibility(View.VISIBLE);
			moreImageView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		hkListView.setFocusable(false);
		// Runs on every resume, so the record is also reloaded after returning from the edit
		// screen.
		getData();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the analytics call in onResume.
		MobclickAgent.onPause(this);
	}

	/**
	 * Fetches the record by accid and, on state "1", fills every header view, rebuilds
	 * recordEntity and replaces the installment list and adapter. Offline it only shows a toast
	 * and leaves the previous contents in place.
	 */
	private void getData() {
		if (!NetWorkUtil.IsNet(context)) {
			Toast.makeText(context, "网络连接异常~", Toast.LENGTH_SHORT).show();
		} else {
			RequestParams params = new RequestParams();
			params.put("Accid", accid);
			HttpUtil.sendHttpByGet(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
					if (dialog != null) {
						dialog.show();
					}
				}

				@Override
				public void onSuccess(int statusCode, String jsonResult) {
					super.onSuccess(statusCode, jsonResult);
					System.out.println("==========JsonResult========="
							+ jsonResult);
					JSONObject jsonObject = JSONObject.parseObject(jsonResult);
					if (jsonObject.getString("state").equals("1")) {
						JSONObject dataObject = jsonObject.getJSONObject("data");

						// logourl is a path appended to HttpUtil.IMG_URL; the placeholder shows
						// until the image has loaded.
						Glide.with(context)
								.load(HttpUtil.IMG_URL
										+ dataObject.getString("logourl"))
								.fitCenter()
								.placeholder(R.drawable.tally_no_login_icon)
								.into(logoImageView);

						ptname = dataObject.getString("pingtai");
						remindId = dataObject.getString("schedulesid");
						ptnameTextView.setText(ptname);
						cpnameTextView.setText(dataObject.getString("mingcheng"));

						// 还款类型
						int type = Integer.parseInt(dataObject
								.getString("huankuanfangshi"));
						// The value indexes TallyEntity.Type after subtracting 11, and anything
						// below 11 is treated as 13. For example "12" shows Type[1], while "5"
						// becomes 13 and shows Type[2]. The adjusted value is also what
						// recordEntity stores.
						if (type < 11) {
							type = 13;
						}
						hkfsTextView.setText(TallyEntity.Type[type - 11]);

						// 进度
						jdTextView.setText("("
								+ dataObject.getString("huikuanjindu") + ")");
						// The fraction is rounded half-up to two places before scaling, so "0.254"
						// becomes 0.25 and hkjd becomes 25; a fraction under 0.005 rounds to 0 and
						// hides the qtx button.
						BigDecimal hkjdBigDecimal = new BigDecimal(
								dataObject.getString("huikuanjindubaifenbi"))
								.setScale(2, BigDecimal.ROUND_HALF_UP);
						hkjd = (int) (Float.parseFloat(hkjdBigDecimal
								.toString()) * 100);
						jdBar.setProgress(hkjd);
						if (hkjd == 0) {
							qtxButton.setVisibility(View.GONE);
						} else {
							qtxButton.setVisibility(View.VISIBLE);
						}

						// 投资本金
						try {
							// Each amount is parsed as a double and shown rounded half-up to two
							// decimals, so "1234.5" shows 1234.50. If one parse fails, the empty
							// catch skips the rest of this block, and the amounts after it keep
							// their previous text.
							tzbjTextView.setText(new BigDecimal(
									Double.parseDouble(dataObject
											.getString("touzibenjin")))
									.setScale(2, BigDecimal.ROUND_HALF_UP)
									.toString());
							// 预计收益
							yjsyTextView.setText(new BigDecimal(
									Double.parseDouble(dataObject
											.getString("yujishouyi")))
									.setScale(2, BigDecimal.ROUND_HALF_UP)
									.toString());
							// 还款总额
							hkzeTextView.setText(new BigDecimal(
									Double.parseDouble(dataObject
											.getString("huikuanzonge")))
									.setScale(2, BigDecimal.ROUND_HALF_UP)
									.toString());
							// 已还金额
							yhjeTextView.setText(new BigDecimal(
									Double.parseDouble(dataObject
											.getString("yihuijine")))
									.setScale(2, BigDecimal.ROUND_HALF_UP)
									.toString());
						} catch (Exception e) {

						}
						// 年化收益
						nhsyTextView.setText(dataObject.getString("lilv") + "%");

						// 投资期限
						String tzqxString = dataObject
								.getString("touziqixian");
						// Day terms swap 日 for 天 and all others swap 月 for 个月, so "30日" shows 30天
						// and "3月" shows 3个月.
						if (tzqxString.contains("日")) {
							tzqxTextView.setText(tzqxString.replace("日", "天"));
						} else {
							tzqxTextView.setText(tzqxString.replace("月", "个月"));
						}

						// 起息时间
						qxsjTextView.setText(FormatDateUtil.formatString(
								dataObject.getString("qixiriqi"), "yyyy-MM-dd"));
						// 结束时间
						jssjTextView.setText(FormatDateUtil.formatString(
								dataObject.getString("jieshuriqi"), "yyyy-MM-dd"));
						// 备注
						bzTextView.setText(dataObject.getString("beizhu"));

						String jxJEString = dataObject.getString("ewaishouyi");
						// Only the exact text "0.0" hides the two jx labels; "0" or "0.00" would
						// still show them. Both labels show the same filtered amount in
						// parentheses with a plus sign.
						if (jxJEString.equals("0.0")) {
							jxHkzeTextView.setVisibility(View.GONE);
							jxYjsyTextView.setVisibility(View.GONE);
						} else {
							jxHkzeTextView.setVisibility(View.VISIBLE);
							jxYjsyTextView.setVisibility(View.VISIBLE);
							jxHkzeTextView.setText("(+"
									+ FilterTextUtil.FilterText(jxJEString)
									+ ")");
							jxYjsyTextView.setText("(+"
									+ FilterTextUtil.FilterText(jxJEString)
									+ ")");
						}
						String jxLLString = dataObject.getString("jiaxi");
						// Same exact "0.0" test as above; any other value shows as, for example,
						// (+1.5%).
						if (jxLLString.equals("0.0")) {
							jxllTextView.setVisibility(View.GONE);
						} else {
							jxllTextView.setVisibility(View.VISIBLE);
							jxllTextView.setText("(+" + jxLLString + "%)");
						}

						// Snapshot for the edit screen: it keeps the raw touzibenjin rather than
						// the rounded display text, the numeric term and unit fields rather than
						// the formatted term, and the adjusted repayment type.
						recordEntity = new TallyRecordEntity();
						recordEntity.setSchedulesid(remindId);
						recordEntity.setAccid(accid);
						recordEntity.setPingtai(dataObject.getString("pingtai"));
						recordEntity.setChanpin(dataObject
								.getString("mingcheng"));
						recordEntity.setMoney(dataObject
								.getString("touzibenjin"));
						recordEntity.setQixian(dataObject
								.getString("touziqixianshuzi"));
						recordEntity.setQixiandanwei(dataObject
								.getString("touziqixiandanwei"));
						recordEntity.setLilv(dataObject.getString("lilv"));
						recordEntity.setHuankuanfangshi(type + "");
						recordEntity.setQixiriqi(FormatDateUtil.formatString(
								dataObject.getString("qixiriqi"), "yyyy-MM-dd"));
						recordEntity.setJxjeString(jxJEString);
						recordEntity.setAlert(dataObject.getString("alert"));
						recordEntity.setJxllString(jxLLString);
						JSONArray hkArray = dataObject
								.getJSONArray("huikuanliebiao");
						// A new list and adapter are made on every successful load, so each row's
						// paid flag is taken again from the server's zhuangtai and any local
						// toggles are replaced.
						hkList = new ArrayList<HkListEntity>();
						for (int i = 0; i < hkArray.size(); i++) {
							HkListEntity entity = new HkListEntity();
							JSONObject object = hkArray.getJSONObject(i);
							entity.setHkidString(object.getString("hkid"));
							entity.setQhString(object.getString("qihao"));
							entity.setSjString(object.getString("shijian"));
							entity.setHkjeString(object
									.getString("bencihuikuan"));
							entity.setSyjeString(object
									.getString("shengyuhuikuan"));
							entity.setZtString(object.getString("zhuangtai"));
							hkList.add(entity);
						}
						adapter = new HkListAdapter();
						hkListView.setAdapter(adapter);
					}
				}

				// Failures are only logged; the loading dialog is still closed by onFinish.
				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					System.out.println("==========ErroResult========="
							+ content);
				}

				@Override
				public void onFinish() {
					super.onFinish();
					// Runs after success or failure and closes the loading dialog if it is
					// showing.
					if (dialog != null && dialog.isShowing()) {
						dialog.cancel();
						dialog.dismiss();
					}
				}
			});
		}
	}

	/**
	 * Binds hkList rows and keeps a paid flag per position in hkState, which the row's state icon
	 * toggles through changeState.
	 */
	private class HkListAdapter extends BaseAdapter {
		private HashMap<Integer, Boolean> hkState;

		public HkListAdapter() {
			// The flag is false only when zhuangtai is exactly "0" and true for any other value;
			// it is built once per adapter, so the adapter must be created after hkList is filled.
			hkState = new HashMap<Integer, Boolean>();
			if (hkList != null) {
				for (int i = 0; i < hkList.size(); i++) {
					hkState.put(i, !hkList.get(i).getZtString().equals("0"));
				}
			}
		}

		@Override
		public int getCount() {
			return hkList == null ? 0 : hkList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View arg1, ViewGroup arg2) {
			// Reuses recycled rows through the ViewHolder tag and inflates only when no row is
			// offered.
			ViewHolder holder = null;
			if (arg1 == null) {
				arg1 = LayoutInflater.from(context).inflate(
						R.layout.sign_details_activity_hk_list_adapter, arg2,
						false);
				holder = new ViewHolder();
				// 期号
				holder.qhTextView = (TextView) arg1
						.findViewById(R.id.sign_hk_list_qh_text);
				// 时间
				holder.sjTextView = (TextView) arg1
						.findViewById(R.id.sign_hk_list_sj_text);
				// 还款金额
				holder.hkjeTextView = (TextView) arg1
						.findViewById(R.id.sign_hk_list_hkje_text);
				// 剩余金额
				holder.syjeTextView = (TextView) arg1
						.findViewById(R.id.sign_hk_list_syje_text);
				// 状态
				holder.stateImageView = (ImageView) arg1
						.findViewById(R.id.sign_hk_list_state_icon);
				arg1.setTag(holder);
			} else {
				holder = (ViewHolder) arg1.getTag();
			}

			// Both amounts are rounded half-up to two places; only the repayment amount also
			// passes through FilterText.
			BigDecimal hkJEBigDecimal = new BigDecimal(hkList.get(position)
					.getHkjeString()).setScale(2, BigDecimal.ROUND_HALF_UP);
			BigDecimal syJEBigDecimal = new BigDecimal(hkList.get(position)
					.getSyjeString()).setScale(2, BigDecimal.ROUND_HALF_UP);

			holder.qhTextView.setText(hkList.get(position).getQhString());
			holder.sjTextView.setText(FormatDateUtil.formatString(hkList.get(
					position).getSjString(), "yyyy-MM-dd"));
			holder.hkjeTextView.setText(FilterTextUtil.FilterText(hkJEBigDecimal
					.toString()));
			holder.syjeTextView.setText(syJEBigDecimal.toString());
			if (hkList != null) {
				// false shows money_dh_iocn and true shows money_yh_icon.
				if (!hkState.get(position)) {
					holder.stateImageView
							.setImageResource(R.drawable.money_dh_iocn);
				} else {
					holder.stateImageView
							.setImageResource(R.drawable.money_yh_icon);
				}
			}
			// The listener is set again on every bind because recycled rows move to new positions.
			// It asks the server for the opposite of the current flag: a paid row sends "0", an
			// unpaid row sends "1".
			holder.stateImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (hkState.get(position)) {
						changeState(hkList
								.get(position).getHkidString(), "0", position);
					}else {
						changeState(hkList
								.get(position).getHkidString(), "1", position);
					}
				}
			});
			return arg1;
		}

		/**
		 * Sends the new state for one installment and flips hkState only when the server answers
		 * state "1"; a failure or any other state leaves the icon as it was. position stays valid
		 * because hkList is replaced only together with this adapter.
		 */
		private void changeState(String hkidString, final String state,final int position) {
			RequestParams params = new RequestParams();
			params.put("Hkid", hkidString);
			params.put("State", state);
			HttpUtil.sendHttpByGet(HttpUtil.URL + "changehuikuanstate", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();
							if (dialog != null) {
								dialog.show();
							}
						}

						@Override
						public void onSuccess(int statusCode, String stateResult) {
							super.onSuccess(statusCode, stateResult);
							System.out.println("=========stateJsonResult=========="
									+ stateResult);
							JSONObject object = JSONObject.parseObject(stateResult);
							if (object.getString("state").equals("1")) {
								// "0" maps back to false, as in the constructor, and
								// notifyDataSetChanged then redraws the icon.
								hkState.put(position, !state.equals("0"));
								notifyDataSetChanged();
								Toast.makeText(context, "修改成功!", Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
							System.out.println("=========stateErroResult=========="
									+ content);
							Toast.makeText(context, "修改失败!", Toast.LENGTH_SHORT).show();
						}
						
						@Override
						public void onFinish() {
							super.onFinish();
							if (dialog != null && dialog.isShowing()) {
								dialog.cancel();
								dialog.dismiss();
							}
						}
					});
		}

		/**
		 * Row views cached in each row's tag so getView skips repeated lookups.
		 */
		private class ViewHolder {
			private TextView qhTextView, sjTextView, hkjeTextView,
					syjeTextView;
			private ImageView stateImageView;
		}
	}

	/**
	 * Raw string fields of one huikuanliebiao entry; the two amount strings must parse as
	 * BigDecimal when the row is shown.
	 */
	private class HkListEntity {
		private String hkidString, qhString, sjString, hkjeString,
				syjeString,
				ztString;// id，期号，时间，还款金额，剩余金额,状态

		public String getHkidString() {
			return hkidString;
		}

		public void setHkidString(String hkidString) {
			this.hkidString = hkidString;
		}

		public String getQhString() {
			return qhString;
		}

		public void setQhString(String qhString) {
			this.qhString = qhString;
		}

		public String getSjString() {
			return sjString;
		}

		public void setSjString(String sjString) {
			this.sjString = sjString;
		}

		public String getHkjeString() {
			return hkjeString;
		}

		public void setHkjeString(String hkjeString) {
			this.hkjeString = hkjeString;
		}

		public String getSyjeString() {
			return syjeString;
		}

		public void setSyjeString(String syjeString) {
			this.syjeString = syjeString;
		}

		public String getZtString() {
			return ztString;
		}

		public void setZtString(String ztString) {
			this.ztString = ztString;
		}
	}
}
