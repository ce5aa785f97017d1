// Stand-in for OneSignal's com.onesignal.OneSignal (the push SDK is not served by any registry
// here). There is no push service: startInit(...).init() registers the app's handlers, and the
// host, acting as the push service and the notification tray, hands notifications in through
// deliverReceivedNotification and deliverOpenedNotification.
package com.onesignal;

import android.content.Context;

import org.json.JSONObject;

public class OneSignal {

    private static NotificationOpenedHandler openedHandler;
    private static NotificationReceivedHandler receivedHandler;
    private static boolean initDone;

    private OneSignal() {
    }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    /**
     * The host's way in for a tapped notification: builds the open result for a notification whose
     * payload carries additionalData and hands it to the registered opened handler, on the calling
     * thread (call it on the main thread, as the SDK would). Throws IllegalStateException before
     * init() has run.
     */
    public static void deliverOpenedNotification(JSONObject additionalData) {
        checkInit();
        if (openedHandler != null) {
            openedHandler.notificationOpened(new OSNotificationOpenResult(newNotification(additionalData)));
        }
    }

    /**
     * The host's way in for an arriving notification: hands a notification whose payload carries
     * additionalData to the registered received handler, on the calling thread. Throws
     * IllegalStateException before init() has run.
     */
    public static void deliverReceivedNotification(JSONObject additionalData) {
        checkInit();
        if (receivedHandler != null) {
            receivedHandler.notificationReceived(newNotification(additionalData));
        }
    }

    private static void checkInit() {
        if (!initDone) {
            throw new IllegalStateException("OneSignal.startInit(context)...init() has not run");
        }
    }

    private static OSNotification newNotification(JSONObject additionalData) {
        OSNotificationPayload payload = new OSNotificationPayload();
        payload.additionalData = additionalData;
        OSNotification notification = new OSNotification();
        notification.payload = payload;
        return notification;
    }

    public enum OSInFocusDisplayOption {
        Notification
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    public static class Builder {

        private NotificationOpenedHandler openedHandler;
        private NotificationReceivedHandler receivedHandler;

        private Builder() {
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            openedHandler = handler;
            return this;
        }

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
            receivedHandler = handler;
            return this;
        }

        /** No tray is drawn by the stand-in: the host shows or taps notifications itself. */
        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            return this;
        }

        /** No device subscription exists in the stand-in, so there is nothing to unsubscribe. */
        public Builder unsubscribeWhenNotificationsAreDisabled(boolean unsubscribe) {
            return this;
        }

        /** Registers the handlers; a later init() replaces them. */
        public void init() {
            OneSignal.openedHandler = openedHandler;
            OneSignal.receivedHandler = receivedHandler;
            initDone = true;
        }
    }
}
