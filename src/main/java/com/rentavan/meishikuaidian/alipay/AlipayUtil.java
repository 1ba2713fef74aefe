/*
 * Builds an Alipay order string from the fixed partner and seller ids plus the caller's fields,
 * runs PayTask.pay on a new thread, and posts the parsed PayResult to the listener on the main
 * thread. The notify URL and listener are set through a constructor or the setters before
 * payAlipay is called.
 */
package com.rentavan.meishikuaidian.alipay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;

/**
 * 支付宝支付：拼接订单信息，在子线程调用支付宝，结果在主线程回调
 */
public class AlipayUtil {

	/*** 商户PID和收款账号，与支付宝签约后获得  ***/
	public static final String PARTNER = "YOUR_ALIPAY_PARTNER";
	public static final String SELLER = "YOUR_ALIPAY_SELLER";

	public interface OnAlipayListener {
		void onAliResult(PayResult payResult);
	}

	private Context context;
	private String notifyUrl;
	private OnAlipayListener onAlipayListener;

	public AlipayUtil(Context context) {
		this.context = context;
	}

	public AlipayUtil(Context context, String notifyUrl) {
		this.context = context;
		this.notifyUrl = notifyUrl;
	}

	public AlipayUtil(Context context, String notifyUrl, OnAlipayListener onAlipayListener) {
		this(context, notifyUrl);
		this.onAlipayListener = onAlipayListener;
	}

	public void setOnAlipayListener(OnAlipayListener onAlipayListener) {
		this.onAlipayListener = onAlipayListener;
	}

	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}

	/**
	 * 订单描述：商家id和商家名
	 */
	public static String getOrderBody(String businessId, String businessName) {
		// Joins the two values with a pipe, e.g. 12 and Shop give "12|Shop".
		return businessId + "|" + businessName;
	}

	/**
	 * 调用支付宝支付
	 *
	 * @param subject    商品名称
	 * @param body       商品详情
	 * @param price      金额（元）
	 * @param outTradeNo 商户订单号
	 */
	public void payAlipay(String subject, String body, String price, String outTradeNo) {
		// notifyUrl is read here, so a setNotifyUrl call after payAlipay does not affect this
		// payment.
		final String orderInfo = "partner=\"" + PARTNER + "\"&seller_id=\"" + SELLER + "\"&out_trade_no=\""
				+ outTradeNo + "\"&subject=\"" + subject + "\"&body=\"" + body + "\"&total_fee=\"" + price
				+ "\"&notify_url=\"" + notifyUrl + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\""
				+ "&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
		// The context must be an Activity, or this cast throws ClassCastException.
		final PayTask payTask = new PayTask((Activity) context);
		final Handler handler = new Handler(Looper.getMainLooper());
		// pay blocks, so it runs off the main thread; the result comes back through a Handler on
		// the main looper.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final PayResult payResult = new PayResult(payTask.pay(orderInfo, true));
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The listener is read when the result arrives; if none is set then, the
						// result is discarded.
						if (onAlipayListener != null) {
							onAlipayListener.onAliResult(payResult);
						}
					}
				});
			}
		}).start();
	}
}
