/*
 * Holds app-wide state in static fields shared by every screen: location, chosen city and the
 * logged-in user.
 */
package com.rentavan.meishikuaidian.datas;

import com.baidu.location.BDLocation;
import com.rentavan.meishikuaidian.model.City;
import com.rentavan.meishikuaidian.model.UserInfo;

/**
 * @FileName MyAppData.java
 * @Description 全局变量 静态数据
 */
public class MyAppData {

    public final static String systemPhone = "02700000000";

    /*** 定位信息  ***/
    public static BDLocation latLonPoint = new BDLocation();
    /*** GPS定位城市  ***/
    public static City cityGps;
    /*** 城市  ***/
    public static City city = new City("武汉", 169);

    /*** 用户信息  ***/
    public static UserInfo userInfo;


    /**
     * 清除个人信息   退出登录状态
     */
    public static void clearData() {
        // Setting userInfo to null logs the user out. NotificationService.save then falls back to
        // the message's own userid.
        userInfo = null;
    }
}
