/*
 * Stand-in (replacement) for the xUtils library's image loader, only what this app calls:
 * display() loads a picture from an http(s) address or a file path into an ImageView on a
 * background thread pool, keeps fetched pictures in the disk cache folder and decoded ones in
 * memory, scaled down to the max size; the loading image shows meanwhile.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * display() shows a bitmap from the memory cache at once; otherwise a pool built on first use runs
 * load(), which fetches http(s) addresses into the disk cache folder, decodes at a power-of-two
 * sample size, caches the bitmap, and posts it to the view only while the view's tag still holds
 * that address.
 */
public class BitmapUtils {

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final File diskCacheDir;
	private final LruCache<String, Bitmap> memoryCache;
	private boolean diskCacheEnabled = true;
	private int threadPoolSize = 3;
	private ExecutorService executor;
	private Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;
	private int maxWidth;
	private int maxHeight;
	private int loadingImage;

	/**
	 * This stub ignores Context and diskCacheSize, so the cache folder grows without limit, unlike
	 * xUtils, which caps the disk cache at diskCacheSize.
	 */
	public BitmapUtils(Context context, String diskCachePath, int memoryCacheSize, int diskCacheSize) {
		this.diskCacheDir = new File(diskCachePath);
		this.memoryCache = new LruCache<String, Bitmap>(memoryCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	public BitmapUtils configDiskCacheEnabled(boolean enabled) {
		this.diskCacheEnabled = enabled;
		return this;
	}

	public BitmapUtils configThreadPoolSize(int size) {
		this.threadPoolSize = size;
		return this;
	}

	public BitmapUtils configDefaultBitmapConfig(Bitmap.Config config) {
		this.bitmapConfig = config;
		return this;
	}

	public BitmapUtils configDefaultBitmapMaxSize(int maxWidth, int maxHeight) {
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
		return this;
	}

	public BitmapUtils configDefaultLoadingImage(int resId) {
		this.loadingImage = resId;
		return this;
	}

	public void display(View container, final String uri) {
		if (!(container instanceof ImageView) || uri == null) {
			return;
		}
		final ImageView view = (ImageView) container;
		view.setTag(uri);
		Bitmap cached = memoryCache.get(uri);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		if (loadingImage != 0) {
			view.setImageResource(loadingImage);
		}
		synchronized (this) {
			if (executor == null) {
				executor = Executors.newFixedThreadPool(threadPoolSize);
			}
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(uri);
				if (bitmap == null) {
					return;
				}
				memoryCache.put(uri, bitmap);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// the view may have been reused for another address meanwhile
						if (uri.equals(view.getTag())) {
							view.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private Bitmap load(String uri) {
		try {
			File file;
			if (uri.startsWith("http://") || uri.startsWith("https://")) {
				file = new File(diskCacheDir, Integer.toHexString(uri.hashCode()));
				if (!diskCacheEnabled || !file.exists()) {
					if (!diskCacheEnabled) {
						file = File.createTempFile("img", null);
						file.deleteOnExit();
					}
					fetch(uri, file);
				}
			} else {
				file = new File(uri.startsWith("file://") ? uri.substring(7) : uri);
			}
			return decode(file);
		} catch (Exception e) {
			return null;
		}
	}

	private static void fetch(String uri, File file) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
		conn.setConnectTimeout(10 * 1000);
		conn.setReadTimeout(30 * 1000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new java.io.IOException("HTTP " + conn.getResponseCode());
			}
			File dir = file.getParentFile();
			if (dir != null) {
				dir.mkdirs();
			}
			File part = new File(file.getPath() + ".part");
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buf = new byte[8192];
				int len;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
			} finally {
				out.close();
				in.close();
			}
			if (!part.renameTo(file)) {
				throw new java.io.IOException("cannot write " + file);
			}
		} finally {
			conn.disconnect();
		}
	}

	private Bitmap decode(File file) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), opts);
		int sample = 1;
		if (maxWidth > 0 && maxHeight > 0) {
			while (opts.outWidth / (sample * 2) >= maxWidth && opts.outHeight / (sample * 2) >= maxHeight) {
				sample *= 2;
			}
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		opts.inPreferredConfig = bitmapConfig;
		return BitmapFactory.decodeFile(file.getPath(), opts);
	}
}
