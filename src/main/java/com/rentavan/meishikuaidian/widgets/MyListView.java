/*
 * A ListView that measures itself tall enough to show all of its rows at once, so it can sit
 * inside another scrolling list.
 */
package com.rentavan.meishikuaidian.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * @FileName MyListView.java
 * @Description 嵌套在列表项中的ListView，高度为全部条目的高度
 */
public class MyListView extends ListView {

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An AT_MOST spec with a huge size makes ListView measure every item. The shift by 2 keeps
		// that size inside the bits MeasureSpec leaves free after its two mode bits.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
