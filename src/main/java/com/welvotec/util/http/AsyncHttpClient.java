/*
 * Sends form or multipart POSTs with HttpURLConnection on background threads and reports back on
 * the main thread. onStart runs on the main thread, right away or posted through mainHandler. The
 * request then runs on EXECUTOR, and the body or error is posted back as onSuccess or onFailure.
 * RequestParams supplies both the Content-Type and the body bytes.
 */
package com.welvotec.util.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 异步HTTP请求：在后台线程中用HttpURLConnection发送参数，回调都在主线程
 */
public class AsyncHttpClient {

	/**
	 * Timeouts are in milliseconds: 10 s to connect and 30 s to read.
	 */
	private static final int CONNECT_TIMEOUT = 10 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;

	/**
	 * The cached pool makes or reuses one thread per concurrent request; daemon threads do not
	 * keep the process alive.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "AsyncHttpClient");
			t.setDaemon(true);
			return t;
		}
	});

	/**
	 * Bound to the main looper, so every callback runs on the main thread whatever thread called
	 * post.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * POST 表单请求
	 */
	public void post(final String url, RequestParams params, final AsyncHttpResponseHandler handler) {
		// With null params the request sends an empty form body.
		final RequestParams fParams = params == null ? new RequestParams() : params;
		// From a background thread onStart is posted first, so on the same main queue it runs
		// before the result callback.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			handler.onStart();
		} else {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					handler.onStart();
				}
			});
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Throwable error = null;
				String content = null;
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(CONNECT_TIMEOUT);
					conn.setReadTimeout(READ_TIMEOUT);
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", fParams.contentType());
					byte[] data = fParams.body();
					// Fixed-length streaming sends the body without buffering it again, and it
					// needs the exact byte count, taken from data.
					conn.setFixedLengthStreamingMode(data.length);
					OutputStream out = conn.getOutputStream();
					out.write(data);
					out.close();
					int code = conn.getResponseCode();
					// Codes of 400 and above are read from the error stream, which can be null, so
					// content can be null.
					InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
					content = in == null ? null : readString(in);
					// Any non-2xx code is a failure, but its body is still passed on; e.g. 404
					// gives onFailure(IOException("HTTP 404"), body).
					if (code < 200 || code >= 300) {
						error = new IOException("HTTP " + code);
					}
				} catch (Throwable e) {
					// Every Throwable, runtime errors included, is reported through onFailure
					// instead of ending the worker thread.
					error = e;
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
				final Throwable fError = error;
				final String fContent = content;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (fError == null) {
							handler.onSuccess(fContent);
						} else {
							handler.onFailure(fError, fContent);
						}
					}
				});
			}
		});
	}

	private static String readString(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			// The response is always decoded as UTF-8, whatever charset the server states.
			return bos.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
