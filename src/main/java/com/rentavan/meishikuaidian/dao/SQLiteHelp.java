/*
 * Opens the app's meishi.db SQLite database and defines its message, record and appupdate tables.
 * The constructor asks for a writable database at once. This makes Android run onCreate on a fresh
 * install, or onUpgrade when the stored version is below 2, before db is assigned.
 * NotificationService and VersionDao each build their own helper and use the public db field
 * directly.
 */
package com.rentavan.meishikuaidian.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * @FileName SQLiteHelp.java
 * @Description 扩展SQLiteOpenHelper基类,管理消息数据信息SQLite数据库
 */
public class SQLiteHelp extends SQLiteOpenHelper {

    private static final int VERSION = 2;
    private static final String DATABASE_NAME = "meishi.db";
    public SQLiteDatabase db;

    public SQLiteHelp(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
        // Opening here rather than lazily means that constructing the helper already touches disk
        // and may create or upgrade the schema.
        db = getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // read_status defaults to 0, so inserts that omit it count as unread. AUTOINCREMENT keeps
        // ids increasing, which the id DESC ordering and the max(id) lookup elsewhere depend on.
        String table_message = "CREATE TABLE IF NOT EXISTS message ("
                + " id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + " userid TEXT,"
                + " message_type INTEGER,"
                + " business_id TEXT,"
                + " business_name TEXT,"
                + " message_time TEXT,"
                + " message_content TEXT,"
                + " message_status INTEGER,"
                + " read_status INTEGER NOT NULL DEFAULT 0,"
                + " table_name TEXT,"
                + " book_date TEXT,"
                + " book_time TEXT"
                + " )";

        //用户搜索记录表
        String table_record = "CREATE TABLE IF NOT EXISTS record(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "name varchar(50)" +
                ")";

        String table_update = "CREATE TABLE IF NOT EXISTS appupdate(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "versionName TEXT," +
                "versionCode TEXT," +
                "description TEXT," +
                "updateTime TEXT," +
                "downloadUrl TEXT," +
                "replace TEXT," +
                "ignore TEXT" +
                ")";

        db.execSQL(table_message);
        db.execSQL(table_record);
        db.execSQL(table_update);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only makes sure appupdate exists. IF NOT EXISTS makes this a no-op when the table is
        // already there, and message and record keep their rows because nothing is dropped.
        String table_update = "CREATE TABLE IF NOT EXISTS appupdate(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "versionName TEXT," +
                "versionCode TEXT," +
                "description TEXT," +
                "updateTime TEXT," +
                "downloadUrl TEXT," +
                "replace TEXT," +
                "ignore TEXT" +
                ")";
        db.execSQL(table_update);
    }

}
