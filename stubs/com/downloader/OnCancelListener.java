/*
 * Stand-in for a PRDownloader listener (see PRDownloader).
 */
package com.downloader;

public interface OnCancelListener {
    void onCancel();
}
