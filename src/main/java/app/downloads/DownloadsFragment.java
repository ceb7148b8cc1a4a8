/*
 * Lists recorded downloads in a three-column grid read from the host activity's download database,
 * with a popup menu on each item and a long-press multi-select action mode. LoadTask reads the
 * list in the background, then refills allItems on the UI thread, and updateVisibility either
 * creates the VideoAdapter or refreshes it. A long press starts the action mode; after that, taps
 * toggle selection, and ending the mode clears both selectedItems and every item's selected flag.
 * Single deletes from the popup and batch deletes in DeleteTask both go through deleteItem, and
 * both finish with a reload. onActivityResult handles the SD card folder picker and the return
 * from the video player.
 */
package app.downloads;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.DialogHelper;
import app.util.MediaUtils;
import app.ads.FileManager;
import app.ads.AdManager;
import app.model.DownloadItem;
import app.extractor.SpacingItemDecoration;
import app.extractor.StoragePrefs;
import app.extractor.StorageUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.orhanobut.logger.Logger;
import com.midatec.videodownloader.R;
import com.midatec.videodownloader.activity.DownloadsListActivity;
import com.midatec.videodownloader.activity.VideoPlayerActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid of recorded downloads with a per-item menu and a multi-select action mode. It must be
 * hosted by DownloadsListActivity, which supplies downloadDb, prefs and refreshCounts.
 */
public class DownloadsFragment extends Fragment {

    /**
     * Set in onCreateView from getActivity().
     */
    DownloadsListActivity activity;
    private RecyclerView recyclerView;
    private ProgressBar loadingView;
    private TextView emptyView;
    /**
     * Non-null only while the contextual mode is open; onDestroyActionMode resets it to null.
     */
    protected ActionMode actionMode;
    /**
     * Records whether the last select-all toggle selected everything, and drives the menu title. A
     * long press that starts a new selection resets it.
     */
    private boolean allSelected;
    /**
     * Switches item taps between toggling selection and opening the player, and disables the popup
     * menu while it is true.
     */
    private boolean selectionMode;
    private VideoAdapter adapter;

    /**
     * The adapter is given this same list object, so LoadTask refills it in place rather than
     * replacing it.
     */
    private ArrayList<DownloadItem> allItems = new ArrayList<>();
    /**
     * Holds the same objects as allItems. Each item's selected flag is kept in step with its
     * membership here by every path that changes either one.
     */
    private ArrayList<DownloadItem> selectedItems = new ArrayList<>();

    private android.view.ActionMode.Callback actionModeCallback = new android.view.ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(android.view.ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.downloaded_fragment_contextual_menu, menu);
            return true;
        }

        @Override
        public boolean onActionItemClicked(android.view.ActionMode mode, final MenuItem item) {

            switch (item.getItemId()) {
                case R.id.menu_share:
                    ArrayList<Uri> files = new ArrayList<>();
                    for (DownloadItem i : selectedItems) {
                        File vid = new File(i.getPath());
                        // Each selected item is shared as a file Uri built from its stored path.
                        files.add(Uri.fromFile(vid));
                    }
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
                    shareIntent.setType("*/*");
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));

                    return true;
                case R.id.menu_select_all:
                    toggleSelectAll();
                    // invalidate makes the framework call onPrepareActionMode, which swaps the
                    // select-all title.
                    mode.invalidate();
                    return true;
                case R.id.menu_delete:
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Confirm");
                    // The count is taken when the dialog is built; DeleteTask iterates
                    // selectedItems as it stands when Delete is tapped.
                    builder.setMessage("Want to delete " + selectedItems.size() + " file(s)?");
                    builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new DeleteTask().execute();
                        }
                    });
                    builder.setNegativeButton("Cancel", null);
                    builder.create().show();
                    return true;
                default:
                    break;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(android.view.ActionMode mode) {
            actionMode = null;
            // Runs both when the user closes the mode and when LoadTask finishes it, so no
            // selection survives a reload.
            clearSelection();

        }

        @Override
        public boolean onPrepareActionMode(android.view.ActionMode mode, Menu menu) {
            MenuItem selectAllItem = menu.findItem(R.id.menu_select_all);
            selectAllItem.setTitle(allSelected ? "Un-select all" : "Select all");
            return false;
        }
    };

    private void showPopupMenu(View view, final DownloadItem videoItem) {

        PopupMenu wrapper = new PopupMenu(activity, view);
        wrapper.getMenuInflater().inflate(R.menu.popup_menu_downloaded_fragment, wrapper.getMenu());
        wrapper.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.popup_m_open_with) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(new File(videoItem.getPath())), "video/*");
                    startActivity(intent);
                } else if (item.getItemId() == R.id.popup_m_share) {
                    ArrayList<Uri> files = new ArrayList<>();
                    File file = new File(videoItem.getPath());
                    files.add(Uri.fromFile(file));
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
                    shareIntent.setType("*/*");
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
                } else if (item.getItemId() == R.id.popup_m_location) {
                    DialogHelper.showMessage(activity, "Location", videoItem.getPath(), "Ok");
                } else if (item.getItemId() == R.id.popup_m_delete) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Confirm");
                    builder.setMessage("Want to delete this file?");
                    builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteItem(videoItem);
                            // Reloads after the delete so the grid and the activity counts match
                            // the database.
                            loadDownloads();
                        }
                    });
                    builder.setNegativeButton("Cancel", null);
                    builder.create().show();
                }

                return true;
            }
        });
        wrapper.show();
    }

    /**
     * Returns false only when the path lies under the storage test root and the external storage
     * permission is not held; in that case nothing is deleted and the SD card access dialog is
     * shown. Otherwise it returns true. The database row is removed and the file is rescanned only
     * when deletePath returns 0.
     */
    final boolean deleteItem(DownloadItem videoItem) {

        if (StoragePrefs.hasStorageTestRoot() && videoItem.getPath().startsWith(StoragePrefs.getStorageTestRoot()) && !StoragePrefs.hasExternalStoragePermission()) {
            // The batch delete calls this from its background thread, and a dialog needs the UI
            // thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    StorageUtils.showSdCardAccessDialog(DownloadsFragment.this);
                }
            });
            return false;
        } else {
            FileManager manager = new FileManager();
            int ret = manager.deletePath(videoItem.getPath());
            if (ret == 0) {
                activity.downloadDb.deleteByPath(videoItem.getPath());
                // Rescanning the deleted path lets the media index drop the file.
                MediaUtils.scanFile(activity, videoItem.getPath());

            }
            return true;
        }
    }

    /**
     * Unlike toggleSelectAll, this does not touch the title, because the action mode is already
     * closing.
     */
    private void clearSelection() {
        selectionMode = false;
        selectedItems.clear();
        for (DownloadItem item : allItems) {
            item.setSelected(false);
        }
        updateVisibility();
    }

    /**
     * Both branches clear selectedItems first, so selecting all never adds an item twice.
     */
    private void toggleSelectAll() {
        if (allSelected) {
            allSelected = false;
            selectedItems.clear();
            for (DownloadItem item : allItems) {
                item.setSelected(false);
            }


        } else {
            allSelected = true;
            selectedItems.clear();
            for (DownloadItem item : allItems) {
                item.setSelected(true);
                selectedItems.add(item);
            }
        }
        updateVisibility();
        updateTitle();
    }

    /**
     * The adapter is made once for each grid view and afterwards shares the allItems list itself.
     * An empty list shows the empty view instead of the grid.
     */
    private void updateVisibility() {
        // An empty list hides the grid and shows the empty view. This applies after a delete that
        // removes the last item too.
        if (allItems != null && allItems.size() > 0) {
            // The first non-empty load creates the adapter. Later loads pass the same allItems
            // list and redraw every row.
            if (recyclerView.getAdapter() == null) {
                adapter = new VideoAdapter(activity, allItems);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.setItems(allItems);
                adapter.notifyDataSetChanged();
            }
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    private void updateTitle() {
        // Shows selected over total, for example "2 / 10". Its callers run it only while the
        // action mode exists.
        actionMode.setTitle(selectedItems.size() + " / " + allItems.size());
    }

    /**
     * Counts the list from the most recent finished load, so it is 0 before the first LoadTask
     * completes.
     */
    public int getCount() {
        return allItems.size();
    }

    public void loadDownloads() {
        new LoadTask().execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 42: SD card folder picker, 1212: return from the video player
        if (requestCode == 42) {
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = data.getData();
                // Persist URI in shared preference so that you can use it later.
                if (StoragePrefs.isSdCardUri(data.getData())) {
                    activity.grantUriPermission(activity.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // A persistable grant keeps write access to the tree after the app restarts.
                    activity.getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    activity.prefs.edit().putString("storage_test_external_uri", uri.toString()).commit();
                    // Both values are written synchronously with commit, in two separate edits.
                    activity.prefs.edit().putBoolean("storage_test_external_storage_permission", true).commit();
                } else {
                    DialogHelper.showDialog(activity, getString(R.string.message), getString(R.string.please_select_only_sdcard), getString(R.string.continue_txt), getString(R.string.cancel), new DialogHelper.DialogCallback() {
                        @Override
                        public void onClick() {
                            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                            startActivityForResult(intent, 42);
                        }
                    });
                }

            } else {
                DialogHelper.showDialog(activity, getString(R.string.message), getString(R.string.must_select_only_sdcard), getString(R.string.continue_txt), getString(R.string.cancel), new DialogHelper.DialogCallback() {
                    @Override
                    public void onClick() {
                        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                        startActivityForResult(intent, 42);
                    }
                });
            }

        } else if (requestCode == 1212) {
            // Returning from the player started with code 1212 gives the ad manager a chance to
            // show an interstitial.
            AdManager.showInterstitial(activity.prefs, false);

        } else {
            Logger.i("failed");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.downloaded_fragment_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast ties this fragment to DownloadsListActivity, whose downloadDb, prefs and
        // refreshCounts it uses throughout.
        activity = (DownloadsListActivity) getActivity();
        View view = inflater.inflate(R.layout.downloads_fragment, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);

        // Three columns, with SpacingItemDecoration given 4.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
        recyclerView.addItemDecoration(new SpacingItemDecoration(4));
        loadingView = view.findViewById(R.id.loadingView);
        emptyView = view.findViewById(R.id.no_items);
        emptyView.setVisibility(View.GONE);

        // Without this call the refresh menu would never be inflated.
        setHasOptionsMenu(true);

        // Every new view starts a fresh load, which hides the grid until onPostExecute runs.
        loadDownloads();

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        if (item.getItemId() == R.id.action_refresh) {
            loadDownloads();
        }
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Shows a progress dialog, deletes the selected files in the background, then reloads. The
     * reload finishes the action mode and so clears the selection.
     */
    private class DeleteTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;


        @Override
        protected Void doInBackground(Void... params) {
            for (DownloadItem i : selectedItems) {
                // Stops at the first item that needs SD card access. Items deleted before it stay
                // deleted.
                if (!deleteItem(i)) {
                    break;
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            progressDialog.dismiss();
            loadDownloads();
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(activity, "", "Deleting...");
        }
    }

    /**
     * The database read runs in doInBackground, and the UI views and allItems are updated only in
     * onPreExecute and onPostExecute.
     */
    private class LoadTask extends AsyncTask<Void, Void, ArrayList<DownloadItem>> {
        @Override
        protected ArrayList<DownloadItem> doInBackground(Void... params) {
            // Read here, but swapped in on the UI thread, where the adapter reads allItems.
            return activity.downloadDb.getDownloads();
        }

        @Override
        protected void onPostExecute(ArrayList<DownloadItem> items) {
            super.onPostExecute(items);
            // Clearing and refilling keeps the list object the adapter already holds.
            allItems.clear();
            allItems.addAll(items);
            loadingView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // The host refreshes its counts once the new list is in place.
            activity.refreshCounts();
            updateVisibility();
        }

        @Override
        protected void onPreExecute() {
            Logger.i("LoadingTask onPreExecute");
            if (actionMode != null) {
                // Finishing the mode triggers onDestroyActionMode, which clears the old selection
                // before the list is replaced.
                actionMode.finish();
            }
            loadingView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }
    }

    private class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {
        private ArrayList<DownloadItem> items;
        private Activity activity;


        class VideoViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout parentLayout;
            ImageView thumbnail;
            ImageView dullOverlay;
            ImageView selectIcon;
            TextView durationText;
            TextView titleText;
            TextView sizeText;
            ImageView moreIcon;

            public VideoViewHolder(final View view) {
                super(view);
                parentLayout = view.findViewById(R.id.parent);
                thumbnail = view.findViewById(R.id.imageview1);
                dullOverlay = view.findViewById(R.id.dullOverlay);
                selectIcon = view.findViewById(R.id.multi_select_icon);
                durationText = view.findViewById(R.id.duration_text);
                titleText = view.findViewById(R.id.title_text);
                sizeText = view.findViewById(R.id.size_text);
                moreIcon = view.findViewById(R.id.more_icon);

            }
        }

        public VideoAdapter(Activity activity, ArrayList<DownloadItem> items) {
            this.activity = activity;
            this.items = items;
        }

        public void setItems(ArrayList<DownloadItem> items) {
            this.items = items;
        }

        @Override
        public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(activity).inflate(R.layout.downloaded_fragment_items, parent, false);
            return new VideoViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final VideoViewHolder holder, final int position) {
            // Rows read from the adapter's list, which is the fragment's allItems.
            final DownloadItem item = items.get(position);
            holder.titleText.setText(item.getName());
            holder.sizeText.setText(item.getSize());
            holder.durationText.setText(item.getDuration());
            // Loads the thumbnail from the file path. The signature is the path string, so Glide
            // caches one entry per path.
            Glide.with(activity).load(item.getPath()).centerCrop().placeholder(R.drawable.placeholder)
                    .signature(new StringSignature(String.valueOf(new File(item.getPath())))).into(holder.thumbnail);

            // The overlay and icon are redrawn from the item's flag each time, so a recycled view
            // never keeps another item's selection look.
            if (selectionMode) {
                holder.selectIcon.setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);
                holder.dullOverlay.setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);
            } else {
                holder.dullOverlay.setVisibility(View.GONE);
                holder.selectIcon.setVisibility(View.GONE);
            }

            holder.moreIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps on the more icon do nothing while selecting, so the popup cannot act on
                    // items during a batch.
                    if (!selectionMode) {
                        showPopupMenu(v, item);
                    }
                }
            });


            holder.parentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the flag and the item's membership in selectedItems together, then
                    // updates the count in the title.
                    if (selectionMode) {
                        holder.selectIcon.setVisibility(View.VISIBLE);
                        if (item.isSelected()) {
                            item.setSelected(false);
                            holder.selectIcon.setVisibility(View.GONE);
                            holder.dullOverlay.setVisibility(View.GONE);
                            selectedItems.remove(item);
                        } else {
                            item.setSelected(true);
                            holder.selectIcon.setVisibility(View.VISIBLE);
                            holder.dullOverlay.setVisibility(View.VISIBLE);
                            Animation anim = AnimationUtils.loadAnimation(activity, R.anim.zoom_in);
                            holder.selectIcon.setAnimation(anim);
                            selectedItems.add(item);
                        }
                        updateTitle();
                    } else {
                        Intent intent = new Intent(activity, VideoPlayerActivity.class);
                        intent.putExtra("path", item.getPath());
                        // Code 1212 brings control back to onActivityResult when the player
                        // closes.
                        startActivityForResult(intent, 1212);
                    }
                }

            });


            holder.parentLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press enters selection mode with this item as the first selected
                    // item. During an existing selection it does nothing, and returning true stops
                    // the click from firing as well.
                    if (!selectionMode) {
                        selectionMode = true;
                        allSelected = false;
                        item.setSelected(true);
                        holder.selectIcon.setVisibility(View.VISIBLE);
                        holder.dullOverlay.setVisibility(View.VISIBLE);
                        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.zoom_in);
                        holder.selectIcon.setAnimation(anim);
                        selectedItems.add(item);
                        // startActionMode calls onCreateActionMode, and the result is kept so
                        // updateTitle and LoadTask can reach the mode.
                        actionMode = activity.startActionMode(actionModeCallback);
                        updateTitle();

                    }

                    return true;
                }
            });
        }


        @Override
        public int getItemCount() {
            return items.size();
        }

    }

}
