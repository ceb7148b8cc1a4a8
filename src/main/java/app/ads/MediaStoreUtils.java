/*
 * Maps file paths to MediaStore entries through the app-wide context's content resolver.
 * getContentUri looks up the files-table row whose DATA column equals the path and inserts one
 * when none matches. getAlbumId queries the audio table for a file's album id; on a 0 result it
 * inserts an audio row marked as music and queries once more. Each cursor is closed in a finally
 * block.
 */
package app.ads;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.midatec.videodownloader.activity.MyApplication;

import java.io.File;

/**
 * MediaStore rows for paths, used to write on KitKat's SD cards.
 */
public class MediaStoreUtils {

    /**
     * The MediaStore files row of path; one is inserted when there is none.
     */
    public static Uri getContentUri(String path) {
        ContentResolver resolver = MyApplication.getAppContext().getContentResolver();
        Uri files = MediaStore.Files.getContentUri("external");
        // The DATA column is compared to the exact string, so a path written in a different form
        // finds nothing and leads to an insert.
        Cursor cursor = resolver.query(files, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                // The row id is appended to the files uri, so id 42 gives that uri followed by
                // "/42".
                return Uri.withAppendedPath(files, cursor.getString(0));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached when the cursor is null or has no rows.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        return resolver.insert(files, values);
    }

    /**
     * The album id of an audio file, registering the file first when the MediaStore lacks it; 0
     * when there is none.
     */
    public static int getAlbumId(File file) {
        int albumId = queryAlbumId(file);
        // 0 also stands for "not found", so a row whose album id really is 0 triggers the insert
        // and the second query too.
        if (albumId == 0) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            values.put(MediaStore.Audio.Media.IS_MUSIC, true);
            MyApplication.getAppContext().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            // If the second query still finds no row, 0 is returned.
            albumId = queryAlbumId(file);
        }
        return albumId;
    }

    private static int queryAlbumId(File file) {
        Cursor cursor = MyApplication.getAppContext().getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Media.ALBUM_ID},
                MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()}, null);
        if (cursor == null) {
            return 0;
        }
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }
}
