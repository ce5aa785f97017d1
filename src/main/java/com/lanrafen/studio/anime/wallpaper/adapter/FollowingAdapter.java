/*
 * Lists followed users as round avatars with labels; tapping an avatar opens that user's profile
 * with their id, image and name. Avatar loading picks the user's image when its string is not
 * empty, and the bundled profile drawable otherwise. It then applies the same error and
 * placeholder drawables to either request.
 */
package com.lanrafen.studio.anime.wallpaper.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanrafen.studio.anime.wallpaper.ImageLoader;
import com.lanrafen.studio.anime.wallpaper.R;
import com.lanrafen.studio.anime.wallpaper.model.Uploader;
import com.lanrafen.studio.anime.wallpaper.ui.UserActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class FollowingAdapter extends RecyclerView.Adapter<FollowingAdapter.FollowingViewHolder> {

    private List<Uploader> users;
    private Activity activity;

    public FollowingAdapter(List<Uploader> users, Activity activity) {
        this.users = users;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public void onBindViewHolder(FollowingViewHolder holder, final int position) {

        (!users.get(position).getImage().isEmpty() ? ImageLoader
                .withActivity(activity)
                .load(users.get(position).getImage()) :
                ImageLoader
                        .withActivity(activity)
                        .load(R.drawable.profile))
                .error(R.drawable.profile)
                .placeholder(R.drawable.profile)
                .into(holder.avatar);

        // The row shows getLabel, while the tap passes getName to the profile screen, so the two
        // can differ.
        holder.nameView.setText(users.get(position).getLabel());

        // Only the avatar is clickable, not the name text.
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent user = new Intent(activity.getApplicationContext(), UserActivity.class);
                user.putExtra("id", users.get(position).getId());
                user.putExtra("image", users.get(position).getImage());
                user.putExtra("name", users.get(position).getName());
                activity.startActivity(user);
                activity.overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });
    }

    @Override
    public FollowingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated with no parent, so the layout root's own layout params are not
        // applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_following, null);
        return new FollowingViewHolder(view);
    }

    public class FollowingViewHolder extends RecyclerView.ViewHolder {

        private final CircleImageView avatar;
        private final TextView nameView;

        public FollowingViewHolder(View view) {
            super(view);
            avatar = (CircleImageView) view.findViewById(R.id.image_view_follow_iten);
            nameView = (TextView) view.findViewById(R.id.text_view_follow_itme_label);
        }
    }
}
