/*
 * Creates the city database on first open and fills its city table from the raw city resource, one
 * row per "id,name" line. The constructor opens the writable database at once and keeps it in db,
 * so on a fresh install the import in onCreate runs inside the constructor.
 */
package com.rentavan.meishikuaidian.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rentavan.meishikuaidian.R;
import com.rentavan.meishikuaidian.utils.DataUtil;

/**
 * @FileName CityDbHelp.java
 * @Description 城市数据库，首次使用时从res/raw/city（每行"城市ID,城市名"）导入city表
 */
public class CityDbHelp extends SQLiteOpenHelper {

    private static final int VERSION = 1;
    private static final String DATABASE_NAME = "city.db";
    private final Context context;
    protected SQLiteDatabase db;

    public CityDbHelp(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
        // Must be set before getWritableDatabase below, because onCreate reads context to load the
        // raw resource.
        this.context = context;
        db = getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS city(CityID INTEGER PRIMARY KEY, CityName TEXT)");
        for (String line : DataUtil.getRawData(context, R.raw.city).split("\n")) {
            // trim() also strips a trailing carriage return. A line splitting into other than two
            // fields is skipped, so "12,Beijing" becomes row 12 while a blank line is ignored; a
            // non-numeric id makes Integer.valueOf throw NumberFormatException.
            String[] fields = line.trim().split(",");
            if (fields.length == 2) {
                ContentValues cv = new ContentValues();
                cv.put("CityID", Integer.valueOf(fields[0]));
                cv.put("CityName", fields[1]);
                db.insert("city", null, cv);
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
