/*
 * Android service that downloads an APK on a background thread each time it is started, then opens
 * the system package installer. Progress appears in a custom notification with id 100.
 * onStartCommand builds the notification and starts the worker, which streams the response into a
 * fixed file under external storage and updates the shared notification fields as the percentage
 * rises. When the bytes written reach the reported content length, the worker swaps in a
 * completion layout with a tap-to-install intent and posts a message to a Handler that starts the
 * install screen. The byte and update counters are service fields reset at the start of each
 * download.
 */
package com.obletix.eprint.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.obletix.eprint.R;
import com.obletix.eprint.ui.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;


public class UpdateAppService extends Service {
	private PendingIntent pendingIntent;
	private Notification notification;
	private RemoteViews contentView;
	private NotificationManager nManager;
	/**
	 * downnum counts the bytes written so far, length holds the response's content length (-1 when
	 * unknown), and downcount counts the progress updates posted.
	 */
	private int downnum = 0;
	private int length;
	private int downcount = 0;			
	@Override
	public IBinder onBind(Intent intent) {
		// Start-only service; binding is not supported.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

	private Context context;

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Every start posts the notification again and starts another download thread.
		CreateInform();
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	// 发出通知
	public void CreateInform() {
		// 实例化一个通知，指定图标、概要
		notification = new Notification();
		notification.icon = R.drawable.about;
		notification.tickerText = "开始下载~~";

		// 取得NotificationManager引用
		nManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// 绑定自定义notification布局
		contentView = new RemoteViews(getPackageName(), R.layout.download_notifications);
		contentView = new RemoteViews(getPackageName(), R.layout.news_eerr);
		contentView.setImageViewResource(R.id.image, R.drawable.about);
		contentView.setTextViewText(R.id.tv_progress, "");
		
		// The bar stays indeterminate until the first percentage update.
		contentView.setProgressBar(R.id.progressbar,
				100, 0, true);
		
		notification.contentView = contentView;
		// Every later notify reuses id 100, so each update replaces this notification instead of
		// adding another.
		nManager.notify(100, notification);
		new Thread(new updateRunnable()).start();//开启线程
	}
	class updateRunnable implements Runnable {
		/**
		 * The Handler is created while the Runnable is built inside onStartCommand, so it is bound
		 * to the main thread's looper and handleMessage runs there.
		 */
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// 1.下载完成,触发通知
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					// Required because startActivity is called from a service context rather than
					// an activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.parse("file://"
							+ Environment.getExternalStorageDirectory()
							+ "/vgo/app/Vgo.apk"),
							"application/vnd.android.package-archive");
					startActivity(intent);
					break;
				default:
					break;
				}
			}
		};

		@Override
		public void run() {
			try {
				DownLoadApp("https://dldir1.qq.com/dlomg/weishi/weishi_guanwang.apk");
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure, such as storage not mounted or a network or I/O error, shows
				// failure text and a stopped bar in the same notification.
				contentView.setTextViewText(R.id.tv_progress, "下载失败");
				contentView.setProgressBar(R.id.progressbar, 100, 0, false);
				nManager.notify(100, notification);
			}
		}

		public void DownLoadApp(String url) throws Exception {

			downnum = 0;
			downcount = 0;
			URL aurl = new URL(url);
			HttpURLConnection urlConnection = (HttpURLConnection) aurl.openConnection();
			InputStream inputStream = null;
			OutputStream outputStream = null;
			try {
			length = urlConnection.getContentLength();

			inputStream = urlConnection.getInputStream();
			outputStream = new FileOutputStream(getFile());

			byte[] buf = new byte[3 * 1024];
			int readsize;
			while ((readsize = inputStream.read(buf)) > 0) {
				outputStream.write(buf, 0, readsize);

				downnum += readsize;// 每次读取后累加结果，指定哪个进度条, 更新的百分比跟哪个进度条
				// The product is computed in long because downnum*100 passes the int range once
				// 21,474,837 bytes have been read. An unknown length (-1) gives 0 and turns off
				// updates.
				int percent = length > 0 ? (int) ((long) downnum * 100 / length) : 0;
				// The first chunk always updates. After that, each update raises downcount by one,
				// so following a jump in percent the updates continue chunk by chunk until
				// downcount reaches percent-1; for example, at 5% with downcount 1, three more
				// chunks each update.
				if (length > 0 && (downcount == 0
						|| (percent - 1 > downcount))) {
					downcount += 1;
					// 第一次和每增加1%的时候

					contentView.setTextViewText(R.id.tv_progress, "已下载了" + percent
							+ "%");
					contentView.setProgressBar(R.id.progressbar, 100, percent, false);
					Intent intent = new Intent(
							UpdateAppService.this.context, MainActivity.class);
					// Tapping the in-progress notification opens MainActivity.
					pendingIntent = PendingIntent
							.getActivity(UpdateAppService.this.context, 0,intent, 0);
					notification.contentIntent = pendingIntent;
					UpdateAppService.this.nManager.notify(100, notification);
				}
				// 没有更多,下载完成时,触发通知
				if (downnum == length) {
					// 下载完成,触发通知
					Intent intent = new Intent();
					// Reached only when downnum equals the reported length, so an unknown (-1)
					// length never gets here. The intent views the saved file as a package
					// archive.
					intent.setAction(Intent.ACTION_VIEW);
					
					intent.setDataAndType(
									Uri.parse("file://"+ Environment.getExternalStorageDirectory()+ "/vgo/app/Vgo.apk"),
									"application/vnd.android.package-archive");
					pendingIntent = PendingIntent.getActivity(
							UpdateAppService.this.context, 0, intent, 0);
		
					// A new RemoteViews built from the download layout replaces the progress view,
					// and tapping the notification now opens the installer.
					contentView = new RemoteViews(getPackageName(), R.layout.download_notifications);
					
					contentView.setImageViewResource(R.id.image, R.drawable.about);
					contentView.setTextViewText(R.id.tv_progress, "已经下载成功、点击安装");
					contentView.setProgressBar(R.id.progressbar, 100, percent, false);

					notification.contentView = contentView;
					notification.contentIntent = pendingIntent;
					// After this final update, message 1 is sent to the handler, which starts the
					// installer without waiting for a tap.
					nManager.notify(100, notification);

					// 发送一次消息，用于启动安装activity
					handler.sendEmptyMessage(1);
				}
			}
			} finally {
				// Streams are closed and the connection released even when reading throws; the
				// exception still reaches run().
				if (outputStream != null)
					outputStream.close();
				if (inputStream != null)
					inputStream.close();
				urlConnection.disconnect();
			}
		}

		public File getFile() throws Exception {
			// Fixed path under the external storage root; FileOutputStream overwrites the same
			// file on each download.
			String SavePath = getSDCardPath() + "/vgo/app";
			File path = new File(SavePath);
			File file = new File(SavePath + "/Vgo.apk");
			if (false == path.exists())
				path.mkdirs();
			if (false == file.exists())
				file.createNewFile();

			return file;
		}

		// 获取sdcard根目录
		private String getSDCardPath() {
			File sdcardDir = null;
			boolean sdcardExist = Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED);
			// When external storage is not mounted, this throws, and run() turns that into the
			// failure notification.
			if (sdcardExist) {
				sdcardDir = Environment.getExternalStorageDirectory();
			}
			if (sdcardDir == null)
				throw new IllegalStateException("SD卡不可用");
			return sdcardDir.toString();
		}
	}
	}
