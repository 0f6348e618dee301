/*
 * An immutable value holding one network's landing page template and its display mode.
 * PALandingTemplateManager builds it and PAAdSingletonWebview reads it.
 */
package com.zenretec.ads.implementation.landing;

/**
 * An ad network's landing page template, as the server sent it for that network.
 */
public class PALandingInfo {
	/**
	 * The key under which PALandingTemplateManager stores this template.
	 */
	public final String networkId;
	/**
	 * HTML with a marker that PAAdSingletonWebview replaces by the banner's JSON.
	 */
	public final String template;
	/**
	 * True to show the page with browser controls and a clickable webview, false for a full screen
	 * page that is only looked at.
	 */
	public final boolean browserMode;

	public PALandingInfo(String networkId, String template, boolean browserMode) {
		this.networkId = networkId;
		this.template = template;
		this.browserMode = browserMode;
	}
}
