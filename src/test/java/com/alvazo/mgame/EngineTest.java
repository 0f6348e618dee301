/*
 * Tests engine pieces on tiny hand-built data: StringWrapper line breaking, how a layer's alpha
 * combines with the Graphics alpha, Container pointer dispatch after a view is removed, and a
 * stepwise pack load whose read fails. setUp resets the App and resource manager singletons and
 * creates a 320×480 touch App. It then installs an AssetManager that serves a one-part PartSet
 * under "partset" and a stream that always fails for any other name. The resource manager maps
 * pack 0 and pack 1 to those two files and reads every resource as a PartSet.
 */
package com.alvazo.mgame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import com.alvazo.j2me.StringWrapper;
import com.alvazo.j2me.TextDataProvider;
import com.alvazo.mgame.anim.Animation;
import com.alvazo.mgame.anim.AnimationPlayer;
import com.alvazo.mgame.anim.PartSet;
import com.alvazo.mgame.core.App;
import com.alvazo.mgame.core.Event;
import com.alvazo.mgame.core.InputModeEvent;
import com.alvazo.mgame.core.PointerEvent;
import com.alvazo.mgame.res.AbstractResourceManager;
import com.alvazo.mgame.res.AssetManager;
import com.alvazo.mgame.ui.Container;
import com.alvazo.mgame.ui.View;
import com.lorvenor.spinzizzle.LcduiRunner;

/** The engine and port layer on small hand-made data: text wrapping, animation layers, views, resource packs. */
@RunWith(LcduiRunner.class)
public class EngineTest {

	private App app;
	private AbstractResourceManager resources;

	/** Pack 0 holds a part set of one part; pack 1 a file whose read fails. */
	@Before
	public void setUp() throws IOException {
		App.shutdown();
		AbstractResourceManager.shutdown();
		app = new App(320, 480, InputModeEvent.INPUT_MODE_TOUCH);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// The part set is a count of 1, then eight header bytes for its part, then the image
		// length and the PNG bytes taken from a shipped asset.
		out.writeShort(1);
		out.write(new byte[] {0, 0, 0, 0, 0, 1, 0, 1});
		byte[] png = RuntimeEnvironment.getApplication().getAssets().open("STARTUP/sim.png").readAllBytes();
		out.writeInt(png.length);
		out.write(png);
		final byte[] partSet = bytes.toByteArray();
		new AssetManager() {
			public String getString(int id) {
				return null;
			}

			public InputStream openStream(String name) {
				return name.equals("partset") ? new ByteArrayInputStream(partSet) : new InputStream() {
					public int read() throws IOException {
						throw new IOException("read failed");
					}

					// available() throws as well, so even a size query on the broken stream fails.
					public int available() throws IOException {
						return read();
					}
				};
			}
		};
		resources = new AbstractResourceManager() {
			protected Object onResourceLoad(int resId, int type, DataInputStream in, int size) {
				try {
					return new PartSet(in);
				} catch (IOException e) {
					// Wrapped in an unchecked exception because onResourceLoad declares no
					// IOException.
					throw new RuntimeException(e);
				}
			}

			protected void onResourceUnload(int resId, int type, Object data) {
			}

			protected String[][] getPacks() {
				return new String[][] {{"partset"}, {"broken"}};
			}

			protected int getResType(String filename) {
				// Every file gets the same type, and onResourceLoad ignores it.
				return 0;
			}
		};
	}

	@After
	public void tearDown() {
		AbstractResourceManager.shutdown();
		AssetManager.shutdown();
		App.shutdown();
	}

	@Test
	public void lineAfterNewlineSkipsItsLeadingSpaces() {
		final String s = "ab\n  cccccc";
		TextDataProvider text = new TextDataProvider() {
			public int length() {
				return s.length();
			}

			public char charAt(int i) {
				return s.charAt(i);
			}

			public int widthOfCharAt(int i) {
				return 1;
			}

			public int charDistanceOfCharAt(int i) {
				return 0;
			}
		};
		short[] idx = new short[8];
		// idx holds start and end pairs. Line one is 0–2, and line two is 5–11, beginning after
		// the spaces at 3 and 4; the six-character word stays whole even though it is wider than
		// 4.
		assertEquals(2, StringWrapper.wrapString(4, text, idx));
		assertArrayEquals(new short[] {0, 2, 5, 11, 0, 0, 0, 0}, idx);
	}

	@Test
	public void layerAlphaScalesTheDrawingAlpha() throws IOException {
		resources.loadPack(0);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// bounds, one frame (delay 100) showing layer 0, one layer: part 0 of part set 0 at alpha 50
		out.write(new byte[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 100, 0, 2, 0, 0, 1});
		out.writeInt(1);
		out.write(new byte[] {0, 0, 0, 0, 0, 0, 0, 50, 0, 0, 0});
		AnimationPlayer player = new AnimationPlayer(1);
		player.setAnimation(new Animation(new ByteArrayInputStream(bytes.toByteArray()), new int[] {0}));
		final List<Integer> alphas = new ArrayList<>();
		// A Graphics that records the alpha each drawRegion call sees, instead of drawing.
		Graphics g = new Graphics(null) {
			public void drawRegion(Image image, int xSrc, int ySrc, int w, int h, int transform, int x, int y, int anchor) {
				alphas.add(getAlpha());
			}
		};
		player.draw(g, 0, 0);
		// Layer alpha 50 on full 255 gives 255 × 50 / 100 = 127.5, truncated to 127.
		assertEquals(Arrays.asList(127), alphas);
		// The Graphics alpha is back at 255 after the layer is drawn.
		assertEquals(255, g.getAlpha());
	}

	@Test
	public void removedViewGetsNoMorePointerEvents() {
		final List<Integer> got = new ArrayList<>();
		View view = new View() {
			public boolean handleEvent(Event event) {
				got.add(((PointerEvent) event).getType());
				return true;
			}
		};
		view.setSize(10, 10);
		Container container = new Container();
		container.addItem(view);
		// A press at (5, 5) lands inside the 10×10 view.
		container.handleEvent(new PointerEvent(5, 5, PointerEvent.PRESSED));
		container.removeItem(view);
		// The release after removal must not reach the view, even though the view took the press.
		container.handleEvent(new PointerEvent(5, 5, PointerEvent.RELEASED));
		assertEquals(Arrays.asList(PointerEvent.PRESSED), got);
	}

	@Test
	public void failedReadEndsTheStepwisePackLoad() {
		// With false the load runs step by step, advanced by the app's loop instead of finishing
		// inside this call.
		resources.loadPack(1, false);
		assertTrue(resources.isLoading());
		try {
			// One quantum runs the load step that hits the failing read.
			app.runQuantum();
		} catch (AssertionError debugStop) {
			// the engine's own assert reports the failure when assertions are on
		}
		assertFalse(resources.isLoading());
		assertFalse(resources.isPackLoaded(1));
	}
}
