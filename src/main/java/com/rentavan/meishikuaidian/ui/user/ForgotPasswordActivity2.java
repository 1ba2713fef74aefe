/*
 * Second step of password recovery: it takes the phone and code from the launching intent,
 * collects the new password twice, and posts it with them to the server. The OK button is enabled
 * only while both entries are non-empty and match. A click then checks length and
 * DataUtil.isValidPassword before sending. A "1" reply returns RESULT_OK, which also closes the
 * first step.
 */
package com.rentavan.meishikuaidian.ui.user;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.rentavan.meishikuaidian.R;
import com.rentavan.meishikuaidian.ui.MyRigthCloseActivity;
import com.rentavan.meishikuaidian.utils.DataUtil;
import com.rentavan.meishikuaidian.utils.HttpUtil;
import com.rentavan.meishikuaidian.utils.MD5Util;
import com.rentavan.meishikuaidian.utils.ToastUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

public class ForgotPasswordActivity2 extends MyRigthCloseActivity implements
		TextWatcher, View.OnClickListener {
	public final static int TYPE_UPPASS = 1;
	private EditText tv_pass;
	private EditText tv_pass2;
	private Button btn_ok;
	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_update_pass2);
		// The phone is read once here; the code extra is read from the intent later, when the
		// request is built.
		phone = getIntent().getStringExtra("phone");
		tv_pass = (EditText) findViewById(R.id.tv_pass);
		tv_pass2 = (EditText) findViewById(R.id.tv_pass2);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		// Both fields share this activity as their watcher, so a change to either one re-checks
		// the pair.
		tv_pass.addTextChangedListener(this);
		tv_pass2.addTextChangedListener(this);
		btn_ok.setOnClickListener(this);
		findViewById(R.id.btn_me_account_back).setOnClickListener(this);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String pass = tv_pass.getText().toString().trim();
		String pass2 = tv_pass2.getText().toString().trim();
		// Both entries are compared after trimming, so "abc123 " and "abc123" count as equal.
		if (pass.isEmpty() || !pass.equals(pass2)) {
			btn_ok.setClickable(false);
			btn_ok.setTextColor(getResources().getColor(
					R.color.unreachable_color));
		} else {
			btn_ok.setClickable(true);
			btn_ok.setTextColor(getResources().getColor(R.color.white));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_me_account_back:
			finish();
			break;
		case R.id.btn_ok:
			String pass = tv_pass.getText().toString().trim();
			// Length is checked first, so a short password gets its own message; e.g. five
			// matching characters stop here.
			if (pass.length() < 6) {
				ToastUtil.showShort(ForgotPasswordActivity2.this, "密码长度最少6位");
			} else if (DataUtil.isValidPassword(pass)) {
				updatePassword();
			} else {
				ToastUtil.showShort(ForgotPasswordActivity2.this,
						"密码必须包含大写、小写、数字、符号中的2种");
			}
			break;
		default:
			break;
		}
	}

	private void updatePassword() {
		String pass = tv_pass.getText().toString().trim();
		String url = "https://www.app-server.example/meishiappserver/services/UserAccountInfoServer/updatePassWord";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("phone", phone);
		// The trimmed password goes through MD5Util.MD5 before it is put in the request.
		map.put("passWord", MD5Util.MD5(pass));
		map.put("code", getIntent().getStringExtra("code"));
		HttpUtil.post(url, map, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				// Any reply other than the text "1" is reported as a wrong code, and the screen
				// stays open for another try.
				if ("1".equals(content)) {
					setResult(RESULT_OK);
					finish();
				} else {
					ToastUtil.showShort(ForgotPasswordActivity2.this, "验证码错误");
				}
			}
		});
	}
}
