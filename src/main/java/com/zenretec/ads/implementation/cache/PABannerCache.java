/*
 * A queue of banner responses kept in a Vector. Its bound is advisory: only callers that ask
 * canAddBanner before addNewBannerToCache keep it.
 */
package com.zenretec.ads.implementation.cache;

import com.zenretec.ads.implementation.network.PAAdJsonResponse;

import java.util.Vector;

/**
 * The banners waiting in turn, oldest first. The head is the banner on display; rollOverCache
 * drops it so the next one becomes the head.
 */
public class PABannerCache {
	private Vector<PAAdJsonResponse> banners;
	/**
	 * A cacheSize of 0 or less makes canAddBanner always false.
	 */
	private int cacheSize;

	public PABannerCache(int cacheSize) {
		this.cacheSize = cacheSize;
		banners = new Vector<PAAdJsonResponse>();
	}

	/**
	 * @return the head, or null when the cache is empty
	 */
	public PAAdJsonResponse getAdFromCache() {
		if (banners.isEmpty()) {
			return null;
		}
		return banners.firstElement();
	}

	public boolean hasBanner() {
		return !banners.isEmpty();
	}

	public boolean canAddBanner() {
		// Example: with cacheSize 3 and three banners queued, 3 < 3 is false. No more banners are
		// accepted until rollOverCache drops the head.
		return banners.size() < cacheSize;
	}

	/**
	 * Always appends: the callers check canAddBanner first, except for a banner already on display,
	 * which must become the head even in a cache of size 0.
	 */
	public void addNewBannerToCache(PAAdJsonResponse banner) {
		banners.addElement(banner);
	}

	public void rollOverCache() {
		// Rolling an empty cache does nothing rather than throwing.
		if (!banners.isEmpty()) {
			banners.removeElementAt(0);
		}
	}
}
