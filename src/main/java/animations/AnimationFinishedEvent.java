package animations;

import com.alvazo.mgame.core.Event;

/**
 * This event is generated when an animation has finished all its movements.
 */
public class AnimationFinishedEvent extends Event {

  /**
   * Standard constructor.
   *
   * @param data an object to set as data to the event; used as identifier for the event sender
   */
  public AnimationFinishedEvent(Object data) {
    // Listeners compare this data to identify which animation has finished.
    setData(data);
  }

}
