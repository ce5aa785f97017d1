/*
 * Holds notification ids and in-app message ids as JSON arrays and writes both into one JSON
 * object.
 */
package com.onesignal.f3.k;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class d_2 {
    private JSONArray a;
    private JSONArray b;

    public d_2() {
        // Starts with two empty arrays, so e() writes empty lists rather than missing keys.
        this(new JSONArray(), new JSONArray());
    }

    public d_2(JSONArray notificationIds, JSONArray inAppMessageIds) {
        this.a = notificationIds;
        this.b = inAppMessageIds;
    }

    /**
     * Getters are crossed: a() returns the in-app message array and b() the notification array.
     */
    public JSONArray a() {
        return b;
    }

    public JSONArray b() {
        return a;
    }

    public void c(JSONArray inAppMessageIds) {
        this.b = inAppMessageIds;
    }

    public void d(JSONArray notificationIds) {
        this.a = notificationIds;
    }

    public JSONObject e() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("notification_ids", a);
        json.put("in_app_message_ids", b);

        return json;
    }

    @Override
    public String toString() {
        return "OSOutcomeSourceBody{"
                + "notificationIds=" + a
                + ", inAppMessagesIds=" + b
                + "}";
    }
}
