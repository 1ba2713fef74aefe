/*
 * Binds a list of restaurant models to ListView rows, with a Holder cached in each row's tag so
 * recycled rows skip the findViewById lookups. Each bind rewrites every text field, picks the
 * collect icon and starts an image load, so nothing from a recycled row's previous item stays in
 * the text.
 */
package com.rentavan.meishikuaidian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.rentavan.meishikuaidian.R;
import com.rentavan.meishikuaidian.model.RestaurantInfoModel;
import com.rentavan.meishikuaidian.utils.ImageOptions;
import com.rentavan.meishikuaidian.widgets.utils.AnimateFirstDisplayListener;

import java.util.List;

/**
 * 商家列表：图片、名称、营业时间、评分、口味、人均、地址、距离，收藏的显示收藏图标
 */
public class BusinessAdapter extends BaseAdapter {
	/**
	 * Held by reference, not copied; changes made through the caller's list show after
	 * notifyDataSetChanged.
	 */
	private List<RestaurantInfoModel> list;
	private Context context;
	/**
	 * One loading listener and one options object are shared by all rows.
	 */
	private ImageLoadingListener imageLoadingListener = new AnimateFirstDisplayListener();
	private DisplayImageOptions options = ImageOptions.getDisplayImageOptions();

	public BusinessAdapter(List<RestaurantInfoModel> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the row position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A null convertView means there is no row to recycle: inflate one and cache its views in
		// a new Holder on the tag; otherwise the tag already holds that Holder.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.list_business_item, null);
			holder.iv_place = (ImageView) convertView.findViewById(R.id.iv_place);
			holder.check_collect_online = (ImageView) convertView.findViewById(R.id.check_collect_online);
			holder.tv_placename = (TextView) convertView.findViewById(R.id.tv_placename);
			holder.tv_shophours = (TextView) convertView.findViewById(R.id.tv_shophours);
			holder.tv_rate = (TextView) convertView.findViewById(R.id.tv_main_business_rate);
			holder.tv_taste = (TextView) convertView.findViewById(R.id.tv_taste);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			holder.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		RestaurantInfoModel restaurantInfo = list.get(position);
		holder.tv_shophours.setText("营业时间：" + restaurantInfo.getShopHours());
		holder.tv_placename.setText(restaurantInfo.getRestaurantName());
		holder.tv_price.setText("￥" + restaurantInfo.getPersonPrice() + "/人");
		holder.tv_address.setText(restaurantInfo.getAddress());
		holder.tv_taste.setText(restaurantInfo.getTypeName());
		// Concatenating with an empty string turns the rating into text.
		holder.tv_rate.setText(restaurantInfo.getRate() + "");
		// Distance keeps one decimal place, so 3.14 shows as 3.1km.
		holder.tv_distance.setText(String.format("%.1fkm", restaurantInfo.getDistance()));
		// Only the string "1" counts as collected; any other value, null included, picks
		// ms_shop_collect_n.
		holder.check_collect_online.setImageResource("1".equals(restaurantInfo.getIscollect())
				? R.drawable.ms_shop_collect_p : R.drawable.ms_shop_collect_n);
		// The image load is started on every bind, recycled rows included.
		ImageLoader.getInstance().displayImage(restaurantInfo.getImgPath(), holder.iv_place, options,
				imageLoadingListener);
		return convertView;
	}

	/**
	 * Views of one row, kept in that row's tag.
	 */
	private class Holder {
		private ImageView iv_place;
		private ImageView check_collect_online;
		private TextView tv_taste;
		private TextView tv_address;
		private TextView tv_rate;
		private TextView tv_price;
		private TextView tv_placename;
		private TextView tv_shophours;
		private TextView tv_distance;
	}
}
