/*
 * Final RequestOptions subclass whose chain methods return GlideRequestOptions, so option chains
 * keep the subclass type. GlideRequestManager.setRequestOptions wraps plain RequestOptions into
 * one through apply, so the options it stores are of this class. Each override delegates to the
 * superclass and casts, which holds while the superclass returns this object or a clone of it.
 */
package com.lanrafen.studio.anime.wallpaper;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public final class GlideRequestOptions extends RequestOptions implements Cloneable {

    @Override
    public GlideRequestOptions clone() {
        // Object.clone keeps the runtime class, so the copy is a GlideRequestOptions.
        return (GlideRequestOptions) super.clone();
    }

    @Override
    public GlideRequestOptions decode(Class<?> resourceClass) {
        return (GlideRequestOptions) super.decode(resourceClass);
    }

    @Override
    public GlideRequestOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        // Chooses which forms of the resource Glide may keep on disk for requests using these
        // options.
        return (GlideRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public GlideRequestOptions downsample(DownsampleStrategy downsampleStrategy) {
        return (GlideRequestOptions) super.downsample(downsampleStrategy);
    }

    @Override
    public GlideRequestOptions error(int resourceId) {
        return (GlideRequestOptions) super.error(resourceId);
    }

    @Override
    public GlideRequestOptions lock() {
        // The superclass result is ignored and this object is returned, keeping the subclass type.
        super.lock();
        return this;
    }

    @Override
    public GlideRequestOptions optionalCenterCrop() {
        return (GlideRequestOptions) super.optionalCenterCrop();
    }

    @Override
    public GlideRequestOptions optionalCenterInside() {
        return (GlideRequestOptions) super.optionalCenterInside();
    }

    @Override
    public GlideRequestOptions optionalFitCenter() {
        return (GlideRequestOptions) super.optionalFitCenter();
    }

    @Override
    public GlideRequestOptions override(int width, int height) {
        // Both sizes in pixels, e.g. override(200, 200) loads a 200 x 200 target whatever the
        // view's size.
        return (GlideRequestOptions) super.override(width, height);
    }

    @Override
    public GlideRequestOptions placeholder(int resourceId) {
        return (GlideRequestOptions) super.placeholder(resourceId);
    }

    @Override
    public GlideRequestOptions priority(Priority priority) {
        return (GlideRequestOptions) super.priority(priority);
    }

    @Override
    public <Y> GlideRequestOptions set(Option<Y> option, Y value) {
        return (GlideRequestOptions) super.set(option, value);
    }

    @Override
    public GlideRequestOptions signature(Key key) {
        return (GlideRequestOptions) super.signature(key);
    }

    @Override
    public GlideRequestOptions sizeMultiplier(float multiplier) {
        // Scales the target size, e.g. 0.25 turns 800 x 600 into 200 x 150.
        return (GlideRequestOptions) super.sizeMultiplier(multiplier);
    }

    @Override
    public GlideRequestOptions skipMemoryCache(boolean flag) {
        return (GlideRequestOptions) super.skipMemoryCache(flag);
    }

    @Override
    public GlideRequestOptions transform(Transformation<Bitmap> transformation) {
        return (GlideRequestOptions) super.transform(transformation);
    }

    @Override
    public GlideRequestOptions useAnimationPool(boolean flag) {
        return (GlideRequestOptions) super.useAnimationPool(flag);
    }

    @Override
    public GlideRequestOptions apply(BaseRequestOptions<?> options) {
        // Used by GlideRequestManager to copy plain options into a fresh GlideRequestOptions.
        return (GlideRequestOptions) super.apply(options);
    }

    @Override
    public GlideRequestOptions autoClone() {
        // Marks these options so that later changes go to a clone, leaving this instance as it
        // was.
        return (GlideRequestOptions) super.autoClone();
    }
}
