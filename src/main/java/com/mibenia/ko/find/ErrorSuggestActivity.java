/*
 * Runs a screen for reporting errors: the user ticks one or more of eight category checkboxes, can
 * type extra detail, and sends both to the server's "mistake" endpoint. Each checkbox listener
 * keeps a matching label field set to the category text while the box is ticked and to "" while it
 * is not. The submit handler joins the non-empty labels into typeString and sends it as a GET
 * request with the trimmed text and RecordDetailsActivity.PT_NAME. A loading dialog covers the
 * request, and a successful reply clears the form.
 */
package com.mibenia.ko.find;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mibenia.ko.R;
import com.mibenia.ko.util.ActivityManage;
import com.mibenia.ko.util.HttpUtil;
import com.mibenia.ko.util.NetWorkUtil;
import com.mibenia.ko.util.SystemBarUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 错误提交页面
 */
public class ErrorSuggestActivity extends Activity {
	/**
	 * The activity itself, used as the context for toasts, the loading dialog, the network check
	 * and the analytics calls.
	 */
	private Context context = this;
	private Button offerButton;
	private EditText infoEditText;
	private ImageView backImageView;

	/**
	 * Each checkbox is paired with a label field below, which its listener sets; the submit
	 * handler reads only those label fields, never the checkboxes.
	 */
	private CheckBox jbxxCheckBox;// 基本信息
	private CheckBox gsbaCheckBox;// 工商备案
	private CheckBox cjsjCheckBox;// 成交数据
	private CheckBox fkcsCheckBox;// 风控措施
	private CheckBox gsjgCheckBox;// 公司架构
	private CheckBox dcyjCheckBox;// 调查研究
	private CheckBox xgxwCheckBox;// 相关新闻
	private CheckBox gxnrCheckBox;// 更新内容

	/**
	 * Rebuilt from the label fields on every submit and sent as "Con"; infoString holds the
	 * trimmed free text sent as "Excon".
	 */
	private String typeString;
	private String infoString;

	private String url = HttpUtil.URL + "mistake";

	// 网络加载框
	private Dialog dialog;

	// 基本信息
	private String jbxxString = "";
	// 工商备案
	private String gsbaString = "";
	// 成交数据
	private String cjsjString = "";
	// 风控措施
	private String fkcsString = "";
	// 公司架构
	private String gsjgString = "";
	// 调查研究
	private String dcyjString = "";
	// 相关新闻
	private String xgxwString = "";
	// 更新内容
	private String gxnrString = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, or findViewById finds nothing.
		setContentView(R.layout.erro_suggest_activity);
		SystemBarUtil.SetStatusColor(this, R.color.app_ui_title_bg_color_384965);
		ActivityManage.getInstance().addActivity(this);
		// initView must run first, because initEvent registers listeners on the view fields that
		// initView assigns.
		initView();
		initEvent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call so the analytics session covers only the time this screen
		// is in front.
		MobclickAgent.onResume(context);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}

	private void initEvent() {
		offerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Without a network connection nothing is built or sent, and the else branch shows
				// a toast instead.
				if (NetWorkUtil.IsNet(context)) {
					// 每次提交都根据当前勾选项重新拼接
					typeString = "";
					// The labels are appended in this fixed order with no separator, whatever
					// order the boxes were ticked in; ticking 成交数据 and then 基本信息 gives "基本信息成交数据".
					if (!jbxxString.equals("")) { // 基本信息
						typeString += jbxxString;
					}
					if (!gsbaString.equals("")) { // 工商备案
						typeString += gsbaString;
					}
					if (!cjsjString.equals("")) { // 成交数据
						typeString += cjsjString;
					}
					if (!fkcsString.equals("")) { // 风控措施
						typeString += fkcsString;
					}
					if (!gsjgString.equals("")) { // 公司架构
						typeString += gsjgString;
					}
					if (!dcyjString.equals("")) { // 调查研究
						typeString += dcyjString;
					}
					if (!xgxwString.equals("")) { // 相关新闻
						typeString += xgxwString;
					}
					if (!gxnrString.equals("")) { // 更新内容
						typeString += gxnrString;
					}
					// An empty result means no box is ticked, so the request is skipped and the
					// user is asked to pick a category.
					if (typeString.equals("")) {
						Toast.makeText(context, "请选择有错的位置~", Toast.LENGTH_SHORT).show();
					} else {
						// The extra text is optional; an empty or whitespace-only entry is sent as
						// "".
						infoString = infoEditText.getText().toString().trim();
						RequestParams params = new RequestParams();
						params.put("Pingtai", RecordDetailsActivity.PT_NAME);
						params.put("Con", typeString);
						params.put("Excon", infoString);
						System.out.println("-------------" + typeString + "-----" + infoString);
						HttpUtil.sendHttpByGet(url, params, new AsyncHttpResponseHandler() {
							@Override
							public void onStart() {
								super.onStart();
								// A new dialog is made for each request and kept in the field so
								// onFinish can dismiss it; touching outside closes only the
								// dialog, not the request.
								dialog = new Dialog(context, R.style.dialog);
								View v = LayoutInflater.from(context).inflate(R.layout.loading, null);
								dialog.setCanceledOnTouchOutside(true);
								dialog.setContentView(v);
								dialog.show();
							}

							@Override
							public void onSuccess(int statusCode, String content) {
								super.onSuccess(statusCode, content);
								System.out.println("-------jsonResult-----" + content);
								JSONObject jsonObject = JSONObject.parseObject(content);
								// Only a "state" value equal to the string "1" counts as success;
								// any other value, or a missing one, shows the failure toast.
								if ("1".equals(jsonObject.getString("state"))) {
									Toast.makeText(context, "提交成功~", Toast.LENGTH_SHORT).show();
									// Unticking a box fires its listener, which resets its label
									// field, so the next submit starts empty; boxes already
									// unticked fire nothing and their fields are already "".
									jbxxCheckBox.setChecked(false);
									gsbaCheckBox.setChecked(false);
									cjsjCheckBox.setChecked(false);
									fkcsCheckBox.setChecked(false);
									gsjgCheckBox.setChecked(false);
									xgxwCheckBox.setChecked(false);
									gxnrCheckBox.setChecked(false);
									dcyjCheckBox.setChecked(false);
									typeString = "";
									infoString = "";
									infoEditText.setText("");
								} else {
									Toast.makeText(context, "提交失败~", Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onFailure(Throwable error, String content) {
								// Called for transport or HTTP errors; the user sees the same
								// failure toast as for a non-"1" state.
								super.onFailure(error, content);
								System.out.println("-------erro-----" + content);
								Toast.makeText(context, "提交失败~", Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onFinish() {
								super.onFinish();
								// Runs after success or failure, so the dialog created in onStart
								// is closed either way.
								dialog.dismiss();
							}
						});
					}
				} else {
					Toast.makeText(context, "网络连接异常~", Toast.LENGTH_SHORT).show();
				}
			}
		});
		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Each listener stores a fixed Chinese label while its box is ticked and "" when it is
		// cleared; these labels are the exact text sent to the server.
		jbxxCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					jbxxString = "基本信息";
				} else {
					jbxxString = "";
				}
			}
		});
		gsbaCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					gsbaString = "工商备案";
				} else {
					gsbaString = "";
				}
			}
		});
		cjsjCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					cjsjString = "成交数据";
				} else {
					cjsjString = "";
				}

			}
		});
		fkcsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					fkcsString = "风控措施";
				} else {
					fkcsString = "";
				}

			}
		});
		dcyjCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					dcyjString = "调查研究";
				} else {
					dcyjString = "";
				}

			}
		});
		xgxwCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					xgxwString = "相关新闻";
				} else {
					xgxwString = "";
				}

			}
		});
		gxnrCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					gxnrString = "更新内容";
				} else {
					gxnrString = "";
				}

			}
		});
		// This listener is registered last, but its label's place in typeString comes from the
		// submit handler, which appends it fifth.
		gsjgCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					gsjgString = "公司架构";
				} else {
					gsjgString = "";
				}

			}
		});
	}

	private void initView() {
		// Both strings start empty so the first submit does not read null.
		typeString = "";
		infoString = "";
		offerButton = (Button) findViewById(R.id.erro_suggest_activity_offer_button);
		backImageView = (ImageView) findViewById(R.id.erro_suggest_activity_iv_back);
		infoEditText = (EditText) findViewById(R.id.erro_suggest_activity_more_edit);
		// The layout ids numbered one to eight map to the category fields in this order; five is
		// gsjg and six is dcyj, matching the order in which the submit handler joins their labels.
		jbxxCheckBox = (CheckBox) findViewById(R.id.erro_suggest_activity_check_one);
		gsbaCheckBox = (CheckBox) findViewById(R.id.erro_suggest_activity_check_two);
		cjsjCheckBox = (CheckBox) findViewById(R.id.erro_suggest_activity_check_three);
		fkcsCheckBox = (CheckBox) findViewById(R.id.erro_suggest_activity_check_four);
		gsjgCheckBox = (CheckBox) findViewById(R.id.erro_suggest_activity_check_five);
		dcyjCheckBox = (CheckBox) findViewById(R.id.erro_suggest_activity_check_six);
		xgxwCheckBox = (CheckBox) findViewById(R.id.erro_suggest_activity_check_sereven);
		gxnrCheckBox = (CheckBox) findViewById(R.id.erro_suggest_activity_check_eight);
	}
}
