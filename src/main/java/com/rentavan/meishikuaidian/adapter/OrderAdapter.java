/*
 * Lists a user's orders inside a fragment, showing the restaurant image, name, formatted time,
 * total amount and a status-dependent action. The pay status string chooses the status label and
 * whether the action button reads pay or evaluate. Tapping that button opens the matching activity
 * through the fragment, with the row position as the request code. The delete button confirms in a
 * dialog, then posts a delete request and, on success, removes that order from the shared list and
 * redraws.
 */
package com.rentavan.meishikuaidian.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentavan.meishikuaidian.R;
import com.rentavan.meishikuaidian.datas.MyAppData;
import com.rentavan.meishikuaidian.dialogs.MyAlertDialog;
import com.rentavan.meishikuaidian.model.UserOrderModel;
import com.rentavan.meishikuaidian.ui.JudgeActivity;
import com.rentavan.meishikuaidian.ui.OrderInfoActivity;
import com.rentavan.meishikuaidian.utils.DataUtil;
import com.rentavan.meishikuaidian.utils.DateTimeUtil;
import com.rentavan.meishikuaidian.utils.HttpUtil;
import com.rentavan.meishikuaidian.utils.ToastUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderAdapter extends BaseAdapter {
	Fragment mFragment;
	Context context;
	/**
	 * Held by reference, so removing an order in delOrder also changes the caller's list.
	 */
	List<UserOrderModel> list;

	/**
	 * Missing or failing image URIs fall back to the default business picture; images are cached
	 * in memory and on disk and decoded with integer subsampling.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.ms_business_item_default)
			.showImageOnFail(R.drawable.ms_business_item_default)
			.cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.build();

	public OrderAdapter(Fragment fm, List<UserOrderModel> list) {
		// The fragment must already be attached, since its activity is taken as the context here.
		this.context = fm.getActivity();
		this.mFragment = fm;
		this.list = list;
	}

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
	public View getView(final int position, View v, ViewGroup parent) {
		Holder holder;
		if (v == null) {
			holder = new Holder();
			v = LayoutInflater.from(context).inflate(
					R.layout.list_myorder_item, null);
			holder.btn_del = (ImageButton) v.findViewById(R.id.btn_order_del);
			holder.iv_place = (ImageView) v.findViewById(R.id.iv_place);
			holder.tv_name = (TextView) v.findViewById(R.id.tv_name);
			holder.tv_time = (TextView) v.findViewById(R.id.tv_time);

			holder.to_order_info = (TextView) v
					.findViewById(R.id.to_order_info);
			holder.to_order_evaluate = (TextView) v
					.findViewById(R.id.to_order_evaluate);
			holder.tv_money = (TextView) v.findViewById(R.id.tv_money);
			holder.tv_order_status = (TextView) v
					.findViewById(R.id.tv_order_status);
			v.setTag(holder);
		} else {
			holder = (Holder) v.getTag();
		}

		final UserOrderModel model = list.get(position);
		ImageLoader.getInstance().displayImage(model.getImagePath(),
				holder.iv_place, options);
		holder.tv_name.setText(model.getRestaurantName());
		holder.tv_time.setText(DateTimeUtil.timeChange(model.getOrderTime(),
				"yyyy-MM-dd HH:mm", "yyyy-MM-dd HH:mm"));
		holder.tv_money.setText("￥" + DataUtil.double2decimal(model.getTotalMoney()));
		// The status is captured as final so the click listener below acts on the status shown
		// when this row was bound.
		final String status = model.getPayStatus();
		// Each branch sets both the label and the action button, because a recycled row may still
		// carry the previous order's visibility.
		if ("0".equals(status)) {// 未付款
			holder.tv_order_status.setText("未付款订单");
			holder.tv_order_status.setVisibility(View.VISIBLE);
			holder.to_order_evaluate.setVisibility(View.VISIBLE);
			holder.to_order_evaluate.setText("去付款");
		} else if ("1".equals(status)) {// 已付款
			holder.tv_order_status.setVisibility(View.GONE);
			String evaluateFlag = model.getEvaluateFlag();
			if ("0".equals(evaluateFlag)) {
				holder.to_order_evaluate.setVisibility(View.VISIBLE);
				holder.to_order_evaluate.setText("去评价");
			} else if ("1".equals(evaluateFlag)) {// 已评价
				holder.to_order_evaluate.setVisibility(View.INVISIBLE);
			}
		} else if ("2".equals(status)) {// 已取消
			holder.tv_order_status.setVisibility(View.VISIBLE);
			holder.tv_order_status.setText("已取消订单");
			holder.to_order_evaluate.setVisibility(View.INVISIBLE);
		} else if ("3".equals(status)) {// 异常
			holder.tv_order_status.setVisibility(View.VISIBLE);
			holder.tv_order_status.setText("异常订单");
			holder.to_order_evaluate.setVisibility(View.INVISIBLE);
		}

		// Using the row position as the request code lets the fragment's result handler know which
		// order came back from the evaluate or payment screen.
		holder.to_order_evaluate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if ("1".equals(status)) {
					MobclickAgent.onEvent(context, "012");
					Intent intent = new Intent(context,JudgeActivity.class);
					intent.putExtra("imagePath", model.getImagePath());
					intent.putExtra("orderId", model.getId());
					intent.putExtra("businessName", model.getRestaurantName());
					mFragment.startActivityForResult(intent, position);
				} else if ("0".equals(status)) {
					MobclickAgent.onEvent(context, "014");
					Intent intent = new Intent(context,OrderInfoActivity.class);
					intent.putExtra("orderInfo", model);
					intent.putExtra("type", 1);
					mFragment.startActivityForResult(intent, position);
				}
			}
		});

		holder.btn_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				MobclickAgent.onEvent(context, "011");
				new MyAlertDialog(context).builder().setTitle("删除订单")
						.setMsg("确定要删除吗？").setNegativeButton("取消", null)
						.setPositiveButton("删除", new View.OnClickListener() {

							@Override
							public void onClick(View button) {
								// delOrder runs only from the dialog's confirm button.
								delOrder(position);
							}
						}).show();
			}
		});

		return v;
	}

	private void delOrder(final int position) {
		// The model is read before the request and later removed as an object rather than by
		// index, so the same order is dropped even if rows shifted while the request was in
		// flight.
		final UserOrderModel order = list.get(position);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("orderId", order.getId());
		params.put("userId", MyAppData.userInfo.getId());
		HttpUtil.post("http://www.server.example/meishiappserver/services/OrderInfoServer/deleteOrder", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						// Only a response body of exactly "1" counts as success; any other body
						// leaves the list and the screen as they were.
						if ("1".equals(content)) {
							ToastUtil.showShort(context, "删除成功");
							list.remove(order);
							// Redraws the list so the removed row disappears; each later row's
							// position shifts down by one.
							notifyDataSetChanged();
						}
					}
				});
	}

	class Holder {

		TextView to_order_info;
		ImageButton btn_del;
		ImageView iv_place;
		TextView tv_name;
		TextView tv_time;
		TextView to_order_evaluate;
		TextView tv_money;
		TextView tv_order_status;

	}

}
