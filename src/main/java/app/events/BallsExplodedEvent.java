/*
 * Describes one explosion of ball chains, where each chain is a Vector of Ball. The constructor
 * first picks combo bonuses from the chain sizes, the chain count, the toxic flag and the
 * explosions this turn. It then computes per-chain scores and the combo score. calculateScore must
 * follow makeBonuses because it reads bonusIndex. Getters expose the scores, the top bonus for the
 * message, the chain centre positions and the ball counts.
 */
package app.events;

import app.ArrayUtil;
import app.balls.Ball;

import com.zenretec.ads.R;

import java.util.Enumeration;
import java.util.Vector;

import utils.Position;

/**
 * Game event related to when balls explode.
 *
 */
public class BallsExplodedEvent extends GameEvent {

    /**
     * These indexes select entries in both BONUS_NAMES and SCORE_FOR_BONUS, so all three lists
     * must keep the same order.
     */
    public static final int BONUS_LARGE = 0;
    public static final int BONUS_TWO = 1;
    public static final int BONUS_THREE = 2;
    public static final int BONUS_FOUR = 3;
    public static final int BONUS_FIVE = 4;
    public static final int BONUS_MASTER = 5;
    public static final int BONUS_ROW = 6;
    public static final int BONUS_IMPRESSIVE = 7;

    public static final int[] BONUS_NAMES = {
        R.string.STR_LARGE_COMBO,
        R.string.STR_2X_COMBO,
        R.string.STR_3X_COMBO,
        R.string.STR_4X_COMBO,
        R.string.STR_5X_COMBO,
        R.string.STR_MASTER_COMBO,
        R.string.STR_ROW_COMBO,
        R.string.STR_IMPRESSIVE_COMBO
    };

    public static final int[] SCORE_FOR_BONUS = {
        500,
        300,
        800,
        1200,
        2000,
        1500,
        500,
        1000
    };

    private int bonusIndex;
    private int comboScore;
    private int basicScore;
    private int specialBallsCount;
    private int totalCount;
    private int[] scores;
    /**
     * Holds every bonus earned, as Integer indexes, and keeps duplicates; for example, two chains
     * of five balls add BONUS_LARGE twice.
     */
    Vector bonuses = new Vector();
    /**
     * Stays 1 unless calculateMultiplier finds a ball whose score multiplier is above 1.
     */
    private int multiplier = 1;
    private Vector chains;

    public BallsExplodedEvent(Vector chains, boolean isToxic, int explosionCountThisTurn) {
        super(BALLS_EXPLODED_EVENT);

        this.chains = chains;
        makeBonuses(chains, isToxic, explosionCountThisTurn, null);
        calculateScore(chains);
    }


    public int getMessageBonusIndex() {
        return bonusIndex;
    }

    /**
     * Returns one position per chain in chain order, so entry i lines up with getScores()[i].
     */
    public Position[] getScorePositions(float rotation) {
        Position[] result = new Position[chains.size()];
        for (int i = 0; i < chains.size(); i++) {
            Vector chain = (Vector)chains.elementAt(i);
            result[i] = getChainPosition(chain, rotation);
        }
        return result;
    }

    /**
     * Averages the rotated ball positions with integer division, so balls at x 10 and 15 give 12;
     * the chain must hold at least one ball.
     */
    private Position getChainPosition(Vector chain, float rotation) {
        int x = 0;
        int y = 0;
        for (int i = 0; i < chain.size(); i++) {
            Ball ball = (Ball)chain.elementAt(i);
            x += ball.getPosition().rotated(rotation).x;
            y += ball.getPosition().rotated(rotation).y;
        }
        return new Position(x / chain.size(), y / chain.size());
    }



    /**
     * A non-toxic explosion earns LARGE for each chain of 5 or more balls, and IMPRESSIVE as well
     * at 8 or more. It earns one count bonus for 2 to 5 chains, and ROW when more than one
     * explosion happened this turn. A toxic explosion earns only MASTER.
     */
    private int makeBonuses(Vector chains, boolean isToxic, int explosionCountThisTurn, int[] rowPoints) {
        bonusIndex = -1;
        int rowBonus = 0;
        bonuses.removeAllElements();

        if (!isToxic) {
            Enumeration e = chains.elements();
            while (e.hasMoreElements()) {
                Vector chain = (Vector)e.nextElement();
                if (chain.size() >= 5) {
                    rememberBonus(BONUS_LARGE);
                }
                if (chain.size() >= 8) {
                    rememberBonus(BONUS_IMPRESSIVE);
                }
            }
            if (chains.size() == 2) {
                rememberBonus(BONUS_TWO);
            } else if (chains.size() == 3) {
                rememberBonus(BONUS_THREE);
            } else if (chains.size() == 4) {
                rememberBonus(BONUS_FOUR);
            } else if (chains.size() == 5) {
                rememberBonus(BONUS_FIVE);
            }

            if (explosionCountThisTurn > 1) {
                rememberBonus(BONUS_ROW);

                return rowBonus;
            }
        } else {
            rememberBonus(BONUS_MASTER);
        }
        return rowBonus;
    }


    /**
     * Keeps bonusIndex at the bonus with the highest SCORE_FOR_BONUS, and on a tie the earlier one
     * stays; for example, LARGE (500) followed by THREE (800) leaves THREE.
     */
    private void rememberBonus(int bonus) {
        bonuses.addElement(new Integer(bonus));
        if (bonusIndex == -1) {
            bonusIndex = bonus;
        } else {
            if (SCORE_FOR_BONUS[bonus] > SCORE_FOR_BONUS[bonusIndex]) {
                bonusIndex = bonus;
            }
        }
    }


    public int[] getScores() {
        return scores;
    }


    public int getMultiplier() {
        return multiplier;
    }



    /**
     * Each chain scores multiplier × size × 50, so a chain of 4 with multiplier 2 gives 400, and
     * basicScore is their sum. The combo score is only the top bonus's value, not the sum of all
     * bonuses earned.
     */
    private void calculateScore(Vector chains) {
        basicScore = 0;

        scores = new int[chains.size()];

        calculateMultiplier();
        for (int i = 0; i < chains.size(); i++) {
            Vector chain = (Vector)chains.elementAt(i);
            scores[i] = scoreForChain(chain);
            basicScore += scores[i];
        }

        comboScore = 0;
        if (bonusIndex != -1) {
            comboScore = scoreForBonus(bonusIndex);
        }
    }


    /**
     * The break only leaves the current chain, so the multiplier kept comes from the last chain
     * that holds a ball above 1.
     */
    private void calculateMultiplier() {
        for (int i = 0; i < chains.size(); i++) {
            Vector chain = (Vector)chains.elementAt(i);
            for (int j = 0; j < chain.size(); j++) {
                Ball ball = (Ball)chain.elementAt(j);
                if (ball.getScoreMultiplier() > 1) {
                    multiplier = ball.getScoreMultiplier();
                    break;
                }
            }
        }
    }

    private int scoreForChain(Vector chain) {
        return multiplier * chain.size() * 50;
    }

    private int scoreForBonus(int bonus) {
        return SCORE_FOR_BONUS[bonus];
    }


    /**
     * Counts special balls in the merged list returned by getAllBallsInChains.
     */
    public int getSpecialBallsCount() {
        Vector result = new Vector();
        Vector balls = getAllBallsInChains();

        Enumeration e = balls.elements();
        while (e.hasMoreElements()) {
            Ball ball = (Ball)e.nextElement();
            if (ball.isSpecial()) {
                result.addElement(ball);
            }
        }
        return result.size();
    }


    public int getTotalBalls() {
        return getAllBallsInChains().size();
    }


    /**
     * Concatenates all chains in order, then passes the result through ArrayUtil.unique before
     * returning it.
     */
    private Vector getAllBallsInChains() {
        Vector result = new Vector();

        Enumeration chainEnumeration = chains.elements();
        while (chainEnumeration.hasMoreElements()) {
            Vector chain = (Vector)chainEnumeration.nextElement();
            ArrayUtil.addAll(result, chain);
        }
        return ArrayUtil.unique(result);
    }


    public int getBasicScore() {
        return basicScore;
    }


    public int getComboScore() {
        return comboScore;
    }
}
