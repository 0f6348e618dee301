/*
 * Models the rotating game disk: it turns drags and step presses into a rotation in degrees,
 * brings that rotation to rest on one of the fixed sector angles, and then has its BallManager
 * slide balls toward whichever direction is now at the bottom. update and draw hand per-frame work
 * to the current State object, which is swapped between normal and waiting. Ball activity comes
 * back through handleEvent from the BallManager the disk subscribes to. Each explosion adds score,
 * raises chainReactionStep and shows floating score messages. Once balls settle, the disk advances
 * the level or refills balls, and chainReactionStep is set back to 1 when a chain ends, a level
 * advances or an idle refill starts.
 */
package app.disk;

import animations.SpinitAnimation;

import app.Achievement;
import app.AppResourceManager;
import app.BallManager;
import app.BonusMessage;
import app.DestinationMarker;
import app.EnergyManager;
import app.GameController;
import app.LevelManager;
import app.Sounds;
import app.SpinitApp;
import app.events.BallsExplodedEvent;
import app.events.BallsGeneratedEvent;
import app.events.GameEvent;
import app.events.LevelChangedEvent;
import app.events.SpecialBallReadyEvent;

import com.alvazo.j2me.Debug;
import com.alvazo.j2me.ImageEx;
import com.alvazo.mgame.core.AppObject;
import com.alvazo.mgame.core.Event;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import resources.Res;

import utils.Directions;
import utils.Position;
import utils.Utils;

public class Disk extends AppObject {
    /**
     * Screen angle of the disk's bottom. getAngleInPosition puts 0 straight up and grows
     * clockwise, so 180 is straight down, and bottom-relative angles are computed as 180 minus
     * rotation.
     */
    private final static int STARTING_BOTTOM_ANGLE = 180;
	/**
	 * Degrees a drag must move against the previous drag direction before onDragged treats it as a
	 * real reversal rather than jitter.
	 */
	private static final int IGNORE_NOISE_ANGLES = 5;
	private static final boolean DONT_ALLOW_SPECIAL = false;
	private static final boolean ALLOW_SPECIAL = true;
	private static final int INITIAL_BALLS = 10;
	/**
	 * Idle time, in the units of idleTime, after which needToPlayHammerSound can report true.
	 */
	static final float TIME_TO_PLAY_HAMMER_SOUND = .1f;
	private static final int TOTAL_ANIMATION_TIME = 1;
    private static final int[] DISK_IMAGES = {
                        Res.IMG_DISK_1, Res.IMG_DISK_2, Res.IMG_DISK_3, Res.IMG_DISK_4,
                        Res.IMG_DISK_5, Res.IMG_DISK_6, Res.IMG_DISK_7};
    
    public static final int RADIUS = 140;
    private static final int DISK_MOVE_SPEED = 300;
    private float IGNORE_NOISE_DISTANCE = 5;
    /**
     * Degrees per millisecond: onDragged compares the average angular speed since the drag segment
     * began (degrees over a System.currentTimeMillis difference) against this to switch on speedy
     * mode.
     */
    private static final float SPEED_THRESHOLD = 1.f;
    /** Minimum disk rotation, in degrees, for a release to snap to the nearest fixed angle */
    private static final int DRAG_THRESHOLD = 30;
    private static final int WHOLE_CIRCLE = 360;
    /**
     * Passed to the destination marker together with idleTime whenever the disk appendages are
     * drawn.
     */
    static final float TIME_TO_EXPLODE_BALLS = 1.2f;
    
    /**
     * For each disk direction (six of them) what corresponding direction will
     * be facing when we are at the bottom. Eg, for direction 't' at the top of
     * the disk, we want direction point to top as well :-)
     */
    private int diskDirectionToBottomDirection[];
    
    /**
     * Disk's position, in degrees
     */
	private float rotation;
    
    /**
     * FIFO of special ball labels as boxed Integers, filled by SpecialBallReadyEvent and handed
     * out one per getSpecialBallLabel call; emptied on level start and on reset.
     */
    private Vector readySpecialBalls = new Vector();
    
    BallManager ballManager;
	private int currentImageIndex;
	/**
	 * Direction (+1 or -1) the disk keeps turning to reach a fixed angle when no step is queued;
	 * set on release or when rotate cancels movement to zero, and cleared in onStopped.
	 */
	private int fixingDirection = 0;
	/** How many consecutive chain reaction steps have been done */
	private int chainReactionStep = 1;
	
	private EnergyManager energyManager;
    DestinationMarker destinationMarker;
    private GameController controller;
	
	/**
	 * Floating messages of the latest explosion; each explosion replaces the whole array, and
	 * update sets it back to null once every message reports finished.
	 */
	private BonusMessage[] messages = null;
    
	/**
	 * Non-null only between onPressed and onReleased; onDragged and onReleased do nothing while it
	 * is null.
	 */
	private Position startDragPosition;
	private float startDragAngle;
    private float lastDragAngle;
    private int lastDragDirection;
	/**
	 * Disk rotation when the current drag, or its last reversal, began; onReleased measures the
	 * disk's actual turn from it and the marker offset is taken from it.
	 */
	private float startRotation;
	private long startDragTime;
	private long lastDragTime;
	/**
	 * Rotation the finger has dragged to: it starts at the disk's rotation and accumulates each
	 * drag event's angle delta, and movePressed steers toward it.
	 */
	private float targetRotation;
	/**
	 * In speedy mode, the first fixed angle at or beyond targetRotation in the drag direction;
	 * movePressed uses it instead of targetRotation so a fast flick lands on a sector.
	 */
	private float speedyTargetRotation;
	private boolean speedyMode;
	private int increasedThisDrag;
	private State state;
    /**
     * Degrees per unit of dt chosen by getMoveSpeed from the remaining distance: slow, medium,
     * fast.
     */
    private static final int[] SPEEDS = {
        300, 450, 600
    };
	boolean isPressed;
	/**
	 * True while the disk rests with no press or queued step. onPressed and rotate clear it;
	 * onStopped and a release on a fixed angle set it. Refills wait for it.
	 */
	boolean isIdle = true;
	float idleTime = 0.0f;
	/**
	 * Signed count of queued fixed-angle steps from rotate; move reduces its magnitude by one per
	 * fixed angle passed, so 2 stops on the second fixed angle reached.
	 */
	int movement;
    /**
     * While set, update returns at once, freezing state updates and message cleanup.
     */
    private boolean paused;

	public Disk(GameController controller, EnergyManager energyManager) {
	    Debug.trace("Initializing disk");
	    
        this.controller = controller;
        ballManager = new BallManager(this);
        this.energyManager = energyManager;
        // Registers for the BallManager's events, which arrive in handleEvent.
        ballManager.subscribe(this);
        state = new NormalState(this);
        
        // Index is a disk sector, value the direction that faces the bottom for it; the pairs 0-1,
        // 2-5 and 3-4 swap, so applying the table twice returns the sector.
        diskDirectionToBottomDirection = new int[] {1, 0, 5, 4, 3, 2};
        // The marker starts at the bottom angle, matching an unrotated disk.
        destinationMarker = new DestinationMarker(STARTING_BOTTOM_ANGLE);
	}
    
    public void setDestinationMarkerImage(ImageEx image) {
        destinationMarker.setImage(image);
    }

    public void resetDestinationMarkerImage() {
        destinationMarker.setImage(null);
    }
	
	public float getRotation() {
		return rotation;
	}
	
	public void tryToExplodeBalls() {
		if (ballManager.allowsExplodingBalls()) {
		    ballManager.explodeBalls();
        }
	}

	/**
	 * Turns rotation into the angle now at the bottom (180 minus rotation) and returns the
	 * unsigned distance from it to the destination direction's angle, e.g. bottom-relative 100
	 * with destination 60 gives 40.
	 */
	private float getAnglesRemainingToDestination() {
		int destination = getDestinationAngle();
		float bottomRelative =
			Utils.normalizeAngle(STARTING_BOTTOM_ANGLE - rotation);
		return Math.abs(
				Utils.normalizeDistance(bottomRelative - destination));
	}
    
    private int getMoveSpeed() {
        return getMoveSpeed(getAnglesRemainingToDestination());
    }

    /**
     * Long turns go fast and the final approach slows: 120 degrees or more remaining uses 600, 30
     * up to 120 uses 450 and anything less uses 300, so 45 remaining gives 450.
     */
    private int getMoveSpeed(float remainingAngles) {
        int speed = SPEEDS[0];
        if (remainingAngles >= 120) {
            speed = SPEEDS[2];
        }
        else if (remainingAngles >= 30) {
            speed = SPEEDS[1];
        }
        return speed;
    }
	
	/**
	 * Advances one frame in getDirection's sign. When the step would cross the next fixed angle
	 * (tested at it and 360 either side to catch wrapping past 0), one queued step is used up.
	 * With none left, rotation snaps exactly onto that angle and true reports rest, e.g. movement
	 * 2 passes one fixed angle and stops on the next.
	 */
	boolean move(float dt) {
        int fixedAngleThere = getFixedAngleInDirection(rotation, getDirection());
        float totalDistance = Utils.normalizeDistance(fixedAngleThere - rotation);
        float addNow = getMoveSpeed() * dt * getDirection();
        if (Utils.isBetween(fixedAngleThere - WHOLE_CIRCLE, rotation, 
                rotation + addNow) || 
            Utils.isBetween(fixedAngleThere, rotation, 
                rotation + addNow) || 
            Utils.isBetween(fixedAngleThere + WHOLE_CIRCLE, rotation, 
                rotation + addNow)) {
            movement = Utils.sign(movement) * (Math.abs(movement) - 1);
            if (movement == 0) {
                rotation = fixedAngleThere;
                return true;
            }
        }
        rotation += addNow;
        rotation = Utils.normalizeAngle(rotation);
        return false;
    }
	
	/**
	 * Queued steps from rotate take priority over the release-driven fixingDirection; with neither
	 * set the assertion flags it and 0 is returned.
	 */
	private int getDirection() {
		int sgn;
		if (movement != 0) {
			sgn = Utils.sign(movement);
		}
		else if (fixingDirection != 0) {
			sgn = Utils.sign(fixingDirection);
		}
		else {
			assert false;
			sgn = 0;
		}
		return sgn;
	}
	
	private int getDestinationAngle() {
		return getDestinationAngle(rotation);
	}
	
	/**
	 * Finds the fixed angle the disk is heading for, maps it to its sector and through
	 * diskDirectionToBottomDirection to the direction that will sit at the bottom, and returns
	 * that direction's angle. With no direction it returns the current bottom-relative angle
	 * instead.
	 */
	private int getDestinationAngle(float from) {
        int dir = getDirection();
        int angle;
        if (dir == 0) {
            // Stopped. The destination is the current one.
            angle = (int) Utils.normalizeAngle(
                    STARTING_BOTTOM_ANGLE - from);
        } else {
            int fixedAngle = getFixedAngleInDirection(from, dir);

            int thatDirection =
                    getSectorInAngle(Utils.normalizeAngle(fixedAngle));
            assert thatDirection != -1;
            int futureBottomDirection =
                            diskDirectionToBottomDirection[thatDirection];
            angle = Directions.indexToAngle(futureBottomDirection);
        }
        return angle;
	}
	
	/**
	 * Rounds up when turning positively and down otherwise, then walks one degree at a time,
	 * wrapping via normalizeAngle, until an angle in Directions.ANGLES is hit. A rotation already
	 * on a fixed angle returns that angle, while 61.3 turning negative floors to 61 and walks
	 * down.
	 */
	private int getFixedAngleInDirection(float rotation, int direction) {
		int sgn = Utils.sign(direction);
		int current;
		int ceil = (int) Math.ceil(rotation);
		int floor = (int) Math.floor(rotation);
		if (sgn > 0) {
			current = ceil;
		}
		else {
			current = floor;
		}
		current = (int) Utils.normalizeAngle(current);
		
		while (!isFixedAngle(current)) {
			current = (int) Utils.normalizeAngle(current + sgn);
		}
		
		return current;
}
	
    /**
     * Exact integer match against Directions.ANGLES; isFixed checks the float rotation through
     * Directions.isFixedAngle instead.
     */
    private boolean isFixedAngle(int theAngle) {
        for (int i = 0; i < Directions.ANGLES.length; i++) {
            int angle = Directions.ANGLES[i];
            if (theAngle == angle) {
                return true;
            }
        }
        return false;
    }
    
	public void update(float dt) {
	    if (paused) {
	        return;
	    }
	    
	    state.update(dt);
	    
        // The array is released only when every message has finished, so one long-lived message
        // keeps the whole set in the draw loop.
        if (messages != null) {
            boolean messagesFinished = true;
            for (int i = 0; i < messages.length; i++) {
                messagesFinished &= messages[i].isFinished();
            }
            if (messagesFinished) {
                messages = null;
            }
        }
	}

    /**
     * Steers toward the drag target, or in speedy mode toward the fixed angle beyond it, at a
     * speed picked from the remaining distance. The step is signed by lastDragDirection, not by
     * the distance, so with no drag direction the disk stays put. Reaching or crossing the
     * destination, even across 0/360, snaps onto it.
     */
    void movePressed(float dt) {
        float destination = targetRotation;
        if (speedyMode) {
            destination = speedyTargetRotation;
        }
            float distance = Utils.normalizeDistance(destination - rotation);
        if (distance != 0) {
            float addNow = getMoveSpeed(Math.abs(distance)) * dt * lastDragDirection;
            if (Utils.isBetween(destination - WHOLE_CIRCLE, rotation, 
                    rotation + addNow) || 
                Utils.isBetween(destination, rotation, 
                        rotation + addNow) || 
                Utils.isBetween(destination + WHOLE_CIRCLE, rotation, 
                    rotation + addNow)) {
                rotation = destination;
            }
            else {
                rotation += addNow;
                rotation = Utils.normalizeAngle(rotation);
            }
            
            // The move sound is started only when not already playing, so a frame of movement does
            // not restart it.
            if (addNow != 0) {
                // 13: disk moving sound
                if (!Sounds.getInstance().isSoundPlaying(Sounds.SND_DISK_MOVE)) {
                    Sounds.getInstance().playSound(Sounds.SND_DISK_MOVE);
                }
            }
        }
    }
	
	boolean isFixed() {
		return Directions.isFixedAngle(rotation);
	}
	
	/**
	 * Expects the disk on a fixed angle; it clears the release direction and makes the disk idle
	 * with idleTime restarted from zero.
	 */
	void onStopped() {
	    assert isFixed();
		Sounds.getInstance().stopSound(Sounds.SND_DISK_MOVE);
		
		fixingDirection = 0;
		assert !isIdle;
		Debug.trace("isIdle = true in onStopped");
		isIdle = true;
		idleTime = 0.0f;
		
		// Ok, we are stopped. Try to move the balls in the new bottom direction.
		// If we can't, then see if any ball should explode.
		tryToMoveBalls();
		// Chains are formed only when no ball has to slide; a refill then happens only if nothing
		// can explode and the count is below the level maximum.
		if (!movingBalls()) {
			tryToDetermineChains();
			if (!ballManager.canExplodeAnyBall()) {
				// Nothing to do, generate some more if needed
				Debug.trace("Disk: generate balls after stopping");
                if (ballManager.hasBallsBelowLevelMaximum()) {
                    generateBalls(ALLOW_SPECIAL);
                }
			}
		}
	}

	private void tryToDetermineChains() {
	    ballManager.activateBallsAndMakeChains();
	}
	
	/**
	 * Try to move the balls towards the bottom of the disk.
	 */
	private void tryToMoveBalls() {
		ballManager.moveBalls(getBottomDirection());
		destinationMarker.reset();
	}
	
	private void onBallsStable() {
	    Debug.trace("Disk: balls stable, chainReactionStep " + chainReactionStep);
		if (chainReactionStep > 1) {
			// we just generated some balls, so we don't need to do anything in the first step.
			tryToExplodeBalls();
		}
        // While any ball is still exploding nothing further is done here.
        if (!ballManager.isAnyBallExploding()) {
            tryToMoveBalls();
            if(!movingBalls()){
                // A level advances only mid-chain (step above 1); otherwise an idle, unpressed
                // disk starts a new chain and refills, so refills wait until the player lets go.
                if (chainReactionStep > 1
                        && LevelManager.getInstance().shouldAdvanceLevel()) {
                    advanceLevel();
                }
                else if (isIdle && !isPressed) {
                	chainReactionStep = 1;
                	Debug.trace("Disk: generate balls");
                    generateBalls(ALLOW_SPECIAL);
                }
            }
        }
    }

    /**
     * Each explosion adds its basic and combo scores and raises chainReactionStep, which tells
     * onBallsStable that a chain is underway.
     */
    private void onBallsExploded(BallsExplodedEvent e) {
    	int ballsExploded = e.getTotalBalls();
        Debug.trace("Disk: balls exploded: " + ballsExploded + " " + e.getSpecialBallsCount());
        Debug.trace("Score for this explosion: " + e.getBasicScore() + "; chain reaction step " + chainReactionStep);
        controller.addBasicScore(e.getBasicScore());
        controller.addComboBonusScore(e.getComboScore());

        chainReactionStep = chainReactionStep + 1;
        
        Achievement.updateBallsExploded(ballsExploded);
        
        // The event's bonus index selects a time bonus from the level's table; -1 yields nothing.
        int timeBonus = calculateTimeBonus(
                e.getMessageBonusIndex());
        if (timeBonus > 0) {
            controller.addTimeBonus(timeBonus);
        }
        
        // Balls slide into the gaps at once; if none need to move the chain ends here and the
        // level advances or refills.
        tryToMoveBalls();
            advanceLevelOrGenerateBalls();
        
        // Positions are requested for the current rotation and are relative to the screen centre,
        // which is added when each message is placed.
        Position [] scorePositions = e.getScorePositions(rotation);
        int [] chainScores = e.getScores();
        int bonusIndex = e.getMessageBonusIndex();
        int messageIndex = 0;
        int centerX = SpinitApp.getInstance().getWidth() / 2;
        int centerY = SpinitApp.getInstance().getHeight() / 2;
        // Any messages still showing from an earlier explosion are dropped here.
        if (bonusIndex != -1 ) {
            // With the message bonus, we need one more message.
            messages = new BonusMessage[scorePositions.length + 1];
        }
        else {
            messages = new BonusMessage[scorePositions.length];
        }
        for (int i = 0; i < scorePositions.length; i++) {
            String scoreText = Integer.toString(
            		chainScores[i]);
            // A multiplier other than 1 is appended, e.g. score 40 with multiplier 3 reads "40x3".
            if(e.getMultiplier()!=1){
            	scoreText+="x"+e.getMultiplier();
            }
            BonusMessage scoreMessage = new BonusMessage(scoreText, false);
            scoreMessage.startAt(
                    scorePositions[i].x + centerX,
                    scorePositions[i].y + centerY);
            messages[messageIndex++] = scoreMessage;
        }

        // The bonus message fills the extra slot at screen centre and shows the lowercased bonus
        // name from the resource strings followed by its score.
        if (bonusIndex != -1) {
            String bonusText = ((AppResourceManager.getInstance()
                    .getString(BallsExplodedEvent.BONUS_NAMES[bonusIndex])
                    .toLowerCase()))
                    + " " + BallsExplodedEvent.SCORE_FOR_BONUS[bonusIndex];
            BonusMessage bonus = new BonusMessage(bonusText, true);    
            bonus.startAt(centerX, centerY);
            messages[messageIndex++] = bonus;
        }
	}
	
	/**
	 * Acts only when no ball is sliding: the chain is over, so the step returns to 1, then the
	 * level advances if LevelManager says so, otherwise balls refill when the disk is idle and
	 * unpressed.
	 */
	private void advanceLevelOrGenerateBalls() {
        if (!movingBalls()) {
        	chainReactionStep = 1;
            if (LevelManager.getInstance().shouldAdvanceLevel()) {
                advanceLevel();
            }
            else
			if (isIdle && !isPressed) {
            	Debug.trace("Disk: generate balls");
                generateBalls(ALLOW_SPECIAL);
            }
        }
	}

	private boolean movingBalls() {
	    return ballManager.movingBalls();
	}
	
	/**
	 * -1 means no combo bonus; any other index reads that slot of the current level's combo bonus
	 * table.
	 */
	private int calculateTimeBonus(int bonus) {
        if (bonus == -1) {
        	return 0;
        }
        int[] times = LevelManager.getInstance().getComboBonuses();
        
        return times[bonus];
    }
    
    private void generateBalls(boolean allowSpecial) {
        ballManager.generateBallsToLevelMaximum(allowSpecial);
	}
    
    /**
     * Pops the oldest queued label and reports it to the EnergyManager as generated; an empty
     * queue returns -1 and leaves the EnergyManager untouched.
     */
    public int getSpecialBallLabel() {
        int result;
        if (readySpecialBalls.size() == 0) {
            result = -1;
        }
        else {
            result = ((Integer)readySpecialBalls.elementAt(0)).intValue();
            readySpecialBalls.removeElementAt(0);
            energyManager.ballGenerated(result);
        }
        return result;
    }
	
	/**
	 * Ends the chain and posts ADVANCE_LEVEL for whoever handles the level change.
	 */
	private void advanceLevel() {
	    Debug.trace("Advancing level!");
		chainReactionStep = 1;
        postEvent(GameEvent.ADVANCE_LEVEL);
    }
	
	/**
	 * Advances only on a quiet board: no ball moving, exploding or explodable, and the disk
	 * resting on a fixed angle.
	 */
	public void cheatAdvanceLevel() {
		if (!movingBalls() && !ballManager.isAnyBallExploding()
								&& !ballManager.canExplodeAnyBall()
								&& isFixed()) {
			advanceLevel();
		}
	}
	
	public void startLevelFinishedBallsEffect() {
	    ballManager.startLevelFinishedEffect();
	}

    public void onLevelFinishedEffectStopped() {
        postEvent(GameEvent.LEVEL_FINISHED_EFFECT_STOPPED);
    }

    /**
     * At rest, the current sector is mapped straight to its bottom direction. Mid-turn, the nearer
     * neighbouring fixed angle is used, and ties go to the negative side because the comparison is
     * strict.
     */
    public int getBottomDirection() {
    	if (isFixed()) {
    		return diskDirectionToBottomDirection[getSectorInAngle(rotation)];
    	}
    	else {
    		// Get the fixed angles for the right and left.
    		int fixedAngleRight = getFixedAngleInDirection(rotation, 1);
    		float distanceRight = Utils.normalizeDistance(fixedAngleRight - rotation);
    		
    		int fixedAngleLeft = getFixedAngleInDirection(rotation, -1);
    		float distanceLeft = Utils.normalizeDistance(fixedAngleLeft - rotation);
    		
    		if (Math.abs(distanceRight) < Math.abs(distanceLeft)) {
    			return diskDirectionToBottomDirection[getSectorInAngle(fixedAngleRight)];
    		}
    		else {
    			return diskDirectionToBottomDirection[getSectorInAngle(fixedAngleLeft)];
    		}
    	}
    }
    
    /**
     * Starts a drag: the disk stops being idle, both drag angles take the pointer's angle around
     * the screen centre, the target starts at the current rotation and speedy mode is off.
     */
    public void onPressed(int pointerX, int pointerY) {
    	isPressed = true;
		Debug.trace("isIdle = false in onPressed");
		isIdle = false;
        startDragPosition = new Position(pointerX, pointerY);
        lastDragAngle = startDragAngle = getAngleInPosition(pointerX, pointerY);
        startRotation = targetRotation = rotation;
        lastDragTime = startDragTime = System.currentTimeMillis();
        speedyMode = false;
    }
	
    public void onDragged(int pointerX, int pointerY) {
        if (startDragPosition != null) {
            float angle = getAngleInPosition(pointerX, pointerY);
            long time = System.currentTimeMillis();

            // Speedy mode detection
            float distance = Utils.normalizeDistance(angle - startDragAngle);
            long interval = time - startDragTime;
            if (interval != 0) {
                if (Math.abs(distance / interval) > SPEED_THRESHOLD) {
                    speedyMode = true;
                }
            }

            // Ignore noise
            float thisDragAngles = Utils.normalizeDistance(angle - lastDragAngle);
            
            int direction = Utils.sign(thisDragAngles);
            // A sign change is a reversal; a zero delta after a movement counts as one too. Under
            // IGNORE_NOISE_ANGLES it returns without updating lastDragAngle, so small wobbles add
            // up until they pass the threshold. A larger one restarts the segment here, with the
            // target reset to the current rotation and speedy mode off.
            if (direction != lastDragDirection && lastDragDirection != 0) {
                if (Math.abs(thisDragAngles) < IGNORE_NOISE_ANGLES) {
                    return;
                }
                lastDragAngle = angle;
                startDragAngle = angle;
                startRotation = targetRotation = rotation;
                lastDragTime = time;
                startDragTime = time;
                speedyMode = false;
            } else {
                lastDragTime = time;
                lastDragAngle = angle;
                // Same direction: the target moves by exactly the finger's angular delta.
                targetRotation = Utils
                        .normalizeAngle(targetRotation + thisDragAngles);
                if (speedyMode) {
                    // Recomputed on every same-direction event so the speedy target tracks the
                    // first fixed angle ahead of the moving target.
                    speedyTargetRotation = getFixedAngleInDirection(
                            targetRotation, direction);
                }
            }

            lastDragDirection = direction;

            // The marker shows where the bottom will be: the target's offset from startRotation
            // plus 180, so a target 40 degrees past startRotation puts it at 220.
            destinationMarker
                    .setTargetAngle(Utils.normalizeAngle(targetRotation
                            - startRotation + STARTING_BOTTOM_ANGLE));
            destinationMarker.setDirection(lastDragDirection);
        }
    }
    
    public void onReleased(int pointerX, int pointerY) {
        if (startDragPosition != null) {
        	isPressed = false;
        	// Released on a fixed angle: the disk already rests, so it turns idle and balls move
        	// at once. Otherwise isIdle stays false until onStopped.
        	if (isFixed()) {
        		boolean setIdle = true;
        		if (setIdle) {
        			Debug.trace("isIdle = true in onReleased");
        			isIdle = true;
        		}
        		
        		Debug.trace("Move balls in onReleased");
        		tryToMoveBalls();
                advanceLevelOrGenerateBalls();
        	}
        	else {
                float angle = getAngleInPosition(pointerX, pointerY);
                float distance = Utils.normalizeDistance(angle - startDragAngle);
                float diskMoveAngles = Utils.normalizeDistance(rotation - startRotation);

                // A turn under DRAG_THRESHOLD keeps fixingDirection in the last drag direction, or
                // unchanged if there was none. A larger turn picks the nearer fixed angle, e.g. 12
                // degrees ahead against 48 behind gives +1; a tie gives -1.
                if (Math.abs(diskMoveAngles) < DRAG_THRESHOLD) {
        			// The new direction is the same as that of the last drag
        			if (lastDragDirection != 0) {
        			    fixingDirection = lastDragDirection;
        			}
        		}
        		else
    			{
                    Debug.trace("distance of drag in onReleased: " + distance);
        			// Get the fixed angles for the right and left.
        			int fixedAngleRight = getFixedAngleInDirection(rotation, 1);
        	        float distanceRight = Utils.normalizeDistance(fixedAngleRight - rotation);
        			int fixedAngleLeft = getFixedAngleInDirection(rotation, -1);
        	        float distanceLeft = Utils.normalizeDistance(fixedAngleLeft - rotation);

        	        Debug.trace("distanceRight: " + distanceRight +
                            ", distanceLeft: " + distanceLeft);
        	        
        			if (Math.abs(distanceRight) < Math.abs(distanceLeft)) {
        				fixingDirection = 1;
        			}
        			else {
        				fixingDirection = -1;
        			}
        		}
        	}
            
            // Clearing the drag state makes further drag events ignored until the next press.
            startDragPosition = null;
            destinationMarker.reset();
            lastDragDirection = 0;
            speedyMode = false;
        }
    }

    /**
     * Truncates to one decimal toward negative infinity: 2.37 becomes 2.3 and -2.37 becomes -2.4.
     */
    private float round(float value) {
        value *= 10;
        return (float) (Math.floor(value) / 10.0);
    }

    /**
     * Returns -1 only when the sign of positionRelativeToVector is negative; a zero result counts
     * as 1.
     */
    private int determineMovementSign(Position start, Position current) {
        // Determine if the movement is clockwise or anticlockwise
        int centerX = SpinitApp.getInstance().getWidth() / 2;
        int centerY = SpinitApp.getInstance().getHeight() / 2;
        Position center = new Position(centerX, centerY);
        float dist = center.positionRelativeToVector(start, current);
        return Utils.sign(dist) >= 0 ? 1 : -1;
    }

	/**
	 * Shifts the angle forward by 30 degrees (STARTING_BOTTOM_ANGLE / 6) so each 60-degree sector
	 * is centred on its fixed angle. An angle 25 past fixed angle A lands at A+55, inside [A,
	 * A+60), while 35 past lands at A+65, outside it. Returns -1 if no sector matches.
	 */
	private int getSectorInAngle(float angle) {
		float normalizeAngle = Utils.normalizeAngle(angle + STARTING_BOTTOM_ANGLE / 6);
		for (int i = 0; i < Directions.ANGLES.length; i++) {
			int lower = Directions.ANGLES[i];
			int upper = Directions.ANGLES[i] + 60;
			if (lower <= normalizeAngle && normalizeAngle < upper) {
				return i;
			}
		}
		assert false: "Cannot find direction for angle " + normalizeAngle;
		return -1;
	}
	
	/**
	 * Angle of the pointer around the screen centre, in degrees: atan2 gives -90 for a point
	 * straight above, and adding 90 makes up 0, right 90 and down 180, growing clockwise.
	 */
	private float getAngleInPosition(int mouseX, int mouseY) {
        int centerX = SpinitApp.getInstance().getWidth() / 2;
        int centerY = SpinitApp.getInstance().getHeight() / 2;
        float x = mouseX - centerX;
        float y = mouseY - centerY;
        float atan = (float) Math.atan2(y, x);
        return Utils.normalizeAngle(Utils.radiansToDegrees(atan) + 90);
    }
	
	/**
	 * Translating to the screen centre lets the state draw in disk-centred coordinates. Messages
	 * are drawn after the translation is undone because their positions already include the
	 * centre.
	 */
	public void draw(Graphics g) {
		int centerX = SpinitApp.getInstance().getWidth() / 2;
		int centerY = SpinitApp.getInstance().getHeight() / 2;
		
		g.translate(centerX, centerY);
		state.draw(g);
		g.translate(-centerX, -centerY);

		if (messages != null) {
            for (int i = 0; i < messages.length; i++) {
                messages[i].draw(g);
            } 
		}
	}
	
	private ImageEx getCurrentImage() {
		return AppResourceManager.getInstance().getImage(DISK_IMAGES[currentImageIndex]);
	}
	
	/**
	 * Rotates the graphics by the disk's rotation around the current origin, draws the image
	 * centred there and undoes the rotation so later drawing is unaffected.
	 */
	void drawDiskImage(Graphics g) {
        ImageEx image = getCurrentImage();
        float radians = Utils.degreesToRadians(getRotation());
        g.rotate(radians);
        image.draw(g, 0, 0, Graphics.VCENTER | Graphics.HCENTER);
        g.rotate(-radians);
    }
	
	/**
	 * True once the disk has been idle for TIME_TO_PLAY_HAMMER_SOUND while an explosion is
	 * possible but none is running.
	 */
	boolean needToPlayHammerSound() {
        return idleTime >= TIME_TO_PLAY_HAMMER_SOUND &&
                ballManager.canExplodeAnyBall() && 
                !ballManager.isAnyBallExploding();
	}

    /**
     * The marker is drawn before the balls, so balls appear on top; its flag means an explosion is
     * available but not yet running.
     */
    void drawAppendages(Graphics g) {
        destinationMarker.draw(g, this,
                ballManager.canExplodeAnyBall() && 
                !ballManager.isAnyBallExploding(),
                isIdle, idleTime, TIME_TO_EXPLODE_BALLS,
                true);

        ballManager.draw(g);
    }

    /**
     * Maps a direction's angle to the angle of the bottom direction the table pairs with it.
     */
    private int invert(int angle) {
        int index = Directions.getIndexOfAngle(angle);
        int rotated = diskDirectionToBottomDirection[index];
        return Directions.indexToAngle(rotated);
    }

	/**
	 * position is in unrotated disk coordinates; rotating it by the disk rotation places it
	 * relative to the translated centre, while the image itself stays upright.
	 */
	public void drawImageAtPosition(Graphics g, ImageEx image, 
	        Position position) {
		assert image != null : "Image is null";
		position = position.rotated(rotation);
		image.draw(g, position.x, position.y, Graphics.VCENTER | Graphics.HCENTER);
	}
	
    public void drawAnimationAtPosition(Graphics g, SpinitAnimation animation, 
    		Position position, int timeMillis, boolean loop) {
        assert animation != null : "SpinitAnimation is null";
        position = position.rotated(rotation);
        animation.draw(g, position.x, position.y, timeMillis, loop);
    }

	/**
	 * Unlike drawImageAtPosition, the image turns with the disk plus its own angle. The transforms
	 * are undone in exact reverse order; any other order leaves the origin or rotation wrong for
	 * later drawing.
	 */
	public void drawRotatedImageAtPosition(Graphics g, ImageEx image,
	        Position position, float angle) {
        assert image != null;
        float baseRotation = Utils.degreesToRadians(getRotation());
        float angleRadians = Utils.degreesToRadians(angle);
        g.rotate(baseRotation);
        g.translate(position.x, position.y);
        g.rotate(angleRadians);
        image.draw(g, 0, 0, Graphics.VCENTER | Graphics.HCENTER);
        g.rotate(-angleRadians);
        g.translate(-position.x, -position.y);
        g.rotate(-baseRotation);
	}

	/**
	 * Returns true for each game event it reacts to and false otherwise; BALLS_STOPPED is matched
	 * by identity, the rest by event class.
	 */
	@Override
	public boolean handleEvent(Event event) {
	    if (event instanceof GameEvent) {
    	    GameEvent gameEvent = (GameEvent) event;
	        if (gameEvent == GameEvent.BALLS_STOPPED) {
	            onBallsStable();
                return true;
	        }
	        else if (gameEvent instanceof BallsExplodedEvent) {
                BallsExplodedEvent e = (BallsExplodedEvent) gameEvent;
            	onBallsExploded(e);
                return true;
            }
	        else if (gameEvent instanceof BallsGeneratedEvent) {
	            BallsGeneratedEvent e = (BallsGeneratedEvent) gameEvent;
	            int count = e.getCount();
	            // New balls first move toward the current bottom, then their count goes to the
	            // LevelManager.
	            tryToMoveBalls();
	            LevelManager.getInstance().onBallsGenerated(count);
                return true;
	        }
	        else if (gameEvent instanceof SpecialBallReadyEvent) {
	            SpecialBallReadyEvent e = (SpecialBallReadyEvent) gameEvent;
	            int label = e.getLabel();
	            addReadySpecialBall(label);
                return true;
	        }
	        else if (gameEvent instanceof LevelChangedEvent) {
	            Debug.trace("Disk got level changed event");
	            startPlayingInNewLevel();
	            return true;
	        }
	    }
       return false;
    }

    private void addReadySpecialBall(int label) {
        readySpecialBalls.addElement(new Integer(label));
    }

    /**
     * No game over while the player is holding the disk.
     */
    public boolean allowsGameOver() {
		return !isPressed && ballManager.allowsGameOver();
    }

    /**
     * Takes the level's disk image index, then loads that image to trace its size.
     */
    public void setImageForNewLevel() {
        currentImageIndex = LevelManager.getInstance().getDiskImage();
        Debug.trace("disk currentImageIndex " + currentImageIndex);
        ImageEx image = AppResourceManager.getInstance().getImage(
        		DISK_IMAGES[currentImageIndex]);
        Debug.trace("Its size is " + image.getWidth() + "x" + image.getHeight());
    }

    /**
     * Runs on LevelChangedEvent: clears messages and queued specials, resets the BallManager with
     * generating off only in endless mode, then fills balls.
     */
    private void startPlayingInNewLevel() {
		messages = null;
		readySpecialBalls.removeAllElements();
		
        boolean generating = controller.getGameMode() != GameController.MODE_ENDLESS;
        ballManager.reset(generating);
        Debug.trace("Disk: generate balls when starting playing in new level");
        generateBalls(ALLOW_SPECIAL);
    }

    /**
     * Unlike startPlayingInNewLevel, this picks the level's disk image and resets the BallManager
     * without calling generateBalls.
     */
    public void reset() {
        setImageForNewLevel();
        readySpecialBalls.removeAllElements();
        ballManager.reset();
    }

    /**
     * Switches back to normal and posts DISK_STOPPED_WAITING; stopWaiting makes the same switch
     * without posting.
     */
    void setNormalState() {
        state = new NormalState(this);
        postEvent(GameEvent.DISK_STOPPED_WAITING);
    }

    public void waitIndefinitely() {
        state = new WaitingState(this);
    }
    
    public void stopWaiting() {
        assert state instanceof WaitingState;
        state = new NormalState(this);
    }

    public void changeImage() {
        // Wraps around the seven images, e.g. index 6 becomes 0.
        currentImageIndex = (currentImageIndex + 1) % DISK_IMAGES.length;
    }

    public int getChainReactionStep() {
        return chainReactionStep;
    }

    public void pause(boolean paused) {
        this.paused = paused;
    }

    public void fallBallsBeforeGameOver() {
        ballManager.fallBallsBeforeGameOver();
    }
    
    public void onBallsFallen() {
        postEvent(GameEvent.BALLS_FALLEN);
    }

    /**
     * Queues one fixed-angle step in the sign's direction. If presses cancel out, e.g. movement 1
     * then rotate(-1), movement becomes 0 and fixingDirection takes the latest sign so the disk
     * still heads for a fixed angle that way.
     */
    public void rotate(int sign) {
    		Debug.trace("isIdle = false in rotate");
		isIdle = false;
		movement += sign;
		if (movement == 0) {
			fixingDirection = sign;
		}
	}
}
