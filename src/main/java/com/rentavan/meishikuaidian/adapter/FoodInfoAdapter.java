/*
 * Pages through the dishes of one menu in a ViewPager, each page built fresh in instantiateItem
 * and removed in destroyItem. When a ListSubject is given, dishes without choices get plus and
 * minus buttons that change the dish count and push the new total from infoFoodData to the
 * subject; with no subject every page is read-only.
 */
package com.rentavan.meishikuaidian.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rentavan.meishikuaidian.R;
import com.rentavan.meishikuaidian.inter.ListSubject;
import com.rentavan.meishikuaidian.model.FoodInfoData;
import com.rentavan.meishikuaidian.simpledata.InfoFoodData;
import com.rentavan.meishikuaidian.utils.DataUtil;
import com.rentavan.meishikuaidian.utils.ImageOptions;

import java.util.List;

/**
 * 菜品大图翻页：每页一样菜，大图、菜名、介绍、单价、份数和加减
 */
public class FoodInfoAdapter extends PagerAdapter {
	private Context mContext;
	private List<FoodInfoData> foods;
	private InfoFoodData infoFoodData;
	private ListSubject listSubject;

	public FoodInfoAdapter(Context context, InfoFoodData infoFoodData, ListSubject listSubject) {
		this(context, infoFoodData.getFoodInfoDatas(), infoFoodData, listSubject);
	}

	/**
	 * Protected so the preview subclass can pass its own list with null infoFoodData and
	 * listSubject.
	 */
	protected FoodInfoAdapter(Context context, List<FoodInfoData> foods, InfoFoodData infoFoodData,
			ListSubject listSubject) {
		mContext = context;
		this.foods = foods;
		this.infoFoodData = infoFoodData;
		this.listSubject = listSubject;
	}

	@Override
	public int getCount() {
		return foods.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page key is the page view itself, as returned by instantiateItem.
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		// 重新加载后全部重绘
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A new view is inflated for every page; nothing is recycled.
		View view = LayoutInflater.from(mContext).inflate(R.layout.viewpager_food_view, null);
		final FoodInfoData food = foods.get(position);
		ImageLoader.getInstance().displayImage(food.getBigImgPath(), (ImageView) view.findViewById(R.id.food_image),
				ImageOptions.getFoodOptions());
		((TextView) view.findViewById(R.id.food_name)).setText(food.getFoodName());
		((TextView) view.findViewById(R.id.food_descrip)).setText(food.getFoodDescrip());
		((TextView) view.findViewById(R.id.food_price)).setText("￥" + DataUtil.double2decimalZ(food.getFoodPrice()) + "/份");
		final TextView count = (TextView) view.findViewById(R.id.food_count);
		View minus = view.findViewById(R.id.order_food_minus);
		View plus = view.findViewById(R.id.order_food_plus);
		count.setText(food.getItemNum() + "");
		// With no subject the count is hidden too; dishes with choices keep their count visible
		// but get no buttons.
		if (listSubject == null || food.hasChoices()) {
			// 只看菜单，或有规格的菜在菜单中按规格点
			count.setVisibility(listSubject == null ? View.GONE : View.VISIBLE);
			minus.setVisibility(View.GONE);
			plus.setVisibility(View.GONE);
		} else {
			plus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Counts stay within 0 to 999: plus stops at 999 and minus at 0.
					if (food.getFoodNum() < 999) {
						setNum(food, food.getFoodNum() + 1, count);
					}
				}
			});
			minus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (food.getFoodNum() > 0) {
						setNum(food, food.getFoodNum() - 1, count);
					}
				}
			});
		}
		container.addView(view);
		return view;
	}

	/**
	 * Writes the count into the model, shows it, then asks infoFoodData for the new total; only
	 * reached when listSubject is set, since the buttons are wired only then.
	 */
	private void setNum(FoodInfoData food, int num, TextView count) {
		food.setFoodNum(num);
		count.setText(num + "");
		listSubject.makeUpdating(infoFoodData.getTotalPrice());
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
