/*
 * Tracks a countdown energy pool, the score and a set of special-ball tanks for one game session.
 * reset loads the level time as the energy maximum, zeroes the score, builds one tank per loaded
 * tank record and reads the stored best score for the current game mode. Each unpaused update
 * drains energy by elapsed time, fills tanks from index 1 upward and posts ENERGY_ENDED once
 * energy reaches zero. Energy and score changes are pushed to the HUD through setEnergy and
 * setScore, which must run after maxEnergy is set.
 */
package app;

import app.events.GameEvent;
import app.events.LevelChangedEvent;
import app.tanks.Tank;

import com.alvazo.j2me.Debug;
import com.alvazo.mgame.core.AppObject;
import com.alvazo.mgame.core.Event;

import java.util.Vector;

import utils.Utils;

public class EnergyManager extends AppObject {

	private float energy;
	private float score;
	private int bestScore;
	private int maxEnergy;
	private boolean gameOver = false;
	private int x = -250;
	private int y = -150;
	private int width = 25;
	private int height = 300;
	private boolean paused;
	private Tank[] tanks;
	
	public static final int LOW_TO_HIGH = 0;
	public static final int HIGH_TO_LOW = 1;
	
	public EnergyManager() {
		reset();
	}
	
	private void initTanks() {
		Vector tankData = TankLoader.getInstance().getTanks();
		tanks = new Tank[tankData.size()];
		
		for (int i = 0; i < tankData.size(); i++) {
			TankData data = (TankData) tankData.elementAt(i);
			tanks[i] = new Tank(data);
		}
		
		for (int i = 0; i < tanks.length; i++) {
			Debug.trace("Tank " + i + ": "+ tanks[i]);
		}
		
		// Speeds and volumes are applied after every Tank exists, because initTankSpeeds indexes
		// the tanks array by position.
		initTankSpeeds();
		
	}
	
	private void emptyTanks() {
		for (int i = 0; i < tanks.length; i++) {
			tanks[i].makeEmpty();
		}
	}
	
	public void addTimeBonus(int amount) {
		setEnergy(Math.min(maxEnergy * 1f, energy + amount));
	}

	public void addScore(int amount) {
		setScore(score + amount);
	}
	
	public void update(float dt) {
		if (!paused) {
			
			// Elapsed time is subtracted directly, so energy is measured in the same unit as
			// LevelManager's level time, and it is clamped so it never goes below zero.
			setEnergy(Math.max(0f, energy - (dt)));
			
			// Starts at 1, so tank 0 is never filled over time; only fillTankFully can fill it.
			for (int i = 1; i < tanks.length; i++) {
				tryToFillTank(i, dt);
			}
			
			// Keeps posting on every update while energy is zero, until setGameOver sets gameOver
			// and pauses.
			if (energy == 0f && !gameOver) {
				postEvent(GameEvent.ENERGY_ENDED);
			}
		}
	}
	

	public void fillTankFully(int tankNumber) {
		// get tank and add energy to fill it fully
		Tank t = tanks[tankNumber];
		addEnergyToTank(t, t.getRemainingEnergyUntilFilling());
	}
	

	
	public boolean  reallyHasZeroEnergy() {
		return energy == 0;
	}
	
	private void tryToFillTank(int tank, float dt) {
		Tank t = tanks[tank];
		if (!t.isFull()) {
		
			// Capped by the remaining room, so a step never overfills: drink speed 4, dt 0.5 and
			// 1.5 left gives 1.5.
			float energyToAdd = Math.min(t.getDrinkSpeed() * dt, t.getRemainingEnergyUntilFilling());
			addEnergyToTank(t, energyToAdd);
		}
	}
	
	private float getEnergyPercentage() {
		return (energy / maxEnergy) * 100f;
	}
	
	private void addEnergyToTank(Tank tank, float energyToAdd) {
		tank.addEnergy(energyToAdd);

		// tryToFillTank skips full tanks, so this fires on the fill that tops a tank off, not on
		// every later frame.
		if (tank.isFull() && tank.hasSpecialBall()) {
			Debug.trace("energymanager: special ball ready " + tank.getSpecialBallLabel());
			postEvent(GameEvent.makeSpecialBallReadyEvent(tank.getSpecialBallLabel()));
		}		
	}
	
	private int getYForHeight(float h) {
		return (int)  (1.0 * h / maxEnergy * height);
	}
	
	public void ballGenerated(int label) {
		// find tank for this ball, and empty it
		for (int i = 0; i < tanks.length; i++) {
			Tank t = tanks[i];
			if (t.hasSpecialBall() && t.getSpecialBallLabel() == label) {
				t.makeEmpty();
				// Only the first tank whose label matches is emptied.
				break;
			}
		}
	}
	
	public int getScore() {
		return (int) score;
	}
	
	private void initTankSpeeds() {
		int[] speeds = LevelManager.getInstance().getTankSpeeds();
		int[] volumes = LevelManager.getInstance().getTankVolumes();
		
		for (int i = 0; i < tanks.length; i++) {
			// The speed and volume arrays must have at least as many entries as there are tanks.
			tanks[i].setDrinkSpeed(speeds[i]);
			tanks[i].setVolume(volumes[i]);
		}
	}

	public void setGameOver() {
		gameOver = true;
		pause(true);
	}
	
	public void setEnergy(float energy) {
		float oldEnergy = this.energy;
		this.energy = energy;
		// With maxEnergy 60 the threshold is 6 by integer division: going from 5 to 8 reports
		// LOW_TO_HIGH, and going from 7 to 5.5 reports HIGH_TO_LOW.
		if (isLow(oldEnergy) && isHigh(energy)) {
			HudManager.getInstance().energyCrossedThreshold(LOW_TO_HIGH);
		}
		else if ((isHigh(oldEnergy) || oldEnergy == 0) && isLow(energy) && energy != 0) {
			HudManager.getInstance().energyCrossedThreshold(HIGH_TO_LOW);
		}
		
		float verticalFraction = Utils.getFraction(this.energy, maxEnergy);
		// Capped because the bar cannot show more than full.
		if (verticalFraction > 1) {
			verticalFraction = 1;
		}
		HudManager.getInstance().setEnergyFraction(verticalFraction);
	}
	
	private void setScore(float score) {
		if (score > bestScore) {
			bestScore = (int) score;
		}
		this.score = score;
		
		HudManager.getInstance().setScore((int) this.score);
		
	}

	@Override
	public boolean handleEvent(Event event) {
		boolean result = false;
		if (event instanceof LevelChangedEvent) {
			Debug.trace("Energy manager got level changed event.");
			handleLevelChangedEvent((LevelChangedEvent) event);
			result = true;
			
		}
		return result;
	}

	
	private void handleLevelChangedEvent(LevelChangedEvent e) {
		initTankSpeeds();
	}
	
	public void pause() {
		pause(true);
	}
	
	public void pause(boolean pause) {
		Debug.trace("Pausing energy manager: " + pause);
		paused = pause;
	}
	
	
	private boolean isHigh(float energy) {
		return energy > getThreshold();
	}

	
	private boolean isLow(float energy) {
		return energy <= getThreshold();
	}
	
	private int getThreshold() {
		return maxEnergy / 10;
	}

	public void reset() {
		Debug.trace("Energy manager: reset");
		gameOver = false;
		paused = false;
		maxEnergy = LevelManager.getInstance().getTime();
		// In the constructor the field still starts at 0, so this first call reports LOW_TO_HIGH
		// whenever maxEnergy is above its tenth.
		setEnergy(maxEnergy);
		setScore(0);
		
		initTanks();
		
		// game mode 1 is action mode
		boolean actionMode = SpinitApp.getInstance().getGameController().getGameMode() == GameController.MODE_ENDLESS;
		if (actionMode) {
			// Overwrites the best score that setScore(0) may have touched, so the stored value for
			// this mode wins.
			bestScore = Prefs.getInstance().getActionBestScore(LevelManager.getInstance().getCurrentPack());
		}
		else {
			bestScore = Prefs.getInstance().getStoryBestScore();
		}
	}
	
	public void resetInNewLevel() {
		maxEnergy = LevelManager.getInstance().getTime();
		setEnergy(maxEnergy);
		// Tanks are emptied but not rebuilt; their speeds and volumes change through handleEvent
		// when a LevelChangedEvent arrives.
		emptyTanks();
	}

	public int getBestScore() {
		return bestScore;
	}

	public int getEnergy() {
		return (int) energy;
	}

}
