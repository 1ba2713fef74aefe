/*
 * Lists the choices of one dish, each row with name, price and count. With a ListSubject the plus
 * and minus buttons change the choice's count, hide the count and minus at zero and notify the
 * subject, and each add animates the cart view; with no subject the rows are read-only and return
 * early.
 */
package com.rentavan.meishikuaidian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentavan.meishikuaidian.R;
import com.rentavan.meishikuaidian.inter.ListSubject;
import com.rentavan.meishikuaidian.model.FoodChoiceData;
import com.rentavan.meishikuaidian.utils.DataUtil;

import java.util.ArrayList;

/**
 * 菜品展开后的规格列表：规格名、单价、份数，加减后通知重新计算总价，加时购物车跳动
 */
public class OrderFoodSecondaryAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Cart view animated on each add; never touched when listSubject is null.
	 */
	private ImageView shopCart;
	private ArrayList<FoodChoiceData> choices;
	private ListSubject listSubject;

	public OrderFoodSecondaryAdapter(Context context, ImageView shopCart, ArrayList<FoodChoiceData> choices,
			ListSubject listSubject) {
		mContext = context;
		this.shopCart = shopCart;
		this.choices = choices;
		this.listSubject = listSubject;
	}

	@Override
	public int getCount() {
		return choices.size();
	}

	@Override
	public Object getItem(int position) {
		return choices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.order_food_secondary_adapter, null);
		}
		final FoodChoiceData choice = choices.get(position);
		final TextView num = (TextView) convertView.findViewById(R.id.order_food_num);
		final ImageButton minus = (ImageButton) convertView.findViewById(R.id.btn_order_food_minus);
		ImageButton plus = (ImageButton) convertView.findViewById(R.id.btn_order_food_plus);
		// Only the first row hides its divider, so dividers sit between rows.
		convertView.findViewById(R.id.order_food_secondary_divider).setVisibility(position == 0 ? View.GONE : View.VISIBLE);
		((TextView) convertView.findViewById(R.id.order_food_list_name)).setText(choice.getChoiceName());
		((TextView) convertView.findViewById(R.id.order_food_list_price)).setText(DataUtil.double2decimalZ(choice.getChoicePrice()));
		num.setText(choice.getChoiceNum() + "");
		// Returning before the listeners are wired means the read-only case never reaches setNum
		// or pulse.
		if (listSubject == null) {
			// 只看菜单，不能点
			num.setVisibility(View.GONE);
			minus.setVisibility(View.GONE);
			plus.setVisibility(View.GONE);
			return convertView;
		}
		// Count and minus appear only once the choice has been ordered.
		num.setVisibility(choice.getChoiceNum() == 0 ? View.GONE : View.VISIBLE);
		minus.setVisibility(choice.getChoiceNum() == 0 ? View.GONE : View.VISIBLE);
		plus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Counts stay between 0 and 999.
				if (choice.getChoiceNum() < 999) {
					setNum(choice, choice.getChoiceNum() + 1, num, minus);
					pulse(shopCart);
				}
			}
		});
		minus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (choice.getChoiceNum() > 0) {
					setNum(choice, choice.getChoiceNum() - 1, num, minus);
				}
			}
		});
		return convertView;
	}

	/**
	 * 加菜时购物车跳动一下
	 */
	static void pulse(View cart) {
		// Grows the view to 130% about its centre over 200 ms; the end state is not kept, so the
		// view returns to its normal size.
		ScaleAnimation pulse = new ScaleAnimation(1f, 1.3f, 1f, 1.3f, cart.getWidth() / 2f, cart.getHeight() / 2f);
		pulse.setDuration(200);
		cart.startAnimation(pulse);
	}

	/**
	 * Updates model, label and minus visibility together so the row matches the new count without
	 * a full redraw.
	 */
	private void setNum(FoodChoiceData choice, int count, TextView num, View minus) {
		choice.setChoiceNum(count);
		num.setText(count + "");
		num.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
		minus.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
		// 总价由订阅者重新计算
		listSubject.makeUpdating(0.0);
	}
}
