// Stand-in for Google Mobile Ads' com.google.android.gms.ads.VideoController. The stand-in ads
// carry no video, so hasVideoContent() is false and the lifecycle callbacks are never called.
package com.google.android.gms.ads;

public class VideoController {

    private VideoLifecycleCallbacks callbacks;

    public boolean hasVideoContent() {
        return false;
    }

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public abstract static class VideoLifecycleCallbacks {

        public void onVideoEnd() {
        }
    }
}
