package com.alvazo.mgame.ui;

import com.alvazo.mgame.core.Event;
import com.alvazo.mgame.core.PointerEvent;

/**
 * View containing item(s).
 */
public abstract class AbstractContainerView extends View {
    public void kill() {
        super.kill();
    }

    /**
     * Focus states. ACTIVE items receive drags. LOCKED items accepted an exit; they keep drags and
     * absorb later exits. EXITED items declined the exit and get no drags until re-entered.
     */
    private static final int FOCUS_ITEM_ACTIVE = 0;
    private static final int FOCUS_ITEM_LOCKED = 1;
    private static final int FOCUS_ITEM_EXITED = 2;

    private int focusedItemState;

    private View focusedItem = null;

    /**
     * Initializes container.
     */
    public AbstractContainerView() {
    }

    public boolean handleEvent(Event event) {
        boolean handled = false;

        if (event instanceof PointerEvent) {
            // The container's own pointer listeners get the event before it is routed to a child.
            super.handleEvent(event);

            PointerEvent pointerEvent = (PointerEvent) event;
            // Only the first finger drives container focus; events from other fingers are reported
            // unhandled.
            if (pointerEvent.getFingerId() != PointerEvent.DEFAULT_FINGER) {
                return false;
            }

            int eventType = pointerEvent.getType();
            int x = pointerEvent.getX();
            int y = pointerEvent.getY();

            switch (eventType) {
                case PointerEvent.PRESSED:
                    // select new view to receive access to events
                    if (focusedItem != null) {
                        // Syncs the enter/exit state with the press position before offering the
                        // press again. The item keeps focus only if it accepts.
                        updateEnterExitFocusItemState(x, y);

                        // now check again
                        if (handleViewPointerEvent(focusedItem,
                                PointerEvent.PRESSED, x, y)) {
                            return true;
                        } else {
                            focusedItem = null;
                        }
                    }

                    focusedItemState = FOCUS_ITEM_ACTIVE;

                    // find topmost visible view
                    focusedItem = getViewAt(x, y, null);
                    // Walks down the z-order. Each item that rejects the press passes the search
                    // to the next lower visible item containing the point, ending with null if
                    // none accepts.
                    while (focusedItem != null) {
                        // find an item that is ready to receive events
                        if (handleViewPointerEvent(focusedItem,
                                PointerEvent.PRESSED, x, y)) {
                            break;
                        } else {
                            focusedItem = getViewAt(x, y, focusedItem);
                        }
                    }

                    handled = focusedItem != null;
                    break;
                case PointerEvent.RELEASED:
                    if (focusedItem != null) {
                        // perform click only if a pointer pressed on the item is still in its bounds
                        if (handleViewPointerEvent(focusedItem,
                                PointerEvent.RELEASED, x, y)) {
                            handled = true;
                        } else {
                            focusedItem = null;
                        }
                    }
                    break;
                case PointerEvent.DRAGGED:
                    if (focusedItem != null) {
                        updateEnterExitFocusItemState(x, y);

                        // if still in button
                        if (focusedItemState != FOCUS_ITEM_EXITED) {
                            // Drags reach ACTIVE items and LOCKED ones, even when a LOCKED item is
                            // outside its bounds.
                            handled = handleViewPointerEvent(focusedItem,
                                    PointerEvent.DRAGGED, x, y);
                        }
                    }
                    break;
                case PointerEvent.ENTERED:
                    // An enter is expected only when nothing is focused or the focused item was
                    // left without locking.
                    assert focusedItem == null || focusedItemState == FOCUS_ITEM_EXITED;

                    // The enter counts only if the point really lies inside the focused item.
                    if (focusedItem != null && isViewContains(focusedItem, x, y)) {
                        // inform the item that it has been entered
                        handleViewPointerEvent(focusedItem,
                                PointerEvent.ENTERED, x, y);
                        focusedItemState = FOCUS_ITEM_ACTIVE;
                        handled = true;
                    }
                    break;
                case PointerEvent.EXITED:
                    if (focusedItem != null) {
                        if (focusedItemState == FOCUS_ITEM_ACTIVE) {
                            // inform the item it has been left
                            if (handleViewPointerEvent(focusedItem,
                                    PointerEvent.EXITED, x, y)) {
                                // prevent it from receiving further events
                                // unless entered again
                                focusedItemState = FOCUS_ITEM_LOCKED;
                                handled = true;
                            } else {
                                focusedItemState = FOCUS_ITEM_EXITED;
                            }
                        } else if (focusedItemState == FOCUS_ITEM_LOCKED) {
                            // absorb event (so it isn't passed to other views)
                            handled = true;
                        }
                    }
                    break;
                default:
                    // The container's own listeners already got it above.
                    break;
            }
        } else {
            handled = super.handleEvent(event);
        }
        return handled;
    }

    /**
     * Sends enter (3) when the pointer comes back into an EXITED item, and exit (4) when it leaves
     * an ACTIVE one. A LOCKED item is not re-entered here, so it stays locked.
     */
    private void updateEnterExitFocusItemState(int x, int y) {
        boolean inThisItem = isViewContains(focusedItem, x, y);
        if (inThisItem && focusedItemState == FOCUS_ITEM_EXITED) {
            // inform the item that it has been entered
            handleViewPointerEvent(focusedItem,
                    PointerEvent.ENTERED, x, y);

            focusedItemState = FOCUS_ITEM_ACTIVE;
        } else if (!inThisItem && focusedItemState == FOCUS_ITEM_ACTIVE) {
            // inform the item it has been left
            if (handleViewPointerEvent(focusedItem,
                    PointerEvent.EXITED, x, y)) {
                focusedItemState = FOCUS_ITEM_LOCKED;
            } else {
                focusedItemState = FOCUS_ITEM_EXITED;
            }
        }
    }

    /**
     * Gets the number of children of this node.
     */
    public abstract int getChildrenCount();

    /**
     * Gets the child of this node at an index.
     */
    public abstract View getChildByIndex(int index);

    /**
     * Called by FocusIterator, innermost container first, when a view in this subtree gains focus.
     * The argument may be a deeper descendant, not a direct child.
     */
    protected void childFocused(View view) {
    }

    /**
     * Counterpart of childFocused, called on the same path when that view loses focus.
     */
    protected void childBlurred(View view) {
    }

    /**
     * Gets the top view containing the point.
     */
    protected abstract View getViewAt(int x, int y, View curView);

    /**
     * Checks if a view contains a point.
     */
    protected abstract boolean isViewContains(View v, int x, int y);

    /**
     * Sends the pointer event to a specified view. Translates coordinates
     * relative to the view.
     */
    protected abstract boolean handleViewPointerEvent(View v,
                                                      int eventType,
                                                      int x, int y);

    /**
     * Stops pointing at the focused item path.
     */
    public void resetFocusedItem() {
        // Clears focus along the whole nested chain, starting from the innermost container.
        if (focusedItem != null
                && focusedItem instanceof AbstractContainerView) {
            ((AbstractContainerView) focusedItem).resetFocusedItem();
        }

        focusedItem = null;
    }
}
