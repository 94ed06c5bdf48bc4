/*
 * SQLite store with three tables: chat messages keyed by a unique msgid, push message counts by
 * type and user, and server replies keyed by a unique url. Each public method opens the readable
 * or writable database itself and runs one statement. Reads go through queryChatMsg and
 * queryPushMsg, which turn cursor rows into entity objects and always close the cursor. Ordering
 * by the autoincrement _id serves as insertion order, so "newest" means the row inserted last.
 */
package com.qx.fchj150301.willingox;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.qx.fchj150301.willingox.entity.ChatMsgData;
import com.qx.fchj150301.willingox.entity.DataCache;
import com.qx.fchj150301.willingox.entity.PushMsgData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

/**
 * Local store of the older screens (WillingOXApp.dbHelpser): chat messages, push message counts
 * per type and user, and cached server replies by url.
 */
public class DBHelper extends SQLiteOpenHelper {
    /**
     * Name of the database file in the app's private database folder.
     */
    private static final String DB_NAME = "willingox_chat.db";
    /** Messages per page of getChatMsgList. */
    private static final int PAGE_SIZE = 20;

    public DBHelper(Context context) {
        // Schema version 1 with the default cursor factory; onCreate builds the tables the first
        // time the database is opened.
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The UNIQUE msgid is what lets saveChatMsg replace a message. isLook holds 0 or 1.
        db.execSQL("CREATE TABLE chatmsg (_id INTEGER PRIMARY KEY AUTOINCREMENT, msgid TEXT UNIQUE,"
                + " clientID TEXT, sendUserid TEXT, receiveId TEXT, sendName TEXT, photo TEXT,"
                + " newmsg TEXT, msgtype INTEGER, sendTime TEXT, voiceTime TEXT, fileName TEXT,"
                + " isLook INTEGER)");
        // Has no unique key, so one type and user can have several rows; getPushMsg reads the one
        // with the highest _id.
        db.execSQL("CREATE TABLE pushmsg (_id INTEGER PRIMARY KEY AUTOINCREMENT, msgType INTEGER,"
                + " userid TEXT, msgid INTEGER, msgTitle TEXT, msg TEXT, toId TEXT, toUserName TEXT,"
                + " date TEXT, count INTEGER)");
        // The UNIQUE url keeps at most one cached reply per url.
        db.execSQL("CREATE TABLE datacache (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT UNIQUE,"
                + " params TEXT, datastr TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** A message with the same msgid replaces the stored one. */
    public void saveChatMsg(ChatMsgData cmd) {
        ContentValues cv = new ContentValues();
        cv.put("msgid", cmd.msgid);
        cv.put("clientID", cmd.clientID);
        cv.put("sendUserid", cmd.sendUserid);
        cv.put("receiveId", cmd.receiveId);
        cv.put("sendName", cmd.sendName);
        cv.put("photo", cmd.photo);
        cv.put("newmsg", cmd.newmsg);
        cv.put("msgtype", cmd.msgtype);
        cv.put("sendTime", cmd.sendTime);
        cv.put("voiceTime", cmd.voiceTime);
        cv.put("fileName", cmd.fileName);
        cv.put("isLook", cmd.isLook ? 1 : 0);
        // REPLACE deletes the row that clashes on msgid and then inserts a new one. The saved
        // message therefore gets a new _id and counts as the newest in every _id ordering.
        getWritableDatabase().insertWithOnConflict("chatmsg", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Null when no message has this msgid. */
    public ChatMsgData getChatMsg(String msgid) {
        // msgid is unique, so at most one row comes back.
        ArrayList<ChatMsgData> list = queryChatMsg("msgid=?", new String[]{msgid}, null, null);
        return list.isEmpty() ? null : list.get(0);
    }

    public void updataChatIsLook(String msgid, boolean isLook) {
        ContentValues cv = new ContentValues();
        cv.put("isLook", isLook ? 1 : 0);
        // Changes nothing when msgid is unknown.
        getWritableDatabase().update("chatmsg", cv, "msgid=?", new String[]{msgid});
    }

    /** Marks read every message sent by sendUserid to receiveId. */
    public void updataChatsIsLook(String sendUserid, String receiveId) {
        ContentValues cv = new ContentValues();
        cv.put("isLook", 1);
        // Only this direction is marked; the messages receiveId sent back are left as they are.
        getWritableDatabase().update("chatmsg", cv, "sendUserid=? AND receiveId=?",
                new String[]{sendUserid, receiveId});
    }

    /**
     * One page of the conversation between the two users, oldest first. Page 1 holds the newest
     * PAGE_SIZE messages, page 2 the ones before them.
     */
    public ArrayList<ChatMsgData> getChatMsgList(String toUserID, String userid, int page) {
        // SQLite's "LIMIT a,b" skips a rows and returns b. Page 1 gives "0,20", the newest 20.
        // Page 3 gives "40,20", which skips 40 and returns the next 20 older ones.
        ArrayList<ChatMsgData> list = queryChatMsg(
                "(sendUserid=? AND receiveId=?) OR (sendUserid=? AND receiveId=?)",
                new String[]{toUserID, userid, userid, toUserID}, "_id DESC",
                ((page - 1) * PAGE_SIZE) + "," + PAGE_SIZE);
        // Rows come back newest first; reversing them gives display order, oldest first.
        Collections.reverse(list);
        return list;
    }

    /**
     * One entry per contact the user chatted with, newest conversation first: the last message,
     * with count set to the contact's messages the user has not read.
     */
    public ArrayList<ChatMsgData> getNoLookChatMsgList(String userid) {
        // Insertion order is kept. Rows arrive newest first, so the first contact entered is the
        // one with the latest message.
        LinkedHashMap<String, ChatMsgData> contacts = new LinkedHashMap<String, ChatMsgData>();
        for (ChatMsgData cmd : queryChatMsg("sendUserid=? OR receiveId=?",
                new String[]{userid, userid}, "_id DESC", null)) {
            // The other party: the receiver when the user sent the message, otherwise the sender.
            String contact = userid.equals(cmd.sendUserid) ? cmd.receiveId : cmd.sendUserid;
            // Only the first row seen for a contact is kept, and that is its newest message.
            if (!contacts.containsKey(contact)) {
                contacts.put(contact, cmd);
            }
            // Only unread messages the user received count; unread ones the user sent are skipped.
            // Three unread messages from one contact add 3 to the count of that contact's entry.
            if (!cmd.isLook && userid.equals(cmd.receiveId)) {
                contacts.get(contact).count++;
            }
        }
        return new ArrayList<ChatMsgData>(contacts.values());
    }

    /** Deletes the user's messages, or every message when userid is null. */
    public void delChatMsgData(String userid) {
        if (userid == null) {
            // A null userid deletes the whole table rather than matching nothing.
            getWritableDatabase().delete("chatmsg", null, null);
        } else {
            getWritableDatabase().delete("chatmsg", "sendUserid=? OR receiveId=?",
                    new String[]{userid, userid});
        }
    }

    /** Unread chat messages received by the user. */
    public long getNoAllCurNum(String userid) {
        // Counts matching rows without loading them.
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), "chatmsg",
                "receiveId=? AND isLook=0", new String[]{userid});
    }

    /** Everything unread for one identity: its chat messages and its push message counts. */
    public long getUserMsgNum(String userid) {
        // SUM gives NULL when the user has no push rows, and IFNULL turns that into 0 so the total
        // is only the chat count.
        return getNoAllCurNum(userid) + DatabaseUtils.longForQuery(getReadableDatabase(),
                "SELECT IFNULL(SUM(count), 0) FROM pushmsg WHERE userid=?", new String[]{userid});
    }

    /** The newest push message of this type for the user, or null. */
    public PushMsgData getPushMsg(int msgtype, String userid) {
        // The INTEGER column gives the text argument numeric affinity, so the stringified type
        // still matches. Limit "1" together with _id DESC keeps just the newest row.
        ArrayList<PushMsgData> list = queryPushMsg("msgType=? AND userid=?",
                new String[]{String.valueOf(msgtype), userid}, "_id DESC", "1");
        return list.isEmpty() ? null : list.get(0);
    }

    /** Oldest first, so a caller applying them in order ends with the newest of each type. */
    public ArrayList<PushMsgData> getAllPushMsg(String userid) {
        // Ascending _id.
        return queryPushMsg("userid=?", new String[]{userid}, "_id", null);
    }

    public void updataCount(int msgtype, String userid, int count) {
        ContentValues cv = new ContentValues();
        // Sets the count on every row of this type and user, and changes nothing when there is
        // none; rows are never created here.
        cv.put("count", count);
        getWritableDatabase().update("pushmsg", cv, "msgType=? AND userid=?",
                new String[]{String.valueOf(msgtype), userid});
    }

    public void delPushMsg() {
        // Empties the table for all users.
        getWritableDatabase().delete("pushmsg", null, null);
    }

    /** Keeps one reply per url; a new one replaces the old. */
    public void saveDataCache(String url, String json) {
        // params is not written, so a saved row leaves it NULL, including when it replaces an
        // older row.
        ContentValues cv = new ContentValues();
        cv.put("url", url);
        cv.put("datastr", json);
        getWritableDatabase().insertWithOnConflict("datacache", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Null when nothing is cached for the url. */
    public DataCache getDataCache(String url) {
        // url is unique, so at most one row can match.
        Cursor c = getReadableDatabase().query("datacache", null, "url=?", new String[]{url},
                null, null, null);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            DataCache cache = new DataCache();
            cache.id = c.getInt(c.getColumnIndexOrThrow("_id"));
            cache.url = url;
            cache.params = c.getString(c.getColumnIndexOrThrow("params"));
            cache.datastr = c.getString(c.getColumnIndexOrThrow("datastr"));
            return cache;
        } finally {
            // Runs on the early null return and on exceptions too, so the cursor never stays open.
            c.close();
        }
    }

    public void delDataCahe(String url) {
        getWritableDatabase().delete("datacache", "url=?", new String[]{url});
    }

    /**
     * A null limit returns all rows; otherwise it is an SQLite limit string such as "1" or
     * "20,20". Columns are found by name, so their order in the table does not matter.
     */
    private ArrayList<ChatMsgData> queryChatMsg(String where, String[] args, String orderBy, String limit) {
        ArrayList<ChatMsgData> list = new ArrayList<ChatMsgData>();
        Cursor c = getReadableDatabase().query("chatmsg", null, where, args, null, null, orderBy, limit);
        try {
            while (c.moveToNext()) {
                ChatMsgData cmd = new ChatMsgData();
                cmd.msgid = c.getString(c.getColumnIndexOrThrow("msgid"));
                cmd.clientID = c.getString(c.getColumnIndexOrThrow("clientID"));
                cmd.sendUserid = c.getString(c.getColumnIndexOrThrow("sendUserid"));
                cmd.receiveId = c.getString(c.getColumnIndexOrThrow("receiveId"));
                cmd.sendName = c.getString(c.getColumnIndexOrThrow("sendName"));
                cmd.photo = c.getString(c.getColumnIndexOrThrow("photo"));
                cmd.newmsg = c.getString(c.getColumnIndexOrThrow("newmsg"));
                cmd.msgtype = c.getInt(c.getColumnIndexOrThrow("msgtype"));
                cmd.sendTime = c.getString(c.getColumnIndexOrThrow("sendTime"));
                cmd.voiceTime = c.getString(c.getColumnIndexOrThrow("voiceTime"));
                cmd.fileName = c.getString(c.getColumnIndexOrThrow("fileName"));
                // Any non-zero stored value reads as read.
                cmd.isLook = c.getInt(c.getColumnIndexOrThrow("isLook")) != 0;
                // Skipped for rows stored without a sender id.
                if (cmd.sendUserid != null) {
                    cmd.isFromSelf();
                }
                list.add(cmd);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * Maps the rows in the same way as queryChatMsg, but for push messages; it also reads _id into
     * id.
     */
    private ArrayList<PushMsgData> queryPushMsg(String where, String[] args, String orderBy, String limit) {
        ArrayList<PushMsgData> list = new ArrayList<PushMsgData>();
        Cursor c = getReadableDatabase().query("pushmsg", null, where, args, null, null, orderBy, limit);
        try {
            while (c.moveToNext()) {
                PushMsgData pmd = new PushMsgData();
                pmd.id = c.getInt(c.getColumnIndexOrThrow("_id"));
                pmd.msgType = c.getInt(c.getColumnIndexOrThrow("msgType"));
                pmd.userid = c.getString(c.getColumnIndexOrThrow("userid"));
                pmd.msgid = c.getInt(c.getColumnIndexOrThrow("msgid"));
                pmd.msgTitle = c.getString(c.getColumnIndexOrThrow("msgTitle"));
                pmd.msg = c.getString(c.getColumnIndexOrThrow("msg"));
                pmd.toId = c.getString(c.getColumnIndexOrThrow("toId"));
                pmd.toUserName = c.getString(c.getColumnIndexOrThrow("toUserName"));
                pmd.date = c.getString(c.getColumnIndexOrThrow("date"));
                pmd.count = c.getInt(c.getColumnIndexOrThrow("count"));
                list.add(pmd);
            }
        } finally {
            c.close();
        }
        return list;
    }
}
