/*
 * Keeps the balls on the slot board, indexed by slot id, and runs a small state machine that has a
 * static state plus moving, exploding, generating, falling and level-finished states. moveBalls
 * slides balls toward a direction, and update() counts balls that stop; once every started ball
 * has stopped, the handler for the current state runs. After a move, activateBallsAndMakeChains
 * flood-fills same-coloured neighbours into chains and highlights them. explodeBalls grows bomb
 * chains, explodes them, and removes them once exploding finishes, then posts an event.
 * generateBallsToLevelMaximum tops the board up, preferring spots that form no chain, and setState
 * only allows changes into or out of the static state.
 */
package app;

import app.balls.Ball;
import app.balls.ConnectorBall;
import app.disk.Disk;
import app.events.BallsExplodedEvent;
import app.events.GameEvent;

import com.alvazo.j2me.Debug;
import com.alvazo.mgame.core.AppObject;
import com.alvazo.mgame.core.Event;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import utils.Directions;
import utils.Position;

public class BallManager extends AppObject
{
    /**
     * Chains found by the last makeChains call, each a Vector of Ball; highlightChains,
     * explodeBalls and removeExplodedBalls all read it, and removeExplodedBalls replaces it with
     * an empty Vector.
     */
    private Vector chains = new Vector(); //of Vector Of Balls
    private Disk disk;
    private static final int BOMB_BLAST_RADIUS = 3;
    private static final int MIN_CHAIN_SIZE = 3;
    /**
     * Indexed by slot id, so a ball stored at index i must report getSlotId() == i; addBall,
     * removeBall and makeBallChain assert this, and a null entry is an empty slot.
     */
    private Ball[] balls;
    private static final int STATE_STATIC = 0;
    private static final int STATE_MOVING_BALLS = 1;
    private static final int STATE_EXPLODING_BALLS = 2;
    private static final int STATE_GENERATING_BALLS = 3;
    private static final int STATE_FALLING_BALLS = 4;
    private static final int STATE_LEVEL_FINISHED_EFFECT = 5;
    /**
     * Holds one of the STATE_ constants; the default 0 is STATE_STATIC.
     */
    private int state;
    /**
     * update() raises stoppedCount each time a ball goes from moving to not moving; when it
     * reaches movingCount (and is above zero) both are cleared and the current state's finishing
     * handler runs.
     */
    private int movingCount, stoppedCount;
    /**
     * Balls really placed by the last generation; lowered for each ball that found no slot and
     * reported in the balls-generated event.
     */
    private int generatingCount;
    /**
     * Colour strings allowed in the current level, built from the level's indexes into
     * Ball.COLORS.
     */
    private String[] colors;
    /**
     * Target count of non-blocker balls; hasBallsBelowLevelMaximum and generation compare
     * getTotalBalls against it.
     */
    private int ballMaximum;

    public BallManager(Disk disk)
    {
        this.disk = disk;
        // One array entry per slot known to SlotManager at construction time.
        balls = new Ball[SlotManager.getInstance().getCount()];
    }

    private void setColorIndexes(int[] colorIndexes)
    {
        colors = new String[colorIndexes.length];
        for (int i = 0; i < colorIndexes.length; i++)
            colors[i] = Ball.COLORS[colorIndexes[i]];
    }

    public void reset()
    {
        reset(true);
    }

    /**
     * Blockers are always replaced from the level's blocked slots; with shouldRemoveBalls false,
     * the other balls stay, so none of them may sit in a newly blocked slot or addBall's assertion
     * fails.
     */
    public void reset(boolean shouldRemoveBalls)
    {
        Debug.trace("Ball manager: reset");
        if (shouldRemoveBalls) removeAllBalls();

        Vector blockers = LevelManager.getInstance().getBlockedSlots();
        int ballCount = LevelManager.getInstance().getBalls();
        int[] colorIndexes = LevelManager.getInstance().getColorIndexes();

        ballMaximum = ballCount;
        setColorIndexes(colorIndexes);
        placeBlockers(blockers);
    }

    private int getNonBlockersCount()
    {
        return getNonBlockers().size();
    }

    private Vector getNonBlockers()
    {
        Vector result = new Vector();
        for (int i = 0; i < balls.length; i++)
        {
            Ball ball = balls[i];
            if (ball != null && !ball.isBlocker())
                result.addElement(ball);
        }
        return result;
    }

    /**
     * Old blockers are cleared first so that addBall's empty-slot assertion holds for the new
     * blocker positions.
     */
    private void placeBlockers(Vector slotIds)
    {
        for (int i = 0; i < balls.length; i++)
            if (balls[i] != null && balls[i].isBlocker())
                balls[i] = null;

        for (Enumeration e = slotIds.elements(); e.hasMoreElements(); )
        {
            int slotId = ((Integer) e.nextElement()).intValue();
            addBall(Ball.makeBlocker(slotId));
        }
    }

    /**
     * Adds a ball to the balls array.
     *
     * @param ball
     */
    private void addBall(Ball ball)
    {
        // With assertions off, a ball already in the slot is silently overwritten.
        assert (balls[ball.getSlotId()] == null);
        balls[ball.getSlotId()] = ball;
    }

    private void removeBall(Ball ball)
    {
        assert (balls[ball.getSlotId()] != null) : "Removing ball that's not here: " + ball;
        balls[ball.getSlotId()] = null;
    }

    private void removeAllBalls()
    {
        for (int i = 0; i < balls.length; i++)
            balls[i] = null;
    }

    private void removeAllNonBlockerBalls()
    {
        for (int i = 0; i < balls.length; i++)
            if (balls[i] != null && !balls[i].isBlocker())
                balls[i] = null;
    }

    /**
     * Highlights every chain ball that is neither highlighted nor exploding, and counts all
     * highlighted balls across chains for the sound choice.
     */
    private void highlightChains()
    {
        int newHighlightedCount = 0;
        int totalHighlightedCount = 0;
        boolean connectorHighlighted = false;
        for (Enumeration chainEnumeration = chains.elements(); chainEnumeration.hasMoreElements(); )
        {
            Vector chain = (Vector) chainEnumeration.nextElement();
            for (Enumeration ballEnumeration = chain.elements(); ballEnumeration.hasMoreElements(); )
            {
                Ball ball = (Ball) ballEnumeration.nextElement();
                if (!ball.isHighlighted() && !ball.isExploding())
                {
                    ball.highlight();
                    newHighlightedCount++;
                    if (ball.isConnector()) connectorHighlighted = true;
                }
                if (ball.isHighlighted()) totalHighlightedCount++;
            }
        }
        // The sound plays only when something became newly highlighted, so a repeated makeChains
        // over the same chains stays silent.
        if (newHighlightedCount > 0)
            playSoundForHighlightedBalls(totalHighlightedCount, connectorHighlighted);
    }

    /**
     * A highlighted connector always wins; otherwise counts below 3 use SND_BALL_CONNECT_1, and
     * e.g. a count of 5 gives SND_BALL_CONNECT_1 + 2; counts of 3 + TOTAL_CONNECT_SOUNDS or more
     * use SND_BALL_CONNECT_10.
     */
    private void playSoundForHighlightedBalls(int totalHighlightedCount, boolean connectorHighlighted)
    {
        Debug.trace("playSoundForHighlightedBalls " + totalHighlightedCount);
        int soundId;
        if (connectorHighlighted)
        {
            soundId = Sounds.SND_CONNECTOR;
        }
        else
        {

            if (totalHighlightedCount < 3) soundId = Sounds.SND_BALL_CONNECT_1;
            else if (totalHighlightedCount >= 3 && totalHighlightedCount < 3 + Sounds.TOTAL_CONNECT_SOUNDS)
                soundId = totalHighlightedCount - 3 + Sounds.SND_BALL_CONNECT_1;
            else soundId = Sounds.SND_BALL_CONNECT_10;
        }

        assert (soundId != -1);
        Sounds.getInstance().playSound(soundId);

    }

    private int countTrues(boolean[] array)
    {
        int count = 0;
        for (int i = 0; i < array.length; i++)
            if (array[i]) count++;
        return count;
    }

    /**
     * Scans slots in index order and uses each unmarked plain ball as the seed of a flood fill;
     * blockers, rainbows and painters never seed a chain but rainbows can be pulled in, and each
     * connector builds its own chain through ConnectorBall.
     */
    private Vector determineChains()
    {
        boolean[] marked = new boolean[balls.length];
        Vector chains = new Vector();
        for (int i = 0; i < balls.length; i++)
        {
            Ball ball = balls[i];
            if (ball == null || ball.isBlocker() || ball.isRainbow() || ball.isPainter()) continue;
            // A ball already taken into an earlier chain is not used as a seed again, so each
            // regular chain is found once.
            if (marked[i]) continue;

            if (!ball.isConnector())
            {
                // Moving balls are ignored here, so a ball still sliding into place does not join
                // a chain yet.
                Vector chain = makeBallChain(ball, marked, true);
                // Chains that are too short are dropped, but their balls stay marked and are not
                // used as seeds again in this scan.
                if (isValidChain(chain))
                {
                    Debug.trace("Adding chain " + ArrayUtil.toString(chain));
                    assert (!hasPainters(chain));
                    chains.addElement(chain);
                }
                //rainbow balls can form multiple chains, so we reset mark for them.
                for (int ballIndex = 0; ballIndex < balls.length; ballIndex++)
                {
                    Ball theBall = balls[ballIndex];
                    if (theBall != null && theBall.isRainbow())
                        marked[ballIndex] = false;
                }
            }
            else if (ball.isConnector())
            {
                Vector chain = ((ConnectorBall) ball).makeBallChain(this);
                if (chain != null)
                {
                    Debug.trace("Adding connector chain " + ArrayUtil.toString(chain));
                    // Only the connector's own slot gets marked, so balls in its chain can still
                    // seed or join a later regular chain.
                    marked[ball.getSlotId()] = true;
                    chains.addElement(chain);
                }
            }
        }
        // Two chains holding the same set of balls would make explosion and highlighting count
        // them twice.
        assert (!hasDuplicateChains(chains));
        return chains;
    }

    /**
     * Depth-first fill that uses the Vector as a stack, taking from its end; a slot can be pushed
     * more than once, and the marked check drops the repeats. Whether a neighbour is accepted is
     * decided in addFitNeighbors against the chain built so far.
     */
    private Vector makeBallChain(Ball ball, boolean[] marked, boolean ignoreMovingBalls)
    {
        Vector chain = new Vector();
        Vector unprocessedBalls = new Vector();
        unprocessedBalls.addElement(ball);
        while (unprocessedBalls.size() > 0)
        {
            Ball candidate = (Ball) unprocessedBalls.elementAt(unprocessedBalls.size() - 1);
            unprocessedBalls.removeElementAt(unprocessedBalls.size() - 1);
            int itsSlotId = candidate.getSlotId();
            if (marked[itsSlotId]) continue;
            assert (balls[itsSlotId] == candidate);
            marked[itsSlotId] = true;
            chain.addElement(candidate);
            addFitNeighbors(unprocessedBalls, chain, candidate, marked, ignoreMovingBalls);
        }
        return chain;
    }

    private boolean hasPainters(Vector chain)
    {
        for (int i = 0; i < chain.size(); i++)
        {
            Ball ball = (Ball)chain.elementAt(i);
            if (ball.isPainter()) return true;
        }

        return false;
    }

    /**
     * Compares every chain with all earlier ones, so it costs quadratic time in the number of
     * chains.
     */
    private boolean hasDuplicateChains(Vector chains)
    {
        Vector result = new Vector();
        for (int chainIndex = 0; chainIndex < chains.size(); chainIndex++)
        {
            Vector chain = (Vector) chains.elementAt(chainIndex);
            if (chainIsHere(chain, result))
                return true;
            result.addElement(chain);
        }
        return false;
    }

    private boolean chainIsHere(Vector chain, Vector chains)
    {
        for (Enumeration e = chains.elements(); e.hasMoreElements();)
        {
            Vector thatChain = (Vector) e.nextElement();
            if (areChainsIdentical(chain ,thatChain))
                return true;
        }
        return false;
    }

    /**
     * Order is ignored: equal sizes and every element of chain1 found in chain2 by Vector.contains
     * means identical.
     */
    private boolean areChainsIdentical(Vector chain1, Vector chain2)
    {
        if (chain1.size() == chain2.size())
        {
            for (int i = 0; i < chain1.size(); i++)
            {
                Ball ball = (Ball) chain1.elementAt(i);
                if(!chain2.contains(ball))
                    return false;
            }
            return true;
        }
        return false;
    }

    /**
     * A slot qualifies when it is empty and the slot below it in the disk's current bottom
     * direction is missing or occupied, which is where a new ball can come to rest.
     */
    private Vector getFreeBottomSlots()
    {
        int direction = disk.getBottomDirection();
        Slot[] slots = SlotManager.getInstance().getSlots();
        Vector result = new Vector();

        for (int i = 0; i < slots.length; i++)
        {
            Slot slot = slots[i];
            Slot neighbor = slot.getNeighborInDirection(direction);
            if (!isFreeSlot(slot))
                continue;

            if (neighbor == null || !isFreeSlot(neighbor))
                result.addElement(slot);
        }
        return result;
    }

    private boolean isFreeSlot(Slot slot)
    {
        return (findBallAt(slot.id) == null);
    }

    /**
     * Balls are gathered into an array indexed by slot first, so a ball listed in more than one
     * chain is removed only once; removeBall asserts that the slot is occupied.
     */
    private void removeExplodedBalls()
    {
        Ball[] toRemove = new Ball[balls.length];
        for (Enumeration chainEnumeration = chains.elements(); chainEnumeration.hasMoreElements(); )
        {
            Vector chain = (Vector) chainEnumeration.nextElement();
            for (Enumeration ballEnumeration = chain.elements(); ballEnumeration.hasMoreElements(); )
            {
                Ball ball = (Ball) ballEnumeration.nextElement();
                int slotId = ball.getSlotId();
                assert (toRemove[slotId] == null || toRemove[slotId] == ball);
                toRemove[slotId] = ball;
            }
        }
        for (int i = 0; i < toRemove.length; i++)
            if (toRemove[i] != null)
                removeBall(toRemove[i]);
        chains = new Vector();
    }

    public boolean hasConnectorBall(Vector chain)
    {
        for (Enumeration e = chain.elements(); e.hasMoreElements();)
        {
            Ball ball = (Ball) e.nextElement();
            if (ball.isConnector())
                return true;
        }
        return false;
    }

    /**
     * Only reports the result of the last makeChains call; it does not search again.
     */
    public boolean canExplodeAnyBall()
    {
        assert (chains != null);
        return (chains.size() > 0);
    }

    /**
     * Every change must go from static to a non-static state or back; for example, going straight
     * from moving to exploding trips the assertion.
     */
    private void setState(int newState)
    {
        Debug.trace("BallManager: setState " + newState);
        if (newState != STATE_STATIC) assert (state == STATE_STATIC) : "BallManager is expected to be in static state but is " + state;
        else assert (state != STATE_STATIC) : "Ball manager is expected to be in non-static state but is " + state;
        state = newState;
    }

    /**
     * Bomb chains are grown before the explode loop so that blasted balls explode in the same
     * pass; the isExploding check keeps a ball that sits in two chains from being counted or
     * exploded twice.
     */
    public void explodeBalls()
    {
        Debug.trace("Exploding balls");
        assert (canExplodeAnyBall()) : "Can't explode balls";
        setState(STATE_EXPLODING_BALLS);
        updateChainsBeforeExploding();
        boolean bombExploding = false;
        int explodedCount = 0;
        for (Enumeration chainEnumeration = chains.elements(); chainEnumeration.hasMoreElements(); )
        {
            Vector chain = (Vector) chainEnumeration.nextElement();
            for (Enumeration ballEnumeration = chain.elements(); ballEnumeration.hasMoreElements(); )
            {
                Ball ball = (Ball) ballEnumeration.nextElement();
                if (!ball.isExploding())
                {
                    explodedCount++;
                    ball.explode();
                    if (ball.isBomb()) bombExploding = true;
                }
            }
        }
        playExplodingSound(explodedCount, bombExploding);
    }

    /**
     * A bomb always wins; otherwise 3 gives EXPLODE_1, 4 or 5 give EXPLODE_2, and any other count,
     * such as 2 or 6, gives EXPLODE_3.
     */
    private void playExplodingSound(int explodedCount, boolean bombExploding)
    {
        int explodeSound;
        if (bombExploding) explodeSound = Sounds.SND_BOMB;
        else if (explodedCount == 3) explodeSound = Sounds.SND_BALL_EXPLODE_1;
        else if (explodedCount == 4 || explodedCount == 5) explodeSound = Sounds.SND_BALL_EXPLODE_2;
        else explodeSound = Sounds.SND_BALL_EXPLODE_3;
        Sounds.getInstance().playSound(explodeSound);
    }

    /**
     * Bomb ball chains grow to include surrounding balls.
     */
    private void updateChainsBeforeExploding()
    {
        for (Enumeration chainEnumeration = chains.elements(); chainEnumeration.hasMoreElements(); )
        {
            Vector chain = (Vector) chainEnumeration.nextElement();
            Ball bomb = maybeGetBombInChain(chain);
            if (bomb != null)
                addBallsBlastedByBombToChain(bomb, chain);
        }
    }

    /**
     * Returns the first bomb found, so only one bomb per chain spreads its blast.
     */
    private Ball maybeGetBombInChain(Vector chain)
    {
        for (Enumeration e = chain.elements(); e.hasMoreElements();)
        {
            Ball ball = (Ball) e.nextElement();
            if (ball.isBomb()) return ball;
        }
        return null;
    }

    private Vector collectNonHighlighted(Vector balls)
    {
        Vector result = new Vector();
        for (Enumeration e = balls.elements(); e.hasMoreElements();)
        {
            Ball ball = (Ball) e.nextElement();
            if (!ball.isHighlighted()) result.addElement(ball);
        }
        return result;
    }

    /**
     * Adds all balls to the chain that are blasted by a bomb.
     * @param bomb
     * @param chain
     */
    private void addBallsBlastedByBombToChain(Ball bomb, Vector chain)
    {
        assert (bomb.isBomb());
        // Starts every depth above any depth the search can reach (at most BOMB_BLAST_RADIUS + 1),
        // so the first visit of each slot always goes on.
        int[] depthsOfVisited = new int[balls.length];
        for (int i = 0; i < depthsOfVisited.length; i++)
            depthsOfVisited[i] = 1000;

        boolean[] blastedSlots = new boolean[balls.length];
        // The bomb's own slot is depth 0, so the blast covers slots up to BOMB_BLAST_RADIUS steps
        // away.
        visitNeighborSlotsToBlast(bomb.getSlotId(), depthsOfVisited, blastedSlots, 0);

        for (int i = 0; i < blastedSlots.length; i++)
        {
            if (blastedSlots[i])
            {
                Ball ball = balls[i];
                // Already highlighted balls are skipped, which leaves out the bomb's own chain and
                // balls of other chains, so no ball is added to two chains.
                if (ball == null || ball.isHighlighted()) continue;
                assert (!ball.isBlocker());
                assert (!chain.contains(ball));
                chain.addElement(ball);
                ball.highlight();
            }
        }
    }

    /**
     * Depth-first search that re-enters a slot only when it is reached by a shorter path, so the
     * end result marks every slot within BOMB_BLAST_RADIUS steps. The path may cross empty slots
     * but never a blocker, and blocker slots are not marked.
     */
    private void visitNeighborSlotsToBlast(int slot, int[] depthsOfVisited, boolean[] blastedSlots, int depth)
    {
        Ball ball;
        if (depth >= depthsOfVisited[slot]) return;
        // The depth is recorded before the radius check, so slots just past the radius are stored
        // and not expanded again through a longer path.
        depthsOfVisited[slot] = depth;

        if (depth > BOMB_BLAST_RADIUS) return;

        ball = balls[slot];
        if (ball != null && ball.isBlocker()) return;

        blastedSlots[slot] = true;

        Vector neighborSlots = getNeighborSlots(slot);
        for (Enumeration e = neighborSlots.elements(); e.hasMoreElements();)
        {
            int thatSlotId = ((Slot) e.nextElement()).id;
            visitNeighborSlotsToBlast(thatSlotId, depthsOfVisited, blastedSlots, depth + 1);
        }
    }

    private Vector collectNonBlockers(Ball[] balls)
    {
        Vector result = new Vector();
        for (int i = 0; i < balls.length; i++)
        {
            Ball ball = balls[i];
            if (ball != null && !ball.isBlocker())
                result.addElement(ball);
        }
        return result;
    }

    /**
     * Uses the fixed offset (0, -160) rotated by the negative disk rotation; the which argument is
     * not used.
     */
    public Position getNewBallPosition(int which)
    {
        return new Position(0, -160).rotated(-disk.getRotation());
    }

    /**
     * The candidates are every free bottom slot paired with every level colour whose ball would
     * form no chain; if none exists, all pairs become candidates, and one is picked at random. For
     * example, 2 slots and 3 colours give up to 6 candidates. The result is null only when no pair
     * exists at all.
     */
    private Ball createColoredBall(int which)
    {
        Ball ball;
        Vector possibleBalls = new Vector();
        Vector slots;
        /* Find where regular ball can be placed */
            slots = getFreeBottomSlots();
            for (Enumeration slotEnumeration = slots.elements(); slotEnumeration.hasMoreElements(); )
            {
                Slot slot = (Slot) slotEnumeration.nextElement();
                for (int i = 0; i < colors.length; i++)
                {
                    String color = colors[i];
                    ball = Ball.makeColored(which, color, slot.id);
                    // wouldFormChain briefly puts the test ball into the balls array, so the slot
                    // must be empty at this point, which getFreeBottomSlots provides.
                    if (!wouldFormChain(ball))
                        possibleBalls.addElement(ball);
                }
            }
            if (possibleBalls.size() == 0)
            {
                Debug.trace("No good place for ball: " + ArrayUtil.toString(possibleBalls));
                for (Enumeration slotEnumeration = slots.elements(); slotEnumeration.hasMoreElements(); )
                {
                    Slot slot = (Slot) slotEnumeration.nextElement();
                    for (int i = 0; i < colors.length; i++)
                    {
                        String color = colors[i];
                        ball = Ball.makeColored(which, color, slot.id);
                        possibleBalls.addElement(ball);
                    }
                }
            }

        if (possibleBalls.size() == 0)
        {
            Debug.trace("No place for ball.");
            ball = null;
        }
        else
        {
            ball = (Ball) ArrayUtil.randomElement(possibleBalls);
            ball.setPosition(getNewBallPosition(which));
        }
        return ball;
    }

    /**
     * Same choice as createColoredBall but without colours; in the fallback each slot is added
     * colors.length times, so every free bottom slot keeps an equal chance.
     */
    private Ball createColorlessBall(int which)
    {
        Ball ball;
        Vector possibleBalls = new Vector();
        Vector slots;
        /* Find where regular ball can be placed */
            slots = getFreeBottomSlots();
            for (Enumeration slotEnumeration = slots.elements(); slotEnumeration.hasMoreElements(); )
            {
                Slot slot = (Slot) slotEnumeration.nextElement();
                ball = Ball.makeColorless(which, slot.id);
                if (!wouldFormChain(ball))
                    possibleBalls.addElement(ball);
            }
            if (possibleBalls.size() == 0)
            {
                Debug.trace("No good place for ball: " + ArrayUtil.toString(possibleBalls));
                for (Enumeration slotEnumeration = slots.elements(); slotEnumeration.hasMoreElements(); )
                {
                    Slot slot = (Slot) slotEnumeration.nextElement();
                    for (int i = 0; i < colors.length; i++)
                    {
                        ball = Ball.makeColorless(which, slot.id);
                        possibleBalls.addElement(ball);
                    }
                }
            }

        if (possibleBalls.size() == 0)
        {
            Debug.trace("No place for ball.");
            ball = null;
        }
        else
        {
            ball = (Ball) ArrayUtil.randomElement(possibleBalls);
            ball.setPosition(getNewBallPosition(which));
        }
        return ball;
    }

    /**
     * A connector counts as forming a chain as soon as it has any non-blocker neighbour. Any other
     * ball is put into the array for a moment, flood-filled with moving balls counted, and taken
     * out again, so the board is left as it was.
     */
    private boolean wouldFormChain(Ball ball)
    {
        boolean formsChain = false;

        if (ball.isConnector())
        {
            Vector neighborSlots = getNeighborSlots(ball.getSlotId());
            Vector neighbors = getBallsInSlots(neighborSlots);
            if (neighbors.size() > 0)
                formsChain = true;
        }
        else
        {
            addBall(ball);
            boolean ignoreMovingBalls = false;
            // Unlike determineChains, balls still moving count here, so a new ball is not placed
            // next to balls that will link up once they settle.
            Vector chain = makeBallChain(ball, new boolean[balls.length], ignoreMovingBalls);
            formsChain = isValidChain(chain);
            removeBall(ball);
        }

        return formsChain;
    }

    /**
     * Counts non-blocker balls; this is what ballMaximum and the all-balls-exploded check are
     * measured against.
     */
    private int getTotalBalls()
    {
        int count = 0;
        for (int i = 0; i < balls.length; i++)
        {
            Ball ball = balls[i];
            if (ball != null && !ball.isBlocker()) count++;
        }
        return count;
    }

    private boolean hasSpecialBall()
    {
        for (int i = 0; i < balls.length; i++)
        {
            if (balls[i] != null && balls[i].isBlocker()) continue;
            if (balls[i] != null && balls[i].isSpecial()) return true;
        }
        return false;
    }

    /**
     * Works only from the static state and fills the board up to ballMaximum. For example, with a
     * maximum of 10, 6 balls on the board and a special ball allowed, 4 are requested: 1 special
     * and 3 regular. A regular ball that finds no slot lowers both counters, so 3 would be
     * reported.
     */
    public void generateBallsToLevelMaximum(boolean allowSpecial)
    {
        if (state != STATE_STATIC)
        {
            Debug.trace("Don't generate balls because something other is happening: state " + state);
            return;
        }

        if (!hasBallsBelowLevelMaximum())
            return;

        int specialBallLabel = -1;
        // A special ball is requested only when the board does not already hold one.
        if (allowSpecial && !hasSpecialBall())
            specialBallLabel = disk.getSpecialBallLabel();

        int totalGenerated = ballMaximum - getTotalBalls();
        int i = totalGenerated;
        if (specialBallLabel != -1) i--;
        // The special ball is placed first, so the regular balls fit around it.
        if (specialBallLabel != -1) generateSpecialBall(specialBallLabel);

        // Both counters are set to the full request before generateBalls runs, because
        // generateBalls lowers them for each failure.
        movingCount = totalGenerated;
        generatingCount = totalGenerated;
        checkStoppedCount();
        if (i > 0) generateBalls(i);
        
        Debug.trace("BallManager:generateBalls tried " + totalGenerated + " really " + generatingCount + " moving " + movingCount + " stopped " + stoppedCount);
        // When nothing could be placed, the manager stays static, since no stop would ever arrive
        // to end the generating state.
        if (generatingCount > 0)
            setState(STATE_GENERATING_BALLS);
    }

    /**
     * Label 0 asks createColoredBall for a regular ball.
     */
    private void generateBalls(int number)
    {
        assert (number > 0): "Number of balls to generate must be positive but is " + number;
        for (int i = 0; i < number; i++)
        {
            Ball ball = createColoredBall(0);
            if (ball != null) addBall(ball);
            else
            {
                Debug.trace("Can't create regular ball.");
                movingCount--;
                generatingCount--;
            }
        }
    }

    /**
     * Picks the coloured or colourless creator by label; an unknown label yields null, which
     * generateSpecialBall asserts against.
     */
    private Ball createSpecialBall(int which)
    {
        Ball ball = null;
        if (Ball.isLabelForColored(which)) ball = createColoredBall(which);
        else if (Ball.isLabelForColorless(which)) ball = createColorlessBall(which);
        else Debug.trace("Don't know of special ball " + which);
        return ball;
    }

    private void generateSpecialBall(int which)
    {
        Ball ball = createSpecialBall(which);
        assert (ball != null) : "Couldn't generate but should";
        addBall(ball);
    }

    public boolean canGenerateSpecialBall()
    {
        for (int i = 0; i < balls.length; i++)
            if (balls[i] != null && balls[i].isSpecial() && !balls[i].isBlocker()) return false;
        return true;
    }

    /**
     * Slot id -1 stands for no slot and yields null.
     */
    public Ball findBallAt(int slotId)
    {
        return (slotId == -1)? null : balls[slotId];
    }

    /**
     * Slides a movable ball step by step toward the direction, first pushing any ball in the way
     * by calling itself on that ball, and stops at the edge or at an obstacle that stays put. It
     * returns how many balls began to move. For example, a column of three balls with one empty
     * slot at the far end gives 1 + 1 + 1 = 3. A ball whose isMovable is false returns 0 and acts
     * as an obstacle.
     */
    private int moveBallToLowestSlot(Ball ball, int direction)
    {
        if (ball.isMovable())
        {
            int count = 0;
            boolean hasMoved = false;
            int lastSlotId = ball.getSlotId();
            for (;;)
            {
                Slot slot = getSlotInDirection(lastSlotId, direction);
                if (slot == null)
                    break;

                if ( (balls[slot.id] != null) )
                {
                    count += moveBallToLowestSlot(balls[slot.id], direction);
                    // The blocking ball could not move away, so this ball stops in front of it.
                    if ( (balls[slot.id] != null) )
                        break;
                }
                // The array is updated on each step so that recursive calls see the new positions;
                // the ball's own slot id is set only once, after the loop.
                balls[lastSlotId] = null;
                balls[slot.id] = ball;
                lastSlotId = slot.id;

                //We don't move ball one by one. We just add the ball to the moving balls only when a ball begins to move.
                if (!hasMoved)
                {
                    hasMoved = true;
                    count++; //count only one move in any case.
                }
            }

            if (hasMoved)
            {
                // ball.getSlotId() still holds the starting slot here, so a real move must have
                // ended somewhere else.
                assert (lastSlotId != ball.getSlotId());
                ball.setSlot(lastSlotId);
            }
            return count;
        }
        return 0;
    }

    private Ball findNextBallInDirection(Ball ball, int direction)
    {
        Slot slot = getSlotInDirection(ball.getSlotId(), direction);
        return (slot == null) ? null : findBallAt(slot.id);
    }

    /**
     * A new movement may start only after the last one fully settled and update() cleared
     * stoppedCount.
     */
    private void checkStoppedCount()
    {
        assert (stoppedCount == 0) : "StoppedCount should be zero but is " + stoppedCount;
    }

    /**
     * Ignored unless static; balls are pushed in slot-index order, and the state changes only when
     * at least one ball actually started moving.
     */
    public void moveBalls(int direction)
    {
        Debug.trace("BallManager:moveBalls " + direction);

        if (state != STATE_STATIC)
        {
            Debug.trace("BallManager: not moving balls because state is " + state);
            return;
        }
        int count = 0;
        for (int i = 0; i < balls.length; i++)
            if (balls[i] != null)
                count += moveBallToLowestSlot(balls[i], direction);
        if (count != 0)
        {
            checkStoppedCount();
            movingCount = count;
            Debug.trace("Moving " + movingCount + " balls");
            setState(STATE_MOVING_BALLS);
        }
    }

    /**
     * Returns to static before making chains so that makeChains runs normally and listeners see
     * the settled board.
     */
    private void onBallsStopped()
    {
        assert (state == STATE_MOVING_BALLS);
        setState(STATE_STATIC);
        activateBallsAndMakeChains();
        Debug.trace("Ball manager balls stopped");
        postEvent(GameEvent.BALLS_STOPPED);
    }

    /**
     * The chain-reaction step and the chains are captured before removeExplodedBalls replaces the
     * chains; the event also tells whether every non-blocker ball is gone.
     */
    private void onBallsExploded()
    {
        boolean allBalls = false;
        int chainReactionStep = disk.getChainReactionStep();
        Vector removedChains = chains;
        assert (state == STATE_EXPLODING_BALLS);
        setState(STATE_STATIC);
        removeExplodedBalls();
        if (getTotalBalls() == 0) allBalls = true;
        Event event = new BallsExplodedEvent(removedChains, allBalls, chainReactionStep);
        Debug.trace("Exploding finished");
        postEvent(event);
    }

    /**
     * While balls are exploding the current chains are kept, because removeExplodedBalls still
     * needs them.
     */
    private void makeChains()
    {
        if (state == STATE_EXPLODING_BALLS)
        {
            Debug.trace("Don't make chains because of exploding balls.");
            return;
        }
        else
            chains = determineChains();
        if (chains.size() > 0)
        {
            Debug.trace("Created chains: " + chains.size());
            highlightChains();

            // The achievement fires only when every non-blocker ball belongs to a highlighted
            // chain.
            if (allBallsHighlighted())
                Achievement.updateAllBallsLinked();
        }
    }

    private boolean allBallsHighlighted()
    {
        for (int i = 0; i < balls.length; i++)
        {
            Ball ball = balls[i];
            if (ball != null && !ball.isBlocker() && !ball.isHighlighted()) return false;
        }

        return true;
    }

    /**
     * Advances each ball, counts moving-to-stopped changes and plays a fall sound for each. While
     * exploding, a single ball that has finished its explosion ends the explosion phase, at most
     * once per update. After the loop, matching counters trigger the finishing handler for the
     * current state.
     */
    public void update(float dt)
    {
        boolean exploded = false;
        for (int i = 0; i < balls.length; i++)
        {
            Ball ball = balls[i];
            if (ball == null) continue;
            boolean wasMoving = ball.isMoving();
            ball.update(dt);
            if (wasMoving && !ball.isMoving())
            {
                stoppedCount++;
                Sounds.getInstance().playSound(Sounds.SND_BALL_FALL);
                assert (stoppedCount <= movingCount) : "Ball " + ball + " is too much: moving " + movingCount + " stopped " + stoppedCount + " state " + state;
            }
            if (state == STATE_EXPLODING_BALLS)
                if (ball.isFinishedExploding()) exploded = true;
        }
        if (exploded) onBallsExploded();
        // The stoppedCount > 0 check keeps idle frames, where both counters are zero, from
        // triggering a handler.
        if (movingCount == stoppedCount && stoppedCount > 0)
        {
            stoppedCount = 0;
            movingCount = 0;

            if (state == STATE_LEVEL_FINISHED_EFFECT)
            {
                Debug.trace("All balls stopped while levelFinishedEffect");
                Debug.trace(ArrayUtil.toString(balls, true));
                onLevelFinishedEffectStopped();
            }
            else if (state == STATE_GENERATING_BALLS)
            {
                Debug.trace("All balls stopped while generating balls");
                onGeneratingBallsStopped();
            }
            else if (state == STATE_FALLING_BALLS)
            {
                Debug.trace("All balls stopped while falling balls");
                onBallsFallen();
            }
            else if (state == STATE_MOVING_BALLS)
            {
                Debug.trace("All balls stopped while moving balls");
                onBallsStopped();
            }
            else
                assert (false) : "Balls stopped but no movement was found: " + state;
        }
    }

    public boolean isAnyBallExploding()
    {
        return state == STATE_EXPLODING_BALLS;
    }

    /**
     * Appends every coloured ball of the given colour without checking whether it is already in
     * the chain.
     */
    public void addAllBallsOfColor(Vector chain, String color)
    {
        for (int i = 0; i < balls.length; i++)
        {
            Ball ball = balls[i];
            if (ball != null && ball.isColored() && ball.getColor().equals(color))
                chain.addElement(ball);
        }
    }

    public void addNeighbors(Vector queue, Ball ball)
    {
        Vector neighbors = getNeighbors(ball);
        for (int i = 0; i < neighbors.size(); i++)
        {
            Ball neighbor = (Ball) neighbors.elementAt(i);
            queue.addElement(neighbor);
        }
    }

    /**
     * Pushes neighbours that are unmarked and not a blocker, connector or painter; moving balls
     * are skipped when ignoreMovingBalls is true, and colour fit is decided by canBeInChain.
     */
    private void addFitNeighbors(Vector queue, Vector chain, Ball ball, boolean[] marked, boolean ignoreMovingBalls)
    {
        int slotId = ball.getSlotId();
        for (int direction = 0; direction < Directions.NUMBER; direction++)
        {
            Slot slot = getSlotInDirection(slotId, direction);
            if (slot == null) continue;
            Ball neighbor = findBallAt(slot.id);
            if (neighbor != null && !marked[neighbor.getSlotId()] && !neighbor.isBlocker() && !neighbor.isConnector() && !neighbor.isPainter())
            {
                if (ignoreMovingBalls && neighbor.isMoving())
                    continue;
                else if (canBeInChain(neighbor, chain))
                    queue.addElement(neighbor);
            }
        }
    }

    /**
     * Compares the candidate only with the first non-rainbow ball in the chain; for example, with
     * [rainbow, red] a blue candidate is checked against red and rejected. A chain of rainbows
     * only accepts any candidate.
     */
    private boolean canBeInChain(Ball ball, Vector chain)
    {
        assert (!ball.isPainter());
        for (Enumeration e = chain.elements(); e.hasMoreElements();)
        {
            Ball chainedBall = (Ball) e.nextElement();
            if (chainedBall.isRainbow()) continue;
            return canFormChainWith(chainedBall, ball);
        }
        return true;
    }

    private boolean canFormChainWith(Ball ball1, Ball ball2)
    {
        assert (!ball2.isConnector() && !ball2.isPainter());
        if (ball1.isRainbow() || ball2.isRainbow()) return true;
        return ball1.getColor().equals(ball2.getColor());
    }

    /**
     * && binds tighter than ||: a chain is valid at MIN_CHAIN_SIZE balls or more, or at two or
     * more balls when one of them is a connector.
     */
    private boolean isValidChain(Vector chain)
    {
        return chain.size() >= MIN_CHAIN_SIZE || hasConnectorBall(chain) && chain.size() > 1;
    }

    public Vector getNeighbors(Ball ball)
    {
        return getBallsInSlots(getNeighborSlots(ball.getSlotId()));
    }

    /**
     * Empty slots and blockers are left out, so the result holds only balls that can take part in
     * chains.
     */
    private Vector getBallsInSlots(Vector slots)
    {
        Vector result = new Vector();
        for (Enumeration e = slots.elements(); e.hasMoreElements();)
        {
            Slot slot = (Slot) e.nextElement();
            Ball thatBall = findBallAt(slot.id);
            if (thatBall != null && !thatBall.isBlocker())
                result.addElement(thatBall);
        }
        return result;
    }

    /**
     * Collects up to Directions.NUMBER neighbour slots, skipping directions that lead off the
     * board.
     */
    private Vector getNeighborSlots(int slotId)
    {
        Slot slot;
        Vector result = new Vector();
        for (int direction = 0; direction < Directions.NUMBER; direction++)
        {
            slot = getSlotInDirection(slotId, direction);
            if (slot != null)
                result.addElement(slot);
        }
        return result;
    }

    /**
     * Callers treat a null result as having no neighbour in that direction.
     */
    private Slot getSlotInDirection(int slotId, int direction)
    {
        Slot slot = SlotManager.getInstance().getById(slotId);
        assert (slot != null) : "Wrong slotId " + slotId;
        int thatSlotId = slot.getNeighborSlotIdInDirection(direction);
        return SlotManager.getInstance().getById(thatSlotId);
    }

    /**
     * The bomb is held back and drawn after all other balls so it appears on top; at most one bomb
     * is expected on the board.
     */
    public void draw(Graphics g)
    {
        Ball bomb = null;
        for (int i = 0; i < balls.length; i++)
        {
            Ball ball = balls[i];
            if (ball != null)
                if (!ball.isBomb())
                    ball.draw(g, disk);
                else
                {
                    assert (bomb == null);
                    bomb = ball;
                }
        }
        if (bomb != null) bomb.draw(g, disk);
    }

    /**
     * Every ball is activated with this manager before chains are searched, so the search sees the
     * balls after activation.
     */
    public void activateBallsAndMakeChains()
    {
        for (int i = 0; i < balls.length; i++)
        {
            Ball ball = balls[i];
            if (ball != null) ball.activate(this);
        }

        makeChains();
    }

    /**
     * Only balls that actually start flying off are counted; if none do, the effect finishes at
     * once, because update() would never see a stop.
     */
    public void startLevelFinishedEffect()
    {
        Debug.trace("BallManager:startLevelFinishedEffect");
        setState(STATE_LEVEL_FINISHED_EFFECT);
        movingCount = 0;
        checkStoppedCount();
        for (int i = 0; i < balls.length; i++)
        {
            Ball ball = balls[i];
            if (ball != null)
            {
                ball.flyOff(disk.getRotation());
                if (ball.isFlyingOff()) movingCount++;
            }
        }
        if (movingCount == 0) onLevelFinishedEffectStopped();
    }

    /**
     * Counts only balls that really start falling; with none, onBallsFallen runs right away for
     * the same reason.
     */
    public void fallBallsBeforeGameOver()
    {
        Debug.trace("BallManager:fallBallsBeforeGameOver");
        setState(STATE_FALLING_BALLS);
        movingCount = 0;
        checkStoppedCount();
        for (int i = 0; i < balls.length; i++)
        {
            Ball ball = balls[i];
            if (ball != null)
            {
                ball.fallDown(disk.getRotation());
                if (ball.isFallingDown()) movingCount++;
            }
        }
        if (movingCount == 0) onBallsFallen();        
    }

    /**
     * Blockers stay on the board and all other balls are removed before the disk is told.
     */
    private void onLevelFinishedEffectStopped()
    {
        assert (state == STATE_LEVEL_FINISHED_EFFECT);
        setState(STATE_STATIC);
        Debug.trace("BallManager:onLevelFinishedEffectStopped");
        removeAllNonBlockerBalls();
        disk.onLevelFinishedEffectStopped();
    }

    private void onBallsFallen()
    {
        assert (state == STATE_FALLING_BALLS);
        setState(STATE_STATIC);
        removeAllNonBlockerBalls();
        disk.onBallsFallen();
    }

    /**
     * The event reports how many balls were really placed, not how many were requested.
     */
    private void onGeneratingBallsStopped()
    {
        Debug.trace("BallManager: generatingBalls stopped");
        assert (state == STATE_GENERATING_BALLS);
        setState(STATE_STATIC);
        postEvent(GameEvent.makeBallsGeneratedEvent(generatingCount));
    }

    /**
     * Game over is possible only when the board is settled and the last chain search found nothing
     * to explode.
     */
    public boolean allowsGameOver()
    {
        return state == STATE_STATIC && !canExplodeAnyBall();
    }

    public boolean hasBallsBelowLevelMaximum()
    {
        return getTotalBalls() < ballMaximum;
    }

    public boolean movingBalls()
    {
        return state == STATE_MOVING_BALLS;
    }

    public boolean allowsExplodingBalls()
    {
        return canExplodeAnyBall() && state == STATE_STATIC;
    }
}
