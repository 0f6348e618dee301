/*
 * Adds layout helpers that move and resize children, or resize the container itself, following the
 * child list order. The fitting methods find the children's bounding box, shift the children so
 * the box starts at zero, and size the container to it; addMargin then grows the container around
 * that box. The spreading methods place children one after another along one axis, either with a
 * fixed indent or with gaps derived from the container's current size. The alignment and fill
 * methods set one coordinate or size of a child relative to the container.
 */
package com.alvazo.mgame.ui;

/**
 * Layout container.
 */
public class LayoutContainer extends Container {

    /**
     * Removing and re-adding puts the item last, which Container paints last and hit-tests first;
     * the item must already be attached.
     */
    public void moveToFront(View item) {
        removeItem(item);
        addItem(item);
    }

    public void resizeToFitItems() {
        resizeToFitItems(true, true);
    }

    public void resizeToFitItems(int indent) {
        resizeToFitItems(true, true);
        addMargin(indent, indent, indent, indent);
    }

    public void addMargin(int left, int top, int right, int bottom) {
        // Margins act as a negative origin: a 100x50 container with every margin 5 shifts each
        // child by +5 on both axes and becomes 110x60.
        int m_minX = -left;
        int m_minY = -top;
        int m_maxX = getWidth() + right;
        int m_maxY = getHeight() + bottom;

        for (int i = 0; i < getItemsCount(); i++) {
            View item = getItem(i);
            int x = item.getX() - m_minX;
            int y = item.getY() - m_minY;
            item.setPosition(x, y);
        }

        setSize(m_maxX - m_minX, m_maxY - m_minY);
    }

    public void resizeToFitItems(int hIndent, int vIndent,
                                 int hOffset, int vOffset) {
        resizeToFitItems(true, true);
        addMargin(hIndent, vIndent, hOffset, vOffset);
    }

    public void resizeToFitItems(boolean horizontally, boolean vertically) {
        // There is no real need to resize and realign if no alignment is specified
        assert horizontally || vertically;

        // The minimum is seeded from the first child but the maximum starts at 0, so a lone child
        // at x -30 of width 10 gives width 30.
        int m_minX = 0;
        int m_minY = 0;
        int m_maxX = 0;
        int m_maxY = 0;

        for (int i = 0; i < getItemsCount(); i++) {
            View item = getItem(i);

            m_minX = (i == 0) ? item.getX() : Math.min(m_minX, item.getX());
            m_minY = (i == 0) ? item.getY() : Math.min(m_minY, item.getY());

            m_maxX = Math.max(m_maxX, item.getX() + item.getWidth());
            m_maxY = Math.max(m_maxY, item.getY() + item.getHeight());
        }

        // Children at x 10 (width 20) and x 40 (width 10) move to 0 and 30, and the width becomes
        // 40.
        for (int i = 0; i < getItemsCount(); i++) {
            View item = getItem(i);

            int x = horizontally ? (item.getX() - m_minX) : item.getX();
            int y = vertically ? (item.getY() - m_minY) : item.getY();

            item.setPosition(x, y);
        }

        setSize(horizontally ? m_maxX - m_minX : getWidth(),
                vertically ? m_maxY - m_minY : getHeight());
    }

    public void resizeHorizontallyToFitItems() {
        resizeToFitItems(true, false);
    }

    public void resizeVerticallyToFitItems() {
        resizeToFitItems(false, true);
    }

    public void spreadVertically(int indent) {
        int begin = 0;
        for (int i = 0; i < getItemsCount(); i++) {
            View item = getItem(i);
            item.setPosition(item.getX(), begin);

            // Each child starts after the previous one plus indent: heights 10 and 20 with indent
            // 5 give y 0 and 15; the container size is unchanged.
            begin += (item.getHeight() + indent);
        }
    }

    public void spreadHorizontally(int indent) {
        int begin = 0;
        for (int i = 0; i < getItemsCount(); i++) {
            View item = getItem(i);
            item.setPosition(begin, item.getY());

            begin += (item.getWidth() + indent);
        }
    }

    public void spreadVertically() {
        spreadHelper(false);
    }

    public void spreadHorizontally() {
        spreadHelper(true);
    }

    private void spreadHelper(boolean h) {
        if (getItemsCount() == 0) {
            return;
        }

        int totalSize = 0;

        for (int i = 0; i < getItemsCount(); i++) {
            View item = getItem(i);
            int size = h ? item.getWidth() : item.getHeight();
            totalSize += size;
        }

        int containerSize = h ? getWidth() : getHeight();

        int interval = 0;
        int pos = 0;

        // With a container of 100 and three 20-wide children, total is 60 and interval is 40 / 4 =
        // 10, giving positions 10, 40 and 70.
        if (containerSize == totalSize) {
            interval = 0;
            pos = 0;
        } else if (containerSize < totalSize && getItemsCount() != 1) {
            // items overlap evenly, first and last touch the edges
            interval = (containerSize - totalSize) / (getItemsCount() - 1);
            // A container of 50 and three 20-wide children give interval -10 / 2 = -5 and
            // positions 0, 15 and 30, so the last child ends at 50.
            pos = 0;
        } else {
            // equal gaps before, between and after the items
            interval = (containerSize - totalSize) / (getItemsCount() + 1);
            // Also covers a single child wider than the container: 60 in 50 gives interval -5 and
            // centers it at -5; integer division can leave a few pixels unused at the far end.
            pos = interval;
        }

        for (int i = 0; i < getItemsCount(); i++) {
            View item = getItem(i);

            if (h) {
                item.setPosition(pos, item.getY());

                pos += item.getWidth();
                pos += interval;
            } else {
                item.setPosition(item.getX(), pos);

                pos += item.getHeight();
                pos += interval;
            }
        }
    }

    public void alignLeft(View item) {
        item.setX(0);
    }

    public void alignCenter(View item) {
        item.setX((getWidth() - item.getWidth()) / 2);
    }

    public void alignRight(View item) {
        item.setX(getWidth() - item.getWidth());
    }

    public void alignTop(View item) {
        item.setY(0);
    }

    public void alignMiddle(View item) {
        item.setY((getHeight() - item.getHeight()) / 2);
    }

    public void alignBottom(View item) {
        item.setY(getHeight() - item.getHeight());
    }

    public void alignVertically(View item, int percentage) {
        // Percentage 0 maps to the top and 100 to the bottom: height 200, child 50 and 30 percent
        // give 150 * 30 / 100 = 45.
        int y = (getHeight() - item.getHeight()) * percentage / 100;
        item.setY(y);
    }

    public void alignHorizontally(View item, int percentage) {
        int x = (getWidth() - item.getWidth()) * percentage / 100;
        item.setX(x);
    }

    public void alignCenterAll() {
        for (int i = 0; i < getItemsCount(); i++) {
            View item = getItem(i);
            alignCenter(item);
        }
    }

    public void alignMiddleAll() {
        for (int i = 0; i < getItemsCount(); i++) {
            View item = getItem(i);
            alignMiddle(item);
        }
    }

    public void fillHorizontally(View item) {
        item.setX(0);
        // Keeps the child's height and stretches its width to the container's.
        item.setSize(getWidth(), item.getHeight());
    }

    public void fillVertically(View item) {
        item.setY(0);
        item.setSize(item.getWidth(), getHeight());
    }

    public void fillHorizontallyAll() {
        for (int i = 0; i < getItemsCount(); i++) {
            View item = getItem(i);
            fillHorizontally(item);
        }
    }

    public void fillVerticallyAll() {
        for (int i = 0; i < getItemsCount(); i++) {
            View item = getItem(i);
            fillVertically(item);
        }
    }
}
