/*
 * Stand-in for a PRDownloader listener (see PRDownloader).
 */
package com.downloader;

public interface OnProgressListener {
    void onProgress(Progress progress);
}
