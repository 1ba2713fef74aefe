/*
 * Pages through the details of the dishes passed in as JSON. The info entries of every FoodData
 * are flattened into one pager. Paging starts at the given position, and the page last shown is
 * returned as "position" when the user leaves by either back path.
 */
package com.rentavan.meishikuaidian.ui.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.rentavan.meishikuaidian.R;
import com.rentavan.meishikuaidian.adapter.PreviewFoodInfoAdapter;
import com.rentavan.meishikuaidian.model.FoodData;
import com.rentavan.meishikuaidian.model.FoodInfoData;
import com.rentavan.meishikuaidian.ui.BaseActivity;
import com.rentavan.meishikuaidian.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;

public class PreviewFoodInfoActivity extends BaseActivity
{
	private PreviewFoodInfoAdapter mAdapter;
	private ViewPager vpFood;
	private int position;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview_foodinfo);
		vpFood = (ViewPager) findViewById(R.id.vp_food);
		// Index into the flattened info list, not into the FoodData list.
		position = getIntent().getIntExtra("position", 0);
		String foodDatas = getIntent().getStringExtra("foodData");
		List< FoodData > foods = JsonUtil.getMoldeList(foodDatas, FoodData[].class);
		ArrayList< FoodInfoData > infos = getFoodInfos(foods);
		mAdapter = new PreviewFoodInfoAdapter(this, infos);
		vpFood.setAdapter(mAdapter);
		vpFood.setCurrentItem(position);
		vpFood.addOnPageChangeListener(listener);
	}
	
	/**
	 * Keeps position equal to the current page so the result reports where the user stopped.
	 */
	ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener()
	{
		@Override
		public void onPageSelected(int page)
		{
			position = page;
		}
		
		@Override
		public void onPageScrolled(int page, float positionOffset, int positionOffsetPixels)
		{
		}
		
		@Override
		public void onPageScrollStateChanged(int state)
		{
		}
	};
	
	/**
	 * Two FoodData with 3 and 2 info entries give 5 pages, and page 3 is the first entry of the
	 * second.
	 */
	private ArrayList< FoodInfoData > getFoodInfos(List< FoodData > foodDatas)
	{
		ArrayList< FoodInfoData > infos = new ArrayList< FoodInfoData >();
		for (FoodData foodData : foodDatas)
		{
			for (FoodInfoData foodInfoData : foodData.getFoodInfo())
			{
				infos.add(foodInfoData);
			}
		}
		return infos;
	}
	
	@Override
	public void back(View v)
	{
		Intent intent = new Intent();
		intent.putExtra("position", position);
		// Sets the result before the base class closes the screen, so the caller receives the
		// page.
		setResult(RESULT_OK, intent);
		super.back(v);
	}
	
	@Override
	public void onBackPressed()
	{
		Intent intent = new Intent();
		intent.putExtra("position", position);
		// Mirrors back(View) so system back also reports the current page.
		setResult(RESULT_OK, intent);
		super.onBackPressed();
	}
}
