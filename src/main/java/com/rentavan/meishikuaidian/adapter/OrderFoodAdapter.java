/*
 * Shows a sectioned menu in which each FoodData is a pinned section and each of its FoodInfoData
 * is a row with an image, name, description, price and order count. The plus and minus buttons
 * write the count into the FoodInfoData; makeUpdate then sums every section's price and pushes the
 * sum to the outer ListSubject. Dishes with choices get an arrow that expands a nested
 * OrderFoodSecondaryAdapter, and those sub-adapters report through listSubjectSelf back into
 * updatePrice, so both levels end in the same total. Expand state and sub-adapters are kept in
 * arrays indexed by the flat position that getPosition computes, and each plus click also flies a
 * red dot toward the cart.
 */
package com.rentavan.meishikuaidian.adapter;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentavan.meishikuaidian.R;
import com.rentavan.meishikuaidian.inter.ListSubject;
import com.rentavan.meishikuaidian.inter.PriceSubscribe;
import com.rentavan.meishikuaidian.model.FoodData;
import com.rentavan.meishikuaidian.model.FoodInfoData;
import com.rentavan.meishikuaidian.simpledata.FoodDataCache;
import com.rentavan.meishikuaidian.ui.order.FoodInfoActivity;
import com.rentavan.meishikuaidian.utils.DataUtil;
import com.rentavan.meishikuaidian.utils.ImageOptions;
import com.rentavan.meishikuaidian.widgets.MyListView;
import com.rentavan.meishikuaidian.widgets.utils.AnimateFirstDisplayListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

import za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter;

public class OrderFoodAdapter extends SectionedBaseAdapter implements
		PriceSubscribe {
	/**
	 * This is the request code under which FoodInfoActivity is started, so its result comes back
	 * to mActivity tagged with 24.
	 */
	public static final int REQUEST_INFO = 24;
	/**
	 * The outer listener that receives the full menu total after every count change.
	 */
	private ListSubject listSubject;
	/**
	 * This is an internal channel with this adapter as its only subscriber. Sub-adapters get it,
	 * so their changes call updatePrice here.
	 */
	private ListSubject listSubjectSelf;
	private Context mContext;
	private String businessName;
	private String businessid;
	private String seat_id;

	/**
	 * The cart view is both the target of the flying dot and the view that pulses when the dot
	 * lands.
	 */
	private ImageView shopCart;

	private ImageLoadingListener imageLoadingListener = new AnimateFirstDisplayListener();

	DisplayImageOptions options = ImageOptions.getFoodOptions();

	// 获得所有的bigData
	private ArrayList<FoodData> mainData = new ArrayList<FoodData>();
	// 对应position的addnum
	private int[] orderNum;
	private int[] orderSectionNum;
	// 存放各个小list的visible
	private boolean[] visible;
	/**
	 * Sub-adapters are created lazily on the first arrow click for a row, so a null entry means
	 * that row was never expanded.
	 */
	private OrderFoodSecondaryAdapter[] adapters;

	public OrderFoodAdapter(Context mContext, ImageView shopCart,
			ArrayList<FoodData> foodDatas, ListSubject listSubject,
			String businessName, String businessid, String seat_id) {
		super();
		this.mActivity = (Activity) mContext;
		this.mainData = foodDatas;
		this.businessName = businessName;
		this.businessid = businessid;
		this.seat_id = seat_id;
		this.mContext = mContext;
		this.shopCart = shopCart;
		this.listSubject = listSubject;
		// Registering here means any makeUpdating on listSubjectSelf calls this adapter's
		// updatePrice.
		listSubjectSelf = new ListSubject();
		listSubjectSelf.register(this);

		// foodDatas must hold at least one section, because the array sizes below read section n - 1.
		int n = mainData.size();
		orderSectionNum = new int[n];

		// The arrays are sized to the total number of dishes, because getPosition for section n -
		// 1 plus its length adds up every section. With section sizes 3, 2 and 4 the size is 4 + 3
		// + 2 = 9.
		orderNum = new int[getPosition(n - 1, getSectionInfo(n - 1).size())];
		visible = new boolean[getPosition(n - 1, getSectionInfo(n - 1).size())];
		adapters = new OrderFoodSecondaryAdapter[getPosition(n - 1,
				getSectionInfo(n - 1).size())];

	}

	public ArrayList<FoodInfoData> getSectionInfo(int section) {
		return mainData.get(section).getFoodInfo();
	}

	@Override
	public FoodInfoData getItem(int section, int position) {
		return getSectionInfo(section).get(position);
	}

	@Override
	public long getItemId(int section, int position) {
		return getPosition(section, position);
	}

	@Override
	public int getSectionCount() {
		return mainData.size();
	}

	@Override
	public int getCountForSection(int section) {
		return getSectionInfo(section).size();
	}

	// 把分组内的位置换算成全局位置
	public int getPosition(int section, int position) {
		// Adds the sizes of all earlier sections to the in-section position. For example, with
		// sizes 3 and 2, section 2 position 1 becomes 1 + 3 + 2 = 6. The cost grows with the
		// section index, and every array lookup in this adapter goes through it.
		for (int i = 0; i < section; i++) {
			position = position + getCountForSection(i);
		}
		return position;
	}

	/* 对于每个item，设置名称、图片、描述、价格和数量 */
	@Override
	public View getItemView(final int section, final int position,
			View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.order_food_adapter, null);
			viewHolder = new ViewHolder();

			viewHolder.order_food_list_image = (ImageView) convertView
					.findViewById(R.id.order_food_list_image);
			viewHolder.food_name = (TextView) convertView
					.findViewById(R.id.order_food_list_name);
			viewHolder.food_description = (TextView) convertView
					.findViewById(R.id.order_food_list_description);
			viewHolder.food_price = (TextView) convertView
					.findViewById(R.id.order_food_list_price);
			viewHolder.food_num = (TextView) convertView
					.findViewById(R.id.order_food_num);
			viewHolder.minus = (ImageButton) convertView
					.findViewById(R.id.btn_order_food_minus);
			viewHolder.plus = (ImageButton) convertView
					.findViewById(R.id.btn_order_food_plus);
			viewHolder.divider = convertView
					.findViewById(R.id.order_food_list_divider);
			viewHolder.arrow = (ImageButton) convertView
					.findViewById(R.id.btn_order_food_arrow);
			viewHolder.food_piece = (TextView) convertView
					.findViewById(R.id.textView22);
			convertView.setTag(viewHolder);

			viewHolder.expand = (MyListView) convertView
					.findViewById(R.id.expand);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 如果addnum为零，则按钮不显示
		if (getItem(section, position).getFoodNum() == 0) {
			viewHolder.minus.setVisibility(View.GONE);
			viewHolder.food_num.setVisibility(View.GONE);
		} else {
			viewHolder.minus.setVisibility(View.VISIBLE);
			viewHolder.food_num.setVisibility(View.VISIBLE);
		}
		// 如果有size项
		if (getItem(section, position).hasChoices()) {
			// Expand state comes from the visible array, not from the view, so a recycled row
			// shows the state of the dish it now binds. The sub-adapter exists whenever the state
			// is true, because only the arrow handler sets it and that handler creates the adapter
			// first.
			if (visible[getPosition(section, position)]) {
				viewHolder.expand.setVisibility(View.VISIBLE);
				viewHolder.expand.setAdapter(adapters[getPosition(section, position)]);
			} else
				viewHolder.expand.setVisibility(View.GONE);
			// 展开图标
			viewHolder.arrow.setVisibility(View.VISIBLE);
			viewHolder.arrow.setSelected(visible[getPosition(section, position)]);
			// 添加图标
			viewHolder.plus.setVisibility(View.GONE);
			// 单价不显示
			viewHolder.food_price.setVisibility(View.GONE);
			viewHolder.food_piece.setVisibility(View.GONE);
			// Dishes with choices never show a top-level count or plus button; their quantities
			// live in the expanded sub-list.
			viewHolder.food_num.setVisibility(View.GONE);
		} else {
			// 展开图标
			viewHolder.arrow.setVisibility(View.GONE);
			// 添加图标
			viewHolder.plus.setVisibility(View.VISIBLE);
			viewHolder.expand.setVisibility(View.GONE);
			// 单价显示
			viewHolder.food_price.setVisibility(View.VISIBLE);
			viewHolder.food_piece.setVisibility(View.VISIBLE);
		}

		ImageLoader.getInstance().displayImage(
				getItem(section, position).getFoodImage(),
				viewHolder.order_food_list_image, options,
				imageLoadingListener);

		viewHolder.order_food_list_image
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The whole menu, with its current counts, is cached under businessid
						// before the detail screen opens, and the detail screen gets the flat
						// position of the dish.
						FoodDataCache.storeShopOrderList(mContext, businessid,
								mainData);
						Intent intent = new Intent(mContext,
								FoodInfoActivity.class);
						intent.putExtra("businessname", businessName);
						intent.putExtra("businessid", businessid);
						intent.putExtra("seat_id", seat_id);
						intent.putExtra("position", getPosition(section,
								position));
						mActivity.startActivityForResult(intent, REQUEST_INFO);
					}
				});

		// 调整数字
		viewHolder.food_num.setText(getItem(section, position).getFoodNum()
				+ "");
		// Position here is within the section, so the first row of every section has no divider.
		viewHolder.divider.setVisibility(position == 0 ? View.GONE
				: View.VISIBLE);
		viewHolder.food_name.setText(getItem(section, position).getFoodName());
		viewHolder.food_description.setText(getItem(section, position)
				.getFoodDescrip());
		viewHolder.food_price.setText(DataUtil.double2decimalZ(getItem(
				section, position).getFoodPrice()));

		final ViewHolder holder = viewHolder;
		// The count is read back from the view text rather than the model, then written to the
		// FoodInfoData before the total is recomputed.
		viewHolder.plus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Integer count = Integer.parseInt(holder.food_num.getText()
						.toString());
				// The count increments only while it is below 999, so it stops at 999 with no
				// message.
				if (count < 999) {
					count++;
					getItem(section, position).setFoodNum(count);
					holder.food_num.setText(count + "");
					holder.minus.setVisibility(View.VISIBLE);
					holder.food_num.setVisibility(View.VISIBLE);
					makeUpdate();
					// 把按钮存下来,并且启动动画
					int[] start_location = new int[2];
					v.getLocationInWindow(start_location);// 获取点击View在窗口中的x，y坐标值。
					// A new dot view is made on every click and starts at the button's window
					// position.
					buyImg = new ImageView(mActivity);
					buyImg.setImageResource(R.drawable.mini_red_dot);
					setAnim(buyImg, start_location);
				}
			}
		});
		viewHolder.minus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Integer count = Integer.parseInt(holder.food_num.getText()
						.toString());
				// Above 1 the count only drops; at exactly 1 it becomes 0 and the minus button and
				// count are hidden again. At 0 both are hidden, so no click arrives.
				if (count > 1) {
					count--;
					getItem(section, position).setFoodNum(count);
					holder.food_num.setText(count + "");
					makeUpdate();

				} else if (count == 1) {
					count--;
					getItem(section, position).setFoodNum(count);
					holder.food_num.setText(count + "");
					makeUpdate();
					holder.minus.setVisibility(View.GONE);
					holder.food_num.setVisibility(View.GONE);
				}
			}
		});

		// 对于带有size的小项目，有一个combination数组的，还有展开键，显示size，展开之后显示分量，标注price
		viewHolder.arrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				OrderFoodSecondaryAdapter adapter;
				// The first click creates the sub-adapter for the dish's choices and wires it to
				// listSubjectSelf; later clicks reuse the stored one.
				if (adapters[getPosition(section, position)] == null) {
					// 实例化一个adapter，实例化一个新的点击对象
					adapter = new OrderFoodSecondaryAdapter(
							mContext,
							shopCart,
							getItem(section, position).getFoodChoice(),
							listSubjectSelf);
					adapters[getPosition(section, position)] = adapter;
				} else {
					adapter = adapters[getPosition(section, position)];
				}
				// The flag toggles on every click, and the list and the arrow's selected state
				// both follow the new value.
				visible[getPosition(section, position)] = !visible[getPosition(
						section, position)];
				holder.expand.setAdapter(adapter);
				holder.expand
						.setVisibility(visible[getPosition(section, position)] ? View.VISIBLE
								: View.GONE);
				holder.arrow.setSelected(visible[getPosition(section, position)]);

			}

		});
		return convertView;
	}

	@Override
	public View getSectionHeaderView(int section, View convertView,
			ViewGroup parent) {
		LinearLayout layout = null;
		if (convertView == null) {
			LayoutInflater inflator = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layout = (LinearLayout) inflator.inflate(
					R.layout.order_food_section_header, null);
		} else {
			layout = (LinearLayout) convertView;
		}
		layout.setClickable(false);
		String section_title;
		// Titles longer than 12 characters are cut to their first 11 plus "...". A 13-character
		// title shows 11 characters and the dots, while a 12-character title is shown whole.
		if(mainData.get(section).getSectionTitle().length()>12){
			section_title=mainData.get(section).getSectionTitle().substring(0, 11)+"...";
		}else{
			section_title=mainData.get(section).getSectionTitle();
		}
		((TextView) layout.findViewById(R.id.order_food_title_name))
				.setText(section_title);
		return layout;
	}

	// 调整价格变化
	private void makeUpdate() {
		// The total is rebuilt from every section's getInfoPrice instead of being adjusted by a
		// delta, so both top-level counts and sub-list choices end in one figure.
		double price = 0.0;
		for (int i = 0; i < mainData.size(); i++) {
			price = price + mainData.get(i).getInfoPrice();
		}
		listSubject.makeUpdating(price);

	}

	@Override
	public void updatePrice(Double totelprice) {
		makeUpdate();
	}

	// 刷新适配器
	@Override
	public void notifyDataSetChanged() {
		// Besides redrawing, every sub-adapter already created is rebuilt from the dish's current
		// getFoodChoice, so expanded lists show fresh choice data. Null slots stay null, so lazy
		// creation on the arrow click still works.
		super.notifyDataSetChanged();
		for (int i = 0; i < mainData.size(); i++) {
			for (int j = 0; j < mainData.get(i).getInfoDataLenth(); j++) {
				if (adapters[getPosition(i, j)] != null) {
					adapters[getPosition(i, j)] = new OrderFoodSecondaryAdapter(
							mContext,
							shopCart,
							getItem(i, j).getFoodChoice(), listSubjectSelf);
				}
			}
		}

	}

	private class ViewHolder {
		TextView food_name;
		ImageView order_food_list_image;
		TextView food_description;
		TextView food_price;
		ImageButton arrow;
		MyListView expand;
		View divider;
		TextView food_num;
		ImageButton plus;
		ImageButton minus;
		TextView food_piece;
	}

	// add图标的动画设置
	private ImageView buyImg;
	Activity mActivity;

	// 商品添加动画
	private ViewGroup anim_mask_layout;// 动画层

	// 设置商品动画
	private void setAnim(final View v, int[] start_location) {
		// Each call builds a new full-window overlay on the decor view and places the dot in it at
		// the click position; the overlay is removed once the dot has landed.
		anim_mask_layout = null;
		anim_mask_layout = createAnimLayout();
		final ViewGroup mask = anim_mask_layout;

		anim_mask_layout.addView(v);// 把动画小球添加到动画层
		final View view = addViewToAnimLayout(anim_mask_layout, v,
				start_location);
		int[] end_location = new int[2];// 这是用来存储动画结束位置的X、Y坐标的数组
		shopCart.getLocationInWindow(end_location);// 购物车在窗口中的坐标

		// The horizontal target is a fixed x of 80 in the window, not the cart's x, while the
		// vertical target is the cart's y. From (600, 900) with the cart at y 1700, the dot moves
		// -520 horizontally and 800 vertically.
		int endX = 0 - start_location[0] + 80;// 移动的水平位移
		int endY = end_location[1] - start_location[1];// 移动的垂直位移

		TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX,
				0, 0);// 点到点
		translateAnimationX.setInterpolator(new LinearInterpolator());// 插补器补值，匀速
		// 设定动画播放的次数，-1代表无限循环播放，默认为0只播放一次
		translateAnimationX.setRepeatCount(0);// 动画重复执行的次数
		// 保证动画执行结束后，去到新的位置
		translateAnimationX.setFillAfter(true);

		TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0,
				0, endY);// 点到点
		translateAnimationY.setInterpolator(new AccelerateInterpolator());// 插补器补值，加速
		// 设定动画播放的次数，-1代表无限循环播放，默认为0只播放一次
		translateAnimationY.setRepeatCount(0);// 动画重复执行的次数
		// 保证动画执行结束后，去到新的位置
		translateAnimationX.setFillAfter(true);

		// With false, each child keeps its own interpolator, so the linear horizontal move and the
		// accelerating vertical move combine into a curved drop. The 500 ms duration set on the
		// set applies to both children.
		AnimationSet set = new AnimationSet(false);
		set.setFillAfter(false);
		// 如果不添加的话，执行完一次动画会有一个短时间的跳回初始位置，才会去到终点
		// 再次点击又是从头开始的
		// 可是如果设置为true则其x,y坐标都是为0的

		// 添加两个动画
		set.addAnimation(translateAnimationY);
		set.addAnimation(translateAnimationX);

		set.setDuration(500);// 500ms做完这个动画
		view.startAnimation(set);
		set.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				v.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// On landing the dot is hidden, its overlay leaves the decor view and the cart pulses.
				v.setVisibility(View.GONE);
				mask.post(new Runnable() {
					@Override
					public void run() {
						((ViewGroup) mask.getParent()).removeView(mask);
					}
				});
				propertyValuesHolder(shopCart);
			}
		});
	}

	private ViewGroup createAnimLayout() {
		// The overlay is a transparent, full-size LinearLayout added to the activity's top-level
		// view, so the dot can move freely above the list.
		ViewGroup rootView = (ViewGroup) mActivity.getWindow().getDecorView();// 是获得当前activity的最顶层View
		LinearLayout animLayout = new LinearLayout(mActivity);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);// 实例化一个布局，其中layoutparams的位置是match_parent
		animLayout.setId(Integer.MAX_VALUE); // 设置布局id为最大值，这样不会和里面的view的id重复吧，反正不好
		animLayout.setBackgroundResource(android.R.color.transparent);// 背景颜色设定为透明(0x0000000)
		rootView.addView(animLayout);// 把动画层添加到activity的顶层View中
		return animLayout;

	}

	/**
	 * This only sets the dot's margins to the click coordinates; setAnim has already added the dot
	 * to the overlay.
	 */
	private View addViewToAnimLayout(final ViewGroup vg, final View view,
			int[] location) {
		int x = location[0];
		int y = location[1];
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);// 因为不需要占位置，所以就是包裹内容
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);// 要移动的view
		return view;
	}

	/**
	 * Alpha and both scales run together from 1 to 0 and back to 1 over 500 ms, so the given view
	 * shrinks and fades, then returns to normal.
	 */
	public void propertyValuesHolder(final View view) {
		// 透明度
		PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 1f,
				0f, 1f);
		// x方向缩放
		PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1f,
				0f, 1f);
		// y方向缩放
		PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1f,
				0f, 1f);
		// 创建动画
		ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, alpha,
				scaleX, scaleY);
		// 设置时长
		animator.setDuration(500).start();
	}

}
