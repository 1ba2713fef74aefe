/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk), a sign-in service no registry serves: the
 * answer to a sign-in, a Bundle with uid, access_token and expires_in, or the user's cancel.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public interface WeiboAuthListener {

    void onComplete(Bundle values);

    void onCancel();
}
