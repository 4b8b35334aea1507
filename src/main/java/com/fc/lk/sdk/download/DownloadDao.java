/*
 * Stores one row for each download in the table download, with adId as its primary key, and writes
 * a whole DownloadInfo at once.
 */
package com.fc.lk.sdk.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps a row for each download in the app's SQLite database lk_download.db, keyed by adId.
 */
public class DownloadDao extends SQLiteOpenHelper {

    public DownloadDao(Context context) {
        // This is version 1, and onUpgrade is empty, so raising the version would leave the old
        // table as it is.
        super(context, "lk_download.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // canceled is an INTEGER column holding 0 or 1, because SQLite has no boolean type.
        db.execSQL("CREATE TABLE download (adId TEXT PRIMARY KEY, url TEXT, path TEXT,"
                + " appName TEXT, state INTEGER, canceled INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Writes the row of info.adId, adding it the first time.
     */
    public void update(DownloadInfo info) {
        ContentValues values = new ContentValues();
        values.put("adId", info.adId);
        values.put("url", info.url);
        values.put("path", info.path);
        values.put("appName", info.appName);
        values.put("state", info.state);
        values.put("canceled", info.canceled ? 1 : 0);
        // CONFLICT_REPLACE deletes any row with the same adId and inserts this one, so the first
        // call adds the row and every later call overwrites all its columns.
        getWritableDatabase().insertWithOnConflict("download", null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }
}
