/*
 * A ball with a color name that selects its static, highlight and explode animations from three
 * tables parallel to COLORS; changing the color reloads those animations.
 */
package app.balls;

import com.alvazo.j2me.Debug;

import resources.Res;

public class ColoredBall extends Ball {

	protected ColoredBall(String color, int slotId) {
		super(slotId);
		this.color = color;
		// Ball's constructor already ran initAnimations while color was still null and got
		// nothing. This second call loads the color's animations.
		initAnimations();
	}

	public String getColor() {
		return color;
	}
	
	/**
	 * Keep the three id arrays parallel to COLORS defined in Ball
	 */
	private static int[] staticIds = {
		Res.BALL_BLUE_STATIC, 	
		Res.BALL_GREEN_STATIC,
		Res.BALL_PINK_STATIC, 
		Res.BALL_RED_STATIC,
		Res.BALL_VIOLET_STATIC,
		Res.BALL_YELLOW_STATIC};

	private static int[] highlightedIds = { 
		Res.BALL_BLUE_HIGHLIGHT, 	
		Res.BALL_GREEN_HIGHLIGHT, 
		Res.BALL_PINK_HIGHLIGHT, 
		Res.BALL_RED_HIGHLIGHT, 
		Res.BALL_VIOLET_HIGHLIGHT, 
		Res.BALL_YELLOW_HIGHLIGHT};

	/**
	 * Every color uses the same small explosion.
	 */
	private static int[] explodingIds = {
		Res.BALL_EXPLODE_SMALL, 
		Res.BALL_EXPLODE_SMALL, 
		Res.BALL_EXPLODE_SMALL, 
		Res.BALL_EXPLODE_SMALL, 
		Res.BALL_EXPLODE_SMALL, 
		Res.BALL_EXPLODE_SMALL};
	
	protected String color;
	
	protected int[] getAnimationIds() {
		int[] result = null;
		if (color != null) {
			for (int i=0; i<COLORS.length; i++) {
				if (COLORS[i].equals(color)) {
					// Builds a fresh array on each call; an unknown color returns null and leaves
					// the previous animations in place.
					result = new int[] { staticIds[i] , highlightedIds[i], explodingIds[i]};
					break;
				}
			}
		}
		return result;
	}

	protected void updateAnimationIds() {
		super.initAnimations();
	}

	public boolean isColored() {
		return true;
	}
		
	public boolean isSpecial() {
		return false;
	}
	
	public String toString() {
		return "<" + getClass().getName() + ":" + color + ":" + slotId + ":" + position 
			+ getTargetPositionToString()
			+ ">";
	}

	/**
	 * Reloads the animations right away, so the next draw shows the new color.
	 */
	public void changeColor(String newColor) {
		Debug.trace("Changing color of " + this + " to " + newColor);
		this.color = newColor;
		updateAnimationIds(); // use new color in graphics
	}

}
