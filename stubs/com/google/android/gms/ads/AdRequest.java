/*
 * Stand-in for the ad service's request (see AdView).
 */
package com.google.android.gms.ads;

public class AdRequest {
    /** The error the stand-in reports to every load: the service had no ad to fill the request. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
