/*
 * Second step of changing the password. OK is enabled only when the first field is non-empty and
 * both trimmed entries are equal; a tap then requires at least six characters and
 * DataUtil.isValidPassword before posting. The request carries the cached user's phone, the MD5 of
 * the new password and the "code" extra from the intent. A reply of "1" clears MyAppData and opens
 * MainActivity with type TYPE_UPPASS. Any other reply is shown as a wrong code, and a network
 * failure as net_error.
 */
package com.rentavan.meishikuaidian.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.rentavan.meishikuaidian.MainActivity;
import com.rentavan.meishikuaidian.R;
import com.rentavan.meishikuaidian.datas.MyAppData;
import com.rentavan.meishikuaidian.ui.MyRigthCloseActivity;
import com.rentavan.meishikuaidian.utils.DataUtil;
import com.rentavan.meishikuaidian.utils.HttpUtil;
import com.rentavan.meishikuaidian.utils.MD5Util;
import com.rentavan.meishikuaidian.utils.ToastUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

public class UpdatePass2Activity extends MyRigthCloseActivity implements TextWatcher, View.OnClickListener {

	/**
	 * Value put in the "type" extra when MainActivity is opened after a successful change.
	 */
	public static final int TYPE_UPPASS = 1;

	private EditText tv_pass;
	private EditText tv_pass2;
	private Button btn_ok;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_pass2);

		tv_pass = (EditText) findViewById(R.id.tv_pass);
		tv_pass2 = (EditText) findViewById(R.id.tv_pass2);
		btn_ok = (Button) findViewById(R.id.btn_ok);

		tv_pass.addTextChangedListener(this);
		tv_pass2.addTextChangedListener(this);
		btn_ok.setOnClickListener(this);
		findViewById(R.id.btn_me_account_back).setOnClickListener(this);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable editable) {
		// Runs after every edit in either field, because this activity watches both. The
		// comparison is trimmed, so "abc123" and "abc123 " count as equal.
		if (!tv_pass.getText().toString().trim().isEmpty()
				&& tv_pass.getText().toString().trim().equals(tv_pass2.getText().toString().trim())) {
			btn_ok.setClickable(true);
			btn_ok.setTextColor(getResources().getColor(R.color.white));
		} else {
			btn_ok.setClickable(false);
			btn_ok.setTextColor(getResources().getColor(R.color.unreachable_color));
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_me_account_back:
				finish();
				break;
			case R.id.btn_ok:
				String pass = tv_pass.getText().toString().trim();
				// Length and strength are checked only on tap; the watcher has already made sure
				// the two entries match.
				if(pass.length() < 6){
					ToastUtil.showShort(this, "密码长度最少6位");
				}else if(DataUtil.isValidPassword(pass)){
					updatePassword();
				}else{
					ToastUtil.showShort(this, "密码必须包含大写、小写、数字、符号中的2种");
				}
				break;
		}
	}

	private void updatePassword() {
		final String pass = tv_pass.getText().toString().trim();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("phone", MyAppData.userInfo.getPhone());
		params.put("passWord", MD5Util.MD5(pass));
		// Verification code entered on the previous screen, passed as the "code" extra; it is null
		// if the activity was started without it.
		params.put("code", getIntent().getStringExtra("code"));
		HttpUtil.post( "https://www.appserver.example/meishiappserver/services/UserAccountInfoServer/updatePassWord", params,new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String jsonString) {
				super.onSuccess(jsonString);
				if ("1".equals(jsonString)) {
					// Cached user data is cleared before MainActivity is opened, which matches the
					// toast asking the user to log in again with the new password.
					MyAppData.clearData();
					ToastUtil.show(UpdatePass2Activity.this, "密码修改成功，请使用新密码重新登录");
					Intent intent = new Intent(UpdatePass2Activity.this, MainActivity.class);
					intent.putExtra("type", TYPE_UPPASS);
					startActivity(intent);
				} else {
					ToastUtil.showShort(UpdatePass2Activity.this, "验证码错误");
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				ToastUtil.showShort(UpdatePass2Activity.this, R.string.net_error);
			}
		});
	}
}
