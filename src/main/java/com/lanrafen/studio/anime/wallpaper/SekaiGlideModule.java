/*
 * Glide module that sends URL image downloads through the OkHttp client from ProgressManager and
 * caps the size of Glide's memory cache.
 */
package com.lanrafen.studio.anime.wallpaper;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;
import com.lanrafen.studio.anime.wallpaper.progress.ProgressManager;

import java.io.InputStream;

public class SekaiGlideModule extends AppGlideModule {
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        super.registerComponents(context, glide, registry);
        // Streams for GlideUrl models are fetched through ProgressManager.getClient().
        registry.replace(GlideUrl.class, InputStream.class,
                new OkHttpUrlLoader.Factory(ProgressManager.getClient()));
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // 10L * 1024 * 1024 is 10,485,760 bytes, so decoded images held in memory are limited to
        // 10 MiB in total; least recently used entries are evicted past that.
        builder.setMemoryCache(new LruResourceCache(10L * 1024 * 1024));
    }
}
