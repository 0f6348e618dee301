package app.balls;

public class MultiplierBall extends ColoredBall {

	/**
	 * Returned as the score multiplier; every other ball returns 1.
	 */
	private static int MULTIPLIER_VALUE = 3;
	
	/**
	 * Static, highlight and explode animation ids per color, in the order of COLORS.
	 */
	private final static int[][] ANIMATION_IDS = {
		{1069,   	1068, 	1042},
		{1071,   	1070, 	1042}, 
		{1073,   	1072, 	1042} , 
		{1075,   	1074, 	1042} ,
		{1077,   	1076, 	1042} ,
		{1079,   	1078, 	1042} 
	};

	protected MultiplierBall(String color, int slotId) {
		super(color, slotId);
	}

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
	
	public int getScoreMultiplier() {
		return MULTIPLIER_VALUE;
	}

}
