/*
 * Downloads an apk from the "url" extra on a background task and shows its percent in an ongoing
 * notification. When the download ends, it removes the notification and then either asks Android
 * to open the file as a package archive or toasts a failure, and stops itself. onStartCommand sets
 * the shared NotificationManager before the task starts, so showProgress, first called from
 * onPreExecute, always finds it set.
 */
package com.mibenia.ko.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.mibenia.ko.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版apk,通知栏显示进度,下载完成后打开安装
 */
public class UpdateService extends Service {
	/**
	 * One id for every update, so each notify replaces the previous progress notification and the
	 * single cancel removes it.
	 */
	private static final int NOTIFY_ID = 1;
	private static final String CHANNEL_ID = "update";
	private NotificationManager manager;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		new DownloadTask().execute(intent.getStringExtra("url"));
		// A killed download is not restarted by the system.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	// 通知栏的下载进度
	private void showProgress(int percent) {
		RemoteViews views = new RemoteViews(getPackageName(), R.layout.notifydown_layout);
		views.setProgressBar(R.id.notifydown_progress, 100, percent, false);
		views.setTextViewText(R.id.notifydown_tv, percent + "%");
		// A new notification is built for each percent; setOngoing keeps the user from swiping it
		// away during the download.
		Notification.Builder builder = new Notification.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContent(views)
				.setOngoing(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// From Android O a notification must name a channel; creating the same channel again
			// on each update leaves the existing one in place.
			manager.createNotificationChannel(
					new NotificationChannel(CHANNEL_ID, "版本更新", NotificationManager.IMPORTANCE_LOW));
			builder.setChannelId(CHANNEL_ID);
		}
		manager.notify(NOTIFY_ID, builder.build());
	}

	private class DownloadTask extends AsyncTask<String, Integer, File> {
		@Override
		protected void onPreExecute() {
			showProgress(0);
		}

		@Override
		protected File doInBackground(String... params) {
			// The file takes the url's last path segment as its name, so a url ending in
			// /files/ko.apk saves ko.apk. A url with no segment falls back to ko.apk, and a
			// missing external files dir falls back to internal storage.
			String name = Uri.parse(params[0]).getLastPathSegment();
			File dir = getExternalFilesDir(null);
			File file = new File(dir != null ? dir : getFilesDir(), name != null ? name : "ko.apk");
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(params[0]).openConnection();
				// This is -1 when the server sends no length; then total > 0 fails, nothing is
				// published and the notification stays at 0%.
				int total = connection.getContentLength();
				try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
					byte[] buffer = new byte[8192];
					long done = 0;
					int count, percent = 0;
					while ((count = in.read(buffer)) > 0) {
						out.write(buffer, 0, count);
						done += count;
						// Progress is published only when the whole percent grows. For example,
						// with total 200000, 8192 bytes give 4 and 16384 give 8, so there are at
						// most about 100 updates. done is a long, so done * 100 does not overflow
						// for large files.
						if (total > 0 && done * 100 / total > percent) {
							percent = (int) (done * 100 / total);
							publishProgress(percent);
						}
					}
				} finally {
					// Disconnects after try-with-resources has closed both streams, whether the
					// copy succeeded or threw.
					connection.disconnect();
				}
				return file;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			showProgress(values[0]);
		}

		@Override
		protected void onPostExecute(File file) {
			// Runs on the main thread and removes the progress notification before the install
			// prompt or the toast.
			manager.cancel(NOTIFY_ID);
			if (file != null) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				// Needed because the activity is started from a Service context, which has no task
				// of its own.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} else {
				Toast.makeText(UpdateService.this, "下载失败", Toast.LENGTH_SHORT).show();
			}
			// The service stops after each download, so a later start runs onStartCommand afresh.
			stopSelf();
		}
	}
}
