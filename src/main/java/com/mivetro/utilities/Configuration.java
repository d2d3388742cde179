/*
 * A lazily created singleton holding the SDK's settings in memory, two of which are backed by
 * SharedPreferences. initialize must run before anything that uses the preferences or the context.
 * It loads the saved server URL and the random UID, and creates and saves a new UUID on the first
 * start. The other fields have plain setters and getters and are not persisted, so they must be
 * set again after each start.
 */
package com.mivetro.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import com.mivetro.constants.Constants;

import java.util.UUID;

/**
 * The SDK's settings: the app's ids, the server's URL and the buttons that initialization named.
 * The random UID and a server URL taken from the server's answer are kept across starts.
 */
public class Configuration {
    private static final String PreferencesName = "mivetro-configuration";
    private static final String RandomUIDKey = "randomUID";
    private static final String ServerURLKey = "serverURL";

    private static Configuration instance;

    private Context context;
    private SharedPreferences preferences;
    private String appId;
    private String appUserId;
    private String randomUID;
    private String serverURL;
    private String closeButtonURL;
    private String soundOnButtonURL;
    private String soundOffButtonURL;

    /**
     * Creates the instance on the first call; it has no context or preferences until initialize
     * runs.
     */
    public static Configuration getInstance() {
        if(instance == null)
            instance = new Configuration();

        return instance;
    }

    public void initialize(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(PreferencesName, Context.MODE_PRIVATE);
        serverURL = preferences.getString(ServerURLKey, null);
        randomUID = preferences.getString(RandomUIDKey, null);
        if(randomUID == null) {
            randomUID = UUID.randomUUID().toString();
            // apply writes in the background, so the UID is in memory at once and on disk shortly
            // after. Later starts read the same UID back.
            preferences.edit().putString(RandomUIDKey, randomUID).apply();
        }
    }

    public String getAppID() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getRandomUID() {
        return randomUID;
    }

    public String getAppUserId() {
        return appUserId;
    }

    public void setAppUserId(String appUserId) {
        this.appUserId = appUserId;
    }

    /**
     * Constants.HostUrl until the server names another URL.
     */
    public String getServerURL() {
        // A URL saved by setServerURL on an earlier start is loaded by initialize and takes
        // priority over Constants.HostUrl.
        return serverURL != null ? serverURL : Constants.HostUrl;
    }

    public void setServerURL(String serverURL) {
        this.serverURL = serverURL;
        // Needs initialize first, since preferences is null until then.
        preferences.edit().putString(ServerURLKey, serverURL).apply();
    }

    public String getCloseButtonURL() {
        return closeButtonURL;
    }

    public void setCloseButtonURL(String closeButtonURL) {
        this.closeButtonURL = closeButtonURL;
    }

    public String getSoundOnButtonURL() {
        return soundOnButtonURL;
    }

    public void setSoundOnButtonURL(String soundOnButtonURL) {
        this.soundOnButtonURL = soundOnButtonURL;
    }

    public String getSoundOffButtonURL() {
        return soundOffButtonURL;
    }

    public void setSoundOffButtonURL(String soundOffButtonURL) {
        this.soundOffButtonURL = soundOffButtonURL;
    }

    /**
     * The screen's orientation now, as android.content.res.Configuration gives it.
     */
    public int getCurrentOrientation() {
        // Needs initialize first, since the context is set there.
        return context.getResources().getConfiguration().orientation;
    }
}
