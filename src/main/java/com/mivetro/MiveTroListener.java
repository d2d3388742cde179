package com.mivetro;

public abstract class MiveTroListener implements IMiveTroListener
{
    /**
     * Invokes this method as soon as the banner data is loaded and its necessary
     * to display on the screen. Working from the main thread.
     * @param placementID The identifier of the banner that must be shown.
     */
    @Override
    public void shouldDisplayBanner(String placementID) {

    }

    /**
     * Invokes this method when showing the banner; this process does not depend
     * on shouldDisplayBanner. Working from the main thread.
     * @param placementID Banner identifier.
     */
    @Override
    public void didDisplayBanner(String placementID) {

    }

    /**
     * Invokes this method when the user wants to close an open banner in full screen (x).
     * Working from the main thread.
     * @param placementID Banner identifier.
     */
    @Override
    public void didCloseBanner(String placementID) {

    }

    /**
     * The method notifies that the user has clicked on the banner and should be
     * transferred from the application to the browser. Working from the main thread.
     * @param placementID Banner identifier.
     */
    @Override
    public void didClickBanner(String placementID) {

    }

    /**
     * The method notifies about the need to download banner resources. Working from background.
     * @param placementID Banner identifier.
     */
    @Override
    public void shouldRequestBanner(String placementID) {

    }

    /**
     * Invokes this method if the initialization or loading banner failed. Working from background.
     * @param placementID Banner identifier.
     * @param throwable Class with information of error.
     */
    @Override
    public void didFailToLoadBanner(String placementID, Exception throwable) {

    }

    /**
     * Executing on success of interstitial caching
     * @param placementId Interstitial identifier
     */
    @Override
    public void interstitialDidCache(String placementId) {

    }

    /**
     * Invokes this method as soon as the interstitial data necessary to display on the screen. Working from the main thread.
     * @param placementId Interstitial identifier
     */
    @Override
    public void interstitialWindowWillDisplay(String placementId) {

    }

    /**
     * Invokes this method when showing the interstitial; this process does not depend
     * on interstitialWindowWillDisplay. Working from the main thread.
     * @param placementId Interstitial identifier
     */
    @Override
    public void interstitialWindowDidDisplay(String placementId) {

    }

    /**
     * Invokes this method when the user wants to close an open interstitial in full screen (x).
     * Working from the main thread.
     * @param placementId Interstitial identifier
     */
    @Override
    public void interstitialWindowDidClose(String placementId) {

    }

    /**
     * The method notifies that the user has clicked on the interstitial and should be
     * transferred from the application to the browser. Working from the main thread.
     * @param placementId Interstitial identifier
     */
    @Override
    public void interstitialDidClick(String placementId) {

    }

    /**
     * The method notifies about the need to download interstitial resources. Working from background.
     * @param placementId Interstitial identifier
     */
    public void shouldRequestInterstitial(String placementId) {

    }

    /**
     * Invokes this method if the when caching interstitial failed. Working from background.
     * @param placementId Interstitial identifier
     */
    public void didFailToLoadInterstitial(String placementId, Exception throwable) {

    }

    /**
     * Executing on success of video caching
     * @param placementId Video identifier
     */
    @Override
    public void videoDidCache(String placementId) {

    }

    /**
     * Invokes this method as soon as the video data necessary to display on the screen. Working from the main thread.
     * @param placementId Video identifier
     */
    @Override
    public void videoWindowWillDisplay(String placementId) {

    }

    /**
     * Invokes this method when showing the video; this process does not depend
     * on videoWindowWillDisplay. Working from the main thread.
     * @param placementId Video identifier
     */
    @Override
    public void videoWindowDidDisplay(String placementId) {

    }

    /**
     * Called when the user closes the video by clicking the X.
     * @param placementId Video identifier
     */
    @Override
    public void videoWindowDidClose(String placementId) {

    }

    /**
     * Called once the playback of the video has been successful.
     * @param placementId Video identifier
     */
    public void didSuccessPlayVideo(String placementId) {

    }

    /**
     * Called when the user is redirected from the app to the click post-view
     * @param placementId Video identifier
     */
    @Override
    public void videoPostViewDidClick(String placementId) {

    }

    /**
     * Called when the video is dismissed.
     * @param placementId Video identifier
     */
    @Override
    public void videoDidDismiss(String placementId) {

    }

    /**
     * The method notifies about the need to download video resources. Working from background.
     * @param placementId Video identifier
     */
    public void shouldRequestVideo(String placementId) {

    }

    /**
     * Invokes this method if the when caching video failed. Working from background.
     * @param placementId Video identifier
     */
    public void didFailToLoadVideo(String placementId, Exception throwable) {

    }
}
