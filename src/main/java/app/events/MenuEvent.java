/*
 * A message from a menu view holding a label and a screen id, stored and returned unchanged.
 */
package app.events;

import com.alvazo.mgame.core.Event;

/**
 * Message from menu view to other controllers.
 *
 */
public class MenuEvent extends Event {

    private String label;
    private String screenId;

    public MenuEvent(String label, String screenId) {
        this.label = label;
        this.screenId = screenId;
    }


    public String getLabel() {
        return label;
    }


    public String getScreenId() {
        return screenId;
    }
}
