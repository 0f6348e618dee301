/*
 * Runs AppResourceManager against the shipped asset files, served through a test AssetManager that
 * reads the application's assets. It checks that Res ids index PacksData by pack and position,
 * that the last file extension selects the resource type, that onResourceLoad picks a reader by id
 * and type, and that loading and unloading whole packs registers and releases resources, images
 * and scenes. setUp clears the singletons before it builds the manager, and tearDown clears them
 * again, so every test starts from an empty state.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import animations.SpinitAnimation;
import com.alvazo.j2me.FontEx;
import com.alvazo.j2me.ImageEx;
import com.alvazo.mgame.res.AbstractResourceManager;
import com.alvazo.mgame.res.AssetManager;
import com.lorvenor.spinzizzle.LcduiRunner;
import resources.PacksData;
import resources.Res;
import resources.ResPacks;
import resources.ResTypes;

@RunWith(LcduiRunner.class)
public class AppResourceManagerTest {

	private AppResourceManager resources;

	/**
	 * Reads a whole asset through the Robolectric application context; try-with-resources closes
	 * the stream.
	 */
	private static byte[] asset(String name) throws IOException {
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name)) {
			return in.readAllBytes();
		}
	}

	@Before
	public void setUp() {
		AbstractResourceManager.shutdown(); // one an earlier test may have left
		// No reference to this AssetManager is kept, so the test relies on its construction to
		// install it; tearDown removes it again with AssetManager.shutdown().
		new AssetManager() {
			public String getString(int id) {
				return null;
			}

			public InputStream openStream(String name) throws IOException {
				return new ByteArrayInputStream(asset(name));
			}
		};
		resources = new AppResourceManager();
	}

	@After
	public void tearDown() {
		AbstractResourceManager.shutdown();
		AssetManager.shutdown();
	}

	/** Each Res id is pack * 256 + index of the file its name describes. */
	@Test
	public void resIdsNameTheirFilesInPacksData() throws IllegalAccessException {
		// Checks every public constant of Res. The high byte of an id selects the pack and the low
		// byte the file, so id 0x0103 is file 3 of pack 1.
		for (Field field : Res.class.getFields()) {
			int id = field.getInt(null);
			String file = PacksData.PACKS[id >> 8][id & 0xFF];
			for (String word : field.getName().toLowerCase().split("_")) {
				// Type words are skipped, and one trailing s is dropped so that a plural word
				// still matches a file name written in the singular.
				if (!word.equals("img") && !word.equals("font")) {
					assertTrue(field.getName() + " -> " + file, file.contains(word.replaceAll("s$", "")));
				}
			}
		}
	}

	@Test
	public void typeComesFromTheLastExtension() {
		assertEquals(ResTypes.BINARY, resources.getResType("GAME/scene.bin"));
		assertEquals(ResTypes.IMAGE, resources.getResType("STARTUP/sim.png"));
		assertEquals(ResTypes.FONT, resources.getResType("GAME/font_result.fnt"));
		assertEquals(ResTypes.IMAGE, resources.getResType("a.bin.png"));
		// A name with no extension, or with one the manager does not know, gives -1.
		assertEquals(-1, resources.getResType("COMMON/slots"));
		assertEquals(-1, resources.getResType("x.txt"));
	}

	/**
	 * Loads one resource the way the manager does for its pack: the type comes from the file name
	 * and the size is the full byte length.
	 */
	private Object load(int id) throws IOException {
		String file = PacksData.PACKS[id >> 8][id & 0xFF];
		byte[] data = asset(file);
		return resources.onResourceLoad(id, resources.getResType(file),
				new DataInputStream(new ByteArrayInputStream(data)), data.length);
	}

	@Test
	public void readerIsPickedByIdAndType() throws IOException {
		assertTrue(load(Res.BALL_APPEAR) instanceof SpinitAnimation);
		assertTrue(load(Res.RAINBOW_STATIC) instanceof SpinitAnimation);
		// Ball layout files come back as their raw bytes, unchanged.
		assertArrayEquals(asset("GAME/balls_start.bin"), (byte[]) load(Res.BALLS_START));
		assertArrayEquals(asset("GAME/balls_end.bin"), (byte[]) load(Res.BALLS_END));
		int[][] scenes = {{Res.SCENE, AppResourceManager.SCENE_BACKGROUND},
				{Res.HUD_SCENE, AppResourceManager.SCENE_HUD}, {Res.MENU_SCENE, AppResourceManager.SCENE_MENU}};
		for (int[] scene : scenes) {
			// Scene files return null from onResourceLoad; the parsed scene is kept by the manager
			// under its SCENE_* slot instead.
			assertNull(load(scene[0]));
			assertNotNull(resources.getScene(scene[1]));
		}
		assertTrue(load(Res.IMG_SIM) instanceof ImageEx);
		assertTrue(load(Res.FONT_RESULT) instanceof FontEx);
	}

	@Test
	public void packLoadsAndUnloadsUnderItsIds() {
		resources.loadPack(ResPacks.STARTUP);
		resources.loadPack(ResPacks.MENU);
		// Loading STARTUP and MENU does not also load COMMON.
		assertFalse(resources.isPackLoaded(ResPacks.COMMON));
		assertTrue(resources.isResourceLoaded(Res.IMG_JOY));
		ImageEx joy = resources.getImage(Res.IMG_JOY);
		assertNotNull(joy.getImage());
		assertNotNull(resources.getScene(AppResourceManager.SCENE_MENU));

		resources.unloadPack(ResPacks.STARTUP);
		resources.unloadPack(ResPacks.MENU);
		assertFalse(resources.isPackLoaded(ResPacks.STARTUP));
		assertNull(resources.getResource(Res.IMG_JOY));
		// Unloading releases the bitmap inside an ImageEx that a caller still holds, not only the
		// manager's entry for it.
		assertNull(joy.getImage());
		assertNull(resources.getScene(AppResourceManager.SCENE_MENU));
	}
}
