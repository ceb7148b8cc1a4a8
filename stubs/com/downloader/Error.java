/*
 * Stand-in for PRDownloader's error report (see PRDownloader).
 */
package com.downloader;

public class Error {
    private final String message;

    public Error(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "Error: " + message;
    }
}
