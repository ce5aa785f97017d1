/*
 * Backs a list widget of users. Count, item and id come straight from the list. getView reuses the
 * recycled view when one is given and fills in its avatar and name from the user at that position.
 * It also sets a listener that opens that user's profile with their id, image, name and trusted
 * flag.
 */
package com.lanrafen.studio.anime.wallpaper.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrafen.studio.anime.wallpaper.ImageLoader;
import com.lanrafen.studio.anime.wallpaper.R;
import com.lanrafen.studio.anime.wallpaper.model.Uploader;
import com.lanrafen.studio.anime.wallpaper.ui.UserActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * Rows of the followers and followings dialogs: avatar and name; tapping a row opens that
 * user's profile.
 */
public class UserRowAdapter extends BaseAdapter {

    /**
     * The list is held by reference, not copied, and getCount reads its size on every call.
     */
    private List<Uploader> users;
    private Activity activity;

    public UserRowAdapter(List<Uploader> users, Activity activity) {
        this.users = users;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the user's id rather than the position, so it stays with the user if the
        // list is reordered.
        return users.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A layout is inflated only when no recycled view is given. A recycled view has its name,
        // avatar and listener all set again below, so it keeps nothing of the previous user.
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.item_user_row, parent, false);
        }
        CircleImageView avatar = (CircleImageView) view.findViewById(R.id.image_view_item_user_row);
        TextView nameView = (TextView) view.findViewById(R.id.text_view_item_user_row_name);

        final Uploader user = users.get(position);
        nameView.setText(user.getName());
        // The same drawable serves as placeholder and error image, so a missing or failed avatar
        // shows the default profile picture.
        ImageLoader
                .withActivity(activity)
                .load(user.getImage())
                .placeholder(R.drawable.profile)
                .error(R.drawable.profile)
                .into(avatar);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent is built on the application context, but the launch goes through the
                // activity. Calling overridePendingTransition right after startActivity sets that
                // launch's animation.
                Intent intent = new Intent(activity.getApplicationContext(), UserActivity.class);
                intent.putExtra("id", user.getId());
                intent.putExtra("image", user.getImage());
                intent.putExtra("name", user.getName());
                // These four keys are what the opened screen receives; renaming one changes which
                // extra it gets.
                intent.putExtra("trusted", user.getTrusted());
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });
        return view;
    }
}
