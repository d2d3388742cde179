/*
 * Each send call tags the action's parameters with the app ID, random UID and app user ID, wraps
 * them in a one-key JSON object and queues a task on a single-thread executor. The task adds the
 * object to the EventController store and, once connected, flushes the whole store.
 * serverConnected queues a flush of its own, so events stored before it go too. initialize hands
 * the Context to that store.
 */
package com.mivetro.utilities.analytics;

import android.content.Context;

import com.mivetro.constants.APIKeys;
import com.mivetro.constants.AdType;
import com.mivetro.profiling.EventController;
import com.mivetro.utilities.Configuration;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Sends the app's events (purchases, watched ads) to the server, one at a time in order. Events
 * raised before the server answered initialization are saved and go once serverConnected is
 * called; an event whose send fails stays saved and goes with the next.
 */
public class EventSender {
    private static EventSender instance;

    private EventController events = new EventController("mivetro-events");
    /**
     * Single thread, so adds and flushes run one at a time in submit order and never overlap on
     * the store.
     */
    private ExecutorService service = Executors.newSingleThreadExecutor();
    /**
     * Read only inside executor tasks; once true, each new event flushes the store right after it
     * is added.
     */
    private boolean connected;

    public static EventSender getInstance() {
        if(instance == null)
            instance = new EventSender();

        return instance;
    }

    public void initialize(Context context) {
        events.initialize(context);
    }

    public void sendEventPurchase(double amount, String currency, String receipt, String signature) throws Exception {
        // The JSON is built on the caller's thread, so a put that throws (JSONObject rejects a NaN
        // or infinite amount) reaches the caller and nothing is queued.
        send(APIKeys.EventPurchase, params()
                .put(APIKeys.Amount, amount)
                .put(APIKeys.Currency, currency)
                .put(APIKeys.Receipt, receipt)
                .put(APIKeys.Signature, signature));
    }

    public void sendWatchedAd(String placementId, String adId, AdType adType) throws Exception {
        send(APIKeys.EventWatchedAd, params()
                .put(APIKeys.PlacementId, placementId)
                .put(APIKeys.AdId, adId)
                .put(APIKeys.AdType, adType.ordinal()));
    }

    public void serverConnected() {
        // Set before the flush is queued, so every event task submitted after this call sends as
        // well.
        connected = true;
        service.submit(new Runnable() {
            @Override
            public void run() {
                events.sendAll();
            }
        });
    }

    private JSONObject params() throws Exception {
        Configuration configuration = Configuration.getInstance();
        return new JSONObject()
                .put(APIKeys.AppId, configuration.getAppID())
                .put(APIKeys.RandomUID, configuration.getRandomUID())
                .put(APIKeys.AppUserId, configuration.getAppUserId());
    }

    private void send(String action, JSONObject params) throws Exception {
        // Example: sendWatchedAd yields {EventWatchedAd: {AppId, RandomUID, AppUserId,
        // PlacementId, AdId, AdType}}, with AdType sent as the enum's ordinal.
        final JSONObject request = new JSONObject().put(action, params);
        service.submit(new Runnable() {
            @Override
            public void run() {
                events.add(request);
                if(connected)
                    events.sendAll();
            }
        });
    }
}
