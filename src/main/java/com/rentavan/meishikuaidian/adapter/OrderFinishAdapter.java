/*
 * Shows a read-only list of the placed order. There is one row per dish in the SimpleFoodData,
 * with no buttons; each row shows the dish name, the line total, and the unit price with its
 * count.
 */
package com.rentavan.meishikuaidian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentavan.meishikuaidian.R;
import com.rentavan.meishikuaidian.simpledata.SimpleFoodData;
import com.rentavan.meishikuaidian.utils.DataUtil;

//订单中列表
public class OrderFinishAdapter extends BaseAdapter {
	private Context mContext;
	private SimpleFoodData simpleFoodData;
	public OrderFinishAdapter(Context context,SimpleFoodData simpleFoodData) {
		mContext = context;
		this.simpleFoodData=simpleFoodData;
	}

	public int getCount() {
		// The row count comes straight from simpleFoodData, one row per dish.
		return simpleFoodData.getCount();
	}

	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are looked up only on first inflation; recycled rows take the holder back from the
		// tag.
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
		double price=simpleFoodData.getPrice(position);
		holder.ordered_name.setText(simpleFoodData.getName(position));
		// The view named ordered_price gets the line total, which is count times unit price: 3
		// servings at 12.5 give 37.5 before DataUtil formats it.
		holder.ordered_price.setText("￥"+DataUtil.double2decimalZ(simpleFoodData.getNum(position)*price));
		// The view named ordered_num gets the formatted unit price, then "/份 x" and the count, for
		// example 12.5 with a count of 3 gives "￥…/份 x3".
		holder.ordered_num.setText("￥"+DataUtil.double2decimalZ(price)+"/份 x"+simpleFoodData.getNum(position));
		return convertView;
	}
	final class ViewHolder {
		TextView ordered_name;
		TextView ordered_price;
		TextView ordered_num;
	}
}
