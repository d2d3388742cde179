package com.mivetro.utilities;

import com.mivetro.constants.AdType;

/**
 * A cache or show call made before the server answered initialization.
 */
public class WaitInfo {
    public final AdType adType;
    public final String placementId;
    public final boolean show;

    public WaitInfo(AdType adType, String placementId, boolean show) {
        this.adType = adType;
        this.placementId = placementId;
        this.show = show;
    }
}
