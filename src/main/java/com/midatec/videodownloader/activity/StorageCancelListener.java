/*
 * Reacts to the user cancelling the SD card access dialog by moving the storage spinner to another
 * root. It reads the chooser and the root list through the StorageSelectionListener that created
 * it.
 */
package com.midatec.videodownloader.activity;

import app.extractor.CancelListener;
import app.extractor.StorageUtils;

class StorageCancelListener implements CancelListener {
    final StorageSelectionListener selectionListener;

    StorageCancelListener(StorageSelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    // Moves the spinner off the storage whose access was refused
    @Override
    public void onCancel() {
        String storagePath = StorageUtils.getStoragePath(selectionListener.chooser);
        int defaultStorageIndex = 0;
        // Scans every index except the last and keeps the highest one whose root differs from the
        // current storage path, or 0 if none does. For example, with roots [A, B, C] and path B,
        // i=0 keeps 0, i=1 matches, and the result is 0.
        for (int i = 0; i < selectionListener.storageRoots.length - 1; i++) {
            if (!selectionListener.storageRoots[i].equals(storagePath)) {
                defaultStorageIndex = i;
            }
        }
        // A changed selection makes the spinner call StorageSelectionListener again, which opens
        // that root.
        selectionListener.chooser.storageSpinner.setSelection(defaultStorageIndex);
    }
}
