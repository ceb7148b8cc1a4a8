/*
 * Keeps bookmarks in a table keyed by url, so saving the same url again replaces the earlier row.
 * Favicons are compressed to PNG bytes on insert and turned back into bitmaps by decodeBitmap,
 * while getBookmarks returns the raw bytes with the newest time first.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.model.Bookmark;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Bookmarks with their favicon, kept as PNG bytes.
 */
public class BookmarkDao {
    private final AppDatabase database;

    public BookmarkDao(Context context) {
        database = new AppDatabase(context);
    }

    public static Bitmap decodeBitmap(byte[] image) {
        // A null blob, left by a bookmark saved without a favicon, gives a null bitmap.
        return image == null ? null : BitmapFactory.decodeByteArray(image, 0, image.length);
    }

    public ArrayList<Bookmark> getBookmarks() {
        ArrayList<Bookmark> bookmarks = new ArrayList<>();
        Cursor cursor = database.getReadableDatabase().query("bookmarks",
                new String[]{"url", "title", "image"}, null, null, null, null, "time DESC");
        while (cursor.moveToNext()) {
            bookmarks.add(new Bookmark(cursor.getString(0), cursor.getString(1), cursor.getBlob(2)));
        }
        cursor.close();
        return bookmarks;
    }

    public boolean isBookmarked(String url) {
        return DatabaseUtils.queryNumEntries(database.getReadableDatabase(), "bookmarks",
                "url = ?", new String[]{url}) > 0;
    }

    public void insertBookmark(String url, String title, long time, Bitmap favicon) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("title", title);
        values.put("time", time);
        // Without a favicon the image column is left out and stays NULL; since a replace rewrites
        // the whole row, re-saving a url without a favicon drops its old image.
        if (favicon != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            favicon.compress(Bitmap.CompressFormat.PNG, 100, out);
            values.put("image", out.toByteArray());
        }
        // CONFLICT_REPLACE on the url primary key turns a second insert of the same url into a new
        // title, time and image for it.
        database.getWritableDatabase().insertWithOnConflict("bookmarks", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteByUrl(String url) {
        database.getWritableDatabase().delete("bookmarks", "url = ?", new String[]{url});
    }

    public void clearBookmarks() {
        database.getWritableDatabase().delete("bookmarks", null, null);
    }
}
