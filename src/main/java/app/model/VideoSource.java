package app.model;

/**
 * One stream of a video found on a page, with the quality it is offered in.
 */
public class VideoSource {
    private String url;
    private String quality;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }
}
