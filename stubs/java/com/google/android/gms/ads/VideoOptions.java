// Stand-in for Google Mobile Ads' com.google.android.gms.ads.VideoOptions: video settings for
// native ads.
package com.google.android.gms.ads;

/**
 * Stores startMuted but, unlike the library's VideoOptions, offers no getter.
 */
public class VideoOptions {

    private final boolean startMuted;

    private VideoOptions(Builder builder) {
        startMuted = builder.startMuted;
    }

    public static class Builder {

        private boolean startMuted = true;

        public Builder setStartMuted(boolean startMuted) {
            this.startMuted = startMuted;
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions(this);
        }
    }
}
