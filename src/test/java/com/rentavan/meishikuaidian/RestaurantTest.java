/*
 * Exercises the restaurant screens end to end under Robolectric: search with its history and
 * paging, the restaurant page with its call, map, menu preview and reviews, and adding and
 * removing favourites. Tests seed or read the backend store under its lock, start the app, then
 * reach each screen by tapping through rows, using the static helpers rows, items, ids and texts
 * to read list contents without header or footer rows. openFromList, collected, mainRowFlag and
 * openFavourites are shared with other tests, and RestaurantRulesTest imports rows and collected.
 * Where a screen returns a result, the test replays it into the parent with the intent that opened
 * the child.
 */
package com.rentavan.meishikuaidian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.rentavan.meishikuaidian.model.BusinessJudge;
import com.rentavan.meishikuaidian.model.FoodImage;
import com.rentavan.meishikuaidian.model.RestaurantInfoModel;
import com.rentavan.meishikuaidian.ui.BusinessInfoActivity;
import com.rentavan.meishikuaidian.ui.BusinessJudgeActivity;
import com.rentavan.meishikuaidian.ui.ImageViewShowActivity;
import com.rentavan.meishikuaidian.ui.BusinessMapActivity;
import com.rentavan.meishikuaidian.ui.BusinessSearchActivity;
import com.rentavan.meishikuaidian.ui.CollectInfoActivity;
import com.rentavan.meishikuaidian.ui.UserCollectActivity;
import com.rentavan.meishikuaidian.ui.order.MenuPreviewActivity;
import com.rentavan.meishikuaidian.ui.order.PreviewFoodInfoActivity;
import com.rentavan.meishikuaidian.widgets.xlistview.XListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import meishiappserver.Store;

/** Restaurants and favourites: search, the restaurant page, call, map, menu, reviews, favourites. */
public class RestaurantTest extends AppTestCase {

    /**
     * Unlike a helper that always casts, this also accepts lists without a header, such as the
     * search history, returning their adapter as it is.
     */
    static ListAdapter rows(ListView list) {
        ListAdapter a = list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    static <T> List<T> items(ListView list, Function<Object, T> f) {
        List<T> out = new ArrayList<>();
        // Items come in adapter order without header or footer rows; each must be of the type f
        // expects.
        for (int i = 0; i < rows(list).getCount(); i++) out.add(f.apply(rows(list).getItem(i)));
        return out;
    }

    static List<String> ids(ListView list) {
        return items(list, o -> ((RestaurantInfoModel) o).getRestaurantInfo_id());
    }

    static List<String> texts(ListView list) {
        return items(list, o -> (String) o);
    }

    @Test
    public void searchFindsByNameAndCuisineKeepsItsHistoryPagesOnAndOpensARow() throws Exception {
        synchronized (backend.store()) { // ten more hot-pot places in the city: two pages of results
            for (int i = 1; i <= 10; i++) {
                Store.Restaurant r = new Store.Restaurant();
                r.id = String.valueOf(150 + i);
                // The row version is the id zero-padded to eight digits, e.g. 151 becomes
                // "00000151".
                r.rowVersion = String.format("%08d", 150 + i);
                r.cityId = 169;
                r.restaurantName = "火锅" + i + "号店";
                r.typeName = "火锅";
                backend.store().restaurants.add(r);
            }
        }
        MainActivity main = startApp();
        click(main, R.id.layout_search);
        BusinessSearchActivity search = next(main, BusinessSearchActivity.class);
        XListView results = (XListView) search.findViewById(R.id.lv_search_business);
        ListView history = (ListView) search.findViewById(R.id.lv_record);

        click(search, R.id.tv_search); // a blank term does nothing
        assertEquals(View.GONE, results.getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.layout_record).getVisibility());

        // The spaces around the term are trimmed, so the history holds the bare term.
        setText(search, R.id.et_search, " 湖北菜 "); // the Enter key, down and up, searches once
        View field = search.findViewById(R.id.et_search);
        shadowOf(search).setCurrentFocus(field); // the field has the focus while one types
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> rows(results).getCount() >= 2);
        finishRequests();
        // Exactly two results and one history entry show that the key-down and key-up pair
        // searched only once.
        assertEquals(List.of("102", "105"), ids(results));
        assertEquals(List.of("湖北菜"), texts(history));

        setText(search, R.id.et_search, "火锅");
        click(search, R.id.tv_search);
        waitFor(() -> rows(results).getCount() == 10);
        // The ten new places plus the four seeded hot-pot places give 14 results, with the seeded
        // ones first.
        click(search, R.id.xlistview_footer_content); // load more reaches the 11th result and on
        waitFor(() -> rows(results).getCount() == 14);
        assertEquals(List.of("101", "103", "108", "112"), ids(results).subList(0, 4));
        // The second page is short, so the footer hides.
        assertEquals(View.GONE, search.findViewById(R.id.xlistview_footer_content).getVisibility());

        setText(search, R.id.et_search, "满汉全席");
        click(search, R.id.tv_search);
        waitFor(() -> "没有查询到结果".equals(toast()));
        assertEquals(0, rows(results).getCount());

        click(search, R.id.textview3); // a quick term joins the history, newest first
        assertEquals(List.of("川菜", "满汉全席", "火锅", "湖北菜"), texts(history));
        // The history list has no header, so position 3 is its fourth entry, the oldest term,
        // which then moves to the top.
        clickRow(history, 3); // a history row searches again
        waitFor(() -> rows(results).getCount() == 2);
        assertEquals("湖北菜", text(search, R.id.et_search));
        assertEquals("湖北菜", texts(history).get(0));

        // Position 2 is the second result, 105.
        clickRow(results, 2);
        BusinessInfoActivity info = next(search, BusinessInfoActivity.class);
        assertEquals("东湖鱼庄", text(info, R.id.tv_businessname));

        click(search, R.id.tv_del_record); // the clear link empties the history
        assertEquals(View.GONE, search.findViewById(R.id.layout_record).getVisibility());
        // A freshly opened search screen also starts with no history, so the clearing is not only
        // on screen.
        click(main, R.id.layout_search);
        BusinessSearchActivity again = next(main, BusinessSearchActivity.class);
        assertTrue(texts((ListView) again.findViewById(R.id.lv_record)).isEmpty());
    }

    /** Opens the restaurant's page from its row on the main list, as the user does. */
    static BusinessInfoActivity openFromList(MainActivity main, String id) {
        XListView list = (XListView) main.findViewById(R.id.list_main_business);
        waitFor(() -> ids(list).contains(id));
        // The + 1 skips the header row at position 0.
        clickRow(list, ids(list).indexOf(id) + 1);
        return next(main, BusinessInfoActivity.class);
    }

    static Bitmap bitmap(Activity activity, int id) {
        Drawable d = ((ImageView) activity.findViewById(id)).getDrawable();
        // null when the image has no drawable or one that is not a bitmap.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    @Test
    public void theRestaurantPageShowsTheRestaurantItsNewestReviewAndTheReviewCount() {
        MainActivity main = startApp();
        BusinessInfoActivity info = openFromList(main, "101");
        assertEquals("楚香火锅", text(info, R.id.tv_businessname));
        assertEquals("￥75/人", text(info, R.id.tv_price));
        assertEquals("4.6", text(info, R.id.tv_rate));
        assertEquals("火锅", text(info, R.id.tv_taste));
        assertEquals("027-85550101", text(info, R.id.tv_tel));
        assertEquals("武汉市江汉区江汉路18号", text(info, R.id.tv_address));
        assertEquals(View.GONE, info.findViewById(R.id.tv_collection).getVisibility()); // logged out

        // The review count arrives after the page itself, so the test waits for it.
        waitFor(() -> text(info, R.id.tv_judge_count).contains("条"));
        assertEquals("店铺评价（12条）", text(info, R.id.tv_judge_count));
        assertEquals("周末去哪吃", text(info, R.id.tv_name));
        assertEquals("扫码点餐很方便", text(info, R.id.tv_judge));
        String newest;
        synchronized (backend.store()) {
            newest = backend.store().evaluations.stream().filter(e -> e.evaluateDesc.equals("扫码点餐很方便"))
                    .findFirst().get().rowVersion;
        }
        // The date shown is the first ten characters of the review's row version with dashes
        // turned into slashes, e.g. "yyyy-MM-dd..." becomes "yyyy/MM/dd".
        assertEquals(newest.substring(0, 10).replace('-', '/'), text(info, R.id.tv_time));
        assertEquals(4f, ((RatingBar) info.findViewById(R.id.ratingbar)).getRating(), 0f);
        // The newest review carries two photos.
        assertEquals(2, ((GridView) info.findViewById(R.id.judge_image)).getAdapter().getCount());

        // the header shows the restaurant's picture blurred
        waitFor(() -> bitmap(info, R.id.iv_shop_top) != null && bitmap(info, R.id.iv_shop) != null);
        // The blurred header image is a copy at a quarter of the picture's width.
        assertEquals(bitmap(info, R.id.iv_shop).getWidth() / 4, bitmap(info, R.id.iv_shop_top).getWidth());

        info.onBackPressed();
        // Going back returns RESULT_OK with the restaurant model, so the opening list can update
        // its row.
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        assertEquals("101", ((RestaurantInfoModel) shadowOf(info).getResultIntent()
                .getSerializableExtra("businessInfo")).getRestaurantInfo_id());
    }

    @Test
    public void thePhoneRowAsksAndThenCallsTheRestaurant() {
        BusinessInfoActivity info = openFromList(startApp(), "102");
        click(info, R.id.layout_phone);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("027-85550102", ((TextView) dialog.findViewById(R.id.txt_msg)).getText().toString());
        // Declining the dialog starts nothing; accepting starts an ACTION_CALL with the number as
        // a tel: URI.
        dialog.findViewById(R.id.btn_neg).performClick();
        assertNull(shadowOf(info).getNextStartedActivity());

        click(info, R.id.layout_phone);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        Intent call = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:027-85550102", call.getDataString());
    }

    @Test
    public void theAddressRowOpensTheMapWithTheAddress() {
        BusinessInfoActivity info = openFromList(startApp(), "105");
        click(info, R.id.layout_address);
        BusinessMapActivity map = next(info, BusinessMapActivity.class);
        assertEquals("武汉市武昌区东湖路77号", text(map, R.id.tv_address));
        assertNotNull(map.findViewById(R.id.bmapView));
    }

    /** The texts of the TextViews with this id among the children of a view, in order. */
    static List<String> shown(ViewGroup parent, int id) {
        // Only children that exist are read, which for a ListView means the rows laid out on
        // screen; a child without the id is skipped.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View v = parent.getChildAt(i).findViewById(id);
            if (v != null) out.add(((TextView) v).getText().toString());
        }
        return out;
    }

    @Test
    public void theMenuPreviewShowsSectionsAndDishesExpandsChoicesAndOpensTheBigPictures() {
        BusinessInfoActivity info = openFromList(startApp(), "101");
        click(info, R.id.tv_menu_preview);
        MenuPreviewActivity menu = next(info, MenuPreviewActivity.class);
        assertEquals("楚香火锅", text(menu, R.id.title_order_food));
        ListView left = (ListView) menu.findViewById(R.id.left_listview);
        ListView right = (ListView) menu.findViewById(R.id.pinnedListView);
        waitFor(() -> left.getAdapter() != null);
        // The pause lets the lists lay out their children, which shown reads.
        idleFor(100);
        assertEquals(List.of("锅底", "荤菜", "素菜", "饮品"), shown(left, R.id.left_list_item));
        assertEquals(12, right.getAdapter().getCount()); // 4 section headers and 8 dishes
        assertEquals(List.of("鸳鸯锅底", "牛油红锅"), shown(right, R.id.order_food_list_name).subList(0, 2));

        // Child 0 is the first section header, so child 1 is the first dish, which has size
        // choices.
        View pot = right.getChildAt(1); // a dish with choices shows them under its arrow
        // A dish with choices shows no price of its own, only the prices of its choices.
        assertEquals(View.GONE, pot.findViewById(R.id.order_food_list_price).getVisibility());
        pot.findViewById(R.id.btn_order_food_arrow).performClick();
        idleFor(100);
        ListView choices = (ListView) pot.findViewById(R.id.expand);
        assertEquals(View.VISIBLE, choices.getVisibility());
        assertEquals(List.of("小锅", "大锅"), shown(choices, R.id.order_food_list_name));
        assertEquals(List.of("38", "58"), shown(choices, R.id.order_food_list_price));
        assertEquals("32", ((TextView) right.getChildAt(2).findViewById(R.id.order_food_list_price)).getText().toString());

        // Position 2 on the left is the third section; with two dishes in the first section and
        // three in the second, its header sits at position 7 on the right.
        clickRow(left, 2); // a section on the left brings its dishes to the top
        idleFor(100);
        assertEquals(7, right.getFirstVisiblePosition());
        assertEquals(List.of("土豆片", "菌菇拼盘"), shown(right, R.id.order_food_list_name).subList(0, 2));

        // Position 6 is the last dish of the second section, the fifth dish overall, so the pager
        // opens at index 4.
        right.setSelection(6); // the shrimp paste, the fifth dish, opens the pictures at itself
        idleFor(100);
        right.getChildAt(0).findViewById(R.id.order_food_list_image).performClick();
        Intent open = shadowOf(menu).peekNextStartedActivity();
        PreviewFoodInfoActivity pictures = next(menu, PreviewFoodInfoActivity.class);
        ViewPager pager = (ViewPager) pictures.findViewById(R.id.vp_food);
        assertEquals(8, pager.getAdapter().getCount());
        assertEquals(4, pager.getCurrentItem());
        assertTrue(shown(pager, R.id.food_name).contains("虾滑"));
        pager.setCurrentItem(5);
        pictures.onBackPressed();
        // Moving to index 5, the sixth dish, returns that position when leaving the viewer.
        assertEquals(5, shadowOf(pictures).getResultIntent().getIntExtra("position", -1));
        shadowOf(menu).receiveResult(open, shadowOf(pictures).getResultCode(), shadowOf(pictures).getResultIntent());
        idleFor(300);
        // The sixth dish is the first of the third section, so the menu scrolls back to that
        // section's header at position 7.
        assertEquals(7, right.getFirstVisiblePosition()); // back at the section of the sixth dish
    }

    static void pullDown(ListView list) {
        // A drag of 290 pixels downward from near the top over 150 milliseconds, which the review
        // list below takes as a pull to refresh.
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 150, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 300, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 300, 0));
    }

    @Test
    public void allReviewsComeTenAPageNewestFirstAndRefresh() {
        BusinessInfoActivity info = openFromList(startApp(), "101");
        // The link to all reviews gets its listener only once the reviews have loaded.
        waitFor(() -> info.findViewById(R.id.to_cloud_judge).hasOnClickListeners());
        click(info, R.id.to_cloud_judge);
        BusinessJudgeActivity judge = next(info, BusinessJudgeActivity.class);
        assertEquals("商家评价", text(judge, R.id.tv_title));
        XListView list = (XListView) judge.findViewById(R.id.xlistview);
        waitFor(() -> rows(list).getCount() == 10);
        click(judge, R.id.xlistview_footer_content);
        waitFor(() -> rows(list).getCount() == 12);
        assertEquals(View.GONE, judge.findViewById(R.id.xlistview_footer_content).getVisibility());
        List<String> expected;
        synchronized (backend.store()) {
            // Row versions compare as strings, so sorting them in reverse gives the newest-first
            // order the list must match.
            expected = backend.store().evaluations.stream().filter(e -> e.restaurantId.equals("101"))
                    .map(e -> e.rowVersion).sorted(Comparator.reverseOrder()).collect(Collectors.toList());
        }
        assertEquals(expected, items(list, o -> ((BusinessJudge) o).getRowVersion()));
        // The wrapped adapter needs no header offset, so index 9 is the tenth review.
        View row = rows(list).getView(9, null, list); // the tenth, a review without a name
        assertEquals("匿名用户", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("排队有点久", ((TextView) row.findViewById(R.id.tv_judge)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.layout_image).getVisibility());

        // A refresh loads only the first page again, and the footer offers more once more.
        pullDown(list); // refresh starts again from the first page
        waitFor(() -> rows(list).getCount() == 10);
        assertEquals(View.VISIBLE, judge.findViewById(R.id.xlistview_footer_content).getVisibility());
    }

    @Test
    public void aReviewThumbnailOpensThePhotoViewerAtThatPhoto() {
        BusinessInfoActivity info = openFromList(startApp(), "101");
        GridView photos = (GridView) info.findViewById(R.id.judge_image);
        waitFor(() -> photos.getAdapter() != null);
        idleFor(100);
        // Grid child 1 is the second thumbnail, so the viewer opens at index 1.
        photos.getChildAt(1).findViewById(R.id.iv_judge).performClick();
        ImageViewShowActivity viewer = next(info, ImageViewShowActivity.class);
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.vp_judge_food);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        @SuppressWarnings("unchecked")
        List<FoodImage> images = (List<FoodImage>) viewer.getIntent().getSerializableExtra("judgeImage");
        assertEquals(List.of("鲜毛肚", "虾滑"), images.stream().map(FoodImage::getFoodName).collect(Collectors.toList()));
    }

    static boolean collected(String userId, String restaurantId) {
        synchronized (backend.store()) {
            // True when any favourite links the user to the restaurant; the lock keeps the read
            // from overlapping with the backend's changes to the store.
            return backend.store().collects.stream().anyMatch(c -> c.userId.equals(userId) && c.restaurantId.equals(restaurantId));
        }
    }

    static String mainRowFlag(MainActivity main, String id) {
        XListView list = (XListView) main.findViewById(R.id.list_main_business);
        // The id must be among the loaded rows of the main list; the flag is read from the model
        // behind that row.
        return ((RestaurantInfoModel) rows(list).getItem(ids(list).indexOf(id))).getIscollect();
    }

    @Test
    public void theFavouriteToggleAddsAndRemovesAndTheMainListFollows() {
        MainActivity main = startAppAs("13800000001", "abc123");
        BusinessInfoActivity info = openFromList(main, "110");
        // Restaurant 110 is already a favourite of this user, so the control offers to cancel.
        assertEquals(View.VISIBLE, info.findViewById(R.id.tv_collection).getVisibility());
        assertEquals("取消", text(info, R.id.tv_collection));
        assertEquals("1", mainRowFlag(main, "110"));

        click(info, R.id.tv_collection);
        assertEquals("收藏", text(info, R.id.tv_collection));
        // The main list's row flag changes at once, without reloading the list.
        assertEquals("0", mainRowFlag(main, "110"));
        waitFor(() -> !collected("1", "110"));

        click(info, R.id.tv_collection);
        assertEquals("取消", text(info, R.id.tv_collection));
        assertEquals("1", mainRowFlag(main, "110"));
        waitFor(() -> collected("1", "110"));
        info.onBackPressed();
        // The result carries the latest flag, after both taps.
        assertEquals("1", ((RestaurantInfoModel) shadowOf(info).getResultIntent().getSerializableExtra("businessInfo")).getIscollect());
    }

    static UserCollectActivity openFavourites(MainActivity main) {
        XListView home = (XListView) main.findViewById(R.id.list_main_business);
        // The main list is waited for first, so later flag checks on it find their rows.
        waitFor(() -> rows(home).getCount() == 10);
        click(main, R.id.layout_user_collect);
        UserCollectActivity favourites = next(main, UserCollectActivity.class);
        XListView list = (XListView) favourites.findViewById(R.id.xlistview);
        waitFor(() -> rows(list).getCount() == 10);
        return favourites;
    }

    @Test
    public void myFavouritesPageNewestFirstAndTheHeartRemovesOne() {
        MainActivity main = startAppAs("13800000001", "abc123");
        UserCollectActivity favourites = openFavourites(main);
        assertEquals("我的收藏", text(favourites, R.id.tv_title));
        XListView list = (XListView) favourites.findViewById(R.id.xlistview);
        // Favourites come newest first; 101 is the eleventh and arrives with the second page.
        assertEquals(List.of("201", "110", "109", "108", "107", "106", "105", "104", "103", "102"), ids(list));
        click(favourites, R.id.xlistview_footer_content);
        waitFor(() -> rows(list).getCount() == 11);
        assertEquals("101", ids(list).get(10));

        // Index 1 of the wrapped adapter is the second favourite, 110.
        rows(list).getView(1, null, list).findViewById(R.id.check_collect_online).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("是否取消对 光谷烤肉 的收藏？", ((TextView) dialog.findViewById(R.id.txt_msg)).getText().toString());
        dialog.findViewById(R.id.btn_pos).performClick();
        waitFor(() -> rows(list).getCount() == 10);
        assertFalse(ids(list).contains("110"));
        assertFalse(collected("1", "110"));
        // Removing a favourite here also clears the main list's flag.
        assertEquals("0", mainRowFlag(main, "110"));
    }

    @Test
    public void aFavouriteOpensItsPageWhereRemovingItTakesItOffTheList() {
        MainActivity main = startAppAs("13800000001", "abc123");
        UserCollectActivity favourites = openFavourites(main);
        XListView list = (XListView) favourites.findViewById(R.id.xlistview);
        // Position 3 is the third favourite, 109.
        clickRow(list, 3);
        Intent open = shadowOf(favourites).peekNextStartedActivity();
        CollectInfoActivity info = next(favourites, CollectInfoActivity.class);
        assertEquals("樱花寿司", text(info, R.id.tv_businessname));
        assertEquals("取消", text(info, R.id.tv_collection));
        waitFor(() -> "暂无评价".equals(text(info, R.id.tv_judge_count)));

        click(info, R.id.tv_collection);
        assertEquals("收藏", text(info, R.id.tv_collection));
        waitFor(() -> !collected("1", "109"));
        info.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        // Returning RESULT_OK with no data makes the favourites list drop 109, so 108 moves up to
        // third.
        shadowOf(favourites).receiveResult(open, Activity.RESULT_OK, null);
        assertEquals(List.of("201", "110", "108"), ids(list).subList(0, 3));
        assertEquals("0", mainRowFlag(main, "109"));
    }
}
