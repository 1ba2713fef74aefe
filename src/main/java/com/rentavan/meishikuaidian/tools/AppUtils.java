/*
 * Reads the installed app's version name from the package manager.
 */
package com.rentavan.meishikuaidian.tools;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * @FileName AppUtils.java
 * @Description 应用信息
 */
public class AppUtils {

    /**
     * 当前版本名，取不到时为""
     */
    public static String getVersionName(Context context) {
        try {
            // Flags 0 requests the basic package info, which already includes versionName.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
