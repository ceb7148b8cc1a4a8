/*
 * Callback that StorageUtils runs when the user cancels the SD card access dialog.
 */
package app.extractor;

public interface CancelListener {

    public void onCancel();
}
