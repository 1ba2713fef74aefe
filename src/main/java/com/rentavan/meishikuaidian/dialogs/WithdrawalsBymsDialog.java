/*
 * Shows a full-screen payment-password pad for withdrawing account balance to a bank card, and
 * sends the withdrawal request once a password is confirmed. The constructor builds the pad view
 * from PayPasswordView, and onCreate installs it and sizes the window to the screen. The pad's
 * callbacks either post the request or report failure. insertWithdrawCash sends the hashed
 * password with the card details and maps the server's reply to a toast, a password-error dialog
 * or a result code on OnPayMeishiResultListener. The error dialog can clear the pad and show this
 * dialog again for another attempt.
 */
package com.rentavan.meishikuaidian.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.rentavan.meishikuaidian.R;
import com.rentavan.meishikuaidian.datas.MyAppData;
import com.rentavan.meishikuaidian.ui.user.UpdatePaymentPassActivity;
import com.rentavan.meishikuaidian.utils.HttpUtil;
import com.rentavan.meishikuaidian.utils.MD5Util;
import com.rentavan.meishikuaidian.utils.ToastUtil;
import com.rentavan.meishikuaidian.widgets.PayPasswordView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

public class WithdrawalsBymsDialog extends Dialog{

	private View view;
	private Context mContext;
	private String payMoney;
	PayPasswordView passwordView;
	private OnPayMeishiResultListener onPayMeishiResultListener;
	private ProgressDialog payMsDialog;
	private Dialog psssErrorDoalog;
	Activity activity;
	private String actualName, cardNumber, bankName;
	
	/**
	 * onCreate needs view and activity, which only the other constructor sets.
	 */
	public WithdrawalsBymsDialog(Context context, int theme) {
		super(context, theme);
	}

	public WithdrawalsBymsDialog(Context context, String payMoney, String actualName, String cardNumber, String bankName) {
		super(context, R.style.dialog);
		// The context must be an Activity, or this cast throws; onCreate reads its window manager
		// for the screen size.
		activity = (Activity) context;
		mContext = context;
		this.payMoney = payMoney;
		this.actualName = actualName;
		this.cardNumber = cardNumber;
		this.bankName = bankName;
		// Called after the fields are assigned because the pad's title is built from payMoney.
		view = getDecorViewDialog();
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	/**
	 * Result codes passed to onMsPayResult.
	 */
	public static final int PAY_SUCCESS = 1;
	public static final int PAY_FAILD = 2;
	
	public interface OnPayMeishiResultListener{
		void onMsPayResult(int status);
	}
	public void setOnPayMeishiResultListener(OnPayMeishiResultListener onPayMeishiResultListener) {
		this.onPayMeishiResultListener = onPayMeishiResultListener;
	}

	public String getPayMoney() {
		return payMoney;
	}

	/**
	 * Read only in onCreate, which runs once per dialog instance, so later changes don't affect
	 * later shows.
	 */
	private boolean isOutSideTouch = true;

	public boolean isOutSideTouch() {
		return isOutSideTouch;
	}

	public void setOutSideTouch(boolean isOutSideTouch) {
		this.isOutSideTouch = isOutSideTouch;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(view);
		// 将布局充满整个屏幕
		setCanceledOnTouchOutside(isOutSideTouch);
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.width = screenWidth;
		// Leaves 60 pixels of the screen height uncovered; for example, a 1920-pixel screen gives
		// an 1860-pixel window.
		layoutParams.height = screenHeight - 60;
		getWindow().setAttributes(layoutParams);
	}

	protected View getDecorViewDialog() {
		passwordView = PayPasswordView.getInstance("提现" + payMoney + "元", mContext, new PayPasswordView.OnPayListener() {
			@Override
			public void onSurePay(String password) {
				// The pad closes right after the request starts; the progress dialog covers the
				// wait, and the error dialog may show the pad again.
				insertWithdrawCash(password);
				dismiss();
			}

			@Override
			public void onCancelPay() {
				// Cancelling the pad reports PAY_FAILD without contacting the server.
				if(onPayMeishiResultListener != null){
					onPayMeishiResultListener.onMsPayResult(PAY_FAILD);
				}
				dismiss();
			}
		});
		return passwordView.getView();
	}
	
	private void showPassErrorDialog(){
		psssErrorDoalog = new Dialog(mContext,R.style.dialog);
		psssErrorDoalog.setContentView(R.layout.dialog_paymentpass_error);
		psssErrorDoalog.setCanceledOnTouchOutside(false);
		psssErrorDoalog.show();
		psssErrorDoalog.findViewById(R.id.tv_again).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Try again clears the entered digits and reopens this dialog, so the request is
				// sent again on the next confirm.
				psssErrorDoalog.dismiss();
				psssErrorDoalog = null;
				passwordView.clearNum();
				show();
			}
		});
		psssErrorDoalog.findViewById(R.id.tv_forget).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Forgot password opens the reset screen but leaves the error dialog open.
				mContext.startActivity(new Intent(mContext,UpdatePaymentPassActivity.class));
			}
		});
	}

	private void insertWithdrawCash(String payPassword) {
		// The user cannot cancel this dialog; onFinish closes it whatever the outcome.
		payMsDialog = ProgressDialog.show(mContext, "", "请稍等...", false, false);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", MyAppData.userInfo.getId());
		params.put("actualName", actualName);
		params.put("bankName", bankName);
		params.put("cardNumber", cardNumber);
		params.put("userMoney", payMoney);
		// Only the MD5 hash of the password is sent, together with the amount and card details
		// given to the constructor.
		params.put("payPassWord", MD5Util.MD5(payPassword));
		HttpUtil.post("https://www.app-server.example/meishiappserver/services/AccountBalanceServer/insertWithdrawCash", params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				// "111" shows the password-error dialog without notifying the listener, "222" and
				// unrecognised replies report PAY_FAILD with a toast, and "1" reports PAY_SUCCESS.
				if("111".equals(content)){
					showPassErrorDialog();
				}else if("222".equals(content)){
					ToastUtil.showShort(mContext, "账户余额不足");
					if(onPayMeishiResultListener != null){
						onPayMeishiResultListener.onMsPayResult(PAY_FAILD);
					}
				}else if("1".equals(content)){
					ToastUtil.showShort(mContext, "提现成功");
					if(onPayMeishiResultListener != null){
						onPayMeishiResultListener.onMsPayResult(PAY_SUCCESS);
					}
				}else{
					if(onPayMeishiResultListener != null){
						onPayMeishiResultListener.onMsPayResult(PAY_FAILD);
					}
					ToastUtil.showShort(mContext, "服务器繁忙");
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				if(onPayMeishiResultListener != null){
					onPayMeishiResultListener.onMsPayResult(PAY_FAILD);
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Runs after both success and failure, so the progress dialog always closes.
				payMsDialog.dismiss();
				payMsDialog = null;
			}
		});
	}
	
}
