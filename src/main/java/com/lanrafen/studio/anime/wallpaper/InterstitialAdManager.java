/*
 * Loads one interstitial ad into static state shared by all callers and shows it on demand. The
 * constructor, called from App.onCreate, sets the listener, ad and preferences and starts the
 * first load. The ad listener then reloads after each close and toggles the enable-ads preference
 * on load success or repeated failure. Callers without a loaded ad get onAdUnavailable instead.
 */
package com.lanrafen.studio.anime.wallpaper;

import android.content.Context;

import com.google.android.gms.ads.InterstitialAd;
import com.lanrafen.studio.anime.wallpaper.util.AppPreferences;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import timber.log.Timber;

public class InterstitialAdManager {
    /**
     * Static, so each new manager replaces the ad and listener that all show calls use.
     */
    static InterstitialAd interstitialAd;
    static AppPreferences preferences;
    static InterstitialListener listener;

    public InterstitialAdManager(Context context, InterstitialListener interstitialListener) {
        listener = interstitialListener;
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getString(R.string.ad_unit_id_interstitial));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        preferences = new AppPreferences(context);
        attachAdListener(interstitialListener);
    }

    public static void attachAdListener(InterstitialListener interstitialListener) {
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Requests the next ad right away so a later show call finds one loaded.
                interstitialAd.loadAd(new AdRequest.Builder().build());
                interstitialListener.onAdDismissed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                App.adLoadFailureCount++;
                // Fires on every tenth failure counted since process start, e.g. the 10th and
                // 20th, whether or not loads succeeded in between.
                if (App.adLoadFailureCount % 10 == 0 && App.adLoadFailureCount != 0) {
                    preferences.putBoolean(App.ENABLE_ADS_KEY, false);
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Timber.d("Ad Load Successfully");
                preferences.putBoolean(App.ENABLE_ADS_KEY, true);
            }
        });
    }

    public static void showInterstitialAd() {
        // When isLoaded() is false no ad is ready, so the stored listener is told instead.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            listener.onAdUnavailable();
        }
    }

    public static void showInterstitialOrFallback(InterstitialListener interstitialListener) {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            interstitialListener.onAdUnavailable();
        }
    }
}
