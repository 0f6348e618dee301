package com.zenretec.ads.implementation.network;

import android.content.Context;

import com.zenretec.ads.implementation.PAAdManager;
import com.zenretec.ads.implementation.banner.PAAdBannerCommonData;
import com.zenretec.ads.statistics.PABannerRequestInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports the timings of one ad cycle (banner request, page load, page close) to "/api/stats". The
 * values are read from the request info only when startAsyncTask runs.
 */
public class PAAdCycleStatisticsRequest extends PAServerRequest {
	
	private PAAdBannerCommonData commonData;
	private PABannerRequestInfo requestInfo;
	
	private final String kPAAdCycleParamBannerLoaded 		= "banner_loaded";
	private final String kPAAdCycleParamPageLoaded			= "page_loaded";
	private final String kPAAdCycleParamPageFullyLoaded 	= "page_loaded_fully";
	private final String kPAAdCycleParamPageClosed 			= "page_closed";
	
	/**
	 * Constructor 
	 * @param context: Context of application
	 * @param adManager: Handle for manager who handle task's results of this class.
	 * @param serverManger: Handle for manager who handle communication
	 * @param serverUrl: Server name. Put null if you want to use default url. 
	 */
	public PAAdCycleStatisticsRequest(Context context
			, PAAdManager adManager
			, PAAdServerAPIManager serverManger
			, String serverUrl
			, PAAdBannerCommonData commonData
			, PABannerRequestInfo requestInfo) 
	{
		super(context, adManager, serverManger, serverUrl);
		this.commonData = commonData;
		this.requestInfo = requestInfo;
	}

	/**
	 * Handle result when task is finished.
	 * Check this.pAAdServerAPIManagerReference for NULL object before use in child class
	 * 
	 * @param response: response data store inside PAAdResponse object
	 */
	@Override
	public void handleResponse(PAAdResponse response) {
		// The base class handles the response first; only after that is it passed to the ad
		// manager.
		super.handleResponse(response);
		
		// The ad manager is held weakly. If it has been collected, the response is dropped without
		// any log.
		if(pAAdManagerReference != null) {
			PAAdManager pAAdManager = pAAdManagerReference.get();
			
			if(pAAdManager != null) {
				pAAdManager.handleAdCycleStatisticsResponse(response);
			}
		}
		
	}// handleResponse

	/**
	 * Start asynchronous task to send statistics data
	 */
	@Override
	public void startAsyncTask() {
		super.startAsyncTask();
		
		AdCycleStatisticsTask pAAdCycleStatisticsTask = new AdCycleStatisticsTask(this);
		JSONObject jsonParam = fetchCommonParameters();
		
		// -1.0 marks a duration that was not measured. All three stay -1.0 when requestInfo is
		// null.
		double pageBannerRequestDuration = -1.0;
		double pageLoadDuration = -1.0;
		double pageClosedDuration = -1.0;
		
		if(requestInfo != null) {
			pageBannerRequestDuration = requestInfo.getBannerRequestDuration();
			pageLoadDuration = requestInfo.getPageLoadDuration();
			pageClosedDuration = requestInfo.getPageCloseDuration();
		}
		
		String pageLoadedFullyStr = "0";
		
		// The flag is "1" only when both durations were measured and the close came strictly after
		// the load. For example, load 2.5 and close 7.0 gives "1". Close 1.0 gives "0", and equal
		// values also give "0".
		if(pageLoadDuration != -1.0 && pageClosedDuration != -1.0) {
			if(pageClosedDuration > pageLoadDuration) {
				pageLoadedFullyStr = "1";
			}else {
				pageLoadedFullyStr = "0";
			}
		}
		
		try {
			// Values are sent as strings: 2.5 becomes "2.5", and an unmeasured value becomes
			// "-1.0".
			jsonParam.put(kPAAdCycleParamBannerLoaded, "" + pageBannerRequestDuration);
			jsonParam.put(kPAAdCycleParamPageLoaded, "" + pageLoadDuration);
			jsonParam.put(kPAAdCycleParamPageFullyLoaded, "" + pageLoadedFullyStr);
			jsonParam.put(kPAAdCycleParamPageClosed, "" + pageClosedDuration);
			
			// "request_id" is sent only when commonData is present.
			if(commonData != null) {
				jsonParam.put(kPAAdRequestParamRequestId, commonData.requestId);
			}
			
			
		} catch (JSONException e) {
			// If a put fails, the keys added so far are still sent, because execution continues
			// below.
			e.printStackTrace();
		}		
		
		pAAdCycleStatisticsTask.execute(jsonParam);
	}// startAsyncTask

	/**
	 * Send get statistics request to server. 
	 * @param jsonParam: input parameters wrapped inside json format
	 * @return PAAdResponse: data response for these sent parameters
	 */
	protected PAAdResponse sendAdCycleStatisticsData(JSONObject jsonParam) {
		String sendUrl = this.baseUrl + "/api/stats";
		
		// GET with a timeout argument of 60 * 1000 = 60000, the same as the ad and landing
		// requests.
		return httpFunction(sendUrl, jsonParam, PAAdServerAPIManager.kPAAdCycleStatisticsTask, kPAAdDefaultHttpRequestTimeoutInMillis, "GET");
	}


}
