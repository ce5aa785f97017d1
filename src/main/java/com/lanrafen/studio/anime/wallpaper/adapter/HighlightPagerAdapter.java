/*
 * Creates slide pages on demand for a ViewPager. instantiateItem inflates a page, fills in its
 * title and image, attaches a tap handler and adds the view to the container. The view itself is
 * returned as the page's key. isViewFromObject matches views against that key by identity, and
 * destroyItem removes the view by it, so these three methods must agree on using the view as the
 * key.
 */
package com.lanrafen.studio.anime.wallpaper.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.lanrafen.studio.anime.wallpaper.ImageLoader;
import com.lanrafen.studio.anime.wallpaper.R;
import com.lanrafen.studio.anime.wallpaper.model.Highlight;
import com.lanrafen.studio.anime.wallpaper.ui.CategoryActivity;
import com.lanrafen.studio.anime.wallpaper.ui.SectionActivity;

import java.util.List;

/**
 * One page per highlight, showing its image and title. Tapping a page opens the category or the
 * section the highlight names; a highlight of any other type opens nothing.
 */
public class HighlightPagerAdapter extends PagerAdapter {

    /**
     * The list is held by reference, not copied, and getCount reads its size on every call. A
     * change to the list must be followed by notifyDataSetChanged before the pager will show it.
     */
    private List<Highlight> slides;
    private Activity activity;

    public HighlightPagerAdapter(Activity activity, List<Highlight> slides) {
        this.activity = activity;
        this.slides = slides;
    }

    @Override
    public int getCount() {
        return slides.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated view itself as the page object, so comparing by
        // identity is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final Highlight slide = slides.get(position);
        // The container is passed for layout params but the view is not attached yet, because
        // addView below attaches it.
        View view = LayoutInflater.from(activity).inflate(R.layout.item_highlight, container, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.image_view_item_highlight);
        TextView titleView = (TextView) view.findViewById(R.id.text_view_item_highlight_title);

        titleView.setText(slide.getTitle());
        ImageLoader
                .withActivity(activity)
                .load(slide.getImage())
                .placeholder(R.drawable.placeholder)
                .into(imageView);

        // The listener captures the final slide, so each page opens the highlight it was built
        // for, whatever page is current.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // Both checks are exact and case-sensitive. Calling equals on the constant means a
                // null type falls through to the return, so the tap does nothing.
                if ("category".equals(slide.getType())) {
                    intent = new Intent(activity, CategoryActivity.class);
                } else if ("section".equals(slide.getType())) {
                    intent = new Intent(activity, SectionActivity.class);
                } else {
                    return;
                }
                // Both screens read the same three extras; "id" is the category's or section's id.
                intent.putExtra("id", slide.getTarget());
                intent.putExtra("title", slide.getTitle());
                intent.putExtra("image", slide.getImage());
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });

        // Without this the page would never appear. destroyItem's removeView undoes it when the
        // pager drops the page.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
