/*
 * Robolectric tests of the settings page and of the automatic wallpaper work behind it. Settings
 * is opened with the intent that MainActivity's menu starts, and results are read back from the
 * status_app preferences, WorkManager and Host.wallpaper. Downloads are faked by writing PNG files
 * into the download folder. The auto-wallpaper tests follow the WORK-tagged periodic request
 * through the job scheduler to the wallpapers set, while runOnce() enqueues RefreshDataWorker as
 * one-time work so the worker can be tested on its own. formatSize and deleteRecursive are checked
 * as plain static methods.
 */
package com.lanrafen.studio.anime.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.lanrafen.studio.anime.wallpaper.ui.MainActivity;
import com.lanrafen.studio.anime.wallpaper.ui.PolicyActivity;
import com.lanrafen.studio.anime.wallpaper.ui.SettingsActivity;
import com.lanrafen.studio.anime.wallpaper.ui.SupportActivity;
import com.suke.widget.SwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Context app;
    private File downloads;
    private SharedPreferences prefs;
    /**
     * Null at the start of each test, because JUnit creates a new instance per test method;
     * openSettings fills it on its first call.
     */
    private Intent settingsIntent;

    @Before
    public void startApp() {
        Host.boot();
        Host.startWorkManager();
        app = RuntimeEnvironment.getApplication();
        // The path is built by plain string concatenation, so the folder lands inside external
        // storage only if the DownloadFolder string starts with a separator.
        downloads = new File(Environment.getExternalStorageDirectory() + app.getString(R.string.DownloadFolder));
        // This preferences file holds DAILY_WALL, autoWallpaperTime and autoWallpaperOption, which
        // the tests both write and assert on.
        prefs = app.getSharedPreferences("status_app", Context.MODE_PRIVATE);
    }

    /** Opens Settings from MainActivity's menu (a second call opens it again with that intent). */
    private SettingsActivity openSettings() {
        if (settingsIntent == null) {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            shadowOf(main).clickMenuItem(R.id.action_settings);
            settingsIntent = shadowOf(main).getNextStartedActivity();
            assertEquals(SettingsActivity.class.getName(), settingsIntent.getComponent().getClassName());
        }
        // Each call builds a fresh activity, so whatever a second one shows is what the page
        // restores on creation, not what the first instance still holds.
        return Robolectric.buildActivity(SettingsActivity.class, settingsIntent).setup().get();
    }

    /** A wallpaper downloaded into the download folder, as WallpaperActivity saves it. */
    private void download(String name) throws Exception {
        downloads.mkdirs();
        // An 18x32 magenta image, so a wallpaper set from it can be recognised by its first pixel;
        // Android ignores the quality argument for PNG.
        Bitmap bitmap = Bitmap.createBitmap(18, 32, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.MAGENTA);
        // The stream is closed when the block ends, so the file is complete before any worker
        // reads it.
        try (FileOutputStream out = new FileOutputStream(new File(downloads, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Unlike the helper in PagesTest, this gives null when no toast was shown, so a missing toast
     * fails assertEquals instead of throwing.
     */
    private static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView()).getText().toString();
    }

    /** The one enqueued work tagged WORK, once the phone's job scheduler holds its job alone. */
    private String scheduledWork() throws Exception {
        // Cancelled requests under the same tag stay in WorkManager's list, so only ENQUEUED ones
        // are counted, and exactly one must remain.
        List<WorkInfo> enqueued = new ArrayList<>();
        for (WorkInfo info : WorkManager.getInstance(app).getWorkInfosByTag("WORK").get()) {
            if (info.getState() == WorkInfo.State.ENQUEUED) {
                enqueued.add(info);
            }
        }
        assertEquals(1, enqueued.size());
        String id = enqueued.get(0).getId().toString();
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        // The condition holds only when the scheduler has a single pending job and that job's
        // EXTRA_WORK_SPEC_ID extra is this work's id. A job left behind by earlier work under the
        // tag would keep it false.
        Host.waitFor(() -> scheduler.getAllPendingJobs().size() == 1
                && id.equals(scheduler.getAllPendingJobs().get(0).getExtras().getString("EXTRA_WORK_SPEC_ID")));
        return id;
    }

    /** Runs RefreshDataWorker once through WorkManager, on its worker thread, until it ends or is retried. */
    private WorkInfo runOnce() throws Exception {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(RefreshDataWorker.class).build();
        WorkManager.getInstance(app).enqueue(request);
        // A one-element array because the lambda may only capture effectively final locals but
        // must hand the latest WorkInfo back out.
        WorkInfo[] info = new WorkInfo[1];
        Host.waitFor(() -> {
            try {
                info[0] = WorkManager.getInstance(app).getWorkInfoById(request.getId()).get();
            } catch (Exception e) {
                // The future's checked ExecutionException or InterruptedException is wrapped in an
                // AssertionError, so it surfaces as a test failure from inside the condition.
                throw new AssertionError(e);
            }
            // The wait stops at a finished state, or at ENQUEUED once a run attempt has been
            // counted, which is how WorkManager shows a Result.retry(). ENQUEUED before the first
            // run does not end the wait.
            return info[0].getState().isFinished()
                    || info[0].getState() == WorkInfo.State.ENQUEUED && info[0].getRunAttemptCount() > 0;
        });
        Host.waitFor(() -> true); // shows what the worker posted to the main thread
        return info[0];
    }

    @Test
    public void settingsShowCacheAndVersionClearTheCacheAndOpenTheirPages() throws Exception {
        // 1536 bytes in the cache directory, which the page must show as formatSize(1536), that is
        // 1536 / 1024 = 1.5 kB.
        try (FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), "cached"))) {
            out.write(new byte[1536]);
        }
        SettingsActivity settings = openSettings();
        TextView cache = settings.findViewById(R.id.text_view_cache_value);
        assertEquals("Cache size: 1.5 kB", cache.getText().toString());
        assertEquals("v1.0", ((TextView) settings.findViewById(R.id.text_view_version)).getText().toString());

        // Clearing must delete the file itself, and the label then shows the zero-size text.
        settings.findViewById(R.id.linear_layout_clea_cache).performClick();
        assertEquals("Cache size: 0 Bytes", cache.getText().toString());
        assertFalse(new File(app.getCacheDir(), "cached").exists());

        // This entry opens an ACTION_VIEW intent for a web page rather than one of the app's
        // activities.
        settings.findViewById(R.id.linear_layout_xoami).performClick();
        Intent battery = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, battery.getAction());
        assertEquals("https://dontkillmyapp.com/", battery.getDataString());

        settings.findViewById(R.id.linear_layout_translator).performClick();
        // The check runs inside waitFor, so the translator text may appear in the latest dialog
        // after the click has returned.
        Dialog translator = ShadowDialog.getLatestDialog();
        Host.waitFor(() -> Host.texts(translator.getWindow().getDecorView()).contains(app.getString(R.string.translate_app_text)));

        settings.findViewById(R.id.linearLayout_policy_privacy).performClick();
        assertEquals(PolicyActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.linearLayout_contact_us).performClick();
        assertEquals(SupportActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void notificationSwitchAndSpinnersAreKept() {
        SettingsActivity settings = openSettings();
        SwitchButton notifications = settings.findViewById(R.id.switch_button_notification);
        // Defaults before anything is stored: notifications on and the timing spinner at position
        // 1.
        assertTrue(notifications.isChecked());
        notifications.toggle(false);
        Spinner timing = settings.findViewById(R.id.wallpaper_timing);
        Spinner option = settings.findViewById(R.id.wallpaper_option);
        assertEquals(1, timing.getSelectedItemPosition());
        // The stored values are awaited rather than read right after setSelection; the test
        // expects timing 2 and option 1 under their keys.
        timing.setSelection(2);
        option.setSelection(1);
        Host.waitFor(() -> prefs.getInt("autoWallpaperTime", -1) == 2 && prefs.getInt("autoWallpaperOption", -1) == 1);

        SettingsActivity again = openSettings();
        assertFalse(((SwitchButton) again.findViewById(R.id.switch_button_notification)).isChecked());
        assertEquals(2, ((Spinner) again.findViewById(R.id.wallpaper_timing)).getSelectedItemPosition());
        assertEquals(1, ((Spinner) again.findViewById(R.id.wallpaper_option)).getSelectedItemPosition());
    }

    @Test
    public void autoWallpaperIsRefusedWithoutDownloadsThenItsWorkSetsAWallpaperUntilSwitchedOff() throws Exception {
        SettingsActivity settings = openSettings();
        SwitchButton auto = settings.findViewById(R.id.switch_auto_wallpaper);
        // toggle(false) is what a tap does, without the animation
        auto.toggle(false);
        // Without a download folder the switch is refused. The DAILY_WALL check below reads with a
        // default of true, so it passes only if false was really written.
        assertEquals(app.getString(R.string.some_wallpapers), toastText());
        assertFalse(prefs.getBoolean("DAILY_WALL", true));
        assertTrue(WorkManager.getInstance(app).getWorkInfosByTag("WORK").get().isEmpty());

        download("first.png");
        // the refused switch still shows on: off, then on again
        auto.toggle(false);
        auto.toggle(false);
        assertEquals(app.getString(R.string.Auto_Wallpaper_Enabled), toastText());
        // The default of false here means the assertion passes only if true was actually stored.
        assertTrue(prefs.getBoolean("DAILY_WALL", false));
        // scheduledWork returns only once one job is pending for this work, so startWork below
        // runs the very request that was scheduled.
        String work = scheduledWork();
        // The phone's job scheduler runs the job, as SystemJobService does when it is due.
        WorkManagerImpl.getInstance(app).startWork(work);
        // The work runs off the test thread, so the home wallpaper is awaited. With no option
        // stored, the lock screen must also hold the magenta download.
        Host.waitFor(() -> Host.wallpaper(WallpaperManager.FLAG_SYSTEM) != null);
        assertEquals(Color.MAGENTA, Host.wallpaper(WallpaperManager.FLAG_LOCK).getPixel(0, 0));

        // Turning the switch off cancels the work; the first info under the tag is checked, as
        // this test enqueued only one request.
        auto.toggle(false);
        assertEquals(app.getString(R.string.Auto_Wallpaper_Disabled), toastText());
        assertFalse(prefs.getBoolean("DAILY_WALL", true));
        assertEquals(WorkInfo.State.CANCELLED, WorkManager.getInstance(app).getWorkInfosByTag("WORK").get().get(0).getState());
    }

    @Test
    public void eachTimingSchedulesItsPeriodAndKeepsOneJob() throws Exception {
        download("first.png");
        SettingsActivity settings = openSettings();
        SwitchButton auto = settings.findViewById(R.id.switch_auto_wallpaper);
        // Timing positions 0, 1 and 2 give periods of 15, 30 and 60 minutes; 15 minutes is also
        // WorkManager's minimum period.
        long[] minutes = {15, 30, 60};
        for (int timing = 0; timing < 3; timing++) {
            // The timing is written straight to preferences before the switch is turned on, and
            // the period checked below must match that stored value.
            prefs.edit().putInt("autoWallpaperTime", timing).apply();
            // From the second pass on the switch is already on, so it is first turned off so that
            // the next toggle enqueues again. scheduledWork then still requires exactly one
            // ENQUEUED work and one pending job.
            if (auto.isChecked()) {
                auto.toggle(false);
            }
            auto.toggle(false);
            String id = scheduledWork();
            // The spec is read on a separate thread and its interval compared in milliseconds; for
            // example, 30 minutes gives 1,800,000.
            assertEquals(TimeUnit.MINUTES.toMillis(minutes[timing]), (long) Executors.newSingleThreadExecutor().submit(() ->
                    WorkManagerImpl.getInstance(app).getWorkDatabase().workSpecDao().getWorkSpec(id).intervalDuration).get());
        }
    }

    @Test
    public void workerSetsTheScreensOfTheStoredOption() throws Exception {
        download("first.png");
        // Option 1 sets only the home screen, so the lock wallpaper stays null.
        prefs.edit().putInt("autoWallpaperOption", 1).apply();
        assertEquals(WorkInfo.State.SUCCEEDED, runOnce().getState());
        Bitmap home = Host.wallpaper(WallpaperManager.FLAG_SYSTEM);
        assertNotNull(home);
        assertNull(Host.wallpaper(WallpaperManager.FLAG_LOCK));

        // Option 2 sets only the lock screen. The home bitmap is the same object as before, so
        // that screen was not touched.
        prefs.edit().putInt("autoWallpaperOption", 2).apply();
        runOnce();
        Bitmap lock = Host.wallpaper(WallpaperManager.FLAG_LOCK);
        assertNotNull(lock);
        assertSame(home, Host.wallpaper(WallpaperManager.FLAG_SYSTEM));

        // Option 0 sets both screens, so each now holds a different bitmap object from the ones
        // captured above.
        prefs.edit().putInt("autoWallpaperOption", 0).apply();
        runOnce();
        assertNotSame(home, Host.wallpaper(WallpaperManager.FLAG_SYSTEM));
        assertNotSame(lock, Host.wallpaper(WallpaperManager.FLAG_LOCK));
    }

    @Test
    public void workerWithoutDownloadsTurnsAutoWallpaperOffWhichSettingsShow() throws Exception {
        // DAILY_WALL is turned on directly, as if auto wallpaper had been enabled earlier.
        prefs.edit().putBoolean("DAILY_WALL", true).apply();
        // no download folder: refused and done
        assertEquals(WorkInfo.State.SUCCEEDED, runOnce().getState());
        assertEquals(app.getString(R.string.some_wallpapers), toastText());
        assertFalse(prefs.getBoolean("DAILY_WALL", true));

        // an empty download folder: refused and retried later
        prefs.edit().putBoolean("DAILY_WALL", true).apply();
        // The reset makes the toast assertion below see a toast from this run rather than the one
        // from the first run.
        ShadowToast.reset();
        downloads.mkdirs();
        WorkInfo info = runOnce();
        assertEquals(WorkInfo.State.ENQUEUED, info.getState());
        // One attempt has been counted and the work is ENQUEUED again, the retry state that makes
        // runOnce stop.
        assertEquals(1, info.getRunAttemptCount());
        assertEquals(app.getString(R.string.some_wallpapers), toastText());
        assertFalse(prefs.getBoolean("DAILY_WALL", true));

        // A fresh Settings must show auto wallpaper off, matching the DAILY_WALL false that the
        // worker wrote.
        assertFalse(((SwitchButton) openSettings().findViewById(R.id.switch_auto_wallpaper)).isChecked());
    }

    @Test
    public void formatSizeAndDeleteRecursive() throws Exception {
        // Zero and negative sizes both give the zero text, and 1000 stays in bytes with a grouping
        // comma. Larger sizes use steps of 1024 with at most one decimal: 2 * 1024 * 1024 is
        // exactly 2 MB, and 1288490189 / 1024^3 is about 1.2000, so 1.2 GB. The comma and point
        // assume an English default locale.
        assertEquals("0 Bytes", SettingsActivity.formatSize(0));
        assertEquals("0 Bytes", SettingsActivity.formatSize(-5));
        assertEquals("1,000 Bytes", SettingsActivity.formatSize(1000));
        assertEquals("1.5 kB", SettingsActivity.formatSize(1536));
        assertEquals("2 MB", SettingsActivity.formatSize(2L * 1024 * 1024));
        assertEquals("1.2 GB", SettingsActivity.formatSize(1288490189L));

        // A tree two levels deep, with a file at each level, must go in one call. A second call on
        // the missing path and a call with null both return false.
        File root = new File(app.getCacheDir(), "tree");
        new File(root, "a/b").mkdirs();
        new FileOutputStream(new File(root, "a/b/c.txt")).close();
        new FileOutputStream(new File(root, "d.txt")).close();
        assertTrue(SettingsActivity.deleteRecursive(root));
        assertFalse(root.exists());
        assertFalse(SettingsActivity.deleteRecursive(root));
        assertFalse(SettingsActivity.deleteRecursive(null));
    }
}
