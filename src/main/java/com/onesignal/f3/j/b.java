/*
 * Declares one method taking a JSONObject and a u1 value.
 */
package com.onesignal.f3.j;

import com.onesignal.u1;

import org.json.JSONObject;

public interface b {
    void a(JSONObject response, u1 responseHandler);
}
