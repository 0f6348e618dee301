package app.disk;

import javax.microedition.lcdui.Graphics;

/**
 * In this state disk is waiting
 * for the given time before returning to the normal state.
 *
 */
public class WaitingState extends State {

    private Disk disk;
    private int timeToWait;
    private float currentTime;

    public WaitingState(Disk disk) {
        this.disk = disk;
        this.timeToWait = 0;
    }

    /**
     * timeToWait is in milliseconds; with zero this state never returns to normal by itself.
     */
    public WaitingState(Disk disk, int timeToWait) {
        this.disk = disk;
        this.timeToWait = timeToWait;
        this.currentTime = 0;
    }

    public void update(float dt) {
        if (timeToWait != 0) {
            currentTime += dt;
            // Example: 0.5 s against 400 ms gives 500 > 400, so it switches.
            if (currentTime*1000 > timeToWait) {
                disk.setNormalState();
            }
        }
    }

    public void draw(Graphics g) {
        disk.drawDiskImage(g);
    }
}
