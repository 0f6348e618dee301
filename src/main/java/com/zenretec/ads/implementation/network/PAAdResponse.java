/*
 * The base of the response hierarchy, and the factory that turns an HttpURLConnection into one of
 * its three outcomes. The request type decides whether a body is required.
 */
package com.zenretec.ads.implementation.network;

import android.util.Log;

import com.zenretec.ads.utilities.PAUtil;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A server's answer to a request. This class itself is a success without content (the event and
 * statistics requests); PAAdJsonResponse is a success with a JSON body, PAAdResponseError a
 * failure.
 */
public class PAAdResponse {

	/**
	 * Reads the connection's answer; runs off the UI thread. The init, ad and landing requests
	 * need HTTP 200 with a JSON object as the body. The others take any 2xx. Anything else is a
	 * PAAdResponseError with the HTTP code (204 included), or kPAAdErrorConnectionFailed when no
	 * answer came, or kPAAdErrorInvalidResponse for a body that is not a JSON object.
	 */
	public static PAAdResponse createCustomResponse(HttpURLConnection connection, int requestType) {
		// A null connection is treated as no answer at all.
		if (connection == null) {
			return new PAAdResponseError(PAAdResponseError.kPAAdErrorConnectionFailed);
		}
		int code;
		try {
			// getResponseCode blocks until the status line arrives, which is why this method runs
			// off the UI thread.
			code = connection.getResponseCode();
		} catch (IOException e) {
			Log.d("PA", "No response from server : " + e);
			return new PAAdResponseError(PAAdResponseError.kPAAdErrorConnectionFailed);
		}
		Log.d("PA", "Response code : " + code + " for request type " + requestType);
		// Integer division sorts codes by class. 204 / 100 is 2, so 204 passes here; 404 / 100 is
		// 4, so 404 fails with its own code.
		if (code / 100 != 2) {
			return new PAAdResponseError(code);
		}
		switch (requestType) {
			case PAAdServerAPIManager.kPAAdInitRequestTask:
			case PAAdServerAPIManager.kPAAdRequestTask:
			case PAAdServerAPIManager.kPAAdLandingTemplateTask:
				// Body-carrying types need exactly 200. A 204 meaning no ad becomes an error with
				// code 204.
				if (code != HttpURLConnection.HTTP_OK) {
					return new PAAdResponseError(code);
				}
				String body = PAUtil.getResponseString(connection);
				// A null body from PAUtil.getResponseString counts as a lost connection.
				if (body == null) {
					return new PAAdResponseError(PAAdResponseError.kPAAdErrorConnectionFailed);
				}
				try {
					// A body that is valid JSON but an array fails here, since JSONObject accepts
					// only an object.
					return new PAAdJsonResponse(new JSONObject(body));
				} catch (JSONException e) {
					return new PAAdResponseError(PAAdResponseError.kPAAdErrorInvalidResponse);
				}
			default:
				// Event and statistics types ignore the body, so any 2xx gives an empty success.
				return new PAAdResponse();
		}
	}
}
