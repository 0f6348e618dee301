/*
 * Hosts the ad banner and relays between the host and the ad manager. show, hide and stop drive
 * the manager's ad cycle, and the manager calls back with a banner's JSON, then its image, then
 * failures and tracking results. A banner goes up in two steps: setupAdFromJsonString keeps the
 * JSON and asks for the image, then handleGetImageResponse shows the image and starts the refresh
 * timer. adJson, displayTime and adRequested carry state across these calls, and a tap opens
 * PAAdBrowser only when both a JSON and an image are present.
 */
package com.zenretec.ads;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenretec.ads.implementation.PAAdManager;
import com.zenretec.ads.implementation.browser.PAAdBrowser;
import com.zenretec.ads.implementation.landing.PALandingInfo;
import com.zenretec.ads.implementation.network.PAAdResponse;
import com.zenretec.ads.statistics.PAAdStatisticsManager;
import com.zenretec.ads.statistics.PABannerRequestInfo;

import org.json.JSONObject;

/**
 * <p> The banner view. The host adds it to its activity's layout, may set gameID, baseUrl and
 * pATargetingParamsListener, and calls show(), hide() and stop() on the UI thread. The banner's
 * image is stretched over the layout; a tap tracks a click and opens the landing page in
 * PAAdBrowser. </p>
 *
 * <p> baseUrl is read only when the process-wide PAAdManager is created; null leaves the
 * server address to PAAdServerAPIManager. </p>
 */
public class PALayout extends RelativeLayout implements View.OnClickListener {
	public String baseUrl;
	/**
	 * Handed to getSingletonManager on every show().
	 */
	public String gameID;
	/**
	 * The largest banner, in pixels, the host has room for. It picks the requested banner size.
	 */
	public int maxWidth;
	public int maxHeight;
	public PATargetingParamsListener pATargetingParamsListener;

	/**
	 * Null until the first show(). hide() and stop() check for that; the manager callbacks and
	 * onClick read it without a check, so they rely on show() having run.
	 */
	private PAAdManager pAAdManager;
	private ImageView adImageView;
	/**
	 * The banner on show, kept for the tap; only notifyTotalAdFailure clears it, and only outside
	 * a cycle.
	 */
	private JSONObject adJson;
	/**
	 * Starts at the default 30, is replaced by each banner's display_time, and is passed on when
	 * show() resumes the cycle.
	 */
	private int displayTime;
	// Set while an ad asked for by show() has not arrived, so that repeated calls ask only once.
	private boolean adRequested;

	//Banner keys
	private final String kPAAdBannerImageUrl = "image_url";
	private final String kPAAdBannerClickUrl = "click_url";
	private final String kPAAdBannerDisplayTime = "display_time";
	private final String kPAAdBannerBrowserMode = "browser_mode";
	private final String kPAAdBannerSecondaryClicks = "secondary_clicks";
	private final String kPAAdBannerCloseBlockTimeout = "close_block_timeout";
	private final int kPAAdDefaultDisplayTime = 30;
	private final int kPAAdDefaultCloseBlockTimeout = 7;

	public PALayout(Activity activity, int maxWidth, int maxHeight) {
		super(activity);
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
		displayTime = kPAAdDefaultDisplayTime;

		adImageView = new ImageView(activity);
		// FIT_XY stretches the image without keeping its aspect ratio, so it fills the layout
		// exactly.
		adImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(adImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// The listener is on the layout itself, so a tap anywhere on the banner reaches onClick.
		setOnClickListener(this);
	}

	/**
	 * Shows the layout and starts the ad cycle, or resumes it after hide() or the ad browser.
	 * Takes the ad manager back from PAAdBrowser, so the host calls it again when its activity
	 * resumes with the banner showing.
	 */
	public void show() {
		setVisibility(VISIBLE);
		pAAdManager = PAAdManager.getSingletonManager(getContext(), this, gameID);
		// Both flags are set on every show(); hide() clears adViewVisible again.
		pAAdManager.adViewVisible = true;
		pAAdManager.repeatRequest = true;
		// Once a cycle has started, show() only resumes it. Before that, the first call asks for
		// an ad and later calls wait for the answer.
		if (pAAdManager.adCycleStarted) {
			if (pAAdManager.adCycleHalted || pAAdManager.shouldResumeAdCycle) {
				pAAdManager.resumeAdCycle(displayTime);
			}
			// A banner that arrived while hidden is counted when it is first seen.
			if (adImageView.getDrawable() != null) {
				pAAdManager.trackImpression();
			}
		} else if (!adRequested) {
			// Set before the request, so a show() while it is pending does not ask again;
			// setupAdFromJsonString, notifyTotalAdFailure, hide and stop clear it.
			adRequested = true;
			pAAdManager.requestAd();
		}
	}

	/**
	 * Hides the layout and halts the ad cycle; requests already sent still complete.
	 */
	public void hide() {
		setVisibility(GONE);
		// Cleared so that the next show() may ask again if no cycle has started.
		adRequested = false;
		if (pAAdManager != null) {
			pAAdManager.haltAdCycle();
			pAAdManager.adViewVisible = false;
		}
	}

	/**
	 * Ends the SDK's work for good: the host calls it when its activity is destroyed. A later
	 * show() starts over with a new ad manager.
	 */
	public void stop() {
		adRequested = false;
		if (pAAdManager != null) {
			// Requests stop before the singleton is destroyed; pAAdManager keeps pointing at the
			// destroyed one until the next show() replaces it.
			pAAdManager.stopRequesting();
			PAAdManager.destroySingleton();
		}
	}

	/**
	 * Shows a banner from the ad manager: fetches its image, which then starts the banner's
	 * display time.
	 */
	public void setupAdFromJsonString(JSONObject json) {
		adRequested = false;
		// A banner shown straight from the ad response was never cached. It becomes the cache head
		// here, so that startRefreshTimer and rollOver find it.
		if (pAAdManager.displayAdImmediately) {
			pAAdManager.saveBannerToCache(json);
		}
		adJson = json;
		// A banner without display_time gets 30; {"display_time": 45} gives 45.
		displayTime = json.optInt(kPAAdBannerDisplayTime, kPAAdDefaultDisplayTime);
		// The statistics record is keyed by adIndex, which handleGetImageResponse reads again to
		// stop the same record's stop watch.
		PAAdStatisticsManager.getSingletonStatisticsManager().startBannerRequestInfo(pAAdManager.adIndex);
		// A missing image_url is passed on as null.
		pAAdManager.getImageFromUrl(json.optString(kPAAdBannerImageUrl, null));
	}

	/**
	 * The banner's image, or null when it could not be had. The display time runs either way; an
	 * impression is tracked only for an image on show.
	 */
	public void handleGetImageResponse(Bitmap image) {
		PABannerRequestInfo info = PAAdStatisticsManager.getSingletonStatisticsManager().getBannerRequestInfo(pAAdManager.adIndex);
		if (info != null) {
			info.stopBannerStopWatch();
		}
		adImageView.setImageBitmap(image);
		// The refresh timer starts even when no image came, so the cycle still moves on after
		// displayTime.
		pAAdManager.startRefreshTimer(displayTime);
		if (image != null && getVisibility() == VISIBLE) {
			pAAdManager.trackImpression();
		}
	}

	/**
	 * No ad could be had. When the banner on show has already left the ad cycle, it is taken
	 * down; the next show() asks again.
	 */
	public void notifyTotalAdFailure() {
		Log.d("PA", "PALayout : total ad failure");
		adRequested = false;
		// While a cycle runs, the last banner stays up; before any cycle, the JSON and image are
		// cleared so a tap does nothing.
		if (!pAAdManager.adCycleStarted) {
			adJson = null;
			adImageView.setImageDrawable(null);
		}
	}

	/**
	 * Both tracking responses are only logged; nothing else reads them.
	 */
	public void handleTrackImpressionResponse(PAAdResponse response) {
		Log.d("PA", "PALayout : impression response " + response);
	}

	public void handleTrackClickResponse(PAAdResponse response, boolean is_primary) {
		Log.d("PA", "PALayout : click response " + response + " primary : " + is_primary);
	}

	/**
	 * Opens the banner's landing page: the ad network's template when one is loaded, else the
	 * banner's click url. The ad cycle is halted until PAAdBrowser's Done and the next show().
	 */
	public void onClick(View v) {
		// A tap before both the banner JSON and its image are in does nothing.
		if (adJson == null || adImageView.getDrawable() == null) {
			return;
		}
		Intent intent = new Intent(getContext(), PAAdBrowser.class);
		PALandingInfo landingInfo = pAAdManager.getLandingInfo();
		if (landingInfo != null) {
			// With landing info, the intent carries only its browser mode and no Url extra.
			intent.putExtra("BrowserMode", landingInfo.browserMode);
		} else {
			String clickUrl = adJson.optString(kPAAdBannerClickUrl, null);
			if (clickUrl == null) {
				// No template and no click url: the tap is ignored and no click is tracked.
				return;
			}
			intent.putExtra("Url", clickUrl);
			// Missing keys give defaults: browser_mode true, secondary_clicks false and
			// close_block_timeout 7.
			intent.putExtra("BrowserMode", adJson.optBoolean(kPAAdBannerBrowserMode, true));
		}
		intent.putExtra("NeedsSecondaryClicks", adJson.optBoolean(kPAAdBannerSecondaryClicks, false));
		intent.putExtra("CloseButtonBlockTimeout", adJson.optInt(kPAAdBannerCloseBlockTimeout, kPAAdDefaultCloseBlockTimeout));

		// The click is tracked and the cycle halted only once the intent is complete, just before
		// the browser starts.
		pAAdManager.trackClick(true);
		pAAdManager.haltAdCycle();
		getContext().startActivity(intent);
	}
}
