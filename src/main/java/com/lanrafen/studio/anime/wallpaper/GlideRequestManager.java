package com.lanrafen.studio.anime.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.k_2;
import com.bumptech.glide.o.h_2;
import com.bumptech.glide.o.m_2;

/**
 * Overrides the builder factory i so that requests come back as GlideRequestBuilder.
 */
public class GlideRequestManager extends k_2 {

    public GlideRequestManager(com.bumptech.glide.c_2 glide,
                               h_2 lifecycle,
                               m_2 treeNode,
                               Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    // Plain request options are wrapped so that the stored options are always GlideRequestOptions
    @Override
    protected void v(com.bumptech.glide.r.f_2 requestOptions) {
        if (requestOptions instanceof GlideRequestOptions)
            super.v(requestOptions);
        else
            super.v(new GlideRequestOptions().b(requestOptions));
    }

    @Override
    public <ResourceType> GlideRequestBuilder<ResourceType> i(
            Class<ResourceType> resourceClass) {
        // The casts in j, k, loadUrl and loadResourceId hold only if the superclass creates its
        // builders through this method.
        return new GlideRequestBuilder<>(b, this, resourceClass, c);
    }

    @Override
    public GlideRequestBuilder<Bitmap> j() {
        return (GlideRequestBuilder<Bitmap>) super.j();
    }

    @Override
    public GlideRequestBuilder<Drawable> k() {
        return (GlideRequestBuilder<Drawable>) super.k();
    }

    public GlideRequestBuilder<Drawable> loadUrl(String string) {
        // Not an override: exposes super.q under a descriptive name with a narrowed type.
        return (GlideRequestBuilder<Drawable>) super.q(string);
    }

    public GlideRequestBuilder<Drawable> loadResourceId(Integer resourceId) {
        return (GlideRequestBuilder<Drawable>) super.p(resourceId);
    }
}
