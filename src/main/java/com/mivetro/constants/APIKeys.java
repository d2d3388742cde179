/*
 * Holds string constants under which the SDK's request fields, event names and ad settings are
 * written and read. The class has only public static final String fields and no methods. Each
 * value is a compile-time constant, so Java copies it into every class that reads it, and changing
 * a value means recompiling those readers. The string value, not the field name, is what ends up
 * in any data, so renaming a field is harmless but editing a value is not.
 */
package com.mivetro.constants;

/**
 * Used only through its static fields. Nothing here needs an instance.
 */
public class APIKeys {
    /**
     * Most values repeat the field name in lower camel case, for example GetVideo becomes
     * "getVideo".
     */
    public static final String GetInitialization = "getInitialization";
    public static final String GetInterstitial = "getInterstitial";
    public static final String GetVideo = "getVideo";
    /**
     * Unlike EventPurchase, this value drops the "Event" prefix of its field name: EventWatchedAd
     * is "watchedAd", not "eventWatchedAd".
     */
    public static final String EventWatchedAd = "watchedAd";
    public static final String EventPurchase = "eventPurchase";
    public static final String StartWatchingAd = "startWatchingAd";
    public static final String ClickAd = "clickAd";
    public static final String AdvertisingId = "advertisingId";
    public static final String FilesCached = "filesCached";
    public static final String RemoveFiles = "removeFiles";
    public static final String DeviceUserName = "deviceUserName";
    public static final String AppUserId = "appUserId";
    public static final String GpuType = "gpuType";
    public static final String RamSize = "ramSize";
    public static final String SdkVersion = "sdkVersion";
    public static final String ClientVersion = "clientVersion";
    public static final String DeviceId = "deviceId";
    public static final String AppId = "appId";
    public static final String PlacementId = "placementId";
    public static final String AdType = "adType";
    public static final String LimitAdTracking = "limitAdTracking";
    public static final String Language = "language";
    public static final String BundleId = "bundleId";
    public static final String PlatformId = "platformId";
    public static final String DeviceName = "deviceName";
    public static final String Referrer = "referrer";
    public static final String RandomUID = "randomUID";
    /**
     * The capitalised URL suffix is kept in the value, so NewURL becomes "newURL".
     */
    public static final String NewURL = "newURL";
    public static final String IsMobileNetwork = "isMobileNetwork";
    public static final String AdId = "adId";
    public static final String TargetURL = "targetURL";
    public static final String ImageURL = "imageURL";
    public static final String VideoURL = "videoURL";
    public static final String SkipVideo = "skipVideo";
    public static final String Time = "time";
    public static final String SoundEnable = "soundEnable";
    public static final String CloseButtonURL = "closeButtonURL";
    public static final String SoundOffButtonURL = "soundOffButtonURL";
    public static final String SoundOnButtonURL = "soundOnButtonURL";
    public static final String DeviceInfo = "deviceInfo";
    public static final String MacAddress = "macAddress";
    public static final String OsVersion = "osVersion";
    public static final String OrderId = "orderId";
    public static final String ProductId = "productId";
    public static final String Currency = "currency";
    public static final String Amount = "amount";
    public static final String Receipt = "receipt";
    public static final String Signature = "signature";
    public static final String Error = "error";
    public static final String Orientation = "orientation";
    /**
     * DimensionX and DimensionY are two separate keys, one for each axis.
     */
    public static final String DimensionX = "dimensionX";
    public static final String DimensionY = "dimensionY";
}
