package com.lanrafen.studio.anime.wallpaper;

import android.content.Context;

import com.google.android.gms.ads.j_2;
import com.lanrafen.studio.anime.wallpaper.prefs.AppPreferences;

/**
 * All state is static, so each construction replaces the ad, listener and preferences used by the
 * static methods.
 */
public class InterstitialAdManager {
    static j_2 interstitialAd;
    static AppPreferences preferences;
    static InterstitialListener listener;

    public InterstitialAdManager(Context context, InterstitialListener listener2) {
        listener = listener2;
        interstitialAd = new j_2(context);
        interstitialAd.f(context.getString(R.string.ad_unit_id_interstitial));
        interstitialAd.c(new com.google.android.gms.ads.e_2.a().d());
        preferences = new AppPreferences(context);
        loadInterstitialAd(listener2);
    }

    /**
     * Call only after construction; before that interstitialAd is null and this throws
     * NullPointerException.
     */
    public static void loadInterstitialAd(InterstitialListener listener2) {
        interstitialAd.d(new com.google.android.gms.ads.c_2() {
            @Override
            public void f() {
                super.f();
                // Starts loading a new ad as soon as one is dismissed, before the listener is
                // notified.
                interstitialAd.c(new com.google.android.gms.ads.e_2.a().d());
                listener2.onAdDismissed();
            }

            @Override
            public void g(int loadAdError) {
                super.g(loadAdError);
                // Failures are counted across the process; every tenth one (10, 20, 30...) turns
                // ads off in preferences.
                App.adShowCount++;
                if (App.adShowCount % 10 == 0 && App.adShowCount != 0) {
                    preferences.f(App.ENABLE_ADS_KEY, false);
                }
            }

            @Override
            public void k() {
                super.k();
                m.a.a.b("Ad Load Successfully");
                // Any successful load turns ads back on, undoing the failure cutoff.
                preferences.f(App.ENABLE_ADS_KEY, true);
            }
        });
    }

    public static void showInterstitialAd() {
        // When b() is false no ad is ready, so the stored listener is told instead.
        if (interstitialAd != null && interstitialAd.b()) {
            interstitialAd.i();
        } else {
            listener.onAdUnavailable();
        }
    }

    /**
     * Same check as showInterstitialAd, but reports to the given listener instead of the stored
     * one.
     */
    public static void showInterstitialOrFallback(InterstitialListener listener2) {
        if (interstitialAd != null && interstitialAd.b()) {
            interstitialAd.i();
        } else {
            listener2.onAdUnavailable();
        }
    }
}
