package com.zenretec.ads.implementation.network;

import android.content.Context;
import android.util.Log;

import com.zenretec.ads.implementation.PAAdManager;
import com.zenretec.ads.implementation.banner.PAAdBannerCommonData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the landing page template from "/api/landing" for the ad network in commonData, and
 * passes the result to the ad manager.
 */
public class PALandingTemplateRequest extends PAServerRequest {

	private PAAdBannerCommonData commonData;
	
	/**
	 * Constructor 
	 * @param context: Context of application
	 * @param adManager: Handle for manager who handle task's results of this class.
	 * @param serverManger: Handle for manager who handle communication
	 * @param serverUrl: Server name. Put null if you want to use default url. 
	 */
	public PALandingTemplateRequest(Context context, PAAdManager adManager,
			PAAdServerAPIManager serverManger, String serverUrl
			, PAAdBannerCommonData commonData) {
		super(context, adManager, serverManger, serverUrl);
		
		this.commonData = commonData;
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
		
		// The ad manager is held weakly. When it is gone, the template response is only logged and
		// not handled.
		PAAdManager pAAdManager = null;
		if(this.pAAdManagerReference != null) {
			pAAdManager = this.pAAdManagerReference.get();
		}
		
		if(pAAdManager != null) {
			pAAdManager.handleLandingPageTemplate(response);
		}else {
			Log.d("PA", "ad manager is null");
		}
	}

	/**
	 * Start asynchronous task to get landing page template for a response click
	 */
	@Override
	public void startAsyncTask() {
		super.startAsyncTask();
		
		TemplateLandingPageTask pTemplateLandingPageTask = new TemplateLandingPageTask(this);
		JSONObject jsonParam = this.fetchCommonParameters();
		
		// Without commonData, "ad_network" is left out and only the common parameters are sent.
		if(this.commonData != null) {
			try {
				jsonParam.put(kPAAdRequestParamAdNetwork, this.commonData.networkId);
			} catch (JSONException e) {
				// If the put fails, the request is still executed, just without "ad_network".
				e.printStackTrace();
			}
		}
		
		pTemplateLandingPageTask.execute(jsonParam);
	}// startAsyncTask

	/**
	 * Send landing page template get request to server.
	 * @param jsonParam: input parameters wrapped inside json format
	 * @return PAAdResponse: data response for these sent parameters
	 */
	protected PAAdResponse getLandingPageTemplate(JSONObject jsonParam) {
		String sendUrl = this.baseUrl + "/api/landing";
		
		// GET with a timeout argument of 60 * 1000 = 60000, the same as the ad request.
		return httpFunction(sendUrl, jsonParam, PAAdServerAPIManager.kPAAdLandingTemplateTask, kPAAdDefaultHttpRequestTimeoutInMillis, "GET");
	}
	
	
}// PALandingTemplateRequest
