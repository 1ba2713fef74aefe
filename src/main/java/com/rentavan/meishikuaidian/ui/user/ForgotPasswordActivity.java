/*
 * First step of password recovery: the user enters a phone number, asks the server to send a
 * verification code, and types that code in. The code request is allowed only for numbers that
 * match the pattern. The code link is disabled while a request is pending and during a 60-second
 * TimeCount countdown. Once four characters are typed, the next button opens
 * ForgotPasswordActivity2 with the phone and code; when that screen reports RESULT_OK, this one
 * passes RESULT_OK back and closes too.
 */
package com.rentavan.meishikuaidian.ui.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rentavan.meishikuaidian.R;
import com.rentavan.meishikuaidian.ui.MyRigthCloseActivity;
import com.rentavan.meishikuaidian.utils.HttpUtil;
import com.rentavan.meishikuaidian.utils.ToastUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

public class ForgotPasswordActivity extends MyRigthCloseActivity implements
		View.OnClickListener {
	private EditText tv_tel;
	private TextView tv_random;
	private EditText et_random;
	private Button btn_next;
	private TimeCount time = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_update_pass);
		initview();
	}

	private void initview() {
		tv_tel = (EditText) findViewById(R.id.tv_tel);
		tv_random = (TextView) findViewById(R.id.tv_random);
		et_random = (EditText) findViewById(R.id.et_random);
		btn_next = (Button) findViewById(R.id.btn_next);
		tv_random.setOnClickListener(this);
		findViewById(R.id.btn_me_account_back).setOnClickListener(this);
		// 60000 ms in 1000 ms steps gives one onTick per second, then onFinish re-enables the code
		// link.
		time = new TimeCount(60000, 1000);
		et_random.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String random = et_random.getText().toString();
				int length = random.length();
				// Only exactly four characters enable next. The click listener is attached on the
				// first such change, and setClickable(false) blocks it for other lengths, e.g.
				// after a digit is deleted.
				if (length == 4) {
					btn_next.setClickable(true);
					btn_next.setOnClickListener(ForgotPasswordActivity.this);
					btn_next.setTextColor(getResources()
							.getColor(R.color.white));
				} else {
					btn_next.setClickable(false);
					btn_next.setTextColor(getResources().getColor(
							R.color.unreachable_color));
				}

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_me_account_back:
			finish();
			break;
		case R.id.tv_random:
			// Kept in a field, so the next button sends the number the code was requested for, not
			// whatever the field holds later.
			phone = tv_tel.getText().toString().trim();
			// Eleven digits starting with 13, with 15 followed by any digit but 4, or with 18
			// followed by 0 or 5-9; e.g. 13812345678 passes, 14812345678 does not.
			boolean matches = phone.matches("((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}");// 正则表达，匹配符合规则的数字
			if (!matches) {
				ToastUtil.showShort(this, "手机号码格式不正确");
			} else {
				getWordBysendCode();
			}
			break;
		case R.id.btn_next:
			Intent intent = new Intent(this, ForgotPasswordActivity2.class);
			intent.putExtra("phone", phone);
			intent.putExtra("code", et_random.getText().toString().trim());
			// Request code 2; onActivityResult checks only the result code, not this value.
			startActivityForResult(intent, 2);
			break;
		default:
			break;
		}
	}

	String phone;

	private void getWordBysendCode() {
		// Disabled before posting, so repeated taps cannot send several requests; the reply
		// branches below decide when it is enabled again.
		tv_random.setClickable(false);
		String url = "http://www.app-server.example/meishiappserver/services/UserAccountInfoServer/getWordBysendCode";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("phone", phone);
		HttpUtil.post(url, map, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				// The server answers with plain text: "0" means the number is not registered, so
				// the link is re-enabled at once, and "1" means a code was sent, so the countdown
				// keeps it disabled.
				if ("0".equals(content)) {
					tv_random.setClickable(true);
					ToastUtil.show(ForgotPasswordActivity.this, "该手机号码还未注册");
				} else if ("1".equals(content)) {
					time.start();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// After a network or server error the link is usable again, so the user can retry.
				tv_random.setClickable(true);
			}
		});
	}

	/*
	 * 
	 * 计时器
	 */

	public class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			tv_random.setText("重新获取");
			tv_random.setTextColor(Color.parseColor("#333333"));
			tv_random.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			tv_random.setClickable(false);
			tv_random.setTextColor(Color.parseColor("#999999"));
			// Shows whole seconds left, truncated; e.g. 45300 ms shows "45秒".
			tv_random.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown, so onTick and onFinish do not touch the views after the screen is
		// gone.
		time.cancel();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK from the second step means the password was changed, so the whole flow closes
		// back to the caller.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

}
