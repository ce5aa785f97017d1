package com.lanrafen.studio.anime.wallpaper.model;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Span sizes for a wallpaper grid with a native ad after every adInterval wallpapers: each ad
 * position, (position + 1) % (adInterval + 1) == 0, takes the full row (4 spans on tablets, 2 on
 * phones); every other position takes one span.
 */
public class WallpaperSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    private final boolean isTablet;
    private final int adInterval;

    public WallpaperSpanSizeLookup(boolean isTablet, int adInterval) {
        this.isTablet = isTablet;
        this.adInterval = adInterval;
    }

    @Override
    public int getSpanSize(int position) {
        if ((position + 1) % (adInterval + 1) == 0) {
            return isTablet ? 4 : 2;
        }
        return 1;
    }
}
