/*
 * Lists colour tags as cards tinted with each tag's colour code, and opens the colour screen on
 * tap, passing the id, title and code. onCreateViewHolder inflates one layout for every row.
 * onBindViewHolder sets the card colour and title and, while clicks are not disabled, attaches the
 * tap handler.
 */
package com.lanrafen.studio.anime.wallpaper.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrafen.studio.anime.wallpaper.R;
import com.lanrafen.studio.anime.wallpaper.model.Tag;
import com.lanrafen.studio.anime.wallpaper.ui.ColorActivity;

import java.util.List;

public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {

    private List<Tag> colors;
    private Activity activity;
    /**
     * This flag is checked on every bind; while it is false, each card gets a click listener.
     */
    private Boolean clickDisabled = false;

    public ColorAdapter(List<Tag> colors, Activity activity) {
        this.colors = colors;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    @Override
    public void onBindViewHolder(ColorViewHolder holder, final int position) {
        // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException on anything else. For example, "#FF0000" gives red.
        holder.cardView.setCardBackgroundColor(Color.parseColor(colors.get(position).getCode()));
        holder.titleView.setText(colors.get(position).getTitle());
        if (!clickDisabled) {
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is captured at bind time; if the list has shrunk since, get
                    // throws and the tap is ignored.
                    try {
                        Intent color = new Intent(activity.getApplicationContext(), ColorActivity.class);
                        color.putExtra("id", colors.get(position).getId());
                        color.putExtra("title", colors.get(position).getTitle());
                        // The raw colour code string is sent along with the id and title.
                        color.putExtra("color", colors.get(position).getCode());
                        activity.startActivity(color);
                        activity.overridePendingTransition(R.anim.enter, R.anim.exit);
                    } catch (IndexOutOfBoundsException ignore) {
                    }
                }
            });
        }
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated with no parent, so the inflater does not apply the layout root's
        // own layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color, null);
        return new ColorViewHolder(view);
    }

    public class ColorViewHolder extends RecyclerView.ViewHolder {

        public CardView cardView;
        public TextView titleView;

        public ColorViewHolder(View view) {
            super(view);
            cardView = (CardView) view.findViewById(R.id.card_view_color_item_global);
            titleView = (TextView) view.findViewById(R.id.text_view_item_color_item);
        }
    }
}
