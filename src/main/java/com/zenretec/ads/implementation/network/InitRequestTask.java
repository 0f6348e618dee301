/*
 * Bridges PAInitRequest to AsyncTask, so the blocking init call runs off the UI thread.
 */
package com.zenretec.ads.implementation.network;

import android.os.AsyncTask;

import org.json.JSONObject;

/**
 * Runs PAInitRequest.initRequest on a background thread and hands the response to the request's
 * handleResponse on the UI thread. execute must be called on the UI thread.
 */
public class InitRequestTask extends AsyncTask<JSONObject, Void, PAAdResponse> {
	private PAInitRequest request;

	public InitRequestTask(PAInitRequest request) {
		this.request = request;
	}

	@Override
	protected PAAdResponse doInBackground(JSONObject... params) {
		// Only params[0] is used. execute must get at least one JSONObject.
		return request.initRequest(params[0]);
	}

	@Override
	protected void onPostExecute(PAAdResponse response) {
		request.handleResponse(response);
	}
}
