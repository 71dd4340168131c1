/*
 * Shows a paged, pull-to-refreshable list of KoRankingEntity rows fetched from the
 * getP2PprolistByType endpoint. Two top tabs switch the sort parameter between "1" and "2", and
 * under the second tab four mark tabs set the type parameter to "0", "2", "3" or "1". onCreateView
 * inflates the layout, initView wires the views and starts the first load, and initEvent attaches
 * the listeners. Every load goes through getData, whose types argument picks the mode: 0 replaces
 * the list behind a loading dialog, 1 replaces it after a pull refresh, and 2 appends the next
 * page. Request state lives in the shared fields sort, type, num and pager, so listeners set these
 * before calling getData; a row's subscribe button calls initCollect, which posts to the dingyue
 * endpoint and sets that row's dingyue flag.
 */
package com.mibenia.ko.find;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mibenia.ko.LoginActivity;
import com.mibenia.ko.R;
import com.mibenia.ko.entity.KoRankingEntity;
import com.mibenia.ko.entity.UserEntity;
import com.mibenia.ko.mine.MyAttentionActivity;
import com.mibenia.ko.util.HttpUtil;
import com.mibenia.ko.util.IsLoginUtil;
import com.mibenia.ko.util.JumpActivityUtil;
import com.mibenia.ko.util.NetWorkUtil;
import com.mibenia.ko.util.PullToRefreshLayout;
import com.mibenia.ko.util.PullToRefreshLayout.OnRefreshListener;
import com.mibenia.ko.util.PullableListView;
import com.mibenia.ko.util.SharedPreferencesUtil;
import com.mibenia.ko.util.TextAddView;
import com.mibenia.ko.util.ZdySeekBar;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class FindFragment extends Fragment {
	
	private ImageView noDataImageView;
	private ImageView collectImageView;
	private ImageView searchImageView;
	private LinearLayout typeLayout;
	
	private PullableListView topListView;
	private List<KoRankingEntity> koList;
	private TopListAdapter listAdapter;
	
	private View findView;
	private TextView hotTextView;
	private TextView lilvTextView;
	private View lineView;
	private TextView dqTextView, hqTextView, sbTextView, xsbTextView;
	private RelativeLayout dqMarkLayout, hqMarkLayout, sbMarkLayout, xsbMarkLayout;
	private PullToRefreshLayout ptrl;
	private View loadMoreView;
	
	/**
	 * Holder for one row's views; getView replaces it on every call, so it only refers to the row
	 * built most recently.
	 */
	private Optimize optimize;
	/**
	 * Width of one mark tab slot and of the underline, a quarter of the screen width, set in
	 * initSelectMarkLayout.
	 */
	private int offset;
	/**
	 * Current x offset of the underline lineView: 0, offset, 2*offset or 3*offset. Each animation
	 * starts from this value, so it must be updated right after every startAnimation call.
	 */
	private int start;
	/**
	 * Which top tab is selected: 1 for hotTextView, which is the starting state, and 0 for
	 * lilvTextView. Each tab's listener acts only when the other tab is selected.
	 */
	private int click = 1;
	
	/**
	 * Page size sent as Num; a returned page shorter than this ends paging.
	 */
	private int num;
	/**
	 * 1-based page number sent as Page. It is reset to 1 on every replacing load and lowered again
	 * when a load-more fails.
	 */
	private int pager;
	private String type;
	private String sort;
	/**
	 * True when the last page came back full, so onLoadMore requests another page.
	 */
	private boolean isAdd;
	/**
	 * Only replacing loads change this, setting it to true after a full first page. The
	 * no-more-data toast therefore appears only after paging has run past the end, not when the
	 * first page was already short.
	 */
	private boolean isToast;
	
	private Dialog dialog;
	
	private String koUrl = HttpUtil.URL+"getP2PprolistByType";
	private String collectUrl = HttpUtil.URL+"dingyue";
	
	private String tel;
	private String uid;
	/**
	 * Cached login state used by the subscribe buttons in the rows; onResume and every getData
	 * call refresh it.
	 */
	private boolean isLogin;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		findView = inflater.inflate(R.layout.find_fragment, container, false);
		// initView must run first, because it finds the views that initEvent attaches listeners
		// to, and it also starts the first load.
		initView();
		initEvent();
		return findView;
	}

	private void initEvent() {
		ptrl.setOnRefreshListener(new OnRefreshListener() {
			
			@Override
			public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
				// A refresh always restarts from page 1. Without network the refresh indicator is
				// closed at once.
				if (NetWorkUtil.IsNet(getActivity())) {
					pager = 1;
					getData(1, pullToRefreshLayout);
				}else {
					pullToRefreshLayout.refreshFinish(0);
					Toast.makeText(getActivity(), "网络连接异常~", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
				// The last finished load sets isAdd. The page is advanced before the request so
				// getData sends the next page number, and getData lowers it again on failure.
				if (isAdd) {
					pager++;
					getData(2, pullToRefreshLayout);
				}else {
					if (isToast) {
						Toast.makeText(getActivity(), "没有更多的数据了！", Toast.LENGTH_SHORT).show();
					}
					pullToRefreshLayout.loadmoreFinish(0);
				}

			}
		});
		
		hotTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Acts only when the lilv tab is selected (click == 0); tapping the tab that is
				// already active just sets click to 1. It clears type, sets sort to "1", hides the
				// mark tabs, reloads, and moves the underline back to the first slot, and that
				// animation's end listener starts another load of page 1.
				if (click == 0) {
					type = "";
					num = 20;
					pager = 1;
					sort = "1";//综合排序
					typeLayout.setVisibility(View.GONE);
					getData(0, null);
					dqTextView.setTextColor(getResources().getColor(R.color.app_ui_red_color_fb5959));
					hqTextView.setTextColor(getResources().getColor(R.color.app_ui_gray_text_color_999999));
					sbTextView.setTextColor(getResources().getColor(R.color.app_ui_gray_text_color_999999));
					xsbTextView.setTextColor(getResources().getColor(R.color.app_ui_gray_text_color_999999));
					startAnimation(lineView, start, 0);
					start = 0;
					hotTextView.setTextColor(getResources().getColor(R.color.app_ui_title_bg_color_384965));
					lilvTextView.setTextColor(getResources().getColor(R.color.app_color_white));
					hotTextView.setBackgroundResource(R.drawable.find_fragment_text_left_bg);
					lilvTextView.setBackgroundResource(R.color.app_color_transparency);
				}
				click = 1;
			}
		});
		
		lilvTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Mirrors the hot tab: acts only when click == 1, then selects type "0" and sort
				// "2", shows the mark tabs and highlights the first one. As with the hot tab, one
				// load starts here and another starts when the underline animation ends.
				if (click == 1) {
					type = "0";
					num = 20;
					pager = 1;
					sort = "2";//按收益排序
					typeLayout.setVisibility(View.VISIBLE);
					getData(0, null);
					dqTextView.setTextColor(getResources().getColor(R.color.app_ui_red_color_fb5959));
					hqTextView.setTextColor(getResources().getColor(R.color.app_ui_gray_text_color_999999));
					sbTextView.setTextColor(getResources().getColor(R.color.app_ui_gray_text_color_999999));
					xsbTextView.setTextColor(getResources().getColor(R.color.app_ui_gray_text_color_999999));
					startAnimation(lineView, start, 0);
					start = 0;
					lilvTextView.setTextColor(getResources().getColor(R.color.app_ui_title_bg_color_384965));
					hotTextView.setTextColor(getResources().getColor(R.color.app_color_white));
					lilvTextView.setBackgroundResource(R.drawable.find_fragment_text_right_bg);
					hotTextView.setBackgroundResource(R.color.app_color_transparency);
				}
				click = 0;
			}
		});
		
		collectImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Network is checked before login. A logged-in user goes to MyAttentionActivity,
				// and anyone else goes to LoginActivity.
				if (!NetWorkUtil.IsNet(getActivity())) {
					Toast.makeText(getActivity(), "网络连接异常~", Toast.LENGTH_SHORT).show();
				}else {
					if (IsLoginUtil.IsLogin(getActivity())) {
						Intent intent = new Intent(getActivity(), MyAttentionActivity.class);
						JumpActivityUtil.JumpActivity(getActivity(), intent);
					}else {
						Intent intent = new Intent(getActivity(), LoginActivity.class);
						JumpActivityUtil.JumpActivity(getActivity(), intent);
					}
				}
			}
		});
		
		searchImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SearchActivity.class);
				intent.putExtra("msg", "");
				JumpActivityUtil.JumpActivity(getActivity(), intent);
			}
		});
	}

	private void initView() {
		// Loading dialog that getData shows for types 0 loads and dismisses 300 ms after they
		// finish; a tap outside it also closes it.
		dialog = new Dialog(getActivity(), R.style.dialog);
		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.loading, null);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(v);
		
		noDataImageView = (ImageView) findView.findViewById(R.id.find_fragment_no_data_icon);
		typeLayout = (LinearLayout) findView.findViewById(R.id.find_fragment_mark_type_layout);
		loadMoreView = findView.findViewById(R.id.find_fragment_load_more_view);
		hotTextView = (TextView) findView.findViewById(R.id.find_fragment_hot_tab);
		lilvTextView = (TextView) findView.findViewById(R.id.find_fragment_lilv_tab);
		ptrl = (PullToRefreshLayout) findView.findViewById(R.id.find_fragment_refresh_view);
		searchImageView = (ImageView) findView.findViewById(R.id.find_fragment_search_iamge);
		collectImageView = (ImageView) findView.findViewById(R.id.find_fragment_collect_iamge);
		topListView = (PullableListView) findView.findViewById(R.id.find_fragment_kotop_list);
		initSelectMarkLayout();
		// koList is created before the adapter is attached, although getCount also returns 0 for a
		// null list.
		koList = new ArrayList<KoRankingEntity>();
		listAdapter = new TopListAdapter();
		topListView.setAdapter(listAdapter);
		
		// Starting request state matches the hot tab (click = 1): no type, sort "1", and page 1 of
		// 20 rows.
		type = "";
		sort = "1";
		num = 20;
		pager = 1;
		isToast = false;
		getData(0, null);
	}
	
	private void initSelectMarkLayout() {
		lineView = findView.findViewById(R.id.find_fragment_mark_line_view);
		dqTextView = (TextView) findView.findViewById(R.id.find_fragment_dq_mark_text);
		hqTextView = (TextView) findView.findViewById(R.id.find_fragment_hq_mark_text);
		sbTextView = (TextView) findView.findViewById(R.id.find_fragment_sb_mark_text);
		xsbTextView = (TextView) findView.findViewById(R.id.find_fragment_xsb_mark_text);
		dqMarkLayout = (RelativeLayout) findView.findViewById(R.id.find_fragment_dq_mark_layout);
		hqMarkLayout = (RelativeLayout) findView.findViewById(R.id.find_fragment_hq_mark_layout);
		sbMarkLayout = (RelativeLayout) findView.findViewById(R.id.find_fragment_sb_mark_layout);
		xsbMarkLayout = (RelativeLayout) findView.findViewById(R.id.find_fragment_xsb_mark_layout);
		
		// offset splits the screen width into four equal tab slots. On a 1080 px wide screen
		// offset is 270, so the underline sits at x 0, 270, 540 or 810.
		WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		LayoutParams lp = lineView.getLayoutParams();
		lp.width = offset = width / 4;
		lineView.setLayoutParams(lp);
		
		dqMarkLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each mark tab acts only when its type is not already selected, and the reload
				// happens in the animation's end listener rather than here. In slot order the tabs
				// set type "0", "2", "3" and "1".
				if (!type.equals("0")) {
					type = "0";//短期
					dqTextView.setTextColor(getResources().getColor(R.color.app_ui_red_color_fb5959));
					hqTextView.setTextColor(getResources().getColor(R.color.app_ui_gray_text_color_999999));
					sbTextView.setTextColor(getResources().getColor(R.color.app_ui_gray_text_color_999999));
					xsbTextView.setTextColor(getResources().getColor(R.color.app_ui_gray_text_color_999999));
					startAnimation(lineView, start, 0);
					start = 0;
				}
			}
		});
		
		hqMarkLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!type.equals("2")) {
					type = "2";
					dqTextView.setTextColor(getResources().getColor(R.color.app_ui_gray_text_color_999999));
					hqTextView.setTextColor(getResources().getColor(R.color.app_ui_red_color_fb5959));
					sbTextView.setTextColor(getResources().getColor(R.color.app_ui_gray_text_color_999999));
					xsbTextView.setTextColor(getResources().getColor(R.color.app_ui_gray_text_color_999999));
					startAnimation(lineView, start, offset);
					start = offset;
				}
			}
		});
		
		sbMarkLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!type.equals("3")) {
					type = "3";
					dqTextView.setTextColor(getResources().getColor(R.color.app_ui_gray_text_color_999999));
					hqTextView.setTextColor(getResources().getColor(R.color.app_ui_gray_text_color_999999));
					sbTextView.setTextColor(getResources().getColor(R.color.app_ui_red_color_fb5959));
					xsbTextView.setTextColor(getResources().getColor(R.color.app_ui_gray_text_color_999999));
					startAnimation(lineView, start, offset*2);
					start = offset * 2;
				}
			}
		});
		
		xsbMarkLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!type.equals("1")) {
					type = "1";
					dqTextView.setTextColor(getResources().getColor(R.color.app_ui_gray_text_color_999999));
					hqTextView.setTextColor(getResources().getColor(R.color.app_ui_gray_text_color_999999));
					sbTextView.setTextColor(getResources().getColor(R.color.app_ui_gray_text_color_999999));
					xsbTextView.setTextColor(getResources().getColor(R.color.app_ui_red_color_fb5959));
					startAnimation(lineView, start, offset*3);
					start = offset * 3;
				}
			}
		});		
	}
	
	private void startAnimation(View view, int start, int end) {
		// Moves the view horizontally from start to end pixels relative to its layout position.
		// Fill-after keeps the view at end, which is why callers keep the position in the start
		// field; the start parameter here hides that field.
		Animation animation = new TranslateAnimation(start, end, 0, 0);
		animation.setFillAfter(true);// True:图片停在动画结束位置
		animation.setDuration(300);
		view.startAnimation(animation);
		// The listener is attached right after startAnimation, before the 300 ms run can end, so
		// onAnimationEnd still fires. Every underline move therefore reloads page 1 with the
		// current type and sort.
		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				pager = 1;
				getData(0, null);
			}
		});
	}
	
    @Override  
    public void onResume() {      
        super.onResume();   
        // Refreshes isLogin when returning from other screens, such as the login screen opened by
        // a row's subscribe button.
        isLogin = IsLoginUtil.IsLogin(getActivity());
    }  
	
	// 获取JSON数据
	private void getData(final int types, final PullToRefreshLayout pullToRefreshLayout) {
		// types is 0, 1 or 2 as in the overview, and pullToRefreshLayout may be null only for
		// types 0. The request sends sort, type, Num and Page, plus Tel when logged in, and
		// collects the response into a per-request list that onFinish merges into koList.
		if (NetWorkUtil.IsNet(getActivity())) {
			RequestParams params = new RequestParams();
			params.put("sort", sort);
			params.put("type", type);
			params.put("Num", num+"");
			params.put("Page", pager+"");
			
			// Login is read on every load, so Tel goes with the request and isLogin follows the
			// latest state.
			if (IsLoginUtil.IsLogin(getActivity())) {
				SharedPreferencesUtil spu = new SharedPreferencesUtil(getActivity(), "USER");
				UserEntity user =spu.getObject("user", UserEntity.class);
				tel = user.getTel();
				uid = user.getId();
				params.put("Tel", tel);
				isLogin = true;
			}else {
				isLogin = false;
			}
			
			HttpUtil.sendHttpByGet(koUrl, params, new AsyncHttpResponseHandler(){
				// 本次请求的数据（切换排序时会同时发出两次请求）
				private List<KoRankingEntity> pagerList;

				@Override
				public void onStart() {
					super.onStart();
					// A fresh list is made for each request, so onFinish has a non-null list for
					// types 0 and 1 even when the request fails or returns no rows.
					pagerList = new ArrayList<KoRankingEntity>();
					if (types == 0) {
						dialog.show();
					}
				}

				@Override
				public void onSuccess(int statusCode, String jsonResult) {
					System.out.println("------jsonResult-----"+statusCode+"---"+jsonResult);
					// Rows are added only when state is "1", and any other state leaves pagerList
					// empty, which onFinish handles as an empty page. The logo value is prefixed
					// with HttpUtil.IMG_URL to form the image address.
					if (jsonResult != null) {
						JSONObject object = JSONObject.parseObject(jsonResult);
						if (object.getString("state").equals("1")) {
							JSONArray array = object.getJSONArray("data");
							for (int i = 0; i < array.size(); i++) {
								JSONObject obj = (JSONObject) array.get(i);
								KoRankingEntity kolist = new KoRankingEntity();
								kolist.setPid(obj.getString("pid"));
								kolist.setPingtai(obj.getString("pingtai"));
								kolist.setName(obj.getString("name"));
								kolist.setShouyi(obj.getString("shouyi"));
								kolist.setQixian(obj.getString("qixian"));
								kolist.setDingyue(obj.getString("dingyue"));
								kolist.setJindu(obj.getString("jindu"));
								kolist.setLogo(HttpUtil.IMG_URL+obj.getString("logo"));
								kolist.setSort(obj.getString("sort"));
								pagerList.add(kolist);
							}
						}
					}
				}
				@Override
				public void onFailure(Throwable error, String content) {
					System.out.println("------erro-----"+content);
					Toast.makeText(getActivity(), "服务器异常,请稍后重试", Toast.LENGTH_SHORT).show();
					if (types == 2) {// 加载更多失败：页码退回，保留已有数据
						pager--;
						pagerList = null;
					}
				}
				
				@Override
				public void onFinish() {
					super.onFinish();
					// onFinish runs after either onSuccess or onFailure, so the list and its
					// indicators are updated in both cases.
					switch (types) {
					case 0:
						// Replacing loads build a new koList, which drops the rows from earlier
						// pages.
						koList = new ArrayList<KoRankingEntity>();
						for (int i = 0; i < pagerList.size(); i++) {
							koList.add(pagerList.get(i));
						}
						if (pagerList.size() == 0) {
							noDataImageView.setVisibility(View.VISIBLE);
						}else {
							noDataImageView.setVisibility(View.GONE);
						}
						
						// A page shorter than num means there are no more rows. With num 20, a
						// page of 13 rows stops paging and hides the load-more footer, while a
						// page of 20 rows keeps paging and shows it.
						if (pagerList.size() >= 0 && pagerList.size() < num) {
							isAdd = false;
							isToast = false;
							loadMoreView.setVisibility(View.GONE);
						}else {
							isAdd = true;
							isToast = true;
							loadMoreView.setVisibility(View.VISIBLE);
						}
						
						// Scrolls back to the top of the list, then closes the loading dialog 300
						// ms later through a main-thread Handler.
						topListView.smoothScrollToPositionFromTop(0, 0, 0);
						Handler handler = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								dialog.dismiss();
							}
						};
						handler.sendEmptyMessageDelayed(0, 300);
						break;
					case 1:
						koList = new ArrayList<KoRankingEntity>();
						for (int i = 0; i < pagerList.size(); i++) {
							koList.add(pagerList.get(i));
						}
						if (pagerList.size() == 0) {
							noDataImageView.setVisibility(View.VISIBLE);
						}else {
							noDataImageView.setVisibility(View.GONE);
						}
						
						if (pagerList.size() >= 0 && pagerList.size() < num) {
							isAdd = false;
							isToast = false;
							loadMoreView.setVisibility(View.GONE);
						}else {
							isAdd = true;
							isToast = true;
							loadMoreView.setVisibility(View.VISIBLE);
						}
						
						// The refresh indicator is closed one second after the data is merged.
						handler = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								pullToRefreshLayout.refreshFinish(0);
							}
						};
						handler.sendEmptyMessageDelayed(0, 1000);
						break;
					case 2:
						// A null list means the load-more request failed and onFailure has already
						// lowered pager. koList is kept, and the footer is closed with 1 instead
						// of 0.
						if (pagerList == null) {
							pullToRefreshLayout.loadmoreFinish(1);
							break;
						}
						// Appends to the existing koList. Paging stops once a page has fewer than
						// num rows, and isToast keeps its value, so the next pull shows the
						// no-more-data toast.
						for (int i = 0; i < pagerList.size(); i++) {
							koList.add(pagerList.get(i));
						}
						
						if (pagerList.size() >= 0 && pagerList.size() < num) {
							isAdd = false;
						}else {
							isAdd = true;
						}
						
						handler = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								pullToRefreshLayout.loadmoreFinish(0);
							}
						};
						handler.sendEmptyMessageDelayed(0, 1000);
						break;
					}
					// Redraws the list in every mode, including after a failed load-more.
					listAdapter.notifyDataSetChanged();
				}
			});
		}else {
			if (types == 2) {// 无网络时加载更多：页码退回，结束加载
				pager--;
				pullToRefreshLayout.loadmoreFinish(0);
			}
			Toast.makeText(getActivity(), "网络连接异常~", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Adapter over koList; getView inflates and fills a new row for the position on every call.
	 */
	private class TopListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return koList == null ? 0 : koList.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.find_fragment_top_list_adapter, parent, false);
			optimize = new Optimize();
			
			optimize.ptnameTextView = (TextView) view.findViewById(R.id.find_fragment_rank_list_ptname_text);
			optimize.biaoTextView = (TextView) view.findViewById(R.id.find_fragment_rank_list_biao_text);
			optimize.jinduTextView = (TextView) view.findViewById(R.id.find_fragment_rank_list_jindu_text);
			optimize.qxTextView = (TextView) view.findViewById(R.id.find_fragment_rank_list_qx_text);
			optimize.numTextView= (TextView) view.findViewById(R.id.find_fragment_rank_list_num_text);
			optimize.jinduView = (ZdySeekBar) view.findViewById(R.id.find_fragment_rank_list_jindu_view);
			optimize.lilvView = (TextAddView) view.findViewById(R.id.find_fragment_rank_list_lilv_text);
			optimize.logoImageView = (ImageView) view.findViewById(R.id.find_fragment_rank_list_logo_icon);
			optimize.dyImageView = (ImageView) view.findViewById(R.id.find_fragment_rank_list_dy_icon);
			
			// A dingyue value of "1" shows the subscribed icon, and any other value shows the
			// plain icon.
			if (koList.get(position).getDingyue().equals("1")) {
				optimize.dyImageView.setImageResource(R.drawable.find_fragment_list_had_dy_icon);
			}else {
				optimize.dyImageView.setImageResource(R.drawable.find_fragment_list_dy_icon);
			}
			
			// jindu is parsed as a decimal and rounded half up to a whole number, so "67.5"
			// becomes 68 and "67.4" becomes 67. That same number feeds the percent text and the
			// seek bar, which is disabled so it only displays the value.
			BigDecimal db = new BigDecimal(koList.get(position).getJindu());
			BigDecimal bigDecimal = db.setScale(0, BigDecimal.ROUND_HALF_UP);
			
			optimize.jinduTextView.setText(bigDecimal.toString()+"%");
			optimize.jinduView.setPro(Integer.parseInt(bigDecimal.toString()));
			optimize.jinduView.setEnabled(false);
			optimize.jinduView.invalidate();
			
			Glide.with(getActivity())
					.load(koList.get(position).getLogo())
					.fitCenter()
					.placeholder(R.drawable.unimg)
					.into(optimize.logoImageView);
			
			// The row's sort value is shown in the number text, and shouyi is parsed as a float
			// for the lilv view.
			optimize.numTextView.setText(koList.get(position).getSort());
			optimize.ptnameTextView.setText(koList.get(position).getPingtai());
			optimize.biaoTextView.setText(koList.get(position).getName().trim());
			optimize.qxTextView.setText(koList.get(position).getQixian()+"  期限");
			optimize.lilvView.setNumber(Float.parseFloat(koList.get(position).getShouyi()));
			optimize.lilvView.invalidate();
			
			optimize.dyImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Uses the cached isLogin. A row already marked "1" only shows a toast;
					// otherwise the subscription is sent with the row's pingtai and position.
					if (isLogin) {
						if (koList.get(position).getDingyue().equals("1")) {
							Toast.makeText(getActivity(), "您已订阅~", Toast.LENGTH_SHORT).show();
						}else {
							if (NetWorkUtil.IsNet(getActivity())) {
								initCollect(koList.get(position).getPingtai(), position);
							}else {
								Toast.makeText(getActivity(), "网络连接异常~", Toast.LENGTH_SHORT).show();
							}
						}
					}else {
						Intent intent = new Intent(getActivity(), LoginActivity.class);
						JumpActivityUtil.JumpActivity(getActivity(), intent);
					}
				}
			});
			
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens RecordDetailsActivity with the row's pingtai and the type that is
					// currently selected.
					Intent intent = new Intent(getActivity(), RecordDetailsActivity.class);
					intent.putExtra("ptname", koList.get(position).getPingtai());
					intent.putExtra("type", type);
					JumpActivityUtil.JumpActivity(getActivity(), intent);
				}
			});
			return view;
		}
	}
	
	/**
	 * Reads the stored user for Tel and Uid, so it must run only when logged in, which the row's
	 * button checks before calling it. It sends both values with the platform name to the dingyue
	 * endpoint.
	 */
	private void initCollect(final String ptName, final int pos) {
		SharedPreferencesUtil spu = new SharedPreferencesUtil(getActivity(), "USER");
		UserEntity user =spu.getObject("user", UserEntity.class);
		tel = user.getTel();
		uid = user.getId();
		
		RequestParams params = new RequestParams();
		params.put("Tel", tel);
		params.put("Uid", uid);
		params.put("p2pname", ptName);
		
		HttpUtil.sendHttpByGet(collectUrl, params, new AsyncHttpResponseHandler(){
			
			@Override
			public void onSuccess(int statusCode, String jsonResult) {
				super.onSuccess(statusCode, jsonResult);
				JSONObject object = JSONObject.parseObject(jsonResult);
				System.out.println("------collectJsonResult------"+jsonResult);
				// States "1" and "-2" are both handled as a successful subscription and set the
				// row's dingyue to "1"; any other state shows a failure toast.
				if (object.getString("state").equals("1")) {
					listAdapter.notifyDataSetChanged();
					koList.get(pos).setDingyue("1");
					Toast.makeText(getActivity(), "订阅成功~", Toast.LENGTH_SHORT).show();
				}else if (object.getString("state").equals("-2")) {
					listAdapter.notifyDataSetChanged();
					koList.get(pos).setDingyue("1");
					Toast.makeText(getActivity(), "订阅成功~", Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(getActivity(), "订阅失败~", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				System.out.println("------erro------"+content);
			}
		});
	}
	
	/**
	 * Holds the views of one list row while getView fills it.
	 */
	private class Optimize {
		private TextView qxTextView;//期限
		private TextView biaoTextView;//标题
		private TextView ptnameTextView;
		private TextView jinduTextView;
		private TextView numTextView;
		private ZdySeekBar jinduView;
		private TextAddView lilvView;//利率
		private ImageView logoImageView;//logo	
		private ImageView dyImageView;//订阅
	}
}
