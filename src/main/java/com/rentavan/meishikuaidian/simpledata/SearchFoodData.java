/*
 * Searches a shop's cached menu for dishes whose name, or the string CharacterParser.getSelling
 * makes from that name, contains a keyword, and keeps the dish counts for the whole menu. The menu
 * comes from FoodDataCache under the shop id. The search results are the same dish objects found
 * inside that menu, so a count changed through a result row also changes the menu that storeInfo
 * writes back. Total price, chosen count and clearing walk the whole menu rather than the results
 * only. getSimpleFoodData hands this same menu list to a SimpleFoodData.
 */
package com.rentavan.meishikuaidian.simpledata;

import android.content.Context;
import android.text.TextUtils;

import com.rentavan.meishikuaidian.model.FoodChoiceData;
import com.rentavan.meishikuaidian.model.FoodData;
import com.rentavan.meishikuaidian.model.FoodInfoData;
import com.rentavan.meishikuaidian.utils.CharacterParser;

import java.util.ArrayList;

public class SearchFoodData {
    /**
     * Kept, together with businessid, for every FoodDataCache read and write.
     */
    private Context context;
    /**
     * Cache key for the shop's menu; every read, store and remove below uses it.
     */
    private String businessid;
    /**
     * Menu as categories, each holding its dishes; every constructor replaces this empty start
     * value with the list FoodDataCache returns.
     */
    private ArrayList<FoodData> foodDatas = new ArrayList<FoodData>();
    /**
     * Search results in menu order; the elements are references to dishes inside foodDatas, not
     * copies, and the same list object is reused across searches.
     */
    private ArrayList<FoodInfoData> foodInfoDatas = new ArrayList<FoodInfoData>();


    /**
     * 构造函数，读取商户缓存的菜单
     *
     * @param context    上下文
     * @param businessid 商户id
     */
    public SearchFoodData(Context context, String businessid) {
        this.businessid = businessid;
        this.context = context;
        // Loads the menu only; the result list stays empty until setSearchFood or
        // getFoodInfoDatas(String) runs a search.
        foodDatas = FoodDataCache.getShopOrderList(context, businessid);
    }

    /**
     * 根据关键字返回含有菜列表
     *
     * @param context    上下文
     * @param businessid 商户id
     * @param keyword    关键字（菜名或拼音）
     */
    public SearchFoodData(Context context, String businessid, String keyword) {
        this.businessid = businessid;
        this.context = context;
        foodDatas = FoodDataCache.getShopOrderList(context, businessid);
        // A null or empty keyword skips the search, leaving the result list empty.
        if (!TextUtils.isEmpty(keyword)) {
            CharacterParser characterParser = CharacterParser.getInstance();
            for (FoodData foodData : foodDatas) {
                for (FoodInfoData foodInfoData : foodData.getFoodInfo()) {
                    String name = foodInfoData.getFoodName();
                    // Each dish is tested against its name and against the getSelling string made
                    // from that name.
                    String selling = characterParser.getSelling(name);
                    // Only the keyword is lowercased before the substring test, so keyword "ABC"
                    // is looked for as "abc" in both strings; a dish is added once even when both
                    // strings contain it.
                    if (name.indexOf(keyword.toLowerCase()) >= 0
                            || selling.indexOf(keyword.toLowerCase()) >= 0) {
                        foodInfoDatas.add(foodInfoData);
                    }
                }
            }
        }
    }

    /**
     * 获取simpleFoodData
     *
     * @return 基于当前菜单数据的SimpleFoodData
     */
    public SimpleFoodData getSimpleFoodData() {
        // That constructor keeps this same list instead of reloading, so both objects see and
        // change the same dish objects; its last argument only selects that constructor.
        return new SimpleFoodData(context, businessid, foodDatas, 0);
    }

    /**
     * 根据关键词添加匹配到的集合
     */
    public void setSearchFood(String keyword) {
        // With a null or empty keyword nothing happens: the previous results and the menu stay as
        // they are.
        if (!TextUtils.isEmpty(keyword)) {
            foodInfoDatas.clear();
            // Unlike getFoodInfoDatas(String), this re-reads the cache, so foodDatas is replaced
            // by the list the cache returns now and the new results point into that list.
            foodDatas = FoodDataCache.getShopOrderList(context, businessid);
            CharacterParser characterParser = CharacterParser.getInstance();
            for (FoodData foodData : foodDatas) {
                for (FoodInfoData foodInfoData : foodData.getFoodInfo()) {
                    String name = foodInfoData.getFoodName();
                    String selling = characterParser.getSelling(name);
                    if (name.indexOf(keyword.toLowerCase()) >= 0
                            || selling.indexOf(keyword.toLowerCase()) >= 0) {
                        foodInfoDatas.add(foodInfoData);
                    }
                }
            }
        }
    }

    /******************************************************************************************************************
     * 关键词获得含有的关键词的集合
     ******************************************************************************************************************/
    public ArrayList<FoodInfoData> getFoodInfoDatas(String str) {
        // Earlier results are cleared first, and the matches are put in the same list it returns.
        // An empty str returns the current list unchanged.
        if (!TextUtils.isEmpty(str)) {
            foodInfoDatas.clear();
            CharacterParser characterParser = CharacterParser.getInstance();
            // Searches the menu held now, without reloading it from the cache.
            for (FoodData foodData : foodDatas) {
                for (FoodInfoData foodInfoData : foodData.getFoodInfo()) {
                    String name = foodInfoData.getFoodName();
                    String selling = characterParser.getSelling(name);
                    if (name.indexOf(str.toLowerCase()) >= 0
                            || selling.indexOf(str.toLowerCase()) >= 0) {
                        foodInfoDatas.add(foodInfoData);
                    }
                }
            }
        }
        return foodInfoDatas;
    }

    /******************************************************************************************************************
     * 获得含有的关键词的集合
     ******************************************************************************************************************/
    public ArrayList<FoodInfoData> getFoodInfoDatas() {
        // Returns the field itself, so a later search changes the list a caller already holds.
        return foodInfoDatas;
    }

    /******************************************************************************************************************
     * 返回搜索结果中菜的数目
     *
     * @return 种类数目
     ******************************************************************************************************************/
    public int getCount() {
        // Number of matching dishes; the position arguments below must lie between 0 and this
        // value minus one, or ArrayList throws IndexOutOfBoundsException.
        return foodInfoDatas.size();
    }

    /******************************************************************************************************************
     * 获得展示的listview的items
     *
     * @param position listview的位置
     * @return 菜名
     ******************************************************************************************************************/
    public String getName(int position) {
        return foodInfoDatas.get(position).getFoodName();
    }

    /******************************************************************************************************************
     * 获得展示的listview的items的价格
     *
     * @param position listview的位置
     * @return 价格
     ******************************************************************************************************************/
    public Double getPrice(int position) {
        return foodInfoDatas.get(position).getFoodPrice();
    }

    /******************************************************************************************************************
     * 获得展示的listview的items个数
     *
     * @param position listview的位置
     * @return 个数
     ******************************************************************************************************************/
    public int getNum(int position) {
        // Reads getItemNum, while setNum writes through setFoodNum.
        return foodInfoDatas.get(position).getItemNum();
    }

    /******************************************************************************************************************
     * 获得展示的listview的items的图像
     *
     * @param position listview的位置
     * @return 图像
     ******************************************************************************************************************/
    public String getImage(int position) {
        return foodInfoDatas.get(position).getFoodImage();
    }

    /******************************************************************************************************************
     * 设置展示的listview的items个数
     *
     * @param position listview的位置
     * @param num      个数
     ******************************************************************************************************************/
    public void setNum(int position, int num) {
        // Changes the dish object shared with foodDatas; the change reaches the cache only when
        // storeInfo runs.
        foodInfoDatas.get(position).setFoodNum(num);
    }

    /******************************************************************************************************************
     * 获取所有的选择的产品的集合
     *
     * @return 食物数据
     ******************************************************************************************************************/
    private ArrayList<FoodInfoData> getChoiseFood() {
        // Collects each dish of each category whose getItemNum is not zero, whether or not it
        // matched a search.
        ArrayList<FoodInfoData> choise = new ArrayList<>();
        for (FoodData foodData : foodDatas) {
            for (FoodInfoData foodInfoData : foodData.getFoodInfo()) {
                if (foodInfoData.getItemNum() != 0) {
                    choise.add(foodInfoData);
                }
            }
        }
        return choise;
    }

    /******************************************************************************************************************
     * 获取总的金额数
     *
     * @return 总的金额
     ******************************************************************************************************************/
    public Double getTotalPrice() {
        // This local list of chosen menu dishes hides the search-result field of the same name.
        ArrayList<FoodInfoData> foodInfoDatas = getChoiseFood();
        Double totalPrice = 0.0;
        for (FoodInfoData foodInfoData : foodInfoDatas) {
            // Adds each chosen dish's getItemPrice; for example 12.0 and 8.5 give 20.5.
            totalPrice += foodInfoData.getItemPrice();
        }
        return totalPrice;
    }

    /******************************************************************************************************************
     * 获取份数(即被选择的菜数量)
     *
     * @return 被选择的菜数量
     ******************************************************************************************************************/
    public int getChoiseNum() {
        ArrayList<FoodInfoData> foodInfoDatas = getChoiseFood();
        int choiseNum = 0;
        for (int i = 0; i < foodInfoDatas.size(); i++) {
            FoodInfoData foodInfoData = foodInfoDatas.get(i);
            // A dish with choices adds getItemNum and a dish without adds getFoodNum; for example
            // a plain dish with foodNum 2 and a dish with choices and itemNum 3 give 5.
            if (foodInfoData.hasChoices()) {
                choiseNum += foodInfoData.getItemNum();
            } else {
                choiseNum += foodInfoDatas.get(i).getFoodNum();
            }
        }
        return choiseNum;
    }

    /******************************************************************************************************************
     * 存储购物车数据
     ******************************************************************************************************************/
    public void storeInfo() {
        // Writes the whole menu, including counts changed through search results.
        FoodDataCache.storeShopOrderList(context, businessid, foodDatas);
    }

    /******************************************************************************************************************
     * 清空缓存
     ******************************************************************************************************************/
    public void removeFoodData() {
        // Removes only the cached entry; the lists held here are left as they are.
        FoodDataCache.removeFoodData(context, businessid);
    }

    /******************************************************************************************************************
     * 清除此购物车的所有选项(包括点的份数)
     ******************************************************************************************************************/
    public void clearNumToStore() {
        // Every chosen dish of the menu is reset, not only the search results, and storeInfo then
        // saves the whole menu.
        for (FoodInfoData foodInfoData : getChoiseFood()) {
            // Resets the dish count and, for a dish with choices, every choice count as well.
            foodInfoData.setFoodNum(0);
            if (foodInfoData.hasChoices()) {
                ArrayList<FoodChoiceData> foodChoiceDatas = foodInfoData.getFoodChoice();
                for (FoodChoiceData foodChoiceData : foodChoiceDatas) {
                    foodChoiceData.setChoiceNum(0);
                }
            }
        }
        // Stores the reset menu under businessid.
        storeInfo();
    }


    @Override
    public String toString() {
        // Includes the context and both lists through their own toString.
        return "SimpleFoodData{" +
                "businessid='" + businessid + '\'' +
                ", context=" + context +
                ", foodDatas=" + foodDatas.toString() +
                ", foodInfoDatas=" + foodInfoDatas.toString() +
                '}';
    }
}
