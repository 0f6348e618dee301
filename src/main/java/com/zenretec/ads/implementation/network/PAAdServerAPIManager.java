package com.zenretec.ads.implementation.network;

import android.content.Context;

import com.zenretec.ads.implementation.PAAdManager;
import com.zenretec.ads.implementation.banner.PAAdBannerCommonData;
import com.zenretec.ads.statistics.PABannerRequestInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Creates each server request, records it in connectionArray so it can be cancelled, and starts
 * it. Every async call does nothing once the ad manager has been collected.
 */
public class PAAdServerAPIManager {
	
	private Context context = null;
	/**
	 * Weak, so this manager does not keep the ad manager alive. Each async call checks get()
	 * before building a request.
	 */
	private WeakReference<PAAdManager> pAAdManagerReference;
	
	//tracking the connection (all request to server)
	public ArrayList<PAServerRequest> connectionArray;
	
	private String baseUrl;
	
	/**
	 * Task ids passed to httpFunction, one per request type. They must stay distinct.
	 */
	public static final int kPAAdInitRequestTask 			= 1;
	public static final int kPAAdRequestTask 				= 2;
	public static final int kPAAdTrackImpressionTask		= 3;
	public static final int kPAAdTrackClickTask 			= 4;
	public static final int kPAAdLandingTemplateTask		= 5;
	public static final int kPAAdCycleStatisticsTask		= 6;
	
	
	/**
	 * Contructor
	 * @param context: Context of application
	 * @param pAAdManager: Handle of class managing application
	 */
	public PAAdServerAPIManager(Context context, PAAdManager pAAdManager) {
		this.context = context;
		this.pAAdManagerReference = new WeakReference<PAAdManager>(pAAdManager);
		this.connectionArray = null;
		this.connectionArray = new ArrayList<PAServerRequest>();
		
		// null selects the default server url.
		this.setBaseUrl(null);
	}
	
	/**
	 * Set base server url (main url)
	 * @param url: server url
	 */
	public void setBaseUrl(String url) {
		// Only null falls back to the default: the system property pa.ads.baseUrl, else the
		// built-in address. An empty string is stored as given.
		if(url == null) {
			this.baseUrl = System.getProperty("pa.ads.baseUrl", "http://ads.adserver.example");
		}else {
			this.baseUrl = url;
		}
	}// setBaseUrl
	
	/**
	 * Get current main url
	 * @return: String - current main url 
	 */
	public String getBaseUrl() {
		return this.baseUrl;
	}
	
	/**
	 * Cancel all requests (task)
	 */
	public synchronized void abortRequest() {
		//check array connection
		if(this.connectionArray != null) {
			Iterator<PAServerRequest> requestIterator = this.connectionArray.iterator();
			
			while(requestIterator.hasNext()) {
				PAServerRequest paServerRequest = requestIterator.next();
				
				// Every tracked request is told to abort before the list is emptied.
				paServerRequest.abortRequest();
			}
			
			this.connectionArray.clear();
			// The list is set to null, not just cleared. Each async call recreates it on its next
			// use.
			this.connectionArray = null;
		}
	}// abortRequest
	
	
	/**
	 * Request sending initialization for Application
	 */
	public void asyncInitRequest() {
		if(this.pAAdManagerReference != null) {
			PAAdManager pAAdManager = this.pAAdManagerReference.get();
			
			if(pAAdManager != null) {
				// The request copies the current baseUrl now. A later setBaseUrl does not change
				// requests already created.
				PAInitRequest pInitRequest = new PAInitRequest(this.context, pAAdManager, this, this.baseUrl);
				
				// The list is null after abortRequest, so it is rebuilt here.
				if(this.connectionArray == null) {
					this.connectionArray = new ArrayList<PAServerRequest>();
				}
				
				//track
				this.connectionArray.add(pInitRequest);
				
				//call send request
				pInitRequest.startAsyncTask();
			}
		}
	}// asyncInitRequest
	
	/**
	 * Request Ad from Server application
	 */
	public void asyncRequestAd() {
		if(this.pAAdManagerReference != null) {
			PAAdManager pAAdManager = this.pAAdManagerReference.get();
			
			if(pAAdManager != null) {
				PAAdRequest pAdRequest = new PAAdRequest(this.context, pAAdManager, this, this.baseUrl);
				
				if(this.connectionArray == null) {
					this.connectionArray = new ArrayList<PAServerRequest>();
				}
				
				//track
				this.connectionArray.add(pAdRequest);
				
				//call send request
				pAdRequest.startAsyncTask();
			}
		}
	}// asyncRequestAd
	
	/**
	 * Send impression tracking event
	 * @param commonData: Common Data for this action (such as: current request id, ...)
	 */
	public void asyncTrackImpression(PAAdBannerCommonData commonData) {
		if(this.pAAdManagerReference != null) {
			PAAdManager pAAdManager = this.pAAdManagerReference.get();
			
			if(pAAdManager != null) {
				PATrackImpressionRequest pTrackImpressionRequest = new PATrackImpressionRequest(this.context, pAAdManager, this, this.baseUrl, commonData);
				
				if(this.connectionArray == null) {
					this.connectionArray = new ArrayList<PAServerRequest>();
				}
				
				//track
				this.connectionArray.add(pTrackImpressionRequest);
				
				//call send request
				pTrackImpressionRequest.startAsyncTask();
			}
		}
	}// asyncTrackImpression
	
	/**
	 * Send click tracking event
	 * @param commonData: common data (such as: current request id, ...)
	 * @param isPrimaryClick: true (it is primary click) / false (other type click)
	 */
	public void asyncTrackClick(PAAdBannerCommonData commonData, boolean isPrimaryClick) {
		if(this.pAAdManagerReference != null) {
			PAAdManager pAAdManager = this.pAAdManagerReference.get();
			
			if(pAAdManager != null) {
				PATrackClickRequest pTrackClickRequest = new PATrackClickRequest(this.context, pAAdManager, this, this.baseUrl, commonData, isPrimaryClick);
				
				if(this.connectionArray == null) {
					this.connectionArray = new ArrayList<PAServerRequest>();
				}
				
				//track
				this.connectionArray.add(pTrackClickRequest);
				
				//call send request
				pTrackClickRequest.startAsyncTask();
			}
		}
	}// asyncTrackClick
	
	/**
	 * Download an image
	 * @param imageUrl: url of the image
	 */
	public void asyncGetImage(String imageUrl) {
		if(this.pAAdManagerReference != null) {
			PAAdManager pAAdManager = this.pAAdManagerReference.get();
			
			if(pAAdManager != null) {
				PAGetImageRequest pGetImageRequest = new PAGetImageRequest(this.context, pAAdManager, this, this.baseUrl, imageUrl);
				
				if(this.connectionArray == null) {
					this.connectionArray = new ArrayList<PAServerRequest>();
				}
				
				//track
				this.connectionArray.add(pGetImageRequest);
				
				//call send request
				pGetImageRequest.startAsyncTask();
			}
		}
	}// asyncGetImage
	
	/**
	 * Request the landing page template
	 * @param commonData: common data (such as: ad network id, ...)
	 */
	public void asyncGetLandingTemplate(PAAdBannerCommonData commonData) {
		if(this.pAAdManagerReference != null) {
			PAAdManager pAAdManager = this.pAAdManagerReference.get();
			
			if(pAAdManager != null) {
				PALandingTemplateRequest pLandingTemplateRequest = new PALandingTemplateRequest(this.context, pAAdManager, this, this.baseUrl, commonData);
				
				if(this.connectionArray == null) {
					this.connectionArray = new ArrayList<PAServerRequest>();
				}
				
				//track
				this.connectionArray.add(pLandingTemplateRequest);
				
				//call send request
				pLandingTemplateRequest.startAsyncTask();
			}
		}
	}// asyncGetLandingTemplate
	
	/**
	 * Sends the statistics for one ad cycle. Either argument may be null; the request then sends
	 * -1.0 timings or omits the request id.
	 */
	public void asyncSendAdCycleStatistics(PAAdBannerCommonData commonData, PABannerRequestInfo requestInfo) {
		if(this.pAAdManagerReference != null) {
			PAAdManager pAAdManager = this.pAAdManagerReference.get();
			
			if(pAAdManager != null) {
				PAAdCycleStatisticsRequest pAdCycleStatisticsRequest = new PAAdCycleStatisticsRequest(this.context, pAAdManager, this, this.baseUrl, commonData, requestInfo);
				
				if(this.connectionArray == null) {
					this.connectionArray = new ArrayList<PAServerRequest>();
				}
				
				//track
				this.connectionArray.add(pAdCycleStatisticsRequest);
				
				//call send request
				pAdCycleStatisticsRequest.startAsyncTask();
			}
		}
	}// asyncSendAdCycleStatistics
	
	
}
