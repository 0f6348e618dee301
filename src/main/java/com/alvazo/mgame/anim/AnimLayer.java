/*
 * Immutable description of one placed part inside an animation frame. It holds a position, a size,
 * an alpha, the part set index and part id to draw, and a transform. It also holds a 32-bit mask
 * split into a 4-bit category and 28 tag bits, which the player matches against the tags it has
 * enabled for that category.
 */
package com.alvazo.mgame.anim;

/**
 * Класс внутреннего слоя анимации. AnimLayer содержит параметры одной из частей
 * слоя анимации, например: часть - id 12 из PartSet'а #6 и находится на
 * координатах (4,5)
 */
public class AnimLayer {
    private int x, y, width, height, alpha;
    private int partsetId;
    private int id;
    private int transform;
    private int mask;

    public AnimLayer(int x, int y, int width, int height, int alpha,
            int partsetId, int id, int transform, int mask) {
        super();
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.alpha = alpha;
        this.partsetId = partsetId;
        this.id = id;
        this.transform = transform;
        this.mask = mask;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * A part set index of 255 marks a layer that draws no part, so the asserting getters below
     * must not be used on such layers.
     */
    public boolean isMarker() {
        return partsetId == 255;
    }

    public int getPartsetId() {
        assert !isMarker();
        return partsetId;
    }

    public int getTransform() {
        assert !isMarker();
        return transform;
    }

    public int getId() {
        return id;
    }

    /**
     * The category is the top four bits of the mask, giving 0..15. For example, mask 0x30000005
     * yields category 3 and tags 5.
     */
    public int getCategory() {
        return (mask >> 28) & 0x0f;
    }

    public int getTags() {
        return mask & 0x0fffffff;
    }

    public int getAlpha() {
        return alpha;
    }

}
