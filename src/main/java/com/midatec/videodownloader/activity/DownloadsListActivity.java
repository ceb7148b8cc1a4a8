/*
 * Shows downloads in two tabs, in progress and finished, whose titles carry counts. onCreate
 * creates the DAO and both fragments, and links a two-page FragmentPagerAdapter to the TabLayout.
 * refreshCounts pulls the counts from the fragments and notifies the adapter so the tab titles are
 * read again; refreshFinishedList asks the finished fragment to reload. instantiateItem keeps the
 * two fragment fields pointing at the fragments actually attached, so these calls reach the shown
 * instances.
 */
package com.midatec.videodownloader.activity;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.db.DownloadDao;
import app.downloads.DownloadsFragment;
import app.downloads.DownloadingFragment;
import app.ads.AdManager;

import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.midatec.videodownloader.R;

public class DownloadsListActivity extends BaseActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private DownloadsPagerAdapter pagerAdapter;
    private AdView adView;
    public DownloadDao downloadDb;
    private DownloadingFragment downloadingFragment;
    private DownloadsFragment finishedFragment;
    /**
     * Cached for getPageTitle and updated only by refreshCounts.
     */
    private int downloadingCount;
    private int finishedCount;

    public void refreshFinishedList() {
        finishedFragment.loadDownloads();
    }

    public void refreshCounts() {
        downloadingCount = downloadingFragment.getDownloadCount();
        finishedCount = finishedFragment.getCount();
        // TabLayout, linked by setupWithViewPager, rebuilds its tabs on this change. For example,
        // 3 in progress and 12 finished read "Downloading (3)" and "Finished (12)".
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.downloads_list_activity);

        Toolbar toolbar = findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);
        setupActionBar(getSupportActionBar());
        getSupportActionBar().setTitle(R.string.downloads);

        viewPager = findViewById(R.id.pager);
        tabLayout = findViewById(R.id.sliding_tabs);

        adView = findViewById(R.id.adView);
        AdManager.loadBannerAd(adView, this);

        downloadDb = new DownloadDao(this);
        // These instances are returned by getItem, which FragmentPagerAdapter calls only when its
        // fragment manager holds no fragment for that page yet; a recreated screen gets the
        // restored ones from instantiateItem instead.
        downloadingFragment = new DownloadingFragment();
        finishedFragment = new DownloadsFragment();
        pagerAdapter = new DownloadsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    private class DownloadsPagerAdapter extends FragmentPagerAdapter {

        public DownloadsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return downloadingFragment;
                case 1:
                    return finishedFragment;
            }
            // Not reached, because getCount limits positions to 0 and 1.
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The super call returns the fragment already held by the manager, or the one from
            // getItem.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (position == 0) {
                downloadingFragment = (DownloadingFragment) fragment;
            } else {
                finishedFragment = (DownloadsFragment) fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "Downloading (" + downloadingCount + ")";
                case 1:
                    return "Finished (" + finishedCount + ")";
            }
            return null;
        }
    }
}
