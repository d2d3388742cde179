/*
 * Creates InterstitialController objects on demand, one per placement id, keeps them in a
 * Hashtable and forwards cache and show calls to them. Each controller gets the shared invoker and
 * this manager as its listener. When a controller reports hide or error, the manager drops it from
 * the table, so the next call for that placement builds a new controller. An error is also passed
 * on to the invoker as interstitialDidFailToLoad with the placement id.
 */
package com.mivetro;

import com.mivetro.interstitial.InterstitialController;
import com.mivetro.interstitial.InterstitialControllerListener;
import com.mivetro.utilities.InvokeListenerMethods;

import java.util.Hashtable;

/**
 * Keeps one InterstitialController per placement id. A controller that is done, closed or
 * failed, is dropped, so its placement starts afresh.
 */
public class InterstitialManager implements InterstitialControllerListener
{
    private InvokeListenerMethods invoker;
    private Hashtable<String, InterstitialController> controllers = new Hashtable<>();

    public InterstitialManager(InvokeListenerMethods invoker)
    {
        this.invoker = invoker;
    }

    public void cacheInterstitial(String placementId)
    {
        getController(placementId).cache();
    }

    /**
     * When the placement has no controller this answers false and creates none, unlike cache and
     * show.
     */
    public boolean isReadyInterstital(String placementId)
    {
        InterstitialController controller = controllers.get(placementId);
        return controller != null && controller.isReady();
    }

    public void showInterstitial(String placementId)
    {
        getController(placementId).show();
    }

    /**
     * True when any held controller has a pending show request. It shares the monitor with
     * getController and remove, so the table does not change while it is being iterated.
     */
    public synchronized boolean isRequestShow()
    {
        for(InterstitialController controller : controllers.values())
        {
            if(controller.isRequestShow())
                return true;
        }
        return false;
    }

    private synchronized InterstitialController getController(String placementId)
    {
        InterstitialController controller = controllers.get(placementId);
        if(controller == null)
        {
            controller = new InterstitialController();
            controller.setPlacementId(placementId);
            controller.setInvoker(invoker);
            controller.setListener(this);
            controllers.put(placementId, controller);
        }
        return controller;
    }

    @Override
    public void hide(InterstitialController controller)
    {
        remove(controller);
    }

    @Override
    public void error(InterstitialController controller, AdError error)
    {
        // The controller is removed before the invoker is told, so any later cache call for the
        // same placement gets a fresh controller.
        remove(controller);
        invoker.interstitialDidFailToLoad(controller.getPlacementId(), error);
    }

    /**
     * Drops the controller, unless its placement already has a newer one.
     */
    private synchronized void remove(InterstitialController controller)
    {
        if(controllers.get(controller.getPlacementId()) == controller)
            controllers.remove(controller.getPlacementId());
    }
}
