/*
 * Holds SDK-wide settings: endpoint URL parts, cache sizes, timings, UI sizes and intent keys. The
 * fields are static but not final, so any code can reassign them while the app runs.
 */
package com.mivetro.constants;

public class Constants {
    public static String SDKVersion = "0.0.14";
    public static String HostUrl = "https://ads-server.example/HandleRequestV3.php";
    public static String InitializationSuffix = "initialization/";
    public static String InterstitialSuffix = "getInterstitial/";
    public static String VideoSuffix = "getVideo/";

    public static String CacheDirectory = "MiveTro";
    /**
     * 30 * 1024 * 1024 is 31,457,280 bytes. The product is computed as an int and fits, then
     * widens to long.
     */
    public static long ReservedFreeSpace = 30 * 1024 * 1024;
    public static int MaxCacheSize = 30 * 1024 * 1024;

    /**
     * 5 * 1000 gives 5000.
     */
    public static int DelayRepeatRequest = 5 * 1000;
    public static int AdditionTimeForShowCloseButton = 5 * 1000;

    public static int DefaultVideoBufferSize = 300 * 1024;
    public static float VideoBufferPercent = 0.15f;

    public static float UIPadding = 5.0f;

    public static int MinAndroidVersion = 16;
    public static String OrientationKey = "orientationKey";

    public static String FileName = "fileName";
}
