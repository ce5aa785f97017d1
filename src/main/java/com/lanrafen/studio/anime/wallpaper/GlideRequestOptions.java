package com.lanrafen.studio.anime.wallpaper;

import android.graphics.Bitmap;

import com.bumptech.glide.g_2;
import com.bumptech.glide.load.h_2;
import com.bumptech.glide.load.m_2;
import com.bumptech.glide.load.o.j_2;
import com.bumptech.glide.load.q.d.l_2;

/**
 * Every override only narrows the return type to GlideRequestOptions so chained calls keep this
 * type; the behavior is the superclass's.
 */
public final class GlideRequestOptions extends com.bumptech.glide.r.f_2 implements Cloneable {

    @Override
    public GlideRequestOptions clone() {
        // The cast holds only if the superclass clone keeps the runtime class.
        return (GlideRequestOptions) super.clone();
    }

    /**
     * Each cast assumes the superclass returns this instance or one of the same class; otherwise
     * it throws ClassCastException.
     */
    @Override
    public GlideRequestOptions f(Class<?> resourceClass) {
        return (GlideRequestOptions) super.f(resourceClass);
    }

    @Override
    public GlideRequestOptions g(j_2 diskCacheStrategy) {
        return (GlideRequestOptions) super.g(diskCacheStrategy);
    }

    @Override
    public GlideRequestOptions m(l_2 downsampleStrategy) {
        return (GlideRequestOptions) super.m(downsampleStrategy);
    }

    @Override
    public GlideRequestOptions p(int resourceId) {
        return (GlideRequestOptions) super.p(resourceId);
    }

    @Override
    public GlideRequestOptions Z() {
        // Unlike the other overrides, this one returns this directly and discards the superclass
        // result instead of casting it.
        super.Z();
        return this;
    }

    @Override
    public GlideRequestOptions a0() {
        return (GlideRequestOptions) super.a0();
    }

    @Override
    public GlideRequestOptions b0() {
        return (GlideRequestOptions) super.b0();
    }

    @Override
    public GlideRequestOptions c0() {
        return (GlideRequestOptions) super.c0();
    }

    @Override
    public GlideRequestOptions f0(int width, int height) {
        return (GlideRequestOptions) super.f0(width, height);
    }

    @Override
    public GlideRequestOptions h0(int resourceId) {
        return (GlideRequestOptions) super.h0(resourceId);
    }

    @Override
    public GlideRequestOptions i0(g_2 priority) {
        return (GlideRequestOptions) super.i0(priority);
    }

    @Override
    public <Y> GlideRequestOptions m0(h_2<Y> option, Y value) {
        return (GlideRequestOptions) super.m0(option, value);
    }

    @Override
    public GlideRequestOptions n0(com.bumptech.glide.load.g_2 key) {
        return (GlideRequestOptions) super.n0(key);
    }

    @Override
    public GlideRequestOptions o0(float multiplier) {
        return (GlideRequestOptions) super.o0(multiplier);
    }

    @Override
    public GlideRequestOptions p0(boolean flag) {
        return (GlideRequestOptions) super.p0(flag);
    }

    @Override
    public GlideRequestOptions q0(m_2<Bitmap> transformation) {
        return (GlideRequestOptions) super.q0(transformation);
    }

    @Override
    public GlideRequestOptions u0(boolean flag) {
        return (GlideRequestOptions) super.u0(flag);
    }

    @Override
    public GlideRequestOptions b(com.bumptech.glide.r.a<?> options) {
        return (GlideRequestOptions) super.b(options);
    }

    @Override
    public GlideRequestOptions c() {
        return (GlideRequestOptions) super.c();
    }
}
