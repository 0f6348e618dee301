/*
 * Drives the game through GameHost as a user would. The back key on the main menu raises an exit
 * AlertDialog: its negative button keeps the game and its positive button finishes the activity,
 * and preferences survive a relaunch. The third story pack opens a points dialog that unlocks the
 * pack only once the PointsService balance reaches 100. Screens are identified by the MenuView's
 * current screen id, and dialogs by Robolectric's latest dialog while it is showing.
 */
package com.lorvenor.spinzizzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import app.Prefs;
import app.SpinitApp;

import com.zentano.spinzizzlead.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import points.PointsService;
import ui.GameView;
import ui.MenuView;

/** The exit popup and the purchase gate, as a user meets them in the menus. */
@RunWith(LcduiRunner.class)
public class DialogsTest {

	private GameHost host;

	@After
	public void tearDown() {
		host.shutdown();
	}

	/**
	 * The cast holds only while a MenuView is the screen view.
	 */
	private String screen() {
		return ((MenuView) SpinitApp.getInstance().getScreenView()).getCurrentScreenId();
	}

	private static Dialog showing() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The latest dialog stays recorded after it is dismissed, so the isShowing check is what
		// makes this null once it closes.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	@Test
	public void backOnTheMenuAsksBeforeLeavingAndKeepsTheSettings() throws Exception {
		host = new GameHost().launch();
		// 4000 ms of game time lets startup loading finish and the main menu come up.
		host.waitMs(4000);
		host.back();
		AlertDialog popup = (AlertDialog) showing();
		popup.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		host.waitMs(100);
		assertEquals(null, showing());
		assertFalse(host.activity.isFinishing());
		assertEquals("main_menu_scene", screen());

		// This is changed before confirming the exit, so the relaunch at 212 shows whether it was
		// stored.
		Prefs.getInstance().setMusicEnabled(false);
		host.back();
		((AlertDialog) showing()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.waitMs(100);
		assertTrue(host.activity.isFinishing());

		// close and launch reuse the same host and ad server around a fresh activity.
		host.close();
		host.launch();
		host.waitMs(4000);
		assertFalse(Prefs.getInstance().isMusicEnabled());
	}

	private Dialog tapPackThree() throws Exception {
		// Game coordinates of pack three on the story menu; the result is null when the tap opens
		// no dialog, as at 261 once the pack is unlocked.
		host.tap(160, 188);
		host.waitMs(100);
		return showing();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void packThreeStaysLockedUntilPointsAreUsed() throws Exception {
		host = new GameHost().launch();
		host.waitMs(4000);
		// Set before the story menu opens, so that the menu reads this count.
		Prefs.getInstance().setPassedPacks(2);
		host.tap(160, 180);
		host.waitMs(1500);
		assertEquals("story_menu_scene", screen());

		Dialog dialog = tapPackThree();
		// With a zero balance the dialog shows 0/100 and offers "Earn points"; neither button sets
		// the spent flag.
		assertEquals("0/100", text(dialog, R.id.point_text));
		assertEquals("Earn points", text(dialog, R.id.gm_yesButton));
		dialog.findViewById(R.id.gm_yesButton).performClick();
		assertFalse(Prefs.getInstance().getTapjoyPointSpent());
		tapPackThree().findViewById(R.id.gm_noButton).performClick();
		assertFalse(Prefs.getInstance().getTapjoyPointSpent());

		// One point short: the yes button still spends nothing and the balance stays at 99.
		PointsService.grant(99);
		dialog = tapPackThree();
		assertEquals("99/100", text(dialog, R.id.point_text));
		dialog.findViewById(R.id.gm_yesButton).performClick();
		assertFalse(Prefs.getInstance().getTapjoyPointSpent());
		assertEquals(99, PointsService.getBalance());

		// Reaching exactly 100 switches the button to "Use points". Clicking it spends the whole
		// balance, sets the spent flag and hides the banner, which is the second child of the
		// surface's parent.
		PointsService.grant(1);
		dialog = tapPackThree();
		assertEquals("Use points", text(dialog, R.id.gm_yesButton));
		dialog.findViewById(R.id.gm_yesButton).performClick();
		host.waitMs(100);
		assertTrue(Prefs.getInstance().getTapjoyPointSpent());
		assertEquals(0, PointsService.getBalance());
		View banner = ((android.view.ViewGroup) host.surface().getParent()).getChildAt(1);
		assertEquals(View.GONE, banner.getVisibility());

		// Once the points are spent, the tap opens the pack with no dialog, and the game view
		// follows within 1500 ms.
		assertEquals(null, tapPackThree());
		host.waitMs(1500);
		assertTrue(SpinitApp.getInstance().getScreenView() instanceof GameView);
	}
}
