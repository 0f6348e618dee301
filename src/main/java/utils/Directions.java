/*
 * Maps six fixed directions, spaced 60 degrees apart, to their indices in ANGLES and back. An
 * angle counts as fixed only when it is a whole number equal to a table entry. getIndexOfAngle
 * returns -1 for any other angle, and indexToAngle turns that -1 into 0.
 */
package utils;

public class Directions {
    public static int[] ANGLES = new int[] {
            60,
            120,
            180,
            240,
            300,
            0
    };

    public static int NUMBER = ANGLES.length;  // Number of fixed directions

    static public int indexToAngle (int index) {
        // An index of -1 gives 0, matching the not-found result of getIndexOfAngle; any other
        // index outside 0..5 throws.
        return index == -1 ? 0 : ANGLES[index];
    }

    static public boolean isFixedAngle(float direction) {
        boolean result = false;
        // A value with a fractional part, such as 60.5, is never treated as fixed.
        if (Math.floor(direction) == direction) {
            int angle = (int) Math.floor(direction);

            for (int i = 0; i < ANGLES.length; i++) {
                if (angle == ANGLES[i]) {
                    return true;
                }
            }
            return result;
        } else {
            return result;
        }
    }

    static public int getIndexOfAngle(float direction) {
        if (Math.floor(direction) == direction) {
            int angle = (int) Math.floor(direction);

            for (int i = 0; i < ANGLES.length; i++) {
                if (angle == ANGLES[i]) {
                    return i;
                }
            }
            return -1;
        } else {
            return -1;
        }
    }
}
