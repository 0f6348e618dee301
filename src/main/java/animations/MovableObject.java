package animations;

import com.alvazo.j2me.ImageEx;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * A movable object is a visual element of an animation, which can be moved to any given position.
 * A movable object has a reference object, so that its position can be calculated correctly.
 * Objects in the same animation may use the same reference point, so that they can be composed
 * properly in the animation.
 * A movable object has a label, which is used to reference it in the vertical flow definition.
 */
public class MovableObject {

  /**
   * The label used to reference the object in the vertical flow definition.
   */
  private final String label;

  /**
   * The image to display as the object.
   */
  ImageEx image;

  /**
   * Reference point inside the image. draw places the image at (-centerX, -centerY), so this point
   * lands on the current origin.
   */
  final int centerX;

  final int centerY;

  /**
   * Clipping type, one of the following:
   * * {@link #CLIP_NONE}
   * * {@link #CLIP_BOTTOM_TO_TOP}
   * * {@link #CLIP_LEFT_TO_RIGHT}
   * * {@link #CLIP_RIGHT_TO_LEFT}
   */
  private int clippingType;

  /**
   * Defaults to 0, which hides a clipped object completely until a fraction is set.
   */
  private float clippingFraction;

  /**
   * Clipping type for displaying the whole object; no clipping done at all.
   */
  public static final int CLIP_NONE = 0;
  /**
   * Clipping type which clips the object from the bottom to the top.
   */
  public static final int CLIP_BOTTOM_TO_TOP = 1;
  /**
   * Clipping type which clips the object from the left to the right.
   */
  public static final int CLIP_LEFT_TO_RIGHT = 2;
  /**
   * Clipping type which clips the object from the right to the left.
   */
  public static final int CLIP_RIGHT_TO_LEFT = 3;

  public static final int TOTAL_CLIP_TYPES = 4;

  /**
   * Creates a movable object with the given attributes.
   *
   * @param label the label to use to reference this object
   * @param centerX the X coordinate of the reference point for this object
   * @param centerY the Y coordinate of the reference point for this object
   * @param image the image to display for this object
   * @param clippingType the clipping type for this object
   */
  protected MovableObject(String label, int centerX, int centerY, ImageEx image,
          int clippingType) {
    this.label = label;
    this.centerX = centerX;
    this.centerY = centerY;
    this.image = image;
    this.clippingType = clippingType;
  }

  /**
   * Creates a movable object from a binary file definition.
   *
   * @param in
   * @throws IOException
   */
  protected MovableObject(DataInputStream in) throws IOException {
    // The read order must match the file: label, centerX, centerY, image size, then the image data
    // read through ImageEx.
    label = in.readUTF();
    centerX = in.readInt();
    centerY = in.readInt();
    int imageSize = in.readInt();
    image = new ImageEx(in, imageSize);
    // Objects loaded from a file always start unclipped.
    clippingType = CLIP_NONE;
  }

  /**
   * Unloads the object.
   */
  public void unload() {
    // Calling this again does nothing. After unloading, any method that uses the image fails.
    if (image != null) {
      image.unload();
      image = null;
    }
  }

  /**
   * Creates a copy of the given movable object, but with the given label.
   *
   * @param newLabel
   * @return (MovableObject) a new movable object using the same image, but a different label
   */
  public MovableObject cloneWithLabel(String newLabel) {
    // The clone shares the same ImageEx instance, so unloading either one unloads the image of
    // both. The clipping fraction is not copied and starts at 0.
    return new MovableObject(newLabel, centerX, centerY, image, clippingType);
  }

  /**
   * Draws the object on the given graphics, clipped according to the stored
   * fraction.
   *
   * @param g
   */
  protected void draw(Graphics g) {
    if (clippingType == CLIP_NONE) {
      // The image is offset by the reference point so that Marker's translate and rotate act
      // around it.
      image.draw(g, -centerX, -centerY, Graphics.LEFT | Graphics.TOP);
    } else {
      int spaceY;
      int spaceX;
      int x = -centerX;
      int y = -centerY;
      int srcX = 0;
      int srcY = 0;
      int width = image.getWidth();
      int height = image.getHeight();
      switch (clippingType) {
        case CLIP_BOTTOM_TO_TOP:
          // Keeps the bottom part visible and removes rows from the top. For example, height 100
          // and fraction 0.25 give spaceY 75, so rows 75 to 99 are drawn 75 pixels lower.
          spaceY = (int) (height * (1f - clippingFraction));
          height -= spaceY;
          y += spaceY;
          srcY += spaceY;
          break;
        case CLIP_LEFT_TO_RIGHT:
          // Keeps the left part, so only the width shrinks and the origin stays put.
          spaceX = (int) (width * (1f - clippingFraction));
          width -= spaceX;
          break;
        case CLIP_RIGHT_TO_LEFT:
          // Keeps the right part: the left spaceX columns are skipped in both the source and the
          // destination.
          spaceX = (int) (width * (1f - clippingFraction));
          width -= spaceX;
          x += spaceX;
          srcX += spaceX;
          break;
        default:
          assert false;
      }
      // A fraction of 0 leaves nothing to draw, so the call is skipped.
      if (width > 0 && height > 0) {
        image.draw(g, x, y, srcX, srcY, width, height, Graphics.LEFT | Graphics.TOP);
      }
    }
  }

  /**
   * Returns the image for this movable object.
   *
   * @return (Image) the object's image
   */
  public ImageEx getImage() {
    return image;
  }

  /**
   * Returns this MovableObject's label.
   *
   * @return (String) the object's label
   */
  public String getLabel() {
    return label;
  }

  /**
   * Sets the type of clipping for this movable object to use.
   *
   * @param clippingType (int) either {@link #CLIP_BOTTOM_TO_TOP}, {@link #CLIP_LEFT_TO_RIGHT} or
   * {@link #CLIP_RIGHT_TO_LEFT}
   */
  public void setClippingType(int clippingType) {
    this.clippingType = clippingType;
  }

  /**
   * Sets the clipping fraction for this movable object.
   *
   * @param fraction (float) a number between 0 and 1
   */
  public void setClippingFraction(float fraction) {
    // setClippingType must be called before this.
    assert clippingType != CLIP_NONE : "Cannot set clipping fraction to an object that has no clipping type.";
    assert 0f <= fraction && fraction <= 1f : "Invalid fraction: " + fraction;
    clippingFraction = fraction;
  }

  /**
   * Packs the right X coordinate into the upper bits and the low 16 bits of
   * the bottom Y coordinate into the lower 16 bits.
   */
  private long getFractionXY(float fraction) {
    // Uses the given fraction, not the stored one. With CLIP_NONE it returns the unclipped right
    // and bottom edges.
    int x = -centerX;
    int y = -centerY;
    int width = image.getWidth();
    int height = image.getHeight();

    int spaceY;
    int spaceX;
    switch (clippingType) {
      case CLIP_BOTTOM_TO_TOP:
        spaceY = (int) (height * (1f - fraction));
        height -= spaceY;
        y += spaceY;
        break;
      case CLIP_LEFT_TO_RIGHT:
        spaceX = (int) (width * (1f - fraction));
        width -= spaceX;
        break;
      case CLIP_RIGHT_TO_LEFT:
        spaceX = (int) (width * (1f - fraction));
        width -= spaceX;
        x += spaceX;
        break;
    }

    int resultX = x + width;
    int resultY = y + height;
    // For example, x 30 and y 40 give (30 << 16) | 40 = 1966120. Only the low 16 bits of Y
    // survive, so getFractionY reads them back as a signed 16-bit value.
    return ((long) resultX << 16) | (resultY & 0xFFFFL);
  }

  /**
   * Returns the right X coordinate for the object clipped at the given
   * fraction.
   *
   * @param fraction (float) a number between 0 and 1
   * @return (int) the X coordinate
   */
  public int getFractionX(float fraction) {
    // An arithmetic shift of the long recovers X with its sign, because the OR only touched the
    // low 16 bits.
    return (int) (getFractionXY(fraction) >> 16);
  }

  /**
   * Returns the bottom Y coordinate for the object clipped at the given
   * fraction.
   *
   * @param fraction (float) a number between 0 and 1
   * @return (int) the Y coordinate
   */
  public int getFractionY(float fraction) {
    long xy = getFractionXY(fraction);
    return (short) (xy & 0xFFFF);
  }

  /**
   * Returns a string representation of this movable object.
   *
   * @return (String) the movable object's label
   */
  @Override
  public String toString() {
    return "<MovableObject:" + label + ":" + centerX + "," + centerY + ":" + image.getWidth() + "x" + image.getHeight() + ">";
  }

  public int getWidth() {
    return image.getWidth();
  }

  public int getHeight() {
    return image.getHeight();
  }
}
