/*
 * Records a path-to-url pair for each download in the downloads table and turns the records back
 * into a list of files. getDownloads walks the records newest-inserted first, skips paths that are
 * no longer files, and builds each item from the file's name, its length formatted by MediaUtils
 * and the duration from readDuration. Records are removed by path or by url.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;

import app.model.DownloadItem;
import app.util.MediaUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Records each started download by the path its file will have and the url it came from.
 */
public class DownloadDao {
    private final AppDatabase database;

    public DownloadDao(Context context) {
        database = new AppDatabase(context);
    }

    public void insertDownload(String path, String url) {
        ContentValues values = new ContentValues();
        values.put("path", path);
        values.put("url", url);
        // path is the primary key, so a second insert for the same path replaces the earlier row
        // and its url.
        database.getWritableDatabase().insertWithOnConflict("downloads", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteByPath(String path) {
        database.getWritableDatabase().delete("downloads", "path = ?", new String[]{path});
    }

    public void deleteByUrl(String url) {
        // Removes every record with this url, which may cover several paths.
        database.getWritableDatabase().delete("downloads", "url = ?", new String[]{url});
    }

    /**
     * The recorded files that are on disk, newest first, with name, size and duration read from
     * each file.
     */
    public ArrayList<DownloadItem> getDownloads() {
        ArrayList<DownloadItem> items = new ArrayList<>();
        Cursor cursor = database.getReadableDatabase().query("downloads", new String[]{"path"},
                null, null, null, null, "rowid DESC");
        while (cursor.moveToNext()) {
            File file = new File(cursor.getString(0));
            // Records whose file was deleted or moved are skipped here but stay in the table.
            if (file.isFile()) {
                items.add(new DownloadItem(file.getPath(), file.getName(),
                        MediaUtils.formatFileSize(file.length()), readDuration(file)));
            }
        }
        cursor.close();
        return items;
    }

    /**
     * "m:ss" (or "h:mm:ss"), or "" when the file's duration can't be read.
     */
    private static String readDuration(File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getPath());
            String millis = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (millis == null) {
                return "";
            }
            // Integer division drops the milliseconds: 125900 ms gives 125 s, shown as "2:05", and
            // 3725000 ms gives "1:02:05".
            long seconds = Long.parseLong(millis) / 1000;
            if (seconds >= 3600) {
                return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
            }
            return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
        } catch (RuntimeException e) {
            return "";
        } finally {
            try {
                // Wrapped so that an exception from release can't replace the value already being
                // returned.
                retriever.release();
            } catch (Exception e) {
            }
        }
    }
}
