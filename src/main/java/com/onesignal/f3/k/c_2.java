/*
 * Holds two d_2 bodies and serializes them into one JSON object under direct and indirect keys.
 */
package com.onesignal.f3.k;

import org.json.JSONException;
import org.json.JSONObject;

public class c_2 {

    private d_2 a;
    private d_2 b;

    public c_2(d_2 directBody, d_2 indirectBody) {
        this.a = directBody;
        this.b = indirectBody;
    }

    public d_2 a() {
        return a;
    }

    public d_2 b() {
        return b;
    }

    /**
     * c and d replace a body and return this, so they can be chained.
     */
    public c_2 c(d_2 directBody) {
        this.a = directBody;
        return this;
    }

    public c_2 d(d_2 indirectBody) {
        this.b = indirectBody;
        return this;
    }

    public JSONObject e() throws JSONException {
        JSONObject json = new JSONObject();
        // A null body leaves its key out, e.g. only a direct body gives {"direct": {...}}.
        if (a != null)
            json.put("direct", a.e());
        if (b != null)
            json.put("indirect", b.e());

        return json;
    }

    @Override
    public String toString() {
        return "OSOutcomeSource{directBody=" + a + ", indirectBody=" + b + "}";
    }
}
