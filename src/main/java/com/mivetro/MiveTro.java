/*
 * Gives the host app static entry points for caching and showing interstitial and video ads, all
 * backed by one lazily created instance. initialize stores the context and app id, then queues
 * work on a single-thread executor: set up the helper singletons, post a device-info JSON request
 * to the server, and either parse the reply or retry after a delay. Until the reply is accepted,
 * cache and show calls are queued in waitingList under that list's lock. parseInitialization then
 * creates the two ad managers, sets initialized and replays the queue through the same public
 * methods. A non-empty server "error" stops every later call before it does anything.
 */
package com.mivetro;

import android.content.Context;
import android.os.Build;

import com.mivetro.constants.AdType;
import com.mivetro.constants.Constants;
import com.mivetro.profiling.DeviceInfoHelper;
import com.mivetro.profiling.Profiling;
import com.mivetro.utilities.ActivityFactory;
import com.mivetro.utilities.ActivityResumeListener;
import com.mivetro.utilities.Configuration;
import com.mivetro.utilities.InvokeListenerMethods;
import com.mivetro.utilities.JsonEscape;
import com.mivetro.utilities.Log;
import com.mivetro.utilities.WaitInfo;
import com.mivetro.utilities.analytics.EventSender;
import com.mivetro.utilities.net.HTTPRequest;
import com.mivetro.utilities.net.ResponceEntity;
import com.mivetro.utilities.resources.CacheManager;
import com.mivetro.utilities.resources.FileSavedValidator;
import com.mivetro.utilities.resources.ReserveManager;
import com.mivetro.utilities.resources.ResourceManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements ActivityResumeListener so that a retry, when it finds no running activity, can
 * register this instance with ActivityFactory and go on when resume() is called.
 */
public class MiveTro implements ActivityResumeListener
{
    /**
     * Set by initialize before init() runs; the init task reads it later on the executor thread.
     */
    private Context context;

    /**
     * A single-thread executor, created once in getInstance. Its tasks run one at a time in the
     * order they were submitted. A task submitted from inside another task therefore starts only
     * after the current one returns.
     */
    private ExecutorService service;
    /**
     * Created in getInstance, so setListener works even before initialize. The same object is
     * given to both ad managers when they are built.
     */
    private InvokeListenerMethods invoker;
    /**
     * Set when a retry finds no running activity. resume() clears it and starts a retry; the start
     * of each request attempt clears it too.
     */
    private boolean waitResumeForRequest;
    private String appId;
    /**
     * Makes a request attempt return at once while an earlier one has not been released. Only
     * repeatRequestAfterError sets it back to false, so after a successful parse it stays true.
     */
    private boolean loading;
    /**
     * The last accepted server reply. It is set back to null when the server sends a different
     * URL.
     */
    private JSONObject initializationJson;
    /**
     * Volatile because public methods read it on the caller's thread while the executor thread
     * sets it, under the waitingList lock.
     */
    private volatile boolean initialized;
    /**
     * Set from the server's non-empty "error" field. While it is non-null, every public call logs
     * it and returns early. Nothing shown here clears it.
     */
    private String error;

    /**
     * Null until parseInitialization builds them. Public methods use them only after checking
     * initialized.
     */
    private InterstitialManager interstitialManager;
    private VideoManager videoManager;

    /**
     * Holds requests made before initialization. Its monitor is also the lock that ties the
     * initialized check to queuing.
     */
    private ArrayList<WaitInfo> waitingList = new ArrayList<>();

    /**
     * Static and set before the try block, so it stays true even if the rest of initialize throws;
     * later calls then fall through to the queue.
     */
    static private boolean initializeInvoked;

    /**
     * Initializing MiveTro SDK
     *
     * @param  context  An Activity that will use the SDK service
     * @param  appID    The appId(Application ID) provided by MiveTro when register in the Partner Area
     */
    static public void initialize(Context context, String appID)
    {
        // On older API levels this returns before initializeInvoked is set, so every other guarded
        // public method also refuses to work.
        if(Build.VERSION.SDK_INT < Constants.MinAndroidVersion)
        {
            Log.warning("[MiveTro][initialize] Warning: MiveTro doesn't support Android versions earlier than 16!");
            return;
        }

        initializeInvoked = true;

        try
        {
            // Enabled before appOpen so that the app-open event is not dropped.
            Profiling.setSendProfilingEnabled(true);

            //Send app open profiling
            Profiling.appOpen(context);

            // context and appId must be set before init(), because the task that init submits
            // reads them.
            getInstance().context = context;
            getInstance().appId = appID;

            getInstance().init();
        }
        catch(Exception e)
        {
            // Failures are only reported as a profiling event and a stack trace; nothing is thrown
            // to the caller.
            Profiling.sendEvent("Error", "MiveTro", "initialize", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Sets the listener for receiving events.
     * @param listener A {@link IMiveTroListener}
     */
    static public void setListener(IMiveTroListener listener)
    {
        // No API-level or initialize check here. The listener can be set at any time, and the
        // invoker already passed to the managers picks it up.
        getInstance().invoker.setListener(listener);
    }

    /**
     * Downloads the interstitial advertisement to the cache for further display to the user.
     * @param placementID Interstitial identifier.
     */
    static public void cacheInterstitial(String placementID)
    {
        if(Build.VERSION.SDK_INT < Constants.MinAndroidVersion)
        {
            Log.warning("[MiveTro][cacheInterstitial] Warning: MiveTro doesn't support Android versions earlier than 16!");
            return;
        }

        // Checks run in this order: API level, initializeInvoked, then error. A call made before
        // initialize returns without being queued.
        if(!initializeInvoked)
        {
            Log.warning("[MiveTro][cacheInterstitial] Error: MiveTro didn't initialized. \nPlease, Initialize MiveTro!");
            return;
        }

        MiveTro miveTro = getInstance();
        if(miveTro.error != null)
        {
            Log.warning("[MiveTro] Error! Description: " + miveTro.error);
            return;
        }

        // Checking initialized and queuing under one lock means a request is either queued before
        // the flag turns true, and then replayed, or handled directly after it does.
        synchronized(miveTro.waitingList)
        {
            if(miveTro.initialized)
                miveTro.interstitialManager.cacheInterstitial(placementID);
            else
                miveTro.waitingList.add(new WaitInfo(AdType.Interstitial, placementID, false));
        }
    }

    /**
     * Checks if a interstitial is ready to be shown.
     * @param placementID Interstitial identifier.
     * @return If interstitial is cached and ready to displaying - returns true, otherwise false.
     */
    static public boolean isReadyInterstitial(String placementID)
    {
        if(Build.VERSION.SDK_INT < Constants.MinAndroidVersion)
        {
            Log.warning("[MiveTro][isReadyInterstitial] Warning: MiveTro doesn't support Android versions earlier than 16!");
            return false;
        }

        if(!initializeInvoked)
        {
            Log.warning("[MiveTro][isReadyInterstitial] Error: MiveTro didn't initialized. \nPlease, Initialize MiveTro!");
            return false;
        }

        MiveTro miveTro = getInstance();
        if(miveTro.error != null)
        {
            Log.warning("[MiveTro][isReadyInterstitial] Error! Description: " + miveTro.error);
            return false;
        }

        // Nothing is queued on this path: before initialization the answer is simply false.
        if(miveTro.initialized)
            return miveTro.interstitialManager.isReadyInterstital(placementID);
        else
            return false;
    }

    /**
     * Showing a cached interstitial advertisement.
     * @param placementID Interstitial identifier.
     */
    static public void showInterstitial(String placementID)
    {
        if(Build.VERSION.SDK_INT < Constants.MinAndroidVersion)
        {
            Log.warning("[MiveTro][showInterstitial] Warning: MiveTro doesn't support Android versions earlier than 16!");
            return;
        }

        if(!initializeInvoked)
        {
            Log.warning("[MiveTro][showInterstitial] Error: MiveTro didn't initialized. \nPlease, Initialize MiveTro!");
            return;
        }

        MiveTro miveTro = getInstance();
        if(miveTro.error != null)
        {
            Log.warning("[MiveTro] Error! Description: " + miveTro.error);
            return;
        }

        synchronized(miveTro.waitingList)
        {
            if(miveTro.initialized)
            {
                // If either manager's isRequestShow() reports true, the show request is turned
                // into a cache request. A second show is therefore not started through this path.
                if(miveTro.interstitialManager.isRequestShow() || miveTro.videoManager.isRequestShow())
                    miveTro.interstitialManager.cacheInterstitial(placementID);
                else
                    miveTro.interstitialManager.showInterstitial(placementID);
            }
            else
                miveTro.waitingList.add(new WaitInfo(AdType.Interstitial, placementID, true));
        }
    }

    /**
     * Downloads the video advertisement to the cache for further display to the user.
     * @param placementID Video identifier.
     */
    static public void cacheVideo(String placementID)
    {
        if(Build.VERSION.SDK_INT < Constants.MinAndroidVersion)
        {
            Log.warning("[MiveTro][cacheVideo] Warning: MiveTro doesn't support Android versions earlier than 16!");
            return;
        }

        if(!initializeInvoked)
        {
            Log.warning("[MiveTro][cacheVideo] Error: MiveTro didn't initialized. \nPlease, Initialize MiveTro!");
            return;
        }

        MiveTro miveTro = getInstance();
        if(miveTro.error != null)
        {
            Log.warning("[MiveTro] Error! Description: " + miveTro.error);
            return;
        }

        synchronized(miveTro.waitingList)
        {
            if(miveTro.initialized)
                miveTro.videoManager.cacheVideo(placementID);
            else
                miveTro.waitingList.add(new WaitInfo(AdType.Video, placementID, false));
        }
    }

    /**
     * Checks if a video is ready to be shown.
     * @param placementID Video identifier.
     * @return If video is cached and ready to displaying - returns true, otherwise false.
     */
    static public boolean isReadyVideo(String placementID)
    {
        if(Build.VERSION.SDK_INT < Constants.MinAndroidVersion)
        {
            Log.warning("[MiveTro][isReadyVideo] Warning: MiveTro doesn't support Android versions earlier than 16!");
            return false;
        }

        if(!initializeInvoked)
        {
            Log.warning("[MiveTro][isReadyVideo] Error: MiveTro didn't initialized. \nPlease, Initialize MiveTro!");
            return false;
        }

        MiveTro miveTro = getInstance();
        if(miveTro.error != null)
        {
            Log.warning("[MiveTro][isReadyVideo] Error! Description: " + miveTro.error);
            return false;
        }

        // Like isReadyInterstitial, this returns false before initialization and queues nothing.
        if(miveTro.initialized)
            return getInstance().videoManager.isReady(placementID);
        else
            return false;
    }

    /**
     * Showing a cached video advertisement.
     * @param placementID Video identifier.
     */
    static public void showVideo(String placementID)
    {
        if(Build.VERSION.SDK_INT < Constants.MinAndroidVersion)
        {
            Log.warning("[MiveTro][showVideo] Warning: MiveTro doesn't support Android versions earlier than 16!");
            return;
        }

        if(!initializeInvoked)
        {
            Log.warning("[MiveTro][showVideo] Error: MiveTro didn't initialized. \nPlease, Initialize MiveTro!");
            return;
        }

        MiveTro miveTro = getInstance();
        if(miveTro.error != null)
        {
            Log.warning("[MiveTro][showVideo] Error! Description: " + miveTro.error);
            return;
        }

        synchronized(miveTro.waitingList)
        {
            if(miveTro.initialized)
            {
                // The video side asks isRequestShowWithout with the placement, while the
                // interstitial side uses isRequestShow(). If either is true, the video is only
                // cached.
                if(miveTro.interstitialManager.isRequestShow() || miveTro.videoManager.isRequestShowWithout(placementID))
                    getInstance().videoManager.cacheVideo(placementID);
                else
                    getInstance().videoManager.showVideo(placementID);
            }
            else
                miveTro.waitingList.add(new WaitInfo(AdType.Video, placementID, true));
        }
    }

    /**
     * Enable or disable logging.
     * @param enable To allow logging  true, to disable false.
     */
    static public void setLogEnable(boolean enable)
    {
        // No checks at all, so logging can be switched before initialize.
        Log.enableLogs = enable;
    }

    /**
     * Send purchase amount of application user
     * @param price Receipt value
     * @param currency Currency value
     * @param newReceipt New receipt
     * @param newReceiptSignature New receipt signature
     */
    static public void eventPurchase(final double price, final String currency, final String newReceipt, final String newReceiptSignature)
    {
        if(Build.VERSION.SDK_INT < Constants.MinAndroidVersion)
        {
            Log.warning("[MiveTro][purchase] Warning: MiveTro doesn't support Android versions earlier than 16!");
            return;
        }

        if(!initializeInvoked)
        {
            Log.warning("[MiveTro][purchase] Error: MiveTro didn't initialized. \nPlease, Initialize MiveTro!");
            return;
        }

        // The purchase runs on the executor after all tasks already queued. error is read when the
        // task runs, not when the call is made. Exceptions are printed and not passed back.
        getInstance().service.submit(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    MiveTro miveTro = getInstance();
                    if(miveTro.error != null)
                    {
                        Log.warning("[MiveTro][purchase] Error! Description: " + miveTro.error);
                        return;
                    }

                    EventSender.getInstance().sendEventPurchase(price, currency, newReceipt, newReceiptSignature);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Set the application user id
     * @param userId Application user id value
     */
    static public void setAppUserId(final String userId)
    {
        if(Build.VERSION.SDK_INT < Constants.MinAndroidVersion)
        {
            Log.warning("[MiveTro][setAppUserId] Warning: MiveTro doesn't support Android versions earlier than 16!");
            return;
        }

        if(!initializeInvoked)
        {
            Log.warning("[MiveTro][setAppUserId] Error: MiveTro didn't initialized. \nPlease, Initialize MiveTro!");
            return;
        }

        // Also runs on the executor and reads error only when it runs. A failure is printed and
        // not passed to the caller.
        getInstance().service.submit(new Runnable() {
            @Override
            public void run()
            {
                try
                {
                    MiveTro miveTro = getInstance();
                    if(miveTro.error != null)
                    {
                        Log.warning("[MiveTro][setAppUserId] Error! Description: " + miveTro.error);
                        return;
                    }

                    Configuration.getInstance().setAppUserId(userId);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    static private MiveTro instance;
    /**
     * On first use it creates the instance, its invoker and its executor, and touches the
     * EventSender singleton. Later calls return the same object.
     */
    static private MiveTro getInstance()
    {
        if (instance == null)
        {
            instance = new MiveTro();
            instance.invoker = new InvokeListenerMethods();
            instance.service = Executors.newSingleThreadExecutor();
            EventSender.getInstance();
        }

        return instance;
    }

    /**
     * The submitted task sets up the singletons and then calls requestInitialization. That call
     * submits a further task, so the network request runs only after this task has finished.
     */
    private void init()
    {
        service.submit(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    //Initialize singletons
                    EventSender.getInstance().initialize(context);
                    ActivityFactory.getInstance().initialize(context);
                    Configuration.getInstance().initialize(context);
                    // Set after Configuration.initialize and before the request, which reads the
                    // id back through getAppID.
                    Configuration.getInstance().setAppId(appId);
                    ResourceManager.getInstance().initialize(context);
                    FileSavedValidator.getInstance().initialize(context);
                    ReserveManager.getInstance();
                    CacheManager.getInstance();

                    //Start initialization
                    requestInitialization();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    private void requestInitialization()
    {
        try
        {
            service.submit(new Runnable()
            {
                @Override
                public void run()
                {
                    waitResumeForRequest = false;
                    JSONObject deviceInfoJson;
                    JSONObject initObject;
                    JSONObject rootObject;
                    DeviceInfoHelper deviceInfoHelper;
                    ResponceEntity responce;

                    // Any attempt that arrives while loading is still true is dropped. After a
                    // successful parse loading stays true, so later attempts are dropped as well.
                    if(loading)
                    {
                        Log.log("[MiveTro][requestInitialization] Cancel, loading...");
                        return;
                    }

                    loading = true;

                    try
                    {
                        initObject = new JSONObject();
                        initObject.put("appId", Configuration.getInstance().getAppID());

                        deviceInfoHelper = Profiling.getDeviceInfo();

                        // deviceName and referrer go through encode, which can return null. With
                        // org.json, putting a null value leaves the key out of the object.
                        deviceInfoJson = new JSONObject()
                                .put("platformId", deviceInfoHelper.platformId())
                                .put("randomUID", Configuration.getInstance().getRandomUID())
                                .put("deviceId", deviceInfoHelper.deviceId())
                                .put("advertisingId", deviceInfoHelper.advertisingId())
                                .put("limitAdTracking", deviceInfoHelper.limitAdTracking())
                                .put("clientVersion", deviceInfoHelper.clientVersion())
                                .put("sdkVersion", Constants.SDKVersion)
                                .put("deviceName", encode(deviceInfoHelper.deviceName()))
                                .put("osVersion", deviceInfoHelper.OSVersion())
                                .put("dimensionX", deviceInfoHelper.dimensionX())
                                .put("dimensionY", deviceInfoHelper.dimensionY())
                                .put("ramSize", deviceInfoHelper.ramSize())
                                .put("gpuType", deviceInfoHelper.GPUType())
                                .put("language", deviceInfoHelper.language())
                                .put("bundleId", deviceInfoHelper.bundleId())
                                .put("referrer", encode(deviceInfoHelper.referrer()))
                                .put("appUserId", Configuration.getInstance().getAppUserId());

                        initObject.put("deviceInfo", deviceInfoJson);
                        Log.log("Referrer = " + deviceInfoHelper.referrer());

                        rootObject = new JSONObject();
                        rootObject.put("getInitialization", initObject);

                        // The reply is parsed only for status 200 with non-null data. Any other
                        // status, null data or an exception schedules a delayed retry.
                        responce = HTTPRequest.sendRequest(rootObject.toString());
                        if(responce.code == 200 && responce.data != null)
                            parseInitialization(responce.data);
                        else
                        {
                            Log.log("[MiveTro][requestInitialization] Error request initialization.");
                            repeatRequestAfterError();
                        }
                    }
                    catch(Exception e)
                    {
                        Log.log("[MiveTro][requestInitialization] Error request initialization.");
                        repeatRequestAfterError();
                    }
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Applies the server reply. A changed URL or a non-empty error returns before the managers
     * exist, so initialized stays false and queued requests stay queued.
     */
    private void parseInitialization(JSONObject json)
    {
        JSONArray array;
        initializationJson = json;

        try
        {
            if(initializationJson == null)
                return;

            /*
            Получаем новый URL;
             если он отличается от уже записанного - перезаписать URL и повторить запрос.
            */

            if(initializationJson.has("newURL"))
            {
                // Example: if the stored URL is A and the reply says B, B is saved and the request
                // is repeated after the delay. The next reply naming B goes on to the rest of the
                // parse.
                String newURL = initializationJson.getString("newURL");
                if(!newURL.equals(Configuration.getInstance().getServerURL()))
                {
                    initializationJson = null;
                    Configuration.getInstance().setServerURL(newURL);
                    repeatRequestAfterError();
                    return;
                }
            }

            if(initializationJson.has("error"))
            {
                // A non-empty value is kept. The guard at the top of each public method then stops
                // all later calls.
                error = initializationJson.getString("error");
                if(error != null && error.length() > 0)
                    return;

                // An empty error is no error.
                error = null;
            }

            //Send all saved events
            EventSender.getInstance().serverConnected();

            // New managers are built each time parsing gets this far, with the shared invoker.
            interstitialManager = new InterstitialManager(invoker);
            videoManager = new VideoManager(invoker);

            String fileName;

            if(initializationJson.has("removeFiles"))
            {
                array = initializationJson.getJSONArray("removeFiles");
                // For each listed name, reservations are released first and then the file is
                // removed.
                for (int i=0; i<array.length();i++)
                {
                    fileName = array.getString(i);

                    ReserveManager.getInstance().unReserveAll(fileName);
                    ResourceManager.getInstance().removeFile(fileName);
                }
            }

            // These three keys are optional. When a key is absent, the value already in
            // Configuration stays unchanged.
            if(initializationJson.has("closeButtonURL"))
            {
                String closeButtonURL = initializationJson.getString("closeButtonURL");
                Configuration.getInstance().setCloseButtonURL(closeButtonURL);
            }

            if(initializationJson.has("soundOnButtonURL"))
            {
                String soundOnButtonURL = initializationJson.getString("soundOnButtonURL");
                Configuration.getInstance().setSoundOnButtonURL(soundOnButtonURL);
            }

            if(initializationJson.has("soundOffButtonURL"))
            {
                String soundOffButtonURL = initializationJson.getString("soundOffButtonURL");
                Configuration.getInstance().setSoundOffButtonURL(soundOffButtonURL);
            }

            // Must be set before the replay below. The replay calls the public methods, which
            // would queue the entries again while initialized is false. The public methods check it
            // and queue under the list's lock, so once it is true nothing more is queued.
            synchronized(waitingList)
            {
                initialized = true;
            }

            // Only the first pending show request is shown, the rest are cached
            boolean impression = false;

            // Example: a queue of [video A show, interstitial B show, video C cache] shows A and
            // caches B and C. The replayed show call can still turn into caching through its own
            // isRequestShow check.
            for(WaitInfo waitInfo : waitingList)
            {
                if(waitInfo.adType == AdType.Video)
                {
                    if(waitInfo.show && !impression)
                    {
                        // The replay calls the public methods, so the API-level and error checks
                        // run again for each entry.
                        showVideo(waitInfo.placementId);
                        impression = true;
                    }
                    else
                        cacheVideo(waitInfo.placementId);
                }
                else if(waitInfo.adType == AdType.Interstitial)
                {
                    if(waitInfo.show && !impression)
                    {
                        showInterstitial(waitInfo.placementId);
                        impression = true;
                    }
                    else
                        cacheInterstitial(waitInfo.placementId);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Submits a task that sleeps on the executor thread. Any purchase or user-id task queued
     * behind it waits out the same delay.
     */
    private void repeatRequestAfterError()
    {
        try
        {
            service.submit(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        Thread.sleep(Constants.DelayRepeatRequest);

                        // Released only after the delay, so the next requestInitialization is not
                        // dropped by the loading check.
                        loading = false;

                        // When no activity is running, the retry waits for a resume instead of
                        // requesting again straight away.
                        if(!ActivityFactory.getInstance().isRunning())
                        {
                            waitResumeForRequest = true;
                            ActivityFactory.getInstance().addResumeListener(instance);
                        }
                        else
                            requestInitialization();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void resume()
    {
        // Removes itself before anything else, so each registration leads to at most one retry.
        // The retry then waits the full delay again before it requests.
        ActivityFactory.getInstance().removeResumeListener(instance);

        if(waitResumeForRequest)
        {
            waitResumeForRequest = false;
            repeatRequestAfterError();
        }
    }

    /**
     * JSON-escapes the text, then URL-encodes it as UTF-8. Null input, or an exception, gives
     * null. Example: if escaping leaves "A B" unchanged, the result is "A+B".
     */
    private String encode(String text)
    {
        if(text == null)
            return null;

        try
        {
            text = JsonEscape.escape(text);
            return URLEncoder.encode(text,"UTF-8");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }
}
