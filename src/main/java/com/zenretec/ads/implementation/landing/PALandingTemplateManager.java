/*
 * Caches landing templates in a Hashtable keyed by network id. needsLandingInfo tells whether a
 * fetch is needed, createLandingPageTemplate stores a fetched response, and getLandingInfo hands
 * the template back for display. No entry is ever removed, and a later response for the same
 * network overwrites the earlier one.
 */
package com.zenretec.ads.implementation.landing;

import android.app.Activity;

import com.zenretec.ads.implementation.PAAdManager;
import com.zenretec.ads.implementation.banner.PAAdBannerCommonData;
import com.zenretec.ads.implementation.network.PAAdJsonResponse;
import com.zenretec.ads.implementation.network.PAAdResponse;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * Keeps the landing page templates, one per ad network, fetched from "/api/landing" the first
 * time a banner of that network asks for a template.
 */
public class PALandingTemplateManager {
	/**
	 * Hashtable rejects null keys, which is why every path checks networkId before using it.
	 */
	private Hashtable<String, PALandingInfo> landingInfos;

	/**
	 * JSON keys read from the server's landing response.
	 */
	private final String kPALandingResponseTemplate = "template";
	private final String kPALandingResponseBrowserMode = "browser_mode";

	public PALandingTemplateManager(Activity activity, PAAdManager pAAdManager) {
		landingInfos = new Hashtable<String, PALandingInfo>();
	}

	/**
	 * True when the banner wants a template and its network's template is not held yet.
	 */
	public boolean needsLandingInfo(PAAdBannerCommonData commonData) {
		// A banner with landingTemplate false or no network id never triggers a fetch.
		return commonData.landingTemplate && commonData.networkId != null
				&& !landingInfos.containsKey(commonData.networkId);
	}

	/**
	 * Stores the template from the server's response for commonData's network. It is kept only
	 * while the banner it was fetched for is still the cache head, cached.
	 * @return true when a template was stored
	 */
	public boolean createLandingPageTemplate(PAAdResponse response, PAAdJsonResponse cached, PAAdBannerCommonData commonData) {
		// Error responses and bodiless PAAdResponse successes carry no template, so they are
		// dropped.
		if (!(response instanceof PAAdJsonResponse) || commonData.networkId == null) {
			return false;
		}
		// Guards against a late response. If the head moved to a banner of another network while
		// the fetch ran, the template is not stored. Example: a fetch made for network A, with
		// head now on network B, returns false. cached is dereferenced unchecked, so the caller
		// must pass a non-null head.
		if (!commonData.networkId.equals(new PAAdBannerCommonData(cached.getJsonValue()).networkId)) {
			return false;
		}
		JSONObject json = ((PAAdJsonResponse) response).getJsonValue();
		// With a null fallback, a response without "template" gives null and stores nothing.
		String template = json.optString(kPALandingResponseTemplate, null);
		if (template == null) {
			return false;
		}
		landingInfos.put(commonData.networkId, new PALandingInfo(commonData.networkId, template,
				json.optBoolean(kPALandingResponseBrowserMode, false)));
		return true;
	}

	/**
	 * @return the template for the banner, or null when it has a url landing page or the template
	 *         has not arrived
	 */
	public PALandingInfo getLandingInfo(PAAdBannerCommonData commonData) {
		if (!commonData.landingTemplate || commonData.networkId == null) {
			return null;
		}
		// This is also null for networks whose template fetch has not yet succeeded.
		return landingInfos.get(commonData.networkId);
	}
}
