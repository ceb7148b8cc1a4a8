/*
 * Builds and shows alert dialogs that close only through their buttons. The two shorter methods
 * forward to the full showDialog, passing null for the negative button and, in showMessage, for
 * the callback as well.
 */
package app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Plain message and confirmation dialogs.
 */
public class DialogHelper {

    public interface DialogCallback {
        void onClick();
    }

    public static void showMessage(Context context, String title, String message, String button) {
        showDialog(context, title, message, button, null, null);
    }

    public static void showDialog(Context context, String title, String message, String button, DialogCallback callback) {
        showDialog(context, title, message, button, null, callback);
    }

    /**
     * The callback, when given, runs on the positive button; a null negative button shows none.
     */
    public static void showDialog(Context context, String title, String message, String positiveButton,
                                  String negativeButton, final DialogCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        // Not cancelable, so neither the back key nor a touch outside dismisses it and the user
        // must pick a button.
        builder.setCancelable(false);
        builder.setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With a null callback the positive button only closes the dialog.
                if (callback != null) {
                    callback.onClick();
                }
            }
        });
        if (negativeButton != null) {
            // A null listener makes the negative button only dismiss the dialog.
            builder.setNegativeButton(negativeButton, null);
        }
        builder.create().show();
    }
}
