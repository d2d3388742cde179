/*
 * Static entry points that a Unity game calls by name to drive the SDK. Every call forwards to
 * MiveTro. The entry points are meant to run after initialize, which installs a listener that
 * relays SDK events back to Unity, and which hands the SDK Unity's current activity.
 */
package com.mivetro.gurutraffunity;

import com.mivetro.MiveTro;
import com.unity3d.player.UnityPlayer;

public class MiveTroUnity {
    /**
     * When instance is null, this builds a new object whose constructor stores itself in instance.
     * Later calls therefore return that same object.
     */
    private static MiveTroUnity getInstance() {
        if(instance == null) {
            return new MiveTroUnity();
        }

        return instance;
    }

    private static MiveTroUnity instance = null;
    /**
     * The constructor is private, so getInstance is the only place an object is created.
     */
    private MiveTroUnity() {
        instance = this;
    }

    public static void initialize(String APIKey) {
        // The listener is set before initialization starts, so it is already in place for any
        // events that initialization raises.
        MiveTro.setListener(new MiveTroUnityListener());
        // UnityPlayer.currentActivity supplies the Android context, so the Unity activity must
        // exist when this runs.
        MiveTro.initialize(UnityPlayer.currentActivity, APIKey);
    }

    /**
     * The remaining methods are static pass-throughs to MiveTro, exposed so Unity can call them
     * by name.
     */
    public static void cacheInterstitial(String placementId) {
        MiveTro.cacheInterstitial(placementId);
    }

    public static boolean isReadyInterstitial(String placementId) {
        return MiveTro.isReadyInterstitial(placementId);
    }

    public static void showInterstitial(String placementId) {
        MiveTro.showInterstitial(placementId);
    }

    public static void cacheVideo(String placementId) {
        MiveTro.cacheVideo(placementId);
    }

    public static boolean isReadyVideo(String placementId) {
        return MiveTro.isReadyVideo(placementId);
    }

    public static void showVideo(String placementId) {
        MiveTro.showVideo(placementId);
    }

    public static void eventPurchase(double amount, String currencyCode, String productId, String receipt) {
        MiveTro.eventPurchase(amount, currencyCode, productId, receipt);
    }

    public static void setLogEnable(boolean logEnable) {
        MiveTro.setLogEnable(logEnable);
    }

    public static void setAppUserId(String appUserId) {
        MiveTro.setAppUserId(appUserId);
    }
}
