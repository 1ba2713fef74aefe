/*
 * Read-only dish pager: with no subject and no InfoFoodData, pages show neither count nor buttons.
 */
package com.rentavan.meishikuaidian.adapter;

import android.content.Context;

import com.rentavan.meishikuaidian.model.FoodInfoData;

import java.util.ArrayList;

/**
 * 查看菜单时的菜品大图翻页：不能点菜
 */
public class PreviewFoodInfoAdapter extends FoodInfoAdapter {

	public PreviewFoodInfoAdapter(Context context, ArrayList<FoodInfoData> foods) {
		super(context, foods, null, null);
	}
}
