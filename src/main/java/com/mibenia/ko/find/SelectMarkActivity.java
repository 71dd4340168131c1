/*
 * Shows one platform's products in a grid, fetched page by page with the platform name, page size,
 * page number and a type filter. getData is the single loader, and its type argument picks the
 * mode: 0 is a first load behind a loading dialog, 1 is pull-to-refresh and 2 appends the next
 * page. The shared fields pager, types, isAdd and isToast carry paging state between calls, and
 * initEvent's listeners adjust them before calling getData. MarkGridAdapter draws markList.
 * Tapping an item either starts TallyActivity or returns the record to the caller with result code
 * 200.
 */
package com.mibenia.ko.find;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mibenia.ko.R;
import com.mibenia.ko.entity.MarkEntity;
import com.mibenia.ko.entity.TallyRecordEntity;
import com.mibenia.ko.tally.TallyActivity;
import com.mibenia.ko.util.ActivityManage;
import com.mibenia.ko.util.HttpUtil;
import com.mibenia.ko.util.NetWorkUtil;
import com.mibenia.ko.util.PullToRefreshLayout;
import com.mibenia.ko.util.PullToRefreshLayout.OnRefreshListener;
import com.mibenia.ko.util.SystemBarUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**标记 的平台页面*/
public class SelectMarkActivity extends Activity{

	/**
	 * The activity itself, used for the dialog, toasts, inflation and network checks.
	 */
	private Context context=this;
	
	private Dialog dialog;
	private ImageView backImageView,moreImageView,noDataImageView;
	private TextView titleTextView,allTextView,dqTextView,hqTextView,sbTextView,xsbTextView;
	private PullToRefreshLayout ptrl;
	private GridView markGridView;
	private View loadMoreView;
	private LinearLayout typeLayout;
	
	/**
	 * types is sent as the "type" parameter, and an empty string means no filter. intentString is
	 * the "name" extra; when it is empty, the title and request fall back to
	 * RecordDetailsActivity.PT_NAME and a tap opens TallyActivity.
	 */
	private String types,intentString;			//1:新手标 2.活期标 3散标 0:短期标
	/**
	 * isShow is true while the type panel is hidden, so the next tap on the more icon opens it.
	 * isAdd permits a load-more request, and isToast decides whether a refused load-more shows the
	 * "no more data" toast.
	 */
	private boolean isShow=false,isAdd,isToast=false;
	
	/**
	 * pagerMarkList holds only the current response's page. markList is what the adapter shows: it
	 * is replaced in modes 0 and 1 and extended in mode 2.
	 */
	private List<TallyRecordEntity> pagerMarkList,markList;		//标记列表
	private MarkGridAdapter adapter;
	private TallyRecordEntity recordEntity;
	/**
	 * Static, so the last tapped product is reachable through the class; it is overwritten on
	 * every grid tap.
	 */
	public static MarkEntity markEntity;
	
	private String url=HttpUtil.URL+"getallP2PproByP2Pname";
	/**
	 * num is both the requested page size and the threshold for deciding whether another page may
	 * exist; pager counts from 1.
	 */
	private int num=0,pager=0;							//数量、页码
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_mark_activity);
		SystemBarUtil.SetStatusColor(this,
				R.color.app_ui_title_bg_color_384965);

		ActivityManage.getInstance().addActivity(this);  // 将Activity加入统一的管理中
		
		initView();
		initEvent();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initView()
	{
		// getStringExtra returns null when the extra is absent, and the equals calls below need a
		// non-null value, so callers put a "name" extra, empty or not.
		intentString=getIntent().getStringExtra("name");
		
		// Built once and reused for every mode-0 load: it is shown in onStart and cancelled in
		// onFinish.
		dialog=new Dialog(context, R.style.dialog);
		View view=LayoutInflater.from(context).inflate(R.layout.loading, null);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(view);
		// The type panel starts hidden, hence true.
		isShow=true;
		noDataImageView=(ImageView) findViewById(R.id.select_mark_activity_no_data_iamge);
		loadMoreView=findViewById(R.id.select_mark_activity_load_more_view);
		
		ptrl=(PullToRefreshLayout) findViewById(R.id.select_mark_activity_refresh_view);
		
		allTextView=(TextView) findViewById(R.id.select_mark_activity_type_all_text);
		dqTextView=(TextView) findViewById(R.id.select_mark_activity_type_dq_text);
		hqTextView=(TextView) findViewById(R.id.select_mark_activity_type_hq_text);
		sbTextView=(TextView) findViewById(R.id.select_mark_activity_type_sb_text);
		xsbTextView=(TextView) findViewById(R.id.select_mark_activity_type_xsb_text);
		
		titleTextView=(TextView) findViewById(R.id.select_mark_activity_title);
		backImageView=(ImageView) findViewById(R.id.select_mark_activity_iv_back);
		moreImageView=(ImageView) findViewById(R.id.select_mark_activity_more_icon);
		markGridView=(GridView) findViewById(R.id.select_mark_activity_grid);
		typeLayout=(LinearLayout) findViewById(R.id.select_mark_activity_type_layout);
		
		titleTextView.setText(intentString.equals("")?RecordDetailsActivity.PT_NAME: intentString);
		
		adapter=new MarkGridAdapter();
		markGridView.setAdapter(adapter);
		
		// Start unfiltered on page 1 with 10 items per page; load-more stays refused until a first
		// response arrives as a full page.
		types="";pager=1;
		num=10;isAdd=false;
		getData(0, null);
	}
	
	/**
	 * The ptrl parameter shadows the field and is null for mode 0, so only modes 1 and 2 may call
	 * it.
	 */
	private void getData(final int type,final PullToRefreshLayout ptrl)
	{
		if (!NetWorkUtil.IsNet(context))
		{	
			// The load-more listener already incremented pager, so it is stepped back; a later
			// pull then asks for the same page again. Mode 1 never gets here offline because
			// onRefresh checks the network itself.
			if (type==2)
			{	//无网络时加载更多：页码退回，结束加载
				pager--;
				ptrl.loadmoreFinish(0);
			}
			Toast.makeText(context, "网络连接异常~", Toast.LENGTH_SHORT).show();
		}else {
			
			RequestParams params=new RequestParams();
			params.put("p2pname",intentString.equals("")?RecordDetailsActivity.PT_NAME: intentString);
			params.put("num", num+"");
			params.put("page", pager+"");
			params.put("type", types);
			
			HttpUtil.sendHttpByGet(url, params, new AsyncHttpResponseHandler()
			{
				
				@Override
				public void onStart(){
					super.onStart();
					// The handler calls onStart, then onSuccess or onFailure, then onFinish. A
					// fresh list here means onFinish reads only this response's records.
					pagerMarkList=new ArrayList<TallyRecordEntity>();
					if (type==0)
					{
						dialog.show();
					}
				}
				
				@Override
				public void onSuccess(int statusCode,String responseString)
				{
					super.onSuccess(statusCode, responseString);
					System.out.println("==========JsonResult========"+responseString);
					
					JSONObject jsonObject=JSONObject.parseObject(responseString);
					
					// Records are read only when "state" is "1"; any other state leaves the page
					// empty, which onFinish treats as an empty result.
					if (jsonObject.getString("state").equals("1"))
					{
						JSONArray jsonArray=jsonObject.getJSONArray("data");
						
						for (int i = 0; i < jsonArray.size(); i++)
						{
							TallyRecordEntity recordEntity=new TallyRecordEntity();
							JSONObject object=jsonArray.getJSONObject(i);
							
							recordEntity.setPingtai(object.getString("pingtai"));
							recordEntity.setChanpin(object.getString("name"));
							recordEntity.setLilv(object.getString("shouyi"));
							recordEntity.setQixian(object.getString("qixian"));
							recordEntity.setJdString(object.getString("jindu"));
							recordEntity.setHuankuanfangshi(object.getString("huankuanfangshi"));
							
							pagerMarkList.add(recordEntity);
						}
					}
				}
				
				@Override
				public void onFailure(Throwable error,String responseString)
				{
					super.onFailure(error, responseString);
					System.out.println("========erroResult======="+responseString);
					Toast.makeText(context, "服务器异常,请稍后重试", Toast.LENGTH_SHORT).show();
					// A null page tells onFinish case 2 to end the pull with status 1 and leave
					// markList untouched. In modes 0 and 1 a failure keeps the empty list, so the
					// grid clears and the no-data image shows.
					if (type==2)
					{	//加载更多失败：页码退回，保留已有数据
						pager--;
						pagerMarkList=null;
					}
				}
				
				@Override
				public void onFinish()
				{
					super.onFinish();
					// onFinish runs after both success and failure, so all UI updates happen here
					// rather than in onSuccess.
					switch (type)
					{
					case 0:
						dialog.cancel();
						dialog.dismiss();
						// A new list drops earlier results, so a filter change starts from a clean
						// grid.
						markList=new ArrayList<TallyRecordEntity>();
						for (int i = 0; i < pagerMarkList.size(); i++) 
						{
							markList.add(pagerMarkList.get(i));
						}
						
						// A page shorter than num is taken as the last one. With num 10, 7 items
						// hide the load-more footer and set isAdd false. Exactly 10 items enable
						// load-more even if nothing follows; the next request then returns 0 items
						// and disables it.
						if (pagerMarkList.size()>=0&&pagerMarkList.size()<num)
						{	//该列表数据不够显示
							if (pagerMarkList.size()==0)
							{
								noDataImageView.setVisibility(View.VISIBLE);
							}else {
								noDataImageView.setVisibility(View.GONE);
							}
							
							// With isToast false, pulling up after a short first page just ends
							// the gesture without a toast.
							isAdd=false;
							isToast=false;
							loadMoreView.setVisibility(View.GONE);
						}else {
							isAdd=true;
							isToast=true;
							loadMoreView.setVisibility(View.VISIBLE);
						}
						
						break;

					case 1:
						markList=new ArrayList<TallyRecordEntity>();
						for (int i = 0; i < pagerMarkList.size(); i++) 
						{
							markList.add(pagerMarkList.get(i));
						}
						
						
						if (pagerMarkList.size()>=0&&pagerMarkList.size()<num)
						{	//该列表数据不够显示
							if (pagerMarkList.size()==0)
							{
								noDataImageView.setVisibility(View.VISIBLE);
							}else {
								noDataImageView.setVisibility(View.GONE);
							}
							
							isAdd=false;
							isToast=false;
							loadMoreView.setVisibility(View.GONE);
						}else {
							isAdd=true;
							isToast=true;
							loadMoreView.setVisibility(View.VISIBLE);
						}
						
						// The refresh indicator is closed one second after the data arrives, via a
						// message posted to a Handler.
						new Handler()
						{
							public void handleMessage(Message msg)
							{
								ptrl.refreshFinish(0);
							};
						}.sendEmptyMessageDelayed(0, 1000);
						
						break;
						
					case 2:
						
						// Null comes only from a failed load-more in onFailure.
						if (pagerMarkList==null)
						{
							ptrl.loadmoreFinish(1);
							break;
						}
						for (int i = 0; i < pagerMarkList.size(); i++) 
						{
							// markList already exists here, because mode 2 runs only when isAdd is
							// true, and only a finished mode 0 or 1 load sets that.
							markList.add(pagerMarkList.get(i));
						}
						
						
						if (pagerMarkList.size()>=0&&pagerMarkList.size()<num)
						{	//该列表数据不够显示
							// isToast is not touched here, so it keeps the last full load's value.
							// Example: a first page of 10 sets it true, page 2 returns 4 and
							// clears isAdd, and the next pull-up shows "no more data".
							isAdd=false;
							
						}else {
							isAdd=true;
						}
						
						new Handler()
						{
							public void handleMessage(Message msg)
							{
								ptrl.loadmoreFinish(0);
							};
						}.sendEmptyMessageDelayed(0, 1000);
						
						break;
					}
					// Runs for every mode, including a failed load-more, so the grid always
					// matches markList.
					adapter.notifyDataSetChanged();
					
				}
			});
		}
		
	}
	
	private void initEvent()
	{
		//上拉、下拉加载
		ptrl.setOnRefreshListener(new OnRefreshListener()
		{
			
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout)
			{
				//下拉刷新
				if (NetWorkUtil.IsNet(context))
				{
					// A refresh restarts at page 1 but keeps the current types filter.
					pager=1;
					getData(1, pullToRefreshLayout);
				}else {
					pullToRefreshLayout.refreshFinish(0);
					Toast.makeText(context, "网络连接异常~", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout)
			{
				//上拉加载更多
				if (isAdd)
				{
					// The page is advanced before the request; getData steps it back if the device
					// is offline or the request fails.
					pager++;
					getData(2, pullToRefreshLayout);
				}else {
					if (isToast)
					{
						Toast.makeText(context, "没有更多的数据了！", Toast.LENGTH_SHORT).show();
					}
					
					pullToRefreshLayout.loadmoreFinish(0);
				}
			}
		});
		
		allTextView.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Every filter label follows this pattern: reset to page 1, set the type code,
				// reload in mode 0, colour itself red and the others dark, then close the panel so
				// the next more-icon tap reopens it.
				pager=1;
				types="";
				getData(0, null);
				allTextView.setTextColor(getResources().getColor(R.color.app_ui_red_color_fb5959));
				dqTextView.setTextColor(getResources().getColor(R.color.app_ui_black_text_color_333333));
				hqTextView.setTextColor(getResources().getColor(R.color.app_ui_black_text_color_333333));
				sbTextView.setTextColor(getResources().getColor(R.color.app_ui_black_text_color_333333));
				xsbTextView.setTextColor(getResources().getColor(R.color.app_ui_black_text_color_333333));
				
				typeLayout.setVisibility(View.GONE);
				isShow=true;
			}
		});
		
		dqTextView.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				pager=1;
				types="0";
				getData(0, null);
				allTextView.setTextColor(getResources().getColor(R.color.app_ui_black_text_color_333333));
				dqTextView.setTextColor(getResources().getColor(R.color.app_ui_red_color_fb5959));
				hqTextView.setTextColor(getResources().getColor(R.color.app_ui_black_text_color_333333));
				sbTextView.setTextColor(getResources().getColor(R.color.app_ui_black_text_color_333333));
				xsbTextView.setTextColor(getResources().getColor(R.color.app_ui_black_text_color_333333));
				
				typeLayout.setVisibility(View.GONE);
				isShow=true;
			}
		});
		
		hqTextView.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				pager=1;
				types="2";
				getData(0, null);
				allTextView.setTextColor(getResources().getColor(R.color.app_ui_black_text_color_333333));
				dqTextView.setTextColor(getResources().getColor(R.color.app_ui_black_text_color_333333));
				hqTextView.setTextColor(getResources().getColor(R.color.app_ui_red_color_fb5959));
				sbTextView.setTextColor(getResources().getColor(R.color.app_ui_black_text_color_333333));
				xsbTextView.setTextColor(getResources().getColor(R.color.app_ui_black_text_color_333333));
				
				typeLayout.setVisibility(View.GONE);
				isShow=true;
			}
		});
		
		sbTextView.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				pager=1;
				types="3";
				getData(0, null);
				allTextView.setTextColor(getResources().getColor(R.color.app_ui_black_text_color_333333));
				dqTextView.setTextColor(getResources().getColor(R.color.app_ui_black_text_color_333333));
				hqTextView.setTextColor(getResources().getColor(R.color.app_ui_black_text_color_333333));
				sbTextView.setTextColor(getResources().getColor(R.color.app_ui_red_color_fb5959));
				xsbTextView.setTextColor(getResources().getColor(R.color.app_ui_black_text_color_333333));
				
				typeLayout.setVisibility(View.GONE);
				isShow=true;
			}
		});
		
		xsbTextView.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				pager=1;
				types="1";
				getData(0, null);
				allTextView.setTextColor(getResources().getColor(R.color.app_ui_black_text_color_333333));
				dqTextView.setTextColor(getResources().getColor(R.color.app_ui_black_text_color_333333));
				hqTextView.setTextColor(getResources().getColor(R.color.app_ui_black_text_color_333333));
				sbTextView.setTextColor(getResources().getColor(R.color.app_ui_black_text_color_333333));
				xsbTextView.setTextColor(getResources().getColor(R.color.app_ui_red_color_fb5959));
				
				typeLayout.setVisibility(View.GONE);
				isShow=true;
			}
		});
		
		//GridView点击事件
		markGridView.setOnItemClickListener(new OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Indexes markList directly, because the adapter's getItem returns null.
				recordEntity=markList.get(position);
				markEntity=new MarkEntity();
				markEntity.setPingtai(recordEntity.getPingtai());
				markEntity.setName(recordEntity.getChanpin());
				markEntity.setShouyi(recordEntity.getLilv());
				markEntity.setQixian(recordEntity.getQixian());
				
				// With no platform name, the record is passed as Serializable "info", together
				// with "msg" set to "data", to a new TallyActivity. Otherwise the activity was
				// opened for a result: it returns "info" with code 200 and closes.
				if (intentString.equals("")) {

					Intent intent = new Intent(context, TallyActivity.class);
					intent.putExtra("msg", "data");
					Bundle bundle = new Bundle();
					bundle.putSerializable("info", recordEntity);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("info", recordEntity);
					intent.putExtras(bundle);
					setResult(200, intent);
					finish();
				}
			}
		});
		
		backImageView.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		moreImageView.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Toggles the type panel and keeps isShow as its inverse.
				if (isShow) {
					typeLayout.setVisibility(View.VISIBLE);
					isShow=false;
				}else {
					typeLayout.setVisibility(View.GONE);
					isShow=true;
				}
			}
		});
		
		typeLayout.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Tapping the panel's own area closes it; the labels inside it handle their own
				// clicks.
				typeLayout.setVisibility(View.GONE);
				isShow=true;
			}
		});
	}

	
	/**
	 * Reads the activity's markList directly; getItem and getItemId return placeholders because
	 * nothing here calls them.
	 */
	private class MarkGridAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			// markList stays null until the first load finishes, so an empty grid shows until
			// then.
			return markList==null?0:markList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// Views are inflated once per recycled cell, and their text views are cached in a
			// ViewHolder tag for reuse.
			if(convertView==null){
				convertView=LayoutInflater.from(context).inflate(R.layout.select_mark_activity_grid_adapter, parent, false);
				holder=new ViewHolder();
				
				holder.nameTextView=(TextView) convertView.findViewById(R.id.select_mark_activity_adapter_mark_name_text);
				holder.syTextView=(TextView) convertView.findViewById(R.id.select_mark_activity_adapter_sy_text);
				holder.qxTextView=(TextView) convertView.findViewById(R.id.select_mark_activity_adapter_qx_text);
				holder.jdTextView=(TextView) convertView.findViewById(R.id.select_mark_activity_adapter_jd_text);
				
				convertView.setTag(holder);
			}else {
				holder=(ViewHolder) convertView.getTag();
			}
			
			// The product name is trimmed, so it must be non-null. Rate and progress get "%"
			// appended, and the term is shown as received.
			holder.nameTextView.setText(markList.get(position).getChanpin().trim());
			holder.syTextView.setText(markList.get(position).getLilv()+"%");
			holder.qxTextView.setText(markList.get(position).getQixian());
			holder.jdTextView.setText(markList.get(position).getJdString()+"%");
			
			return convertView;
		}
		
	}
	
	/**
	 * Caches one grid cell's four text views so getView skips findViewById on reuse.
	 */
	private class ViewHolder
	{
		private TextView nameTextView,syTextView,qxTextView,jdTextView;
	}
}
