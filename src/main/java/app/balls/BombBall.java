package app.balls;

/**
 * Rows follow COLORS order. All colors share one explode animation.
 */
public class BombBall extends ColoredBall {
	
	// static, highlight and explode animation ids per color:
	// explode: same for all colors
	private final static int[][] ANIMATION_IDS = {
		{1054, 1053, 1055},
		{1057, 1056, 1055},
		{1059, 1058, 1055},
		{1061, 1060, 1055},
		{1063, 1062, 1055},
		{1065, 1064, 1055}
	};	
	protected int[] getAnimationIds() {
		int[] result = null;
		// color is still null while the Ball constructor runs, so no ids are returned then.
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
