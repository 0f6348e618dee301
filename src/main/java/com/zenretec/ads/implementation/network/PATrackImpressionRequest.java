/*
 * Sends an impression-tracking event, in the same order as the click request: the user agent
 * first, then the common parameters. It then adds the ad's network, request id and category, type
 * "imp" and a timestamp, and hands them all to a TrackImpressionTask. trackImpression issues a GET
 * to baseUrl plus "/api/events", so the fields go in the query string. handleResponse releases
 * this request through the base class before the ad manager gets the result.
 */
package com.zenretec.ads.implementation.network;

import android.content.Context;

import com.zenretec.ads.implementation.PAAdManager;
import com.zenretec.ads.implementation.banner.PAAdBannerCommonData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that handles the Track Impression 
 *
 */
public class PATrackImpressionRequest extends PAServerRequest
{
	private PAAdBannerCommonData commonData;
	private final String kPAAdParamValueImpression = "imp";
	private final String kPAAdParamTimestamp = "timestamp";
	
	public PATrackImpressionRequest(Context context, PAAdManager pAAdManager, PAAdServerAPIManager apiManager, 
									String baseUrl, PAAdBannerCommonData commonData)
	{
		super(context, pAAdManager, apiManager, baseUrl);
		
		this.commonData = commonData;//Keep a reference to the PAAdBannerCommonData
	}

	@Override
	public void startAsyncTask() 
	{
		// This runs before the request is built because it sets the userAgent sent in the request
		// headers.
		super.startAsyncTask();
		
		TrackImpressionTask trackImpressionTask = new TrackImpressionTask(this);
		
		//Fetch all common parameters
		JSONObject jsonObject = fetchCommonParameters();
		
		//Obtain a timestamp. 
		long unixtime;
		// The timestamp is in whole seconds since the epoch; integer division drops the
		// milliseconds, so 5999 ms becomes 5.
		unixtime = System.currentTimeMillis() / 1000L;
		
		try 
		{
			// Without banner data, only the common parameters, type and timestamp are sent.
			if(commonData != null)
			{
				jsonObject.put(kPAAdRequestParamAdNetwork, commonData.networkId);
				
				if(commonData.requestId != null)
					jsonObject.put(kPAAdRequestParamRequestId, commonData.requestId);
				
				if(commonData.category != null)
					jsonObject.put(kPAAdParamCategory, commonData.category);
			}
				
			jsonObject.put(kPAAdRequestParamType, kPAAdParamValueImpression);
			
			// The timestamp is stored as a string, for example "5", rather than as a JSON number.
			jsonObject.put(kPAAdParamTimestamp, String.valueOf(unixtime));
			
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		trackImpressionTask.execute(jsonObject);	
	}

	@Override
	public void handleResponse(PAAdResponse pAAdResponse) 
	{
		super.handleResponse(pAAdResponse);
		
		if(pAAdManagerReference != null)
		{
			PAAdManager pAAdManager = pAAdManagerReference.get();
			if(pAAdManager != null)
				pAAdManager.handleTrackImpressionResponse(pAAdResponse);
			
		}		
	}
	
	//Routine to execute the Track Impression URL
	protected PAAdResponse trackImpression(JSONObject jsonObject)
	{
		String urlString = this.baseUrl+"/api/events";
		
		int timeOutPeriod = kPAAdDefaultHttpRequestTimeoutInMillis;	
		
		// kPAAdTrackImpressionTask is passed on to PAAdResponse.createCustomResponse as the
		// request type of the reply.
		return httpFunction(urlString, jsonObject, PAAdServerAPIManager.kPAAdTrackImpressionTask, timeOutPeriod, "GET");//request with timeout of 1 min
	}	
}
