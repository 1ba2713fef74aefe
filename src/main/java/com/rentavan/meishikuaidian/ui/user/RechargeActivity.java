/*
 * Lets the user top up an account balance by typing an amount and picking Alipay or WeChat, then
 * asks the server for an order number and hands it to the matching payment helper. The amount
 * field's watcher keeps input to two decimals, caps it, and enables the confirm button only for a
 * positive value. recharge() posts the amount and channel, and a numeric reply becomes the order
 * number passed to initAlipay or initWxpay. Alipay results arrive in onAliResult, WeChat results
 * arrive through a local broadcast handled by myReceiver, and onResume closes a WeChat loading
 * dialog still left open.
 */
package com.rentavan.meishikuaidian.ui.user;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.rentavan.meishikuaidian.R;
import com.rentavan.meishikuaidian.alipay.AlipayUtil;
import com.rentavan.meishikuaidian.alipay.PayResult;
import com.rentavan.meishikuaidian.datas.MyAppData;
import com.rentavan.meishikuaidian.dialogs.MyAlertDialog;
import com.rentavan.meishikuaidian.tools.L;
import com.rentavan.meishikuaidian.ui.MyRigthCloseActivity;
import com.rentavan.meishikuaidian.utils.HttpUtil;
import com.rentavan.meishikuaidian.utils.ToastUtil;
import com.rentavan.meishikuaidian.wxapi.WxPay;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description 充值
 *
 */

public class RechargeActivity extends MyRigthCloseActivity implements View.OnClickListener, AlipayUtil.OnAlipayListener {
	private RelativeLayout layout_weixin;
	private RelativeLayout layout_zhifubao;
	private RadioButton rb_weixin;
	private RadioButton rb_zhifubao;
	private EditText et_money;
	private Button btn_ok;
	private String etmoney;
	/**
	 * Sent to the server as operationType and compared in the success handler to choose the
	 * payment helper.
	 */
	public final static String PAY_ZFB = "1";
	public final static String PAY_WX = "2";
	/**
	 * Starts on PAY_ZFB, so Alipay is used until the WeChat row is tapped, even though neither
	 * radio button is set in code at that point.
	 */
	private String payType = PAY_ZFB;
	private ProgressDialog progressDialog,wxDialog;
	private AlipayUtil alipay;
	/**
	 * Parsed in recharge() and reused by initAlipay, so Alipay is charged the same amount that was
	 * posted to the server.
	 */
	private double money;
	/**
	 * Set when the WeChat flow starts so that onResume can dismiss wxDialog when the user comes
	 * back to this screen.
	 */
	private boolean wxDialogShow=false;
	/**
	 * Holds the order number for myReceiver's order query after WeChat reports success.
	 */
	String orderNo="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		layout_weixin = (RelativeLayout) findViewById(R.id.layout_weixin);
		layout_zhifubao = (RelativeLayout) findViewById(R.id.layout_zhifubao);
		rb_weixin = (RadioButton) findViewById(R.id.rb_weixin);
		rb_zhifubao = (RadioButton) findViewById(R.id.rb_zhifubao);
		et_money = (EditText) findViewById(R.id.et_money);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		layout_weixin.setOnClickListener(this);
		layout_zhifubao.setOnClickListener(this);
		// Passing this as listener routes every Alipay result to onAliResult.
		alipay = new AlipayUtil(this,
				"http://www.server.example/meishiappserver/services/rechargeailipaynotify");
		alipay.setOnAlipayListener(this);
		et_money.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String text = s.toString();
				if (text.contains(".")) {
					int index = text.indexOf(".");
					// Cuts the text to two decimals: for "12.345" the dot is at 2, 2+3=5 < 6, so
					// the text becomes "12.34". setText re-enters this watcher, but the shorter
					// text no longer passes the check.
					if (index + 3 < text.length()) {
						text = text.substring(0, index + 3);
						et_money.setText(text);
						// setText moves the cursor back to the start, so it is put at the end
						// again.
						et_money.setSelection(text.length());
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String money = et_money.getText().toString().trim();
				if (!money.isEmpty()) {
					double m;
					try {
						// Text that does not parse, such as ".", counts as 0 and leaves the button
						// disabled.
						m = Double.valueOf(money);
					} catch (NumberFormatException e) {
						m = 0;
					}
					if (m > 0) {
						btn_ok.setClickable(true);
						// The click listener is attached only here, so btn_ok does nothing until a
						// positive amount has been typed at least once.
						btn_ok.setOnClickListener(RechargeActivity.this);
						btn_ok.setTextColor(getResources().getColor(
								R.color.white));
					} else {
						btn_ok.setClickable(false);
						btn_ok.setTextColor(getResources().getColor(
								R.color.unreachable_color));
					}
					// A trailing dot is skipped so the user can keep typing decimals. Above
					// 1000000 the last character is dropped, e.g. "1000005" becomes "100000".
					if (!money.endsWith(".")) {
						if (m > 1000000) {
							et_money.setText(money.substring(0,
									money.length() - 1));
							et_money.setSelection(et_money.getText().toString()
									.length());
						}
					}
				} else {
					btn_ok.setClickable(false);
					btn_ok.setTextColor(getResources().getColor(
							R.color.unreachable_color));
				}
			}
		});
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.rentavan.meishikuaidian.WX_PAY");
		// Receives the WeChat outcome broadcast. The registration must be matched by the
		// unregister call in onDestroy.
		android.support.v4.content.LocalBroadcastManager.getInstance(this).registerReceiver(myReceiver, intentFilter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_weixin:
			payType = PAY_WX;
			rb_weixin.setChecked(true);
			rb_zhifubao.setChecked(false);
			break;
		case R.id.layout_zhifubao:
			payType = PAY_ZFB;
			rb_weixin.setChecked(false);
			rb_zhifubao.setChecked(true);
			break;
		case R.id.btn_ok:
			MobclickAgent.onEvent(this, "030");
			// The amount is read at click time, after the watcher has cleaned it.
			etmoney = et_money.getText().toString().trim();
			recharge();
			break;

		default:
			break;
		}
	}

	private void recharge() {
		money = Double.valueOf(etmoney);
		// The dialog is dismissed in onFinish, whatever the outcome of the request.
		progressDialog = ProgressDialog.show(this, "", "正在提交数据...");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("appId", MyAppData.userInfo.getId());
		params.put("money", money);
		params.put("operationType", payType);
		params.put("payInfoId", "1");
		HttpUtil.post("http://www.server.example/meishiappserver/services/AccountBalanceServer/recharge", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						// The reply "2" means no payment password is set and "0" means the server
						// is busy. Any other reply is treated as an order number.
						if ("2".equals(content)) {
							// 支付密码为空
							showNoPaypassDialog();
						} else if ("0".equals(content)) {
							// 服务器繁忙
							ToastUtil.showShort(RechargeActivity.this, "服务器繁忙~");
						} else {
							// This local shadows the orderNo field. A reply that fails to parse
							// leaves it at 0, so no payment is started and only the error toast
							// shows.
							long orderNo=0;
							try {
								orderNo = Long.valueOf(content);
							} catch (Exception e) {
								ToastUtil.showShort(RechargeActivity.this, "服务器异常~");
							}
							if (orderNo!=0) {
								// 支付类型 1为支付宝，2为微信支付
								if (payType == PAY_WX) {
									// 微信支付
									initWxpay(content);
								} else if (payType == PAY_ZFB) {
									// 支付宝
									initAlipay(content);
								}
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						ToastUtil.showShort(RechargeActivity.this, "服务器异常~");
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Runs after both success and failure, so the submit dialog never stays
						// open.
						progressDialog.dismiss();
					}
				});
	}

	/**
	 * @Description 初始化支付宝客户端
	 */
	private void initAlipay(String orderNo) {
		// 支付宝充值
		alipay.payAlipay("美食快点充值", "美食快点账户充值", money + "", orderNo);
	}
	
	/**
	 * @Description 微信支付
	 */
	private void initWxpay(String orderNo){
		// Both values are stored before the WeChat helper runs so that onResume and myReceiver can
		// use them later.
		wxDialogShow=true;
		this.orderNo=orderNo;
		// The dialog cannot be cancelled by the user and is passed to wxRecharge together with the
		// order number.
		wxDialog=ProgressDialog.show(this, "", "微信加载中...", true, false);
        WxPay wxPay=new WxPay(this);
        wxPay.wxRecharge(orderNo,wxDialog);
	}

	/**
	 * @Description 支付宝客户端返回的结果
	 */
	@Override
	public void onAliResult(PayResult payResult) {
		// 获得返回值
		String resultInfo = payResult.getResult();// 同步返回需要验证的信息
		String resultStatus = payResult.getResultStatus();
		// 判断resultStatus 为“9000”则代表支付成功
		if (TextUtils.equals(resultStatus, "9000")) {
			Toast.makeText(RechargeActivity.this, "充值成功", Toast.LENGTH_SHORT)
					.show();
			// RESULT_OK tells the caller that the balance has changed.
			RechargeActivity.this.setResult(RESULT_OK);
			RechargeActivity.this.finish();
		} else {
			// 判断resultStatus 为非"9000"则代表可能支付失败
			// "8000" ：代表支付结果还在等待确认，不提示
			if (TextUtils.equals(resultStatus, "8000")) {

			} else {

				Toast.makeText(RechargeActivity.this, "取消充值", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * @Description 没有设置支付密码的提示
	 */
	private void showNoPaypassDialog() {
		// The dialog cannot be dismissed from outside. "去设置" opens UpdatePaymentPassActivity
		// without finishing this screen, and "取消充值" only closes the dialog.
		new MyAlertDialog(RechargeActivity.this).builder()
				.setTitle("充值失败").setMsg("您尚未设置支付密码，不能完成充值~")
				.setCancelable(false)
				.setPositiveButton("去设置", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						RechargeActivity.this.startActivity(new Intent(
								RechargeActivity.this,
								UpdatePaymentPassActivity.class));
					}
				}).setNegativeButton("取消充值", null).show();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Unregisters the receiver registered in onCreate so it does not outlive the activity.
		android.support.v4.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiver);
	}

	private BroadcastReceiver myReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Status 1 queries the order as a recharge, then finishes. Status 2 is only logged and
			// status 3 shows an error. Any other value, including the default 0, only closes the
			// dialog.
			wxDialog.dismiss();
			int status=intent.getIntExtra("payStatus", 0);
			if(status==1){
				WxPay.wxOrderQuery(orderNo,WxPay.TYPE_RECHARGE);
				Toast.makeText(RechargeActivity.this, "充值成功", Toast.LENGTH_SHORT).show();
				RechargeActivity.this.finish();
			}else if(status==2){
				L.e("微信取消");
			}else if(status==3){
				ToastUtil.show(RechargeActivity.this, "微信调用异常");
			}
		}

	};
	@Override
	public void onResume() {
		super.onResume();
       // Returning from WeChat lands here; the flag is cleared so the dialog is dismissed only
       // once per payment attempt.
       if(wxDialogShow)
       {
	     wxDialogShow=false;
	     if(wxDialog!=null)
	    	 wxDialog.dismiss();
       }
	}

}
