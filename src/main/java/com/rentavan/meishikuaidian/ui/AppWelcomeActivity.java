/*
 * Shows a three-page swipeable welcome guide with a page indicator. Tapping the last page saves
 * the current version name under "version" in the "app_data" preferences, opens MainActivity and
 * closes the guide. The pages are inflated once, and the adapter adds and removes those same view
 * instances as the ViewPager scrolls.
 */
package com.rentavan.meishikuaidian.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.rentavan.meishikuaidian.MainActivity;
import com.rentavan.meishikuaidian.R;
import com.rentavan.meishikuaidian.tools.AppUtils;
import com.rentavan.meishikuaidian.tools.SPUtils;
import com.rentavan.meishikuaidian.widgets.utils.PageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * @FileName AppWelcomeActivity.java
 * @Description 引导页：三页，最后一页进入首页并记录当前版本
 */
public class AppWelcomeActivity extends BaseActivity {

    /**
     * Filled once in onCreate; the adapter serves these exact instances, so the count is always 3.
     */
    private final List<View> views = new ArrayList<View>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_welcome);
        views.add(getLayoutInflater().inflate(R.layout.view_welcome1, null));
        views.add(getLayoutInflater().inflate(R.layout.view_welcome2, null));
        View last = getLayoutInflater().inflate(R.layout.view_welcome3, null);
        views.add(last);
        // Only the last page responds to taps, so the guide cannot be left by tapping an earlier
        // page.
        last.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saved before MainActivity starts; if the version cannot be read, the stored
                // value is "".
                SPUtils.put(AppWelcomeActivity.this, "app_data", "version", AppUtils.getVersionName(AppWelcomeActivity.this));
                startActivity(new Intent(AppWelcomeActivity.this, MainActivity.class));
                // Finishing removes the guide from the back stack.
                finish();
            }
        });
        ViewPager vp_welcome = (ViewPager) findViewById(R.id.vp_welcome);
        vp_welcome.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return views.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as its key, so an identity check is
                // enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The same view is reattached whenever the page comes back into range; destroyItem
                // must detach it first, since a view with a parent cannot be added again.
                container.addView(views.get(position));
                return views.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        PageIndicator indicator = (PageIndicator) findViewById(R.id.vp_welcome_indicator);
        // Bound after the adapter is set, so the indicator sees all three pages.
        indicator.setViewPager(vp_welcome);
    }
}
