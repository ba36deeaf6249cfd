/*
 * Wraps android.util.Log in a static nested Log class whose i, e, d, w and v methods log only when
 * isDebug is set and the tag and message are non-empty. Each Object overload turns its argument
 * into text with getInfo and then calls the String overload of the same level, which repeats the
 * checks. xutils RequestParams are rendered as a URL-encoded query string; any other object uses
 * its string form.
 */
package com.obletix.eprint.util;

import android.text.TextUtils;

import com.lidroid.xutils.http.RequestParams;

import org.apache.http.client.utils.URLEncodedUtils;

public class LogUtil {
    /**
     * A compile-time constant, so every flag check below passes; setting it to false silences all
     * output.
     */
    public static final boolean isDebug = true;

    /**
     * An empty tag or message means nothing is logged, and no exception is thrown.
     */
    private static boolean needLog(String tag, String info) {
        if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(info)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Only null is rejected here; an object whose text is empty is caught later by the String
     * overload.
     */
    private static boolean needLog(String tag, Object obj) {
        if (TextUtils.isEmpty(tag) || obj == null) {
            return false;
        } else {
            return true;
        }
    }

    private static String getInfo(Object obj) {
        String info = "";
        // xutils params are formatted as a UTF-8 form-encoded query, e.g. a="1", b="x y" gives
        // "a=1&b=x+y".
        if (obj instanceof RequestParams) {

            info = info
                    + URLEncodedUtils.format(
                    ((RequestParams) obj).getQueryStringParams(), "UTF-8");
        } else {
            // String concatenation calls toString on the object.
            info = info + obj;
        }
        return info;
    }

    /**
     * The class is also named Log, so the platform logger has to be referenced by its full name
     * inside it.
     */
    public final static class Log {

        /**
         * 自己打印的log
         */
        public static void i(String tag, String info) {
            if (isDebug && needLog(tag, info)) {
                android.util.Log.i(tag, info);
            }
        }

        /**
         * 使用第三包统一格式打印的 请求参数
         */
        public static void i(String tag, Object obj) {
            if (isDebug && needLog(tag, obj)) {
                // getInfo returns a String, so this resolves to the String overload, which checks
                // for emptiness again.
                i(tag, getInfo(obj));
            }
        }

        /**
         * 自己打印的log
         */
        public static void e(String tag, String info) {
            if (isDebug && needLog(tag, info)) {
                android.util.Log.e(tag, info);
            }
        }

        /**
         * 使用第三包统一格式打印的 请求参数
         */
        public static void e(String tag, Object obj) {
            if (isDebug && needLog(tag, obj)) {
                e(tag, getInfo(obj));
            }
        }

        /**
         * 自己打印的log
         */
        public static void d(String tag, String info) {
            if (isDebug && needLog(tag, info)) {
                android.util.Log.d(tag, info);
            }
        }

        /**
         * 使用第三包统一格式打印的 请求参数
         */
        public static void d(String tag, Object obj) {
            if (isDebug && needLog(tag, obj)) {
                d(tag, getInfo(obj));
            }
        }

        /**
         * 自己打印的log
         */
        public static void w(String tag, String info) {
            if (isDebug && needLog(tag, info)) {
                android.util.Log.w(tag, info);
            }
        }

        /**
         * 使用第三包统一格式打印的 请求参数
         */
        public static void w(String tag, Object obj) {
            if (isDebug && needLog(tag, obj)) {
                w(tag, getInfo(obj));
            }
        }

        /**
         * 自己打印的log
         */
        public static void v(String tag, String info) {
            if (isDebug && needLog(tag, info)) {
                android.util.Log.v(tag, info);
            }
        }

        /**
         * 使用第三包统一格式打印的 请求参数
         */
        public static void v(String tag, Object obj) {
            if (isDebug && needLog(tag, obj)) {
                // Like the other Object overloads, this ends in the String form, here
                // android.util.Log.v.
                v(tag, getInfo(obj));
            }
        }
    }
}
