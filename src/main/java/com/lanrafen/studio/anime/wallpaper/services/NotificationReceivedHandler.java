package com.lanrafen.studio.anime.wallpaper.services;

import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

import timber.log.Timber;

/**
 * Arriving notifications are only logged; the tray shows them without the app's help.
 */
public class NotificationReceivedHandler implements OneSignal.NotificationReceivedHandler {

    @Override
    public void notificationReceived(OSNotification notification) {
        Timber.d("Notification received: %s", notification.payload.additionalData);
    }
}
