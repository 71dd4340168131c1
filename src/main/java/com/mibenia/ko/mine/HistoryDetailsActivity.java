/*
 * Lists the browsing history stored for one platform, newest first, and lets the user clear it or
 * open a product. The platform name arrives as the "ptname" extra. onCreate only looks up views
 * and wires listeners, and onResume reloads the list from DataBaseUtil each time the screen
 * returns, so records added elsewhere show up. The list field is shared by the adapter, the clear
 * dialog and the item click handler, which all read row positions from it.
 */
package com.mibenia.ko.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mibenia.ko.R;
import com.mibenia.ko.db.DataBaseUtil;
import com.mibenia.ko.db.LookHistoryEntity;
import com.mibenia.ko.find.MarkDetailsActivity;
import com.mibenia.ko.util.ActivityManage;
import com.mibenia.ko.util.AppDateUtil;
import com.mibenia.ko.util.FormatDateUtil;
import com.mibenia.ko.util.JumpActivityUtil;
import com.mibenia.ko.util.SystemBarUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 浏览记录-某平台浏览过的产品
 */
public class HistoryDetailsActivity extends Activity {
	private Context context = this;
	/**
	 * Rows in display order; replaced by a freshly sorted list in every onResume and emptied in
	 * place when the user clears.
	 */
	private List<LookHistoryEntity> list;
	private MarkAdapter adapter;
	private ImageView iv_back;
	private TextView clearTextView, titleTextView;
	private ListView listView;
	private DataBaseUtil baseUtil;
	private String ptname; //平台名

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_details_activity);
		SystemBarUtil.SetStatusColor(this, R.color.app_ui_title_bg_color_384965);
		ActivityManage.getInstance().addActivity(this);

		this.InitView();
		this.InitEvent();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(context);
		//读取数据库，按浏览时间倒序
		list = baseUtil.findAllMark(ptname);
		// Collections.sort is stable, so reversing first puts rows with equal times in reverse
		// storage order: if A and then B were stored in the same second, B shows above A.
		Collections.reverse(list); //同一时刻的记录，后存的在前
		Collections.sort(list, new Comparator<LookHistoryEntity>(){
			@Override
			public int compare(LookHistoryEntity arg0,LookHistoryEntity arg1) {
				Date date1 = AppDateUtil.stringToDate(arg0.getTime());
				Date date2 = AppDateUtil.stringToDate(arg1.getTime());
				// Earlier times sort after later ones: comparing 10:00 with 11:00 returns 1,
				// placing 11:00 first; equal times return 0 and keep the order from the reverse.
				if (date1.before(date2)) {
					return 1;
				}
				return date1.after(date2) ? -1 : 0;
			}
		});
		// Setting the adapter again makes the ListView rebuild its rows from the reloaded list.
		adapter = new MarkAdapter();
		listView.setAdapter(adapter);
	}

	private void InitView() {
		// getStringExtra gives null when the extra is absent; the same value serves as the title
		// and as the key for loading and deleting records.
		ptname = getIntent().getStringExtra("ptname");
		clearTextView = (TextView) findViewById(R.id.history_details_activity_clear_text);
		titleTextView = (TextView) findViewById(R.id.history_details_activity_title);
		listView = (ListView) findViewById(R.id.history_details_activity_list);
		iv_back = (ImageView) findViewById(R.id.history_details_activity_iv_back);
		titleTextView.setText(ptname);
		// Empty list until onResume assigns the data read from the database.
		list = new ArrayList<>();
		baseUtil = new DataBaseUtil(context);
	}

	private void InitEvent() {
		clearTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A new dialog is built on every tap, and it is shown only when there are rows, so
				// tapping clear on an empty list does nothing visible.
				final Dialog dialog = new Dialog(context,R.style.dialog);
				View view = LayoutInflater.from(context).inflate(R.layout.finishdialog, null);
				TextView tv_con = (TextView) view.findViewById(R.id.text_con);
				Button bt_sure = (Button) view.findViewById(R.id.bt_sure);
				Button bt_no = (Button) view.findViewById(R.id.bt_no);
				dialog.setCanceledOnTouchOutside(true);
				dialog.setContentView(view);
				if (list.size()>0) {
					dialog.show();
				}
				tv_con.setText("是否清空数据？");

				bt_no.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
					}
				});
				bt_sure.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Database rows are deleted first, then the in-memory list is cleared in
						// place so the current adapter, which reads the same list, redraws empty.
						baseUtil.deletePtMark(ptname); //删除该平台及其产品的浏览记录
						list.clear();
						adapter.notifyDataSetChanged();
						dialog.dismiss();
					}
				});
			}
		});
		//进入产品详情
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int pos,
					long arg3) {
				Intent intent = new Intent(context, MarkDetailsActivity.class);
				// pos is used directly as an index into list, which matches the adapter's row
				// order.
				intent.putExtra("pid", list.get(pos).getMarkPid());
				JumpActivityUtil.JumpActivity(HistoryDetailsActivity.this, intent);
			}
		});
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	/**
	 * Reads the activity's list field on every call, so the row count and contents follow whatever
	 * list currently holds; item lookups elsewhere go through list rather than getItem.
	 */
	private class MarkAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Rows are recycled: a new row inflates its layout once and caches its three TextViews
			// in a ViewHolder tag, while a reused row reads them back from that tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.history_details_activity_list_adapter, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.history_details_activity_list_name);
				viewHolder.timeTextView = (TextView) convertView.findViewById(R.id.history_details_activity_list_time);
				viewHolder.urlTextView = (TextView) convertView.findViewById(R.id.history_details_activity_list_url);
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.nameTextView.setText(list.get(pos).getName());
			// The stored time string is reformatted so only year, month and day show, separated by
			// slashes.
			viewHolder.timeTextView.setText(FormatDateUtil.formatString(list.get(pos).getTime(), "yyyy/MM/dd"));
			viewHolder.urlTextView.setText(list.get(pos).getUrl());
			return convertView;
		}
	}

	/**
	 * Caches a row's views so getView avoids repeated findViewById calls on recycled rows.
	 */
	private class ViewHolder {
		private TextView nameTextView;
		private TextView timeTextView;
		private TextView urlTextView;
	}
}
