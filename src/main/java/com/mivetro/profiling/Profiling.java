package com.mivetro.profiling;

import android.content.Context;

import com.mivetro.profiling.net.ProfilingOrderId;
import com.mivetro.profiling.utilities.LogProfiling;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Static facade over one profiler instance. Every public call is a no-op until
 * setSendProfilingEnabled(true), and event calls also need appOpen to have run first.
 */
public final class Profiling {
    private static volatile Profiling instance;
    private static boolean sendProfilingEnabled;

    private Context context;
    private ExecutorService service;
    private EventController eventController;
    private DeviceInfoHelper deviceInfoHelper;
    private EventSender eventSender;
    private SessionManager sessionManager;

    /*
     * Entry point that starts the profiler; any previous session is stopped.
     */
    public static void appOpen(Context context) {
        if (context == null)
            return;

        if(!sendProfilingEnabled)
            return;

        // A second appOpen stops the old session and replaces the instance, so the newest context
        // wins. The old executor ends once the tasks already queued on it have run.
        if(instance != null) {
            instance.sessionManager.stop();
            instance.service.shutdown();
        }

        instance = new Profiling(context, "adsmobile-profiling");
        instance.internalAppOpen();
    }

    /*
     * Call every time the user changes Id.
     */
    public static void setGameUserId(final String gameUserId) {
        if(!sendProfilingEnabled)
            return;

        if (instance == null) {
            LogProfiling.warning("[Profiling][setGameUserId] Error: you need to call the method \"appOpen\"");
            return;
        }

        // The task keeps the instance it was submitted to, even if appOpen replaces it.
        final Profiling profiling = instance;
        profiling.service.submit(new Runnable() {
            @Override
            public void run() {
                // Settings are resent only when the helper reports a change, so setting the same
                // id again sends nothing.
                boolean dataChanged = profiling.deviceInfoHelper.setGameUserId(gameUserId);
                if(dataChanged)
                    profiling.sendUpdateSettings();
            }
        });
    }

   /*
       * Send an event with optional custom params to the server.
       */
    public static void sendEvent(String eventName) {
        sendEvent(eventName, null);
    }

    public static void sendEvent(final String eventName, final CustomParams params) {
        if(!sendProfilingEnabled)
            return;

        if(instance == null) {
            LogProfiling.warning("[Profiling][sendEvent] Error: before sending an event, you need to call the method \"appOpen\"");
            return;
        }

        final Profiling profiling = instance;
        profiling.service.submit(new Runnable() {
            @Override
            public void run() {
                profiling.eventSender.sendEvent(eventName, params);
            }
        });
    }

    public static boolean isSendProfilingEnabled() {
        return sendProfilingEnabled;
    }

    /*
        * Default the init sending profiling is set to disabled, this method let you set up the flag
        * to allow or disallow sending the profiling for any situation.
    */
    public static void setSendProfilingEnabled(boolean sendProfilingEnabled) {
        // This only gates later calls. Disabling it does not stop an instance that already exists
        // or the tasks already queued.
        Profiling.sendProfilingEnabled = sendProfilingEnabled;
    }

    /** Send an event with the class, method and message where it happened.
     */
    public static void sendEvent(String eventName, String className, String methodName, String message) {
        // The flag is checked here too, so CustomParams is not built when profiling is off.
        if(!sendProfilingEnabled)
            return;

        CustomParams customParams = new CustomParams();
        customParams.putString("ClassName", className);
        customParams.putString("MethodName", methodName);
        customParams.putString("Message", message);
        sendEvent(eventName, customParams);
    }

    /**
     * Is used from InvokeListenerMethods to send to the Log all the callbacks called in the delegates.
     */
    public static void sendInvokeDelegate(String methodName) {
        if (!sendProfilingEnabled)
            return;

        CustomParams params = new CustomParams();
        params.putString("MethodName", methodName);
        // PlacementId is always "default". Only MethodName changes between delegate events.
        params.putString("PlacementId", "default");
        sendEvent("InvokeDelegate", params);
    }

    /*
     * Enable log to help in debugging a problem with the SDK.
     */
    public static void setLogEnable(boolean enable) {
        LogProfiling.enableLogs = enable;
    }

    private Profiling(Context context, String filePlistProfiling) {
        this.context = context;

        // A single-thread executor runs initialization, app-open, settings updates and events one
        // at a time, in the order they were submitted.
        service = Executors.newSingleThreadExecutor();
        eventController = new EventController();
        deviceInfoHelper = new DeviceInfoHelper(context, filePlistProfiling, null);
        eventSender = new EventSender(deviceInfoHelper, eventController);
        sessionManager = new SessionManager();
    }

    private void internalAppOpen() {
        service.submit(new Runnable() {
            @Override
            public void run() {
                eventController.initialize(Profiling.this.context);
                ProfilingOrderId.initialize(context);
                deviceInfoHelper.initialize();
                sessionManager.appOpen(Profiling.this.context, deviceInfoHelper.clientPackageName());
            }
        });

        // This is queued after the initialize task on the same executor, so sendAppOpen only runs
        // once the controller, order id and device info are initialized.
        sendInitialize();
    }

    public static DeviceInfoHelper getDeviceInfo() {
        return instance.deviceInfoHelper;
    }

    private void sendInitialize() {
        service.submit(new Runnable() {
            @Override
            public void run() {
                eventSender.sendAppOpen();
            }
        });
    }

    private void sendUpdateSettings() {
        if(!sendProfilingEnabled)
            return;

        try {
            // After a 2000 ms delay the send is handed back to the executor rather than run on the
            // timer thread, so it stays ordered with events. The timer's thread ends with it.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    service.submit(new Runnable() {
                        @Override
                        public void run() {
                            eventSender.sendUpdateSettings();
                        }
                    });
                }
            }, 2000);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
