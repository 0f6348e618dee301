/*
 * Holds child views in a growable array whose order is both paint order and hit-test order. draw
 * paints index 0 first, so later-added views appear on top, and getViewAt scans from the highest
 * index down. kill, suspended and resumed are forwarded to each attached child after the
 * container's own handling. The pointer-routing hooks here work in container coordinates and reach
 * a child's local coordinates by subtracting its x and y.
 */
package com.alvazo.mgame.ui;

import com.alvazo.mgame.core.PointerEvent;

import javax.microedition.lcdui.Graphics;

/**
 * Container of views.
 */
public class Container extends AbstractContainerView {
    public void kill() {
        super.kill();

        for (int i = 0; i < viewsCount; i++) {
            views[i].kill();
        }
    }

    public void suspended() {
        super.suspended();

        for (int i = 0; i < viewsCount; i++) {
            views[i].suspended();
        }

    }

    public void resumed() {
        super.resumed();

        for (int i = 0; i < viewsCount; i++) {
            views[i].resumed();
        }
    }

    /**
     * Starting capacity; addItem doubles the array when it is full, so the ninth add grows it to
     * 16.
     */
    protected static final int INITIAL_VIEWS_COUNT = 8;

    protected View views[];
    /**
     * Number of live entries; the loops here treat only indices below it as children.
     */
    private int viewsCount = 0;

    public Container() {
        views = new View[INITIAL_VIEWS_COUNT];
    }

    /**
     * Adds a view.
     */
    public void addItem(View item) {
        assert item != null;

        if (viewsCount == views.length) {
            View[] newItems = new View[views.length * 2];
            System.arraycopy(views, 0, newItems, 0, views.length);
            views = newItems;
        }

        views[viewsCount] = item;
        viewsCount++;
    }

    public void replaceItem(int i, View view) {
        assert i >= 0 && i < viewsCount;

        views[i] = view;
    }

    /**
     * Replaces an old view with a new one.
     */
    public void replaceItem(View oldView, View newView) {
        for (int i = 0; i < viewsCount; i++) {
            if (views[i] == oldView) {
                views[i] = newView;
                return;
            }
        }

        // Reached only when oldView is not attached; with assertions disabled the call then
        // changes nothing.
        assert false : "no such view";

    }

    /**
     * Removes a view.
     *
     * @param item View to remove.
     */
    public void removeItem(View item) {
        int index = -1;
        for (int i = 0; i < viewsCount; i++) {
            if (item == views[i]) {
                index = i;
                break;
            }
        }

        assert index != -1;

        // rewind tail
        for (int i = index; i < viewsCount - 1; i++) {
            // Shifts later views down one slot to keep their order; removing B from [A, B, C]
            // leaves [A, C] with count 2.
            views[i] = views[i + 1];
        }

        viewsCount--;
    }

    /**
     * Gets a view by its index.
     */
    public View getItem(int id) {
        assert id >= 0 && id < (views.length) : "invalid index: " + id;
        return views[id];
    }

    /**
     * Gets the number of views.
     */
    public int getItemsCount() {
        return viewsCount;
    }

    /**
     * Cleans the container.
     */
    public void clean() {
        // removes all view infos
        for (int i = 0; i < viewsCount; i++) {
            // Nulls each slot so the container no longer refers to the removed views.
            views[i] = null;
        }

        viewsCount = 0;
    }

    public void draw(Graphics g) {
        int c_tlX = g.getClipX(), c_tlY = g.getClipY();

        int c_brX = c_tlX + g.getClipWidth(), c_brY = c_tlY
                + g.getClipHeight();

        for (int i = 0; i < viewsCount; i++) {
            // get corners
            int tlX = views[i].getX(), tlY = views[i].getY(), brX = tlX
                    + views[i].getWidth(), brY = tlY + views[i].getHeight();

            // Check if view is visible:
            // (1) view is assigned to be visible explicitly
            // (2) Intersection between clipping rectangle and item rectangle is nonzero
            boolean viewVisible = views[i].isVisible();
            // Clip x from 0 to 100 and a view at x 100 of width 20 fail c_brX > tlX, so that view
            // is skipped.
            boolean inClip = viewVisible && (c_tlX <= brX) && (c_brX > tlX)
                    && (c_tlY <= brY) && (c_brY > tlY);

            if (inClip) {
                // Moves the origin to the child's corner so the child draws in its own
                // coordinates, then restores it for the next child.
                g.translate(tlX, tlY);
                views[i].draw(g);
                g.translate(-tlX, -tlY);
            }
        }

        // Runs after the children, so the container's debug rectangle is drawn over them.
        super.draw(g);
    }

    protected View getViewAt(int x, int y, View from) {
        View thisview;

        // With from null or not found, the search starts at the topmost view; if from is at index
        // i, it resumes at i - 1, so callers can step down through overlapping views.
        int pivot = viewsCount - 1;

        // find topmost view
        int i;
        for (i = viewsCount - 1; i >= 0; i--) {
            thisview = views[i];

            if (from == thisview) {
                // continue the search below the given view
                pivot = i - 1;
                break;
            }
        }

        for (i = pivot; i >= 0; i--) {
            thisview = views[i];

            // Check if point is within view
            if (thisview.isVisible() && isViewContains(thisview, x, y)) {
                return thisview;
            }
        }

        return null;

    }

    protected final boolean isViewContains(View v, int x, int y) {
        // Converts container coordinates to the child's local ones before its bounds check.
        return v.contains(x - v.getX(), y - v.getY());
    }

    protected boolean handleViewPointerEvent(View v, int eventType, int ax,
                                             int ay) {
        // Dispatches a new event in child-local coordinates, or returns false without dispatch if
        // the view is not attached.
        return contains(v)
                ? v.handleEvent(new PointerEvent(ax - v.getX(), ay - v.getY(), eventType))
                : false;
    }

    /**
     * Checks if a view is attached to the container.
     */
    public boolean contains(View item) {
        for (int i = 0; i < viewsCount; i++) {
            if (views[i] == item) {
                return true;
            }

        }

        return false;
    }

    public int getChildrenCount() {
        return viewsCount;
    }

    public View getChildByIndex(int index) {
        assert index >= 0 && index < viewsCount;
        return views[index];
    }
}
