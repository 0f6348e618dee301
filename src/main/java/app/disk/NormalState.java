/*
 * Runs the disk's ordinary per-frame behaviour and draws it. update moves the disk, either by the
 * press-driven motion or by free movement. It then tracks idle time, which plays the hammer sound
 * once and later asks for ball explosions. Last, it advances the destination marker and the ball
 * manager every frame.
 */
package app.disk;

import app.Sounds;

import javax.microedition.lcdui.Graphics;

/**
 * This is the normal state of the disk,
 * used when everything is fine.
 *
 */
public class NormalState extends State {

    /**
     * Set once the hammer sound plays and cleared when the disk is no longer idle, so the sound
     * plays at most once per idle stretch.
     */
    private boolean playedHammerSound;
    private Disk disk;

    public NormalState(Disk disk) {
        this.disk = disk;
    }

    public void update(float dt) {
        boolean stopped = false;
        boolean needToExplodeBalls = false;

        if (disk.isPressed) {
            disk.movePressed(dt);
        } else if (!disk.isFixed() || disk.movement != 0) {
            stopped = disk.move(dt);
        }

        if (disk.isIdle) {
            disk.idleTime += dt;

            if (!playedHammerSound && disk.needToPlayHammerSound()) {
                playedHammerSound = true;
                Sounds.getInstance().playSound(Sounds.SND_HAMMER);
            }

            // balls explode after the disk has been idle long enough
            if (disk.idleTime >= Disk.TIME_TO_EXPLODE_BALLS) {
                needToExplodeBalls = true;
            }
        } else {
            disk.idleTime = 0;
            playedHammerSound = false;
        }

        // Stopping wins: if the move reports the disk stopped this frame, the explosion attempt
        // waits for a later frame.
        if (stopped) {
            disk.onStopped();
        } else if (needToExplodeBalls) {
            disk.tryToExplodeBalls();
        }

        disk.destinationMarker.update(dt);
        disk.ballManager.update(dt);
    }

    public void draw(Graphics g ) {
        disk.drawDiskImage(g);
        disk.drawAppendages(g);
    }
}
