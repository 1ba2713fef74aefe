/*
 * Order list tab that pages the logged-in user's orders from the server by cursor: orderTime holds
 * the time of the last order received, empty meaning the first page. refresh resets the cursor and
 * reloads, or clears the list when no user is logged in, while pull-to-load fetches the next page
 * with the current cursor. Row taps open OrderInfoActivity with the row index as request code, and
 * EventBus events refresh the list or patch single orders in place.
 */
package com.rentavan.meishikuaidian.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.rentavan.meishikuaidian.R;
import com.rentavan.meishikuaidian.adapter.OrderAdapter;
import com.rentavan.meishikuaidian.datas.MyAppData;
import com.rentavan.meishikuaidian.model.UserOrderModel;
import com.rentavan.meishikuaidian.model.eventbus.EventOrder;
import com.rentavan.meishikuaidian.model.eventbus.EventOrderDelect;
import com.rentavan.meishikuaidian.model.eventbus.EventOrderJudge;
import com.rentavan.meishikuaidian.model.eventbus.EventOrderPay;
import com.rentavan.meishikuaidian.utils.HttpUtil;
import com.rentavan.meishikuaidian.utils.JsonUtil;
import com.rentavan.meishikuaidian.widgets.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * @FileName MainOrderFragment.java
 * @Description 首页订单标签：我的订单，按下单时间分页，最新的在前
 */
public class MainOrderFragment extends Fragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
	/*** 订单详情返回  ***/
	public static final int RESULT_ORDER_INFO = 9;
	/*** 评价完成返回  ***/
	public static final int RESULT_JUDGE = 10;
	private XListView list_main_order;
	private OrderAdapter adapter;
	private List<UserOrderModel> list = new ArrayList<UserOrderModel>();
	/**
	 * Paging cursor: empty asks for the first page; after a full page it holds that page's last
	 * order time.
	 */
	private String orderTime = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Pairs with unregister in onDestroy; the onEventMainThread methods below are the
		// subscribers.
		EventBus.getDefault().register(this);
		View view = inflater.inflate(R.layout.fragment_order, null);
		list_main_order = (XListView) view.findViewById(R.id.list_main_order);
		adapter = new OrderAdapter(this, list);
		list_main_order.setAdapter(adapter);
		// Load-more stays off until a full page has arrived.
		list_main_order.setPullLoadEnable(false);
		list_main_order.setPullRefreshEnable(true);
		list_main_order.setXListViewListener(this);
		list_main_order.setOnItemClickListener(this);
		// 切换到订单标签时加载
		return view;
	}

	/**
	 * 重新加载第一页，未登录时清空
	 */
	public void refresh() {
		orderTime = "";
		if (MyAppData.userInfo == null) {
			list.clear();
			adapter.notifyDataSetChanged();
			list_main_order.setPullLoadEnable(false);
			return;
		}
		getAllOrderList();
	}

	private void getAllOrderList() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userId", MyAppData.userInfo.getId());
		map.put("orderTime", orderTime);
		// Captured before the request so the callback knows whether to replace the list or append,
		// even if orderTime changes in between.
		final boolean first = "".equals(orderTime);
		HttpUtil.post("http://www.app-server.example/meishiappserver/services/UserAccountInfoServer/getAllOrderList", map,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						if (first) {
							list.clear();
						}
						List<UserOrderModel> orderList = JsonUtil.getMoldeList(content, UserOrderModel[].class);
						// Fewer than 10 orders marks the last page: load-more turns off and the
						// cursor stays. A full page of 10 whose last order has time T enables
						// load-more and sends T as orderTime on the next request.
						if (orderList.size() < 10) {
							list_main_order.setPullLoadEnable(false);
						} else {
							list_main_order.setPullLoadEnable(true);
							orderTime = orderList.get(orderList.size() - 1).getOrderTime();
						}
						list.addAll(orderList);
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Runs after success and failure alike, ending whichever pull gesture
						// started the request.
						list_main_order.stopRefresh();
						list_main_order.stopLoadMore();
					}
				});
	}

	@Override
	public void onRefresh() {
		refresh();
	}

	@Override
	public void onLoadMore() {
		getAllOrderList();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position为0是header
		int index = position - 1;
		// Ignores the header and any position past the data, such as a footer.
		if (index >= 0 && index < list.size()) {
			Intent intent = new Intent(getActivity(), OrderInfoActivity.class);
			intent.putExtra("orderInfo", list.get(index));
			// The row index doubles as request code so onActivityResult can find the row to
			// update.
			startActivityForResult(intent, index);
		}
	}

	/**
	 * requestCode为行号：详情返回新的订单状态，评价完成则标记已评价
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The list may have been refreshed or shortened since the row was opened, so an
		// out-of-range index is dropped.
		if (requestCode < 0 || requestCode >= list.size()) {
			return;
		}
		if (resultCode == RESULT_ORDER_INFO && data != null) {
			list.set(requestCode, (UserOrderModel) data.getSerializableExtra("orderModel"));
		} else if (resultCode == RESULT_JUDGE) {
			// Marking the row locally avoids reloading the page.
			list.get(requestCode).setEvaluateFlag("1");
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * EventOrder and EventOrderPay both reload from the first page.
	 */
	public void onEventMainThread(EventOrder event) {
		refresh();
	}

	public void onEventMainThread(EventOrderPay event) {
		refresh();
	}

	public void onEventMainThread(EventOrderJudge event) {
		// Marks every order with a matching id as evaluated, without a server call.
		for (UserOrderModel model : list) {
			if (model.getId().equals(event.getOrderId())) {
				model.setEvaluateFlag("1");
			}
		}
		adapter.notifyDataSetChanged();
	}

	public void onEventMainThread(EventOrderDelect event) {
		// Removing through the iterator lets the loop drop every matching order while walking the
		// list.
		for (Iterator<UserOrderModel> it = list.iterator(); it.hasNext(); ) {
			if (it.next().getId().equals(event.getOrderId())) {
				it.remove();
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
