package com.rentavan.meishikuaidian.widgets.utils;

import android.support.v4.view.ViewPager;

/**
 * PageIndicator自定样式的viewpagerindicator，与ViewPager配合使用
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

    /**
     * Attaches the indicator to the pager so it tracks page changes; the indicator stays a page
     * listener itself.
     */
    void setViewPager(ViewPager view);

    /**
     * Same as the single-argument form, but starts on the given page.
     */
    void setViewPager(ViewPager view, int initialPosition);

    /**
     * Set the current page of both the ViewPager and indicator.
     *
     * @param item 当前页
     */
    void setCurrentItem(int item);

    /**
     * Set a page change listener which will receive forwarded events.
     *
     * @param listener page次变化监听事件
     */
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * Notify the indicator that the fragment list has changed.
     */
    void notifyDataSetChanged();
}
