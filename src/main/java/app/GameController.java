/*
 * Runs one play session: it sets a level pack and mode, waits for the game resource pack if it is
 * not loaded yet, then builds the disk, energy manager, background and HUD scenes and a pause
 * button. It routes timer, key, pointer, animation and game events to those objects. An integer
 * state field orders the session: start animation, playing, then either the level-end steps or the
 * ball fall and animation before game over. An AnimationFinishedEvent from the background scene
 * moves the state on in every case. Progress is saved as three ints (score at level start, pack,
 * level), and only outside endless mode.
 */
package app;

import animations.AnimationFinishedEvent;
import animations.Scene;

import app.disk.Disk;
import app.events.GameEvent;
import app.events.LevelChangedEvent;

import com.zenretec.ads.R;
import com.alvazo.flurry.FlurryAdapter;
import com.alvazo.j2me.Debug;
import com.alvazo.mgame.core.AppObject;
import com.alvazo.mgame.core.AppStoppedEvent;
import com.alvazo.mgame.core.Event;
import com.alvazo.mgame.core.KeyEvent;
import com.alvazo.mgame.core.PointerEvent;
import com.alvazo.mgame.core.SuspendResumeEvent;
import com.alvazo.mgame.core.Timer;
import com.alvazo.mgame.core.TimerEvent;
import com.alvazo.mgame.res.ResLoadedEvent;
import com.alvazo.mgame.storage.DataStorage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import resources.ResPacks;

import ui.GameView;
import ui.LoadingView;
import ui.MenuView;

import utils.Utils;

public final class GameController extends AppObject {

	/**
	 * Career mode is the only mode that writes a game save and that waits for the user between
	 * levels; endless mode advances levels in place and keeps a best score for each pack.
	 */
	public static final int MODE_CAREER = 0;
	public static final int MODE_ENDLESS = 1;

	/** Loading the game's resources. */
	private static final int LOADING = 0;
	/** Playing the game!. */
	private static final int PLAYING = 1;
	/** Animating objects after game start. */
	private static final int ANIMATING_AT_START = 2;
	/** Falling remaining balls before ending the game. */
	private static final int FALLING_BALLS_BEFORE_GAME_OVER = 3;
	/** Animating objects before the game is over. */
	private static final int ANIMATING_ALL_BEFORE_GAME_OVER = 4;
	/** Animating objects after the animation cheat. */
	private static final int ANIMATING_IN_CHEAT = 5;
	/** Animating objects after level finished. */
	private static final int ANIMATING_ALL_AFTER_ENDING_LEVEL = 6;
	/** State for waiting for the user to start next level. */
	private static final int WAITING_BETWEEN_LEVELS = 7;
	/** Animating objects after starting a new level. */
	private static final int ANIMATING_ALL_BEFORE_STARTING_NEW_LEVEL = 8;
	/** State for Game Over in the game screen. */
	private static final int GAME_OVER = 9;
	/** Effect on the remaining balls after the level is finished. */
	private static final int LEVEL_FINISHED_BALLS_EFFECT = 10;

	private static final String GAME_SAVE = "GameSave";

	private static final int KEY_ESCAPE = 27;
	private static final int KEY_SPACE = 32;
	private static final int KEY_LEFT = 37;
	private static final int KEY_RIGHT = 39;

	private static final boolean FORWARDS = true;
	private static final boolean BACKWARDS = false;

	/**
	 * Holds one of the state constants above and changes only through setState; most handlers
	 * check it before acting on input or events.
	 */
	private int state;
	private Disk disk;
	private EnergyManager energyManager;

	private GameView gameView;
	private Scene scene;
	private SwitchButton pauseButton;

	/**
	 * Multiplier applied to each tick's elapsed milliseconds before update; with 1, game time
	 * follows wall-clock time.
	 */
	private int SPEEDUP = 1;
	private int mode;
	private boolean started;
	private boolean paused;
	private Timer gameTimer;
	private long previousTime;

	private int backgroundMusicId = -1;

	/**
	 * Direction the animation cheat plays next. startGame and restartGame set it to true after
	 * their forward intro animation, so the first cheat plays backwards.
	 */
	private boolean backwardsNextTime;

	/**
	 * Per-level score breakdown, cleared by onStartNewLevel and resetObjects; the running total
	 * lives in the energy manager.
	 */
	private int basicScore;
	private int comboScore;
	private int timeScore;

	/**
	 * Total score when the current level began; it is what gets saved, and what startGame adds
	 * back to the energy manager after a load.
	 */
	private int scoreAtStartLevel;

	/** Frees the resources held by the game managers. */
	public void shutdown() {
		HudManager.shutdown();
		LevelManager.shutdown();
		SlotManager.shutdown();
		TankLoader.shutdown();
	}

	/**
	 * initGame must run before start() so that the loading view and startGame see the chosen pack
	 * and a level of 0.
	 */
	public void start(int gameMode, int pack) {
		initGame(gameMode, pack);
		Debug.trace("Starting GameController with gameMode " + gameMode
				+ " and pack " + pack);
		start();
	}

	public boolean isStarted() {
		return started;
	}

	/**
	 * Without the GAME resource pack it shows a loading view and waits for a ResLoadedEvent in
	 * handleEvent; otherwise it goes straight to afterResourceLoaded.
	 */
	private void start() {
		SpinitApp.getInstance().subscribeSuspendResume(this);
		SpinitApp.getInstance().subscribeStopped(this);
		started = true;
		paused = false;
		// Reset so that the next background-music call always records the track it chooses.
		backgroundMusicId = -1;

		if (!AppResourceManager.getInstance().isPackLoaded(ResPacks.GAME)) {
			AppResourceManager.getInstance().subscribe(this);
			setState(LOADING);

			LoadingView loadingView = new LoadingView();
			loadingView.setLevel(LevelManager.getInstance().getCurrentPack(),
					mode == MODE_ENDLESS);
			SpinitApp.getInstance().setScreenView(loadingView);
		} else {
			afterResourceLoaded();
		}
	}

	/**
	 * previousTime is taken here so that the first timer tick measures from this point rather than
	 * from before loading. Key and pointer input is only subscribed once objects can handle it.
	 */
	private void afterResourceLoaded() {
		gameTimer = new Timer();
		gameTimer.subscribe(this);
		gameTimer.schedule(50, true);

		previousTime = System.currentTimeMillis();

		SpinitApp.getInstance().subscribeKey(this);
		SpinitApp.getInstance().subscribePointer(this);

		createGameView();
		SpinitApp.getInstance().setScreenView(gameView);
		playBackgroundSound();
		startGame();
	}

	/** Stops the game and returns to the main menu. */
	public void stop() {
		saveBestScores();

		Debug.trace("stop game controller");
		SpinitApp.getInstance().unsubscribeSuspendResume(this);
		SpinitApp.getInstance().unsubscribeStopped(this);
		SpinitApp.getInstance().getMenuController()
				.restore(MenuView.SCREEN_MAIN_MENU);

		gameView.kill();
		gameView = null;

		gameTimer.unsubscribe(this);
		gameTimer.kill();
		gameTimer = null;

		SpinitApp.getInstance().unsubscribeKey(this);
		SpinitApp.getInstance().unsubscribePointer(this);

		unsubscribeAll();
		unsubscribeObjects();

		HudManager.getInstance().clearScene();

		resetObjects();
		started = false;
	}

	private void createGameView() {
		gameView = new GameView(this);
	}

	private void animateAll() {
		animateAll(FORWARDS);
	}

	/**
	 * Plays both the background and HUD scenes in one direction. The background scene's finish
	 * event is the one handleAnimationEvent acts on.
	 */
	private void animateAll(boolean forwards) {
		if (forwards) {
			scene.animate();
			HudManager.getInstance().getScene().animate();
		} else {
			scene.animateBackwards();
			HudManager.getInstance().getScene().animateBackwards();
		}
		Sounds.getInstance().playSound(Sounds.SND_LEVEL_START);
	}

	/**
	 * Cheats act only while PLAYING, and never for escape or 'Q'. Only the space key reports the
	 * key as handled; every other cheat still returns false.
	 */
	public boolean handleCheat(int keyCode) {
		if (state == PLAYING && keyCode != KEY_ESCAPE && keyCode != 'Q') {
			if (keyCode == KEY_SPACE) {
				disk.tryToExplodeBalls();
				return true;
			} else if (keyCode >= '1' && keyCode <= '5') {
				cheatMakeSpecialBall(keyCode - '0');
			} else if (keyCode == 'A') {
				// Flips the direction each press: with backwardsNextTime true, forward becomes
				// false, so this press plays backwards and the next plays forwards.
				setState(ANIMATING_IN_CHEAT);
				boolean forward = !backwardsNextTime;
				backwardsNextTime = forward;
				animateAll(backwardsNextTime);
			} else if (keyCode == 'I') {
				disk.changeImage();
			} else if (keyCode == 'L') {
				cheatAdvanceLevel();
			} else if (keyCode == 'E') {
				cheatAddTime();
			} else if (keyCode == 'O') {
				cheatLose();
			} else if (keyCode == 'P') {
				cheatSetLowEnergy();
			}
		}
		return false;
	}

	/**
	 * Returns true only for events it treats as consumed. Switch-button, resource, suspend and
	 * stop events are still acted on but return false.
	 */
	public boolean handleEvent(Event event) {
		if (event instanceof KeyEvent) {
			KeyEvent ke = (KeyEvent) event;
			int type = ke.getType();

			if (type == KeyEvent.PRESSED) {
				int keyCode = ke.getCode();
				// Left and right rotate the disk by -1 and +1 only while PLAYING. In other states
				// those codes fall through to handleCheat, which ignores them.
				if (keyCode == KEY_LEFT && state == PLAYING) {
					disk.rotate(-1);
				} else if (keyCode == KEY_RIGHT && state == PLAYING) {
					disk.rotate(1);
				} else if (keyCode == KeyEvent.CODE_CANCEL) {
					if (!paused) {
						Sounds.getInstance().playSound(Sounds.SND_CLICK);
						switchToPauseMenu();
					}
				} else {
					return handleCheat(keyCode);
				}
			}
		} else if (event instanceof PointerEvent) {
			PointerEvent e = (PointerEvent) event;
			int x = e.getX();
			int y = e.getY();
			// Pointer input counts only while PLAYING. A release over the pause button opens the
			// pause menu. A press or drag over it, or any pointer action elsewhere, goes to the
			// disk.
			if (state == PLAYING) {
				if (!paused && isInButton(pauseButton, x, y)
						&& e.getType() == PointerEvent.RELEASED) {
					Sounds.getInstance().playSound(Sounds.SND_CLICK);
					switchToPauseMenu();
					return true;
				} else {
					if (e.getType() == PointerEvent.PRESSED) {
						disk.onPressed(x, y);
						return true;
					} else if (e.getType() == PointerEvent.RELEASED) {
						disk.onReleased(x, y);
						return true;
					} else if (e.getType() == PointerEvent.DRAGGED) {
						disk.onDragged(x, y);
						return true;
					}
				}
			} else {
				return false;
			}
		} else if (event instanceof TimerEvent) {
			TimerEvent e = (TimerEvent) event;
			Timer timer = e.getTimer();
			if (timer == gameTimer) {
				// Turns wall-clock time between ticks into milliseconds. For example, ticks at
				// 1000 and 1050 give update(50), which is 0.05 s.
				long currentTime = System.currentTimeMillis();
				update((int) (currentTime - previousTime) * SPEEDUP);
				previousTime = currentTime;
			}
			return true;
		} else if (event instanceof GameEvent) {
			if (event == GameEvent.ENERGY_ENDED) {
				// Game over starts only if the disk allows it and the energy manager confirms zero
				// energy; otherwise the event is ignored.
				if (disk.allowsGameOver() && energyManager.reallyHasZeroEnergy()) {
					startGameOver();
				}
			} else if (event == GameEvent.ADVANCE_LEVEL) {
				// An ADVANCE_LEVEL that arrives after game over has begun is dropped, so a level
				// cannot be won during the fall or the final animation.
				if (!isGameOverState()) {
					startAdvancingLevelEffect();
				} else {
					Debug.trace("GameController: Not advancing level because game over happened earlier.");
				}
			} else if (event == GameEvent.LEVEL_FINISHED_EFFECT_STOPPED) {
				// Starting transition to wait for user to tap nextLevel
				// button
				assert state == LEVEL_FINISHED_BALLS_EFFECT;
				assert mode == MODE_CAREER;
				setState(ANIMATING_ALL_AFTER_ENDING_LEVEL);
				animateAll(BACKWARDS);
			} else if (event == GameEvent.BALLS_FALLEN) {
				assert state == FALLING_BALLS_BEFORE_GAME_OVER;
				setState(ANIMATING_ALL_BEFORE_GAME_OVER);
				animateAll(BACKWARDS);
			} else if (event instanceof LevelChangedEvent) {
				onSetLevel();
			} else {
				return false;
			}
			return true;
		} else if (event instanceof SwitchButtonPressedEvent) {
			SwitchButtonPressedEvent e = (SwitchButtonPressedEvent) event;
			if (e.getSource() == pauseButton) {
				togglePause();
			}
		} else if (event instanceof AnimationFinishedEvent) {
			return handleAnimationEvent(event);
		} else if (event instanceof ResLoadedEvent) {
			// Only a fully loaded pack ends the loading phase; the loading view must be stopped
			// before afterResourceLoaded replaces it with the game view.
			if (((ResLoadedEvent) event).isPackLoaded()) {
				AppResourceManager.getInstance().unsubscribe(this);
				assert SpinitApp.getInstance().getScreenView() instanceof LoadingView;
				LoadingView loadingView = (LoadingView) SpinitApp
						.getInstance().getScreenView();
				loadingView.stop();
				afterResourceLoaded();
			}
		} else if (event instanceof SuspendResumeEvent) {
			SuspendResumeEvent suspEvent = (SuspendResumeEvent) event;
			if (suspEvent.isSuspend()) {
				// Suspending opens the pause menu unless the game is already paused, over or
				// loading, since there is nothing to pause in those states.
				if (!paused && state != GAME_OVER && state != LOADING) {
					switchToPauseMenu();
				}
			}
		} else if (event instanceof AppStoppedEvent) {
			// The save is written on every stop, before the pause check.
			saveGame();
			if (!paused && state != GAME_OVER && state != LOADING) {
				switchToPauseMenu();
			}
		}
		return false;
	}

	/**
	 * Runs on each LevelChangedEvent: sets the background scene's level and switches music only if
	 * the earth/moon choice changed.
	 */
	private void onSetLevel() {
		scene.setLevel(LevelManager.getInstance().getBack());
		maybeChangeBackgroundSound();
	}

	/**
	 * Only finish events whose data is the background scene count. The current state decides the
	 * next step, and any other state trips the assertion.
	 */
	private boolean handleAnimationEvent(Event event) {
		AnimationFinishedEvent e = (AnimationFinishedEvent) event;
		if (e.getData() == scene) {
			if (state == ANIMATING_AT_START) {
				// Ads are shown or hidden only when the prefs flag getTapjoyPointSpent is false.
				if (!SpinitApp.getInstance().getPrefs()
						.getTapjoyPointSpent()) {
					SpinitApp.getInstance().hideAd();
				}
				setState(PLAYING);
				disk.setDestinationMarkerImage(scene
						.getObjectImageAndHide("marker"));
			} else if (state == ANIMATING_ALL_BEFORE_GAME_OVER) {
				if (!SpinitApp.getInstance().getPrefs()
						.getTapjoyPointSpent()) {
					SpinitApp.getInstance().showAd();
				}
				onLose();
			} else if (state == ANIMATING_IN_CHEAT) {
				if (!SpinitApp.getInstance().getPrefs()
						.getTapjoyPointSpent()) {
					SpinitApp.getInstance().hideAd();
				}
				setState(PLAYING);
			} else if (state == ANIMATING_ALL_AFTER_ENDING_LEVEL) {
				onLevelFinished();
			} else if (state == ANIMATING_ALL_BEFORE_STARTING_NEW_LEVEL) {
				if (!SpinitApp.getInstance().getPrefs().getTapjoyPointSpent()) {
					SpinitApp.getInstance().hideAd();
				}
				// New level started.
				energyManager.pause(false);
				setState(PLAYING);
			} else {
				assert false : "Wrong state in animation finished: " + state;
			}
			return true;
		}
		return false;
	}

	/**
	 * Career flow after the level-end animation. finishLevel moves to the next level and the disk
	 * is held. Then the game is paused until the user calls stopWaitingBetweenLevels.
	 */
	private void onLevelFinished() {
		finishLevel();

		disk.waitIndefinitely();
		setState(WAITING_BETWEEN_LEVELS);
		togglePause();

		SpinitApp.getInstance().getMenuController().restore("completed_scene");
	}

	/**
	 * scoreAtStartLevel is zeroed before saving, so a reload after a loss resumes the same pack
	 * and level with a score of 0.
	 */
	private void onLose() {
		setState(GAME_OVER);
		SpinitApp.getInstance().getMenuController()
				.restore("time_is_up_scene");
		scoreAtStartLevel = 0;
		saveGame();
	}

	/**
	 * Always asks for the track of the current background but starts it only if it is not already
	 * playing, then records it for maybeChangeBackgroundSound.
	 */
	private void playBackgroundSound() {
		int musicId;
		if (isEarthBackground(LevelManager.getInstance().getBack())) {
			musicId = R.raw.sp_earth_music;
		} else {
			musicId = R.raw.sp_moon_music;
		}
		Sounds.getInstance().playMusicIfNotPlaying(musicId);
		backgroundMusicId = musicId;
	}

	private void maybeChangeBackgroundSound() {
		int musicId;
		if (isEarthBackground(LevelManager.getInstance().getBack())) {
			musicId = R.raw.sp_earth_music;
		} else {
			musicId = R.raw.sp_moon_music;
		}
		if (musicId != backgroundMusicId) {
			Sounds.getInstance().playMusic(musicId);
			backgroundMusicId = musicId;
		}
	}

	/**
	 * Backgrounds "1", "2" and "3" use the earth music; any other value uses the moon music.
	 */
	private boolean isEarthBackground(String background) {
		return background.equals("1") || background.equals("2")
				|| background.equals("3");
	}

	/**
	 * Shows the paused menu and flips pause on. restore later flips it back, so the two must stay
	 * paired.
	 */
	private void switchToPauseMenu() {
		if (!SpinitApp.getInstance().getPrefs().getTapjoyPointSpent()) {
			SpinitApp.getInstance().showAd();
		}
		SpinitApp.getInstance().getMenuController()
				.restore("paused_menu_scene");
		togglePause();
	}

	private boolean isGameOverState() {
		return state == FALLING_BALLS_BEFORE_GAME_OVER
				|| state == ANIMATING_ALL_BEFORE_GAME_OVER
				|| state == GAME_OVER;
	}

	/**
	 * Called when returning from a menu: the game view comes back and a paused game is resumed.
	 * The music is only restarted if it stopped.
	 */
	public void restore() {
		SpinitApp.getInstance().hideAd();
		SpinitApp.getInstance().setScreenView(gameView);
		if (paused) {
			togglePause();
		}
		playBackgroundSound();
	}

	private void cheatMakeSpecialBall(int specialNumber) {
		energyManager.fillTankFully(specialNumber);
	}

	private void cheatAdvanceLevel() {
		disk.cheatAdvanceLevel();
	}

	/**
	 * Leaves the wait only if another level exists. Otherwise onStartNewLevel has already called
	 * onWin, and the state stays GAME_OVER.
	 */
	public void stopWaitingBetweenLevels() {
		assert state == WAITING_BETWEEN_LEVELS : "state is " + state;
		if (onStartNewLevel()) {
			disk.stopWaiting();
			disk.setImageForNewLevel();
			animateAll(FORWARDS);
			setState(ANIMATING_ALL_BEFORE_STARTING_NEW_LEVEL);
		}
	}

	/**
	 * Endless mode: records the finish, then starts the next level with no wait or animation.
	 */
	private void advanceLevel() {
		finishLevel();
		onStartNewLevel();
	}

	/**
	 * The achievement uses the level number from before advanceLevel. The score after the finished
	 * level becomes the saved starting score for the next one.
	 */
	private void finishLevel() {
		Achievement.updateLevelFinished(LevelManager.getInstance()
				.getHumanLevel());
		LevelManager.getInstance().advanceLevel();
		scoreAtStartLevel = getTotalScore();
	}

	/**
	 * @return false if no level is available.
	 */
	private boolean onStartNewLevel() {
		// Clears energy and the per-level breakdown even when no level remains.
		boolean startNewLevel = false;
		energyManager.resetInNewLevel();

		timeScore = 0;
		comboScore = 0;
		basicScore = 0;

		if (LevelManager.getInstance().hasFinishedLastLevel()) {
			onWin();
		} else {
			startNewLevel = true;
		}
		return startNewLevel;
	}

	/**
	 * Finishing the last level ends the session. The free version shows the buy scene and logs a
	 * Flurry event, and the save is deleted.
	 */
	private void onWin() {
		setState(GAME_OVER);

		if (!Config.freeVersion) {
			SpinitApp.getInstance().getMenuController()
					.restore("congrats_scene");
		} else {
			SpinitApp.getInstance().getMenuController()
					.restore("buy_me_scene");
			FlurryAdapter.logFlurryEvent("START_BUY_ME_AFTER_WIN");
		}

		deleteGameSave();
	}

	public boolean isGameOver() {
		return state == GAME_OVER;
	}

	public boolean haveGameSave() {
		return DataStorage.getInstance().dataExists(GAME_SAVE);
	}

	public void loadGame() {
		Debug.trace("GameController.loadGame");
		byte[] data = DataStorage.getInstance().load(GAME_SAVE);
		if (data != null) {
			loadGameData(data);
		}
	}

	/**
	 * Reads the three ints in the order saveGameData writes them. A save always resumes in career
	 * mode. On an IOException the trace is printed and the game is not started.
	 */
	private void loadGameData(byte[] data) {
		DataInputStream saveStream = new DataInputStream(
				new ByteArrayInputStream(data));

		try {
			scoreAtStartLevel = saveStream.readInt();
			mode = MODE_CAREER;
			int packId = saveStream.readInt();
			int level = saveStream.readInt();
			LevelManager.getInstance().initWithModeAndPack(mode, packId);
			LevelManager.getInstance().setCurrentLevel(level);
			start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void saveGame() {
		if (shouldSaveGame()) {
			byte[] save = saveGameData();
			DataStorage.getInstance().save(GAME_SAVE, save);
		}
	}

	/**
	 * Returns true only outside endless mode and when the session is past its very first level.
	 * For example, pack 0 and level 0 returns false, while pack 0 and level 3 returns true.
	 */
	private boolean shouldSaveGame() {
		return (LevelManager.getInstance().getCurrentPack() != 0 || LevelManager
				.getInstance().getCurrentLevel() != 0) && mode != MODE_ENDLESS;
	}

	public void deleteGameSave() {
		DataStorage.getInstance().delete(GAME_SAVE);
	}

	/**
	 * Writes exactly three ints (12 bytes): scoreAtStartLevel, pack, level; loadGameData depends
	 * on this order.
	 */
	public byte[] saveGameData() {
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		DataOutputStream saveStream = new DataOutputStream(byteStream);
		try {
			saveStream.writeInt(scoreAtStartLevel);
			saveStream.writeInt(LevelManager.getInstance().getCurrentPack());
			saveStream.writeInt(LevelManager.getInstance().getCurrentLevel());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return byteStream.toByteArray();
	}

	private void addScoreForRemainingTime() {
		// Remaining energy times the level's time bonus. For example, energy 12 with a bonus of 50
		// adds 600 to the time score.
		int seconds = energyManager.getEnergy();
		int scoreBonus = seconds * LevelManager.getInstance().getTimeBonus();
		addTimeScore(scoreBonus);
	}

	private void cheatAddTime() {
		energyManager.addTimeBonus(10000);
	}

	private void cheatLose() {
		energyManager.setEnergy(1.0f);
	}

	private void cheatSetLowEnergy() {
		energyManager.setEnergy(100.0f);
	}

	/**
	 * The energy manager is paused before branching so time cannot run out during the level-end
	 * steps. Career mode plays the ball effect and waits for LEVEL_FINISHED_EFFECT_STOPPED.
	 * Endless mode advances at once and keeps playing.
	 */
	private void startAdvancingLevelEffect() {
		addScoreForRemainingTime();
		Debug.trace("startAdvancingLevelEffect");
		assert state == PLAYING : "state is not playing but " + state;
		energyManager.pause();
		if (mode == MODE_CAREER) {
			// Color the remaining balls and then ask the user to click nextLevel
			setState(LEVEL_FINISHED_BALLS_EFFECT);
			disk.startLevelFinishedBallsEffect();
		} else {
			advanceLevel();
			energyManager.pause(false);
			setState(PLAYING);
		}
	}

	/**
	 * The best score is taken from the energy manager before it is marked game over. BALLS_FALLEN
	 * from the disk then leads on to the final animation.
	 */
	private void startGameOver() {
		Debug.trace("Game over");
		saveBestScores(energyManager.getBestScore());
		energyManager.setGameOver();
		disk.resetDestinationMarkerImage();
		setState(FALLING_BALLS_BEFORE_GAME_OVER);
		disk.fallBallsBeforeGameOver();
		AppResourceManager.getInstance().getString(
				R.string.STR_GAME_OVER, 1);
	}

	public void saveBestScores() {
		saveBestScores(scoreAtStartLevel);
	}

	/**
	 * Endless mode compares against the best for the current pack, career mode against one story
	 * best. Only a strictly higher score replaces the stored value.
	 */
	public void saveBestScores(int score) {
		if (mode == MODE_ENDLESS) {
			int packIndex = LevelManager.getInstance().getCurrentPack();
			if (score > Prefs.getInstance().getActionBestScore(packIndex)) {
				Debug.trace("set best score " + score);
				Prefs.getInstance().setActionBestScore(packIndex, score);
			}
		} else {
			if (score > Prefs.getInstance().getStoryBestScore()) {
				Debug.trace("set best score " + score);
				Prefs.getInstance().setStoryBestScore(score);
			}
		}
	}

	private boolean isInButton(SwitchButton b, int x, int y) {
		return Utils.isInRect(x, y, b.getX(), b.getY(), b.getWidth(),
				b.getHeight());
	}

	private void setState(int state) {
		Debug.trace("GameController: setState " + state);
		this.state = state;
	}

	/**
	 * Left maps to -1 and right to +1; any other code trips the assertion and gives 0.
	 */
	private int getKeyOffset(int keyCode) {
		int keyOffset;
		if (keyCode == KEY_LEFT) {
			keyOffset = -1;
		} else if (keyCode == KEY_RIGHT) {
			keyOffset = 1;
		} else {
			assert false;
			keyOffset = 0;
		}
		return keyOffset;
	}

	/**
	 * Elapsed milliseconds become seconds for every object. The disk, energy and HUD are left
	 * untouched while loading.
	 */
	public void update(int elapsedTime) {
		float dt = (float) elapsedTime / 1000;

		scene.update(dt);

		if (state != LOADING) {
			disk.update(dt);
			energyManager.update(dt);
			HudManager.getInstance().update(dt);
		}
	}

	private int getWidth() {
		return SpinitApp.getInstance().getWidth();
	}

	private int getHeight() {
		return SpinitApp.getInstance().getHeight();
	}

	/**
	 * Draw order is layering: background scene, then pause button, then disk, with the HUD on top.
	 */
	public void drawGameObjects(Graphics g) {
		scene.draw(g);
		pauseButton.draw(g);
		disk.draw(g);

		HudManager.getInstance().draw(g);
	}

	/**
	 * The pause button is centred on the HUD's "info" marker. For example, a marker at x 100 with
	 * width 40 gives a button left edge of 80.
	 */
	private void createObjects() {
		energyManager = new EnergyManager();
		disk = new Disk(this, energyManager);

		scene = AppResourceManager.getInstance().getScene(AppResourceManager.SCENE_BACKGROUND);
		scene.hide("saturation");

		// Creates scene for the hud
		Scene hudScene = AppResourceManager.getInstance().getScene(AppResourceManager.SCENE_HUD);
		HudManager.getInstance().setScene(hudScene);
		HudManager.getInstance().setGameMode(mode);

		String label = "info";
		int w = hudScene.getMarkerWidth(label);
		int h = hudScene.getMarkerHeight(label);
		int x = hudScene.getMarkerX(label) - w / 2;
		int y = hudScene.getMarkerY(label) - h / 2;
		pauseButton = new SwitchButton(x, y, w, h);
		pauseButton.subscribe(this);
	}

	/**
	 * Hooks the level manager to the HUD, energy manager, disk and this controller, and the energy
	 * manager to the disk, HUD and this controller. unsubscribeObjects removes exactly these
	 * links.
	 */
	private void subscribeObjects() {
		LevelManager.getInstance().subscribe(HudManager.getInstance());
		LevelManager.getInstance().subscribe(energyManager);
		LevelManager.getInstance().subscribe(disk);

		LevelManager.getInstance().subscribe(this);
		scene.subscribe(this);
		energyManager.subscribe(disk);
		energyManager.subscribe(HudManager.getInstance());

		disk.subscribe(this);
		energyManager.subscribe(this);
	}

	private void unsubscribeObjects() {
		LevelManager.getInstance().unsubscribe(HudManager.getInstance());
		LevelManager.getInstance().unsubscribe(energyManager);
		LevelManager.getInstance().unsubscribe(disk);

		LevelManager.getInstance().unsubscribe(this);
		scene.unsubscribe(this);
		energyManager.unsubscribe(disk);
		energyManager.unsubscribe(HudManager.getInstance());

		disk.unsubscribe(this);
		energyManager.unsubscribe(this);
	}

	private void resetObjects() {
		timeScore = 0;
		comboScore = 0;
		basicScore = 0;
		energyManager.reset();
		HudManager.getInstance().reset();
		disk.reset();
	}

	private void startGame() {
		Debug.trace("startGame");

		createObjects();
		subscribeObjects();
		resetObjects();
		// A loaded save's score (0 for a new game); it must follow resetObjects, which clears it.
		energyManager.addScore(scoreAtStartLevel);

		// Sent after subscribeObjects so the level manager's subscribers registered there receive
		// it.
		LevelManager.getInstance().generateLevelChangedEvent();
		setState(ANIMATING_AT_START);
		animateAll();
		backwardsNextTime = true;
	}

	/**
	 * Resets the level manager to the given pack at level 0 and clears the carried score, so a new
	 * game never inherits a loaded save.
	 */
	private void initGame(int inmode, int levelPack) {
		assert inmode == MODE_CAREER || inmode == MODE_ENDLESS;
		mode = inmode;
		scoreAtStartLevel = 0;

		LevelManager.getInstance().initWithModeAndPack(inmode, levelPack);

		LevelManager.getInstance().setCurrentLevel(0);
		LevelManager.getInstance().reset();
	}

	public int getGameMode() {
		return mode;
	}

	/**
	 * Career mode replays the current level. Endless mode returns to level 0. Both then replay the
	 * start animation before play resumes.
	 */
	public void restartGame() {
		Debug.trace("GameController: restartGame");
		resetObjects();
		if (mode == MODE_CAREER) {
			LevelManager.getInstance().generateLevelChangedEvent();
			LevelManager.getInstance().reset();
		} else if (mode == MODE_ENDLESS) {
			LevelManager.getInstance().setCurrentLevel(0);
			LevelManager.getInstance().reset();
		} else {
			assert false;
		}

		setState(ANIMATING_AT_START);
		animateAll();
		backwardsNextTime = true;
	}

	/**
	 * The paused flag, the energy manager and the disk are always switched together; two calls
	 * restore the previous state.
	 */
	private void togglePause() {
		paused = !paused;
		Debug.trace("toggle pause " + paused);
		energyManager.pause(paused);
		disk.pause(paused);
	}

	/**
	 * Each add method updates its own part of the level breakdown and forwards the same amount to
	 * the running total through addScore.
	 */
	public void addBasicScore(int score) {
		basicScore += score;
		addScore(score);
	}

	public void addComboBonusScore(int score) {
		comboScore += score;
		addScore(score);
	}

	public void addTimeScore(int score) {
		timeScore += score;
		addScore(score);
	}

	public int getBasicScore() {
		return basicScore;
	}

	public int getComboScore() {
		return comboScore;
	}

	public int getTimeScore() {
		return timeScore;
	}

	/**
	 * Score earned in the current level only; getTotalScore also includes earlier levels.
	 */
	public int getLevelScore() {
		return comboScore + timeScore + basicScore;
	}

	public int getTotalScore() {
		return energyManager.getScore();
	}

	public int getBestScore() {
		return energyManager.getBestScore();
	}

	/**
	 * The energy manager keeps the total score and the level manager gets the same amount.
	 */
	private void addScore(int score) {
		Debug.trace("GameController: add score: " + score);
		energyManager.addScore(score);
		LevelManager.getInstance().addScore(score);
	}

	/**
	 * Adds the seconds to the energy manager and shows them on the HUD.
	 */
	public void addTimeBonus(int seconds) {
		energyManager.addTimeBonus(seconds);
		HudManager.getInstance().showTimeBonus(seconds);
	}
}
