/*
 * Keeps the browser's tab list as SavedVideo entries. Each timestamp serves as a tab id, and the
 * starred flag marks the selected tab. Each operation changes the list and then tells HomeActivity
 * to refresh it (updateTabs) and/or to show a BrowserFragment whose arguments carry the chosen
 * entry under "localTabItem". saveTabs and restoreTabs store and reload the whole list with Java
 * serialization in the file "data3" in the app's files directory.
 */
package app.ads;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import app.downloads.BrowserFragment;
import app.model.SavedVideo;

import com.orhanobut.logger.Logger;
import com.midatec.videodownloader.activity.HomeActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class TabStore {
    /**
     * restoreTabs replaces this list object, so a list taken earlier from getTabs no longer
     * reflects later changes.
     */
    private ArrayList<SavedVideo> tabs = new ArrayList<>();

    /**
     * Returns null when "data3" does not exist or when opening or deserializing it throws.
     */
    private ArrayList<SavedVideo> loadTabs(Activity context) {
        try {
            if (new File(context.getFilesDir() + "/" + "data3").exists()) {
                try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(context.getFilesDir() + "/" + "data3"))) {
                    return (ArrayList<SavedVideo>) in.readObject();
                }
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void deselectAll() {
        // Clearing every star before setting one keeps at most one tab selected.
        for (SavedVideo tab : this.tabs) {
            tab.setStarred(false);
        }
    }

    public ArrayList<SavedVideo> getTabs() {
        return this.tabs;
    }

    public void saveTabs(Activity activity) {
        Logger.i("saveTabObject");
        // Rewrites "data3" with the whole list; any failure is only printed.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(activity.getFilesDir() + "/" + "data3"))) {
            out.writeObject(this.tabs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addTab(HomeActivity activity) {
        Logger.i("addNewTap");
        deselectAll();
        // The creation time becomes the tab id; two tabs made in the same millisecond would share
        // an id, and lookups by timestamp act on the first match.
        long timestamp = System.currentTimeMillis();
        SavedVideo localTabItem = new SavedVideo();
        localTabItem.setTimestamp(timestamp);
        // "Home" as both title and URL marks a tab that has no page loaded; updateTab uses the
        // same values when the WebView is null.
        localTabItem.setTitle("Home");
        localTabItem.setUrl("Home");
        localTabItem.setStarred(true);
        this.tabs.add(localTabItem);
        BrowserFragment browserFragment = new BrowserFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("localTabItem", localTabItem);
        browserFragment.setArguments(bundle);
        activity.updateTabs();
        activity.showBrowser(browserFragment);
    }

    public void updateTab(HomeActivity activity, long timestamp, WebView webView) {
        for (SavedVideo localTabItem : this.tabs) {
            if (localTabItem.getTimestamp() == timestamp) {
                if (webView != null) {
                    localTabItem.setTitle(webView.getTitle());
                    localTabItem.setUrl(webView.getUrl());
                } else {
                    localTabItem.setTitle("Home");
                    localTabItem.setUrl("Home");
                }
                break;
            }
        }
        activity.updateTabs();
    }

    public boolean closeTab(HomeActivity activity, long timestamp) {
        // The last tab cannot be closed, and false is returned; an unknown timestamp changes
        // nothing but still returns true.
        if (this.tabs.size() <= 1) {
            return false;
        }
        for (int i = 0; i < this.tabs.size(); i++) {
            SavedVideo localTabItem = this.tabs.get(i);
            if (localTabItem.getTimestamp() == timestamp) {
                if (localTabItem.isStarred()) {
                    this.tabs.remove(i);
                    // After removal the tab that moved into index i is selected, or the previous
                    // one if the last tab was closed. Example: with [A,B,C] and C selected at i=2,
                    // size becomes 2, i drops to 1, and B is selected.
                    if (i > this.tabs.size() - 1) {
                        i--;
                    }
                    deselectAll();
                    SavedVideo selectedItem = this.tabs.get(i);
                    selectedItem.setStarred(true);
                    BrowserFragment browserFragment = new BrowserFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("localTabItem", selectedItem);
                    browserFragment.setArguments(bundle);
                    activity.showBrowser(browserFragment);
                } else {
                    // Closing an unselected tab changes no fragment, and closeTab never calls
                    // updateTabs itself.
                    this.tabs.remove(i);
                }
                break;
            }
        }
        return true;
    }

    public void selectTab(HomeActivity activity, long timestamp) {
        for (SavedVideo localTabItem : this.tabs) {
            if (localTabItem.getTimestamp() == timestamp) {
                // Picking the tab that is already selected does not recreate its fragment.
                if (!localTabItem.isStarred()) {
                    deselectAll();
                    localTabItem.setStarred(true);
                    BrowserFragment browserFragment = new BrowserFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("localTabItem", localTabItem);
                    browserFragment.setArguments(bundle);
                    activity.showBrowser(browserFragment);
                }
                break;
            }
        }
        // Both calls run even when no tab matched the timestamp.
        activity.updateTabs();
        activity.onTabSelected();
    }

    public boolean restoreTabs(HomeActivity activity) {
        Logger.i("restoreTabObjects");
        this.tabs = loadTabs(activity);
        // A missing or unreadable file leaves an empty list and returns false.
        if (this.tabs == null) {
            this.tabs = new ArrayList<>();
            return false;
        }
        for (SavedVideo localTabItem : this.tabs) {
            // Only the first starred tab is shown; if none is starred, nothing is shown and true
            // is still returned.
            if (localTabItem.isStarred()) {
                BrowserFragment browserFragment = new BrowserFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("localTabItem", localTabItem);
                browserFragment.setArguments(bundle);
                activity.showBrowser(browserFragment);
                break;
            }
        }
        activity.updateTabs();
        return true;
    }
}
