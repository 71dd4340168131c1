/*
 * Shows one platform's signed investments as a list split into two tabs, not yet due and already
 * due, with a sliding underline marking the active tab. onCreate builds the loading dialog, reads
 * the platform name from the intent, sizes the underline and attaches the adapter. onResume and
 * the end of each tab-switch animation both call getData. getData sends a GET request with
 * TallyFragment.tel and the platform name, fills list from the JSON array that matches the current
 * tab, and refreshes the adapter. The field click is shared by the tab handlers and the response
 * parser and decides which array is read; tapping a row opens SignDetailsActivity with that row's
 * accid.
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
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.mibenia.ko.entity.TallyEntity;
import com.mibenia.ko.entity.TallyRecordEntity;
import com.mibenia.ko.util.ActivityManage;
import com.mibenia.ko.util.FilterTextUtil;
import com.mibenia.ko.util.FormatDateUtil;
import com.mibenia.ko.util.HttpUtil;
import com.mibenia.ko.util.JumpActivityUtil;
import com.mibenia.ko.util.NetWorkUtil;
import com.mibenia.ko.util.PixelTransFormUtil;
import com.mibenia.ko.util.PullToRefreshLayout;
import com.mibenia.ko.util.SystemBarUtil;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/** 签约总额页面 */
public class SignActivity extends Activity {

	private Context context = this;
	private PullToRefreshLayout ptrl;//负责刷新和加载更多
	private ListView signListView;// 签约的ListView
	private ImageView backImageView;// 返回键
	/**
	 * Becomes null after a request failure or a non-"1" state, and the adapter then shows zero
	 * rows; each successful response replaces it with a new ArrayList.
	 */
	private List<TallyRecordEntity> list;// 返回回来的集合
	private SignAdapter adapter;// 适配器
	private RelativeLayout lineLayout;// 包含横线的整个父Layout
	private View lineView;// 横线
	private TextView wdqTextView;// 未到期
	private TextView ydqTextView;// 已到期
	/**
	 * Set once in initLine to half the screen width minus 80dp; it is both the underline width
	 * and, plus 80dp, the distance the underline slides between tabs.
	 */
	private int offset;// 横线的宽度
	/**
	 * 1 means the not-yet-due tab and the weidaoqi array, 0 means the already-due tab and the
	 * yidaoqi array; it starts at 1, so the first load shows not-yet-due items.
	 */
	private int click = 1;//判断横线滑动时辨别未到期还是已到期
	private String getSignUrl = HttpUtil.URL + "getp2pacc";// 获取签约总额的链接地址
	private String ptname;// 平台名称
	private ImageView noDataImageView;//无数据时的图标
	private TextView titleTextView;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_activity);
		SystemBarUtil.SetStatusColor(this, R.color.app_ui_title_bg_color_384965);
		ActivityManage.getInstance().addActivity(this);
		initView();
		initEvent();
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		signListView.setFocusable(false);
		// Runs on every resume, so coming back from the detail page fetches the current tab again.
		getData();
	};

	/** 获取数据 */
	private void getData() {
		// Without a network, only a toast is shown and the list, adapter and no-data icon keep
		// their previous state.
		if (!NetWorkUtil.IsNet(context)) {
			Toast.makeText(context, "网络连接异常~", Toast.LENGTH_SHORT).show();
			return;
		} else {
			RequestParams params = new RequestParams();
			params.put("tel", TallyFragment.tel);
			params.put("p2pname", ptname);
			HttpUtil.sendHttpByGet(getSignUrl, params,
					new AsyncHttpResponseHandler() {
						public void onStart() {
							super.onStart();
							// The dialog is built in initView, which runs in onCreate before
							// onResume first calls getData.
							if (dialog != null) {
								dialog.show();
							}
						};

						public void onSuccess(int statusCode, String content) {
							super.onSuccess(statusCode, content);
							System.out.println("=========JsonResult========"
									+ content);
							JSONObject jsonObject = JSONObject
									.parseObject(content);
							// 判断请求状态
							String state = jsonObject.getString("state");
							// Any state other than "1" goes to the else branch, which empties the
							// list and shows the no-data icon.
							if (state.equals("1")) {
								JSONObject object = jsonObject
										.getJSONObject("data");
								// A fresh list per response, so rows from the other tab or an
								// earlier load are not mixed in.
								list = new ArrayList<TallyRecordEntity>();
								// The two branches parse entries with the same fields; only the
								// array key differs.
								if (click == 1) {
									// 解析数据
									JSONArray jsonArray = object
											.getJSONArray("weidaoqi");
									for (int k = 0; k < jsonArray.size(); k++) {
										TallyRecordEntity entity = new TallyRecordEntity();
										JSONObject signObject = jsonArray
												.getJSONObject(k);
										entity.setAccid(signObject
												.getString("accid"));
										String logoImgUrl = signObject
												.getString("logourl");
										entity.setLogo(HttpUtil.IMG_URL
												+ logoImgUrl);
										entity.setChanpin(signObject
												.getString("mingcheng"));
										// The adapter looks up TallyEntity.Type at this value
										// minus 11, so raising anything below 11 to 13 keeps that
										// index from going negative; for example, 5 becomes 13 and
										// maps to index 2.
										int mode = Integer
												.parseInt(signObject
														.getString("huankuanfangshi"));
										// 小于11的还款方式按13处理
										if (mode < 11)
											mode = 13;
										entity.setHuankuanfangshi(mode + "");
										entity.setHkjdString(signObject
												.getString("huikuanjindu"));
										entity.setJdString(signObject
												.getString("huikuanjindubaifenbi"));
										entity.setMoney(signObject
												.getString("touzibenjin"));
										entity.setYqsyString(signObject
												.getString("yujishouyi"));
										entity.setQixiriqi(signObject.getString("qixiriqi"));
										list.add(entity);
									}
								} else {
									JSONArray jsonArray = object
											.getJSONArray("yidaoqi");
									for (int k = 0; k < jsonArray.size(); k++) {
										TallyRecordEntity entity = new TallyRecordEntity();
										JSONObject signObject = jsonArray
												.getJSONObject(k);
										entity.setAccid(signObject
												.getString("accid"));
										String logoImgUrl = signObject
												.getString("logourl");
										entity.setLogo(HttpUtil.IMG_URL
												+ logoImgUrl);
										entity.setChanpin(signObject
												.getString("mingcheng"));
										int mode = Integer
												.parseInt(signObject
														.getString("huankuanfangshi"));
										// 小于11的还款方式按13处理
										if (mode < 11)
											mode = 13;
										entity.setHuankuanfangshi(mode + "");
										entity.setHkjdString(signObject
												.getString("huikuanjindu"));
										entity.setJdString(signObject
												.getString("huikuanjindubaifenbi"));
										entity.setMoney(signObject
												.getString("touzibenjin"));
										entity.setYqsyString(signObject
												.getString("yujishouyi"));
										entity.setQixiriqi(signObject.getString("qixiriqi"));
										list.add(entity);
									}
								}
								// A successful response with an empty array still counts as no
								// data.
								if(list.size()==0){
									noDataImageView.setVisibility(View.VISIBLE);
								}else{
									noDataImageView.setVisibility(View.GONE);
								}
								adapter.notifyDataSetChanged();
							} else {
								list = null;
								adapter.notifyDataSetChanged();
								noDataImageView.setVisibility(View.VISIBLE);
							}
						};

						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
							System.out.println("=========ErroResult========"
									+ content);
							// The list is cleared and the rows vanish, but unlike the non-"1" case
							// the no-data icon is not changed here.
							list = null;
							adapter.notifyDataSetChanged();
							Toast.makeText(context, "服务器异常,请稍后重试", Toast.LENGTH_SHORT).show();
						};

						// Runs after both success and failure, so the loading dialog closes either
						// way.
						public void onFinish() {
							super.onFinish();
							if (dialog != null && dialog.isShowing()) {
								dialog.cancel();
								dialog.dismiss();
							}
						};
					});
		}
	}

	/** 初始化事件 */
	private void initEvent() {
		// 刷新和加载更多
		ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Pulling down or up only ends the pull gesture at once with result 0; neither
				// listener fetches data.
				pullToRefreshLayout.refreshFinish(0);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				pullToRefreshLayout
						.loadmoreFinish(0);
			}
		});
		// 条目的点击事件
		signListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent intent = new Intent(context, SignDetailsActivity.class);
				// The position indexes list directly, which matches the rows because getCount
				// returns list.size().
				intent.putExtra("accid", list.get(position).getAccid());
				JumpActivityUtil.JumpActivity(SignActivity.this, intent);
			}
		});
		// 未到期
		wdqTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// This guard makes a tap on the tab that is already active do nothing, so no
				// animation or reload happens.
				if (click == 0) {
					ydqTextView.setTextColor(getResources().getColor(
							R.color.app_ui_gray_text_color_666666));
					wdqTextView.setTextColor(getResources().getColor(
							R.color.app_ui_red_color_fb5959));
					// Slides the underline from the right-tab position (offset plus 80dp) back to
					// 0, which is its laid-out left-tab position.
					startAnimation(
							lineView,
							offset
									+ PixelTransFormUtil.dip2px(context, 80.0f),
							0);
					// Set before the animation ends, so the getData call in onAnimationEnd already
					// reads the newly chosen tab.
					click = 1;
				}
			}
		});
		// 已到期
		ydqTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (click == 1) {
					ydqTextView.setTextColor(getResources().getColor(
							R.color.app_ui_red_color_fb5959));
					wdqTextView.setTextColor(getResources().getColor(
							R.color.app_ui_gray_text_color_666666));
					startAnimation(
							lineView,
							0,
							offset
									+ PixelTransFormUtil.dip2px(context, 80.0f));
					// Here too the flag changes before onAnimationEnd fetches data, so the yidaoqi
					// array is parsed.
					click = 0;
				}
			}
		});
		// 返回键的点击事件
		backImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	/** 初始化控件 */
	private void initView() {
		dialog = new Dialog(context, R.style.dialog);
		View view = LayoutInflater.from(context).inflate(R.layout.loading,
				null);
		// Tapping outside the loading dialog closes it, but the request keeps running.
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(view);
		
		Intent intent = getIntent();
		ptname = intent.getStringExtra("ptname");
		noDataImageView = (ImageView) findViewById(R.id.sign_activity_no_data_icon);
		ptrl = (PullToRefreshLayout) findViewById(R.id.sign_activity_refresh_view);
		titleTextView = (TextView) findViewById(R.id.sign_activity_title);
		signListView = (ListView) findViewById(R.id.sign_activity_list);
		backImageView = (ImageView) findViewById(R.id.sign_activity_iv_back);
		lineLayout = (RelativeLayout) findViewById(R.id.sign_activity_line_layout);
		wdqTextView = (TextView) findViewById(R.id.sign_activity_wdq_text);
		ydqTextView = (TextView) findViewById(R.id.sign_activity_ydq_text);
		lineView = findViewById(R.id.sign_activity_line_view);
		// The platform name from the intent serves both as the page title and as the p2pname
		// request parameter.
		titleTextView.setText(ptname);
		// Must run after lineView and lineLayout are found above, because it resizes and pads
		// them.
		initLine();
		// Created before onResume, so the response handlers in getData always have an adapter to
		// notify.
		adapter = new SignAdapter();
		signListView.setAdapter(adapter);
	}

	/** 横线初始化位置 */
	private void initLine() {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		ViewGroup.LayoutParams lp = lineView.getLayoutParams();
		// Example: a 1080px-wide screen at density 3 gives 80dp = 240px, so offset = 540 - 240 =
		// 300px; with 40dp (120px) of left padding the line spans 120–420px, and sliding by 300 +
		// 240 = 540px puts it at 660–960px, the same inset inside the right half.
		offset = (width / 2) - PixelTransFormUtil.dip2px(context, 80.0f);
		lp.width = offset;
		lineView.setLayoutParams(lp);
		lineLayout.setPadding(PixelTransFormUtil.dip2px(context, 40.0f), 0, 0,
				0);
	}

	/** 移动的动画 */
	private void startAnimation(View view, int x1, int x2) {
		// The move is purely visual, from x1 to x2 pixels on the horizontal axis only.
		TranslateAnimation tal = new TranslateAnimation(x1, x2, 0.0f, 0.0f);
		// A TranslateAnimation does not move the view's layout position, so without fillAfter the
		// underline would jump back to the left tab when the animation ends.
		tal.setFillAfter(true);
		tal.setDuration(200);
		view.startAnimation(tal);
		tal.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Data is reloaded only after the 200 ms slide finishes, once for each tab switch.
				getData();
			}
		});
	}

	/** 各种总额的页面适配器 */
	private class SignAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list, as set after failures, counts as zero rows instead of throwing.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			// The click handler reads list directly and ignores the item and id, so these
			// placeholders are never consulted in this class.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// The row is inflated and its child views looked up only when no recycled row is
			// supplied; recycled rows reuse the ViewHolder stored in their tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.sign_activity_list_adapter, parent, false);
				holder = new ViewHolder();
				holder.logoImageView = (ImageView) convertView
						.findViewById(R.id.sign_activity_list_logo_image);
				holder.cpnameTextView = (TextView) convertView
						.findViewById(R.id.sign_activity_list_cpname_text);
				holder.hkfsTextView = (TextView) convertView
						.findViewById(R.id.sign_activity_list_hkfs_text);
				holder.qxTextView = (TextView) convertView
						.findViewById(R.id.sign_activity_list_qx_text);
				holder.qxrqTextView = (TextView) convertView
						.findViewById(R.id.sign_activity_list_qxrq_text);
				holder.jdBar = (ProgressBar) convertView
						.findViewById(R.id.sign_activity_list_jd_progressbar);
				holder.tzbjTextView = (TextView) convertView
						.findViewById(R.id.sign_activity_list_tzbj_text);
				holder.yqsyTextView = (TextView) convertView
						.findViewById(R.id.sign_activity_list_yqsy_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The logo URL is HttpUtil.IMG_URL plus the server's logourl; the placeholder is shown
			// while loading.
			Glide.with(context).load(list.get(position).getLogo()).fitCenter()
					.placeholder(R.drawable.tally_no_login_icon)
					.into(holder.logoImageView);
			holder.cpnameTextView.setText(list.get(position).getChanpin());
			// getData stores only values of 11 or more, so subtracting 11 gives an index from 0
			// upward; for example, 11 maps to Type[0].
			holder.hkfsTextView
					.setText(TallyEntity.Type[Integer.parseInt(list.get(
							position).getHuankuanfangshi()) - 11]);
			holder.qxTextView
					.setText("期限(" + list.get(position).getHkjdString() + ")");
			holder.tzbjTextView.setText(FilterTextUtil.FilterText(list.get(
					position).getMoney()));
			holder.yqsyTextView.setText(FilterTextUtil.FilterText(list.get(position).getYqsyString()));
			holder.qxrqTextView.setText(FormatDateUtil.formatString(list.get(position).getQixiriqi(), "yyyy-MM-dd"));
			// The progress value is a decimal fraction. It is rounded half-up to two places and
			// then scaled to whole percent; for example, "0.4567" becomes 0.46 and then 46.
			BigDecimal bigDecimal = new BigDecimal(list.get(position).getJdString());
			BigDecimal mDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
			// 进度比例换算成百分制
			int mRate = (int) (Float.parseFloat(mDecimal.toString()) * 100);
			holder.jdBar.setProgress(mRate);
			return convertView;
		}

	}

	/**
	 * Holds the child views of one inflated row, stored as that row's tag so that getView skips
	 * findViewById on recycled rows.
	 */
	private class ViewHolder {
		private ImageView logoImageView;// 平台的LOGO
		private TextView cpnameTextView;// 平台的产品名称
		private TextView hkfsTextView;// 平台的还款方式
		private TextView qxTextView;// 平台的期限
		private TextView qxrqTextView;// 平台的期限日期
		private ProgressBar jdBar;// 平台的进度条
		private TextView tzbjTextView;// 平台的投资本金
		private TextView yqsyTextView;// 平台的预期收益
	}

}
