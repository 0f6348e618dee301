package com.alvazo.mgame.ui;

import com.alvazo.mgame.core.AppObject;

/**
 * Numbers the focusable views under the root from 0, in depth-first child order. Next and previous
 * move through this numbering and wrap around at the ends.
 */
public class FocusIterator extends AppObject {
    public void kill() {
        super.kill();
    }

    private View root;
    private View focalPoint;

    /**
     * Initializes new iterator with null root.
     */
    public FocusIterator() {
    }

    /**
     * Sets the root for focus traversal. Resets focus if previous root item
     * selection was not empty.
     *
     * @param root The root; cannot be null, subroots may be null.
     */
    public void setRoot(View root) {
        assert root != null;

        resetRoot();

        this.root = root;

        focalPoint = null;
    }

    /**
     * Sets the root to null. Resets focus if previous root item selection
     * was not empty.
     */
    public void resetRoot() {
        // Focus is cleared only while the old root is still set, so its containers receive
        // matching childBlurred calls.
        if ((root != null) && (focalPoint != null)) {
            resetFocus();
        }

        root = null;
        focalPoint = null;
    }

    /**
     * Resets the focus. The new selection is always empty. All parent containers
     * (including the root) from the selection graph are notified about change.
     */
    public void resetFocus() {
        // A focused view that is no longer under the root is dropped without a blur, notifications
        // or an event.
        if ((focalPoint != null) && (getIndex(focalPoint) != -1)) {
            focalPoint.setFocus(false);

            // Every container on the path from the root is told, innermost first.
            boolean wasFocused = notifyChildBlurredRecHelper(root, focalPoint);
            assert wasFocused;

            postEvent(new FocusEvent(null));
        }
        focalPoint = null;
    }

    /**
     * Sets the focus on a view object. All parent containers (including the root)
     * from the selection graph are notified about change.
     *
     * @param object The object to select. Must exist in the scope of
     *               the current root.
     */
    public void setFocus(View object) {
        assert getIndex(object) != -1 : "View is either non-focusable or not within the reach of current root";

        // Refocusing the current view does nothing, so there is no duplicate blur, focus or event.
        if (object == focalPoint) {
            return;
        }

        // The old view is blurred and its containers notified before the new view is focused.
        resetFocus();

        focalPoint = object;
        object.setFocus(true);

        boolean isFocused = notifyChildFocusedRecHelper(root, focalPoint);
        assert isFocused;

        postEvent(new FocusEvent(focalPoint));
    }

    /**
     * Gets the view that is currently selected.
     *
     * @return The view that is currently selected. If no such view exists
     * within the current root, then it returns null.
     */
    public View getFocusedView() {
        if (focalPoint == null || (getIndex(focalPoint) == -1)) {
            return null;
        }

        assert byIndex(getIndex(focalPoint)) == focalPoint;
        return focalPoint;
    }

    /**
     * Gets view that must be focused on focus traversal if currently
     * nothing is selected.
     */
    public View getDefaultFocus() {
        assert root != null;

        // The first view marked as default wins. Otherwise index 0 is used, or null when nothing
        // is focusable.
        int count = focusableCount(root);
        for (int i = 0; i < count; i++) {
            View curItem = byIndex(i);

            if (curItem.isDefaultFocus()) {
                return curItem;
            }
        }

        return (count > 0) ? byIndex(0) : null;
    }

    /**
     * Sets focus on the default view.
     */
    public void setDefaultFocus() {
        assert root != null;

        View defaultItem = getDefaultFocus();

        int count = focusableCount(root);
        // Every other focusable view is explicitly blurred, which clears any stale focused flags.
        for (int i = 0; i < count; i++) {
            View curItem = byIndex(i);

            if (curItem == defaultItem) {
                setFocus(curItem);
            } else {
                curItem.setFocus(false);
            }
        }
    }

    /**
     * Predicts the view which is returned upon a view selection call.
     */
    public View predictMoveNext() {
        return predictHelper(1);
    }

    /**
     * Selects the view in the order provided by the navigation buttons.
     */
    public void moveNext() {
        moveHelper(1);
    }

    public View predictMovePrev() {
        return predictHelper(-1);
    }

    public void movePrev() {
        moveHelper(-1);
    }

    private View predictHelper(int delta) {
        assert root != null;

        View predict = null;
        if (getFocusedView() == null) {
            predict = getDefaultFocus();
        } else {
            assert byIndex(getIndex(focalPoint)) == focalPoint;

            // Steps one index with wraparound: next from the last view goes to 0, and previous
            // from 0 goes to the last.
            int ind = wrapIndex(getIndex(focalPoint) + delta);
            predict = byIndex(ind);
        }

        return predict;
    }

    private void moveHelper(int delta) {
        View prediction = predictHelper(delta);
        if (prediction != null) {
            setFocus(prediction);
        }
    }

    /**
     * Wraps an index to a [0;size) interval.
     */
    public int wrapIndex(int i) {
        assert root != null;

        // Accepts only one step past either end: -1 maps to the last index and count maps to 0.
        assert -1 <= i && i <= focusableCount(root);

        if (i == -1) {
            i = focusableCount(root) - 1;
        } else if (i == focusableCount(root)) {
            i = 0;
        }

        return i;
    }

    private int getIndex(View view) {
        assert root != null;
        return getIndexRecHelper(view, root);
    }

    private int getIndexRecHelper(View view, View root) {
        // A focusable view is a leaf here; its own children are never searched or counted.
        if (root.isFocusable()) {
            return (view == root) ? 0 : -1;
        } else if (root instanceof AbstractContainerView) {
            AbstractContainerView container = (AbstractContainerView) root;
            int childrenCount = container.getChildrenCount();

            int accumulator = 0;

            for (int i = 0; i < childrenCount; i++) {
                View child = container.getChildByIndex(i);

                if (child != null) {
                    int ind = getIndexRecHelper(view, child);

                    // view found under subcontainer
                    if (ind != -1) {
                        // The index is the focusables in earlier siblings plus the index inside
                        // this child. With siblings holding 2 and 3 focusables, the second child's
                        // first view is index 2.
                        return accumulator + ind;
                    }
                }

                // otherwise skip this subcontainer
                accumulator += focusableCount(child);
            }

            return -1;
        } else {
            return -1;
        }
    }

    private View byIndex(int i) {
        assert root != null;
        return (i == -1) ? null : byIndexRecHelper(i, root);
    }

    private View byIndexRecHelper(int left, View root) {
        assert root != null;
        assert left >= 0;
        if (root.isFocusable()) {
            // left = 0, may not be lesser anyway
            assert left == 0;
            return root;
        } else if (root instanceof AbstractContainerView) {
            AbstractContainerView container = (AbstractContainerView) root;
            int childrenCount = container.getChildrenCount();

            for (int i = 0; i < childrenCount; i++) {
                View child = container.getChildByIndex(i);

                // Whole sibling counts are subtracted until the index falls inside one. Index 3
                // with sibling sizes 2 and 3 goes to the second child at local index 1.
                int childSize = focusableCount(child);
                if (left < childSize) {
                    return byIndexRecHelper(left, child);
                }

                left -= childSize;
            }

            return null;
        } else {
            return null;
        }

    }

    /**
     * Recounted by walking the subtree on every call; null children count as zero.
     */
    private int focusableCount(View root) {
        if (root == null) {
            return 0;
        } else if (root.isFocusable()) {
            return 1;
        } else if (root instanceof AbstractContainerView) {
            int accumulator = 0;

            AbstractContainerView container = (AbstractContainerView) root;
            int childrenCount = container.getChildrenCount();

            for (int i = 0; i < childrenCount; i++) {
                View child = container.getChildByIndex(i);
                accumulator += focusableCount(child);
            }

            return accumulator;
        } else {
            return 0;
        }
    }

    /**
     * Returns true if focus lies under root. On the way back, each container on the path gets
     * childFocused, innermost first.
     */
    private boolean notifyChildFocusedRecHelper(View root, View focus) {
        if (root == null) {
            return false;
        } else if (root == focus) {
            return true;
        } else if (root instanceof AbstractContainerView) {
            AbstractContainerView container = (AbstractContainerView) root;
            int childrenCount = container.getChildrenCount();

            for (int i = 0; i < childrenCount; i++) {
                View child = container.getChildByIndex(i);
                if (notifyChildFocusedRecHelper(child, focus)) {
                    container.childFocused(focus);
                    return true;
                }
            }

            return false;
        } else {
            return false;
        }
    }

    private boolean notifyChildBlurredRecHelper(View root, View focus) {
        if (root == null) {
            return false;
        } else if (root == focus) {
            return true;
        } else if (root instanceof AbstractContainerView) {
            AbstractContainerView container = (AbstractContainerView) root;
            int childrenCount = container.getChildrenCount();

            for (int i = 0; i < childrenCount; i++) {
                View child = container.getChildByIndex(i);
                if (notifyChildBlurredRecHelper(child, focus)) {
                    container.childBlurred(focus);
                    return true;
                }
            }

            return false;
        } else {
            return false;
        }
    }
}
