/*
 * Shows the user's account summary: a rate, a total amount that can be hidden, and a pie chart of
 * category shares, plus navigation to other screens. onCreate finds the views and, when a network
 * is available, sends one GET request with the phone number held in TallyFragment.tel. The success
 * callback fills the text views and builds tallsList from "zhanbilist". The finish callback then
 * draws the chart through initStatView. If any share is below 4, initStatView hands the whole
 * drawing to OptimizeBl, which enlarges the small slices while keeping their real percentages in
 * the labels.
 */
package com.mibenia.ko.tally;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.mibenia.ko.entity.PopularityPtEntity;
import com.mibenia.ko.util.ActivityManage;
import com.mibenia.ko.util.FilterTextUtil;
import com.mibenia.ko.util.HttpUtil;
import com.mibenia.ko.util.JumpActivityUtil;
import com.mibenia.ko.util.NetWorkUtil;
import com.mibenia.ko.util.PieChartx;
import com.mibenia.ko.util.PullToRefreshLayout;
import com.mibenia.ko.util.SystemBarUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * @class: AllBookActivity
 * @description: 个人详情界面
 */
public class AllBookActivity extends Activity {
	/**
	 * 定义控件
	 */
	private Context context = this;//本类对象
	private ViewGroup zbViewGroup;//展示比例视图
	private PullToRefreshLayout ptrl;//刷新控件
	private TextView lilvTextView, ztjeTextView, goneTextView,//隐藏总资金
					 isGoneTextView;//是否显示总资金
	private ImageView iv_back,//返回
					  iv_more;//更多按钮
	private Button 	  bt_popu;//筹人气
	private Button 	  bt_mypopu; //我的人气
	private LinearLayout linear_jyb,//记一笔
						linear_more,//更多布局
						linear_mypopu; //我的人气
	private PieChartx pieChartx; //饼状图
	/**
	 * When true, the amount is hidden and goneTextView is shown, so the next tap on isGoneTextView
	 * reveals ztjeTextView; initView starts it at true.
	 */
	private boolean isShow;//显示和隐藏的切换状态
	/**
	 * Tracks whether linear_more is visible; onResume resets it to false along with the layout so
	 * the two never disagree.
	 */
	private boolean isMoreShow;//display和hide的切换状态
	private ProgressDialog dialog;//显示进度条对话框
	/**
	 * Stays null until a request succeeds, and onFinish uses that null to tell whether there is
	 * chart data.
	 */
	private List<PopularityPtEntity> tallsList;//比例真实数据
	/**
	 * Filled by OptimizeBl: shares below 4 go to smallBlList, all others to BigBlList.
	 */
	private ArrayList<Float> BigBlList, smallBlList;
	/**
	 * 给饼状图上色的颜色集合
	 */
	public static int[] colors = {Color.parseColor("#ffb980"), Color.parseColor("#a4db60"), Color.parseColor("#DC69AA"), Color.parseColor("#2EC7C9"), Color.parseColor("#fe8463"), Color.parseColor("#c0abeb"), Color.parseColor("#94adff"), Color.parseColor("#f0dd30"), Color.parseColor("#3BCBFB"), Color.parseColor("#33D66C")};
	/**
	 * 获取总账的网络请求的URL
	 */
	private String url = HttpUtil.URL+ "getZongzhang";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.allbock_activity);
		SystemBarUtil.SetStatusColor(this, R.color.app_ui_title_bg_color_384965);
		// Registers this screen with the shared activity manager.
		ActivityManage.getInstance().addActivity(this);
		initView();
		initEvent();
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(context);
		linear_more.setVisibility(View.GONE); // 每次回到界面时隐藏更多布局
		isMoreShow = false;
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dialog != null) {
			dialog.dismiss();// 请求未完成时离开界面，关闭进度条对话框
		}
	}
	private void initView() {
		isShow = true;
		zbViewGroup = (ViewGroup) findViewById(R.id.allbook_activity_zb_view);
		ptrl = (PullToRefreshLayout) findViewById(R.id.allbook_activity_refresh_view);
		goneTextView = (TextView) findViewById(R.id.allbook_activity_ztje_text_gone);
		lilvTextView = (TextView) findViewById(R.id.allbook_activity_lilv_text);
		ztjeTextView = (TextView) findViewById(R.id.allbook_activity_ztje_text);
		isGoneTextView = (TextView) findViewById(R.id.all_bock_activity_isgone_text);
		iv_more = (ImageView) findViewById(R.id.allbock_activity_iv_more);
		iv_back = (ImageView) findViewById(R.id.allbock_activity_iv_back);
		bt_popu = (Button) findViewById(R.id.allbook_activity_bt_popu);
		bt_mypopu = (Button) findViewById(R.id.allbook_activity_bt_mypopu);
		linear_jyb = (LinearLayout) findViewById(R.id.allbook_activity_linear_jyb);
		linear_more = (LinearLayout) findViewById(R.id.allbook_activity_linear_more);
		linear_mypopu = (LinearLayout) findViewById(R.id.allbook_activity_linear_mypopu);
		// Without a network no request is sent, so there is no dialog, tallsList stays null, and
		// no chart is drawn.
		if (NetWorkUtil.IsNet(context)) {
			GetTallyData();// 获取用户记账统计数据
		} else {
			Toast.makeText(context, "网络连接异常~", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * 获取用户记账统计数据
	 */
	private void GetTallyData() {
		RequestParams params = new RequestParams();
		// The server selects the account by the "Tel" parameter, read from a static field on
		// TallyFragment.
		params.put("Tel", TallyFragment.tel);
		HttpUtil.sendHttpByGet(url, params,new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				// The dialog is created only here, so onDestroy's null check covers leaving the
				// screen before any request started.
				dialog = new ProgressDialog(context);  
				dialog.setMessage("加载中，请稍后...");  
				dialog.setCanceledOnTouchOutside(true);  
				dialog.show();
			}
			@Override
			public void onSuccess(int arg0, String arg1) {
				super.onSuccess(arg0, arg1);
				System.out.println("-----------jsonResult----------" + arg1);
				JSONObject object = JSONObject.parseObject(arg1);
				// "zaitoulilv" is shown as-is with a percent sign appended; "zongjine" is passed
				// through FilterTextUtil and then has every comma removed.
				lilvTextView.setText(object.getString("zaitoulilv") + "%");
				ztjeTextView.setText(FilterTextUtil.FilterText(object
						.getString("zongjine")).replace(",", ""));
				// The list is rebuilt on each success; each "bili" is kept as a string and parsed
				// to float only when the chart is drawn.
				tallsList = new ArrayList<PopularityPtEntity>();
				JSONArray tallsArray = JSONArray.parseArray(object
						.getString("zhanbilist"));
				for (int i = 0; i < tallsArray.size(); i++) {
					PopularityPtEntity entity = new PopularityPtEntity();
					JSONObject jsonObject = tallsArray.getJSONObject(i);
					entity.setName(jsonObject.getString("name"));
					entity.setBili(jsonObject.getString("bili"));
					tallsList.add(entity);
				}
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				System.out.println("-----------erro----------" + arg1);
			}
			@Override
			public void onFinish() {
				super.onFinish();
				// The dialog is dismissed in onFinish so it closes after success and after failure
				// alike.
				dialog.dismiss();
				// 请求失败时没有比例数据，不绘制饼图
				if (tallsList != null) {
					initStatView();
				}
			}
		});
	}
	/**
	 * 初始化视图
	 */
	private void initStatView() {
		// The chart settings here are applied before the loop, so they also hold when the loop
		// hands off to OptimizeBl.
		pieChartx = (PieChartx)findViewById(R.id.all_bock_activity_stat_view);
		// 内圆半径
		pieChartx.setHoleRadius(40f);
		pieChartx.setDescription("");
		pieChartx.setDrawYValues(false);
		pieChartx.setDrawCenterText(false);
		pieChartx.setDrawHoleEnabled(false);
		pieChartx.setRotationAngle(260);
		 //不使用百分比数值
	    pieChartx.setUsePercentValues(false);
	    //显示比例
	    pieChartx.setDrawXValues(true);
	    // Returning false leaves the touch unconsumed, so the chart still receives the event.
	    pieChartx.setOnTouchListener(new View.OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent arg1) 
			{
				return false;
			}
		});
	     // 禁止圆转动
	    pieChartx.setRotationEnabled(false);
	    // Entry x-indexes match positions in tallsList, so each value lines up with the label at
	    // the same index in xVals.
	    ArrayList<Entry> yVals1 = new ArrayList<Entry>();
	    ArrayList<String> xVals = new ArrayList<String>();
	    for (int i = 0; i < tallsList.size(); i++) {
	    	//比例
	        String zb = tallsList.get(i).getBili();
	        // 比例 +分类名称
	        String text = zb + "%" + tallsList.get(i).getName();
	        // At the first share below 4, the partly built lists are dropped and OptimizeBl
	        // rebuilds every slice from the start. Each bili must parse as a float, or parseFloat
	        // throws.
	        if (Float.parseFloat(zb) < 4) {
	        	OptimizeBl();
				return;
			}
	        yVals1.add(new Entry(Float.parseFloat(zb), i));
	        xVals.add(text);
	    }
	    // With ten colors, slices after the tenth reuse the colors from the start.
	    PieDataSet pieDataSet = new PieDataSet(yVals1, "");
	    pieDataSet.setSliceSpace(25f);
	    pieDataSet.setColors(colors);
	    PieData data = new PieData(xVals, pieDataSet);
	    pieChartx.setData(data);
	    // Passing null clears any highlighted slice before the animation runs.
	    pieChartx.highlightValues(null);
	    pieChartx.animateY(1800);// 设置Y轴动画时长
	}
	/** 如果有饼图有些区块比例小于4%，就给这些区块重新分配比例，只需要在
	 * 饼图setData前把新的比例重新给饼图数据集合赋值即可，text的比例和前台显示要用真实比例，
	 * item的色值和其它区块一样，其它加载项目不需要改变
	 */
	private void OptimizeBl() {
		// Slice sizes may differ from the real shares, but each label still uses the real share.
		ArrayList<Entry> yVals1 = new ArrayList<Entry>();
		ArrayList<String> xVals = new ArrayList<String>();
	    float zb = 0;//每个比例
	    //先把所有比例遍历出来，获取小于4%和不小于4%的区块，这个区块的数目即就是区块个数
	    float sum = 0;
	    float leastBl = 0;
	    // 把小和大放入集合中，然后求法比例，求出平均值 这就是处理后的比例
	    BigBlList = new ArrayList<Float>();
	    smallBlList = new ArrayList<Float>();
	    // The first pass only splits the shares into under-4 and 4-or-more groups.
	    for (int i = 0; i < tallsList.size(); i++) 
	    {
	    	zb = Float.parseFloat(tallsList.get(i).getBili());
			if( zb < 4f )
			{
				smallBlList.add(zb);
			}else 
			{
				BigBlList.add(zb);
			}
		}
	    //求出所有大比例之和
	    for (int i = 0; i < BigBlList.size(); i++) 
	    {
			sum += BigBlList.get(i);
		}
	    //大比例之和除以(25减去小比例区块个数)
	    leastBl = sum / (25 - smallBlList.size());
	    System.out.println("---------leastBl----------" + leastBl);
	    String text;
	    for (int i = 0; i < tallsList.size(); i++) 
	    {
	    	//比例
	        zb =Float.parseFloat(tallsList.get(i).getBili());
	        System.out.println("=====dasdad==="+zb);
	        // 比例 +分类名称
	        text = zb + "%" + tallsList.get(i).getName();
	        // Only shares below 4 are replaced; shares of 4 or more keep their real size, so their
	        // slices stay in the same proportion to each other.
	        if( zb < 4f )
	        {
	        	zb = leastBl;
			}
	        yVals1.add(new Entry(zb, i));
	        xVals.add(text);
	    }
	    PieDataSet pieDataSet = new PieDataSet(yVals1, "");
	    pieDataSet.setSliceSpace(25f);
	    pieDataSet.setColors(colors);
	    PieData data = new PieData(xVals, pieDataSet);
	    // Unlike initStatView, this path does not clear highlighted values before animating.
	    pieChartx.setData(data);
	    pieChartx.animateY(1800);// 设置Y轴动画时长
	}
	/**
	 * 初始化事件监听器
	 */
	private void initEvent() {
		// Both callbacks finish at once with code 0 and do no reload, so pulling only plays the
		// refresh gesture.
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
		isGoneTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The two branches mirror each other: they swap which amount view is visible, the
				// underlined link text, and its color.
				if(isShow)
				{
					isGoneTextView.setText(Html.fromHtml("<u>隐藏投资金额</u>"));
					isGoneTextView.setTextColor(Color.parseColor("#e5ff0000"));
					ztjeTextView.setVisibility(View.VISIBLE);
					goneTextView.setVisibility(View.GONE);
					isShow = false;
				}else
				{
					isGoneTextView.setTextColor(getResources().getColor(R.color.app_color_statusbar_blue));
					isGoneTextView.setText(Html.fromHtml("<u>显示投资金额</u>"));
					ztjeTextView.setVisibility(View.GONE);
					goneTextView.setVisibility(View.VISIBLE);
					isShow = true;
				}
			}
		});
		// 返回事件
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// 更多按钮
		iv_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Each tap flips the "more" layout between visible and gone.
				if (isMoreShow) {
					linear_more.setVisibility(View.GONE);
					isMoreShow = false;
				} else {
					linear_more.setVisibility(View.VISIBLE);
					isMoreShow = true;
				}
			}
		});
		// 筹人气按钮
		bt_popu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						PopularityActivity.class);
				JumpActivityUtil.JumpActivity(AllBookActivity.this,
						intent);
			}
		});
		//我的人气按钮
		bt_mypopu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ShowPopuActivity.class);
				JumpActivityUtil.JumpActivity(AllBookActivity.this, intent);
			}
		});
		// 记一笔点击事件
		linear_jyb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						WriteOneActivity.class);
				// WriteOneActivity receives an empty "msg" extra from this entry point.
				intent.putExtra("msg", "");
				JumpActivityUtil.JumpActivity(AllBookActivity.this,intent);
			}
		});
		//我的人气
		linear_mypopu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MyPopuActivity.class);
				JumpActivityUtil.JumpActivity(AllBookActivity.this, intent);
			}
		});
	}
}
