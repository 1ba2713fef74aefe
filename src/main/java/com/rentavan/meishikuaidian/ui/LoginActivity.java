package com.rentavan.meishikuaidian.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.rentavan.meishikuaidian.R;
import com.rentavan.meishikuaidian.client.LoginClient;
import com.rentavan.meishikuaidian.datas.MyAppData;
import com.rentavan.meishikuaidian.model.UserInfo;
import com.rentavan.meishikuaidian.tools.AndroidTokenTools;
import com.rentavan.meishikuaidian.ui.user.ForgotPasswordActivity;
import com.rentavan.meishikuaidian.ui.user.SignUpAvtivity;
import com.rentavan.meishikuaidian.utils.ToastUtil;

/**
 * @FileName LoginActivity.java
 * @Description 登录：手机号和密码，注册，忘记密码
 */
public class LoginActivity extends MyRigthCloseActivity implements View.OnClickListener {

	private static final int REQUEST_ACCOUNT = 1;
	private EditText input_phone;
	private EditText input_psw;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		input_phone = (EditText) findViewById(R.id.input_phone);
		input_psw = (EditText) findViewById(R.id.input_psw);
		findViewById(R.id.btn_lyt_left).setOnClickListener(this);
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.btn_forget).setOnClickListener(this);
		findViewById(R.id.btn_ab_right).setOnClickListener(this);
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
		default:
			break;
		}
	}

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
		loginClient.login(AndroidTokenTools.getDeviceId(this), AndroidTokenTools.getMsKey(getApplicationContext()));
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
