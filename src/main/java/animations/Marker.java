package animations;

import com.alvazo.j2me.FontEx;

import javax.microedition.lcdui.Graphics;

/**
 * This class represents a marker in the Animation event. A marker is something
 * that's shown for its corresponding movement when its movement is active. Thus
 * a marker is like a combination of a movable object and a movement.
 */
public class Marker {

  /**
   * The movableObjects associated with this marker.
   */
  MovableObject[] movableObjects;
  /**
   * Number of used slots in movableObjects. It is never larger than capacity, and only indexes
   * below it hold objects.
   */
  private int objectsCount;
  /**
   * The movement for this marker.
   */
  private Movement movement;
  private int offsetX;
  private int offsetY;
  private String text;
  private FontEx font;
  private int textAlign;
  /**
   * Length of movableObjects. It is 0 until the first object is added, then doubles as needed.
   */
  private int capacity;

  /**
   * Constructs a marker to represent a Movement.
   *
   * @param theMovement the movement to which this marker corresponds
   */
  public Marker(Movement theMovement) {
    this.movement = theMovement;
  }

  /**
   * Returns the X coordinate that this marker will have at the end of its
   * animation movement. Marker must be static.
   *
   * @return (int) the marker's X coordinate
   */
  public int getX() {
    // A static movement ignores time, so 0f always gives its fixed position.
    assert isStatic();
    return movement.getX(0f);
  }

  /**
   * Returns the Y coordinate that this marker will have at the end of its
   * animation movement. Marker must be static.
   *
   * @return (int) the marker's Y coordinate
   */
  public int getY() {
    assert isStatic();
    return movement.getY(0f);
  }

  private boolean isStatic() {
    return movement.getKind() == Movement.KIND_STATIC;
  }

  /**
   * Returns this marker's movable object width. Marker must be static.
   *
   * @return (int) the marker's width
   */
  public int getWidth() {
    assert isStatic();
    assert hasMovableObject();
    return movableObjects[0].getWidth();
  }

  /**
   * Returns this marker's movable object height. Marker must be static.
   *
   * @return (int) the marker's height
   */
  public int getHeight() {
    assert isStatic();
    assert hasMovableObject();
    return movableObjects[0].getHeight();
  }

  /**
   * Returns the absolute X coordinate for the marker when it's been activated
   * for the given fraction.
   *
   * @param fraction (float) a float number representing the elapsed animation
   * time
   * @return (int) the marker's relative X coordinate multiplied by the fraction
   */
  public int getFractionX(float fraction) {
    // The result is the clipped object's right edge relative to its reference point. The marker's
    // position and offsets are not added.
    assert movement.getKind() == Movement.KIND_STATIC;
    assert hasMovableObject();
    return movableObjects[0].getFractionX(fraction);
  }

  /**
   * Returns the absolute Y coordinate for the marker when it's been activated
   * for the given fraction.
   *
   * @param fraction (float) a float number representing the elapsed animation
   * time
   * @return (int) the marker's relative Y coordinate multiplied by the fraction
   */
  public int getFractionY(float fraction) {
    assert movement.getKind() == Movement.KIND_STATIC;
    assert hasMovableObject();
    return movableObjects[0].getFractionY(fraction);
  }

  /**
   * Draws this marker on the given Graphics object, accounting for the given
   * time of the parent animation.
   *
   * @param g (Graphics) the object to draw objects on
   * @param currentTime a float number representing the current animation play
   * time
   */
  public void draw(Graphics g, float currentTime) {
    float angle = movement.getRotation(currentTime);
    int x = movement.getX(currentTime);
    int y = movement.getY(currentTime);
    int alpha = getAlpha(currentTime);

    // Translate before rotating, so the rotation pivots on the object's reference point placed at
    // offset plus position. The undo steps run in reverse order, leaving alpha, rotation and
    // origin as they were for the next marker.
    g.translate(offsetX + x, offsetY + y);
    g.rotate(angle);
    int prevAlpha = g.getAlpha();
    g.setAlpha(alpha);
    drawSpecifics(g);
    g.setAlpha(prevAlpha);
    g.rotate(-angle);
    g.translate(-(offsetX + x), -(offsetY + y));
  }

  /**
   * Draws the marker's last movable object (if it has one) on the given graphics
   * object, accounting for the given time of the parent animation. This is
   * useful when the marker has text only for the rest of its movable objects.
   *
   * @param g (Graphics) the object to draw objects on
   * @param currentTime (float) the marker's relative animation time at
   * which the object should be drawn
   */
  public void drawTop(Graphics g, float currentTime) {
    // Uses the same transform as draw, but paints only the last added object. It needs at least
    // one movable object, or the index below is out of range.
    float angle = movement.getRotation(currentTime);
    int x = movement.getX(currentTime);
    int y = movement.getY(currentTime);
    int alpha = getAlpha(currentTime);

    g.translate(offsetX + x, offsetY + y);
    g.rotate(angle);
    int prevAlpha = g.getAlpha();
    g.setAlpha(alpha);
    movableObjects[objectsCount - 1].draw(g);
    g.setAlpha(prevAlpha);
    g.rotate(-angle);
    g.translate(-(offsetX + x), -(offsetY + y));
  }

  private void drawSpecifics(Graphics g) {
    // Text takes precedence over movable objects. A text marker draws nothing until setText has
    // given it a non-null text.
    if (text != null) {
      assert font != null;
      font.drawString(g, text, 0, 0, textAlign);
    } else if (movableObjects != null) {
      // Objects are drawn in insertion order, so later ones appear on top.
      for (int i = 0; i < objectsCount; i++) {
        movableObjects[i].draw(g);
      }
    }
  }

  private int getAlpha(float currentTime) {
    // A movement whose label contains "back" is always fully opaque (255) and skips the fade-in of
    // static movements.
    return (movement.getLabel().indexOf("back") != -1) ? 255 : movement.getAlpha(currentTime);
  }

  /**
   * Adds a movable object to this marker as its representation.
   *
   * @param movableObject the object to associate with this marker
   */
  public void addMovableObject(MovableObject movableObject) {
    // A marker shows either text or movable objects, never both.
    assert font == null : "Cannot add movable object to a marker that displays text.";
    if (movableObjects == null) {
      capacity = 2;
      movableObjects = new MovableObject[capacity];
    } else if ((objectsCount + 1) > capacity) {
      // Capacity grows 2, 4, 8 and so on. For example, the third object doubles 2 to 4 and copies
      // both existing entries.
      int newCapacity = capacity * 2;
      MovableObject[] newObjects = new MovableObject[newCapacity];
      for (int i = 0; i < capacity; i++) {
        newObjects[i] = movableObjects[i];
      }
      movableObjects = newObjects;
      capacity = newCapacity;
    }
    movableObjects[objectsCount++] = movableObject;
  }

  /**
   * Returns true if this marker has a movable object to display.
   *
   * @return (boolean) true if the marker has a movable object
   */
  private boolean hasMovableObject() {
    return objectsCount > 0;
  }

  /**
   * Prepares the marker to display text with the given font and align
   */
  public void prepareToDisplayText(FontEx font, int textAlign) {
    // Counterpart of the check in addMovableObject, which keeps text and objects exclusive.
    assert hasMovableObject() == false : "Cannot display text because the marker has a movable object.";
    this.font = font;
    this.textAlign = textAlign;
  }

  /**
   * If this is a "text marker", set the specified text; see method
   * prepareToDisplayText().
   *
   * @param text text to be displayed by the marker
   */
  public void setText(String text) {
    assert font != null : "Setting text on marker that's not prepared; use prepareToDisplayText first.";
    this.text = text;
  }

  /**
   * Sets the clipping type for this marker to use.
   *
   * @param clippingType (int) the type of the MovableObject's clipping
   */
  public void setClippingType(int clippingType) {
    assert hasMovableObject() : "Cannot set clipping type to a marker `" + getLabel() + "' that has no movable object associated.";
    // Clipping settings go only to the most recently added object.
    movableObjects[objectsCount - 1].setClippingType(clippingType);
  }

  /**
   * Sets the fraction of the clipping for the movable objects.
   *
   * @see MovableObject#setClippingFraction(float)
   * @param fraction
   */
  public void setClippingFraction(float fraction) {
    assert hasMovableObject() : "Cannot set clipping fraction to a marker that has no movable object associated.";
    movableObjects[objectsCount - 1].setClippingFraction(fraction);
  }

  /**
   * Returns this marker's label. This is the same as returning the movement's label.
   * 
   * @return (String) the movement's label
   */
  public String getLabel() {
    return movement.getLabel();
  }

  /**
   * Returns a string representation of this marker.
   *
   * @return (String) the marker's label
   */
  @Override
  public String toString() {
    return "<Marker:" + movement.getLabel() + ":" + movement.getX(0f) + "," + movement.getY(0f) + ">";
  }

  /**
   * Sets the horizontal offset for all marker animations.
   *
   * @param offset X offset
   */
  public void setOffsetX(int offset) {
    this.offsetX = offset;
  }

  /**
   * Sets the vertical offset for all marker animations.
   *
   * @param offset Y offset
   */
  public void setOffsetY(int offset) {
    this.offsetY = offset;
  }
}
