package com.zenretec.ads.implementation.network;

import android.content.Context;
import android.util.Log;

import com.zenretec.ads.implementation.PAAdManager;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server for an ad at "/api/ads.json" and passes the result to the ad manager.
 */
public class PAAdRequest extends PAServerRequest {

	/**
	 * Constructor 
	 * @param context: Context of application
	 * @param adManager: Handle for manager who handle task's results of this class.
	 * @param serverManger: Handle for manager who handle communication
	 * @param serverUrl: Server name. Put null if you want to use default url. 
	 */
	public PAAdRequest(Context context, PAAdManager adManager,
			PAAdServerAPIManager serverManger, String serverUrl) {
		super(context, adManager, serverManger, serverUrl);
	}

	/**
	 * Handle result when task is finished.
	 * Check this.pAAdServerAPIManagerReference for NULL object before use in child class
	 * 
	 * @param response: response data store inside PAAdResponse object
	 */
	@Override
	public void handleResponse(PAAdResponse response) {
		super.handleResponse(response);
		
		PAAdManager pAAdManager = null;
		
		// The ad manager is held weakly and may be gone by the time the response arrives. In that
		// case the response is only logged.
		if(pAAdManagerReference != null) {
			pAAdManager = pAAdManagerReference.get();
		}
		
		if(pAAdManager != null) {
			pAAdManager.handleAdRequestResponse(response);
		}else {
			Log.d("PA", "Server manager is null");
		}
	}// handleResponse

	/**
	 * Start asynchronous task to request an ad
	 */
	@Override
	public void startAsyncTask() {
		super.startAsyncTask();
		
		RequestAdTask pRequestAdTask = new RequestAdTask(this);
		JSONObject jsonParam = fetchCommonParameters();
		
		//create random string for request id
		String requestId = UUID.randomUUID().toString();
		
		try {
			// A new random UUID is made on every call, so two ad requests never share an id.
			jsonParam.put(kPAAdRequestParamRequestId, requestId);
			jsonParam.put(kPAAdRequestParamPublisher, "examplepublisher");
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		
		pRequestAdTask.execute(jsonParam);
	}// startAsyncTask

	/**
	 * Send request ad to server. 
	 * @param jsonParam: input parameters wrapped inside json format
	 * @return PAAdResponse: data response for these sent parameters
	 */
	protected PAAdResponse requestAd(JSONObject jsonParam) {
		String sendUrl = this.baseUrl + "/api/ads.json";
		
		// GET with a timeout argument of 60 * 1000 = 60000.
		return httpFunction(sendUrl, jsonParam, PAAdServerAPIManager.kPAAdRequestTask, kPAAdDefaultHttpRequestTimeoutInMillis, "GET");
	}
}
