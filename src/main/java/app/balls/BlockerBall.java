/*
 * A ball that stays fixed in its slot: it starts STATIC at its slot coordinates with no fly-in,
 * reports that it never moves, ignores fly-off and fall-down, and draws nothing.
 */
package app.balls;

import app.BallManager;
import app.disk.Disk;

import javax.microedition.lcdui.Graphics;

public class BlockerBall extends Ball {

	protected BlockerBall(int slotId) {
		super(slotId);
		// Set directly, overriding the FLYING_IN state set by the base constructor.
		this.state = STATIC;
		this.position = coordinatesForSlot(slotId);
	}

	public boolean isBlocker() {
		return true;
	}
	
	public boolean isSpecial() {
		return true;
	}
	
	/**
	 * Blocker balls never move, in any direction.
	 */
	public boolean canMove(int direction, BallManager ballManager) {
		return false;
	}
	
	public void draw(Graphics g, Disk disk) {
	
	}

	public void flyOff(float diskRotationRadians) {
		
	}
	
	public void fallDown(float diskRotationRadians ) {
		
	}
	
	public String toString() {
		return "<BB>";
	}

	public boolean isMoving() {
		return false; // never moving
	}
}
