package com.rentavan.meishikuaidian;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.rentavan.meishikuaidian.adapter.OrderFoodAdapter;
import com.rentavan.meishikuaidian.alipay.PayResult;
import com.rentavan.meishikuaidian.inter.ListSubject;
import com.rentavan.meishikuaidian.inter.PriceSubscribe;
import com.rentavan.meishikuaidian.model.FoodData;
import com.rentavan.meishikuaidian.simpledata.FoodDataCache;
import com.rentavan.meishikuaidian.simpledata.InfoFoodData;
import com.rentavan.meishikuaidian.simpledata.SearchFoodData;
import com.rentavan.meishikuaidian.simpledata.SimpleFoodData;
import com.rentavan.meishikuaidian.utils.DataUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The rules under ordering: counts and positions, totals, the items of an order, Alipay's answer. */
public class OrderingRulesTest extends AppTestCase {

    /** Two sections; picked: 大锅 x1 (58), 牛油红锅 x2 (32), 酸梅汤 杯 x3 (6); 土豆片 not. */
    static ArrayList<FoodData> cart() {
        String json = "[{'sectionTitle':'锅底','foodInfo':["
                + "{'id':'1','foodName':'鸳鸯锅底','foodPrice':38,'foodChoice':["
                + "{'id':'51','choiceName':'小锅','choiceParentName':'鸳鸯锅底','choicePrice':38},"
                + "{'id':'52','choiceName':'大锅','choiceParentName':'鸳鸯锅底','choicePrice':58,'choiceNum':1}]},"
                + "{'id':'2','foodName':'牛油红锅','foodPrice':32,'foodNum':2}]},"
                + "{'sectionTitle':'饮品','foodInfo':[{'id':'6','foodName':'土豆片','foodPrice':8},"
                + "{'id':'8','foodName':'酸梅汤','foodPrice':12,'foodChoice':["
                + "{'id':'55','choiceName':'杯','choiceParentName':'酸梅汤','choicePrice':6,'choiceNum':3}]}]}]";
        return new ArrayList<>(Arrays.asList(new Gson().fromJson(json, FoodData[].class)));
    }

    @Test
    public void countsAndListPositionsOfTheMenu() {
        ArrayList<FoodData> cart = cart();
        ArrayList<com.rentavan.meishikuaidian.model.FoodInfoData> dishes = new ArrayList<>(cart.get(0).getFoodInfo());
        dishes.addAll(cart.get(1).getFoodInfo());
        // picked entries: a choice counts once whatever its number, an unpicked dish not at all
        assertEquals(3, DataUtil.getCount(dishes));
        // a dish's place in the menu list (header rows included): {section, row - 1, first of its section}
        assertArrayEquals(new int[] {0, 0, 0}, DataUtil.getSelectPosition(cart, 0));
        assertArrayEquals(new int[] {0, 2, 1}, DataUtil.getSelectPosition(cart, 2));
        assertArrayEquals(new int[] {1, 4, 0}, DataUtil.getSelectPosition(cart, 3));
        assertArrayEquals(new int[] {0, 0, 0}, DataUtil.getSelectPosition(cart, 5));
        // the cart's rows: one per picked choice or plain dish
        FoodDataCache.storeShopOrderList(app(), "101", cart);
        SimpleFoodData rows = new SimpleFoodData(app(), "101");
        assertEquals(3, rows.getCount());
        assertEquals("鸳鸯锅底 大锅 58.0 1", rows.getName(0) + " " + rows.getPrice(0) + " " + rows.getNum(0));
        assertEquals("牛油红锅 32.0 2", rows.getName(1) + " " + rows.getPrice(1) + " " + rows.getNum(1));
        assertEquals("酸梅汤 杯 6.0 3", rows.getName(2) + " " + rows.getPrice(2) + " " + rows.getNum(2));
        rows.setNum(2, 4);
        rows.setNum(0, 0);
        assertEquals(2, rows.getCount());
        assertEquals("牛油红锅 2, 酸梅汤 杯 4", rows.getName(0) + " " + rows.getNum(0) + ", " + rows.getName(1) + " " + rows.getNum(1));
        assertEquals(88.0, rows.getTotalPrice(), 0);
    }

    @Test
    public void everyScreenAddsUpTheSameTotal() {
        ArrayList<FoodData> cart = cart();
        FoodDataCache.storeShopOrderList(app(), "101", cart);
        double[] pushed = new double[1];
        ListSubject subject = new ListSubject();
        subject.register((PriceSubscribe) price -> pushed[0] = price);
        Activity menu = Robolectric.buildActivity(Activity.class).setup().get();
        new OrderFoodAdapter(menu, new ImageView(menu), cart, subject, "楚香火锅", "101", "10102").updatePrice(0.0);
        assertEquals(140.0, pushed[0], 0);
        assertEquals(140.0, new SimpleFoodData(app(), "101").getTotalPrice(), 0);
        InfoFoodData pager = new InfoFoodData(app(), "101");
        assertEquals(140.0, pager.getTotalPrice(), 0);
        assertEquals(6, pager.getChoiseFoodNum());
        SearchFoodData search = new SearchFoodData(app(), "101", "suanmei");
        assertEquals(1, search.getCount());
        assertEquals(140.0, search.getTotalPrice(), 0);
        assertEquals(6, search.getChoiseNum());
    }

    @Test
    public void theOrderSendsOneItemPerPickedChoiceOrDish() {
        FoodDataCache.storeShopOrderList(app(), "101", cart());
        List<Map<String, Object>> items = new SimpleFoodData(app(), "101").getCheckFood(app(), "101");
        assertEquals("[{foodNum=1, id=52}, {foodNum=2, id=2}, {foodNum=3, id=55}]", items.toString());
    }

    @Test
    public void alipaysAnswerIsReadIntoStatusAndResult() {
        PayResult paid = new PayResult("resultStatus={9000};memo={};result={out_trade_no=\"201\"&success=\"true\"}");
        assertEquals("9000", paid.getResultStatus());
        assertEquals("out_trade_no=\"201\"&success=\"true\"", paid.getResult());
        PayResult cancelled = new PayResult("resultStatus={6001};memo={用户中途取消};result={}");
        assertEquals("6001", cancelled.getResultStatus());
        assertEquals("", cancelled.getResult());
        assertNull(new PayResult(null).getResultStatus());
    }
}
