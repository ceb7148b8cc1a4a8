/*
 * Finds external storage volume roots by cutting each app-specific external files directory at
 * /Android/data. It checks whether a root can be written by creating a test file in it.
 * refreshStorageTestRoot uses that check on a background thread to record a root that cannot be
 * written. The two dialog methods explain SD card access and then launch the system folder picker
 * with request code 42. The picked tree arrives in the calling activity's or fragment's
 * onActivityResult.
 */
package app.extractor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.ads.StorageMode;
import app.util.DialogHelper;

import com.orhanobut.logger.Logger;
import com.midatec.videodownloader.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;

public class StorageUtils {

    /**
     * Returns the first root that is not the primary app directory's volume, or the empty string
     * when there is none.
     */
    public static String getStoragePath(Context context) {
        return findExternalStorageRoot(context);
    }

    /**
     * The picker result goes to the activity's onActivityResult with code 42. Only the Cancel
     * button calls listener, so listener must be non-null; dismissing the dialog any other way
     * does not call it.
     */
    public static void showSdCardAccessDialog(final Activity activity, final CancelListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setPositiveButton(R.string.continue_txt, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent i = null;
                try {
                    // ActivityNotFoundException is thrown when no installed app handles the folder
                    // picker intent.
                    i = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    activity.startActivityForResult(i, 42);
                } catch (ActivityNotFoundException e) {
                    DialogHelper.showMessage(activity, "Sorry", "Some problem are there, " +
                            "It happens in only few devices, " +
                            "We will fix this issue as soon as possible.", "Understood");
                }
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onCancel();
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.setView(activity.getLayoutInflater().inflate(R.layout.sdcard_access_layout, null));

        // Must run before show(), which builds the window content.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The listener must be set before show(), which is what calls it.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Scales the hint image to the dialog width, keeping its aspect ratio
                final ImageView imageView = dialog.findViewById(R.id.goProDialogImage);
                Bitmap bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.sd_card_permission);
                // Example: with an image view 600 px wide and a 400 x 300 bitmap, the height
                // becomes 600 * 300 / 400 = 450.
                float w = imageView.getWidth();
                imageView.setLayoutParams(new LinearLayout.LayoutParams(Math.round(w),
                        Math.round(w * bmp.getHeight() / bmp.getWidth())));
            }
        });
        dialog.show();
    }


    public static void refreshStorageTestRoot(final Context c, final SharedPreferences prefs ) {
        // Only runs on Lollipop or later, and the work happens off the calling thread.
        if (StorageMode.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Waits one second first, then collects the roots, including the primary
                    // volume's.
                    HashSet<String> results = getExternalStorageRoots(c);

                    // Remembers a storage root that can't be written to directly
                    prefs.edit().remove("storage_test_root").commit();
                    Logger.i("writable false old deleted");
                    for (String result : results) {
                        // When several roots fail the check, each one overwrites the key, so the
                        // last one iterated is kept. HashSet order is unspecified. If every root
                        // is writable, the key stays removed.
                        if (!isWritable(result)) {
                            prefs.edit().putString("storage_test_root", result).commit();
                            Logger.i("writable false :: " + result);
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * The picker result goes to the fragment's onActivityResult with code 42. Cancel only
     * dismisses the dialog.
     */
    public static void showSdCardAccessDialog(final Fragment fragment) {
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
        builder.setPositiveButton(R.string.continue_txt, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    fragment.startActivityForResult(i, 42);
                } catch (ActivityNotFoundException e) {
                    DialogHelper.showMessage(fragment.getActivity(), "Sorry", "Some problem are there, " +
                            "It happens in only few devices, " +
                            "We will fix this issue as soon as possible.", "Understood");
                }
            }
        }).setNegativeButton(R.string.cancel, null);
        final AlertDialog dialog = builder.create();
        dialog.setView(fragment.getActivity().getLayoutInflater().inflate(R.layout.sdcard_access_layout, null));

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                final ImageView imageView = dialog.findViewById(R.id.goProDialogImage);
                Bitmap bmp = BitmapFactory.decodeResource(fragment.getResources(), R.drawable.sd_card_permission);
                float w = imageView.getWidth();
                imageView.setLayoutParams(new LinearLayout.LayoutParams(Math.round(w),
                        Math.round(w * bmp.getHeight() / bmp.getWidth())));
            }
        });
        dialog.show();
    }


    /**
     * Returns true only if test.txt can be opened for writing and exists afterwards. Opening the
     * stream creates or truncates the file, so an existing test.txt at that root is emptied and
     * then deleted.
     */
    public static boolean isWritable(String storageTestRoot) {
        boolean result = false;
        File file = new File(storageTestRoot + "/test.txt");
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(file);
        } catch (Exception e) {
            return result;
        }

    	try {
    		// Errors while closing are ignored; the existence check below decides the result.
    		fos.close();
		} catch (Exception e) {
		}
        
        if (file.exists()) {
            Logger.i("file.exists() :: "+ file.getAbsolutePath());
            file.delete();
            return true;
        } else {
            Logger.i("file.exists()-false :: " + file.getAbsolutePath());
        }

        return result;
    }

    private static String findExternalStorageRoot(Context context) {


        // Entries can be null for volumes that are not mounted, which the loop skips.
        final File[] files = ContextCompat.getExternalFilesDirs(context, "external");
        for (File file : files) {
            // Skips the primary app directory, so the result is a secondary volume.
            if (file != null && !file.equals(context.getExternalFilesDir("external"))) {
                // lastIndexOf cuts at the app-specific part even if the volume path contains
                // /Android/data earlier on. For example,
                // /storage/sdcard1/Android/data/pkg/files/external gives /storage/sdcard1.
                final int index = file.getAbsolutePath().lastIndexOf("/Android/data");
                if (index < 0) {
                    Log.w("asd", "Unexpected external file dir: " + file.getAbsolutePath());
                } else {
                    String root = file.getAbsolutePath().substring(0, index);
                    // Passing the path through File normalizes it, for example by dropping a
                    // trailing slash.
                    root = new File(root).getPath();
                    Logger.i("1st :: " + root);
                    return root;
                }
            }
        }
        return "";
    }

    public static HashSet<String> getExternalStorageRoots(Context context) {
        return collectExternalStorageRoots(context);
    }
    /**
     * Unlike findExternalStorageRoot, this keeps the primary volume as well. The set drops
     * duplicate roots, and the paths are not normalized.
     */
    private static HashSet<String> collectExternalStorageRoots(Context context) {
        HashSet<String> results = new HashSet<>();
        final File[] files = ContextCompat.getExternalFilesDirs(context, "external");
        for (File file : files) {
            if (file == null) {
                continue;
            }
            final int index = file.getAbsolutePath().lastIndexOf("/Android/data");
            if (index < 0) {
                Log.w("asd", "Unexpected external file dir: " + file.getAbsolutePath());
            } else {
                String path = file.getAbsolutePath().substring(0, index);
                results.add(path);
            }
        }
        return results;
    }
}
