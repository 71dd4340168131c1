/*
 * Shows a paged ranking list loaded over HTTP, where each row has a rate, an amount, up and down
 * counts, a collapsible text section and a pie chart of its share list. GetData requests the
 * current page and, depending on its type argument, either replaces rankList (first load or
 * pull-to-refresh) or appends to it (load more), then rebuilds or refreshes the adapter. The isAdd
 * flag records whether the last page came back full, and it decides whether a load-more request is
 * sent. The adapter draws rows straight from rankList, keeps a per-row expanded state, and sends
 * up or down votes through GetState, bumping the local count only when the server answers with
 * state "1".
 */
package com.mibenia.ko.tally;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mibenia.ko.R;
import com.mibenia.ko.entity.PopularityEntity;
import com.mibenia.ko.entity.PopularityPtEntity;
import com.mibenia.ko.util.ActivityManage;
import com.mibenia.ko.util.FilterTextUtil;
import com.mibenia.ko.util.HttpUtil;
import com.mibenia.ko.util.NetWorkUtil;
import com.mibenia.ko.util.PieChartx;
import com.mibenia.ko.util.PullToRefreshLayout;
import com.mibenia.ko.util.SystemBarUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @describe(人气 ：查看全部)
 */
public class PopularityActivity extends Activity {
	/**
	 * Holds the activity itself, used for toasts, the progress dialog, row inflation and the
	 * analytics calls.
	 */
	private Context context = this;
	/** @param(标题头部返回键) */
	private ImageView iv_back;
	/** @param(Zid=编号;Type=1好评/-1差评;tel=手机号;) */
	private String url = HttpUtil.URL + "topOrDown";
	/**
	 * rankList is everything the adapter shows; pagerList holds only the entries parsed from the
	 * latest response, which onFinish copies over or onto rankList.
	 */
	private List<PopularityEntity> rankList, pagerList;
	/**
	 * One-based page number sent as "Page"; set to 1 on first load and on refresh, and incremented
	 * before each load-more request.
	 */
	private int pager;
	private PullToRefreshLayout ptrl;
	private ListView list;
	/**
	 * True only when the last non-empty page had at least num entries, meaning another page may
	 * exist; onLoadMore checks it before requesting.
	 */
	private boolean isAdd;
	private PopularityAdapter adapter;
	/**
	 * Holder of the row bound by the latest getView call; OptimizeBl draws into it, so it must be
	 * called from within that same getView.
	 */
	private ViewHolder holder = null;
	private ProgressDialog dialog;
	/** @param(没有数据时显示) */
	private ImageView noDataImageView;
	/** @param(每页显示数) */
	private int num = 10;
	/**
	 * Scratch lists rebuilt by each OptimizeBl call: ratios of 4 or more go to BigBlList, smaller
	 * ones to smallBlList.
	 */
	private ArrayList<Float> BigBlList, smallBlList;
	/**
	 * Set per row in getView; false means OptimizeBl has already given the chart its data, so the
	 * normal chart setup is skipped.
	 */
	private boolean isGo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popularity_activity);

		// 自定义状态栏颜色
		SystemBarUtil.SetStatusColor(this, R.color.app_ui_title_bg_color_384965);
		ActivityManage.getInstance().addActivity(this);
		// Listeners are attached after the first request is sent; that request's callbacks use
		// list and noDataImageView, which initView has already looked up.
		initView();
		initEvent();
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(context);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}

	/**
	 * @param(初始化控件)
	 */
	private void initView() {
		pager = 1;
		noDataImageView = (ImageView) findViewById(R.id.popularity_activity_no_data);
		ptrl = (PullToRefreshLayout) findViewById(R.id.popularity_activity_refresh_view);
		iv_back = (ImageView) findViewById(R.id.popularity_activity_iv_back);
		list = (ListView) findViewById(R.id.popularity_activity_list);
		// When offline only a toast is shown and no adapter is set, so the list stays empty until
		// a pull-to-refresh succeeds.
		if (NetWorkUtil.IsNet(context)) {
			GetData(0, null);
		} else {
			Toast.makeText(context, "网络连接异常~", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * @param(获取全部人气排行榜公用方法)
	 * @param(int type)"type:0=直接加载列表,1=下拉刷新,2=上拉加载更多"
	 */
	private void GetData(final int type, final PullToRefreshLayout pullToRefreshLayout) {
		// type 0 shows a progress dialog and replaces the list; 1 replaces it and ends the
		// refresh; 2 appends and ends the load-more. For example, with num 10, a page of 10
		// entries leaves isAdd true and a page of 7 sets it false.
		RequestParams params = new RequestParams();
		params.put("Page", pager + "");
		HttpUtil.sendHttpByGet(PopularityEntity.url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				// 每次请求前清空本页数据，避免失败时沿用旧数据
				pagerList = new ArrayList<PopularityEntity>();
				if (type == 0) {
					// The dialog is created only for type 0, and onFinish dismisses it only in
					// case 0, so the other types never touch it.
					dialog = new ProgressDialog(context);
					dialog.setMessage("加载中，请稍后...");
					dialog.setCanceledOnTouchOutside(true);
					dialog.show();
				}
			}

			public void onSuccess(int statusCode, String responseString) {
				super.onSuccess(statusCode, responseString);
				System.out.println("-------jsonResult---------" + responseString);
				JSONObject object = JSONObject.parseObject(responseString);
				// Only a state of "1" fills pagerList; any other state leaves it empty, so it is
				// handled like an empty page.
				if (object.getString("state").equals("1")) {
					JSONArray rankArray = JSONArray.parseArray(object.getString("data"));
					pagerList = new ArrayList<PopularityEntity>();
					for (int i = 0; i < rankArray.size(); i++) {
						PopularityEntity entity = new PopularityEntity();
						JSONObject rankObject = rankArray.getJSONObject(i);
						entity.setZid(rankObject.getString("zid"));
						entity.setLilv(rankObject.getString("lilv"));
						entity.setZaitou(rankObject.getString("zaitou"));
						entity.setXinde(rankObject.getString("xinde"));
						entity.setUp(rankObject.getString("up"));
						entity.setDown(rankObject.getString("down"));
						// Each entry's share list is parsed into name and bili pairs; bili stays a
						// string here and is parsed as a float in getView.
						JSONArray ptArray = JSONArray.parseArray(rankObject.getString("zhanbilist"));
						List<PopularityPtEntity> ptList = new ArrayList<PopularityPtEntity>();
						for (int j = 0; j < ptArray.size(); j++) {
							PopularityPtEntity ptEntity = new PopularityPtEntity();
							JSONObject ptObject = ptArray.getJSONObject(j);
							ptEntity.setName(ptObject.getString("name"));
							ptEntity.setBili(ptObject.getString("bili"));
							ptList.add(ptEntity);
						}
						entity.setZhanbilist(ptList);
						pagerList.add(entity);
					}
				}
			}

			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				System.out.println("-------erro---------" + content);
			}

			public void onFinish() {
				super.onFinish();
				// onFinish runs after both success and failure. Because onStart resets pagerList,
				// a failed type 0 request shows the no-data image and a failed type 2 request
				// appends nothing.
				switch (type) {
				case 0:
					dialog.dismiss();
					// A new list is built and filled from pagerList, so the fresh adapter created
					// below sees only this page.
					rankList = new ArrayList<PopularityEntity>();
					for (int i = 0; i < pagerList.size(); i++) {
						rankList.add(pagerList.get(i));
					}
					// An empty first page shows the no-data image and leaves isAdd unchanged.
					if (pagerList.size() == 0) {
						noDataImageView.setVisibility(View.VISIBLE);
					} else {
						noDataImageView.setVisibility(View.GONE);
						if (pagerList.size() < num) {
							isAdd = false;
						} else {
							isAdd = true;
						}
					}
					break;
				case 1:
					rankList = new ArrayList<PopularityEntity>();
					for (int i = 0; i < pagerList.size(); i++) {
						rankList.add(pagerList.get(i));
					}
					// An empty refresh empties rankList but leaves isAdd and the no-data image as
					// they were.
					if (pagerList.size() != 0) {
						if (pagerList.size() < num) {
							isAdd = false;
						} else {
							isAdd = true;
						}
					}
					pullToRefreshLayout.refreshFinish(0);
					break;
				case 2:
					// Appends to the existing rankList. This path is reachable only after a
					// non-empty type 0 or 1 result, because only those set isAdd true, and those
					// results have already created rankList and the adapter.
					for (int i = 0; i < pagerList.size(); i++) {
						rankList.add(pagerList.get(i));
					}
					// An empty page ends paging.
					if (pagerList.size() == 0) {
						isAdd = false;
					} else {
						if (pagerList.size() < num) {
							isAdd = false;
						} else {
							isAdd = true;
						}
					}
					pullToRefreshLayout.loadmoreFinish(0);
					break;
				default:
					break;
				}
				// Load-more keeps the adapter, so expanded states survive and init() adds false
				// entries for the new positions; the other types create a fresh adapter, which
				// resets every row to collapsed.
				if (type == 2) {
					adapter.init();
					adapter.notifyDataSetChanged();
				} else {
					adapter = new PopularityAdapter();
					list.setAdapter(adapter);
				}
			}
		});
	}

	/**
	 * @param(初始化监听事件)
	 */
	private void initEvent() {
		ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
				if (NetWorkUtil.IsNet(context)) {
					// A refresh restarts paging from the first page.
					pager = 1;
					GetData(1, pullToRefreshLayout);
				} else {
					// Even offline, the refresh is ended so the layout does not stay in its
					// refreshing state.
					pullToRefreshLayout.refreshFinish(0);
					Toast.makeText(context, "网络连接异常~", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
				if (NetWorkUtil.IsNet(context)) {
					if (isAdd) {
						// The page number is advanced before the request and stays advanced even
						// if the request fails.
						pager++;
						GetData(2, pullToRefreshLayout);
					} else {
						Toast.makeText(context, "没有更多的数据了！", Toast.LENGTH_SHORT).show();
						// loadmoreFinish is posted through a Handler with zero delay, so it runs
						// on a later turn of the creating thread's looper, after onLoadMore has
						// returned.
						new Handler() {
							@Override
							public void handleMessage(Message msg) {
								pullToRefreshLayout.loadmoreFinish(0);
							}
						}.sendEmptyMessageDelayed(0, 0);
					}
				} else {
					pullToRefreshLayout.loadmoreFinish(0);
					Toast.makeText(context, "网络连接异常~", Toast.LENGTH_SHORT).show();
				}
			}
		});
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * @describe(全部人气排行榜适配器)
	 */
	class PopularityAdapter extends BaseAdapter {
		/** @group(每一项心得详情是否展开) */
		private HashMap<Integer, Boolean> isOpenList = new HashMap<Integer, Boolean>();

		public PopularityAdapter() {
			// rankList is still null if the adapter is built before any data has been loaded.
			if (rankList != null) {
				init();
			}
		}

		private void init() {
			// Starts at the current map size, so only newly added positions get false and existing
			// states are kept; for example, with 10 keys and 20 rows it adds keys 10 to 19.
			for (int i = isOpenList.size(); i < rankList.size(); i++) {
				isOpenList.put(i, false);
			}
		}

		@Override
		public int getCount() {
			// Reports zero rows until the first request has filled rankList.
			return rankList == null ? 0 : rankList.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are drawn straight from rankList by position, so no item or id is exposed.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated only when there is no view to recycle; otherwise the holder
			// comes back from the view's tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.popularity_list_item, null, false);
				holder = new ViewHolder();
				holder.iv_no = (ImageView) convertView.findViewById(R.id.popularity_activity_iv_phb);
				holder.pieChartx = (PieChartx) convertView.findViewById(R.id.popularity_list_stat_view);
				holder.arrowsImageView = (ImageView) convertView.findViewById(R.id.popularity_list_item_xd_icon);
				holder.xdLayout = (LinearLayout) convertView.findViewById(R.id.popularity_list_item_xd_layout);
				holder.xdDetailsLayout = (LinearLayout) convertView.findViewById(R.id.popularity_list_item_xd_details_layout);
				holder.zhllTextView = (TextView) convertView.findViewById(R.id.popularity_list_zhll);
				holder.ztjeTextView = (TextView) convertView.findViewById(R.id.popularity_list_ztje);
				holder.upTextView = (TextView) convertView.findViewById(R.id.popularity_list_item_up);
				holder.downTextView = (TextView) convertView.findViewById(R.id.popularity_list_item_down);
				holder.xdTextView = (TextView) convertView.findViewById(R.id.popularity_list_item_xd_info);
				holder.upImageView = (ImageView) convertView.findViewById(R.id.popularity_list_item_up_icon);
				holder.downImageView = (ImageView) convertView.findViewById(R.id.popularity_list_item_down_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Only the first three positions get rank badges; the others are cleared with resource
			// 0, because a recycled view may still carry a badge.
			if (position == 0) {
				holder.iv_no.setImageResource(R.drawable.no_1);
			} else if (position == 1) {
				holder.iv_no.setImageResource(R.drawable.no_2);
			} else if (position == 2) {
				holder.iv_no.setImageResource(R.drawable.no_3);
			} else {
				holder.iv_no.setImageResource(0);
			}
			holder.zhllTextView.setText(rankList.get(position).getLilv() + "%");
			// The amount is passed through FilterTextUtil and then has its commas removed.
			holder.ztjeTextView.setText(FilterTextUtil.FilterText(rankList.get(position).getZaitou()).replace(",", ""));
			holder.upTextView.setText(rankList.get(position).getUp());
			holder.downTextView.setText(rankList.get(position).getDown());
			holder.xdTextView.setText(rankList.get(position).getXinde());
			// / ------------饼图开始执行的地方-------------
			// 设置圆孔半径
			holder.pieChartx.setHoleRadius(40f);
			// 描述文件添加（这里为空）
			holder.pieChartx.setDescription("");
			holder.pieChartx.setDrawYValues(false);
			holder.pieChartx.setDrawCenterText(false);
			holder.pieChartx.setDrawHoleEnabled(false);
			holder.pieChartx.setRotationAngle(260);
			holder.pieChartx.setUsePercentValues(false);
			holder.pieChartx.setDrawXValues(true);
			// Returning false does not consume the touch, so the chart's own touch handling still
			// runs.
			holder.pieChartx.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});
			ArrayList<Entry> yVals1 = new ArrayList<Entry>();
			ArrayList<String> xVals = new ArrayList<String>();
			// When every ratio is at least 4, each becomes one slice labelled, for example, "25%A"
			// for bili "25" and name "A".
			isGo = true;
			for (int i = 0; i < rankList.get(position).getZhanbilist().size(); i++) {
				String zb = rankList.get(position).getZhanbilist().get(i).getBili();
				String text = zb + "%" + rankList.get(position).getZhanbilist().get(i).getName();
				// 优化饼图显示,如果有一个比例小于4%,则把所有比例重新划分
				if (Float.parseFloat(zb) < 4) {
					OptimizeBl(position);
					isGo = false;
					break;
				} else {
					yVals1.add(new Entry(Float.parseFloat(zb), i));
					xVals.add(text);
					isGo = true;
				}
			}
			if (isGo) {
				PieDataSet pieDataSet = new PieDataSet(yVals1, "");
				pieDataSet.setSliceSpace(25);
				// Slice colours are taken from AllBookActivity.colors, shared with that screen.
				pieDataSet.setColors(AllBookActivity.colors);
				PieData data = new PieData(xVals, pieDataSet);
				holder.pieChartx.setData(data);
				holder.pieChartx.highlightValues(null);
				holder.pieChartx.invalidate();
				holder.pieChartx.animateY(1800);
			}
			// Rotation is turned off on both the normal path and the OptimizeBl path.
			holder.pieChartx.setRotationEnabled(false);
			// Vote listeners are attached again on every bind so they capture this row's current
			// position.
			holder.upImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GetState(rankList.get(position).getZid(), "1", position);
				}
			});
			holder.downImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GetState(rankList.get(position).getZid(), "-1", position);
				}
			});
			if (rankList != null) {
				// The expanded state comes from isOpenList, whose keys init() fills for every row
				// in rankList.
				if (isOpenList.get(position)) {
					holder.xdDetailsLayout.setVisibility(View.VISIBLE);
					holder.arrowsImageView.setImageResource(R.drawable.arrows_top);
				} else {
					holder.arrowsImageView.setImageResource(R.drawable.arrows_bottom);
					holder.xdDetailsLayout.setVisibility(View.GONE);
				}
			}
			holder.xdLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Flips this row's state and redraws the list; getView then shows or hides the
					// details and arrow to match.
					if (isOpenList.get(position)) {
						isOpenList.put(position, false);
					} else {
						isOpenList.put(position, true);
					}
					notifyDataSetChanged();
				}
			});
			return convertView;
		}

		// 当有一个比例小于4%,则把所有比例重新划分
		private void OptimizeBl(int position) {
			// Small ratios are enlarged so their slices stay visible. For example, ratios 60, 38
			// and 2 give a big sum of 98 and one small ratio, so leastBl = 98 / 24 ≈ 4.08, and the
			// 2 slice is drawn at about 4.08 while its label stays "2.0%".
			ArrayList<Entry> yVals1 = new ArrayList<Entry>();
			ArrayList<String> xVals = new ArrayList<String>();
			// 动态重新优化所有比例,区分大比例和小比例
			float sum = 0;
			BigBlList = new ArrayList<Float>();
			smallBlList = new ArrayList<Float>();
			for (int i = 0; i < rankList.get(position).getZhanbilist().size(); i++) {
				float zb = Float.parseFloat(rankList.get(position).getZhanbilist().get(i).getBili());
				if (zb < 4) {
					smallBlList.add(zb);
				} else {
					BigBlList.add(zb);
				}
			}
			// 循环计算总额
			for (int i = 0; i < BigBlList.size(); i++) {
				sum = sum + BigBlList.get(i);
			}
			// The divisor is 25 minus the number of small ratios.
			float leastBl = sum / (25 - smallBlList.size());
			System.out.println("---------leastBl----------" + leastBl);
			for (int i = 0; i < rankList.get(position).getZhanbilist().size(); i++) {
				float zb = Float.parseFloat(rankList.get(position).getZhanbilist().get(i).getBili());
				System.out.println("=====dasdad===" + zb);
				// The label is built from the original value before it is replaced, printed as a
				// float, for example "2.0%".
				String text = zb + "%" + rankList.get(position).getZhanbilist().get(i).getName();
				// 如果比例小于4%,则重新定义为leastBl
				if (zb < 4) {
					zb = leastBl;
				}
				yVals1.add(new Entry(zb, i));
				xVals.add(text);
			}
			PieDataSet pieDataSet = new PieDataSet(yVals1, "");
			pieDataSet.setSliceSpace(25);
			pieDataSet.setColors(AllBookActivity.colors);
			PieData data = new PieData(xVals, pieDataSet);
			// Draws into the shared holder, which is the row currently being bound by getView.
			holder.pieChartx.setData(data);
			holder.pieChartx.invalidate();
			holder.pieChartx.animateY(1800);
		}

		/**
		 * @param(状态：参与过了)
		 * @param(String id)"编号", (String state)"1=好评,-1=差评",(int pos)"position"
		 */
		private void GetState(String id, final String state, final int pos) {
			// Sends the caller's tel from TallyFragment along with the row's Zid and the vote
			// Type.
			RequestParams params = new RequestParams();
			params.put("tel", TallyFragment.tel);
			params.put("Zid", id);
			params.put("Type", state);
			HttpUtil.sendHttpByGet(url, params, new AsyncHttpResponseHandler() {
				public void onSuccess(int statusCode, String responseString) {
					super.onSuccess(statusCode, responseString);
					System.out.println("------jsonResult-------" + responseString);
					JSONObject object = JSONObject.parseObject(responseString);
					// On state "1" the local count is parsed as an int, incremented and redrawn,
					// for example up "12" becomes "13"; any other state means this user has
					// already voted.
					if (object.getString("state").equals("1")) {
						if (state.equals("1")) {
							rankList.get(pos).setUp((Integer.parseInt(rankList.get(pos).getUp()) + 1) + "");
						} else {
							rankList.get(pos).setDown((Integer.parseInt(rankList.get(pos).getDown()) + 1) + "");
						}
						adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(context, "你已经参与过了~", Toast.LENGTH_SHORT).show();
					}
				};

				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					System.out.println("------erro-------" + content);
				}
			});
		}
	}

	/**
	 * Caches one row's views and is stored as the row's tag, so a recycled row skips the
	 * findViewById lookups.
	 */
	private class ViewHolder {
		/** @param(显示排名图片) */
		private ImageView iv_no;
		/** @param(展开图标向上或向下箭头) */
		private ImageView arrowsImageView;
		/** @param(心得折叠布局) */
		private LinearLayout xdLayout;
		/** @param(心得折叠详情布局) */
		private LinearLayout xdDetailsLayout;
		/** @param(显示占比饼图) */
		private PieChartx pieChartx;
		/** @param(综合利率) */
		private TextView zhllTextView;
		/** @param(在投金额) */
		private TextView ztjeTextView;
		/** @param(好评数) */
		private TextView upTextView;
		/** @param(差评数) */
		private TextView downTextView;
		/** @param(心得详情信息) */
		private TextView xdTextView;
		/** @param(好评<图标>) */
		private ImageView upImageView;
		/** @param(差评<图标>) */
		private ImageView downImageView;
	}
}
