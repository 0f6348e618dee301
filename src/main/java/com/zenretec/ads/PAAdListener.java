package com.zenretec.ads;

/**
 * Told by PAAdManager about the ad browser. Set through PAAdManager.setPAAdListener.
 */
public interface PAAdListener {
	/**
	 * Called when Done is pressed in PAAdBrowser, just before it finishes.
	 */
	public void pA_WillDismissAdBrowser();
}
