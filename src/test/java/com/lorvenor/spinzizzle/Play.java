/*
 * Runs a scripted session. Output and Android's log go to play.log, the host is launched, and each
 * action in the "actions" property is parsed and dispatched to a GameHost method. Every action is
 * echoed to the console and to the log, and a finishing activity is reported after any action. The
 * host is shut down at the end.
 */
package com.lorvenor.spinzizzle;

import android.view.KeyEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * The start command (README): runs the game from its launcher and applies the actions given in
 * the system property "actions", separated by ';': tap X Y, drag X1 Y1 X2 Y2, back, key NAME, wait MS,
 * pause, resume, restart, shot NAME. Shots go to target/shots, the game's log to target/play.log
 * (another folder with -DbuildDir=DIR).
 * Not part of the test run.
 */
@RunWith(LcduiRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp-port-mdpi")
public class Play {

	/**
	 * Read from outDir, defaulting to target.
	 */
	private static final String OUT = System.getProperty("outDir", "target");

	@Test
	public void play() throws Exception {
		// The output folder must already exist, since FileOutputStream does not create it.
		PrintStream log = new PrintStream(new FileOutputStream(new File(OUT, "play.log")), true);
		PrintStream out = System.out;
		System.setOut(log);
		// Android Log output goes to the same file as System.out.
		ShadowLog.stream = log;
		GameHost host = new GameHost().launch();
		for (String action : System.getProperty("actions", "").split(";")) {
			// Splitting on whitespace allows extra spaces; a blank entry, as from ";;" or a
			// trailing ";", gives an empty first word and is skipped.
			String[] a = action.trim().split("\\s+");
			if (a[0].isEmpty()) {
				continue;
			}
			out.println("> " + action.trim());
			log.println("> " + action.trim());
			switch (a[0]) {
			case "tap":
				host.tap(Integer.parseInt(a[1]), Integer.parseInt(a[2]));
				break;
			case "drag":
				host.drag(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]), Integer.parseInt(a[4]));
				break;
			case "back":
				host.back();
				break;
			case "key":
				// Key names are given without their prefix, so "key MENU" becomes KEYCODE_MENU.
				host.key(KeyEvent.keyCodeFromString("KEYCODE_" + a[1]));
				break;
			case "wait":
				host.waitMs(Long.parseLong(a[1]));
				break;
			case "pause":
				// pause and resume move only the game's controller, never an open ad browser.
				host.controller.pause();
				break;
			case "resume":
				host.controller.resume();
				break;
			case "restart":
				// Restart reuses the host and its ad server, with a fresh launcher and activity.
				host.close();
				host.launch();
				break;
			case "shot":
				host.shot(new File(OUT, "shots/" + a[1] + ".png"));
				break;
			default:
				throw new IllegalArgumentException("Unknown action: " + action);
			}
			// Checked after every action, whichever action made the activity finish.
			if (host.activity.isFinishing()) {
				out.println("activity finished");
				log.println("activity finished");
			}
		}
		host.shutdown();
		System.setOut(out);
	}
}
