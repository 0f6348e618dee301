/*
 * Runs the game on Android. onCreate installs the asset, storage and sound back ends, builds the
 * game view with the ad banner over its top, starts SpinitApp, and posts a loop that runs one
 * quantum and redraws every 20 ms. Lifecycle, key and touch events reach the app only while
 * App.getInstance() is still this activity's app. GameSurface scales drawing and touches between
 * view pixels and the 320 x 480 logical screen. The engine calls back through Impl for exit,
 * links, dialogs, the purchase gate and the banner. onDestroy stops the loop before shutting the
 * engine down.
 */
package com.lorvenor.spinzizzle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import app.Prefs;
import app.SpinitApp;

import billing.Store;

import com.alvazo.flurry.FlurryAdapter;
import com.alvazo.mgame.core.App;
import com.alvazo.mgame.core.AppImpl;
import com.alvazo.mgame.core.InputModeEvent;
import com.alvazo.mgame.media.sound.PlayerFactory;
import com.alvazo.mgame.media.sound.SoundPlayer;
import com.alvazo.mgame.res.AssetManager;
import com.alvazo.mgame.storage.DataStorage;
import com.zenretec.ads.PALayout;
import com.zentano.spinzizzlead.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

import points.PointsService;

/**
 * The game's activity: it gives the engine its platform (assets, storage, sound, the AppImpl),
 * starts SpinitApp on the 320 x 480 logical screen and runs its loop on the main thread.
 */
public class SpinzizzleActivity extends Activity {

	public static final int SCREEN_WIDTH = 320;
	public static final int SCREEN_HEIGHT = 480;
	/** The ad banner's size, which picks the SDK's 320x50 banner. */
	private static final int AD_WIDTH = 320;
	private static final int AD_HEIGHT = 50;
	/** Milliseconds between two loop steps. */
	private static final int FRAME_DELAY = 20;
	/** Points that unlock the full game (pack 3 on); nothing else in the game names the number. */
	private static final int POINTS_NEEDED = 100;

	/**
	 * Static so that other classes can post to the main thread through getHandler; every onCreate
	 * replaces it.
	 */
	private static Handler handler;

	private SpinitApp app;
	private GameSurface surface;
	private PALayout adLayout;
	/**
	 * Cleared in onDestroy, so a loop step that is already queued does nothing.
	 */
	private boolean running;
	/** Set once the game has left through App.stop. */
	private boolean stopped;

	public static Handler getHandler() {
		return handler;
	}

	/**
	 * One step: runQuantum advances the game, invalidate asks for onDraw, and the step posts
	 * itself again. Once running is false or another app is the instance, it returns without
	 * reposting, so the loop ends for good.
	 */
	private final Runnable loop = new Runnable() {
		public void run() {
			if (!running || App.getInstance() != app) {
				return;
			}
			app.runQuantum();
			surface.invalidate();
			// The delay counts from the end of the step, so a slow quantum lengthens the frame: a
			// 15 ms quantum gives about 35 ms a step.
			handler.postDelayed(this, FRAME_DELAY);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Made before the loop is posted and before anything can call getHandler.
		handler = new Handler(Looper.getMainLooper());

		// The three back ends are not stored here; they are made before SpinitApp is created and
		// started.
		new Assets(this);
		new Storage(getFilesDir());
		new Players(this);

		surface = new GameSurface(this);
		FrameLayout root = new FrameLayout(this);
		root.addView(surface, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		// Starts hidden; Impl.showAd makes it visible through show().
		adLayout = new PALayout(this, AD_WIDTH, AD_HEIGHT);
		adLayout.setVisibility(View.GONE);
		// Added after the surface, so it is drawn over the top 50 pixels of the game view.
		root.addView(adLayout, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, AD_HEIGHT, Gravity.TOP));
		setContentView(root);

		// Touch input mode, which matches the pointer handling in GameSurface.
		app = new SpinitApp(SCREEN_WIDTH, SCREEN_HEIGHT, InputModeEvent.INPUT_MODE_TOUCH);
		app.setImpl(new Impl());
		app.start();
		// Set before the first post; otherwise the first step would return at once and the loop
		// would never run.
		running = true;
		handler.post(loop);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The check keeps this activity from driving an app that has since been replaced or shut
		// down.
		if (App.getInstance() == app) {
			app.suspended();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Coming back from the ad browser resumes the banner's cycle.
		if (adLayout.getVisibility() == View.VISIBLE) {
			adLayout.show();
		}
		if (App.getInstance() == app) {
			app.resumed();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (App.getInstance() == app) {
			app.stopped();
		}
	}

	@Override
	protected void onDestroy() {
		// Stopped first, so no queued step calls into an app that is being shut down.
		running = false;
		handler.removeCallbacks(loop);
		adLayout.stop();
		if (App.getInstance() == app) {
			// Destroyed without the game's own exit: it saves and frees everything the same way.
			if (!stopped) {
				app.stop();
			}
			// Only the activity whose app is current shuts the engine down, so a newer activity's
			// app keeps running.
			App.shutdown();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int code = toGameKey(keyCode, event);
		// Keys the game does not use, and every key once the app is no longer current, go to the
		// default handling, so the system still acts on them.
		if (code < 0 || App.getInstance() != app) {
			return super.onKeyDown(keyCode, event);
		}
		// A repeat count of 0 is the first press; 1 and up come while the key is held.
		if (event.getRepeatCount() > 0) {
			app.keyRepeated(code);
		} else {
			app.keyPressed(code);
		}
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		int code = toGameKey(keyCode, event);
		if (code < 0 || App.getInstance() != app) {
			return super.onKeyUp(keyCode, event);
		}
		app.keyReleased(code);
		return true;
	}

	/**
	 * Back is the game's cancel code 5; the arrows are the codes 37 and 39 that GameController
	 * compares with; letters and digits are their upper-case characters (the cheat keys). -1 for
	 * any other key.
	 */
	private static int toGameKey(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			return com.alvazo.mgame.core.KeyEvent.CODE_CANCEL;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			return 37;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			return 39;
		default:
			int ch = event.getUnicodeChar();
			// getUnicodeChar gives 0 for keys without a character, and 0 is no letter or digit, so
			// those map to -1; the A key gives 'a', returned as 65.
			return Character.isLetterOrDigit(ch) ? Character.toUpperCase(ch) : -1;
		}
	}

	/** The view the game draws into, scaled from the logical screen; touches go back the same way. */
	private class GameSurface extends View {

		GameSurface(Context context) {
			super(context);
			setFocusable(true);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// Nothing is drawn before layout gives the view a size, which also keeps the scale
			// factors nonzero and finite.
			if (App.getInstance() != app || getWidth() == 0 || getHeight() == 0) {
				return;
			}
			canvas.save();
			// The two axes scale separately: a 720 x 1280 view scales x by 2.25 and y by about
			// 2.67, so the game fills the view at any aspect.
			canvas.scale(getWidth() / (float) SCREEN_WIDTH, getHeight() / (float) SCREEN_HEIGHT);
			app.draw(new Graphics(canvas));
			canvas.restore();
		}

		@Override
		public boolean onTouchEvent(MotionEvent e) {
			if (App.getInstance() != app || getWidth() == 0 || getHeight() == 0) {
				return false;
			}
			// The inverse of the draw scale, truncated: on a 720-wide view a touch at x 500 gives
			// 500 * 320 / 720 = 222.
			int x = (int) (e.getX() * SCREEN_WIDTH / getWidth());
			int y = (int) (e.getY() * SCREEN_HEIGHT / getHeight());
			// A finger keeps its pointer id while it is down, so the game can tell fingers apart.
			int finger = e.getPointerId(e.getActionIndex());
			switch (e.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				app.pointerPressed(x, y, finger);
				break;
			case MotionEvent.ACTION_MOVE:
				app.pointerDragged(x, y, finger);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
			// A cancelled gesture counts as a release, so the game does not keep a finger down.
			case MotionEvent.ACTION_CANCEL:
				app.pointerReleased(x, y, finger);
				break;
			default:
				// Other actions are left unconsumed.
				return false;
			}
			return true;
		}
	}

	/** The engine's bridge to this activity. */
	private class Impl extends AppImpl {

		/**
		 * No properties are provided; every name gives null.
		 */
		public String getProperty(String name) {
			return null;
		}

		/**
		 * Maps back the arrow codes that toGameKey makes; letters, digits and cancel get no action
		 * here.
		 */
		public int getKeyAction(int keyCode) {
			if (keyCode == 37) {
				return com.alvazo.mgame.core.KeyEvent.ACTION_LEFT;
			} else if (keyCode == 39) {
				return com.alvazo.mgame.core.KeyEvent.ACTION_RIGHT;
			}
			return com.alvazo.mgame.core.KeyEvent.ACTION_NONE;
		}

		/**
		 * Marks the stop as the game's own, so onDestroy does not call app.stop a second time;
		 * then the activity finishes.
		 */
		public void stop() {
			stopped = true;
			finish();
		}

		public boolean setOrientation(int orientation) {
			// Only portrait is accepted; every other orientation gives false.
			return orientation == App.DISPLAY_ORIENTATION_PORTRAIT;
		}

		public void openUrl(String url) {
			try {
				// With no app to open the link, the request is dropped after the stack trace is
				// printed.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}

		public void openPopup() {
			// Yes calls stop on whatever app is current when it is pressed; No has a null listener
			// and only closes the dialog.
			new AlertDialog.Builder(SpinzizzleActivity.this)
					.setMessage(R.string.STR_CONFIRM_EXIT)
					.setPositiveButton(R.string.STR_YES, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							App.getInstance().stop();
						}
					})
					.setNegativeButton(R.string.STR_NO, null)
					.show();
		}

		public void flurryOpenCatalog() {
			FlurryAdapter.logFlurryEvent(FlurryAdapter.MOREGAMES_STORE_ENTERED);
		}

		public void showGooglePurchaseDialog() {
			// Offers two ways past the gate, spending POINTS_NEEDED points or a store purchase;
			// each button closes the dialog first.
			final PopupDialog dialog = new PopupDialog(SpinzizzleActivity.this, PopupDialog.TYPE_PURCHASE);
			dialog.setMessage(R.string.STR_IAP_PURCHASE_MESSAGE);
			dialog.setPoint(PointsService.getBalance(), POINTS_NEEDED);
			dialog.setPointButtonClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					// When spend returns false, showOffers is called and nothing is unlocked.
					if (PointsService.spend(POINTS_NEEDED)) {
						passPurchaseGate();
					} else {
						PointsService.showOffers();
					}
				}
			});
			dialog.setCashButtonClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					// Only a purchase that returns true unlocks; otherwise the dialog just closes.
					if (Store.purchase()) {
						passPurchaseGate();
					}
				}
			});
			dialog.show();
		}

		/** Marks the full game as had, kept in Prefs; the banner ends with it. */
		private void passPurchaseGate() {
			Prefs.getInstance().setTapjoyPointSpent();
			// Saved right away rather than left for a later save.
			Prefs.getInstance().save();
			App.getInstance().hideAd();
		}

		public void showAd() {
			// runOnUiThread runs at once on the UI thread and posts otherwise, so the banner view
			// is touched only on that thread.
			runOnUiThread(new Runnable() {
				public void run() {
					adLayout.show();
				}
			});
		}

		public void hideAd() {
			runOnUiThread(new Runnable() {
				public void run() {
					adLayout.hide();
				}
			});
		}
	}

	/** Pack files from the app's assets, read whole so that available() is their size. */
	private static class Assets extends AssetManager {
		private final Context context;

		Assets(Context context) {
			this.context = context;
		}

		public String getString(int resourceId) {
			return context.getString(resourceId);
		}

		public InputStream openStream(String name) throws IOException {
			InputStream in = context.getAssets().open(name);
			try {
				// The whole asset is copied into memory, and the asset stream is closed before the
				// copy is returned.
				return new ByteArrayInputStream(readAll(in));
			} finally {
				in.close();
			}
		}
	}

	/** Records kept as files in the app's own folder, one file a record. */
	private static class Storage extends DataStorage {
		private final File dir;

		Storage(File dir) {
			this.dir = dir;
		}

		public byte[] load(String id) {
			// The id is used as the file name inside the app's files folder.
			File file = new File(dir, id);
			// A missing record gives null, and so does a read error below.
			if (!file.exists()) {
				return null;
			}
			try {
				InputStream in = new FileInputStream(file);
				try {
					return readAll(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}

		public boolean save(String id, byte[] data) {
			try {
				// Overwrites any earlier record of that id; an IOException gives false.
				FileOutputStream out = new FileOutputStream(new File(dir, id));
				try {
					out.write(data);
				} finally {
					out.close();
				}
				return true;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}

		public boolean delete(String id) {
			// False when the file is missing or cannot be removed.
			return new File(dir, id).delete();
		}

		public boolean dataExists(String id) {
			return new File(dir, id).exists();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Copies in 4 KB chunks; read blocks until at least one byte is in, so only -1 at the end
		// stops the loop.
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/** The R.raw sounds and music through Android's MediaPlayer. */
	private static class Players extends PlayerFactory {
		private final Context context;

		Players(Context context) {
			this.context = context;
		}

		public SoundPlayer createPlayer(int resId) {
			MediaPlayer player = MediaPlayer.create(context, resId);
			// MediaPlayer.create gives null when the resource cannot be prepared, and then no
			// player is made.
			return player == null ? null : new Player(player);
		}
	}

	private static class Player extends SoundPlayer {
		private MediaPlayer player;
		/**
		 * True only between a pause of a playing player and the next play, resume or stop, so
		 * resume and stop can tell it from a player never started.
		 */
		private boolean paused;

		Player(MediaPlayer player) {
			this.player = player;
		}

		public void play(boolean loop) {
			if (player == null) {
				return;
			}
			paused = false;
			player.setLooping(loop);
			// Rewinds, so play always starts from the beginning, even on a player that is already
			// playing.
			player.seekTo(0);
			player.start();
		}

		public void pause() {
			// Only a playing player is paused; otherwise the flag is left as it was.
			if (player != null && player.isPlaying()) {
				player.pause();
				paused = true;
			}
		}

		public void resume() {
			if (player != null && paused) {
				paused = false;
				player.start();
			}
		}

		public void stop() {
			// pause plus seekTo(0), rather than MediaPlayer.stop, keeps the player prepared, so
			// play can start it again without preparing.
			if (player != null && (player.isPlaying() || paused)) {
				paused = false;
				player.pause();
				player.seekTo(0);
			}
		}

		public void unload() {
			if (player != null) {
				player.release();
				// Nulled after release, which turns every other method into a no-op.
				player = null;
			}
		}

		public boolean isPlaying() {
			return player != null && player.isPlaying();
		}

		public boolean isPaused() {
			return paused;
		}
	}
}
