/*
 * Reads the installed version name and starts an apk download: DownApk hands the url to
 * UpdateService, which then runs on its own, and at once shows a titleless dialog whose single
 * button only closes it.
 */
package com.mibenia.ko.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.mibenia.ko.R;

/**
 * 版本更新:本地版本号,后台下载新版apk
 */
public class UpdateManager {
	/**
	 * The context is not stored, so each method takes its own context.
	 */
	public UpdateManager(Context context) {
	}

	/** 本应用的版本名(versionName) */
	public static String getversion(Context context) {
		try {
			// Flag 0 asks for no extra package data, since only versionName is read.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package gives an empty version name instead of an exception.
			return "";
		}
	}

	/** 由UpdateService在后台下载apk,并提示下载进度在通知栏 */
	public void DownApk(Context context, String url) {
		// The service is started before the dialog is built, so the download already runs while
		// the dialog shows, and closing the dialog does not stop it.
		context.startService(new Intent(context, UpdateService.class).putExtra("url", url));
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = LayoutInflater.from(context).inflate(R.layout.downapk_dialog, null);
		Button bt = (Button) view.findViewById(R.id.downapk_dialog_bt);
		bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
}
