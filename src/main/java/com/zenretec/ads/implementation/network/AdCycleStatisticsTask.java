/*
 * Bridges PAAdCycleStatisticsRequest to AsyncTask, so the blocking send runs off the UI thread and
 * the result is handled on it.
 */
package com.zenretec.ads.implementation.network;

import android.os.AsyncTask;

import org.json.JSONObject;

/**
 * Runs PAAdCycleStatisticsRequest.sendAdCycleStatisticsData on a background thread and hands the response to the request's
 * handleResponse on the UI thread. execute must be called on the UI thread.
 */
public class AdCycleStatisticsTask extends AsyncTask<JSONObject, Void, PAAdResponse> {
	private PAAdCycleStatisticsRequest request;

	public AdCycleStatisticsTask(PAAdCycleStatisticsRequest request) {
		this.request = request;
	}

	@Override
	protected PAAdResponse doInBackground(JSONObject... params) {
		// Only the first JSON argument is sent. execute must be given at least one, or params[0]
		// throws.
		return request.sendAdCycleStatisticsData(params[0]);
	}

	@Override
	protected void onPostExecute(PAAdResponse response) {
		request.handleResponse(response);
	}
}
