/*
 * Shows a logged-in user's summary figures and a per-platform list, all taken from one GET request
 * keyed by the stored user's tel. onResume checks login state each time: if logged out it shows
 * the no-login layout, otherwise it calls GetTallyData if there is a network connection.
 * GetTallyData's handler swaps in a fresh empty tallyList in onStart, fills the text views and the
 * list in onSuccess, then closes the loading dialog or ends the pull-refresh in onFinish. The
 * adapter, the item click handler and the tzfx button all read the shared tallyList, and the
 * button handlers rely on islogin as cached by the last onResume.
 */
package com.mibenia.ko.tally;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mibenia.ko.LoginActivity;
import com.mibenia.ko.R;
import com.mibenia.ko.entity.TallyEntity;
import com.mibenia.ko.entity.TallyListEntity;
import com.mibenia.ko.entity.UserEntity;
import com.mibenia.ko.util.FilterTextUtil;
import com.mibenia.ko.util.HttpUtil;
import com.mibenia.ko.util.IsLoginUtil;
import com.mibenia.ko.util.JumpActivityUtil;
import com.mibenia.ko.util.NetWorkUtil;
import com.mibenia.ko.util.PullToRefreshLayout;
import com.mibenia.ko.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class TallyFragment extends Fragment {
	private View tallyView;
	private Button jzbButton;
	private Button tzfxButton;
	private LinearLayout nologinLayout;
	private ImageView noTallyImageView;
	private TextView loginTextView;
	private TextView ljtzTextView;
	private TextView ljsyTextView;
	private TextView ljtbTextView;
	private TextView dszeTextView;
	private TextView ztnumTextView;
	/**
	 * Set only in onResume, so the jzb and tzfx handlers see login changes only after the next
	 * resume; the refresh listener asks IsLoginUtil directly instead.
	 */
	private boolean islogin;
	private Dialog dialog;
	/**
	 * Public and static, and overwritten with the stored user's tel every time GetTallyData runs.
	 */
	public static String tel;
	private PullToRefreshLayout ptrl;
	private ListView list;
	private TallyAdapter adapter;
	/**
	 * Reads the fragment's tallyList field directly rather than holding its own copy, so each
	 * replacement or fill of that field must be followed by notifyDataSetChanged.
	 */
	private class TallyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// tallyList stays null until the first request reaches onStart, so the list shows no
			// rows until then.
			return tallyList == null ? 0 : tallyList.size();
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
			// A new row is inflated and its views are cached in a ViewHolder tag only when the
			// ListView has no recycled row to hand over; recycled rows reuse the cached lookups.
			ViewHolder holder = null;
			if(null == convertView){
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.tally_list_item,parent,false);
				holder = new ViewHolder();
				holder.ptnameTextView = (TextView)convertView.findViewById(R.id.tally_list_ptname_text);
				holder.ydqTextView = (TextView)convertView.findViewById(R.id.tally_list_ydq_text);
				holder.wdqTextView = (TextView)convertView.findViewById(R.id.tally_list_wdq_text);
				holder.logoImageView = (ImageView)convertView.findViewById(R.id.tally_list_pt_logo_image);
				holder.ytTextView = (TextView) convertView.findViewById(R.id.tally_list_yt_text);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			// The logo URL was already built in onSuccess as HttpUtil.IMG_URL plus the server's
			// relative logourl; the placeholder shows until the image loads.
			Glide.with(getActivity()).load(tallyList.get(position).getLogoString()).fitCenter().placeholder(R.drawable.tally_no_login_icon).into(holder.logoImageView);
			holder.ptnameTextView.setText(tallyList.get(position).getPtnameString());
			// Each count gets the unit suffix appended, so a server value of "3" shows as "3笔".
			holder.ydqTextView.setText(tallyList.get(position).getYdqString()+"笔");			
			holder.wdqTextView.setText(tallyList.get(position).getWdqString()+"笔");
			holder.ytTextView.setText(tallyList.get(position).getYtString()+"笔");
			return convertView;
		}
	}
	private class ViewHolder{
		private TextView ptnameTextView;
		private TextView ydqTextView;
		private TextView wdqTextView;
		private TextView ytTextView;
		private ImageView logoImageView;
	}
	
	
	
	/**
	 * Replaced by a new empty list at the start of every request and filled only by a successful
	 * response with state "1"; a failed request leaves it empty.
	 */
	private List<TallyListEntity> tallyList;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		tallyView = inflater.inflate(R.layout.tally_fragment, container, false);
		// initView must run before initEvent, because initEvent attaches listeners to the view
		// fields that initView assigns.
		initView();
		initEvent();
		return tallyView;
	}

	private void initView() {
		ptrl = (PullToRefreshLayout) tallyView.findViewById(R.id.tally_fragment_refresh_view);
		nologinLayout = (LinearLayout) tallyView.findViewById(R.id.tally_fragment_no_login_layout);
		noTallyImageView = (ImageView)tallyView.findViewById(R.id.tally_fragment_no_tally_icon);
		loginTextView = (TextView) tallyView.findViewById(R.id.tally_fragment_login_button);
		dszeTextView = (TextView) tallyView.findViewById(R.id.tally_fragment_dsze_text);
		ztnumTextView = (TextView) tallyView.findViewById(R.id.tally_fragment_ztnum_text);
		ljtzTextView = (TextView) tallyView.findViewById(R.id.tally_fragment_ljtz_text);
		ljsyTextView = (TextView) tallyView.findViewById(R.id.tally_fragment_ljsy_text);		
		ljtbTextView = (TextView) tallyView.findViewById(R.id.tally_fragment_ljtb_text);
		tzfxButton = (Button) tallyView.findViewById(R.id.tally_fragment_tzfx_button);
		jzbButton = (Button) tallyView.findViewById(R.id.tally_fragment_jzb_button);
		// Loading dialog, built once per view creation; it is shown only for loads that do not
		// come from a pull-refresh, and touching outside it cancels it.
		dialog = new Dialog(getActivity(), R.style.dialog);
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.loading, null);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(view);
		
		list = (ListView) tallyView.findViewById(R.id.tally_fragment_ytpt_list);
		adapter = new TallyAdapter();
		list.setAdapter(adapter);
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// Login state is checked again on every resume, so coming back from LoginActivity shows
		// the data without any other trigger.
		islogin = IsLoginUtil.IsLogin(getActivity());
		if (!islogin) {
			nologinLayout.setVisibility(View.VISIBLE);
		}else{
			nologinLayout.setVisibility(View.GONE);
			if (NetWorkUtil.IsNet(getActivity())) {
				// Passing null marks this as a dialog-driven load and not a pull-refresh.
				GetTallyData(null);	
			}else{
				Toast.makeText(getActivity(), "网络连接异常~", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * The ptrl parameter hides the field of the same name: null means show the loading dialog, and
	 * non-null means end that layout's refresh in onFinish instead.
	 */
	private void GetTallyData(final PullToRefreshLayout ptrl) {
		
		// Reads the saved user object under key "user" in the "USER" preferences; its tel is the
		// only request parameter.
		SharedPreferencesUtil util = new SharedPreferencesUtil(getActivity(), "USER");
		UserEntity userEntity = util.getObject("user", UserEntity.class);
		tel = userEntity.getTel();
		final RequestParams params = new RequestParams();
		params.put("tel",tel);
		
		HttpUtil.sendHttpByGet(TallyEntity.getTallyUrl, params, new AsyncHttpResponseHandler(){

			@Override
			public void onStart() {
				super.onStart();
				// The old rows are cleared before the response arrives, so a failed or rejected
				// request leaves an empty list and not stale data.
				tallyList = new ArrayList<TallyListEntity>();
				adapter.notifyDataSetChanged();
				if (ptrl == null) {					
					dialog.show();
				}
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				if (null != content) {
					System.out.println("------TallyJsonResult-----"+statusCode +"---"+content);
					JSONObject jsonObject = JSONObject.parseObject(content);
					// The server must return state "1" for anything to update; any other state
					// keeps the list empty and leaves the summary texts as they were.
					if (jsonObject.getString("state").equals("1")) {
						JSONObject dataObject = jsonObject.getJSONObject("data");
						
						dszeTextView.setText(FilterTextUtil.FilterText(dataObject.getString("daishouzonge")));
						// The count is wrapped in fixed text, e.g. zaitounum "5" shows as "在投5笔".
						ztnumTextView.setText("在投"+dataObject.getString("zaitounum")+"笔");
						ljtzTextView.setText(FilterTextUtil.FilterText(dataObject.getString("leijitouzi")));
						ljsyTextView.setText(FilterTextUtil.FilterText(dataObject.getString("leijishouyi")));
						ljtbTextView.setText(dataObject.getString("leijitoubiao"));
						JSONArray p2pArray = dataObject.getJSONArray("p2pacc");
						
						// Each element of p2pacc becomes one row, in server order.
						for (int i = 0; i < p2pArray.size(); i++) {
							JSONObject object = p2pArray.getJSONObject(i);
							TallyListEntity entity = new TallyListEntity();
							entity.setLogoString(HttpUtil.IMG_URL+object.getString("logourl"));
							entity.setPtnameString(object.getString("pingtai"));
							entity.setWdqString(object.getString("weidaoqinum"));
							entity.setYdqString(object.getString("yidaoqinum"));
							entity.setYtString(object.getString("totalnum"));
							tallyList.add(entity);
						}
						// The empty-state image appears only when a successful response carries no
						// p2pacc entries.
						if (tallyList.size() == 0) {
							noTallyImageView.setVisibility(View.VISIBLE);
						}else{
							noTallyImageView.setVisibility(View.GONE);
						}
						adapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				System.out.println("--------TallyErro-------"+content);
				Toast.makeText(getActivity(), "服务器异常,请稍后重试", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// The dialog is shown only for loads without a ptrl, and the isShowing check lets
				// this line run for pull-refreshes too.
				if (dialog.isShowing()) {
					dialog.cancel();
					dialog.dismiss();
				}
				// For a pull-refresh, this is where the indicator ends after success or failure
				// alike.
				if (ptrl != null) {					
					ptrl.refreshFinish(0);
				}
			}
			
		});
	}

	private void initEvent() {
		
		loginTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),LoginActivity.class);
				JumpActivityUtil.JumpActivity(getActivity(), intent);
			}
		});
		
		// The network check comes first, then the cached login flag; TallyActivity is started with
		// an empty "msg" extra.
		jzbButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (NetWorkUtil.IsNet(getActivity())) {
					if (islogin) {
						Intent intent = new Intent(getActivity(),TallyActivity.class);
						intent.putExtra("msg", "");
						JumpActivityUtil.JumpActivity(getActivity(), intent);
					}else{
						Intent intent = new Intent(getActivity(),LoginActivity.class);
						JumpActivityUtil.JumpActivity(getActivity(), intent);
					}
				}else{
					Toast.makeText(getActivity(), "网络连接异常~", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(),SignActivity.class);
				// The clicked position indexes tallyList directly, and only the platform name is
				// passed on to SignActivity.
				intent.putExtra("ptname", tallyList.get(position).getPtnameString());
				JumpActivityUtil.JumpActivity(getActivity(), intent);
			}
		});
		
		// Each branch that does not fetch calls refreshFinish itself; the branch that fetches
		// leaves that to the request's onFinish.
		ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				if (NetWorkUtil.IsNet(getActivity())) {
					if (IsLoginUtil.IsLogin(getActivity())) {
						GetTallyData(pullToRefreshLayout);
					}else{
						pullToRefreshLayout.refreshFinish(0);
					}
				}else{
					pullToRefreshLayout.refreshFinish(0);
					Toast.makeText(getActivity(), "网络连接异常~", Toast.LENGTH_SHORT).show();
				}
				
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// There is no paging, so a load-more attempt is completed at once.
				pullToRefreshLayout.loadmoreFinish(0);
			}
		});
		
		// Opening TzfxActivity needs a network connection, a logged-in user and at least one
		// loaded row, checked in that order.
		tzfxButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (NetWorkUtil.IsNet(getActivity())) {		
					if (!islogin) {
						Intent intent = new Intent(getActivity(), LoginActivity.class);
						JumpActivityUtil.JumpActivity(getActivity(), intent);
					}else{
						// the list is still null if no data has been loaded yet
						if (tallyList == null || tallyList.size() == 0) {
							Toast.makeText(getActivity(), "您还未添加投资记录！",  Toast.LENGTH_SHORT).show();
						}else{
							Intent intent = new Intent(getActivity(), TzfxActivity.class);
							JumpActivityUtil.JumpActivity(getActivity(), intent);
						}
					}
				}else{
					Toast.makeText(getActivity(), "网络连接异常~", Toast.LENGTH_SHORT).show();
				}

			}
		});
	}
}
