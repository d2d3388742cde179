/*
 * Sits between the SDK's ad code and the app's IMiveTroListener. Each method runs on whatever
 * thread the SDK calls from: it submits a profiling record there, then hands the app's call to the
 * main looper. The listener can be swapped through setListener, and each posted task reads the
 * field when it runs rather than when it was posted. Banner, interstitial and video callbacks all
 * follow this one pattern and differ only in the name reported and the arguments carried.
 */
package com.mivetro.utilities;

import android.os.Handler;
import android.os.Looper;

import com.mivetro.AdError;
import com.mivetro.IMiveTroListener;
import com.mivetro.profiling.Profiling;

/**
 * Forwards every IMiveTroListener callback to the app's listener on the main thread. It first
 * reports the callback name through Profiling.sendInvokeDelegate. Callbacks are posted, so they
 * run after the current caller returns and in the order they were posted.
 */
public class InvokeListenerMethods implements IMiveTroListener {
    /**
     * Read on the calling thread for the null check and again on the main thread inside run. A
     * null set between the two reaches the try block as a NullPointerException and is printed like
     * any other callback failure.
     */
    private  IMiveTroListener listener;
    /**
     * Bound to the main looper when the object is built, so an instance can be created on any
     * thread.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());

    public IMiveTroListener getListener() {
        return listener;
    }

    public void setListener(IMiveTroListener listener) {
        this.listener = listener;
    }

    @Override
    public void shouldRequestBanner(final String placementId) {
        // Reported even when no listener is set. Profiling sends MethodName with a fixed
        // PlacementId of default, so the real placement id is never recorded.
        Profiling.sendInvokeDelegate("shouldRequestBanner");
        if(listener != null) {
            // post returns at once, so the callback runs on a later main-loop turn even when this
            // method is called from the main thread.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.shouldRequestBanner(placementId);

                    } catch (Exception e) {
                        // Catching here keeps an app-side exception from escaping onto the main
                        // looper and ending the app's main thread.
                        e.printStackTrace();
                    }
                }
            });

        }
    }

    @Override
    public void didFailToLoadBanner(final String placementId, final Exception exception) {
        // Failures report only the method name; the Exception itself reaches the app's listener
        // but not profiling.
        Profiling.sendInvokeDelegate("didFailToLoadBanner");
        if(listener != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The exception is captured as final so the runnable can hand the same
                        // object to the app later.
                        listener.didFailToLoadBanner(placementId, exception);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void shouldDisplayBanner(final String placementId) {
        // Posts from one thread keep their order, so shouldDisplayBanner posted before
        // didDisplayBanner reaches the app first; calls from different threads follow the order of
        // their post calls.
        Profiling.sendInvokeDelegate("shouldDisplayBanner");
        if(listener != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.shouldDisplayBanner(placementId);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void didDisplayBanner(final String placementId) {
        Profiling.sendInvokeDelegate("didDisplayBanner");
        if(listener != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The field is read at run time: if setListener changed it after the post,
                        // the new listener receives this call.
                        listener.didDisplayBanner(placementId);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void didCloseBanner(final String placementId) {
        // The reported name is a separate string literal; renaming a callback means changing both
        // the method and this string.
        Profiling.sendInvokeDelegate("didCloseBanner");
        if(listener != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.didCloseBanner(placementId);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void didClickBanner(final String placementId) {
        // Nothing is sent unless Profiling.setSendProfilingEnabled(true) was called; otherwise
        // sendInvokeDelegate returns before building params.
        Profiling.sendInvokeDelegate("didClickBanner");
        if(listener != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.didClickBanner(placementId);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void interstitialDidFailToLoad(final String placementId, final AdError exception) {
        // Interstitial and video failures carry an AdError, banner failures a plain Exception;
        // both are passed through unchanged.
        Profiling.sendInvokeDelegate("interstitialDidFailToLoad");
        if(listener != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.interstitialDidFailToLoad(placementId, exception);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void interstitialDidCache(final String placementId) {
        Profiling.sendInvokeDelegate("interstitialDidCache");
        if(listener != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // placementId is passed on as given, null included, with no check here.
                        listener.interstitialDidCache(placementId);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void interstitialWindowWillDisplay(final String placementId) {
        // A will/did pair is two separate posts, so other posted work can run between them on the
        // main thread.
        Profiling.sendInvokeDelegate("interstitialWindowWillDisplay");
        if(listener != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.interstitialWindowWillDisplay(placementId);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void interstitialWindowDidDisplay(final String placementId) {
        // If Profiling.appOpen was never called, reporting logs a warning and drops the record,
        // but the listener call still goes ahead.
        Profiling.sendInvokeDelegate("interstitialWindowDidDisplay");
        if(listener != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.interstitialWindowDidDisplay(placementId);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void interstitialWindowWillClose(final String placementId) {
        // Calls are not deduplicated: two calls in a row post two callbacks and submit two
        // profiling records.
        Profiling.sendInvokeDelegate("interstitialWindowWillClose");
        if(listener != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.interstitialWindowWillClose(placementId);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void interstitialWindowDidClose(final String placementId) {
        // The profiling record is submitted before the callback is posted, but they run on
        // different threads, so either can finish first.
        Profiling.sendInvokeDelegate("interstitialWindowDidClose");
        if(listener != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.interstitialWindowDidClose(placementId);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void interstitialDidClick(final String placementId) {
        // Interstitial clicks and video post-view clicks are told apart in profiling only by this
        // name string.
        Profiling.sendInvokeDelegate("interstitialDidClick");
        if(listener != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.interstitialDidClick(placementId);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void interstitialReceiveReward(final String placementId) {
        Profiling.sendInvokeDelegate("interstitialReceiveReward");
        if(listener != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A failure in the app's reward handler is printed and the call is not
                        // retried.
                        listener.interstitialReceiveReward(placementId);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void videoDidCache(final String placementId) {
        // Video callbacks use the same shape as the interstitial ones: one reported name and one
        // listener method of the same name.
        Profiling.sendInvokeDelegate("videoDidCache");
        if(listener != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.videoDidCache(placementId);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void videoDidFailToLoad(final String placementId, final AdError exception) {
        Profiling.sendInvokeDelegate("videoDidFailToLoad");
        // The null check runs at call time: with no listener yet, the callback is dropped and not
        // replayed when setListener is called later.
        if(listener != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.videoDidFailToLoad(placementId, exception);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void videoWindowWillDisplay(final String placementId) {
        Profiling.sendInvokeDelegate("videoWindowWillDisplay");
        if(listener != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // This runs on the main thread, so the app's handler can touch views
                        // directly.
                        listener.videoWindowWillDisplay(placementId);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void videoWindowDidDisplay(final String placementId) {
        Profiling.sendInvokeDelegate("videoWindowDidDisplay");
        if(listener != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.videoWindowDidDisplay(placementId);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void videoDidDismiss(final String placementId) {
        // Dismiss is its own callback; this class does not order it against WillClose or DidClose
        // beyond the order of posting.
        Profiling.sendInvokeDelegate("videoDidDismiss");
        if(listener != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.videoDidDismiss(placementId);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void videoWindowWillClose(final String placementId) {
        Profiling.sendInvokeDelegate("videoWindowWillClose");
        if(listener != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.videoWindowWillClose(placementId);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void videoWindowDidClose(final String placementId) {
        Profiling.sendInvokeDelegate("videoWindowDidClose");
        if(listener != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // An exception here is only printed; unlike ActivityFactory's errors, it
                        // is not sent through Profiling.
                        listener.videoWindowDidClose(placementId);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void videoPostViewDidClick(final String placementId) {
        // Post-view clicks report their own name, separate from interstitialDidClick.
        Profiling.sendInvokeDelegate("videoPostViewDidClick");
        if(listener != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.videoPostViewDidClick(placementId);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void videoReceiveReward(final String placementId) {
        Profiling.sendInvokeDelegate("videoReceiveReward");
        if(listener != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The reward reaches the app only through this post, so it waits whenever
                        // the main looper is busy.
                        listener.videoReceiveReward(placementId);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
