/*
 * Keeps app update records in the appupdate table through its own SQLiteHelp, with one shared
 * instance made on the first getInstance call. insert adds a record with ignore set to "0", and
 * update flips ignore to "1" for a version code. getLastVersion reads back the most recently
 * inserted record.
 */
package com.rentavan.meishikuaidian.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.rentavan.meishikuaidian.model.VersionModel;

/**
 * @FileName VersionDao.java
 * @Description 版本升级信息类
 */
public class VersionDao {

    private static VersionDao instance = null;
    /*** SQLiteOpenHelper子类  ***/
    private SQLiteHelp dbOpenHelper;
    private static Context context;

    /*** 私有构造  ***/
    private VersionDao(Context context) {
        dbOpenHelper = new SQLiteHelp(context);
    }

    public static synchronized VersionDao getInstance(
            Context _context) {
        context = _context;
        if (null == instance) {
            instance = new VersionDao(_context);
        }
        return instance;
    }

    /**
     * 获取最新的版本信息
     */
    public VersionModel getLastVersion() {
        VersionModel model = null;
        try {
            // The subquery picks the largest id, which with AUTOINCREMENT is the latest inserted
            // row. On an empty table max(id) is NULL, so no row matches and null is returned.
            String sql = "select * from appupdate where id = (select max(id) from appupdate)";
            Cursor c = dbOpenHelper.db.rawQuery(sql, null);
            // 仅在完整读取后才返回结果，出错时返回 null
            VersionModel found = null;
            if (c.moveToNext()) {
                found = new VersionModel();
                //查询结果
                found.setId(c.getInt(c.getColumnIndex("id")));
                found.setVersionName(c.getString(c.getColumnIndex("versionName")));
                found.setVersionCode(c.getString(c.getColumnIndex("versionCode")));
                found.setDescription(c.getString(c.getColumnIndex("description")));
                found.setUpdateTime(c.getString(c.getColumnIndex("updateTime")));
                found.setDownloadUrl(c.getString(c.getColumnIndex("downloadUrl")));
                found.setReplace(c.getString(c.getColumnIndex("replace")));
                found.setIgnore(c.getString(c.getColumnIndex("ignore")));
            }
            c.close();
            model = found;
        } catch (Exception e) {

        }
        return model;
    }

    /**
     * 插入
     */
    public void insert(VersionModel model) {
        ContentValues cv = new ContentValues();

        cv.put("versionName", model.getVersionName());
        cv.put("versionCode", model.getVersionCode());
        cv.put("description", model.getDescription());
        cv.put("updateTime", model.getUpdateTime());
        cv.put("downloadUrl", model.getDownloadUrl());
        cv.put("replace", model.getReplace());
        // Every new record starts as not ignored, whatever ignore value the model carries.
        cv.put("ignore", "0");
        dbOpenHelper.db.insert("appupdate", null, cv);
    }


    /**
     * Marks every row with this version code as ignored, and a code with no rows changes nothing.
     * The column is TEXT, so the match is a string comparison.
     */
    public void update(String VersionCode) {
        ContentValues cv = new ContentValues();
        cv.put("ignore", "1");
        dbOpenHelper.db.update("appupdate", cv, "versionCode = ?", new String[]{VersionCode});
    }

}
