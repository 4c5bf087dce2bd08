/*
 * Keeps a SQLite table of files being downloaded, keyed by path, with the source url and when the
 * row was written. DownloadQueue inserts a row before writing and removes it once the file is
 * complete; CleanupTask reads old paths to delete leftovers.
 */
package com.alnenix.hx;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The unfinished downloads: one row per file being written, removed when the file is complete.
 */
public class DownloadDbHelper extends SQLiteOpenHelper {

    public DownloadDbHelper(Application application) {
        super(application, "mzq_download.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // path is the primary key, so each file has at most one row.
        db.execSQL("CREATE TABLE downloads (path TEXT PRIMARY KEY, url TEXT, last_modified INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insert(String url, String path, long lastModified) {
        // A new download to the same path replaces its row and renews last_modified instead of
        // failing on the key.
        getWritableDatabase().execSQL("INSERT OR REPLACE INTO downloads (path, url, last_modified) VALUES (?, ?, ?)",
                new Object[]{path, url, lastModified});
    }

    public void remove(String path) {
        getWritableDatabase().execSQL("DELETE FROM downloads WHERE path = ?", new Object[]{path});
    }

    /**
     * The paths of the records last written before the given time.
     */
    public List<String> getPathsBefore(long time) {
        List<String> paths = new ArrayList<>();
        // Strictly earlier: a row written exactly at the given time is kept.
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT path FROM downloads WHERE last_modified < ?",
                new String[]{String.valueOf(time)})) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
        }
        return paths;
    }
}
