/*
 * Revokes a Weibo OAuth2 access token by posting the app key to the revoke endpoint through the
 * asynchronous request helper inherited from the base API class.
 */
package com.rentavan.meishikuaidian.sina.openapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

public class LogoutAPI extends AbsOpenAPI {

    private static final String REVOKE_OAUTH_URL = "https://api.weibo.com/oauth2/revokeoauth2";
    public LogoutAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
        super(context, appKey, accessToken);
    }

    /**
     * The call returns before the server replies, so the outcome reaches only the given listener.
     */
    public void logout(RequestListener listener) {
        requestAsync(REVOKE_OAUTH_URL, new WeiboParameters(mAppKey), "POST", listener);
    }

}
