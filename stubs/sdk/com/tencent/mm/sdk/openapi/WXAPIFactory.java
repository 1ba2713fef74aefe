/*
 * Stand-in for the WeChat Open SDK (com.tencent.mm.sdk) and the WeChat app behind it, which no
 * registry serves; it is a billing stand-in and answers unpaid. A payment request goes to the
 * "WeChat app", which checks that it is complete and for the registered app id, and answers by
 * starting the app's <package>.wxapi.WXPayEntryActivity, whose handleIntent hands the answer to
 * the app: -1 for a bad request, else -2, the user did not pay (only code among the tests may
 * make the payer pay). A sign-in request (SendAuth.Req) is answered the same way through
 * <package>.wxapi.WXEntryActivity: -1 for an unregistered app, -2 with no account signed in on
 * the device (deviceAccount), else 0 with that account's openId.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    private static final String EXTRA_OPEN_ID = "_wxapi_baseresp_openId";
    /*** the WeChat account signed in on this device, as its openId for this app; null: none ***/
    public static String deviceAccount;
    /*** whether the payer pays; never set outside the tests ***/
    private static boolean paid;

    public static IWXAPI createWXAPI(final Context context, final String appId) {
        return new IWXAPI() {
            private String registered;

            @Override
            public boolean registerApp(String id) {
                registered = id;
                return id != null && id.equals(appId);
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (req instanceof SendAuth.Req) {
                    String openId = deviceAccount;
                    int errCode = !appId.equals(registered) ? BaseResp.ERR_COMM
                            : openId == null ? BaseResp.ERR_USER_CANCEL : BaseResp.ERR_OK;
                    context.startActivity(new Intent().setClassName(context.getPackageName(),
                            context.getPackageName() + ".wxapi.WXEntryActivity")
                            .putExtra(EXTRA_ERR_CODE, errCode).putExtra(EXTRA_OPEN_ID, openId)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    return true;
                }
                if (!(req instanceof PayReq)) {
                    return false;
                }
                PayReq pay = (PayReq) req;
                boolean complete = pay.appId != null && pay.appId.equals(registered) && notEmpty(pay.partnerId)
                        && notEmpty(pay.prepayId) && notEmpty(pay.nonceStr) && notEmpty(pay.timeStamp)
                        && notEmpty(pay.packageValue) && notEmpty(pay.sign);
                int errCode = !complete ? BaseResp.ERR_COMM : paid ? BaseResp.ERR_OK : BaseResp.ERR_USER_CANCEL;
                Intent intent = new Intent().setClassName(context.getPackageName(),
                        context.getPackageName() + ".wxapi.WXPayEntryActivity")
                        .putExtra(EXTRA_ERR_CODE, errCode)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                    return false;
                }
                BaseResp resp = intent.hasExtra(EXTRA_OPEN_ID) ? new SendAuth.Resp() : new BaseResp();
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ERR_COMM);
                resp.openId = intent.getStringExtra(EXTRA_OPEN_ID);
                handler.onResp(resp);
                return true;
            }
        };
    }

    private static boolean notEmpty(String s) {
        return s != null && s.length() > 0;
    }
}
