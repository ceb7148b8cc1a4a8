/*
 * Shows the saved browsing history as a list and lets the user reopen, share, delete or clear
 * entries. onCreate wires the views and calls loadHistory. Its LoadHistoryTask reads every
 * HistoryItem from HistoryDao off the main thread into the shared items list, then hands it to
 * updateList, which builds or refreshes HistoryAdapter and switches between the list and the
 * empty-state text. Tapping a row returns its URL to the caller under the extra "url" with result
 * code 1011, and the row's more icon opens a share or delete popup. Deleting removes the entry in
 * the DAO first and then drops the row, while clearing wipes the DAO and reloads.
 */
package com.midatec.videodownloader.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ShareCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.AdManager;
import app.db.HistoryDao;
import app.model.HistoryItem;

import com.google.android.gms.ads.AdView;
import com.orhanobut.logger.Logger;
import com.midatec.videodownloader.R;

import java.util.ArrayList;

public class HistoryListActivity extends BaseActivity {

    /**
     * Created once in onCreate; every read, delete and clear in this screen goes through this one
     * instance.
     */
    private HistoryDao historyDao;
    /**
     * LoadHistoryTask replaces this reference on each load. Once updateList has run, the adapter
     * holds the same list object, so removing a row through the adapter also removes it here.
     */
    private ArrayList<HistoryItem> items = new ArrayList<>();

    private ProgressBar progressBar;
    private TextView noItems;

    private RecyclerView historyRecycler;
    /**
     * Stays null until the first load that finds at least one item; later loads reuse it and only
     * swap its list.
     */
    private HistoryListActivity.HistoryAdapter adapter;

    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_list_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.my_awesome_toolbar));
        setupActionBar(getSupportActionBar());
        getSupportActionBar().setTitle(R.string.history);

        historyDao = new HistoryDao(this);

        historyRecycler = findViewById(R.id.recyclerView);
        historyRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        progressBar = findViewById(R.id.loadingView);
        noItems = findViewById(R.id.no_items);
        // Hidden until a load finishes empty, so the empty-state text does not flash before the
        // history has been read.
        noItems.setVisibility(View.GONE);

        adView = findViewById(R.id.adView);
        AdManager.loadBannerAd(adView, this);

        loadHistory();
    }

    /**
     * Binds HistoryItem rows showing title and URL, and turns row clicks into a result for the
     * caller and icon clicks into the popup menu.
     */
    private class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {

        private Activity activity;
        private ArrayList<HistoryItem> items;

        public HistoryAdapter(Activity activity, ArrayList<HistoryItem> items) {
            this.activity = activity;
            this.items = items;
        }

        /**
         * Removes the row at position from the shared list. While rows remain, it animates the
         * removal and rebinds the rows from position onward so the positions their click listeners
         * captured shift down by one; deleting row 2 of 5 leaves 4 rows, and rows 2 and 3 are
         * rebound with their new indexes. When the last row goes, it reloads from the DAO so
         * updateList shows the empty-state text.
         */
        public void removeItem(int position) {
            items.remove(position);
            if (items.size() > 0) {
                notifyItemRemoved(position);
                notifyItemRangeChanged(position, items.size());
            } else {
                loadHistory();
            }
        }

        @Override
        public void onBindViewHolder(HistoryAdapter.HistoryViewHolder holder, final int position) {
            final HistoryItem item = items.get(position);

            holder.titleText.setText(item.getTitle());
            // The field named for size shows the item's URL; a null URL would appear as the word
            // null.
            holder.sizeText.setText(item.getUrl() + "");


            holder.moreIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopupMenu(v, item, position);
                }
            });

            holder.parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the chosen URL back to the screen that started this one; setResult
                    // has to run before leaving, or the caller receives no result.
                    Intent data = new Intent();
                    data.putExtra("url", item.getUrl());
                    setResult(1011, data);
                    onBackPressed();
                }
            });
        }

        /**
         * Only swaps the list reference; the caller must follow with notifyDataSetChanged, as
         * updateList does.
         */
        public void setItems(ArrayList<HistoryItem> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(activity).inflate(R.layout.history_list_activity_items, parent, false);
            return new HistoryViewHolder(v);
        }

        class HistoryViewHolder extends RecyclerView.ViewHolder {
            public TextView titleText, sizeText;
            public ImageView moreIcon;
            public RelativeLayout parent;

            public HistoryViewHolder(View v) {
                super(v);
                parent = v.findViewById(R.id.parent);
                titleText = v.findViewById(R.id.title_text);
                sizeText = v.findViewById(R.id.size_text);
                moreIcon = v.findViewById(R.id.more_icon);
            }
        }
    }


    /**
     * Anchors a popup to the tapped icon with share and delete actions for one item. Returning
     * true marks every click as consumed, including items that match neither id.
     */
    private void showPopupMenu(View v, final HistoryItem item, final int position) {
        PopupMenu popup = new PopupMenu(this, v);
        popup.getMenuInflater().inflate(R.menu.popup_menu_history_list_items, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.popup_m_share) {
                    // Sends the URL as plain text through the system chooser.
                    ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(HistoryListActivity.this);
                    builder.setType("text/plain");
                    builder.setChooserTitle("Share link");
                    builder.setText(item.getUrl());
                    builder.startChooser();
                } else if (menuItem.getItemId() == R.id.popup_m_delete) {
                    deleteItem(item, position);
                }

                return true;
            }
        });

        popup.show();
    }

    /**
     * The DAO delete runs first so that, if this was the last row, the reload that removeItem
     * triggers no longer finds the entry.
     */
    private void deleteItem(HistoryItem item, int position) {
        historyDao.deleteByUrl(item.getUrl());
        adapter.removeItem(position);
    }


    /**
     * Runs on the main thread after each load. With items, it creates the adapter on first use or
     * hands it the fresh list and redraws every row. With a null or empty list, it shows only the
     * empty-state text.
     */
    private void updateList() {
        if (items != null && items.size() > 0) {
            if (adapter == null) {
                adapter = new HistoryListActivity.HistoryAdapter(this, items);
                historyRecycler.setAdapter(adapter);
            } else {
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
            }

            historyRecycler.setVisibility(View.VISIBLE);
            noItems.setVisibility(View.GONE);
        } else {
            noItems.setVisibility(View.VISIBLE);
            historyRecycler.setVisibility(View.GONE);
        }
    }

    /**
     * Each call starts a new background task; the views change only when that task posts back to
     * the main thread.
     */
    public void loadHistory() {
        new LoadHistoryTask().execute();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.history_list_activity_menu, menu);
        return true;
    }

    /**
     * Only the delete action is handled: after confirmation it clears the DAO and reloads, which
     * ends in the empty-state text. The method returns false whatever was chosen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        if (item.getItemId() == R.id.action_delete) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Confirmation");
            builder.setMessage("Do you want to clear all history?");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    historyDao.clearHistory();
                    loadHistory();
                }
            });

            builder.setNegativeButton("Cancel", null);
            AlertDialog alert = builder.create();
            alert.show();
        }
        return false;
    }


    /**
     * Three phases: onPreExecute shows the spinner and hides the list and empty text,
     * doInBackground reads the history off the main thread, and onPostExecute hides the spinner
     * and leaves it to updateList to choose what to show.
     */
    private class LoadHistoryTask extends AsyncTask<Void, Void, Void> {

        protected void onPreExecute() {
            Logger.i("LoadingTask onPreExecute");
            progressBar.setVisibility(View.VISIBLE);
            historyRecycler.setVisibility(View.GONE);
            noItems.setVisibility(View.GONE);
        }

        protected Void doInBackground(Void... params) {
            // Replaces the activity's list reference from the background thread; the adapter keeps
            // the previous list until updateList passes this one in.
            items = historyDao.getHistory();
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);
            // updateList hides the list again if the load came back empty.
            historyRecycler.setVisibility(View.VISIBLE);

            updateList();
        }
    }
}
