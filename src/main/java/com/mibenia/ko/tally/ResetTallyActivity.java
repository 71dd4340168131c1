/*
 * Shows a pre-filled record of one investment, lets the user change its details on another screen,
 * and saves it to the server together with an amount the user types. initData takes platform,
 * product, rate and term from the static markEntity of one of three screens, chosen by the
 * "select" extra. It then defaults the repayment method and reminder, sets the start date to today
 * and works out the repayment date. The String fields hold the values that UpData sends, while the
 * TextViews only display them. onActivityResult overwrites both when the edit screen returns code
 * 200.
 */
package com.mibenia.ko.tally;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mibenia.ko.MainActivity;
import com.mibenia.ko.R;
import com.mibenia.ko.entity.UserEntity;
import com.mibenia.ko.find.MarkDetailsActivity;
import com.mibenia.ko.find.P2pWebActivity;
import com.mibenia.ko.find.SelectMarkActivity;
import com.mibenia.ko.util.ActivityManage;
import com.mibenia.ko.util.HttpUtil;
import com.mibenia.ko.util.JumpActivityUtil;
import com.mibenia.ko.util.PullToRefreshLayout;
import com.mibenia.ko.util.SharedPreferencesUtil;
import com.mibenia.ko.util.SystemBarUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class ResetTallyActivity extends Activity {

	private Context context=this;
	private PullToRefreshLayout ptrl;
	private EditText tzjeEditText;
	private Button saveButton;
	private ImageView backImageView;
	/**
	 * Repayment method labels indexed by the numeric code in hkfsString minus one, so codes "1" to
	 * "10" map to indices 0 to 9; code "1" is the "到期还本付息" label that initData shows by default.
	 */
	private String[] hktypes={"到期还本付息","按日付款，到期还本","按月付款，到期还本","按季付款，到期还本","等额本息/日","等额本息/月","等额本息/季","按日还本，到期付息","按月还本，到期付息","按季还本，到期付息"};
	
	private TextView xgTextView;	//修改
	private TextView ptnameTextView;	//平台名称
	private TextView cpnameTextView;	//产品名称
	private TextView nhllTextView;	//年化利率
	private TextView tzqxTextView;	//投资期限
	private TextView qxrqTextView;	//起息日期
	private TextView hkrqTextView;	//还款日期
	private TextView hkfsTextView;	//还款方式
	private TextView hktxTextView;	//还款提醒
	
	private String tzjeString;		//投资金额
	private String ptnameString;		//平台名称
	private String cpnameString;		//产品名称
	private String nhllString;		//年化利率
	private String tzqxDw;		//投资期限单位
	private String qixian;		//投资期限
	private String qxrqString;		//起息日期
	private String hkrqString;		//还款日期
	private String hkfsString;		//还款方式
	/**
	 * UpData sends "1" when this equals "开" and "-1" for any other value.
	 */
	private String hktxString;		//还款提醒	开或关

	/**
	 * Raw term text from the product, such as "30天" or "3个月"; initData splits it into the number
	 * qixian and the unit tzqxDw.
	 */
	private String tzqxString;		//投资期限文本
	private Dialog dialog;
	private String addUrl=HttpUtil.URL+"addAccounts";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_tally_activity);
		SystemBarUtil.SetStatusColor(this, R.color.app_ui_title_bg_color_384965);
		ActivityManage.getInstance().addActivity(this);
		initView();
		initEvent();
	}
	
	/**
	 * Both pull actions finish at once with result 0, so the layout only bounces and no data is
	 * reloaded.
	 */
	private void initEvent() {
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
		backImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				finish();
			}
		});
		xgTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The rate is passed without the "%" that initData adds for display, and the
				// repayment method is passed as its numeric code rather than the label shown. Only
				// resultCode 200 from this request is handled in onActivityResult.
				Intent intent=new Intent(context, OneKeyTallyActivity.class);
				intent.putExtra("ptname", ptnameTextView.getText());
				intent.putExtra("cpname", cpnameTextView.getText());
				intent.putExtra("nhll", nhllTextView.getText().toString().replace("%", ""));
				intent.putExtra("tzqx", tzqxTextView.getText());
				intent.putExtra("qxrq", qxrqTextView.getText());
				intent.putExtra("hkrq", hkrqTextView.getText());
				intent.putExtra("hktx", hktxTextView.getText());
				intent.putExtra("hkfs", hkfsString);
				startActivityForResult(intent, 0);
			}
		});
		saveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The amount is trimmed, so input made only of spaces counts as empty and shows a
				// toast instead of sending a request.
				tzjeString=tzjeEditText.getText().toString().trim();
				if (tzjeString.equals("")||tzjeString.length()==0) {
					Toast.makeText(context, "请输入投资金额", Toast.LENGTH_SHORT).show();
				}else {
					UpData();
				}
				
			}
		});
	}
	/**
	 * Reads the logged-in user's phone number from the "USER" preferences under the key "user",
	 * then sends every current field as GET parameters; this assumes a user object was stored
	 * earlier.
	 */
	private void UpData() {
		SharedPreferencesUtil share=new SharedPreferencesUtil(context, "USER");
		UserEntity user=share.getObject("user", UserEntity.class);
		String tel=user.getTel();
		RequestParams params = new RequestParams();
		params.put("Tel", tel);
		params.put("Pingtai", ptnameString);
		params.put("Chanpin", cpnameString);
		params.put("Money", tzjeString);
		params.put("Lilv", nhllString);
		params.put("Qixian", qixian);
		params.put("Qixiandanwei", tzqxDw);
		params.put("Qixiriqi", qxrqString);
		params.put("Alert", hktxString.equals("开")?"1":"-1");
		params.put("huankuanriqi", hkrqString);
		params.put("Huankuanfangshi", hkfsString);
		HttpUtil.sendHttpByGet(addUrl, params, new AsyncHttpResponseHandler(){
			@Override
			public void onStart() {
				super.onStart();
				// The loading dialog is created when the request starts, and every success and
				// failure branch below dismisses it.
				dialog = new Dialog(context, R.style.dialog);
				View view = LayoutInflater.from(context).inflate(R.layout.loading, null);
				dialog.setCanceledOnTouchOutside(true);
				dialog.setContentView(view);
				dialog.show();
			};
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				System.out.println("-------------addJsonResult----------"+content);
				JSONObject jsonObject=JSONObject.parseObject(content);
				// Only a "state" of "1" counts as saved; the app then goes to MainActivity with
				// "pager" set to "jz". Any other state shows the failure toast and stays on this
				// screen.
				if (jsonObject.getString("state").equals("1")) {
					dialog.dismiss();
					Toast.makeText(context, "保存成功~", Toast.LENGTH_SHORT).show();
					Intent intent=new Intent(context, MainActivity.class);
					intent.putExtra("pager", "jz");
					JumpActivityUtil.JumpActivity(ResetTallyActivity.this, intent);
				} else {
					Toast.makeText(context, "保存失败~", Toast.LENGTH_SHORT).show();
					dialog.dismiss();
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				System.out.println("-------------addErro----------"+content);
				Toast.makeText(context, "保存失败~", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code other than 200, for example from leaving the edit screen without saving,
		// keeps all current values unchanged.
		if (resultCode==200) {
			tzqxDw=data.getStringExtra("qxdw");
			qixian=data.getStringExtra("tzqx");
			ptnameString=data.getStringExtra("ptname");
			cpnameString=data.getStringExtra("cpname");
			nhllString=data.getStringExtra("nhll");
			qxrqString=data.getStringExtra("qxrq");
			hkrqString=data.getStringExtra("hkrq");
			hkfsString=data.getStringExtra("hkfs");
			hktxString=data.getStringExtra("hktx");
			
			ptnameTextView.setText(ptnameString);
			cpnameTextView.setText(cpnameString);
			nhllTextView.setText(nhllString);
			qxrqTextView.setText(qxrqString);
			// hkfsString must be a number from 1 to 10. For example, "3" gives index 2 and the
			// label "按月付款，到期还本".
			hkfsTextView.setText(hktypes[Integer.parseInt(hkfsString)-1]);
			hktxTextView.setText(hktxString);
			hkrqTextView.setText(hkrqString);
			// The unit "日" is displayed as "天" and any other unit as "个月", so qixian "90" with
			// unit "日" shows "90天".
			tzqxTextView.setText(qixian+(tzqxDw.equals("日")?"天":"个月"));
		}
		
		
		
	}
	
	
	/**
	 * Views are bound before initData runs, because initData writes text into them.
	 */
	private void initView() {
		ptrl = ((PullToRefreshLayout) findViewById(R.id.reset_tally_activity_refresh_view));
		tzjeEditText=((EditText) this.findViewById(R.id.reset_tally_activity_money_edit));
		saveButton=((Button) this.findViewById(R.id.reset_tally_acticvity_save_button));
		backImageView=((ImageView) this.findViewById(R.id.reset_tally_activity_iv_back));
		xgTextView=((TextView) this.findViewById(R.id.reset_tally_acticvity_xg_text));
		ptnameTextView=((TextView) this.findViewById(R.id.reset_tally_activity_ptname_text));
		cpnameTextView=((TextView) this.findViewById(R.id.reset_tally_activity_cpname_text));
		nhllTextView=((TextView) this.findViewById(R.id.reset_tally_activity_nhll_text));
		tzqxTextView=((TextView) this.findViewById(R.id.reset_tally_activity_tzqx_text));
		qxrqTextView=((TextView) this.findViewById(R.id.reset_tally_activity_qxrq_text));
		hkrqTextView=((TextView) this.findViewById(R.id.reset_tally_activity_hkrq_text));
		hkfsTextView=((TextView) this.findViewById(R.id.reset_tally_activity_hkfs_text));
		hktxTextView=((TextView) this.findViewById(R.id.reset_tally_activity_hktx_text));
		initData();
	}
	private void initData() {
		Intent intent=getIntent();
		// The "select" extra must be present: "0" reads from MarkDetailsActivity, "2" from
		// P2pWebActivity, and any other value from SelectMarkActivity.
		if (intent.getStringExtra("select").equals("0")) {
			ptnameString=MarkDetailsActivity.markEntity.getPingtai();
			cpnameString=MarkDetailsActivity.markEntity.getName();
			nhllString=MarkDetailsActivity.markEntity.getShouyi();
			tzqxString=MarkDetailsActivity.markEntity.getQixian();
		}else if (intent.getStringExtra("select").equals("2")) {
			ptnameString=P2pWebActivity.markEntity.getPingtai();
			cpnameString=P2pWebActivity.markEntity.getName();
			nhllString=P2pWebActivity.markEntity.getShouyi();
			tzqxString=P2pWebActivity.markEntity.getQixian();
		}else {
			ptnameString=SelectMarkActivity.markEntity.getPingtai();
			cpnameString=SelectMarkActivity.markEntity.getName();
			nhllString=SelectMarkActivity.markEntity.getShouyi();
			tzqxString=SelectMarkActivity.markEntity.getQixian();
		}
		// These defaults match the labels set at the end of this method: code "1" is "到期还本付息", and
		// the reminder starts as "开".
		hkfsString="1";
		hktxString="开";
		
		Calendar c = Calendar.getInstance();// 可以对每个时间域单独修改
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int date = c.get(Calendar.DATE);
		// Calendar.MONTH starts at zero, hence the +1. The parts are not zero-padded, so the fifth
		// of March is written as year-3-5, while hkrqString below uses padded yyyy-MM-dd.
		qxrqString=year+"-"+(month+1)+"-"+date;
		
		// The unit is chosen by looking for "天": "30天" gives unit "日" and term "30", and "3个月"
		// gives unit "月" and term "3".
		if (tzqxString.contains("天")) {
			tzqxDw="日";
			qixian=tzqxString.replace("天", "");
		}else {
			tzqxDw="月";
			qixian=tzqxString.replace("个月", "");
		}
		System.out.println("---------------running------------");
		// The start date built above is never empty, so this branch always runs; it parses that
		// date back into numbers.
		if (!qxrqString.equals("")) {
			//获取起息日期
			String[] arr=qxrqString.split("-");
			int qxYear=Integer.parseInt(arr[0]);
			int qxMonth=Integer.parseInt(arr[1]);
			int qxDate=Integer.parseInt(arr[2]);
			System.out.println("--------time--------"+qxYear+"--"+qxMonth+"--"+qxDate);
			
			// Subtracting 1 undoes the +1 added when qxrqString was built, giving Calendar's
			// zero-based month again.
			Calendar ca = new GregorianCalendar(qxYear, qxMonth-1, qxDate);// 可以对每个时间域单独修改
			if (!qixian.equals("")) {
				if (tzqxString.contains("天")) {
					// For a term in days, the repayment date is the start date plus that many
					// days, rolling over month and year ends.
					ca.add(Calendar.DAY_OF_MONTH, Integer.parseInt(qixian)); 
				}else {
					// Month terms use Calendar month arithmetic, which moves a start on the 31st
					// to the last day of a shorter target month.
					ca.add(Calendar.MONTH, Integer.parseInt(qixian)); 
				}
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");  
				  // hkrqString is set only when the term number is non-empty; otherwise it keeps
				  // its earlier value.
				  hkrqString = sdf.format(ca.getTime());
				  System.out.println("---------------running------------"+hkrqString);
			}
		}
		
		
		
		
		
		ptnameTextView.setText(ptnameString);
		cpnameTextView.setText(cpnameString);
		// The "%" is added only for display; the edit handler strips it again and nhllString keeps
		// the bare number.
		nhllTextView.setText(nhllString+"%");
		tzqxTextView.setText(tzqxString);
		qxrqTextView.setText(qxrqString);
		hkfsTextView.setText("到期还本付息");
		hktxTextView.setText(hktxString);
		hkrqTextView.setText(hkrqString);
	}

}
