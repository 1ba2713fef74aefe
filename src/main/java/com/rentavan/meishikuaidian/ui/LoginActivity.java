/*
 * Login screen offering phone-and-password sign-in and sign-in through QQ, WeChat or Weibo. Each
 * third-party flow ends in loginOpen with a login type and an open id: QQ and Weibo deliver them
 * through SDK callbacks, while WeChat's result arrives as a local broadcast from WXEntryActivity.
 * Both login paths go through LoginClient and, on success, set RESULT_OK and finish; an open id
 * with no account behind it goes to OpenLoginActivity. Sign-up, password recovery and binding all
 * start under REQUEST_ACCOUNT, and onActivityResult closes this screen once one returns with a
 * logged-in user.
 */
package com.rentavan.meishikuaidian.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;

import com.rentavan.meishikuaidian.R;
import com.rentavan.meishikuaidian.client.LoginClient;
import com.rentavan.meishikuaidian.datas.MyAppData;
import com.rentavan.meishikuaidian.model.UserInfo;
import com.rentavan.meishikuaidian.tools.AndroidTokenTools;
import com.rentavan.meishikuaidian.tools.SPUtils;
import com.rentavan.meishikuaidian.ui.user.ForgotPasswordActivity;
import com.rentavan.meishikuaidian.ui.user.SignUpAvtivity;
import com.rentavan.meishikuaidian.utils.ToastUtil;
import com.rentavan.meishikuaidian.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;

/**
 * @FileName LoginActivity.java
 * @Description 登录：手机号和密码，QQ、微信、微博登录（未绑定手机的账号先绑定），注册，忘记密码
 */
public class LoginActivity extends MyRigthCloseActivity implements View.OnClickListener {

	/*** 第三方登录方式，作为loginType保存 ***/
	public static final String TYPE_QQ = "1";
	public static final String TYPE_WX = "2";
	public static final String TYPE_WB = "3";
	private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
	public static final String WX_APP_ID = "YOUR_WX_APP_ID";
	public static final String WB_APP_KEY = "YOUR_WB_APP_KEY";
	private static final String WB_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
	/**
	 * One request code for every account screen started here, so onActivityResult treats them
	 * alike and tells them apart only by whether a user is now logged in.
	 */
	private static final int REQUEST_ACCOUNT = 1;
	private EditText input_phone;
	private EditText input_psw;
	/**
	 * Created and registered in onCreate; the WeChat button sends its auth request through it.
	 */
	private IWXAPI wxApi;

	/*** 微信授权结果 ***/
	private BroadcastReceiver wxReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast carries the WeChat openId extra, linking WeChat's separate callback
			// activity back to this screen.
			loginOpen(TYPE_WX, intent.getStringExtra("openId"));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		input_phone = (EditText) findViewById(R.id.input_phone);
		input_psw = (EditText) findViewById(R.id.input_psw);
		// Every listed view routes to onClick; btn_ab_right is the action that opens sign-up.
		int[] entries = {R.id.btn_lyt_left, R.id.btn_login, R.id.btn_forget, R.id.btn_ab_right, R.id.head_qq,
				R.id.head_wx, R.id.wb_login};
		for (int id : entries) {
			findViewById(id).setOnClickListener(this);
		}
		wxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID);
		wxApi.registerApp(WX_APP_ID);
		// Registered for the screen's whole lifetime and removed in onDestroy, so a WeChat result
		// arriving while this screen is paused is still handled.
		LocalBroadcastManager.getInstance(this).registerReceiver(wxReceiver, new IntentFilter(WXEntryActivity.ACTION_WX_LOGIN));
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(wxReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_lyt_left:
			finish();
			break;
		case R.id.btn_login:
			login();
			break;
		case R.id.btn_forget:
			startActivityForResult(new Intent(this, ForgotPasswordActivity.class), REQUEST_ACCOUNT);
			break;
		case R.id.btn_ab_right:
			startActivityForResult(new Intent(this, SignUpAvtivity.class), REQUEST_ACCOUNT);
			break;
		case R.id.head_qq:
			// The QQ response is read as a JSON object and its openid passed on; cancelling does
			// nothing and leaves the screen as it is.
			Tencent.createInstance(QQ_APP_ID, getApplicationContext()).login(this, "all", new IUiListener() {
				@Override
				public void onComplete(Object response) {
					loginOpen(TYPE_QQ, ((JSONObject) response).optString("openid"));
				}

				@Override
				public void onCancel() {
				}
			});
			break;
		case R.id.head_wx:
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			// Only sends the request; the outcome comes back through WXEntryActivity and
			// wxReceiver.
			wxApi.sendReq(req);
			break;
		case R.id.wb_login:
			AuthInfo authInfo = new AuthInfo(this, WB_APP_KEY, WB_REDIRECT_URL, "all");
			new SsoHandler(this, authInfo).authorize(new WeiboAuthListener() {
				@Override
				public void onComplete(Bundle values) {
					// 退出登录时用它注销微博授权
					SPUtils.put(LoginActivity.this, "user_data", "accessToken", values.getString("access_token"));
					// Weibo's uid serves as the open id for this login type.
					loginOpen(TYPE_WB, values.getString("uid"));
				}

				@Override
				public void onCancel() {
				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * Trims both fields and stops with a prompt if either is empty. A null UserInfo from
	 * LoginClient means the credentials were rejected; a non-null one closes the screen with
	 * RESULT_OK.
	 */
	private void login() {
		String phone = input_phone.getText().toString().trim();
		String password = input_psw.getText().toString().trim();
		if ("".equals(phone)) {
			ToastUtil.showShort(this, "请输入手机号");
			return;
		}
		if ("".equals(password)) {
			ToastUtil.showShort(this, "请输入密码");
			return;
		}
		// Disabled so repeated taps can't start parallel requests; both listener callbacks
		// re-enable it.
		findViewById(R.id.btn_login).setEnabled(false);
		LoginClient loginClient = new LoginClient(this, phone, password);
		loginClient.setOnLoginListener(new LoginClient.OnLoginListener() {
			@Override
			public void onLogin(UserInfo userInfo) {
				findViewById(R.id.btn_login).setEnabled(true);
				if (userInfo == null) {
					ToastUtil.showShort(LoginActivity.this, "手机号或密码错误");
				} else {
					ToastUtil.showShort(LoginActivity.this, "登录成功");
					setResult(RESULT_OK);
					finish();
				}
			}

			@Override
			public void onNetError() {
				findViewById(R.id.btn_login).setEnabled(true);
				ToastUtil.show(LoginActivity.this, R.string.net_error);
			}
		});
		// The values from AndroidTokenTools.getDeviceId and getMsKey are sent along with the
		// credentials.
		loginClient.login(AndroidTokenTools.getDeviceId(this), AndroidTokenTools.getMsKey(getApplicationContext()));
	}

	/**
	 * 第三方账号已绑定手机则直接登录，否则先绑定手机
	 */
	private void loginOpen(final String type, final String openId) {
		LoginClient loginClient = new LoginClient(this);
		loginClient.setOnLoginListener(new LoginClient.OnLoginListener() {
			@Override
			public void onLogin(UserInfo userInfo) {
				// A null user here means the open id has no bound phone account yet, so the bind
				// screen receives the open id and type, and its result is handled in
				// onActivityResult.
				if (userInfo == null) {
					Intent intent = new Intent(LoginActivity.this, OpenLoginActivity.class);
					intent.putExtra("openId", openId);
					intent.putExtra("type", type);
					startActivityForResult(intent, REQUEST_ACCOUNT);
				} else {
					ToastUtil.showShort(LoginActivity.this, "登录成功");
					setResult(RESULT_OK);
					finish();
				}
			}

			@Override
			public void onNetError() {
				// No button was disabled on this path, so only the toast is needed.
				ToastUtil.show(LoginActivity.this, R.string.net_error);
			}
		});
		loginClient.loginOpen(type, openId, AndroidTokenTools.getDeviceId(this),
				AndroidTokenTools.getMsKey(getApplicationContext()));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 注册或第三方登录成功后返回；找回密码后留在登录界面
		if (resultCode == RESULT_OK && requestCode == REQUEST_ACCOUNT && MyAppData.userInfo != null) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
