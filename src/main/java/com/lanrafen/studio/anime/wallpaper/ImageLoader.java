package com.lanrafen.studio.anime.wallpaper;

import android.app.Activity;
import android.content.Context;

/**
 * The casts hold only if Glide is set up to create GlideRequestManager; otherwise they throw
 * ClassCastException.
 */
public final class ImageLoader {

    public static GlideRequestManager withContext(Context context) {
        return (GlideRequestManager) com.bumptech.glide.c_2.u(context);
    }

    public static GlideRequestManager withActivity(Activity activity) {
        return (GlideRequestManager) com.bumptech.glide.c_2.t(activity);
    }

    public static GlideRequestManager withFragment(androidx.fragment.app.d_2 fragment) {
        return (GlideRequestManager) com.bumptech.glide.c_2.v(fragment);
    }
}
