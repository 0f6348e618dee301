/*
 * Bridges PATrackClickRequest to AsyncTask, so the click tracking call runs off the UI thread.
 */
package com.zenretec.ads.implementation.network;

import android.os.AsyncTask;

import org.json.JSONObject;

/**
 * Runs PATrackClickRequest.trackClickUrl on a background thread and hands the response to the request's
 * handleResponse on the UI thread. execute must be called on the UI thread.
 */
public class TrackClickTask extends AsyncTask<JSONObject, Void, PAAdResponse> {
	private PATrackClickRequest request;

	public TrackClickTask(PATrackClickRequest request) {
		this.request = request;
	}

	@Override
	protected PAAdResponse doInBackground(JSONObject... params) {
		// Only params[0] is used. execute must get at least one JSONObject.
		return request.trackClickUrl(params[0]);
	}

	@Override
	protected void onPostExecute(PAAdResponse response) {
		request.handleResponse(response);
	}
}
