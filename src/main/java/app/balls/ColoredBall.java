package app.balls;

import com.alvazo.j2me.Debug;

public class ColoredBall extends Ball {

	protected ColoredBall(String color, int slotId) {
		super(slotId);
		this.color = color;
		// A second call is needed because the one in the Ball constructor ran before color was set
		// and loaded nothing.
		initAnimations();
	}

	public String getColor() {
		return color;
	}
	
	/**
	 * Keep the three id arrays parallel to COLORS defined in Ball
	 */
	private static int[] staticIds = {
		1039, 	
		1044,
		1046, 
		1048,
		1050,
		1052};

	private static int[] highlightedIds = { 
		1038, 	
		1043, 
		1045, 
		1047, 
		1049, 
		1051};

	private static int[] explodingIds = {
		1042, 
		1042, 
		1042, 
		1042, 
		1042, 
		1042};
	
	protected String color;
	
	/**
	 * Builds the id triple from three parallel arrays indexed by the position of the color in
	 * COLORS. It returns null for a null or unknown color.
	 */
	protected int[] getAnimationIds() {
		int[] result = null;
		if (color != null) {
			for (int i=0; i<COLORS.length; i++) {
				if (COLORS[i].equals(color)) {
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
	 * Reloads all three animations so the new color shows immediately.
	 */
	public void changeColor(String newColor) {
		Debug.trace("Changing color of " + this + " to " + newColor);
		this.color = newColor;
		updateAnimationIds(); // use new color in graphics
	}

}
