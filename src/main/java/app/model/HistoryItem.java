/*
 * Immutable url and title of one history entry, as HistoryDao reads them back newest first.
 */
package app.model;

public class HistoryItem {
    private String url;
    private String title;

    public HistoryItem(String url, String title) {
        this.url = url;
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }
}
