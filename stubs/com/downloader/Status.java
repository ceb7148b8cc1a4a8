/*
 * Stand-in for PRDownloader's download states (see PRDownloader).
 */
package com.downloader;

public enum Status {
    QUEUED, RUNNING, PAUSED, COMPLETED, CANCELLED, UNKNOWN
}
