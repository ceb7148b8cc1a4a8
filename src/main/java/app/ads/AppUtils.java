package app.ads;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens store pages: of an app, of this app for rating, and of the maker's apps.
 */
public class AppUtils {
    /**
     * Store links by store: the app link form, then the web page form. 0 is the Play store.
     */
    private static final String[][] STORES = {
            {"market://details?id=", "https://play.google.com/store/apps/details?id=",
                    "market://search?q=pub:", "https://play.google.com/store/search?q=pub:"}
    };
    private static final String PUBLISHER = "Midatec";

    private static String[] store = STORES[0];

    public static void init(int storeIndex) {
        store = STORES[storeIndex];
    }

    public static void openAppPage(Activity activity, String packageName) {
        open(activity, store[0] + packageName, store[1] + packageName);
    }

    public static void rateApp(Activity activity) {
        openAppPage(activity, activity.getPackageName());
    }

    public static void showMoreApps(Activity activity) {
        open(activity, store[2] + PUBLISHER, store[3] + PUBLISHER);
    }

    /**
     * Falls back to the web page when no store app takes the link.
     */
    private static void open(Activity activity, String appLink, String webLink) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appLink)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webLink)));
        }
    }
}
