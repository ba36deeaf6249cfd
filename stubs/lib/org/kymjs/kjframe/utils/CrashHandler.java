/*
 * Stand-in (replacement) for the KJFrame library's crash handler, written from this app's callers:
 * create() installs an uncaught-exception handler that appends the crash to the log file
 * FileUtils.getSaveFile("KJLibrary", <package>.log), which MainActivity finds and BugHttpUtil
 * reports (readFile); then the previous handler runs as before (or the trace is printed, as without one).
 */
package org.kymjs.kjframe.utils;

import android.content.Context;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {

	private final Context context;
	private final Thread.UncaughtExceptionHandler previous;

	private CrashHandler(Context context, Thread.UncaughtExceptionHandler previous) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.previous = previous;
	}

	public static void create(Context context) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current instanceof CrashHandler) {
			return;
		}
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context, current));
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			saveLog(thread, ex);
		} catch (Throwable ignored) {
		}
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		} else {
			System.err.print("Exception in thread \"" + thread.getName() + "\" ");
			ex.printStackTrace();
		}
	}

	private void saveLog(Thread thread, Throwable ex) throws IOException {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		pw.println("time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
		pw.println("package: " + context.getPackageName());
		pw.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
				+ " (" + Build.VERSION.SDK_INT + ")");
		pw.println("thread: " + thread.getName());
		ex.printStackTrace(pw);
		pw.println();
		pw.flush();
		Writer out = new OutputStreamWriter(new FileOutputStream(
				FileUtils.getSaveFile("KJLibrary", context.getPackageName() + ".log"), true), "UTF-8");
		try {
			out.write(sw.toString());
		} finally {
			out.close();
		}
	}

	/** the whole stream as UTF-8 text (closes it); on a read error, what was read until then */
	public static String readFile(InputStream in) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			return bos.toString("UTF-8");
		} catch (IOException e) {
			return bos.toString();
		} finally {
			try {
				in.close();
			} catch (IOException ignored) {
			}
		}
	}
}
