/*
 * Shows one order passed in the "orderInfo" extra and lets the user act on it according to its pay
 * status: "0" unpaid, "1" paid, "2" cancelled, "3" abnormal. For unpaid orders it fetches the
 * remaining payment time from the server and runs a countdown; when the countdown ends, the order
 * is marked cancelled locally. Payment goes through PayContinueDialog, whose callbacks onSuccess
 * and onFaild land here. WeChat results also arrive as a local broadcast, which this class
 * registers in onCreate and unregisters in onDestroy. The order's food items are loaded into the
 * list separately. On leaving, the possibly updated orderModel is returned to the caller with
 * RESULT_ORDER_INFO.
 */
package com.rentavan.meishikuaidian.ui;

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
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentavan.meishikuaidian.R;
import com.rentavan.meishikuaidian.adapter.OrderFoodListAdapter;
import com.rentavan.meishikuaidian.alipay.AlipayUtil;
import com.rentavan.meishikuaidian.dialogs.PayContinueDialog;
import com.rentavan.meishikuaidian.model.FoodModel;
import com.rentavan.meishikuaidian.model.UserOrderModel;
import com.rentavan.meishikuaidian.qrcode.ui.MipcaActivityCapture;
import com.rentavan.meishikuaidian.ui.order.PayContinueFinishActivity;
import com.rentavan.meishikuaidian.utils.DataUtil;
import com.rentavan.meishikuaidian.utils.DateTimeUtil;
import com.rentavan.meishikuaidian.utils.HttpUtil;
import com.rentavan.meishikuaidian.utils.JsonUtil;
import com.rentavan.meishikuaidian.utils.ToastUtil;
import com.rentavan.meishikuaidian.wxapi.WxPay;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderInfoActivity extends MyRigthCloseActivity implements
		View.OnClickListener, PayContinueDialog.OnPayStatusListener {

	private TextView tv_business_name;
	private TextView tv_table_type;
	private TextView tv_order_status;
	private TextView tv_order_no;
	private TextView tv_order_time;
	private TextView tv_order_count;
	private TextView tv_order_price;
	private ListView lv_order_list;
	private RelativeLayout layout_order;
	private Button btn_order;
	private UserOrderModel orderModel;
	private List<FoodModel> list = new ArrayList<FoodModel>();
	private OrderFoodListAdapter adapter;
	PayContinueDialog dialog;
	private TimeCount timeCount;
	private TextView tv_count_time;
	/**
	 * Handles the WeChat pay broadcast: it always closes the dialog's WeChat view, and only
	 * payStatus 1 counts as paid; any other value, or a missing one, is ignored.
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (dialog != null) {
				dialog.wxDialogDismiss();
			}

			int status = intent.getIntExtra("payStatus", 0);
			if (status == 1) {
				onSuccess(PayContinueDialog.PAY_BY_WX);
				// After updating the UI, this asks the pay module to query the order so the server
				// side can confirm the payment.
				WxPay.wxOrderQuery(orderModel.getOrderNum(), WxPay.TYPE_PAY);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_info);
		orderModel = (UserOrderModel) getIntent().getSerializableExtra(
				"orderInfo");
		initview();
		LocalBroadcastManager.getInstance(this).registerReceiver(myReceiver, new IntentFilter("com.rentavan.meishikuaidian.WX_PAY"));

		// Extra "type" 1 opens the payment dialog straight away instead of waiting for a button
		// tap.
		int type = getIntent().getIntExtra("type", 0);
		if (type == 1) {
			showPayContinueDialog();
		}
	}

	private void initview() {
		findViewById(R.id.layout_business_info).setOnClickListener(this);
		tv_business_name = (TextView) findViewById(R.id.tv_business_name);
		tv_table_type = (TextView) findViewById(R.id.tv_table_type);
		tv_order_status = (TextView) findViewById(R.id.tv_order_status);
		tv_order_no = (TextView) findViewById(R.id.tv_order_no);
		tv_order_time = (TextView) findViewById(R.id.tv_order_time);
		tv_order_count = (TextView) findViewById(R.id.tv_order_count);
		tv_order_price = (TextView) findViewById(R.id.tv_order_price);

		lv_order_list = (ListView) findViewById(R.id.lv_order_list);
		View listFooterView = LayoutInflater.from(this).inflate(
				R.layout.list_order_remarks, null);
		lv_order_list.addFooterView(listFooterView);
		TextView tv_remarks = (TextView) findViewById(R.id.tv_remarks);
		if (TextUtils.isEmpty(orderModel.getOrderRemarks())) {
			tv_remarks.setText("无备注");
		} else {
			tv_remarks.setText("备注：" + orderModel.getOrderRemarks());
		}

		layout_order = (RelativeLayout) findViewById(R.id.layout_order);
		btn_order = (Button) findViewById(R.id.btn_order);

		tv_count_time = (TextView) findViewById(R.id.tv_count_time);
		tv_business_name.setText(orderModel.getRestaurantName());
		tv_order_price.setText(DataUtil.double2decimal(orderModel
				.getTotalMoney()));
		String status = orderModel.getPayStatus();
		String evaluate = orderModel.getEvaluateFlag();

		tv_table_type.setText(orderModel.getTableInfo());

		// Status decides the button: unpaid gives "continue paying" plus a countdown, paid and not
		// yet rated gives "rate", paid and rated hides the bar, cancelled gives "order again", and
		// abnormal hides the bar.
		if ("0".equals(status)) {
			getPayMoneyTime();
			tv_order_status.setText("点单未付款");
			btn_order.setText("继续支付");
		} else if ("1".equals(status)) {
			tv_order_status.setText("点单已付款");
			if ("0".equals(evaluate)) {
				btn_order.setText("去评价");
			} else if ("1".equals(evaluate)) {
				layout_order.setVisibility(View.GONE);
			}
		} else if ("2".equals(status)) {
			tv_order_status.setText("点单已取消");
			btn_order.setText("重新下单");
		} else if ("3".equals(status)) {
			tv_order_status.setText("点单异常");
			layout_order.setVisibility(View.GONE);
		}
		btn_order.setOnClickListener(this);

		tv_order_no.setText(orderModel.getOrderNum());
		tv_order_time
				.setText(DateTimeUtil.timeChange(orderModel.getOrderTime(),
						"yyyy-MM-dd HH:mm", "yyyy-MM-dd HH:mm"));

		adapter = new OrderFoodListAdapter(this, list);
		lv_order_list.setAdapter(adapter);
		// Runs once per screen; the results are appended to list, so calling it again would add
		// the same items twice.
		getAllFoodInfoByOrderId();
	}

	/**
	 * @Description: 根据订单id获取订单菜品详情
	 */
	private void getAllFoodInfoByOrderId() {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("orderId", orderModel.getId());
		HttpUtil.post("http://www.app-server.example/meishiappserver/services/UserAccountInfoServer/getAllFoodInfoByOrderId", paramsMap,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						List<FoodModel> info = JsonUtil.getMoldeList(content,
								FoodModel[].class);
						// The item count is set only when the list is not empty; an empty reply
						// leaves the count view unchanged.
						if (info.size() > 0) {
							tv_order_count.setText(info.size() + "");
							list.addAll(info);
							adapter.notifyDataSetChanged();
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_business_info:
			Intent intent = new Intent(this, BusinessInfoActivity.class);
			intent.putExtra("businessId", orderModel.getCloudId());
			startActivity(intent);
			break;
		case R.id.btn_order:
			String status = orderModel.getPayStatus();
			// Status is read again at tap time because payment, expiry or a rating can change
			// orderModel while the screen is open.
			if ("0".equals(status)) {
				MobclickAgent.onEvent(OrderInfoActivity.this, "016");
				showPayContinueDialog();
			} else if ("1".equals(status)) {
				MobclickAgent.onEvent(OrderInfoActivity.this, "015");
				Intent intent2 = new Intent(this, JudgeActivity.class);
				intent2.putExtra("imagePath", orderModel.getImagePath());
				intent2.putExtra("orderId", orderModel.getId());
				intent2.putExtra("businessName", orderModel.getRestaurantName());
				// Request code 1 is matched in onActivityResult to mark the order as rated.
				startActivityForResult(intent2, 1);
			} else {
				// Any other status, such as cancelled "2", opens the scanner so the user can start
				// a new order.
				MobclickAgent.onEvent(OrderInfoActivity.this, "017");
				startActivity(new Intent(this, MipcaActivityCapture.class));
			}
			break;
		}

	}

	/**
	 * 获取支付剩余时间
	 * 
	 */
	private void getPayMoneyTime() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("orderId", orderModel.getId());
		HttpUtil.post("http://www.app-server.example/meishiappserver/services/OrderInfoServer/payMoneyTime", map,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						// The reply body is read as whole seconds; a non-numeric or empty reply
						// stays 0 and is treated as expired.
						long remainTime = 0;
						try {
							remainTime = Long.valueOf(content);
						} catch (Exception e) {
						}
						if (remainTime > 0) {
							// Seconds become milliseconds: a reply of "125" runs a 125000 ms timer
							// that ticks every second.
							timeCount = new TimeCount(remainTime * 1000, 1000);
							timeCount.start();
						} else {
							// The order is cancelled locally only; the server is not called here.
							orderModel.setPayStatus("2");
							tv_order_status.setText("点单已取消");
							btn_order.setText("重新下单");
						}
					}
				});
	}

	/**
	 * 显示继续支付的dialog
	 */
	private void showPayContinueDialog() {
		dialog = new PayContinueDialog(this);
		dialog.setOnPayStatusListener(this);
		dialog.builder()
				.setPayMoney(
						DataUtil.double2decimal(orderModel.getTotalMoney()))
				.setOrderNo(orderModel.getOrderNum())
				.setOrderBody(
						AlipayUtil.getOrderBody(orderModel.getCloudId(),
								orderModel.getRestaurantName()))
				.setCanceledOnTouchOutside(false).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The judge screen must return RESULT_JUDGE; any other result leaves the rating state as
		// it was.
		if (requestCode == 1 && resultCode == MainOrderFragment.RESULT_JUDGE) {
			orderModel.setEvaluateFlag("1");
			layout_order.setVisibility(View.GONE);
		}
	}

	@Override
	public void back(View v) {
		// Both exit paths put the current orderModel in the result so the order list can refresh
		// that row.
		Intent data = new Intent();
		data.putExtra("orderModel", orderModel);
		setResult(MainOrderFragment.RESULT_ORDER_INFO, data);
		super.back(v);
	}

	@Override
	public void onBackPressed() {

		Intent data = new Intent();
		data.putExtra("orderModel", orderModel);
		setResult(MainOrderFragment.RESULT_ORDER_INFO, data);
		super.onBackPressed();
	}

	@Override
	public void onSuccess(int payMethod) {
		// Marks the order paid and not yet rated, and shows the bar again, because a rated or
		// abnormal state may have hidden it.
		orderModel.setPayStatus("1");
		orderModel.setEvaluateFlag("0");
		tv_order_status.setText("点单已付款");
		btn_order.setText("去评价");
		layout_order.setVisibility(View.VISIBLE);
		toOrderFinishActivity();
	}

	@Override
	public void onFaild() {
		ToastUtil.show(this, "取消支付");
	}

	/**
	 * Closes the dialog and stops the countdown before leaving, so onFinish cannot later flip a
	 * paid order back to cancelled.
	 */
	private void toOrderFinishActivity() {
		if (dialog != null) {
			dialog.dismiss();
		}

		if (timeCount != null) {
			timeCount.cancel();
		}

		tv_count_time.setVisibility(View.GONE);

		Intent intent = new Intent(this, PayContinueFinishActivity.class);
		intent.putExtra("orderNo", orderModel.getOrderNum());
		intent.putExtra("tableInfo", orderModel.getTableInfo());
		// The loaded food list goes to the finish screen as a JSON string; if loading has not
		// finished, it is sent empty.
		intent.putExtra("orderFood", new Gson().toJson(list));
		intent.putExtra("price",
				DataUtil.double2decimal(orderModel.getTotalMoney()));
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (dialog != null) {
			dialog.wxDismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the timer so it cannot tick into views after destruction; the null check covers
		// orders that never started a countdown.
		if (timeCount != null) {
			timeCount.cancel();
		}
		LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiver);
	}

	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			tv_count_time.setVisibility(View.GONE);
			// Expiry uses the same local cancel as a zero remaining-time reply, so the button
			// offers "order again".
			orderModel.setPayStatus("2");
			tv_order_status.setText("点单已取消");
			btn_order.setText("重新下单");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			tv_count_time.setText(Html.fromHtml(getTimeMis(millisUntilFinished)));
		}

	}

	/**
	 * 获取显示文字
	 */
	private String getTimeMis(long mis) {
		// Splits milliseconds into minutes and zero-padded seconds: 125000 ms gives 125 s, which
		// is 2 minutes and "05". Minutes are not capped, so 3700 s shows 61.
		long time = mis / 1000;
		int minute = (int) (time / 60);
		int second = (int) (time % 60);
		String secondText = second + "";
		if (second < 10) {
			secondText = "0" + secondText;
		}

		// Returns HTML with both numbers in red, rendered by Html.fromHtml in onTick.
		return "请您在<font color='#EA4B23'>" + minute + "</font>分<font color='#EA4B23'>"
				+ secondText + "</font>秒内重新支付";

	}
}
