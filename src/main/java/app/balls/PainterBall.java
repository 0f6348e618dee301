/*
 * A colored special ball that, when activated with charges left, recolors its eligible neighbors
 * to its own color and spends one charge. Its static look follows its charge count. Each paint
 * restarts the state clock, so the color's paint animation plays once before the charge-level
 * image returns. Once its charges are gone, through painting or through being highlighted, it
 * falls back to the plain colored-ball animations.
 */
package app.balls;

import animations.SpinitAnimation;

import app.AppResourceManager;
import app.BallManager;
import app.Sounds;

import com.alvazo.j2me.Debug;

import java.util.Enumeration;
import java.util.Vector;

import resources.Res;

/**
 * Painter ball has 3 charges. Each activation of the painter changes 
 * color of eligible neighbor balls to its color. 
 * At the same time, it loses one of its charges & decreases animation "level".
 */
public class PainterBall extends ColoredBall {

	/**
	 * Rows follow COLORS; the column used is charges - 1.
	 */
	private final static int[][] STATIC_ANIMATION_IDS = {
		{Res.PAINTER_BLUE_STATIC_3, Res.PAINTER_BLUE_STATIC_2,
			Res.PAINTER_BLUE_STATIC_1},   	
		{Res.PAINTER_GREEN_STATIC_3, Res.PAINTER_GREEN_STATIC_2,
			Res.PAINTER_GREEN_STATIC_1},   	
		{Res.PAINTER_PINK_STATIC_3,   Res.PAINTER_PINK_STATIC_2,
			Res.PAINTER_PINK_STATIC_1}, 
		{Res.PAINTER_RED_STATIC_3, Res.PAINTER_RED_STATIC_2,
			Res.PAINTER_RED_STATIC_1},
		{Res.PAINTER_VIOLET_STATIC_3, Res.PAINTER_VIOLET_STATIC_2,
			Res.PAINTER_VIOLET_STATIC_1},
		{Res.PAINTER_YELLOW_STATIC_3, Res.PAINTER_YELLOW_STATIC_2,
			Res.PAINTER_YELLOW_STATIC_1},	
	};
	private final static int[] PAINT_ANIMATION_IDS = {
		Res.PAINTER_BLUE_PAINT,
		Res.PAINTER_GREEN_PAINT,
		Res.PAINTER_PINK_PAINT,
		Res.PAINTER_RED_PAINT,
		Res.PAINTER_VIOLET_PAINT,
		Res.PAINTER_YELLOW_PAINT,
	};
	private SpinitAnimation paintAnimation;
	
	/**
	 * Assigned after the superclass constructors finish. A value of 3 means no paint has happened
	 * yet, so the paint animation is not shown.
	 */
	private int charges = 3;
	
	protected PainterBall(String color, int slotId) {
		super(color, slotId);
	}
	
	/**
	 * Adds the paint animation to the base loading. This is skipped during Ball's constructor,
	 * while color is still null, and rerun whenever the color changes.
	 */
	protected void initAnimations() {
		super.initAnimations();
		if (color != null) {
			Debug.trace("Painter ball: init animations.");
			int index = Ball.indexOfColor(color);
			this.paintAnimation = AppResourceManager.getInstance().getAnimation(PAINT_ANIMATION_IDS[index]);		
		}

	}
	
	private boolean needsPaintAnimation() {
		// True while resting after at least one paint, until the paint animation finishes on the
		// clock that paint reset to zero.
		return state == STATIC && charges < 3 && !paintAnimation.isFinished(currentStateTime, false);
	}
	
	
	protected SpinitAnimation getStaticAnimation() {
		assert this.paintAnimation != null;

		SpinitAnimation result;
		
		if (needsPaintAnimation()) {
			result = this.paintAnimation;
		}
		else {
	
			// With charges left, the image comes from STATIC_ANIMATION_IDS for the color and
			// charge count. With none left, the regular static animation reloaded by
			// startLookingLikeRegularBall is used.
			if (charges > 0) {
				assert 1 <= charges && charges <= 3 : "Incorrect number of charges: " + charges;
				int index = -1;
				for (int i=0; i<COLORS.length; i++) {
					if (color.equals(COLORS[i])) {
						index = i;
						// 1 charge => 0-th index of in STATIC_ANIMATION_IDS
						int n = charges-1;
						result = AppResourceManager.getInstance().getAnimation(STATIC_ANIMATION_IDS[index][n]);
						return result;
					}
				}			
				
				assert false : "Can't find animation id for color " + color + ", charges " + charges;
				result = null; // shouldn't happen anyway
			}
			else {
				result = super.getStaticAnimation();
			}
		}
		return result;
	}
	
	public boolean isSpecial() {
		return true;
	}

	public boolean isPainter() {
		return charges > 0;
	}
		
	public void highlight() {
		if (charges > 0) {
			// Dropping to zero makes isPainter return false and turns later activate calls into
			// no-ops.
			charges = 0; // a highlighted painter loses its charges
		}
		super.highlight();
	}
	
	
	public void activate(BallManager ballManager) {
		if (charges > 0) {
			Vector neighbors = ballManager.getNeighbors(this);
			Vector victims = collectEligibleBalls(neighbors);
			if (victims.size() > 0) {
				paint(victims, ballManager);
			}
		}
	}
	
	public Vector collectEligibleBalls(Vector balls) {
		Vector res = new Vector();
		Enumeration e = balls.elements();
		while (e.hasMoreElements()) {
			Ball ball = (Ball) e.nextElement();
			if (canPaint(ball)) {
				res.addElement(ball);
			}
		}
		return res;
	}

	private boolean canPaint(Ball ball) {
		// Excludes painters still holding charges, highlighted balls, colorless balls and balls
		// already of this color.
		return (ball instanceof PainterBall && ((PainterBall)ball).charges > 0) 
			? false
			: ( ball.isHighlighted()) ? false
			: ( ball.isColored() ? (!ball.getColor().equals(this.color)) 
			    : false
			   )
			;
	}
	
	private void startLookingLikeRegularBall() {
		super.updateAnimationIds();
	}
	
	private void paint(Vector balls, BallManager ballManager) {
		assert charges > 0;
		assert balls.size() > 0;
		
		// The last charge switches this ball's animations back to the plain colored ones before
		// the neighbors are recolored.
		charges--;
		if (this.charges == 0) {
			startLookingLikeRegularBall();
		}
		Enumeration e = balls.elements();
		while (e.hasMoreElements()) {
			Ball ball = (Ball) e.nextElement();
			ball.changeColor(this.color);
		}
		// The state is unchanged, so resetting the clock restarts the paint animation that
		// needsPaintAnimation checks.
		currentStateTime = 0;
		Sounds.getInstance().playSound(Sounds.SND_PAINT);
	}
}
