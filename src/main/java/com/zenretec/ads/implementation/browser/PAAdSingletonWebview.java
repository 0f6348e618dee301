/*
 * Holds one process-wide WebView that outlives single activities. getSingletonWebview creates it
 * on the first call, and updateContext points its MutableContextWrapper at the current context.
 * loadLandingPageTemplate fills a template and loads it. destroySingletonWebview tears the webview
 * down, so the next get builds a fresh one. The static field is the only shared state and has no
 * lock, so every call belongs on the UI thread, as getSingletonWebview requires.
 */
package com.zenretec.ads.implementation.browser;

import android.content.Context;
import android.content.MutableContextWrapper;
import android.webkit.WebView;

import com.zenretec.ads.implementation.landing.PALandingInfo;

/**
 * <p> The one webview that shows landing pages, kept across PAAdBrowser launches so a landing
 * page template can be loaded before the banner is tapped. It is built on a
 * MutableContextWrapper so that updateContext can move it to the current activity. </p>
 */
public class PAAdSingletonWebview extends WebView {
	private static PAAdSingletonWebview singletonWebview = null;

	/**
	 * Marker in a landing page template that is replaced by the banner's JSON.
	 */
	private static final String kPALandingAdDataMarker = "%AD_JSON%";

	private PAAdSingletonWebview(Context context) {
		// The wrapper is created here, so getContext always returns a MutableContextWrapper. The
		// cast in updateContext relies on that.
		super(new MutableContextWrapper(context));
	}

	/**
	 * Creates the webview on the first call; must run on the UI thread.
	 */
	public static PAAdSingletonWebview getSingletonWebview(Context context) {
		// Later calls ignore their context argument. Only updateContext changes the context of an
		// existing webview.
		if (singletonWebview == null) {
			singletonWebview = new PAAdSingletonWebview(context);
		}
		return singletonWebview;
	}

	public void updateContext(Context context) {
		// A null context leaves the previous base context in place.
		if (context != null) {
			((MutableContextWrapper) getContext()).setBaseContext(context);
		}
	}

	/**
	 * Loads the template with the banner's JSON, html, in place of its marker.
	 */
	public void loadLandingPageTemplate(PALandingInfo info, String html) {
		// info and its template are read without a null check, so both must be non-null.
		String page = info.template;
		if (html != null) {
			// String.replace swaps every occurrence of the marker, not only the first. With html
			// null, the template loads with the marker left as it is.
			page = page.replace(kPALandingAdDataMarker, html);
		}
		loadDataWithBaseURL(null, page, "text/html", "utf-8", null);
	}

	public static void destroySingletonWebview() {
		if (singletonWebview != null) {
			singletonWebview.destroy();
			// Clearing the field after destroy makes the next getSingletonWebview build a new
			// webview instead of returning the destroyed one.
			singletonWebview = null;
		}
	}
}
