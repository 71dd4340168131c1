/*
 * Shows a tally of bids grouped into term buckets, as a list of groups with their children and a
 * bar chart of each group's count. On creation the fragment inflates its layout, wires the views
 * and, if the network is up and a user is logged in, sends one GET request carrying the stored
 * user's tel. A successful reply with state "1" fills the three summary texts, rebuilds the shared
 * list field, refreshes the adapter and then builds the chart, in that order, because both read
 * that list. The color array is shared too: list dots and chart bars are colored by the same group
 * position.
 */
package com.mibenia.ko.tally;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mibenia.ko.R;
import com.mibenia.ko.entity.TbfxChildEntity;
import com.mibenia.ko.entity.TbfxGroupEntity;
import com.mibenia.ko.entity.UserEntity;
import com.mibenia.ko.util.FilterTextUtil;
import com.mibenia.ko.util.HttpUtil;
import com.mibenia.ko.util.IsLoginUtil;
import com.mibenia.ko.util.NetWorkUtil;
import com.mibenia.ko.util.PullToRefreshLayout;
import com.mibenia.ko.util.SharedPreferencesUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The list field is written only by the response callback and read by both the adapter and
 * setData, so every reader must cope with it being null before the first reply.
 */
public class QxfxFragment extends Fragment{
	private PullToRefreshLayout ptrl;
	private ExpandableListView elv;
	private View tbfxView;
	private TextView ljtbTextView;		//累计投标笔数
	private TextView ljzqTextView;		//累计赚取金额
	private TextView zjeTextView;		//总金额
	/**
	 * Endpoint built from the shared HttpUtil.URL base; it is requested by GET with the user's tel
	 * as its only parameter.
	 */
	private String url=HttpUtil.URL+"gettoubiaofenxi";
	/**
	 * Stays null until a reply with state "1" arrives; each such reply replaces the whole list
	 * rather than appending to it.
	 */
	private List<TbfxGroupEntity> list;
	private BarChart barChart;
	private ListAdapter adapter;		//适配器
	/**
	 * The first three colors mark groups 0 to 2 in both the list and the chart; the fourth is the
	 * int 0, which as an ARGB color is fully transparent and is applied to the padding bar at
	 * chart index 3, so that bar takes up space without being seen.
	 */
	private int[] color={Color.parseColor("#6199e4"),Color.parseColor("#fb5959")
			,Color.parseColor("#feb55c"),0};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment returns this view and the container attaches
		// it; initView runs before initEvent and may already start the request.
		tbfxView=inflater.inflate(R.layout.tbfx_fragment, container,false);
		initView();
		initEvent();
		return tbfxView;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return to the foreground, so the list's focus is cleared again each time,
		// not only on first display.
		elv.setFocusable(false);
	}
	private void initEvent() {
		// Both callbacks end the gesture at once with result 0; neither one refetches data, so
		// pulling only animates.
		ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// 结束下拉刷新
				pullToRefreshLayout.refreshFinish(0);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// 结束加载
				pullToRefreshLayout.loadmoreFinish(0);
			}
		});
	}

	private void initView(){
		ptrl=(PullToRefreshLayout) tbfxView.findViewById(R.id.tbfx_fragment_refresh_view);
		elv=(ExpandableListView) tbfxView.findViewById(R.id.tbfx_fragment_listview);
		ljtbTextView=(TextView) tbfxView.findViewById(R.id.tbfx_fragment_ljtb_text);
		ljzqTextView=(TextView) tbfxView.findViewById(R.id.tbfx_fragment_ljzq_text);
		zjeTextView=(TextView) tbfxView.findViewById(R.id.tbfx_fragment_ztz_text);
		barChart=(BarChart) tbfxView.findViewById(R.id.tbfx_fragment_barchar);
		// The adapter is attached before any data exists; with list still null both counts are 0,
		// so the list is empty until the callback notifies it.
		adapter=new ListAdapter();
		elv.setAdapter(adapter);
		// Offline, only a toast is shown and nothing retries later; the views stay empty until the
		// fragment's view is created again.
		if(NetWorkUtil.IsNet(getActivity())){
			getData();
		}else{
			Toast.makeText(getActivity(), "网络连接异常~", Toast.LENGTH_SHORT).show();
		}
	}

	private void getData(){
		// With no login the request is skipped silently, leaving the summary texts, list and chart
		// unfilled.
		if(IsLoginUtil.IsLogin(getActivity())){
			SharedPreferencesUtil sputil=new SharedPreferencesUtil(getActivity(), "USER");
			// The user object is read from the "USER" preferences under the key "user", and its
			// tel is the only value sent.
			UserEntity userEntity=sputil.getObject("user", UserEntity.class);
			String tel=userEntity.getTel();
			RequestParams params=new RequestParams();
			params.put("tel", tel);
			// The success and failure callbacks set the summary texts, the list and the chart
			// directly.
			HttpUtil.sendHttpByGet(url, params, new AsyncHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, String content) {
					super.onSuccess(statusCode, content);
					System.out.println("======="+"JsonResult"+"======"+content);
					JSONObject rootJsonObject=JSONObject.parseObject(content);
					// Any state other than "1" is ignored, so old data, if any, stays on screen.
					if(rootJsonObject.getString("state").equals("1")){
						JSONObject dataJsonObject=rootJsonObject.getJSONObject("data");
						ljtbTextView.setText(dataJsonObject.getString("leijitoubiao")+"笔");
						ljzqTextView.setText(dataJsonObject.getString("leijizhuanqu")+"元");
						zjeTextView.setText(dataJsonObject.getString("zongtouzijine"));
						JSONArray chartsJsonArray=dataJsonObject.getJSONArray("charts");
						// A fresh list is built from the "charts" array, one group per element;
						// each group's children come from that element's nested "data" array.
						list=new ArrayList<TbfxGroupEntity>();
						for (int i = 0; i < chartsJsonArray.size(); i++) {
							JSONObject rootObject=chartsJsonArray.getJSONObject(i);
							TbfxGroupEntity tbfxGroupEntity=new TbfxGroupEntity();
							tbfxGroupEntity.setQixianString(rootObject.getString("qixian"));
							tbfxGroupEntity.setTrString(rootObject.getString("touru"));
							tbfxGroupEntity.setCountString(rootObject.getString("count"));
							tbfxGroupEntity.setLilvString(rootObject.getString("lilv"));
							List<TbfxChildEntity> childEntities=new ArrayList<TbfxChildEntity>();
							JSONArray dataArray=rootObject.getJSONArray("data");
							for (int j = 0; j < dataArray.size(); j++) {
								JSONObject childObject=dataArray.getJSONObject(j);
								TbfxChildEntity tbfxChildEntity=new TbfxChildEntity();
								tbfxChildEntity.setPtnameString(childObject.getString("mingcheng"));
								tbfxChildEntity.setJeString(childObject.getString("touzizongjine"));
								tbfxChildEntity.setCountString(childObject.getString("count"));
								tbfxChildEntity.setLilvString(childObject.getString("lilv"));
								childEntities.add(tbfxChildEntity);
							}
							tbfxGroupEntity.setList(childEntities);
							list.add(tbfxGroupEntity);
						}
						// Notify first so the list shows the new groups, then build the chart,
						// which reads the same list.
						adapter.notifyDataSetChanged();
						initBarChart();
					}
				}
				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					System.out.println("======="+"ErroResult"+"======"+content);
				}
			});
		}
	}
	
	private void initBarChart(){
		barChart.setDrawYValues(false);	// 设置是否显示表格上的数值
		barChart.setDescription("");// 设置表格的说明
		barChart.set3DEnabled(false); // 设置为2D表/3D表
		barChart.setPinchZoom(false);	// 设置x轴和y轴能否同时缩放
		barChart.setDrawGridBackground(false); // 是否显示表格颜色
		barChart.setDrawHorizontalGrid(true); // 是否显示Y轴横向表格线
		barChart.setDrawVerticalGrid(false); // 是否显示X轴纵向表格线
		barChart.setMaxScaleY(10f); // 最大缩放Y轴的倍数
		barChart.setUnit(""); // 给数据添加单位
		barChart.setValueTextSize(10f);

		barChart.setDrawBorder(true);	// 是否添加边框
		barChart.setDrawBarShadow(false); // 设置是否显示阴影
		barChart.setBorderPositions(new BarLineChartBase.BorderPosition[] {
				BarLineChartBase.BorderPosition.LEFT, BarLineChartBase.BorderPosition.BOTTOM }); // 表格边框位置
		barChart.setDrawLegend(false); // 是否显示图例说明

		barChart.animateY(500); // 显示动画效果
		 barChart.setOnTouchListener(new View.OnTouchListener() {
	            @Override
	            public boolean onTouch(View v, MotionEvent event) {
	                return true;//设置不可触摸
	            }
	        });
		/***XY轴的设置***/
		XLabels xl = barChart.getXLabels();
		xl.setPosition(XLabels.XLabelPosition.BOTTOM);
		xl.setCenterXLabelText(true);
		xl.setTextColor(barChart.getResources().getColor(R.color.app_ui_gray_text_color_999999));
		YLabels yl = barChart.getYLabels();
		yl.setLabelCount(5);
		yl.setPosition(YLabels.YLabelPosition.LEFT);
		yl.setTextColor(barChart.getResources().getColor(R.color.app_ui_gray_text_color_999999));
		setData(3, 10);
	}
	
	/**
	 * Builds one bar per group from its count string, then appends a padding bar at index 3 whose
	 * height is the largest of the first three counts rounded up to a multiple of 5, which
	 * stretches the Y axis. Example: counts 7, 2, 4 sort to [2, 4, 7], max 7, 7 % 5 is 2, so the
	 * padding bar is (7/5+1)*5 = 10. This needs at least three groups whose counts parse as
	 * integers.
	 */
	private void setData(int count, int range) {
		ArrayList<String> xVals = new ArrayList<String>();
		xVals.add("0-3个月");
		xVals.add("3-6个月");
		xVals.add("≥6个月");
		// The empty fourth label sits under the transparent padding bar at index 3, so that slot
		// has no caption.
		xVals.add("");
		ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
		// Each bar's x index is its group position, so bars match the fixed labels only in the
		// order the server sends the groups.
		for (int i = 0; i < list.size(); i++) {
			yVals1.add(new BarEntry(Integer.parseInt(list.get(i).getCountString()), i));
		}
		int[] array=new int[3];
		int a=Integer.parseInt(list.get(0).getCountString());
		int b=Integer.parseInt(list.get(1).getCountString());
		int c=Integer.parseInt(list.get(2).getCountString());
		array[0]=a;
		array[1]=b;
		array[2]=c;
		// After the ascending sort the last slot holds the largest of the three counts.
		Arrays.sort(array);		//数组排序
		int maxYvalues=array[2];
		// 追加一个取整到5的倍数的最大值条目，用于撑开Y轴
		if(maxYvalues%5==0){
			// Here max is already a multiple of 5, so max/5*5 gives max back (10 stays 10, 0 stays
			// 0).
			yVals1.add(new BarEntry(maxYvalues/5*5, 3));
		}else{
			yVals1.add(new BarEntry((maxYvalues/5+1)*5, 3));
		}
		BarDataSet set1 = new BarDataSet(yVals1, "DataSet");
		set1.setColors(color);
		set1.setBarSpacePercent(60f); // 设置条形之间的间隔占整个条形的百分比
		ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
		dataSets.add(set1);

		BarData data = new BarData(xVals, dataSets);
		barChart.setData(data);
	}
	

	/**
	 * Views are built straight from the list by position; getChild and getGroup return null and
	 * every id is 0, which is why hasStableIds returns false.
	 */
	private class ListAdapter extends BaseExpandableListAdapter{

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ChildViewHolder childViewHolder=null;
			// A new row is inflated only when no recycled view is given; its TextViews are cached
			// in a holder stored as the view's tag, so recycled rows skip findViewById.
			if(convertView==null){
				convertView=LayoutInflater.from(getActivity()).inflate(R.layout.tbfx_fragment_list_child_adapter, parent, false);
				childViewHolder=new ChildViewHolder();
				childViewHolder.nameTextView=(TextView) convertView.findViewById(R.id.tbfx_child_list_ptname_text);
				childViewHolder.countTextView=(TextView) convertView.findViewById(R.id.tbfx_child_list_count_text);
				childViewHolder.lilvTextView=(TextView) convertView.findViewById(R.id.tbfx_list_child_lilv_text);
				childViewHolder.jeTextView=(TextView) convertView.findViewById(R.id.tbfx_child_list_je_text);
				convertView.setTag(childViewHolder);
			}else{
				childViewHolder=(ChildViewHolder) convertView.getTag();
			}
			childViewHolder.nameTextView.setText(list.get(groupPosition).getList().get(childPosition).getPtnameString());
			// The child's amount is passed through FilterTextUtil.FilterText before it is shown,
			// while the name, count and rate are shown as received.
			childViewHolder.jeTextView.setText(FilterTextUtil.FilterText(list.get(groupPosition).getList().get(childPosition).getJeString()));
			childViewHolder.countTextView.setText(list.get(groupPosition).getList().get(childPosition).getCountString()+"笔");
			childViewHolder.lilvTextView.setText(list.get(groupPosition).getList().get(childPosition).getLilvString()+"%");
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// A null list counts as no children, matching getGroupCount below.
			return list==null?0:list.get(groupPosition).getList().size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public int getGroupCount() {
			return list==null?0:list.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupViewHolder viewHolder=null;
			if(convertView==null){
				convertView=LayoutInflater.from(getActivity()).inflate(R.layout.tbfx_fragment_list_group_adapter, parent, false);
				viewHolder=new GroupViewHolder();
				viewHolder.qxTextView=(TextView) convertView.findViewById(R.id.tbfx_group_list_qx_text);
				viewHolder.countTextView=(TextView) convertView.findViewById(R.id.tbfx_group_list_count_text);
				viewHolder.lilvTextView=(TextView) convertView.findViewById(R.id.tbfx_group_list_lilv_text);
				viewHolder.trTextView=(TextView) convertView.findViewById(R.id.tbfx_group_list_tr_text);
				viewHolder.circleView=convertView.findViewById(R.id.tbfx_group_list_circle_icon);
				viewHolder.arrowImageView=(ImageView) convertView.findViewById(R.id.tbfx_group_list_arrow_icon);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(GroupViewHolder) convertView.getTag();
			}
			viewHolder.qxTextView.setText(list.get(groupPosition).getQixianString());
			viewHolder.countTextView.setText(list.get(groupPosition).getCountString()+"笔");
			// The rate string is parsed exactly and rounded half-up to two decimals, so "3.456"
			// shows as "3.46%" and "5" as "5.00%"; this needs a numeric string.
			BigDecimal bigDecimal=new BigDecimal(list.get(groupPosition).getLilvString());
			BigDecimal lilvBigDecimal=bigDecimal.setScale(2,BigDecimal.ROUND_HALF_UP );
			viewHolder.lilvTextView.setText(lilvBigDecimal.toString()+"%");
			viewHolder.trTextView.setText(FilterTextUtil.FilterText(list.get(groupPosition).getTrString()));
			// mutate() gives this view its own copy of the drawable's state, so coloring one dot
			// does not recolor other rows that share the same background resource. The color is
			// picked by group position, so each group position must be a valid index into the
			// color array.
			GradientDrawable gd=(GradientDrawable) viewHolder.circleView.getBackground().mutate();
			gd.setColor(color[groupPosition]);
			// The arrow is set on every bind because a recycled row still shows the image of the
			// group it showed last.
			if(isExpanded){
				viewHolder.arrowImageView.setImageResource(R.drawable.gray_arrow_up);
			}else{
				viewHolder.arrowImageView.setImageResource(R.drawable.arrow_down);
			}
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Children can't be selected, so taps on child rows do nothing.
			return false;
		}
		
		private class ChildViewHolder{
			private TextView nameTextView;		//平台名称
			private TextView countTextView;		//个数
			private TextView lilvTextView;		//利率
			private TextView jeTextView;		//投资总金额
		}
		
		/**
		 * Cached per group row, like ChildViewHolder, and reached through the row's tag.
		 */
		private class GroupViewHolder{
			private TextView qxTextView;		//期限
			private TextView countTextView;		//笔数
			private TextView lilvTextView;		//利率
			private TextView trTextView;		//投入
			private View circleView;			//颜色标示
			private ImageView arrowImageView;	//箭头符号
		}
	}
}
