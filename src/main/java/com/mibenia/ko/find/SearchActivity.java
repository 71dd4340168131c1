/*
 * Shows a pinyin-sorted, letter-indexed list of platform names fetched from the server, lets the
 * user filter it by typing, and acts on a tapped name according to the "msg" intent extra.
 * initView reads the mode, binds views, installs an empty adapter and starts GetResultData; its
 * callback builds SourceDateList, and onFinish tags each entry with a sort letter via filledData,
 * sorts the list and replaces the adapter. filterData, the sidebar listener and the item click
 * handler all read SourceDateList and the current adapter, so until the request finishes they see
 * only the empty list. In "select" mode a tapped or hand-typed name goes back to the caller with
 * result code 100, and typed names are kept in a comma-separated preference that is merged into
 * later loads; in "add" mode a tap sends a subscription request, and in any other mode it opens
 * RecordDetailsActivity.
 */
package com.mibenia.ko.find;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mibenia.ko.LoginActivity;
import com.mibenia.ko.R;
import com.mibenia.ko.entity.UserEntity;
import com.mibenia.ko.util.ActivityManage;
import com.mibenia.ko.util.CharacterParser;
import com.mibenia.ko.util.HttpUtil;
import com.mibenia.ko.util.IsLoginUtil;
import com.mibenia.ko.util.JumpActivityUtil;
import com.mibenia.ko.util.NetWorkUtil;
import com.mibenia.ko.util.PinyinComparator;
import com.mibenia.ko.util.SharedPreferencesUtil;
import com.mibenia.ko.util.SideBar;
import com.mibenia.ko.util.SortAdapter;
import com.mibenia.ko.util.SortModel;
import com.mibenia.ko.util.SystemBarUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchActivity extends Activity {

	private ListView sortListView;
	private SideBar sideBar;
	/**
	 * Letter overlay handed to sideBar in initView; the Dialog built in the add-name handler uses
	 * a local variable of the same name that shadows this field.
	 */
	private TextView dialog;
	/**
	 * Replaced as a whole in GetResultData's onFinish; filterData and the sidebar listener use
	 * whichever instance is current.
	 */
	private SortAdapter adapter;
	private ImageView noDataImageView;
	private ImageView backImageView;
	private ImageView clearImageView;
	private EditText searchEditText;
	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;
	/**
	 * Backing list for all filtering: empty from initView, rebuilt by a successful response, then
	 * replaced by the tagged copy from filledData and sorted.
	 */
	private List<SortModel> SourceDateList;
	private Context context = this;
	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;
	private String searchUrl = HttpUtil.URL + "p2psearchlist";
	private String collectUrl = HttpUtil.URL + "dingyue";
	/**
	 * Mode read from the "msg" intent extra: "select", "add", or anything else for the detail
	 * screen.
	 */
	private String msg = "";
	/**
	 * Set, along with uid, from the stored UserEntity just before each subscription request and
	 * sent as Tel and Uid.
	 */
	private String tel;
	private String uid;
	private TextView addTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_activity);
		SystemBarUtil.SetStatusColor(this, R.color.app_ui_title_bg_color_384965);
		ActivityManage.getInstance().addActivity(this);
		// initView must run first, because initEvent attaches listeners to the views and reads the
		// adapter that initView sets up.
		initView();
		initEvent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking is paired: onResume here, onPause below.
		MobclickAgent.onResume(context);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}

	/**
	 * Requests the whole platform list with no parameters. On state "1" it rebuilds SourceDateList
	 * from the "data" array, each entry getting its name from "pingtai" and a logo URL made by
	 * prefixing HttpUtil.IMG_URL to "logo"; any other state leaves the list unchanged. Sorting and
	 * adapter setup happen in onFinish.
	 */
	private void GetResultData() {
		HttpUtil.sendHttpByGet(searchUrl, null, new AsyncHttpResponseHandler() {
			public void onSuccess(int arg0, String arg1) {
				super.onSuccess(arg0, arg1);
				System.out.println("-------jsonResult-------" + arg1);
				if (JSONObject.parseObject(arg1).getString("state").equals("1")) {
					SourceDateList = new ArrayList<SortModel>();
					JSONArray ptListArray = JSONObject.parseObject(arg1).getJSONArray("data");
					for (int i = 0; i < ptListArray.size(); i++) {
						SortModel nameItem = new SortModel();
						JSONObject jsonObject = ptListArray.getJSONObject(i);
						nameItem.setName(jsonObject.getString("pingtai"));
						nameItem.setLogoUrl(HttpUtil.IMG_URL + jsonObject.getString("logo"));
						SourceDateList.add(nameItem);
					}
					// ==============取出添加的历史数据======================
					if (msg.equals("select")) {
						// In select mode, names added earlier are read back from the
						// comma-separated "pt_record" string; an unset preference splits into one
						// empty string, which the check below skips. These entries carry no logo
						// URL.
						SharedPreferences mysp = getSharedPreferences("add_pt_record", MODE_PRIVATE);
						String recordString = mysp.getString("pt_record", "");
						String[] history_arr = recordString.split(",");
						for (int i = 0; i < history_arr.length; i++) {
							if (!"".equals(history_arr[i])) {
								SortModel nameItem = new SortModel();
								nameItem.setName(history_arr[i]);
								SourceDateList.add(nameItem);
							}
						}
					}
					// The no-data icon appears only when the server list and the history together
					// are empty.
					if (SourceDateList.size() == 0) {
						noDataImageView.setVisibility(View.VISIBLE);
					} else {
						noDataImageView.setVisibility(View.GONE);
					}
				}
			}

			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				System.out.println("-------erro-------" + arg1);
			}

			// onFinish runs after either success or failure, so after a failed request the list
			// view gets an adapter over whatever SourceDateList held, normally the empty list from
			// initView.
			public void onFinish() {
				super.onFinish();
				if (SourceDateList == null) {
					SourceDateList = new ArrayList<SortModel>();
				}
				// 根据a-z进行排序源数据
				SourceDateList = filledData(SourceDateList);
				Collections.sort(SourceDateList, pinyinComparator);
				// This adapter replaces the placeholder from initView; later filtering updates
				// this one.
				adapter = new SortAdapter(context, SourceDateList);
				sortListView.setAdapter(adapter);
			}
		});
	}

	/**
	 * Wires the add-name dialog, sidebar jumps, live filtering, the clear and back buttons and the
	 * mode-dependent item click.
	 */
	private void initEvent() {
		addTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Dialog for typing a platform name that is not in the list; touching outside
				// closes it.
				final Dialog dialog = new Dialog(context, R.style.dialog);
				View inflate = LayoutInflater.from(context).inflate(R.layout.search_activity_add_pt_dialog, null);
				TextView sureTextView = (TextView) inflate.findViewById(R.id.search_activity_dialog_sure_text);
				TextView cancleTextView = (TextView) inflate.findViewById(R.id.search_activity_dialog_cancle_text);
				final EditText editText = (EditText) inflate.findViewById(R.id.search_activity_dialog_edit);
				dialog.setCanceledOnTouchOutside(true);
				dialog.setContentView(inflate);
				dialog.show();
				sureTextView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						String ptString = editText.getText().toString().trim();
						// The text is trimmed first, so whitespace-only input also counts as empty
						// and gets the toast.
						if (ptString.equals("")) {
							Toast.makeText(context, "请输入平台名称！", Toast.LENGTH_SHORT).show();
						} else {
							// The name is stored for later select-mode loads, then returned with
							// result code 100 under "name", the same result a tapped item gives.
							savePtRecord(ptString);
							dialog.cancel();
							dialog.dismiss();
							Intent intent = new Intent();
							intent.putExtra("name", ptString);
							setResult(100, intent);
							finish();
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
		// The letter listener is set only if the network is up at this point; otherwise none is
		// attached for this screen.
		if (NetWorkUtil.IsNet(context)) {
			sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
				@Override
				public void onTouchingLetterChanged(String s) {
					// The touched letter's first character is mapped to the first position of that
					// section; -1 means no entry, and the list stays where it is.
					int position = adapter.getPositionForSection(s.charAt(0));
					if (position != -1) {
						sortListView.setSelection(position);
					}
				}
			});
		}
		// 根据输入框输入值的改变来过滤搜索
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Offline, the list is not refiltered and only a toast appears, so the shown list
				// can differ from the typed text.
				if (!NetWorkUtil.IsNet(context)) {
					Toast.makeText(context, "网络未连接！", Toast.LENGTH_SHORT).show();
				} else {
					filterData(s.toString());
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every change, including the clearing below.
				clearImageView.setVisibility(View.VISIBLE);
			}
		});
		// 清空输入框内容
		clearImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// setText("") fires the watcher, which refilters to the full list and shows the
				// icon again; hiding it after the call keeps it hidden.
				searchEditText.setText("");
				clearImageView.setVisibility(View.GONE);
			}
		});
		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Select mode returns the tapped name to the caller with result code 100.
				if (msg.equals("select")) {
					Intent intent = new Intent();
					intent.putExtra("name", ((SortModel) adapter.getItem(position)).getName());
					setResult(100, intent);
					finish();
				} else {
					if (msg.equals("add")) {
						// Subscribing needs a login; without one the user is sent to LoginActivity
						// and no request is made.
						if (IsLoginUtil.IsLogin(context)) {
							if (NetWorkUtil.IsNet(context)) {
								SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(context, "USER");
								// User details come from the object stored under "user" in the
								// "USER" preferences.
								UserEntity userEntity = sharedPreferencesUtil.getObject("user", UserEntity.class);
								tel = userEntity.getTel();
								uid = userEntity.getId();
								RequestParams params = new RequestParams();
								params.put("Tel", tel);
								params.put("Uid", uid);
								params.put("p2pname", ((SortModel) adapter.getItem(position)).getName());
								HttpUtil.sendHttpByGet(collectUrl, params, new AsyncHttpResponseHandler() {
									@Override
									public void onSuccess(int arg0, String arg1) {
										super.onSuccess(arg0, arg1);
										JSONObject jsonObject = JSONObject.parseObject(arg1);
										System.out.println("------collectJsonResult------" + arg1);
										// State "1" confirms the subscription and closes the
										// screen; "-2" means already subscribed and keeps it open;
										// any other state reports failure.
										if (jsonObject.getString("state").equals("1")) {
											Toast.makeText(context, "订阅成功~", Toast.LENGTH_SHORT).show();
											finish();
										} else if (jsonObject.getString("state").equals("-2")) {
											Toast.makeText(context, "已订阅~", Toast.LENGTH_SHORT).show();
										} else {
											Toast.makeText(context, "订阅失败~", Toast.LENGTH_SHORT).show();
										}
									}

									@Override
									public void onFailure(Throwable arg0, String arg1) {
										super.onFailure(arg0, arg1);
										System.out.println("------erro------" + arg1);
									}
								});
							} else {
								Toast.makeText(context, "网络连接异常~", Toast.LENGTH_SHORT).show();
							}
						} else {
							Intent intent = new Intent(context, LoginActivity.class);
							JumpActivityUtil.JumpActivity(SearchActivity.this, intent);
						}
					} else {
						// Any other mode opens the detail screen for the tapped name with an empty
						// "type" extra.
						Intent intent = new Intent(context, RecordDetailsActivity.class);
						intent.putExtra("ptname", ((SortModel) adapter.getItem(position)).getName());
						intent.putExtra("type", "");
						JumpActivityUtil.JumpActivity(SearchActivity.this, intent);
					}
				}
			}
		});
	}

	/**
	 * Appends the name plus a comma to "pt_record" only when it is new. A leading comma lets every
	 * stored entry be matched as ",name,": with "A,B," stored, ",A,B," contains ",B," so B is
	 * skipped, while C is written as "A,B,C,". A name already in SourceDateList, from the server
	 * or the history, also returns without writing.
	 */
	private void savePtRecord(String name) {
		SharedPreferences mysp = getSharedPreferences("add_pt_record", MODE_PRIVATE);
		String old_text = mysp.getString("pt_record", "");
		StringBuilder sb = new StringBuilder(old_text);
		sb.append(name + ",");
		if (!("," + old_text).contains("," + name + ",")) {
			for (int i = 0; i < SourceDateList.size(); i++) {
				if (SourceDateList.get(i).getName().equals(name)) {
					return;
				}
			}
			SharedPreferences.Editor myeditor = mysp.edit();
			myeditor.putString("pt_record", sb.toString());
			// commit writes synchronously, so the record is saved before the caller finishes the
			// activity.
			myeditor.commit();
		}
	}

	private void initView() {
		// The mode is read before any view setup that branches on it.
		msg = getIntent().getStringExtra("msg");
		addTextView = (TextView) findViewById(R.id.search_activity_add_text);
		noDataImageView = (ImageView) findViewById(R.id.search_activity_no_data_icon);
		sortListView = (ListView) findViewById(R.id.search_activity_p2p_list);
		sideBar = (SideBar) findViewById(R.id.search_activity_sidrbar);
		dialog = (TextView) findViewById(R.id.search_activity_dialog);
		searchEditText = (EditText) findViewById(R.id.search_activity_search_edit);
		backImageView = (ImageView) findViewById(R.id.search_activity_iv_back);
		clearImageView = (ImageView) findViewById(R.id.search_activity_clear_image);
		// Only select mode offers adding a platform name by hand.
		if (msg.equals("select")) {
			addTextView.setVisibility(View.VISIBLE);
		} else {
			addTextView.setVisibility(View.GONE);
		}
		// The sidebar shows the touched letter in this overlay view.
		sideBar.setTextView(dialog);
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		// 平台列表返回之前，搜索和侧边栏使用空列表
		SourceDateList = new ArrayList<SortModel>();
		adapter = new SortAdapter(context, SourceDateList);
		// Offline, no request is sent and the list stays empty.
		if (NetWorkUtil.IsNet(context)) {
			GetResultData();
		} else {
			Toast.makeText(context, "网络连接异常~", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds new copies carrying name and logo URL plus a sort letter: the first character of the
	 * name's pinyin, upper-cased. A name whose pinyin starts with "b" gets "B"; one starting with
	 * a digit or symbol gets "#".
	 */
	private List<SortModel> filledData(List<SortModel> date) {
		List<SortModel> mSortList = new ArrayList<SortModel>();
		for (int i = 0; i < date.size(); i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(date.get(i).getName());
			sortModel.setLogoUrl(date.get(i).getLogoUrl());
			String pinyin = characterParser.getSelling(date.get(i).getName());
			String sortString = pinyin.substring(0, 1).toUpperCase();
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}
			mSortList.add(sortModel);
		}
		return mSortList;
	}

	/**
	 * Empty text shows all of SourceDateList, and the sort below then runs on SourceDateList
	 * itself. Otherwise a name matches if it contains the text anywhere or its pinyin starts with
	 * it, so a typed letter matches names whose pinyin begins with that letter but not letters in
	 * mid-pinyin.
	 */
	private void filterData(String filterStr) {
		List<SortModel> filterDateList = new ArrayList<SortModel>();
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = SourceDateList;
		} else {
			filterDateList.clear();
			for (SortModel sortModel : SourceDateList) {
				String name = sortModel.getName();
				if (name.indexOf(filterStr) != -1
						|| characterParser.getSelling(name).startsWith(filterStr)) {
					filterDateList.add(sortModel);
				}
			}
		}
		// The no-data icon follows the filtered count.
		if (filterDateList.size() == 0) {
			noDataImageView.setVisibility(View.VISIBLE);
		} else {
			noDataImageView.setVisibility(View.GONE);
		}
		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		// The current adapter is updated in place rather than replaced.
		adapter.updateListView(filterDateList);
	}
}
