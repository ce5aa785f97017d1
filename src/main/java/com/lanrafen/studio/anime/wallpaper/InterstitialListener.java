/*
 * Callbacks for when a shown interstitial closes or none is loaded.
 */
package com.lanrafen.studio.anime.wallpaper;

public interface InterstitialListener {
    void onAdDismissed();
    void onAdUnavailable();
}
