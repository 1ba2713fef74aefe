/*
 * Lists the dishes of a placed order, one row per FoodModel, with a ViewHolder cached on each row
 * so recycled rows skip the lookups.
 */
package com.rentavan.meishikuaidian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentavan.meishikuaidian.R;
import com.rentavan.meishikuaidian.model.FoodModel;
import com.rentavan.meishikuaidian.utils.DataUtil;

import java.util.List;

/**
 * 已下订单的菜品列表：菜名、小计、单价和份数，同OrderFinishAdapter
 */
public class OrderFoodListAdapter extends BaseAdapter {
	private Context mContext;
	private List<FoodModel> list;

	public OrderFoodListAdapter(Context context, List<FoodModel> list) {
		mContext = context;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.order_finish_adapter, null);
			holder = new ViewHolder();
			holder.ordered_name = (TextView) convertView.findViewById(R.id.foodname_finish);
			holder.ordered_price = (TextView) convertView.findViewById(R.id.foodprice_finish);
			holder.ordered_num = (TextView) convertView.findViewById(R.id.foodnum_finish);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FoodModel food = list.get(position);
		holder.ordered_name.setText(food.getFoodName());
		// Line total is count times unit price, e.g. 3 portions at 12.5 give 37.5 before
		// DataUtil.double2decimalZ formats it.
		holder.ordered_price.setText("￥" + DataUtil.double2decimalZ(food.getFoodNum() * food.getFoodPrice()));
		// This label shows the unit price per portion followed by x and the count.
		holder.ordered_num.setText("￥" + DataUtil.double2decimalZ(food.getFoodPrice()) + "/份 x" + food.getFoodNum());
		return convertView;
	}

	/**
	 * Cached views of one row.
	 */
	final class ViewHolder {
		TextView ordered_name;
		TextView ordered_price;
		TextView ordered_num;
	}
}
