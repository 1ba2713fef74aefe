/*
 * Stand-in for the WeChat Open SDK (com.tencent.mm.sdk), which no registry serves: a sign-in
 * request to the WeChat app and its answer, which carries the signed-in account's openId for the
 * app (BaseResp.openId) in place of a code that the app would trade for it.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

    public static class Req extends BaseReq {
        public String scope;
    }

    public static class Resp extends BaseResp {
    }
}
