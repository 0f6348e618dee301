/*
 * A colored special ball whose static and highlight animations depend on its color, while all
 * colors share one explode animation. getAnimationIds picks the ANIMATION_IDS row at the color's
 * index in COLORS.
 */
package app.balls;

import resources.Res;

public class BombBall extends ColoredBall {
	
	// static, highlight and explode animation ids per color:
	// explode: same for all colors
	private final static int[][] ANIMATION_IDS = {
		{Res.BOMB_BLUE_STATIC, Res.BOMB_BLUE_HIGHLIGHT, Res.BOMB_EXPLODE},
		{Res.BOMB_GREEN_STATIC, Res.BOMB_GREEN_HIGHLIGHT, Res.BOMB_EXPLODE},
		{Res.BOMB_PINK_STATIC, Res.BOMB_PINK_HIGHLIGHT, Res.BOMB_EXPLODE},
		{Res.BOMB_RED_STATIC, Res.BOMB_RED_HIGHLIGHT, Res.BOMB_EXPLODE},
		{Res.BOMB_VIOLET_STATIC, Res.BOMB_VIOLET_HIGHLIGHT, Res.BOMB_EXPLODE},
		{Res.BOMB_YELLOW_STATIC, Res.BOMB_YELLOW_HIGHLIGHT, Res.BOMB_EXPLODE}
	};	
	/**
	 * Returns null while color is still unset during Ball's constructor, or for an unknown color;
	 * initAnimations then keeps the earlier animations.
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

	protected BombBall(String color, int slotId) {
		super(color, slotId);
	}
	
	public boolean isBomb() {
		return true;
	}
	
	public boolean isSpecial() {
		return true;
	}

	public String toString() {
		return "<BombBall:" + color+ ":" + slotId + ":" + position + ">";
	}
	
}
