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
        Cursor cursor = resolver.query(files, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return Uri.withAppendedPath(files, cursor.getString(0));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        return resolver.insert(files, values);
    }

    /**
     * The album id of an audio file, registering the file first when the MediaStore lacks it; 0
     * when there is none.
     */
    public static int getAlbumId(File file) {
        ContentResolver resolver = MyApplication.getAppContext().getContentResolver();
        Uri audio = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] args = {file.getAbsolutePath()};
        for (int attempt = 0; attempt < 2; attempt++) {
            Cursor cursor = resolver.query(audio, new String[]{MediaStore.Audio.Media.ALBUM_ID},
                    MediaStore.MediaColumns.DATA + "=?", args, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        return cursor.getInt(0);
                    }
                } finally {
                    cursor.close();
                }
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            values.put(MediaStore.Audio.Media.IS_MUSIC, true);
            resolver.insert(audio, values);
        }
        return 0;
    }
}
