/*
 * Application subclass that sets up process-wide services at startup: MultiDex first, then
 * OneSignal push handling, the first interstitial ad load with this object as listener,
 * preferences and a Timber debug tree. Static getters give code without a Context the application
 * context and instance.
 */
package com.lanrafen.studio.anime.wallpaper;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.onesignal.OneSignal;
import com.lanrafen.studio.anime.wallpaper.util.AppPreferences;
import com.lanrafen.studio.anime.wallpaper.services.NotificationOpenedHandler;
import com.lanrafen.studio.anime.wallpaper.services.NotificationReceivedHandler;
import androidx.multidex.MultiDex;
import timber.log.Timber;

public class App extends Application implements InterstitialListener {
    private static App instance;
    private static Context appContext;
    public static String ENABLE_ADS_KEY = "enable_ads";
    /**
     * Shared count of failed interstitial loads; InterstitialAdManager increments it and nothing
     * here resets it.
     */
    public static int adLoadFailureCount = 0;

    public static Context getAppContext() {
        return appContext;
    }

    public static App getInstance() {
        return instance;
    }

    /**
     * Needs onCreate to have finished, since instance is assigned only at its end.
     */
    public static boolean isNetworkAvailable() {
        return instance.hasNetworkConnection();
    }

    public boolean hasNetworkConnection() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Done here so secondary dex files are available before onCreate uses classes in them.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        appContext = getApplicationContext();
        OneSignal.Builder builder = OneSignal.startInit(this);
        builder.setNotificationOpenedHandler(new NotificationOpenedHandler());
        builder.setNotificationReceivedHandler(new NotificationReceivedHandler());
        builder.inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification);
        builder.unsubscribeWhenNotificationsAreDisabled(true);
        builder.init();

        // The manager keeps the ad and listener in static fields, so this instance need not be
        // stored.
        new InterstitialAdManager(this, this);
        new AppPreferences(this);

        instance = this;
        Timber.plant(new Timber.DebugTree());
        Timber.i("Creating our Application");
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onAdDismissed() {

    }

    @Override
    public void onAdUnavailable() {

    }
}
