package com.mivetro;

/**
 * Listener interface for all ad type callbacks.
 */
public interface IMiveTroListener
{
    /**
     * The method notifies about the need to download banner resources. Working from background.
     * @param placementId Banner identifier.
     */
    void shouldRequestBanner(String placementId);

    /**
     * Invokes this method as soon as the banner data is loaded and its necessary
     * to display on the screen. Working from the main thread.
     * @param placementId The identifier of the banner that must be shown.
     */
    void shouldDisplayBanner(String placementId);

    /**
     * Invokes this method when showing the banner; this process does not depend
     * on shouldDisplayBanner. Working from the main thread.
     * @param placementId Banner identifier.
     */
    void didDisplayBanner(String placementId);

    /**
     * Invokes this method when the user wants to close an open banner in full screen (x).
     * Working from the main thread.
     * @param placementId Banner identifier.
     */
    void didCloseBanner(String placementId);

    /**
     * The method notifies that the user has clicked on the banner and should be
     * transferred from the application to the browser. Working from the main thread.
     * @param placementId Banner identifier.
     */
    void didClickBanner(String placementId);

    /**
     * Invokes this method if the initialization or loading banner failed. Working from background.
     * @param placementId Banner identifier.
     * @param exception Class with information of error.
     */
    void didFailToLoadBanner(String placementId, Exception exception);

    /**
     * Invoked just before presenting an interstitial ad. In this method, any tasks which should be performed before displaying interstitial
     * should be implemented, such as pausing in-app game.
     * @param placementId Interstitial identifier
     */
    void interstitialWindowWillDisplay(String placementId);

    /**
     * Invoked after presenting an interstitial ad to the user.
     * @param placementId Interstitial identifier
     */
    void interstitialWindowDidDisplay(String placementId);

    /**
     * Invoked after interstitial ad is dismissed and the view returns to the app. In this method, any tasks which should be performed after dismissing interstitial
     * should be implemented, such as unpausing an in-app game for the user to continue playing.
     * @param placementId Interstitial identifier
     */
    void interstitialWindowDidClose(String placementId);

    /**
     * Invoked when the interstitial ad is clicked by the user.
     * @param placementId Interstitial identifier
     */
    void interstitialDidClick(String placementId);

    /**
     * Invoked just before the interstitial ad is closed.
     * @param placementId Interstitial identifier
     */
    void interstitialWindowWillClose(String placementId);

    /**
     * Invoked when ad fails to load.
     * @param placementId Interstitial identifier
     * @param error An {@link AdError} defining an ad error.
     */
    void interstitialDidFailToLoad(String placementId, AdError error);

    /**
     * Executing on success of interstitial caching
     * @param placementId Interstitial identifier
     */
    void interstitialDidCache(String placementId);

    /**
     * Invoked when the user has earned a reward from watching the interstitial ad with reward.
     * @param placementId Interstitial identifier
     */
    void interstitialReceiveReward(String placementId);

    /**
     * Invoked when the user is redirected from the app to the click post-view
     * @param placementId Video identifier
     */
    void videoPostViewDidClick(String placementId);

    /**
     * Invoked when the video ad fails to load.
     * @param placementId Video identifier
     * @param error An {@link AdError} defining an ad error.
     */
    void videoDidFailToLoad(String placementId, AdError error);

    /**
     * Invoked just before presenting a video ad. In this method, any tasks which should be performed before displaying video
     * should be implemented, such as pausing in-app game.
     * @param placementId Video identifier
     */
    void videoWindowWillDisplay(String placementId);

    /**
     * Invoked when the video ad is dismissed.
     * @param placementId Video identifier
     */
    void videoDidDismiss(String placementId);

    /**
     * Executing on success of video caching
     * @param placementId Video identifier
     */
    void videoDidCache(String placementId);

    /**
     * Invoked after presenting a video ad to the user.
     * @param placementId Video identifier
     */
    void videoWindowDidDisplay(String placementId);

    /**
     * Invoked after video ad is dismissed and the view returns to the app. In this method, any tasks which should be performed after dismissing video
     * should be implemented, such as unpausing an in-app game for the user to continue playing.
     * @param placementId Video identifier
     */
    void videoWindowDidClose(String placementId);

    /**
     * Invoked just before the video ad is closed.
     * @param placementId Video identifier
     */
    void videoWindowWillClose(String placementId);

    /**
     * Invoked when the user has earned a reward from watching the video ad.
     * @param placementId Video identifier
     */
    void videoReceiveReward(String placementId);
}
