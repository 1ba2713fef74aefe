/*
 * Holds a shop's cart: the chosen dishes of a menu and a flat list view of them. Each constructor
 * fixes the menu list, from FoodDataCache or from the caller, and keeps as chosen the dishes whose
 * getFoodNum or getItemNum is not zero. In the list view a plain dish takes one row and a dish
 * with choices takes one row per choice whose count is not zero; getName, getPrice, getNum and
 * setNum map a row position back to its dish and choice with the same walk. Counts are edited in
 * the shared dish objects and reach the cache through storeInfo, while getCheckFood and
 * getCheckFoodName read the cache themselves.
 */
package com.rentavan.meishikuaidian.simpledata;

import android.content.Context;

import com.rentavan.meishikuaidian.model.FoodChoiceData;
import com.rentavan.meishikuaidian.model.FoodData;
import com.rentavan.meishikuaidian.model.FoodInfoData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/******************************************************************************************************************
 * 类描述：菜的数据类
 ******************************************************************************************************************/
public class SimpleFoodData {
    /**
     * Cache key used by storeInfo and removeFoodData.
     */
    private String shopId;
    private Context context;
    /**
     * Menu written back by storeInfo; edits to chosen dishes reach the cache only when those dish
     * objects sit in this list.
     */
    private ArrayList<FoodData> foodDatas;
    /**
     * Chosen dishes, in menu order for the first and third constructors and in the caller's order
     * for the second.
     */
    private ArrayList<FoodInfoData> foodInfoDatas = new ArrayList<FoodInfoData>();


    /******************************************************************************************************************
     * 构造函数，根据商户id读取缓存，并筛选出已点的菜
     *
     * @param context 上下文
     * @param shopId  商户id
     ******************************************************************************************************************/
    public SimpleFoodData(Context context, String shopId) {
        this.shopId = shopId;
        this.context = context;
        // Reads the stored menu and keeps it, so storeInfo writes back under the same shop id.
        foodDatas = FoodDataCache.getShopOrderList(context, shopId);
        for (FoodData foodData : foodDatas) {
            for (FoodInfoData foodInfoData : foodData.getFoodInfo()) {
                // A dish counts as chosen if either count is not zero; for example foodNum 0 with
                // itemNum 2 still keeps it.
                if ((foodInfoData.getFoodNum() != 0) || (foodInfoData.getItemNum() != 0)) {
                    foodInfoDatas.add(foodInfoData);
                }
            }
        }
    }

    /******************************************************************************************************************
     * 构造函数，从传入的集合中筛选出已点的菜
     *
     * @param context       上下文
     * @param shopId        商户id
     * @param foodInfoDatas 食物信息集合
     ******************************************************************************************************************/
    public SimpleFoodData(Context context, String shopId, ArrayList<FoodInfoData> foodInfoDatas) {
        // foodDatas, which storeInfo and clearNumToStore write, is the cached menu with the given
        // dishes in place of the cached ones of the same id, so their edits are stored.
        this.shopId = shopId;
        this.context = context;
        foodDatas = FoodDataCache.getShopOrderList(context, shopId);
        for (FoodData foodData : foodDatas) {
            ArrayList<FoodInfoData> cached = foodData.getFoodInfo();
            // An index is used so that cached.set can swap a given dish into its slot during the
            // walk.
            for (int i = 0; i < cached.size(); i++) {
                for (FoodInfoData foodInfoData : foodInfoDatas) {
                    // A dish with a null id never replaces anything; if several given dishes share
                    // an id, the last one set stays.
                    if (foodInfoData.getId() != null && foodInfoData.getId().equals(cached.get(i).getId())) {
                        cached.set(i, foodInfoData);
                    }
                }
            }
        }
        // Chosen dishes come from the given list only, so a dish that is chosen in the cache but
        // not passed in is left out.
        for (FoodInfoData foodInfoData : foodInfoDatas) {
            if ((foodInfoData.getFoodNum() != 0) || (foodInfoData.getItemNum() != 0)) {
                this.foodInfoDatas.add(foodInfoData);
            }
        }
    }

    /******************************************************************************************************************
     * 构造函数，传入商户id和foodData，并筛选出已点的菜
     *
     * @param context   上下文
     * @param shopId    商户id
     * @param foodDatas 食物数据
     * @param go        未使用，仅用于区分构造函数
     ******************************************************************************************************************/
    public SimpleFoodData(Context context, String shopId, ArrayList<FoodData> foodDatas, int go) {
        this.shopId = shopId;
        this.context = context;
        // Uses the caller's list as it is, without reading the cache, so this object and the
        // caller change the same dish objects.
        this.foodDatas = foodDatas;
        for (FoodData foodData : foodDatas) {
            for (FoodInfoData foodInfoData : foodData.getFoodInfo()) {
                if ((foodInfoData.getFoodNum() != 0) || (foodInfoData.getItemNum() != 0)) {
                    this.foodInfoDatas.add(foodInfoData);
                }
            }
        }
    }

    /******************************************************************************************************************
     * 获取所有的被选地满足条件的数据
     *
     * @param context 上下文
     * @param shopId  商铺id
     * @return 食物集合
     ******************************************************************************************************************/
    public ArrayList<Map<String, Object>> getCheckFood(Context context, String shopId) {
        ArrayList<Map<String, Object>> choiseFood = new ArrayList<Map<String, Object>>();
        // Works on the menu FoodDataCache returns for the arguments, not on this object's fields.
        ArrayList<FoodData> foodDatas = FoodDataCache.getShopOrderList(context, shopId);
        for (FoodData foodData : foodDatas) {
            for (FoodInfoData foodInfoData : foodData.getFoodInfo()) {
                // A dish with choices yields one map per choice with a non-zero count, holding
                // that count under "foodNum" and the choice id under "id"; the dish's own counts
                // are not read.
                if (foodInfoData.hasChoices()) {
                    ArrayList<FoodChoiceData> foodChoiceDatas = foodInfoData.getFoodChoice();
                    for (FoodChoiceData foodChoiceData : foodChoiceDatas) {
                        if (foodChoiceData.getChoiceNum() != 0) {
                            Map<String, Object> foodChiseMap = new HashMap<>();
                            foodChiseMap.put("foodNum", foodChoiceData.getChoiceNum());
                            foodChiseMap.put("id", foodChoiceData.getId());
                            choiseFood.add(foodChiseMap);
                        }
                    }
                } else {
                    // A plain dish is included when getItemNum is not zero, but the map's
                    // "foodNum" is taken from getFoodNum.
                    if (foodInfoData.getItemNum() != 0) {
                        Map<String, Object> foodInfoMap = new HashMap<>();
                        foodInfoMap.put("foodNum", foodInfoData.getFoodNum());
                        foodInfoMap.put("id", foodInfoData.getId());
                        choiseFood.add(foodInfoMap);
                    }
                }
            }
        }
        return choiseFood;
    }

    /******************************************************************************************************************
     * 商品名以及数字的字符串
     *
     * @param context 上下文
     * @param shopId  店铺id
     * @return 被选商品字符串
     ******************************************************************************************************************/
    public String getCheckFoodName(Context context, String shopId) {
        StringBuilder sb = new StringBuilder();
        // Like getCheckFood, this reads the cache for the arguments instead of the fields.
        ArrayList<FoodData> foodDatas = FoodDataCache.getShopOrderList(context, shopId);
        for (FoodData foodData : foodDatas) {
            for (FoodInfoData foodInfoData : foodData.getFoodInfo()) {
                // Each dish with a non-zero getItemNum adds its name, "x", its getFoodNum and a
                // comma; for example dishes A with 2 and B with 1 give "Ax2,Bx1,", and nothing
                // chosen gives an empty string. A dish with choices appears once, under the dish
                // name.
                if (foodInfoData.getItemNum() != 0) {
                    sb.append(foodInfoData.getFoodName()).append("x").append(foodInfoData.getFoodNum()).append(",");
                }
            }
        }
        return sb.toString();
    }

    /******************************************************************************************************************
     * 获取位置对应的个数
     *
     * @param foodInfoData 食物信息
     * @return 份数
     ******************************************************************************************************************/
    private int getCount(FoodInfoData foodInfoData) {
        // Number of list rows a dish takes: one per choice with a non-zero count, or for a plain
        // dish one row when getFoodNum is not zero; for example choice counts 2, 0 and 1 give 2
        // rows.
        int count = 0;
        if (foodInfoData.hasChoices()) {
            ArrayList<FoodChoiceData> foodChoiceDatas = foodInfoData.getFoodChoice();
            for (FoodChoiceData foodChoiceData : foodChoiceDatas) {
                count += foodChoiceData.getChoiceNum() == 0 ? 0 : 1;
            }
        } else {
            count = foodInfoData.getFoodNum() == 0 ? 0 : 1;
        }
        return count;
    }

    /******************************************************************************************************************
     * 返回总有多少种菜
     *
     * @return 种类数目
     ******************************************************************************************************************/
    public int getCount() {
        // Total rows of the list view, recounted from the current counts on each call, so a row
        // whose count is set to zero drops out at once.
        int count = 0;
        for (int i = 0; i < foodInfoDatas.size(); i++) {
            count += getCount(foodInfoDatas.get(i));
        }
        return count;
    }

    /******************************************************************************************************************
     * 返回所选菜的总份数
     *
     * @return 选择的菜的份数
     ******************************************************************************************************************/
    public int getChoiseFoodNum() {
        int count = 0;
        for (int i = 0; i < foodInfoDatas.size(); i++) {
            // Adds getFoodNum of every chosen dish, those with choices included.
            count += foodInfoDatas.get(i).getFoodNum();
        }
        return count;
    }

    /******************************************************************************************************************
     * 获得展示的listview的items
     *
     * @param position listview的位置
     * @return 菜名
     ******************************************************************************************************************/
    public String getName(int position) {
        // dishIndex walks the dishes while i accumulates their row counts. It stops at the first dish
        // whose rows reach past position, so afterwards i - getCount(dish) <= position < i. A
        // position at or beyond getCount() runs past the list and throws. The same walk is
        // repeated in getPrice, getNum and setNum.
        int dishIndex = -1;
        int i = 0;
        while (i <= position) {
            dishIndex++;
            i += getCount(foodInfoDatas.get(dishIndex));
        }
        if (foodInfoDatas.get(dishIndex).hasChoices()) {
            ArrayList<FoodChoiceData> foodChoiceDatas = foodInfoDatas.get(dishIndex).getFoodChoice();
            int num = 0;
            for (final FoodChoiceData child : foodChoiceDatas) {
                // 判断child有没有储存
                num += child.getChoiceNum() == 0 ? 0 : 1;
                // Finds the k-th choice with a non-zero count, where k = getCount(dish) - i +
                // position + 1 is the row's 1-based place within the dish. For example, with a
                // plain dish A of foodNum 2 (1 row) followed by dish B with choice counts 1, 0 and
                // 4 (2 rows), position 2 stops on B with i = 3, so k = 2 - 3 + 2 + 1 = 2 and the
                // third choice is picked; position 1 gives k = 1, the first choice.
                if (num == getCount(foodInfoDatas.get(dishIndex)) - i + position + 1) {
                    // A choice row is labelled with its parent name and its own name, joined by a
                    // space.
                    return child.getChoiceParentName() + " " + child.getChoiceName();
                }
            }
        } else {
            // A plain dish has a single row, labelled with the dish name.
            return foodInfoDatas.get(dishIndex).getFoodName();
        }

        return foodInfoDatas.get(dishIndex).getFoodName();
    }

    /******************************************************************************************************************
     * 获得展示的listview的items的价格
     *
     * @param position listview的位置
     * @return 价格
     ******************************************************************************************************************/
    public Double getPrice(int position) {
        int dishIndex = -1;
        int i = 0;
        while (i <= position) {
            dishIndex++;
            i += getCount(foodInfoDatas.get(dishIndex));
        }
        if (foodInfoDatas.get(dishIndex).hasChoices()) {
            ArrayList<FoodChoiceData> foodChoiceDatas = foodInfoDatas.get(dishIndex).getFoodChoice();
            int num = 0;
            for (final FoodChoiceData child : foodChoiceDatas) {
                // 判断child有没有储存
                num += child.getChoiceNum() == 0 ? 0 : 1;
                if (num == getCount(foodInfoDatas.get(dishIndex)) - i + position + 1) {
                    // A choice row is priced by its own getChoicePrice, and a plain row by the
                    // dish's getFoodPrice.
                    return child.getChoicePrice();
                }
            }
        } else {
            return foodInfoDatas.get(dishIndex).getFoodPrice();
        }
        return foodInfoDatas.get(dishIndex).getFoodPrice();
    }

    /******************************************************************************************************************
     * 获得展示的listview的items个数
     *
     * @param position listview的位置
     * @return 个数
     ******************************************************************************************************************/
    public int getNum(int position) {
        int dishIndex = -1;
        int i = 0;
        while (i <= position) {
            dishIndex++;
            i += getCount(foodInfoDatas.get(dishIndex));
        }
        if (foodInfoDatas.get(dishIndex).hasChoices()) {
            ArrayList<FoodChoiceData> foodChoiceDatas = foodInfoDatas.get(dishIndex).getFoodChoice();
            int num = 0;
            for (final FoodChoiceData child : foodChoiceDatas) {
                // 判断child有没有储存
                num += child.getChoiceNum() == 0 ? 0 : 1;
                if (num == getCount(foodInfoDatas.get(dishIndex)) - i + position + 1) {
                    // A choice row reports the choice's count, and a plain dish reports
                    // getItemNum.
                    return child.getChoiceNum();
                }
            }
        } else {
            return foodInfoDatas.get(dishIndex).getItemNum();
        }
        return foodInfoDatas.get(dishIndex).getItemNum();
    }

    /******************************************************************************************************************
     * 设置展示的listview的items个数
     *
     * @param position listview的位置
     * @param newNum   个数
     ******************************************************************************************************************/
    public void setNum(int position, int newNum) {
        int dishIndex = -1;
        int i = 0;
        while (i <= position) {
            dishIndex++;
            i += getCount(foodInfoDatas.get(dishIndex));
        }
        if (foodInfoDatas.get(dishIndex).hasChoices()) {
            ArrayList<FoodChoiceData> foodChoiceDatas = foodInfoDatas.get(dishIndex).getFoodChoice();
            int num = 0;
            for (final FoodChoiceData child : foodChoiceDatas) {
                // 判断child有没有储存
                num += child.getChoiceNum() == 0 ? 0 : 1;
                if (num == getCount(foodInfoDatas.get(dishIndex)) - i + position + 1) {
                    // Writes only the matched choice's count, leaving the dish's own count
                    // untouched; setting 0 removes that row, so the rows after it move up by one.
                    child.setChoiceNum(newNum);
                    return;
                }
            }
        }
        // Reached for a plain dish; setting 0 makes its row vanish from getCount and moves the
        // later rows up by one.
        foodInfoDatas.get(dishIndex).setFoodNum(newNum);
    }

    /******************************************************************************************************************
     * 获取总的金额数
     *
     * @return 总的金额
     ******************************************************************************************************************/
    public Double getTotalPrice() {
        Double totalPrice = 0.0;
        for (FoodInfoData foodInfoData : foodInfoDatas) {
            // Adds getItemPrice of every chosen dish, whatever its row count.
            totalPrice += foodInfoData.getItemPrice();
        }
        return totalPrice;
    }

    /******************************************************************************************************************
     * 存储购物车数据
     ******************************************************************************************************************/
    public void storeInfo() {
        // Writes foodDatas, not foodInfoDatas, under shopId; edits reach the cache through the
        // dish objects both lists share.
        FoodDataCache.storeShopOrderList(context, shopId, foodDatas);
    }

    /******************************************************************************************************************
     * 删除缓存
     ******************************************************************************************************************/
    public void removeFoodData() {
        // Removes the cached entry only; the lists held here are unchanged.
        FoodDataCache.removeFoodData(context, shopId);
    }

    /******************************************************************************************************************
     * 清除此购物车的所有选项(包括点的份数)
     ******************************************************************************************************************/
    public void clearNumToStore() {
        // Resets only the chosen dishes held here, with every choice count of those dishes, before
        // storing the menu.
        for (FoodInfoData foodInfoData : foodInfoDatas) {
            foodInfoData.setFoodNum(0);
            if (foodInfoData.hasChoices()) {
                ArrayList<FoodChoiceData> foodChoiceDatas = foodInfoData.getFoodChoice();
                for (FoodChoiceData foodChoiceData : foodChoiceDatas) {
                    foodChoiceData.setChoiceNum(0);
                }
            }
        }
        storeInfo();
    }

    @Override
    public String toString() {
        // The label reads shopName but holds shopId.
        return "SimpleFoodData{" +
                "shopName='" + shopId + '\'' +
                ", context=" + context +
                ", foodDatas=" + foodDatas.toString() +
                ", foodInfoDatas=" + foodInfoDatas.toString() +
                '}';
    }
}
