/*
 * Turns profiling calls into queued requests. Each public method builds a JSON body. send stamps
 * the body with ProfilingOrderId.next(), wraps it in an object keyed by the action name, appends
 * it to the EventController and then tries to send everything waiting. Both settings actions carry
 * the same device fields, read from DeviceInfoHelper at the time of the call. Named events carry
 * the name and the custom parameters.
 */
package com.mivetro.profiling;

import com.mivetro.profiling.net.ProfilingOrderId;
import com.mivetro.profiling.utilities.LogProfiling;

import org.json.JSONObject;

/**
 * Builds profiling's requests, each with the next order id, and hands them to the EventController,
 * which sends them to the SDK's server.
 */
public class EventSender {
    /**
     * Action names; each becomes the only key of its queued request object.
     */
    static final String AppOpenKey = "profilingAppOpen";
    static final String UpdateSettingsKey = "profilingUpdateSettings";
    static final String EventKey = "profilingEvent";

    private DeviceInfoHelper deviceInfoHelper;
    private EventController eventController;

    public EventSender(DeviceInfoHelper deviceInfoHelper, EventController eventController) {
        this.deviceInfoHelper = deviceInfoHelper;
        this.eventController = eventController;
    }

    public void sendEvent(String eventName, CustomParams params) {
        try {
            // A null params becomes an empty object, so every event has a params field.
            send(EventKey, new JSONObject()
                    .put("name", eventName)
                    .put("params", params != null ? params.toJson() : new JSONObject()));
        }
        catch (Exception e) {
            // Failures are logged here rather than thrown, so a profiling problem does not reach
            // the caller.
            LogProfiling.log("[EventSender][sendEvent] Error: " + e.getMessage());
        }
    }

    public void sendAppOpen() {
        sendSettings(AppOpenKey);
    }

    public void sendUpdateSettings() {
        sendSettings(UpdateSettingsKey);
    }

    private void sendSettings(String action) {
        DeviceInfoHelper info = deviceInfoHelper;
        try {
            send(action, new JSONObject()
                    .put("platformId", info.platformId())
                    .put("deviceId", info.deviceId())
                    .put("advertisingId", info.advertisingId())
                    .put("limitAdTracking", info.limitAdTracking())
                    .put("bundleId", info.bundleId())
                    .put("clientVersion", info.clientVersion())
                    .put("deviceName", info.deviceName())
                    .put("osVersion", info.OSVersion())
                    .put("dimensionX", info.dimensionX())
                    .put("dimensionY", info.dimensionY())
                    .put("ramSize", info.ramSize())
                    .put("gpuType", info.GPUType())
                    .put("language", info.language())
                    .put("gameUserId", info.gameUserId()));
        }
        catch (Exception e) {
            LogProfiling.log("[EventSender][sendSettings] Error: " + e.getMessage());
        }
    }

    private void send(String action, JSONObject data) throws Exception {
        data.put("orderId", ProfilingOrderId.next());
        eventController.add(new JSONObject().put(action, data));
        // Sending right after adding also flushes older requests left by earlier failures, in
        // queue order.
        eventController.sendAll();
    }
}
