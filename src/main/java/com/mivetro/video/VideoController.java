/*
 * Runs one video placement through its cycle. cache or show submits requestAd to a single-thread
 * executor. The server's answer has its files reserved and downloaded by ArrayLoaderHelper, and
 * finishLoadingResources marks the ad ready. showReadyVideo then has ActivityFactory build a
 * VideoActivity, which reports back through created and the VideoActivityListener methods. The
 * flags loading, ready, showing and hasWaitedProcess keep a second cache or show from starting a
 * parallel request, and a failed request or download is retried after
 * Constants.DelayRepeatRequest. tapClose, forceDestroyedActivity and the no-free-space error each
 * unreserve the files and then call destroy, which shuts the executor down and drops it.
 */
package com.mivetro.video;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.mivetro.AdError;
import com.mivetro.constants.APIKeys;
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

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Drives one video placement through request, resource download, display and close. Network work
 * runs on a single-thread executor. Display and click handling run through ActivityFactory
 * callbacks.
 */
public class VideoController implements IArrayLoaderHelperListener,
										ActivityFactoryListener,
										VideoActivityListener,
										ActivityResumeListener {
	
	/**
	 * Cache file names reserved in ReserveManager for the current ad. It is null when nothing is
	 * reserved, which is how unreserveAllResources tells a second call from the first.
	 */
	private ArrayList<String> 			reservedNames;
	private ArrayLoaderHelper 			loaderHelper;
	/**
	 * The server's ad answer. Show, display and click read it again for the video URL, ad id, skip
	 * settings and target URL.
	 */
	private JSONObject 					jsonAd;

	private VideoActivity				videoActivity;
	private VideoControllerListener 	listener;
	private InvokeListenerMethods 		invoker;
	
	/**
	 * These are written on the executor thread and read on the caller's thread. loading spans the
	 * request and the download, ready means the files are cached, and showing means the activity
	 * has been asked for.
	 */
	private volatile boolean showing, loading, ready;
	/**
	 * Set by show so the ad is displayed as soon as its files finish downloading. It is cleared
	 * when the ad is displayed or when the server answers with an error.
	 */
	private boolean showAfterCached;
	private ExecutorService service;
	private String placementId;
	
	/**
	 * True from the moment a request or delayed retry is submitted until it starts running. While
	 * it is true, cache and show refuse to queue another one.
	 */
	private volatile boolean 				hasWaitedProcess;
	/**
	 * alreadySendTap is set once a click request got a 200, so later taps open the target without
	 * asking the server. tapAd is true while a click request is in flight.
	 */
	private boolean 					alreadySendTap, tapAd;

	/**
	 * tapClose stops a click answer that arrives after a close from opening the target.
	 * requestShow stays true from show until a close or a server error.
	 */
	private boolean tapClose, requestShow;
	/**
	 * Set when a retry found the app not running; resume then restarts the retry.
	 */
	private boolean waitResumeForRequest;
	/**
	 * Set when the video played to its end. Only then does a close report a reward.
	 */
	private boolean completed;
	private boolean soundEnable;
	/**
	 * Posts the delayed close button of a skippable video on the main thread.
	 */
	private Handler uiHandler = new Handler(Looper.getMainLooper());
	/**
	 * Lets the anonymous Runnables register and remove this controller as a resume listener;
	 * destroy nulls it.
	 */
	private VideoController instance = this;
	
	public VideoController() {
		reservedNames = null;
		// One executor per controller, so its network steps run one at a time, in the order they
		// were submitted.
		service = Executors.newSingleThreadExecutor();
	}
	
	public String getPlacementId() {
		return placementId;
	}

	public void setPlacementId(String placementId) {
		this.placementId = placementId;
	}

	public void setListener(VideoControllerListener listener) {
		this.listener = listener;
	}
	
	public void setInvoker(InvokeListenerMethods invoker) {
		this.invoker = invoker;
	}

	public boolean isReady() {
		return ready;
	}

	/**
	 * Returns without doing anything when the ad is ready, loading, showing or already queued.
	 * Otherwise it queues requestAd.
	 */
	public void cache() {
		if(ready) {
			Log.log("[VideoController][cache] Warning: Invoke cache, when video is ready.");
			return;
		}
		if(loading) {
			Log.log("[VideoController][cache] Warning: Invoke cache twice, video now loading...");
			return;
		}
		if(showing) {
			Log.log("[VideoController][cache] Warning: Invoke cache, during video showing.");
			return;
		}
		if(hasWaitedProcess) {
			Log.log("[VideoController][cache] Warning: Has waiting process.");
			return;
		}

		try {
			// Set before submit and cleared on the executor thread, so two quick calls queue only
			// one request.
			hasWaitedProcess = true;
			service.submit(new Runnable() {
				@Override
				public void run() {
					// Cleared before requestAd runs, because a failure inside it sets the flag
					// again for its own retry, and clearing it afterwards would undo that.
					hasWaitedProcess = false;
					requestAd();
				}
			});
		}
		catch (Exception e) {
			Profiling.sendEvent("Error", "VideoController", "cache", e.getMessage());
			Log.log("[VideoController][cache] Error = " + e.getMessage());
		}
	}
	
	public void show() {
		if(showing) {
			Log.log("[VideoController][show] Warning: Invoke show, during video showing.");
			return;
		}

		// The wish to show is recorded before the state checks. A load in progress or an already
		// queued request then displays the ad when it finishes, through showAfterCached.
		showAfterCached = true;
		requestShow = true;

		if(loading) {
			return;
		}
		if(hasWaitedProcess) {
			Log.log("[VideoController][show] Warning: Has waiting process.");
			return;
		}
		
		// Not ready and nothing pending, so the ad is requested now; finishLoadingResources shows
		// it because showAfterCached is set.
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
				Profiling.sendEvent("Error", "VideoController", "show", e.getMessage());
				Log.log("[VideoController][show] Error = " + e.getMessage());
			}
		}
		else
			showReadyVideo();
	}

	public boolean isRequestShow() {
		return requestShow;
	}

	private void showReadyVideo() {
		try {
			// When the app is not running, ready and showAfterCached are left untouched, so a
			// later show can try again.
			if(!ActivityFactory.getInstance().isRunning()) {
				//--- App don't running.
				Log.log("[VideoController][showReadyVideo] App don't running");
				return;
			}

			showing = true;
			showAfterCached = false;
			// The cached ad is used up by this display, so ready goes false, and completed
			// restarts for the new video.
			ready = false;
			tapClose = false;
			completed = false;
			// Sound defaults to on when the server leaves the key out.
			soundEnable = jsonAd.optBoolean(APIKeys.SoundEnable, true);

			String videoURL = jsonAd.getString(APIKeys.VideoURL);
			Hashtable<String, String> fileParams = new Hashtable<>();
			fileParams.put(Constants.FileName, ResourceManager.getInstance().pathToFileFromURL(videoURL));
			// Both extras are strings, because VideoActivity reads its file path and its sound
			// state from String extras.
			fileParams.put(VideoActivity.SoundEnableKey, String.valueOf(soundEnable));
			
			if(invoker != null) 
				invoker.videoWindowWillDisplay(placementId);
			
			// The activity arrives later through created, with this controller as the factory's
			// listener.
			ActivityFactory.getInstance().createActivity(VideoActivity.class, fileParams, this);
		}
		catch (Exception e) {
			Profiling.sendEvent("Error", "VideoController", "showReadyVideo", e.getMessage());
			Log.log("[VideoController][showReadyVideo] Error show Video.");
		}
	}
	
	/**
	 * Runs on the executor thread. A missing answer, a non-200 code or a body that is not JSON
	 * schedules a retry, as does any exception.
	 */
	private void requestAd() {
		try {
			// A resume wait is over once a request actually runs.
			waitResumeForRequest = false;
			
			// A request only starts when no other load is in progress.
			if(loading) {
				Log.log("[VideoController][requestAd] Cancel, loading...");
				return;
			}
			
			loading = true;
			
			JSONObject videoParams = new JSONObject();
			videoParams.put(APIKeys.AppId, Configuration.getInstance().getAppID());
			videoParams.put(APIKeys.RandomUID, Configuration.getInstance().getRandomUID());
			videoParams.put(APIKeys.PlacementId, placementId);
			videoParams.put(APIKeys.Orientation, Configuration.getInstance().getCurrentOrientation());
			
			JSONObject requestJson = new JSONObject();
			requestJson.put(APIKeys.GetVideo, videoParams);
			
			ResponceEntity entity = HTTPRequest.sendRequest(requestJson.toString());
			
			if((entity == null) || entity.code != 200 || entity.data == null) {
				Log.log("[VideoController][requestAd] Error request video ad.");
				repeatRequestAfterError();
				return;
			}

			loadAdResource(entity.data);
		}
		catch (Exception e) {
			Profiling.sendEvent("Error", "VideoController", "requestAd", e.getMessage());
			Log.log("[VideoController][requestAd] Error = " + e.getMessage());
			repeatRequestAfterError();
		}
	}
	
	/**
	 * An answer with an error key ends the load with no retry and reports the AdError whose
	 * ordinal the server sent; for example, error 1 gives ErrorNoFreeDiskSpace. Any other answer
	 * has its files reserved and queued for download.
	 */
	private void loadAdResource(JSONObject jsonAd) {
		try {
			if(jsonAd == null) {
				Profiling.sendEvent("Error", "VideoController", "loadAdResource", "Error! Json Ad can't equals nil");
				Log.log("[VideoController][loadAdResource] Error! Json Ad can't equals nil.");
				repeatRequestAfterError();
				return;
			}

			this.jsonAd = jsonAd;
			
			if(jsonAd.has(APIKeys.Error)) {
				loading = false;
				ready = false;
				showing = false;
				showAfterCached = false;
				requestShow = false;

				int errorCode = jsonAd.getInt(APIKeys.Error);
				AdError e = AdError.values()[errorCode];
				
				if(invoker != null) 
					invoker.videoDidFailToLoad(placementId, e);
				
				return;
			}
			
			// Reserved before the download, so removeLink calls for these names do not start a
			// cache size check while this ad uses them.
			reserveAllResources(jsonAd);
			
			loaderHelper = new ArrayLoaderHelper();
			loaderHelper.setListener(this);

			String videoURL = jsonAd.getString(APIKeys.VideoURL);
			// The video and the close button are required, so a failure on either fails the whole
			// load.
			loaderHelper.addNewForLoad(videoURL, false);

			String closeButtonURL = Configuration.getInstance().getCloseButtonURL();
			loaderHelper.addNewForLoad(closeButtonURL, false);

			// Without its images the sound button is only blank, so they may fail to load.
			loaderHelper.addNewForLoad(Configuration.getInstance().getSoundOnButtonURL(), true);
			loaderHelper.addNewForLoad(Configuration.getInstance().getSoundOffButtonURL(), true);
			
			loaderHelper.startLoad();
		}
		catch (Exception e) {
			Profiling.sendEvent("Error", "VideoController", "loadAdResource", e.getMessage());
			Log.log("[VideoController][loadAdResource] Error = " + e.getMessage());
			repeatRequestAfterError();
		}
	}
	
	/**
	 * Clears the state flags. Then, on the executor, it sleeps for Constants.DelayRepeatRequest
	 * and tries again. showAfterCached is kept, so a pending show still displays the ad once the
	 * retry succeeds.
	 */
	private void repeatRequestAfterError() {
		loading = false;
		ready = false;
		showing = false;
		
		try {
			// Set before submit, so cache and show do not queue a second request during the delay.
			hasWaitedProcess = true;
			service.submit(new Runnable() {
				@Override
				public void run() {
					try {
						// The sleep holds the single executor thread, so a click request submitted
						// meanwhile waits behind it.
						Thread.sleep(Constants.DelayRepeatRequest);
						hasWaitedProcess = false;

						// When the app is not running after the delay, the retry is parked until
						// resume calls back.
						if(!ActivityFactory.getInstance().isRunning()) {
							waitResumeForRequest = true;
							ActivityFactory.getInstance().addResumeListener(instance);
						}
						else
							requestAd();
					}
					catch (Exception e) {
						Profiling.sendEvent("Error", "VideoController", "repeatRequestAfterError", e.getMessage());
						Log.log("[VideoController][repeatRequestAfterError] Error = " + e.getMessage());
					}
				}
			});
		}
		catch (Exception e) {
			Profiling.sendEvent("Error", "VideoController", "repeatRequestAfterError", e.getMessage());
			Log.log("[VideoController][repeatRequestAfterError] Error = " + e.getMessage());
		}
	}
	
	private void reserveAllResources(JSONObject ad) {
		try {
			if(reservedNames != null) 
				unreserveAllResources();

			reservedNames = new ArrayList<>();

			String videoURL = ad.getString(APIKeys.VideoURL);
			// An empty video URL reserves nothing, but the close button is always reserved.
			if(videoURL != null && !videoURL.isEmpty())
				reservedNames.add(ResourceManager.convertURLToFileName(videoURL));

			String closeButtonURL = Configuration.getInstance().getCloseButtonURL();
			reservedNames.add(ResourceManager.convertURLToFileName(closeButtonURL));

			// The sound buttons are reserved only when initialization named them.
			String soundOnButtonURL = Configuration.getInstance().getSoundOnButtonURL();
			if(soundOnButtonURL != null && !soundOnButtonURL.isEmpty())
				reservedNames.add(ResourceManager.convertURLToFileName(soundOnButtonURL));

			String soundOffButtonURL = Configuration.getInstance().getSoundOffButtonURL();
			if(soundOffButtonURL != null && !soundOffButtonURL.isEmpty())
				reservedNames.add(ResourceManager.convertURLToFileName(soundOffButtonURL));

			for(int i = 0; i < reservedNames.size(); i++)
				ReserveManager.getInstance().reserve(reservedNames.get(i));
		}
		catch (Exception e) {
			Profiling.sendEvent("Error", "VideoController", "reserveAllResources", e.getMessage());
			Log.log("[VideoController][reserveAllResources] Error = " + e.getMessage());
		}
	}
	
	private void unreserveAllResources() {
		if(reservedNames == null)
			return;
		
		for(int i = 0; i < reservedNames.size(); i++) {
			// The name is unreserved before removeLink, because removeLink checks the cache size
			// only for names that are no longer reserved.
			ReserveManager.getInstance().unReserve(reservedNames.get(i));
			ResourceManager.getInstance().removeLink(reservedNames.get(i));
		}
		
		// Nulling the list makes a second call a no-op; tapClose, forceDestroyedActivity and the
		// no-free-space error all unreserve before destroy.
		reservedNames = null;
	} 
	
	/**
	 * Detaches the activity and the loader, shuts the executor down and drops the ad. It does not
	 * unreserve files, so each caller does that first.
	 */
	private void destroy() {
		try {
			// A pending close button would have no activity to show on.
			uiHandler.removeCallbacksAndMessages(null);

			if(videoActivity != null) {
				videoActivity.setListener(null);
				videoActivity = null;
			}
			
			if(loaderHelper != null) {
				loaderHelper.setListener(null);
				loaderHelper = null;
			}
			
			if(service != null) {
				// shutdown still runs the tasks already submitted, but accepts no new ones.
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
			Profiling.sendEvent("Error", "VideoController", "destroy", e.getMessage());
			Log.log("[VideoController][destroy] Error = " + e.getMessage());
		}
	}

	/**
	 * The activity went away without a close tap. A reward is reported only if the video played
	 * to its end.
	 */
	@Override
	public void forceDestroyedActivity() {
		// The activity is already being destroyed, so it is only dropped here, not finished.
		if(invoker != null)
			invoker.videoWindowWillClose(placementId);

		videoActivity = null;

		showing = false;
		loading = false;
		ready = false;
		requestShow = false;

		// hide comes before destroy, because destroy nulls the listener.
		if(listener != null)
			listener.hide(this);

		unreserveAllResources();
		destroy();

		// The invoker is kept by destroy, so these callbacks still arrive after it.
		if(invoker != null)
			invoker.videoDidDismiss(placementId);
		if(invoker != null)
			invoker.videoWindowDidClose(placementId);
		if(completed && (invoker != null))
			invoker.videoReceiveReward(placementId);
	}

	//******************** Resource Loader Helper Callback Methods.
	
	@Override
	public void finishLoadingResources(ArrayList<DownloadFileInfo> errorLoads) {
		// errorLoads holds only the optional sound images, so any finish marks the ad ready.
		ready = true;
		// errorLoads can hold only the optional sound images, so any finish marks the ad ready.
		loading = false;

		if(invoker != null)
			invoker.videoDidCache(placementId);

		// Shows at once when show was called during the load.
		if(showAfterCached)
			showReadyVideo();
	}

	@Override
	public void errorLoadingResourcesByHelper(LoadError loadError) {
		// Lack of free space ends the controller with an error; any other load error retries after
		// the delay.
		if(loadError == LoadError.ErrorNoFreeSpace) {
			// The listener is told before destroy nulls it.
			listener.error(this, AdError.ErrorNoFreeDiskSpace);
			unreserveAllResources();
			destroy();
		}
		else 
			repeatRequestAfterError();
	}

	@Override
	public void created(Activity activity) {
		// ActivityFactory may report other activities; only a VideoActivity belongs to this
		// controller.
		if(!(activity instanceof VideoActivity))
			return;
		
		// Registering as the activity's listener routes its taps, completion and forced destroy to
		// this controller.
		videoActivity = (VideoActivity)activity;
		videoActivity.setListener(this);
		
		if(invoker != null)
			invoker.videoWindowDidDisplay(placementId);
		
		//------ Send watched Ad
		String adId = null;
		// The watched-ad report goes out when the activity appears, whether or not the ad has an
		// id.
		try {
			if(jsonAd.has(APIKeys.AdId))
				adId = jsonAd.getString(APIKeys.AdId);

			EventSender.getInstance().sendWatchedAd(placementId, adId, AdType.Video);
		}
		catch (Exception e) {
			Profiling.sendEvent("Error", "VideoController", "created", e.getMessage());
			Log.log("[VideoController][created] Error = " + e.getMessage());
		}

		// A skippable video gets its close button after the server's time in seconds. Any other
		// video gets it on completion (and from the activity's fallback for a stalled video).
		try {
			if(jsonAd.optBoolean(APIKeys.SkipVideo, false)) {
				// The server gives the delay in seconds; for example, 2.5 gives 2500 ms. The
				// Runnable checks videoActivity because a close may come first, and destroy also
				// removes the pending post.
				long delay = (long)(jsonAd.getDouble(APIKeys.Time) * 1000);
				uiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(videoActivity != null)
							videoActivity.showCloseButton();
					}
				}, delay);
			}
		}
		catch (Exception e) {
			Profiling.sendEvent("Error", "VideoController", "created", e.getMessage());
			Log.log("[VideoController][created] Error = " + e.getMessage());
		}
	}

	@Override
	public void videoCompleted() {
		// The reward check in tapClose and forceDestroyedActivity reads this flag.
		completed = true;

		if(videoActivity != null)
			videoActivity.showCloseButton();
	}

	@Override
	public void tapSound() {
		// Toggles starting from the server's value that showReadyVideo stored.
		soundEnable = !soundEnable;

		if(videoActivity != null)
			videoActivity.setSoundEnabled(soundEnable);
	}

	/**
	 * A reward is reported only if the video played to its end, whether or not it was clicked.
	 */
	@Override
	public void tapClose() {
		// Set first, so a click answer that arrives after the close does not open the target.
		tapClose = true;
		
		if(invoker != null) 
			invoker.videoWindowWillClose(placementId);
		
		if(videoActivity != null) {
			// The activity's close click already set its userClosed, so its onDestroy does not
			// also call forceDestroyedActivity.
			videoActivity.finish();
			videoActivity = null;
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
			invoker.videoDidDismiss(placementId);
		if(invoker != null)
			invoker.videoWindowDidClose(placementId);
		
		if(completed && (invoker != null))
			invoker.videoReceiveReward(placementId);
	}

	@Override
	public void tapTarget() {
		// The first tap sends a ClickAd request on the executor and opens the target only on a 200
		// answer. Later taps open the target directly, and taps made while a request is in flight
		// are ignored.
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
						clickAdParams.put(APIKeys.AppId, Configuration.getInstance().getAppID());
						clickAdParams.put(APIKeys.RandomUID, Configuration.getInstance().getRandomUID());
						clickAdParams.put(APIKeys.AppUserId, Configuration.getInstance().getAppUserId());
						clickAdParams.put(APIKeys.PlacementId, placementId);
						clickAdParams.put(APIKeys.AdType, AdType.Video.ordinal());
						
						if(jsonAd.has(APIKeys.AdId))
							clickAdParams.put(APIKeys.AdId, jsonAd.getString(APIKeys.AdId));
						
						JSONObject request = new JSONObject();
						request.put(APIKeys.ClickAd, clickAdParams);
						
						ResponceEntity entity = HTTPRequest.sendRequest(request.toString());
						if((entity == null) || entity.code != 200) {
							Log.log("[VideoController][tapTarget] Error request click ad.");
							// Cleared so the next tap sends the request again.
							tapAd = false;
							return;
						}
						
						alreadySendTap = true;
						// Runs on the executor thread, so click starts the target activity from
						// there.
						click();
						tapAd = false;
					}
					catch (Exception e) {
						tapAd = false;
						Profiling.sendEvent("Error", "VideoController", "tapTarget", e.getMessage());
						Log.log("[VideoController][tapTarget] Error = " + e.getMessage());
					}
				}
			});
		}
	}
	
	/**
	 * Does nothing after a close tap or while the app is not running.
	 */
	private void click() {
		if(tapClose) {
			Log.log("[VideoController][click] Receive responce from server on clickAd request, but video already closed.");
			return;
		}

		if(!ActivityFactory.getInstance().isRunning()) {
			//--- App don't running.
			Log.log("[VideoController][click] App don't running");
			return;
		}

		if(invoker != null)
			invoker.videoPostViewDidClick(placementId);

		try {
			String targetURL = jsonAd.getString(APIKeys.TargetURL);

			// ACTION_VIEW with the target URL, started from whatever activity ActivityFactory
			// reports as current, so a browser or other viewer can handle it.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetURL));

			ActivityFactory.getInstance().getCurrentActivity().startActivity(intent);
		}
		catch (Exception e) {
			Profiling.sendEvent("Error", "VideoController", "click", e.getMessage());
			Log.log("[VideoController][click] Error open target URL: " + e.getMessage());
		}
	}

	@Override
	public void resume() {
		// Unregisters on every resume, and restarts the parked retry only if one was waiting.
		ActivityFactory.getInstance().removeResumeListener(instance);

		if(waitResumeForRequest) {
			waitResumeForRequest = false;
			repeatRequestAfterError();
		}
	}
}
