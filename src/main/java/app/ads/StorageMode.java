package app.ads;

import android.os.Build;

/**
 * How files outside the app's own folders are written: through the Storage Access Framework from
 * Lollipop on, through the MediaStore on KitKat.
 */
public class StorageMode {

    public static boolean isSdkAtLeast(int sdk) {
        return Build.VERSION.SDK_INT >= sdk;
    }

    public static boolean usesDocumentTree() {
        return isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP);
    }

    public static boolean usesMediaStore() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT;
    }
}
