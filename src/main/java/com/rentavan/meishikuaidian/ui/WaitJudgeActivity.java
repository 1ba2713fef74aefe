/*
 * Shows the signed-in user's orders that still await a review, fetched from the server in pages of
 * up to 10 and held in `list`, which backs the inner adapter. `orderTime` acts as the paging
 * cursor: an empty value means a fresh first page, and after a full page it holds the last order's
 * time for the next request. Tapping a row opens the order details, and the review button opens
 * the review screen; both remember the row in `position` and use request code 1. When a review
 * result comes back, that row is removed and an event is posted. Deleting an order asks for
 * confirmation, calls the server, and drops the row on success.
 */
package com.rentavan.meishikuaidian.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentavan.meishikuaidian.R;
import com.rentavan.meishikuaidian.datas.MyAppData;
import com.rentavan.meishikuaidian.dialogs.MyAlertDialog;
import com.rentavan.meishikuaidian.model.UserOrderModel;
import com.rentavan.meishikuaidian.model.eventbus.EventOrderDelect;
import com.rentavan.meishikuaidian.model.eventbus.EventOrderJudge;
import com.rentavan.meishikuaidian.utils.DataUtil;
import com.rentavan.meishikuaidian.utils.DateTimeUtil;
import com.rentavan.meishikuaidian.utils.HttpUtil;
import com.rentavan.meishikuaidian.utils.ImageOptions;
import com.rentavan.meishikuaidian.utils.JsonUtil;
import com.rentavan.meishikuaidian.utils.ToastUtil;
import com.rentavan.meishikuaidian.widgets.xlistview.XListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WaitJudgeActivity extends MyRigthCloseActivity implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener {
	/**
	 * Pull-to-refresh list; it adds a header row, so its item positions are one higher than
	 * indexes in `list`.
	 */
	private XListView lv_wait_judge;
	private TextView tv_title;
	private RelativeLayout layout_load;
	private MyAdapter adapter;

	/**
	 * Shared by the adapter, the paging callback, the delete callback and `onActivityResult`;
	 * every change is followed by `notifyDataSetChanged`.
	 */
	private List<UserOrderModel> list = new ArrayList<UserOrderModel>();
	private TextView tv_data_empty;
	/**
	 * Paging cursor sent as `orderTime`. It is reset to empty by `onRefresh` and set after each
	 * full page of 10.
	 */
	private String orderTime = "";
	// 评论后移除记录的位置
	private int position = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_notice);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_data_empty = (TextView) findViewById(R.id.tv_data_empty);
		tv_title.setText("等待评价");
		setTitleRed();
		lv_wait_judge = (XListView) findViewById(R.id.xlistview);
		layout_load = (RelativeLayout) findViewById(R.id.layout_load);
		// Load-more stays off until a full page has arrived, because the success callback switches
		// it on.
		lv_wait_judge.setPullLoadEnable(false);
		lv_wait_judge.setPullRefreshEnable(true);
		adapter = new MyAdapter();
		lv_wait_judge.setAdapter(adapter);
		lv_wait_judge.setOnItemClickListener(this);
		
		lv_wait_judge.setXListViewListener(this);
		getAllRestaurantEvaluateById();
	}

	/**
	 * Posts `userId` and the current cursor, then merges the returned orders into `list`. A
	 * refresh clears and replaces the list, while load-more appends to it.
	 */
	private void getAllRestaurantEvaluateById() {
		Map<String, Object> params = new HashMap<String, Object>();
		/*
		 userId - 用户ID
		 orderTime - 全部订单里所有记录里最后一条的order_time
		 */
		params.put("userId", MyAppData.userInfo.getId());
		params.put("orderTime", orderTime);
		HttpUtil.post("http://www.dining-server.example/meishiappserver/services/UserAccountInfoServer/getAllRestaurantEvaluateById", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						// An empty cursor marks a refresh or the first load, so old rows are
						// dropped before the new page is added.
						if ("".equals(orderTime)) {
							list.clear();
						}
						List<UserOrderModel> orderList = JsonUtil.getMoldeList(content,
								UserOrderModel[].class);
						// A short page such as 7 items is the last one, so load-more is switched
						// off and the cursor stays put. A page of 10 turns load-more on and moves
						// the cursor to the 10th item's order time.
						if (orderList.size() < 10) {
							lv_wait_judge.setPullLoadEnable(false);
						} else {
							lv_wait_judge.setPullLoadEnable(true);
							orderTime = orderList.get(orderList.size() - 1).getOrderTime();
						}
						list.addAll(orderList);
						adapter.notifyDataSetChanged();
					}
					// Called after the request finishes, whether or not it succeeded, so the
					// loading overlay is hidden and both refresh and load-more spinners stop in
					// every case. The empty-state text then follows the list size.
					public void onFinish() {
						super.onFinish();
						layout_load.setVisibility(View.GONE);
						lv_wait_judge.stopLoadMore();
						lv_wait_judge.stopRefresh();
						if (list.size() == 0) {
							tv_data_empty.setVisibility(View.VISIBLE);
						} else {
							tv_data_empty.setVisibility(View.GONE);
						}

					}
				});
	}

	/**
	 * For example, tapping the first order gives `position` 1, which is stored as index 0. The
	 * stored index is read later by `onActivityResult`.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 列表带有下拉刷新头部，需减去1
		WaitJudgeActivity.this.position = position-1;
		Intent intent = new Intent(WaitJudgeActivity.this, WaitJudeInfoActivity.class);
		intent.putExtra("orderInfo", list.get(WaitJudgeActivity.this.position));
		startActivityForResult(intent, 1);
	}

	/**
	 * Builds one row per order from `list`. It reuses `Holder`s through the view tag and wires the
	 * review and delete buttons to that row's index.
	 */
	class MyAdapter extends BaseAdapter {
		private DisplayImageOptions options = ImageOptions.getDisplayImageOptions();

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(WaitJudgeActivity.this)
						.inflate(R.layout.list_myorder_item, null);
				holder = new Holder();
				holder.btn_del = (ImageButton) convertView
						.findViewById(R.id.btn_order_del);
				holder.iv_place = (ImageView) convertView
						.findViewById(R.id.iv_place);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder.to_order_info = (TextView) convertView
						.findViewById(R.id.to_order_info);
				holder.to_order_evaluate = (TextView) convertView
						.findViewById(R.id.to_order_evaluate);
				holder.tv_money = (TextView) convertView
						.findViewById(R.id.tv_money);
				holder.tv_order_status = (TextView) convertView
						.findViewById(R.id.tv_order_status);
				// The status label is hidden on every row, because all orders here share the same
				// pending-review state.
				holder.tv_order_status.setVisibility(View.GONE);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			final UserOrderModel model = list.get(position);
			holder.tv_name.setText(model.getRestaurantName());
			ImageLoader.getInstance().displayImage(model.getImagePath(),
					holder.iv_place, options);
			holder.tv_time.setText(DateTimeUtil.timeChange(
					model.getOrderTime(), "yyyy-MM-dd HH:mm",
					"yyyy-MM-dd HH:mm"));
			holder.tv_money.setText("￥"
					+ DataUtil.double2decimal(model.getTotalMoney()));
			holder.to_order_info.setVisibility(View.GONE);
			// The index passed to `getView` is already a `list` index, so no header offset is
			// subtracted here, unlike in `onItemClick`.
			holder.to_order_evaluate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(WaitJudgeActivity.this, "012");
					WaitJudgeActivity.this.position = position;
					Intent intent = new Intent(WaitJudgeActivity.this,
							JudgeActivity.class);
					intent.putExtra("imagePath", model.getImagePath());
					intent.putExtra("orderId", model.getId());
					intent.putExtra("businessName", model.getRestaurantName());
					startActivityForResult(intent, 1);

				}
			});
			// Deletion only happens after the user confirms with the dialog's positive button.
			holder.btn_del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(WaitJudgeActivity.this, "011");
					new MyAlertDialog(WaitJudgeActivity.this).builder()
					.setTitle("删除订单")
					.setMsg("确定要删除吗？")
					.setNegativeButton("取消", null)
					.setPositiveButton("删除", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							delOrder(position);
						}
					}).show();
					
				}
			});
			return convertView;
		}

		/**
		 * Sends the order id and user id to the server. A response body of exactly "1" counts as
		 * success; any other reply leaves the list unchanged.
		 */
		private void delOrder(final int position) {
			final UserOrderModel order = list.get(position);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("orderId", order.getId());
			params.put("userId", MyAppData.userInfo.getId());
			
			HttpUtil.post("http://www.dining-server.example/meishiappserver/services/OrderInfoServer/deleteOrder", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String content) {
							super.onSuccess(content);
							if ("1".equals(content)) {
								EventOrderDelect event = new EventOrderDelect(order.getId());
								EventBus.getDefault().post(event);
								ToastUtil.showShort(WaitJudgeActivity.this, "删除成功");
								// The row is removed by object, not by index, so rows that shifted
								// while the request was in flight do not cause the wrong order to
								// be dropped.
								list.remove(order);
								MyAdapter.this.notifyDataSetChanged();
							}
						}
					});
		}

		/**
		 * Caches the row's child views so `getView` looks them up only when a row is first
		 * inflated.
		 */
		class Holder {
			ImageButton btn_del;
			ImageView iv_place;
			TextView tv_name;
			TextView tv_time;
			TextView tv_money;
			TextView tv_order_status;
			TextView to_order_info;
			TextView to_order_evaluate;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result marked as a finished review, for request code 1, removes a row. The row at
		// the last stored `position` is announced through `EventOrderJudge` first and then
		// removed, because its id must be read before removal.
		if (requestCode == 1 && resultCode == MainOrderFragment.RESULT_JUDGE ) {
			EventOrderJudge event = new EventOrderJudge(list.get(position).getId());
			EventBus.getDefault().post(event);
			list.remove(position);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Clearing the cursor makes the next successful response replace the whole list.
	 */
	@Override
	public void onRefresh() {
		orderTime = "";
		getAllRestaurantEvaluateById();
	}

	/**
	 * Keeps the current cursor, so the server returns the orders after the last loaded one.
	 */
	@Override
	public void onLoadMore() {
		getAllRestaurantEvaluateById();
	}

}
