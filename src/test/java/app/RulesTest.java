/*
 * Exercises the game rules directly on the objects of a launched game: chain detection and
 * explosion in BallManager, score and bonus choice in BallsExplodedEvent, energy drain and
 * special-ball tanks in EnergyManager, level and pack advance in LevelManager, and
 * GameController's save record. A recorder AppObject collects the events. Because the game loop
 * delivers them, the tests wait a few milliseconds before reading them. LevelManager is a shared
 * singleton, so each test sets its mode and pack with initWithModeAndPack before relying on it.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.alvazo.mgame.core.AppObject;
import com.alvazo.mgame.core.Event;
import com.alvazo.mgame.storage.DataStorage;
import com.lorvenor.spinzizzle.GameHost;
import com.lorvenor.spinzizzle.LcduiRunner;

import app.balls.Ball;
import app.disk.Disk;
import app.events.BallsExplodedEvent;
import app.events.GameEvent;
import app.events.SpecialBallReadyEvent;

/** The rules the jobs rest on, on the shipped levels, slots and tanks of a started game. */
@RunWith(LcduiRunner.class)
public class RulesTest {

	private GameHost host;
	private final LevelManager levels = LevelManager.getInstance();

	/** What an object posts, delivered by the game's own loop. */
	private final List<Event> got = new ArrayList<>();
	/**
	 * Records every event and returns false, not claiming it.
	 */
	private final AppObject recorder = new AppObject() {
		public boolean handleEvent(Event e) {
			got.add(e);
			return false;
		}
	};

	@Before
	public void launch() throws Exception {
		host = new GameHost().launch();
		host.waitMs(4000);
	}

	@After
	public void end() {
		host.shutdown();
	}

	/** Six slots in a line down the disk, one column right of the centre. */
	private static int[] line() {
		// The slot in column 1 with the smallest y starts the line; each next id comes from
		// getNeighborInDirection(2), which this test uses to walk down the disk.
		Slot slot = null;
		for (Slot s : SlotManager.getInstance().getSlots()) {
			if (s.x == 1 && (slot == null || s.y < slot.y)) {
				slot = s;
			}
		}
		int[] result = new int[6];
		// The shipped slot layout must hold six slots in that column, counted from the start slot.
		for (int i = 0; i < result.length; i++, slot = slot.getNeighborInDirection(2)) {
			result[i] = slot.id;
		}
		return result;
	}

	private static Ball ball(String color, int slot) {
		Ball ball = Ball.makeRegular(color, slot);
		// Places the ball at its slot's coordinates and updates it by one 0.05 step, as the game
		// loop would.
		ball.setPosition(Ball.coordinatesForSlot(slot));
		ball.update(0.05f);
		return ball;
	}

	private static Vector<Ball> chain(int size, int first) {
		Vector<Ball> chain = new Vector<>();
		for (int i = 0; i < size; i++) {
			// Uses consecutive slot ids, starting at first.
			chain.add(ball("red", first + i));
		}
		return chain;
	}

	private static Vector<Vector<Ball>> chains(Vector<Ball>... chains) {
		Vector<Vector<Ball>> result = new Vector<>();
		for (Vector<Ball> c : chains) {
			result.add(c);
		}
		return result;
	}

	@Test
	public void threeOrMoreOfOneColourChainAndExplode() throws Exception {
		levels.initWithModeAndPack(GameController.MODE_CAREER, 0);
		Disk disk = new Disk(SpinitApp.getInstance().getGameController(), new EnergyManager());
		// The disk keeps its own BallManager in a private field, which is reached by reflection.
		Field own = Disk.class.getDeclaredField("ballManager");
		own.setAccessible(true);
		BallManager manager = (BallManager) own.get(disk);
		manager.unsubscribe(disk); // the disk reads the board; its events go to the recorder alone
		manager.reset();
		manager.subscribe(recorder);
		// The manager's own addBall sets the board, as its generator does with random balls.
		Method add = BallManager.class.getDeclaredMethod("addBall", Ball.class);
		add.setAccessible(true);
		int[] line = line();
		// Three reds, two blues, then a lone red. Only the first three form a chain: the last red
		// is cut off by the blues, and the blue pair is too short.
		String[] colors = {"red", "red", "red", "blue", "blue", "red"};
		Ball[] balls = new Ball[colors.length];
		for (int i = 0; i < colors.length; i++) {
			balls[i] = ball(colors[i], line[i]);
			add.invoke(manager, balls[i]);
		}
		manager.activateBallsAndMakeChains();
		assertTrue(manager.canExplodeAnyBall());
		for (int i = 0; i < balls.length; i++) {
			// Only the balls of the explodable chain are highlighted: true for indices 0 to 2,
			// false from 3 on.
			assertEquals("ball " + i, i < 3, balls[i].isHighlighted());
		}
		disk.update(0.2f);
		assertTrue("the hammer on the idle disk", Sounds.getInstance().isSoundPlaying(Sounds.SND_HAMMER));

		manager.explodeBalls();
		// Twenty 0.05 steps, one second in all, for the explosion to finish and its event to be
		// posted.
		for (int i = 0; i < 20; i++) {
			manager.update(0.05f);
		}
		host.waitMs(40);
		BallsExplodedEvent e = (BallsExplodedEvent) got.get(0);
		assertEquals(3, e.getTotalBalls());
		// Three balls at 50 points each give 150.
		assertEquals(150, e.getBasicScore());
		assertEquals(null, manager.findBallAt(line[0]));
		// Only the exploded balls leave the board; the blue ball at line[3] stays.
		assertEquals(balls[3], manager.findBallAt(line[3]));
	}

	@Test
	public void bonusChosen() {
		// The constructor takes the exploded chains, whether the board was cleared, and a count
		// that marks a chain reaction when it is above 1, as the messages below show.
		BallsExplodedEvent one = new BallsExplodedEvent(chains(chain(3, 0)), false, 1);
		assertEquals(-1, one.getMessageBonusIndex());
		// A single chain of three earns no combo score and no bonus message.
		assertEquals(0, one.getComboScore());
		assertEquals(150, one.getBasicScore());
		assertEquals(BallsExplodedEvent.BONUS_LARGE, new BallsExplodedEvent(chains(chain(5, 0)), false, 1).getMessageBonusIndex());
		assertEquals(BallsExplodedEvent.BONUS_IMPRESSIVE, new BallsExplodedEvent(chains(chain(8, 0)), false, 1).getMessageBonusIndex());
		BallsExplodedEvent two = new BallsExplodedEvent(chains(chain(3, 0), chain(4, 3)), false, 1);
		assertEquals(BallsExplodedEvent.BONUS_TWO, two.getMessageBonusIndex());
		// At 50 points a ball, 3 balls give 150 and 4 give 200; two chains add a combo score of
		// 300.
		assertArrayEquals(new int[] {150, 200}, two.getScores());
		assertEquals(300, two.getComboScore());
		assertEquals(BallsExplodedEvent.BONUS_THREE,
				new BallsExplodedEvent(chains(chain(3, 0), chain(3, 3), chain(3, 6)), false, 1).getMessageBonusIndex());
		assertEquals("a chain reaction", BallsExplodedEvent.BONUS_ROW, new BallsExplodedEvent(chains(chain(3, 0)), false, 2).getMessageBonusIndex());
		assertEquals("ties keep the first", BallsExplodedEvent.BONUS_LARGE,
				new BallsExplodedEvent(chains(chain(5, 0)), false, 2).getMessageBonusIndex());
		assertEquals("the board cleared", BallsExplodedEvent.BONUS_MASTER,
				new BallsExplodedEvent(chains(chain(8, 0)), true, 2).getMessageBonusIndex());

		Vector<Ball> multiplied = chain(2, 0);
		// A multiplier ball completes the first chain of three. The basic score becomes 6 balls ×
		// 50 × the multiplier, and the multiplier counts as one special ball.
		multiplied.add(Ball.makeColored(Ball.MULTIPLIER, "red", 2));
		BallsExplodedEvent x = new BallsExplodedEvent(chains(multiplied, chain(3, 3)), false, 1);
		assertTrue(x.getMultiplier() > 1);
		assertEquals(6 * 50 * x.getMultiplier(), x.getBasicScore());
		assertEquals(1, x.getSpecialBallsCount());
	}

	@Test
	public void energyRunsDownAndTanksBringSpecialBalls() throws Exception {
		levels.initWithModeAndPack(GameController.MODE_CAREER, 0);
		levels.setCurrentLevel(1); // level 2: the rainbow tank, 15 s
		EnergyManager energy = new EnergyManager();
		Disk disk = new Disk(SpinitApp.getInstance().getGameController(), energy);
		energy.subscribe(disk);
		energy.subscribe(recorder);
		// Ten seconds taken from 60 leave 50.
		energy.update(10);
		assertEquals(50, energy.getEnergy());
		energy.update(5);
		// Two more 5 s steps fill the 15 s tank once, and only one ready event follows.
		energy.update(5);
		host.waitMs(40);
		assertEquals("one ready event for a full tank", 1, got.size());
		assertEquals(Ball.RAINBOW, ((SpecialBallReadyEvent) got.get(0)).getLabel());

		assertEquals("the disk hands the ball out once", Ball.RAINBOW, disk.getSpecialBallLabel());
		// A second call returns -1 because the label is cleared once it has been handed out.
		assertEquals(-1, disk.getSpecialBallLabel());
		// 14 s after the hand-out is one second short of a full tank.
		energy.update(14);
		host.waitMs(40);
		assertEquals("the tank starts again once its ball is out", 1, got.size());
		energy.update(1);
		host.waitMs(40);
		assertEquals(2, got.size());

		// The bonus cannot raise the energy above the level's 60.
		energy.addTimeBonus(1000);
		assertEquals("capped at the level's time", 60, energy.getEnergy());
		energy.pause(true);
		// While paused, updates do not drain any energy.
		energy.update(30);
		assertEquals(60, energy.getEnergy());
		energy.pause(false);
		// 61 s is more than the 60 left, so the energy stops at 0 and ENERGY_ENDED is posted.
		energy.update(61);
		assertEquals(0, energy.getEnergy());
		host.waitMs(40);
		assertEquals(GameEvent.ENERGY_ENDED, got.get(got.size() - 1));
	}

	@Test
	public void careerAdvancesByScoreAndPassesPacks() {
		levels.initWithModeAndPack(GameController.MODE_CAREER, 0);
		levels.reset();
		// getScore is used here as the level's target: one point short does not advance, and the
		// last point does.
		levels.addScore(levels.getScore() - 1);
		assertFalse(levels.shouldAdvanceLevel());
		levels.addScore(1);
		assertTrue(levels.shouldAdvanceLevel());
		levels.advanceLevel();
		assertFalse("the new level starts at zero", levels.shouldAdvanceLevel());
		levels.advanceLevel();
		assertEquals(3, levels.getHumanLevel());
		// Pack 0 has three levels, so the third advance leaves it and marks one pack passed.
		assertEquals(0, Prefs.getInstance().getPassedPacks());
		levels.advanceLevel();
		assertEquals(1, levels.getCurrentPack());
		assertEquals(0, levels.getCurrentLevel());
		assertEquals(4, levels.getHumanLevel());
		assertEquals(1, Prefs.getInstance().getPassedPacks());

		// Pack 6, level index 2 is the last level; advancing from it finishes the game and opens
		// all seven packs.
		levels.initWithModeAndPack(GameController.MODE_CAREER, 6);
		levels.setCurrentLevel(2);
		levels.advanceLevel();
		assertTrue(levels.hasFinishedLastLevel());
		assertEquals("all packs open", 7, Prefs.getInstance().getPassedPacks());
	}

	@Test
	public void endlessRepeatsItsLastLevelHarder() {
		levels.initWithModeAndPack(GameController.MODE_ENDLESS, 0);
		levels.reset();
		// In endless mode a level ends once its amount of balls has been generated, not by score.
		levels.onBallsGenerated(levels.getBallAmount() - 1);
		assertFalse(levels.shouldAdvanceLevel());
		levels.onBallsGenerated(1);
		assertTrue(levels.shouldAdvanceLevel());
		levels.advanceLevel();
		assertEquals(2, levels.getHumanLevel());
		int balls = levels.getBallAmount();
		int time = levels.getTime();
		levels.advanceLevel();
		levels.advanceLevel();
		// Endless mode repeats its last level, index 1. Each repeat adds 15 balls and takes 3 s
		// off the time, so two repeats give +30 and −6.
		assertEquals(1, levels.getCurrentLevel());
		assertEquals(4, levels.getHumanLevel());
		assertEquals(balls + 30, levels.getBallAmount());
		assertEquals(time - 6, levels.getTime());
		assertEquals(0, levels.getCurrentPack());
	}

	@Test
	public void saveRecord() throws Exception {
		GameController game = SpinitApp.getInstance().getGameController();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// The save record is three ints, total score, pack and level: here 1234, 2 and 1.
		out.writeInt(1234);
		out.writeInt(2);
		out.writeInt(1);
		DataStorage.getInstance().save("GameSave", bytes.toByteArray());
		game.loadGame();
		host.waitMs(2000);
		assertTrue(SpinitApp.getInstance().getScreenView() instanceof ui.GameView);
		assertEquals(GameController.MODE_CAREER, game.getGameMode());
		assertEquals(2, levels.getCurrentPack());
		assertEquals(1, levels.getCurrentLevel());
		assertEquals(1234, game.getTotalScore());
		// Saving gives back the loaded record byte for byte.
		assertArrayEquals(bytes.toByteArray(), game.saveGameData());

		game.deleteGameSave();
		// Back at pack 0, level 0, saveGame writes nothing.
		levels.initWithModeAndPack(GameController.MODE_CAREER, 0);
		game.saveGame();
		assertFalse("nothing is kept on the first level", game.haveGameSave());
	}
}
