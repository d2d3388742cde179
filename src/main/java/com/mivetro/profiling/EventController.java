package com.mivetro.profiling;

import android.content.Context;
import android.content.SharedPreferences;

import com.mivetro.utilities.net.HTTPRequest;
import com.mivetro.utilities.net.ResponceEntity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Requests waiting for the server, in the order they were made. Once initialized they are kept in
 * the app's preferences, so the ones not sent yet outlive a restart of the app.
 */
public class EventController {
    private static final String EventsKey = "events";

    private final String preferencesName;
    private SharedPreferences preferences;
    private JSONArray events = new JSONArray();

    public EventController() {
        this("mivetro-profiling-events");
    }

    public EventController(String preferencesName) {
        this.preferencesName = preferencesName;
    }

    /**
     * Saved requests go before the ones made since this controller was built.
     */
    public synchronized void initialize(Context context) {
        preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        try {
            JSONArray saved = new JSONArray(preferences.getString(EventsKey, "[]"));
            for(int i = 0; i < events.length(); i++)
                saved.put(events.get(i));
            events = saved;
            save();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void add(JSONObject request) {
        events.put(request);
        save();
    }

    /**
     * Sends the waiting requests in order. The first that fails stops the rest, and it stays for
     * the next call.
     */
    public synchronized void sendAll() {
        while(events.length() > 0) {
            ResponceEntity entity = HTTPRequest.sendRequest(events.optString(0));
            if(entity == null || entity.code != 200)
                return;

            events.remove(0);
            save();
        }
    }

    private void save() {
        if(preferences != null)
            preferences.edit().putString(EventsKey, events.toString()).commit();
    }
}
