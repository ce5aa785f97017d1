/*
 * Shows colour tags as checkable rows, each tinted with its colour code, in single-select or
 * multi-select mode. The adapter copies the tags into its own list and keeps selection in each
 * Tag's selected flag. It registers itself as every row holder's listener, so a change from a row
 * reaches onColorSelected first. In single mode that method clears every other flag and rebinds
 * all rows before forwarding the tag to the outer listener; getSelectedColors reads the flags
 * back.
 */
package com.lanrafen.studio.anime.wallpaper.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lanrafen.studio.anime.wallpaper.R;
import com.lanrafen.studio.anime.wallpaper.model.Tag;

import java.util.ArrayList;
import java.util.List;

public class SelectableColorAdapter extends RecyclerView.Adapter implements SelectableColorViewHolder.Listener {

    SelectableColorViewHolder.Listener listener;
    private boolean multiSelect = false;
    Activity activity;

    private final List<Tag> colors;


    public SelectableColorAdapter(SelectableColorViewHolder.Listener listener, List<Tag> colors, boolean multiSelect, Activity activity) {
        this.listener = listener;
        this.multiSelect = multiSelect;
        this.activity = activity;
        // Only the list is copied; the Tag objects are shared with the caller, and so are their
        // selection flags.
        this.colors = new ArrayList<>();
        for (Tag color : colors) {
            this.colors.add(color);
        }
    }

    @Override
    public int getItemCount() {
        return this.colors.size();
    }

    @Override
    public int getItemViewType(final int position) {
        // This only reflects the mode; onCreateViewHolder inflates the same layout for both
        // values.
        if (multiSelect) {
            return 2;
        }
        return 1;
    }

    @Override
    public SelectableColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // This reuses the category selection row layout, which therefore must also contain the
        // card view the holder tints.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_select, parent, false);
        return new SelectableColorViewHolder(itemView, this);
    }


    @Override
    public void onColorSelected(Tag item) {
        // Matching uses Tag.equals. For example, with red selected, choosing blue clears red, blue
        // keeps its flag, and the full rebind redraws both rows.
        if (!multiSelect) {
            // Single selection: clear every other selected color
            for (Tag current : colors) {
                if (!current.equals(item) && current.isSelected()) {
                    current.setSelected(false);
                } else if (current.equals(item) && item.isSelected()) {
                    current.setSelected(true);
                }
            }
            notifyDataSetChanged();
        }

        // Forwarded in both modes, once the flags are settled.
        listener.onColorSelected(item);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final SelectableColorViewHolder rowHolder = (SelectableColorViewHolder) holder;
        final Tag item = colors.get(position);
        String name = item.getTitle();
        rowHolder.titleView.setText(name);
        // Color.parseColor throws IllegalArgumentException for a code not in a form such as
        // "#RRGGBB".
        rowHolder.cardView.setCardBackgroundColor(Color.parseColor(colors.get(position).getCode()));

        TypedValue value;
        // Picks the theme's checkbox indicator for multi-select mode and its radio-button
        // indicator for single-select mode.
        if (multiSelect) {
            value = new TypedValue();
            rowHolder.checkView.getContext().getTheme().resolveAttribute(android.R.attr.listChoiceIndicatorMultiple, value, true);
        } else {
            value = new TypedValue();
            rowHolder.checkView.getContext().getTheme().resolveAttribute(android.R.attr.listChoiceIndicatorSingle, value, true);
        }

        rowHolder.checkView.setCheckMarkDrawable(value.resourceId);

        // Sets the holder's tag before its checked state, so the row matches the bound Tag.
        rowHolder.item = item;
        rowHolder.setChecked(item.isSelected());
    }

    /**
     * Returns a fresh list of the tags whose flag is set, in list order.
     */
    public List<Tag> getSelectedColors() {
        List<Tag> selectedItems = new ArrayList<>();
        for (Tag item : colors) {
            if (item.isSelected()) {
                selectedItems.add(item);
            }
        }
        return selectedItems;
    }

}
