/*
 * Second step of rebinding the phone. The user enters a new number, which is tested against a
 * mobile-number pattern and then against the server to make sure no account already uses it. Only
 * an unused number starts the 60-second countdown. Next posts the user id, the new number, the
 * code typed here and the old-number code from the "code" extra. On a "1" reply the number is
 * written to the shared user object and to stored preferences, and RESULT_OK makes
 * UpdateTelActivity close too.
 */
package com.rentavan.meishikuaidian.ui.user;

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
import com.rentavan.meishikuaidian.tools.SPUtils;
import com.rentavan.meishikuaidian.ui.MyRigthCloseActivity;
import com.rentavan.meishikuaidian.utils.HttpUtil;
import com.rentavan.meishikuaidian.utils.ToastUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

public class UpdateTelActivity2 extends MyRigthCloseActivity implements View.OnClickListener {

    private EditText tv_tel;
    private TextView tv_random;
    private EditText et_random;
    private Button btn_next;
    /**
     * The number being checked; onClick sets it before isRegister reads it for the request.
     */
    private String username;
    private TimeCount time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_tel_2);
        time = new TimeCount(60000, 1000);// 构造CountDownTimer对象
        initview();

    }

    private void initview() {
        tv_tel = (EditText) findViewById(R.id.tv_tel);
        tv_random = (TextView) findViewById(R.id.tv_random);
        et_random = (EditText) findViewById(R.id.et_random);
        btn_next = (Button) findViewById(R.id.btn_next);
        tv_random.setOnClickListener(this);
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
                // Four characters enable Next and attach its listener; other lengths grey it out
                // and make it unclickable.
                if (len == 4) {
                    btn_next.setClickable(true);
                    btn_next.setOnClickListener(UpdateTelActivity2.this);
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
                //验证用户是否已存在
                username = tv_tel.getText().toString().trim();
                // Eleven digits: a 13x, 15x (third digit not 4) or 18x prefix followed by eight
                // digits. For example, 13812345678 passes, while 15412345678 and the ten-digit
                // 1381234567 fail.
                boolean matches = username.matches("((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}");
                if (matches) {
                    // Disabled before the request so repeated taps cannot start overlapping
                    // checks. It becomes tappable again through the handlers in isRegister or
                    // through the timer's onFinish.
                    tv_random.setClickable(false);
                    isRegister();
                } else {
                    ToastUtil.showShort(this, "手机号格式不对");
                }

                break;
            case R.id.btn_next:
                String etRandom = et_random.getText().toString().trim();
                String phone = tv_tel.getText().toString().trim();
                // Only an 11-character length is required here, since the pattern test runs only
                // when a code is requested. return leaves onClick without sending anything.
                if (phone.length() != 11) {
                    ToastUtil.showShort(this, "手机号码不正确");
                    return;
                }

                updatePhone(phone, etRandom);
                break;
            case R.id.btn_me_account_back:
                finish();
                break;

            default:
                break;
        }

    }

    /**
     * 判断用户账号是否存在
     */
    private void isRegister() {
        Map<String, Object> params = new HashMap<>();

        params.put("phone", username);

        HttpUtil.post("http://www.app-server.example/meishiappserver/services/UserAccountInfoServer/HponeVal",
                params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                // "0" means no account has this number, so the countdown starts and its onTick
                // keeps tv_random disabled. Any other reply means the number is taken, and
                // tv_random is re-enabled for a different one.
                if (content.equals("0")) {
                    time.start();
                } else {
                    ToastUtil.showShort(UpdateTelActivity2.this, "用户已经存在");
                    tv_random.setClickable(true);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // A failed check re-enables tv_random without showing any message.
                tv_random.setClickable(true);
            }

        });
    }

    /**
     * 修改 手机号
     */
    private void updatePhone(final String phone, String code) {
        Map<String, Object> params = new HashMap<>();

        params.put("id", MyAppData.userInfo.getId());
        params.put("phone", phone);
        params.put("code", code);
        // oldCode is the code carried over from the first step for the current number; code is the
        // one typed on this screen.
        params.put("oldCode", getIntent().getStringExtra("code"));

        HttpUtil.post("http://www.app-server.example/meishiappserver/services/UserAccountInfoServer/updatePhone",
                params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                if ("1".equals(content)) {
                    // Re-reads the field instead of using phone. Both hold the same trimmed text
                    // unless the field was edited while the request was pending.
                    MyAppData.userInfo.setPhone(tv_tel.getText().toString().trim());
                    ToastUtil.show(UpdateTelActivity2.this, "修改成功");
                    // Stores the new number through SPUtils under the "user_data" group with key
                    // "phone".
                    SPUtils.put(UpdateTelActivity2.this, "user_data", "phone", phone);
                    // UpdateTelActivity sees RESULT_OK for its request code and closes as well.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastUtil.showShort(UpdateTelActivity2.this, "验证码错误");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancels the countdown so onTick and onFinish stop updating tv_random once the activity
        // is gone.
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
            // For example, 30200 ms left shows 30秒; integer division drops the fraction of a
            // second.
            tv_random.setClickable(false);
            tv_random.setTextColor(Color.parseColor("#999999"));
            tv_random.setText(millisUntilFinished / 1000 + "秒");
        }
    }
}
