// Stand-in for vivchar's ViewPagerIndicator, com.github.vivchar.viewpagerindicator
// .ViewPagerIndicator (not served by any registry here): a centred row of dots, one for each page
// of a ViewPager's adapter, with the current page's dot highlighted. It follows page changes and
// the adapter's data changes.
package com.github.vivchar.viewpagerindicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class ViewPagerIndicator extends LinearLayout {

    private static final int SELECTED_COLOR = Color.WHITE;
    private static final int UNSELECTED_COLOR = 0x80FFFFFF;

    private ViewPager viewPager;
    private PagerAdapter adapter;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            selectDot(position);
        }
    };

    private final ViewPager.OnAdapterChangeListener adapterListener = (pager, oldAdapter, newAdapter) -> {
        watchAdapter(newAdapter);
        buildDots();
    };

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            buildDots();
        }
    };

    public ViewPagerIndicator(Context context) {
        super(context);
        init();
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /** Follows this pager from now on, and no longer the one given before. */
    public void setupWithViewPager(ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
            viewPager.removeOnAdapterChangeListener(adapterListener);
        }
        viewPager = pager;
        viewPager.addOnPageChangeListener(pageListener);
        viewPager.addOnAdapterChangeListener(adapterListener);
        watchAdapter(viewPager.getAdapter());
        buildDots();
    }

    private void watchAdapter(PagerAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataObserver);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
    }

    private void buildDots() {
        removeAllViews();
        int count = adapter == null ? 0 : adapter.getCount();
        float density = getResources().getDisplayMetrics().density;
        // Dots are a fixed 8 dp across with 4 dp margins on each side, and their colours come from
        // the two constants above; the attrs given to the constructor reach only LinearLayout,
        // whereas the library reads dot size, spacing and tints from layout attributes.
        int size = Math.round(8 * density);
        int margin = Math.round(4 * density);
        for (int i = 0; i < count; i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            View dotView = new View(getContext());
            dotView.setBackground(dot);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            addView(dotView, params);
        }
        selectDot(viewPager.getCurrentItem());
    }

    private void selectDot(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            View dotView = getChildAt(i);
            ((GradientDrawable) dotView.getBackground()).setColor(i == position ? SELECTED_COLOR : UNSELECTED_COLOR);
            dotView.setSelected(i == position);
        }
    }
}
