/*
 * Stand-in (replacement) for the KJFrame library's string helper, only what this app calls.
 */
package org.kymjs.kjframe.utils;

public final class StringUtils {

	private StringUtils() {
	}

	/** true for null, "" or text of only blanks */
	public static boolean isEmpty(CharSequence s) {
		return s == null || s.toString().trim().length() == 0;
	}
}
