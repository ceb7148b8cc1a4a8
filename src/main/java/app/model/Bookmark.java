package app.model;

/**
 * A stored bookmark; image holds the page's favicon as PNG bytes, or null.
 */
public class Bookmark {
    private String url;
    private String title;
    private byte[] image;

    public Bookmark(String url, String title, byte[] image) {
        this.url = url;
        this.title = title;
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public byte[] getImage() {
        return image;
    }
}
