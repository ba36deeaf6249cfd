/*
 * Stand-in (replacement) for the KJFrame library's file helper, only what this app calls.
 */
package org.kymjs.kjframe.utils;

import android.os.Environment;

import java.io.File;

public final class FileUtils {

	private FileUtils() {
	}

	/**
	 * The file fileName in the folder folderPath of the external storage; the folder is made if missing.
	 */
	public static File getSaveFile(String folderPath, String fileName) {
		File dir = new File(Environment.getExternalStorageDirectory(), folderPath);
		dir.mkdirs();
		return new File(dir, fileName);
	}
}
