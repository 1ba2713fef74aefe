/*
 * Shows the summary of a paid order. The order number, dish list JSON, table info and price come
 * from the intent. The screen fills a dish list with a header, the current time, the dish count
 * and the price. It posts EventOrderPay with the order number on EventBus so subscribers learn
 * this order is done, and refreshes the stored account balance in the background. Both the finish
 * button and system back open MainActivity.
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
import com.rentavan.meishikuaidian.adapter.OrderFoodListAdapter;
import com.rentavan.meishikuaidian.datas.MyAppData;
import com.rentavan.meishikuaidian.model.FoodModel;
import com.rentavan.meishikuaidian.model.eventbus.EventOrderPay;
import com.rentavan.meishikuaidian.ui.BaseActivity;
import com.rentavan.meishikuaidian.utils.HttpUtil;
import com.rentavan.meishikuaidian.utils.JsonUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PayContinueFinishActivity extends BaseActivity implements View.OnClickListener
{
	List< FoodModel > listFood = new ArrayList< FoodModel >();
	private String orderNo;
	private String orderPrice;
	private String tableInfo;
	private TextView tv_tabName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_finish);
		Intent intent = getIntent();
		// Does not depend on the extras read below, but needs MyAppData.userInfo to be set
		// already.
		getMyBalance();
		orderNo = intent.getStringExtra("orderNo");
		String foodJson = intent.getStringExtra("orderFood");
		tableInfo = intent.getStringExtra("tableInfo");
		listFood.addAll(JsonUtil.getMoldeList(foodJson, FoodModel[].class));
		orderPrice = intent.getStringExtra("price");
		ListView orderFinishList = (ListView) findViewById(R.id.order_finish_list);
		// Adds the header before setAdapter, which older Android versions require for list
		// headers.
		orderFinishList.addHeaderView(LayoutInflater.from(this).inflate(R.layout.order_finish_header, null));
		orderFinishList.setAdapter(new OrderFoodListAdapter(this, listFood));
		tv_tabName = (TextView) findViewById(R.id.tv_tabname);
		TextView view = (TextView) findViewById(R.id.text_hint_order_finish);
		TextView finishTime = (TextView) findViewById(R.id.text_finish_time);
		TextView finishId = (TextView) findViewById(R.id.text_finish_uid);
		TextView foodNum = (TextView) findViewById(R.id.text_total_num_finish);
		TextView foodPrice = (TextView) findViewById(R.id.text_total_price_finish);
		TextView payFinish = (TextView) findViewById(R.id.btn_pay_finish);
		ImageButton back = (ImageButton) findViewById(R.id.btn_order_finish_back);
		payFinish.setOnClickListener(this);
		back.setOnClickListener(this);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.SIMPLIFIED_CHINESE);
		// The finish time is the device clock when the screen opens, formatted to the minute.
		finishTime.setText(sdf.format(new Date().getTime()));
		foodPrice.setText("￥" + orderPrice);
		// Counts list entries, not the sum of their quantities.
		foodNum.setText(listFood.size() + "");
		finishId.setText(orderNo);
		tv_tabName.setText(tableInfo == null ? "" : tableInfo);
		EventOrderPay event = new EventOrderPay(orderNo);
		// Posted once per creation of this screen.
		EventBus.getDefault().post(event);
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_order_finish_back:
			finish();
			break;
		case R.id.btn_pay_finish:
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
			break;
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// System back goes to MainActivity instead of just closing this screen.
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
		super.onBackPressed();
	}
	
	private void getMyBalance()
	{
		Map< String, Object > params = new HashMap< String, Object >();
		params.put("appId", MyAppData.userInfo.getId());
		HttpUtil.post("https://www.app-server.example/meishiappserver/services/UserAccountInfoServer/getMyAccountBalanceByAppId", params, new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(String content)
			{
				super.onSuccess(content);
				// The reply is parsed into a map. accountBalance must be a Double, or the cast
				// fails.
				Map< String, Object > map = JsonUtil.JsonKeyMaps(content);
				if (map != null && map.size() > 0)
				{
					MyAppData.userInfo.setAccountBalance((Double) map.get("accountBalance"));
				}
			}
		});
	}
	
	/**
	 * Posts the order number and puts the raw response text into the table-name view.
	 */
	private void getTableNameById()
	{
		Map< String, Object > params = new HashMap< String, Object >();
		params.put("orderNum", orderNo);
		HttpUtil.post("http://www.app-server.example/meishiappserver/services/FoodInfoServer/getTableNameById", params, new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(String content)
			{
				super.onSuccess(content);
				tv_tabName.setText(content);
			}
		});
	}
}
