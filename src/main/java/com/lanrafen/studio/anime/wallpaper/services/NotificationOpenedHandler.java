package com.lanrafen.studio.anime.wallpaper.services;

import android.content.Context;
import android.content.Intent;

import com.lanrafen.studio.anime.wallpaper.App;
import com.lanrafen.studio.anime.wallpaper.ui.CategoryActivity;
import com.lanrafen.studio.anime.wallpaper.ui.MainActivity;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import org.json.JSONObject;

/**
 * A tapped notification whose data is {"type": "category", "id": ..., "title": ...} opens that
 * category, marked as coming from a notification so Back leads to MainActivity; any other
 * notification opens MainActivity.
 */
public class NotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {

    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        Context context = App.getAppContext();
        JSONObject data = result.notification.payload.additionalData;
        Intent intent;
        if (data != null && data.optString("type").equals("category")) {
            intent = new Intent(context, CategoryActivity.class);
            intent.putExtra("id", data.optInt("id"));
            intent.putExtra("title", data.optString("title"));
            intent.putExtra("from", "notification");
        } else {
            intent = new Intent(context, MainActivity.class);
        }
        // Started from the application context, outside any activity's task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
