package com.lanrafen.studio.anime.wallpaper.progress;

import com.bumptech.glide.load.engine.GlideException;

/**
 * Told of each read from a download made through ProgressManager's client, on the network
 * thread.
 */
public interface ProgressListener {

    /**
     * totalBytes is the response's Content-Length, -1 when the server did not send one; done is
     * true on the last call, once the body is exhausted. exception is null for reads reported by
     * ProgressManager.
     */
    void onProgress(long bytesRead, long totalBytes, boolean done, GlideException exception);
}
