package com.mivetro.profiling;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * The device's and the app's settings, read from Android when asked, so they answer before
 * initialize has run. initialize loads the game user id kept from an earlier start.
 */
public class DeviceInfoHelper {
    private static final String GameUserIdKey = "gameUserId";

    private Context context;
    private String preferencesName;
    private String referrer;
    private SharedPreferences preferences;
    private String gameUserId;

    /**
     * @param referrer The install referrer, when the host app knows it.
     */
    public DeviceInfoHelper(Context context, String preferencesName, String referrer) {
        this.context = context;
        this.preferencesName = preferencesName;
        this.referrer = referrer;
    }

    public synchronized void initialize() {
        preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        if(gameUserId == null)
            gameUserId = preferences.getString(GameUserIdKey, null);
    }

    /**
     * @return true when the id changed.
     */
    public synchronized boolean setGameUserId(String gameUserId) {
        if(gameUserId == null ? this.gameUserId == null : gameUserId.equals(this.gameUserId))
            return false;

        this.gameUserId = gameUserId;
        if(preferences != null)
            preferences.edit().putString(GameUserIdKey, gameUserId).commit();
        return true;
    }

    public synchronized String gameUserId() {
        return gameUserId;
    }

    public String clientPackageName() {
        return context.getPackageName();
    }

    public String bundleId() {
        return context.getPackageName();
    }

    public String platformId() {
        return "android";
    }

    public String deviceId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The advertising id that the system keeps in its secure settings, where it has one.
     */
    public String advertisingId() {
        return Settings.Secure.getString(context.getContentResolver(), "advertising_id");
    }

    public boolean limitAdTracking() {
        return Settings.Secure.getInt(context.getContentResolver(), "limit_ad_tracking", 0) != 0;
    }

    public String clientVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch (Exception e) {
            return null;
        }
    }

    public String deviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public String OSVersion() {
        return Build.VERSION.RELEASE;
    }

    public int dimensionX() {
        return metrics().widthPixels;
    }

    public int dimensionY() {
        return metrics().heightPixels;
    }

    public long ramSize() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager().getMemoryInfo(memoryInfo);
        return memoryInfo.totalMem;
    }

    /**
     * The OpenGL ES version that the device's GPU supports.
     */
    public String GPUType() {
        return "OpenGL ES " + activityManager().getDeviceConfigurationInfo().getGlEsVersion();
    }

    public String language() {
        return Locale.getDefault().getLanguage();
    }

    public String referrer() {
        return referrer;
    }

    private DisplayMetrics metrics() {
        return context.getResources().getDisplayMetrics();
    }

    private ActivityManager activityManager() {
        return (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }
}
