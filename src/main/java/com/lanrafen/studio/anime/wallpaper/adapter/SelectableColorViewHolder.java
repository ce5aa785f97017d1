package com.lanrafen.studio.anime.wallpaper.adapter;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrafen.studio.anime.wallpaper.R;
import com.lanrafen.studio.anime.wallpaper.model.Tag;

/**
 * A row of SelectableColorAdapter, on the same layout as the category rows plus a card tinted
 * with the colour. A tap flips the bound colour's selected flag, shows it, and tells the
 * listener.
 */
public class SelectableColorViewHolder extends RecyclerView.ViewHolder {

    public interface Listener {
        void onColorSelected(Tag item);
    }

    TextView titleView;
    CheckedTextView checkView;
    CardView cardView;
    Tag item;

    public SelectableColorViewHolder(View itemView, final Listener listener) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.text_view_item_category_select_title);
        checkView = (CheckedTextView) itemView.findViewById(R.id.checked_text_view_item_category_select);
        cardView = (CardView) itemView.findViewById(R.id.card_view_item_category_select);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.setSelected(!item.isSelected());
                setChecked(item.isSelected());
                listener.onColorSelected(item);
            }
        });
    }

    public void setChecked(boolean checked) {
        checkView.setChecked(checked);
    }
}
