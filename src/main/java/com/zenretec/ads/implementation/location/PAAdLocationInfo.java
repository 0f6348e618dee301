/*
 * Reads the server's IP-based location object into public string fields once, at construction.
 */
package com.zenretec.ads.implementation.location;

import org.json.JSONObject;

/**
 * The location the server worked out from the device's IP address, sent in the init response
 * under "location". A missing field is null.
 */
public class PAAdLocationInfo {
	public String city;
	public String country;
	public String region;
	public String postal;
	public String latitude;
	public String longitude;

	public PAAdLocationInfo(JSONObject json) {
		city = json.optString("city", null);
		country = json.optString("country", null);
		region = json.optString("region", null);
		postal = json.optString("postal", null);
		// The coordinates stay strings, since optString returns a numeric JSON value in its text
		// form.
		latitude = json.optString("lat", null);
		longitude = json.optString("lon", null);
	}
}
