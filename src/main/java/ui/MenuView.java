/*
 * Drives the menu screens on the shared menu scene and turns taps on its labelled bounding boxes
 * into MenuEvents. Switching screens plays the old screen backwards, then sets the new scene
 * level, plays it forwards and posts a ScreenCreatedEvent. hideScreenAndReport plays backwards and
 * ends in a ScreenHiddenEvent instead. The state field tells which of these an
 * AnimationFinishedEvent closes. A press shows an item's "_active" image; a release on the same
 * item starts a 200 ms timer, whose event un-highlights and reports the item.
 */
package ui;

import android.os.Handler;

import animations.AnimationFinishedEvent;
import animations.Scene;

import app.AppResourceManager;
import app.Config;
import app.LevelManager;
import app.Sounds;
import app.SpinitApp;
import app.events.MenuEvent;

import com.lorvenor.spinzizzle.SpinzizzleActivity;
import com.alvazo.j2me.Debug;
import com.alvazo.mgame.core.Event;
import com.alvazo.mgame.core.PointerEvent;
import com.alvazo.mgame.core.Timer;
import com.alvazo.mgame.core.TimerEvent;
import com.alvazo.mgame.storage.DataStorage;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class MenuView extends ScreenView
{
	public static final String SCREEN_INFO = "info_menu_scene";
	public static final String SCREEN_BUY_FULL_VERSION = "buy_me_scene";
	public static final String SCREEN_MAIN_MENU_PAID = "main_menu_scene";
	public static final String SCREEN_MAIN_MENU_FREE = "main_menu_scene_free";
	/**
	 * Not final, and chosen at class load from Config.freeVersion, so the free build opens the
	 * "_free" main menu scene.
	 */
	public static String SCREEN_MAIN_MENU = Config.freeVersion ? SCREEN_MAIN_MENU_FREE : SCREEN_MAIN_MENU_PAID;
	public static final String SCREEN_ACTION = "action_menu_scene";
	public static final String SCREEN_ABOUT = "about_scene";
	public static final String SCREEN_TUTORIAL = "tutorial_scene";
	public static final String SCREEN_COMPLETED = "completed_scene";
	public static final String SCREEN_STORY = "story_menu_scene";
	public static final String SCREEN_TIME_IS_UP = "time_is_up_scene";
	public static final String SCREEN_CONGRATULATIONS = "congrats_scene";
	public static final String SCREEN_CONTINUE = "continue_scene";
	public static final String SCREEN_PAUSE_MENU = "paused_menu_scene";
	
	private static final int STATE_ANIMATING_BACKWARDS = 0;
	private static final int STATE_ANIMATING = 1;
	private static final int STATE_HIDING_SCREEN = 2;
	/** Hidden and reported; the shared scene's later animations (a LoadingView's) report nothing. */
	private static final int STATE_HIDDEN = 3;

	private Scene menuScene = AppResourceManager.getInstance().getScene(AppResourceManager.SCENE_MENU);

	/**
	 * One-shot delay between releasing a button and reporting it; its event data holds the
	 * released label.
	 */
	private Timer buttonTimer;	
	private Vector textObjects = new Vector();
	/**
	 * Label of the pressed button whose "_active" image is shown, or null when none is held.
	 */
	private String currentActiveItem;
	private int state;
	/**
	 * Action given to hideScreenAndReport, echoed in the ScreenHiddenEvent once the backwards
	 * animation ends.
	 */
	private int actionToReport;
	private String currentScreenId;
	private static boolean alreadyDrawn = false;
	
	public String getCurrentScreenId()
	{
		return currentScreenId;
	}

	public MenuView()
	{
		menuScene.subscribe(this);

		buttonTimer = new Timer();
		buttonTimer.subscribe(this);
	}
	
	/**
	 * Restores the saved level from three ints: an ignored mode, the level pack, then the level
	 * id. If the data holds fewer than 12 bytes, the IOException is printed and LevelManager is
	 * not touched.
	 */
	private void loadGameData(byte[] data) {
		DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
		
		int mode,levelId,levelPack;
		try {
			// the stored mode is skipped; the game is always restored in mode 0
			stream.readInt();
			mode = 0;
			levelPack = stream.readInt();
			levelId = stream.readInt();
			LevelManager.getInstance().initWithModeAndPack(mode, levelPack);
			LevelManager.getInstance().setCurrentLevel(levelId);
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	private void showPurchasePopup()
	{
		// The dialog is posted to the activity's handler, so it runs on that handler's thread and
		// not inside this event handling.
		Handler mainHandler = SpinzizzleActivity.getHandler();
		mainHandler.post(new Runnable() {
			
			@Override
			public void run() { 
				SpinitApp.getInstance().showGooglePurchaseDialog();
				
			}
		});

	}
	
	protected boolean handlePointerEvent(PointerEvent e) {
		
		// Only the first finger counts, and taps are ignored while the scene animates. Returning
		// false leaves the event unhandled.
		if (e.getFingerId() != 0 || menuScene.isAnimating()) {
			return false;
		}
		
		if (e.getType() == PointerEvent.PRESSED) {
			String tappedItemLabel = menuScene.getBoundingBoxLabelAtScreenPosition(e.getX(), e.getY());
			
			if (tappedItemLabel != null) {
				
				// Continue needs a current level: if getHumanLevel throws, the "GameSave" record
				// is loaded first. Level 7 is then gated on getTapjoyPointSpent, like item "3"
				// below. When that is false, the purchase dialog is posted and the preference is
				// read again at once.
				if(tappedItemLabel.equals("continue") || tappedItemLabel.equals("tap_to_continue") )
				{
					try
					{
						LevelManager.getInstance().getHumanLevel();
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
						byte []buff = DataStorage.getInstance().load("GameSave");
						if(buff != null)
							loadGameData(buff);
						
					}
					
					if(LevelManager.getInstance().getHumanLevel() == 7)
					{
						
						if(SpinitApp.getInstance().getPrefs().getTapjoyPointSpent() )
						{	
							setActiveItem(tappedItemLabel);
							Sounds.getInstance().playSound(21);
						}
						else
						{
							showPurchasePopup();
							if(SpinitApp.getInstance().getPrefs().getTapjoyPointSpent() )
							{	
								setActiveItem(tappedItemLabel);
								Sounds.getInstance().playSound(21);
							}
						}
					}
					else
					{
						setActiveItem(tappedItemLabel);
						Sounds.getInstance().playSound(21);
					}
				}
				else
				if(tappedItemLabel.equals("3"))
				{
					if(SpinitApp.getInstance().getPrefs().getTapjoyPointSpent() )
					{						
						setActiveItem(tappedItemLabel);
						Sounds.getInstance().playSound(21);
					}
					else
					{
						showPurchasePopup();
						if(SpinitApp.getInstance().getPrefs().getTapjoyPointSpent() )
						{	
							setActiveItem(tappedItemLabel);
							Sounds.getInstance().playSound(21);
						}						
					}
				}
				else
				{
					setActiveItem(tappedItemLabel);
					Sounds.getInstance().playSound(21);
				}
			}
		}
		else if (e.getType() == PointerEvent.RELEASED) {
			
			String tappedItemLabel = menuScene.getBoundingBoxLabelAtScreenPosition(e.getX(), e.getY());
			// A release counts as a click only over the item that was pressed. The isScheduled
			// check keeps a second release from restarting the timer.
			if (currentActiveItem != null) {
				if (currentActiveItem.equals(tappedItemLabel)) {
					if (!buttonTimer.isScheduled()) {
						buttonTimer.getEvent().setData(currentActiveItem);
						buttonTimer.schedule(200);
					}
				}
				else {
					releaseActiveItem();
				}					
				
			}
		}
		else if (e.getType() == PointerEvent.DRAGGED) {
			String tappedItemLabel = menuScene.getBoundingBoxLabelAtScreenPosition(e.getX(), e.getY());
			if (currentActiveItem != null) {
				if (!currentActiveItem.equals(tappedItemLabel)) {
					releaseActiveItem();
				}
			}
		}
		
		// Every first-finger event outside an animation is consumed, even one that hits no item.
		return true;
	}

	private void releaseActiveItem()
	{
		menuScene.hide(getActiveStateName(currentActiveItem));	
		currentActiveItem = null;
	}

	/**
	 * Hides an item's highlight without clearing currentActiveItem, for a timer event whose item
	 * is no longer the active one.
	 */
	private void releaseItem(String itemName)
	{
		menuScene.hide(getActiveStateName(itemName));	
	}
	
	public boolean handleEvent(Event e)
	{
		if (super.handleEvent(e)) {
			return true;
		}
		
		if (e instanceof TimerEvent) {
			// The data is the label stored at release. The highlight is removed before the
			// MenuEvent is posted, tagged with the screen the click came from.
			String item = ((String)e.getData());

			if (item.equals(currentActiveItem)) {
				releaseActiveItem();
			}
			else {
				releaseItem(item);
			}
			postEvent(new MenuEvent(item, currentScreenId));
		}
		else if (e instanceof AnimationFinishedEvent) {
			if (state == STATE_ANIMATING_BACKWARDS) {
				Debug.trace("MenuView: backwards animation finished.");
				onReadyToStartScreen();
			}
			else if (state == STATE_ANIMATING) {
				Debug.trace("MenuView: forwards animation finished, telling MenuController. ");
				// The finished event is reposted unchanged, so listeners learn the screen is fully
				// shown.
				postEvent(e);
			}
			else if (state == STATE_HIDING_SCREEN) {
				Debug.trace("MenuView: hiding screen finished, " + currentScreenId);
				postEvent(new ScreenHiddenEvent(actionToReport, currentScreenId));
				state = STATE_HIDDEN;
			}
		}
		
		return false;
	}
	
	private void setActiveItem(String item)
	{
		menuScene.show(getActiveStateName(item));
		currentActiveItem = item;
	}
	
	/**
	 * Clears the previous screen's texts at once. With first set, the new screen starts now;
	 * otherwise the old one plays backwards and onReadyToStartScreen runs when that finishes.
	 */
	public void setCurrentScreen(String id, boolean first)
	{
		textObjects.removeAllElements();
		currentScreenId = id;
		
		if (first) {
			onReadyToStartScreen();
		}
		else {
			state = STATE_ANIMATING_BACKWARDS;
			menuScene.animateBackwards();
		}
	}
	
	private int getTimeScaleForScreen(String screenId)
	{
		if (screenId.equals(MenuView.SCREEN_TIME_IS_UP) || screenId.equals(MenuView.SCREEN_COMPLETED)) {
			return 2;
		}
		return 1;
	}

	/**
	 * Hides every item's "_active" image so no highlight carries over. It cancels a pending button
	 * timer so a click from the previous screen is not reported against the new one.
	 */
	private void onReadyToStartScreen()
	{
		state = STATE_ANIMATING;
		menuScene.setLevel(currentScreenId);
		menuScene.animate(getTimeScaleForScreen(currentScreenId));
		
		String[] items = menuScene.getBoundingBoxLabelsForLevel();
		for (int i = 0; i < items.length; i++)
		{
			menuScene.hide(getActiveStateName(items[i]));				
		}

		if (buttonTimer.isScheduled())
		{
			buttonTimer.cancel();
		}
		
		postEvent(new ScreenCreatedEvent(currentScreenId));
	}
	
	public void addTextObject(TextObject object)
	{
		textObjects.addElement(object);
	}

	public void draw(Graphics g)
	{
		if (!alreadyDrawn)
		{
			alreadyDrawn = true;
		}
		
		super.draw(g);
		menuScene.draw(g);
		
		// Texts are drawn over the scene except while a screen plays backwards.
		if (state != STATE_HIDING_SCREEN && state != STATE_ANIMATING_BACKWARDS) {
			for (int i = 0; i < textObjects.size(); i++) {
				TextObject obj = (TextObject)textObjects.elementAt(i);
				obj.draw(g);
			}
		}
	}
	
	public void update(int deltaTime)
	{
		// Converts milliseconds to seconds for the scene; for example, 40 ms becomes 0.04.
		final float dt = deltaTime / 1000.0f;
		
		menuScene.update(dt);
	}
	
	public void hideItemRaw(String buttonName, boolean hide)
	{
		if (hide) {
			menuScene.hide(buttonName);
		} else {
			menuScene.show(buttonName);
		}
	}
	
	
	/**
	 * Hiding removes both images and disables the bounding box so the item cannot be tapped.
	 * Showing restores only the "_static" image, leaving "_active" to appear on press.
	 */
	public void hideItem(String buttonName, boolean hide)
	{
		if (hide) {
			menuScene.hide(getNormalStateName(buttonName));
			menuScene.hide(getActiveStateName(buttonName));
			menuScene.enableBoundingBox(buttonName, false);
		} else {
			menuScene.show(getNormalStateName(buttonName));
			menuScene.enableBoundingBox(buttonName, true);
		}
	}

	private String getNormalStateName(String buttonName)
	{
		return buttonName + "_static";
	}

	private String getActiveStateName(String buttonName)
	{
		return buttonName + "_active";
	}

	public void hideScreenAndReport(int action)
	{
		textObjects.removeAllElements();
		state = STATE_HIDING_SCREEN;
		actionToReport = action;
		menuScene.animateBackwards();
	}
}
