package com.zenretec.ads.implementation.browser;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.MailTo;
import android.net.ParseException;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zenretec.ads.implementation.PAAdManager;
import com.zenretec.ads.statistics.PAAdStatisticsManager;
import com.zenretec.ads.statistics.PABannerRequestInfo;
import com.zenretec.ads.utilities.PAUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;

/**
 * <p> PAAdBrowser is the activity that is launched to display landing pages
 * within the sdk. </p>
 */
public class PAAdBrowser extends Activity{
	private RelativeLayout webviewLayout,toolBar;
	private PAAdSingletonWebview webView;
	private ProgressBar progressBar;
	private boolean firstLoad,backPressed,forwardPressed,reloadPressed,browserMode, secondaryClickTracked, needsSecondaryClicks;
	private String loadUrl;
	private PAAdBrowserView pAAdBrowserView;
	private Button doneButton = null, backButton = null, forwardButton = null, reloadButton = null;
	private int stepCorrection, closeButtonBlockTimeout, adIndex;
	private Handler webViewTimer = null;
	private PAAdManager pAAdManager = null;

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/*
		 * Nothing to do here
		 */
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		// Back from a mail, phone or market app that a link opened: the landing page, its
		// stopwatches, the done button and the history stay as they were.
		if(pAAdBrowserView != null){
			super.onResume();
			return;
		}
		pAAdBrowserView = new PAAdBrowserView(this);
		setContentView(pAAdBrowserView); 

		pAAdManager = PAAdManager.getSingletonManager(this, null, null );
		// The browser covers the ad view while this activity is shown.
		pAAdManager.adViewVisible = false;

		/*
		 * Initialize the progress bar
		 */
		progressBar = (ProgressBar)pAAdBrowserView.findViewById(11);
		progressBar.setVisibility(View.GONE);

		Intent intent = getIntent();

		/*
		 * If a landing url is passed through intent, store it in the loadurl string
		 */
		loadUrl = intent.getStringExtra("Url");
		// clearHistory overwrites this with the real history size below.
		stepCorrection = 0;

		/*
		 * Determines if secondary clicks (any click that triggers a page change) 
		 * should be tracked
		 */
		needsSecondaryClicks = intent.getBooleanExtra("NeedsSecondaryClicks", false);

		/*
		 * Initialize the amount of time the user has to wait before they can close
		 * the landing page
		 */
		closeButtonBlockTimeout = intent.getIntExtra("CloseButtonBlockTimeout", 7);

		/*
		 * Initialize the done button
		 */
		doneButton = (Button)pAAdBrowserView.findViewById(2111);
		setDoneButtonState(false);

		/*
		 * Initialize the browser controls
		 */
		backButton = (Button)pAAdBrowserView.findViewById(2121);
		forwardButton = (Button)pAAdBrowserView.findViewById(2131);
		reloadButton = (Button)pAAdBrowserView.findViewById(2141);
		setBrowserButtons(false);

		/*
		 * Initialize the various flags used by the landing page logic
		 */
		secondaryClickTracked = false;
		firstLoad = true;
		backPressed = false;
		forwardPressed = false;
		reloadPressed = false;

		adIndex = pAAdManager.adIndex;

		Log.d("PA", "ad index on create : " + adIndex );

		/*
		 * Initialize views
		 */
		webviewLayout = (RelativeLayout)pAAdBrowserView.findViewById(1);
		toolBar = (RelativeLayout)pAAdBrowserView.findViewById(2);
		// The same webview instance is reused by every browser, so its client, history and parent
		// are reset here rather than in a new view.
		webView = PAAdSingletonWebview.getSingletonWebview(this);

		/*
		 * Determine if this ad is a browser or full screen ad type
		 */
		browserMode = intent.getBooleanExtra("BrowserMode", true);

		/*
		 * If this is a full screen ad, don't attach the webview client. Otherwise, do attach
		 * it.
		 */
		if(!browserMode)
			webView.setWebViewClient(null);
		else
			webView.setWebViewClient(new PAAdBrowserClient());

		/*
		 * Initialize the handler responsible for handling the preset interval that
		 * determines when a user can close the landing page
		 */
		webViewTimer = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Only message 0 is used, both for sending and for removeMessages.
				if(msg.what == 0){
					setDoneButtonState(true);
					super.handleMessage(msg);
				}
			}
		};

		/*
		 * Set the done button click logic to end the activity
		 */
		doneButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PAAdStatisticsManager psm = PAAdStatisticsManager.getSingletonStatisticsManager();

				Log.d("PA", "ad index on create : " + adIndex );

				PABannerRequestInfo requestInfo = psm.getBannerRequestInfo(adIndex);
				if(requestInfo != null){
					/*
					 * Stop the stop watch that keeps track of how long the user
					 * takes to finish the interaction
					 */
					requestInfo.stopCloseStopWatch();
				}

				// While firstLoad is still true, the webview is left attached and loading.
				// Teardown happens only after the first page has finished.
				if(!firstLoad){
					/*
					 * Perform clean up operations
					 */
					webView.setWebViewClient(null);
					webView.stopLoading();
					webviewLayout.removeAllViews();
				}
				/*
				 * Start sending the interaction data back to the ad server
				 */
				if(pAAdManager != null)
				{
					// Statistics are sent before the dismiss notice, and both are skipped if the
					// manager is null.
					pAAdManager.startAsyncSendAdCycleStatistics(adIndex);
					pAAdManager.notifyAdBrowserDismiss();
				}
				PAAdBrowser.this.finish();
			}
		});

		/*
		 * Handler for back button
		 */
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				backPressed = true;
				webView.goBack();
			}
		});

		/*
		 * Handler for forward button
		 */
		forwardButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				forwardPressed = true;
				webView.goForward();
			}
		});

		/*
		 * Handler for the reload button
		 */
		reloadButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				reloadPressed = true;
				webView.reload();
			}
		});

		// Must run before the landing page loads, so the recorded history size excludes the new
		// page.
		clearHistory();

		/*
		 * If a landing page was passed through the intent, format and load it
		 * in the webview; otherwise show the webview as it is
		 */
		if(loadUrl != null) {
			// The url is rewritten before loading, so the webview receives the re-encoded values.
			formatLandingUrl();
			loadLandingPage();
		} else {
			try {
				webviewLayout.addView(webView);
				webView.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				Log.d("PA", "Exception while adding webview");
				e.printStackTrace();
			}
		}

		/*
		 * Start the handler that will enable closing the landing page after the timeout
		 */
		webViewTimer.sendEmptyMessageDelayed(0, closeButtonBlockTimeout * 1000);

		super.onResume();
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		float x = 100.0f;
		float y = 100.0f;

		/*
		 * Handle layout changes caused by orientation changes
		 */
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			x = 80;
			y = 20;
		}
		else
		{
			x = 640;
			y = 85;
		}

		// Weights are relative to their sum. Landscape gives the webview 80 of 100 (80%). Portrait
		// gives it 640 of 725, about 88%, and the toolbar the rest.
		pAAdBrowserView.setWeightSum(x + y);

		LinearLayout.LayoutParams fp = (LinearLayout.LayoutParams)webviewLayout.getLayoutParams();
		fp.weight = x;

		fp = (LinearLayout.LayoutParams)toolBar.getLayoutParams();
		fp.weight = y;

		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Ignore the device back button so the landing page can only be left
	 * through the done button.
	 */
	@Override
	public void onBackPressed() {
		/*
		 * Do nothing on back click
		 */
	}

	/**
	 * Cancel the handler used to check for when the user can close the landing page.
	 * This happens once the first page has loaded.
	 */
	private void cancelBlockTimer(){
		if(webViewTimer != null){
			webViewTimer.removeMessages(0);
			// Nulling the handler makes a second call a no-op.
			webViewTimer = null;
		}	
	}

	/**
	 * Update the landing url in cases where the query parameter values have encoded
	 * characters.
	 */
	private void formatLandingUrl(){
		String originalDestValue = null, updatedDestValue = null; 

		if(loadUrl.contains("dest=")){
			int endIndexDest = -1;

			// 5 is the length of "dest=", so dest is everything after it up to the end of the url,
			// including any later parameters. For "a=1&dest=x%2Fy&b=2", dest is "x%2Fy&b=2".
			endIndexDest = loadUrl.indexOf("dest=") + 5;
			String dest = loadUrl.substring(endIndexDest);
			Log.d("PA", "dest value: "+dest);

			if(dest != null){
				try {
					// Decoding and then re-encoding turns the tail into one fully encoded value.
					// "x%2Fy&b=2" decodes to "x/y&b=2" and becomes "x%2Fy%26b%3D2", so its '&' and
					// '=' no longer split it into separate parameters.
					String decodedDest = URLDecoder.decode(dest, "UTF-8");
					String newEncodedDest = URLEncoder.encode(decodedDest, "UTF-8");

					Log.d("PA", "original value : " + dest
							+ " decoded value : " + decodedDest
							+ " final value : " + newEncodedDest);

					originalDestValue = dest;
					updatedDestValue = newEncodedDest;

				} catch (UnsupportedEncodingException e1) {
					Log.d("PA", "Unsupported encoding");
					e1.printStackTrace();
				} catch (IllegalArgumentException e1) {
					// A "%" without two hex digits after it: the url is loaded as it came.
					Log.d("PA", "Malformed escape in dest value");
				}

				if(updatedDestValue != null){
					// String.replace swaps every occurrence of the original tail, not just the one
					// after "dest=".
					loadUrl = loadUrl.replace(originalDestValue, updatedDestValue);
				}
			}
		}

		if(loadUrl.contains("clkpxl=")){

			int endIndexClkPxl = -1, nextParamCount = -1, nextValueEndIndex = -1, clkPxlValueEndIndex = -1;
			String nextValue = null;

			UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(loadUrl);
			String clkpxl = sanitizer.getValue("clkpxl");
			Log.d("PA", "clkpxl value: "+clkpxl);

			if(clkpxl != null){

				UrlQuerySanitizer clkPxlSanitizer = new UrlQuerySanitizer(clkpxl);
				int paramSize = clkPxlSanitizer.getParameterList().size();

				// The clkpxl rewrite runs only when the sanitizer reads the clkpxl value as
				// exactly one parameter. The landing list is never empty here because clkpxl was
				// found, so the do-while's first next() has an element.
				if(paramSize == 1){

					List<UrlQuerySanitizer.ParameterValuePair> landingParams = sanitizer.getParameterList();

					Log.d("PA", "Parameter List size = " + landingParams.size());

					int count = 0;
					String parameterValue;

					Iterator<UrlQuerySanitizer.ParameterValuePair> paramIterator = landingParams.iterator();
					do{
						UrlQuerySanitizer.ParameterValuePair paramValuePair = paramIterator.next();
						parameterValue = paramValuePair.mParameter;
						Log.d("PA", "count = " + count + " parameter value = " + parameterValue);

						if(parameterValue.equals("clkpxl")){
							endIndexClkPxl = count;
							Log.d("PA", "click Pixel index = " + endIndexClkPxl);

							// The clkpxl value is taken to end where the parameter four places
							// after clkpxl begins, and only when at least five entries follow
							// clkpxl. With seven parameters and clkpxl at index 1, 1 < 2 holds and
							// the name at index 5 is the boundary. Otherwise nextValue stays null
							// and the value runs to the end of the url.
							if(endIndexClkPxl < landingParams.size() - 1 - 4)
							{
								nextParamCount = endIndexClkPxl + 4;
								Log.d("PA", "next param count = " + nextParamCount);
							}
						}

						if(count == nextParamCount)
						{
							nextValue = paramValuePair.mParameter;
							Log.d("PA", "next param = " + nextValue);
						}

						count++;
					}while(paramIterator.hasNext());

					String originalClkPxlValue = null;
					String replaceWithClkPxlValue = null;
					try {
						// 7 is the length of "clkpxl=". If "&" + nextValue is not found, or lies
						// before this start, substring throws. The catch then leaves
						// originalClkPxlValue null and the url unchanged.
						clkPxlValueEndIndex = loadUrl.indexOf("clkpxl=") + 7;
						if(nextValue == null)
							originalClkPxlValue = loadUrl.substring(clkPxlValueEndIndex);
						else
						{
							nextValueEndIndex = loadUrl.indexOf("&" + nextValue);
							originalClkPxlValue = loadUrl.substring(clkPxlValueEndIndex, nextValueEndIndex);
						}	
					} catch (IndexOutOfBoundsException indBex) {
						Log.d("PA", "Index Out of bounds for substring to be generated");
						indBex.printStackTrace();
					}

					if(originalClkPxlValue != null)
					{	
						try {
							String decodedClkPxlValue = URLDecoder.decode(originalClkPxlValue, "UTF-8");
							String newEncodedClkPxl = URLEncoder.encode(decodedClkPxlValue, "UTF-8");

							Log.d("PA", "original value : " + originalClkPxlValue
									+ " decoded value : " + decodedClkPxlValue
									+ " final value : " + newEncodedClkPxl);

							replaceWithClkPxlValue = newEncodedClkPxl;

						} catch (UnsupportedEncodingException e1) {
							Log.d("PA", "Unsupported encoding");
							e1.printStackTrace();
						} catch (IllegalArgumentException e1) {
							// A "%" without two hex digits after it: the url is loaded as it came.
							Log.d("PA", "Malformed escape in clkpxl value");
						}

						if(replaceWithClkPxlValue != null){
							loadUrl = loadUrl.replace(originalClkPxlValue, replaceWithClkPxlValue);
						}
					}
				}
			}
		}
	}

	/**
	 * Begin loading the landing page
	 */
	private void loadLandingPage(){
		firstLoad = true;
		webView.loadUrl(loadUrl);
	}

	/**
	 * Stop loading, detach and disable the webview and record the current
	 * history size as step correction, so that earlier entries are not
	 * counted as reachable with the back button.
	 */ 
	private void clearHistory(){
		Log.d("PA", "Clear Webview history");
		webView.stopLoading();
		setDoneButtonState(false);

		// The webview is a shared singleton that may still sit in another layout. It must be
		// removed from that parent before addView, which throws for a view that already has one.
		ViewGroup vg = (ViewGroup)(webView.getParent());
		if(vg != null){
			Log.d("PA", "Webview has parent while clearing history");
			vg.removeAllViews();
		}

		webviewLayout.setClickable(false);
		webView.setClickable(false);
		webView.setEnabled(false);

		WebBackForwardList mWebBackForwardList = webView.copyBackForwardList(); 
		// The singleton webview keeps history from earlier ads. With 3 old entries, stepCorrection
		// is 4, so canGoBack needs at least 4 entries behind the current page. Back is therefore
		// enabled only once the user has moved past the landing page.
		stepCorrection = mWebBackForwardList.getSize() + 1;
		Log.d("PA", "stepCorrection = " + stepCorrection );

		PAAdStatisticsManager psm = PAAdStatisticsManager.getSingletonStatisticsManager();
		psm.setTextInLandingTemplateState("template_state", -1);
	}

	/**
	 * Determines whether webView can go back past the step correction
	 * @return whether the webview can go back that far
	 */
	private boolean canGoBack(){
		int backSteps = - stepCorrection;
		Log.d("PA", "back steps = " + backSteps);

		// A negative count asks whether the history can move that many steps back.
		return webView.canGoBackOrForward(backSteps);
	}

	/**
	 * Determines whether webView can go a step forward from current position
	 * @return whether the webview can go forward
	 */
	private boolean canGoForward(){
		return webView.canGoForward();
	}

	/**
	 * Updates enability of browsing buttons according to history status
	 */
	private void setBrowserButtons(boolean state){
		if(state){

			boolean goBack = canGoBack();
			if(goBack){
				backButton.setEnabled(true);
			}
			else
			{
				backButton.setEnabled(false);
			}


			boolean goFwd = canGoForward();
			if(goFwd){
				forwardButton.setEnabled(true);
			}
			else
			{
				forwardButton.setEnabled(false);
			}
		}
		else
		{
			backButton.setEnabled(false);
			forwardButton.setEnabled(false);
		}
	}

	/**
	 * Enable or disable the button for ending the landing page activity
	 * @param state
	 */
	private void setDoneButtonState(boolean state){
		doneButton.setEnabled(state);
	}

	/**
	 * <p> PAAdBrowserClient is the WebViewClient created to handle the landing pages. It is
	 * responsible for doing several tasks such as listening to page loading events from the 
	 * webview, passing information about those events to the tracking and statistics manager
	 * and directing the behavior of the app in its various states (such as the behavior for
	 * when the first page is loaded, and for any other pages that are subsequently loaded</p>
	 */
	private class PAAdBrowserClient extends WebViewClient {
		private boolean loadError = false;

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.d("PA", "PAAdBrowser on page started loading : " + url );
			if(firstLoad){
				// loadError is reset only when a first load starts. Errors on later pages do not
				// change it.
				loadError = false;
				
				PAAdStatisticsManager psm = PAAdStatisticsManager.getSingletonStatisticsManager();

				Log.d("PA", "ad index on create : " + adIndex );

				PABannerRequestInfo requestInfo = psm.getBannerRequestInfo(adIndex);
				if(requestInfo != null){
					/*
					 * Tell the tracking manager to start the stopwatch keeping track
					 * of how long it takes for the landing page to load
					 */
					requestInfo.startPageStopWatch();
					psm.setTextInPageState("Started Landing Page Load", Color.YELLOW);

					/*
					 * Start keeping track of how long the ad interaction lasts
					 */
					requestInfo.startCloseStopWatch();    
				}
			}

			/*
			 * Display the progress bar while the page is loading
			 */
			progressBar.setVisibility(View.VISIBLE);
			progressBar.bringToFront();

			/*
			 * Disable the browser buttons while the page is loading
			 */
			setBrowserButtons(false);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			Log.d("PA", "PAAdBrowser on page received error : " + failingUrl);
			if(firstLoad){
				loadError = true;
				
				PAAdStatisticsManager psm = PAAdStatisticsManager.getSingletonStatisticsManager();

				Log.d("PA", "ad index on create : " + adIndex );


				PABannerRequestInfo requestInfo = psm.getBannerRequestInfo(adIndex);
				if(requestInfo != null){
					/*
					 * Tell the tracking manager to stop the stopwatch that keeps track
					 * of landing page load times since a page error occured
					 */
					requestInfo.stopPageStopWatch();
					psm.setTextInPageState("Error Loading Landing Page", Color.RED);
					/*
					 * Notify the tracking manager that there was an error with the landing page
					 */
					requestInfo.setPageFailed();
				}
			}

			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.d("PA", "PAAdBrowser on page finished loading : " + url );
			if(firstLoad){
				// onReceivedError sets loadError during the first load, so a failed page is not
				// also marked as a success. The done button is still enabled below.
				if(!loadError)
				{
					PAAdStatisticsManager psm = PAAdStatisticsManager.getSingletonStatisticsManager();
					
					Log.d("PA", "ad index on create : " + adIndex );
					PABannerRequestInfo requestInfo = psm.getBannerRequestInfo(adIndex);
					if(requestInfo != null){
						/*
						 * Receive page load time and log it as successful
						 */
						requestInfo.stopPageStopWatch();
						psm.setTextInPageState("Loaded Landing Page", Color.GREEN);
						requestInfo.setBannerSuccess();
					}
				}
				// The first finished page ends the forced wait early, whether or not it loaded
				// successfully.
				setDoneButtonState(true);
				/*
				 * Cancel the timer and timer handler that prevents the user from closing
				 * the landing page before the required amount of time elapses
				 */
				cancelBlockTimer();
				firstLoad = false;

				if(browserMode){
					/*
					 * Enable user interaction with the webview since this is an ad that
					 * displays in a browser like window
					 */
					webviewLayout.setClickable(true);
					webView.setClickable(true);
					webView.setEnabled(true);

					try {
						// clearHistory detached the webview, so it is attached here only after the
						// first page is done. This keeps the user from seeing or touching a
						// half-loaded page.
						webviewLayout.addView(webView);
						webView.setVisibility(View.VISIBLE);
					} catch (Exception e) {
						Log.d("PA", "Exception while adding webview in webview client method");
						e.printStackTrace();
					} 
				} else {
					// Full screen ads keep the webview non-interactive
					webviewLayout.setClickable(false);
					webView.setClickable(false);
					webView.setEnabled(false);
				}
			}

			/*
			 * Enable the button that allows the user to move back and forth in the browser history
			 * and hide the progress bar
			 */
			setBrowserButtons(true);
			progressBar.setVisibility(View.GONE);
			webView.setClickable(true);

			// Clearing the flags here lets the next user-initiated navigation count as a new
			// secondary click.
			secondaryClickTracked = false;
			backPressed = false;
			forwardPressed = false;
			reloadPressed = false;

			super.onPageFinished(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean returnBool = false;
			Log.d("PA", "PAAdBrowser should override url loading with url : " + url );

			/*
			 * If secondary clicks are needed, the "click" will be tracked here
			 */
			if(!firstLoad 
					&& needsSecondaryClicks
					&& !secondaryClickTracked
					&& !reloadPressed 
					&& !backPressed
					&& !forwardPressed ){
				Log.d("PA", "track secondary click");
				Log.d("PA", "url that is loaded by the async task for secondary click:" + url);
				pAAdManager.trackClick(false);
				secondaryClickTracked = true;
			}

			/*
			 * Handle links with mailto prefixes
			 */
			if (url.startsWith("mailto:")) {
				// Returning true for mailto, tel and market links stops the webview from loading
				// them. If parsing fails or no activity handles the intent, nothing is loaded.
				Log.d("PA", "Handling mailto link");
				returnBool = true;
				Intent i;
				try {
					MailTo mt = MailTo.parse(url);
					i = PAUtil.newEmailIntent(PAAdBrowser.this, mt.getTo(), mt.getSubject(), 
							mt.getBody(), mt.getCc());
					startActivity(i);
				} catch (ParseException pe) {
					Log.d("PA", "Url not of mail to format");
					pe.printStackTrace();
				} catch(ActivityNotFoundException anfe){
					Log.d("PA", "Mail activity not found");
					anfe.printStackTrace();
				}
			}

			/*
			 * Handle links with tel prefixes
			 */
			else if(url.startsWith("tel:")){
				Log.d("PA", "Handling telephone link");
				returnBool = true;
				Intent telephoneIntent;
				try {
					telephoneIntent = new Intent( Intent.ACTION_DIAL, Uri.parse(url));
					startActivity(telephoneIntent);
				} catch(ActivityNotFoundException anfe){
					Log.d("PA", "Telephone activity not found");
					anfe.printStackTrace();
				}
			}

			/*
			 * Handle links with market prefixes
			 */
			else if(url.startsWith("market:")){
				Log.d("PA", "Handling market link");
				returnBool = true;
				Intent marketIntent;
				try {
					marketIntent = new Intent( Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(marketIntent);
				} catch(ActivityNotFoundException anfe){
					Log.d("PA", "Market activity not found");
					anfe.printStackTrace();
				}
			}

			// False lets the webview load every other url itself.
			return returnBool;
		}
	}
}
