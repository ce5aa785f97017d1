/*
 * Shows comments with the author's avatar, name, time and body, and opens the author's profile
 * when a row is tapped. Each comment's content is stored Base64-encoded; onBindViewHolder decodes
 * it to UTF-8 text before display. A comment that is not enabled shows a grey hidden placeholder
 * instead. A trusted flag toggles a badge icon, and that flag, along with the user id, image and
 * name, is passed to the profile screen.
 */
package com.lanrafen.studio.anime.wallpaper.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanrafen.studio.anime.wallpaper.ImageLoader;
import com.lanrafen.studio.anime.wallpaper.R;
import com.lanrafen.studio.anime.wallpaper.model.Comment;
import com.lanrafen.studio.anime.wallpaper.ui.UserActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {

    private Activity activity;
    private List<Comment> comments = new ArrayList<>();

    public CommentAdapter(List<Comment> comments, Activity activity) {
        this.activity = activity;
        this.comments = comments;
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, final int position) {
        holder.timeView.setText(comments.get(position).getCreated());
        // Content is read as Base64; for example, "aGk=" decodes to the bytes of "hi".
        byte[] data = Base64.decode(comments.get(position).getContent(), Base64.DEFAULT);
        String text;
        try {
            // UTF-8 is a charset every Java platform must support, so the catch branch, which
            // shows the still-encoded content, runs only if that lookup fails.
            text = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            text = comments.get(position).getContent();
        }
        holder.nameView.setText(comments.get(position).getUser());
        // The avatar request is bound to the activity, and the profile drawable shows while the
        // image loads.
        ImageLoader
                .withActivity(activity)
                .load(comments.get(position).getImage())
                .placeholder(R.drawable.profile)
                .into(holder.avatar);

        // Hidden comments show a placeholder in grey. Enabled comments set the text colour back,
        // so a recycled view does not keep the grey.
        if (comments.get(position).getEnabled()) {
            holder.contentView.setText(text);
            holder.contentView.setTextColor(activity.getResources().getColor(R.color.primary_text));
        } else {
            holder.contentView.setText(activity.getResources().getString(R.string.comment_hidden));
            holder.contentView.setTextColor(activity.getResources().getColor(R.color.gray_color));
        }

        // Both branches set visibility, so a recycled row does not keep the badge of its previous
        // comment.
        if (comments.get(position).getTrusted()) {
            holder.trustedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.trustedIcon.setVisibility(View.GONE);
        }
        // Tapping anywhere on the row, not only the avatar, opens the profile. The extras are read
        // at tap time using the position from bind.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity.getApplicationContext(), UserActivity.class);
                intent.putExtra("id", comments.get(position).getUserId());
                intent.putExtra("image", comments.get(position).getImage());
                intent.putExtra("name", comments.get(position).getUser());
                intent.putExtra("trusted", comments.get(position).getTrusted());
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated without a parent, so it gets no layout params from the inflater;
        // the next line supplies them: full width, with height taken from the content.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment, null, false);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new CommentViewHolder(view);
    }

    public static class CommentViewHolder extends RecyclerView.ViewHolder {


        private final CircleImageView avatar;
        private final TextView nameView;
        private final TextView timeView;
        private final TextView contentView;
        private final ImageView trustedIcon;
        private final RelativeLayout layout;

        public CommentViewHolder(View view) {
            super(view);
            layout = (RelativeLayout) view.findViewById(R.id.relative_layout_comment_item);
            trustedIcon = (ImageView) view.findViewById(R.id.image_view_iten_comment_trusted);
            avatar = (CircleImageView) view.findViewById(R.id.image_view_comment_iten);
            nameView = (TextView) view.findViewById(R.id.text_view_name_item_comment);
            timeView = (TextView) view.findViewById(R.id.text_view_time_item_comment);
            contentView = (TextView) view.findViewById(R.id.text_view_content_item_comment);
        }
    }
}
