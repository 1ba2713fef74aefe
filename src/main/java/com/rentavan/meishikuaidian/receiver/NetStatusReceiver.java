package com.rentavan.meishikuaidian.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.rentavan.meishikuaidian.datas.MyAppData;

/**
 * Reads the connectivity state each time a network change broadcast arrives.
 */
public class NetStatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // 检查网络1
        connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // 检查网络2
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // 获取网络活动信息
        NetworkInfo activityNetInfo = connectivityManager.getActiveNetworkInfo();
        // These reads happen only while no user is logged in, a network is active and the device
        // has Wi-Fi.
        if (MyAppData.userInfo == null && activityNetInfo != null && wifiInfo != null) {
            wifiInfo.isAvailable();
            activityNetInfo.getTypeName();
        }
    }
}
