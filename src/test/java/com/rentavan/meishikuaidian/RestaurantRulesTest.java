/*
 * Checks rules shared by the restaurant screens: a full first page offers more and an empty or
 * short page ends paging, the favourite flag toggles both ways on a page opened straight by its
 * id, and a row tap counts the header while the returned restaurant updates its row. Screens are
 * either built directly with one string extra or reached through the app, and the backend store is
 * changed under its lock before the app starts. rows and collected come from RestaurantTest.
 */
package com.rentavan.meishikuaidian;

import static com.rentavan.meishikuaidian.RestaurantTest.collected;
import static com.rentavan.meishikuaidian.RestaurantTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.rentavan.meishikuaidian.model.RestaurantInfoModel;
import com.rentavan.meishikuaidian.ui.BusinessInfoActivity;
import com.rentavan.meishikuaidian.ui.BusinessJudgeActivity;
import com.rentavan.meishikuaidian.ui.BusinessSearchActivity;
import com.rentavan.meishikuaidian.ui.UserCollectActivity;
import com.rentavan.meishikuaidian.widgets.xlistview.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The rules under the restaurant screens: paging, the favourite flag, rows after the header. */
public class RestaurantRulesTest extends AppTestCase {

    /**
     * Builds the screen straight from an intent carrying one string extra, under the key each
     * screen reads, without going through a list.
     */
    private static <T extends Activity> T open(Class<T> screen, String key, String value) {
        return Robolectric.buildActivity(screen, new Intent(app(), screen).putExtra(key, value)).setup().get();
    }

    @Test
    public void aFullPageOffersMoreAndAShortOrEmptyPageEndsThePaging() {
        synchronized (backend.store()) { // ten reviews of 101 and ten favourites of user 1 are left
            backend.store().evaluations.removeIf(e -> e.restaurantId.equals("101") && e.nickname.equals("小雨"));
            backend.store().evaluations.removeIf(e -> e.restaurantId.equals("101") && e.nickname.equals("阿杰"));
            backend.store().collects.removeIf(c -> c.restaurantId.equals("101"));
        }
        startAppAs("13800000001", "abc123");
        BusinessJudgeActivity judge = open(BusinessJudgeActivity.class, "businessid", "101");
        UserCollectActivity favourites = Robolectric.buildActivity(UserCollectActivity.class).setup().get();
        // Both lists start with exactly ten items, a full page, so the footer offers more; the
        // next page is empty, which hides the footer and leaves the count at ten.
        for (Activity screen : new Activity[] {judge, favourites}) {
            XListView list = (XListView) screen.findViewById(R.id.xlistview);
            View more = screen.findViewById(R.id.xlistview_footer_content);
            waitFor(() -> rows(list).getCount() == 10 && more.getVisibility() == View.VISIBLE);
            more.performClick();
            waitFor(() -> more.getVisibility() == View.GONE);
            assertEquals(10, rows(list).getCount());
        }
        // Restaurant 102 has a single review, a short first page, so the footer must stay hidden.
        BusinessJudgeActivity shortList = open(BusinessJudgeActivity.class, "businessid", "102");
        waitFor(() -> rows((XListView) shortList.findViewById(R.id.xlistview)).getCount() == 1);
        // The pause gives a late footer change time to appear before the check.
        idleFor(100);
        assertEquals(View.GONE, shortList.findViewById(R.id.xlistview_footer_content).getVisibility());
    }

    @Test
    public void theFavouriteFlagGoesBothWaysOnAPageOpenedById() {
        synchronized (backend.store()) { // a restaurant without a picture gets the placeholder, blurred
            backend.store().restaurant("111").imgPath = "";
        }
        // Logged out, the page shows no favourite control.
        startApp();
        BusinessInfoActivity guest = open(BusinessInfoActivity.class, "businessId", "111");
        waitFor(() -> "晴川甜品".equals(text(guest, R.id.tv_businessname)) && "暂无评价".equals(text(guest, R.id.tv_judge_count)));
        assertEquals(View.GONE, guest.findViewById(R.id.tv_collection).getVisibility());
        assertNotNull(RestaurantTest.bitmap(guest, R.id.iv_shop_top));

        startAppAs("13800000001", "abc123");
        // Each step gives the label before the tap, the label after it and whether the store
        // should hold the favourite; the first step adds it, the second removes it.
        for (String[] step : new String[][] {{"收藏", "取消", "1"}, {"取消", "收藏", "0"}}) {
            BusinessInfoActivity info = open(BusinessInfoActivity.class, "businessId", "111");
            waitFor(() -> info.findViewById(R.id.tv_collection).getVisibility() == View.VISIBLE);
            assertEquals(step[0], text(info, R.id.tv_collection));
            click(info, R.id.tv_collection);
            // The label flips right on the tap, while the store is polled until it catches up.
            assertEquals(step[1], text(info, R.id.tv_collection));
            waitFor(() -> collected("1", "111") == step[2].equals("1"));
        }
    }

    @Test
    public void aRowTapCountsTheHeaderAndTheReturnedRestaurantReplacesThatRow() {
        MainActivity main = startAppAs("13800000001", "abc123");
        click(main, R.id.layout_search);
        BusinessSearchActivity search = next(main, BusinessSearchActivity.class);
        XListView results = (XListView) search.findViewById(R.id.lv_search_business);
        setText(search, R.id.et_search, "火锅");
        click(search, R.id.tv_search);
        waitFor(() -> rows(results).getCount() == 4);
        clickRow(results, 5); // the footer row opens nothing
        assertNull(shadowOf(search).getNextStartedActivity());

        // Position 2 is the second result, which is a favourite of this user before the tap.
        clickRow(results, 2);
        Intent opened = shadowOf(search).peekNextStartedActivity();
        BusinessInfoActivity info = next(search, BusinessInfoActivity.class);
        assertEquals("蜀香串串", text(info, R.id.tv_businessname));
        click(info, R.id.tv_collection);
        info.onBackPressed();
        // The result is delivered with the intent that opened the page, so Robolectric finds the
        // request code.
        shadowOf(search).receiveResult(opened, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        // The returned restaurant, now not a favourite, replaces the second result, while the
        // first keeps its flag.
        assertEquals("0", ((RestaurantInfoModel) rows(results).getItem(1)).getIscollect());
        assertEquals("1", ((RestaurantInfoModel) rows(results).getItem(0)).getIscollect());
    }
}
