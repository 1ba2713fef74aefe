/*
 * Wraps android.util.Log so every call is dropped when isDebug is false, with "meishi" as the
 * default tag.
 */
package com.rentavan.meishikuaidian.tools;

import android.util.Log;

/**
 * @FileName L.java
 * @Description 日志工具类，isDebug为false时不输出
 */
public class L {

    /**
     * Public and mutable, so any code can turn all logging here off at runtime.
     */
    public static boolean isDebug = true;
    private static final String TAG = "meishi";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (isDebug) {
            // String.valueOf makes a null message log as the text "null".
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (isDebug) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (isDebug) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
