/*
 * Runs the whole game with GameHost and follows the banner through menu changes and play. The
 * banner is the second child under the content's first child. The second test also follows a tap
 * on the banner into PAAdBrowser and out through its Done button. Progress is read from the
 * StubAdServer's request log. Both waiting helpers poll in 100 ms steps of game time, at most 100
 * steps, before asserting.
 */
package com.zenretec.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.lorvenor.spinzizzle.GameHost;
import com.lorvenor.spinzizzle.LcduiRunner;

/** The banner as the game shows it, against the stand-in ad server. */
@RunWith(LcduiRunner.class)
public class AdBannerTest {

	private GameHost host;

	@After
	public void tearDown() {
		host.shutdown();
	}

	private PALayout banner() {
		ViewGroup content = host.activity.findViewById(android.R.id.content);
		return (PALayout) ((ViewGroup) content.getChildAt(0)).getChildAt(1);
	}

	/** Game time passes until the stand-in has had n requests logged as line. */
	private void waitFor(String line, int n) throws InterruptedException {
		// Polls for up to 10 s of game time; the final assertEquals uses the line as its message.
		for (int i = 0; i < 100 && Collections.frequency(host.adServer.getLog(), line) < n; i++) {
			host.waitMs(100);
		}
		assertEquals(line, n, Collections.frequency(host.adServer.getLog(), line));
	}

	private void waitForBanner(int visibility) throws InterruptedException {
		for (int i = 0; i < 100 && banner().getVisibility() != visibility; i++) {
			host.waitMs(100);
		}
		assertEquals(visibility, banner().getVisibility());
	}

	@Test
	public void bannerShowsOverTheMenusAndHidesDuringPlay() throws Exception {
		host = new GameHost().launch();
		waitFor("GET /api/events imp", 1);
		List<String> log = host.adServer.getLog();
		int init = log.indexOf("GET /api/init"), ad = log.indexOf("GET /api/ads.json"), image = log.indexOf("GET /ad.png");
		// The first impression is logged only after init, the ad request and its image, in that
		// order, with init first of all.
		assertTrue(log.toString(), init == 0 && init < ad && ad < image && image < log.indexOf("GET /api/events imp"));
		assertEquals(View.VISIBLE, banner().getVisibility());
		assertNotNull(((ImageView) banner().getChildAt(0)).getDrawable());

		host.tap(160, 180); // play
		host.waitMs(1500);
		host.tap(160, 76); // pack 1
		// The banner hides during play, shows over the pause menu and after a loss, and hides
		// again on resume.
		waitForBanner(View.GONE);
		host.tap(294, 26); // the HUD's pause button
		waitForBanner(View.VISIBLE);
		host.waitMs(1500); // the pause menu comes in
		host.tap(160, 90); // resume
		waitForBanner(View.GONE);
		host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_O)); // cheat: lose
		waitForBanner(View.VISIBLE);
	}

	@Test
	public void tapOnTheBannerOpensTheBrowserWhoseDoneResumesTheCycle() throws Exception {
		host = new GameHost().launch();
		waitFor("GET /api/events imp", 1);
		host.tap(160, 25); // the banner, at the top
		waitFor("GET /api/events click", 1);
		assertNotNull(host.browser);
		// Done is found by id 2111; it starts disabled and is enabled within 7000 ms of game time,
		// once the page has loaded.
		Button done = host.browser.get().findViewById(2111);
		assertFalse(done.isEnabled());
		host.waitMs(7000);
		assertTrue(done.isEnabled());

		done.performClick();
		host.waitMs(100);
		// Closing the browser reports statistics, and followBrowser clears host.browser during
		// waitMs.
		waitFor("GET /api/stats", 1);
		assertNull(host.browser);
		assertEquals(View.VISIBLE, banner().getVisibility());
		// After 30 s the banner cycle is running again and logs a second impression.
		host.waitMs(30000);
		waitFor("GET /api/events imp", 2);
	}
}
