/*
 * Owns the SQLite database behind the chat history and the latest-message table, opened lazily
 * through a helper tied to UserManager's context. A save matches rows by sender, receiver, time,
 * kind and body and updates in place or inserts, while an edit falls back to matching without the
 * body. Reads go through query, which orders newest first and rebuilds ChatMessageModel objects.
 * LatestMessageHistoryUtil shares getDatabase, toValues and query, so both tables use the same
 * columns.
 */
package com.cydelor.challenge.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cydelor.challenge.manager.UserManager;
import com.cydelor.challenge.push.im.MessageUtil;
import com.cydelor.challenge.push.im.server.ChatMessageModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The chat history kept on the device: one row a message of the chat of the account uid with
 * chatUid, in the table MessageUtil.getTableName() names. Pages are newest first. Runs off the main
 * thread (MessageUtil posts the calls).
 */
public class MessageHistoryUtil {
    private static final String DB_NAME = "challenge_chat.db";
    /**
     * Rows per page for getMessageListHistory and getMessageListByTime.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Shared by both tables; uid and chatUid are stored for filtering but are not read back into
     * messages.
     */
    static final String COLUMNS = "uid TEXT, chatUid TEXT, fromUid TEXT, toUid TEXT, body TEXT, "
            + "sendTime INTEGER, msgType INTEGER, type INTEGER, isRead INTEGER, imageUrl TEXT, bigPhoto TEXT";
    /**
     * One message of a chat: its sender, receiver, time and kind.
     */
    private static final String WHERE_MESSAGE = "uid=? AND chatUid=? AND fromUid=? AND toUid=? AND sendTime=? AND msgType=?";

    private static SQLiteOpenHelper sHelper;
    /**
     * The context the helper was made with, compared by identity to notice a new one.
     */
    private static Context sContext;

    /**
     * The database of the application UserManager was started with.
     */
    static synchronized SQLiteDatabase getDatabase() {
        Context context = UserManager.getInstance().getContext();
        // A different context from UserManager closes the old helper and builds a new one;
        // otherwise the same helper, and so the same database, is reused. synchronized keeps two
        // threads from building two helpers.
        if (sHelper == null || sContext != context) {
            if (sHelper != null) {
                sHelper.close();
            }
            sContext = context;
            sHelper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // Both tables are created on first open only, at version 1, and the message
                    // table takes the name MessageUtil.getTableName() returns at that moment.
                    db.execSQL("CREATE TABLE " + MessageUtil.getTableName() + " (" + COLUMNS + ")");
                    db.execSQL("CREATE TABLE " + LatestMessageHistoryUtil.TABLE + " (" + COLUMNS
                            + ", PRIMARY KEY (uid, chatUid))");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        // The helper caches the opened database, so repeated calls share one connection and its
        // transaction.
        return sHelper.getWritableDatabase();
    }

    /**
     * Matches COLUMNS field for field, and the same values serve insert, update and replace.
     */
    static ContentValues toValues(String uid, String chatUid, ChatMessageModel message) {
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        values.put("chatUid", chatUid);
        values.put("fromUid", message.fromUid);
        values.put("toUid", message.toUid);
        values.put("body", message.body);
        values.put("sendTime", message.sendTime);
        values.put("msgType", message.msgType);
        values.put("type", message.type);
        values.put("isRead", message.isRead);
        values.put("imageUrl", message.imageUrl);
        values.put("bigPhoto", message.bigPhoto);
        return values;
    }

    /**
     * The arguments of WHERE_MESSAGE, and with withBody of the body too.
     */
    private static String[] messageArgs(String uid, String chatUid, ChatMessageModel message, boolean withBody) {
        // Seven values with the body last: withBody keeps all seven, and without it copyOf drops
        // the body to match the six of WHERE_MESSAGE. A sendTime of 1500 and msgType of 4 become
        // "1500" and "4".
        String[] args = {uid, chatUid, message.fromUid, message.toUid, "" + message.sendTime, "" + message.msgType, message.body};
        return withBody ? args : Arrays.copyOf(args, args.length - 1);
    }

    /**
     * The messages of table that match where, newest first, as limit (SQL LIMIT) allows.
     */
    static List<ChatMessageModel> query(String table, String where, String[] args, String limit) {
        List<ChatMessageModel> messages = new ArrayList<ChatMessageModel>();
        Cursor cursor = getDatabase().query(table, null, where, args, null, null,
                "sendTime DESC, rowid DESC", limit);
        try {
            while (cursor.moveToNext()) {
                // type goes to the constructor, and every other field is set afterwards.
                ChatMessageModel message = new ChatMessageModel(cursor.getInt(cursor.getColumnIndexOrThrow("type")));
                message.fromUid = cursor.getString(cursor.getColumnIndexOrThrow("fromUid"));
                message.toUid = cursor.getString(cursor.getColumnIndexOrThrow("toUid"));
                message.body = cursor.getString(cursor.getColumnIndexOrThrow("body"));
                message.sendTime = cursor.getLong(cursor.getColumnIndexOrThrow("sendTime"));
                message.msgType = cursor.getInt(cursor.getColumnIndexOrThrow("msgType"));
                message.isRead = cursor.getInt(cursor.getColumnIndexOrThrow("isRead"));
                message.imageUrl = cursor.getString(cursor.getColumnIndexOrThrow("imageUrl"));
                message.bigPhoto = cursor.getString(cursor.getColumnIndexOrThrow("bigPhoto"));
                messages.add(message);
            }
        } finally {
            // Closed even when a column is missing and getColumnIndexOrThrow throws.
            cursor.close();
        }
        return messages;
    }

    /**
     * A message with the same sender, receiver, time, kind and body is replaced; else it is added.
     */
    public static void saveOrUpdateMessageHistory(String uid, String chatUid, ChatMessageModel message) {
        ContentValues values = toValues(uid, chatUid, message);
        SQLiteDatabase db = getDatabase();
        // Updates first: 0 rows changed means there is no such message, so it is inserted. If
        // several rows match, all of them are updated.
        if (db.update(MessageUtil.getTableName(), values, WHERE_MESSAGE + " AND body=?",
                messageArgs(uid, chatUid, message, true)) == 0) {
            db.insert(MessageUtil.getTableName(), null, values);
        }
    }

    public static void saveOrUpdateMessageHistory(String uid, String chatUid, List<ChatMessageModel> messages) {
        // One transaction over all the messages; each nested call reaches the same database, so
        // all commit together, or none do if one throws.
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            for (ChatMessageModel message : messages) {
                saveOrUpdateMessageHistory(uid, chatUid, message);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Replaces oldMessage with newMessage. The body of a sent image or voice message changes to
     * the uploaded url on its way, so when no row has oldMessage's body, one row of the same
     * sender, receiver, time and kind is replaced.
     */
    public static void updateMessageHistory(String uid, String chatUid, ChatMessageModel oldMessage,
                                            ChatMessageModel newMessage) {
        ContentValues values = toValues(uid, chatUid, newMessage);
        SQLiteDatabase db = getDatabase();
        String table = MessageUtil.getTableName();
        // First tries an exact match that includes the old body.
        if (db.update(table, values, WHERE_MESSAGE + " AND body=?", messageArgs(uid, chatUid, oldMessage, true)) == 0) {
            // The subquery picks a single rowid, so at most one of several equal messages changes,
            // and no match leaves the table as it was.
            db.update(table, values, "rowid = (SELECT rowid FROM " + table + " WHERE " + WHERE_MESSAGE + " LIMIT 1)",
                    messageArgs(uid, chatUid, oldMessage, false));
        }
    }

    public static void removeMessageHistory(String uid, String chatUid) {
        // Removes only the history; LatestMessageHistoryUtil.removeMessageHistory clears the
        // latest table.
        getDatabase().delete(MessageUtil.getTableName(), "uid=? AND chatUid=?", new String[]{uid, chatUid});
    }

    /**
     * Page page (from 0) of 20 messages, newest first.
     */
    public static List<ChatMessageModel> getMessageListHistory(String uid, String chatUid, int page) {
        // LIMIT "offset,count": page 2 gives "40,20", which skips the 40 newest messages and
        // returns the next 20.
        return query(MessageUtil.getTableName(), "uid=? AND chatUid=?", new String[]{uid, chatUid},
                page * PAGE_SIZE + "," + PAGE_SIZE);
    }

    /**
     * The 20 newest messages sent at time or before.
     */
    public static List<ChatMessageModel> getMessageListByTime(String uid, String chatUid, long time) {
        // Inclusive: a message sent exactly at time is part of the result.
        return query(MessageUtil.getTableName(), "uid=? AND chatUid=? AND sendTime<=?",
                new String[]{uid, chatUid, "" + time}, "" + PAGE_SIZE);
    }

    /**
     * The newest message of the chat, the say-hello entry aside; null when there is none.
     */
    static ChatMessageModel getLatestMessage(String uid, String chatUid) {
        // type<>? leaves out the say-hello entry, so a chat holding only that entry gives null.
        List<ChatMessageModel> messages = query(MessageUtil.getTableName(), "uid=? AND chatUid=? AND type<>?",
                new String[]{uid, chatUid, "" + ChatMessageModel.MESSAGE_TYPE_INTRODUCE}, "1");
        return messages.isEmpty() ? null : messages.get(0);
    }
}
