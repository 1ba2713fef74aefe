/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk) and Weibo's open API, a sign-in service no
 * registry serves. It answers the one call the app makes, revoking an access token
 * (oauth2/revokeoauth2): a token that Weibo gave out and that is still live is revoked
 * ({"result":"true"}), anything else fails with a WeiboException. Answers come on the main thread.
 */
package com.sina.weibo.sdk.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.exception.WeiboException;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class AsyncWeiboRunner {

    /*** tokens that Weibo gave out and that were not revoked ***/
    public static final Set<String> LIVE_TOKENS = Collections.synchronizedSet(new HashSet<String>());

    public AsyncWeiboRunner(Context context) {
    }

    public void requestAsync(final String url, final WeiboParameters params, String httpMethod,
                             final RequestListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String token = params.get("access_token");
                if (url.endsWith("/oauth2/revokeoauth2") && token != null && LIVE_TOKENS.remove(token)) {
                    listener.onComplete("{\"result\":\"true\"}");
                } else {
                    listener.onWeiboException(new WeiboException("invalid_access_token"));
                }
            }
        });
    }
}
