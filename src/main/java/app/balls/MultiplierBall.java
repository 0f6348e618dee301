/*
 * A colored special ball that scores with a multiplier of 3 instead of the default 1. It uses
 * color-specific static and highlight animations and the shared small explosion.
 */
package app.balls;

import resources.Res;

public class MultiplierBall extends ColoredBall {

	private static int MULTIPLIER_VALUE = 3;
	
	/**
	 * Static, highlight and explode animation ids per color, in the order of COLORS.
	 */
	private final static int[][] ANIMATION_IDS = {
		{Res.MULTIPLIER_BLUE_STATIC,   	Res.MULTIPLIER_BLUE_HIGHLIGHT, 	Res.BALL_EXPLODE_SMALL},
		{Res.MULTIPLIER_GREEN_STATIC,   	Res.MULTIPLIER_GREEN_HIGHLIGHT, 	Res.BALL_EXPLODE_SMALL}, 
		{Res.MULTIPLIER_PINK_STATIC,   	Res.MULTIPLIER_PINK_HIGHLIGHT, 	Res.BALL_EXPLODE_SMALL} , 
		{Res.MULTIPLIER_RED_STATIC,   	Res.MULTIPLIER_RED_HIGHLIGHT, 	Res.BALL_EXPLODE_SMALL} ,
		{Res.MULTIPLIER_VIOLET_STATIC,   	Res.MULTIPLIER_VIOLET_HIGHLIGHT, 	Res.BALL_EXPLODE_SMALL} ,
		{Res.MULTIPLIER_YELLOW_STATIC,   	Res.MULTIPLIER_YELLOW_HIGHLIGHT, 	Res.BALL_EXPLODE_SMALL} 
	};

	protected MultiplierBall(String color, int slotId) {
		super(color, slotId);
	}

	/**
	 * Returns null before the color is set or for an unknown color, which leaves the animations
	 * unchanged.
	 */
	protected int[] getAnimationIds() {
		int[] result = null;
		if (color != null) {
			for (int i=0; i<COLORS.length; i++) {
				if (color.equals(COLORS[i])) {
					result = ANIMATION_IDS[i];
					break;
				}
			}
		}
		return result;
	}
	
	// override some other methods
	
	public boolean isSpecial() {
		return true;
	}
	
	/**
	 * Overrides Ball's default multiplier of 1.
	 */
	public int getScoreMultiplier() {
		return MULTIPLIER_VALUE;
	}

}
