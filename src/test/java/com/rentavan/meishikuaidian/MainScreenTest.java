/*
 * Drives MainActivity against the backend started by the base class. It covers the restaurant
 * list's paging, pull to refresh and row tap, and the side menu logged out and then logged in. It
 * also sends a real touch to the scan button and checks that an answer arriving after a fragment
 * is removed does not throw. The row helpers read through the wrapped adapter, so their indexes
 * skip the header. clickRow takes list positions, which count it.
 */
package com.rentavan.meishikuaidian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.rentavan.meishikuaidian.model.RestaurantInfoModel;
import com.rentavan.meishikuaidian.qrcode.ui.MipcaActivityCapture;
import com.rentavan.meishikuaidian.ui.BusinessInfoActivity;
import com.rentavan.meishikuaidian.ui.ContactServiceActivity;
import com.rentavan.meishikuaidian.ui.GeneralSettingActivity;
import com.rentavan.meishikuaidian.ui.LoginActivity;
import com.rentavan.meishikuaidian.ui.UserCollectActivity;
import com.rentavan.meishikuaidian.ui.UserOrderActivity;
import com.rentavan.meishikuaidian.ui.WaitJudgeActivity;
import com.rentavan.meishikuaidian.ui.user.BalanceActivity;
import com.rentavan.meishikuaidian.ui.user.UserInfoSetActivity;
import com.rentavan.meishikuaidian.widgets.xlistview.XListView;

import org.junit.Test;

/** The main screen: the restaurant list of the city and the side menu. */
public class MainScreenTest extends AppTestCase {

    /**
     * Counts data rows only, leaving out the header row the list adds.
     */
    private static int rows(XListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    private static RestaurantInfoModel row(XListView list, int i) {
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        return (RestaurantInfoModel) rows.getItem(i);
    }

    /**
     * Feeds the list a downward drag from y 10 to y 300 over 150 ms of event time, straight into
     * its onTouchEvent. The test then expects this pull to reload the first page.
     */
    private static void pullDown(XListView list) {
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 150, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 300, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 300, 0));
    }

    @Test
    public void aReplyThatComesAfterTheRestaurantTabIsGoneIsDropped() throws Exception {
        MainActivity main = startApp();
        // Gives the list's first request time to be sent before its fragment is removed.
        idleFor(1000);
        main.getSupportFragmentManager().beginTransaction()
                .remove(main.getSupportFragmentManager().getFragments().get(0)).commitNow();
        // Delivers the late answer within this test. The test passes if handling it for a removed
        // fragment does not throw.
        finishRequests();
    }

    @Test
    public void theRestaurantListPagesRefreshesAndOpensARestaurant() {
        MainActivity main = startApp();
        XListView list = (XListView) main.findViewById(R.id.list_main_business);
        waitFor(() -> rows(list) == 10);
        // load more: the footer shows a full page can be followed
        click(main, R.id.xlistview_footer_content);
        waitFor(() -> rows(list) == 12);
        for (int i = 0; i < rows(list); i++) {
            assertTrue(row(list, i).getRestaurantInfo_id().startsWith("1"));
        }
        // pull to refresh starts again from the first page
        pullDown(list);
        waitFor(() -> rows(list) == 10);

        // Row index 2 in the wrapped adapter is list position 3 because of the header. The started
        // intent must carry that same restaurant as its serializable extra.
        RestaurantInfoModel third = row(list, 2);
        clickRow(list, 3);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(BusinessInfoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(third.getRestaurantInfo_id(),
                ((RestaurantInfoModel) intent.getSerializableExtra("business")).getRestaurantInfo_id());
    }

    @Test
    public void theSideMenuOpensItsScreensAndAsksToLogInFirst() {
        MainActivity main = startApp();
        // While logged out, tapping the balance entry must lead to LoginActivity instead of the
        // balance screen.
        click(main, R.id.layout_user_balance);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // A fresh start with saved credentials gives a logged-in MainActivity. Each entry is
        // clicked in turn and checked against the screen at the same index of the parallel array.
        main = startAppAs("13800000001", "abc123");
        int[] entries = {R.id.layout_user, R.id.layout_user_balance, R.id.layout_user_order, R.id.tv_menu1,
                R.id.layout_user_collect, R.id.layout_system_phone, R.id.layout_setting};
        Class<?>[] screens = {UserInfoSetActivity.class, BalanceActivity.class, UserOrderActivity.class,
                WaitJudgeActivity.class, UserCollectActivity.class, ContactServiceActivity.class,
                GeneralSettingActivity.class};
        for (int i = 0; i < entries.length; i++) {
            click(main, entries[i]);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void aTouchOnTheScanButtonOpensTheScanner() {
        MainActivity main = startApp();
        View button = main.findViewById(R.id.btn_order);
        int[] at = new int[2];
        button.getLocationInWindow(at);
        // Taking the button's centre in window coordinates sends the touch through the decor
        // view's dispatch, like a real tap, rather than through performClick.
        float x = at[0] + button.getWidth() / 2f, y = at[1] + button.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View window = main.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        Intent scanner = shadowOf(main).getNextStartedActivity();
        // A missing intent is compared as null, so the failure gives an assertion message instead
        // of a NullPointerException.
        assertEquals(MipcaActivityCapture.class.getName(), scanner == null ? null : scanner.getComponent().getClassName());
    }
}
