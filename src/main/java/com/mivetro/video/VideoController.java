package com.mivetro.video;

import com.mivetro.utilities.InvokeListenerMethods;

// TEMPORARY skeleton: replaced by the real controller.
public class VideoController {
    private String placementId;
    public String getPlacementId() { return placementId; }
    public void setPlacementId(String placementId) { this.placementId = placementId; }
    public void setListener(VideoControllerListener listener) { }
    public void setInvoker(InvokeListenerMethods invoker) { }
    public boolean isReady() { return false; }
    public void cache() { }
    public void show() { }
    public boolean isRequestShow() { return false; }
}
