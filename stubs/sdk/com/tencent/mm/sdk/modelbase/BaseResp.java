/*
 * Stand-in for the WeChat Open SDK (com.tencent.mm.sdk), which no registry serves: the WeChat
 * app's answer. errCode 0 = done, -1 = error, -2 = cancelled by the user; openId, the user's
 * account for the app.
 */
package com.tencent.mm.sdk.modelbase;

public class BaseResp {

    public static final int ERR_OK = 0;
    public static final int ERR_COMM = -1;
    public static final int ERR_USER_CANCEL = -2;

    public int errCode;
    public String errStr;
    public String openId;
}
