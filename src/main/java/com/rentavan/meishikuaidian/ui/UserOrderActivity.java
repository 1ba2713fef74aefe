/*
 * Shows the current user's orders in a pull-to-refresh XListView, loaded in pages and opened in
 * OrderInfoActivity on tap. An orderTime cursor drives paging: an empty cursor fetches and
 * replaces the first page, and otherwise the next page is appended. The adapter is built around a
 * headless fragment and the shared list.
 */
package com.rentavan.meishikuaidian.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentavan.meishikuaidian.R;
import com.rentavan.meishikuaidian.adapter.OrderAdapter;
import com.rentavan.meishikuaidian.datas.MyAppData;
import com.rentavan.meishikuaidian.model.UserOrderModel;
import com.rentavan.meishikuaidian.utils.HttpUtil;
import com.rentavan.meishikuaidian.utils.JsonUtil;
import com.rentavan.meishikuaidian.widgets.xlistview.XListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的买单列表
 */
public class UserOrderActivity extends BaseActivity implements AdapterView.OnItemClickListener,XListView.IXListViewListener{

	private XListView list_myorder;
	private TextView tv_title;
	private RelativeLayout layout_load;
	private OrderAdapter adapter;
	private List<UserOrderModel> list = new ArrayList<UserOrderModel>();
	/**
	 * Paging cursor holding the order time of the last item of the latest full page. "" requests
	 * the first page.
	 */
	private String orderTime = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_notice);
		
		list_myorder = (XListView) findViewById(R.id.xlistview);
		tv_title = (TextView) findViewById(R.id.tv_title);
		layout_load = (RelativeLayout) findViewById(R.id.layout_load);
		
		tv_title.setText("我的买单");
		// commitNow adds the UI-less fragment synchronously, so it is already added when it is
		// handed to OrderAdapter.
		Fragment resultFragment = new Fragment();
		getSupportFragmentManager().beginTransaction().add(resultFragment, null).commitNow();
		adapter = new OrderAdapter(resultFragment, list);
		list_myorder.setAdapter(adapter);
		
		// Load-more starts disabled and is enabled only after a full page arrives.
		list_myorder.setPullLoadEnable(false);
		list_myorder.setPullRefreshEnable(true);
		list_myorder.setOnItemClickListener(this);
		list_myorder.setXListViewListener(this);
		
		getAllOrderList();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, OrderInfoActivity.class);
		Bundle bundle = new Bundle();
		// Subtracts the XListView header, so the first order (position 1) maps to list index 0.
		UserOrderModel userOrderModel = list.get(position-1);
		bundle.putSerializable("orderInfo", userOrderModel);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	/**
	 * 分页获取用户的买单列表
	 */
	private void getAllOrderList() {
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userId", MyAppData.userInfo.getId());
		map.put("orderTime", orderTime);
		
		HttpUtil.post("http://www.app-server.example/meishiappserver/services/UserAccountInfoServer/getAllOrderList",map,new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				// Only a first-page response replaces the list. Later pages append to it.
				if("".equals(orderTime)){
					list.clear();
				}
				List<UserOrderModel> orderList = JsonUtil.getMoldeList(content, UserOrderModel[].class);
				// A page under 10 items is the last one. For example, 10 items move the cursor to
				// the tenth order's time and enable load-more, while 3 items disable it and keep
				// the cursor.
				if(orderList.size()<10){
					list_myorder.setPullLoadEnable(false);
				}else{
					list_myorder.setPullLoadEnable(true);
					orderTime = orderList.get(orderList.size()-1).getOrderTime();
				}
				list.addAll(orderList);
				adapter.notifyDataSetChanged();
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				// Runs after success or failure, so refresh and load-more indicators and the
				// loading overlay never stay stuck.
				list_myorder.stopLoadMore();
				list_myorder.stopRefresh();
				layout_load.setVisibility(View.GONE);
			}
		});
	}
	@Override
	public void onRefresh() {
		orderTime = "";
		getAllOrderList();
	}
	@Override
	public void onLoadMore() {
		getAllOrderList();
	}
}
