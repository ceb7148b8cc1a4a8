/*
 * Lets the user browse folders on a storage root and save one as the "download_path" preference.
 * onCreate fills a spinner with the external storage roots. The spinner's StorageSelectionListener
 * records selectedStorage and opens that root through openFolder, which runs listFolders.
 * listFolders is the only place that sets currentFolder and fills the folders list shown by the
 * adapter; tapping a row, creating a folder, toggling hidden folders and going back all re-enter
 * it. Back walks up to the selected root before leaving, and Done saves the shown folder and
 * finishes.
 */
package com.midatec.videodownloader.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.StringPair;
import app.extractor.StoragePrefs;
import app.extractor.StorageUtils;
import app.ads.FileManager;

import com.orhanobut.logger.Logger;
import com.midatec.videodownloader.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

public class DirectoryChooserActivity extends BaseActivity {
    /**
     * Each pair's key holds the absolute path used to open the row, and its value the folder name
     * that is displayed.
     */
    private ArrayList<StringPair> folders = new ArrayList<>();
    private RecyclerView recyclerView;
    private TextView selectedFolderText;
    private TextView noItemsText;
    /**
     * Null until a listing succeeds; Done, create folder and back all read it.
     */
    private File currentFolder;
    /**
     * Hidden folders are skipped by default; the options menu flips this flag.
     */
    private boolean hideHiddenFolders = true;
    private DirectoryAdapter adapter;
    private FileManager fileManager;

    Spinner storageSpinner;
    /**
     * The root picked in the spinner; back navigation stops when it reaches this path.
     */
    String selectedStorage;

    // Lets the storage listeners outside this class show a folder
    static void openFolder(DirectoryChooserActivity activity, File folder) {
        activity.listFolders(folder);
    }

    /**
     * Null and non-directories are ignored. If listFiles returns null, currentFolder and the
     * shown path keep their old values. Sorting uses File ordering by path, which is
     * case-sensitive on Unix: "Zeta" comes before "alpha".
     */
    private void listFolders(File root) {
        if (root != null && root.isDirectory()) {
            folders.clear();
            File[] listFiles = root.listFiles();
            if (listFiles != null) {
                Arrays.sort(listFiles);

                for (File file : listFiles) {
                    // Only directories are listed, so files inside the folder never appear.
                    if (file.isDirectory()) {
                        if (hideHiddenFolders && file.isHidden())
                            continue;

                        StringPair pair = new StringPair();
                        pair.setValue(file.getName());
                        pair.setKey(file.getAbsolutePath());
                        folders.add(pair);
                    }
                }
                currentFolder = root;
                selectedFolderText.setText(root.getAbsolutePath());
                // A folder with no visible subfolders ends on the no-items text.
                updateList();
            }
        }
    }

    /**
     * The adapter is created once and gets the same list object. Later calls pass that list again
     * and redraw every row.
     */
    private void updateList() {
        if (folders != null && folders.size() > 0) {
            if (adapter == null) {
                adapter = new DirectoryAdapter(DirectoryChooserActivity.this, folders);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.setFolders(folders);
                adapter.notifyDataSetChanged();
            }

            recyclerView.setVisibility(View.VISIBLE);
            noItemsText.setVisibility(View.GONE);
        } else {
            noItemsText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    public void showCreateFolderDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(getString(R.string.create_new_folder));
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        alertDialog.setView(input);
        alertDialog.setPositiveButton(getString(R.string.create),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty name, or no folder shown, closes the dialog without creating
                        // anything.
                        if (TextUtils.isEmpty(input.getText()) || currentFolder == null) {
                            return;
                        }

                        // For example, currentFolder "/storage/emulated/0" and the name "Videos"
                        // give "/storage/emulated/0/Videos".
                        String path = currentFolder + "/" + input.getText().toString();
                        File file = new File(path);
                        fileManager.makeDirs(file);
                        // Relists so the new folder appears; a name starting with a dot counts as
                        // hidden and stays out of view while hidden folders are skipped.
                        listFolders(currentFolder);
                    }
                });

        alertDialog.setNegativeButton(getString(R.string.cancel),
                null);
        alertDialog.create().show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result of the SD card access request
        if (requestCode == 42) {
            // Access is kept only when the result is OK and the uri is recognised as the SD card.
            // Read and write access are then persisted, and the uri and a permission flag are
            // stored in prefs.
            if (resultCode == RESULT_OK) {
                Uri uri = data.getData();
                if (StoragePrefs.isSdCardUri(data.getData())) {
                    grantUriPermission(DirectoryChooserActivity.this.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    prefs.edit().putString("storage_test_external_uri", uri.toString()).commit();
                    prefs.edit().putBoolean("storage_test_external_storage_permission", true).commit();
                    return;
                }
            }
            // Any other outcome, such as a refusal or a non-SD-card folder, moves the spinner back
            // to the first root and asks for the SD card only.
            storageSpinner.setSelection(0);
            Toast.makeText(this, getString(R.string.please_select_only_sdcard), Toast.LENGTH_LONG).show();
        } else {
            Logger.i("failed");
        }
    }

    @Override
    public void onBackPressed() {
        // Walks up one level per back press. With selectedStorage "/storage/emulated/0" and
        // "/storage/emulated/0/Movies" shown, back lists the root; at the root the path text
        // equals selectedStorage exactly, so the screen closes.
        if (currentFolder != null) {
            File parent = currentFolder.getParentFile();
            String path = currentFolder.getPath();
            if (parent != null && !path.equals(selectedStorage)) {
                listFolders(parent);
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.directory_chooser_activity);

        Toolbar toolbar = findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);
        setupActionBar(getSupportActionBar());

        // HashSet iteration order is not defined, so the order of roots in the spinner, including
        // index 0 used as the fallback, follows the set.
        HashSet<String> outputDirs = StorageUtils.getExternalStorageRoots(DirectoryChooserActivity.this);
        String[] names = new String[outputDirs.size()];
        outputDirs.toArray(names);

        storageSpinner = findViewById(R.id.spinner_storage);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(DirectoryChooserActivity.this, R.layout.spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        storageSpinner.setAdapter(adapter);
        // The listener gets the same array as the adapter, so spinner positions map to the same
        // roots.
        storageSpinner.setOnItemSelectedListener(new StorageSelectionListener(this, names));

        noItemsText = findViewById(R.id.no_items);
        selectedFolderText = findViewById(R.id.selected_folder_text);

        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        fileManager = new FileManager();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu items for use in the action bar
        getMenuInflater().inflate(R.menu.directory_chooser_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.action_done:
                // This saves the folder currently shown. currentFolder is set only by a successful
                // listFolders, so with none listed there is nothing to save.
                if (currentFolder == null) {
                    break;
                }
                Logger.i("Selected path : " + currentFolder.getAbsolutePath());

                // commit writes the preference before finish closes the screen.
                prefs.edit().putString("download_path", currentFolder.getAbsolutePath()).commit();
                finish();

                break;

            case R.id.action_create_folder:
                showCreateFolderDialog();
                break;

            case R.id.action_cancel:
                onBackPressed();
                break;

            case R.id.action_show_hidden_folders:
                String title;
                // The new title names the action the next tap will take.
                if (hideHiddenFolders) {
                    hideHiddenFolders = false;
                    title = "Hide hidden folders";
                } else {
                    hideHiddenFolders = true;
                    title = "Show hidden folders";
                }

                item.setTitle(title);
                // Relists with the new setting; nothing happens when no folder has been shown yet.
                listFolders(currentFolder);

                break;
        }
        return true;
    }

    private class DirectoryAdapter extends RecyclerView.Adapter<DirectoryAdapter.DirectoryViewHolder> {
        private ArrayList<StringPair> folders;
        private Activity context;

        public DirectoryAdapter(Activity context, ArrayList<StringPair> folders) {
            this.context = context;
            this.folders = folders;
        }

        class DirectoryViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout parentLayout;
            TextView titleText;

            public DirectoryViewHolder(View itemView) {
                super(itemView);
                parentLayout = itemView.findViewById(R.id.parent);
                titleText = itemView.findViewById(R.id.title_text);
            }
        }

        @Override
        public void onBindViewHolder(DirectoryViewHolder holder, final int position) {
            final StringPair pair = folders.get(position);
            holder.titleText.setText(pair.getValue());

            holder.parentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a row descends into that folder by its stored absolute path.
                    listFolders(new File(pair.getKey()));
                }
            });
        }

        public void setFolders(ArrayList<StringPair> folders) {
            this.folders = folders;
        }

        @Override
        public int getItemCount() {
            return folders.size();
        }

        @Override
        public DirectoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.directory_chooser_activity_items, parent, false);
            DirectoryViewHolder holder = new DirectoryViewHolder(view);
            return holder;
        }
    }
}
