/*
 * Sends a click-tracking event. startAsyncTask first fills userAgent through the base class, then
 * gathers the shared device and ad parameters. It adds the ad's network, request id, category, the
 * click kind and type "click", and hands the object to a TrackClickTask. trackClickUrl sends such
 * an object as a GET to baseUrl plus "/api/events", so every field travels in the query string.
 * handleResponse lets the base class drop and disconnect this request before it passes the result,
 * with the click kind, to the ad manager.
 */
package com.zenretec.ads.implementation.network;

import android.content.Context;

import com.zenretec.ads.implementation.PAAdManager;
import com.zenretec.ads.implementation.banner.PAAdBannerCommonData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  Class that handles the Track Click URL request.
 *
 */
public class PATrackClickRequest extends PAServerRequest
{
	private PAAdBannerCommonData commonData;
	private boolean isPrimaryClick;
	private final String kPAAdRequestParamSecondaryClick = "secondary_click";
	private final String kPAAdParamValueClick = "click";

	
	public PATrackClickRequest(Context context, PAAdManager pAAdManager, PAAdServerAPIManager apiManager, 
							String baseUrl, PAAdBannerCommonData commonData, boolean isPrimaryClick)
	{
		super(context, pAAdManager, apiManager, baseUrl);	
		this.commonData = commonData;
		this.isPrimaryClick = isPrimaryClick;
	}

	@Override
	public void startAsyncTask() 
	{
		// This must run first: it sets userAgent, which the GET request puts in its User-Agent
		// header.
		super.startAsyncTask();
		
		TrackClickTask trackClickTask = new TrackClickTask(this);
		
		//Fetch all common parameters
		JSONObject jsonObject = fetchCommonParameters();
						
		int secondaryClick;
		
		// A primary click is sent as "0" and any other click as "1", both as strings in the query.
		if(isPrimaryClick)
			secondaryClick = 0;//primary click
		else
			secondaryClick = 1;//secondary click
		
		try 
		{
			// With no banner data, the event carries only the common parameters, secondary_click
			// and type.
			if(commonData != null)
			{
				jsonObject.put(kPAAdRequestParamAdNetwork, commonData.networkId);
				
				if(commonData.requestId != null)
					jsonObject.put(kPAAdRequestParamRequestId, commonData.requestId);
				
				if(commonData.category != null)
					jsonObject.put(kPAAdParamCategory, commonData.category);
			}
			
			jsonObject.put(kPAAdRequestParamSecondaryClick, String.valueOf(secondaryClick));
						
			jsonObject.put(kPAAdRequestParamType, kPAAdParamValueClick);
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		trackClickTask.execute(jsonObject);
	}

	@Override
	public void handleResponse(PAAdResponse pAAdResponse) 
	{
		// The base class removes this request from the API manager's list and disconnects it
		// before the ad manager sees the result.
		super.handleResponse(pAAdResponse);
		
		if(pAAdManagerReference != null)
		{
			PAAdManager pAAdManager = pAAdManagerReference.get();
			if(pAAdManager != null)
				pAAdManager.handleTrackClickResponse(pAAdResponse, isPrimaryClick);//Handle the result						
		}
	}
	
	//Routine to execute the trackClick URL
	protected PAAdResponse trackClickUrl(JSONObject jsonObject)
	{
		String urlString = this.baseUrl+"/api/events";
		
		// This 60000 ms value is set only as the connect timeout.
		int timeOutPeriod = kPAAdDefaultHttpRequestTimeoutInMillis;	
		
		return httpFunction(urlString, jsonObject, PAAdServerAPIManager.kPAAdTrackClickTask, timeOutPeriod, "GET");
	}	
}
