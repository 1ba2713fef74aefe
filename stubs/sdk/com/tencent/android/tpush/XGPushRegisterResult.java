/*
 * Stand-in for Tencent XG push (com.tencent.android.tpush), which no registry serves.
 */
package com.tencent.android.tpush;

public class XGPushRegisterResult {

    /**
     * The SDK also offers getAccount(); this stub doesn't.
     */
    private final String account;
    private final String token;

    public XGPushRegisterResult(String account, String token) {
        this.account = account;
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "XGPushRegisterResult [account=" + account + ", token=" + token + "]";
    }
}
