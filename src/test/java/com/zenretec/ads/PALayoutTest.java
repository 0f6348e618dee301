/*
 * Tests the ad SDK on its own. Each test starts a StubAdServer on a free port, points
 * pa.ads.baseUrl at it and places a 320 by 50 PALayout in a plain Activity. Requests run on the
 * SDK's threads while their results come back through the main looper. pumpUntil and settle run
 * the looper without moving its clock, polling the server's log or the manager's open connections;
 * later moves the clock first. The private fields pAAdManager and serverManager are read by
 * reflection to check the ad index, total failure and requests in flight. answer feeds
 * PAAdResponse a fake HttpURLConnection, so responses are classified without a network.
 */
package com.zenretec.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.lorvenor.spinzizzle.LcduiRunner;
import com.zenretec.ads.implementation.PAAdManager;
import com.zenretec.ads.implementation.browser.PAAdBrowser;
import com.zenretec.ads.implementation.browser.PAAdSingletonWebview;
import com.zenretec.ads.implementation.network.PAAdJsonResponse;
import com.zenretec.ads.implementation.network.PAAdResponse;
import com.zenretec.ads.implementation.network.PAAdResponseError;
import com.zenretec.ads.implementation.network.PAAdServerAPIManager;
import com.zenretec.ads.stub.StubAdServer;

/** The ad SDK's rules, on a banner in a plain activity, against the stand-in ad server. */
@RunWith(LcduiRunner.class)
public class PALayoutTest {

	/**
	 * Log lines as the server records them: method and path, plus the type for events; GONE is the
	 * ad request under the /gone prefix.
	 */
	private static final String INIT = "GET /api/init", AD = "GET /api/ads.json", IMAGE = "GET /ad.png",
			IMP = "GET /api/events imp", CLICK = "GET /api/events click", GONE = "GET /gone/api/ads.json";

	private final StubAdServer server = new StubAdServer();
	private String baseUrl;
	private PALayout layout;

	@Before
	public void setUp() throws IOException {
		baseUrl = "http://127.0.0.1:" + server.start(0);
		// The failure test overwrites this after setUp, with /gone appended, before it calls show.
		System.setProperty("pa.ads.baseUrl", baseUrl);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		layout = new PALayout(activity, 320, 50);
		activity.setContentView(layout);
	}

	@After
	public void tearDown() {
		layout.stop();
		server.stop();
	}

	private PAAdManager manager() throws ReflectiveOperationException {
		// Read by reflection, so renaming the field breaks every test that checks the manager.
		Field field = PALayout.class.getDeclaredField("pAAdManager");
		field.setAccessible(true);
		return (PAAdManager) field.get(layout);
	}

	private int count(String line) {
		return Collections.frequency(server.getLog(), line);
	}

	/** The n-th (from 1) request logged as line: its parameters. */
	private Map<String, String> params(String line, int n) {
		List<String> log = server.getLog();
		for (int i = 0; i < log.size(); i++) {
			// n counts down over matching lines, and getParams is index-aligned with the log. With
			// n=2, the first match takes n to 1 and the second takes it to 0 and returns.
			if (log.get(i).equals(line) && --n == 0) {
				return server.getParams().get(i);
			}
		}
		throw new AssertionError(line + " missing from " + log);
	}

	/** Runs the main looper, its clock standing, while the requests' threads work, until n lines. */
	private void pumpUntil(String line, int n) throws InterruptedException {
		// Up to 1000 rounds with a 10 ms real sleep each; idle runs only tasks already due, so
		// timed retries never fire here.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (count(line) >= n) {
				return;
			}
			Thread.sleep(10);
		}
		fail(n + " x " + line + " missing from " + server.getLog());
	}

	/** Runs the main looper, its clock standing, until no request of the SDK is under way. */
	private void settle() throws Exception {
		Field field = PAAdManager.class.getDeclaredField("serverManager");
		field.setAccessible(true);
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// A null or empty connectionArray means no request is in flight, which ends the wait.
			List<?> requests = ((PAAdServerAPIManager) field.get(manager())).connectionArray;
			if (requests == null || requests.isEmpty()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("requests without end: " + server.getLog().size());
	}

	private void later(long ms) throws Exception {
		// idleFor moves the clock and runs the tasks due within ms; settle then waits for any
		// requests those tasks started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		settle();
	}

	private static PAAdResponse answer(int code, String body, int task) {
		// A connection with no URL, where only the response code and body matter; a negative code
		// throws IOException, which is read as a failed connection.
		return PAAdResponse.createCustomResponse(new HttpURLConnection(null) {
			public int getResponseCode() throws IOException {
				if (code < 0) {
					throw new IOException("refused");
				}
				return code;
			}

			public InputStream getInputStream() {
				return new ByteArrayInputStream(body.getBytes());
			}

			public void connect() {
			}

			public void disconnect() {
			}

			public boolean usingProxy() {
				return false;
			}
		}, task);
	}

	/**
	 * The cast throws if the response is not an error, so it doubles as a check of the response
	 * kind.
	 */
	private static int error(PAAdResponse response) {
		return ((PAAdResponseError) response).getErrorCode();
	}

	@Test
	public void responseKindsFollowTheRequestAndTheAnswer() {
		// A 200 JSON object for an ad request becomes a PAAdJsonResponse.
		PAAdResponse banner = answer(200, "{\"request_id\":\"r\"}", PAAdServerAPIManager.kPAAdRequestTask);
		assertEquals("r", ((PAAdJsonResponse) banner).getJsonValue().optString("request_id"));
		// For the init, ad and landing template tasks, any code but 200, including 201 and 204,
		// gives an error carrying that HTTP code.
		assertEquals(204, error(answer(204, "", PAAdServerAPIManager.kPAAdRequestTask)));
		assertEquals(201, error(answer(201, "{}", PAAdServerAPIManager.kPAAdInitRequestTask)));
		assertEquals(500, error(answer(500, "{}", PAAdServerAPIManager.kPAAdLandingTemplateTask)));
		// A 200 body that is a JSON array, or not JSON at all, is an invalid response.
		assertEquals(PAAdResponseError.kPAAdErrorInvalidResponse, error(answer(200, "[1]", PAAdServerAPIManager.kPAAdInitRequestTask)));
		assertEquals(PAAdResponseError.kPAAdErrorInvalidResponse, error(answer(200, "AD", PAAdServerAPIManager.kPAAdRequestTask)));
		// A thrown IOException or a null connection is a failed connection.
		assertEquals(PAAdResponseError.kPAAdErrorConnectionFailed, error(answer(-1, "", PAAdServerAPIManager.kPAAdRequestTask)));
		assertEquals(PAAdResponseError.kPAAdErrorConnectionFailed,
				error(PAAdResponse.createCustomResponse(null, PAAdServerAPIManager.kPAAdInitRequestTask)));
		// The events and statistics take any 2xx, whatever the body.
		assertSame(PAAdResponse.class, answer(204, "", PAAdServerAPIManager.kPAAdTrackImpressionTask).getClass());
		assertSame(PAAdResponse.class, answer(200, "ok", PAAdServerAPIManager.kPAAdCycleStatisticsTask).getClass());
		// A code outside 2xx is still an error for events.
		assertEquals(404, error(answer(404, "{}", PAAdServerAPIManager.kPAAdTrackClickTask)));
	}

	@Test
	public void noAdFailsTheFirstBannerAtOnceButAsksAgainAtOnceWhileFillingTheCache() throws Exception {
		server.setNoAd(true);
		layout.show();
		settle();
		// With no ad, the first banner fails totally at once, and a minute later the log still
		// holds only init and the ad request.
		assertTrue(manager().totalAdFailure);
		later(60000);
		assertEquals(List.of(INIT, AD), server.getLog()); // no retry
		assertNull(((ImageView) layout.getChildAt(0)).getDrawable());

		server.setNoAd(false);
		layout.show();
		pumpUntil(AD, 2); // the banner to show
		server.setNoAd(true); // before its image has come, so before the cache asks
		pumpUntil(AD, 5); // the looper's clock stands: no delay between the requests
		server.setNoAd(false);
		settle(); // until the cache is full
		// Filling the cache after the banner showed adds no impression and keeps the index at 0.
		assertEquals(1, count(IMP));
		assertEquals(0, manager().adIndex);
	}

	@Test
	public void failedRequestsRetryOnTheDefaultPatternThenFailTotally() throws Exception {
		// The stand-in answers 404 below this path: init fails, so the defaults hold.
		System.setProperty("pa.ads.baseUrl", baseUrl + "/gone");
		layout.show();
		settle();
		// Each retry comes 5000 ms after the last failure: at 4990 the count is n, and 10 ms later
		// it is n+1, so five retries make six ad requests in all.
		for (int n = 1; n <= 5; n++) {
			later(4990);
			assertEquals(n, count(GONE));
			later(10);
			assertEquals(n + 1, count(GONE));
		}
		assertTrue(manager().totalAdFailure);
		later(60000);
		assertEquals("GET /gone/api/init", server.getLog().get(0));
		// Seven lines: the /gone init plus six ad requests, and nothing after the total failure.
		assertEquals(7, server.getLog().size());

		// A new show() asks again, and its failure is retried from the pattern's start.
		layout.show();
		settle();
		assertEquals(7, count(GONE));
		// The new failure again waits the full 5000 ms, so the pattern starts over.
		later(5000);
		assertEquals(8, count(GONE));
	}

	@Test
	public void cacheFillsToItsSizeAndRollsOverOnlyWhileShown() throws Exception {
		layout.show();
		settle();
		assertEquals(1, count(IMP));
		// Three ad requests fill the cache while the first ad shows with one impression, at index
		// 0.
		assertEquals(3, count(AD));
		assertEquals(0, manager().adIndex);
		later(29900);
		assertEquals(1, count(IMAGE));

		later(100);
		// The rollover comes at 30000 ms: the index moves to 1, a fourth ad request refills the
		// cache, and the second image loads.
		assertEquals(1, manager().adIndex);
		assertEquals(4, count(AD));
		assertEquals(2, count(IMAGE));
		// The second impression carries the request_id of the second ad request, so the cached
		// ad's id is what gets reported.
		assertEquals(params(AD, 2).get("request_id"), params(IMP, 2).get("request_id"));

		layout.hide();
		// While hidden, a minute passes with no rollover, impression or request; after show, the
		// next rollover comes 30 s later.
		later(60000);
		assertEquals(1, manager().adIndex);
		assertEquals(2, count(IMP));
		assertEquals(4, count(AD));
		layout.show();
		later(30000);
		assertEquals(3, count(IMP));
		assertEquals(2, manager().adIndex);
	}

	@Test
	public void requestsCarryTheCommonParametersAndTheirOwn() throws Exception {
		// The public gameID field is sent as app_id.
		layout.gameID = "game-1";
		layout.show();
		settle();
		layout.performClick();
		settle();
		Map<String, String> init = params(INIT, 1), ad = params(AD, 1), imp = params(IMP, 1), click = params(CLICK, 1);
		// Every kind of request repeats the same device, SDK and layout parameters; ad_size comes
		// from the 320 by 50 constructor arguments.
		for (Map<String, String> request : List.of(init, ad, imp, click)) {
			assertEquals("00000000000000000000000000000000", request.get("uid"));
			assertEquals(Build.VERSION.RELEASE, request.get("os_version"));
			assertEquals("0.6.3", request.get("sdk_version"));
			assertEquals("Android", request.get("platform"));
			assertEquals("4", request.get("protocol"));
			assertEquals("Android-mdpi", request.get("device_family"));
			assertEquals("320x50", request.get("ad_size"));
			assertEquals("game-1", request.get("app_id"));
		}
		assertEquals("examplepublisher", init.get("publisher"));
		assertEquals("examplepublisher", ad.get("publisher"));
		// Init carries no request_id, while each ad request gets its own UUID-formatted id, so the
		// first and second differ.
		assertFalse(init.containsKey("request_id"));
		assertTrue(ad.get("request_id").matches("[0-9a-f]{8}(-[0-9a-f]{4}){3}-[0-9a-f]{12}"));
		assertNotEquals(ad.get("request_id"), params(AD, 2).get("request_id"));

		for (Map<String, String> event : List.of(imp, click)) {
			// Events carry the request_id of the ad they concern, plus the network and category of
			// that ad.
			assertEquals(ad.get("request_id"), event.get("request_id"));
			assertEquals("stub", event.get("ad_network"));
			assertEquals("placeholder", event.get("category"));
		}
		assertEquals("imp", imp.get("type"));
		// The timestamp is in seconds and must lie within 60 of the test's clock.
		assertEquals(System.currentTimeMillis() / 1000, Long.parseLong(imp.get("timestamp")), 60);
		assertEquals("click", click.get("type"));
		assertEquals("0", click.get("secondary_click"));
	}

	@Test
	public void offlineRequestsFailAsFailedConnectionsAndAreRetried() throws Exception {
		ConnectivityManager net = (ConnectivityManager) layout.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = net.getActiveNetworkInfo();
		// With no active network, requests fail without reaching the server, so the log stays
		// empty through 4990 ms.
		shadowOf(net).setActiveNetworkInfo(null);
		layout.show();
		later(4990);
		assertEquals(List.of(), server.getLog());
		shadowOf(net).setActiveNetworkInfo(online); // before the retry: the init defaults hold
		later(10);
		// The retry at 5000 ms goes on to the ad without a new init and still reaches an
		// impression.
		assertEquals(0, count(INIT));
		assertEquals(1, count(IMP));
	}

	@Test
	public void browserLoadsMalformedEscapesAsTheyCameAndKeepsItsPageAcrossALinkedApp() throws Exception {
		layout.show();
		settle();
		// The query holds an unencoded nested URL and a "%off" that is not a valid escape; the
		// browser must load it unchanged.
		String url = baseUrl + "/landing?clkpxl=http://t.example/px?x=1&dest=50%off";
		ActivityController<PAAdBrowser> browser = Robolectric.buildActivity(PAAdBrowser.class,
				new Intent(layout.getContext(), PAAdBrowser.class).putExtra("Url", url)).setup();
		PAAdSingletonWebview webView = PAAdSingletonWebview.getSingletonWebview(browser.get());
		assertEquals(url, shadowOf(webView).getLastLoadedUrl());
		WebViewClient client = shadowOf(webView).getWebViewClient();
		// Calling onPageFinished directly is what enables Done.
		client.onPageFinished(webView, url);
		assertTrue(browser.get().findViewById(2111).isEnabled());

		// The browser handles a mailto link itself, returning true, and starts an activity whose
		// CC extra holds the address parsed from the link.
		assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:a@t.example?cc=b@t.example"));
		Intent mail = shadowOf(browser.get()).getNextStartedActivity();
		assertEquals(List.of("b@t.example"), List.of(mail.getStringArrayExtra(Intent.EXTRA_CC)));
		browser.pause().stop().restart().resume(); // back from the mail app
		assertTrue(browser.get().findViewById(2111).isEnabled());
		// After the round trip the same web view is still inside the container with id 1, so the
		// page is kept.
		assertSame(browser.get().findViewById(1), webView.getParent());
		browser.pause().stop().destroy();
	}
}
