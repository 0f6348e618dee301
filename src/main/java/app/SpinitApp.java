/*
 * Application root that starts the startup sequence, owns the startup, menu and game controllers,
 * and keeps a stack of at most two screen views. Controllers switch screens with setScreenView,
 * which replaces the top, or push and pop an overlay. draw paints a solid background and then the
 * views from bottom to top. stop saves the game and preferences before tearing down the
 * singletons.
 */
package app;

import com.alvazo.android.atlas.AtlasManager;
import com.alvazo.j2me.Debug;
import com.alvazo.mgame.core.App;
import com.alvazo.mgame.core.AppTerminationEvent;
import com.alvazo.mgame.core.Event;
import com.alvazo.mgame.media.sound.SoundManager;

import javax.microedition.lcdui.Graphics;

import resources.ResPacks;

import ui.MenuView;
import ui.ScreenView;

public class SpinitApp extends App {

	/**
	 * Room for one base screen and one overlay.
	 */
	private static final int MAX_VIEWS = 2;

	private Prefs prefs;
	private ScreenView[] views = new ScreenView[MAX_VIEWS];
	private int viewsCount = 0;
	private StartupController startupController = new StartupController();
	private MenuController menuController = new MenuController();
	private GameController gameController = new GameController();

	
	public SpinitApp(int width, int height, int inputMode) {
		super(width, height, inputMode);
	}

	public Prefs getPrefs() {
		return prefs;
	}

	public static SpinitApp getInstance() {
		return (SpinitApp) App.getInstance();
	}

	public void start() {
		// Prefs must be loaded first, because StartupController reads the tapjoy flag. The
		// resource manager must exist before getInstance is used on it.
		Prefs.getInstance().init();
		prefs = Prefs.getInstance();

		Debug.trace("Starting spinit app");

		new AppResourceManager();
		AppResourceManager.getInstance().loadPack(ResPacks.STARTUP);
		AtlasManager.getInstance().packAll();

		subscribePointer(this);

		startupController.start();

	}

	public MenuController getMenuController() {
		return menuController;
	}
	
	public GameController getGameController() {
		return gameController;
	}

	public void startMenuController() {
		menuController.start(MenuView.SCREEN_MAIN_MENU);
	}

	public void startGameController() {
		// Endless mode always starts at level 0.
		gameController.start(GameController.MODE_ENDLESS, 0);
	}

	public void startGameController(int gameMode, int level) {
		Debug.trace("startGameController gameMode, level "+gameMode+level);
		gameController.start(gameMode, level);
	}

	public void restoreGame() {
		gameController.loadGame();
	}
	
	public boolean isGameActive() {
		return gameController.isStarted();
	}
	
	public void setScreenView(ScreenView view) {
		Debug.trace("SpinitApp.setScreenView, viewsCount "+viewsCount+view);
		// With an empty stack the view becomes the first entry; otherwise it replaces the top and
		// leaves any view beneath it in place.
		if (viewsCount == 0) {
			views[viewsCount] = view;
			viewsCount++;
		}
		else {
			if (views[viewsCount-1] != view) {
				views[viewsCount-1] = view;
			}
		}
	}
	
	public void pushScreenView(ScreenView view) {
		Debug.trace("SpinitApp.pushScreenView, count before "+viewsCount);
		// With assertions disabled, pushing onto a full stack throws
		// ArrayIndexOutOfBoundsException.
		assert viewsCount != views.length;
		views[viewsCount] = view;
		viewsCount++;
	}
	
	public void popScreenView() {
		Debug.trace("SpinitApp.popScreenView, count before "+viewsCount);
		assert viewsCount >= 1;
		viewsCount--;
		// The slot is cleared so that the stack no longer references the popped view.
		views[viewsCount] = null;
	}
	
	public ScreenView getScreenView() {
		// Throws when the stack is empty, because index -1 is read.
		return views[viewsCount-1];
	}
	
	
	public void stop() {
		if (isGameActive()) {
			// Scores and the game are saved while the game controller still reports itself
			// started, before its shutdown.
			gameController.saveBestScores();
			gameController.saveGame();
		}
		
		AppResourceManager.shutdown();
		// Prefs and Sounds are used before their shutdown calls. In the reverse order getInstance
		// would create new instances, and the saved prefs would hold defaults instead of the
		// loaded values.
		Prefs.getInstance().save();
		Sounds.getInstance().stopMusic();
		gameController.shutdown();
		Sounds.shutdown();
		SoundManager.shutdown();
		Prefs.shutdown();
		super.stop();
	}

	public void draw(Graphics g) {
		g.setColor(0x2d071a);
		g.fillRect(0, 0, getWidth(), getHeight());
		
		// Index 0 is drawn first, so a pushed overlay appears above the base screen.
		for (int i = 0; i < viewsCount; i++) {
			views[i].draw(g);
		}
	}
	
	public boolean handleEvent(Event event) {
		
			boolean handled = false;
			if (event instanceof AppTerminationEvent) {
				Debug.trace("Received AppTerminationEvent.");
				// Termination events are marked handled without reaching App.handleEvent.
				handled = true;
			}
			else {
				handled = super.handleEvent(event);
			}
			return handled;
		}
}
