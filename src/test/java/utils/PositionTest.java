package utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.lorvenor.spinzizzle.LcduiRunner;

@RunWith(LcduiRunner.class)
public class PositionTest {

	@Test
	public void rotatedTurnsClockwiseOnScreenAndRounds() {
		assertEquals(new Position(160, 0), new Position(0, -160).rotated(90));
		assertEquals(new Position(0, -42), new Position(36, -21).rotated(300));
	}
}
