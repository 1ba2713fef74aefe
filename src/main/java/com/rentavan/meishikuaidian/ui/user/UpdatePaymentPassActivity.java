/*
 * First step of changing the payment password. It shows the account's phone number read-only and
 * lets the user request an SMS code. Once a 4-character code is typed, it opens
 * UpdatePaymentPassActivity2 with that code in the "code" extra. The TimeCount field runs a
 * 60-second countdown on tv_random that blocks repeated requests, and onDestroy cancels it. When
 * the second screen returns, this one finishes too.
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
import com.rentavan.meishikuaidian.ui.MyRigthCloseActivity;
import com.rentavan.meishikuaidian.utils.SMSMessageUtils;

public class UpdatePaymentPassActivity extends MyRigthCloseActivity implements View.OnClickListener {

    /**
     * Request code for the second screen, which onActivityResult matches on.
     */
    private static final int UPDATE_PayPass = 1;
    private TextView title;
    private EditText tv_tel;
    private TextView tv_random;
    private EditText et_random;
    private Button btn_next;
    private TimeCount time;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_pass);
        title = (TextView) findViewById(R.id.title_me_account);
        title.setText("修改支付密码");
        // 60000 ms in 1000 ms steps: onTick shows the remaining whole seconds on tv_random, and
        // onFinish makes it tappable again after a minute.
        time = new TimeCount(60000, 1000);// 构造CountDownTimer对象 
        initview();
		
	}

	private void initview() {
		tv_tel = (EditText) findViewById(R.id.tv_tel);
        tv_random = (TextView) findViewById(R.id.tv_random);
        et_random = (EditText) findViewById(R.id.et_random);
        btn_next = (Button) findViewById(R.id.btn_next);
        tv_random.setOnClickListener(this);
		// The field is filled from the shared user object and disabled, and the SMS request in
		// onClick reads the same stored number rather than the field.
		tv_tel.setText(MyAppData.userInfo.getPhone());
		tv_tel.setEnabled(false);
        findViewById(R.id.btn_me_account_back).setOnClickListener(this);
        et_random.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int len = et_random.getText().toString().length();
                // Exactly four characters enable Next. The click listener is attached only here,
                // so the button has no handler until a full code has been typed once. Editing away
                // from four characters makes it unclickable again but leaves the listener
                // attached.
                if (len == 4) {
                    btn_next.setClickable(true);
                    btn_next.setOnClickListener(UpdatePaymentPassActivity.this);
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
		case R.id.tv_random:
            // The countdown starts at once, and the null callback means a failed send does not cut
            // it short.
            time.start();
            SMSMessageUtils.sendMessage(MyAppData.userInfo.getPhone(), null);
			break;
		case R.id.btn_next:
            startActivityForResult(new Intent(UpdatePaymentPassActivity.this, UpdatePaymentPassActivity2.class)
                    .putExtra("code", et_random.getText().toString().trim()), UPDATE_PayPass);
			break;
		case R.id.btn_me_account_back:
			finish();
			break;

		default:
			break;
		}

	}
	
	 @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return from the second screen ends this one, whether it finished with RESULT_OK or
        // the user backed out of it.
        if (requestCode == UPDATE_PayPass) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
	 
	@Override
	protected void onDestroy() {
		// Stops the timer so onTick and onFinish do not keep updating views of a destroyed
		// activity.
		time.cancel();
		super.onDestroy();
	}

	 class TimeCount extends CountDownTimer {
		    public TimeCount(long millisInFuture, long countDownInterval) {
		        super(millisInFuture, countDownInterval);
		    }

		    @Override
		    public void onFinish() {
		        tv_random.setText("重新获取");
		        tv_random.setTextColor(Color.parseColor("#333333"));
		        tv_random.setClickable(true);
		    }

		    @Override
		    public void onTick(long millisUntilFinished) {
		        // Each tick disables and greys the link and shows whole seconds left; for example,
		        // 45500 ms left shows 45秒.
		        tv_random.setClickable(false);
		        tv_random.setTextColor(Color.parseColor("#999999"));
		        tv_random.setText(millisUntilFinished / 1000 + "秒");
		    }
		}

}
