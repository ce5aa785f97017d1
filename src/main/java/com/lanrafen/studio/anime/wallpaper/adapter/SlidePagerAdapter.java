/*
 * Supplies ViewPager pages whose layout is chosen by an integer type per slide, with one layout
 * for each of the types 1 to 4. instantiateItem inflates a page and adds it to the container, and
 * destroyItem removes it. The page view itself serves as the key object, which isViewFromObject
 * checks by identity.
 */
package com.lanrafen.studio.anime.wallpaper.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.lanrafen.studio.anime.wallpaper.R;

import java.util.ArrayList;
import java.util.List;

public class SlidePagerAdapter extends PagerAdapter {

    private List<Integer> slideTypes = new ArrayList<>();
    private Context context;

    public SlidePagerAdapter(Context context, List<Integer> slideTypes) {
        this.slideTypes = slideTypes;
        this.context = context;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return slideTypes.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object item) {
        // POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged, so a
        // changed type list is picked up.
        return POSITION_NONE;
    }

    @Override
    public float getPageWidth(int position) {
        // Each page fills the full width of the pager.
        return 1f;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Types outside 1 to 4 fall back to the first slide layout; for example, type 7 shows
        // slide 1. A known type replaces this view below.
        View view = inflater.inflate(R.layout.item_slide_1, container, false);

        switch (slideTypes.get(position)) {
        case 1:
            view = inflater.inflate(R.layout.item_slide_1, container, false);
            break;
        case 2:
            view = inflater.inflate(R.layout.item_slide_2, container, false);
            break;
        case 3:
            view = inflater.inflate(R.layout.item_slide_3, container, false);
            break;
        case 4:
            view = inflater.inflate(R.layout.item_slide_4, container, false);
            break;
        }
        container.addView(view);
        return view;
    }

    @Override
    public Parcelable saveState() {
        // No pager state is saved.
        return null;
    }
}
