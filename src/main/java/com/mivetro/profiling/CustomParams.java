/*
 * Collects string values in one JSONObject. toJson returns that same object for EventSender to
 * embed; a failed put is printed and skipped.
 */
package com.mivetro.profiling;

import org.json.JSONObject;

/**
 * Named values sent with a profiling event.
 */
public class CustomParams {
    private JSONObject params = new JSONObject();

    public void putString(String key, String value) {
        try {
            params.put(key, value);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    JSONObject toJson() {
        return params;
    }
}
