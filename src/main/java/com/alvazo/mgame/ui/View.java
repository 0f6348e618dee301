package com.alvazo.mgame.ui;

import com.alvazo.mgame.core.AppObject;
import com.alvazo.mgame.core.Event;
import com.alvazo.mgame.core.PointerEvent;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * Base class for all views. Views are rectangles that may be focused.
 */
public abstract class View extends AppObject {

    /**
     * Debug switch. When set, each visible view's bounds are outlined in a color picked when the
     * view was built.
     */
    public static boolean drawItemRects;
    private static final int[] DEBUG_COLORS = {
            0x00ff00ff,
            0x00ffff00,
            0x0000ffff,
            0x0000ff00,
            0x000000ff,
            0x00ffffff
    };

    public void kill() {
        // After kill the pointer source is null, so pointer, suspend and resume calls are not
        // expected afterwards.
        pointerSource.kill();
        pointerSource = null;

        super.kill();
    }

    public void suspended() {
        if (pointerSource != null) {
            pointerSource.suspended();
        } else {
            assert false;
        }
    }

    public void resumed() {
        if (pointerSource != null) {
            pointerSource.resumed();
        } else {
            assert false;
        }
    }

    public void subscribePointer(AppObject listener) {
        if (pointerSource != null) {
            pointerSource.subscribe(listener);
        } else {
            assert false;
        }
    }

    public void unsubscribePointer(AppObject listener) {
        if (pointerSource != null) {
            pointerSource.unsubscribe(listener);

        } else {
            assert false;
        }

    }

    public boolean handleEvent(Event event) {
        boolean processed = false;

        if (event instanceof PointerEvent) {
            // Get the source of pointer events
            if (pointerSource != null) {
                // The view does not process pointer events itself. It re-posts them to the pointer
                // source's subscribers and always reports them unhandled.
                pointerSource.postEvent(event);
            } else {
                assert false;
            }
        } else {
            processed = super.handleEvent(event);
        }

        return processed;
    }

    // Position and size.
    private int x;
    private int y;
    private int width;
    private int height;
    private boolean visible = true;
    private boolean defaultFocus = false;

    // Focus.
    private boolean focusable;
    private boolean focused;
    private AppObject pointerSource = new AppObject();

    /**
     * Each view draws its debug frame in one random color from the table, fixed at construction.
     */
    private int debugColor = DEBUG_COLORS[new Random().nextInt(DEBUG_COLORS.length)];

    public final int getX() {
        return x;
    }

    public final void setX(int x) {
        this.x = x;
    }

    public final int getY() {
        return y;
    }

    public final void setY(int y) {
        this.y = y;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    public final void setPosition(int x, int y) {
        setX(x);
        setY(y);
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Marks the item default item.
     */
    public void requestDefaultFocus() {
        defaultFocus = true;
    }

    /**
     * Checks if the item is marked as a default item.
     */
    public boolean isDefaultFocus() {
        return defaultFocus;
    }

    /**
     * Sets the focusable flag of the item.
     */
    public void setFocusable(boolean value) {
        focusable = value;
        // A view that is focused must stay focusable, so blur it before clearing the flag.
        assert !focused || focusable : "focused item made non-focusable";
    }

    /**
     * Checks if the item is focusable.
     */
    public boolean isFocusable() {
        return focusable;
    }

    /**
     * Focuses or blurs the item.
     */
    void setFocus(boolean value) {
        // Package-private; FocusIterator calls it together with the container notifications.
        if (value) {
            focus();
        } else {
            blur();
        }
    }

    /**
     * Callback when the item is focused.
     */
    protected void focus() {
        assert focusable;
        focused = true;
    }

    /**
     * Callback when the item is blurred.
     */
    protected void blur() {
        focused = false;
    }

    /**
     * Checks if the item has a focus.
     */
    public boolean isFocused() {
        return focused;
    }

    /**
     * Callback when the item is to draw itself.
     */
    public void draw(Graphics g) {
        if (visible && drawItemRects) {
            g.setColor(debugColor);
            // Width-1 and height-1 keep the outline inside the bounds, since drawRect covers one
            // pixel more than its width and height.
            g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
        }
    }

    /**
     * Checks if the point is within item's bounding box.
     */
    public boolean contains(int x, int y) {
        // Uses local coordinates; the right and bottom edges are exclusive.
        return (x >= 0) && (x < getWidth()) && (y >= 0) && (y < getHeight());
    }
}
