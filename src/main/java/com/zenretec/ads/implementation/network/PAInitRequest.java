package com.zenretec.ads.implementation.network;

import android.content.Context;
import android.util.Log;

import com.zenretec.ads.implementation.PAAdManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the startup request to "/api/init" and passes the result to the ad manager.
 */
public class PAInitRequest extends PAServerRequest {

	/**
	 * Constructor 
	 * @param context: Context of application
	 * @param adManager: Handle for manager who handle task's results of this class.
	 * @param serverManger: Handle for manager who handle communication
	 * @param serverUrl: Server name. Put null if you want to use default url. 
	 */
	public PAInitRequest(Context context, PAAdManager adManager,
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
		
		PAAdServerAPIManager pAdServerAPIManager = null; 
		
		// The response reaches the ad manager only if both weak references still resolve.
		if(pAAdServerAPIManagerReference != null) {
			pAdServerAPIManager = this.pAAdServerAPIManagerReference.get();
		}
		
		// If the server manager is gone, the response is logged and dropped, even when the ad
		// manager is still alive.
		if(pAdServerAPIManager != null) {
			//call handle init response by sending it to pAAdManager
			PAAdManager pAAdManager = null;
			
			if(this.pAAdManagerReference != null) {
				pAAdManager = pAAdManagerReference.get();
			}
			
			// If the ad manager alone has been collected, the response is dropped without a log.
			if(pAAdManager != null) {
				pAAdManager.handleInitRequestResponse(response);
			}
			
			
		}else {
			Log.d("PA", "Server manager is null");
		}
		
	}// handleResponse

	/**
	 * Start asynchronous task to init application
	 */
	@Override
	public void startAsyncTask() {
		super.startAsyncTask();
		
		InitRequestTask pInitRequestTask = new InitRequestTask(this);
		JSONObject jsonParam = fetchCommonParameters();
		
		try {
			// If this put fails, the request is still sent with the common parameters only.
			jsonParam.put(kPAAdRequestParamPublisher, "examplepublisher");
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		
		pInitRequestTask.execute(jsonParam);
	}//startAsyncTask

	/**
	 * Send init request to server to get initialization data for application. 
	 * @param jsonParam: input parameters wrapped inside json format
	 * @return PAAdResponse: data response for these sent parameters
	 */
	protected PAAdResponse initRequest(JSONObject jsonParam) {
		String sendUrl = this.baseUrl + "/api/init";
		
		// The timeout argument is 3 * 1000 = 3000, far shorter than the 60 * 1000 used by the
		// other requests here.
		return httpFunction(sendUrl, jsonParam, PAAdServerAPIManager.kPAAdInitRequestTask, kPAAdDefaultInitRequestTimeoutInMillis, "GET");
	}// initRequest

}
