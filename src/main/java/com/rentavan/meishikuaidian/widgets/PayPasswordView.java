/*
 * A six-digit payment PIN pad built from an inflated layout. Digit taps append to a buffer, the
 * delete key removes the last digit, and the boxes show one dot per digit entered. When the sixth
 * digit goes in, the listener receives the whole string; cancel reaches the listener at any time.
 * The caller places getView in its own dialog or screen and calls clearNum to start over, for
 * example after a wrong PIN.
 */
package com.rentavan.meishikuaidian.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.rentavan.meishikuaidian.R;

/**
 * @FileName PayPasswordView.java
 * @Description 支付密码键盘：输入满6位回调onSurePay，点击取消回调onCancelPay
 */
public class PayPasswordView implements View.OnClickListener {

	public interface OnPayListener {
		void onSurePay(String password);

		void onCancelPay();
	}

	/**
	 * The number of boxes sets the PIN length, six here.
	 */
	private static final int[] BOXES = {R.id.pay_box1, R.id.pay_box2, R.id.pay_box3, R.id.pay_box4,
			R.id.pay_box5, R.id.pay_box6};
	/**
	 * A key's index in this array is the digit it enters, so the order must run from zero to nine.
	 */
	private static final int[] KEYS = {R.id.pay_keyboard_zero, R.id.pay_keyboard_one, R.id.pay_keyboard_two,
			R.id.pay_keyboard_three, R.id.pay_keyboard_four, R.id.pay_keyboard_five, R.id.pay_keyboard_sex,
			R.id.pay_keyboard_seven, R.id.pay_keyboard_eight, R.id.pay_keyboard_nine};

	private final View view;
	private final TextView[] boxes = new TextView[BOXES.length];
	private final StringBuilder password = new StringBuilder();
	private final OnPayListener listener;

	private PayPasswordView(String title, Context context, OnPayListener listener) {
		this.listener = listener;
		view = LayoutInflater.from(context).inflate(R.layout.item_paypassword, null);
		((TextView) view.findViewById(R.id.pay_title)).setText(title);
		for (int i = 0; i < BOXES.length; i++) {
			boxes[i] = (TextView) view.findViewById(BOXES[i]);
		}
		for (int key : KEYS) {
			view.findViewById(key).setOnClickListener(this);
		}
		view.findViewById(R.id.pay_keyboard_del).setOnClickListener(this);
		view.findViewById(R.id.pay_cancel).setOnClickListener(this);
	}

	public static PayPasswordView getInstance(String title, Context context, OnPayListener listener) {
		return new PayPasswordView(title, context, listener);
	}

	public View getView() {
		return view;
	}

	/**
	 * 清空已输入的密码
	 */
	public void clearNum() {
		password.setLength(0);
		showBoxes();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.pay_cancel) {
			listener.onCancelPay();
		} else if (id == R.id.pay_keyboard_del) {
			if (password.length() > 0) {
				password.deleteCharAt(password.length() - 1);
			}
			showBoxes();
		} else if (password.length() < BOXES.length) {
			for (int i = 0; i < KEYS.length; i++) {
				if (KEYS[i] == id) {
					// Appending the int index adds its decimal digit; the key at index 7 appends
					// "7".
					password.append(i);
				}
			}
			showBoxes();
			// onSurePay fires only on the tap that reaches six digits, never on the ignored taps
			// after it.
			if (password.length() == BOXES.length) {
				listener.onSurePay(password.toString());
			}
		}
	}

	private void showBoxes() {
		for (int i = 0; i < boxes.length; i++) {
			// The boxes show a dot, never the digit itself.
			boxes[i].setText(i < password.length() ? "●" : "");
		}
	}
}
