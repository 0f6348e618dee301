/*
 * A colorless special ball that always uses the same fixed static, highlight and explode
 * animations and reports isRainbow as true.
 */
package app.balls;

import resources.Res;

/**
 * Colorless special ball.
 */
public class RainbowBall extends Ball {

	private final static int[] ANIMATION_IDS = {
		Res.RAINBOW_STATIC,
		Res.RAINBOW_HIGHLIGHT,
		Res.BALL_EXPLODE_SMALL
	};
	
	
	protected RainbowBall(int slotId) {
		super(slotId);
	}

	
	protected int[] getAnimationIds() {
		return ANIMATION_IDS;
	}
	
	public boolean isSpecial() {
		return true;
	}
	
	public boolean isRainbow() {
		return true;
	}
}
