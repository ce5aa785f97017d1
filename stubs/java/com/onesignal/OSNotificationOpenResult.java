// Stand-in for OneSignal's com.onesignal.OSNotificationOpenResult: what the opened handler gets
// when a notification is tapped.
package com.onesignal;

public class OSNotificationOpenResult {

    public OSNotification notification;

    OSNotificationOpenResult(OSNotification notification) {
        this.notification = notification;
    }
}
