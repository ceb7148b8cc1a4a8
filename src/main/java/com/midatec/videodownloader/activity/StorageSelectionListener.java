/*
 * Handles the chooser's storage spinner. Each selection records the root in selectedStorage and
 * lists it through openFolder. When prefs report a test root, the chosen root starts with it, and
 * no external storage permission is stored, it shows the SD card access dialog with a
 * StorageCancelListener, so a refusal moves the spinner off that root.
 */
package com.midatec.videodownloader.activity;

import android.view.View;
import android.widget.AdapterView;

import app.extractor.StoragePrefs;
import app.extractor.StorageUtils;

import java.io.File;

class StorageSelectionListener implements AdapterView.OnItemSelectedListener {

    final DirectoryChooserActivity chooser;
    /**
     * Indexed by spinner position; this is the same array that backs the spinner's adapter.
     */
    final String[] storageRoots;

    StorageSelectionListener(DirectoryChooserActivity chooser, String[] storageRoots) {
        this.chooser = chooser;
        this.storageRoots = storageRoots;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        chooser.selectedStorage = storageRoots[position];
        // Listing happens before the permission check, so the root is shown even while access is
        // still pending.
        DirectoryChooserActivity.openFolder(chooser, new File(chooser.selectedStorage));
        // Ask for access when the chosen root needs a permission that is not stored yet
        if (StoragePrefs.hasStorageTestRoot()
                && chooser.selectedStorage.startsWith(StoragePrefs.getStorageTestRoot())) {
            if (!StoragePrefs.hasExternalStoragePermission()) {
                StorageUtils.showSdCardAccessDialog(chooser, new StorageCancelListener(this));
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
