/*
 * The screen the WeChat SDK opens with a response. It hands the intent to the SDK, which calls
 * onResp, and then finishes. A successful auth response is sent as a synchronous local broadcast,
 * so in-app receivers handle it before this activity closes.
 */
package com.rentavan.meishikuaidian.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.rentavan.meishikuaidian.ui.LoginActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信登录回调：授权成功时应用内广播 com.rentavan.meishikuaidian.WX_LOGIN，带上用户的openId
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	public static final String ACTION_WX_LOGIN = "com.rentavan.meishikuaidian.WX_LOGIN";
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, LoginActivity.WX_APP_ID);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent current when this activity is reused for a new response.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only a successful SendAuth response is broadcast; errors, cancels and other response
		// types just close the screen.
		if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ERR_OK) {
			// sendBroadcastSync runs the local receivers before it returns, so they act on the
			// openId before finish.
			LocalBroadcastManager.getInstance(this).sendBroadcastSync(new Intent(ACTION_WX_LOGIN).putExtra("openId", resp.openId));
		}
		finish();
	}
}
