/*
 * Thin wrappers over android.util.Log that pass a message on only when its priority is at least
 * mLogLevelF, returning Log's result, or 0 when the message is dropped.
 */
package com.obletix.eprint.sprint.common;

import android.util.Log;

public class LogPrintF {
    /**
     * A shared threshold compared with Log priorities; the default DEBUG drops only v(), while
     * Log.WARN would also drop d() and i().
     */
    public  static int mLogLevelF = Log.DEBUG;

    public static int v(String tag, String msg) {
        if(mLogLevelF <= Log.VERBOSE) {
            return Log.v(tag,	msg);
        } else {
            return 0;
        }
    }

    public static int d(String tag, String msg) {
        if(mLogLevelF <= Log.DEBUG) {
            return Log.d(tag,	msg);
        } else {
            return 0;
        }
    }

    public static int i(String tag, String msg) {
        if(mLogLevelF <= Log.INFO) {
            return Log.i(tag,	msg);
        } else {
            return 0;
        }
    }

    public static int w(String tag, String msg) {
        if(mLogLevelF <= Log.WARN) {
            return Log.w(tag,	msg);
        } else {
            return 0;
        }
    }

    public static int e(String tag, String msg) {
        if(mLogLevelF <= Log.ERROR) {
            return Log.e(tag,	msg);
        } else {
            return 0;
        }
    }
}
