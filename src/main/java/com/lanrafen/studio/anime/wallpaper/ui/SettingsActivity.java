/*
 * Presents the app's settings screen and saves each change straight into preferences. onCreate
 * binds the views, fills them from stored values and then attaches listeners, so restoring state
 * does not run the change handlers. The auto-wallpaper switch reads the chosen timing, checks that
 * the download folder holds at least one file, and then replaces any periodic RefreshDataWorker
 * job tagged "WORK" with a new one. Other rows clear the internal cache and refresh the size
 * label, open a battery-help page, show a translator dialog, or open the policy and support
 * screens.
 */
package com.lanrafen.studio.anime.wallpaper.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.lanrafen.studio.anime.wallpaper.R;
import com.lanrafen.studio.anime.wallpaper.RefreshDataWorker;
import com.lanrafen.studio.anime.wallpaper.util.AppPreferences;
import com.suke.widget.SwitchButton;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class SettingsActivity extends AppCompatActivity {
    private LinearLayout cacheLayout;
    private LinearLayout xoamiLayout;
    private LinearLayout translatorLayout;
    private TextView cacheValueText;
    private SwitchButton notificationSwitch;
    private SwitchButton autoWallpaperSwitch;
    private TextView versionText;
    private LinearLayout policyLayout;
    private LinearLayout contactLayout;
    private RelativeLayout wallpaperSettingLayout;
    private RelativeLayout wallpaperSettingOneLayout;
    private CoordinatorLayout snackbarLayout;
    private RelativeLayout autoSwitchLayout;

    private Spinner optionSpinner;
    private Spinner timingSpinner;

    /**
     * Replaced by a new dialog on each tap of the translator row; only the latest one is kept
     * here.
     */
    private Dialog translatorDialog;
    private AppPreferences settings;

    /**
     * Raw preferences used for the auto-wallpaper flag and both spinner positions; settings covers
     * notifications and the timing lookup.
     */
    SharedPreferences prefs;

    /**
     * Clears only the internal cache directory; any failure is swallowed, so the caller cannot
     * tell whether it worked and should re-measure, as the cache row's listener does.
     */
    public static void clearAppCache(Context context) {
        try {
            File cacheDir = context.getCacheDir();
            deleteRecursive(cacheDir);
        } catch (Exception ignored) {

        }
    }

    /**
     * Deletes children depth-first before their parent, because a directory only deletes once
     * empty. It stops at the first failed child and returns false, leaving the rest in place. A
     * path that is neither a file nor a directory, such as one that no longer exists, also gives
     * false.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {

        if (fileOrDirectory == null)
            return false;

        if (fileOrDirectory.isDirectory()) {
            String[] children = fileOrDirectory.list();
            for (int i = 0; i < children.length; i++) {
                if (!deleteRecursive(new File(fileOrDirectory, children[i]))) {
                    return false;
                }
            }
            return fileOrDirectory.delete();

        } else if (fileOrDirectory.isFile())
            return fileOrDirectory.delete();

        return false;

    }

    private void setListeners() {

        // After clearing, the label is recomputed rather than set to zero, because updateCacheSize
        // also counts the external cache, which clearAppCache leaves alone.
        cacheLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearAppCache(getApplicationContext());
                updateCacheSize();

            }
        });

        xoamiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openBatteryHelp();
            }
        });

        translatorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTranslator();
            }
        });

        notificationSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // Stored as the strings "true"/"false"; loadSettings only treats the exact value
                // "false" as off.
                settings.putString("notifications", isChecked ? "true" : "false");
            }
        });

        // Restored before the listener is attached, so setting the saved state does not enqueue or
        // cancel work.
        autoWallpaperSwitch.setChecked(prefs.getBoolean("DAILY_WALL", false));
        autoWallpaperSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                Toast toast;
                if (isChecked) {
                    // The job needs images to pick from, so enabling is refused unless this folder
                    // lists at least one file.
                    final String path = Environment.getExternalStorageDirectory() + getString(R.string.DownloadFolder);
                    File directory = new File(path);
                    File[] files = directory.listFiles();
                    // Check if our result was valid.
                    if (files != null) {
                        try {
                            // Count of the list of files
                            int imageCount = files.length;

                            // Throws for an empty folder, which falls through to the error toast
                            new Random().nextInt(imageCount);
                            toast = Toasty.success(SettingsActivity.this, getApplicationContext().getResources().getString(R.string.Auto_Wallpaper_Enabled), Toast.LENGTH_SHORT);
                            toast.show();
                            PeriodicWorkRequest periodicWorkRequest;
                            // Timing index 0 gives 15 minutes, 1 gives 30 minutes and 2 gives one
                            // hour. In each branch the old "WORK" job is cancelled before the new
                            // one is enqueued, so only one periodic request runs. Any other index
                            // schedules nothing but still stores the flag as true.
                            if (settings.getInt("autoWallpaperTime") == 0) {
                                PeriodicWorkRequest.Builder periodicWorkRequestBuilder = new PeriodicWorkRequest.Builder(RefreshDataWorker.class, 15, TimeUnit.MINUTES);
                                WorkManager.getInstance(SettingsActivity.this).cancelAllWorkByTag("WORK");
                                periodicWorkRequestBuilder.addTag("WORK");
                                periodicWorkRequest =
                                        periodicWorkRequestBuilder.build();
                                WorkManager.getInstance(SettingsActivity.this).enqueue(periodicWorkRequest);
                            } else if (settings.getInt("autoWallpaperTime") == 1) {
                                PeriodicWorkRequest.Builder periodicWorkRequestBuilder = new PeriodicWorkRequest.Builder(RefreshDataWorker.class, 30, TimeUnit.MINUTES);
                                WorkManager.getInstance(SettingsActivity.this).cancelAllWorkByTag("WORK");
                                periodicWorkRequestBuilder.addTag("WORK");
                                periodicWorkRequest =
                                        periodicWorkRequestBuilder.build();
                                WorkManager.getInstance(SettingsActivity.this).enqueue(periodicWorkRequest);
                            } else if (settings.getInt("autoWallpaperTime") == 2) {
                                PeriodicWorkRequest.Builder periodicWorkRequestBuilder = new PeriodicWorkRequest.Builder(RefreshDataWorker.class, 1, TimeUnit.HOURS);
                                WorkManager.getInstance(SettingsActivity.this).cancelAllWorkByTag("WORK");
                                periodicWorkRequestBuilder.addTag("WORK");
                                periodicWorkRequest =
                                        periodicWorkRequestBuilder.build();
                                WorkManager.getInstance(SettingsActivity.this).enqueue(periodicWorkRequest);
                            }
                            // Returning here skips the shared tail below, which would cancel the
                            // job just enqueued and clear the flag.
                            prefs.edit().putBoolean("DAILY_WALL", true).apply();
                            return;
                        } catch (IllegalArgumentException ignored) {
                        }
                    }
                    // Reached when the folder cannot be listed or is empty; the tail below then
                    // cancels any job and stores the flag as false, as when the switch is turned
                    // off.
                    toast = Toasty.error(SettingsActivity.this, getApplicationContext().getResources().getString(R.string.some_wallpapers), Toast.LENGTH_SHORT);
                } else {
                    toast = Toasty.warning(SettingsActivity.this, getApplicationContext().getResources().getString(R.string.Auto_Wallpaper_Disabled), Toast.LENGTH_SHORT, true);
                }
                toast.show();
                WorkManager.getInstance(SettingsActivity.this).cancelAllWorkByTag("WORK");
                prefs.edit().putBoolean("DAILY_WALL", false).apply();

            }
        });

        policyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), PolicyActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });

        contactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), SupportActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });


        // Spinner positions index straight into these string arrays; the stored position is the
        // array index, and the scheduling code reads the timing as 0, 1 or 2.
        ArrayAdapter<String> timingArrayAdapter = new ArrayAdapter<>(SettingsActivity.this, R.layout.simple_spinner_item, getResources().getStringArray(R.array.timings));
        ArrayAdapter<String> optionArrayAdapter = new ArrayAdapter<>(SettingsActivity.this, R.layout.simple_spinner_item, getResources().getStringArray(R.array.options));

        timingArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        optionArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        timingSpinner.setAdapter(timingArrayAdapter);
        optionSpinner.setAdapter(optionArrayAdapter);

        // Defaults match onNothingSelected below: timing 1, the 30-minute option, and option 0.
        timingSpinner.setSelection(prefs.getInt("autoWallpaperTime", 1));
        optionSpinner.setSelection(prefs.getInt("autoWallpaperOption", 0));

        timingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Only the stored index changes here; an already scheduled job keeps its old
                // interval until the auto-wallpaper switch is turned on again.
                prefs.edit().putInt("autoWallpaperTime", position).apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                prefs.edit().putInt("autoWallpaperTime", 1).apply();
            }

        });
        optionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                prefs.edit().putInt("autoWallpaperOption", position).apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                prefs.edit().putInt("autoWallpaperOption", 0).apply();
            }

        });
    }

    /**
     * Must run before loadSettings and setListeners, which dereference every field set here.
     */
    private void findViews() {
        cacheLayout = (LinearLayout) findViewById(R.id.linear_layout_clea_cache);
        xoamiLayout = (LinearLayout) findViewById(R.id.linear_layout_xoami);
        translatorLayout = (LinearLayout) findViewById(R.id.linear_layout_translator);
        cacheValueText = (TextView) findViewById(R.id.text_view_cache_value);
        notificationSwitch = (SwitchButton) findViewById(R.id.switch_button_notification);
        versionText = (TextView) findViewById(R.id.text_view_version);
        policyLayout = (LinearLayout) findViewById(R.id.linearLayout_policy_privacy);
        contactLayout = (LinearLayout) findViewById(R.id.linearLayout_contact_us);
        optionSpinner = (Spinner) findViewById(R.id.wallpaper_option);
        timingSpinner = (Spinner) findViewById(R.id.wallpaper_timing);
        wallpaperSettingLayout = (RelativeLayout) findViewById(R.id.wallpaper_setting);
        wallpaperSettingOneLayout = (RelativeLayout) findViewById(R.id.wallpaper_setting_one);
        snackbarLayout = (CoordinatorLayout) findViewById(R.id.snackbar);
        autoSwitchLayout = (RelativeLayout) findViewById(R.id.auto_switch);
        autoWallpaperSwitch = (SwitchButton) findViewById(R.id.switch_auto_wallpaper);
        // These four sections are made visible in code, whatever visibility the layout gives them.
        wallpaperSettingLayout.setVisibility(View.VISIBLE);
        wallpaperSettingOneLayout.setVisibility(View.VISIBLE);
        autoSwitchLayout.setVisibility(View.VISIBLE);
        snackbarLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Reports internal plus external cache, for example 1,024 and 512 bytes, which formatSize
     * shows as "1.5 kB".
     */
    private void updateCacheSize() {
        long size = 0;
        // The external cache dir is null while shared storage is unavailable
        for (File file : new File[]{getCacheDir(), getExternalCacheDir()}) {
            if (file != null) {
                size += getFolderSize(file);
            }
        }
        cacheValueText.setText(getResources().getString(R.string.label_cache) + formatSize(size));
    }

    /**
     * Hands the page to whatever app handles ACTION_VIEW for this address.
     */
    private void openBatteryHelp() {
        String url = "https://dontkillmyapp.com/";
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);

    }

    /**
     * Picks the unit from the base-1024 logarithm. For 1536: log10(1536)/log10(1024) ≈ 1.06, so i
     * = 1 and 1536/1024 shows as "1.5 kB". For 500, i = 0 and it shows "500 Bytes". The early
     * return for zero or less keeps log10 from getting a non-positive value.
     */
    public static String formatSize(long size) {

        long KB = 1024;

        if (size <= 0)

            return "0 Bytes";

        String[] units = new String[]{"Bytes", "kB", "MB", "GB", "TB"};

        int i = (int) (Math.log10(size) / Math.log10(KB));

        return new DecimalFormat("#,##0.#").format(size / Math.pow(KB, i)) + " " + units[i];
    }

    private void loadSettings() {

        // Any value other than "false" leaves notifications on, so on is the default.
        if (settings.getString("notifications").equals("false"))
            notificationSwitch.setChecked(false);
        else
            notificationSwitch.setChecked(true);


        try {
            // Shows the installed versionName with a "v" prefix, for example "2.1" becomes "v2.1";
            // if the package lookup fails, the label keeps its layout text.
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            versionText.setText("v" + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The animation is overridden after finishing so the screen slides out, mirroring the
        // enter/exit pair used when opening other screens.
        overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // The null check guards only the up arrow; the title call below assumes the action bar
        // exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // prefs and AppPreferences are two views of the same "status_app" preferences, so the
        // auto-wallpaper state and spinner positions written through prefs are what settings and
        // RefreshDataWorker read.
        prefs = getSharedPreferences("status_app", MODE_PRIVATE);
        settings = new AppPreferences(getApplicationContext());

        getSupportActionBar().setTitle(getResources().getString(R.string.action_settings));


        // Views first, then stored values, then listeners, then the cache size: listeners attached
        // earlier would fire while values are being restored.
        findViews();
        loadSettings();
        setListeners();
        updateCacheSize();

    }


    /**
     * No title and a transparent window background, so only the app_translator layout's own
     * drawing shows; back or an outside tap closes it.
     */
    private void showTranslator() {

        translatorDialog = new Dialog(this);
        translatorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        translatorDialog.setCancelable(true);
        translatorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        translatorDialog.setContentView(R.layout.app_translator);
        translatorDialog.show();

    }

    /**
     * Adds up file lengths recursively through subdirectories; directory entries themselves add
     * nothing.
     */
    public long getFolderSize(File dir) {

        long size = 0;

        for (File file : dir.listFiles()) {

            if (file != null && file.isDirectory()) {

                size += getFolderSize(file);

            } else if (file != null && file.isFile()) {

                size += file.length();
            }

        }

        return size;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar up arrow finishes the screen with the same slide animation as the back key.
        if (id == android.R.id.home) {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
