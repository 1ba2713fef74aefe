/*
 * Starts a WeChat payment for an order. Each pay method posts the order number to an app server
 * and reads the plain-text reply. A known error code closes the optional progress dialog and shows
 * a toast; any other reply is parsed as prepay JSON and sent to the WeChat API as a PayReq. Order
 * payment and account recharge follow this path but use different endpoints and recognise
 * different codes. Both close the dialog on every failure path but leave it open once the request
 * reaches WeChat. The IWXAPI is created and registered in the constructor, so an instance must
 * exist before either pay method runs.
 */
package com.rentavan.meishikuaidian.wxapi;

import android.app.ProgressDialog;
import android.content.Context;

import com.rentavan.meishikuaidian.R;
import com.rentavan.meishikuaidian.tools.L;
import com.rentavan.meishikuaidian.utils.HttpUtil;
import com.rentavan.meishikuaidian.utils.ToastUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WxPay {
	/** 支付流程的微信支付 */
	public static final int TYPE_PAY = 1;
	/** 支付充值的微信支付 */
	public static final int TYPE_RECHARGE = 2;

	private Context mContext;

	/** 微信支付的Api */
	private IWXAPI api;

	public WxPay(Context mContext) {
		this.mContext = mContext;
		// The same app id string both creates the API handle and registers the app; sendPayReq
		// sends through this handle.
		api = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID");
		api.registerApp("YOUR_WX_APP_ID");
	}

	/**
	 * 下单，准备支付
	 * 
	 * @param orderNo
	 * @param dialog
	 */
	public void wxPayToServer(final String orderNo,
			final ProgressDialog dialog) {

		RequestParams params = new RequestParams();
		params.put("orderNum", orderNo);
		HttpUtil.post("https://api.example/appserver/payRequest.jsp", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						// 出错时返回错误码，否则返回prepayID等参数
						super.onSuccess(content);
						// Codes are compared as exact strings, so a reply like "000" with trailing
						// whitespace is not matched here and falls through to JSON parsing.
						if ("000".equals(content)) {

							if (dialog != null) {
								dialog.dismiss();
							}
							ToastUtil.show(mContext, "获取prepayid异常");
						} else if ("111".equals(content)) {
							if (dialog != null) {
								dialog.dismiss();
							}
							ToastUtil.show(mContext, "订单异常");
						}

						else if ("222".equals(content)) {
							if (dialog != null) {
								dialog.dismiss();
							}
							ToastUtil.show(mContext, "订单超时");
						} else {
							// Any reply that is not a known code is parsed as prepay JSON; a
							// malformed reply is handled as a server error.
							try {
								sendPayReq(content);
							} catch (JSONException e) {
								e.printStackTrace();
								if (dialog != null) {
									dialog.dismiss();
								}
								ToastUtil.show(mContext, R.string.net_error);
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						// 服务器异常
						if (dialog != null) {
							dialog.dismiss();
						}
						ToastUtil.show(mContext, R.string.net_error);
					}

				});
	}

	/**
	 * 订单充值
	 * 
	 * @param orderNo
	 * @param dialog
	 */
	public void wxRecharge(String orderNo, final ProgressDialog dialog) {
		RequestParams params = new RequestParams();
		params.put("orderNum", orderNo);
		// The recharge endpoint gets the same orderNum parameter as the payment endpoint; only the
		// URL and the reply handling differ.
		HttpUtil.post("https://api.example/appserver/accountRequest.jsp", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						// 出错时返回错误码，否则返回prepayID等参数
						super.onSuccess(content);
						L.d(content);
						// The recharge server sends no "222" code here; a reply that is not a
						// known code nor prepay JSON is handled as a server error.
						if ("000".equals(content)) {

							if (dialog != null) {
								dialog.dismiss();
							}
							ToastUtil.show(mContext, "获取prepayid异常");
						} else if ("111".equals(content)) {
							if (dialog != null) {
								dialog.dismiss();
							}
							ToastUtil.show(mContext, "订单异常");
						} else {
							try {
								sendPayReq(content);
							} catch (JSONException e) {
								e.printStackTrace();
								ToastUtil.show(mContext, "服务器异常");
								if (dialog != null) {
									dialog.dismiss();
								}
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						// 服务器异常
						ToastUtil.show(mContext, "服务器异常");
						if (dialog != null) {
							dialog.dismiss();
						}
					}

				});
	}

	/**
	 * 对支付请求进行封装并发送
	 * 
	 * @param json
	 * @throws JSONException
	 */
	private void sendPayReq(String json) throws JSONException {
		// getString throws JSONException for any missing key, such as a reply without "appSign",
		// so the callers' catch blocks handle partial JSON as well as non-JSON text.
		JSONObject object = new JSONObject(json);
		PayReq payReq = new PayReq();
		payReq.appId = object.getString("appid");
		payReq.partnerId = object.getString("partnerid");
		payReq.prepayId = object.getString("prepayid");
		payReq.nonceStr = object.getString("noncestr");
		payReq.timeStamp = object.getString("timestamp");
		payReq.packageValue = object.getString("package");
		payReq.sign = object.getString("appSign");

		// Nothing here dismisses the caller's dialog, so a successful hand-off leaves it showing.
		api.sendReq(payReq);
	}

	/**
	 * 向服务器查询订单
	 * 
	 * @param orderNo
	 *            该订单的订单号
	 * @param type
	 *            订单的种类（支付=1，充值=2）
	 */
	public static void wxOrderQuery(String orderNo, int type) {

		String url = "";

		// A type other than TYPE_PAY or TYPE_RECHARGE leaves url as the initial empty string.
		if (type == TYPE_PAY) {
			url = "https://api.example/appserver/services/searchWeChatServlet";
		} else if (type == TYPE_RECHARGE) {
			url = "https://api.example/appserver/services/rechargeWeChatServlet";
		}

		RequestParams params = new RequestParams();
		params.put("orderNum", orderNo);
		// No handler is passed, so this method does not read or report the server's reply.
		HttpUtil.post(url, params, null);
	}
}
