/*
 * Hosts the browser screen with a navigation drawer listing open tabs, and runs startup checks for
 * storage permission and an app rating prompt. onCreate asks for storage permission; only when
 * none is needed does it refresh the storage root and count the launch toward the rating prompt,
 * otherwise a grant in onRequestPermissionsResult refreshes the storage root. Tabs live in a
 * TabStore that onCreate restores, or seeds with one new tab, and onDestroy saves; updateTabs
 * mirrors its list into TabAdapter and the drawer header. Back presses go to the drawer first,
 * then the BrowserFragment, then a download warning or the exit dialog.
 */
package com.midatec.videodownloader.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.AdManager;
import app.downloads.BrowserFragment;
import app.downloads.DownloadDialog;
import app.downloads.ExitDialog;
import app.extractor.StorageUtils;
import app.model.SavedVideo;
import app.util.DialogHelper;
import app.ads.TabStore;
import app.ads.AppUtils;

import com.downloader.PRDownloader;
import com.google.android.material.navigation.NavigationView;
import com.orhanobut.logger.Logger;
import com.midatec.videodownloader.R;

import java.util.ArrayList;

public class HomeActivity extends BaseActivity {

    /**
     * Set by showBrowser and null until then, which onBackPressed checks before asking it to
     * handle back.
     */
    public BrowserFragment browserFragment;

    /**
     * Created in onCreate; the add-tab button and the tab rows use it only when clicked, after it
     * exists.
     */
    public TabStore tabStore;

    private TabAdapter tabAdapter;
    private RecyclerView menuRecycler;

    private TextView tabsTitleText;
    private TextView noItems;
    private ImageView addTabButton;

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;

    private ExitDialog exitDialog;
    public DownloadDialog downloadDialog;

    /**
     * True when the last back press that passed the drawer and no download warning was consumed by
     * the browser; onBackPressed reads and rewrites it.
     */
    private boolean backHandledByBrowser = false;

    /**
     * Returns true when a permission request was launched, so callers leave storage work to
     * onRequestPermissionsResult. Below Android M permissions are granted at install, so there it
     * always returns false. Write and read are requested together under code 2909, which
     * onRequestPermissionsResult matches.
     */
    private boolean requestStoragePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean needsRead = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;

            boolean needsWrite = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;

            Logger.i("needsRead :: " + needsRead + ", " + needsWrite);
            if (needsRead || needsWrite) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                        2909);
                return true;
            }
        }

        return false;
    }

    /**
     * Counts launches in the "value" preference and prompts on the launch that reads 5. Starting
     * from the default 1, launches one to four store 2 to 5, and the fifth shows the dialog. Yes
     * opens the rating page and sets "status" so the prompt never runs again. Not now resets the
     * count to 1, so it returns on the fifth launch after. Dismissing the dialog any other way
     * leaves the count at 5, so it shows again next launch.
     */
    private void showRatingPrompt() {
        boolean isRated = prefs.getBoolean("status", false);
        if (!isRated) {
            int count = prefs.getInt("value", 1);
            if (count == 5) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(HomeActivity.this);
                alertDialogBuilder.setMessage(getString(R.string.rating_string));
                alertDialogBuilder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppUtils.rateApp(HomeActivity.this);
                        prefs.edit().putBoolean("status", true).commit();

                    }
                });
                alertDialogBuilder.setNegativeButton(getString(R.string.not_now), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putInt("value", 1).commit();
                    }

                });
                alertDialogBuilder.show();
            } else {
                prefs.edit().putInt("value", ++count).commit();
            }
        }
    }

    /**
     * Adds the fragment to the container rather than replacing its contents, and keeps a reference
     * for back handling.
     */
    public void showBrowser(BrowserFragment browserFragment) {
        this.browserFragment = browserFragment;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.container, this.browserFragment);
        transaction.commit();
    }


    /**
     * Called by the tab store after a tab was picked in the drawer.
     */
    public void onTabSelected() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    public void toggleDrawer() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    /**
     * Drawer list of tabs. Starred tabs get the selector color and every other tab plain white,
     * set on every bind because row views are recycled.
     */
    private class TabAdapter extends RecyclerView.Adapter<TabAdapter.TabViewHolder> {

        private Activity activity;
        private ArrayList<SavedVideo> tabs;

        public TabAdapter(Activity activity, ArrayList<SavedVideo> tabs) {
            this.activity = activity;
            this.tabs = tabs;
        }

        /**
         * Removes nothing from tabs itself; it runs after TabStore.closeTab reported success and
         * reads the list size as it is then. With tabs left, it animates the removal, rebinds from
         * position onward and updates the header count. With none, it falls back to updateTabs for
         * the empty state.
         */
        public void removeItem(int position) {
            if (tabs.size() > 0) {
                notifyItemRemoved(position);
                notifyItemRangeChanged(position, tabs.size());
                tabsTitleText.setText("Tabs (" + tabs.size() + ")");
            } else {
                updateTabs();
            }
        }

        @Override
        public void onBindViewHolder(TabAdapter.TabViewHolder holder, final int position) {
            final SavedVideo tab = tabs.get(position);

            holder.titleText.setText(tab.getTitle());
            if (tab.isStarred()) {
                holder.parent.setBackgroundColor(getResources().getColor(R.color.colorSelector));
            } else {
                holder.parent.setBackgroundColor(Color.WHITE);
            }

            holder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tabs are identified to the store by timestamp; the row is dropped only when
                    // the store reports that the close succeeded.
                    if (tabStore.closeTab(HomeActivity.this, tab.getTimestamp())) {
                        removeItem(position);
                    }
                }
            });

            holder.parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selection is left to the store, which is given the tab's timestamp.
                    tabStore.selectTab(HomeActivity.this, tab.getTimestamp());
                }
            });
        }

        /**
         * Swaps the reference only; pair with notifyDataSetChanged as updateTabs does.
         */
        public void setTabs(ArrayList<SavedVideo> tabs) {
            this.tabs = tabs;
        }

        @Override
        public int getItemCount() {
            return tabs.size();
        }

        @Override
        public TabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(activity).inflate(R.layout.home_acivity_menu_list_items, parent, false);
            return new TabViewHolder(v);
        }

        class TabViewHolder extends RecyclerView.ViewHolder {
            public TextView titleText;
            public ImageView removeButton;
            public RelativeLayout parent;

            public TabViewHolder(View v) {
                super(v);

                parent = v.findViewById(R.id.parent);
                removeButton = v.findViewById(R.id.remove_button);
                titleText = v.findViewById(R.id.title_text);
            }
        }
    }


    /**
     * Rebuilds the drawer from the store's current list: it builds the adapter on first use or
     * passes the list and redraws every row, then writes the count to the header, e.g. "Tabs (3)"
     * for three tabs. With a null or empty list, only the empty-state text shows and the header
     * keeps its old count. It reads menuRecycler, noItems and tabsTitleText, so it must not run
     * before onCreate assigns them.
     */
    public void updateTabs() {
        if (tabStore.getTabs() != null && tabStore.getTabs().size() > 0) {
            if (tabAdapter == null) {
                tabAdapter = new TabAdapter(this, tabStore.getTabs());
                menuRecycler.setAdapter(tabAdapter);
            } else {
                tabAdapter.setTabs(tabStore.getTabs());
                tabAdapter.notifyDataSetChanged();
            }
            menuRecycler.setVisibility(View.VISIBLE);
            noItems.setVisibility(View.GONE);
            tabsTitleText.setText("Tabs (" + tabStore.getTabs().size() + ")");

        } else {
            noItems.setVisibility(View.VISIBLE);
            menuRecycler.setVisibility(View.GONE);
        }
    }

    /**
     * Handles back in this order: an open drawer only closes. Otherwise the browser may consume
     * the press. Otherwise active downloads raise a warning whose Yes runs the default back.
     * Otherwise the exit dialog shows, unless the previous press was consumed by the browser.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            // `backHandledByBrowser` records whether the previous back press was consumed by the
            // browser.
            // An unhandled press right after one shows nothing and only clears the flag.
            boolean handledByBrowser = false;
            if (browserFragment != null && browserFragment.handleBack()) {
                // the BrowserFragment handled the back navigation so this activity should not
                // do anything
                handledByBrowser = true;
            } else {
                // the BrowserFragment did not handle this back navigation so this Activity
                // should handle it

                if (PRDownloader.getDownloads() != null && PRDownloader.getDownloads().size() > 0) {
                    // With active downloads, confirmation finishes via the base back behaviour.
                    // The early return leaves `backHandledByBrowser` unchanged.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Warning");
                    builder.setMessage(PRDownloader.getDownloads().size() + " download(s) are active," +
                            " Closing app may lost downloads.\nDo you really want to close the App?");
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Calls the base class behaviour directly, skipping this override, so
                            // the warning and exit dialog are not shown again.
                            HomeActivity.super.onBackPressed();
                        }
                    });

                    builder.setNegativeButton("Cancel", null);
                    AlertDialog alert = builder.create();
                    alert.show();

                    return;
                }

                if (!backHandledByBrowser) {
                    exitDialog.show();
                    handledByBrowser = false;
                }
            }

            this.backHandledByBrowser = handledByBrowser;
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity);


        // Storage setup and the rating prompt run only when no request was launched. After a later
        // grant, onRequestPermissionsResult refreshes the storage root, but the rating prompt
        // waits for a future launch.
        if (!requestStoragePermissions()) {
            StorageUtils.refreshStorageTestRoot(HomeActivity.this, prefs);
            showRatingPrompt();
        }


        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);

        // Drawer views are looked up inside the NavigationView; they must be assigned before
        // anything calls updateTabs.
        menuRecycler = navigationView.findViewById(R.id.recyclerViewMenu);
        menuRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        addTabButton = navigationView.findViewById(R.id.add_tab_button);
        tabsTitleText = navigationView.findViewById(R.id.tabs_title_text);
        noItems = navigationView.findViewById(R.id.no_items);
        noItems.setVisibility(View.GONE);

        exitDialog = new ExitDialog(this);
        downloadDialog = new DownloadDialog(this);

        addTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabStore.addTab(HomeActivity.this);
            }
        });

        tabStore = new TabStore();
        // open a fresh tab when no saved tabs could be restored
        if (!tabStore.restoreTabs(this)) {
            tabStore.addTab(this);
        }

        AdManager.loadInterstitial(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Saves open tabs each time the activity is destroyed, so onCreate can restore them on the
        // next creation.
        tabStore.saveTabs(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only code 2909 from requestStoragePermissions is handled. Only the first result is
        // checked, which is write permission because it is listed first in the request.
        switch (requestCode) {

            case 2909: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Logger.i("Granted");
                    StorageUtils.refreshStorageTestRoot(HomeActivity.this, prefs);
                } else {
                    Logger.i("Denied");

                    // On denial, the dialog's button asks again, unless Android refuses the request
                    // at once (never ask again), which would only bring this dialog back.
                    DialogHelper.showDialog(
                            this, "Permission needed",
                            getString(R.string.without_this_permission_app_will_never_work), "Got it", new DialogHelper.DialogCallback() {
                                @Override
                                public void onClick() {
                                    if (ActivityCompat.shouldShowRequestPermissionRationale(HomeActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                        requestStoragePermissions();
                                    }
                                }
                            });
                }
            }
        }
    }
}
