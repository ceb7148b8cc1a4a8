/*
 * Stand-in for PRDownloader's download request (see com.downloader.PRDownloader): transfers its
 * url over HTTP(S) into dirPath/fileName on a thread of its own. Pause keeps the partial file and
 * resume asks for the rest with a Range header; cancel deletes it. A failed transfer reports the
 * error and is left paused, so that resume can continue it. Listeners are read when an event
 * happens and called on the main thread, so one set after the transfer began is called too.
 */
package com.downloader.request;

import android.os.Handler;
import android.os.Looper;

import com.downloader.Error;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;
import com.downloader.Progress;
import com.downloader.Status;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadRequest {
    private final String url;
    private final String dirPath;
    private final String fileName;
    private int downloadId;
    private volatile Status status = Status.UNKNOWN;
    private volatile long downloadedBytes;
    private volatile long totalBytes;
    private Thread worker;

    private volatile OnCancelListener onCancelListener;
    private volatile OnPauseListener onPauseListener;
    private volatile OnProgressListener onProgressListener;
    private volatile OnStartOrResumeListener onStartOrResumeListener;
    private volatile OnDownloadListener onDownloadListener;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    /**
     * The library's start takes the OnDownloadListener as its argument; this stub's start takes
     * none, and the listener is set through setOnDownloadListener, which the library lacks.
     */
    public int start() {
        downloadId = PRDownloader.add(this);
        run();
        return downloadId;
    }

    public synchronized void pause() {
        if (status == Status.RUNNING || status == Status.QUEUED) {
            status = Status.PAUSED;
        }
    }

    public synchronized void resume() {
        if (status == Status.PAUSED) {
            run();
        }
    }

    public synchronized void cancel() {
        status = Status.CANCELLED;
        PRDownloader.remove(downloadId);
        if (worker == null || !worker.isAlive()) {
            finish();
        }
    }

    private synchronized void run() {
        status = Status.QUEUED;
        final Thread previous = worker;
        // The library runs requests on a shared pool of threads; here each start and each resume
        // gets a new thread.
        worker = new Thread("download-" + downloadId) {
            @Override
            public void run() {
                // a resume right after a pause waits for the paused transfer to let go of the file
                if (previous != null) {
                    try {
                        previous.join();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                transfer();
            }
        };
        worker.start();
    }

    private File getFile() {
        return new File(dirPath, fileName);
    }

    private void transfer() {
        File file = getFile();
        HttpURLConnection connection = null;
        try {
            synchronized (this) {
                if (status != Status.QUEUED) {
                    finish();
                    return;
                }
                status = Status.RUNNING;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    if (onStartOrResumeListener != null) onStartOrResumeListener.onStartOrResume();
                }
            });
            file.getParentFile().mkdirs();
            long offset = file.exists() ? file.length() : 0;
            PRDownloaderConfig config = PRDownloader.getConfig();
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(config.getConnectTimeout());
            connection.setReadTimeout(config.getReadTimeout());
            if (offset > 0) {
                connection.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            int code = connection.getResponseCode();
            if (code >= 400) {
                throw new IOException("HTTP " + code);
            }
            boolean append = offset > 0 && code == HttpURLConnection.HTTP_PARTIAL;
            downloadedBytes = append ? offset : 0;
            long length = connection.getContentLengthLong();
            totalBytes = length < 0 ? 0 : downloadedBytes + length;

            InputStream in = connection.getInputStream();
            // The library writes to a temporary file and renames it when the transfer completes;
            // here the bytes go straight into dirPath/fileName.
            FileOutputStream out = new FileOutputStream(file, append);
            try {
                byte[] buffer = new byte[8192];
                int read;
                long lastReport = 0;
                while (status == Status.RUNNING && (read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    downloadedBytes += read;
                    long now = System.currentTimeMillis();
                    if (now - lastReport >= 100) {
                        lastReport = now;
                        reportProgress();
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            synchronized (this) {
                if (status == Status.RUNNING) {
                    status = Status.COMPLETED;
                    totalBytes = downloadedBytes;
                }
            }
            if (status == Status.COMPLETED) {
                reportProgress();
                post(new Runnable() {
                    @Override
                    public void run() {
                        PRDownloader.remove(downloadId);
                        if (onDownloadListener != null) onDownloadListener.onDownloadComplete();
                    }
                });
            } else {
                finish();
            }
        } catch (final Exception e) {
            synchronized (this) {
                if (status == Status.RUNNING) {
                    status = Status.PAUSED;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (onDownloadListener != null) onDownloadListener.onError(new Error(e.toString()));
                        }
                    });
                    return;
                }
            }
            finish();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * After the transfer stopped early, or a cancel with no transfer running: tells the pause or
     * cancel that stopped it, and deletes the partial file of a cancel.
     */
    private void finish() {
        if (status == Status.CANCELLED) {
            getFile().delete();
            post(new Runnable() {
                @Override
                public void run() {
                    if (onCancelListener != null) onCancelListener.onCancel();
                }
            });
        } else if (status == Status.PAUSED) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (onPauseListener != null) onPauseListener.onPause();
                }
            });
        }
    }

    private void reportProgress() {
        final Progress progress = new Progress(downloadedBytes, totalBytes);
        post(new Runnable() {
            @Override
            public void run() {
                if (onProgressListener != null) onProgressListener.onProgress(progress);
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public String getUrl() {
        return url;
    }

    public String getDirPath() {
        return dirPath;
    }

    public String getFileName() {
        return fileName;
    }

    public int getDownloadId() {
        return downloadId;
    }

    public Status getStatus() {
        return status;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        onCancelListener = listener;
        return this;
    }

    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        onPauseListener = listener;
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        onProgressListener = listener;
        return this;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        onStartOrResumeListener = listener;
        return this;
    }

    public DownloadRequest setOnDownloadListener(OnDownloadListener listener) {
        onDownloadListener = listener;
        return this;
    }
}
