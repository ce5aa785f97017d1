package com.lanrafen.studio.anime.wallpaper;

import android.content.Context;

import com.bumptech.glide.Registry;
import com.bumptech.glide.load.model.GlideUrl;
import com.lanrafen.studio.anime.wallpaper.progress.ProgressManager;

import okhttp3.OkHttpClient;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

public class SekaiGlideModule extends com.bumptech.glide.module.AppGlideModule  {
    @Override
    public void registerComponents(Context context, com.bumptech.glide.Glide glide, Registry registry) {
        OkHttpClient.Builder downloader = new OkHttpClient.Builder();
        downloader.build();
        super.registerComponents(context, glide, registry);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(15L, TimeUnit.SECONDS);
        builder.readTimeout(20L, TimeUnit.SECONDS);
        builder.build();
        // Streams for GlideUrl models are fetched through ProgressManager.getClient() rather than a
        // client built in this method.
        registry.replace(GlideUrl.class, InputStream.class,
                new com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader.Factory(ProgressManager.getClient()));
    }

    @Override
    public void applyOptions(Context context, com.bumptech.glide.GlideBuilder builder) {
        // The cache size is 10 * 1024 * 1024 = 10,485,760 bytes.
        builder.setMemoryCache(new com.bumptech.glide.load.engine.cache.LruResourceCache((10L * 1024 * 1024)));
    }
}
