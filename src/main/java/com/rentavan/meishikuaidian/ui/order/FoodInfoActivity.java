/*
 * Pages through one business's dishes in a `ViewPager` and keeps a running order total plus a
 * badge with the chosen-dish count on the cart icon. This activity registers itself with a
 * `ListSubject` that is shared with the pager and summary adapters, so quantity changes come back
 * through `updatePrice`. Tapping the cart slides a summary list of chosen dishes in or out. "Done"
 * requires a positive total: with no `seat_id` it returns `RESULT_OK`, and otherwise it opens the
 * order confirmation screen. The dish data is saved on pause and reloaded on every resume after
 * the first, and leaving the screen returns the current page index.
 */
package com.rentavan.meishikuaidian.ui.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rentavan.meishikuaidian.R;
import com.rentavan.meishikuaidian.adapter.FoodInfoAdapter;
import com.rentavan.meishikuaidian.adapter.OrderConfirmAdapter;
import com.rentavan.meishikuaidian.inter.ListSubject;
import com.rentavan.meishikuaidian.inter.PriceSubscribe;
import com.rentavan.meishikuaidian.simpledata.InfoFoodData;
import com.rentavan.meishikuaidian.simpledata.SimpleFoodData;
import com.rentavan.meishikuaidian.ui.BaseActivity;
import com.rentavan.meishikuaidian.utils.AnimationUtil;
import com.rentavan.meishikuaidian.utils.DataUtil;
import com.rentavan.meishikuaidian.utils.ToastUtil;
import com.jauker.widget.BadgeView;
import com.umeng.analytics.MobclickAgent;

public class FoodInfoActivity extends BaseActivity implements View.OnClickListener,
		PriceSubscribe {
	private ViewPager vpFood;
	private TextView totalPrice;
	private ImageView order_food_ic_cart;
	private LinearLayout layout_choice_food;
	private ListView overViewList;
	private String businessid;
	private ListSubject listSubject;
	private BadgeView badgeView;
	private String seat_id;
	private String businessname = "";
	private InfoFoodData infoFoodData;
	private FoodInfoAdapter mAdapter;

	/**
	 * Latest total, set from the data in `setPrice` or pushed through `updatePrice`; "Done" checks
	 * that it is above zero.
	 */
	private double price = 0;
	/**
	 * Tracks whether the chosen-dish panel is visible, so that cart taps and price updates behave
	 * accordingly.
	 */
	private boolean isChoiceShow = false;
	/**
	 * Starts at the page index passed in the intent and follows page swipes. It is returned to the
	 * caller on exit.
	 */
	private int position;
	ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// 记录当前选中页的位置
			FoodInfoActivity.this.position = position;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// 当前页面是在被滚动，此方法将被调用
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// 页面状态更改为，此方法将被调用
		}

	};
	/**
	 * Skips the reload on the first `onResume`, because `onCreate` has just built the data and
	 * adapter.
	 */
	boolean isFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_food_info);
		vpFood = (ViewPager) findViewById(R.id.vp_food);
		totalPrice = (TextView) findViewById(R.id.order_food_total_price);
		order_food_ic_cart = (ImageView) findViewById(R.id.order_food_ic_cart);
		layout_choice_food = (LinearLayout) findViewById(R.id.layout_choice_food);
		overViewList = (ListView) findViewById(R.id.order_overview);
		findViewById(R.id.cartContain).setOnClickListener(this);
		findViewById(R.id.layout_choice_food).setOnClickListener(this);
		findViewById(R.id.text_order_food_done).setOnClickListener(this);
		listSubject = new ListSubject();
		listSubject.register(this);
		businessname = getIntent().getStringExtra("businessname");
		businessid = getIntent().getStringExtra("businessid");
		seat_id = getIntent().getStringExtra("seat_id");
		position = getIntent().getIntExtra("position", 0);
		badgeView = new BadgeView(this);
		infoFoodData = new InfoFoodData(this, businessid);
		mAdapter = new FoodInfoAdapter(FoodInfoActivity.this, infoFoodData,
				listSubject);
		vpFood.setAdapter(mAdapter);
		vpFood.setCurrentItem(position);
		setPrice();
		vpFood.addOnPageChangeListener(listener);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isFirst) {
			isFirst = false;
		} else {
			// Reloads the dish data for this business on return, for example after the
			// confirmation screen. The pager and the total are then refreshed to match.
			infoFoodData.setFoodInfoDatas(businessid);
			mAdapter.notifyDataSetChanged();
			setPrice();
		}
	}

	@Override
	public void onPause() {
		// Saves the current dish choices before the activity can be stopped.
		infoFoodData.storeInfo();
		super.onPause();
	}

	/**
	 * Reads the total and the chosen-dish count from `infoFoodData` and shows them in the price
	 * text and the cart badge.
	 */
	private void setPrice() {
		price =	infoFoodData.getTotalPrice();
		totalPrice.setText(DataUtil.double2decimal(price));
		badgeView.setBackground(12, getResources().getColor(R.color.orange));
		badgeView.setBadgeMargin(0, 5, 5, 0);
		badgeView.setText(infoFoodData.getChoiseFoodNum() + "");
		badgeView.setTargetView(order_food_ic_cart);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 确定点餐信息
		case R.id.cartContain:
			MobclickAgent.onEvent(FoodInfoActivity.this, "020");
			// With an empty cart the text reads "0.00". The panel then opens only if there is
			// something to show; a tap while it is open always closes it.
			if (totalPrice.getText().equals("0.00") || isChoiceShow) {
				if (isChoiceShow) {
					isChoiceShow = false;
					layout_choice_food
							.startAnimation(AnimationUtil.moveToViewBottom());
					layout_choice_food.setVisibility(View.GONE);
				}
			} else {
				SimpleFoodData simpleFoodData = infoFoodData.getSimpleFoodData();
				isChoiceShow = true;
				layout_choice_food.setVisibility(View.VISIBLE);
				layout_choice_food.startAnimation(AnimationUtil
						.moveToViewLocation());
				// A new summary adapter is built on each opening, so the panel always lists the
				// current choices.
				OrderConfirmAdapter orderConfirmAdapter = new OrderConfirmAdapter(
						FoodInfoActivity.this, simpleFoodData, listSubject);
				overViewList.setAdapter(orderConfirmAdapter);
			}
			break;
		// 完成点餐
		case R.id.text_order_food_done:
			MobclickAgent.onEvent(FoodInfoActivity.this, "019");
			if (price > 0) {
				// No seat id means this screen was opened to add dishes only, so it returns to its
				// caller instead of going on to confirmation.
				if (TextUtils.isEmpty(seat_id)) {
					setResult(RESULT_OK);
					finish();
				} else {
					Intent intent = new Intent(FoodInfoActivity.this,
							OrderConfirmActivity.class);
					intent.putExtra("businessname", businessname);
					intent.putExtra("businessid", businessid);
					intent.putExtra("seat_id", seat_id);
					startActivityForResult(intent, 1);

				}
				isChoiceShow = false;
				layout_choice_food.setVisibility(View.GONE);
			}else{
				ToastUtil.showShort(this, "至少选择一样菜品");
			}
			break;
		case R.id.layout_choice_food:
			isChoiceShow = false;
			layout_choice_food.setVisibility(View.GONE);
			layout_choice_food.startAnimation(AnimationUtil
					.moveToViewBottom());
			break;
		default:
			break;
		}
	}

	@Override
	public void updatePrice(Double subprice) {
		price = subprice;
		if (isChoiceShow) {
			mAdapter.notifyDataSetChanged();
		}
		totalPrice.setText(DataUtil.double2decimal(price));
		badgeView.setBackground(12, getResources().getColor(R.color.orange));
		badgeView.setBadgeMargin(0, 5, 5, 0);
		badgeView.setText(infoFoodData.getChoiseFoodNum() + "");
		badgeView.setTargetView(order_food_ic_cart);
	}

	@Override
	public void back(View v) {
		Intent intent = new Intent();
		intent.putExtra("position", position);
		setResult(RESULT_OK, intent);
		super.back(v);
	}
	
	
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("position", position);
		setResult(RESULT_OK, intent);
		super.onBackPressed();
	}

}
