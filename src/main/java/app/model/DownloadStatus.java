/*
 * Mutable holder for one PRDownloader download in the downloading list: the id used for status,
 * pause, resume and cancel calls, the folder and file name, and the source url. Fields stay 0 or
 * null until their setters run.
 */
package app.model;

/**
 * One row of the downloading list.
 */
public class DownloadStatus {
    private int downloadId;
    private String dirPath;
    private String fileName;
    private String url;

    public int getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(int downloadId) {
        this.downloadId = downloadId;
    }

    public String getDirPath() {
        return dirPath;
    }

    public void setDirPath(String dirPath) {
        this.dirPath = dirPath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
