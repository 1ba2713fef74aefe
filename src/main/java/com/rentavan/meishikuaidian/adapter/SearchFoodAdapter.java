/*
 * Shows dish search results held in SearchFoodData, addressed by position, and lets the user
 * change counts for dishes without choices. Each change writes the count back through
 * SearchFoodData, updates the row in place and sends the new total to the subject; adds also
 * animate the cart.
 */
package com.rentavan.meishikuaidian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rentavan.meishikuaidian.R;
import com.rentavan.meishikuaidian.inter.ListSubject;
import com.rentavan.meishikuaidian.simpledata.SearchFoodData;
import com.rentavan.meishikuaidian.utils.DataUtil;
import com.rentavan.meishikuaidian.utils.ImageOptions;

/**
 * 菜品搜索结果：图片、菜名、单价、份数，加减后通知总价，加时购物车跳动
 */
public class SearchFoodAdapter extends BaseAdapter {
	private Context mContext;
	private SearchFoodData searchFoodData;
	private ListSubject listSubject;
	private ImageView shopCart;

	public SearchFoodAdapter(Context context, SearchFoodData searchFoodData, ListSubject listSubject,
			ImageView shopCart) {
		mContext = context;
		this.searchFoodData = searchFoodData;
		this.listSubject = listSubject;
		this.shopCart = shopCart;
	}

	/**
	 * 已点菜品浮层改动份数后，按当前搜索结果重绘
	 */
	public void notifyDataSetChanged(int flag) {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return searchFoodData.getCount();
	}

	@Override
	public Object getItem(int position) {
		// Rows are read through searchFoodData by position, so no item object is returned.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.order_search_adapter, null);
		}
		final TextView num = (TextView) convertView.findViewById(R.id.order_food_num);
		final ImageButton minus = (ImageButton) convertView.findViewById(R.id.btn_order_food_minus);
		ImageButton plus = (ImageButton) convertView.findViewById(R.id.btn_order_food_plus);
		ImageLoader.getInstance().displayImage(searchFoodData.getImage(position),
				(ImageView) convertView.findViewById(R.id.food_image), ImageOptions.getFoodOptions());
		((TextView) convertView.findViewById(R.id.food_name)).setText(searchFoodData.getName(position));
		((TextView) convertView.findViewById(R.id.order_food_list_price)).setText(
				"￥" + DataUtil.double2decimalZ(searchFoodData.getPrice(position)));
		int count = searchFoodData.getNum(position);
		num.setText(count + "");
		// Count and minus are hidden at zero.
		num.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
		minus.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
		// 有规格的菜在菜单中按规格点
		plus.setVisibility(searchFoodData.getFoodInfoDatas().get(position).hasChoices() ? View.GONE : View.VISIBLE);
		plus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The count is reread at click time rather than captured at bind time, so changes
				// made elsewhere since the bind are seen; bounds are 0 to 999.
				if (searchFoodData.getNum(position) < 999) {
					setNum(position, searchFoodData.getNum(position) + 1, num, minus);
					OrderFoodSecondaryAdapter.pulse(shopCart);
				}
			}
		});
		minus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (searchFoodData.getNum(position) > 0) {
					setNum(position, searchFoodData.getNum(position) - 1, num, minus);
				}
			}
		});
		return convertView;
	}

	/**
	 * Writes the count back by position, refreshes the row and pushes searchFoodData's recomputed
	 * total.
	 */
	private void setNum(int position, int count, TextView num, View minus) {
		searchFoodData.setNum(position, count);
		num.setText(count + "");
		num.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
		minus.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
		listSubject.makeUpdating(searchFoodData.getTotalPrice());
	}
}
