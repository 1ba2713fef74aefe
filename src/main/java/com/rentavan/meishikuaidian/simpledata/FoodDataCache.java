/*
 * Saves a shop's cart, a list of FoodData, as one JSON string in the "food_data" preference file
 * and reads it back. The key is the shop id followed by "orderData". The cart can be loaded whole
 * or as a flat list of ordered items, and it can be deleted.
 */
package com.rentavan.meishikuaidian.simpledata;

import android.content.Context;

import com.rentavan.meishikuaidian.model.FoodData;
import com.rentavan.meishikuaidian.model.FoodInfoData;
import com.rentavan.meishikuaidian.tools.SPUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FoodDataCache {

    public static void storeShopOrderList(Context context,String businessid,List<FoodData> foodDatas) {
        Gson gson = new Gson();
        String foodinfo = gson.toJson(foodDatas);
        // Each shop has its own entry; for example, shop id "12" is stored under the key
        // "12orderData", and a later call replaces the earlier value.
        SPUtils.put(context, "food_data",businessid + "orderData", foodinfo);
    }

    public static ArrayList<FoodData> getShopOrderList(Context context, String businessid){
        Gson gson = new Gson();
        // When there is no entry, the default empty string is parsed; Gson returns null for empty
        // input, and an empty list is returned instead.
        String foodinfo = SPUtils.get(context, "food_data",businessid + "orderData","").toString();
        // A TypeToken is needed because generic element types are erased at runtime; without it,
        // Gson could not know to build FoodData elements.
        Type foodtype = new TypeToken<ArrayList<FoodData>>(){}.getType();
        ArrayList<FoodData> foodDatas = gson.fromJson(foodinfo,foodtype);
        return foodDatas == null ? new ArrayList<FoodData>() : foodDatas;
    }

    /**
     * Flattens the cart across all FoodData groups and keeps only items whose itemNum is nonzero;
     * groups with items counted 0, 2 and 1 give a two-element list.
     */
    public static ArrayList<FoodInfoData> getSimpleShopOrderList(Context context, String businessid){

       ArrayList<FoodData> foodDatas = getShopOrderList(context,businessid);
       ArrayList<FoodInfoData> foodInfoDatas = new ArrayList<>();
       for (FoodData foodData : foodDatas){
           for (FoodInfoData foodInfoData : foodData.getFoodInfo()){
               if ( foodInfoData.getItemNum() != 0){
                   foodInfoDatas.add(foodInfoData);
               }
           }
       }
        return foodInfoDatas;
    }

    public static void removeFoodData(Context context,String businessid) {
        SPUtils.remove(context, "food_data", businessid + "orderData");
    }
}
