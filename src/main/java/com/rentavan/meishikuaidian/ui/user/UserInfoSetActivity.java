/*
 * Account settings screen showing the logged-in user's phone, nickname, balance and pay-password
 * state, and opening the screen that edits each. Fields are refilled in onResume from
 * MyAppData.userInfo, so edits made on the opened screens appear on return, and the screen closes
 * itself whenever no user is logged in. Logging out also sends a Weibo revoke request when the
 * saved loginType is Weibo, then clears the in-memory user and the user_data preferences.
 */
package com.rentavan.meishikuaidian.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rentavan.meishikuaidian.R;
import com.rentavan.meishikuaidian.datas.MyAppData;
import com.rentavan.meishikuaidian.model.UserInfo;
import com.rentavan.meishikuaidian.sina.openapi.LogoutAPI;
import com.rentavan.meishikuaidian.tools.L;
import com.rentavan.meishikuaidian.tools.SPUtils;
import com.rentavan.meishikuaidian.ui.LoginActivity;
import com.rentavan.meishikuaidian.ui.MyRigthCloseActivity;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

/**
 * @FileName UserInfoSetActivity.java
 * @Description 账户设置：昵称、手机号、余额，修改密码、支付密码、手机号，退出登录
 */
public class UserInfoSetActivity extends MyRigthCloseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_account);
		int[] entries = {R.id.me_account_alias, R.id.me_account_balance, R.id.me_account_change_sec,
				R.id.me_account_change_pay_sec, R.id.me_account_change_phone, R.id.btn_log_out};
		for (int id : entries) {
			findViewById(id).setOnClickListener(this);
		}
		// 注册后打开本界面，返回时注册界面一并关闭
		setResult(RESULT_OK);
	}

	@Override
	protected void onResume() {
		super.onResume();
		UserInfo userInfo = MyAppData.userInfo;
		// With no user there is nothing to show, so the screen closes before any field is touched.
		if (userInfo == null) {
			finish();
			return;
		}
		((TextView) findViewById(R.id.tv_username)).setText(userInfo.getPhone());
		((TextView) findViewById(R.id.tv_nickname)).setText(userInfo.getNickname());
		((TextView) findViewById(R.id.tv_balance)).setText(String.format("￥%.2f", userInfo.getAccountBalance()));
		((TextView) findViewById(R.id.tv_paypass)).setText(userInfo.isPayPasswordNull() ? "设置支付密码" : "修改支付密码");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.me_account_alias:
			startActivity(new Intent(this, UpdateNickNameActivity.class));
			break;
		case R.id.me_account_balance:
			startActivity(new Intent(this, BalanceActivity.class));
			break;
		case R.id.me_account_change_sec:
			startActivity(new Intent(this, UpdatePassActivity.class));
			break;
		case R.id.me_account_change_pay_sec:
			startActivity(new Intent(this, UpdatePaymentPassActivity.class));
			break;
		case R.id.me_account_change_phone:
			startActivity(new Intent(this, UpdateTelActivity.class));
			break;
		case R.id.btn_log_out:
			logout();
			break;
		default:
			break;
		}
	}

	/**
	 * 退出登录：清除用户和保存的登录信息，微博登录的用户同时注销微博授权
	 */
	private void logout() {
		// Only the Weibo login type triggers the revoke request; the token is built from the
		// openId and accessToken values saved in user_data.
		if (LoginActivity.TYPE_WB.equals(SPUtils.get(this, "user_data", "loginType", ""))) {
			Oauth2AccessToken token = new Oauth2AccessToken(SPUtils.get(this, "user_data", "openId", "").toString(),
					SPUtils.get(this, "user_data", "accessToken", "").toString());
			// Success is ignored and failures are only logged, and logout continues without
			// waiting for the reply.
			new LogoutAPI(getApplicationContext(), LoginActivity.WB_APP_KEY, token).logout(new RequestListener() {
				@Override
				public void onComplete(String response) {
				}

				@Override
				public void onWeiboException(WeiboException e) {
					L.i("LogoutAPI", e.getMessage());
				}
			});
		}
		MyAppData.clearData();
		// Must follow the reads above, which take loginType, openId and accessToken from
		// user_data.
		SPUtils.clear(this, "user_data");
		finish();
	}
}
