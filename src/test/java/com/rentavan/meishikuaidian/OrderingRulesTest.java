/*
 * Checks the cart rules built on a cart that FoodDataCache stores per shop. These cover picked
 * counts, dish positions in a sectioned menu, row views over picked items, and totals from several
 * screens. They also cover the ids and numbers sent with an order, how a payment answer string is
 * split, and empty carts. cart() parses a fixed menu with Gson and stores it under shop "101". The
 * simpledata readers then load it back by that shop id, so every test that calls cart() starts
 * from the same stored picks.
 */
package com.rentavan.meishikuaidian;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.rentavan.meishikuaidian.adapter.MenuPreviewAdapter;
import com.rentavan.meishikuaidian.adapter.OrderFoodAdapter;
import com.rentavan.meishikuaidian.alipay.PayResult;
import com.rentavan.meishikuaidian.inter.ListSubject;
import com.rentavan.meishikuaidian.inter.PriceSubscribe;
import com.rentavan.meishikuaidian.model.FoodData;
import com.rentavan.meishikuaidian.model.FoodInfoData;
import com.rentavan.meishikuaidian.simpledata.FoodDataCache;
import com.rentavan.meishikuaidian.simpledata.InfoFoodData;
import com.rentavan.meishikuaidian.simpledata.OrderConfirmFoodData;
import com.rentavan.meishikuaidian.simpledata.SearchFoodData;
import com.rentavan.meishikuaidian.simpledata.SimpleFoodData;
import com.rentavan.meishikuaidian.utils.DataUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;

/** The rules under ordering: counts and positions, totals, the items of an order, Alipay's answer. */
public class OrderingRulesTest extends AppTestCase {

    /** Sections of 2 dishes each; picked: 大锅 x1 (58), 牛油红锅 x2 (32), 酸梅汤 杯 x3 (6); not 小锅, 土豆片. */
    static ArrayList<FoodData> cart() {
        // The JSON has unquoted names and values, which Gson's fromJson(String) reads leniently.
        // Picked items carry choiceNum on a choice or foodNum on a dish. The total is 58×1 + 32×2
        // + 6×3 = 140.
        String json = "[{foodInfo:[{id:1,foodName:鸳鸯锅底,foodPrice:38,foodChoice:[{id:51,choiceName:小锅,choicePrice:38},"
                + "{id:52,choiceName:大锅,choiceParentName:鸳鸯锅底,choicePrice:58,choiceNum:1}]},"
                + "{id:2,foodName:牛油红锅,foodPrice:32,foodNum:2}]},{foodInfo:[{id:6,foodName:土豆片,foodPrice:8},"
                + "{id:8,foodName:酸梅汤,foodPrice:12,foodChoice:[{id:55,choiceName:杯,choiceParentName:酸梅汤,choicePrice:6,choiceNum:3}]}]}]";
        ArrayList<FoodData> cart = new ArrayList<>(Arrays.asList(new Gson().fromJson(json, FoodData[].class)));
        FoodDataCache.storeShopOrderList(app(), "101", cart);
        return cart;
    }

    @Test
    public void countsAndPositionsOfTheMenuAndTheCart() {
        ArrayList<FoodData> cart = cart();
        ArrayList<FoodInfoData> dishes = new ArrayList<>(cart.get(0).getFoodInfo());
        dishes.addAll(cart.get(1).getFoodInfo());
        // picked entries: a choice counts once whatever its number
        assertEquals(3, DataUtil.getCount(dishes));
        // a dish's place in the menu list with its headers: {section, row - 1, first of its section}
        assertArrayEquals(new int[] {0, 0, 0}, DataUtil.getSelectPosition(cart, 0));
        assertArrayEquals(new int[] {0, 2, 1}, DataUtil.getSelectPosition(cart, 2));
        assertArrayEquals(new int[] {1, 4, 0}, DataUtil.getSelectPosition(cart, 3));
        // the cart's rows: one per picked choice or plain dish; one set to 0 leaves, the next moves up
        SimpleFoodData rows = new SimpleFoodData(app(), "101");
        // There are three rows: the large pot ×1, the red pot ×2 and the drink cup ×3. A choice
        // row's name joins its dish name with its choice name, and its price is the choice's
        // price.
        assertEquals("3 鸳鸯锅底 大锅 58.0 1", rows.getCount() + " " + rows.getName(0) + " " + rows.getPrice(0) + " " + rows.getNum(0));
        assertEquals("酸梅汤 杯 6.0 3", rows.getName(2) + " " + rows.getPrice(2) + " " + rows.getNum(2));
        // Setting row 0 to 0 removes it, so the drink moves up to row 1 and the next call sets it
        // to 4. The total is then 32×2 + 6×4 = 88.
        rows.setNum(0, 0);
        rows.setNum(1, 4);
        assertEquals("2 牛油红锅 2 酸梅汤 杯 4 88.0", rows.getCount() + " " + rows.getName(0) + " " + rows.getNum(0) + " "
                + rows.getName(1) + " " + rows.getNum(1) + " " + rows.getTotalPrice());
    }

    @Test
    public void everyScreenAddsUpTheSameTotalAndTheOrderSendsEachPickedItem() {
        ArrayList<FoodData> cart = cart();
        double[] pushed = new double[1];
        ListSubject subject = new ListSubject();
        // The subscriber keeps the last price the subject pushes.
        subject.register((PriceSubscribe) price -> pushed[0] = price);
        Activity menu = Robolectric.buildActivity(Activity.class).setup().get();
        // Although 0.0 is passed, the pushed price must be 140, the total of the stored cart.
        new OrderFoodAdapter(menu, new ImageView(menu), cart, subject, "", "101", "").updatePrice(0.0);
        assertEquals(140.0, pushed[0], 0);
        assertEquals(0, new MenuPreviewAdapter(menu, new ArrayList<FoodData>()).getCount());
        assertEquals(140.0, new SimpleFoodData(app(), "101").getTotalPrice(), 0);
        InfoFoodData pager = new InfoFoodData(app(), "101");
        // Six is the sum of the picked numbers, 1 + 2 + 3, while getCount gives 3 entries.
        assertEquals("140.0 6", pager.getTotalPrice() + " " + pager.getChoiseFoodNum());
        SearchFoodData search = new SearchFoodData(app(), "101", "suanmei");
        // The search holds one match for its query, yet its total and number still cover the whole
        // cart.
        assertEquals("1 140.0 6", search.getCount() + " " + search.getTotalPrice() + " " + search.getChoiseNum());
        // The order lists each picked item by its choice id where it has one (52, 55), otherwise
        // by its dish id (2), together with its number.
        assertEquals("[{foodNum=1, id=52}, {foodNum=2, id=2}, {foodNum=3, id=55}]",
                new SimpleFoodData(app(), "101").getCheckFood(app(), "101").toString());
    }

    @Test
    public void alipaysAnswerIsReadIntoStatusAndResult() {
        // Status and result are read from inside their braces. An empty result gives an empty
        // string, and a null answer leaves the status null.
        PayResult paid = new PayResult("resultStatus={9000};memo={};result={out_trade_no=\"201\"&success=\"true\"}");
        assertEquals("9000 out_trade_no=\"201\"&success=\"true\"", paid.getResultStatus() + " " + paid.getResult());
        PayResult cancelled = new PayResult("resultStatus={6001};memo={用户中途取消};result={}");
        assertEquals("6001 ", cancelled.getResultStatus() + " " + cancelled.getResult());
        assertNull(new PayResult(null).getResultStatus());
    }

    @Test
    public void aShopWithoutACartHasAnEmptyOne() {
        // Shop 999 has nothing stored, so each reader sees an empty cart rather than null: no
        // rows, an empty id list and an empty name string.
        assertEquals(0, FoodDataCache.getSimpleShopOrderList(app(), "999").size());
        assertEquals(0, new InfoFoodData(app(), "999").getCount());
        assertEquals("[] ", new OrderConfirmFoodData(app(), "999", new ArrayList<>()).getCheckFood(app(), "999")
                + " " + new OrderConfirmFoodData(app(), "999", new ArrayList<>()).getCheckFoodName(app(), "999"));
    }

    @Test
    public void aDishSearchGivesOnlyItsOwnMatchesAndClearingEmptiesTheWholeCart() {
        cart();
        SearchFoodData search = new SearchFoodData(app(), "101");
        search.getFoodInfoDatas("suanmei");
        // The second query is expected to give exactly 2 matches.
        assertEquals(2, search.getFoodInfoDatas("guo").size());
        search.getFoodInfoDatas("suanmei");
        // Clearing after a further search must zero every picked dish, not only the current
        // matches, so the reread cart has no rows.
        search.clearNumToStore();
        assertEquals(0, new SimpleFoodData(app(), "101").getCount());
    }

    @Test
    public void theCartRowsOfTheDishPagerStoreTheirEditsInTheWholeMenu() {
        cart();
        SimpleFoodData rows = new InfoFoodData(app(), "101").getSimpleFoodData();
        // The pager's rows write back into the whole menu. After row 0 is zeroed and stored, both
        // sections still hold both dishes and only the number changes, so the reread cart has 2
        // rows.
        rows.setNum(0, 0);
        rows.storeInfo();
        ArrayList<FoodData> stored = FoodDataCache.getShopOrderList(app(), "101");
        assertEquals("2 2 2", stored.size() + " " + stored.get(0).getFoodInfo().size() + " " + stored.get(1).getFoodInfo().size());
        assertEquals(2, new SimpleFoodData(app(), "101").getCount());
    }
}
