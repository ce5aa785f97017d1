// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdView. A load completes on the main
// looper and shows a small banner box reading "Ad (stand-in)", then calls the listener's
// onAdLoaded. Ad size and unit id are not needed by the placeholder, so none are read.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable loadDone = this::onLoadDone;
    private AdListener adListener;
    private TextView banner;
    private boolean paused;
    private boolean loadedWhilePaused;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /** A new request replaces one still pending; the result arrives later on the main looper. */
    public void loadAd(AdRequest request) {
        if (destroyed) return;
        mainHandler.removeCallbacks(loadDone);
        mainHandler.post(loadDone);
    }

    /** While paused a finished load is held back and delivered by resume(). */
    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        if (loadedWhilePaused) {
            loadedWhilePaused = false;
            onLoadDone();
        }
    }

    public void destroy() {
        destroyed = true;
        mainHandler.removeCallbacks(loadDone);
        removeAllViews();
        banner = null;
        adListener = null;
    }

    private void onLoadDone() {
        if (destroyed) return;
        if (paused) {
            loadedWhilePaused = true;
            return;
        }
        if (banner == null) {
            banner = new TextView(getContext());
            banner.setText("Ad (stand-in)");
            banner.setGravity(Gravity.CENTER);
            banner.setTextColor(Color.DKGRAY);
            banner.setBackgroundColor(Color.LTGRAY);
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                    getResources().getDisplayMetrics());
            addView(banner, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        }
        if (adListener != null) {
            adListener.onAdLoaded();
        }
    }
}
