/*
 * Stores search terms in the record table through the db field of SQLiteHelp, and reads them back
 * newest first.
 */
package com.rentavan.meishikuaidian.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * @FileName RecordDao.java
 * @Description 用户搜索记录，record表，最新的在前，不重复
 */
public class RecordDao {

    private SQLiteHelp dbOpenHelper;

    public RecordDao(Context context) {
        dbOpenHelper = new SQLiteHelp(context);
    }

    public void addRecord(String name) {
        // Deleting first keeps each name once; the re-inserted row gets a new id, which the
        // id-descending order in getRecord uses to put a repeated search back at the top.
        dbOpenHelper.db.delete("record", "name=?", new String[]{name});
        ContentValues cv = new ContentValues();
        cv.put("name", name);
        dbOpenHelper.db.insert("record", null, cv);
    }

    public List<String> getRecord() {
        List<String> records = new ArrayList<String>();
        // Returns an empty list when the table has no rows.
        Cursor c = dbOpenHelper.db.query("record", new String[]{"name"}, null, null, null, null, "id desc");
        while (c.moveToNext()) {
            records.add(c.getString(0));
        }
        c.close();
        return records;
    }

    public void delRecord() {
        dbOpenHelper.db.delete("record", null, null);
    }
}
