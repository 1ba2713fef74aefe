/*
 * Static helpers that read the phone's device id, read an app key from the manifest meta-data, and
 * build a user key from values already stored in the app_data shared preferences.
 */
package com.rentavan.meishikuaidian.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

public class AndroidTokenTools {
    public static String getDeviceId(Context context) {

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();
    }

    /**
     * Returns the empty string when the package lookup throws NameNotFoundException.
     */
    public static String getMsKey(Context context) {
        String msKey = "";
        try {

            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            msKey = appInfo.metaData.getString("RENTAVAN_APPKEY");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return msKey;
    }
    /**
     * Joins the first 8 characters of the stored ms_key with the last 8 of the stored deviceid,
     * giving 16 characters; for example ms_key ABCDEFGHIJ and deviceid 0123456789AB give
     * ABCDEFGH456789AB. Either stored value shorter than 8 characters makes substring throw
     * StringIndexOutOfBoundsException.
     */
    public static String getUserKey(Context context) {
        String szImei = SPUtils.get(context,"app_data", "deviceid", "").toString();
        String msKey = SPUtils.get(context,"app_data", "ms_key", "").toString();
        return msKey.substring(0, 8) + szImei.substring(szImei.length() - 8, szImei.length());
    }
}
