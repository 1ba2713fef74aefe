/*
 * Stand-in for the QQ Connect SDK (com.tencent.tauth), a sign-in service no registry serves: the
 * answer to a sign-in, a JSONObject with openid and access_token, or the user's cancel.
 */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onCancel();
}
