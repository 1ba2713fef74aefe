/*
 * Second step of changing the payment password. It takes two masked 6-digit numeric entries and
 * enables the confirm button only when both are complete and equal. It then posts the MD5 hash of
 * the password with the account phone and the SMS code received in the "code" extra. The activity
 * itself is the watcher for both fields, so one afterTextChanged handles edits to either. A reply
 * of "1" marks the user as having a payment password and returns RESULT_OK; any other reply is
 * shown as a wrong code.
 */
package com.rentavan.meishikuaidian.ui.user;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rentavan.meishikuaidian.R;
import com.rentavan.meishikuaidian.datas.MyAppData;
import com.rentavan.meishikuaidian.ui.MyRigthCloseActivity;
import com.rentavan.meishikuaidian.utils.HttpUtil;
import com.rentavan.meishikuaidian.utils.MD5Util;
import com.rentavan.meishikuaidian.utils.ToastUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

public class UpdatePaymentPassActivity2 extends MyRigthCloseActivity
        implements TextWatcher, View.OnClickListener {

    private TextView title;
    private EditText tv_pass;
    private EditText tv_pass2;
    private Button btn_ok;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_pass2);
        title = (TextView) findViewById(R.id.title_me_account);
        title.setText("修改支付密码");
        tv_pass = (EditText) findViewById(R.id.tv_pass);
        tv_pass2 = (EditText) findViewById(R.id.tv_pass2);
        btn_ok = (Button) findViewById(R.id.btn_ok);
        tv_pass.addTextChangedListener(this);
        tv_pass2.addTextChangedListener(this);
        // setOnClickListener makes the button clickable, so until the first edit it is the length
        // check in onClick that stops an incomplete password from being sent.
        btn_ok.setOnClickListener(this);
        findViewById(R.id.btn_me_account_back).setOnClickListener(this);

        // LengthFilter caps each field at 6 characters, so the length tests below check for a
        // complete entry rather than a minimum.
        tv_pass.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        tv_pass2.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        // Numeric keypad plus dot masking, applied the same way to both fields.
        tv_pass.setInputType(InputType.TYPE_CLASS_NUMBER);
        tv_pass.setTransformationMethod(PasswordTransformationMethod.getInstance());
        tv_pass2.setInputType(InputType.TYPE_CLASS_NUMBER);
        tv_pass2.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_me_account_back:
                finish();
                break;
            case R.id.btn_ok:
                String pass = tv_pass.getText().toString().trim();
                // Only the first field is checked here; whether the two entries match is enforced
                // through the button's clickable state.
                if (pass.length() == 6) {
                    updatePayPW();
                } else {
                    ToastUtil.showShort(this, "支付密码必须设置6位数字");
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // For example, "123456" in both fields enables the button with white text; "12345", or
        // "123456" against "123450", disables it and greys the text.
        if (tv_pass.getText().toString().trim().length() == 6
                && tv_pass.getText().toString().trim().equals(tv_pass2.getText().toString().trim())) {
            btn_ok.setClickable(true);
            btn_ok.setTextColor(getResources().getColor(R.color.white));
        } else {
            btn_ok.setClickable(false);
            btn_ok.setTextColor(getResources().getColor(
                    R.color.unreachable_color));
        }
    }

    private void updatePayPW() {
        final String pass = tv_pass.getText().toString().trim();
        Map<String, Object> params = new HashMap<String, Object>();

        params.put("phone", MyAppData.userInfo.getPhone());
        // Only the MD5 digest of the trimmed password goes into the request, never the plain
        // digits.
        params.put("payPassWord", MD5Util.MD5(pass));
        // The code typed on the previous screen; any reply other than "1" is reported to the user
        // as a wrong verification code.
        params.put("code", getIntent().getStringExtra("code"));

        HttpUtil.post("https://www.app-server.example/meishiappserver/services/UserAccountInfoServer/updatePayPW",
                params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                if ("1".equals(content)) {
                    // Clears the shared user object's flag that records a missing payment
                    // password.
                    MyAppData.userInfo.setPayPasswordNull(false);
                    ToastUtil.showShort(UpdatePaymentPassActivity2.this, "密码修改成功");
                    // RESULT_OK reaches UpdatePaymentPassActivity, which finishes on any result
                    // for its request code.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastUtil.showShort(UpdatePaymentPassActivity2.this, "验证码错误");
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // Network or HTTP failures show the generic network error string and leave the
                // screen open for another try.
                ToastUtil.showShort(UpdatePaymentPassActivity2.this, R.string.net_error);
            }
        });
    }

}
