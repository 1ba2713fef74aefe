/*
 * Builds Universal Image Loader display options that differ only in the placeholder shown for an
 * empty URI or a failed load: a business image, a user head, or a food image.
 */
package com.rentavan.meishikuaidian.utils;

import com.rentavan.meishikuaidian.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class ImageOptions {

	static public DisplayImageOptions getDisplayImageOptions() {

		// Each call returns a new options object that caches in memory and on disk and decodes
		// with an integer sample size to save memory.
		return new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ms_business_item_default)
				.showImageOnFail(R.drawable.ms_business_item_default)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
	}

	static public DisplayImageOptions getHeadOptions() {

		return new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ms_user_default)
				.showImageOnFail(R.drawable.ms_user_default)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
	}


	static public DisplayImageOptions getFoodOptions() {

		return new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ms_food_item_default)
				.showImageOnFail(R.drawable.ms_food_item_default)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
	}

}
