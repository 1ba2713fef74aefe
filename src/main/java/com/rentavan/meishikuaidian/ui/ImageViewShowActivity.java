/*
 * Full-screen pager over the FoodImage list passed as the serializable "judgeImage" extra, opening
 * at the "position" extra. Each page is a fresh ImageView loaded through ImageLoader, and tapping
 * any page closes the screen.
 */
package com.rentavan.meishikuaidian.ui;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rentavan.meishikuaidian.R;
import com.rentavan.meishikuaidian.model.FoodImage;
import com.rentavan.meishikuaidian.utils.ImageOptions;

import java.util.List;

/**
 * @FileName ImageViewShowActivity.java
 * @Description 评价图片大图浏览，从点击的那张开始，点击图片关闭
 */
public class ImageViewShowActivity extends BaseActivity {

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imageviewshow);
		// The extra is required: getCount calls size() on it, so it must be a non-null list.
		final List<FoodImage> images = (List<FoodImage>) getIntent().getSerializableExtra("judgeImage");
		ViewPager vp_judge_food = (ViewPager) findViewById(R.id.vp_judge_food);
		vp_judge_food.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return images.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page object is the ImageView itself, which instantiateItem both adds and
				// returns, so an identity check is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(ImageViewShowActivity.this);
				FoodImage image = images.get(position);
				// Prefers the large image; a null or empty big path falls back to the path from
				// getImgPath.
				String path = image.getBigImgPath() == null || "".equals(image.getBigImgPath())
						? image.getImgPath() : image.getBigImgPath();
				ImageLoader.getInstance().displayImage(path, imageView, ImageOptions.getFoodOptions());
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Removes exactly the view that instantiateItem added for this position.
				container.removeView((View) object);
			}
		});
		// Defaults to page 0; ViewPager clamps an index outside the page range to the nearest
		// valid page.
		vp_judge_food.setCurrentItem(getIntent().getIntExtra("position", 0));
	}
}
