/*
 * Implements the SDK listener by turning each interstitial and video callback into a
 * UnitySendMessage call. The target is a fixed object name, the method name is the event name plus
 * "Event", and the payload is a string. Banner callbacks are accepted but forward nothing. Failure
 * callbacks pack two values into one string, because UnitySendMessage carries only a single string
 * argument.
 */
package com.mivetro.gurutraffunity;

import com.mivetro.AdError;
import com.mivetro.IMiveTroListener;
import com.unity3d.player.UnityPlayer;

/**
 * Forwards SDK callbacks to Unity through UnitySendMessage. The Unity scene must hold a GameObject
 * named "MiveTro" with a method matching each event name. Renaming an event string here silently
 * breaks delivery.
 */
public class MiveTroUnityListener implements IMiveTroListener {
    /**
     * Must match the GameObject name in the Unity scene exactly. It is shared by every instance of
     * this class.
     */
    private static String unityObjectName = "MiveTro";

    @Override
    public void interstitialDidCache(String placementId) {
        sentMessage("interstitialDidCacheEvent", placementId);
    }

    @Override
    public void interstitialDidFailToLoad(String placementId, AdError error) {
        // The payload is the placement id, a newline, then the enum ordinal. For example,
        // placement "main" with the third AdError constant gives "main\n2". The Unity side must
        // split on the newline. Reordering the AdError constants changes the numbers that Unity
        // receives.
        sentMessage("interstitialDidFailToLoadEvent", placementId + "\n" + error.ordinal());
    }

    /**
     * This and the five banner callbacks below have empty bodies, so Unity receives no banner
     * events.
     */
    @Override
    public void shouldDisplayBanner(String s) {
        
    }

    @Override
    public void shouldRequestBanner(String s) {

    }

    @Override
    public void didDisplayBanner(String s) {

    }

    @Override
    public void didFailToLoadBanner(String s, Exception e) {

    }

    @Override
    public void didClickBanner(String s) {

    }

    @Override
    public void didCloseBanner(String s) {

    }

    @Override
    public void interstitialWindowWillDisplay(String placementId) {
        sentMessage("interstitialWindowWillDisplayEvent", placementId);
    }

    @Override
    public void interstitialWindowDidDisplay(String placementId) {
        sentMessage("interstitialWindowDidDisplayEvent", placementId);
    }

    @Override
    public void interstitialWindowWillClose(String placementId) {
        sentMessage("interstitialWindowWillCloseEvent", placementId);
    }

    @Override
    public void interstitialWindowDidClose(String placementId) {
        sentMessage("interstitialWindowDidCloseEvent", placementId);
    }

    @Override
    public void interstitialDidClick(String placementId) {
        sentMessage("interstitialDidClickEvent", placementId);
    }

    @Override
    public void interstitialReceiveReward(String placementId) {
        sentMessage("interstitialReceiveRewardEvent", placementId);
    }

    @Override
    public void videoDidFailToLoad(String placementId, AdError error) {
        // Uses the same "placementId\nordinal" payload format as interstitialDidFailToLoad.
        sentMessage("videoDidFailToLoadEvent", placementId + "\n" + error.ordinal());
    }

    @Override
    public void videoDidCache(String placementId) {
        sentMessage("videoDidCacheEvent", placementId);
    }

    @Override
    public void videoWindowWillDisplay(String placementId) {
        sentMessage("videoWindowWillDisplayEvent", placementId);
    }

    @Override
    public void videoWindowDidDisplay(String placementId) {
        sentMessage("videoWindowDidDisplayEvent", placementId);
    }

    @Override
    public void videoDidDismiss(String placementId) {
        sentMessage("videoDidDismissEvent", placementId);
    }

    @Override
    public void videoWindowWillClose(String placementId) {
        sentMessage("videoWindowWillCloseEvent", placementId);
    }

    @Override
    public void videoWindowDidClose(String placementId) {
        sentMessage("videoWindowDidCloseEvent", placementId);
    }

    @Override
    public void videoPostViewDidClick(String placementId) {
        sentMessage("videoPostViewDidClickEvent", placementId);
    }

    @Override
    public void videoReceiveReward(String placementId) {
        sentMessage("videoReceiveRewardEvent", placementId);
    }

    /**
     * Arguments are the object name, the method name and the string message.
     */
    private void sentMessage(String name, String message) {
        UnityPlayer.UnitySendMessage(unityObjectName, name, message);
    }
}
