/*
 * Shows a list of food images as rounded thumbnails, loading each one asynchronously through the
 * shared Universal Image Loader instance with a fade-in on first display. The adapter keeps its
 * own copy of the image list. Tapping a thumbnail logs an analytics event and opens a full-screen
 * viewer with that list and the tapped index.
 */
package com.rentavan.meishikuaidian.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.rentavan.meishikuaidian.R;
import com.rentavan.meishikuaidian.model.FoodImage;
import com.rentavan.meishikuaidian.ui.ImageViewShowActivity;
import com.rentavan.meishikuaidian.utils.ImageOptions;
import com.rentavan.meishikuaidian.widgets.RoundAngleImageView;
import com.rentavan.meishikuaidian.widgets.utils.AnimateFirstDisplayListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class JudgeImageAdapter extends BaseAdapter {

	ArrayList<FoodImage> judgeImage = new ArrayList<FoodImage>();
	Context context;
	private ImageLoadingListener imageLoadingListener = new AnimateFirstDisplayListener();
	
	private DisplayImageOptions options = ImageOptions.getFoodOptions();
	
	public JudgeImageAdapter(Context context, List<FoodImage> judgeImage) {
		// addAll copies the caller's entries into this adapter's own list, so later adds or
		// removes on the caller's list do not change the row count.
		this.judgeImage.addAll(judgeImage);
		this.context = context;
	}

	@Override
	public int getCount() {
		return judgeImage.size();
	}

	@Override
	public Object getItem(int position) {
		return judgeImage.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Inflate the row and look up the image view only for a new row; a recycled row reuses the
		// holder stored in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_judge_image, null);
			viewHolder = new ViewHolder();
			viewHolder.iv_judge = (RoundAngleImageView) convertView
					.findViewById(R.id.iv_judge);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		ImageLoader.getInstance().displayImage(judgeImage.get(position).getImgPath(),
				viewHolder.iv_judge, options, imageLoadingListener);
		
		// The listener is replaced on every bind, because a recycled view would otherwise keep the
		// position of the row it showed before.
		viewHolder.iv_judge.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(context, "010");
				Intent intent = new Intent(context,ImageViewShowActivity.class);
				intent.putExtra("position", position);
				// The whole list goes along with the tapped position, so the viewer receives every
				// image and the index of the one that was tapped.
				intent.putExtra("judgeImage", judgeImage);
				context.startActivity(intent);
			}
		});

		return convertView;
	}
	
	private class ViewHolder {
		RoundAngleImageView iv_judge;
	}
	
}
