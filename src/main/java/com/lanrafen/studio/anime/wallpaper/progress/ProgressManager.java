/*
 * Builds an OkHttp client once per process whose network interceptor wraps each response body so
 * that every read from it is counted and passed to all listeners in the static list. The list is
 * shared by every download made through this client, so each listener hears of all downloads
 * running at the time, not only one. A listener stays registered until removeListener is called
 * with the same instance.
 */
package com.lanrafen.studio.anime.wallpaper.progress;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * One OkHttp client (Glide's, through SekaiGlideModule) whose network interceptor counts the bytes
 * read from each response body and reports them to every registered listener.
 */
public class ProgressManager {

    /**
     * Copy-on-write, so adding or removing on the main thread while a network thread loops over
     * the listeners in read causes no ConcurrentModificationException; each loop walks a snapshot.
     */
    private static final List<ProgressListener> listeners = new CopyOnWriteArrayList<>();
    private static OkHttpClient client;

    /**
     * Synchronized so that two first calls from different threads cannot build two clients.
     */
    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .addNetworkInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            // A network interceptor sees only responses that come from the
                            // network, so a body served from OkHttp's cache reports no progress.
                            Response response = chain.proceed(chain.request());
                            return response.newBuilder()
                                    .body(new ProgressResponseBody(response.body()))
                                    .build();
                        }
                    })
                    .build();
        }
        return client;
    }

    public static void addListener(ProgressListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(ProgressListener listener) {
        listeners.remove(listener);
    }

    /**
     * Passes the body through unchanged while counting what is read from it.
     */
    private static class ProgressResponseBody extends ResponseBody {

        private final ResponseBody body;
        private BufferedSource source;

        ProgressResponseBody(ResponseBody body) {
            this.body = body;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            // The wrapped source is made once and reused, so repeated calls to source() keep
            // adding to the same count.
            if (source == null) {
                source = Okio.buffer(new ForwardingSource(body.source()) {
                    private long bytesRead = 0;

                    @Override
                    public long read(Buffer sink, long byteCount) throws IOException {
                        long read = super.read(sink, byteCount);
                        // At end of stream read is -1, so the count stays put and done becomes
                        // true: a 10000-byte body read as 8192 then 1808 bytes reports 8192,
                        // 10000, then 10000 with done.
                        if (read != -1) {
                            bytesRead += read;
                        }
                        for (ProgressListener listener : listeners) {
                            // Listeners run inside the read on the network thread, so slow work in
                            // them slows the download itself.
                            listener.onProgress(bytesRead, body.contentLength(), read == -1, null);
                        }
                        return read;
                    }
                });
            }
            return source;
        }
    }
}
