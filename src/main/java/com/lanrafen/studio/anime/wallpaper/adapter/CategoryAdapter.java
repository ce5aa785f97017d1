/*
 * Shows categories in a RecyclerView using one of two card layouts per item, and opens the
 * category screen when a card is tapped. getItemViewType passes each item's own view type to
 * onCreateViewHolder, which inflates the full layout for type 1 or the mini layout for type 2.
 * onBindViewHolder then sets the title in a font loaded from the assets and loads the image
 * through ImageLoader. The tap handler reads the list again at tap time using the bound position,
 * so the list handed to the constructor is read live rather than copied.
 */
package com.lanrafen.studio.anime.wallpaper.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrafen.studio.anime.wallpaper.ImageLoader;
import com.lanrafen.studio.anime.wallpaper.R;
import com.lanrafen.studio.anime.wallpaper.model.Category;
import com.lanrafen.studio.anime.wallpaper.ui.CategoryActivity;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Category> items;
    private Activity activity;

    public CategoryAdapter(List<Category> items, Activity activity) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // onCreateViewHolder switches on this value, so items should only report 1 or 2.
        return items.get(position).getViewType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        CategoryViewHolder viewHolder = (CategoryViewHolder) holder;

        // The typeface is built from the asset file on every bind, and the file name must match an
        // asset shipped with the app.
        Typeface titleFont = Typeface.createFromAsset(activity.getAssets(), "Pattaya-Regular.ttf");

        viewHolder.titleView.setTypeface(titleFont);

        viewHolder.getTitleView().setText(items.get(position).getTitle());
        // The application context is used, so the image request is not tied to this activity.
        ImageLoader
                .withContext(activity.getApplicationContext())
                .load(items.get(position).getImage())
                .into(viewHolder.imageView);

        viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured at bind time. If the list has shrunk since then, get
                // throws IndexOutOfBoundsException and the tap is dropped instead of crashing; for
                // example, a row bound at position 5 in a list cut to 3 items does nothing.
                try {
                    // The id and title extras are what the category screen receives.
                    Intent category = new Intent(activity.getApplicationContext(), CategoryActivity.class);
                    category.putExtra("id", items.get(position).getId());
                    category.putExtra("title", items.get(position).getTitle());
                    activity.startActivity(category);
                    // This must follow startActivity, so the enter and exit animations replace the
                    // default transition.
                    activity.overridePendingTransition(R.anim.enter, R.anim.exit);
                }catch (IndexOutOfBoundsException ignore){}
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder stays null for any view type other than 1 or 2.
        CategoryViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        switch (viewType) {
        case 1:
            view = inflater.inflate(R.layout.item_category, parent, false);
            holder = new CategoryViewHolder(view);
            break;
        case 2:
            view = inflater.inflate(R.layout.item_category_mini, parent, false);
            holder = new CategoryViewHolder(view);
            break;
        }
        return holder;
    }

    /**
     * Caches the card, title and image views of one row, looked up by id once when the row is
     * created. Both category layouts must contain all three ids.
     */
    public static class CategoryViewHolder extends RecyclerView.ViewHolder {

        private CardView cardView;
        private TextView titleView;
        private final ImageView imageView;

        public CategoryViewHolder(View view){
            super(view);
            cardView = (CardView) view.findViewById(R.id.card_view_item_category);
            titleView = (TextView) view.findViewById(R.id.text_view_item_category_title);
            imageView = (ImageView) view.findViewById(R.id.image_view_item_section_image);
        }

        public TextView getTitleView() {
            return titleView;
        }
    }
}
