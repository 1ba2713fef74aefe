/*
 * Shows the confirmation screen after an order is placed. It reads the business id, order number
 * and table info from the launching intent, lists the ordered dishes under a header, and fills in
 * the current time and the total count and price. Separately, it asks the server for the user's
 * account balance and stores it on the shared user info. One SimpleFoodData instance feeds the
 * list, the totals and the clearing step that runs on every exit path. Creation also posts the
 * order number on the default EventBus.
 */
package com.rentavan.meishikuaidian.ui.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.rentavan.meishikuaidian.MainActivity;
import com.rentavan.meishikuaidian.R;
import com.rentavan.meishikuaidian.adapter.OrderFinishAdapter;
import com.rentavan.meishikuaidian.datas.MyAppData;
import com.rentavan.meishikuaidian.model.eventbus.EventOrder;
import com.rentavan.meishikuaidian.simpledata.SimpleFoodData;
import com.rentavan.meishikuaidian.ui.BaseActivity;
import com.rentavan.meishikuaidian.utils.DataUtil;
import com.rentavan.meishikuaidian.utils.HttpUtil;
import com.rentavan.meishikuaidian.utils.JsonUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class OrderFinishActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Built from the intent's business id; the adapter, the totals and the exit handlers all use
	 * this same instance.
	 */
	private SimpleFoodData simpleFoodData;
	private TextView tv_tabName;
	String orderNumber;
	String tableInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_finish);

		// 更新余额
		getMyBalance();

		String businessId = getIntent().getStringExtra("businessid");

		orderNumber = getIntent().getStringExtra("orderNumber");
		tableInfo = getIntent().getStringExtra("tableInfo");
		simpleFoodData = new SimpleFoodData(getApplicationContext(), businessId);
		ListView finishDetail = (ListView) findViewById(R.id.order_finish_list);
		View header = LayoutInflater.from(this).inflate(
				R.layout.order_finish_header, null);
		// The header is added before setAdapter because older Android ListView versions reject
		// addHeaderView once an adapter is set.
		finishDetail.addHeaderView(header);
		finishDetail.setAdapter(new OrderFinishAdapter(this, simpleFoodData));

		TextView hint = (TextView) findViewById(R.id.text_hint_order_finish);
		TextView time_Finihs = (TextView) findViewById(R.id.text_finish_time);
		TextView uid_finish = (TextView) findViewById(R.id.text_finish_uid);
		TextView total_num_finish = (TextView) findViewById(R.id.text_total_num_finish);
		TextView total_price_finish = (TextView) findViewById(R.id.text_total_price_finish);
		tv_tabName = (TextView) findViewById(R.id.tv_tabname);
		// A null or empty table info shows empty text; otherwise the raw value is shown.
		tv_tabName.setText(("".equals(tableInfo) || tableInfo == null) ?"" : tableInfo);
		
		TextView bt_pay_finish = (TextView) findViewById(R.id.btn_pay_finish);
		ImageButton btn_order_finish_back = (ImageButton) findViewById(R.id.btn_order_finish_back);

		bt_pay_finish.setOnClickListener(this);
		btn_order_finish_back.setOnClickListener(this);

		// 设置支付完成时间
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm",
				Locale.SIMPLIFIED_CHINESE);
		// Formats the moment the screen is created to minute precision, not a time sent by the
		// server.
		time_Finihs.setText(formatter.format(new Date().getTime()));

		total_price_finish.setText("￥"
				+ DataUtil.double2decimal(simpleFoodData.getTotalPrice()));
		total_num_finish.setText(simpleFoodData.getCount() + "");
		uid_finish.setText(orderNumber);
		// Subscribers on the default bus receive the finished order number once per creation of
		// this screen.
		EventBus.getDefault().post(new EventOrder(orderNumber));

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_order_finish_back:
			MobclickAgent.onEvent(this, "026");
			simpleFoodData.clearNumToStore();//清空点餐store中的num
			// Result code 1 goes back to the activity that launched this one for a result, because
			// this path only closes the screen.
			setResult(1);
			finish();
			break;
		case R.id.btn_pay_finish:
			// 返回到主页
			MobclickAgent.onEvent(this, "026");
			simpleFoodData.clearNumToStore();//清空点餐store中的num
			// Unlike the back arrow, this path opens the main screen and sets no result.
			intent = new Intent(this, MainActivity.class);
			this.startActivity(intent);
			finish();
			break;

		}
	}

	@Override
	public void onBackPressed() {
		// The system back key clears the stored quantities and opens the main screen, the same as
		// the finish button.
		MobclickAgent.onEvent(this, "026");
		simpleFoodData.clearNumToStore();//清空点餐store中的num
		Intent intent = new Intent(this, MainActivity.class);
		this.startActivity(intent);
		finish();
		super.onBackPressed();
	}

	// 更新我的额度
	private void getMyBalance() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("appId", MyAppData.userInfo.getId());
		String url = "https://www.server.example/meishiappserver/services/UserAccountInfoServer/getMyAccountBalanceByAppId";
		HttpUtil.post(url, param, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);

				Map<String, Object> map = JsonUtil.JsonKeyMaps(content);
				// The stored balance changes only when the reply parses to a non-empty map.
				if (map != null && map.size() > 0) {
					MyAppData.userInfo.setAccountBalance((Double) map
							.get("accountBalance"));
				}
			}
		});
	}


	private void getTableNameById() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("orderNum", orderNumber);
		String url = "http://www.server.example/meishiappserver/services/FoodInfoServer/getTableNameById";
		HttpUtil.post(url, param, new AsyncHttpResponseHandler() {

			
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				tv_tabName.setText(content);
			}
		});
	}

}
