package com.lanrafen.studio.anime.wallpaper;

import android.app.Activity;
import android.content.Context;

/**
 * The casts hold only if Glide is set up to create GlideRequestManager; otherwise they throw
 * ClassCastException.
 */
public final class ImageLoader {

    public static GlideRequestManager withContext(Context context) {
        return (GlideRequestManager) com.bumptech.glide.Glide.with(context);
    }

    public static GlideRequestManager withActivity(Activity activity) {
        return (GlideRequestManager) com.bumptech.glide.Glide.with(activity);
    }

    public static GlideRequestManager withFragment(androidx.fragment.app.Fragment fragment) {
        return (GlideRequestManager) com.bumptech.glide.Glide.with(fragment);
    }
}
