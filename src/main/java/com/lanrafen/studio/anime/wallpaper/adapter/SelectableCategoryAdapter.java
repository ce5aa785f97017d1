/*
 * Shows categories as checkable rows in single-select or multi-select mode, and reports each
 * selection change to an outer listener. The adapter copies the given categories into its own list
 * and keeps selection in each Category's selected flag. It passes itself to every row holder as
 * the listener, so a change from a row reaches onCategorySelected here first. In single mode that
 * method clears the flag on every other item and rebinds all rows, then forwards the item;
 * getSelectedItems reads the flags back.
 */
package com.lanrafen.studio.anime.wallpaper.adapter;

import android.app.Activity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lanrafen.studio.anime.wallpaper.R;
import com.lanrafen.studio.anime.wallpaper.model.Category;

import java.util.ArrayList;
import java.util.List;

public class SelectableCategoryAdapter extends RecyclerView.Adapter implements SelectableCategoryViewHolder.Listener {

    SelectableCategoryViewHolder.Listener listener;
    private boolean multiSelect = false;
    Activity activity;

    private final List<Category> items;

    public SelectableCategoryAdapter(SelectableCategoryViewHolder.Listener listener , List<Category> categories, boolean multiSelect, Activity activity) {
        this.listener = listener;
        this.multiSelect = multiSelect;
        this.activity = activity;
        // Only the list is copied; the Category objects are shared, so selection flags changed
        // here are also visible to the caller's objects.
        items = new ArrayList<>();
        for (Category category : categories) {
            items.add(category);
        }
    }


    @Override
    public int getItemViewType(final int position) {
        // The type only reflects the mode; onCreateViewHolder ignores it and inflates the same
        // layout either way.
        if (multiSelect) {
            return 2;
        }
        return 1;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final SelectableCategoryViewHolder rowHolder = (SelectableCategoryViewHolder) holder;
        final Category item = items.get(position);
        String name = item.getTitle();
        rowHolder.titleView.setText(name);

        TypedValue value;
        // Resolves the platform's checkbox or radio-button indicator from the current theme, so
        // the check mark follows the active theme.
        if (multiSelect) {
            value = new TypedValue();
            rowHolder.checkView.getContext().getTheme().resolveAttribute(android.R.attr.listChoiceIndicatorMultiple, value, true);
        } else {
            value = new TypedValue();
            rowHolder.checkView.getContext().getTheme().resolveAttribute(android.R.attr.listChoiceIndicatorSingle, value, true);
        }

        rowHolder.checkView.setCheckMarkDrawable(value.resourceId);

        // The holder's item field is set before setChecked, so the row refers to the Category it
        // now shows.
        rowHolder.item = item;
        rowHolder.setChecked(item.isSelected());
    }

    @Override
    public void onCategorySelected(Category item) {
        // Single mode finds the item through Category.equals. For example, with A selected,
        // choosing B clears A's flag, B keeps the flag already set on it, and notifyDataSetChanged
        // redraws A unchecked.
        if (!multiSelect) {
            // Single selection: clear every other selected item
            for (Category current : items) {
                if (!current.equals(item) && current.isSelected()) {
                    current.setSelected(false);
                } else if (current.equals(item) && item.isSelected()) {
                    current.setSelected(true);
                }
            }
            notifyDataSetChanged();
        }

        // The outer listener is called in both modes, after the flags have been updated.
        listener.onCategorySelected(item);
    }


    /**
     * Builds a new list on each call from the current flags. For example, flags true, false, true
     * return the first and third items.
     */
    public List<Category> getSelectedItems() {
        List<Category> selectedItems = new ArrayList<>();
        for (Category item : items) {
            if (item.isSelected()) {
                selectedItems.add(item);
            }
        }
        return selectedItems;
    }

    @Override
    public SelectableCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_select, parent, false);
        return new SelectableCategoryViewHolder(itemView, this);
    }
}
