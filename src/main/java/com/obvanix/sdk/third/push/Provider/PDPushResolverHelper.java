/*
 * Keeps scheduled local notifications in one SQLite table, one row per PDPushDAO with an
 * autoincrement id, title, text and time. addNotifyItem writes a row and gives the item its id.
 * The private query helper maps each cursor row into a new PDPushDAO, sorted by time. Rows are
 * removed by time or all at once, and Contents calls deleteOutTimeNotify after posting a due
 * notification.
 */
package com.obvanix.sdk.third.push.Provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obvanix.sdk.third.push.sqlite.PDPushDAO;

import java.util.ArrayList;
import java.util.List;

/**
 * The store of scheduled local notifications, a table of the app's SQLite database pd_push.db.
 */
public class PDPushResolverHelper extends SQLiteOpenHelper {
    private static final String TABLE = "pd_push_notify";

    public PDPushResolverHelper(Context context) {
        super(context, "pd_push.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, content TEXT, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addNotifyItem(PDPushDAO item) {
        ContentValues values = new ContentValues();
        values.put("title", item.getTitle());
        values.put("content", item.getContent());
        values.put("time", item.getTime());
        // insert returns the new row id, or -1 when the insert fails. That value is stored in the
        // item, and Contents later uses it as the notification id.
        item.setId(getWritableDatabase().insert(TABLE, null, values));
    }

    private List<PDPushDAO> query(String where, String[] args, String limit) {
        List<PDPushDAO> list = new ArrayList<>();
        // Columns are read by position, so this projection's order must match the indexes 0 to 3
        // below. try-with-resources closes the cursor even if mapping throws.
        try (Cursor c = getReadableDatabase().query(TABLE, new String[]{"id", "title", "content", "time"}, where, args, null, null, "time ASC", limit)) {
            while (c.moveToNext()) {
                PDPushDAO item = new PDPushDAO();
                item.setId(c.getLong(0));
                item.setTitle(c.getString(1));
                item.setContent(c.getString(2));
                item.setTime(c.getLong(3));
                list.add(item);
            }
        }
        return list;
    }

    /** The notifications due between the two times, earliest first. */
    public List<PDPushDAO> queryNeedPushNotify(long minTime, long maxTime) {
        // Both bounds are inclusive, so a notification at exactly minTime or maxTime is returned.
        return query("time >= ? AND time <= ?", new String[]{String.valueOf(minTime), String.valueOf(maxTime)}, null);
    }

    /** Removes the notifications of that time and earlier. */
    public void deleteOutTimeNotify(long time) {
        getWritableDatabase().delete(TABLE, "time <= ?", new String[]{String.valueOf(time)});
    }

    /** The first notification after the time, or null when none is scheduled. */
    public PDPushDAO getNextPushNotify(long time) {
        // Only rows strictly later than time qualify, and the limit of 1 with time ASC keeps the
        // earliest one.
        List<PDPushDAO> next = query("time > ?", new String[]{String.valueOf(time)}, "1");
        return next.isEmpty() ? null : next.get(0);
    }

    public void deleteAllNotifys() {
        getWritableDatabase().delete(TABLE, null, null);
    }
}
