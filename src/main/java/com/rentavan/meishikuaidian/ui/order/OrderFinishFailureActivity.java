/*
 * Shows an order whose payment did not go through, lists its items and totals, and gives the user
 * fifteen minutes to retry payment by account balance, Alipay or WeChat before the order is
 * cancelled. onCreate reads the order extras, fills the list from SimpleFoodData, starts the
 * countdown and registers a local receiver for WeChat results. The three radio buttons keep
 * payMethod in step, and the continue button picks the payment route from it in showPayDialog.
 * Each success path ends in toOrderFinishActivity, whose result this activity hands back to its
 * own caller, while cancel, back and timer expiry clear the stored item counts and finish with
 * RESULT_CANCELED.
 */
package com.rentavan.meishikuaidian.ui.order;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentavan.meishikuaidian.R;
import com.rentavan.meishikuaidian.adapter.OrderFinishAdapter;
import com.rentavan.meishikuaidian.alipay.AlipayUtil;
import com.rentavan.meishikuaidian.alipay.PayResult;
import com.rentavan.meishikuaidian.datas.MyAppData;
import com.rentavan.meishikuaidian.dialogs.MyAlertDialog;
import com.rentavan.meishikuaidian.dialogs.PaypassDialog;
import com.rentavan.meishikuaidian.model.eventbus.EventOrder;
import com.rentavan.meishikuaidian.simpledata.SimpleFoodData;
import com.rentavan.meishikuaidian.ui.BaseActivity;
import com.rentavan.meishikuaidian.ui.user.UpdatePaymentPassActivity;
import com.rentavan.meishikuaidian.utils.DataUtil;
import com.rentavan.meishikuaidian.utils.HttpUtil;
import com.rentavan.meishikuaidian.utils.JsonUtil;
import com.rentavan.meishikuaidian.utils.MD5Util;
import com.rentavan.meishikuaidian.utils.ToastUtil;
import com.rentavan.meishikuaidian.widgets.PayPasswordView;
import com.rentavan.meishikuaidian.wxapi.WxPay;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Also receives Alipay callbacks through onAliResult, because it passes itself as the listener
 * when it builds the AlipayUtil.
 */
public class OrderFinishFailureActivity extends BaseActivity implements View.OnClickListener, AlipayUtil.OnAlipayListener {

	/**
	 * Serves two roles: the result code for "order again" and the request code for
	 * OrderFinishActivity, which onActivityResult matches on.
	 */
	public static final int RESULT_ORDER_SUCCESS = 1;
	public static final int PAY_BY_ZFB = 2;
	public static final int PAY_BY_WX = 3;
	public static final int PAY_BY_MS = 4;
	/**
	 * Defaults to balance payment, which matches pay_ms being checked in onCreate; the radio
	 * listeners overwrite it.
	 */
	private int payMethod = PAY_BY_MS;

	TimeCount timeCount;
	String businessid;
	String businessname;
	String orderNumber;
	String tableInfo;

	/**
	 * Read once in onCreate and reused for the price label, the Alipay amount and the password
	 * dialog title.
	 */
	double totalPrice;

	private SimpleFoodData simpleFoodData;

	private AlipayUtil alipay;

	private TextView tv_pay_time;
	private TextView tv_tabName;

	private RadioButton pay_ms;
	private RadioButton pay_ali;
	private RadioButton pay_wx;
	private PaypassDialog mDialogWidget;
	private ProgressDialog payMsDialog;
	private Dialog psssErrorDoalog;

	ProgressDialog wxDialog;
	/**
	 * Set when a WeChat payment starts so that onResume can close the loading dialog once the user
	 * comes back from WeChat.
	 */
	private boolean wxShow = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_finish_failure);
		// The balance request is asynchronous; its reply only updates MyAppData.userInfo and
		// changes nothing on this screen.
		getMyBalance();

		businessid = getIntent().getStringExtra("businessid");
		businessname = getIntent().getStringExtra("businessname");
		orderNumber = getIntent().getStringExtra("orderNumber");
		tableInfo = getIntent().getStringExtra("tableInfo");

		simpleFoodData = new SimpleFoodData(getApplicationContext(), businessid);

		ListView orderFinishList = (ListView) findViewById(R.id.order_finish_list);
		// The header is added before setAdapter, since older Android releases reject addHeaderView
		// after an adapter is set.
		orderFinishList.addHeaderView(LayoutInflater.from(this).inflate(R.layout.order_finish_failure_header, null));
		orderFinishList.setAdapter(new OrderFinishAdapter(this, simpleFoodData));
		tv_pay_time = (TextView) findViewById(R.id.tv_pay_time);
		// 15 * 60 * 1000 = 900000 ms, ticking every 1000 ms; each tick rewrites the countdown
		// label, and expiry cancels the order.
		timeCount = new TimeCount(15 * 60 * 1000, 1000);
		timeCount.start();
		tv_tabName = (TextView) findViewById(R.id.tv_tabname);
		tv_tabName.setText(tableInfo == null ? "" : tableInfo);
		TextView textHintOrderFinish = (TextView) findViewById(R.id.text_hint_order_finish);
		TextView finishTime = (TextView) findViewById(R.id.text_finish_time);
		TextView finishId = (TextView) findViewById(R.id.text_finish_uid);
		TextView foodNum = (TextView) findViewById(R.id.text_total_num_finish);
		TextView foodPrice = (TextView) findViewById(R.id.text_total_price_finish);
		TextView payContinue = (TextView) findViewById(R.id.btn_pay_continue);
		payContinue.setOnClickListener(this);

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",
				Locale.SIMPLIFIED_CHINESE);
		// The time shown is when this screen opened, not a value from the order.
		finishTime.setText(sdf.format(new Date().getTime()));

		totalPrice = simpleFoodData.getTotalPrice();
		foodPrice.setText("￥" + DataUtil.double2decimal(totalPrice));
		foodNum.setText(simpleFoodData.getCount() + "");
		finishId.setText(orderNumber);

		findViewById(R.id.order_cancel).setOnClickListener(this);
		findViewById(R.id.btn_order_again).setOnClickListener(this);

		alipay = new AlipayUtil(this, "http://www.server.example/meishiappserver/services/ailipaynotify", this);

		pay_ms = (RadioButton)findViewById(R.id.check_pay_ms);
		pay_ali = (RadioButton) findViewById(R.id.check_pay_ali);
		pay_wx = (RadioButton) findViewById(R.id.check_pay_wx);
		RelativeLayout payMsContain = (RelativeLayout) findViewById(R.id.rl_pay_ms);
		RelativeLayout payAliContain = (RelativeLayout) findViewById(R.id.rl_pay_ali);
		RelativeLayout payWxContain = (RelativeLayout) findViewById(R.id.rl_pay_wx);
		payMsContain.setOnClickListener(this);
		payAliContain.setOnClickListener(this);
		payWxContain.setOnClickListener(this);
		
		// Checked before any listener is attached, so no callback fires here and payMethod keeps
		// its PAY_BY_MS default.
		pay_ms.setChecked(true);
		// Each listener acts only on becoming checked; unchecking the other two buttons calls
		// their listeners with false, which do nothing, so the updates don't loop.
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

		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.rentavan.meishikuaidian.WX_PAY");
		// Registered here and unregistered in onDestroy, so WeChat results reach this screen only
		// while it exists.
		LocalBroadcastManager.getInstance(this).registerReceiver(myReceiver, myIntentFilter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_cancel:
			MobclickAgent.onEvent(this, "023");
			// Clears the locally stored item counts before asking the server to cancel the order.
			simpleFoodData.clearNumToStore();
			payCancle();
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.btn_order_again:
			MobclickAgent.onEvent(this, "024");
			// Unlike cancel, this keeps the stored item counts, so the caller can place the order
			// again from them.
			payCancle();
			setResult(RESULT_ORDER_SUCCESS);
			finish();
			break;
		case R.id.btn_pay_continue:
			MobclickAgent.onEvent(this, "025");
			showPayDialog();
			break;
		case R.id.rl_pay_ms:
			pay_ms.setChecked(true);
			break;
		case R.id.rl_pay_ali:
			pay_ali.setChecked(true);
			break;
		case R.id.rl_pay_wx:
			pay_wx.setChecked(true);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		MobclickAgent.onEvent(this, "023");
		// Back posts the order event directly and finishes, without calling payCancle.
		EventBus.getDefault().post(new EventOrder(orderNumber));
		simpleFoodData.clearNumToStore();
		setResult(RESULT_CANCELED);
		finish();
		super.onBackPressed();
	}

	private void showPayDialog() {
		if(payMethod == PAY_BY_MS){
			// Balance payment needs a payment password; with none set, the user is sent to set one
			// instead.
			if(!MyAppData.userInfo.isPayPasswordNull()){
				showPaypassDialog();
			}else{
				showPayPasswordNullDialogg();
			}
		}else if (payMethod == PAY_BY_ZFB) {
			try {
				// The amount is the double turned into a string, so 12.5 is sent as "12.5"; any
				// exception from the call is treated as Alipay being unavailable.
				alipay.payAlipay("美食快点在线点餐", AlipayUtil.getOrderBody(businessid, businessname), totalPrice + "",
						orderNumber);
			} catch (Exception e) {
				ToastUtil.showShort(this, "没有检测到支付宝，请使用其他方式支付");
			}
		} else if (payMethod == PAY_BY_WX) {
			wxShow = true;
			// Indeterminate and not cancelable; it is closed by the receiver or by onResume.
			wxDialog = ProgressDialog.show(this, "", "微信加载中...", true, false);
			WxPay wxPay = new WxPay(this);
			wxPay.wxPayToServer(orderNumber, wxDialog);
		}
	}

	private void showPaypassDialog() {
		mDialogWidget = new PaypassDialog(this, getDecorViewDialog());

		mDialogWidget.show();
	}

	protected View getDecorViewDialog() {

		// The title joins totalPrice as a raw double, so 30.0 shows as 30.0; both callbacks close
		// the dialog and drop the reference before acting.
		return PayPasswordView.getInstance("支付" + totalPrice + "元", this, new PayPasswordView.OnPayListener() {

			@Override
			public void onSurePay(String password) {
				mDialogWidget.dismiss();
				mDialogWidget = null;
				payByMeishi(password);
			}

			@Override
			public void onCancelPay() {
				mDialogWidget.dismiss();
				mDialogWidget = null;
			}
		}).getView();
	}
	
	private void showPassErrorDialog(){
		// Offered after a wrong password: one button reopens the password dialog, the other opens
		// the screen for setting a new payment password.
		psssErrorDoalog = new Dialog(this, R.style.dialog);
		psssErrorDoalog.setContentView(R.layout.dialog_paymentpass_error);
		psssErrorDoalog.setCanceledOnTouchOutside(false);
		psssErrorDoalog.show();
		
		psssErrorDoalog.findViewById(R.id.tv_again).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				psssErrorDoalog.dismiss();
				psssErrorDoalog = null;
				showPaypassDialog();
			}
		});
		
		psssErrorDoalog.findViewById(R.id.tv_forget).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				psssErrorDoalog.dismiss();
				startActivity(new Intent(OrderFinishFailureActivity.this, UpdatePaymentPassActivity.class));
				
			}
		});
		
	}

	private void payByMeishi(String payPassword) {
		payMsDialog =  ProgressDialog.show(this, "请稍后", "正在完成支付...", false, false);

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("orderNo", orderNumber);
		params.put("appId", MyAppData.userInfo.getId());
		// Only the MD5 hash of the entered password is sent.
		params.put("payPassWord", MD5Util.MD5(payPassword));

		HttpUtil.post("https://www.server.example/meishiappserver/services/AccountBalanceServer/payMeshi", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				// Server replies: 1 paid, 2 wrong password, 3 balance too low, 4 cannot pay
				if ("2".equals(content)) {
					showPassErrorDialog();
				} else if ("3".equals(content)) {
					ToastUtil.showShort(OrderFinishFailureActivity.this, "账户余额不足");
				} else if ("4".equals(content)) {
					ToastUtil.showShort(OrderFinishFailureActivity.this, "无法支付");
				} else if ("1".equals(content)) {
					toOrderFinishActivity();
				} else {
					ToastUtil.showShort(OrderFinishFailureActivity.this, "服务器繁忙");
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish runs after both success and failure, so the progress dialog always
				// closes.
				payMsDialog.dismiss();
				payMsDialog = null;
			}
		});
	}
	
	private void showPayPasswordNullDialogg(){
		new MyAlertDialog(this).builder().setCancelable(false).setTitle("支付提示").setMsg("您需要设置支付密码才能完成支付").setNegativeButton("取消", null)
		.setPositiveButton("去设置", new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				startActivity(new Intent(OrderFinishFailureActivity.this, UpdatePaymentPassActivity.class));
			}
		}).show();
	}

	private void getMyBalance() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("appId", MyAppData.userInfo.getId());
		HttpUtil.post("https://www.server.example/meishiappserver/services/UserAccountInfoServer/getMyAccountBalanceByAppId", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				@SuppressWarnings("unchecked")
				Map<String, Object> map = JsonUtil.JsonKeyMaps(content);
				// Updates the balance only for a non-empty reply, casting the value to Double.
				if (map != null && map.size() > 0) {
					MyAppData.userInfo.setAccountBalance((Double) map.get("accountBalance"));
				}
			}
		});
	}

	/**
	 * Puts the raw response body into the table label as it is.
	 */
	private void getTableNameById() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("orderNum", orderNumber);
		HttpUtil.post("http://www.server.example/meishiappserver/services/FoodInfoServer/getTableNameById", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				tv_tabName.setText(content);
			}
		});
	}

	@Override
	public void onAliResult(PayResult payResult) {
		/**
		 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
		 */
		String resultInfo = payResult.getResult();// 同步返回需要验证的信息
		String resultStatus = payResult.getResultStatus();
		// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
		if (TextUtils.equals(resultStatus, "9000")) {
			toOrderFinishActivity();
		} else {
			// 判断resultStatus 为非“9000”则代表可能支付失败
			// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
			if (TextUtils.equals(resultStatus, "8000")) {
				Toast.makeText(OrderFinishFailureActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

			} else {
				// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
			}
		}
	}

	/**
	 * Counts down the payment window, showing time left and giving up on the order at zero.
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Same steps as the cancel button, except that no analytics event is sent.
			simpleFoodData.clearNumToStore();
			payCancle();
			setResult(RESULT_CANCELED);
			finish();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			tv_pay_time.setText(Html.fromHtml(getTimeMis(millisUntilFinished)));
		}

	}

	private String getTimeMis(long time) {
		// Worked example: 125400 ms becomes 125 s, so min = 2 and sec = 5, padded to "05", giving
		// 2分05秒.
		time = time / 1000;
		int min = (int) (time / 60);
		int sec = (int) (time % 60);
		String strSec = sec + "";
		if (sec < 10)
			strSec = "0" + strSec;
		// Returns HTML so onTick can color the numbers through Html.fromHtml.
		return "<font color='#EA4B23'>" + min + "</font>分<font color='#EA4B23'>" + strSec
				+ "</font>秒内您可选择继续支付";
	}

	private void toOrderFinishActivity() {
		// The timer is stopped first so its expiry can't cancel an order that has just been paid
		// while the next screen is open.
		timeCount.cancel();
		Toast.makeText(OrderFinishFailureActivity.this, "交易成功", Toast.LENGTH_SHORT).show();

		Intent intent = new Intent(OrderFinishFailureActivity.this, OrderFinishActivity.class);
		intent.putExtra("businessid", businessid);
		intent.putExtra("orderNumber", orderNumber);
		intent.putExtra("tableInfo", tableInfo);
		// Started for a result so onActivityResult can pass the finished screen's outcome back.
		startActivityForResult(intent, RESULT_ORDER_SUCCESS);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards whatever result code OrderFinishActivity set, then closes this screen too.
		if (requestCode == RESULT_ORDER_SUCCESS) {
			setResult(resultCode);
			finish();
		}
	}

	private void payCancle() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("orderNo", orderNumber);

		// The order event is posted only after the server replies successfully, not when the
		// request is sent.
		HttpUtil.post("http://www.server.example/meishiappserver/services/OrderInfoServer/cancelOrderById", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				EventBus.getDefault().post(new EventOrder(orderNumber));
			}
		});
	}

	private BroadcastReceiver myReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (wxDialog != null) {
				wxDialog.dismiss();
			}
			// A missing extra reads as 0; only status 1 counts as paid, which sends an order query
			// and moves to the finished screen.
			int stauts = intent.getIntExtra("payStatus", 0);

			if (stauts == 1) {
				WxPay.wxOrderQuery(orderNumber, WxPay.TYPE_PAY);
				toOrderFinishActivity();
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Runs once per WeChat attempt: the flag is cleared before the dialog is closed.
		if (wxShow) {
			wxShow = false;
			if (wxDialog != null) {
				wxDialog.dismiss();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the timer keeps it from calling finish on a screen that is already destroyed.
		timeCount.cancel();
		// Any exception from unregistering is caught and ignored.
		try {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiver);
		} catch (Exception e) {
		}
	}
}
