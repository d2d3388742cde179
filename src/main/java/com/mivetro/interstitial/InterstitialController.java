/*
 * Runs one interstitial ad through request, resource download, display and close. cache() or
 * show() queue requestAd on a single-thread executor, which posts a getInterstitial JSON request.
 * On success, loadAdResource reserves and downloads the ad image and close button through an
 * ArrayLoaderHelper, whose completion callback marks the ad ready and, if a show is pending, opens
 * InterstitialActivity through ActivityFactory. The volatile flags loading, ready, showing and
 * hasWaitedProcess keep caller threads and the executor from starting overlapping work. Failed
 * requests retry after Constants.DelayRepeatRequest, while closing, forced destruction or a
 * no-free-space error unreserve the files and shut the executor down.
 */
package com.mivetro.interstitial;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.mivetro.AdError;
import com.mivetro.constants.AdType;
import com.mivetro.constants.Constants;
import com.mivetro.profiling.Profiling;
import com.mivetro.utilities.ActivityFactory;
import com.mivetro.utilities.ActivityFactoryListener;
import com.mivetro.utilities.ActivityResumeListener;
import com.mivetro.utilities.Configuration;
import com.mivetro.utilities.InvokeListenerMethods;
import com.mivetro.utilities.Log;
import com.mivetro.utilities.analytics.EventSender;
import com.mivetro.utilities.net.HTTPRequest;
import com.mivetro.utilities.net.ResponceEntity;
import com.mivetro.utilities.resources.ArrayLoaderHelper;
import com.mivetro.utilities.resources.DownloadFileInfo;
import com.mivetro.utilities.resources.IArrayLoaderHelperListener;
import com.mivetro.utilities.resources.LoadError;
import com.mivetro.utilities.resources.ReserveManager;
import com.mivetro.utilities.resources.ResourceManager;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class InterstitialController implements IArrayLoaderHelperListener,
											   ActivityFactoryListener,
											   InterstitialActivityListener,
											   ActivityResumeListener {
	
	/**
	 * File names reserved for the current ad; null while nothing is reserved.
	 */
	private ArrayList<String> 			reservedNames;
	private ArrayLoaderHelper 			loaderHelper;
	private JSONObject 					jsonAd;

	private InterstitialActivity		interstitialActivity;
	private InterstitialControllerListener 	listener;
	private InvokeListenerMethods 		invoker;
	
	/**
	 * Read and written from both caller threads and the executor thread, hence volatile.
	 */
	private volatile boolean showing, loading, ready;
	/**
	 * Set by show(); makes finishLoadingResources display the ad as soon as its files are in
	 * place.
	 */
	private boolean showAfterCached;
	private ExecutorService service;
	private String placementId;
	
	/**
	 * True from submitting a task until that task starts running, so cache and show do not queue a
	 * duplicate request in between.
	 */
	private volatile boolean 				hasWaitedProcess;
	/**
	 * alreadySendTap means the server acknowledged clickAd, so later taps open the target
	 * directly; tapAd marks a clickAd request still in flight.
	 */
	private boolean 					alreadySendTap, tapAd;

	/**
	 * tapClose lets click() ignore a clickAd response that arrives after the user closed the ad.
	 */
	private boolean tapClose, requestShow;
	/**
	 * Set when a retry found the app not running; resume() uses it to restart the retry.
	 */
	private boolean waitResumeForRequest;
	/**
	 * Used inside anonymous runnables and for resume-listener registration, where this would refer
	 * to the runnable.
	 */
	private InterstitialController instance = this;
	
	public InterstitialController() {
		reservedNames = null;
		// A single thread runs request, retry and click tasks one at a time, in submission order.
		service = Executors.newSingleThreadExecutor();
	}
	
	public String getPlacementId() {
		return placementId;
	}

	public void setPlacementId(String placementId) {
		this.placementId = placementId;
	}

	public void setListener(InterstitialControllerListener listener) {
		this.listener = listener;
	}
	
	public void setInvoker(InvokeListenerMethods invoker) {
		this.invoker = invoker;
	}

	public boolean isReady() {
		return ready;
	}

	/**
	 * Only logs and returns when the ad is ready, loading, showing or already queued; otherwise
	 * queues requestAd.
	 */
	public void cache() {
		if(ready) {
			Log.log("[InterstatialViewController][cache] Warning: Invoke cache, when interstitial is ready.");
			return;
		}
		if(loading) {
			Log.log("[InterstatialViewController][cache] Warning: Invoke cache twice, interstitial now loading...");
			return;
		}
		if(showing) {
			Log.log("[InterstatialViewController][cache] Warning: Invoke cache, during interstitial showing.");
			return;
		}
		if(hasWaitedProcess) {
			Log.log("[InterstatialViewController][cache] Warning: Has waiting process.");
			return;
		}

		try {
			// Set before submit so a call arriving before the task runs sees it; the task clears
			// it before requesting.
			hasWaitedProcess = true;
			service.submit(new Runnable() {
				@Override
				public void run() {
					hasWaitedProcess = false;
					requestAd();
				}
			});
		}
		catch (Exception e) {
			Profiling.sendEvent("Error", "InterstitialController", "cache", e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Records the wish to show even when it cannot show yet; a ready ad is displayed now,
	 * otherwise a request is queued as in cache.
	 */
	public void show() {
		if(showing) {
			Log.log("[InterstatialViewController][show] Warning: Invoke show, during interstitial showing.");
			return;
		}

		showAfterCached = true;
		requestShow = true;

		// Returning here keeps showAfterCached set, so load completion displays the ad.
		if(loading) {
			return;
		}
		if(hasWaitedProcess) {
			Log.log("[InterstatialViewController][show] Warning: Has waiting process.");
			return;
		}
		
		if(!ready) {
			try {
				hasWaitedProcess = true;
				service.submit(new Runnable() {
					@Override
					public void run() {
						hasWaitedProcess = false;
						requestAd();
					}
				});
			}
			catch (Exception e) {
				Profiling.sendEvent("Error", "InterstitialController", "show", e.getMessage());
				e.printStackTrace();
			}
		}
		else
			showReadyInterstitial();
	}

	public boolean isRequestShow() {
		return requestShow;
	}

	/**
	 * When no activity is running it returns before touching any flag, so ready stays true and a
	 * later show() can try again.
	 */
	private void showReadyInterstitial() {
		try {
			if(!ActivityFactory.getInstance().isRunning()) {
				//--- App don't running.
				Log.log("[InterstitialController][showReadyInterstitial] App don't running");
				return;
			}

			// Flags change before the activity starts, so a repeated show() stops at the showing
			// check.
			showing = true;
			showAfterCached = false;
			ready = false;
			tapClose = false;

			String imageURL = jsonAd.getString("imageURL");
			Hashtable<String, String> fileParams = new Hashtable<>();
			// The activity receives the local path of the downloaded image under
			// Constants.FileName.
			fileParams.put(Constants.FileName, ResourceManager.getInstance().pathToFileFromURL(imageURL));
			
			if(invoker != null) 
				invoker.interstitialWindowWillDisplay(placementId);
			
			// This controller is passed as the factory listener, so created() receives the new
			// activity.
			ActivityFactory.getInstance().createActivity(InterstitialActivity.class, fileParams, this);
		}
		catch (Exception e) {
			Profiling.sendEvent("Error", "InterstitialController", "showReadyInterstitial", e.getMessage());
			Log.log("[InterstatialViewController][showReadyInterstitial] Error show Interstitial.");
		}
	}
	
	/**
	 * Runs on the executor. The body has the form {"getInterstitial":{appId, randomUID,
	 * placementId, orientation}}.
	 */
	private void requestAd() {
		try {
			waitResumeForRequest = false;
			
			if(loading) {
				Log.log("[InterstatialViewController][requestAd] Cancel, loading...");
				return;
			}
			
			loading = true;
			
			JSONObject interstitialParams = new JSONObject();
			interstitialParams.put("appId", Configuration.getInstance().getAppID());
			interstitialParams.put("randomUID", Configuration.getInstance().getRandomUID());
			interstitialParams.put("placementId", placementId);
			interstitialParams.put("orientation", Configuration.getInstance().getCurrentOrientation());
			
			JSONObject requestJson = new JSONObject();
			requestJson.put("getInterstitial", interstitialParams);
			
			ResponceEntity entity = HTTPRequest.sendRequest(requestJson.toString());
			
			// A null entity, a code other than 200 or missing data all schedule a retry, which
			// also resets loading.
			if((entity == null) || entity.code != 200 || entity.data == null) {
				Log.log("[InterstatialViewController][requestAd] Error request interstitial ad.");
				repeatRequestAfterError();
				return;
			}

			loadAdResource(entity.data);
		}
		catch (Exception e) {
			Profiling.sendEvent("Error", "InterstitialController", "requestAd", e.getMessage());
			Log.log("[InterstatialViewController][requestAd] Error = " + e.getMessage());
			repeatRequestAfterError();
		}
	}
	
	/**
	 * A null ad schedules a retry; an ad carrying "error" is a refusal that clears every flag,
	 * including a pending show, and is reported without any retry.
	 */
	private void loadAdResource(JSONObject jsonAd) {
		try {
			if(jsonAd == null) {
				Profiling.sendEvent("Error", "InterstitialController", "loadAdResource", "Error! Json Ad can't equals nil");
				Log.log("[InterstatialViewController][loadAdResource] Error! Json Ad can't equals nil.");
				repeatRequestAfterError();
				return;
			}

			// Stored before the error check; showReadyInterstitial, created, tapTarget and click
			// read it later.
			this.jsonAd = jsonAd;
			
			if(jsonAd.has("error")) {
				loading = false;
				ready = false;
				showing = false;
				showAfterCached = false;
				requestShow = false;

				int errorCode = jsonAd.getInt("error");
				// The error code is used as an ordinal, so code 2 maps to AdError.values()[2].
				AdError e = AdError.values()[errorCode];
				
				if(invoker != null) 
					invoker.interstitialDidFailToLoad(placementId, e);
				
				return;
			}
			
			// Exceptions are caught inside reserveAllResources, so the download still starts if
			// reserving fails.
			reserveAllResources(jsonAd);
			
			loaderHelper = new ArrayLoaderHelper();
			loaderHelper.setListener(this);

			String imageURL = jsonAd.getString("imageURL");
			// Two downloads, the ad image and the shared close button; the result arrives through
			// finishLoadingResources or errorLoadingResourcesByHelper.
			loaderHelper.addNewForLoad(imageURL, false);

			String closeButtonURL = Configuration.getInstance().getCloseButtonURL();
			loaderHelper.addNewForLoad(closeButtonURL, false);
			
			loaderHelper.startLoad();
		}
		catch (Exception e) {
			Profiling.sendEvent("Error", "InterstitialController", "loadAdResource", e.getMessage());
			Log.log("[InterstatialViewController][loadAdResource] Error = " + e.getMessage());
			repeatRequestAfterError();
		}
	}
	
	/**
	 * Leaves showAfterCached untouched, so a pending show still happens once a retry succeeds. The
	 * delay sleeps on the executor thread, so tasks queued behind it wait too, and
	 * hasWaitedProcess blocks cache and show for the whole delay.
	 */
	private void repeatRequestAfterError() {
		loading = false;
		ready = false;
		showing = false;
		
		try {
			hasWaitedProcess = true;
			service.submit(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(Constants.DelayRepeatRequest);
						hasWaitedProcess = false;

						// While the app is not running, nothing is requested; resume() restarts
						// the retry, which waits the full delay again.
						if(!ActivityFactory.getInstance().isRunning()) {
							waitResumeForRequest = true;
							ActivityFactory.getInstance().addResumeListener(instance);
						}
						else
							requestAd();
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		catch (Exception e) {
			Profiling.sendEvent("Error", "InterstitialController", "repeatRequestAfterError", e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Releases any earlier ad's reservations first. The image name is added only for a non-empty
	 * URL, while the close button is always added.
	 */
	private void reserveAllResources(JSONObject ad) {
		try {
			if(reservedNames != null) 
				unreserveAllResources();

			reservedNames = new ArrayList<>();

			String imageURL = ad.getString("imageURL");
			if(imageURL != null && !imageURL.isEmpty())
				reservedNames.add(ResourceManager.convertURLToFileName(imageURL));

			String closeButtonURL = Configuration.getInstance().getCloseButtonURL();
			reservedNames.add(ResourceManager.convertURLToFileName(closeButtonURL));

			for(int i = 0; i < reservedNames.size(); i++)
				ReserveManager.getInstance().reserve(reservedNames.get(i));
		}
		catch (Exception e) {
			Profiling.sendEvent("Error", "InterstitialController", "reserveAllResources", e.getMessage());
			Log.log("[InterstatialViewController][reserveAllResources] Error = " + e.getMessage());
		}
	}
	
	private void unreserveAllResources() {
		if(reservedNames == null)
			return;
		
		// Each name is unreserved and its link is removed from ResourceManager.
		for(int i = 0; i < reservedNames.size(); i++) {
			ReserveManager.getInstance().unReserve(reservedNames.get(i));
			ResourceManager.getInstance().removeLink(reservedNames.get(i));
		}
		
		// Nulling the list makes a second call a no-op; tapClose, forceDestroyedActivity and the
		// no-free-space error all unreserve before destroy.
		reservedNames = null;
	} 
	
	/**
	 * Detaches the activity and the loader so their later callbacks no longer reach this
	 * controller, and shuts the executor down; file reservations are left to the callers.
	 */
	private void destroy() {
		try {
			if(interstitialActivity != null) {
				interstitialActivity.setListener(null);
				interstitialActivity = null;
			}
			
			if(loaderHelper != null) {
				loaderHelper.setListener(null);
				loaderHelper = null;
			}
			
			if(service != null) {
				service.shutdown();
				service = null;
			}
			
			if(reservedNames != null) {
				reservedNames.clear();
				reservedNames = null;
			}
			
			jsonAd = null;
			listener = null;
			instance = null;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs when the activity goes away without a close tap; the teardown matches tapClose, but the
	 * activity is not finished here.
	 */
	@Override
	public void forceDestroyedActivity() {
		if(invoker != null)
			invoker.interstitialWindowWillClose(placementId);

		interstitialActivity = null;

		showing = false;
		loading = false;
		ready = false;
		requestShow = false;

		if(listener != null)
			listener.hide(this);

		unreserveAllResources();
		destroy();

		if(invoker != null)
			invoker.interstitialWindowDidClose(placementId);
		// The reward is reported only if the server acknowledged a click, whereas tapClose always
		// reports it.
		if(alreadySendTap && (invoker != null))
			invoker.interstitialReceiveReward(placementId);
	}

	//******************** Resource Loader Helper Callback Methods.
	
	@Override
	public void finishLoadingResources(ArrayList<DownloadFileInfo> errorLoads) {
		// The errorLoads list is not inspected, so partly failed downloads still mark the ad
		// ready.
		ready = true;
		loading = false;

		if(invoker != null)
			invoker.interstitialDidCache(placementId);

		if(showAfterCached)
			showReadyInterstitial();
	}

	@Override
	public void errorLoadingResourcesByHelper(LoadError loadError) {
		// Running out of disk space ends this controller; any other load error schedules a retry.
		if(loadError == LoadError.ErrorNoFreeSpace) {
			listener.error(this, AdError.ErrorNoFreeDiskSpace);
			unreserveAllResources();
			destroy();
		}
		else 
			repeatRequestAfterError();
	}

	@Override
	public void created(Activity activity) {
		// The factory may report other activity classes; they are ignored here.
		if(!(activity instanceof InterstitialActivity))
			return;
		
		interstitialActivity = (InterstitialActivity)activity;
		interstitialActivity.setListener(this);
		
		if(invoker != null)
			invoker.interstitialWindowDidDisplay(placementId);
		
		//------ Send watched Ad
		String adId = null;
		try {
			// adId is optional, and sendWatchedAd gets null when it is absent.
			if(jsonAd.has("adId"))
				adId = jsonAd.getString("adId");

			EventSender.getInstance().sendWatchedAd(placementId, adId, AdType.Interstitial);
		}
		catch (Exception e) {
			Profiling.sendEvent("Error", "InterstitialController", "created", e.getMessage());
			e.printStackTrace();
		}
	}

	@Override
	public void tapClose() {
		// Set first, so a clickAd response arriving after this point is ignored by click().
		tapClose = true;
		
		if(invoker != null) 
			invoker.interstitialWindowWillClose(placementId);
		
		if(interstitialActivity != null) {
			interstitialActivity.finish();
			interstitialActivity = null;
		}
		
		showing = false;
		loading = false;
		ready = false;
		requestShow = false;

		if(listener != null)
			listener.hide(this);
		
		unreserveAllResources();
		destroy();
		
		if(invoker != null)
			invoker.interstitialWindowDidClose(placementId);
		
		if(invoker != null)
			invoker.interstitialReceiveReward(placementId);
	}

	/**
	 * The first tap posts clickAd on the executor and opens the target only after a 200 response.
	 * tapAd drops taps while that request is pending, and a failure clears tapAd so the next tap
	 * tries again.
	 */
	@Override
	public void tapTarget() {
		if(alreadySendTap)
			click();
		else {
			if(tapAd) {
				Log.log("Already sent clickAd to the server, wait response.");
				return;
			}
			
			tapAd = true;
			
			service.submit(new Runnable() {
				@Override
				public void run() {
					try {
						JSONObject clickAdParams = new JSONObject();
						clickAdParams.put("appId", Configuration.getInstance().getAppID());
						clickAdParams.put("randomUID", Configuration.getInstance().getRandomUID());
						clickAdParams.put("appUserId", Configuration.getInstance().getAppUserId());
						clickAdParams.put("placementId", placementId);
						clickAdParams.put("adType", AdType.Interstitial.ordinal());
						
						if(jsonAd.has("adId"))
							clickAdParams.put("adId", jsonAd.getString("adId"));
						
						JSONObject request = new JSONObject();
						request.put("clickAd", clickAdParams);
						
						ResponceEntity entity = HTTPRequest.sendRequest(request.toString());
						if((entity == null) || entity.code != 200) {
							Log.log("[InterstatialController][tapTarget] Error request click ad.");
							tapAd = false;
							return;
						}
						
						// Set before click(), so later taps skip the server round trip.
						alreadySendTap = true;
						click();
						tapAd = false;
					}
					catch (Exception e) {
						tapAd = false;
						Profiling.sendEvent("Error", "InterstatialController", "tapTarget", e.getMessage());
					}
				}
			});
		}
	}
	
	/**
	 * When reached from a clickAd response this runs on the executor thread. It stops if the ad
	 * was closed or no activity is running; otherwise it reports the click and opens targetURL
	 * with ACTION_VIEW from the current activity.
	 */
	private void click() {
		if(tapClose) {
			Log.log("[InterstatialController][click] Receive responce from server on clickAd request, but interstitial already closed.");
			return;
		}

		if(!ActivityFactory.getInstance().isRunning()) {
			//--- App don't running.
			Log.log("[InterstitialController][click] App don't running");
			return;
		}

		if(invoker != null)
			invoker.interstitialDidClick(placementId);

		try {
			String targetURL = jsonAd.getString("targetURL");

			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetURL));

            safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(ActivityFactory.getInstance().getCurrentActivity(), intent);
		}
		catch (Exception e) {
			Profiling.sendEvent("Error", "InterstitialController", "click", e.getMessage());
			Log.log("[VideoViewController][tapTarget] Error open target URL: " + e.getMessage());
		}
	}

	/**
	 * Unregisters itself so each wait gets one callback; a pending retry restarts with the full
	 * delay instead of requesting at once.
	 */
	@Override
	public void resume() {
		ActivityFactory.getInstance().removeResumeListener(instance);

		if(waitResumeForRequest) {
			waitResumeForRequest = false;
			repeatRequestAfterError();
		}
	}

    /**
     * Logs the call, returns on a null intent and otherwise starts the intent from the given
     * activity.
     */
    public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if(intent == null) return;
        activity.startActivity(intent);
    }
}
