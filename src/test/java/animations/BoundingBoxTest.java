/*
 * Builds a scene stream by hand, loads it into Scene, and checks that label lookups by screen
 * position follow the active level, the half-open box bounds, the screen offset and per-box
 * enabling. The header ints come first and the box records after them, so the write order here
 * must match what the Scene constructor reads.
 */
package animations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.lorvenor.spinzizzle.LcduiRunner;

@RunWith(LcduiRunner.class)
public class BoundingBoxTest {

	/**
	 * Writes one box record as the Scene constructor reads it: label and level as writeUTF
	 * strings, then x, y, width and height as big-endian ints.
	 */
	private static void box(DataOutputStream out, String label, String level, int x, int y, int w, int h)
			throws IOException {
		out.writeUTF(label);
		out.writeUTF(level);
		out.writeInt(x);
		out.writeInt(y);
		out.writeInt(w);
		out.writeInt(h);
	}

	@Test
	public void boxesAreHitOnTheirLevelWithinHalfOpenBounds() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// cookie, width, height, screenX, screenY, no movements, no elements, three boxes
		for (int v : new int[] {0xB9DC3CFF, 320, 480, 10, 20, 0, 0, 3}) {
			out.writeInt(v);
		}
		box(out, "play", "main", 60, 160, 200, 40);
		box(out, "info", "options", 60, 160, 200, 40);
		// An empty level string; the checks under both "main" and "options" show that this box
		// answers whichever level is set.
		box(out, "back", "", 60, 420, 200, 40);
		Scene scene = new Scene(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));

		scene.setLevel("main");
		// screen = scene - (10, 20)
		assertEquals("play", scene.getBoundingBoxLabelAtScreenPosition(50, 140));
		// Screen (249, 179) is scene (259, 199), the last point inside the box, because 60 + 200
		// and 160 + 40 are excluded.
		assertEquals("play", scene.getBoundingBoxLabelAtScreenPosition(249, 179));
		// Screen x 250 is scene x 260 = 60 + 200, the first column outside the box.
		assertNull(scene.getBoundingBoxLabelAtScreenPosition(250, 140));
		assertNull(scene.getBoundingBoxLabelAtScreenPosition(50, 180));
		// One pixel above and to the left of the top-left corner.
		assertNull(scene.getBoundingBoxLabelAtScreenPosition(49, 139));
		assertEquals("back", scene.getBoundingBoxLabelAtScreenPosition(50, 400));
		scene.enableBoundingBox("play", false);
		assertNull(scene.getBoundingBoxLabelAtScreenPosition(50, 140));
		scene.enableBoundingBox("play", true);
		assertEquals("play", scene.getBoundingBoxLabelAtScreenPosition(50, 140));

		// The "info" box has the same rectangle as "play", so only the level decides which label
		// answers.
		scene.setLevel("options");
		assertEquals("info", scene.getBoundingBoxLabelAtScreenPosition(50, 140));
		assertEquals("back", scene.getBoundingBoxLabelAtScreenPosition(50, 400));
	}
}
