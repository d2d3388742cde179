package com.mivetro.profiling.net;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The order id of profiling's requests: it grows with each request, across starts of the app.
 */
public class ProfilingOrderId {
    private static final String OrderIdKey = "orderId";

    private static SharedPreferences preferences;
    private static long orderId;

    public static synchronized void initialize(Context context) {
        preferences = context.getSharedPreferences("mivetro-profiling-order", Context.MODE_PRIVATE);
        orderId = Math.max(orderId, preferences.getLong(OrderIdKey, 0));
    }

    public static synchronized long next() {
        orderId++;
        if(preferences != null)
            preferences.edit().putLong(OrderIdKey, orderId).commit();
        return orderId;
    }
}
