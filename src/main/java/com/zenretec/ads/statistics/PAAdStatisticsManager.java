/*
 * A singleton created on first use. startBannerRequestInfo opens a banner's timing record, and
 * getBannerRequestInfo lets later steps find the same record by index. The four counters only grow
 * and are reported through the log.
 */
package com.zenretec.ads.statistics;

import android.util.Log;

import java.util.Hashtable;

/**
 * A process-wide singleton holding each banner's PABannerRequestInfo, by the ad manager's banner
 * index, and counting tracked impressions and clicks. The ad, template and page states are
 * logged; their colours are not used.
 */
public class PAAdStatisticsManager {
	/**
	 * Creation has no lock, so there is a single instance only when every call comes from one
	 * thread.
	 */
	private static PAAdStatisticsManager singletonStatisticsManager = null;

	/**
	 * A record stays until a new start for the same index replaces it. None is ever removed.
	 */
	private Hashtable<Integer, PABannerRequestInfo> bannerRequestInfos;
	private int impressionSuccessCount;
	private int impressionFailedCount;
	private int clickSuccessCount;
	private int clickFailedCount;

	private PAAdStatisticsManager() {
		bannerRequestInfos = new Hashtable<Integer, PABannerRequestInfo>();
	}

	public static PAAdStatisticsManager getSingletonStatisticsManager() {
		if (singletonStatisticsManager == null) {
			singletonStatisticsManager = new PAAdStatisticsManager();
		}
		return singletonStatisticsManager;
	}

	/**
	 * Starts a new record for the banner, replacing any earlier one of that index, with its banner
	 * stopwatch running.
	 */
	public PABannerRequestInfo startBannerRequestInfo(int bannerIndex) {
		// The stopwatch starts before the record is stored, so the banner duration counts from
		// this call.
		PABannerRequestInfo info = new PABannerRequestInfo();
		info.startBannerStopWatch();
		bannerRequestInfos.put(Integer.valueOf(bannerIndex), info);
		return info;
	}

	/**
	 * @return the banner's record, or null when none was started
	 */
	public PABannerRequestInfo getBannerRequestInfo(int bannerIndex) {
		// Hashtable compares keys by equals, so any Integer of the same value finds the record.
		return bannerRequestInfos.get(Integer.valueOf(bannerIndex));
	}

	public void addImpressionSuccess() {
		// The counters are never reset; their running totals appear only in the log line.
		impressionSuccessCount++;
		Log.d("PA", "Impressions tracked : " + impressionSuccessCount);
	}

	public void addImpressionFailed() {
		impressionFailedCount++;
		Log.d("PA", "Impressions failed : " + impressionFailedCount);
	}

	public void addClickSuccess() {
		clickSuccessCount++;
		Log.d("PA", "Clicks tracked : " + clickSuccessCount);
	}

	public void addClickFailed() {
		clickFailedCount++;
		Log.d("PA", "Clicks failed : " + clickFailedCount);
	}

	public void setTextInAdDisplayState(String text, int color) {
		Log.d("PA", "Ad display state : " + text);
	}

	public void setTextInLandingTemplateState(String text, int color) {
		Log.d("PA", "Landing template state : " + text);
	}

	public void setTextInPageState(String text, int color) {
		Log.d("PA", "Page state : " + text);
	}
}
