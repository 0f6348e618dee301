/*
 * Shows a loading animation on the shared menu scene, then cycles five star images on a 200 ms
 * timer. The constructor starts the "loading_game" level and hides all stars. When the scene
 * reports its animation finished, the view stops listening to the scene and starts the repeating
 * timer. Each tick shows one more star, and the tick after the fifth hides them all again; stop
 * kills that timer.
 */
package ui;

import animations.AnimationFinishedEvent;
import animations.Scene;

import app.AppResourceManager;

import com.alvazo.mgame.core.Event;
import com.alvazo.mgame.core.Timer;
import com.alvazo.mgame.core.TimerEvent;

import javax.microedition.lcdui.Graphics;

public class LoadingView extends ScreenView {
	private static final int ANIMATION_STEPS = 5;
	private static final int LEVELS_COUNT = 7;
	
	private Scene loadingScene = AppResourceManager.getInstance().getScene(AppResourceManager.SCENE_MENU);
	private int currentAnimationStep;
	private Timer animationTimer;
	
	public LoadingView() {
		loadingScene.setLevel("loading_game");
		loadingScene.animate();
		loadingScene.subscribe(this);
		
		// Starting past the last step makes the first nextAnimationStep wrap to 0 and hide every
		// star.
		currentAnimationStep = ANIMATION_STEPS + 1;
		nextAnimationStep();
	}

	/**
	 * Of the seven level marks, only the one for levelId is shown: its "l" variant if wasNew, its
	 * plain one otherwise. The ids are 0-based, so levelId 2 shows "3_static" or "3l_static".
	 */
	public void setLevel(int levelId, boolean wasNew) {
		for (int i = 0; i < LEVELS_COUNT; i++) {
			if (levelId != i) {
				hideItem(Integer.toString(i + 1), true);
				hideItem(Integer.toString(i + 1) + "l", true);
			} else {
				if (wasNew) {
					hideItem(Integer.toString(i + 1) + "l", false);
					hideItem(Integer.toString(i + 1), true);
				} else {
					hideItem(Integer.toString(i + 1) + "l", true);
					hideItem(Integer.toString(i + 1), false);
				}
			}
		}
		if (wasNew) {
			loadingScene.hide("level");
		}
	}
	
	@Override
	public void draw(Graphics g) {
		super.draw(g);
		
		loadingScene.draw(g);
	}
	
	public void stop()
	{
		if (animationTimer != null) {
			animationTimer.unsubscribe(this);
			animationTimer.kill();
			animationTimer = null;
		}
	}

	@Override
	public boolean handleEvent(Event e)
	{
		if (e instanceof TimerEvent) {
			nextAnimationStep();
		}
		else if (e instanceof AnimationFinishedEvent) {
			animationTimer = new Timer();
			animationTimer.subscribe(this);
			animationTimer.schedule(200, true);

			loadingScene.unsubscribe(this);
		}
		
		return false;
	}
	
	private void nextAnimationStep()
	{
		// Steps 1 to 5 show star1 to star5 one at a time; the next call passes 5, resets to 0 and
		// hides all five.
		currentAnimationStep++;
		
		if (currentAnimationStep > ANIMATION_STEPS) {
			currentAnimationStep = 0;
			for (int i=1; i<=ANIMATION_STEPS; i++) {
				switchStar(i, false);
			}
		} else {
			switchStar(currentAnimationStep, true);
		}
	}
	
	private void switchStar(int step, boolean enabled)
	{
		String starName = "star" + step;
		
		if (!enabled) {
			loadingScene.hide(starName);
		}
		else {
			loadingScene.show(starName);
		}
	}

	
	public void hideItem(String buttonName, boolean hide)
	{
		if (hide) {
			loadingScene.hide(getNormalStateName(buttonName));
		} else {
			loadingScene.show(getNormalStateName(buttonName));
		}
	}
	


	private String getNormalStateName(String buttonName)
	{
		return buttonName + "_static";
	}

}
