package com.rentavan.meishikuaidian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.rentavan.meishikuaidian.model.RestaurantInfoModel;
import com.rentavan.meishikuaidian.ui.BusinessInfoActivity;
import com.rentavan.meishikuaidian.ui.BusinessSearchActivity;
import com.rentavan.meishikuaidian.widgets.xlistview.XListView;

import org.junit.Test;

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
}
