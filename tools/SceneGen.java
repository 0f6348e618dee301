/*
 * Builds three scene files from placeholder art drawn in memory. main loads the shared fonts, then
 * menu, hud and game each fill a SceneFile with PNG images, static markers, hit boxes and frame
 * animations. rect and panel draw the images with AWT into ARGB images. SceneFile keeps each
 * record list in its own in-memory buffer and counts it, and write puts a header, then each count
 * followed by its records. Objects are keyed by label and only the first image for a label is
 * kept, so the order of the calls decides which image a shared label gets.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Writes the three scene files with plain placeholder art: src/main/assets/MENU/menu_scene.bin,
 * GAME/hud_scene.bin and GAME/scene.bin, in the layout animations.Scene.readData reads. Run from
 * the repo root: java tools/SceneGen.java
 *
 * Every marker is static. The scene ties each marker to the first object with its label, so an
 * object is written once and every marker of that label shows it. A menu screen is a scene level;
 * a button is a bounding box with "_static" and "_active" markers (and "_dis" where it can be
 * locked) on that level.
 */
public class SceneGen {
	/**
	 * Screen size, also written to each file's header; every marker and box coordinate is in this
	 * space.
	 */
	static final int W = 320, H = 480;
	/**
	 * Button boxes span x 60 to 260, so their centre is 60 + 200/2 = 160 = W/2, which is where the
	 * button markers are placed.
	 */
	static final int BX = 60, BW = 200, BH = 40;
	/**
	 * Written as the fade-in time, in ms, of every marker.
	 */
	static final int FADE = 250;
	/**
	 * An absolute path; main fails with an exception when either font file is not there.
	 */
	static final String FONTS = "/usr/share/fonts/truetype/dejavu/";
	static final Color PANEL = new Color(0x1b2230), TITLE = Color.WHITE, BODY = new Color(0xd0d6e0);
	static final Color STATIC = new Color(0x2f6fd6), ACTIVE = new Color(0xffc83d), DISABLED = new Color(0x474c55);
	static final Color STATIC_INK = Color.WHITE, ACTIVE_INK = new Color(0x1b2230), DISABLED_INK = new Color(0x9aa0a8);
	/**
	 * Null until main loads them; rect with a word and panel both use them, so neither may run
	 * first.
	 */
	static Font bold, plain;

	/**
	 * Menu screens: level, title, body text ('\n' between lines), "overlay" when the screen is
	 * pushed over the game (a panel with a margin) or "", then the buttons as "label|Word|y". Two
	 * buttons on one row are an on/off pair of which the menu shows one.
	 */
	static final String[][] SCREENS = {
		{"main_menu_scene", "Spinzizzle", "", "",
			"play|Play|160", "info|Info|215", "action_mode|Action mode|270", "more_games|More games|325"},
		{"main_menu_scene_free", "Spinzizzle", "", "",
			"play|Play|160", "info|Info|215", "action_mode|Action mode|270", "more_games|More games|325",
			"get_full|Get full version|380"},
		{"info_menu_scene", "Info", "", "",
			"music_on|Music: on|110", "music_off|Music: off|110", "sound_on|Sound: on|165", "sound_off|Sound: off|165",
			"about|About|220", "how_to_play_big|How to play|275", "back|Back|420"},
		{"story_menu_scene", "Story mode", "", "",
			"1|Pack 1|76", "2|Pack 2|122", "3|Pack 3|168", "4|Pack 4|214", "5|Pack 5|260", "6|Pack 6|306", "7|Pack 7|352",
			"back|Back|420"},
		{"action_menu_scene", "Action mode", "", "",
			"1l|Layout 1|76", "2l|Layout 2|122", "3l|Layout 3|168", "4l|Layout 4|214", "5l|Layout 5|260", "6l|Layout 6|306",
			"7l|Layout 7|352", "back|Back|420"},
		{"about_scene", "About", "Spinzizzle\nA puzzle game", "",
			"poke|Studio site|300", "back|Back|420"},
		{"tutorial_scene", "How to play",
			"Drag the disk to spin it.\nBalls drop into the disk.\nLine up three or more balls\nof one colour to explode them.\n"
				+ "Chains give bonus points\nand extra seconds.\nFull tanks bring special balls.\nDon't run out of energy!", "",
			"back|Back|420"},
		{"continue_scene", "Continue?", "You have a saved game.", "",
			"continue|Continue|170", "start_new|New game|225", "back|Back|420"},
		{"buy_me_scene", "Full version", "Buy the full version\nto play every pack.", "",
			"get_full_arr|Buy now|200", "menu_prev|Main menu|255"},
		{"congrats_scene", "Congratulations!", "You finished every pack!", "",
			"tap_to_continue|Tap to continue|400"},
		{"completed_scene", "Level complete", "", "overlay",
			"tap_to_continue|Tap to continue|400"},
		{"time_is_up_scene", "", "", "overlay",
			"retry|Retry|250", "main_menu|Main menu|305"},
		{"paused_menu_scene", "Paused", "", "overlay",
			"resume|Resume|90", "retry|Retry|140", "how_to_play|How to play|190", "music_on|Music: on|240",
			"music_off|Music: off|240", "sound_on|Sound: on|290", "sound_off|Sound: off|290", "main_menu|Main menu|370"},
		{"loading_game", "Loading...", "", ""},
	};

	public static void main(String[] args) throws Exception {
		// Must be set before any AWT class starts up, so the images can be drawn without a
		// display.
		System.setProperty("java.awt.headless", "true");
		bold = Font.createFont(Font.TRUETYPE_FONT, new File(FONTS + "DejaVuSans-Bold.ttf"));
		plain = Font.createFont(Font.TRUETYPE_FONT, new File(FONTS + "DejaVuSans.ttf"));
		// Each scene is built fully in memory first, so a failure while drawing leaves that file
		// unwritten.
		menu().write("src/main/assets/MENU/menu_scene.bin");
		hud().write("src/main/assets/GAME/hud_scene.bin");
		game().write("src/main/assets/GAME/scene.bin");
	}

	static SceneFile menu() throws IOException {
		SceneFile s = new SceneFile();
		for (String[] screen : SCREENS) {
			// Row layout: 0 level, 1 title, 2 body, 3 overlay flag, from 4 on the buttons.
			String level = screen[0];
			boolean overlay = screen[3].equals("overlay");
			// The label holds "back", so the panel is always opaque.
			s.object("back_" + level, panel(screen[1], screen[2], overlay));
			// The panel's reference point is its centre, so a W x H image placed at W/2,H/2 covers
			// the whole screen.
			s.marker("back_" + level, W / 2, H / 2, level, 0);
			for (int i = 4; i < screen.length; i++) {
				// split takes a regex, so the pipe is escaped; "play|Play|160" gives label, word
				// and the top y of the button.
				String[] b = screen[i].split("\\|");
				int y = Integer.parseInt(b[2]);
				// Each button fades in 30 ms after the one before it, e.g. the third (i = 6)
				// starts at 60 ms. Objects are keyed by label only, so "back" or "music_on" on
				// later screens reuses the image from the first screen; only the markers are per
				// level.
				button(s, level, b[0], b[1], y, (i - 4) * 30);
				// Tapping anywhere continues.
				if (b[0].equals("tap_to_continue"))
					s.box(b[0], level, 0, 0, W, H);
				else
					s.box(b[0], level, BX, y, BW, BH);
			}
		}
		// The separator above the total score; the scores are drawn by MenuController.
		s.object("line", rect(220, 2, 0, BODY, null, null, 0));
		// No object is written for the scores; only this line is.
		s.marker("line", W / 2, 205, "completed_scene", 0);
		// LoadingView shows "<pack>_static" (story) or "<pack>l_static" (action), the caption
		// "level" for story only, and five stars in turn.
		s.object("level", rect(BW, 24, 0, PANEL, "Story mode", BODY, 16));
		s.marker("level", W / 2, 200, "loading_game", 0);
		// These markers add no objects: "3_static" and "3l_static" already got their images from
		// the story and action rows above.
		for (int i = 1; i <= 7; i++) {
			s.marker(i + "_static", W / 2, 240, "loading_game", 0);
			s.marker(i + "l_static", W / 2, 240, "loading_game", 0);
		}
		for (int i = 1; i <= 5; i++) {
			s.object("star" + i, rect(18, 18, 6, ACTIVE, null, null, 0));
			// Stars sit 30 apart around the centre: x = 100, 130, 160, 190, 220.
			s.marker("star" + i, W / 2 + (i - 3) * 30, 320, "loading_game", 0);
		}
		return s;
	}

	/** A button's markers in drawing order: locked look, normal, pressed (drawn over normal). */
	static void button(SceneFile s, String level, String label, String word, int y, int delay) throws IOException {
		// Markers are placed at the centre and boxes at the top-left corner, e.g. y = 160 gives cy
		// = 180.
		int cy = y + BH / 2;
		// matches needs the whole string to match, so this picks "action_mode" and "1".."7" or
		// "1l".."7l", but not "back". Written first, the locked look is drawn under the other two.
		if (label.matches("action_mode|[1-7]l?")) {
			s.object(label + "_dis", rect(BW, BH, 14, DISABLED, word + " - locked", DISABLED_INK, 16));
			s.marker(label + "_dis", W / 2, cy, level, delay);
		}
		s.object(label + "_static", rect(BW, BH, 14, STATIC, word, STATIC_INK, 16));
		s.marker(label + "_static", W / 2, cy, level, delay);
		s.object(label + "_active", rect(BW, BH, 14, ACTIVE, word, ACTIVE_INK, 16));
		s.marker(label + "_active", W / 2, cy, level, delay);
	}

	/**
	 * The HUD sits above and below the disk (centred at 160,240). HudManager puts
	 * life_progress_01/_02 on life_progress, clones of them on level_progress and a clone of
	 * level_bar on life_bar; figures, level_number and seconds are its text markers.
	 */
	static SceneFile hud() throws IOException {
		SceneFile s = new SceneFile();
		// Markers here have level "", unlike the menu's named levels.
		Color frame = new Color(0x8a94a6), trough = new Color(0x2a3142), fill = new Color(0x4cd964);
		s.object("heart", rect(28, 28, 10, new Color(0xe0384b), "\u2665", Color.WHITE, 18));
		s.object("level_bar", rect(190, 22, 22, frame, null, null, 0));
		s.object("life_progress_01", rect(180, 12, 12, trough, null, null, 0));
		s.object("life_progress_02", rect(180, 12, 12, fill, null, null, 0));
		// Square: GameController takes the pause button's height from the marker's width.
		s.object("info", rect(48, 48, 14, STATIC, "Pause", STATIC_INK, 11));
		s.object("clip_02", rect(4, 30, 2, new Color(0xc0c8d4), null, null, 0));
		// Alpha 0 fill, so only the word is seen.
		s.object("level", rect(60, 16, 0, new Color(0, true), "Level", BODY, 12));
		s.marker("heart", 22, 24, "", 0);
		// No object with the label life_bar or life_progress is written in this scene, so these
		// markers show nothing until other images are put on them.
		s.marker("life_bar", 150, 24, "", 0);
		s.marker("life_progress", 150, 24, "", 0);
		s.marker("info", 294, 26, "", 0);
		s.marker("figures", 160, 64, "", 0);
		s.marker("seconds", 262, 64, "", 0);
		s.marker("level_number", 32, 452, "", 0);
		s.marker("level_bar", 174, 446, "", 0);
		s.marker("level_progress", 174, 446, "", 0);
		// A divider right of the level number; it moves with the bar for two-digit levels.
		s.marker("clip_02", 60, 452, "", 0);
		// In action mode the bar is hidden and this caption moves up 17 into its place.
		s.marker("level", 174, 468, "", 0);
		Color red = new Color(0xe0384b);
		// Three 60 ms frames fading from alpha 220 to 50, 180 ms in all. Each call writes its own
		// record, because animation does not check labels the way object does.
		s.animation("bar_effect_grow", 60, rect(10, 26, 6, alpha(Color.WHITE, 220), null, null, 0),
				rect(10, 26, 6, alpha(Color.WHITE, 130), null, null, 0), rect(10, 26, 6, alpha(Color.WHITE, 50), null, null, 0));
		s.animation("heart_effect_end", 250, rect(40, 40, 14, alpha(red, 150), null, null, 0),
				rect(34, 34, 12, alpha(red, 60), null, null, 0));
		s.animation("life_effect_end", 250, rect(196, 28, 28, alpha(red, 130), null, null, 0),
				rect(196, 28, 28, alpha(red, 40), null, null, 0));
		return s;
	}

	/** Backgrounds for the levels' "back" values 1-3, and the disk's destination marker. */
	static SceneFile game() throws IOException {
		SceneFile s = new SceneFile();
		// Index i gives label back_(i+1) on level "i+1", e.g. 0x173224 becomes back_2 on level
		// "2".
		int[] colours = {0x14263a, 0x173224, 0x33241a};
		for (int i = 0; i < colours.length; i++) {
			String label = "back_" + (i + 1);
			s.object(label, rect(W, H, 0, new Color(colours[i]), null, null, 0));
			s.marker(label, W / 2, H / 2, Integer.toString(i + 1), 0);
		}
		// Written with no marker, so it only shows where something else places it.
		s.object("marker", rect(28, 12, 10, ACTIVE, null, null, 0));
		return s;
	}

	static Color alpha(Color c, int a) {
		// Keeps the RGB and sets alpha; Color rejects an alpha outside 0..255.
		return new Color(c.getRed(), c.getGreen(), c.getBlue(), a);
	}

	/** A filled (rounded when arc > 0) rectangle with an optional word centred on it. */
	static BufferedImage rect(int w, int h, int arc, Color fill, String word, Color ink, int size) {
		// w and h must be positive or BufferedImage throws.
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = graphics(img);
		g.setColor(fill);
		// An arc of 0 gives square corners.
		g.fillRoundRect(0, 0, w, h, arc, arc);
		if (word != null) {
			g.setFont(bold.deriveFont((float) size));
			FontMetrics fm = g.getFontMetrics();
			g.setColor(ink);
			// The baseline (h + ascent - descent) / 2 centres the glyph box; e.g. h = 40, ascent
			// 15, descent 4 gives 25. size is only used when there is a word.
			g.drawString(word, (w - fm.stringWidth(word)) / 2, (h + fm.getAscent() - fm.getDescent()) / 2);
		}
		g.dispose();
		return img;
	}

	/** A screen's dark panel with its title and body lines; an overlay leaves the game visible around it. */
	static BufferedImage panel(String title, String body, boolean overlay) {
		BufferedImage img = new BufferedImage(W, H, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = graphics(img);
		g.setColor(PANEL);
		// An overlay keeps a 14 px transparent border with 28 px corner arcs; a full screen has
		// square corners and no margin.
		int m = overlay ? 14 : 0;
		g.fillRoundRect(m, m, W - 2 * m, H - 2 * m, 2 * m, 2 * m);
		centred(g, title, bold.deriveFont(24f), TITLE, 70);
		// "".split gives one empty string, so the check is what makes an empty body draw no lines.
		String[] lines = body.isEmpty() ? new String[0] : body.split("\n");
		for (int i = 0; i < lines.length; i++)
			centred(g, lines[i], plain.deriveFont(15f), BODY, 100 + i * 26);
		g.dispose();
		return img;
	}

	static void centred(Graphics2D g, String s, Font f, Color c, int baseline) {
		g.setFont(f);
		g.setColor(c);
		// Centres on the full width W, which is also the panel's centre, because the overlay
		// margin is the same on both sides.
		g.drawString(s, (W - g.getFontMetrics().stringWidth(s)) / 2, baseline);
	}

	static Graphics2D graphics(BufferedImage img) {
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		return g;
	}

	static byte[] png(BufferedImage img) throws IOException {
		// Encoded to memory so that the length can be written before the bytes.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** Collects the three record lists of a scene and writes them after the header. */
	static class SceneFile {
		/**
		 * The counts go before each list but are only known at the end, so each list is buffered
		 * until write.
		 */
		final ByteArrayOutputStream movements = new ByteArrayOutputStream(), elements = new ByteArrayOutputStream(),
				boxes = new ByteArrayOutputStream();
		final DataOutputStream m = new DataOutputStream(movements), e = new DataOutputStream(elements),
				b = new DataOutputStream(boxes);
		/**
		 * Labels already written by object; this set is what makes the first image of a label the
		 * one kept.
		 */
		final Set<String> objects = new HashSet<>();
		int movementCount, elementCount, boxCount;

		/** A static marker fading in over FADE ms after delay ms, eased out. */
		void marker(String label, int x, int y, String level, int delay) throws IOException {
			m.writeUTF(label);
			m.writeInt(0);
			m.writeInt(x);
			m.writeInt(y);
			m.writeUTF(level);
			m.writeInt(FADE);
			m.writeInt(delay);
			m.writeInt(2);
			movementCount++;
		}

		/** An object whose reference point is its centre; only the first of a label is written. */
		void object(String label, BufferedImage img) throws IOException {
			// add returns false for a repeated label, so a later image with that label is thrown
			// away.
			if (!objects.add(label))
				return;
			byte[] png = png(img);
			// The leading 0 marks a single image, while animation writes 1 into the same list.
			e.writeInt(0);
			e.writeUTF(label);
			// The reference point is half the size, rounded down, e.g. 200 x 40 gives 100,20.
			e.writeInt(img.getWidth() / 2);
			e.writeInt(img.getHeight() / 2);
			e.writeInt(png.length);
			e.write(png);
			elementCount++;
		}

		void animation(String label, int delay, BufferedImage... frames) throws IOException {
			e.writeInt(1);
			e.writeUTF(label);
			e.writeInt(frames.length);
			for (BufferedImage img : frames) {
				byte[] png = png(img);
				e.writeInt(img.getWidth() / 2);
				e.writeInt(img.getHeight() / 2);
				// Every frame gets the same delay, but the layout stores one delay per frame.
				e.writeInt(delay);
				e.writeInt(png.length);
				e.write(png);
			}
			elementCount++;
		}

		void box(String label, String level, int x, int y, int w, int h) throws IOException {
			b.writeUTF(label);
			b.writeUTF(level);
			// x,y is the box's top-left corner and w,h its size, while markers use centres.
			b.writeInt(x);
			b.writeInt(y);
			b.writeInt(w);
			b.writeInt(h);
			boxCount++;
		}

		void write(String path) throws IOException {
			// All the paths here have a parent folder, which is created when it is missing.
			new File(path).getParentFile().mkdirs();
			try (DataOutputStream out = new DataOutputStream(new FileOutputStream(path))) {
				// The header is this fixed int, the scene size and two zero ints; then each count
				// comes just before its own records.
				out.writeInt(0xB9DC3CFF);
				out.writeInt(W);
				out.writeInt(H);
				// Scene coordinates are screen coordinates.
				out.writeInt(0);
				out.writeInt(0);
				out.writeInt(movementCount);
				// writeTo copies the buffered bytes as they are, in the order of the calls that
				// made them.
				movements.writeTo(out);
				out.writeInt(elementCount);
				elements.writeTo(out);
				out.writeInt(boxCount);
				boxes.writeTo(out);
			}
			System.out.println(path + ": " + movementCount + " markers, " + elementCount + " elements, " + boxCount + " boxes");
		}
	}
}
