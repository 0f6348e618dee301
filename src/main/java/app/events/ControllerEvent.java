/*
 * Carries a message from a controller: the sending AppObject and an int code whose meaning is
 * agreed between sender and receiver.
 */
package app.events;

import com.alvazo.mgame.core.AppObject;
import com.alvazo.mgame.core.Event;

/**
 * Messages from the controller to view or other controllers.
 *
 */
public class ControllerEvent extends Event {

    private AppObject controller;
    private int code;

    public ControllerEvent(AppObject controller, int code) {
        this.controller = controller;
        this.code = code;
    }


    public AppObject getController() {
        return controller;
    }


    public int getCode() {
        return code;
    }
}
