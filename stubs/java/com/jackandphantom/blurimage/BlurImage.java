// Stand-in for BlurImage's com.jackandphantom.blurimage.BlurImage (not served by any registry
// here): blurs a bitmap in plain Java. The intensity is the blur radius in pixels (0 or less: no
// blur); each of three passes of a box blur of that radius runs across the rows and then
// down the columns, which comes close to a Gaussian blur. Only getPixels/setPixels are used on
// the bitmaps.
package com.jackandphantom.blurimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BlurImage {

    private static final int PASSES = 3;
    // One worker keeps asynchronous results arriving in the order they were asked for.
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "BlurImage");
        thread.setDaemon(true);
        return thread;
    });

    private Bitmap source;
    private float intensity;
    private boolean async;

    private BlurImage() {
    }

    /** The blur runs in plain Java, so it needs nothing from the context. */
    public static BlurImage with(Context context) {
        return new BlurImage();
    }

    public BlurImage load(Bitmap bitmap) {
        source = bitmap;
        return this;
    }

    public BlurImage intensity(float intensity) {
        this.intensity = intensity;
        return this;
    }

    /** Whether into() blurs on a worker thread; getImageBlur() always blurs on the calling one. */
    public BlurImage Async(boolean async) {
        this.async = async;
        return this;
    }

    /** Returns a new blurred bitmap; the loaded one is left as it is. */
    public Bitmap getImageBlur() {
        return blur(source, radius());
    }

    /** Sets the blurred bitmap on the view, at once or, when Async, later on the main looper. */
    public void into(ImageView imageView) {
        if (!async) {
            imageView.setImageBitmap(getImageBlur());
            return;
        }
        final Bitmap bitmap = source;
        final int radius = radius();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        WORKER.execute(() -> {
            Bitmap blurred = blur(bitmap, radius);
            mainHandler.post(() -> imageView.setImageBitmap(blurred));
        });
    }

    private int radius() {
        return Math.max(0, Math.round(intensity));
    }

    private static Bitmap blur(Bitmap bitmap, int radius) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        if (radius > 0) {
            int[] scratch = new int[pixels.length];
            for (int pass = 0; pass < PASSES; pass++) {
                // Rows from pixels into scratch, then columns from scratch back into pixels.
                boxBlur(pixels, scratch, width, height, radius, 1, width);
                boxBlur(scratch, pixels, height, width, radius, width, 1);
            }
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Averages each pixel with the radius pixels on either side along one direction, for every
     * line. A line has length pixels, step apart; lines start lineStep apart. Samples past the
     * ends repeat the edge pixel.
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int radius, int step,
                                int lineStep) {
        int window = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = in[start + clamp(i, length) * step];
                a += p >>> 24;
                r += (p >> 16) & 0xFF;
                g += (p >> 8) & 0xFF;
                b += p & 0xFF;
            }
            for (int i = 0; i < length; i++) {
                out[start + i * step] = ((a / window) << 24) | ((r / window) << 16)
                        | ((g / window) << 8) | (b / window);
                int leaving = in[start + clamp(i - radius, length) * step];
                int entering = in[start + clamp(i + radius + 1, length) * step];
                a += (entering >>> 24) - (leaving >>> 24);
                r += ((entering >> 16) & 0xFF) - ((leaving >> 16) & 0xFF);
                g += ((entering >> 8) & 0xFF) - ((leaving >> 8) & 0xFF);
                b += (entering & 0xFF) - (leaving & 0xFF);
            }
        }
    }

    private static int clamp(int index, int length) {
        return index < 0 ? 0 : (index >= length ? length - 1 : index);
    }
}
