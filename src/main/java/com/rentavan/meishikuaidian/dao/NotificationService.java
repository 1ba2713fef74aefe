/*
 * Stores and reads notification messages in the message table of the database opened by
 * SQLiteHelp. One shared instance, made on the first getInstance call, keeps that helper and its
 * writable db for every later call. save writes a message under a user id. getMessage marks all of
 * that user's messages read and then returns them newest first, while getUnReadNumber counts rows
 * still at read_status 0. Because getMessage clears the unread state, calling it first makes a
 * following getUnReadNumber return 0 for the same user.
 */
package com.rentavan.meishikuaidian.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.rentavan.meishikuaidian.datas.MyAppData;
import com.rentavan.meishikuaidian.model.MessageNotive;

import java.util.ArrayList;
import java.util.List;

/**
 * @FileName NotificationService.java
 * @Description 通知消息
 */
public class NotificationService {

    /*** SQLiteOpenHelper子类  ***/
    private SQLiteHelp dbOpenHelper;

    private static NotificationService instance = null;

    private static Context context;

    /*** 私有构造  ***/
    private NotificationService(Context context) {
        dbOpenHelper = new SQLiteHelp(context);
    }

    /**
     * Only the first call's context builds the helper. Later calls store their context in the
     * static field but reuse the existing instance.
     */
    public static synchronized NotificationService getInstance(
            Context _context) {
        context = _context;
        if (null == instance) {
            instance = new NotificationService(_context);
        }
        return instance;
    }

    /**
     * 保存通知消息
     *
     * @param message
     */
    public void save(MessageNotive message) {
        ContentValues cv = new ContentValues();
        // The message's own userid wins when it is non-empty or when nobody is logged in
        // (MyAppData.userInfo is null). Otherwise the logged-in user's id is used. read_status is
        // not set here, so the column default of 0 marks each new row as unread.
        if (MyAppData.userInfo == null || (message.getUserid() != null && !"".equals(message.getUserid()))) {
            cv.put("userid", message.getUserid());
        } else {
            cv.put("userid", MyAppData.userInfo.getId());
        }
        cv.put("message_type", message.getMessageType());
        cv.put("business_id", message.getBusinessId());
        cv.put("business_name", message.getBusinessName());
        cv.put("message_time", message.getMessageTime());
        cv.put("message_content", message.getMessageContent());
        cv.put("message_status", message.getMessageStatus());
        cv.put("table_name", message.getTableName());
        cv.put("book_date", message.getBookDate());
        cv.put("book_time", message.getBookTime());
        dbOpenHelper.db.insert("message", null, cv);
    }

    /**
     * 删除单个消息
     *
     * @param id
     */
    public void delect(int id) {
        dbOpenHelper.db.delete("message", "id=?", new String[]{String.valueOf(id)});
    }

    /**
     * 删除所有消息
     *
     * @param userid
     */
    public void clear(String userid) {
        // Removes every message stored under the given user id and leaves other users' rows in
        // place.
        dbOpenHelper.db.delete("message", "userid=?", new String[]{userid});
    }

    /**
     * 查询 message
     */
    public List<MessageNotive> getMessage(String userId) {
        // The read flag is updated before the query runs, yet read_status is never copied into the
        // returned MessageNotive objects.
        readMessage(userId);

        List<MessageNotive> list = new ArrayList<>();

        // Newest first, since AUTOINCREMENT ids grow with each insert.
        String orderBy = "id DESC";
        Cursor c = dbOpenHelper.db.query("message", null,
                "userid=?", new String[]{userId},
                null, null, orderBy);
        while (c.moveToNext()) {
            MessageNotive msg = new MessageNotive();
            //查询结果
            msg.setId(c.getInt(c.getColumnIndex("id")));
            msg.setUserid(c.getString(c.getColumnIndex("userid")));
            msg.setMessageType(c.getInt(c.getColumnIndex("message_type")));
            msg.setBusinessId(c.getString(c.getColumnIndex("business_id")));
            msg.setBusinessName(c.getString(c.getColumnIndex("business_name")));
            msg.setMessageTime(c.getString(c.getColumnIndex("message_time")));
            msg.setMessageContent(c.getString(c.getColumnIndex("message_content")));
            msg.setMessageStatus(c.getInt(c.getColumnIndex("message_status")));
            msg.setTableName(c.getString(c.getColumnIndex("table_name")));
            msg.setBookDate(c.getString(c.getColumnIndex("book_date")));
            msg.setBookTime(c.getString(c.getColumnIndex("book_time")));
            list.add(msg);
        }
        c.close();
        return list;
    }

    /**
     * 修改消息状态
     *
     * @param userId
     */
    private void readMessage(String userId) {
        ContentValues cv = new ContentValues();
        cv.put("read_status", 1);
        dbOpenHelper.db.update("message", cv, "userid=?", new String[]{userId});
    }

    /**
     * 未读消息数目
     *
     * @param userId
     * @return
     */
    public int getUnReadNumber(String userId) {
        Cursor c = dbOpenHelper.db.query("message", null,
                "userid=? and read_status=0", new String[]{userId},
                null, null, null);
        // Counts matching rows through the cursor's row count rather than a COUNT query. A user
        // with no rows gives 0.
        int count = c.getCount();
        c.close();
        return count;
    }

    /**
     * Callback shape for handing a list of messages to a listener.
     */
    public interface OnGetMessageListener {
        void onMessageResult(List<MessageNotive> mList);
    }

}
