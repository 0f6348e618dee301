/*
 * Runs one shared ad manager that fetches banners from a server, keeps them in a cache and hands
 * them to a layout held by weak reference. The first requestAd sends an init request, and
 * handleInitRequestResponse sets the cache size, retry delays and location info from the reply or
 * from defaults. It then calls requestAd again, which shows a cached banner or requests one with
 * displayAdImmediately set. startRefreshTimer begins a display cycle, and rollOver, fired by the
 * timer, advances the cache and shows the next banner. Failed ad requests are retried on the delay
 * pattern, and when it runs out the layout is told of total failure. Both timers are Handlers
 * built with the no-argument constructor, so they deliver on the Looper of the thread that created
 * them.
 */
package com.zenretec.ads.implementation;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zenretec.ads.PAAdListener;
import com.zenretec.ads.PALayout;
import com.zenretec.ads.PATargetingParamsListener;
import com.zenretec.ads.exceptions.GameIdNotFoundException;
import com.zenretec.ads.exceptions.NoConnectivityException;
import com.zenretec.ads.implementation.banner.PAAdBannerCommonData;
import com.zenretec.ads.implementation.browser.PAAdSingletonWebview;
import com.zenretec.ads.implementation.cache.PABannerCache;
import com.zenretec.ads.implementation.landing.PALandingInfo;
import com.zenretec.ads.implementation.landing.PALandingTemplateManager;
import com.zenretec.ads.implementation.location.LocationUpdateRunnable;
import com.zenretec.ads.implementation.location.PAAdLocationInfo;
import com.zenretec.ads.implementation.network.PAAdJsonResponse;
import com.zenretec.ads.implementation.network.PAAdResponse;
import com.zenretec.ads.implementation.network.PAAdResponseError;
import com.zenretec.ads.implementation.network.PAAdServerAPIManager;
import com.zenretec.ads.statistics.PAAdStatisticsManager;
import com.zenretec.ads.statistics.PABannerRequestInfo;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class PAAdManager {
    //Ad requesting related variables.
    protected PAAdServerAPIManager serverManager;
    /**
     * Null until the init response, or the offline fallback, is handled. It is replaced whole each
     * time init parameters are applied.
     */
    private PABannerCache pABannerCache;
    /**
     * Set only after an impression response reaches a live layout, and cleared by resetAdCycle.
     * trackImpression skips its request while this is true.
     */
    public boolean adTracked;
    /**
     * Set by notifyTotalAdFailure. Only init clears it again.
     */
    public boolean totalAdFailure;
    /**
     * Chooses between the two phases of requestAd: the init request before it is set, and cache
     * display after.
     */
    protected boolean initRequestFinished;
    protected PAAdSingletonWebview singletonWebview;
    private PAAdStatisticsManager pAAdStatisticsManager;

    //Ad display related fields.
    private PALandingTemplateManager pALandingTemplateManager;
    /**
     * Parsed from the ad read from the cache when a cycle starts. Click, impression, statistics
     * and landing-template requests all use it and are skipped while it is null.
     */
    private PAAdBannerCommonData commonData;
    /**
     * Weak, so the manager does not keep a finished activity alive. Every user checks both the
     * reference and its referent for null.
     */
    public WeakReference<Activity> activityReference;
    private WeakReference<PALayout> pALayoutReference;
    public String gameID_PA;
    /**
     * Posts message 0 after the display time, which triggers rollOver when repeatRequest is set.
     */
    private Handler adRefreshTimer;
    /**
     * Gates rollOver's display of the next banner. removeReferences clears it.
     */
    public boolean adViewVisible;
    public boolean adCycleStarted;
    public boolean adCycleHalted;
    public boolean shouldResumeAdCycle;
    /**
     * Defaults to false. While it is false, the refresh timer does not roll over and saving a
     * banner does not start another request.
     */
    public boolean repeatRequest;

    /**
     * Bitmap for the current cycle, so getImageFromUrl can reuse it without a second download.
     * resetAdCycle clears it.
     */
    private Bitmap ad_image;


    //ZenreTec settings & other PP stuff
    private String packageId;
    /**
     * Starts at -1, so the first displayed ad takes index 0. It is raised both on rollover and on
     * direct display.
     */
    public int adIndex;
    /**
     * Index into retryTimeoutPatternData for the next retry delay. It is reset to 0 on total
     * failure and when a cycle starts from a cached ad.
     */
    private int retryCount;
    public Random animationRandomGenerator;
    /**
     * True while the next ad response should be shown directly instead of cached. It also decides
     * whether a 204 reply means total failure.
     */
    public boolean displayAdImmediately;
    public LocationUpdateRunnable locationUpdater;
    public PAAdLocationInfo pAAdLocationInfo;
    private PATargetingParamsListener pATargetingParamsListener;
    private PAAdListener pAAdListener;
    /**
     * Holds the last targeting params the listener returned, so they are still returned when no
     * listener is set.
     */
    private JSONObject pATargetingParamCache;
    /**
     * Each entry is one retry delay in seconds, so the entry count is the number of retries before
     * total failure.
     */
    private String[] retryTimeoutPatternData;

    private final String kPAAdInitResponseAdRetryTimeoutPattern = "ad_request_timeout_pattern";
    private final String kPAAdInitResponseAdCacheSize = "ad_cache_size";
    private final String kPAAdInitResponseLocationInfo = "location";
    /**
     * Used when the init response is missing or has no parseable cache size.
     */
    private final int kPAAdDefaultCacheSize = 3;
    /**
     * Splits into five entries of 5.0, which means five retries five seconds apart.
     */
    private final String kPAAdDefaultRetryPattern = "5.0 5.0 5.0 5.0 5.0";
    private final float kPAAdDefaultRetryTimeout = 5.0f;
    private final String kPAAdFallbackLocationInfo = "fallback_locationInfo";


    /**
     * Shared by every getSingletonManager call until destroySingleton clears it.
     */
    private static PAAdManager singletonAdManager = null;

    //--------------------------------INIT METHODS-------------------------------------------

    private PAAdManager() {
    }

    /**
     * The context is cast to Activity in init, so a non-Activity context throws
     * ClassCastException.
     */
    private PAAdManager(Context context, PALayout palayout, String _gameID_PA) {
        String gameID;
        // With no id given, it is read from the manifest meta-data. If that lookup fails, setup
        // still goes ahead with a null game id.
        if (_gameID_PA == null) {
            try {
                gameID = getPAGameID(context);
            } catch (GameIdNotFoundException e) {
                Log.d("PA", "PALayout: Couldn't find GameID");
                e.printStackTrace();
                gameID = null;
            }
        } else {
            gameID = _gameID_PA;
        }
        // init also runs updateReferences, which passes the resolved id on to the layout.
        this.init((Activity) context, palayout, gameID);
    }

    private void init(Activity activity, PALayout palayout, String _gameID_PA) {
        pATargetingParamsListener = null;
        pABannerCache = null;
        packageId = null;
        retryTimeoutPatternData = null;
        pAAdLocationInfo = null;
        ad_image = null;

        adIndex = -1;
        displayAdImmediately = false;

        // These collaborators are built from the activity before updateReferences, which needs
        // singletonWebview to be present to update its context.
        serverManager = new PAAdServerAPIManager(activity, this);
        singletonWebview = PAAdSingletonWebview.getSingletonWebview(activity);
        pALandingTemplateManager = new PALandingTemplateManager(activity, this);

        adViewVisible = true;

        locationUpdater = null;
        // run() is called directly, so its work happens on the current thread, not on a new one.
        locationUpdater = new LocationUpdateRunnable(activity);
        locationUpdater.run();

        totalAdFailure = false;
        initRequestFinished = false;
        animationRandomGenerator = new Random();

        pAAdStatisticsManager = PAAdStatisticsManager.getSingletonStatisticsManager();

        // This calls removeReferences first, which clears adViewVisible again after it was set
        // true above.
        this.updateReferences(activity, palayout, _gameID_PA);

        if (palayout != null) {
            // Must follow serverManager's creation, since setBaseUrl forwards to it.
            setBaseUrl(palayout.baseUrl);
        }

        // Starts from a clean cycle state: not tracked, not started, not halted and no image.
        this.resetAdCycle();
        gameID_PA = _gameID_PA;
        // Creating the Handler here binds it to the calling thread's Looper, so init must run on a
        // thread that has one.
        this.initRefreshTimer();
    }

    private void initRefreshTimer() {
        adRefreshTimer = new Handler() {
            @Override
            public void handleMessage(Message message) {
                // Only message 0 is used. When repeatRequest is false the timer just expires and
                // no rollover happens.
                switch (message.what) {
                    case 0:
                        if (repeatRequest) {
                            rollOver();
                        }
                }
                super.handleMessage(message);
            }
        };
    }

    /**
     * The first call builds the manager. Later calls only swap in the new activity and layout, and
     * adopt the game id only if none is stored yet.
     */
    public static PAAdManager getSingletonManager(Context context, PALayout palayout, String _gameID_PA) {
        if (singletonAdManager == null) {
            singletonAdManager = new PAAdManager(context, palayout, _gameID_PA);
        } else {
            singletonAdManager.updateReferences((Activity) context, palayout, _gameID_PA);
        }
        return singletonAdManager;
    }
    //----------------------------------------------------------------------------------------------------------------


    //---------------------------------------------------------------------------------------------------------------
    public void setPATargetingParamListener(PATargetingParamsListener pATargetingParamsListener) {
        this.pATargetingParamsListener = pATargetingParamsListener;
    }

    public void setPAAdListener(PAAdListener pAAdListener) {
        this.pAAdListener = pAAdListener;
    }

    public void setBaseUrl(String baseUrl) {
        serverManager.setBaseUrl(baseUrl);
    }

    public String getBaseUrl() {
        return serverManager.getBaseUrl();
    }

    public void setPackageID(String packageId) {
        this.packageId = packageId;
    }

    public String getPackageID() {
        return packageId;
    }

    /**
     * The activity's meta-data is checked first, using the context's own class name, so the
     * context must be the registered activity class. Application meta-data is consulted only when
     * the activity has no meta-data bundle at all. If the bundle exists but lacks
     * ZENRETEC_GAMEID, the toString call throws NullPointerException, which becomes
     * GameIdNotFoundException without trying the application level.
     */
    private String getPAGameID(Context context) throws GameIdNotFoundException {
        // The activity class is taken from the runtime class of the context, so a subclass not
        // registered in the manifest gives NameNotFoundException.
        String package_name = context.getPackageName();
        String activity_name = context.getClass().getName();
        PackageManager manager = context.getPackageManager();
        Bundle bundle;

        try {
            ActivityInfo info = manager.getActivityInfo(new ComponentName(package_name, activity_name), PackageManager.GET_META_DATA);
            bundle = info.metaData;
            if (bundle != null) {
                Log.d("PA", "GAME_ID = " + bundle.get("ZENRETEC_GAMEID").toString());
                return bundle.get("ZENRETEC_GAMEID").toString();
            }
        } catch (NameNotFoundException e) {
            Log.d("PA", "Activity couldn't be found");
            throw new GameIdNotFoundException("The Game Id provided by ZenreTec couldn't be retrieved");
        } catch (NullPointerException e) {
            throw new GameIdNotFoundException("The Game Id provided by ZenreTec couldn't be retrieved");
        }

        // Reached only when the activity exists but has no meta-data bundle at all.
        try {
            ApplicationInfo appinfo = manager.getApplicationInfo(package_name, PackageManager.GET_META_DATA);
            bundle = appinfo.metaData;
            if (bundle != null) {
                Log.d("PA", "GAME_ID = " + bundle.get("ZENRETEC_GAMEID").toString());
                return bundle.get("ZENRETEC_GAMEID").toString();
            }
        } catch (NameNotFoundException e) {
            Log.d("PA", "Application couldn't be found");
            throw new GameIdNotFoundException("The Game Id provided by ZenreTec couldn't be retrieved");
        } catch (NullPointerException e) {
            throw new GameIdNotFoundException("The Game Id provided by ZenreTec couldn't be retrieved");
        }
        // Both the activity and the application lack a meta-data bundle.
        throw new GameIdNotFoundException("The Game Id provided by ZenreTec couldn't be retrieved");
    }

    public void updateReferences(Activity activity, PALayout palayout, String _gameID_PA) {
        // This also clears adViewVisible, and nothing below sets it back.
        this.removeReferences();
        Log.d("PA", "Update references - activityreference : " + (activity != null) + " palayout : " + (palayout != null));
        if (locationUpdater != null) {
            locationUpdater.updateActivity(activity);
        }

        // Wrapped even when the activity is null. Readers then find a null referent, not a null
        // reference.
        activityReference = new WeakReference<Activity>(activity);
        if (palayout != null) {
            pALayoutReference = new WeakReference<PALayout>(palayout);
        } else {
            pALayoutReference = null;
        }

        // Once an id is stored, later non-null ids are ignored, so the first id wins for the
        // lifetime of the singleton.
        if (gameID_PA == null && _gameID_PA != null) {
            gameID_PA = _gameID_PA;
        }
        if (singletonWebview != null) {
            singletonWebview.updateContext(activity);
        }

        // Pass the GameId to the layout and store its width, height and targetingParamsListener in the manager.
        if (pALayoutReference != null) {
            PALayout pal = pALayoutReference.get();
            if (pal != null) {
                pal.gameID = gameID_PA;
                // The maximum size of the layout becomes the banner size used by the manager.
                bannerWidth = pal.maxWidth;
                bannerHeight = pal.maxHeight;
                // Replaces any listener set earlier, even with null if the layout has none.
                setPATargetingParamListener(pal.pATargetingParamsListener);
            }
        }
    }

    protected void removeReferences() {
        activityReference = null;
        pALayoutReference = null;
        adViewVisible = false;
    }

    public boolean hasTargetingParams() {
        return (pATargetingParamsListener != null);
    }


    /**
     * Replaces any previous cache, so banners it held are no longer reachable from the manager.
     */
    private void initBannerCache(int cacheSize) {
        Log.d("PA", "initBannerCache(), cache size = " + cacheSize);
        if (pABannerCache != null) {
            pABannerCache = null;
        }
        pABannerCache = new PABannerCache(cacheSize);
    }

    public void notifyAdBrowserDismiss() {
        Log.d("PA", "PAAdManager Notify ad browser dismiss");
        adCycleHalted = false;
        // Only a flag is raised here, and the timer is not restarted. Actual resumption needs a
        // call to resumeAdCycle.
        shouldResumeAdCycle = true;
        if (pAAdListener != null) {
            pAAdListener.pA_WillDismissAdBrowser();
        }
    }

    public int bannerWidth;
    public int bannerHeight;

    private void initRetryTimeoutPatternData(String retryPattern) {
        Log.d("PA", "initRetryTimeoutPatternData(), retry pattern = " + retryPattern);
        if (retryTimeoutPatternData != null) {
            retryTimeoutPatternData = null;
        }
        // Splits on single spaces. For example, "2.0 4.0" gives two retries, of 2 and 4 seconds. A
        // double space yields an empty entry, which later fails to parse and falls back to 5
        // seconds.
        retryTimeoutPatternData = retryPattern.split(" ");
    }

    private void initLocationInfo(JSONObject locationInfoData) {
        Log.d("PA", "initLocationInfo(), json = " + locationInfoData);
        if (pAAdLocationInfo != null) {
            pAAdLocationInfo = null;
        }

        // Only real data is persisted and parsed. A null leaves pAAdLocationInfo null and does not
        // load the saved fallback, unlike setupInitDefaults.
        if (locationInfoData != null) {
            saveLocationInfo(locationInfoData.toString());
            pAAdLocationInfo = new PAAdLocationInfo(locationInfoData);
        }
    }

    /**
     * Reports false whenever the activity is gone, since the connectivity service is reached
     * through it. A network that is still connecting counts as online.
     */
    private boolean isOnline() {
        boolean isOnline = false;
        if (activityReference == null) {
            Log.d("PA", "Activity reference is null");
        } else {
            Activity activity = activityReference.get();
            if (activity == null) {
                Log.d("PA", "Referent of the activity reference is null");
            } else {
                ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm != null) {
                    NetworkInfo ni = cm.getActiveNetworkInfo();
                    if (ni != null) {
                        isOnline = ni.isConnectedOrConnecting();
                    } else {
                        isOnline = false;
                    }
                } else {
                    isOnline = false;
                }
            }
        }
        return isOnline;
    }

    // Called when an ad needs to be requested
    public void requestAd() {
        Log.d("PA", "PAAdManager Request Ad");
        if (initRequestFinished == false) {
            try {
                this.startInitRequest();
            } catch (NoConnectivityException e) {
                e.printStackTrace();
                // Offline, init fails as a failed connection does: the defaults hold.
                this.handleInitRequestResponse(new PAAdResponseError(PAAdResponseError.kPAAdErrorConnectionFailed));
            }
        } else {
            displayBannerFromCache();
        }
    }

    /**
     * When serverManager has been cleared by stopRequesting, nothing is sent and no exception is
     * raised.
     */
    private void startInitRequest() throws NoConnectivityException {
        if (!this.isOnline()) {
            Log.d("PA", "PAAdManager startInitRequest() : No internet connectivity");
            throw new NoConnectivityException("The device is not connected to internet");
        } else {
            Log.d("PA", "startInitRequest()");
            if (serverManager != null) {
                serverManager.asyncInitRequest();
            }
        }
    }

    /**
     * Same connectivity rule as the init request. The offline exception is turned into a retry by
     * startNewAdRequest.
     */
    private void startServerAdRequest() throws NoConnectivityException {
        if (!this.isOnline()) {
            Log.d("PA", "PAAdManager startInitRequest() : No internet connectivity");
            throw new NoConnectivityException("The device is not connected to internet");
        } else {
            Log.d("PA", "PAAdManager startServerAdRequest()");
            if (serverManager != null) {
                serverManager.asyncRequestAd();
            }
        }
    }

    /**
     * display_time is in seconds, so 30 posts the rollover message after 30000 ms. Nothing happens
     * while a cycle is already started.
     */
    public void startRefreshTimer(int display_time) {
        if (adCycleStarted == false) {
            Log.d("PA", "Starting ad refresh timer");
            // Cleared first, so that with an empty cache the tracking calls log and skip instead
            // of using the previous ad's data.
            commonData = null;
            PAAdJsonResponse newAd = null;
            if (pABannerCache != null) {
                newAd = pABannerCache.getAdFromCache();
            }
            if (newAd != null) {
                commonData = new PAAdBannerCommonData(newAd.getJsonValue());
                startLandingTemplateTask();
                retryCount = 0;
                long timeToSend = display_time * 1000;
                if (adRefreshTimer == null) {
                    Log.d("PA", "refresh timer is null in start refresh timer");
                    initRefreshTimer();
                }
                // A halted cycle still starts and is marked started, but no rollover is posted
                // until resumeAdCycle.
                if (adRefreshTimer != null && adCycleHalted != true) {
                    adRefreshTimer.sendEmptyMessageDelayed(0, timeToSend);
                }

                // Set only when a cached ad was found, so a later call can still start the cycle.
                adCycleStarted = true;
            }
            PAAdStatisticsManager.getSingletonStatisticsManager().setTextInPageState("page_state", -1);
            // Requests a new ad whenever the cache has room, whether or not a cycle started, which
            // keeps the cache filling ahead of display.
            if (pABannerCache.canAddBanner()) {
                this.startNewAdRequest();
            }
        }
    }

    public void startAsyncSendAdCycleStatistics(int bannerIndex) {
        Log.d("PA", "In PAAdManager startAsyncSendAdCycleStatistics()");
        // Statistics are sent only when info exists for that banner index and the current cycle
        // has commonData.
        PABannerRequestInfo info = pAAdStatisticsManager.getBannerRequestInfo(bannerIndex);
        if (info != null) {
            if (serverManager != null) {
                if (commonData != null) {
                    serverManager.asyncSendAdCycleStatistics(commonData, info);
                } else {
                    Log.d("PA", "CommonData in startAdCycleStatistics request is null");
                }
            }
        }
    }

    /**
     * Rebuilds the template manager if stopRequesting dropped it, using the live activity. It
     * returns quietly when the activity is gone.
     */
    private void startLandingTemplateTask() {
        if (pALandingTemplateManager == null) {
            Log.d("PA", "LandingTemplate manager is null");
            if (activityReference == null) {
                return;
            }
            Activity activity = activityReference.get();
            if (activity == null) {
                return;
            }
            pALandingTemplateManager = new PALandingTemplateManager(activity, this);
        }
        if (commonData != null) {
            // A template that must be fetched is loaded later in handleLandingPageTemplate.
            // Otherwise the landing info is loaded at once.
            if (pALandingTemplateManager.needsLandingInfo(commonData)) {
                Log.d("PA", "LandingTemplate task started");
                if (serverManager != null) {
                    Log.d("PA", "Starting Landing async Task");
                    pAAdStatisticsManager.setTextInLandingTemplateState("Template Request Started", Color.YELLOW);
                    if (serverManager != null) {
                        serverManager.asyncGetLandingTemplate(commonData);
                    }
                }
            } else {
                this.loadLandingInfoInWebview();
            }
        } else {
            Log.d("PA", "Commondata for track impression is null");
        }
    }

    /**
     * Removes only pending rollover messages on adRefreshTimer. Pending retries use their own
     * Handlers and stay queued.
     */
    private void cancelRefreshTimer() {
        if (adRefreshTimer != null) {
            adRefreshTimer.removeMessages(0);
        }
    }

    public void haltAdCycle() {
        this.cancelRefreshTimer();
        adCycleHalted = true;
    }

    /**
     * Posts a rollover after display_time seconds whether or not a cycle was started, and
     * recreates the timer if stopRequesting had dropped it.
     */
    public void resumeAdCycle(int display_time) {
        Log.d("PA", "resuming ad cycle.. display time is : " + display_time);
        if (adRefreshTimer == null) {
            Log.d("PA", "refresh timer is null");
            initRefreshTimer();
        }
        long timeToSend = display_time * 1000;
        adRefreshTimer.sendEmptyMessageDelayed(0, timeToSend);
        adCycleHalted = false;
        shouldResumeAdCycle = false;
    }

    public void getImageFromUrl(String url) {
        Log.d("PA", "getImageFromUrl()");
        // Reuses the bitmap already downloaded for this cycle. Otherwise the download result
        // arrives through handleGetImageResponse.
        if (ad_image != null) {
            setImageInLayout(ad_image);
        } else {
            if (serverManager != null) {
                serverManager.asyncGetImage(url);
            }
        }
    }

    public PALandingInfo getLandingInfo() {
        PALandingInfo info = null;
        if (pALandingTemplateManager != null && commonData != null) {
            info = pALandingTemplateManager.getLandingInfo(commonData);
        }
        return info;
    }

    /**
     * Returns the cached ad's JSON text, which loadLandingInfoInWebview passes to the webview as
     * the page content. It is null when there is no cache or no ad.
     */
    public String getResponseData() {
        String response = null;
        PAAdJsonResponse cached = null;
        if (pABannerCache != null) {
            cached = pABannerCache.getAdFromCache();
        }
        if (cached != null) {
            response = cached.getJsonValue().toString();
        }
        return response;
    }

    /**
     * The listener is asked again on every call. Without one, the last value is returned, which is
     * null until a listener has answered or after stopRequesting.
     */
    public JSONObject getTargetParams() {
        if (pATargetingParamsListener != null) {
            pATargetingParamCache = pATargetingParamsListener.targetingParams();
        }
        return pATargetingParamCache;
    }

    public void trackClick(boolean is_primary) {
        Log.d("PA", "trackClick() : is primary = " + is_primary);
        if (serverManager != null) {
            if (commonData != null) {
                // is_primary is passed through so the response handler can count only primary
                // clicks.
                serverManager.asyncTrackClick(commonData, is_primary);
            } else {
                Log.d("PA", "Commondata for track click is null");
            }
        }
    }

    public void trackImpression() {
        // adTracked is only set once the response arrives, so this guard stops repeats after a
        // completed impression, not while one is in flight.
        if (adTracked == true) {
            return;
        }
        Log.d("PA", "trackImpression()");
        if (serverManager != null) {
            if (commonData != null) {
                serverManager.asyncTrackImpression(commonData);
            } else {
                Log.d("PA", "Commondata for track impression is null");
            }
        }
    }

    /**
     * Advances to the next cached banner. The index is raised only when the cache held one, and
     * the next banner is shown only while the view is visible.
     */
    public void rollOver() {
        Log.d("PA", "PAAdmanager.rollOver()");
        if (pABannerCache != null) {
            this.cancelRefreshTimer();
            if (pABannerCache.hasBanner()) {
                adIndex++;
            }
            pABannerCache.rollOverCache();
            this.resetAdCycle();
            if (adViewVisible) {
                this.displayBannerFromCache();
            }
        } else {
            Log.d("PA", "Cache is not initialized");
        }
    }

    /**
     * Clears per-ad state only. retryCount, adIndex and displayAdImmediately carry over into the
     * next cycle.
     */
    private void resetAdCycle() {
        adTracked = false;
        ad_image = null;
        adCycleStarted = false;
        adCycleHalted = false;
        shouldResumeAdCycle = false;
    }

    private void retryAdRequestForError(PAAdResponseError errorResponse) {
        Log.d("PA", "Retry count = " + retryCount);
        // With the default five-entry pattern, failures one to five schedule retries at indexes 0
        // to 4. The sixth consecutive failure finds retryCount equal to 5, resets it and reports
        // total failure.
        if (retryCount == retryTimeoutPatternData.length) {
            retryCount = 0;
            notifyTotalAdFailure();
        } else {
            if (this.shouldHaveDelayForError(errorResponse)) {
                this.scheduleRetry(true);
            } else {
                this.scheduleRetry(false);
            }
            retryCount++;
        }
    }

    private void scheduleRetry(boolean hasDelay) {
        float timeToSchedule = 0;
        if (hasDelay) {
            try {
                // The entry is read in seconds. A value that is not a number falls back to 5
                // seconds, but it still uses up one retry.
                timeToSchedule = Float.parseFloat(retryTimeoutPatternData[retryCount]);
            } catch (NumberFormatException e) {
                timeToSchedule = kPAAdDefaultRetryTimeout;
                Log.d("PA", "Retry pattern value not of float format");
                e.printStackTrace();
            }
            this.scheduledRetry(timeToSchedule);
        } else {
            this.startNewAdRequest();
        }
    }

    /**
     * Returns true for every error, so every retry waits on the pattern delay.
     */
    private boolean shouldHaveDelayForError(PAAdResponseError errorResponse) {
        return true;
    }

    private void scheduledRetry(float timeToSchedule) {
        Log.d("PA", "Scheduled retry with delay : " + timeToSchedule);
        // Seconds become milliseconds, so 2.5 gives 2500 ms.
        long timeToSend = (long) (timeToSchedule * 1000);

        // Each retry gets its own Handler on the calling thread's Looper, separate from
        // adRefreshTimer, so cancelRefreshTimer and stopRequesting do not remove it.
        Handler retryRequestTimer = new Handler() {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case 0:
                        startNewAdRequest();
                }
                super.handleMessage(message);
            }
        };
        retryRequestTimer.sendEmptyMessageDelayed(0, timeToSend);
    }

    /**
     * Offline, the request fails as a failed connection does, so it is retried on the pattern.
     */
    private void startNewAdRequest() {
        Log.d("PA", "Start new ad request");
        try {
            // The status text is updated before the connectivity check, so it shows even when the
            // request fails offline.
            pAAdStatisticsManager.setTextInAdDisplayState("Started New Ad Request", Color.YELLOW);
            this.startServerAdRequest();
        } catch (NoConnectivityException e) {
            e.printStackTrace();
            this.retryAdRequestForError(new PAAdResponseError(PAAdResponseError.kPAAdErrorConnectionFailed));
        }
    }

    /**
     * When repeatRequest is set and nothing is waiting to be shown, each saved banner starts the
     * next request, filling the cache one request at a time until canAddBanner is false.
     */
    private void saveNewBannerToCache(PAAdJsonResponse newBanner) {
        pABannerCache.addNewBannerToCache(newBanner);
        if (repeatRequest && pABannerCache.canAddBanner() && displayAdImmediately == false) {
            this.startNewAdRequest();
        }
    }

    public void saveBannerToCache(JSONObject json) {
        PAAdJsonResponse newBanner = new PAAdJsonResponse(json);
        // displayAdImmediately is cleared only after the save. If it was true, the save starts no
        // follow-on request.
        this.saveNewBannerToCache(newBanner);
        displayAdImmediately = false;
    }

    private void displayBannerFromCache() {
        PAAdJsonResponse banner = null;
        if (pABannerCache != null) {
            // Stays null when the cache does not exist yet, which leads to a direct request below.
            banner = pABannerCache.getAdFromCache();

        }
        if (banner != null) //display banner immediately if available
        {
            Log.d("PA", "Displaying ad from cache");
            pAAdStatisticsManager.setTextInAdDisplayState("Displaying Banner from cache", Color.YELLOW);
            displayAdFromResponse(banner);
        } else //set displayAdImmediately to true and start a new ad request
        {
            Log.d("PA", "Starting new ad request");
            displayAdImmediately = true;
            // The response to this request is shown directly and is not stored in the cache.
            this.startNewAdRequest();

        }
    }

    private void displayAdFromResponse(PAAdJsonResponse adResponse) {
        Log.d("PA", "Ref in display exists : " + (pALayoutReference != null));
        if (pALayoutReference != null) {
            PALayout pALayout = pALayoutReference.get();
            Log.d("PA", "pALayout in display exists : " + (pALayout != null));
            if (pALayout != null) {
                Log.d("PA", "Ad json response is : " + adResponse.getJsonValue());
                // Nothing happens if the layout was collected. The ad is then neither shown nor
                // kept.
                pALayout.setupAdFromJsonString(adResponse.getJsonValue());
            }
        }
    }

    /**
     * Used for any invalid init response, including the offline case: a cache of 3, five retries 5
     * seconds apart, and the last saved location info.
     */
    private void setupInitDefaults() {//initialize banner cache with default value
        Log.d("PA", "In setup init defaults");
        this.initBannerCache(kPAAdDefaultCacheSize);
        this.initRetryTimeoutPatternData(kPAAdDefaultRetryPattern);
        pAAdLocationInfo = getSavedLocationInfo();
    }

    private void saveLocationInfo(String locationInfo) {
        if (activityReference != null) {
            Activity activity = activityReference.get();
            if (activity != null) {
                // Uses private preferences of the activity, so nothing is saved once the activity
                // is gone. commit writes synchronously and its result is ignored.
                SharedPreferences _sharedPrefs = activity.getSharedPreferences("ZenreTecAds", Context.MODE_PRIVATE);
                Editor prefsEditor = _sharedPrefs.edit();
                prefsEditor.putString(kPAAdFallbackLocationInfo, locationInfo);
                prefsEditor.commit();
            }
        }
    }

    /**
     * Returns null when the activity is gone, nothing was saved, or the saved text is not valid
     * JSON.
     */
    private PAAdLocationInfo getSavedLocationInfo() {
        PAAdLocationInfo fallbackInfo = null;

        if (activityReference != null) {
            Activity activity = activityReference.get();
            if (activity != null) {
                SharedPreferences _sharedPrefs = activity.getSharedPreferences("ZenreTecAds", Context.MODE_PRIVATE);
                String savedLocationInfo = _sharedPrefs.getString(kPAAdFallbackLocationInfo, null);
                JSONObject jsonLocationInfo = null;
                if (savedLocationInfo != null) {
                    try {
                        jsonLocationInfo = new JSONObject(savedLocationInfo);
                        fallbackInfo = new PAAdLocationInfo(jsonLocationInfo);
                    } catch (JSONException e) {
                        Log.d("PA", "location info couldn't be created from saved data");
                    }
                } else {
                    Log.d("PA", "no saved location info data available");
                }
            }
        }
        return fallbackInfo;
    }

    /**
     * Each value falls back on its own. For example, a reply with only a cache size of 5 gives a
     * cache of 5 and the default retry pattern.
     */
    private void setupInitParams(JSONObject jsonResponse) {//get cache size, retry timeout pattern and location info
        int cacheSize;
        try {
            cacheSize = jsonResponse.getInt(kPAAdInitResponseAdCacheSize);
        } catch (JSONException e) {
            Log.d("PA", "Cache size in init response not parseable");
            e.printStackTrace();
            cacheSize = kPAAdDefaultCacheSize;
        }
        this.initBannerCache(cacheSize);
        String retryPattern;
        try {
            retryPattern = jsonResponse.getString(kPAAdInitResponseAdRetryTimeoutPattern);
        } catch (JSONException e) {
            Log.d("PA", "Retry timeout pattern in init response not parseable");
            e.printStackTrace();
            retryPattern = kPAAdDefaultRetryPattern;
        }
        this.initRetryTimeoutPatternData(retryPattern);

        JSONObject locInfoData = null;
        try {
            // Location is read as a string holding JSON and parsed again. If it is missing or
            // unparseable, location info becomes null without the saved fallback.
            String locInfo = jsonResponse.getString(kPAAdInitResponseLocationInfo);
            locInfoData = new JSONObject(locInfo);
        } catch (JSONException e) {
            Log.d("PA", "location info in init response not parseable");
            e.printStackTrace();
        }
        this.initLocationInfo(locInfoData);
    }

    /**
     * A null response is ignored entirely. No retry or failure follows, so the request chain stops
     * there.
     */
    public void handleAdRequestResponse(PAAdResponse response) {
        if (!this.isValidResponse(response)) {
            if (response != null) {
                PAAdResponseError errorResponse = (PAAdResponseError) response;
                // A 204 reply is not counted as a retry. It causes total failure at once while an
                // ad is awaited for display, and otherwise an immediate new request.
                if (errorResponse.getErrorCode() == HttpURLConnection.HTTP_NO_CONTENT) {
                    if (displayAdImmediately) {
                        Log.d("PA", "Notify total ad failure since ad was supposed to be displayed immediately");
                        this.notifyTotalAdFailure();
                    } else {
                        Log.d("PA", "Start new request immediately as there was no content");
                        this.startNewAdRequest();
                    }
                } else {
                    pAAdStatisticsManager.setTextInAdDisplayState("Ad Request Failed..Retrying", Color.YELLOW);
                    // Any other error goes through the retry pattern and can end in total failure.
                    this.retryAdRequestForError(errorResponse);
                }
            }
        } else {
            PAAdJsonResponse newBanner = (PAAdJsonResponse) response;
            pAAdStatisticsManager.setTextInAdDisplayState("Ad Request Success", Color.GREEN);
            if (displayAdImmediately) {
                // Direct display counts as showing a new ad, so the index advances here as
                // rollOver does for cached ads.
                adIndex++;
                this.displayAdFromResponse(newBanner);
            } else {
                this.saveNewBannerToCache(newBanner);
            }
        }
    }

    private boolean isValidResponse(PAAdResponse response) {
        // Exact class comparison: only a PAAdResponseError itself is invalid, and that guarantees
        // the cast to it in handleAdRequestResponse.
        if (response != null && response.getClass().equals(PAAdResponseError.class) == false) {
            return true;
        } else {
            return false;
        }
    }

    private void notifyTotalAdFailure() {
        Log.d("PA", "pALayout reference in notify total ad failure exists : " + (pALayoutReference != null));
        if (pALayoutReference != null) {
            PALayout pALayout = pALayoutReference.get();
            if (pALayout != null) {
                pALayout.notifyTotalAdFailure();
            }
        }
        // Set even when the layout is gone, so the state is kept for later readers.
        totalAdFailure = true;
    }

    private void loadLandingInfoInWebview() {
        Log.d("PA", "Load landing info if needed");

        // Only a null reference stops here. A collected activity still lets the webview load run.
        if (activityReference == null) {
            return;
        }

        PALandingInfo info = this.getLandingInfo();
        String html = this.getResponseData();
        if (info != null) {
            pAAdStatisticsManager.setTextInLandingTemplateState("Template Loading Started", Color.YELLOW);
            if (singletonWebview != null) {
                singletonWebview.loadLandingPageTemplate(info, html);
            }
        } else {
            pAAdStatisticsManager.setTextInLandingTemplateState("No Template required", Color.WHITE);
            Log.d("PA", "Landing info not required");
        }
    }

    public void handleInitRequestResponse(PAAdResponse response) {
        //if response isn't valid, setup init defaults
        if (!this.isValidResponse(response)) {
            this.setupInitDefaults();
        } else {
            PAAdJsonResponse jsonObject = (PAAdJsonResponse) response;
            JSONObject json = jsonObject.getJsonValue();
            this.setupInitParams(json);
        }
        // Must be set before requestAd, or that call would send the init request again instead of
        // showing an ad.
        initRequestFinished = true;
        this.requestAd();
    }

    public void handleGetImageResponse(Bitmap image) {
        // Kept for the rest of the cycle so getImageFromUrl can reuse it.
        ad_image = image;
        this.setImageInLayout(image);
    }

    private void setImageInLayout(Bitmap image) {
        if (pALayoutReference != null) {
            PALayout pALayout = pALayoutReference.get();
            Log.d("PA", "pALayout in set image layout exists : " + (pALayout != null));
            if (pALayout != null) {
                pALayout.handleGetImageResponse(image);
            }
        } else {
            Log.d("PA", "PALayout reference is null");
        }
    }

    public void handleTrackImpressionResponse(PAAdResponse response) {
        Log.d("PA", "Ref in track impression response exists : " + (pALayoutReference != null));

        if (this.isValidResponse(response) == false) {
            Log.d("PA", "impression failure");
            // Success and failure are counted before the layout check, so statistics are recorded
            // even when the layout is gone.
            pAAdStatisticsManager.addImpressionFailed();
        } else {
            Log.d("PA", "impression success");
            pAAdStatisticsManager.addImpressionSuccess();
        }
        if (pALayoutReference != null) {
            PALayout pALayout = pALayoutReference.get();
            Log.d("PA", "pALayout in track impression exists : " + (pALayout != null));
            if (pALayout != null) {
                pALayout.handleTrackImpressionResponse(response);
                // Set for failed responses as well, as long as the layout is alive, so a failed
                // impression is not sent again in the same cycle.
                adTracked = true;
            }
        }
    }

    public void handleTrackClickResponse(PAAdResponse response, boolean is_primary) {
        Log.d("PA", "Ref in track click response exists : " + (pALayoutReference != null));
        if (this.isValidResponse(response) == false) {
            Log.d("PA", "click failure");
            // Only primary clicks are counted in the statistics. Every click response is still
            // forwarded to the layout.
            if (is_primary) {
                Log.d("PA", "primary click failure added");
                pAAdStatisticsManager.addClickFailed();
            }
        } else {
            Log.d("PA", "click success");
            if (is_primary) {
                Log.d("PA", "primary click success added");
                pAAdStatisticsManager.addClickSuccess();
            }
        }
        if (pALayoutReference != null) {
            PALayout pALayout = pALayoutReference.get();
            Log.d("PA", "pALayout in track click exists : " + (pALayout != null));
            if (pALayout != null) {
                pALayout.handleTrackClickResponse(response, is_primary);
            }
        } else {
            Log.d("PA", "PALayout reference is null");
        }
    }

    public void handleLandingPageTemplate(PAAdResponse response) {
        PAAdJsonResponse cached = null;
        if (this.isValidResponse(response) == false) {
            Log.d("PA", "Error in LandingPageTemplate Task");
            pAAdStatisticsManager.setTextInLandingTemplateState("Template Request Failed", Color.RED);
        } else {
            if (pABannerCache != null) {
                // Uses whatever ad the cache holds when the template arrives, together with the
                // commonData of the current cycle.
                cached = pABannerCache.getAdFromCache();
            }
            if (cached != null) {
                if (pALandingTemplateManager == null) {
                    if (activityReference == null) {
                        return;
                    }
                    Activity activity = activityReference.get();
                    if (activity == null) {
                        return;
                    }
                    pALandingTemplateManager = new PALandingTemplateManager(activity, this);
                }
                if (commonData != null) {
                    // The webview is loaded only when the template manager reports that the
                    // template was created.
                    if (pALandingTemplateManager.createLandingPageTemplate(response, cached, commonData)) {
                        this.loadLandingInfoInWebview();
                    }
                }
            }
        }
    }

    public void handleAdCycleStatisticsResponse(PAAdResponse response) {
        if (this.isValidResponse(response) == false) {
            Log.d("PA", "Error in Ad Cycle Statistics Task");
        } else {
            Log.d("PA", "Success in Ad Cycle Statistics Task");
        }
    }

    /**
     * Tears down timers, the network manager, location updates and the shared webview, but keeps
     * the cache, commonData and listeners. After this, requests are silently skipped because
     * serverManager is null.
     */
    public synchronized void stopRequesting() {
        Log.d("PA", "Stop requesting Ad");
        // After destroySingleton the static is null, so this call then does nothing.
        if (singletonAdManager != null) {
            if (locationUpdater != null) {
                locationUpdater.stopUpdating();
                locationUpdater = null;
            }
            packageId = null;
            pATargetingParamCache = null;
            this.cancelRefreshTimer();
            // Dropping the Handler makes startRefreshTimer and resumeAdCycle create a new one on
            // their next call.
            adRefreshTimer = null;
            this.resetAdCycle();
            animationRandomGenerator = null;


            if (serverManager != null) {
                serverManager.abortRequest();
                serverManager = null;
            }
            if (pALandingTemplateManager != null) {
                pALandingTemplateManager = null;
            }
            if (singletonWebview != null) {
                singletonWebview = null;
                PAAdSingletonWebview.destroySingletonWebview();
            }
        }
    }

    /**
     * Drops only the static reference without calling stopRequesting. The next getSingletonManager
     * call then builds a fresh manager.
     */
    public static void destroySingleton() {
        singletonAdManager = null;
    }

}
