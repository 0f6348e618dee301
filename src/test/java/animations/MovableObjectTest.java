/*
 * Checks that MovableObject's fraction offsets keep a negative sign when the reference point lies
 * outside the image.
 */
package animations;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.alvazo.j2me.ImageEx;
import com.lorvenor.spinzizzle.LcduiRunner;

@RunWith(LcduiRunner.class)
public class MovableObjectTest {

	@Test
	public void fractionEdgesKeepTheirSign() {
		// A 10 x 20 image whose reference point lies 10 below its bottom and 5 right of its right.
		MovableObject object = new MovableObject("o", 15, 30, new ImageEx(Image.createImage(new byte[0], 10, 20)),
				MovableObject.CLIP_NONE);
		// The expected values are width minus reference x (10 − 15) and height minus reference y
		// (20 − 30), so the sign is not lost at a factor of 1.
		assertEquals(-5, object.getFractionX(1f));
		assertEquals(-10, object.getFractionY(1f));
	}
}
