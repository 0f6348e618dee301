package com.zenretec.ads;

import org.json.JSONObject;

/**
 * Gives the targeting parameters added to every server request. Asked again for each request.
 */
public interface PATargetingParamsListener {
	/**
	 * @return key/value pairs sent as request parameters, or null for none
	 */
	public JSONObject targetingParams();
}
