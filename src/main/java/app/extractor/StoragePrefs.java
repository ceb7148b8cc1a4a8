/*
 * Static helpers that read storage-test values from the default SharedPreferences and classify
 * storage access framework tree URIs. The prefs field is filled from the application context by
 * whichever reader runs first, and is reused after that. isSdCardUri combines the other checks. It
 * accepts a tree URI from the externalstorage provider whose document id ends in a colon and does
 * not start with primary:, so a whole volume was picked, not a folder on it or the internal shared
 * storage.
 */
package app.extractor;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;

import com.midatec.videodownloader.activity.MyApplication;

public class StoragePrefs {
    private static SharedPreferences prefs;

    public static String getStorageTestRoot() {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
        }
        // Returns the empty string when nothing is stored; hasStorageTestRoot tells an absent key
        // apart from a stored empty value.
        return prefs.getString("storage_test_root", "");
    }

    public static boolean isExternalStorageUri(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean hasStorageTestRoot() {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
        }
        return prefs.contains("storage_test_root");
    }

    public static String getStorageTestExternalUri() {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
        }
        return prefs.getString("storage_test_external_uri", "");
    }

    /**
     * getTreeDocumentId exists from API 21 and expects a tree URI.
     */
    @SuppressLint("NewApi")
    public static boolean isPrimaryStorageUri(Uri uri) {
        return isExternalStorageUri(uri) &&
                DocumentsContract.getTreeDocumentId(uri).startsWith("primary:");
    }

    public static boolean hasExternalStoragePermission() {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
        }
        return prefs.getBoolean("storage_test_external_storage_permission", false);
    }

    public static boolean isSdCardUri(Uri uri) {
        return isExternalStorageUri(uri) && isTreeRoot(uri) && !isPrimaryStorageUri(uri);
    }

    @SuppressLint("NewApi")
    public static boolean isTreeRoot(Uri uri) {
        // A tree id such as primary: is a volume root, while primary:Download names a folder
        // inside that volume.
        return DocumentsContract.getTreeDocumentId(uri).endsWith(":");
    }
}
