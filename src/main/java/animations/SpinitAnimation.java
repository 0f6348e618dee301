/*
 * Holds a frame animation in which each frame has an anchor point, a delay in milliseconds and an
 * image, loaded from a stream and drawn by elapsed time. totalTime, the sum of all delays, is
 * computed once at construction, and frame lookup, looping and the finish test all measure against
 * it.
 */
package animations;

import com.alvazo.j2me.ImageEx;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class SpinitAnimation {
  private int centerXs[];
  private int centerYs[];
  private int delays[];
  private ImageEx images[];
  private String label;
  private int totalTime;

  public SpinitAnimation(String label, int[] centerXs, int[] centerYs, int[] delays, ImageEx images[]) {
    this.label = label;
    this.centerXs = centerXs;
    this.centerYs = centerYs;
    this.delays = delays;
    this.images = images;
    totalTime = calculateTotalTime();
  }

  public void unload() {
    if (images != null) {
      for (ImageEx image : images)
        image.unload();
      images = null;
    }
  }

  private int calculateTotalTime() {
    int result = 0;
    for (int i = 0; i < delays.length; i++) {
      result += delays[i];
    }
    return result;
  }

  /**
   * The stream holds a UTF label and a frame count, then for each frame its anchor x and y, its
   * delay, and a byte length followed by that many bytes of image data.
   */
  public static SpinitAnimation load(DataInputStream in) throws IOException {
    final String label = in.readUTF();
    final int n = in.readInt();
    final int[] centerXs = new int[n];
    final int[] centerYs = new int[n];
    final int[] delays = new int[n];
    final ImageEx[] images = new ImageEx[n];
    for (int i = 0; i < n; i++) {
      centerXs[i] = in.readInt();
      centerYs[i] = in.readInt();
      delays[i] = in.readInt();
      final int length = in.readInt();
      images[i] = new ImageEx(in, length);
    }
    return new SpinitAnimation(label, centerXs, centerYs, delays, images);
  }

  /**
   * Frame i covers times up to its cumulative delay, inclusive. With delays 100, 100 and 200,
   * times 0 to 100 give frame 0, 101 to 200 give frame 1, 201 to 400 give frame 2, and later times
   * stay on the last frame; with loop, 450 wraps to 50 and gives frame 0.
   */
  private int getFrameIndexAtTime(int timeMillis, boolean loop) {
    final int time;
    if (loop)
      time = timeMillis % totalTime;
    else
      time = timeMillis;
    int totalSoFar = 0;
    for (int i = 0; i < delays.length; i++) {
      totalSoFar += delays[i];
      if (time <= totalSoFar)
        return i;
    }
    return images.length - 1;
  }

  public void draw(Graphics g, int x, int y, int timeMillis, boolean loop) {
    final int index = getFrameIndexAtTime(timeMillis, loop);
    // Subtracting the anchor places the frame's anchor point at (x, y).
    images[index].draw(g, x - centerXs[index], y - centerYs[index], Graphics.TOP | Graphics.LEFT);
  }

  public String getLabel() {
    return label;
  }

  public boolean isFinished(int timeMillis, boolean loop) {
    if (loop)
      return false;
    return timeMillis >= totalTime;
  }

  /**
   * Sizes are taken from the first frame only.
   */
  public int getWidth() {
    return images[0].getWidth();
  }

  public int getHeight() {
    return images[0].getHeight();
  }

  public static final boolean DONT_LOOP = false;
  public static final boolean LOOP = true;
}
