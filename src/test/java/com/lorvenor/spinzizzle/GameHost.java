/*
 * Plays the parts of Android and of a user under Robolectric. The constructor starts a
 * StubAdServer and points the ad SDK's base URL property at it. launch follows the launcher's
 * intent into SpinzizzleActivity. waitMs advances the main looper in STEP-sized slices, and after
 * each slice followBrowser detects a PAAdBrowser start and plays the lifecycle around it. As a
 * result, top, touch, key, back and shot always address the window in front. Call launch before
 * any input; shutdown ends the activity and the server.
 */
package com.lorvenor.spinzizzle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.zenretec.ads.implementation.browser.PAAdBrowser;
import com.zenretec.ads.stub.StubAdServer;

/**
 * The host's and the user's part under Robolectric: starts the launcher, follows its intent into
 * the game's activity, moves time and gives it a user's input. Every class of the game comes from
 * the project. The ad SDK is pointed at the stand-in ad server on this machine.
 */
public class GameHost {

	/** One loop step of the activity. */
	public static final int STEP = 20;

	/**
	 * Kept so that close, followBrowser and Play's pause and resume can drive the game's
	 * lifecycle; replaced on every launch.
	 */
	public ActivityController<SpinzizzleActivity> controller;
	public SpinzizzleActivity activity;
	/** The ad browser while it is open over the game, else null. */
	public ActivityController<PAAdBrowser> browser;
	/**
	 * One server per host: started in the constructor, stopped in shutdown.
	 */
	public final StubAdServer adServer = new StubAdServer();

	public GameHost() throws IOException {
		// start(0) returns the port the server took; the property is process-wide, so the most
		// recently constructed host decides where SDK requests go.
		System.setProperty("pa.ads.baseUrl", "http://127.0.0.1:" + adServer.start(0));
		// Boolean.getBoolean reads the system property noAd, which is false when unset.
		adServer.setNoAd(Boolean.getBoolean("noAd"));
		// An hour long: each loop of a looping player doubles ShadowMediaPlayer's pending events.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
	}

	/** Runs the launcher DrmApp and starts the activity it hands on to. */
	public GameHost launch() {
		// The launcher is run only to capture the Intent it starts.
		Activity launcher = Robolectric.buildActivity(DrmApp.class).setup().get();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		// setup runs create, start and resume, so the activity takes input as soon as this
		// returns.
		controller = Robolectric.buildActivity(SpinzizzleActivity.class, next).setup();
		activity = controller.get();
		return this;
	}

	/** Ends the activity as the system does when the user leaves it. */
	public void close() {
		// The browser is closed first because it is the activity on top.
		if (browser != null) {
			browser.pause().stop().destroy();
			browser = null;
		}
		// Skipping an already destroyed activity lets shutdown follow a close without destroying
		// it twice.
		if (!activity.isDestroyed()) {
			controller.pause().stop().destroy();
		}
	}

	/** Ends the activity and the ad server. */
	public void shutdown() {
		close();
		adServer.stop();
	}

	/**
	 * Lets ms of game time pass, a loop step at a time; the ad SDK's requests run on their own
	 * threads, so each step also gives them a moment.
	 */
	public void waitMs(long ms) throws InterruptedException {
		// Time advances in whole steps: waitMs(100) runs 5 slices of 20 ms, and waitMs(30) runs 2
		// slices, so 40 ms pass.
		for (long t = 0; t < ms; t += STEP) {
			// A real 1 ms sleep gives the SDK's threads time to finish work before the looper runs
			// what they posted.
			Thread.sleep(1);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP));
			followBrowser();
		}
	}

	/**
	 * Plays the system's part for the ad browser: a started PAAdBrowser opens over the game, whose
	 * activity pauses and stops; when the browser finishes (Done), the game's activity comes back.
	 */
	private void followBrowser() {
		if (browser == null) {
			// Peeking first leaves any other started intent in the queue untouched.
			Intent next = shadowOf(activity).peekNextStartedActivity();
			if (next != null && next.getComponent() != null
					&& next.getComponent().getClassName().equals(PAAdBrowser.class.getName())) {
				// Consuming the intent stops the next step from opening the same browser again.
				shadowOf(activity).getNextStartedActivity();
				// The order follows Android's: the game pauses, the browser is created and
				// resumed, and only then does the game stop.
				controller.pause();
				browser = Robolectric.buildActivity(PAAdBrowser.class, next).setup();
				controller.stop();
			}
		} else if (browser.get().isFinishing()) {
			// This reverses the opening order: the browser pauses, the game restarts and resumes,
			// and then the browser stops and is destroyed.
			browser.pause();
			controller.restart().resume();
			browser.stop().destroy();
			browser = null;
		}
	}

	/** The activity on top: the ad browser while it is open, else the game's. */
	public Activity top() {
		return browser != null ? browser.get() : activity;
	}

	/** The view under the game's content, the one that takes touches. */
	public View surface() {
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The game view is the first child of the content's first child; AdBannerTest takes the
		// second child as the banner.
		return ((ViewGroup) content.getChildAt(0)).getChildAt(0);
	}

	/** The dialog showing over the activity, else null. */
	private static Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** The window's view that the touch going on started in, and its offset on the screen. */
	private View touched;
	private float touchedX, touchedY;

	/**
	 * A touch at game coordinates. A gesture goes to whatever was on top where it started: a
	 * dialog (centred on the screen), the game, the ad banner, or the ad browser while it is open.
	 */
	private void touch(int action, int x, int y) {
		View root = top().getWindow().getDecorView();
		if (action == MotionEvent.ACTION_DOWN) {
			touched = root;
			touchedX = touchedY = 0;
			if (dialog() != null) {
				touched = dialog().getWindow().getDecorView();
				// The dialog is taken to be centred. With a 320-pixel root and a 280-pixel dialog,
				// touchedX is 20, so a game x of 160 lands at 140 inside the dialog.
				touchedX = (root.getWidth() - touched.getWidth()) / 2f;
				touchedY = (root.getHeight() - touched.getHeight()) / 2f;
			}
		}
		long now = SystemClock.uptimeMillis();
		// Scales game coordinates to window pixels: with a window twice SCREEN_WIDTH wide, x=160
		// becomes 320 before the dialog offset is subtracted.
		MotionEvent e = MotionEvent.obtain(now, now, action,
				x * root.getWidth() / (float) SpinzizzleActivity.SCREEN_WIDTH - touchedX,
				y * root.getHeight() / (float) SpinzizzleActivity.SCREEN_HEIGHT - touchedY, 0);
		touched.dispatchTouchEvent(e);
		// Recycling returns the event to MotionEvent's pool once it has been dispatched.
		e.recycle();
	}

	/** A tap at game coordinates x, y. */
	public void tap(int x, int y) throws InterruptedException {
		touch(MotionEvent.ACTION_DOWN, x, y);
		// Game time passes between down and up, so the game sees a press held across several loop
		// steps.
		waitMs(100);
		touch(MotionEvent.ACTION_UP, x, y);
		waitMs(100);
	}

	/** A drag from x1, y1 to x2, y2, in ten moves. */
	public void drag(int x1, int y1, int x2, int y2) throws InterruptedException {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		waitMs(STEP);
		for (int i = 1; i <= 10; i++) {
			// Integer interpolation: from 0 to 100, i=3 gives 30, and i=10 reaches x2 and y2
			// exactly.
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
			waitMs(40);
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
		waitMs(100);
	}

	/** A key press and release, by its KeyEvent code, to the activity on top. */
	public void key(int keyCode) throws InterruptedException {
		// Down and up go out back to back, with no game time between them.
		top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		waitMs(100);
	}

	/** Back: to the dialog on top, if one shows, else to the activity. */
	public void back() throws InterruptedException {
		if (dialog() != null) {
			// A showing dialog takes back itself instead of the activity.
			dialog().onBackPressed();
		} else {
			top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		}
		waitMs(100);
	}

	/** The whole game screen as a PNG file. */
	public void shot(File file) throws IOException {
		View root = top().getWindow().getDecorView();
		// The bitmap takes the size of the window on top.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		if (dialog() != null) {
			View top = dialog().getWindow().getDecorView();
			// Uses the same centring as touch, so a shot shows the dialog where taps aim.
			canvas.translate((root.getWidth() - top.getWidth()) / 2f, (root.getHeight() - top.getHeight()) / 2f);
			top.draw(canvas);
		}
		// The file's path must include a parent directory, which is created here.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
