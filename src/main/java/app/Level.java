/*
 * Holds one level's parameters as read from level data by LevelManager.loadLevel. Every field
 * except the time bonus is final. The arrays are stored as passed, so the caller and this object
 * share them.
 */
package app;

public class Level {
	public final int levelNumber;
	public final int balls;
	public final int colors[];
	/**
	 * Holds the slot list after loadLevel has passed it through SlotManager.adjustSlots.
	 */
	public final int[] blockedSlots;
	public final int diskImage;
	public final int ballAmount;
	public final int tankSpeeds[];
	public final int tankVolumes[];
	public final int time;
	public final int comboBonuses[];
	public final int back;
	public final int score;
	/**
	 * Not a constructor argument; loadLevel sets it right after construction.
	 */
	private int timeBonus;
	
	
	public Level(int levelNumber, int balls, int[] colors,
			int[] blockedSlots, int diskImage, int ballAmount,
			int[] tankSpeeds, int[] tankVolumes, int time,
			int[] comboBonuses, int back, int score) {
		super();
		this.levelNumber = levelNumber;
		this.balls = balls;
		this.colors = colors;
		this.blockedSlots = blockedSlots;
		this.diskImage = diskImage;
		this.ballAmount = ballAmount;
		this.tankSpeeds = tankSpeeds;
		this.tankVolumes = tankVolumes;
		this.time = time;
		this.comboBonuses = comboBonuses;
		this.back = back;
		this.score = score;
	}

	public int getTimeBonus() {
		return timeBonus;
	}

	public void setTimeBonus(int timeBonus) {
		this.timeBonus = timeBonus;
	}
	
	
}
