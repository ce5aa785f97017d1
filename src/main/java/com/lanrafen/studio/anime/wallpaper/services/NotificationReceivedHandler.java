package com.lanrafen.studio.anime.wallpaper.services;

import android.util.Log;

import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

/**
 * Arriving notifications are only logged; the tray shows them without the app's help.
 */
public class NotificationReceivedHandler implements OneSignal.NotificationReceivedHandler {

    @Override
    public void notificationReceived(OSNotification notification) {
        // Logged with Log, so the line shows whether or not a Timber tree is planted.
        Log.i("Notification", "received: " + notification.payload.additionalData);
    }
}
