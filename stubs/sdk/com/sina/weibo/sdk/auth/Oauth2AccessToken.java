/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk), a sign-in service no registry serves: the
 * access token of a signed-in Weibo user.
 */
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {

    private final String token;

    public Oauth2AccessToken(String uid, String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
