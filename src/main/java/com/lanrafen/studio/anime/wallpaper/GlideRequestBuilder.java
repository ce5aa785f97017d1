package com.lanrafen.studio.anime.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.g_2;
import com.bumptech.glide.j_2;
import com.bumptech.glide.k_2;
import com.bumptech.glide.load.h_2;
import com.bumptech.glide.load.m_2;
import com.bumptech.glide.load.q.d.l_2;

/**
 * The overrides narrow return types so chained calls keep GlideRequestBuilder; the behavior stays
 * the superclass's.
 */
public class GlideRequestBuilder<TranscodeType> extends j_2<TranscodeType> implements Cloneable {

    /**
     * Package-private; GlideRequestManager.i creates builders by passing its inherited b and c
     * fields.
     */
    GlideRequestBuilder(com.bumptech.glide.c_2 glide, k_2 requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> v0(com.bumptech.glide.r.e_2<TranscodeType> listener) {
        // The superclass result is ignored and this is returned, so chaining stays on this
        // builder.
        super.v0(listener);
        return this;
    }

    @Override
    public GlideRequestBuilder<TranscodeType> b(com.bumptech.glide.r.a<?> options) {
        // Each cast assumes the superclass returns this builder or one of the same class;
        // otherwise it throws ClassCastException.
        return (GlideRequestBuilder) super.b(options);
    }

    /**
     * Not an override: exposes super.d() under a readable name with this builder's type.
     */
    public GlideRequestBuilder<TranscodeType> applyBaseOption() {
        return (GlideRequestBuilder) super.d();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> clone() {
        // The cast holds only if the superclass clone keeps the runtime class.
        return (GlideRequestBuilder) super.clone();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> f(Class<?> resourceClass) {
        return (GlideRequestBuilder) super.f(resourceClass);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> g(com.bumptech.glide.load.o.j_2 diskCacheStrategy) {
        return (GlideRequestBuilder) super.g(diskCacheStrategy);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> m(l_2 downsampleStrategy) {
        return (GlideRequestBuilder) super.m(downsampleStrategy);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> p(int resourceId) {
        return (GlideRequestBuilder) super.p(resourceId);
    }

    public GlideRequestBuilder<TranscodeType> setRequestListener(com.bumptech.glide.r.e_2<TranscodeType> listener) {
        // Not an override: exposes super.I0 with this builder's return type.
        return (GlideRequestBuilder) super.I0(listener);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> J0(Integer resourceId) {
        return (GlideRequestBuilder) super.J0(resourceId);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> K0(Object model) {
        // Returns this rather than the superclass result, like v0 and L0.
        super.K0(model);
        return this;
    }

    @Override
    public GlideRequestBuilder<TranscodeType> L0(String string) {
        super.L0(string);
        return this;
    }

    @Override
    public GlideRequestBuilder<TranscodeType> a0() {
        return (GlideRequestBuilder) super.a0();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> b0() {
        return (GlideRequestBuilder) super.b0();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> c0() {
        return (GlideRequestBuilder) super.c0();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> f0(int width, int height) {
        return (GlideRequestBuilder) super.f0(width, height);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> h0(int resourceId) {
        return (GlideRequestBuilder) super.h0(resourceId);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> i0(g_2 priority) {
        return (GlideRequestBuilder) super.i0(priority);
    }

    @Override
    public <Y> GlideRequestBuilder<TranscodeType> m0(h_2<Y> option, Y value) {
        return (GlideRequestBuilder) super.m0(option, value);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> n0(com.bumptech.glide.load.g_2 key) {
        return (GlideRequestBuilder) super.n0(key);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> o0(float multiplier) {
        return (GlideRequestBuilder) super.o0(multiplier);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> p0(boolean flag) {
        return (GlideRequestBuilder) super.p0(flag);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> q0(m_2<Bitmap> transformation) {
        return (GlideRequestBuilder) super.q0(transformation);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> u0(boolean flag) {
        return (GlideRequestBuilder) super.u0(flag);
    }

}
