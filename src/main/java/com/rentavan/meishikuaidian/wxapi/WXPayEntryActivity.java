/*
 * The screen the WeChat SDK opens with a payment response. It maps the error code to a payment
 * status, sends that status as a synchronous in-app broadcast and finishes. Unlike the login
 * screen, every response is reported, whatever its type or outcome.
 */
package com.rentavan.meishikuaidian.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.rentavan.meishikuaidian.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调：应用内广播 com.rentavan.meishikuaidian.WX_PAY，payStatus 1成功 2取消 3出错
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	public static final String ACTION_WX_PAY = "com.rentavan.meishikuaidian.WX_PAY";
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wx_pay_result);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		int payStatus;
		if (resp.errCode == BaseResp.ERR_OK) {
			payStatus = 1;
		} else if (resp.errCode == BaseResp.ERR_USER_CANCEL) {
			payStatus = 2;
		} else {
			// Every other error code, not only a few known failures, maps to 3.
			payStatus = 3;
		}
		// Sent synchronously, so the in-app receivers handle the result before this screen
		// finishes.
		LocalBroadcastManager.getInstance(this).sendBroadcastSync(new Intent(ACTION_WX_PAY).putExtra("payStatus", payStatus));
		finish();
	}
}
