/*
 * Downloads an APK on a worker thread while a custom notification shows its progress, then hands
 * the file to the system installer. onStartCommand reads the app name and URL from the start
 * intent, posts the notification and starts a thread that runs download. download posts percent
 * updates to the main-thread handler, and finish posts the final state, opens the installer on
 * success and stops the service. The notification manager, builder and RemoteViews are set in
 * onStartCommand and reused by every later update, so they must exist before the thread starts.
 */
package com.rentavan.meishikuaidian.utils.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.RemoteViews;

import com.rentavan.meishikuaidian.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * @FileName UpdateService.java
 * @Description 后台下载新版本，通知栏显示进度，下载完成后打开安装界面
 */
public class UpdateService extends Service {

	/**
	 * Every notify call uses this id, so each progress and final update replaces the one
	 * notification instead of adding another.
	 */
	private static final int NOTIFICATION_ID = 0x7f0a;
	private NotificationManager notificationManager;
	private Notification.Builder builder;
	private RemoteViews views;
	/**
	 * Bound to the main looper so that RemoteViews and notification updates coming from the
	 * download thread run on the UI thread, in the order they were posted.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String appName = intent.getStringExtra("Key_App_Name");
		final String url = intent.getStringExtra("Key_Down_Url");
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		views = new RemoteViews(getPackageName(), R.layout.notification_item);
		views.setTextViewText(R.id.notificationTitle, appName + getString(R.string.is_downing));
		views.setTextViewText(R.id.notificationPercent, "0%");
		views.setProgressBar(R.id.notificationProgress, 100, 0, false);
		builder = new Notification.Builder(this).setSmallIcon(R.drawable.ic_launcher).setContent(views)
				.setOngoing(true);
		notificationManager.notify(NOTIFICATION_ID, builder.build());

		// App-specific external storage. When it is unavailable this is null, the download is not
		// attempted, and the notification shows the storage message.
		final File dir = getExternalFilesDir(null);
		if (dir == null) {
			finish(getString(R.string.insert_card), null);
			// If the process is killed, the system does not restart the service to resume the
			// download.
			return START_NOT_STICKY;
		}
		final File apk = new File(dir, appName + ".apk");
		// Network I/O runs off the main thread. Any exception from download, including a non-200
		// response, ends in the failure message and no installer.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					download(url, apk);
					finish(getString(R.string.down_sucess), apk);
				} catch (Exception e) {
					finish(getString(R.string.down_fail), null);
				}
			}
		}).start();
		return START_NOT_STICKY;
	}

	private void download(String url, File apk) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(20000);
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IllegalStateException("HTTP " + conn.getResponseCode());
		}
		// getContentLength gives -1 when the server sends no length. In that case percent stays 0
		// and no progress updates are posted.
		long total = conn.getContentLength();
		long done = 0;
		int lastPercent = 0;
		InputStream in = conn.getInputStream();
		OutputStream out = new FileOutputStream(apk);
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
			done += n;
			// The multiplication is done in long so large files cannot overflow. Example: total
			// 2,000,000 and done 130,000 give 6%, which reaches lastPercent + 5. One update is
			// posted and lastPercent becomes 6, so the notification gets at most about twenty
			// updates.
			final int percent = total > 0 ? (int) (done * 100 / total) : 0;
			if (percent >= lastPercent + 5) {
				lastPercent = percent;
				// percent is final inside each iteration, so each posted runnable carries its own
				// value.
				handler.post(new Runnable() {
					@Override
					public void run() {
						views.setTextViewText(R.id.notificationPercent, percent + "%");
						views.setProgressBar(R.id.notificationProgress, 100, percent, false);
						notificationManager.notify(NOTIFICATION_ID, builder.build());
					}
				});
			}
		}
		out.close();
		in.close();
		conn.disconnect();
	}

	/**
	 * 下载结束：通知结果，下载成功则打开安装界面
	 */
	private void finish(final String text, final File apk) {
		// Posted to the handler because finish is called both from the main thread (no storage)
		// and from the download thread, and views may only be touched on the main thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				views.setTextViewText(R.id.notificationTitle, text);
				if (apk != null) {
					views.setTextViewText(R.id.notificationPercent, "100%");
					views.setProgressBar(R.id.notificationProgress, 100, 100, false);
				}
				// Clearing ongoing lets the user dismiss the final notification.
				notificationManager.notify(NOTIFICATION_ID, builder.setOngoing(false).build());
				if (apk != null) {
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
					// A Service is not an Activity, so starting an activity from it needs a new
					// task.
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(install);
				}
				// The service stops only after the final update has run, so it lives for the whole
				// download.
				stopSelf();
			}
		});
	}
}
