package app.balls;

import app.ArrayUtil;
import app.BallManager;

import java.util.Enumeration;
import java.util.Vector;

import resources.Res;

public class ConnectorBall extends Ball {

	
	private final static int[] ANIMATION_IDS = {
		Res.CONNECTOR_STATIC,
		Res.CONNECTOR_HIGHLIGHT,
		Res.BALL_EXPLODE_SMALL
	};
	
	protected ConnectorBall(int slotId) {
		super(slotId);
	}

	protected int[] getAnimationIds() {
		return ANIMATION_IDS;
	}
	
	public boolean isSpecial() {
		return true;
	}
	
	public boolean isConnector() {
		return true;
	}

	/**
	 * Create ball chain starting from us: the connector followed by all balls
	 * of every color found among its neighbors (all colors for a rainbow
	 * neighbor), without duplicates.
	 * 
	 * @return the chain with the connector first, or null if there are no
	 *         neighbors
	 */
	public Vector makeBallChain(BallManager ballManager) {
		// The connector is always first. Colored neighbors add every ball of their color. A
		// rainbow neighbor is added itself along with balls of all colors. Other neighbors add
		// nothing.
		Vector vector = new Vector();
		vector.addElement(this);
		Vector neighbors = new Vector();
		
		ballManager.addNeighbors(neighbors, this);
		if (neighbors.size() != 0) {
			
			Enumeration e = neighbors.elements();
			while (e.hasMoreElements()) {
				Ball ball = (Ball) e.nextElement();
				if (ball.isColored()) {
					String color = ball.getColor();
					ballManager.addAllBallsOfColor(vector, color);
				}
				else if (ball instanceof RainbowBall) {
					vector.addElement(ball);
					for (int i = 0; i < Ball.COLORS.length; i++) {
						ballManager.addAllBallsOfColor(vector, Ball.COLORS[i]);
					}
				}
			}
			// Needed because neighbors of the same color add the same balls again.
			vector = ArrayUtil.unique(vector);
		}
		else {
			// A connector with no neighbors yields null, not a chain of one.
			vector = null;
		}
		return vector;
	}

}
