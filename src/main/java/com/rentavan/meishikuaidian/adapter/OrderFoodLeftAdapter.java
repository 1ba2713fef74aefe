package com.rentavan.meishikuaidian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentavan.meishikuaidian.R;
import com.rentavan.meishikuaidian.model.FoodData;

import java.util.ArrayList;

/**
 * 点餐界面左侧的分类列表：分类名和已点份数，选中的分类高亮
 */
public class OrderFoodLeftAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<FoodData> foodDatas;
	private int selection;

	public OrderFoodLeftAdapter(Context context, ArrayList<FoodData> foodDatas) {
		mContext = context;
		this.foodDatas = foodDatas;
	}

	public void setSelection(int position) {
		// 右侧列表每次布局都会调用，选中项不变时不重绘，免得两侧互相触发布局
		if (selection != position) {
			selection = position;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return foodDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return foodDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.order_food_left_list, null);
		}
		TextView item = (TextView) convertView.findViewById(R.id.left_list_item);
		FoodData foodData = foodDatas.get(position);
		int num = foodData.getNum();
		item.setText(num > 0 ? foodData.getSectionTitle() + "(" + num + ")" : foodData.getSectionTitle());
		item.setSelected(position == selection);
		return convertView;
	}
}
