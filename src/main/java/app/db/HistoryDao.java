/*
 * Appends page visits to the history table, where the autoincrement id orders entries; getHistory
 * and isLatestUrl both sort by id descending. The same url may appear many times, and deleteByUrl
 * removes all of its entries.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.model.HistoryItem;

import java.util.ArrayList;

/**
 * Visited pages, newest first.
 */
public class HistoryDao {
    private final AppDatabase database;

    public HistoryDao(Context context) {
        database = new AppDatabase(context);
    }

    public ArrayList<HistoryItem> getHistory() {
        ArrayList<HistoryItem> items = new ArrayList<>();
        Cursor cursor = database.getReadableDatabase().query("history", new String[]{"url", "title"},
                null, null, null, null, "id DESC");
        while (cursor.moveToNext()) {
            items.add(new HistoryItem(cursor.getString(0), cursor.getString(1)));
        }
        cursor.close();
        return items;
    }

    /**
     * True when url is that of the newest entry.
     */
    public boolean isLatestUrl(String url) {
        Cursor cursor = database.getReadableDatabase().query("history", new String[]{"url"},
                null, null, null, null, "id DESC", "1");
        // An empty table gives false; url itself must not be null, since equals is called on it.
        boolean latest = cursor.moveToFirst() && url.equals(cursor.getString(0));
        cursor.close();
        return latest;
    }

    public void insertHistory(String url, String title, long time) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("title", title);
        values.put("time", time);
        // A plain insert with no conflict handling, so each call adds a new row.
        database.getWritableDatabase().insert("history", null, values);
    }

    public void deleteByUrl(String url) {
        database.getWritableDatabase().delete("history", "url = ?", new String[]{url});
    }

    public void clearHistory() {
        database.getWritableDatabase().delete("history", null, null);
    }
}
