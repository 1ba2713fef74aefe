/*
 * Read-only choice list: the null subject makes every row return before its buttons are wired, so
 * the null cart is never animated.
 */
package com.rentavan.meishikuaidian.adapter;

import android.content.Context;

import com.rentavan.meishikuaidian.model.FoodChoiceData;

import java.util.ArrayList;

/**
 * 查看菜单时的规格列表：只显示规格名和单价
 */
public class PreviewOrderFoodSecondaryAdapter extends OrderFoodSecondaryAdapter {

	public PreviewOrderFoodSecondaryAdapter(Context context, ArrayList<FoodChoiceData> choices) {
		super(context, null, choices, null);
	}
}
