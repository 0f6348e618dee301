/*
 * Defines the base game ball: its kind labels, factory methods that map a label and color to a
 * subclass, a small state machine, and the movement that carries a ball between positions. A ball
 * is created in FLYING_IN with its slot's coordinates as its target. setPosition gives it a start
 * point and begins the move, and update(dt) advances both time and position until arrival switches
 * it to STATIC. From STATIC it can be highlighted and then exploded, while flyOff and fallDown
 * send it off screen. Subclasses supply animation ids through getAnimationIds, and getAnimation
 * picks the static, highlight or exploding animation by state for draw.
 */
package app.balls;

import animations.SpinitAnimation;

import app.AppResourceManager;
import app.BallManager;
import app.Slot;
import app.SlotManager;
import app.SpinitApp;
import app.disk.Disk;

import com.alvazo.j2me.Debug;

import javax.microedition.lcdui.Graphics;

import utils.Position;
import utils.Utils;

public class Ball {
	
	public static final int REGULAR = 0;
	public static final int RAINBOW = 1;
	public static final int BOMB = 2;
	public static final int MULTIPLIER = 3;
	public static final int PAINTER = 4;
	public static final int CONNECTOR = 5;
 	public static final int BLOCKER = 6;
	
 	/**
 	 * Labels that name special balls; REGULAR and BLOCKER are left out.
 	 */
 	public static final int[] SPECIAL_BALL_LABELS = {
 		RAINBOW, BOMB, MULTIPLIER, PAINTER, CONNECTOR 
 		};

 	// order must match the animation id arrays in the Ball subclasses 
	public static final String COLORS[] ={
			"blue", "green", "pink", "red", "violet", "yellow"
			};
	
	private static final boolean WITH_SINK = true;
	/**
	 * Pixels a ball overshoots past its target before coming back, when a move is started with
	 * sink.
	 */
	private static final int SINK_DISTANCE = 10;
	
	public static final int BALL_SPEED = 400; //  400 pixels/sec
	public static final int FASTER_BALL_SPEED = 3*BALL_SPEED; //  1200 pixels/sec
	/**
	 * Added to the current speed on each step, so a slot move starting at 80 px/s reaches 230 px/s
	 * after a 50 ms step.
	 */
	public static final int ACCELERATION = 3000; //  pixels/sec^2
	public static final float BALL_EXPLODE_TIME = 0.4f; // 400 ms
	
	protected int slotId;  // id of coordinates slot
	protected Position position;

	// state
	protected static final int STATIC = 0;
	protected static final int HIGHLIGHTED = 1;
	protected static final int EXPLODING = 2;
	protected static final int FLYING_OFF = 3;
	protected static final int FLYING_IN = 4;
	protected static final int FALLING_DOWN = 5;
	/**
	 * One of the state constants above; change it through setState so that currentStateTime
	 * restarts at zero.
	 */
	protected int state;

	/**
	 * Remaining travel along dx, dy; during the first leg of a sink move it includes the
	 * overshoot.
	 */
	private float distanceLeftToTarget;
	/**
	 * Coordinate change per pixel of travel, so a step of d pixels translates by (dx*d, dy*d);
	 * both are negated for the return leg of a sink.
	 */
	private float dx, dy;
	private float currentSpeed; // pixels/second
	protected int currentStateTime; // ms of current state
	private Position targetPosition;
	/**
	 * True on the return leg of a sink, so the next arrival snaps to the target instead of sinking
	 * again.
	 */
	private boolean movingUp;
	private boolean stopped;
	private boolean withSink; // if we need to make sink action 
	
	private SpinitAnimation staticAnimation, highlightAnimation, explodingAnimation;
	
	private Ball nextBall;
	
	/**
	 * The index also selects the per-color rows in the subclasses' animation tables. An unknown
	 * color fails the assertion, or yields -1 when assertions are off.
	 */
	public static int indexOfColor(String color) {
		for (int i = 0; i< COLORS.length; i++) {
			if (COLORS[i].equals(color)) {
				return i;
			}
		}
		assert false : "Invalid color: " + color;
		return -1;
	}
	
	/**
	 * Leaves position unset. The caller must then call setPosition to give a start point, which
	 * begins the fly-in toward the slot coordinates stored here.
	 */
	protected Ball(int slotId) {
		this.slotId = slotId;
		assert SlotManager.getInstance().getById(slotId) != null : 
			"No slot " + slotId;
		setState(FLYING_IN);
		this.targetPosition = coordinatesForSlot(slotId);
		// This runs before subclass constructors set their own fields, so overrides of
		// getAnimationIds see those fields unset; ColoredBall calls initAnimations again once its
		// color is known.
		initAnimations();
	}
	
	/**
	 * The ids are ordered static, highlight, exploding. An id of -1, or a null array, leaves the
	 * matching field as it was.
	 */
	protected void initAnimations() {
		// lookup the animation ids
		int[] ids = getAnimationIds();
		// now init animations
		if (ids != null) {
			if (ids[0] != -1) {
				staticAnimation = 
					AppResourceManager.getInstance().getAnimation(ids[0]);
			}
			if (ids[1] != -1) {
				highlightAnimation = 
					AppResourceManager.getInstance().getAnimation(ids[1]);
			}
			if (ids[2] != -1) {
				explodingAnimation = 
					AppResourceManager.getInstance().getAnimation(ids[2]);
			}
		}
	}
	
	protected int[] getAnimationIds() {
		return null;
	}
	
	/**
	 * When a target is known, the ball heads for it without sink; if the start already equals the
	 * target, startMoving changes nothing.
	 */
	public void setPosition(Position position) {
		this.position = position;
		if (targetPosition != null) {
			startMoving(targetPosition);
		}
	}
	
	public Position getPosition() {
		return position;
	}
	
	public static boolean isLabelForColored(int label) {
		return  (label == REGULAR ||
				 label == BOMB ||
				 label == PAINTER ||
				 label == MULTIPLIER
				);
	}
	
	public static boolean isLabelForColorless(int label) {
		return (label == BLOCKER ||
				label == RAINBOW ||
				label == CONNECTOR
				);
	}
	
	/** Create colorless ball (Rainbow, Connector, Blocker) 
	 * 
	 * @return the ball or null for an invalid value for ballId;
	 */
	public static Ball makeColorless(int ballId, int slotId) {
		Ball ball;
		if (ballId == RAINBOW) {
			ball = new RainbowBall(slotId);
		}
		else if (ballId == CONNECTOR) {
			ball = new ConnectorBall(slotId);
		}		
		else if (ballId == Ball.BLOCKER) {
			ball = new BlockerBall(slotId);
		}
		else {
			assert false : "Only Rainbow, Connector and Blocker balls are colorless";
			ball = null;
		}
		return ball;
	}
	
	/** Create colored ball. 
	 * 
	 * @return created ball (lifetime start state is FLYING_IN) or null for incorrect ballId value
	 */
	public static Ball makeColored(int ballId, String color, int slotId) {
		ColoredBall ball;
		if (ballId == REGULAR) {
			ball = new ColoredBall(color, slotId);
		}
		else if (ballId == BOMB) {
			ball = new BombBall(color, slotId);
		}
		else if (ballId == PAINTER) {
			ball = new PainterBall(color, slotId);
		}
		else if (ballId == MULTIPLIER) {
			ball = new MultiplierBall(color, slotId);
		}
		else {
			assert false : "Don't know of colored ball " + ballId;
			ball = null;
		}
		
		return ball;
	}
	
	public static Ball makeBlocker(int slotId) {
		return makeColorless(BLOCKER, slotId);
	}
	
	public static Ball makeRegular(String color, int slotId) {
		return makeColored(REGULAR, color, slotId);
	}
	
	public static Ball makeRainbow(int slotId) {
		return makeColorless(RAINBOW, slotId);
	}
	
	public static Ball makeBomb(String color, int slotId) {
		return makeColored(BOMB, color, slotId);
	}
	
	public static Ball makeConnector(int slotId) {
		return makeColorless(CONNECTOR, slotId);
	}
	
	/**
	 * States drawn with the looping static animation; HIGHLIGHTED and EXPLODING are the two left
	 * out.
	 */
	public boolean needsStaticImage() {
		return (state == STATIC 
				|| state == FLYING_OFF
				|| state == FLYING_IN 
				|| state == FALLING_DOWN);
	}
	
	public boolean isColored() {
		return false;
	}
	
	public String getColor() {
		assert false : "getColor of non-colored ball " + this;
		return null;
		
	}
	
	public boolean isBlocker() {
		return false;
	}

	public boolean isRainbow() {
		return false;
	}
	
	/** Mark this ball as highlighted / selected / targeted. 
 	 */
	public void highlight() {
		// Only a resting ball can be highlighted; in any other state the call is traced and
		// ignored.
		if (state != STATIC) {
			Debug.trace("try to highlight " + this + " when state " + state + " is not STATIC");
		}
		else {
			setState(HIGHLIGHTED);
		}
	}
	
	public String toString() {
		return "<Ball:" + getClass().getName() + ":" + slotId + ":" + position
			+ getTargetPositionToString()
			+ ":" + state + ">";
	}
	
	public boolean isHighlighted() {
		return state == HIGHLIGHTED;
	}
	
	public int getSlotId() {
		return slotId; 
	}

	/**
	 * Is this ball allowed to move into a neighboring slot?
	 * Blocker balls are not movable.
	 *    
	 * @return true if this ball can respond to user moving (i.e. can move, as
	 *         opposed to "move" due to rotation)
	 */
	public boolean isMovable () {
		// returns false for special ball states
		// (highlighted, exploding, flying in)
		return !isBlocker() && state == STATIC;
	}

	/**
	 * Blockers keep their slot. Other balls take the new slot id at once and glide to its
	 * coordinates with the sink effect.
	 */
	public void setSlot(int newSlotId) {
		if (!isBlocker()) {
			slotId = newSlotId;
			startMoving(coordinatesForSlot(newSlotId), true);
		}
	}	
	
	private void startMoving(Position newPosition) {
		startMoving(newPosition, false);
	}
	
	private void startMoving(Position newPosition, boolean withSink) {
		// A move to the current position does nothing, leaving targetPosition, stopped and the
		// speed as they were.
		if (!newPosition.equals(this.position)) {
			this.targetPosition = newPosition;
			this.withSink = withSink;
			// Example: moving with sink from (0,0) to (36,0), if distance returns 36, dx becomes
			// 1, dy becomes 0 and distanceLeftToTarget becomes 46, so the ball first travels 10
			// pixels past x 36.
			distanceLeftToTarget = Position.distance(this.position, newPosition);
			dx = (newPosition.x - this.position.x)/distanceLeftToTarget;
			dy = (newPosition.y - this.position.y)/distanceLeftToTarget;
			if (withSink) {
				distanceLeftToTarget += SINK_DISTANCE;
			}
			stopped = false;
			movingUp = false;
			resetCurrentSpeed();
		}
	}

	public static Position coordinatesForSlot(int slotId) {
		Slot slot = SlotManager.getInstance().getById(slotId);
		assert slot!=null : "No slot " + slotId;
		// Slot grid cells are 36 pixels wide and 21 pixels tall, so slot (2,-1) maps to (72,-21).
		return new Position(slot.x*36, slot.y*21);
	}
	
	private float getSpeed() {
		// Flying and falling balls move at a fixed 1200 px/s; slot moves use the accelerating
		// currentSpeed.
		return (state == FLYING_IN || state == FLYING_OFF || state == FALLING_DOWN)
			? FASTER_BALL_SPEED
			: currentSpeed 
			;
	}
	
	private void resetCurrentSpeed() {
		currentSpeed = 80;
	}
	
	private void accelerateSpeed(float dt) {
		currentSpeed += ACCELERATION * dt;
	}
	
	/** Move one step closer to the final position.
	 * 
	 * @param dt fraction of second
	 */
	private boolean moveCloserToTarget(float dt) {
		// Returns true only on the final arrival. Speed is raised before the step is computed; at
		// 1200 px/s and a dt of 0.05 the step is 60 pixels. On a sink move, reaching the end first
		// lands on the overshoot point, then reverses for SINK_DISTANCE at the reset speed. The
		// arrival after that snaps onto targetPosition.
		boolean arrived = false;
		accelerateSpeed(dt);
		float moveNow = getSpeed()*dt;
		if (moveNow >= distanceLeftToTarget) {
			// we reached the end (with a small margin)  
			if (!movingUp && withSink) {
				// add sink effect
				this.position = position.translate( dx*distanceLeftToTarget,  dy*distanceLeftToTarget);
				movingUp = true;
				resetCurrentSpeed();
				distanceLeftToTarget = SINK_DISTANCE;
				dx = -dx;
				dy = -dy;
			}
			else {
				distanceLeftToTarget = 0;
				// Ends exactly on the stored target rather than on the sum of float steps.
				this.position = targetPosition;
				arrived = true;
			}
		}
		else {
			distanceLeftToTarget -= moveNow;
			this.position = position.translate(dx*moveNow, dy*moveNow);
		}
		return arrived;
	}
	
	protected void updateCoordinates() {
		position = coordinatesForSlot(slotId);
	}
	
	public boolean isMoving() {
		return !stopped ;
	}
	
	public void update(float dt)  {
		// Converts seconds to whole milliseconds, so a dt of 0.016 adds 16; this clock drives the
		// animation frames and the explosion timing.
		currentStateTime += (int) (1000*dt);
		if (isMoving()) {
			stopped = moveCloserToTarget(dt);
			if (stopped) {
				// Only a fly-in ends its state on arrival; flying-off and falling balls stay in
				// their state at the destination.
				if (state == FLYING_IN) {
					setState(STATIC);
				}
			}
		}
	}

	private Position getTargetPosition() {
		return targetPosition;
	}

	/**
	 * If currently exploding, is animation finished?
	 * 
	 * !!!! flying in is not controlled by this !!!!
	 * 
	 * @return false if not animating at the moment, true if finished animation
	 */
	public boolean isFinishedExploding() {
		// setState(EXPLODING) zeroed currentStateTime, so this measures the time spent exploding
		// against the exploding animation.
		return (state != EXPLODING) 
			? false
			: getExplodingAnimation().isFinished(currentStateTime, false);
	}
	
	public boolean isExploding() {
		return state == EXPLODING; 
	}

	public void explode() {
		// An explosion must follow a highlight, which itself requires STATIC.
		assert state == HIGHLIGHTED : "Trying to explode non-highlighted ball: " + this;
		setState(EXPLODING);
	}

	public void draw(Graphics g, Disk disk) {
		// Flying-off and falling balls already hold screen coordinates set by flyOff or fallDown,
		// so they are drawn directly. All other balls are drawn through the disk, looping only the
		// static animation.
		if (isFlyingOff() || isFallingDown()) {
			// without the rotation
			SpinitAnimation animation = getAnimation();
			if (animation != null) {
				animation.draw(g, position.x, position.y, currentStateTime, false);
			}
			else {
				assert false : "No animation: " + this;
			}
		}
		else {
			SpinitAnimation animation = getAnimation();
			if (animation != null) {
				boolean loop = needsStaticImage();
				disk.drawAnimationAtPosition(g, animation, position,
					currentStateTime, loop);
			}
			else {
				assert false : "No animation: " + this;
			}
		}
	}

	protected SpinitAnimation getStaticAnimation() {
		return staticAnimation;
	}
	
	protected SpinitAnimation getHighlightAnimation() {
		return highlightAnimation;
	}
	
	protected SpinitAnimation getExplodingAnimation() {
		return explodingAnimation;
	}

	protected SpinitAnimation getAnimation() {
		return needsStaticImage() 
			? getStaticAnimation()
			:( (state == HIGHLIGHTED) 
				? getHighlightAnimation()
				: ( (state == EXPLODING)
					? getExplodingAnimation()
					: null
					)
				)
			;
	}

	public boolean isSpecial() {
		return false;
	}

	public boolean isBomb() {
		return false;
	}
	
	public boolean isConnector() {
		return false;
	}
	
	public boolean isPainter() {
		return false;
	}
	
	public void activate(BallManager ballManager) {
	}
	
	public void changeColor(String colorName) {
		assert false : "Can't set color of non-colored ball!"; 
	}
	
	public int getScoreMultiplier() {
		return 1;
	}

	public void flyOff(float diskRotationRadians) {
		// Applies the current disk rotation to the position, then heads at full speed for a random
		// point just outside a screen edge.
		this.position = position.rotated(diskRotationRadians);
		setState(FLYING_OFF);
		
		startMoving(determineFlyOffPosition());
	}
	
	public void fallDown(float diskRotationRadians ) {
		this.position = position.rotated(diskRotationRadians);
		setState(FALLING_DOWN);
		
		startMoving(determineFallDownPosition());
	}
	
	public boolean isFlyingOff() {
		return state == FLYING_OFF;
	}

	public boolean isFallingDown() {
		return state == FALLING_DOWN;
	}
	
	public boolean isFlyingIn() {
		return state == FLYING_IN;
	}

	private Position determineFlyOffPosition() {
		return randomEdgePosition();
	}

	private Position determineFallDownPosition() {
		// where the ball falls down?
		// -- just below the bottom edge of the screen
		int screenHeight = SpinitApp.getInstance().getHeight(); 
		int margin = 30;
		// Coordinates are centered on the screen, so with a height of 320 the ball stops at y 190,
		// which is 30 pixels below the bottom edge.
		return new Position(position.x, screenHeight/2  + margin);
	}
	
	private Position randomEdgePosition() {
		// Picks one of four edges and places the point 30 pixels beyond it. The point is then
		// shifted by half the screen size; for a 240 by 320 screen, the right edge gives x 150.
		int n = Utils.randomInt(4);
		int x=0;
		int y=0;
		int margin = 30;
		int screenWidth = SpinitApp.getInstance().getWidth();
		int screenHeight = SpinitApp.getInstance().getHeight();
		Position p;
		
		switch (n) {
		case 0: // left
			x = -margin;
			y = Utils.randomInt(screenHeight);
			p = new Position(x,y).translate(-screenWidth/2, -screenHeight/2);
			break;
			
		case 1: // top
			x = Utils.randomInt(screenWidth);
			y = -margin;
			p = new Position(x,y).translate(-screenWidth/2, -screenHeight/2);
			break;
			
		case 2: // right
			x = screenWidth + margin;
			y = Utils.randomInt(screenHeight);
			p = new Position(x,y).translate(-screenWidth/2, -screenHeight/2);
			break;
			
		case 3: // bottom
			x = Utils.randomInt(screenWidth);
			y = screenHeight + margin;
			p = new Position(x,y).translate(-screenWidth/2, -screenHeight/2);
			break;
		default:
			assert false;
			p=null;
		}
		return p;
	}

	private void setState(int newState) {
		// Restarting the clock lets the highlight and exploding animations play from their first
		// frame.
		this.state = newState;
		this.currentStateTime = 0;
	}

	protected String getTargetPositionToString() {
		return (targetPosition != null)
			? ":" + targetPosition
			: "";
	}
}
