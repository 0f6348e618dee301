package app.disk;

import javax.microedition.lcdui.Graphics;

/**
 * Just the basic functionality
 * for disk states.
 */
public abstract class State {
    /**
     * dt is elapsed time in seconds; WaitingState multiplies it by 1000.
     */
    public abstract void update(float dt);
    public abstract void draw(Graphics g);
}
