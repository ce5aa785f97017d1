// Stand-in for OneSignal's com.onesignal.OSNotification: a notification and its payload.
package com.onesignal;

public class OSNotification {

    public OSNotificationPayload payload;
}
