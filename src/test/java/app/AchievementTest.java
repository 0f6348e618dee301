/*
 * Checks the contents of the Achievement levels table and that each update call unlocks an
 * OpenFeint achievement only once the reported value passes a row's threshold. Rows that share a
 * first column unlock through the same update method, in table order.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvazo.openfeint.OpenFeint;

import org.junit.Test;

/** The thresholds that turn what the game reports into OpenFeint achievements. */
public class AchievementTest {

	@Test
	public void thresholdsUnlockTheRowsOfTheLevelsTable() {
		// The third column matches the achievement ids 1 to 6 checked below; the first column
		// groups the rows by the update method that unlocks them.
		assertArrayEquals(new int[][] { { 0, 1, 1 }, { 0, 2, 2 }, { 1, 1, 3 }, { 1, 2, 4 }, { 2, 1, 5 }, { 3, 1, 6 } },
				Achievement.levels);

		// Each value sits just below its method's first threshold, so none of the six ids is
		// unlocked yet.
		Achievement.updateBallsExploded(5);
		Achievement.updateColoredBallsLinked(4);
		Achievement.updateLevelFinished(4);
		Achievement.unlock(Achievement.BALLS_EXPLODED, 0);
		for (int id = 1; id <= 6; id++) {
			assertFalse(OpenFeint.isUnlocked(String.valueOf(id)));
		}

		// Six exploded balls is the first value that unlocks id 1; id 2 needs 12.
		Achievement.updateBallsExploded(6);
		assertTrue(OpenFeint.isUnlocked("1"));
		assertFalse(OpenFeint.isUnlocked("2"));
		Achievement.updateBallsExploded(12);
		assertTrue(OpenFeint.isUnlocked("2"));

		Achievement.updateColoredBallsLinked(5);
		assertTrue(OpenFeint.isUnlocked("3"));
		assertFalse(OpenFeint.isUnlocked("4"));
		Achievement.updateColoredBallsLinked(7);
		assertTrue(OpenFeint.isUnlocked("4"));

		Achievement.updateLevelFinished(5);
		assertTrue(OpenFeint.isUnlocked("5"));
		assertFalse(OpenFeint.isUnlocked("6"));
		Achievement.updateAllBallsLinked();
		assertTrue(OpenFeint.isUnlocked("6"));
	}
}
