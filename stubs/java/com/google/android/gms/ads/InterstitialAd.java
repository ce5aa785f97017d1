// Stand-in for Google Mobile Ads' com.google.android.gms.ads.InterstitialAd. A load completes on
// the main looper and calls onAdLoaded; show() uses the loaded ad up, calling onAdOpened and then
// onAdClosed at once (nothing is put on screen).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable loadDone = this::onLoadDone;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    /** The placeholder ad is the same for every unit, so the id is not kept. */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /** A new request replaces one still pending; the result arrives later on the main looper. */
    public void loadAd(AdRequest request) {
        mainHandler.removeCallbacks(loadDone);
        mainHandler.post(loadDone);
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Does nothing when no ad is loaded. */
    public void show() {
        if (!loaded) return;
        loaded = false;
        if (adListener != null) {
            adListener.onAdOpened();
            adListener.onAdClosed();
        }
    }

    private void onLoadDone() {
        loaded = true;
        if (adListener != null) {
            adListener.onAdLoaded();
        }
    }
}
