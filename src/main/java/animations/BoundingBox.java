/*
 * Reads a labelled hit rectangle from a data stream, then answers whether a scene point falls
 * inside it and whether it applies on a given level. The enabled flag starts true and only
 * setEnabled changes it. contains does not look at the flag, so callers check isEnabled
 * themselves.
 */
package animations;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A labelled rectangle in scene coordinates that the pointer can hit, such as a menu button. Like
 * a Movement it belongs to one level, or to every level when its level is "".
 */
public class BoundingBox {

  public final String label;

  private final String level;

  private final int x;

  private final int y;

  private final int width;

  private final int height;

  private boolean enabled = true;

  /**
   * Reads the record: UTF label, UTF level, int x, int y, int width, int height.
   */
  public BoundingBox(DataInputStream in) throws IOException {
    // The fields must be read in this order; a stream that ends early throws EOFException.
    label = in.readUTF();
    level = in.readUTF();
    x = in.readInt();
    y = in.readInt();
    width = in.readInt();
    height = in.readInt();
  }

  /**
   * Same rule as Movement.isVisibleOnLevel.
   */
  public boolean enabledOnLevel(String theLevel) {
    // An empty level matches any name, null included; otherwise a null theLevel gives false.
    return level.equals("") || level.equals(theLevel);
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  /**
   * The left and top edges are inside, the right and bottom edges outside.
   */
  public boolean contains(int sceneX, int sceneY) {
    // With x 10 and width 20, sceneX 10 to 29 hits and 30 misses; a width or height of 0 or less
    // hits nothing.
    return x <= sceneX && sceneX < x + width && y <= sceneY && sceneY < y + height;
  }
}
