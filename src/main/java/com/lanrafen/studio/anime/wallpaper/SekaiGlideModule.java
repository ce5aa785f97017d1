package com.lanrafen.studio.anime.wallpaper;

import android.content.Context;

import com.bumptech.glide.i_2;
import com.bumptech.glide.load.p.g_2;
import com.lanrafen.studio.anime.wallpaper.progress.ProgressManager;

import j.a0;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

public class SekaiGlideModule extends com.bumptech.glide.p.a  {
    @Override
    public void a(Context context, com.bumptech.glide.c_2 glide, i_2 registry) {
        a0.a downloader = new a0.a();
        downloader.c();
        super.a(context, glide, registry);
        a0.a builder = new a0.a();
        builder.f(15L, TimeUnit.SECONDS);
        builder.I(20L, TimeUnit.SECONDS);
        builder.c();
        // Streams for g_2 models are fetched through ProgressManager.getClient() rather than a
        // client built in this method.
        registry.r(g_2.class, InputStream.class,
                new com.bumptech.glide.integration.okhttp3.c_2.a(ProgressManager.getClient()));
    }

    @Override
    public void b(Context context, com.bumptech.glide.d_2 builder) {
        // The cache size is 10 * 1024 * 1024 = 10,485,760 bytes.
        builder.b(new com.bumptech.glide.load.o.b0.g_2((10L * 1024 * 1024)));
    }
}
