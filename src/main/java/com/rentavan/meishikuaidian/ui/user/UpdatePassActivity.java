/*
 * First step of changing the password. It shows the cached user's phone in a read-only field and
 * sends a verification SMS to it through SMSMessageUtils. The 60-second countdown on the send
 * button starts only when sending succeeds. Next works once the code field holds exactly four
 * characters, and it passes the trimmed code as the "code" extra to UpdatePass2Activity, which
 * submits it with the new password. The code itself is not checked here.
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
import com.rentavan.meishikuaidian.datas.MyAppData;
import com.rentavan.meishikuaidian.inter.MessageResult;
import com.rentavan.meishikuaidian.ui.MyRigthCloseActivity;
import com.rentavan.meishikuaidian.utils.SMSMessageUtils;
import com.rentavan.meishikuaidian.utils.ToastUtil;

public class UpdatePassActivity extends MyRigthCloseActivity implements View.OnClickListener{

	private EditText tv_tel;
	private TextView tv_random;
	private EditText et_random;
	private Button btn_next;
	private TimeCount time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_pass);
		initview();
	}

	private void initview() {
		tv_tel = (EditText) findViewById(R.id.tv_tel);
		tv_random = (TextView) findViewById(R.id.tv_random);
		et_random = (EditText) findViewById(R.id.et_random);
		btn_next = (Button) findViewById(R.id.btn_next);

		tv_random.setOnClickListener(this);
		// Disabled so the code is always sent to the cached account's phone rather than to an
		// edited number.
		tv_tel.setEnabled(false);
		tv_tel.setText(MyAppData.userInfo.getPhone());
		findViewById(R.id.btn_me_account_back).setOnClickListener(this);
		// 60000 ms in total with a tick every 1000 ms, shown as the seconds left on the send
		// button.
		time = new TimeCount(60000, 1000);
		et_random.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Counts the untrimmed text, although the value passed on is trimmed. Next gets
				// its listener the first time the length is exactly four, so a tap before that
				// does nothing.
				if (et_random.getText().toString().length() == 4) {
					btn_next.setClickable(true);
					btn_next.setOnClickListener(UpdatePassActivity.this);
					btn_next.setTextColor(getResources().getColor(R.color.white));
				} else {
					btn_next.setClickable(false);
					btn_next.setTextColor(getResources().getColor(
							R.color.unreachable_color));
				}
			}
		});
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_me_account_back:
				finish();
				break;
			case R.id.tv_random:
				sendSMSMessage();

				break;
			case R.id.btn_next:
				Intent intent = new Intent(this, UpdatePass2Activity.class);
				intent.putExtra("code", et_random.getText().toString().trim());
				// This screen is not finished, so pressing back from the next step returns here.
				startActivity(intent);
				break;
		}
	}

	public void sendSMSMessage() {
		SMSMessageUtils.sendMessage(MyAppData.userInfo.getPhone(), new MessageResult() {
			@Override
			public void onMessageResult(boolean isSuccess) {
				// The countdown starts only after a successful send; on failure the send button
				// stays clickable for a retry.
				if (isSuccess) {
					time.start();
				} else {
					ToastUtil.showShort(UpdatePassActivity.this, "验证码发送失败");
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Stops pending ticks so the timer no longer updates this screen's views once it is
		// destroyed.
		time.cancel();
		super.onDestroy();
	}

	/*定义一个倒计时的内部类*/
	public class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
		}
		@Override
		public void onFinish() {//计时完毕时触发
			tv_random.setText("重新获取");
			tv_random.setTextColor(Color.parseColor("#333333"));
			tv_random.setClickable(true);
		}
		@Override
		public void onTick(long millisUntilFinished){//计时过程显示
			// Each tick keeps the button unclickable and shows whole seconds left; for example,
			// 30000 ms remaining shows "30秒".
			tv_random.setClickable(false);
			tv_random.setTextColor(Color.parseColor("#999999"));
			tv_random.setText(millisUntilFinished /1000+"秒");
		}
	}
}
