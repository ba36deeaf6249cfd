/*
 * Two string helpers for JSON-like text: a shape check and a cleanup that strips escaping and
 * surrounding junk.
 */
package com.obletix.eprint.util;

import android.text.TextUtils;

public class JsonUtil {

    /**
     * 判断Json是否合法
     *
     * @param json
     * @return
     */
    public static boolean isJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        // Only the first and last characters are checked, nothing is parsed, so "{x}" passes.
        return (json.startsWith("{") && json.endsWith("}"))
                || (json.startsWith("[") && json.endsWith("]"));
    }

    /**
     * 去掉所有“\",并提取合法json
     *
     * @param json
     * @return
     */
    public static String clearJson(String json) {
        // A null argument throws NullPointerException here; the regex matches a single backslash.
        // Example: "\"{\\\"a\\\":1}\"" becomes "{"a":1}" after the trim below.
        json = json.replaceAll("\\\\", "");
        if (json.indexOf("{") >= 0 && json.lastIndexOf("}") > json.indexOf("{")) {
            json = json.substring(json.indexOf("{"), json.lastIndexOf("}") + 1);
        }
        // These quote checks only matter when the brace trim above did not apply, e.g. "'[1,2]'"
        // becomes "[1,2]".
        if (json.startsWith("\"{") && json.endsWith("}\"")) {
            json = json.substring(json.indexOf("{"), json.lastIndexOf("}") + 1);
        } else if (json.startsWith("'[") && json.endsWith("]'")) {
            json = json.substring(json.indexOf("["), json.lastIndexOf("]") + 1);
        }
        return json;
    }
}
