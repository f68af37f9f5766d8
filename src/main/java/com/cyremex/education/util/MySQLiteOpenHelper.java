/*
 * Stores chat messages in the SQLite table chatinfo and reads one conversation back a page at a
 * time. SQLiteOpenHelper calls onCreate when the database is first opened, and onUpgrade on a
 * version change, which drops and recreates the table and so loses every saved message.
 * writeChatInfo adds one row per message, and SelectChatList pages through the rows where an
 * account is sender or receiver.
 */
package com.cyremex.education.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyremex.education.model.ChatInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地聊天记录: one database per logged-in user ("<userId>.db"), one row per message sent or received.
 */
public class MySQLiteOpenHelper extends SQLiteOpenHelper {

    /**
     * The id grows with each insert, and SelectChatList orders messages by it rather than by
     * ctime.
     */
    private static final String CREATE_CHAT = "CREATE TABLE chatinfo ("
            + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "fromaccount TEXT, toaccount TEXT, chattype INTEGER, msgtype INTEGER, "
            + "state TEXT, content TEXT, ctime INTEGER)";

    public MySQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_CHAT);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The drop must come before onCreate, or the CREATE TABLE would fail on the existing
        // table.
        db.execSQL("DROP TABLE IF EXISTS chatinfo");
        onCreate(db);
    }

    /** 保存一条信息; state: null 自己发送, "0" 收到 */
    public static void writeChatInfo(MySQLiteOpenHelper helper, String from, String to, int chatType, int msgType,
                                     String state, String content, long ctime) {
        ContentValues values = new ContentValues();
        values.put("fromaccount", from);
        values.put("toaccount", to);
        values.put("chattype", chatType);
        values.put("msgtype", msgType);
        values.put("state", state);
        values.put("content", content);
        values.put("ctime", ctime);
        helper.getWritableDatabase().insert("chatinfo", null, values);
    }

    /** 与 account 的聊天记录: the newest limit after skipping offset, oldest first */
    public static List<ChatInfo> SelectChatList(MySQLiteOpenHelper helper, String account, int limit, int offset) {
        List<ChatInfo> list = new ArrayList<>();
        // The inner query takes rows newest first and skips offset of them; the outer query turns
        // that page back to oldest first. With ids 1 to 10 for the account, limit 3 and offset 3,
        // the inner query gives 7, 6, 5 and the list holds 5, 6, 7. The account may match either
        // column, and chat type is not filtered.
        Cursor cursor = helper.getReadableDatabase().rawQuery(
                "SELECT * FROM (SELECT id, fromaccount, msgtype, content FROM chatinfo"
                        + " WHERE fromaccount = ? OR toaccount = ? ORDER BY id DESC LIMIT ? OFFSET ?) ORDER BY id",
                new String[]{account, account, String.valueOf(limit), String.valueOf(offset)});
        try {
            while (cursor.moveToNext()) {
                list.add(new ChatInfo(cursor.getString(cursor.getColumnIndexOrThrow("fromaccount")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("msgtype")),
                        cursor.getString(cursor.getColumnIndexOrThrow("content"))));
            }
        } finally {
            // Closing in finally frees the cursor even when a column lookup throws.
            cursor.close();
        }
        return list;
    }
}
