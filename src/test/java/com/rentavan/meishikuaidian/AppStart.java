/*
 * Walks the app under Robolectric from its launch screen to the main restaurant list, printing the
 * name of each screen it reaches and then each row of that list. After the launch screen's delayed
 * work runs, it follows the intent that screen started. If that did not lead to MainActivity, it
 * moves the welcome pager to its last page, clicks any attached page that has a click listener,
 * and follows the next started intent. It then waits until the list holds rows and prints each
 * row's name, type and price per person.
 */
package com.rentavan.meishikuaidian;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.rentavan.meishikuaidian.model.RestaurantInfoModel;
import com.rentavan.meishikuaidian.ui.SplashActivity;
import com.rentavan.meishikuaidian.widgets.xlistview.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start run (not a test): launches the app at its launcher against the backend stand-in, goes
 * through the screens it opens and prints each. Run with -Dtest=AppStart.
 */
public class AppStart extends AppTestCase {

    /**
     * Builds and sets up the activity named by the intent's component, handing it the intent so
     * its extras arrive. A null intent, meaning nothing was started, fails with a
     * NullPointerException. An unknown class name is rethrown as IllegalStateException.
     */
    private static Activity open(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            System.out.println("screen: " + cls.getSimpleName());
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void start() {
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println("screen: SplashActivity");
        // Lets the delayed work posted by the launch screen run, so the activity it starts is
        // recorded before it is read.
        idleFor(3000);
        screen = open(shadowOf(screen).getNextStartedActivity());
        if (!(screen instanceof MainActivity)) {
            ViewPager pager = (ViewPager) screen.findViewById(R.id.vp_welcome);
            System.out.println("  guide pages: " + pager.getAdapter().getCount());
            // Jumping to the last page and idling lets that page be attached. The loop then
            // reaches only attached children, clicking those that have listeners.
            pager.setCurrentItem(pager.getAdapter().getCount() - 1);
            idleFor(1000);
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (pager.getChildAt(i).hasOnClickListeners()) {
                    pager.getChildAt(i).performClick();
                }
            }
            screen = open(shadowOf(screen).getNextStartedActivity());
        }
        XListView list = (XListView) screen.findViewById(R.id.list_main_business);
        // The list wraps the row adapter together with its header, so rows are read from the inner
        // adapter, whose positions start at 0.
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Rows arrive from an HTTP answer on a background thread. waitFor keeps idling the looper
        // until they are bound, and fails after its time limit.
        waitFor(() -> rows.getCount() > 0);
        System.out.println("  restaurants of 武汉:");
        for (int i = 0; i < rows.getCount(); i++) {
            RestaurantInfoModel r = (RestaurantInfoModel) rows.getItem(i);
            System.out.println("    " + r.getRestaurantName() + "  " + r.getTypeName() + "  ￥" + r.getPersonPrice() + "/人");
        }
    }
}
