package com.lanrafen.studio.anime.wallpaper.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The home screen's highlight pager. Its pages carry their own click listeners (see
 * HighlightPagerAdapter): a tap that does not become a swipe is left to the page under it, while a
 * drag pages as in any ViewPager.
 */
public class ClickableViewPager extends ViewPager {

    public ClickableViewPager(Context context) {
        super(context);
    }

    public ClickableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
