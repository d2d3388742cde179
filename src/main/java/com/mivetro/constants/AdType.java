package com.mivetro.constants;

/**
 * The kind of an ad. Its ordinal goes out to the server as "adType".
 */
public enum AdType {
    Interstitial,
    Video
}
