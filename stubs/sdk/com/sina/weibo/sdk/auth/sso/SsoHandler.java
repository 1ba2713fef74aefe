/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk), a sign-in service no registry serves. A sign-in
 * asks the Weibo app on the device: the account signed in there (deviceAccount, its uid) is handed
 * back with a new access token, which Weibo then holds live (AsyncWeiboRunner.LIVE_TOKENS) until it
 * is revoked; with none signed in the user cancels. Answers come on the main thread.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;

import java.util.UUID;

public class SsoHandler {

    /*** the Weibo account signed in on this device, as its uid; null: none ***/
    public static String deviceAccount;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorize(final WeiboAuthListener listener) {
        final String uid = deviceAccount;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (uid == null) {
                    listener.onCancel();
                    return;
                }
                String token = UUID.randomUUID().toString().replace("-", "");
                AsyncWeiboRunner.LIVE_TOKENS.add(token);
                Bundle values = new Bundle();
                values.putString("uid", uid);
                values.putString("access_token", token);
                values.putString("expires_in", "157679999");
                listener.onComplete(values);
            }
        });
    }
}
