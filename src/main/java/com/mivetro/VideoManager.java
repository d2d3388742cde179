/*
 * Creates VideoController objects on demand, one per placement id, keeps them in a Hashtable and
 * forwards cache and show calls to them. Each controller gets the shared invoker and this manager
 * as its listener. When a controller reports hide or error, the manager drops it, so the next call
 * for that placement starts a new controller. Errors also reach the invoker as videoDidFailToLoad.
 */
package com.mivetro;

import com.mivetro.utilities.InvokeListenerMethods;
import com.mivetro.video.VideoController;
import com.mivetro.video.VideoControllerListener;

import java.util.Hashtable;

/**
 * Keeps one VideoController per placement id. A controller that is done, closed or failed, is
 * dropped, so its placement starts afresh.
 */
public class VideoManager implements VideoControllerListener
{
    private InvokeListenerMethods invoker;
    private Hashtable<String, VideoController> controllers = new Hashtable<>();

    public VideoManager(InvokeListenerMethods invoker)
    {
        this.invoker = invoker;
    }

    public void cacheVideo(String placementId)
    {
        getController(placementId).cache();
    }

    /**
     * When the placement has no controller this answers false and creates none, unlike cache and
     * show.
     */
    public boolean isReady(String placementId)
    {
        VideoController controller = controllers.get(placementId);
        return controller != null && controller.isReady();
    }

    public void showVideo(String placementId)
    {
        getController(placementId).show();
    }

    public synchronized boolean isRequestShow()
    {
        // With null, equals is false for every controller's id, so a pending request from any
        // placement counts.
        return isRequestShowWithout(null);
    }

    /**
     * Whether a placement other than the given one has asked to show.
     */
    public synchronized boolean isRequestShowWithout(String placementId)
    {
        for(VideoController controller : controllers.values())
        {
            // Example: if placements "a" and "b" both request show, isRequestShowWithout("a") is
            // true because of "b". If only "a" requests show, it is false.
            if(controller.isRequestShow() && !controller.getPlacementId().equals(placementId))
                return true;
        }
        return false;
    }

    private synchronized VideoController getController(String placementId)
    {
        VideoController controller = controllers.get(placementId);
        if(controller == null)
        {
            controller = new VideoController();
            controller.setPlacementId(placementId);
            controller.setInvoker(invoker);
            controller.setListener(this);
            controllers.put(placementId, controller);
        }
        return controller;
    }

    @Override
    public void hide(VideoController controller)
    {
        remove(controller);
    }

    @Override
    public void error(VideoController controller, AdError error)
    {
        // The controller is removed before the failure is reported, so any later cache call for
        // this placement builds a new controller.
        remove(controller);
        invoker.videoDidFailToLoad(controller.getPlacementId(), error);
    }

    /**
     * Drops the controller, unless its placement already has a newer one.
     */
    private synchronized void remove(VideoController controller)
    {
        if(controllers.get(controller.getPlacementId()) == controller)
            controllers.remove(controller.getPlacementId());
    }
}
