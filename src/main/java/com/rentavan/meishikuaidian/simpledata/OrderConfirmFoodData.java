/*
 * Models the cart shown on order confirmation as rows. Each ordered choice of an item becomes its
 * own row, and a plain item takes one row if ordered. The constructor keeps only items with a
 * nonzero itemNum. Position-based getters and setNum map a row number back to an item, and to a
 * choice within it, using the private per-item row count. getCheckFood and getCheckFoodName read
 * the cached cart again rather than this in-memory list, so they reflect what was last stored.
 */
package com.rentavan.meishikuaidian.simpledata;

import android.content.Context;

import com.rentavan.meishikuaidian.model.FoodChoiceData;
import com.rentavan.meishikuaidian.model.FoodData;
import com.rentavan.meishikuaidian.model.FoodInfoData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 主要是对缓存中的购物信息进行修改查询
 */
public class OrderConfirmFoodData {
    private String shopId;
    private Context context;
    private ArrayList<FoodInfoData> foodInfoDatas = new ArrayList<FoodInfoData>();

    public OrderConfirmFoodData(Context context, String shopId, ArrayList<FoodInfoData> foodInfoDatas) {
        this.shopId = shopId;
        this.context = context;
        // Items with itemNum 0 are skipped, so they never take part in row counting or position
        // lookup.
        for (FoodInfoData foodInfoData : foodInfoDatas) {
            if (foodInfoData.getItemNum() == 0) {
                continue;
            }
            this.foodInfoDatas.add(foodInfoData);
        }
    }

    /**
     * Builds one map per ordered line: for a nonzero choice it holds its choiceNum and the choice
     * id, and for a plain item with nonzero itemNum it holds its foodNum and the item id. The
     * context and shopId arguments are used, not the fields.
     */
    public ArrayList<Map<String, Object>> getCheckFood(Context context, String shopId) {
        ArrayList<Map<String, Object>> orderFoodInfoDatas = new ArrayList<Map<String, Object>>();
        ArrayList<FoodData> foodDatas = FoodDataCache.getShopOrderList(context, shopId);
        for (FoodData foodData : foodDatas) {
            for (FoodInfoData foodInfoData : foodData.getFoodInfo()) {
                if (foodInfoData.hasChoices()) {
                    ArrayList<FoodChoiceData> foodChoiceDatas = foodInfoData.getFoodChoice();
                    for (FoodChoiceData foodChoiceData : foodChoiceDatas) {
                        if (foodChoiceData.getChoiceNum() != 0) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("foodNum", foodChoiceData.getChoiceNum());
                            map.put("id", foodChoiceData.getId());
                            orderFoodInfoDatas.add(map);
                        }
                    }
                } else {
                    if (foodInfoData.getItemNum() != 0) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("foodNum", foodInfoData.getFoodNum());
                        map.put("id", foodInfoData.getId());
                        orderFoodInfoDatas.add(map);
                    }
                }
            }
        }
        return orderFoodInfoDatas;
    }

    public String getCheckFoodName(Context context, String shopId) {
        StringBuilder foodNames = new StringBuilder();
        ArrayList<FoodData> foodDatas = FoodDataCache.getShopOrderList(context, shopId);
        for (FoodData foodData : foodDatas) {
            for (FoodInfoData foodInfoData : foodData.getFoodInfo()) {
                if (foodInfoData.getItemNum() != 0) {
                    // Each name is followed by "x", the foodNum and a comma, so Rice with foodNum
                    // 2 and Tea with foodNum 1 give "Ricex2,Teax1,", with a trailing comma. The
                    // result is empty when nothing is ordered.
                    foodNames.append(foodInfoData.getFoodName() + "x" + foodInfoData.getFoodNum() + ",");
                }
            }
        }
        return foodNames.toString();
    }

    // 一个菜品在列表中占的行数：有规格时按数量非零的规格计，否则按是否点了计
    private int getCount(FoodInfoData foodInfoData) {
        // Example: an item with three choices whose counts are 0, 2 and 1 takes 2 rows; a plain
        // item takes 1 row if its foodNum is nonzero, otherwise 0.
        int count;
        if (foodInfoData.hasChoices()) {
            count = 0;
            ArrayList<FoodChoiceData> foodChoiceDatas = foodInfoData.getFoodChoice();
            for (FoodChoiceData foodChoiceData : foodChoiceDatas) {
                count += foodChoiceData.getChoiceNum() == 0 ? 0 : 1;
            }
        } else {
            count = foodInfoData.getFoodNum() == 0 ? 0 : 1;

        }
        return count;
    }

    /**
     * This is the total number of rows, and every position argument below must be at least 0 and
     * below this value.
     */
    public int getCount() {
        int count = 0;
        for (int i = 0; i < foodInfoDatas.size(); i++) {
            count += getCount(foodInfoDatas.get(i));
        }
        return count;
    }

    public int getChoiseFoodNum() {
        int count = 0;
        for (int i = 0; i < foodInfoDatas.size(); i++) {
            // Adds foodNum for every kept item, whether or not it has choices.
            count += foodInfoDatas.get(i).getFoodNum();
        }
        return count;
    }

    public String getName(int position) {
        int j = -1, i = 0;
        // When the loop ends, j is the item holding the row and i is the number of rows through
        // that item. Example: A takes 2 rows and B takes 1; for position 2, the loop gives j=0,
        // i=2, then j=1, i=3, so the row is B. A position equal to or above getCount() runs j past
        // the end and throws IndexOutOfBoundsException.
        for (; i <= position; i += getCount(foodInfoDatas.get(j))) {
            j++;
        }
        FoodInfoData foodInfoData = foodInfoDatas.get(j);
        if (foodInfoData.hasChoices()) {
            ArrayList<FoodChoiceData> foodChoiceDatas = foodInfoData.getFoodChoice();
            int m = 0;
            for (FoodChoiceData foodChoiceData : foodChoiceDatas) {
                m += foodChoiceData.getChoiceNum() == 0 ? 0 : 1;
                // The target is the 1-based row within the item: getCount(item) - i + position +
                // 1. For A above and position 1, that is 2 - 2 + 1 + 1 = 2, the second nonzero
                // choice.
                if (m == getCount(foodInfoData) - i + position + 1) {
                    return foodChoiceData.getChoiceParentName() + " " + foodChoiceData.getChoiceName();
                }
            }
        }
        // Plain items return their own name. Items with choices fall through to here only if no
        // nonzero choice matched the row.
        return foodInfoData.getFoodName();
    }

    /**
     * Finds the row with the same scan as getName and returns the choice price for a choice row,
     * or the item price otherwise.
     */
    public Double getPrice(int position) {
        int j = -1, i = 0;
        for (; i <= position; i += getCount(foodInfoDatas.get(j))) {
            j++;
        }
        FoodInfoData foodInfoData = foodInfoDatas.get(j);
        if (foodInfoData.hasChoices()) {
            ArrayList<FoodChoiceData> foodChoiceDatas = foodInfoData.getFoodChoice();
            int m = 0;
            for (FoodChoiceData foodChoiceData : foodChoiceDatas) {
                m += foodChoiceData.getChoiceNum() == 0 ? 0 : 1;
                if (m == getCount(foodInfoData) - i + position + 1) {
                    return foodChoiceData.getChoicePrice();
                }
            }
        }
        return foodInfoData.getFoodPrice();
    }

    /**
     * Finds the row with the same scan as getName; for a choice row it returns that choice's
     * count, otherwise the item's itemNum.
     */
    public int getNum(int position) {
        int j = -1, i = 0;
        for (; i <= position; i += getCount(foodInfoDatas.get(j))) {
            j++;
        }
        FoodInfoData foodInfoData = foodInfoDatas.get(j);
        if (foodInfoData.hasChoices()) {
            ArrayList<FoodChoiceData> foodChoiceDatas = foodInfoData.getFoodChoice();
            int m = 0;
            for (FoodChoiceData foodChoiceData : foodChoiceDatas) {
                m += foodChoiceData.getChoiceNum() == 0 ? 0 : 1;
                if (m == getCount(foodInfoData) - i + position + 1) {
                    return foodChoiceData.getChoiceNum();
                }
            }
        }
        return foodInfoData.getItemNum();
    }

    /**
     * Finds the row with the same scan as getName and writes either the matched choice's count or
     * the item's foodNum. Setting a value to 0 changes the row counts, so positions of later rows
     * shift.
     */
    public void setNum(int position, int num) {
        int j = -1, i = 0;
        for (; i <= position; i += getCount(foodInfoDatas.get(j))) {
            j++;
        }
        FoodInfoData foodInfoData = foodInfoDatas.get(j);
        if (foodInfoData.hasChoices()) {
            ArrayList<FoodChoiceData> foodChoiceDatas = foodInfoData.getFoodChoice();
            int m = 0;
            for (FoodChoiceData foodChoiceData : foodChoiceDatas) {
                m += foodChoiceData.getChoiceNum() == 0 ? 0 : 1;
                if (m == getCount(foodInfoData) - i + position + 1) {
                    foodChoiceData.setChoiceNum(num);
                    return;
                }
            }
        }
        foodInfoData.setFoodNum(num);
    }

    /**
     * Adds itemPrice over the kept items; an empty cart gives 0.0.
     */
    public Double getTotalPrice() {
        Double price = 0.0;
        for (FoodInfoData foodInfoData : foodInfoDatas) {
            price += foodInfoData.getItemPrice();
        }
        return price;
    }

    public void removeFoodData() {
        FoodDataCache.removeFoodData(context, shopId);
    }

    /**
     * Zeroes foodNum and every choice count of the kept items in memory only; nothing is written
     * to the cache here. Afterwards getCount() returns 0.
     */
    public void clearNumToStore() {
        for (FoodInfoData foodInfoData : foodInfoDatas) {
            foodInfoData.setFoodNum(0);
            if (foodInfoData.hasChoices()) {
                for (FoodChoiceData foodChoiceData : foodInfoData.getFoodChoice()) {
                    foodChoiceData.setChoiceNum(0);
                }
            }
        }
    }
}
