/*
 * Feeds a pinned-header sectioned list in which each section is one FoodData, its FoodInfo entries
 * are the rows, and each header shows the section title. Rows are addressed by section and
 * in-section position, and getPosition flattens that pair into one index that keys the per-row
 * arrays. Rows with choices get an arrow that toggles a nested list, backed by a secondary adapter
 * that is created on first expand and then cached. Tapping a row image hands the whole data set as
 * JSON to a preview activity started for a result.
 */
package com.rentavan.meishikuaidian.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentavan.meishikuaidian.R;
import com.rentavan.meishikuaidian.model.FoodData;
import com.rentavan.meishikuaidian.model.FoodInfoData;
import com.rentavan.meishikuaidian.ui.order.PreviewFoodInfoActivity;
import com.rentavan.meishikuaidian.utils.DataUtil;
import com.rentavan.meishikuaidian.utils.ImageOptions;
import com.rentavan.meishikuaidian.widgets.MyListView;
import com.rentavan.meishikuaidian.widgets.utils.AnimateFirstDisplayListener;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

import za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter;

public class MenuPreviewAdapter extends SectionedBaseAdapter {
	public static final int REQUEST_INFO = 24;
	private Context mContext;
	/**
	 * The context is cast to Activity in the constructor, so the adapter must be built with an
	 * Activity; startActivityForResult is later called on it.
	 */
	private Activity mActivity;
	private int[] orderSectionNum;//记录每个section中点了多少份菜
	private int[] orderNum;//记录每个position中点了多少份菜
	private boolean[] visible;// 控制二级菜单的显示与隐藏
	/**
	 * Cached nested-list adapters, one slot per flat row index, null until that row is first
	 * expanded.
	 */
	private PreviewOrderFoodSecondaryAdapter[] adapters;
	
	private ImageLoadingListener imageLoadingListener = new AnimateFirstDisplayListener();
	
	DisplayImageOptions options = ImageOptions.getFoodOptions();
	
	private ArrayList<FoodData> mainData = new ArrayList<FoodData>();
	
	public MenuPreviewAdapter(Context context, ArrayList<FoodData> foodDatas) {
		super();
		mActivity = (Activity) context;
		// The caller's list is kept by reference, not copied, so changes made to it show on the
		// next redraw.
		mainData = foodDatas;
		mContext = context;
		orderSectionNum = new int[foodDatas.size()];
		// Total row count across all sections, from getPosition of one past the last row of the
		// last section. For example, sections of 3 and 4 items give 3 + 4 = 7; no sections give 0.
		int rows = foodDatas.isEmpty() ? 0 : getPosition(foodDatas.size() - 1, getSectionInfo(foodDatas.size() - 1).size());
		// The per-row arrays are sized once here, so section item counts must not grow afterwards
		// or flat indexes would run past their ends.
		orderNum = new int[rows];
		visible = new boolean[rows];
		adapters = new PreviewOrderFoodSecondaryAdapter[rows];
	}
    public ArrayList<FoodInfoData> getSectionInfo(int section){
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
	
	/**
	 * Sums the sizes of every section before this one and adds the in-section position. With
	 * sections of 3 and 4 items, section 1 position 1 gives 3 + 1 = 4. The cost grows with the
	 * section number.
	 */
	public int getPosition(int section, int position) {
		int count = 0;
		while(section > 0) {
			section --;
			count += getCountForSection(section);
		}
		return count + position;
	}

	@Override
	public View getItemView(final int section, final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.order_food_adapter, null);
			viewHolder.order_food_list_image = (ImageView) convertView.findViewById(R.id.order_food_list_image);
			viewHolder.food_name = (TextView) convertView.findViewById(R.id.order_food_list_name);
			viewHolder.food_description = (TextView) convertView.findViewById(R.id.order_food_list_description);
			viewHolder.food_price = (TextView) convertView.findViewById(R.id.order_food_list_price);
			viewHolder.food_num = (TextView) convertView.findViewById(R.id.order_food_num);
			viewHolder.minus = (ImageButton) convertView.findViewById(R.id.btn_order_food_minus);
			viewHolder.plus = (ImageButton) convertView.findViewById(R.id.btn_order_food_plus);
			viewHolder.divider = convertView.findViewById(R.id.order_food_list_divider);
			viewHolder.arrow = (ImageButton) convertView.findViewById(R.id.btn_order_food_arrow);
			viewHolder.food_piece = (TextView) convertView.findViewById(R.id.textView22);//+份
			convertView.setTag(viewHolder);
			viewHolder.expand = (MyListView) convertView.findViewById(R.id.expand);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// The minus button and the count show only once at least one portion is ordered.
		if(getItem(section, position).getFoodNum() == 0) {
			viewHolder.minus.setVisibility(View.GONE);
			viewHolder.food_num.setVisibility(View.GONE);
		} else {
			viewHolder.minus.setVisibility(View.VISIBLE);
			viewHolder.food_num.setVisibility(View.VISIBLE);
		}
		// Rows with choices are ordered through the nested list, so they hide plus, price and the
		// portion label and show the arrow, whose selected state mirrors whether the list is open.
		if(getItem(section, position).hasChoices()) {
			if(visible[getPosition(section, position)]) {
				viewHolder.expand.setVisibility(View.VISIBLE);
				viewHolder.expand.setAdapter(adapters[getPosition(section, position)]);
			} else {
				viewHolder.expand.setVisibility(View.GONE);
			}
			viewHolder.arrow.setVisibility(View.VISIBLE);
			viewHolder.arrow.setSelected(visible[getPosition(section, position)]);
			viewHolder.plus.setVisibility(View.GONE);
			viewHolder.food_price.setVisibility(View.GONE);
			viewHolder.food_piece.setVisibility(View.GONE);
		} else {
			viewHolder.arrow.setVisibility(View.GONE);
			viewHolder.plus.setVisibility(View.VISIBLE);
			viewHolder.expand.setVisibility(View.GONE);
			viewHolder.food_price.setVisibility(View.VISIBLE);
			viewHolder.food_piece.setVisibility(View.VISIBLE);
		}
		ImageLoader.getInstance().displayImage(getItem(section, position).getFoodImage(), viewHolder.order_food_list_image, options, imageLoadingListener);
		
		viewHolder.order_food_list_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, PreviewFoodInfoActivity.class);
				// The whole data set, serialized with Gson, goes along with the flat index so the
				// preview screen can locate this dish; REQUEST_INFO lets the host activity tell
				// this result apart.
				intent.putExtra("foodData", new Gson().toJson(mainData));
				intent.putExtra("position", getPosition(section, position));
				mActivity.startActivityForResult(intent, REQUEST_INFO);
			}
		});
		
		viewHolder.food_num.setText(getItem(section, position).getFoodNum() + "");
		// The divider is hidden above the first row of each section, since position restarts at
		// zero in every section.
		viewHolder.divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
		viewHolder.food_name.setText(getItem(section, position).getFoodName());
		viewHolder.food_description.setText(getItem(section, position).getFoodDescrip());
		viewHolder.food_price.setText(DataUtil.double2decimalZ(getItem(section, position).getFoodPrice().doubleValue()));
		
		viewHolder.plus.setVisibility(View.GONE);
		// A final copy of the holder lets the click listener update this row's views directly,
		// without a full redraw.
		final ViewHolder holder = viewHolder;
		viewHolder.arrow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final PreviewOrderFoodSecondaryAdapter adapter;
				
				// Create the nested adapter on first expand and cache it, so later toggles reuse
				// it.
				if(adapters[getPosition(section, position)] == null) {
					adapter = new PreviewOrderFoodSecondaryAdapter(mContext, getItem(section, position).getFoodChoice());
					adapters[getPosition(section, position)] = adapter;
				} else {
					adapter = adapters[getPosition(section, position)];
				}
				// Toggle the flag and apply it at once; getItemView also reads this flag, so the
				// open or closed state survives scrolling and view recycling.
				visible[getPosition(section, position)] = !visible[getPosition(section, position)];
				holder.expand.setAdapter(adapter);
				holder.expand.setVisibility(visible[getPosition(section, position)] ? View.VISIBLE : View.GONE);
				holder.arrow.setSelected(visible[getPosition(section, position)]);
			}
		});
		return convertView;
	}

	@Override
	public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
		LinearLayout layout = null;
		if (convertView == null) {
            LayoutInflater inflator = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layout = (LinearLayout) inflator.inflate(R.layout.order_food_section_header, null);
        } else {
            layout = (LinearLayout) convertView;
        }
		layout.setClickable(false);

		String sectionTitle = "";
		// Titles longer than 12 characters are cut to their first 11 plus "...". A 15-character
		// title becomes 11 characters and the dots, while a 12-character title is shown whole.
		if(mainData.get(section).getSectionTitle().length() > 12) {
			sectionTitle = mainData.get(section).getSectionTitle().substring(0, 11) + "...";
		}else {
			sectionTitle = mainData.get(section).getSectionTitle();
		}
		
		((TextView) layout.findViewById(R.id.order_food_title_name)).setText(sectionTitle);
		return layout;
	}
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// Only rows whose nested adapter was already created are rebuilt from the row's current
		// choices, so an open nested list reflects the new data on the next bind; rows never
		// expanded stay null and are built on demand.
		for(int i = 0; i < mainData.size(); i++) {
			for(int j = 0; j < mainData.get(i).getInfoDataLenth(); j++) {
				if(adapters[getPosition(i, j)] != null) {
					adapters[getPosition(i, j)] = new PreviewOrderFoodSecondaryAdapter(mContext, getItem(i, j).getFoodChoice());
				}
			}
		}
	}

	private class ViewHolder {
		ImageView order_food_list_image;
		TextView food_name;
		TextView food_description;
		TextView food_price;
		TextView food_num;
		ImageButton minus, plus, arrow;
		View divider;
		TextView food_piece;
		MyListView expand;
	}
}
