/*
 * Stand-in for a PRDownloader listener (see PRDownloader).
 */
package com.downloader;

public interface OnStartOrResumeListener {
    void onStartOrResume();
}
