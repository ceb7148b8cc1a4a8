/*
 * Shows a fixed list of four other apps, each with icon, name and description, and opens an app's
 * store page through AppUtils.openAppPage when its row is tapped. onCreate fills the apps list
 * before creating AppsAdapter, which reads that list by position for its count, items and row
 * views. ItemClickListener maps a tapped position back through the adapter to the entry's package
 * name. The list is not changed after onCreate.
 */
package com.midatec.videodownloader.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.ads.AppUtils;

import com.midatec.videodownloader.R;

import java.util.ArrayList;

/**
 * Used to promote our other apps by showing them in the app itself.
 * The titles, descriptions and promo package id's are defined as constants here.
 */
public class OurAppsActivity extends BaseActivity {

    private ListView listView;
    private AppsAdapter appsAdapter;

    /**
     * To display in list view
     */
    private ArrayList<AppInfo> apps = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.our_apps_activity);

        Toolbar toolbar = findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);
        setupActionBar(getSupportActionBar());
        setTitle(getString(R.string.about));
        listView = findViewById(R.id.other_notify_listview);
        // The listener is set before the adapter exists, but it reads appsAdapter only on a click,
        // which can only happen after onCreate has assigned it.
        listView.setOnItemClickListener(new ItemClickListener());

        // The order of these additions is the order of rows on screen.
        apps.add(new AppInfo(
                "Photo / Video Locker",
                "Photo / Video Locker is your personal gallery where you can keep your most memorable photos and videos",
                "com.midatec.gallerylocker",
                R.drawable.photo_video_locker_icon
        ));

        apps.add(new AppInfo(
                "Duplicate file finder",
                "Find duplicate images, videos, musics, etc,. Download this and you will find it's needful.",
                "com.midatec.duplicate_finder",
                R.drawable.duplicate_finder_icon
        ));

        apps.add(new AppInfo(
                "Photo/Image Resizer",
                "The easy-to-use Photo/Image Resizer is a perfect choice for quickly reduce your picture size or resolution.",
                "com.midatec.imageresizer",
                R.drawable.photo_resizer_icon
        ));

        apps.add(new AppInfo(
                "Document manager",
                "List your all document files in a single place, organize ms word, power point, excel, pdf, zip, rar and text files.",
                "com.midatec.docmanager",
                R.drawable.document_manager_icon
        ));

        appsAdapter = new AppsAdapter();
        listView.setAdapter(appsAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the toolbar's home button is handled, by going back; true is returned for every
        // item, so no selection is passed on further.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    /**
     * Model class for the data that is displayed in the list.
     */
    class AppInfo {
        String name;
        String description;
        String packageName;
        /**
         * A drawable resource id, passed to ImageView.setImageResource when the row is bound.
         */
        int iconRes;

        public AppInfo(String name, String description, String packageName, int iconRes) {
            this.name = name;
            this.description = description;
            this.packageName = packageName;
            this.iconRes = iconRes;
        }
    }

    /**
     * Manages the UI creation
     */
    private class AppsAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        /**
         * Caches the three child views of a row so a recycled row skips the findViewById lookups.
         */
        private class ViewHolder {
            ImageView icon;
            TextView title;
            TextView description;
        }
        public AppsAdapter() {

            this.inflater = (LayoutInflater) OurAppsActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {

            return apps.size();
        }

        @Override
        public Object getItem(int position) {

            return apps.get(position);
        }

        @Override
        public long getItemId(int position) {

            // Every row reports id 0; rows are told apart by position alone, as ItemClickListener
            // does.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // A null convertView means no row is available for reuse, so one is inflated and its
            // holder stored as the tag; a reused row gets its holder back from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.our_apps_activity_items, null);
                holder.icon = convertView.findViewById(R.id.imageview1);
                holder.title = convertView.findViewById(R.id.title_txt);
                holder.description = convertView.findViewById(R.id.description_txt);
                convertView.setTag(holder);
            } else {

                holder = (ViewHolder) convertView.getTag();
            }

            // Data is bound on both paths, since a recycled row still shows the app it last
            // displayed.
            AppInfo app = apps.get(position);
            holder.icon.setImageResource(app.iconRes);
            holder.title.setText(app.name);
            holder.description.setText(app.description);

            return convertView;
        }
    }

    /**
     * Item on click listener for the list
     */
    class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

            // getItem returns the entry at the same index in apps, so the clicked position is the
            // list index.
            AppInfo app = (AppInfo) appsAdapter.getItem(position);
            AppUtils.openAppPage(OurAppsActivity.this, app.packageName);
        }
    }
}
