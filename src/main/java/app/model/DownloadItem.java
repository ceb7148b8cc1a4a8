/*
 * Holds one download for display: its path and file name, its size and duration as ready-made
 * text, and a selection flag the list can toggle.
 */
package app.model;

/**
 * A recorded download on disk, with its size and duration as display text.
 */
public class DownloadItem {
    private String path;
    private String name;
    private String size;
    private String duration;
    /**
     * Starts false and changes only through setSelected.
     */
    private boolean selected;

    public DownloadItem(String path, String name, String size, String duration) {
        this.path = path;
        this.name = name;
        this.size = size;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public String getSize() {
        return size;
    }

    public String getDuration() {
        return duration;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
