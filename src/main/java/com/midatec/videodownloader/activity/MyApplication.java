/*
 * Application subclass that stores itself in a static field at start-up, configures the logger and
 * PRDownloader, and offers static helpers for the download screens. trackDownload attaches
 * listeners to a running PRDownloader request and writes its progress into the given bar and text.
 * On completion it may move the file into the folder from the "download_path" preference, asks for
 * a media scan, then reloads the download lists. getAppContext, and so trackDownload and
 * syncToGallery, depend on onCreate having set instance first.
 */
package com.midatec.videodownloader.activity;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.ads.AppUtils;
import app.ads.FileManager;
import app.downloads.DownloadingFragment;
import app.util.MediaUtils;

import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;
import com.downloader.Progress;
import com.downloader.request.DownloadRequest;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.DiskLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;

import java.io.File;

/**
 * Provides a common context across the complete application life cycle.
 */
public class MyApplication extends Application {
    /**
     * Set in onCreate and null until then, so getAppContext throws a NullPointerException if
     * called earlier.
     */
    public static MyApplication instance;
    /**
     * Created by the no-argument Handler while the Application object is constructed on the main
     * thread, so it is bound to the main Looper; trackDownload posts UI work to it from its worker
     * thread.
     */
    private Handler handler = new Handler();

    public static Context getAppContext() {

        return instance.getApplicationContext();
    }

    /**
     * Looks up the request by id and replaces its listeners so the given views follow it. Cancel,
     * pause, start/resume and error reload the in-progress list with false; completion reloads
     * with true and refreshes the finished list. downloadId must name a request PRDownloader still
     * holds.
     */
    public static void trackDownload(final DownloadsListActivity activity, final DownloadingFragment downloadsFragment, int downloadId, final ProgressBar progressBar, final TextView sizeText, final TextView statusText) {

        final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getAppContext());
        final DownloadRequest download = PRDownloader.getDownload(downloadId);
        download.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel() {

                Logger.i("onCancel");
                downloadsFragment.reloadDownloads(false);
            }
        }).setOnPauseListener(new OnPauseListener() {
            @Override
            public void onPause() {

                Logger.i("onPause");
                downloadsFragment.reloadDownloads(false);
            }
        }).setOnProgressListener(new OnProgressListener() {
            @Override
            public void onProgress(Progress p) {

                long total = p.totalBytes;
                long progress = p.currentBytes;
                // Worked example: 5,000,000 of 20,000,000 bytes gives 500,000,000f / 20,000,000 =
                // 25.0, cast to 25; the cast truncates, so 99.9% shows as 99.
                int percent = (int) ((progress * 100f) / total);
                progressBar.setProgress(percent);
                sizeText.setText(MediaUtils.formatFileSize(progress) + " / " + MediaUtils.formatFileSize(total));
            }
        })
        .setOnStartOrResumeListener(new OnStartOrResumeListener() {
            @Override
            public void onStartOrResume() {

                Logger.i("onStartOrResume");
                downloadsFragment.reloadDownloads(false);
            }
        })
        .setOnDownloadListener(new OnDownloadListener() {
            @Override
            public void onDownloadComplete() {

                Logger.i("onDownloadComplete");
                // An empty or missing "download_path" leaves the file where PRDownloader saved it,
                // and the UI is updated directly in this callback.
                if(!TextUtils.isEmpty(defaultSharedPreferences.getString("download_path", ""))){
                    // Move the finished file to the configured folder off the UI thread
                    new Thread() {
                        @Override
                        public void run() {

                            File file = new File(download.getDirPath() + "/" + download.getFileName());
                            // Example: a path of /sdcard/Movies and a file name clip.mp4 give
                            // /sdcard/Movies/clip.mp4.
                            File dest = new File(defaultSharedPreferences.getString("download_path", ""), download.getFileName());
                            File folder = new File(defaultSharedPreferences.getString("download_path", ""));
                            Logger.i(file.toString() + "\n" + dest.toString());

                            // The file is moved only into a folder that exists; otherwise it stays
                            // in the download directory and that original path is scanned instead.
                            if (folder.exists()) {
                                new FileManager().moveFile(file, dest);
                                syncToGallery(defaultSharedPreferences, dest.getAbsolutePath());

                            } else {
                                syncToGallery(defaultSharedPreferences, file.getAbsolutePath());
                            }
                            // The reloads touch views, so they are posted to the main-thread
                            // handler rather than run on this worker thread.
                            instance.handler.post(new Runnable() {
                                @Override
                                public void run() {

                                    downloadsFragment.reloadDownloads(true);
                                    activity.refreshFinishedList();
                                }
                            });
                        }
                    }.start();
                }
                else{
                    syncToGallery(defaultSharedPreferences, download.getDirPath() + "/" + download.getFileName());
                    downloadsFragment.reloadDownloads(true);
                    activity.refreshFinishedList();
                }
            }

            @Override
            public void onError(com.downloader.Error error) {

                Logger.i("error :: " + error.toString());
                // The failed transfer stops, so the row shows its new status.
                downloadsFragment.reloadDownloads(false);
            }
        });
        // Shows the current state at once, before the next progress callback, using the same
        // percent formula as onProgress.
        int percent = (int) ((download.getDownloadedBytes() * 100f) / download.getTotalBytes());
        progressBar.setProgress(percent);
        sizeText.setText(MediaUtils.formatFileSize(download.getDownloadedBytes()) + " / " + MediaUtils.formatFileSize(download.getTotalBytes()));
    }

    @Override
    public void onCreate() {
        super.onCreate();

        AppUtils.init(0);
        instance = this;

        PrettyFormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder()
                .showThreadInfo(false)
                .tag("VideoDownloader")
                .build();

        // isLoggable returns false for every priority and tag, here and in the disk adapter below,
        // so no Logger call in the app produces output.
        Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy) {
            @Override
            public boolean isLoggable(int priority, String tag) {

                return false;
            }
        });
        Logger.addLogAdapter(new DiskLogAdapter() {
            @Override
            public boolean isLoggable(int priority, String tag) {

                return false;
            }
        });

        // The enabled database lets PRDownloader store download progress so interrupted downloads
        // can resume; both timeouts are 30,000 ms.
        PRDownloaderConfig config = PRDownloaderConfig.newBuilder()
                .setDatabaseEnabled(true)
                .setReadTimeout(30_000)
                .setConnectTimeout(30_000)
                .build();
        // Must run before any PRDownloader call, including getDownload in trackDownload.
        PRDownloader.initialize(getApplicationContext(), config);

        // An empty builder sets a VM policy with no checks enabled, replacing whatever VM policy
        // was active.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
    }

    /**
     * The "sync_to_gallery" preference defaults to true, so the scan runs unless the user has
     * turned it off.
     */
    public static void syncToGallery(SharedPreferences p, String path) {

        if (p.getBoolean("sync_to_gallery", true)) {
            MediaUtils.scanFile(getAppContext(), path);
        }
    }
}
