/*
 * Holds one frame's delay and its layers, in the order the animation parser adds them, which is
 * also the order the player draws them.
 */
package com.alvazo.mgame.anim;

/**
 * Класс кадра анимации, содержит в себе AnimLayer'ы - слои анимации.
 */
public class Frame {
    private final int delay;
    private AnimLayer[] layers;

    public Frame(int delay) {
        this.delay = delay;
        this.layers = null;
    }

    /**
     * Grows the array by one and copies all existing layers on every add. A frame without layers
     * keeps a null array, which getLayersCount reports as 0.
     */
    public void addLayer(AnimLayer layer) {
        if (this.layers == null) {
            this.layers = new AnimLayer[1];
        } else {
            AnimLayer[] newLayers = new AnimLayer[this.layers.length + 1];
            System.arraycopy(this.layers, 0, newLayers, 0, this.layers.length);
            this.layers = newLayers;
        }
        this.layers[this.layers.length - 1] = layer;
    }

    public int getDelay() {
        return delay;
    }

    public int getLayersCount() {
        return layers == null ? 0 : layers.length;
    }

    public AnimLayer getLayer(int layerNum) {
        assert (layers != null && layerNum >= 0 && layerNum < layers.length);
        return (layers[layerNum]);
    }

}
