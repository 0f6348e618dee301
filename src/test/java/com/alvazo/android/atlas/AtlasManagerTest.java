/*
 * Checks AtlasManager's packing and the lifetime of its texture. Two image references are packed
 * into one atlas, the larger one first, with one pixel of padding. Their texture coordinates come
 * from the sheet size, and the GL texture stays until the last reference on the sheet is removed.
 */
package com.alvazo.android.atlas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.alvazo.android.GLClient;
import com.lorvenor.spinzizzle.LcduiRunner;

@RunWith(LcduiRunner.class)
public class AtlasManagerTest {

	@Test
	public void packAllPlacesLargestFirstAndTheLastUnloadDeletesTheTexture() {
		AtlasManager atlases = AtlasManager.getInstance();
		atlases.packAll(); // places whatever earlier tests left unplaced
		ImageReference small = new ImageReference(new byte[0], 20, 10);
		ImageReference big = new ImageReference(new byte[0], 40, 30);
		atlases.add(small);
		atlases.add(big);
		atlases.packAll();

		Atlas sheet = big.getAtlas();
		assertSame(sheet, small.getAtlas());
		assertEquals(0, big.getX());
		assertEquals(0, big.getY());
		assertEquals(41, small.getX()); // one pixel of padding right of the big one
		assertEquals(0, small.getY());
		// Width 40 + 1 + 20 + 1 = 62 and height 30 + 1 = 31, padding included.
		assertEquals(62, sheet.width);
		assertEquals(31, sheet.height);
		// u runs from 41/62 to (41 + 20)/62, and v from 0 to 10/31.
		assertEquals(41 / 62f, small.uMin, 1e-6);
		assertEquals(61 / 62f, small.uMax, 1e-6);
		assertEquals(0, small.vMin, 1e-6);
		assertEquals(10 / 31f, small.vMax, 1e-6);

		int texture = sheet.getTextureName();
		assertNotNull(GLClient.getTexture(texture));
		atlases.remove(big);
		// The texture stays while one reference on the sheet remains.
		assertNotNull(GLClient.getTexture(texture));
		atlases.remove(small);
		assertNull(GLClient.getTexture(texture));
		assertFalse(sheet.hasTexture());
	}
}
