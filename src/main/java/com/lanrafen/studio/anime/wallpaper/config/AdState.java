package com.lanrafen.studio.anime.wallpaper.config;

/**
 * Ad state shared by every screen for the life of the process.
 */
public class AdState {

    /** Wallpapers opened since the last interstitial; WallpaperFeedAdapter shows one at the fourth. */
    public static int clickCount = 0;
}
