package app.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.util.Locale;

public class MediaUtils {
    /**
     * Where downloads are written: a folder of the public Download directory.
     */
    public static final String DOWNLOAD_DIR = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/VideoDownloader";

    /**
     * E.g. 512 gives "512 B", 1536 gives "1.5 KB", 5 * 1024 * 1024 gives "5.0 MB".
     */
    public static String formatFileSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB"};
        double size = bytes / 1024.0;
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", size, units[unit]);
    }

    /**
     * Hands the file to Android's media scanner, so that the gallery shows (or drops) it.
     */
    public static void scanFile(Context context, String path) {
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
    }
}
