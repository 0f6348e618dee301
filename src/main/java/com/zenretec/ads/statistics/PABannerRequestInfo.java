/*
 * Each of the three stopwatches keeps a start time in elapsed-realtime milliseconds, with -1
 * meaning not running. A stop turns it into a duration in seconds and resets the start. A stop
 * with no start leaves the duration at -1.0.
 */
package com.zenretec.ads.statistics;

import android.os.SystemClock;

/**
 * The timings of one banner's ad cycle, in seconds, sent by PAAdCycleStatisticsRequest: the
 * banner load (from the banner's setup to its image), the landing page load, and the time until
 * the landing page was closed. A duration that was not measured is -1.0.
 */
public class PABannerRequestInfo {
	/**
	 * elapsedRealtime is monotonic and counts deep sleep, so changes to the wall clock do not skew
	 * the durations.
	 */
	private long bannerStart = -1;
	private long pageStart = -1;
	private long closeStart = -1;
	private double bannerRequestDuration = -1.0;
	private double pageLoadDuration = -1.0;
	private double pageCloseDuration = -1.0;
	private boolean pageFailed;
	private boolean bannerSuccess;

	public void startBannerStopWatch() {
		// A second start before a stop restarts the measurement from now.
		bannerStart = SystemClock.elapsedRealtime();
	}

	/**
	 * Only the first stop after a start counts.
	 */
	public void stopBannerStopWatch() {
		if (bannerStart != -1) {
			// Example: a start at 12000 ms and a stop at 13500 ms give 1.5 seconds.
			bannerRequestDuration = secondsSince(bannerStart);
			bannerStart = -1;
		}
	}

	public void startPageStopWatch() {
		// A repeated start restarts the page measurement.
		pageStart = SystemClock.elapsedRealtime();
	}

	public void stopPageStopWatch() {
		if (pageStart != -1) {
			pageLoadDuration = secondsSince(pageStart);
			pageStart = -1;
		}
	}

	public void startCloseStopWatch() {
		// A repeated start restarts the close measurement.
		closeStart = SystemClock.elapsedRealtime();
	}

	public void stopCloseStopWatch() {
		if (closeStart != -1) {
			pageCloseDuration = secondsSince(closeStart);
			closeStart = -1;
		}
	}

	public void setPageFailed() {
		pageFailed = true;
	}

	/**
	 * The landing page loaded without error.
	 */
	public void setBannerSuccess() {
		bannerSuccess = true;
	}

	public double getBannerRequestDuration() {
		return bannerRequestDuration;
	}

	public double getPageLoadDuration() {
		return pageLoadDuration;
	}

	public double getPageCloseDuration() {
		return pageCloseDuration;
	}

	private double secondsSince(long start) {
		// Dividing by the double 1000.0 keeps fractions of a second, so 250 ms gives 0.25.
		return (SystemClock.elapsedRealtime() - start) / 1000.0;
	}
}
