/*
 * Shows toasts from a string or a string resource id: show uses the long duration and showShort
 * the short one.
 */
package com.rentavan.meishikuaidian.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * @FileName ToastUtil.java
 * @Description Toast工具类
 */
public class ToastUtil {

    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * The int overloads treat the number as a resource id, so a number meant as text needs
     * String.valueOf first.
     */
    public static void show(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    public static void showShort(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showShort(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
