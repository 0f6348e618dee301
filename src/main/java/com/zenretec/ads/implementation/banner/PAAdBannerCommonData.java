/*
 * Copies four fields out of a banner JSON object at construction. Later changes to the JSON are
 * not seen, and the public fields stay writable after that.
 */
package com.zenretec.ads.implementation.banner;

import org.json.JSONObject;

/**
 * The fields of one banner (an ad response) that the tracking, landing and statistics requests
 * send back to the server. A missing field is null, or false for landingTemplate.
 */
public class PAAdBannerCommonData {
	public String requestId;
	public String networkId;
	public String category;
	/**
	 * The banner's landing page is the ad network's template filled with the banner, not a url.
	 */
	public boolean landingTemplate;

	private final String kPAAdBannerRequestId = "request_id";
	private final String kPAAdBannerAdNetwork = "ad_network";
	private final String kPAAdBannerCategory = "category";
	private final String kPAAdBannerLandingTemplate = "landing_template";

	public PAAdBannerCommonData(JSONObject banner) {
		// A missing key leaves null; a numeric value such as 7 comes out as the text "7".
		requestId = banner.optString(kPAAdBannerRequestId, null);
		networkId = banner.optString(kPAAdBannerAdNetwork, null);
		category = banner.optString(kPAAdBannerCategory, null);
		// optBoolean also takes the strings "true" and "false"; a missing key or any other value
		// gives false.
		landingTemplate = banner.optBoolean(kPAAdBannerLandingTemplate, false);
	}
}
