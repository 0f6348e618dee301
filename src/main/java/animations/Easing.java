package animations;

/**
 * This class implements several easing functions. An easing function converts
 * the current linear fraction of an animation to an eased fraction, that
 * allows for speeding up or slowing down the animation.
 */
public class Easing {

  /**
   * Linear mapping, ie. no conversion required.
   */
  public static final int LINEAR = 0;
  /**
   * Quadratic ease-in, increasing in speed while approaching 1.
   */
  public static final int IN_QUADRATIC = 1;
  /**
   * Quadratic ease-out, decreasing in speed while approaching 1.
   */
  public static final int OUT_QUADRATIC = 2;

  /**
   * Applies an easing function to a fraction, returning the eased fraction.
   *
   * @param fraction a float number between 0 and 1
   * @param easingKind the easing function to be applied, one of the {@link #LINEAR} constants 
   * @return (float) the eased fraction
   */
  public static float apply(float fraction, int easingKind) {
    // For example, a fraction of 0.5 gives 0.5 linear, 0.25 with IN_QUADRATIC and 0.75 with
    // OUT_QUADRATIC.
    float result;
    switch (easingKind) {
      case LINEAR:
        result = linear(fraction);
        break;
      case IN_QUADRATIC:
        result = inQuadratic(fraction);
        break;
      case OUT_QUADRATIC:
        result = outQuadratic(fraction);
        break;
      default:
        // With assertions disabled an unknown kind yields 0, so the animated value stays at its
        // start.
        assert false : "Unknown easing kind: " + easingKind;
        result = 0;
        break;
    }

    return result;
  }

  /**
   * Linear easing function, returning the same fraction it received.
   *
   * @param fraction
   * @return (float) the given fraction because it's a linear function
   */
  private static float linear(float fraction) {
    return fraction;
  }

  /**
   * Quadratic ease-in function which maps 0 to 0, 1 to 1, and all intermediate
   * numbers to a curve between 0 and 1.
   *
   * @param fraction
   * @return (float) the eased fraction
   */
  private static float inQuadratic(float fraction) {
    // Starts slowly: the slope is 0 at 0 and 2 at 1.
    return fraction * fraction;
  }

  /**
   * Quadratic ease-out function which maps 0 to 0, 1 to 1, and all intermediate
   * numbers to a curve between 0 and 1.
   *
   * @param fraction
   * @return (float) the eased fraction
   */
  private static float outQuadratic(float fraction) {
    // This mirrors inQuadratic: the slope is 2 at 0 and 0 at 1, so it starts fast and settles.
    return 1f - (1f - fraction) * (1f - fraction);
  }

}
