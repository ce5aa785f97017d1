/*
 * Static shortcuts that return Glide's request manager for a context, activity or fragment, typed
 * as GlideRequestManager.
 */
package com.lanrafen.studio.anime.wallpaper;

import android.app.Activity;
import android.content.Context;
import androidx.fragment.app.Fragment;
import com.bumptech.glide.Glide;

public final class ImageLoader {

    public static GlideRequestManager withContext(Context context) {
        // The cast succeeds only when Glide.with yields a GlideRequestManager.
        return (GlideRequestManager) Glide.with(context);
    }

    public static GlideRequestManager withActivity(Activity activity) {
        return (GlideRequestManager) Glide.with(activity);
    }

    public static GlideRequestManager withFragment(Fragment fragment) {
        return (GlideRequestManager) Glide.with(fragment);
    }
}
