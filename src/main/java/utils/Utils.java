/*
 * Static helpers for degree and radian conversion, wrapping values into ranges, interval and
 * rectangle tests, Vector formatting, random ints and signs. normalizeAngle and normalizeDistance
 * both rely on makeBetween, which shifts a value by whole turns until it lands in a half-open
 * range.
 */
package utils;

import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

public class Utils {

    /** The random generator used by randomInt. */
    private static Random random = new Random();

    static public float degreesToRadians(float angle) {
        return (float) (angle * Math.PI / 180);
    }

    static public float radiansToDegrees(float angle) {
        return (float) (angle / Math.PI * 180);
    }

    /**
     * Elements are joined with commas and no spaces, for example [a,b]; an empty Vector gives [].
     */
    static public String vectorToString(Vector v) {
        StringBuffer strBuf = new StringBuffer();
        strBuf.append("[");
        boolean firstTime = true;
        Enumeration elem = v.elements();
        while (elem.hasMoreElements()) {
            Object object = elem.nextElement();
            if (!firstTime) {
                strBuf.append(",");
            }
            firstTime = false;
            strBuf.append(object.toString());
        }
        strBuf.append("]");
        return strBuf.toString();
    }

    static public float normalizeAngle(float angle) {
        // Wraps into [0,360): -30 becomes 330 and 720 becomes 0.
        float resultAngle = makeBetween(angle, 0, 360, 360);
        assert resultAngle != 360;
        return resultAngle;
    }

    static public float normalizeDistance(float distance) {
        // Wraps into [-180,180): 190 becomes -170, and 180 becomes -180 because the upper bound is
        // excluded.
        return makeBetween(distance, -180, 180, 360);
    }

    /**
     * Uses (a,b] when a < b and [b,a) otherwise, so a == b always gives false.
     */
    static public boolean isBetween(float x, float a, float b) {
        boolean result = true;
        if (a < b) {
            if (!((a < x) && (x <= b))) {
                result = false;
            }
        } else {
            if (!((b <= x) && (x < a))) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Adds difference until the value is at least a, then subtracts it until the value is below b;
     * for example 1000 with 0, 360, 360 becomes 280. Difference must be positive for the loops to
     * end.
     */
    static public float makeBetween(float x, float a, float b, float difference) {

        float result = x;

        while (!( a <= result)) {
            result = result + difference;
        }

        while (!( result < b)){
            result = result - difference;
        }
        return result;
    }

    static public int randomInt (int range) {

        // Range must be positive; the result lies in 0..range-1.
        return random.nextInt(range);
    }

    static public int sign(int x) {
        return (x > 0 ? 1 : (x == 0 ? 0 : -1));
    }

    static public int sign(float x) {
        return (x > 0 ? 1 : (x == 0 ? 0 : -1));
    }

    static public boolean isInRect (int x, int y, int rx, int ry, int rw, int rh) {
        // Both edges are inclusive, so a rectangle of width rw spans rw+1 x values.
        return (rx <= x && x <= (rx + rw) && ry <= y && y <= (ry + rh));
    }

    static public float getFraction(float sub, float total) {
        // A zero total gives 0 instead of infinity or NaN.
        return total != 0 ? sub / total : 0.0f;
    }
}
