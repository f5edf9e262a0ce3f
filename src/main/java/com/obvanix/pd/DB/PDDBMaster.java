/*
 * SQLite table of the accounts saved on the device, keyed by account name. Recency is tracked by
 * rowid: save rewrites the row, and getAccList reads the newest rows first.
 */
package com.obvanix.pd.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The account table. A saved account is written again as a new row, so the newest row is the
 * account that logged in last.
 */
public class PDDBMaster extends SQLiteOpenHelper {
    private static final String TABLE = "pd_account";

    public PDDBMaster(Context context) {
        super(context, "pd_sdk.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Because acc is the primary key, each account has at most one row.
        db.execSQL("CREATE TABLE " + TABLE + " (acc TEXT PRIMARY KEY, token TEXT, userid TEXT, kind TEXT, type TEXT, state INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    void save(String acc, String token, String userid, String kind, String type, int state) {
        ContentValues values = new ContentValues();
        values.put("acc", acc);
        values.put("token", token);
        values.put("userid", userid);
        values.put("kind", kind);
        values.put("type", type);
        values.put("state", state);
        // REPLACE deletes any row with the same acc and inserts a fresh one with a higher rowid.
        // For example, saving "a", then "b", then "a" again leaves "a" newest, ahead of "b".
        getWritableDatabase().replace(TABLE, null, values);
    }

    void delete(String acc) {
        getWritableDatabase().delete(TABLE, "acc = ?", new String[]{acc});
    }

    /** The newest count accounts, newest first. */
    public List<PdAccBean> getAccList(int count) {
        List<PdAccBean> list = new ArrayList<>();
        // Rows are ordered by rowid descending and limited to count, so getAccList(1) returns only
        // the last saved account.
        try (Cursor c = getReadableDatabase().query(TABLE, new String[]{"acc", "token", "userid", "type", "state"},
                null, null, null, null, "rowid DESC", String.valueOf(count))) {
            while (c.moveToNext()) {
                // The getters follow the projection order: acc 0, token 1, userid 2, type 3, state
                // 4. The kind column is written but never read back here.
                list.add(new PdAccBean(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getInt(4)));
            }
        }
        return list;
    }
}
