import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Writes the game's placeholder assets (all of resources/PacksData but the three scene files,
 * which tools/SceneGen.java writes) and the sounds in res/raw. Formats: see the readers named in
 * each method. Run from the repository root: java tools/AssetGen.java
 */
public class AssetGen {
	static final String ASSETS = "src/main/assets/", RAW = "src/main/res/raw/";
	static final String DEJAVU = "/usr/share/fonts/truetype/dejavu/";
	static final String[] COLORS = {"blue", "green", "pink", "red", "violet", "yellow"};
	static final int[] RGB = {0x2f6bff, 0x2ec940, 0xff80d0, 0xe52222, 0x9b3df0, 0xffe024};
	static final int BALL = 36; // image size; the ball is a 34 px circle in it

	interface Body {
		void write(DataOutputStream out) throws IOException;
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		slots();
		levels("COMMON/career_levels.bin", CAREER, true);
		levels("COMMON/endless_levels.bin", ENDLESS, false);
		tanks();
		fonts();
		pictures();
		balls();
		sounds();
	}

	// ---------------------------------------------------------------- files

	static void save(String path, byte[] data) throws IOException {
		Path p = Path.of(path);
		Files.createDirectories(p.getParent());
		Files.write(p, data);
		System.out.println(path + " (" + data.length + " bytes)");
	}

	static byte[] bytes(Body body) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		body.write(out);
		out.flush();
		return bytes.toByteArray();
	}

	static void asset(String name, Body body) throws IOException {
		save(ASSETS + name, bytes(body));
	}

	/** TYPE_INT_ARGB is written as PNG colour type 6, which ImageEx accepts. */
	static byte[] png(BufferedImage image) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(image, "png", bytes);
		return bytes.toByteArray();
	}

	static void ints(DataOutputStream out, int... values) throws IOException {
		out.writeInt(values.length);
		for (int v : values)
			out.writeInt(v);
	}

	// ---------------------------------------------------------------- slots (SlotManager)

	/** Slot offsets (x, y) of the six neighbours, in the order of Directions.ANGLES: 60, 120, 180, 240, 300, 0 degrees. */
	static final int[][] STEPS = {{1, -1}, {1, 1}, {0, 2}, {-1, 1}, {-1, -1}, {0, -2}};
	static final List<int[]> SLOTS = new ArrayList<>();

	/**
	 * A ball sits at (x*36, y*21) from the disk centre, so the six steps above are all about 42 px
	 * long. The disk is the hexagon of rings 0 to 3 without its six corners: 31 slots, none
	 * further than 111 px from the centre, which keeps the balls inside Disk.RADIUS (140).
	 * Ids are the indexes, ring by ring, clockwise from straight up.
	 */
	static {
		for (int ring = 0; ring <= 3; ring++) {
			List<int[]> list = new ArrayList<>();
			for (int x = -3; x <= 3; x++)
				for (int y = -6; y <= 6; y++)
					if ((x + y) % 2 == 0 && ring(x, y) == ring && !(ring == 3 && (x == 0 || Math.abs(x) == Math.abs(y))))
						list.add(new int[] {x, y});
			list.sort((a, b) -> Double.compare(angle(a[0], a[1]), angle(b[0], b[1])));
			SLOTS.addAll(list);
		}
	}

	static int ring(int x, int y) {
		return Math.abs(x) + Math.max(0, (Math.abs(y) - Math.abs(x)) / 2);
	}

	/** Degrees clockwise from straight up, as Directions counts them. */
	static double angle(int x, int y) {
		return (Math.toDegrees(Math.atan2(x * 36, -y * 21)) + 360) % 360;
	}

	static int slot(int x, int y) {
		for (int i = 0; i < SLOTS.size(); i++)
			if (SLOTS.get(i)[0] == x && SLOTS.get(i)[1] == y)
				return i;
		return -1;
	}

	/** Per slot: id, x, y, dir (the direction index of its sector, -1 at the centre), 6 neighbour ids. */
	static void slots() throws IOException {
		asset("COMMON/slots.bin", out -> {
			out.writeInt(SLOTS.size());
			for (int i = 0; i < SLOTS.size(); i++) {
				int x = SLOTS.get(i)[0], y = SLOTS.get(i)[1];
				int dir = -1;
				if (i > 0)
					dir = (int) Math.round(angle(x, y) / 60 + 5) % 6;
				out.writeInt(i);
				out.writeInt(x);
				out.writeInt(y);
				out.writeInt(dir);
				for (int[] s : STEPS)
					out.writeInt(slot(x + s[0], y + s[1]));
			}
		});
	}

	// ---------------------------------------------------------------- levels (LevelManager)

	/** Blocked slot sets. */
	static final int[][] BLOCKED = {
		{},
		{slot(0, 0)},
		{slot(0, -2), slot(0, 2)},
		{slot(0, -4), slot(2, 2), slot(-2, 2)},
		{slot(-2, 0), slot(0, 0), slot(2, 0)},
	};
	/** Colours in the order levels take them (indexes into Ball.COLORS): red, blue, yellow, green, violet, pink. */
	static final int[] COLOR_ORDER = {3, 0, 5, 1, 4, 2};
	/** Seconds added per combo, indexed by BallsExplodedEvent.BONUS_*: large, 2x, 3x, 4x, 5x, master, row, impressive. */
	static final int[][] COMBO_SECONDS = {{3, 2, 4, 6, 8, 10, 2, 6}, {2, 2, 3, 5, 6, 8, 1, 5}};

	/**
	 * Career: per level pack, colours, balls on the disk, blocked set, time (s), score target,
	 * then the seconds to fill the rainbow, bomb, multiplier, painter and connector tanks (0 = off).
	 * Level numbers run on across packs, so level 7, behind the purchase gate, opens pack 3.
	 */
	static final int[][] CAREER = {
		{0, 3, 12, 0, 60, 800, 0, 0, 0, 0, 0},
		{0, 3, 14, 0, 60, 1000, 15, 0, 0, 0, 0},
		{0, 4, 14, 0, 75, 1200, 15, 0, 0, 0, 0},
		{1, 4, 14, 1, 75, 1200, 0, 15, 0, 0, 0},
		{1, 4, 15, 2, 75, 1400, 20, 15, 0, 0, 0},
		{1, 4, 16, 1, 90, 1600, 20, 15, 0, 0, 0},
		{2, 4, 15, 0, 75, 1500, 0, 0, 15, 0, 0},
		{2, 4, 16, 2, 90, 1800, 20, 0, 15, 0, 0},
		{2, 5, 16, 1, 90, 1800, 0, 20, 15, 0, 0},
		{3, 4, 15, 0, 75, 1500, 0, 0, 0, 12, 0},
		{3, 5, 16, 1, 90, 1800, 20, 0, 0, 12, 0},
		{3, 5, 17, 3, 90, 2000, 0, 0, 20, 12, 0},
		{4, 5, 16, 0, 90, 1800, 0, 0, 0, 0, 12},
		{4, 5, 17, 2, 90, 2000, 0, 20, 0, 0, 12},
		{4, 5, 17, 3, 90, 2200, 0, 0, 0, 20, 12},
		{5, 5, 17, 1, 90, 2200, 20, 20, 20, 20, 20},
		{5, 5, 18, 4, 100, 2400, 18, 18, 18, 18, 18},
		{5, 6, 18, 0, 100, 2400, 18, 18, 18, 18, 18},
		{6, 6, 18, 1, 100, 2500, 16, 16, 16, 16, 16},
		{6, 6, 19, 3, 110, 2700, 16, 16, 16, 16, 16},
		{6, 6, 20, 4, 120, 3000, 15, 15, 15, 15, 15},
	};
	/**
	 * Endless: the same columns, with the number of balls to generate in place of the score.
	 * Levels keep their pack's blocked set, because endless mode keeps the balls between levels.
	 */
	static final int[][] ENDLESS = {
		{0, 3, 14, 0, 60, 30, 15, 0, 0, 0, 0},
		{0, 3, 15, 0, 60, 40, 15, 0, 0, 0, 0},
		{1, 4, 15, 1, 60, 30, 20, 15, 0, 0, 0},
		{1, 4, 16, 1, 60, 40, 20, 15, 0, 0, 0},
		{2, 4, 16, 2, 60, 30, 0, 20, 15, 0, 0},
		{2, 4, 17, 2, 60, 40, 0, 20, 15, 0, 0},
		{3, 5, 16, 1, 60, 30, 20, 0, 0, 12, 0},
		{3, 5, 17, 1, 60, 40, 20, 0, 0, 12, 0},
		{4, 5, 17, 3, 60, 30, 0, 20, 0, 0, 12},
		{4, 5, 18, 3, 60, 40, 0, 20, 0, 0, 12},
		{5, 5, 18, 4, 60, 30, 18, 18, 18, 18, 18},
		{5, 5, 19, 4, 60, 40, 18, 18, 18, 18, 18},
		{6, 6, 18, 3, 60, 30, 16, 16, 16, 16, 16},
		{6, 6, 19, 3, 60, 40, 16, 16, 16, 16, 16},
	};

	/**
	 * Pack count, then per pack its level count and levels: levelNumber, balls, [colors],
	 * [blockedSlots], diskImage, ballAmount, [tankSpeeds], [tankVolumes], time, [comboBonuses],
	 * back, score, timeBonus. Tank 0 is off; a tank on fills at 1 per second up to its volume.
	 * The disk image is the pack's; back (the GAME/scene.bin level) goes 1, 2, 3, 1, ... by pack.
	 */
	static void levels(String name, int[][] rows, boolean career) throws IOException {
		asset(name, out -> {
			out.writeInt(7);
			int number = 1;
			for (int pack = 0; pack < 7; pack++) {
				List<int[]> levels = new ArrayList<>();
				for (int[] row : rows)
					if (row[0] == pack)
						levels.add(row);
				out.writeInt(levels.size());
				for (int i = 0; i < levels.size(); i++) {
					int[] l = levels.get(i);
					int[] colors = new int[l[1]];
					for (int c = 0; c < colors.length; c++)
						colors[c] = COLOR_ORDER[c];
					int[] speeds = new int[6], volumes = new int[6];
					for (int t = 1; t < 6; t++) {
						volumes[t] = l[5 + t];
						speeds[t] = volumes[t] > 0 ? 1 : 0;
					}
					out.writeInt(career ? number++ : i + 1);
					out.writeInt(l[2]);
					ints(out, colors);
					ints(out, BLOCKED[l[3]]);
					out.writeInt(pack);
					out.writeInt(career ? 40 : l[5]);
					ints(out, speeds);
					ints(out, volumes);
					out.writeInt(l[4]);
					ints(out, COMBO_SECONDS[pack < 3 ? 0 : 1]);
					out.writeInt(pack % 3 + 1);
					out.writeInt(career ? l[5] : 0);
					out.writeInt(10);
				}
			}
		});
	}

	/** Count, then per tank its location and special ball: tank 0 none, tanks 1-5 rainbow, bomb, multiplier, painter, connector. */
	static void tanks() throws IOException {
		asset("GAME/tanks.bin", out -> {
			out.writeInt(6);
			for (int i = 0; i < 6; i++) {
				out.writeInt(i);
				out.writeInt(i - 1);
			}
		});
	}

	// ---------------------------------------------------------------- fonts (FontEx)

	static Font font(String file, float size) throws Exception {
		return Font.createFont(Font.TRUETYPE_FONT, new File(DEJAVU + file)).deriveFont(size);
	}

	static Graphics2D graphics(BufferedImage image) {
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		return g;
	}

	static void fonts() throws Exception {
		bitmapFont("GAME/font_ingame.fnt", "DejaVuSans-Bold.ttf", 14, 0xffffff);
		bitmapFont("GAME/font_ingame_score.fnt", "DejaVuSans-Bold.ttf", 16, 0xfff0a0);
		bitmapFont("GAME/level_number.fnt", "DejaVuSans-Bold.ttf", 16, 0xffffff);
		bitmapFont("GAME/font_result.fnt", "DejaVuSans-Bold.ttf", 16, 0xffffff);
		bitmapFont("GAME/font_result_text.fnt", "DejaVuSans.ttf", 13, 0xe0e0e0);
	}

	/**
	 * Characters 32..126 in one block. Each glyph is drawn with a dark 1 px shadow, cropped to its
	 * ink and placed on a sheet 256 px wide; offsets are from the top of the line (drawY 0).
	 */
	static void bitmapFont(String name, String file, int size, int rgb) throws Exception {
		Font f = font(file, size);
		FontMetrics fm = graphics(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB)).getFontMetrics(f);
		int ascent = fm.getAscent(), height = ascent + fm.getDescent(), pad = size;
		int[][] glyphs = new int[95][]; // advance, offX, offY, w, h, srcX, srcY
		BufferedImage[] inks = new BufferedImage[95];
		int x = 0, y = 0, rowH = 0;
		for (int i = 0; i < 95; i++) {
			char c = (char) (32 + i);
			BufferedImage cell = new BufferedImage(fm.charWidth(c) + 2 * pad, height + 2, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = graphics(cell);
			g.setFont(f);
			g.setColor(new Color(0x202020));
			g.drawString("" + c, pad + 1, ascent + 1);
			g.setColor(new Color(rgb));
			g.drawString("" + c, pad, ascent);
			int x0 = cell.getWidth(), y0 = cell.getHeight(), x1 = -1, y1 = -1;
			for (int py = 0; py < cell.getHeight(); py++)
				for (int px = 0; px < cell.getWidth(); px++)
					if ((cell.getRGB(px, py) >>> 24) != 0) {
						x0 = Math.min(x0, px); x1 = Math.max(x1, px);
						y0 = Math.min(y0, py); y1 = Math.max(y1, py);
					}
			if (x1 < 0) {
				glyphs[i] = new int[] {fm.charWidth(c), 0, 0, 0, 0, 0, 0};
				continue;
			}
			int w = x1 - x0 + 1, h = y1 - y0 + 1;
			if (x + w > 256) {
				x = 0;
				y += rowH + 1;
				rowH = 0;
			}
			inks[i] = cell.getSubimage(x0, y0, w, h);
			glyphs[i] = new int[] {fm.charWidth(c), x0 - pad, y0, w, h, x, y};
			x += w + 1;
			rowH = Math.max(rowH, h);
		}
		BufferedImage sheet = new BufferedImage(256, y + rowH, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = sheet.createGraphics();
		for (int i = 0; i < 95; i++)
			if (inks[i] != null)
				g.drawImage(inks[i], glyphs[i][5], glyphs[i][6], null);
		byte[] image = png(sheet);
		asset(name, out -> {
			out.writeBytes("FNT");
			out.writeByte(0x66);
			out.writeByte(height);
			out.writeByte(0);
			out.writeByte(0);
			out.writeShort(95);
			for (int[] gl : glyphs) {
				out.writeByte(gl[0]);
				out.writeByte(height);
				out.writeByte(gl[1]);
				out.writeByte(gl[2]);
				out.writeShort(gl[5]);
				out.writeShort(gl[6]);
				out.writeByte(gl[3]);
				out.writeByte(gl[4]);
			}
			out.writeShort(1);
			out.writeShort(32);
			out.writeByte(95);
			out.writeShort(image.length);
			out.write(image);
		});
	}

	// ---------------------------------------------------------------- images (ImageEx)

	/** Draws text centred on (cx, cy). */
	static void text(Graphics2D g, String s, Font f, int rgb, int cx, int cy) {
		g.setFont(f);
		g.setColor(new Color(rgb));
		FontMetrics fm = g.getFontMetrics();
		g.drawString(s, cx - fm.stringWidth(s) / 2, cy + (fm.getAscent() - fm.getDescent()) / 2);
	}

	/** The startup images (drawn on white), the seven disks. */
	static void pictures() throws Exception {
		Font bold = font("DejaVuSans-Bold.ttf", 24);
		BufferedImage img = new BufferedImage(200, 170, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = graphics(img);
		g.setColor(new Color(0x2050a0));
		g.fillRoundRect(0, 0, 200, 170, 40, 40);
		text(g, "LOGO", bold.deriveFont(40f), 0xffffff, 100, 85);
		save(ASSETS + "STARTUP/poke_logo.png", png(img));

		img = new BufferedImage(300, 40, BufferedImage.TYPE_INT_ARGB);
		text(graphics(img), "Supported by ads", bold.deriveFont(20f), 0x303030, 150, 20);
		save(ASSETS + "STARTUP/ad_text.png", png(img));

		img = new BufferedImage(200, 40, BufferedImage.TYPE_INT_ARGB);
		text(graphics(img), "Loading...", bold, 0x303030, 100, 20);
		save(ASSETS + "STARTUP/loading_text.png", png(img));

		img = new BufferedImage(60, 60, BufferedImage.TYPE_INT_ARGB);
		g = graphics(img);
		g.setColor(new Color(0x808080));
		g.fillRoundRect(0, 0, 60, 60, 12, 12);
		text(g, "SIM", bold.deriveFont(18f), 0xffffff, 30, 30);
		save(ASSETS + "STARTUP/sim.png", png(img));

		img = new BufferedImage(320, 480, BufferedImage.TYPE_INT_ARGB);
		g = graphics(img);
		g.setColor(new Color(0x101830));
		g.fillRect(0, 0, 320, 480);
		text(g, "Spinzizzle", bold.deriveFont(40f), 0xffffff, 160, 200);
		text(g, "Loading...", bold.deriveFont(18f), 0xc0c0c0, 160, 280);
		save(ASSETS + "STARTUP/joy2_title.png", png(img));

		// 280 px: Disk.RADIUS is 140; dark, dull colours so that the balls stand out.
		int[] disks = {0x3a4a6a, 0x3a5a48, 0x5a4634, 0x4e3a60, 0x2e5a5e, 0x5e3038, 0x4e5430};
		for (int i = 0; i < 7; i++) {
			img = new BufferedImage(280, 280, BufferedImage.TYPE_INT_ARGB);
			g = graphics(img);
			g.setColor(new Color(disks[i]));
			g.fillOval(0, 0, 280, 280);
			save(ASSETS + "GAME/disk_" + (i + 1) + ".png", png(img));
		}
	}

	// ---------------------------------------------------------------- balls (SpinitAnimation)

	static int lighter(int rgb) {
		int r = rgb >> 16 & 255, g = rgb >> 8 & 255, b = rgb & 255;
		return (r + 255) / 2 << 16 | (g + 255) / 2 << 8 | (b + 255) / 2;
	}

	/** A disc of the given diameter centred in a size x size image, with an optional short label and white rim. */
	static BufferedImage disc(int size, int diameter, int argb, String label, boolean rim) throws Exception {
		BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = graphics(img);
		g.setColor(new Color(argb, true));
		int o = (size - diameter) / 2;
		g.fillOval(o, o, diameter, diameter);
		if (rim) {
			g.setColor(Color.WHITE);
			g.setStroke(new BasicStroke(3));
			g.drawOval(o + 1, o + 1, diameter - 3, diameter - 3);
		}
		if (label != null) {
			int r = argb >> 16 & 255, gr = argb >> 8 & 255, b = argb & 255;
			int ink = r * 3 + gr * 6 + b > 1500 ? 0x000000 : 0xffffff;
			text(g, label, font("DejaVuSans-Bold.ttf", label.length() == 1 ? 18 : 14), ink, size / 2, size / 2);
		}
		return img;
	}

	/** Label, frame count, then per frame centre x, centre y, delay (ms), PNG length, PNG. */
	static void animation(String name, int[] delays, BufferedImage... frames) throws IOException {
		List<byte[]> pngs = new ArrayList<>();
		for (BufferedImage f : frames)
			pngs.add(png(f));
		asset("GAME/" + name + ".bin", out -> {
			out.writeUTF(name);
			out.writeInt(frames.length);
			for (int i = 0; i < frames.length; i++) {
				out.writeInt(frames[i].getWidth() / 2);
				out.writeInt(frames[i].getHeight() / 2);
				out.writeInt(delays[i]);
				out.writeInt(pngs.get(i).length);
				out.write(pngs.get(i));
			}
		});
	}

	/** One still frame: a static ball, or a highlighted one, which has a white rim. */
	static void ball(String name, int rgb, String label) throws Exception {
		animation(name, new int[] {100}, disc(BALL, 34, 0xff000000 | rgb, label, name.endsWith("highlight")));
	}

	/** A burst that grows and fades: four frames, 100 ms each (Ball.BALL_EXPLODE_TIME is 0.4 s). */
	static void burst(String name, int rgb, int from, int to) throws Exception {
		BufferedImage[] frames = new BufferedImage[4];
		for (int i = 0; i < 4; i++)
			frames[i] = disc(to, from + (to - from) * i / 3, (220 - 50 * i) << 24 | rgb, null, false);
		animation(name, new int[] {100, 100, 100, 100}, frames);
	}

	static void balls() throws Exception {
		// Markers around the ball ids: loaded as raw bytes and never read; four zero bytes each.
		save(ASSETS + "GAME/balls_start.bin", new byte[4]);
		save(ASSETS + "GAME/balls_end.bin", new byte[4]);
		animation("ball_appear", new int[] {60, 60, 60}, disc(BALL, 12, 0xffffffff, null, false),
			disc(BALL, 22, 0xffffffff, null, false), disc(BALL, 34, 0xffffffff, null, false));
		burst("ball_explode_small", 0xffffff, 34, 52);
		burst("ball_explode_medium", 0xffffff, 34, 68);
		burst("ball_explode_big", 0xffffff, 34, 84);
		burst("bomb_explode", 0xff8020, 40, 200);
		ball("rainbow_static", 0xffffff, "R");
		ball("rainbow_highlight", 0xfff6a0, "R");
		ball("connector_static", 0x909090, "C");
		ball("connector_highlight", 0x909090, "C");
		for (int i = 0; i < 6; i++) {
			String c = COLORS[i];
			int rgb = RGB[i], light = lighter(rgb);
			ball("ball_" + c + "_static", rgb, null);
			ball("ball_" + c + "_highlight", rgb, null);
			ball("bomb_" + c + "_static", rgb, "B");
			ball("bomb_" + c + "_highlight", rgb, "B");
			ball("multiplier_" + c + "_static", rgb, "x3");
			ball("multiplier_" + c + "_highlight", rgb, "x3");
			for (int n = 1; n <= 3; n++)
				ball("painter_" + c + "_static_" + n, rgb, "P" + n);
			animation("painter_" + c + "_paint", new int[] {80, 80, 80, 80},
				disc(BALL, 34, 0xffffffff, "P", false), disc(BALL, 34, 0xff000000 | light, "P", false),
				disc(BALL, 34, 0xffffffff, "P", false), disc(BALL, 34, 0xff000000 | rgb, "P", false));
		}
	}

	// ---------------------------------------------------------------- sounds

	/** 16-bit mono PCM at 8 kHz: sine notes of equal length, each faded in and out over 5 ms. */
	static void wav(String name, double seconds, double... notes) throws IOException {
		int rate = 8000, per = (int) (rate * seconds / notes.length), n = per * notes.length;
		byte[] pcm = new byte[2 * n];
		for (int i = 0; i < n; i++) {
			int k = i % per;
			double fade = Math.min(1, Math.min(k, per - 1 - k) / 40.0);
			int s = (int) (0.3 * 32767 * fade * Math.sin(2 * Math.PI * notes[i / per] * k / rate));
			pcm[2 * i] = (byte) s;
			pcm[2 * i + 1] = (byte) (s >> 8);
		}
		save(RAW + name + ".wav", bytes(out -> {
			out.writeBytes("RIFF");
			out.writeInt(Integer.reverseBytes(36 + pcm.length));
			out.writeBytes("WAVEfmt ");
			out.writeInt(Integer.reverseBytes(16));
			out.writeShort(Short.reverseBytes((short) 1));
			out.writeShort(Short.reverseBytes((short) 1));
			out.writeInt(Integer.reverseBytes(rate));
			out.writeInt(Integer.reverseBytes(rate * 2));
			out.writeShort(Short.reverseBytes((short) 2));
			out.writeShort(Short.reverseBytes((short) 16));
			out.writeBytes("data");
			out.writeInt(Integer.reverseBytes(pcm.length));
			out.write(pcm);
		}));
	}

	static void sounds() throws IOException {
		for (int i = 1; i <= 10; i++)
			wav("snd_9_ball_connect" + i, 0.15, 523.25 * Math.pow(2, (i - 1) / 6.0));
		wav("snd_10_ballexplode1_master", 0.15, 330);
		wav("snd_10_ballexplode2_master", 0.15, 294);
		wav("snd_10_ballexplode3_master", 0.15, 262);
		wav("snd_11_special_ready_master", 0.15, 1175);
		wav("snd_12_hammer_master", 0.15, 147);
		wav("snd_13_level_start_master", 0.15, 784);
		wav("snd_15_bomb_master", 0.15, 110);
		wav("snd_16_paint_master", 0.15, 659);
		wav("snd_17_connected_master", 0.15, 1397);
		wav("snd_23_click_master", 0.15, 1760);
		wav("snd_6_step_master", 0.15, 392);
		wav("snd_7_diskmove_master", 0.15, 196);
		wav("snd_8_ballfall_master", 0.15, 220);
		wav("sp_menu_music", 2, 262, 330, 392, 523, 392, 330, 262, 196);
		wav("sp_earth_music", 2, 392, 494, 587, 784, 587, 494, 392, 294);
		wav("sp_moon_music", 2, 220, 262, 330, 440, 330, 262, 220, 165);
	}
}
