/*
 * Checks that the launcher DrmApp hands on to SpinzizzleActivity. After launch, the game must show
 * StartupView until MenuView while it loads resource packs in a fixed order. System.out is
 * captured during the run because the game prints an "Open resource: " line for each file. Those
 * lines are compared with the STARTUP, COMMON, MENU and GAME packs joined in that order.
 */
package com.lorvenor.spinzizzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import app.SpinitApp;
import com.alvazo.mgame.core.App;
import resources.PacksData;
import ui.MenuView;
import ui.StartupView;

@RunWith(LcduiRunner.class)
public class LaunchTest {

	@Test
	public void launcherStartsTheGameWhichDrawsTheStartupScreenWhileThePacksLoadInOrder() throws Exception {
		// A separate launcher, built only to read the intent it starts.
		Intent next = shadowOf(Robolectric.buildActivity(DrmApp.class).setup().get()).getNextStartedActivity();
		assertEquals(SpinzizzleActivity.class.getName(), next.getComponent().getClassName());

		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// Autoflush makes every println reach the buffer before the buffer is read.
		System.setOut(new PrintStream(log, true));
		GameHost host = new GameHost();
		try {
			host.launch();
			SpinitApp app = (SpinitApp) App.getInstance();
			Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
			// At most 500 steps of 20 ms, 10 s of game time; each step draws the surface, so the
			// startup screen renders while the packs load.
			for (int i = 0; i < 500 && !(app.getScreenView() instanceof MenuView); i++) {
				assertTrue(app.getScreenView() instanceof StartupView);
				host.surface().draw(canvas);
				host.waitMs(GameHost.STEP);
			}
			assertTrue(app.getScreenView() instanceof MenuView);
		} finally {
			// Restored in finally, so a failure does not leave later output going into the buffer.
			System.setOut(out);
			host.shutdown();
		}

		List<String> expected = new ArrayList<>();
		for (String[] pack : new String[][] {PacksData.STARTUP, PacksData.COMMON, PacksData.MENU, PacksData.GAME}) {
			expected.addAll(List.of(pack));
		}
		List<String> opened = new ArrayList<>();
		for (String line : log.toString().split("\n")) {
			if (line.startsWith("Open resource: ")) {
				// Only the prefixed lines count; trim drops a trailing carriage return or spaces.
				opened.add(line.substring("Open resource: ".length()).trim());
			}
		}
		assertEquals(expected, opened);
	}
}
