/*
 * Drives the whole app through GameHost. It launches the app, taps screen coordinates, sends keys
 * and Back, and then reads which menu scene or game view is showing and what Prefs, GameController
 * and LevelManager hold. Each test launches a fresh host and shuts it down at the end. The waits
 * after each input give the screens time to change, so the timings are part of what makes these
 * flows pass. Closing and relaunching the host inside a test checks what survives a restart.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import com.lorvenor.spinzizzle.GameHost;
import com.lorvenor.spinzizzle.LcduiRunner;

import ui.MenuView;

/**
 * Each job played from the launcher on the shipped data, by taps at the buttons' places
 * (tools/SceneGen.java), Back, and the game's cheat keys where play would be left to chance.
 */
@RunWith(LcduiRunner.class)
public class GameFlowTest {

	private GameHost host;

	@Before
	public void launch() throws Exception {
		host = new GameHost().launch();
		// Startup screens run before the main menu takes taps; every test assumes main_menu_scene
		// is showing after this wait.
		host.waitMs(4000);
	}

	@After
	public void end() {
		host.shutdown();
	}

	private static GameController game() {
		return SpinitApp.getInstance().getGameController();
	}

	/** The menu screen shown, or "game" while the game view is on top. */
	private static String screen() {
		Object view = SpinitApp.getInstance().getScreenView();
		// Any view other than a MenuView counts as the game.
		return view instanceof MenuView ? ((MenuView) view).getCurrentScreenId() : "game";
	}

	/** A tap at a button's centre, then time for the screens to change. */
	private void tap(int x, int y) throws Exception {
		host.tap(x, y);
		host.waitMs(1500);
	}

	private void key(int keyCode, int ms) throws Exception {
		host.key(keyCode);
		// Waits 100 ms less than asked, so key(code, 500) waits 400 ms after the key is sent.
		host.waitMs(ms - 100);
	}

	/** Main menu: play, then a pack of the story menu. */
	private void startStory(int pack) throws Exception {
		tap(160, 180);
		// Story buttons are 46 px apart starting at y = 96: pack 1 at 96, pack 2 at 142, pack 3 at
		// 188.
		tap(160, 96 + 46 * (pack - 1));
		host.waitMs(2000);
		assertEquals("game", screen());
	}

	/** The level cheat once the balls have settled, up to the results screen. */
	private void finishLevel() throws Exception {
		// Presses L up to 20 times, half a second apart, and stops as soon as the game view gives
		// way to another screen.
		for (int i = 0; i < 20 && screen().equals("game"); i++) {
			key(KeyEvent.KEYCODE_L, 500);
		}
		host.waitMs(2000);
		assertEquals("completed_scene", screen());
	}

	@Test
	public void menusAndSettings() throws Exception {
		assertEquals("main_menu_scene", screen());
		// The action mode button does nothing before any pack has been passed.
		tap(160, 290);
		assertEquals("action mode is locked", "main_menu_scene", screen());
		tap(160, 235);
		assertEquals("info_menu_scene", screen());
		// The row at y 130 toggles music and the row at 185 toggles sound. Once both are off, only
		// music is turned back on, so the restart below can tell the two settings apart.
		tap(160, 130);
		tap(160, 185);
		assertFalse(Prefs.getInstance().isMusicEnabled());
		assertFalse(Prefs.getInstance().isSoundEnabled());
		tap(160, 130);
		assertTrue(Prefs.getInstance().isMusicEnabled());
		tap(160, 240);
		assertEquals("about_scene", screen());
		tap(160, 425);
		tap(160, 295);
		assertEquals("tutorial_scene", screen());
		tap(160, 425);
		assertEquals("info_menu_scene", screen());
		tap(160, 425);
		tap(160, 180);
		assertEquals("story_menu_scene", screen());
		tap(160, 142);
		assertEquals("pack 2 is locked", "story_menu_scene", screen());
		tap(160, 425);
		assertEquals("main_menu_scene", screen());

		// Restarts the app inside the same test to check that the settings were stored and not
		// only held in memory.
		host.close();
		host.launch();
		host.waitMs(4000);
		assertTrue(Prefs.getInstance().isMusicEnabled());
		assertFalse("the settings are kept", Prefs.getInstance().isSoundEnabled());
	}

	@Test
	public void storyLevelsPassPackOne() throws Exception {
		startStory(1);
		// A drag on the disk, then 20 s of play before the target score is added.
		host.drag(250, 240, 160, 330);
		host.waitMs(20000);
		// The target score reached, a release on the resting disk ends the level.
		game().addBasicScore(LevelManager.getInstance().getScore());
		for (int i = 0; i < 10 && screen().equals("game"); i++) {
			host.tap(160, 240);
			host.waitMs(1000);
		}
		host.waitMs(3000);
		assertEquals("completed_scene", screen());
		int time = game().getTimeScore();
		// 60 s of energy give 600; a chain's bonus seconds may have come back since.
		assertTrue("the energy ran down, " + time, time > 0 && time < 600);
		tap(160, 240);
		assertEquals("game", screen());
		// Passing the first level moves to level 2 of the same pack.
		assertEquals(2, LevelManager.getInstance().getHumanLevel());

		finishLevel();
		tap(160, 240);
		// Action mode stays locked until the whole pack is passed.
		assertFalse(Prefs.getInstance().isActionModeEnabled());
		finishLevel();
		assertEquals("pack 1 passed", 1, Prefs.getInstance().getPassedPacks());
		tap(160, 240);
		assertEquals(1, LevelManager.getInstance().getCurrentPack());
		// Pack 1 is LevelManager's zero-based index of the second pack, and the human level
		// numbering carries on at 4.
		assertEquals(4, LevelManager.getInstance().getHumanLevel());

		// (294, 26) is the HUD pause button, and (160, 390) on the pause menu leads back to the
		// main menu.
		tap(294, 26);
		tap(160, 390);
		assertEquals("main_menu_scene", screen());
		tap(160, 290);
		assertEquals("action mode is open", "action_menu_scene", screen());
		tap(160, 425);
		// Play opens continue_scene because a save exists; its button at 245 goes on to the story
		// menu.
		tap(160, 180);
		tap(160, 245);
		assertEquals("story_menu_scene", screen());
		tap(160, 142);
		host.waitMs(2000);
		assertEquals("game", screen());
		assertEquals(1, LevelManager.getInstance().getCurrentPack());
	}

	@Test
	public void timeIsUpThenRetryAndMainMenu() throws Exception {
		startStory(1);
		game().addBasicScore(150);
		// O is the cheat that ends the time; 5 s lets the time_is_up screen appear.
		key(KeyEvent.KEYCODE_O, 5000);
		assertEquals("time_is_up_scene", screen());
		assertTrue(game().isGameOver());
		// The added score becomes both the round total and the story best score.
		assertEquals(150, game().getTotalScore());
		assertEquals(150, Prefs.getInstance().getStoryBestScore());

		// Retry starts again with a zero total but keeps the best score.
		tap(160, 270);
		host.waitMs(1500);
		assertEquals("game", screen());
		assertFalse(game().isGameOver());
		assertEquals(0, game().getTotalScore());
		assertEquals(150, game().getBestScore());

		key(KeyEvent.KEYCODE_O, 5000);
		assertEquals("time_is_up_scene", screen());
		tap(160, 325);
		assertEquals("main_menu_scene", screen());
		assertFalse(game().isStarted());
	}

	@Test
	public void actionModeKeepsBestScorePerLayout() throws Exception {
		startStory(1);
		finishLevel();
		tap(160, 240);
		// Opens the action layouts directly instead of playing through two packs.
		Prefs.getInstance().setPassedPacks(2);
		tap(294, 26);
		tap(160, 390);
		tap(160, 290);
		tap(160, 96);
		host.waitMs(2000);
		assertEquals("game", screen());
		assertEquals(GameController.MODE_ENDLESS, game().getGameMode());
		tap(294, 26);
		tap(160, 390);
		assertEquals("no story points in a layout's best", 0, Prefs.getInstance().getActionBestScore(0));

		tap(160, 290);
		tap(160, 96);
		host.waitMs(2000);
		game().addBasicScore(300);
		key(KeyEvent.KEYCODE_O, 5000);
		assertEquals("time_is_up_scene", screen());
		assertEquals(300, Prefs.getInstance().getActionBestScore(0));
		tap(160, 325);
		tap(160, 290);
		tap(160, 142);
		host.waitMs(2000);
		assertEquals(1, LevelManager.getInstance().getCurrentPack());
		assertEquals("layout 2 has its own best score", 0, game().getBestScore());
	}

	@Test
	public void pauseByBackAndHudButton() throws Exception {
		startStory(1);
		host.back();
		host.waitMs(1500);
		assertEquals("paused_menu_scene", screen());
		// Back during the game opens the pause menu rather than an exit dialog.
		assertNull("no exit popup over the pause menu", ShadowDialog.getLatestDialog());
		tap(160, 110);
		assertEquals("game", screen());

		tap(294, 26);
		assertEquals("paused_menu_scene", screen());
		tap(160, 210);
		assertEquals("tutorial_scene", screen());
		tap(160, 425);
		assertEquals("paused_menu_scene", screen());
		tap(160, 160);
		host.waitMs(1500);
		assertEquals("retry", "game", screen());

		tap(294, 26);
		tap(160, 390);
		assertEquals("main_menu_scene", screen());
		assertFalse(game().isStarted());
	}

	@Test
	public void leavingSavesAndPlayContinues() throws Exception {
		startStory(1);
		finishLevel();
		tap(160, 240);
		int score = game().getTotalScore();
		tap(294, 26);
		tap(160, 390);
		tap(160, 180);
		assertEquals("continue_scene", screen());
		tap(160, 190);
		host.waitMs(2000);
		assertEquals("game", screen());
		// Level index 1 is the second level, the one reached after finishing the first.
		assertEquals(1, LevelManager.getInstance().getCurrentLevel());
		assertEquals(score, game().getTotalScore());

		host.close();
		host.launch();
		host.waitMs(4000);
		// Continued while the game's pack is not loaded yet, the app suspended and stopped meanwhile.
		AppResourceManager.getInstance().unloadPack(4);
		tap(160, 180);
		assertEquals("the save is kept across starts", "continue_scene", screen());
		tap(160, 190);
		// Runs the activity through pause, stop, restart and resume while the pack load is still
		// pending.
		host.controller.pause().stop().restart().resume();
		// With false the pack loads step by step in the app loop, and the wait below lets that
		// load finish.
		AppResourceManager.getInstance().loadPack(4, false);
		host.waitMs(3000);
		assertEquals("game", screen());
		assertEquals(score, game().getTotalScore());
		tap(294, 26);
		tap(160, 390);
		tap(160, 180);
		tap(160, 245);
		assertEquals("story_menu_scene", screen());
		// Starting the story again from the continue screen drops the save.
		assertFalse(game().haveGameSave());
	}
}
