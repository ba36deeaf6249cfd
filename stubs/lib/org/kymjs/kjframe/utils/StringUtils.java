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

	/** true for what isEmpty flags and for the text "null" */
	public static boolean isNull(String s) {
		return isEmpty(s) || "null".equalsIgnoreCase(s.trim());
	}
}
