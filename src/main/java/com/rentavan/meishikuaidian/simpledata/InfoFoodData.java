/*
 * Loads one shop's cached cart and flattens the items of all its FoodData groups into a single
 * list. Methods that take a position use that list. Counts and the total price are computed from
 * the items on demand. storeInfo writes back the grouped foodDatas, not the flat list.
 */
package com.rentavan.meishikuaidian.simpledata;

import android.content.Context;

import com.rentavan.meishikuaidian.model.FoodData;
import com.rentavan.meishikuaidian.model.FoodInfoData;

import java.util.ArrayList;

/**
 * 主要是对缓存中的购物信息进行修改查询
 */
public class InfoFoodData {

    SimpleFoodData simpleFoodData;
    private String businessid;
    private Context context;
    /**
     * Flat list of the items from every group, in cache order; position arguments index into it.
     */
    private ArrayList<FoodInfoData> foodInfoDatas = new ArrayList<FoodInfoData>();
    private ArrayList<FoodData> foodDatas;

    public InfoFoodData(Context context, String businessid) {
        this.businessid = businessid;
        this.context = context;
        // If the shop has no cached entry, an empty list comes back, so the flat list also starts
        // out empty.
        foodDatas = FoodDataCache.getShopOrderList(context,businessid);
        for (FoodData foodData : foodDatas){
            for (FoodInfoData foodInfoData : foodData.getFoodInfo()){
                foodInfoDatas.add(foodInfoData);
            }
        }
    }

    public SimpleFoodData getSimpleFoodData(){
        // A new SimpleFoodData is created on each call, and it receives the current flat list
        // object.
        return new SimpleFoodData(context,businessid,foodInfoDatas);
    }

    /**
     * Reloads from the cache using the given id. clear() keeps the same list object, so anyone
     * holding the list returned by getFoodInfoDatas sees the new contents; the businessid field is
     * left unchanged.
     */
    public void setFoodInfoDatas(String businessid) {
        foodDatas = FoodDataCache.getShopOrderList(context,businessid);
        foodInfoDatas.clear();
        for (FoodData foodData : foodDatas){
            for (FoodInfoData foodInfoData : foodData.getFoodInfo()){
                foodInfoDatas.add(foodInfoData);
            }
        }
    }
    /**
     * The old list is emptied before it is replaced, so anyone still holding it sees it become
     * empty. The null check matters only after an earlier call passed null.
     */
    public void setFoodInfoDatas(ArrayList<FoodInfoData> foodInfoDatas ) {
        if (this.foodInfoDatas != null){
            this.foodInfoDatas.clear();
        }
        this.foodInfoDatas = foodInfoDatas;
    }

    public ArrayList<FoodInfoData> getFoodInfoDatas() {
        return foodInfoDatas;
    }

    public int getCount() {
        return foodInfoDatas.size();
    }

    /**
     * Items with choices count their itemNum, and all other items count their foodNum; an item
     * with choices and itemNum 3 plus a plain item with foodNum 2 gives 5.
     */
    public int getChoiseFoodNum() {
        int count = 0;
        for (int i = 0;i < foodInfoDatas.size(); i++){
            FoodInfoData foodInfoData = foodInfoDatas.get(i);
            if (foodInfoData.hasChoices()){
                count += foodInfoData.getItemNum();
            }else {
                count += foodInfoDatas.get(i).getFoodNum();
            }
        }
        return count;
    }

    public String getName(int position) {
        return foodInfoDatas.get(position).getFoodName();
    }

    public String getDescrip(int position) {
        return foodInfoDatas.get(position).getFoodDescrip();
    }

    public String getImage(int position) {
        return foodInfoDatas.get(position).getFoodImage();
    }

    public String getBigImage(int position){
        return foodInfoDatas.get(position).getBigImgPath();
    }

    public Double getPrice(int position) {
        return foodInfoDatas.get(position).getFoodPrice();
    }

    public int getNum(int position) {
        return foodInfoDatas.get(position).getItemNum();
    }

    /**
     * Writes foodNum, while getNum reads getItemNum, so what getNum returns after this call
     * depends on how FoodInfoData relates the two.
     */
    public void setNum(int position, int num) {
        foodInfoDatas.get(position).setFoodNum(num);
    }

    /**
     * Counts how many items have choices, not the quantities ordered.
     */
    public int getChoiseFoodCount(){
        int count = 0;
        for (int i = 0;i < foodInfoDatas.size(); i++) {
            if (foodInfoDatas.get(i).hasChoices()){
                count++;
            }
        }
        return count;
    }

    public Double getTotalPrice(){
        Double price = 0.0;
        // Every item's itemPrice is added, including items with a zero count; an empty list gives
        // 0.0.
        for (FoodInfoData foodInfoData : foodInfoDatas){
           price += foodInfoData.getItemPrice();
        }
        return price;
    }

    public void storeInfo() {
      // Saves foodDatas, so edits made through the flat list reach the cache only when those
      // entries are the same objects held inside foodDatas.
      FoodDataCache.storeShopOrderList(context,businessid,foodDatas);
    }
    public void removeFoodData(){
        FoodDataCache.removeFoodData(context,businessid);
    }

    @Override
    public String toString() {
        return "SimpleFoodData{" +
                "shopName='" + businessid + '\'' +
                ", context=" + context +
                ", foodDatas=" + foodDatas.toString() +
                ", foodInfoDatas=" + foodInfoDatas.toString() +
                '}';
    }
}
