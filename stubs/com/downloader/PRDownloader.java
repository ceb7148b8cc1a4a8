/*
 * Stand-in for the PRDownloader library, which no registry serves: a small working download
 * manager with only the calls this app makes. Downloads are kept in memory only
 * (setDatabaseEnabled is accepted and has no effect), so they do not outlive the process.
 */
package com.downloader;

import android.content.Context;

import com.downloader.request.DownloadRequest;
import com.downloader.request.DownloadRequestBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class PRDownloader {
    private static final Map<Integer, DownloadRequest> requests = new LinkedHashMap<>();
    private static PRDownloaderConfig config = PRDownloaderConfig.newBuilder().build();
    private static int nextId = 1;

    public static void initialize(Context context, PRDownloaderConfig downloaderConfig) {
        config = downloaderConfig;
    }

    public static PRDownloaderConfig getConfig() {
        return config;
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }

    /**
     * Called by DownloadRequest.start: the request is held from then until it completes or is
     * cancelled.
     */
    public static synchronized int add(DownloadRequest request) {
        int id = nextId++;
        requests.put(id, request);
        return id;
    }

    public static synchronized void remove(int downloadId) {
        requests.remove(downloadId);
    }

    public static synchronized DownloadRequest getDownload(int downloadId) {
        return requests.get(downloadId);
    }

    /**
     * The requests held, none of which has completed.
     */
    public static synchronized ArrayList<DownloadRequest> getDownloads() {
        return new ArrayList<>(requests.values());
    }

    public static Status getStatus(int downloadId) {
        DownloadRequest request = getDownload(downloadId);
        return request == null ? Status.UNKNOWN : request.getStatus();
    }

    public static void pause(int downloadId) {
        DownloadRequest request = getDownload(downloadId);
        if (request != null) {
            request.pause();
        }
    }

    public static void resume(int downloadId) {
        DownloadRequest request = getDownload(downloadId);
        if (request != null) {
            request.resume();
        }
    }

    public static void cancel(int downloadId) {
        DownloadRequest request = getDownload(downloadId);
        if (request != null) {
            request.cancel();
        }
    }
}
