/*
 * Binds the order confirmation rows. Each row shows a dish name, its unit price and its count, all
 * read from a SimpleFoodData, and has plus and minus buttons that change the count. Every change
 * is written back with setNum, and the new getTotalPrice is then pushed through the ListSubject so
 * its listeners see the running total. The adapter keeps the caller's SimpleFoodData reference, so
 * the caller sees the same changes.
 */
package com.rentavan.meishikuaidian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.rentavan.meishikuaidian.R;
import com.rentavan.meishikuaidian.inter.ListSubject;
import com.rentavan.meishikuaidian.simpledata.SimpleFoodData;
import com.rentavan.meishikuaidian.utils.DataUtil;

public class OrderConfirmAdapter extends BaseAdapter {
	private Context mContext;
	private SimpleFoodData simpleFoodData;
	private ListSubject listSubject;

	public OrderConfirmAdapter(Context context, SimpleFoodData simpleFoodData,
			ListSubject listSubject) {
		mContext = context;
		this.listSubject = listSubject;
		this.simpleFoodData = simpleFoodData;
	}

	public int getCount() {
		// The row count always follows simpleFoodData, so a change in the number of items shows up
		// on the next notifyDataSetChanged.
		return simpleFoodData.getCount();
	}

	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Views are looked up only when a row is first inflated. Recycled rows reuse the holder
		// kept in the tag, so the tag must be set before the view is returned.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.order_conf_adapter, null);
			holder = new ViewHolder();
			holder.ordered_name = (TextView) convertView.findViewById(R.id.order_food_name);
			holder.ordered_price = (TextView) convertView.findViewById(R.id.order_food_price);
			holder.ordered_num = (TextView) convertView.findViewById(R.id.order_num);
			holder.plus = (ImageButton) convertView.findViewById(R.id.btn_order_num_plus);
			holder.minus = (ImageButton) convertView.findViewById(R.id.btn_order_num_minus);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		double price=simpleFoodData.getPrice(position);
		holder.ordered_name.setText(simpleFoodData.getName(position));
		holder.ordered_price.setText("￥"+DataUtil.double2decimalZ(price)+"/份");
		// The count is shown as plain text, and both click handlers parse it back with
		// Integer.parseInt, so this text must stay a bare integer.
		holder.ordered_num.setText(simpleFoodData.getNum(position)+"");

		// The listeners are attached again on every bind and replace those of the row's previous
		// position, so a recycled row always edits the position it now shows.
		holder.minus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Integer count = Integer.parseInt(holder.ordered_num
						.getText().toString());
				// Above 1 the count drops by one, for example 3 becomes 2, and only the total is
				// pushed; the list itself is not redrawn.
				if (count > 1) {
					count--;
					holder.ordered_num.setText(count.toString());
					
					simpleFoodData.setNum(position, count);
					listSubject.makeUpdating(simpleFoodData.getTotalPrice());
					
				} else {
					// At 1 or below the count still drops by one, for example 1 becomes 0. The
					// total is pushed and the whole list is then redrawn, so getCount and every
					// row are read again from simpleFoodData.
					count--;
					holder.ordered_num.setText(count.toString());
					
					simpleFoodData.setNum(position, count);
					
					listSubject.makeUpdating(simpleFoodData.getTotalPrice());
					notifyDataSetChanged();
				}
			}
		});
		holder.plus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Integer count = Integer.parseInt(holder.ordered_num
						.getText().toString());
				// The check is made before the increment, so 9999 still becomes 10000; from 10000
				// on only the toast appears and nothing is stored.
				if (count <= 9999) {
					count++;
					holder.ordered_num.setText(count.toString());
					
					simpleFoodData.setNum(position, count);
					listSubject.makeUpdating(simpleFoodData.getTotalPrice());
					
				} else {
					Toast.makeText(mContext, ">9999", Toast.LENGTH_SHORT).show();
				}
			}
		});

		return convertView;
	}

	final class ViewHolder {
		TextView ordered_name;
		TextView ordered_price;
		TextView ordered_num;
		ImageButton plus;
		ImageButton minus;
	}

}
