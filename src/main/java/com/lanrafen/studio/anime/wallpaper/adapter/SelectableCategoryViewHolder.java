/*
 * Holds one selectable category row. The constructor looks up the title and check views and
 * installs a click handler. The handler flips the bound item's flag, copies the new state onto the
 * check view, and then tells the listener.
 */
package com.lanrafen.studio.anime.wallpaper.adapter;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanrafen.studio.anime.wallpaper.R;
import com.lanrafen.studio.anime.wallpaper.model.Category;

/**
 * A row of SelectableCategoryAdapter. A tap flips the bound category's selected flag, shows it,
 * and tells the listener.
 */
public class SelectableCategoryViewHolder extends RecyclerView.ViewHolder {

    public interface Listener {
        void onCategorySelected(Category item);
    }

    TextView titleView;
    CheckedTextView checkView;
    /**
     * This field is package-private and assigned from outside the holder. It must be non-null
     * before the row is tapped, because the click handler dereferences it.
     */
    Category item;

    public SelectableCategoryViewHolder(View itemView, final Listener listener) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.text_view_item_category_select_title);
        checkView = (CheckedTextView) itemView.findViewById(R.id.checked_text_view_item_category_select);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped first, so the listener gets the item in its new state. An
                // unselected item becomes selected, the box is checked, and onCategorySelected
                // receives the item with isSelected true.
                item.setSelected(!item.isSelected());
                setChecked(item.isSelected());
                listener.onCategorySelected(item);
            }
        });
    }

    public void setChecked(boolean checked) {
        checkView.setChecked(checked);
    }
}
