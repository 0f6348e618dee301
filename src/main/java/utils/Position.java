/*
 * An immutable whole-pixel point with value equality. Moves and turns return new rounded points,
 * distance measures between two points, and positionRelativeToVector tells which side of a
 * directed line a point lies on.
 */
package utils;

/**
 * Whole-pixel point with y pointing down. Angles are degrees clockwise on screen, 0 being straight
 * up, as in Disk.getAngleInPosition and Directions.ANGLES. Positions are never changed in place.
 */
public class Position {

    public final int x;
    public final int y;

    public Position(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Returns a new position moved by (dx, dy), rounded to whole pixels.
     */
    public Position translate(float dx, float dy) {
        // Math.round on a float rounds halves up: 2.5 becomes 3 and -2.5 becomes -2.
        return new Position(Math.round(x + dx), Math.round(y + dy));
    }

    /**
     * Returns a new position turned about the origin, clockwise on screen, rounded to whole
     * pixels: (0, -160) turned by 90 gives (160, 0), by 180 gives (0, 160).
     */
    public Position rotated(float degrees) {
        // The standard rotation matrix. Rounding moves points off the exact circle: (100, 0)
        // turned by 45 becomes (71, 71), from 70.71.
        double radians = Math.toRadians(degrees);
        double cos = Math.cos(radians);
        double sin = Math.sin(radians);
        // Math.round on a double returns a long, hence the int cast.
        return new Position((int) Math.round(x * cos - y * sin),
                (int) Math.round(x * sin + y * cos));
    }

    static public float distance(Position a, Position b) {
        // The differences are floats before squaring, so large coordinates do not overflow int, as
        // 50000 squared would.
        float dx = b.x - a.x;
        float dy = b.y - a.y;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Cross product of the vector from start to end with the vector from start to this position.
     * Positive when this position lies on the right of the vector as seen on screen, that is when
     * the vector turns clockwise around it; 0 when it lies on the line.
     */
    public float positionRelativeToVector(Position start, Position end) {
        // Example: start (0, 0), end (0, -10) pointing up, and this point (5, 0). 0 * 0 - (-10) *
        // 5 gives 50, which is positive, and (5, 0) does lie to the right.
        return (float) (end.x - start.x) * (y - start.y)
                - (float) (end.y - start.y) * (x - start.x);
    }

    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false.
        if (!(o instanceof Position)) {
            return false;
        }
        Position p = (Position) o;
        return x == p.x && y == p.y;
    }

    public int hashCode() {
        // Equal positions give equal hashes, as equals requires. (1, 0) and (0, 31) both give 31.
        return 31 * x + y;
    }

    public String toString() {
        return "(" + x + "," + y + ")";
    }
}
