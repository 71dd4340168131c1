/*
 * Displays a platform website in a WebView, chosen by the intent extras "title", "url" and "show",
 * with a bottom bar (bookkeeping, refresh, home, top-up) and a pop-up grid menu (phone, user
 * centre, help, loan, subscribe). initView reads the extras and picks one of two WebViews. When
 * online it fetches the subscription state and the menu URLs from the server, then either loads
 * the URL directly or first asks getCpsData for a query fragment to append. The inner
 * WebViewClient records every page start and finish in dataInfoList and keeps pagerUrl current;
 * the back, close and home controls compare it with webUrl to choose between going back in the
 * WebView and finishing. On destroy the cookies are cleared and the visit list and device details
 * are DES-encrypted and posted.
 */
package com.mibenia.ko.find;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mibenia.ko.LoginActivity;
import com.mibenia.ko.R;
import com.mibenia.ko.entity.MarkEntity;
import com.mibenia.ko.entity.TallyRecordEntity;
import com.mibenia.ko.entity.UserEntity;
import com.mibenia.ko.tally.TallyActivity;
import com.mibenia.ko.util.ActivityManage;
import com.mibenia.ko.util.DesUtil;
import com.mibenia.ko.util.HttpUtil;
import com.mibenia.ko.util.IsLoginUtil;
import com.mibenia.ko.util.JumpActivityUtil;
import com.mibenia.ko.util.NetWorkUtil;
import com.mibenia.ko.util.SharedPreferencesUtil;
import com.mibenia.ko.util.SystemBarUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressWarnings("deprecation")
public class P2pWebActivity extends Activity {

	/**
	 * Static so the value outlives this instance; it is assigned from the getProByUrl response
	 * just before TallyActivity is started.
	 */
	public static MarkEntity markEntity;
	private WebView p2pWebView; // 展示web内容
	private ProgressBar progressBar; // 进度条
	private ImageView moreImageView, // 更多图片
			missImageView; // X按钮
	private TextView fxbTextView, // 风向标
			qczTextView, // 去充值
			refreshTextView, // 刷新
			jzbTextView, // 记账本
			webTextView, // 网址提供平台名称
			backTextView, // 返回
			closeTextView, // 关闭
			titleTextView; // 标题
	private RelativeLayout layout; // 网站提示
	private Context context = P2pWebActivity.this; // 上下文
	private PopupWindow popupWindow; // 底部分享按钮popwindow
	private GridAdapter gridAdapter; // 适配器
	private LinearLayout bottomLayout; // 记账本，刷新，返回，风向标，去充值layout
	/**
	 * show changes behaviour across the class: "3" hides the bottom bar, "1" opens mark selection
	 * directly from the bookkeeping button, "4" makes the back key set result 500, and "2" allows
	 * the helper popup.
	 */
	private String title, webUrl, show; // title标题 url初始链接 show控制类型
	/**
	 * Empty until the first onPageStarted; it is updated on every page start and finish. While it
	 * equals webUrl or is empty, the page is treated as the home page.
	 */
	private String pagerUrl = ""; // 每次加载页面的连接
	private TallyRecordEntity recordEntity; // 记账本数据
	private String getXzsDataUrl = HttpUtil.URL + "getAssistant"; // 获取助手数据的url
	private String isCollectUrl = HttpUtil.URL + "shifoudingyue"; // 获取是否订阅的url
	private String addUrl = HttpUtil.URL + "dingyue"; // 订阅
	/**
	 * The five pt* fields are filled by getBottomMenuData only when the server state is "1". An
	 * empty value makes the matching control show a "coming soon" toast instead of loading.
	 */
	private String ptTel = ""; // 平台电话
	private String ptUserCenterUrl = "";// 个人中心
	private String ptCzUrl = "";// 充值地址
	private String ptCjwtUrl = ""; // 常见问题
	private String ptJksqUrl = ""; // 借款申请
	/**
	 * Index-aligned with text. Entry 4 is swapped between the subscribed and unsubscribed icon by
	 * initCollect and by the subscribe callback.
	 */
	private int icon[] = { R.drawable.p2p_web_bottom_layout_kfdh_icon,
			R.drawable.p2p_web_bottom_layout_grzx_icon,
			R.drawable.p2p_web_bottom_layout_cjwt_icon,
			R.drawable.p2p_web_bottom_layout_fx_icon,
			R.drawable.p2p_web_bottom_layout_dy_icon }; // 底部菜单图标数组
	/**
	 * GridAdapter reports text.length (5) items, and positions 0 to 4 map onto the switch cases of
	 * the grid click handler.
	 */
	private String text[] = { "客服电话", "个人中心", "常见问题", "借款申请", "订阅" }; // 底部菜单文字数组
	private ImageView hintImageView; // 登录提示图片
	/**
	 * cpsData keeps the last fragment returned by getCPSstr across calls; cpsUrl is the URL that
	 * getCpsData finally loads.
	 */
	private String cpsData = "", cpsUrl = ""; // cps data url
	/**
	 * Loading dialog, built once in onPageStarted while isReset holds and closed once progress
	 * passes 70.
	 */
	private Dialog dialog = null;
	private OpenWebInfoEntity entity;
	/**
	 * True from initView until the first page passes 70% progress. While it is true, every started
	 * URL overwrites webUrl, so redirects during the first load become the "home" URL.
	 */
	private boolean isReset = false;
	private boolean isCollect;
	/**
	 * Makes the login hint image fade only once per activity, on the first getCpsData that appends
	 * a fragment.
	 */
	private boolean isToast = true;
	private List<OpenWebInfoEntity> dataInfoList;
	// 小助手
	private int num;
	private PopupWindow hintPopupWindow;
	private WebView tsdWebView;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private ScrollView scrollView;

	/**
	 * uid stays null until initCollect runs; onResume relies on this to detect a login made after
	 * the screen opened.
	 */
	private String tel = "", uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.p2p_web_activity);

		SystemBarUtil.SetStatusColor(P2pWebActivity.this,
				R.color.app_ui_title_bg_color_384965);

		// 添加页面到页面管理器中
		ActivityManage.getInstance().addActivity(this);

		// initView must run first, because initEvent attaches listeners to the views it looks up.
		initView();
		initEvent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(context);
		// 从登录页回来时取出tel，uid
		if (IsLoginUtil.IsLogin(context) && uid == null) {
			initCollect();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 移除WebView的所有cookies
		CookieManager.getInstance().removeAllCookie();

		UpWebInfo();
	}

	/**
	 * 活动结束调用，上传浏览记录和设备信息
	 */
	private void UpWebInfo() {
		// Offline, the visit history is dropped without being sent.
		if (NetWorkUtil.IsNet(context)) {
			JSONArray jsonArray = new JSONArray();
			// Each visit becomes one object holding its URL, start and finish times and state
			// ("-1" if the page never finished).
			for (int i = 0; i < dataInfoList.size(); i++) {
				JSONObject object = new JSONObject();
				object.put("url", dataInfoList.get(i).getUrl());
				object.put("begintime ", dataInfoList.get(i).getStartTime());
				object.put("finishtime ", dataInfoList.get(i).getFinishTime());
				object.put("state", dataInfoList.get(i).getState());
				jsonArray.add(object);
			}
			// 获取网络类型
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			JSONObject jsonObject = new JSONObject();
			// The os value is a fixed "1"; the network value is the active type name and its
			// numeric subtype joined by a separator.
			jsonObject.put("os", "1");
			jsonObject.put("ver", Build.VERSION.RELEASE);
			jsonObject.put("deviceinfo", Build.MODEL);
			jsonObject.put("network", cm.getActiveNetworkInfo().getTypeName()
					+ " —— " + cm.getActiveNetworkInfo().getSubtype());

			try {
				RequestParams params = new RequestParams();
				// tel is sent as stored when logged in; otherwise it is run through EncryptAsDoNet
				// with the same key as the payloads.
				if (IsLoginUtil.IsLogin(context)) {
					params.put("tel", tel);
				} else {
					params.put("tel",
							DesUtil.EncryptAsDoNet(tel, DesUtil.DesKey));
				}
				params.put("data", DesUtil.EncryptAsDoNet(
						jsonArray.toString(), DesUtil.DesKey));
				params.put("device", DesUtil.EncryptAsDoNet(
						jsonObject.toString(), DesUtil.DesKey));

				HttpUtil.sendHttpByPost(HttpUtil.URL + "Webhistory", params,
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode,
									String responseString) {
								super.onSuccess(statusCode, responseString);
								System.out.println("---------JsonResult------"
										+ responseString);
							}

							@Override
							public void onFailure(Throwable error,
									String content) {
								super.onFailure(error, content);
								System.out.println("---------ErroResult------"
										+ content);
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 功能描述：添加监听
	 */
	private void initEvent() {
		// 隐藏网站提示
		missImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				layout.setVisibility(View.GONE);
			}
		});
		// 记账本点击事件
		jzbTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The order of checks is: offline toast, then login if logged out, then direct
				// mark selection for show "1", otherwise ask the server whether pagerUrl is a
				// published project.
				if (!NetWorkUtil.IsNet(context)) {
					Toast.makeText(context, "网络连接异常~", Toast.LENGTH_SHORT).show();
				} else {
					if (IsLoginUtil.IsLogin(context)) {
						if (show.equals("1")) {
							// 跳入选择标记界面
							Intent intent = new Intent(context,
									SelectMarkActivity.class);
							intent.putExtra("name", "");
							JumpActivityUtil.JumpActivity(P2pWebActivity.this,
									intent);
						} else {
							// 查询地址是否是发布项目的地址
							RequestParams params = new RequestParams();
							params.put("url", pagerUrl);
							HttpUtil.sendHttpByGet(HttpUtil.URL
									+ "getProByUrl", params,
									new AsyncHttpResponseHandler() {
										@Override
										public void onSuccess(int statusCode,
												String responseString) {
											super.onSuccess(statusCode,
													responseString);
											System.out
													.println("==========JsonResult========"
															+ responseString);
											JSONObject jsonObject = JSONObject
													.parseObject(responseString);
											// 判断state 如果state为1代表该地址是发布项目的地址，否则跳入选择标记界面
											if (jsonObject.getString("state")
													.equals("1")) {
												// 获取发布项目返回的数据，并跳入记账界面
												JSONObject object = jsonObject
														.getJSONObject("data");
												recordEntity = new TallyRecordEntity();
												recordEntity
														.setPingtai(object
																.getString("pingtai"));
												recordEntity
														.setChanpin(object
																.getString("name"));
												recordEntity
														.setLilv(object
																.getString("shouyi"));
												recordEntity.setQixian(object
														.getString("qixian"));
												recordEntity
														.setHuankuanfangshi(object
																.getString("huankuanfangshi"));
												markEntity = object.toJavaObject(MarkEntity.class);

												Intent intent = new Intent(
														context,
														TallyActivity.class);
												intent.putExtra("msg", "data");
												Bundle bundle = new Bundle();
												bundle.putSerializable("info",
														recordEntity);
												intent.putExtras(bundle);
												startActivity(intent);
											} else {
												// 跳入选择标记界面，列出本平台的产品
												RecordDetailsActivity.PT_NAME = title;
												Intent intent = new Intent(
														context,
														SelectMarkActivity.class);
												intent.putExtra("name", "");
												JumpActivityUtil.JumpActivity(
														P2pWebActivity.this,
														intent);
											}
										}

										@Override
										public void onFailure(Throwable error,
												String content) {
											super.onFailure(error, content);
											Toast.makeText(context,
													"网络繁忙,请销后重试~",
													Toast.LENGTH_SHORT).show();
											System.out
													.println("==========ErroResult========"
															+ content);
										}
									});
						}
					} else {
						// 跳入登录界面
						Intent intent = new Intent(context, LoginActivity.class);
						JumpActivityUtil.JumpActivity(P2pWebActivity.this,
								intent);
					}
				}
			}
		});
		// 返回按钮
		backTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 判断是否为第一次打开该网站
				if (pagerUrl.equals(webUrl) || pagerUrl.equals("")) {
					finish();
				} else {
					p2pWebView.goBack();
				}
			}
		});
		// 刷新
		refreshTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!NetWorkUtil.IsNet(context)) {
					Toast.makeText(context, "网络连接异常~", Toast.LENGTH_SHORT)
							.show();
				} else {
					// Reloads the current page through GetWebData, which also reapplies the
					// settings and clients.
					GetWebData(pagerUrl);
				}
			}
		});
		// 风向标
		fxbTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!NetWorkUtil.IsNet(context)) {
					Toast.makeText(context, "网络连接异常~", Toast.LENGTH_SHORT)
							.show();
				} else {
					// Off the home page this loads webUrl, which may already be a redirect target
					// captured while isReset held. On it, the toast wording depends on show.
					if (pagerUrl.equals(webUrl) || pagerUrl.equals("")) {
						if (show.equals("1")) {
							Toast.makeText(context, "您已在官网首页",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(context, "您已在产品购买页",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						GetWebData(webUrl);
					}
				}
			}
		});
		// 去充值
		qczTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!NetWorkUtil.IsNet(context)) {
					Toast.makeText(context, "网络连接异常~", Toast.LENGTH_SHORT)
							.show();
				} else {
					// getCpsData loads the page asynchronously. The catch only covers exceptions
					// thrown before its request is sent, such as while reading the stored user,
					// and then loads the raw URL.
					if (!ptCzUrl.equals("")) {
						try {
							getCpsData(ptCzUrl);
						} catch (Exception e) {
							GetWebData(ptCzUrl);
						}
					} else {
						Toast.makeText(context, "数据补充中,敬请期待~",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		// 更多
		moreImageView.setOnClickListener(new View.OnClickListener() {

			// Shadows the activity's hint layout; it holds the popup's inner layout that the open
			// and close animations move.
			LinearLayout layout;

			@Override
			public void onClick(View v) {
				// The more button toggles: with no popup it builds and shows one, otherwise it
				// dismisses it. popupWindow returns to null only when the close animation ends.
				if (popupWindow == null) {
					WindowManager wm = (WindowManager) context
							.getSystemService(Context.WINDOW_SERVICE);
					int w = View.MeasureSpec.makeMeasureSpec(0,
							View.MeasureSpec.UNSPECIFIED);
					int h = View.MeasureSpec.makeMeasureSpec(0,
							View.MeasureSpec.UNSPECIFIED);
					bottomLayout.measure(w, h);
					// Height is the screen height minus 1.48 times the bar's measured height,
					// truncated to int. For example, a 1920 px screen and a 100 px bar give 1772
					// px.
					int height = (int) (wm.getDefaultDisplay().getHeight() - bottomLayout
							.getMeasuredHeight() * 1.48);
					View view = LayoutInflater.from(context).inflate(
							R.layout.p2p_web_bottom_dialog, null);
					GridView gridView = (GridView) view
							.findViewById(R.id.p2p_web_bottom_dialog_grid);
					layout = (LinearLayout) view
							.findViewById(R.id.p2p_web_bottom_dialog_layout);
					popupWindow = new PopupWindow(view,
							ViewGroup.LayoutParams.FILL_PARENT,
							height, true);
					popupWindow.showAtLocation(bottomLayout, Gravity.TOP, 0, 0);
					gridAdapter = new GridAdapter();
					gridView.setAdapter(gridAdapter);

					// Slides the menu up from its own measured height to its resting place over
					// 300 ms.
					layout.measure(w, h);
					Animation animation = new TranslateAnimation(0, 0, layout
							.getMeasuredHeight(), 0);
					animation.setDuration(300);
					layout.startAnimation(animation);

					gridView.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {

							if (!NetWorkUtil.IsNet(context)) {
								Toast.makeText(context, "网络连接异常~",
										Toast.LENGTH_SHORT).show();
							} else {
								switch (position) {
								case 0:
									// ACTION_DIAL only opens the dialer with the number filled in;
									// nothing is called directly.
									if (!ptTel.equals("")) {
										Intent intent = new Intent(
												Intent.ACTION_DIAL);
										Uri data = Uri.parse("tel:" + ptTel);
										intent.setData(data);
										startActivity(intent);
									} else {
										Toast.makeText(context, "网络繁忙,请稍后再试~",
												Toast.LENGTH_SHORT).show();
									}
									break;
								case 1:
									// The user centre goes through getCpsData like the top-up URL;
									// help and loan pages load without a fragment.
									if (!ptUserCenterUrl.equals("")) {
										try {
											getCpsData(ptUserCenterUrl);
										} catch (Exception e) {
											GetWebData(ptUserCenterUrl);
										}
										dialogDisMiss();
									} else {
										Toast.makeText(context, "数据补充中,敬请期待~",
												Toast.LENGTH_SHORT).show();
									}
									break;
								case 2:
									if (!ptCjwtUrl.equals("")) {
										GetWebData(ptCjwtUrl);
										dialogDisMiss();
									} else {
										Toast.makeText(context, "数据补充中,敬请期待~",
												Toast.LENGTH_SHORT).show();
									}
									break;
								case 3:
									if (!ptJksqUrl.equals("")) {
										GetWebData(ptJksqUrl);
										dialogDisMiss();
									} else {
										Toast.makeText(context, "数据补充中,敬请期待~",
												Toast.LENGTH_SHORT).show();
									}
									break;
								case 4:
									// Subscribing needs a login; success updates entry 4 in both
									// arrays and refreshes the open grid immediately.
									if (isCollect) {
										Toast.makeText(context, "您已订阅~",
												Toast.LENGTH_SHORT).show();
									} else {
										if (IsLoginUtil.IsLogin(context)) {

											// 发送数据到服务器,建立订阅关系
											RequestParams params = new RequestParams();
											params.put("Tel", tel);
											params.put("Uid", uid);
											params.put("p2pname", title);

											HttpUtil.sendHttpByGet(addUrl,
													params,
													new AsyncHttpResponseHandler() {
														@Override
														public void onSuccess(
																int statusCode,
																String responseString) {
															super.onSuccess(
																	statusCode,
																	responseString);

															JSONObject jsonObject = JSONObject
																	.parseObject(responseString);
															if (jsonObject
																	.getString(
																			"state")
																	.equals("1")) {
																icon[4] = R.drawable.p2p_web_bottom_layout_ydy_icon;
																text[4] = "已订阅";
																isCollect = true;
																gridAdapter
																		.notifyDataSetChanged();
																Toast.makeText(
																		context,
																		"订阅成功！",
																		Toast.LENGTH_SHORT)
																		.show();
															}
														}

														@Override
														public void onFailure(
																Throwable error,
																String content) {
															super.onFailure(
																	error,
																	content);
															System.out
																	.println("------erro------"
																			+ content);
														}
													});
										} else {
											// 登录
											Intent intent = new Intent(
													context, LoginActivity.class);
											JumpActivityUtil.JumpActivity(
													P2pWebActivity.this, intent);
										}
									}
									break;

								default:
									break;
								}
							}
						}
					});

					// Returns false, so the touch is not consumed even though it starts closing
					// the menu.
					view.setOnTouchListener(new View.OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							dialogDisMiss();
							return false;
						}
					});
				} else {
					dialogDisMiss();
				}

			}

			// 隐藏底部分享对话框动画
			private void dialogDisMiss() {
				// setFillAfter keeps the menu off-screen until onAnimationEnd dismisses the popup
				// and clears it, so the next tap rebuilds it.
				if (popupWindow != null && popupWindow.isShowing()) {
					Animation animation = new TranslateAnimation(0, 0, 0,
							layout.getMeasuredHeight());
					animation.setDuration(300);
					animation.setFillAfter(true);
					layout.startAnimation(animation);
					animation.setAnimationListener(new AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							popupWindow.dismiss();
							popupWindow = null;
						}
					});
				}
			}
		});
		// 关闭按钮
		closeTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 功能描述：初始化控件
	 */
	private void initView() {
		sp = getSharedPreferences("xzsDialog", Context.MODE_PRIVATE);
		editor = sp.edit();
		num = sp.getInt("num", 1);
		// Enables the reset phase for the first load: started pages set webUrl, show the loading
		// dialog and slide in the hint bar.
		isReset = true;
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		webUrl = intent.getStringExtra("url");
		show = intent.getStringExtra("show");

		scrollView = (ScrollView) findViewById(R.id.p2p_web_activity_special_srcoll);

		// For this one title, the WebView inside the scroll view becomes p2pWebView and the other
		// one is hidden; for every other title the roles are swapped.
		if ("礼德财富".equals(title)) {
			scrollView.setVisibility(View.VISIBLE);
			tsdWebView = (WebView) findViewById(R.id.p2p_web_activity_webview); // 展示web内容
			p2pWebView = (WebView) findViewById(R.id.p2p_web_activity_special_webview); // 展示web内容
			tsdWebView.setVisibility(View.GONE);
		} else {
			scrollView.setVisibility(View.GONE);
			p2pWebView = (WebView) findViewById(R.id.p2p_web_activity_webview); // 展示web内容
			tsdWebView = (WebView) findViewById(R.id.p2p_web_activity_special_webview); // 展示web内容
			p2pWebView.setVisibility(View.VISIBLE);
		}

		hintImageView = (ImageView) findViewById(R.id.web_activity_hint_login_icon); // 提示图片

		dataInfoList = new ArrayList<OpenWebInfoEntity>();

		progressBar = (ProgressBar) findViewById(R.id.p2p_web_activity_progress_bar); // 进度条
		fxbTextView = (TextView) findViewById(R.id.p2p_web_activity_bottom_layout_fxb_text); // 风向标
		qczTextView = (TextView) findViewById(R.id.p2p_web_activity_bottom_layout_qcz_text); // 去充值
		jzbTextView = (TextView) findViewById(R.id.p2p_web_activity_bottom_layout_jzb_text); // 记账本
		moreImageView = (ImageView) findViewById(R.id.p2p_web_activity_bottom_layout_more_image); // 更多
		bottomLayout = (LinearLayout) findViewById(R.id.p2p_web_activity_bottom_layout); // 底部布局
		layout = (RelativeLayout) findViewById(R.id.p2p_web_activity_hint_layout); // 网站提示布局
		missImageView = (ImageView) findViewById(R.id.p2p_web_activity_hint_miss_icon); // X按钮
		refreshTextView = (TextView) findViewById(R.id.p2p_web_activity_refresh_text); // 刷新
		closeTextView = (TextView) findViewById(R.id.p2p_web_activity_colse_text); // 关闭
		webTextView = (TextView) findViewById(R.id.p2p_web_activity_web_text); // 提供平台名称
		backTextView = (TextView) findViewById(R.id.p2p_web_activity_back_text); // 返回
		titleTextView = (TextView) findViewById(R.id.p2p_web_activity_title); // 标题

		titleTextView.setText(title);

		// 根据前个页面传过来的show字段做出相应符合
		if (show.equals("3")) {
			bottomLayout.setVisibility(View.GONE);
			refreshTextView.setVisibility(View.VISIBLE);
			webTextView.setText("网站由 " + title + "平台 提供");
		} else if (show.equals("1")) {
			// show=1 完全显示
			bottomLayout.setVisibility(View.VISIBLE);
			refreshTextView.setVisibility(View.VISIBLE);
			webTextView.setText("网站由 " + title + "平台 提供,点击风向标可跳至官网首页");
		} else if (show.equals("4")) {
			bottomLayout.setVisibility(View.VISIBLE);
			refreshTextView.setVisibility(View.VISIBLE);
			webTextView.setText("网站由 " + title + "平台 提供");
		} else {
			bottomLayout.setVisibility(View.VISIBLE);
			webTextView.setText("网站由 " + title + "平台 提供,点击刷新可跳至购买页面");
			refreshTextView.setVisibility(View.VISIBLE);
		}
		// 判断是否有网络连接异常
		if (NetWorkUtil.IsNet(context)) {
			if (IsLoginUtil.IsLogin(context)) {
				// 取出tel，uid
				initCollect();
			}
			// 获取底部底部数据
			getBottomMenuData();
			// For show "1", "2" and "4", getCpsData loads the page from its onFinish callback; any
			// other show value loads the raw URL at once.
			if (show.equals("2") || show.equals("1") || show.equals("4")) {
				// show为2、1、4时，先获取CPS数据再加载
				try {
					getCpsData(webUrl);
				} catch (Exception e) {
					GetWebData(webUrl);
				}
			} else {
				// 加载数据
				GetWebData(webUrl);
			}
		} else {
			Toast.makeText(context, "网络连接异常~", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 功能描述：查询是否订阅过该平台
	 */
	private void initCollect() {
		// Reads the stored user from the "USER" preferences and sets tel and uid before the
		// request, so the onResume check does not fire again.
		SharedPreferencesUtil util = new SharedPreferencesUtil(context, "USER");
		UserEntity userEntity = util.getObject("user", UserEntity.class);
		tel = userEntity.getTel();
		uid = userEntity.getId();

		RequestParams params = new RequestParams();
		params.put("Tel", tel);
		params.put("Uid", uid);
		params.put("p2pname", title);

		HttpUtil.sendHttpByGet(isCollectUrl, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, String responseString) {
						super.onSuccess(statusCode, responseString);
						JSONObject jsonObject = JSONObject
								.parseObject(responseString);
						// Only the arrays change here; the grid reads them when the menu is next
						// built or refreshed.
						if (jsonObject.getString("state").equals("1")) {
							icon[4] = R.drawable.p2p_web_bottom_layout_ydy_icon;
							text[4] = "已订阅";
							isCollect = true;
						} else {
							icon[4] = R.drawable.p2p_web_bottom_layout_dy_icon;
							text[4] = "订阅";
							isCollect = false;
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						System.out.println("------erro------" + content);
					}
				});
	}

	/**
	 * 功能描述：获取底部菜单内容
	 */
	private void getBottomMenuData() {
		// With no failure handler, the menu URLs keep their empty defaults when this request
		// fails.
		RequestParams params = new RequestParams();
		params.put("Pingtai", title);

		HttpUtil.sendHttpByGet(getXzsDataUrl, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String responseString) {
						super.onSuccess(statusCode, responseString);
						System.out
								.println("========jsonResult========"
										+ responseString);
						JSONObject object = JSONObject
								.parseObject(responseString);
						if (object.getString("state").equals("1")) {
							JSONObject jsonObject = object
									.getJSONObject("data");
							ptTel = jsonObject.getString("tel");
							ptUserCenterUrl = jsonObject
									.getString("usercenter");
							ptCzUrl = jsonObject.getString("websiterecharge");
							ptCjwtUrl = jsonObject.getString("helpurl");
							ptJksqUrl = jsonObject.getString("loanurl");
						}
					}
				});
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void GetWebData(String url) {
		WebSettings ws = p2pWebView.getSettings();
		ws.setJavaScriptEnabled(true); // 支持JS
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE); // 不使用缓存
		ws.setUseWideViewPort(true); // 使WebView支持<meta>标签的viewport属性
		ws.setLoadWithOverviewMode(true); // 页面完全缩小显示
		ws.setDomStorageEnabled(true); // 允许本地存储

		p2pWebView.loadUrl(url);
		p2pWebView.setWebViewClient(new webViewClient());
		p2pWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// At 100 the bar hides; below that it shows the current percentage.
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(newProgress);
				}
				// Past 70% the reset phase ends and the loading dialog closes. dialog is not set
				// back to null, so it is never rebuilt.
				if (newProgress > 70) {
					isReset = false;
					if (dialog != null) {
						dialog.cancel();
						dialog.dismiss();
					}
					// 显示小助手
					if (show.equals("2") && num == 1 && !isFinishing()) {
						if (hintPopupWindow == null || !hintPopupWindow.isShowing()){
							ShowDialog();
						}	
					}
				}
			}
		});
	}

	/**
	 * 功能描述：显示对话框
	 */
	private void ShowDialog() {
		// Full-screen, non-focusable popup. The checkbox only changes num in memory; the close
		// button persists it. For example, checking it and then closing saves -1, so later
		// openings skip the helper, while touching elsewhere dismisses without saving.
		View view = LayoutInflater.from(context).inflate(
				R.layout.p2p_activity_xzs_dialog, null);
		ImageView imageView = (ImageView) view
				.findViewById(R.id.p2p_xzs_dialog_button); // 关闭按钮
		CheckBox checkBox = (CheckBox) view
				.findViewById(R.id.p2p_xzs_dialog_no_remind_radio_button); // 不再提示
		hintPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
		hintPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

		checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					num = -1;
				} else {
					num = 1;
				}
			}
		});
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editor.putInt("num", num);
				editor.commit();
				hintPopupWindow.dismiss();
			}
		});
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (hintPopupWindow != null && hintPopupWindow.isShowing()) {
					hintPopupWindow.dismiss();
				}
				return false;
			}
		});
	}

	/**
	 * 功能描述：初始化关闭按钮和返回按钮的显示和隐藏
	 */
	private void initCloseText() {
		// 判断是否为第一次打开该网站
		if (pagerUrl.equals(webUrl) || pagerUrl.equals("")) {
			backTextView.setText("");
			closeTextView.setVisibility(View.GONE);
		} else {
			backTextView.setText("返回");
			closeTextView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Keeps every navigation inside this WebView by loading the URL itself and returning true.
	 */
	private class webViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			super.onReceivedSslError(view, handler, error);
			// Pages with certificate errors are cancelled, not loaded.
			handler.cancel();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			System.out.println("=======startUrl=======" + url);
			// For example, if "A" redirects to "B" during the first load, webUrl becomes "B", so
			// later back and home checks treat "B" as home.
			if (isReset) {
				if (dialog == null) {
					dialog = new Dialog(context, R.style.dialog);
					View v = LayoutInflater.from(context).inflate(
							R.layout.loading, null);
					dialog.setCanceledOnTouchOutside(true);
					dialog.setContentView(v);
					dialog.show();
				}
				webUrl = url;

				initTopLayout();
			}
			// Each start appends a new visit with state "-1" and a start time; onPageFinished
			// completes the most recent one.
			pagerUrl = url;
			entity = new OpenWebInfoEntity();
			entity.setUrl(pagerUrl);
			entity.setState("-1");
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd  HH:mm:ss");
			Date curDate = new Date(System.currentTimeMillis());
			entity.setStartTime(formatter.format(curDate));
			dataInfoList.add(entity);
		}

		/**
		 * 功能描述：显示提供平台的网站
		 */
		private void initTopLayout() {
			layout.setVisibility(View.VISIBLE);
			int w = View.MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
			layout.measure(w, h);
			int height = layout.getMeasuredHeight();
			// Slides the hint bar down from above by its own measured height over 500 ms and keeps
			// the final position.
			Animation animation = new TranslateAnimation(0, 0, -height, 0);
			animation.setFillAfter(true);
			animation.setDuration(500);
			layout.startAnimation(animation);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			System.out.println("=======finishUrl=======" + url);
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd  HH:mm:ss");
			Date curDate = new Date(System.currentTimeMillis());
			// Takes the last entry, which the matching onPageStarted appended, stamps its finish
			// time and state "1", and puts it back at the end.
			entity = dataInfoList.get(dataInfoList.size() - 1);
			dataInfoList.remove(dataInfoList.size() - 1);
			entity.setFinishTime(formatter.format(curDate));
			entity.setState("1");
			dataInfoList.add(entity);
			pagerUrl = url;
			initCloseText();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		// Back with WebView history goes back a page. Without history, show "4" sets result 500
		// and finishes before the default key handling runs.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && p2pWebView.canGoBack()) {
			p2pWebView.goBack(); // goBack()表示返回WebView的上一页面
			b = true;
		} else {
			if (keyCode == KeyEvent.KEYCODE_BACK && show.equals("4")) {
				setResult(500);
				finish();
			}
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	/**
	 * Inflates a new cell for every position without reusing convertView, and reads icon and text
	 * at bind time, so changes to entry 4 appear after notifyDataSetChanged.
	 */
	private class GridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return text.length;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.p2p_web_activity_bottom_dialog_grid_adapter,
					parent, false);
			ImageView iconImageView = (ImageView) view
					.findViewById(R.id.p2p_web_activity_grid_icon);
			TextView textView = (TextView) view
					.findViewById(R.id.p2p_web_activity_grid_text);

			iconImageView.setImageResource(icon[position]);
			textView.setText(text[position]);
			return view;
		}
	}

	/**
	 * 功能描述：获取返回的CPS数据
	 */
	private void getCpsData(String url) {
		// The default is the raw URL, so onFinish still loads something when no fragment is
		// applied.
		cpsUrl = url;
		SharedPreferencesUtil util = new SharedPreferencesUtil(context, "USER");
		UserEntity userEntity = util.getObject("user", UserEntity.class);
		// Local tel shadows the field and comes straight from the stored user, whether or not
		// initCollect has run.
		String tel = userEntity.getTel();

		RequestParams params = new RequestParams();
		params.put("tel", tel);
		params.put("p2pname", title);

		HttpUtil.sendHttpByGet(HttpUtil.URL + "getCPSstr", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, String responseString) {
						super.onSuccess(statusCode, responseString);
						System.out.println("==========cpsJsonResult========="
								+ responseString);
						JSONObject object = JSONObject
								.parseObject(responseString);
						if (object.getString("state").equals("1")) {
							// When state is not "1", cpsData keeps any fragment from an earlier
							// call, and that fragment is still appended.
							cpsData = object.getString("data");
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						System.out.println("==========cpsErroResult========="
								+ content);
					}

					@Override
					public void onFinish() {
						super.onFinish();

						// onFinish runs after both success and failure. The fragment is appended
						// only when logged in and cpsData is non-empty.
						if (IsLoginUtil.IsLogin(context)
								&& !"".equals(cpsData)) {
							System.out.println("======cpsData===" + cpsData);
							// The hint fades from fully visible to transparent over 3 s, then is
							// set to GONE.
							if (isToast) {
								hintImageView.setVisibility(View.VISIBLE);
								Animation animation = new AlphaAnimation(1, 0);
								animation.setDuration(3000);
								animation.setFillAfter(true);
								hintImageView.startAnimation(animation);
								animation
										.setAnimationListener(new AnimationListener() {

											@Override
											public void onAnimationStart(
													Animation animation) {
											}

											@Override
											public void onAnimationRepeat(
													Animation animation) {
											}

											@Override
											public void onAnimationEnd(
													Animation animation) {
												hintImageView
														.setVisibility(View.GONE);
											}
										});
							}
							isToast = false;
							// With a "?" the fragment is appended as is: "p?id=1" plus "&a=b"
							// gives "p?id=1&a=b". Without a "?" its first character is dropped
							// after a new "?": "p" plus "&a=b" gives "p?a=b".
							if (url.contains("?")) {
								cpsUrl = url + cpsData;
							} else {
								cpsUrl = url
										+ "?"
										+ cpsData.substring(1,
												cpsData.length());
								System.out.println("=====webUrl=====" + cpsUrl);
							}
						}
						// 加载数据
						GetWebData(cpsUrl);
					}
				});
	}

	/**
	 * 功能描述：OpenWebInfoEntity实体类
	 * 
	 */
	private class OpenWebInfoEntity {
		private String url; // 网址链接
		private String startTime; // 打开网站时间
		private String finishTime; // 打开网站结束时间
		private String state; // 状态

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getStartTime() {
			return startTime;
		}

		public void setStartTime(String startTime) {
			this.startTime = startTime;
		}

		public String getFinishTime() {
			return finishTime;
		}

		public void setFinishTime(String finishTime) {
			this.finishTime = finishTime;
		}

		public String getState() {
			return state;
		}

		public void setState(String state) {
			this.state = state;
		}
	}
}
