/*
 * Shows the saved bookmarks in a list and lets the user share, delete, clear or pick one. onCreate
 * wires the views and starts LoadBookmarksTask, which reads the bookmarks off the main thread into
 * the bookmarks field. updateList then either builds the adapter or hands it the new list, and
 * switches between the list and the empty text. Each row's menu shares or deletes that bookmark,
 * and tapping a row returns its url to the caller as result 1011 and leaves the screen. Clearing
 * all goes through a confirmation dialog and then reloads from the database.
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
import android.view.MenuInflater;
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

import com.google.android.gms.ads.AdView;
import com.orhanobut.logger.Logger;
import com.midatec.videodownloader.R;

import java.util.ArrayList;

import app.db.BookmarkDao;
import app.model.Bookmark;
import app.ads.AdManager;

public class BookmarkListActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private ProgressBar loadingView;
    private AdView adView;
    private BookmarkDao bookmarkDb;
    private BookmarkAdapter adapter;
    /**
     * The adapter is given this same list object, so a removal in the adapter also shrinks this
     * list until the next load replaces the field.
     */
    private ArrayList<Bookmark> bookmarks = new ArrayList<>();
    private TextView emptyView;

    /**
     * The popup is anchored on the row's more icon; position is the index captured when the row
     * was bound, and it is passed on to deleteBookmark unchanged.
     */
    private void showPopupMenu(View view, final Bookmark bookmark, final int position) {
        PopupMenu popup = new PopupMenu(BookmarkListActivity.this, view);
        MenuInflater menuInflater = popup.getMenuInflater();
        menuInflater.inflate(R.menu.popup_menu_history_list_items, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.popup_m_share) {
                    // Sends the url as plain text through the system chooser titled "Share link".
                    ShareCompat.IntentBuilder shareBuilder = ShareCompat.IntentBuilder.from(BookmarkListActivity.this);
                    shareBuilder.setType("text/plain");
                    shareBuilder.setChooserTitle("Share link");
                    shareBuilder.setText(bookmark.getUrl());
                    shareBuilder.startChooser();
                } else if (item.getItemId() == R.id.popup_m_delete) {
                    deleteBookmark(bookmark, position);
                }
                // Returning true marks the click as handled for both items and for any other item.
                return true;
            }
        });

        popup.show();
    }

    /**
     * The database entry is matched by url, while the on-screen entry is removed by its list
     * index.
     */
    private void deleteBookmark(Bookmark bookmark, int position) {
        bookmarkDb.deleteByUrl(bookmark.getUrl());
        adapter.removeItem(position);
    }

    /**
     * With a null or empty list it shows the empty text instead of the list. The adapter is
     * created once, on the first non-empty load; later loads swap its list and redraw every row.
     */
    private void updateList() {
        if (bookmarks != null && bookmarks.size() > 0) {
            if (adapter == null) {
                adapter = new BookmarkAdapter(BookmarkListActivity.this, bookmarks);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.setItems(bookmarks);
                adapter.notifyDataSetChanged();
            }
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Each call starts a new task. It is used on create, after clearing all bookmarks, and when
     * the last row is removed.
     */
    public void loadBookmarks() {
        new LoadBookmarksTask().execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_list_activity);

        Toolbar toolbar = findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);
        setupActionBar(getSupportActionBar());
        getSupportActionBar().setTitle(R.string.bookmarks);

        bookmarkDb = new BookmarkDao(this);

        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        loadingView = findViewById(R.id.loadingView);
        emptyView = findViewById(R.id.no_items);
        // The empty text stays hidden until updateList decides on an empty result.
        emptyView.setVisibility(View.GONE);

        adView = findViewById(R.id.adView);
        AdManager.loadBannerAd(adView, this);

        // The list fills only when LoadBookmarksTask finishes.
        loadBookmarks();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu items for use in the action bar
        getMenuInflater().inflate(R.menu.history_list_activity_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        if (item.getItemId() == R.id.action_delete) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(BookmarkListActivity.this);
            alertDialog.setTitle("Confirmation");
            alertDialog.setMessage("Do you want to clear all bookmarks?");
            alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Clears the table, then reloads, which ends on the empty text.
                    bookmarkDb.clearBookmarks();
                    loadBookmarks();
                }
            });

            alertDialog.setNegativeButton("Cancel", null);
            alertDialog.create().show();
        }
        return false;
    }

    private class BookmarkAdapter extends RecyclerView.Adapter<BookmarkAdapter.BookmarkViewHolder> {
        private ArrayList<Bookmark> bookmarks;
        private Activity context;

        public BookmarkAdapter(Activity context, ArrayList<Bookmark> bookmarks) {
            this.context = context;
            this.bookmarks = bookmarks;
        }

        /**
         * Removes by index from the shared list. With rows left, it notifies the removal and
         * rebinds from that index to the end, so the shifted rows capture their new positions; for
         * example, removing index 1 of 4 leaves 3 rows and rebinds from 1. When the last row goes,
         * it reloads from the database to show the empty text.
         */
        public void removeItem(int position) {
            bookmarks.remove(position);
            if (bookmarks.size() > 0) {
                notifyItemRemoved(position);
                notifyItemRangeChanged(position, bookmarks.size());
            } else {
                loadBookmarks();
            }
        }

        class BookmarkViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout parentLayout;
            TextView titleText;
            TextView sizeText;
            ImageView moreIcon;
            ImageView favIcon;

            public BookmarkViewHolder(View itemView) {
                super(itemView);
                parentLayout = itemView.findViewById(R.id.parent);
                titleText = itemView.findViewById(R.id.title_text);
                sizeText = itemView.findViewById(R.id.size_text);
                moreIcon = itemView.findViewById(R.id.more_icon);
                favIcon = itemView.findViewById(R.id.fav_icon);
            }
        }

        @Override
        public void onBindViewHolder(BookmarkViewHolder holder, final int position) {
            final Bookmark bookmark = bookmarks.get(position);
            holder.titleText.setText(bookmark.getTitle());
            // The url is shown in the size_text view; concatenating with "" turns a null url into
            // the text "null".
            holder.sizeText.setText("" + bookmark.getUrl());
            holder.favIcon.setImageBitmap(BookmarkDao.decodeBitmap(bookmark.getImage()));

            holder.moreIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopupMenu(v, bookmark, position);
                }
            });

            holder.parentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hand the chosen url back to the caller
                    Intent intent = new Intent();
                    intent.putExtra("url", bookmark.getUrl());
                    // Hands the url back under the "url" extra with result code 1011, then goes
                    // back to close this screen.
                    BookmarkListActivity.this.setResult(1011, intent);
                    onBackPressed();
                }
            });
        }

        public void setItems(ArrayList<Bookmark> bookmarks) {
            this.bookmarks = bookmarks;
        }

        @Override
        public int getItemCount() {
            return bookmarks.size();
        }

        @Override
        public BookmarkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.bookmark_list_activity_items, parent, false);
            BookmarkViewHolder holder = new BookmarkViewHolder(view);
            return holder;
        }
    }

    /**
     * onPreExecute and onPostExecute run on the main thread, and doInBackground runs on a worker
     * thread.
     */
    private class LoadBookmarksTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            Logger.i("LoadingTask onPreExecute");
            loadingView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Replaces the field rather than filling it, so the adapter keeps the old list until
            // updateList passes it the new one.
            bookmarks = bookmarkDb.getBookmarks();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            loadingView.setVisibility(View.GONE);
            // The list is made visible first; updateList hides it again when the result is empty.
            recyclerView.setVisibility(View.VISIBLE);
            updateList();
        }
    }
}
