/*
 * Drives the in-game heads-up display through one shared instance. A scene is attached with
 * setScene, and its bars and text markers are set up on the first attach only. Score, energy,
 * level progress and game-mode changes are written into that scene's markers and objects, and most
 * setters do nothing while no scene is attached. The level number arrives as a LevelChangedEvent
 * through handleEvent, and a private Timer posts a TimerEvent back here to clear the time-bonus
 * text. setScene asserts that no scene is held, so clearScene must run before another scene is
 * attached.
 */
package app;

import animations.MovableObject;
import animations.Scene;

import app.events.LevelChangedEvent;

import com.alvazo.j2me.Debug;
import com.alvazo.j2me.FontEx;
import com.alvazo.mgame.core.AppObject;
import com.alvazo.mgame.core.Event;
import com.alvazo.mgame.core.Timer;
import com.alvazo.mgame.core.TimerEvent;

import javax.microedition.lcdui.Graphics;

import resources.Res;

public class HudManager extends AppObject {
	/**
	 * How long the time-bonus text stays visible; it is passed to timer.schedule each time a bonus
	 * is shown.
	 */
	private static final int TIME_BONUS_TIME = 1000;
	/**
	 * Set after the first attach, so initScene runs once per instance even when clearScene and
	 * setScene attach scenes again.
	 */
	private boolean sceneInitialized;
	/**
	 * Last fraction given to setLevelProgressFraction; the grow effect plays only when a new value
	 * differs from it.
	 */
	private float previousLevelFraction;
	private static HudManager instance;

	private HudManager() {
		// Subscribing makes this object receive its own timer's TimerEvent, which handleEvent
		// turns into hideTimeBonus.
		timer.subscribe(this);
	}
	
	public static HudManager getInstance() {
		if (instance == null) {
			instance = new HudManager();
		}
		return instance;
	}

	/**
	 * The next getInstance builds a fresh object with a new timer and sceneInitialized false, so
	 * initScene runs again on the next setScene.
	 */
	public static void shutdown() {
		instance = null;
	}


	public void setScene(Scene scene) {
		assert this.scene == null : "HudManager already has scene!";
		this.scene = scene;
		if (!sceneInitialized){
			initScene();
			sceneInitialized = true;
		}
	}
	
	private void initScene() {
		assert sceneInitialized == false;
		

		// The _02 objects are the ones whose clipping fraction the setters change; the level bar
		// objects are created from the life bar objects.
		scene.addMovableObjectToMarker("life_progress_01", "life_progress");
		scene.addMovableObjectToMarker("life_progress_02", "life_progress"); 
		scene.addNewMovableObjectToMarker("life_progress_01", "level_progress_01", "level_progress");
		scene.addNewMovableObjectToMarker("life_progress_02", "level_progress_02", "level_progress");
		scene.addNewMovableObjectToMarker("level_bar", "life_bar", "life_bar");
		
		// The two _02 bars clip in opposite directions.
		scene.getMovableObject("life_progress_02").setClippingType(MovableObject.CLIP_RIGHT_TO_LEFT);
		scene.getMovableObject("level_progress_02").setClippingType(MovableObject.CLIP_LEFT_TO_RIGHT);
		
		scene.setTopMarker("life_progress");
		
		FontEx scoreFont = AppResourceManager.getInstance().getFont(Res.INGAME_FONT);
		FontEx levelFont = AppResourceManager.getInstance().getFont(Res.FONT_LEVEL_NUMBERS);
		
		// Text markers get their fonts here, before any setText call reaches them.
		scene.getMarker("figures").prepareToDisplayText(scoreFont, 3);
		scene.getMarker("level_number").prepareToDisplayText(levelFont, 3);
		scene.getMarker("seconds").prepareToDisplayText(scoreFont, 3);
		
	}
	

	public Scene getScene() {
		return scene;
	}
	
	public void setScore(int score) {
		if (scene != null) {
			Debug.trace("HudManager:setScore "+score);
			scene.getMarker("figures").setText(MenuController.getScoreText(score));
		}
	}

	public void clearScene() {
		// A bonus still shown is hidden now, as its timer would find no scene.
		if (timer.isScheduled()) {
			timer.cancel();
			hideTimeBonus();
		}
		scene = null;
	}
	private void setLevel(int level) {
		if (scene != null) {
			scene.getMarker("level_number").setText(Integer.toString(level));
			setLevelDependentOffsets(level);
		}
	}
	/**
	 * Level 9 leaves all six offsets at 0. Level 10 shifts level_number and figures by 11, and
	 * level, clip_02, level_bar and level_progress by 22.
	 */
	private void setLevelDependentOffsets(int level){
		int offset = 11;
		int noOffset = 0;
		boolean singleDigit = level < 10;
		
		scene.setMarkerOffsetX("level_number", singleDigit ? noOffset: offset);
		scene.setMarkerOffsetX("figures", singleDigit ? noOffset: offset);

		scene.setMarkerOffsetX("level", singleDigit ? noOffset:2*offset);
		scene.setMarkerOffsetX("clip_02", singleDigit ? noOffset:2*offset);
		scene.setMarkerOffsetX("level_bar", singleDigit ? noOffset:2*offset);
		// The negated test gives the same result as the lines above: 22 for two or more digits,
		// otherwise 0.
		scene.setMarkerOffsetX("level_progress", !singleDigit ? 2*offset:noOffset);
	}
	
	
	public void setEnergyFraction(float fraction) {
		if (scene != null) {
			scene.getMovableObject("life_progress_02").setClippingFraction(fraction);
		}
	}
	
	public void setLevelProgressFraction(float fraction)  {
		if (scene != null){
			scene.getMovableObject("level_progress_02").setClippingFraction(fraction);
			// Setting the same fraction repeatedly, as reset does with 0, does not replay the grow
			// effect.
			if (fraction != previousLevelFraction){
				scene.playAnimationAtObjectFraction("bar_effect_grow", "level_bar", fraction);
			}
			previousLevelFraction = fraction;
		}
	}
	
	public void draw(Graphics g) {
		if (scene != null){
			scene.draw(g);
		}
	}
	
	public void update(float dt){
		if (scene != null){
			scene.update(dt);
		}
	}
	

	@Override
	public boolean handleEvent(Event ev) {
		// Only level changes are reported as handled; timer events return false.
		boolean eventHandled = false;
		if (ev instanceof LevelChangedEvent) {
			LevelChangedEvent e = (LevelChangedEvent)ev;
			Debug.trace("HudManager: level changed event: " + e.getNewLevel());
			setLevel(e.getNewLevel());
			eventHandled = true;
			
		}else if (ev instanceof TimerEvent){
			TimerEvent e = (TimerEvent)ev;
			assert e.getTimer() == timer;
			hideTimeBonus();
		}
		return eventHandled;
	}
	
	/**
	 * Null means no HUD is shown. setScene and clearScene are the only methods that write this
	 * field.
	 */
	private Scene scene = null;
	private Timer timer = new Timer();

	/**
	 * Resets all status bars and the score.
	 */
	public void reset(){
		// The progress call also stores 0 as the previous fraction, so the next nonzero value
		// plays the grow effect.
		setEnergyFraction(0);
		setLevelProgressFraction(0);
		setScore(0);
	}

	public void energyCrossedThreshold(int how) {
		if (scene != null){
			// Dropping to low energy plays the heart and life effects in a loop, and rising back
			// stops them. Any other value does nothing.
			if (how == EnergyManager.HIGH_TO_LOW){
				scene.playAnimationAtMarker("heart_effect_end", "heart", true);
				scene.playAnimationAtMarker("life_effect_end", "life_progress", true);
			}else if (how == EnergyManager.LOW_TO_HIGH){
				scene.stopAnimation("life_effect_end");
				scene.stopAnimation("heart_effect_end");
			}
		}
	}

	public void setGameMode(int gameMode) {
		assert scene != null;
		Debug.trace("HudManager.setGameMode " + gameMode);
		if (gameMode == GameController.MODE_CAREER){
			scene.show("level_bar");
			scene.show("level_progress");
			scene.setMarkerOffsetY("level", 0);
		}else if (gameMode == GameController.MODE_ENDLESS){
			// In endless mode the level bar and its progress are hidden, and the level text marker
			// moves by -17 on y.
			int textOffset = -17;
			scene.hide("level_bar");
			scene.hide("level_progress");
			scene.setMarkerOffsetY("level", textOffset);
		}else{
			assert false;
		}
		// The low-energy effects are stopped on every mode change, so they do not carry over from
		// a previous game.
		scene.stopAnimation("life_effect_end");
		scene.stopAnimation("heart_effect_end");
	}

	public void showTimeBonus(int seconds) {
		// For 5 seconds this gives "+5sec".
		String text = "+" + seconds + "sec";
		scene.getMarker("seconds").setText(text);
		// Cancelling and rescheduling restarts the period, so a second bonus keeps the text
		// visible for a full TIME_BONUS_TIME from now.
		if (timer.isScheduled()) timer.cancel();
		timer.schedule(TIME_BONUS_TIME);
	}
	
	/**
	 * Requires an attached scene; clearScene calls this before it drops the scene.
	 */
	private void hideTimeBonus() {
		scene.getMarker("seconds").setText("");
	}

}
