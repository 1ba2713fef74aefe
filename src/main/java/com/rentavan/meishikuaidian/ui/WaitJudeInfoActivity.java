/*
 * Shows a paid order that still awaits a rating, built from the UserOrderModel passed in as
 * "orderInfo", with its dishes fetched from the server by order id. The rate button opens
 * JudgeActivity for a result. When a rating is reported back, the screen hides the order action
 * area, marks the model as evaluated and later hands RESULT_JUDGE back to its own caller on either
 * back path. Tapping the business header opens the restaurant's detail screen.
 */
package com.rentavan.meishikuaidian.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentavan.meishikuaidian.R;
import com.rentavan.meishikuaidian.adapter.OrderFoodListAdapter;
import com.rentavan.meishikuaidian.model.FoodModel;
import com.rentavan.meishikuaidian.model.UserOrderModel;
import com.rentavan.meishikuaidian.utils.DataUtil;
import com.rentavan.meishikuaidian.utils.DateTimeUtil;
import com.rentavan.meishikuaidian.utils.HttpUtil;
import com.rentavan.meishikuaidian.utils.JsonUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 待评价订单详情
 */
public class WaitJudeInfoActivity extends MyRigthCloseActivity implements View.OnClickListener {
	private TextView tv_business_name;
	private TextView tv_table_type;
	private TextView tv_order_status;
	private TextView tv_order_no;	
	private TextView tv_order_time;
	
	private TextView tv_order_count;
	private TextView tv_order_price;
	
	private Button btn_order;
	private ListView lv_order_list;
	private RelativeLayout  layout_order;
	private OrderFoodListAdapter adapter;
	private UserOrderModel orderModel;
	private List<FoodModel>list = new ArrayList<FoodModel>();
	/**
	 * Set once JudgeActivity reports a rating, and read on both back paths to decide the result
	 * returned to the caller.
	 */
	boolean isEvaluate = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_info);
		
		// The "orderInfo" extra is required, because initview dereferences orderModel immediately.
		orderModel = (UserOrderModel) getIntent().getSerializableExtra("orderInfo");
		
		initview();
	}
	private void initview() {
		findViewById(R.id.layout_business_info).setOnClickListener(this);
		tv_business_name = (TextView) findViewById(R.id.tv_business_name);
		tv_table_type    = (TextView) findViewById(R.id.tv_table_type);
		tv_order_status  = (TextView) findViewById(R.id.tv_order_status);
		tv_order_no      = (TextView) findViewById(R.id.tv_order_no);
		tv_order_time    = (TextView) findViewById(R.id.tv_order_time);
		
		tv_order_count  = (TextView) findViewById(R.id.tv_order_count);
		tv_order_price  = (TextView) findViewById(R.id.tv_order_price);		
		
		lv_order_list = (ListView) findViewById(R.id.lv_order_list);
		layout_order  = (RelativeLayout) findViewById(R.id.layout_order);
		btn_order     = (Button )findViewById(R.id.btn_order);
		
		tv_business_name.setText(orderModel.getRestaurantName());
		// The total is formatted through DataUtil.double2decimal, not shown as a raw double.
		tv_order_price.setText(DataUtil.double2decimal(orderModel.getTotalMoney()));
		tv_table_type.setText(orderModel.getTableInfo());
		btn_order.setText("去评价");
		tv_order_status.setText("点单已付款");
		
		btn_order.setOnClickListener(this);
		
		tv_order_no.setText(orderModel.getOrderNum());
		
		tv_order_time.setText(DateTimeUtil.timeChange(orderModel.getOrderTime(), "yyyy-MM-dd HH:mm","yyyy-MM-dd HH:mm"));
		
		adapter = new OrderFoodListAdapter(this, list);
		
		lv_order_list.setAdapter(adapter);
		// The remarks footer sits below the dish rows.
		lv_order_list.addFooterView(LayoutInflater.from(this).inflate(R.layout.list_order_remarks, null));
		TextView tv_remarks = (TextView) findViewById(R.id.tv_remarks);
		// TextUtils.isEmpty treats both null and "" as no remarks.
		if(TextUtils.isEmpty(orderModel.getOrderRemarks())){
			tv_remarks.setText("无备注");
		}else{
			tv_remarks.setText("备注："+orderModel.getOrderRemarks());
		}
		
		getAllFoodInfoByOrderId();
	}
	
	
	
	
	/**
	 * Appends the order's dishes to the adapter's list. An empty or failed response leaves the
	 * list and count as the layout set them.
	 */
	private void getAllFoodInfoByOrderId() {
		Map<String, Object> map = new HashMap<String,Object>();
		map.put("orderId", orderModel.getId());
		HttpUtil.post("http://www.app-server.example/meishiappserver/services/UserAccountInfoServer/getAllFoodInfoByOrderId",map,new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				List<FoodModel> foodModels = JsonUtil.getMoldeList(content, FoodModel[].class);
				if(foodModels.size()>0){
					// The count is the number of dish rows returned, not the quantities summed.
					tv_order_count.setText(foodModels.size()+"");
					list.addAll(foodModels);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Request code 1 ties JudgeActivity's result to onActivityResult below.
		case R.id.btn_order://去评价
			Intent judgeIntent = new Intent(this, JudgeActivity.class);
			judgeIntent.putExtra("imagePath", orderModel.getImagePath());
			judgeIntent.putExtra("orderId", orderModel.getId());
			judgeIntent.putExtra("businessName",orderModel.getRestaurantName());
			startActivityForResult(judgeIntent,1);
			break;
		case R.id.layout_business_info://查看商家
			Intent intent = new Intent(this, BusinessInfoActivity.class);
			// The business screen is keyed by the order's cloud id.
			intent.putExtra("businessId", orderModel.getCloudId());
			startActivity(intent);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_JUDGE for request 1 counts as a completed rating. Any other result leaves
		// the screen unchanged.
		if(requestCode == 1 && resultCode == MainOrderFragment.RESULT_JUDGE){
			isEvaluate = true;
			// Updates the model object held by this activity so that later reads see it as
			// evaluated.
			orderModel.setEvaluateFlag("1");
			layout_order.setVisibility(View.GONE);
			
		}
	}
	@Override
	public void back(View view) {
		// The result must be set before super.back or super.onBackPressed finishes the activity,
		// so the caller learns of the rating. The same check is repeated in onBackPressed for the
		// hardware back key.
		if(isEvaluate){
			setResult(MainOrderFragment.RESULT_JUDGE);
		}
		super.back(view);
	}
	@Override
	public void onBackPressed() {
		if(isEvaluate){
			setResult(MainOrderFragment.RESULT_JUDGE);
		}
		super.onBackPressed();
	}
	
	
}
