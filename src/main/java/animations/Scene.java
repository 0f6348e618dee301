/*
 * Loads a scene from a binary stream and plays it: each movement gets a Marker drawn at the
 * current scene time, while labelled frame animations play independently at given positions on
 * their own millisecond clocks. readData fills movements, movable objects, animations and bounding
 * boxes in stream order, then initializeOther builds one marker and two hidden flags per movement
 * and applies the empty level. update advances the scene clock (divided by timeScale) and each
 * visible animation's clock, and draw renders unhidden markers, visible animations and the top
 * marker. Hiding combines per-level visibility with manual hide/show, and it also decides which
 * movements count toward the scene's total time.
 */
package animations;

import com.alvazo.j2me.Debug;
import com.alvazo.j2me.ImageEx;
import com.alvazo.mgame.core.AppObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Scene extends AppObject {
  /**
   * Parallel per-animation state indexed like animations: elapsed milliseconds, whether it is
   * playing, whether it loops, and its scene position; resizeAnimations reallocates all of them
   * together.
   */
  private int[] animationTime;
  private boolean[] animationVisible;
  private boolean[] animationLoop;
  private int[] animationXs;
  private int[] animationYs;
  private SpinitAnimation[] animations;
  /**
   * After loading, its length equals the number of type-0 elements; addMovableObject grows it by
   * one per call.
   */
  private MovableObject[] movableObjects;
  private Movement[] movements;
  private int width;
  private int height;
  private boolean animating;
  /**
   * Scene clock in seconds, already divided by timeScale; finishAnimation clamps it to totalTime.
   */
  private float timeAnimated;
  private float totalTime;
  private float timeScale;
  /**
   * One marker per movement at the same index, so index i links movements[i], markers[i],
   * hiddenManually[i] and hiddenAtCurrentLevel[i].
   */
  private Marker[] markers;
  private int screenX;
  private int screenY;
  private boolean hiddenManually[];
  private boolean hiddenAtCurrentLevel[];
  private String level;
  private boolean backwards;
  /**
   * Expected first int of a scene stream, compared by an assert in readData.
   */
  private static final int SCENE_MAGIC_COOKIE = -1176748801;
  private BoundingBox[] boundingBoxes;
  private Marker hackyTopMarker;

  /**
   * readData must run first, because initializeOther sizes its arrays from the movements it read.
   */
  public Scene(DataInputStream in) throws IOException {
    readData(in);
    initializeOther();
  }

  /**
   * The null check makes a second call do nothing.
   */
  public void unload() {
    if (movableObjects != null) {
      for (MovableObject object : movableObjects)
        object.unload();
      movableObjects = null;
    }
  }

  /**
   * Stream layout: cookie, width, height, screenX, screenY, then a count and that many movements,
   * a count and that many type-tagged elements, and a count and that many bounding boxes.
   */
  private void readData(DataInputStream in) throws IOException {
    final int cookie = in.readInt();
    assert cookie == SCENE_MAGIC_COOKIE : "Input isn't valid scene file.";
    width = in.readInt();
    height = in.readInt();
    screenX = in.readInt();
    screenY = in.readInt();
    final int movementsCount = in.readInt();
    Debug.trace("Movements count: " + movementsCount);
    movements = new Movement[movementsCount];
    for (int i = 0; i < movementsCount; i++) {
      movements[i] = new Movement(in);
    }
    final int elementsCount = in.readInt();
    Debug.trace("Elements count: " + elementsCount);
    // Both arrays take the full element count because the split between the two types is known
    // only after every tag is read; for example, 5 elements with 2 objects and 3 animations are
    // trimmed to lengths 2 and 3 below.
    movableObjects = new MovableObject[elementsCount];
    animations = new SpinitAnimation[elementsCount];

    int animationCount = 0;
    int movableObjectCount = 0;
    for (int i = 0; i < elementsCount; i++) {
      final int type = in.readInt();
      // element type 0: movable object, 1: animation
      if (type == 0) {
        movableObjects[movableObjectCount++] = new MovableObject(in);
      } else if (type == 1) {
        animations[animationCount++] = SpinitAnimation.load(in);
      } else {
        assert false : "Wrong scene element type: " + type;
      }
    }

    resizeMovableObjects(movableObjectCount);
    resizeAnimations(animationCount);

    final int boundingBoxesCount = in.readInt();
    boundingBoxes = new BoundingBox[boundingBoxesCount];
    for (int i = 0; i < boundingBoxesCount; i++) {
      boundingBoxes[i] = new BoundingBox(in);
    }
  }

  /**
   * Copies the first min(newCount, old length) entries, so growing leaves the new slots null and
   * shrinking drops the tail.
   */
  private void resizeMovableObjects(int newCount) {
    final MovableObject[] newObjects = new MovableObject[newCount];
    final int count = Math.min(newCount, movableObjects.length);
    for (int i = 0; i < count; i++)
      newObjects[i] = movableObjects[i];
    movableObjects = newObjects;
  }

  private void resizeAnimations(int newCount) {
    final SpinitAnimation[] newObjects = new SpinitAnimation[newCount];
    final int count = Math.min(newCount, animations.length);
    for (int i = 0; i < count; i++)
      newObjects[i] = animations[i];
    animations = newObjects;
    // The state arrays are fresh, so every animation starts not playing, at time 0 and at position
    // 0,0.
    animationVisible = new boolean[newCount];
    animationTime = new int[newCount];
    animationXs = new int[newCount];
    animationYs = new int[newCount];
    animationLoop = new boolean[newCount];
    Debug.trace("Animations: ");
    for (int i = 0; i < animations.length; i++) {
      Debug.trace(" - " + animations[i].getLabel());
    }
  }

  private void initializeOther() {
    animating = false;
    timeAnimated = 0;
    markers = new Marker[movements.length];
    for (int i = 0; i < movements.length; i++)
      markers[i] = new Marker(movements[i]);
    hiddenManually = new boolean[movements.length];
    hiddenAtCurrentLevel = new boolean[movements.length];
    // Must come after both hidden arrays exist, since setLevel writes hiddenAtCurrentLevel.
    setLevel("");
  }

  private boolean isHidden(int movementIndex) {
    return hiddenAtCurrentLevel[movementIndex] || hiddenManually[movementIndex];
  }

  /**
   * Matches by identity; a marker that is not in this scene counts as not hidden.
   */
  private boolean isHidden(Marker marker) {
    for (int i = 0; i < markers.length; i++)
      if (markers[i] == marker)
        return isHidden(i);
    return false;
  }

  /**
   * Longest total time among unhidden movements, or 0 if all are hidden; e.g. visible 1.5 and 3.0
   * with a hidden 4.0 gives 3.0.
   */
  private float determineTotalTime() {
    float result = 0;
    for (int i = 0; i < movements.length; i++) {
      if (!isHidden(i)) {
        final float time = movements[i].getTotalTime();
        if (time > result)
          result = time;
      }
    }
    return result;
  }

  public void update(float dt) {
    updateScene(dt);
    updateAnimations(dt);
  }

  private void updateScene(float dt) {
    if (animating) {
      // A scale above 1 slows playback: dt 0.1 with timeScale 2 adds 0.05.
      timeAnimated += dt / timeScale;
      if (timeAnimated >= totalTime) {
        // finishAnimation clears animating, so the finished event is posted once per run.
        finishAnimation();
      }
    }
  }

  private void updateAnimations(float dt) {
    // Truncates to whole milliseconds each frame, so dt 0.0167 adds 16.
    final int dtMillis = (int) (dt * 1000);
    for (int i = 0; i < animations.length; i++) {
      if (animationVisible[i]) {
        animationTime[i] += dtMillis;
        // Only non-looping animations stop here, once their clock reaches their total time.
        if (animations[i].isFinished(animationTime[i], animationLoop[i])) {
          Debug.trace("finished animation " + animations[i].getLabel());
          stopAnimationAtIndex(i);
        }
      }
    }
  }

  private void finishAnimation() {
    animating = false;
    timeAnimated = totalTime;
    postEvent(new AnimationFinishedEvent(this));
  }

  public void animate() {
    animate(1);
  }

  /**
   * totalTime is fixed here from the movements unhidden at this moment; later hides and shows
   * don't change when the run ends.
   */
  public void animate(float timeScale) {
    assert timeScale != 0;
    animating = true;
    this.timeScale = timeScale;
    totalTime = determineTotalTime();
    timeAnimated = 0;
    backwards = false;
  }

  public boolean isAnimating() {
    return animating;
  }

  /**
   * Keeps the totalTime from the last animate call and counts down from it through getCurrentTime;
   * if it is 0, the first updateScene finishes at once. All animations are stopped.
   */
  public void animateBackwards() {
    animating = true;
    timeAnimated = 0;
    backwards = true;
    timeScale = 1;
    for (int i = 0; i < animations.length; i++) {
      stopAnimationAtIndex(i);
    }
  }

  public void draw(Graphics g) {
    // Shifts drawing into scene coordinates and shifts back afterwards. Markers, animations and
    // the top marker are drawn in that order, so each layer is painted over the one before.
    g.translate(-screenX, -screenY);
    drawMarkers(g);
    drawAnimations(g);
    if (hackyTopMarker != null)
      hackyTopMarker.drawTop(g, getCurrentTime());
    g.translate(screenX, screenY);
  }

  private void drawMarkers(Graphics g) {
    for (int i = 0; i < markers.length; i++) {
      Marker marker = markers[i];
      if (!isHidden(i)) {
        marker.draw(g, getCurrentTime());
      }
    }
  }

  private void drawAnimations(Graphics g) {
    for (int i = 0; i < animations.length; i++) {
      final SpinitAnimation animation = animations[i];
      if (animationVisible[i])
        animation.draw(g, animationXs[i], animationYs[i], animationTime[i], animationLoop[i]);
    }
  }

  /**
   * Example: totalTime 3 and timeAnimated 1 give 1 forwards and 2 backwards; a zero totalTime
   * always gives 0.
   */
  private float getCurrentTime() {
    float result = 0;
    if (totalTime != 0) {
      result = timeAnimated;
      if (backwards)
        result = totalTime - result;
    }
    return result;
  }

  public String report() {
    return "Scene: screen " + screenX + "," + screenY + "; number of movements: " + movements.length +
            "; number of movable objects: " + movableObjects.length + "; number of animations: " + animations.length;
  }

  /**
   * Hides the movements with this label, then returns the image of the first movable object
   * carrying the same label.
   */
  public ImageEx getObjectImageAndHide(String label) {
    hide(label);
    for (MovableObject m : movableObjects) {
      if (m.getLabel().equals(label)) {
        return m.getImage();
      }
    }
    assert false : "No object with label " + label;
    return null;
  }

  public void reset() {
    setLevel("");
  }

  /**
   * Recomputes only the per-level flags; manual hides set through hide survive this and reset.
   */
  public void setLevel(String level) {
    Debug.trace("Scene: setLevel " + level);
    this.level = level;
    for (int i = 0; i < movements.length; i++) {
      hiddenAtCurrentLevel[i] = !movements[i].isVisibleOnLevel(level);
    }
  }

  /**
   * Converts the marker's scene position to screen coordinates; width and height need no
   * conversion.
   */
  public int getMarkerX(String label) {
    return getMarker(label).getX() - screenX;
  }

  public int getMarkerY(String label) {
    return getMarker(label).getY() - screenY;
  }

  public int getMarkerWidth(String label) {
    return getMarker(label).getWidth();
  }

  public int getMarkerHeight(String label) {
    return getMarker(label).getHeight();
  }

  /**
   * Returns the marker of the first movement with this label, relying on the shared index.
   */
  public Marker getMarker(String label) {
    for (int i = 0; i < movements.length; i++)
      if (movements[i].getLabel().equals(label))
        return markers[i];
    assert false : "No marker associated with movement with label " + label;
    return null;
  }

  /**
   * Each marker gets the first movable object whose label equals its own; markers without a match
   * are left unchanged.
   */
  public void associateMovableObjectsToMarkersWithTheSameName() {
    for (int i = 0; i < markers.length; i++) {
      final Marker marker = markers[i];
      final String label = marker.getLabel();
      final MovableObject movableObject = maybeGetMovableObject(label);
      if (movableObject != null) {
        marker.addMovableObject(movableObject);
      }
    }
  }

  /**
   * The clone is appended to the scene's list first, so later label lookups find it, then attached
   * to the marker.
   */
  public void addNewMovableObjectToMarker(String movableObjectLabel, String newMovableObjectLabel, String markerLabel) {
    final MovableObject oldObject = getMovableObject(movableObjectLabel);
    final MovableObject object = oldObject.cloneWithLabel(newMovableObjectLabel);
    addMovableObject(object);
    final Marker marker = getMarker(markerLabel);
    marker.addMovableObject(object);
  }

  private void addMovableObject(MovableObject object) {
    final int n = movableObjects.length;
    resizeMovableObjects(n + 1);
    movableObjects[n] = object;
  }

  public void addMovableObjectToMarker(String movableObjectLabel, String markerLabel) {
    getMarker(markerLabel).addMovableObject(getMovableObject(movableObjectLabel));
  }

  private MovableObject maybeGetMovableObject(String label) {
    for (int i = 0; i < movableObjects.length; i++)
      if (movableObjects[i].getLabel().equals(label))
        return movableObjects[i];
    return null;
  }

  private int maybeGetAnimationIndex(String label) {
    for (int i = 0; i < animations.length; i++) {
      if (animations[i].getLabel().equals(label))
        return i;
    }
    return -1;
  }

  private int getAnimationIndex(String label) {
    int result = maybeGetAnimationIndex(label);
    assert result != -1 : "No animation " + label;
    return result;
  }

  public MovableObject getMovableObject(String label) {
    final MovableObject result = maybeGetMovableObject(label);
    assert (result != null) : "No movable object labeled " + label;
    return result;
  }

  /**
   * Uses scene coordinates, since draw applies the screen offset; nothing plays if the marker is
   * hidden.
   */
  public void playAnimationAtMarker(String animationLabel, String markerLabel, boolean loop) {
    final Marker marker = getMarker(markerLabel);
    if (!isHidden(marker)) {
      playAnimation(animationLabel, marker.getX(), marker.getY(), loop);
    }
  }

  public void playAnimationAtObjectFraction(String animationLabel, String markerLabel, float fraction) {
    final Marker marker = getMarker(markerLabel);
    if (!isHidden(marker)) {
      final int markerX = marker.getX();
      final int markerY = marker.getY();
      // Uses the marker's first movable object. Example: marker x 100, centerX 20, image width 40
      // and fraction 0.5 give x = 100 - 20 + 20 = 100.
      final MovableObject mo = marker.movableObjects[0];
      final int dx = (int) (mo.image.getWidth() * fraction);
      final int x = markerX - mo.centerX + dx;
      final int y = markerY;
      playAnimation(animationLabel, x, y, SpinitAnimation.DONT_LOOP);
    }
  }

  /**
   * Restarts from time 0 and overwrites position and loop flag even if the animation is already
   * playing.
   */
  private void playAnimation(String animationLabel, int x, int y, boolean loop) {
    final int index = getAnimationIndex(animationLabel);
    animationVisible[index] = true;
    animationXs[index] = x;
    animationYs[index] = y;
    animationTime[index] = 0;
    animationLoop[index] = loop;
  }

  public void stopAnimation(String animationLabel) {
    stopAnimationAtIndex(getAnimationIndex(animationLabel));
  }

  /**
   * Only stops drawing and ticking; the elapsed time stays until the next play resets it.
   */
  private void stopAnimationAtIndex(int index) {
    animationVisible[index] = false;
  }

  public void setTopMarker(String markerLabel) {
    // This marker is drawn again with drawTop after everything else, whatever its hidden flags
    // say.
    hackyTopMarker = getMarker(markerLabel);
  }

  /**
   * Affects only movements visible on the current level, and every such movement with this label.
   */
  public void hide(String label) {
    for (int i = 0; i < movements.length; i++) {
      if (movements[i].getLabel().equals(label) && movements[i].isVisibleOnLevel(level)) {
        hiddenManually[i] = true;
        Debug.trace("hide label " + label);
      }
    }
  }

  public void show(String label) {
    for (int i = 0; i < movements.length; i++) {
      if (movements[i].getLabel().equals(label) && movements[i].isVisibleOnLevel(level)) {
        hiddenManually[i] = false;
        Debug.trace("show label " + label);
      }
    }
  }

  /**
   * Converts the screen point to scene coordinates and returns the label of the first box, in
   * stream order, that is on this level, enabled and contains the point; returns null if none
   * does.
   */
  public String getBoundingBoxLabelAtScreenPosition(int x, int y) {
    final int sceneX = x + screenX;
    final int sceneY = y + screenY;
    for (int i = 0; i < boundingBoxes.length; i++) {
      final BoundingBox box = boundingBoxes[i];
      if (box.enabledOnLevel(level) && box.isEnabled() && box.contains(sceneX, sceneY))
        return box.label;
    }
    return null;
  }

  /**
   * Boxes that are not on the current level keep their state.
   */
  public void enableBoundingBox(String label, boolean enable) {
    for (int i = 0; i < boundingBoxes.length; i++) {
      final BoundingBox box = boundingBoxes[i];
      if (box.enabledOnLevel(level) && box.label.equals(label))
        box.setEnabled(enable);
    }
  }

  /**
   * Includes disabled boxes and keeps duplicate labels, in stream order.
   */
  public String[] getBoundingBoxLabelsForLevel() {
    final Vector resultBoxes = new Vector();
    for (int i = 0; i < boundingBoxes.length; i++) {
      final BoundingBox box = boundingBoxes[i];
      if (box.enabledOnLevel(level))
        resultBoxes.addElement(box.label);
    }
    final String[] result = new String[resultBoxes.size()];
    resultBoxes.copyInto(result);
    return result;
  }

  public void setMarkerOffsetX(String label, int x) {
    getMarker(label).setOffsetX(x);
  }

  public void setMarkerOffsetY(String label, int y) {
    getMarker(label).setOffsetY(y);
  }
}
