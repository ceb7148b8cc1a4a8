package app.model;

import java.io.Serializable;

/**
 * One browser tab as TabStore keeps and serializes it. The timestamp identifies the tab, and the
 * starred tab is the selected one.
 */
public class SavedVideo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String title;
    private String url;
    private long timestamp;
    private boolean starred;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isStarred() {
        return starred;
    }

    public void setStarred(boolean starred) {
        this.starred = starred;
    }
}
