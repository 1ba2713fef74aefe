/*
 * Collects a withdrawal request (amount, card number, account holder name and a bank picked on
 * another screen) and hands it to a confirmation dialog. Text watchers keep the amount to at most
 * two decimals and regroup the card number into blocks of four. After every edit they re-check
 * whether the confirm button may be pressed. A press needs a chosen bank and a card number that
 * passes the Luhn check, and the activity closes only when the dialog reports success.
 */
package com.rentavan.meishikuaidian.ui.user;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rentavan.meishikuaidian.R;
import com.rentavan.meishikuaidian.dialogs.WithdrawalsBymsDialog;
import com.rentavan.meishikuaidian.model.Bank;
import com.rentavan.meishikuaidian.ui.MyRigthCloseActivity;
import com.rentavan.meishikuaidian.utils.CardLuhn;
import com.rentavan.meishikuaidian.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 提现页面
 */

public class WithdrawalsActivity extends MyRigthCloseActivity implements View.OnClickListener, TextWatcher {

    private EditText et_money, et_bank_num, et_name;
    private TextView tv_bank;
    private Button btn_ok;
    /**
     * Card number with every space removed. It is refilled on each confirm press before the Luhn
     * check and is what the dialog receives.
     */
    private String bancCard = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawals);

        et_money = (EditText) findViewById(R.id.et_money);
        et_bank_num = (EditText) findViewById(R.id.et_bank_num);
        et_name = (EditText) findViewById(R.id.et_name);
        tv_bank = (TextView) findViewById(R.id.tv_bank);
        btn_ok = (Button) findViewById(R.id.btn_ok);

        // The name and amount fields share this activity's watcher. The card field gets its own
        // watcher below, which also calls isClick, so all three inputs drive the button state.
        et_money.addTextChangedListener(this);
        et_name.addTextChangedListener(this);

        tv_bank.setOnClickListener(this);

        bankCardNumAddSpace(et_bank_num);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                MobclickAgent.onEvent(this, "031");
                // 填写信息完毕
                if ("".equals(tv_bank.getText().toString().trim())) {
                    ToastUtil.show(this, "请选择您的开户银行");
                } else {

                    // Strips the spaces the card watcher inserted, e.g. "6222 0123 4" becomes
                    // "622201234", so only digits reach the Luhn check.
                    bancCard = et_bank_num.getText().toString().trim().replaceAll(" ", "");
                    CardLuhn cl = new CardLuhn(bancCard);
                    if (cl.check()) {
                        initMeishipay();
                    } else {
                        ToastUtil.show(this, "银行卡号不合法");
                    }
                }
                break;
            case R.id.tv_bank:
                Intent intent = new Intent(this, SelectBankActivity.class);
                // Request code 1 is the value onActivityResult matches to pick up the chosen bank.
                startActivityForResult(intent, 1);
                break;
            default:
                break;
        }
    }

    private void initMeishipay() {
        String name = et_name.getText().toString().trim();
        String money = et_money.getText().toString().trim();
        String bankName = tv_bank.getText().toString().trim();
        // The amount goes to the dialog as text without being parsed again; isClick is what
        // ensured it parses to a positive number.
        WithdrawalsBymsDialog dialog = new WithdrawalsBymsDialog(this, money, name, bancCard, bankName);
        dialog.setOnPayMeishiResultListener(new WithdrawalsBymsDialog.OnPayMeishiResultListener() {
            @Override
            public void onMsPayResult(int result) {
                if (result == WithdrawalsBymsDialog.PAY_SUCCESS) {

                    finish();
                }
            }
        });
        dialog.show();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Fires for both the name and amount fields but always inspects the amount. Text more than two
     * places after the first dot is cut: for "12.345" the dot is at 2, and 2+3=5 < 6, so the field
     * becomes "12.34" with the cursor at the end. The setText re-enters this method, but then the
     * length test fails and it stops.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // 金额最多保留两位小数
        String str = et_money.getText().toString().trim();
        if (str.contains(".")) {
            int index = str.indexOf(".");
            if (index + 3 < str.length()) {
                str = str.substring(0, index + 3);
                et_money.setText(str);
                et_money.setSelection(str.length());
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        isClick();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the bank list is handled; a cancelled pick keeps the
        // previously chosen bank.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Bank bank = (Bank) data.getSerializableExtra("bank");
            Drawable drawable = getResources().getDrawable(bank.getIcon());
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); //设置边界
            tv_bank.setText(bank.getName());
            tv_bank.setCompoundDrawables(drawable, null, null, null); //设置左图标
            tv_bank.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.drawable_padding));
        }
    }

    /**
     * 银行卡号每4位插入一个空格
     */
    protected void bankCardNumAddSpace(final EditText mEditText) {

        // Each edit runs before, on, then after. The first records the old length and space count
        // and clears the buffer, the second copies the new text and decides whether to reformat,
        // and the third rebuilds the spaced text and restores the cursor.
        mEditText.addTextChangedListener(new TextWatcher() {

            int beforeTextLength = 0;
            int onTextLength = 0;
            // Marks a pending reformat and also blocks a second one: the setText in
            // afterTextChanged calls onTextChanged again, which sees the flag set, clears it and
            // returns.
            boolean isChanged = false;
            int location = 0;// 记录光标的位置
            private char[] tempChar;
            private StringBuffer buffer = new StringBuffer();
            int konggeNumberB = 0;

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                beforeTextLength = s.length();
                if (buffer.length() > 0) {
                    buffer.delete(0, buffer.length());
                }
                konggeNumberB = 0;
                for (int i = 0; i < s.length(); i++) {
                    if (s.charAt(i) == ' ')
                        konggeNumberB++;
                }
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onTextLength = s.length();
                buffer.append(s.toString());
                // No reformat when the length is unchanged, at three characters or fewer (no space
                // is needed yet), or during the nested call caused by setText.
                if (onTextLength == beforeTextLength || onTextLength <= 3 || isChanged) {
                    isChanged = false;
                    return;
                }
                isChanged = true;
            }

            public void afterTextChanged(Editable s) {
                if (isChanged) {
                    location = mEditText.getSelectionEnd();
                    int index = 0;
                    // Removes every space first so the grouping is rebuilt from bare digits
                    // wherever the user typed or deleted.
                    while (index < buffer.length()) {
                        if (buffer.charAt(index) == ' ')
                            buffer.deleteCharAt(index);
                        else {
                            index++;
                        }
                    }

                    index = 0;
                    int konggeNumberC = 0;
                    while (index < buffer.length()) {
                        // Inserts a space wherever index+1 is a multiple of five, that is at
                        // indexes 4, 9, 14 and so on; "622201234" becomes "6222 0123 4".
                        if ((index + 1) % 5 == 0) {
                            buffer.insert(index, ' ');
                            konggeNumberC++;
                        }
                        index++;
                    }

                    // Moves the cursor right by the number of added spaces so it stays after the
                    // same digit. Typing a fifth digit after "6222" gives "6222 0" and moves the
                    // cursor from 5 to 6.
                    if (konggeNumberC > konggeNumberB) {
                        location += (konggeNumberC - konggeNumberB);
                    }
                    tempChar = new char[buffer.length()];
                    buffer.getChars(0, buffer.length(), tempChar, 0);
                    String str = buffer.toString();
                    // Clamps the cursor to the rebuilt text so setSelection never gets an
                    // out-of-range index.
                    if (location > str.length()) {
                        location = str.length();
                    } else if (location < 0) {
                        location = 0;
                    }
                    mEditText.setText(str);
                    Selection.setSelection(mEditText.getText(), location);
                    isChanged = false;
                }
                // Runs on every edit, reformatted or not, so the card field also updates the
                // button.
                isClick();
            }
        });

    }

    /**
     * 判断是否可以点击提现
     */
    private void isClick() {
        // The button is enabled only when all three fields are non-blank and the amount parses to
        // more than zero.
        if (!et_money.getText().toString().trim().isEmpty() && !et_bank_num.getText().toString().trim().isEmpty() && !et_name.getText().toString().trim().isEmpty()) {
            double money = 0.0d;
            try {
                // Text that cannot be parsed, such as ".", throws here and leaves money at 0,
                // which disables the button.
                money = Double.valueOf(et_money.getText().toString().trim());
            } catch (Exception e) {
            }
            if (money > 0d) {
                btn_ok.setClickable(true);
                // The click listener is first attached here, so the button ignores presses until
                // the inputs have been valid at least once.
                btn_ok.setOnClickListener(this);
                btn_ok.setTextColor(getResources().getColor(R.color.white));
            } else {
                btn_ok.setClickable(false);
                btn_ok.setTextColor(getResources().getColor(R.color.unreachable_color));
            }
        } else {


            btn_ok.setClickable(false);
            btn_ok.setTextColor(getResources().getColor(R.color.unreachable_color));
        }

    }

}
