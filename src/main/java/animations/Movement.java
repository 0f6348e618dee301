package animations;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A movement defines how an object moves in an animation. A movement must
 * have a label to define which object it's moving.
 * A movement must also have a kind, which provides the basic type of movement
 * and the coordinates required for the movement. Different kinds have different
 * required coordinates.
 * A movement must also define the starting and total time for it, so that it
 * can be started at the correct time.
 */
public class Movement {
  /** A static element, does not move; only requires an (X, Y) of the static element */
  static public final int KIND_STATIC = 0;
  /** Kind of movement for a straight line; requires (X, Y) of the start and end points, in that order */
  static public final int KIND_LINEAR = 1;
  /** Kind of movement for a circular path; requires (X, Y) of the center, start and end of the arc */
  static public final int KIND_ROTATE = 2;

  /** Kind of movement that effects a linear movement while rotating the object; required coordinates are the coordinates for a linear movement followed by the coordinates for a rotate movement */
  static public final int KIND_BOTH = 3;
  /**
   * Must equal the length of KIND_TO_SIZE.
   */
  static private final int TOTAL_KINDS = 4;

  /**
   * Indexed by the KIND_ constants, so entries must stay in their numeric order.
   */
  static private final int[] KIND_TO_SIZE = {
    2, // a static element is defined by its X and Y coordinates
    4, // a linear element is defined by the start X and Y and end X and Y
    6, // a rotate element is defined by the center (CX, CY) and the extremes (X1, Y1) and (X2, Y2)
    8 // a both linear and rotate movement is defined by the linear and rotate coordinates concatenated
  };

  /**
   * The label defining the object that moves.
   */
  private final String label;

  /**
   * The kind of movement to perform.
   * It has the values {@link #KIND_STATIC}, {@link #KIND_LINEAR}, {@link #KIND_ROTATE} and {@link #KIND_BOTH}.
   */
  private final int kind;

  /**
   * The coordinates for the movement.
   */
  private final int[] coordinates;
  private float distance;
  private float rotationAngle;

  /**
   * The label for the level at which the movable object should be visible.
   */
  private final String level; // filter

  /**
   * The total time, in milliseconds, for the movement.
   */
  private final int time;

  /**
   * The time delay, in milliseconds, before starting the movement.
   */
  private final int delay;

  /**
   * The type of easing function to be applied during the animation.
   * By default, it's linear.
   *
   * @see animations.Easing
   *
   */
  private final int easing;

  /**
   * Creates a new movement with the given attributes.
   *
   * @param label the label defining the object that moves (among other objects) in the animation
   * @param kind the kind of movement to perform
   * @param coordinates the coordinates to modify the object's position
   * @param level the label for the level at which the movable object should be visible
   */
  public Movement(String label, int kind, int[] coordinates, String level) {
    this.label = label;
    this.kind = kind;
    // Without assertions, a kind outside 0..3 still fails on the array index.
    assert coordinates.length == KIND_TO_SIZE[kind] : "Invalid number of coordinates for kind " + kind + " : " + coordinates.length;
    this.coordinates = coordinates;
    this.level = level;
    // A 1 ms duration makes the movement reach its end almost at once and keeps time nonzero.
    this.time = 1;
    this.easing = Easing.LINEAR;
    this.delay = 0;
    maybeCalculateMovementDistance();
    maybeCalculateRotationAngle();
  }

  /**
   * Creates a movement from a binary file definition.
   *
   * @param in
   * @throws IOException
   */
  public Movement(DataInputStream in) throws IOException {
    // The read order must match the file: label, kind, KIND_TO_SIZE[kind] coordinates, level,
    // time, delay, then easing.
    label = in.readUTF();
    kind = in.readInt();
    assert kind >= 0 && kind < TOTAL_KINDS : "Invalid kind: " + kind;

    // An out-of-range kind throws here when assertions are disabled.
    int size = KIND_TO_SIZE[kind];
    coordinates = new int[size];
    for (int i = 0; i < size; i++) {
      coordinates[i] = in.readInt();
    }

    level = in.readUTF();
    time = in.readInt();
    delay = in.readInt();
    easing = in.readInt();

    maybeCalculateMovementDistance();
    maybeCalculateRotationAngle();
  }

  /**
   * If the move kind is linear, then calculates its euclidean distance using the coordinates.
   * Otherwise ignores the call.
   */
  private void maybeCalculateMovementDistance() {
    if (kind == KIND_LINEAR || kind == KIND_BOTH) {
      distance = this.getDistance(coordinates[0], coordinates[1], coordinates[2], coordinates[3]);
    }
  }

  private float getDistance(int x1, int y1, int x2, int y2) {
    int dx = x2 - x1;
    int dy = y2 - y1;
    return (float) Math.sqrt((float) (dx * dx + dy * dy));
  }

  /**
   * If the move kind is circular, then calculates its initial and final angle using the
   * coordinates received in the constructor. The initial angle is always 0 and the rest of the
   * angles are clockwise.
   * Otherwise ignores the call.
   */
  private void maybeCalculateRotationAngle() {
    // In KIND_BOTH the rotation center is coordinates[0] and [1], which is also the start of the
    // line.
    if (kind == Movement.KIND_ROTATE || kind == Movement.KIND_BOTH) {
      float xCenter, yCenter, xStart, yStart, xFinish, yFinish;
      if (kind == KIND_ROTATE) {
        xCenter = coordinates[0];
        yCenter = coordinates[1];
        xStart = coordinates[2];
        yStart = coordinates[3];
        xFinish = coordinates[4];
        yFinish = coordinates[5];
        rotationAngle = angleDifference(
                angle(coordinates[0], coordinates[1], coordinates[2], coordinates[3]),
                angle(coordinates[0], coordinates[1], coordinates[4], coordinates[5])
                );
      } else { // движение типа BOTH
        xCenter = coordinates[0];
        yCenter = coordinates[1];
        xStart = coordinates[4];
        yStart = coordinates[5];
        xFinish = coordinates[6];
        yFinish = coordinates[7];
        rotationAngle = angleDifference(
                angle(coordinates[0], coordinates[1], coordinates[4], coordinates[5]),
                angle(coordinates[0], coordinates[1], coordinates[6], coordinates[7])
                );
      }
      // The stored angle comes from calculateAngle's 0..2*PI result, folded below into the range
      // -PI to PI. For example, PI/2 becomes -PI/2 and 3*PI/2 becomes PI/2.
      rotationAngle = calculateAngle(xCenter, yCenter, xStart, yStart, xFinish, yFinish);
      if (rotationAngle < Math.PI) {
        rotationAngle = -rotationAngle;
      } else {
        rotationAngle = (float) (2 * Math.PI - rotationAngle);
      }

    }
  }

  /**
   * Calculates the angle between two vectors sharing one one point: (xCenter, yCenter).
   *
   * @param xCenter center X
   * @param yCenter center Y
   * @param xStart X from the first extreme point
   * @param yStart Y from the first extreme point
   * @param xFinish X from the second extreme point
   * @param yFinish Y from the second extreme point
   * @return (float) a number between 0 and 2 * PI, both included
   */
  private float calculateAngle(float xCenter, float yCenter, float xStart, float yStart, float xFinish, float yFinish) {
    float x1 = xStart - xCenter;
    float y1 = yStart - yCenter;
    float x2 = xFinish - xCenter;
    float y2 = yFinish - yCenter;
    float t = (float) Math.sqrt((x1 * x1 + y1 * y1) * (x2 * x2 + y2 * y2));
    // A zero-length vector makes t 0. With t set to 1 the dot product is 0, so acos gives PI/2
    // instead of dividing by zero.
    if (t == 0) {
      t = 1;
    }
    float angle = (float) Math.acos((x1 * x2 + y1 * y2) / t);
    // The sign of the cross product picks the side, extending acos's 0..PI range to 0..2*PI.
    if (x2 * y1 - y2 * x1 < 0) {
      angle = (float) (2 * Math.PI - angle);
    }
    return angle;
  }

  private float angle(int xCenter, int yCenter, int xExtreme, int yExtreme) {
    int x = xExtreme - xCenter;
    int y = yExtreme - yCenter;
    return (float) Math.atan2((float) y, (float) x);
  }

  private float angleDifference(float startAngle, float finishAngle) {
    return finishAngle - startAngle;
  }

  /**
   * Returns the X component for the movement of the object with the movement's
   * label.
   * @return (int) X component
   */
  public int getX() {
    assert kind == KIND_STATIC;
    return getX(0f);
  }

  /**
   * Returns the Y component for the movement of the object with the movement's
   * label.
   * @return (int) Y component
   */
  public int getY() {
    assert kind == KIND_STATIC;
    return getY(0f);
  }

  /**
   * Returns the X component of the object with the movement's label, at the
   * given time.
   *
   * @param currentTime (float) current elapsed time
   * @return (int) X component
   */
  public int getX(float currentTime) {
    int x = 0;
    if (kind == KIND_STATIC || kind == KIND_ROTATE) {
      // A rotating movement reports its center, since the rotation is applied separately through
      // getRotation.
      x = coordinates[0]; // just a matter of convenience
    } else if (kind == KIND_LINEAR || kind == KIND_BOTH) {
      // KIND_BOTH moves along coordinates 0..3 only. Its arc points 4..7 affect only the rotation.
      x = movementX(coordinates[0], coordinates[1], coordinates[2], coordinates[3], currentTime);
    } else {
      assert false;
    }
    return x;
  }

  /**
   * Returns the Y component of the object with the movement's label, at the
   * given time.
   *
   * @param currentTime (float) current elapsed time
   * @return (int) Y component
   */
  public int getY(float currentTime) {
    int y = 0;
    if (kind == KIND_STATIC || kind == KIND_ROTATE) {
      y = coordinates[1]; // just a matter of convenience
    } else if (kind == KIND_LINEAR || kind == KIND_BOTH) {
      y = movementY(coordinates[0], coordinates[1], coordinates[2], coordinates[3], currentTime);
    } else {
      assert false;
    }
    return y;
  }

  /**
   * Returns the X coordinate for a movement of a given time between two given
   * points.
   *
   * @param x1 (int) the initial X coordinate
   * @param y1 (int) the initial Y coordinate
   * @param x2 (int) the final X coordinate
   * @param y2 (int) the final X coordinate
   * @param currentTime (float) the current elapsed time
   * @return (int) the X component
   */
  private int movementX(int x1, int y1, int x2, int y2, float currentTime) {
    float fraction = fractionForTime(currentTime);
    // The offset is truncated toward zero before x1 is added. For example, x1 10, x2 20 and
    // fraction 0.55 give 15.
    return ((int) ((x2 - x1) * fraction)) + x1;
  }

  /**
   * Returns the Y coordinate for a movement of a given time between two given
   * points.
   *
   * @param x1 (int) the initial X coordinate
   * @param y1 (int) the initial Y coordinate
   * @param x2 (int) the final X coordinate
   * @param y2 (int) the final X coordinate
   * @param currentTime (float) the current elapsed time
   * @return (int) the Y component
   */
  private int movementY(int x1, int y1, int x2, int y2, float currentTime) {
    float fraction = fractionForTime(currentTime);
    return ((int) ((y2 - y1) * fraction)) + y1;
  }

  /**
   * Returns the rotation angle of the movement at the given current time.
   *
   * @param currentTime elapsed time for the movement
   * @return (float) the rotation angle; the default value is 0.
   */
  public float getRotation(float currentTime) {
    float fraction = fractionForTime(currentTime);
    // Starts at -rotationAngle and reaches 0 at the end, so every movement finishes unrotated. For
    // example, PI/2 at fraction 0.5 gives -PI/4.
    return rotationAngle * (fraction - 1f);
  }

  public int getAlpha(float currentTime) {
    final int MAX_ALPHA = 255;
    int alpha = MAX_ALPHA;
    // Only static movements fade in, from 0 to 255 over their time. Other kinds are always opaque.
    if (kind == KIND_STATIC) {
      float fraction = fractionForTime(currentTime);
      alpha = (int) (fraction * MAX_ALPHA);
    }
    return alpha;
  }

  /**
   * Calculates what fractional part of the movement is for the given time.
   * 0.0 is the beginning; 1.0 is the end.
   * Values less than 0.0 are considered 0.0.
   * Values greater than 1.0 are considered 1.0.
   *
   * @param currentTime float number representing the current elapsed time for this movement
   * 
   * @return (float) fraction of the object's position at this time
   */
  private float fractionForTime(float currentTime) {
    // currentTime is in seconds, while time and delay are in milliseconds.
    float timeMillis = currentTime * 1000f;
    float fraction;
    // When time is 0 the middle branch can never be taken, so the division below never divides by
    // zero.
    if (timeMillis <= this.delay) {
      fraction = 0f;
    } else if (timeMillis <= (this.time + this.delay)) {
      // For example, delay 200, time 400 and currentTime 0.4 give (400 - 200) / 400 = 0.5 before
      // easing.
      fraction = (timeMillis - delay) / time;
      fraction = Easing.apply(fraction, easing);
    } else {
      fraction = 1f;
    }
    return fraction;
  }

  /**
   * Returns the string representation of this movement, including the kind of
   * movement and the preferred properties for the movement.
   *
   * @return (String) string representation for this movement
   */
  @Override
  public String toString() {
    String kindString = "";
    switch (kind) {
      case KIND_STATIC:
        kindString = "static";
        break;
      case KIND_LINEAR:
        kindString = "linear";
        break;
      case KIND_ROTATE:
        kindString = "rotate";
        break;
      case KIND_BOTH:
        kindString = "both";
        break;
      default:
        assert false;
        break;
    }
    String result = kindString + ": ";
    for (int i = 0; i < coordinates.length; i++) {
      result += coordinates[i] + ",";
    }
    return result;
  }

  /**
   * Returns the total time for this movement to complete.
   *
   * @return float number with the total time for this movement.
   */
  public float getTotalTime() {
    // Result in seconds. For example, time 400 and delay 200 give 0.6.
    return (time + delay) / 1000f;
  }

  /**
   * Tells if the animation should be visible at the level of the given label.
   *
   * @param theLabel the label for the level
   * @return returns true if the animation is visible at the given level,
   * otherwise returns false
   */
  public boolean isVisibleOnLevel(String theLabel) {
    // An empty level makes the movement visible on every level.
    return level.equals("") || level.equals(theLabel);
  }

  /**
   * Returns this movement's label, which also identifies the object that uses this movement.
   *
   * @return (String) the label
   */
  public String getLabel() {
    return label;
  }

  int getKind() {
    return kind;
  }
}
