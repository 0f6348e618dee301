/*
 * Drives the loading screen by requesting resource packs in sequence: COMMON, then MENU, then
 * GAME, each started when the pack-loaded event for the previous one arrives. After the last pack
 * it may show an ad, stops listening, removes the loading view and opens the main menu.
 */
package app;

import com.alvazo.j2me.Debug;
import com.alvazo.mgame.core.AppObject;
import com.alvazo.mgame.core.Event;
import com.alvazo.mgame.res.ResLoadedEvent;

import resources.ResPacks;

import ui.StartupView;

public class StartupController extends AppObject {

	private static final int STATE_LOADING_COMMON = 0;
	private static final int STATE_LOADING_MENU = 1;
	private static final int STATE_LOADING_GAME = 2;

	/**
	 * start sets this to STATE_LOADING_COMMON before any event arrives, so this initial value is
	 * always replaced.
	 */
	private int state = STATE_LOADING_MENU;

	private StartupView view;
	
	public StartupController() {
		
	}
	
	
	public void start() {
		view = new StartupView();
		
		SpinitApp.getInstance().setScreenView(view);
		
		AppResourceManager.getInstance().loadPack(ResPacks.COMMON, false);
		state = STATE_LOADING_COMMON;
		view.startupState = state;
		AppResourceManager.getInstance().subscribe(this);
	}

	public boolean handleEvent(Event event) {
		// The view receives the state before the transition below, so it shows the stage whose
		// pack has just finished.
		view.startupState = state;
		if (event instanceof ResLoadedEvent) {
			ResLoadedEvent evt = (ResLoadedEvent) event;
			if (evt.isPackLoaded()) {
				Debug.trace("StartupController: ResLoadedEvent; state "+state);
				if (state == STATE_LOADING_COMMON) {
					AppResourceManager.getInstance().loadPack(ResPacks.MENU, false);
					state = STATE_LOADING_MENU;
				}
				else if (state == STATE_LOADING_MENU) {
					AppResourceManager.getInstance().loadPack(ResPacks.GAME, false);
					state = STATE_LOADING_GAME;
					try {
						// Blocks the thread that handles this event for 1.5 seconds after the game
						// pack is requested.
						Thread.sleep(1500);
					} catch (Exception e) {
					
					}
				}
				else if (state == STATE_LOADING_GAME) {
					// The ad is shown only while the stored tapjoy flag is false.
					if(!SpinitApp.getInstance().getPrefs().getTapjoyPointSpent())
						SpinitApp.getInstance().showAd();
					AppResourceManager.getInstance().unsubscribe(this);
					view.kill();
					SpinitApp.getInstance().startMenuController();
				}
			}
		}
		return false;
	}
	
}
