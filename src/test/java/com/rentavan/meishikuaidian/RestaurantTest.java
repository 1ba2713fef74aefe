package com.rentavan.meishikuaidian;

import static org.junit.Assert.assertEquals;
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
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.rentavan.meishikuaidian.model.RestaurantInfoModel;
import com.rentavan.meishikuaidian.ui.BusinessInfoActivity;
import com.rentavan.meishikuaidian.ui.BusinessMapActivity;
import com.rentavan.meishikuaidian.ui.BusinessSearchActivity;
import com.rentavan.meishikuaidian.ui.order.MenuPreviewActivity;
import com.rentavan.meishikuaidian.ui.order.PreviewFoodInfoActivity;
import com.rentavan.meishikuaidian.widgets.xlistview.XListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import meishiappserver.Store;

/** Restaurants and favourites: search, the restaurant page, call, map, menu, reviews, favourites. */
public class RestaurantTest extends AppTestCase {

    static ListAdapter rows(ListView list) {
        ListAdapter a = list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    static List<String> ids(ListView list) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < rows(list).getCount(); i++) {
            ids.add(((RestaurantInfoModel) rows(list).getItem(i)).getRestaurantInfo_id());
        }
        return ids;
    }

    static List<String> texts(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows(list).getCount(); i++) {
            out.add((String) rows(list).getItem(i));
        }
        return out;
    }

    @Test
    public void searchFindsByNameAndCuisineKeepsItsHistoryPagesOnAndOpensARow() {
        synchronized (backend.store()) { // ten more hot-pot places in the city: two pages of results
            for (int i = 1; i <= 10; i++) {
                Store.Restaurant r = new Store.Restaurant();
                r.id = String.valueOf(150 + i);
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

        setText(search, R.id.et_search, " 湖北菜 ");
        click(search, R.id.tv_search);
        waitFor(() -> rows(results).getCount() == 2);
        assertEquals(List.of("102", "105"), ids(results));
        assertEquals(List.of("湖北菜"), texts(history));

        setText(search, R.id.et_search, "火锅");
        click(search, R.id.tv_search);
        waitFor(() -> rows(results).getCount() == 10);
        click(search, R.id.xlistview_footer_content); // load more reaches the 11th result and on
        waitFor(() -> rows(results).getCount() == 14);
        assertEquals(List.of("101", "103", "108", "112"), ids(results).subList(0, 4));
        assertEquals(View.GONE, search.findViewById(R.id.xlistview_footer_content).getVisibility());

        setText(search, R.id.et_search, "满汉全席");
        click(search, R.id.tv_search);
        waitFor(() -> "没有查询到结果".equals(toast()));
        assertEquals(0, rows(results).getCount());

        click(search, R.id.textview3); // a quick term joins the history, newest first
        assertEquals(List.of("川菜", "满汉全席", "火锅", "湖北菜"), texts(history));
        clickRow(history, 3); // a history row searches again
        waitFor(() -> rows(results).getCount() == 2);
        assertEquals("湖北菜", text(search, R.id.et_search));
        assertEquals("湖北菜", texts(history).get(0));

        clickRow(results, 2);
        BusinessInfoActivity info = next(search, BusinessInfoActivity.class);
        assertEquals("东湖鱼庄", text(info, R.id.tv_businessname));

        click(search, R.id.tv_del_record); // the clear link empties the history
        assertEquals(View.GONE, search.findViewById(R.id.layout_record).getVisibility());
        click(main, R.id.layout_search);
        BusinessSearchActivity again = next(main, BusinessSearchActivity.class);
        assertTrue(texts((ListView) again.findViewById(R.id.lv_record)).isEmpty());
    }

    /** Opens the restaurant's page from its row on the main list, as the user does. */
    static BusinessInfoActivity openFromList(MainActivity main, String id) {
        XListView list = (XListView) main.findViewById(R.id.list_main_business);
        waitFor(() -> ids(list).contains(id));
        clickRow(list, ids(list).indexOf(id) + 1);
        return next(main, BusinessInfoActivity.class);
    }

    static Bitmap bitmap(Activity activity, int id) {
        Drawable d = ((ImageView) activity.findViewById(id)).getDrawable();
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

        waitFor(() -> text(info, R.id.tv_judge_count).contains("条"));
        assertEquals("店铺评价（12条）", text(info, R.id.tv_judge_count));
        assertEquals("周末去哪吃", text(info, R.id.tv_name));
        assertEquals("扫码点餐很方便", text(info, R.id.tv_judge));
        String newest;
        synchronized (backend.store()) {
            newest = backend.store().evaluations.stream().filter(e -> e.evaluateDesc.equals("扫码点餐很方便"))
                    .findFirst().get().rowVersion;
        }
        assertEquals(newest.substring(0, 10).replace('-', '/'), text(info, R.id.tv_time));
        assertEquals(4f, ((RatingBar) info.findViewById(R.id.ratingbar)).getRating(), 0f);
        assertEquals(2, ((GridView) info.findViewById(R.id.judge_image)).getAdapter().getCount());

        // the header shows the restaurant's picture blurred
        waitFor(() -> bitmap(info, R.id.iv_shop_top) != null && bitmap(info, R.id.iv_shop) != null);
        assertEquals(bitmap(info, R.id.iv_shop).getWidth() / 4, bitmap(info, R.id.iv_shop_top).getWidth());

        info.onBackPressed();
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
        idleFor(100);
        assertEquals(List.of("锅底", "荤菜", "素菜", "饮品"), shown(left, R.id.left_list_item));
        assertEquals(12, right.getAdapter().getCount()); // 4 section headers and 8 dishes
        assertEquals(List.of("鸳鸯锅底", "牛油红锅"), shown(right, R.id.order_food_list_name).subList(0, 2));

        View pot = right.getChildAt(1); // a dish with choices shows them under its arrow
        assertEquals(View.GONE, pot.findViewById(R.id.order_food_list_price).getVisibility());
        pot.findViewById(R.id.btn_order_food_arrow).performClick();
        idleFor(100);
        ListView choices = (ListView) pot.findViewById(R.id.expand);
        assertEquals(View.VISIBLE, choices.getVisibility());
        assertEquals(List.of("小锅", "大锅"), shown(choices, R.id.order_food_list_name));
        assertEquals(List.of("38", "58"), shown(choices, R.id.order_food_list_price));
        assertEquals("32", ((TextView) right.getChildAt(2).findViewById(R.id.order_food_list_price)).getText().toString());

        clickRow(left, 2); // a section on the left brings its dishes to the top
        idleFor(100);
        assertEquals(7, right.getFirstVisiblePosition());
        assertEquals(List.of("土豆片", "菌菇拼盘"), shown(right, R.id.order_food_list_name).subList(0, 2));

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
        assertEquals(5, shadowOf(pictures).getResultIntent().getIntExtra("position", -1));
        shadowOf(menu).receiveResult(open, shadowOf(pictures).getResultCode(), shadowOf(pictures).getResultIntent());
        idleFor(300);
        assertEquals(7, right.getFirstVisiblePosition()); // back at the section of the sixth dish
    }
}
