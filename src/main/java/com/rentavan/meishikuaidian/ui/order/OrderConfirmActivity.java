/*
 * Shows the cart of one business for review, lets the user pick one of three payment methods,
 * submits the order to the server and then runs the chosen payment, opening a success or failure
 * screen. A pay tap checks login, placeAnOrder validates the cart and builds JSON, and addFoodInfo
 * posts it and stores the returned order number. showPayDialog then branches on payMethod: a
 * password dialog leading to payByMeishi, AlipayUtil reporting back through onAliResult, or WxPay
 * whose result arrives as a local broadcast or is inferred in onResume. payMethod, totalPrice,
 * orderNumber and tableInfo are shared by all these steps, and both result screens report back
 * through REQUEST_ORDERFINISH.
 */
package com.rentavan.meishikuaidian.ui.order;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentavan.meishikuaidian.R;
import com.rentavan.meishikuaidian.adapter.OrderConfirmAdapter;
import com.rentavan.meishikuaidian.alipay.AlipayUtil;
import com.rentavan.meishikuaidian.alipay.PayResult;
import com.rentavan.meishikuaidian.datas.MyAppData;
import com.rentavan.meishikuaidian.dialogs.MyAlertDialog;
import com.rentavan.meishikuaidian.dialogs.PaypassDialog;
import com.rentavan.meishikuaidian.inter.ListSubject;
import com.rentavan.meishikuaidian.inter.PriceSubscribe;
import com.rentavan.meishikuaidian.simpledata.SimpleFoodData;
import com.rentavan.meishikuaidian.ui.BaseActivity;
import com.rentavan.meishikuaidian.ui.LoginActivity;
import com.rentavan.meishikuaidian.ui.user.UpdatePaymentPassActivity;
import com.rentavan.meishikuaidian.utils.DataUtil;
import com.rentavan.meishikuaidian.utils.HttpUtil;
import com.rentavan.meishikuaidian.utils.JsonUtil;
import com.rentavan.meishikuaidian.utils.MD5Util;
import com.rentavan.meishikuaidian.utils.ToastUtil;
import com.rentavan.meishikuaidian.widgets.PayPasswordView;
import com.rentavan.meishikuaidian.wxapi.WxPay;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 订单确认界面(点餐结束，确认支付界面)
 */
public class OrderConfirmActivity extends BaseActivity implements PriceSubscribe,
		View.OnClickListener, AlipayUtil.OnAlipayListener {

	/**
	 * REQUEST_ORDERFINISH is used for both the success and the failure screen, so onActivityResult
	 * treats their results alike.
	 */
	public static final int REQUEST_LOGIN = 1;
	public static final int REQUEST_ORDERFINISH = 2;
	public static final int REQUEST_REMARK = 3; // 请求备注信息
	/**
	 * These values go to the server as the payMethod string in the order JSON, e.g. "4" for the
	 * default in-app balance payment.
	 */
	public static final int PAY_BY_ZFB = 2;
	public static final int PAY_BY_WX = 3;
	public static final int PAY_BY_MS = 4;

	private String businessid;
	private String businessname;
	private String seat_id;
	private SimpleFoodData simpleFoodData;
	/**
	 * Matches pay_ms being checked in onCreate and changes only through the radio listeners.
	 */
	private int payMethod = PAY_BY_MS;
	/**
	 * Starts from SimpleFoodData and is replaced by updatePrice; it is the amount sent with the
	 * order, shown in the password prompt and passed to Alipay.
	 */
	private Double totalPrice = 0.00;
	private TextView price;
	private RadioButton pay_ali;
	private RadioButton pay_wx;
	private RadioButton pay_ms;
	/**
	 * Shared with the adapter; this activity registers on it so it can receive new totals through
	 * updatePrice.
	 */
	private ListSubject listSubject = new ListSubject();
	private String orderRemarks = "";
	/**
	 * Stays empty until addFoodInfo parses a server reply; every payment request and both result
	 * screens use it.
	 */
	private String orderNumber = "";
	private String tableInfo = "";
	private EditText et_remarks;

	private ProgressDialog progressDialog;
	private ProgressDialog wxDialog;
	private ProgressDialog payMsDialog;
	private AlipayUtil alipay;
	private PaypassDialog mDialogWidget;
	private Dialog psssErrorDoalog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_confirm);

		businessid = getIntent().getStringExtra("businessid");
		seat_id = getIntent().getStringExtra("seat_id");
		businessname = getIntent().getStringExtra("businessname");

		// The cart is kept per businessid; its stored total seeds totalPrice before any list
		// change.
		simpleFoodData = new SimpleFoodData(getApplicationContext(), businessid);
		totalPrice = simpleFoodData.getTotalPrice();

		// Registered before the adapter is built, so price updates from the list already reach
		// updatePrice.
		listSubject.register(this);
		// 初始化View
		price = (TextView) findViewById(R.id.text_order_total_price);
		ImageButton back = (ImageButton) findViewById(R.id.btn_order_conf_back);
		TextView pay = (TextView) findViewById(R.id.btn_pay_now);
		back.setOnClickListener(this);
		pay.setOnClickListener(this);

		ListView orderConfList = (ListView) findViewById(R.id.order_conf_list);
		View header = LayoutInflater.from(this).inflate(R.layout.order_conf_header, null);
		orderConfList.addHeaderView(header);
		OrderConfirmAdapter adapter = new OrderConfirmAdapter(getApplicationContext(),
				simpleFoodData, listSubject);
		orderConfList.setAdapter(adapter);

		RelativeLayout payMsContain = (RelativeLayout) findViewById(R.id.rl_pay_ms);
		RelativeLayout payAliContain = (RelativeLayout) findViewById(R.id.rl_pay_ali);
		RelativeLayout useWxContain = (RelativeLayout) findViewById(R.id.rl_pay_wx);
		et_remarks = (EditText) findViewById(R.id.et_remarks);
		payMsContain.setOnClickListener(this);
		payAliContain.setOnClickListener(this);
		useWxContain.setOnClickListener(this);

		alipay = new AlipayUtil(this);
		alipay.setOnAlipayListener(this);
		// Alipay's asynchronous payment notice goes to this server endpoint, not to the app.
		alipay.setNotifyUrl("http://www.ordering-server.example/meishiappserver/services/ailipaynotify");

		// Formatted through DataUtil here, while updatePrice writes the raw Double, e.g. 12.5
		// shows as "12.5".
		price.setText(DataUtil.double2decimal(totalPrice));

		pay_ms = (RadioButton) findViewById(R.id.check_pay_ms);
		pay_ali = (RadioButton) findViewById(R.id.check_pay_ali);
		pay_wx = (RadioButton) findViewById(R.id.check_pay_wx);

		// Checked before any listener is attached, so nothing fires; payMethod already holds
		// PAY_BY_MS.
		pay_ms.setChecked(true);
		// Each listener acts only on becoming checked and unchecks the other two; their listeners
		// then see false and do nothing, so the calls do not loop.
		pay_ms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					pay_ali.setChecked(false);
					pay_wx.setChecked(false);
					payMethod = PAY_BY_MS;
				}
			}
		});
		pay_ali.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					pay_ms.setChecked(false);
					pay_wx.setChecked(false);
					payMethod = PAY_BY_ZFB;
				}
			}
		});
		pay_wx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					pay_ms.setChecked(false);
					pay_ali.setChecked(false);
					payMethod = PAY_BY_WX;

				}
			}
		});

		// The WX_PAY action carries the WeChat result to myReceiver; it is unregistered in
		// toOrderFinishFailure and onDestroy.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.rentavan.meishikuaidian.WX_PAY");
		// 注册广播
		LocalBroadcastManager.getInstance(this).registerReceiver(myReceiver, myIntentFilter);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_order_conf_back:
			onBackPressed();
			break;
		case R.id.btn_pay_now:
			MobclickAgent.onEvent(this, "022");
			// A null userInfo means no login; after LoginActivity returns, onActivityResult does
			// nothing, so the user has to tap pay again.
			if (MyAppData.userInfo == null) {
				ToastUtil.showShort(this, R.string.no_login);
				Intent intent = new Intent(this, LoginActivity.class);
				startActivityForResult(intent, REQUEST_LOGIN);
			} else {
				placeAnOrder();
			}
			break;
		// Tapping a row checks its radio button, which fires the matching listener and sets
		// payMethod.
		case R.id.rl_pay_ms:
			pay_ms.setChecked(true);
			break;
		case R.id.rl_pay_ali:

			pay_ali.setChecked(true);
			break;
		case R.id.rl_pay_wx:

			pay_wx.setChecked(true);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_CANCELED from a result screen is passed up as RESULT_CANCELED, and result 1 is
		// passed up as 1, the same code onBackPressed sets.
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_LOGIN) {
			// 登陆成功
		} else if (resultCode == Activity.RESULT_CANCELED && requestCode == REQUEST_ORDERFINISH) {
			// 点餐结束，回主页面
			setResult(Activity.RESULT_CANCELED);
			finish();
		} else if (resultCode == 1 && requestCode == REQUEST_ORDERFINISH) {
			// 继续订餐
			setResult(1);
			finish();
		}

	}

	@Override
	public void onBackPressed() {
		// Saves the cart before leaving so the selection can be restored later for this
		// businessid.
		simpleFoodData.storeInfo();
		setResult(1);
		finish();
	}

	@Override
	public void updatePrice(Double price) {
		// Updating the field makes the next order and payment prompt use the new total.
		totalPrice = price;

		this.price.setText(""+price);
	}




	// 下单
	@SuppressWarnings("unchecked")
	public void placeAnOrder() {

		// Balance payment needs a payment password; without one the user only gets the setup
		// prompt and nothing is saved or sent. Alipay and WeChat skip this check.
		if (payMethod == PAY_BY_MS && MyAppData.userInfo.isPayPasswordNull()) {
			showPayPasswordNullDialogg();
		} else {
			// 存储临时数据
			simpleFoodData.storeInfo();
			ArrayList<Map<String, Object>> list = simpleFoodData.getCheckFood(this, businessid);
			// An empty selection or a zero total stops here with a toast, and no request is made.
			if (list.size() == 0) {
				ToastUtil.showShort(this, "请至少选择一样菜品");
				return;
			} else if (totalPrice == 0d) {
				ToastUtil.showShort(this, "选取的菜品总价不能为0");
				return;
			}

			orderRemarks = et_remarks.getText().toString().trim();
			Map<String, Object> map = new HashMap<>();
			map.put("cloudId", businessid);
			map.put("appUserId", MyAppData.userInfo.getId());
			map.put("seatId", seat_id);
			// payMethod is sent as a string, while totalPrice and the food list keep their JSON
			// types.
			map.put("payMethod", payMethod + "");
			map.put("totalPrice", totalPrice);
			map.put("foodInfo", list);
			map.put("orderRemarks", orderRemarks);

			// Gson turns the map into one JSON object; HashMap does not fix the key order.
			String params = new Gson().toJson(map);
			addFoodInfo(params);
		}
	}

	private void addFoodInfo(String params) {
		// The dialog is not cancelable, which blocks a second submit until onFinish dismisses it.
		progressDialog = ProgressDialog
				.show(this, "", "正在提交订单...", false, false);

		String url = "http://www.ordering-server.example/meishiappserver/services/FoodInfoServer/AddFoodInfo";
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);

				// The offline reply is plain text, so it is compared before any JSON parsing.
				if ("商家离线".equals(response)) {
					ToastUtil.showShort(OrderConfirmActivity.this, "当前商家离线状态，无法完成下单");
				} else {

					// If orderNum is missing, String.valueOf gives "null"; if the map is empty,
					// orderNumber keeps its old value, "" at first. Either way Long.valueOf
					// throws, tempOrderNo stays 0 and the failure toast is shown.
					Map<String, Object> map = JsonUtil.JsonKeyMaps(response);
					if(map!= null && map.size()>0){
						orderNumber = String.valueOf(map.get("orderNum"));
						tableInfo = map.get("tableInfo") == null ? "" : map.get("tableInfo").toString();
					}


					long tempOrderNo = 0;
					try {
						tempOrderNo = Long.valueOf(orderNumber);
					} catch (Exception e) {
					}

					// Payment starts only for a non-zero numeric order number.
					if (tempOrderNo != 0) {
						showPayDialog();
					} else {
						ToastUtil.showShort(OrderConfirmActivity.this, "服务器异常，下单失败");
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				ToastUtil.showShort(OrderConfirmActivity.this, R.string.net_error);
			}

			@Override
			public void onFinish() {
				// onFinish runs after both success and failure, so the dialog is cleared either
				// way.
				super.onFinish();
				progressDialog.dismiss();
				progressDialog = null;
			}
		});
	}

	// 订单确认并去支付
	private void showPayDialog() {

		// 根据选择的不同支付方式
		if (payMethod == PAY_BY_MS) { // 用户选择米食支付
			// Nothing is charged here; payment starts only when onSurePay supplies the password.
			showPaypassDialog();
		} else if (payMethod == PAY_BY_ZFB) { // 用户选择支付宝
			try {
				// The amount is the plain Double text, e.g. 25.0 becomes "25.0"; any exception
				// from the call is shown as Alipay not being found.
				alipay.payAlipay("美食快点在线点餐", AlipayUtil.getOrderBody(businessid, businessname),
						"" + totalPrice, orderNumber);
			} catch (Exception e) {
				ToastUtil.showShort(this, "没有检测到支付宝，请使用其他方式支付");
			}
		} else if (payMethod == PAY_BY_WX) { // 用户选择微信支付
			// Set before leaving for WeChat so onResume can tell that the app came back from the
			// payment attempt.
			wxShow = true;
			wxDialog = ProgressDialog.show(OrderConfirmActivity.this, "", "微信加载中...", true, false);
			WxPay wxPay = new WxPay(OrderConfirmActivity.this);
			// wxDialog is handed to WxPay and is also dismissed by myReceiver and onResume.
			wxPay.wxPayToServer(orderNumber, wxDialog);
		}
	}

	/**
	 * Read and cleared by showPayDialog, onResume and myReceiver; only a true value makes onResume
	 * open the failure screen.
	 */
	boolean wxShow = false;

	@Override
	public void onResume() {
		super.onResume();
		// If the activity resumes while wxShow is still true, meaning myReceiver has not cleared
		// it, the WeChat payment is treated as failed.
		if (wxShow) {
			wxShow = false;
			if (wxDialog != null) {
				wxDialog.dismiss();
			}
			toOrderFinishFailure();
		}
	}

	@Override
	public void onAliResult(PayResult payResult) {
		String resultStatus = payResult.getResultStatus();


		// "9000" opens the success screen and "8000" only shows a toast, leaving the user on this
		// screen; any other status opens the failure screen.
		if (TextUtils.equals(resultStatus, "9000")) {
			toOrderFinishActivity();
		} else if (TextUtils.equals(resultStatus, "8000")) {
			Toast.makeText(this, "支付结果确认中", Toast.LENGTH_SHORT).show();
		} else {
			toOrderFinishFailure();
		}
	}

	private void paySuccess() {

		Map<String, Object> map = new HashMap<>();
		map.put("orderNo", orderNumber);

		String url = "http://www.ordering-server.example/meishiappserver/services/OrderInfoServer/OrderPay";
		HttpUtil.post(url, map, null);
	}

	private void payCancle() {
		Toast.makeText(this, "订单已取消", Toast.LENGTH_SHORT).show();

		Map<String, Object> map = new HashMap<>();
		map.put("orderNo", orderNumber);

		String url = "http://www.ordering-server.example/meishiappserver/services/OrderInfoServer/cancelOrderById";
		HttpUtil.post(url, map, null);
	}

	private void showPaypassDialog() {
		// A new dialog and view are built on each call, including retries from the password error
		// dialog.
		mDialogWidget = new PaypassDialog(this, getDecorViewDialog());
		mDialogWidget.show();
	}

	protected View getDecorViewDialog() {
		// The title embeds the raw total, e.g. 25.0 gives "支付25.0元".
		return PayPasswordView.getInstance("支付" + totalPrice + "元", this,
				new PayPasswordView.OnPayListener() {
					@Override
					public void onSurePay(String strPass) {
						// The dialog is closed before the network call; cancelling instead goes
						// straight to the failure screen.
						mDialogWidget.dismiss();
						mDialogWidget = null;
						payByMeishi(strPass);
					}

					@Override
					public void onCancelPay() {
						toOrderFinishFailure();
						mDialogWidget.dismiss();
						mDialogWidget = null;
					}
				}).getView();
	}

	private void showPassErrorDialog() {
		// The user cannot dismiss this dialog: "again" closes it and reopens the password dialog
		// for the same order, while "forget" opens password setup and leaves it showing.
		psssErrorDoalog = new Dialog(this, R.style.dialog);
		psssErrorDoalog.setContentView(R.layout.dialog_paymentpass_error);
		psssErrorDoalog.setCanceledOnTouchOutside(false);
		psssErrorDoalog.setCancelable(false);
		psssErrorDoalog.show();
		psssErrorDoalog.findViewById(R.id.tv_again).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						psssErrorDoalog.dismiss();
						psssErrorDoalog = null;
						showPaypassDialog();
					}
				});

		psssErrorDoalog.findViewById(R.id.tv_forget).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(OrderConfirmActivity.this,
								UpdatePaymentPassActivity.class));
					}
				});
	}

	//米食支付
	private void payByMeishi(String password) {
		payMsDialog = ProgressDialog.show(OrderConfirmActivity.this,
				"", "正在完成支付...", false, false);

		Map<String, Object> map = new HashMap<>();
		map.put("orderNo", orderNumber);
		map.put("appId", MyAppData.userInfo.getId());
		// Only the MD5Util hash of the password is put in the request.
		map.put("payPassWord", MD5Util.MD5(password));

		String url = "https://www.ordering-server.example/meishiappserver/services/AccountBalanceServer/payMeshi";
		HttpUtil.post(url, map, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				// "1" opens the success screen, "2" offers a password retry, and "3" shows a toast
				// then the failure screen. "4" only shows a toast and leaves the user here; any
				// other reply shows the busy toast.
				if("2".equals(response)){
					showPassErrorDialog();
				}else if("3".equals(response)){
					ToastUtil.showShort(OrderConfirmActivity.this,"账户余额不足");
					toOrderFinishFailure();
				}else if("4".equals(response)){
					ToastUtil.showShort(OrderConfirmActivity.this, "无法支付");
				}else if("1".equals(response)){
					toOrderFinishActivity();
				}else{
					ToastUtil.showShort(OrderConfirmActivity.this, "服务器繁忙");
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				ToastUtil.showShort(OrderConfirmActivity.this, R.string.net_error);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				payMsDialog.dismiss();
				payMsDialog = null;
			}
		});
	}

	// 点餐结束界面 (支付成功)
	private void toOrderFinishActivity() {

		Toast.makeText(this, "交易成功", Toast.LENGTH_SHORT).show();

		// Both result screens use REQUEST_ORDERFINISH, so onActivityResult forwards whatever they
		// return.
		Intent intent = new Intent(this, OrderFinishActivity.class);
		intent.putExtra("businessid", businessid);
		intent.putExtra("orderNumber", orderNumber);
		intent.putExtra("tableInfo", tableInfo);
		startActivityForResult(intent, REQUEST_ORDERFINISH);
	}

	// 下单结束界面 (支付失败)
	private void toOrderFinishFailure() {
		// Stops further WeChat broadcasts; the catch discards any exception so the failure screen
		// still opens.
		try {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiver);
		} catch (Exception e) {
		}
		Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
		Intent intent = new Intent(this, OrderFinishFailureActivity.class);
		intent.putExtra("businessid", businessid);
		intent.putExtra("businessname", businessname);
		intent.putExtra("orderNumber", orderNumber);
		intent.putExtra("tableInfo", tableInfo);
		startActivityForResult(intent, REQUEST_ORDERFINISH);
	}

	/**
	 * 未设置支付密码提示
	 **/

	private void showPayPasswordNullDialogg() {
		// The dialog cannot be dismissed without a choice; "取消" does nothing more, and "去设置" opens
		// password setup. No order is sent either way.
		new MyAlertDialog(this).builder().setCancelable(false).setTitle("支付提示")
				.setMsg("您需要设置支付密码才能完成支付").setNegativeButton("取消", null)
				.setPositiveButton("去设置", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(OrderConfirmActivity.this,
								UpdatePaymentPassActivity.class));
					}
				}).show();
	}

	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (wxDialog != null)
				wxDialog.dismiss();

			// A missing extra gives 0, which matches neither branch, so only the progress dialog
			// closes. Clearing wxShow in the branches keeps onResume from opening the failure
			// screen a second time.
			int payStatus = intent.getIntExtra("payStatus", 0);
			if (payStatus == 1) {
				wxShow = false;
				// The server query for the order is started before the success screen opens.
				WxPay.wxOrderQuery(orderNumber, WxPay.TYPE_PAY);
				toOrderFinishActivity();
			} else if (payStatus == 2) {
				wxShow = false;
				toOrderFinishFailure();
			}
		}
	};

	@Override
	protected void onDestroy() {
		// The receiver may already be gone after toOrderFinishFailure; the catch discards any
		// exception from unregistering it again.
		super.onDestroy();
		try {
			// 注销广播
			LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiver);
		} catch (Exception e) {
		}
	}
}
