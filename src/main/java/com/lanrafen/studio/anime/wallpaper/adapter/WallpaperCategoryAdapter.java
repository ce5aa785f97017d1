/*
 * Lists categories as plain titled cards and opens the category screen for the tapped card,
 * passing its id and title.
 */
package com.lanrafen.studio.anime.wallpaper.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrafen.studio.anime.wallpaper.R;
import com.lanrafen.studio.anime.wallpaper.model.Category;
import com.lanrafen.studio.anime.wallpaper.ui.CategoryActivity;

import java.util.List;

public class WallpaperCategoryAdapter extends RecyclerView.Adapter<WallpaperCategoryAdapter.CategoryViewHolder> {

    private List<Category> items;
    private Activity activity;

    public WallpaperCategoryAdapter(List<Category> items, Activity activity) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, final int position) {
        holder.titleView.setText(items.get(position).getTitle());
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is read at tap time using the position captured at bind.
                Intent category = new Intent(activity.getApplicationContext(), CategoryActivity.class);
                category.putExtra("id", items.get(position).getId());
                category.putExtra("title", items.get(position).getTitle());
                activity.startActivity(category);
                activity.overridePendingTransition(R.anim.enter, R.anim.exit);

            }
        });
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        // The view is inflated with no parent, so the layout root's own layout params are not
        // applied.
        view = inflater.inflate(R.layout.item_category_wallpaper, null);
        return new CategoryViewHolder(view);
    }

    /**
     * A non-static inner class, so each holder keeps a reference to its adapter.
     */
    public class CategoryViewHolder extends RecyclerView.ViewHolder {

        public CardView cardView;
        public TextView titleView;

        public CategoryViewHolder(View view) {
            super(view);
            cardView = (CardView) view.findViewById(R.id.card_view_category_item_global);
            titleView = (TextView) view.findViewById(R.id.text_view_item_category_item);
        }
    }
}
