/*
 * Checks that purchase events reach the stub server's eventPurchase endpoint with their fields and
 * in the order they were made. The first test makes the first initialization fail, so a purchase
 * made right after initialize has to wait until the server answers. The second test points
 * EventSender at a dead port and then rebuilds the sender as if the app had restarted. It then
 * checks that the purchase that failed earlier is sent before the new one. Each test builds its
 * own TestHost, and the @After method stops that host's server.
 */
package com.mivetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mivetro.constants.Constants;
import com.mivetro.example.AndroidSystem;
import com.mivetro.utilities.Configuration;
import com.mivetro.utilities.analytics.EventSender;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventPurchaseTest {
    private TestHost host;

    @After
    public void stop() {
        // Stopping the server keeps it from answering requests that are still pending from later
        // tests.
        host.server.stop();
    }

    @Test
    public void purchasesWaitForTheServersAnswer() throws Exception {
        host = new TestHost();
        // The stub fails the first getInitialization once, so the SDK has to retry it.
        host.server.data.put("initializationFailures", 1);
        // The retry delay is set long enough that the 700 of run time below ends before the
        // retried initialization succeeds.
        Constants.DelayRepeatRequest = 1500;
        host.initialize();
        // This is called before initialization has finished, so the purchase must be held.
        MiveTro.eventPurchase(4.99, "USD", "receipt-1", "sig-1");

        assertTrue(host.awaitRequests("getInitialization", 1));
        AndroidSystem.runFor(700);
        // No purchase has gone out yet, because the server has not given a successful answer.
        assertTrue(host.server.received("eventPurchase").isEmpty());

        assertTrue(host.awaitRequests("eventPurchase", 1));
        MiveTro.eventPurchase(1.5, "EUR", "receipt-2", "sig-2");
        assertTrue(host.awaitRequests("eventPurchase", 2));
        // The extra run shows that the held purchase is not sent a second time.
        AndroidSystem.runFor(300);
        assertEquals(2, host.server.received("eventPurchase").size());
        JSONObject first = host.server.received("eventPurchase").get(0);
        assertEquals(4.99, first.getDouble("amount"), 0);
        assertEquals("USD", first.getString("currency"));
        assertEquals("receipt-1", first.getString("receipt"));
        assertEquals("sig-1", first.getString("signature"));
        // appId comes from the host's app configuration, not from the purchase call.
        assertEquals("app-1", first.getString("appId"));
        assertEquals("receipt-2", host.server.received("eventPurchase").get(1).getString("receipt"));
    }

    @Test
    public void aFailedSendStaysSavedAcrossARestart() throws Exception {
        host = new TestHost();
        String reachable = Constants.HostUrl;
        Constants.HostUrl = reachable.replace(":" + host.server.url().split(":")[2].split("/")[0], ":1");
        Configuration.getInstance().initialize(host.activity);
        EventSender.getInstance().initialize(host.activity);
        // The sender is set up directly here, without TestHost.initialize, and told it may send.
        EventSender.getInstance().serverConnected();
        EventSender.getInstance().sendEventPurchase(4.99, "USD", "receipt-1", "sig-1");
        // The send fails during this run because nothing answers on port 1.
        AndroidSystem.runFor(500);

        // The app starts again, and this time the server answers.
        TestHost.set(EventSender.class, "instance", null);
        Constants.HostUrl = reachable;
        // A fresh instance can only know about receipt-1 from what the first sender saved.
        EventSender.getInstance().initialize(host.activity);
        EventSender.getInstance().serverConnected();
        assertTrue(host.awaitRequests("eventPurchase", 1));
        EventSender.getInstance().sendEventPurchase(1.5, "EUR", "receipt-2", "sig-2");
        assertTrue(host.awaitRequests("eventPurchase", 2));
        // The saved purchase goes out before the one made after the restart.
        assertEquals("receipt-1", host.server.received("eventPurchase").get(0).getString("receipt"));
        assertEquals("receipt-2", host.server.received("eventPurchase").get(1).getString("receipt"));
    }
}
