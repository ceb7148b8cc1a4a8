/*
 * Classifies urls and file names by lower-cased text matches: a scheme prefix decides whether a
 * url can be downloaded, and a fixed list of extensions decides whether it is a video.
 */
package app.util;

import java.util.Locale;

/**
 * Tells video files apart by their extension.
 */
public class VideoTypes {
    private static final String[] EXTENSIONS = {".mp4", ".3gp", ".webm", ".mkv", ".flv", ".m4v", ".mov", ".avi"};

    /**
     * Only web addresses can be downloaded.
     */
    public static boolean isDownloadable(String url) {
        // Locale.US keeps locale-specific case rules, such as the Turkish dotless i, from breaking
        // the prefix match.
        String lower = url.toLowerCase(Locale.US);
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    public static boolean containsVideoExtension(String url) {
        String lower = url.toLowerCase(Locale.US);
        for (String extension : EXTENSIONS) {
            // A substring match, so "clip.mp4?x=1" counts, as does any url with ".mp4" anywhere in
            // it, such as in a path segment.
            if (lower.contains(extension)) {
                return true;
            }
        }
        return false;
    }

    public static boolean endsWithVideoExtension(String fileName) {
        String lower = fileName.toLowerCase(Locale.US);
        for (String extension : EXTENSIONS) {
            // Unlike containsVideoExtension, the extension must end the name, so "clip.mp4.part"
            // does not match.
            if (lower.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }
}
