/*
 * Stand-in for Tencent XG push (com.tencent.android.tpush), which no registry serves. Registering
 * an account gives it a token and tells the app as the push service does: through the callback,
 * and through a FEEDBACK broadcast that the app's XGPushBaseReceiver turns into onRegisterResult.
 * An empty account is refused with error code -1.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class XGPushManager {

    public static void registerPush(Context context, String account) {
        registerPush(context, account, null);
    }

    public static void registerPush(Context context, String account, XGIOperateCallback callback) {
        boolean ok = account != null && account.length() > 0;
        String token = ok ? UUID.randomUUID().toString().replace("-", "") : null;
        Intent intent = new Intent(XGPushBaseReceiver.ACTION_FEEDBACK)
                .setPackage(context.getPackageName())
                .putExtra(XGPushBaseReceiver.EXTRA_TYPE, XGPushBaseReceiver.TYPE_REGISTER)
                .putExtra(XGPushBaseReceiver.EXTRA_ERROR_CODE, ok ? 0 : -1)
                .putExtra(XGPushBaseReceiver.EXTRA_ACCOUNT, account)
                .putExtra(XGPushBaseReceiver.EXTRA_TOKEN, token);
        context.sendBroadcast(intent);
        if (callback != null) {
            if (ok) {
                callback.onSuccess(token, 0);
            } else {
                callback.onFail(null, -1, "account is empty");
            }
        }
    }
}
