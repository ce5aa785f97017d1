/*
 * WorkManager task that sets the wallpaper to a random image from the app's download folder. It
 * holds a wake lock for up to a minute, lists the folder, decodes one randomly chosen file and
 * applies it to the default target, the home screen or the lock screen according to the
 * autoWallpaperOption preference. A missing or empty folder turns off the DAILY_WALL preference
 * and shows an error toast.
 */
package com.lanrafen.studio.anime.wallpaper;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.lanrafen.studio.anime.wallpaper.util.AppPreferences;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.Calendar;
import java.util.Random;

public class RefreshDataWorker extends Worker {
    /**
     * Kept from the constructor for system services, strings and the toast in doWork.
     */
    Context context;

    public RefreshDataWorker(Context context, WorkerParameters params) {
        super(context, params);
        this.context = context;
    }

    @Override
    public ListenableWorker.Result doWork() {
        Log.e("Work", "yes");
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            // The 60000 ms timeout releases it after one minute.
            PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, ":wallpaper_alarm");
            wakeLock.acquire(60000L);
        }

        AppPreferences preferences = new AppPreferences(context.getApplicationContext());
        // The folder is the external storage root joined with the DownloadFolder string resource.
        String path = Environment.getExternalStorageDirectory() + context.getString(R.string.DownloadFolder);
        File folder = new File(path);
        File[] files = folder.listFiles();
        Log.e("Work Check", "is " + (files != null ? files.length : null));

        // listFiles returns null when the folder is missing or unreadable; daily wallpaper is then
        // turned off and Result.success() is returned.
        if (files == null) {
            // doWork runs on a worker thread without a Looper, where creating a Toast throws, so
            // the toast is shown from the main thread.
            new Handler(Looper.getMainLooper()).post(() -> Toasty.error(context, this.getApplicationContext().getResources().getString(R.string.some_wallpapers), Toast.LENGTH_SHORT).show());
            preferences.putBoolean("DAILY_WALL", false);
            return ListenableWorker.Result.success();
        }

        try {
            Random random = new Random();
            // An empty folder gives files.length 0, and nextInt(0) throws
            // IllegalArgumentException, which the catch below turns into the error toast,
            // DAILY_WALL false and a retry.
            int index = random.nextInt(files.length);
            Bitmap image = BitmapFactory.decodeFile(files[index].getAbsolutePath(), new BitmapFactory.Options());
            // A file that is not an image decodes to null; the next run picks again.
            if (image == null) return ListenableWorker.Result.retry();
            // Produces an immutable bitmap from the decoded one before it is handed to
            // WallpaperManager.
            image = Bitmap.createBitmap(image);

            WallpaperManager myWallpaperManager = WallpaperManager.getInstance(context.getApplicationContext());
            myWallpaperManager.setWallpaperOffsetSteps(1, 1);

            Log.e("Work", "yes" + preferences.getInt("autoWallpaperOption"));
            // Errors while applying the wallpaper are only logged, and the run still succeeds.
            try {
                // Option 0 calls the one-argument setBitmap; 1 targets the home screen and 2 the
                // lock screen, both only on API 24 (N) and up. Below N, or for any other value,
                // nothing is set and the run still succeeds.
                if (preferences.getInt("autoWallpaperOption") == 0) {
                    Log.e("Work", "Change");
                    myWallpaperManager.setBitmap(image);
                } else if (preferences.getInt("autoWallpaperOption") == 1) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // A null crop hint uses the whole bitmap; true allows the wallpaper to be
                        // backed up.
                        myWallpaperManager.setBitmap(image, null, true, WallpaperManager.FLAG_SYSTEM);
                    }
                } else {
                    if (preferences.getInt("autoWallpaperOption") == 2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        myWallpaperManager.setBitmap(image, null, true, WallpaperManager.FLAG_LOCK);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("Work Exception", "is "+ e.getMessage());
            }

            Log.e("Work CHN", Calendar.getInstance().getTime().toString());
            return ListenableWorker.Result.success();
        } catch (IllegalArgumentException e) {
            new Handler(Looper.getMainLooper()).post(() -> Toasty.error(context, this.getApplicationContext().getResources().getString(R.string.some_wallpapers), Toast.LENGTH_SHORT).show());
            preferences.putBoolean("DAILY_WALL", false);
            Log.e("Work Error", "is "+ e.getMessage());
            // Retry asks WorkManager to run the task again later, even though DAILY_WALL has just
            // been set to false.
            return ListenableWorker.Result.retry();
        }
    }
}
