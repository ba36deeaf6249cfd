/*
 * Stand-in (replacement) for the afinal library's HTTP client, only the download this app calls
 * (DownloadFielTask): a real GET through HttpURLConnection on a background thread, written to the
 * target file; start, progress and result go to the callback on the main thread.
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import net.tsz.afinal.http.AjaxCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FinalHttp {

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Returns nothing in this stub, unlike afinal, whose download returns an HttpHandler that can
	 * stop the transfer; here a download cannot be cancelled once it has started.
	 */
	public void download(final String url, final String target, final AjaxCallBack<File> callBack) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				File file = new File(target);
				HttpURLConnection conn = null;
				int code = 0;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10 * 1000);
					conn.setReadTimeout(30 * 1000);
					code = conn.getResponseCode();
					if (code != HttpURLConnection.HTTP_OK) {
						throw new IOException("HTTP " + code);
					}
					final long count = conn.getContentLengthLong();
					File dir = file.getParentFile();
					if (dir != null) {
						dir.mkdirs();
					}
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);
					long current = 0;
					long last = 0;
					try {
						byte[] buf = new byte[8192];
						int len;
						while ((len = in.read(buf)) != -1) {
							out.write(buf, 0, len);
							current += len;
							long now = SystemClock.uptimeMillis();
							if (callBack.isProgress() && now - last >= callBack.getRate()) {
								last = now;
								postLoading(callBack, count, current);
							}
						}
					} finally {
						out.close();
						in.close();
					}
					if (callBack.isProgress()) {
						postLoading(callBack, count < 0 ? current : count, current);
					}
					final File done = file;
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(done);
						}
					});
				} catch (final Throwable e) {
					final int errorNo = code;
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(e, errorNo, String.valueOf(e.getMessage()));
						}
					});
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}, "FinalHttp-download");
		t.setDaemon(true);
		t.start();
	}

	private void postLoading(final AjaxCallBack<File> callBack, final long count, final long current) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onLoading(count, current);
			}
		});
	}
}
