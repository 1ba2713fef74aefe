/*
 * Reads the city table through the db handle inherited from CityDbHelp and turns its rows into
 * City objects. getCitys returns every city with its pinyin spelling attached, and getCity returns
 * one city found by a name prefix.
 */
package com.rentavan.meishikuaidian.dao;

import android.content.Context;
import android.database.Cursor;

import com.rentavan.meishikuaidian.model.City;
import com.rentavan.meishikuaidian.utils.CharacterParser;

import java.util.ArrayList;

/**
 * @FileName CityDao.java
 * @Description 城市
 */
public class CityDao extends CityDbHelp {


    public CityDao(Context context) {
        super(context);
    }


    /**
     * 获取城市信息
     *
     * @return
     */
    public ArrayList<City> getCitys() {
        // Rows come back unsorted, in whatever order the query returns them. Each name also goes
        // through CharacterParser.getSelling, so callers can sort or index cities by pinyin.
        ArrayList<City> citys = new ArrayList<>();
        CharacterParser characterParser = CharacterParser.getInstance();
        Cursor c = db.query("city",
                new String[]{"CityID", "CityName"},
                null, null,
                null, null, null);
        while (c.moveToNext()) {
            City city = new City();
            city.setCityId(c.getInt(c.getColumnIndex("CityID")));
            String name = c.getString(c.getColumnIndex("CityName"));
            city.setName(name);
            city.setPinyi(characterParser.getSelling(name));
            citys.add(city);
        }
        c.close();
        return citys;
    }

    /**
     * The query uses LIKE on cityName plus %, so "武" matches "武汉". Only the first returned row is
     * used, and pinyin is not filled in. With no match, the freshly built City is returned
     * unfilled rather than null.
     */
    public City getCity(String cityName) {
        City city = new City();
        Cursor c = db.query("city",
                new String[]{"CityID", "CityName"},
                "CityName like ?",
                new String[]{cityName + "%"},
                null, null, null);
        if (c.moveToNext()) {
            city.setCityId(c.getInt(c.getColumnIndex("CityID")));
            String name = c.getString(c.getColumnIndex("CityName"));
            city.setName(name);
        }
        c.close();
        return city;
    }

}
