/*
 * Downloads an upgrade APK on a worker thread when started with a QueryversionRes. It reports
 * progress in a single notification that is replaced on each update. On success it launches the
 * package installer for the saved file; on failure it deletes the partial file. In both cases it
 * then stops itself for that start.
 */
package com.obletix.eprint.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.obletix.eprint.R;
import com.obletix.eprint.entity.QueryversionRes;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 新版本下载服务: 下载 queryversionRes 的升级地址到 download/eprint_版本号.apk,
 * 在通知栏显示进度, 下载完成后打开安装.
 */
public class UpdateService extends Service {

	private static final int NOTIFY_ID = 101;
	private NotificationManager nManager;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The starting intent must carry a QueryversionRes under "queryversionRes", because the
		// worker thread dereferences it without a check.
		final QueryversionRes res = (QueryversionRes) intent.getSerializableExtra("queryversionRes");
		nManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notifyProgress("开始下载", 0);
		// startId is kept so that stopSelf(id) only stops the service if no later start request
		// has arrived meanwhile.
		final int id = startId;
		new Thread(new Runnable() {
			@Override
			public void run() {
				File apk = new File(Environment.getExternalStorageDirectory() + "/download",
						"eprint_" + res.getNewVersion() + ".apk");
				try {
					download(res.getUpgradeUrl(), apk);
					notifyProgress("已经下载成功、点击安装", 100);
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
					startActivity(install);
				} catch (Exception e) {
					e.printStackTrace();
					// The partial APK is removed so a failed download never reaches the installer.
					apk.delete();
					notifyProgress("下载失败", 0);
				}
				stopSelf(id);
			}
		}).start();
		// Once killed, the service is not restarted, and an interrupted download is not resumed.
		return START_NOT_STICKY;
	}

	private void download(String url, File apk) throws Exception {
		apk.getParentFile().mkdirs();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// A non-200 status is turned into an exception so that the caller's failure path
			// deletes the file.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			// getContentLength returns -1 when the length is unknown. In that case the length > 0
			// check below suppresses all progress updates.
			long length = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(apk);
			try {
				byte[] buf = new byte[8 * 1024];
				long count = 0;
				int percent = 0;
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
					count += n;
					// 每增加1%更新一次通知
					if (length > 0 && count * 100 / length > percent) {
						percent = (int) (count * 100 / length);
						notifyProgress("已下载了" + percent + "%", percent);
					}
				}
			} finally {
				out.close();
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	private void notifyProgress(String text, int percent) {
		RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.download_notifications);
		contentView.setImageViewResource(R.id.image, R.drawable.about);
		contentView.setTextViewText(R.id.tv_progress, text);
		contentView.setProgressBar(R.id.progressbar, 100, percent, false);
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(R.drawable.about)
				.setContent(contentView)
				.build();
		// Reusing NOTIFY_ID replaces the previous notification instead of stacking new ones.
		nManager.notify(NOTIFY_ID, notification);
	}
}
