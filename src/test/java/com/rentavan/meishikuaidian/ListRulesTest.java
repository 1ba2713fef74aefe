/*
 * Checks three behaviours without any backend: XListView's header position and load-more switch,
 * what the date helpers return for input not in their form, and how BusinessAdapter binds a row's
 * favourite state and distance. JUnit makes a new instance for each test, so each test builds its
 * views on a fresh bare activity.
 */
package com.rentavan.meishikuaidian;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentavan.meishikuaidian.adapter.BusinessAdapter;
import com.rentavan.meishikuaidian.model.RestaurantInfoModel;
import com.rentavan.meishikuaidian.utils.DateTimeUtil;
import com.rentavan.meishikuaidian.widgets.xlistview.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The list rules: one header at position 0, the load-more switch, rows bound by their state. */
@RunWith(RobolectricTestRunner.class)
public class ListRulesTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void theHeaderIsAlwaysRowZeroAndLoadMoreRunsOnlyWhenSwitchedOnAndNotLoading() {
        // The list adds its own header. Adapter row 0 therefore sits at list position 1, as the
        // second assertion checks.
        XListView list = new XListView(activity, null);
        list.setPullRefreshEnable(false);
        List<RestaurantInfoModel> rows = new ArrayList<>();
        rows.add(new RestaurantInfoModel());
        list.setAdapter(new BusinessAdapter(rows, activity));
        assertEquals(1, list.getHeaderViewsCount());
        assertEquals(rows.get(0), list.getItemAtPosition(1));

        // A one-element array lets the anonymous listener count calls while the local stays
        // effectively final.
        int[] loads = {0};
        list.setXListViewListener(new XListView.IXListViewListener() {
            public void onRefresh() {
            }

            public void onLoadMore() {
                loads[0]++;
            }
        });
        View footer = list.findViewById(R.id.xlistview_footer_content);
        assertEquals(View.GONE, footer.getVisibility());
        // While load-more is off the footer is hidden, and a click on it must not reach
        // onLoadMore.
        footer.performClick();
        assertEquals(0, loads[0]);
        list.setPullLoadEnable(true);
        assertEquals(View.VISIBLE, footer.getVisibility());
        // Two clicks give only one load: the first puts the list into loading, and the second is
        // ignored. After stopLoadMore clears that state, the next click loads again, bringing the
        // count to 2.
        footer.performClick();
        footer.performClick();
        assertEquals(1, loads[0]);
        list.stopLoadMore();
        footer.performClick();
        assertEquals(2, loads[0]);
    }

    @Test
    public void aDateNotInItsFormGivesNothingInsteadOfACrash() {
        // Each helper gets a date not in the form it expects. It must return an empty string or 0
        // rather than throw.
        assertEquals("", DateTimeUtil.timeChange("2015/08/01", "yyyy/MM/dd"));
        assertEquals("", DateTimeUtil.getBookTime("2015-08-01", "", null));
        assertEquals(0, DateTimeUtil.getTimePoke("2015-08-01"));
    }

    @Test
    public void aRestaurantRowShowsItsFavouriteStateAndDistance() {
        List<RestaurantInfoModel> rows = new ArrayList<>();
        rows.add(new RestaurantInfoModel());
        rows.add(new RestaurantInfoModel());
        rows.get(0).setIscollect("1");
        rows.get(1).setIscollect("0");
        // The distance 2.345 is expected to show with one decimal, as 2.3km. An iscollect of "1"
        // selects the pressed favourite drawable, and "0" selects the normal one.
        rows.get(1).setDistance(2.345);
        BusinessAdapter adapter = new BusinessAdapter(rows, activity);
        View collected = adapter.getView(0, null, null);
        View other = adapter.getView(1, null, null);
        // The drawable is identified by the resource id it was created from.
        assertEquals(R.drawable.ms_shop_collect_p, shadowOf(((ImageView) collected.findViewById(R.id.check_collect_online))
                .getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ms_shop_collect_n, shadowOf(((ImageView) other.findViewById(R.id.check_collect_online))
                .getDrawable()).getCreatedFromResId());
        assertEquals("2.3km", ((TextView) other.findViewById(R.id.tv_distance)).getText().toString());
    }
}
