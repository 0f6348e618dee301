package com.alvazo.mgame.ui;

import com.alvazo.mgame.core.Event;

/**
 * Message that is sent by focus controller to notify
 * representatives of focus change.
 */
public class FocusEvent extends Event {

    /**
     * Null when focus was cleared rather than moved.
     */
    private View focusedView;

    public FocusEvent(View v) {
        focusedView = v;
    }

    /**
     * Gets the view which is now focused.
     */
    public View getFocusedView() {
        return focusedView;
    }
}
