/*
 * Reads the career and endless level tables from a binary stream and tracks the active pack, the
 * level and progress on that level. load is called once per mode. initWithModeAndPack then picks a
 * table and fixes what completes a level (score in career, generated balls in endless) and what
 * follows the last level of a pack: the next pack, or a replay of the same level with a higher
 * overflow count. Each score or ball-count change pushes a progress fraction to HudManager.
 * Callers check shouldAdvanceLevel before advanceLevel, and each level switch posts a
 * LevelChangedEvent.
 */
package app;

import app.events.LevelChangedEvent;

import com.zenretec.ads.R;
import com.alvazo.flurry.FlurryAdapter;
import com.alvazo.j2me.Debug;
import com.alvazo.mgame.core.AppObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import utils.Utils;

/**
 * Level manager is the place where we can read all level data and keep current level data. 
 *
 */
public class LevelManager extends AppObject {
	private static final int OVERFLOW_NEXT_PACK = 0;
	private static final int OVERFLOW_INCREASE_DIFFICULTY = 1;

	private static final int ADVANCE_WHEN_GAINED_SCORE = 0;
	private static final int ADVANCE_WHEN_GENERATED_BALLS = 1;

	/**
	 * The stream holds an int pack count, then for each pack an int level count followed by that
	 * many level records. If an IOException occurs, the mode's table stays unassigned.
	 */
	public void load(DataInputStream in, int gameMode) {
		try {
			int packsCount = in.readInt();
			Level[][] packs = new Level[packsCount][];
			for(int currentPackIndex = 0; currentPackIndex < packsCount; ++currentPackIndex) {
				int levelsCount = in.readInt();
				Level[] levels = new Level[levelsCount];
				for(int currentLevelIndex = 0; currentLevelIndex < levelsCount; ++currentLevelIndex) {
					levels[currentLevelIndex] = loadLevel(in);
				}
				packs[currentPackIndex] = levels;
			}
			if (gameMode == GameController.MODE_CAREER){
				careerPacks = packs;
			}else if (gameMode == GameController.MODE_ENDLESS){
				endlessPacks = packs;
			}else{
				assert false;
			}
		}
		catch (IOException e) {
			Debug.trace("Error in reading levels: " + e);
			assert false;
		}
	}

	public int getTimeBonus() {
		return currentLevel.getTimeBonus();
	}

	/**
	 * Fields are read in constructor order, with the time bonus last; every array is
	 * length-prefixed (see readArray). SlotManager must already be loaded, because the blocked
	 * slots are adjusted by it.
	 */
	private Level loadLevel(DataInputStream in) throws IOException {
		int levelNumber = in.readInt();
		int balls = in.readInt();
		int[] colors = readArray(in);
		int[] blocked_slots = readArray(in);
		int disk_image = in.readInt();
		int ball_amount = in.readInt();
		int[] tank_speeds = readArray(in);
		int[] tank_volumes = readArray(in);
		int time = in.readInt();
		int[] combo_bonuses = readArray(in);
		int back = in.readInt();
		int score = in.readInt();
		int timeBonus = in.readInt();
		
		assert SlotManager.getInstance().hasLoaded();
		
		int[] slots = SlotManager.getInstance().adjustSlots(blocked_slots);
		Level result = new Level(levelNumber, balls, colors, slots, disk_image, ball_amount, tank_speeds, tank_volumes, time, combo_bonuses, back, score);
		result.setTimeBonus(timeBonus);
		return result;
	}

	/**
	 * load must have run for this mode first, or currentPacks is null. Overflow restarts at 0 and
	 * play begins at level 0 of the pack.
	 */
	public void initWithModeAndPack(int gameMode, int pack) {
		if (gameMode == GameController.MODE_CAREER){
			currentPacks = careerPacks;
			overflowBehavior = OVERFLOW_NEXT_PACK;
			advancingBehavior = ADVANCE_WHEN_GAINED_SCORE;
		}else if (gameMode == GameController.MODE_ENDLESS){
			currentPacks = endlessPacks;
			overflowBehavior = OVERFLOW_INCREASE_DIFFICULTY;
			advancingBehavior = ADVANCE_WHEN_GENERATED_BALLS;
		}else{
			assert false;
		}
		assert pack >= 0 && pack < currentPacks.length:"Pack index is incorrect: " + pack + ", there're " + currentPacks.length + " packs.";
		currentPackIndex = pack;
		currentLevelIndex = 0;
		currentLevel = currentPacks[currentPackIndex][currentLevelIndex];
		currentOverflow = 0;
	}

	private int[] readArray(DataInputStream in) throws IOException {
		int size = in.readInt();
		int[] result = new int[size];
		for(int i = 0; i < size; ++i) {
			result[i] = in.readInt();
		}
		return result;
	}

	/**
	 * A level numbered 20 played with an overflow of 3 shows as 23.
	 */
	public int getHumanLevel(){
		return currentLevel.levelNumber + currentOverflow;
	}
	
	public int getDiskImage() {
		return currentLevel.diskImage;
	}

	public Vector getBlockedSlots() {
		return ArrayUtil.arrayToVector(currentLevel.blockedSlots);
	}

	public int getBalls() {
		return currentLevel.balls;
	}

	public int[] getColorIndexes() {
		return currentLevel.colors;
	}

	/**
	 * Each overflow adds 15 balls: a base of 40 with an overflow of 2 gives 70.
	 */
	public int getBallAmount() {
		int amount;
		if (currentOverflow == 0){
			amount = currentLevel.ballAmount;
		}else{
			amount = currentLevel.ballAmount;
			for (int i = 0; i < currentOverflow; ++i){
				amount += 15;
			}
		}
		return amount;
	}

	public int[] getTankSpeeds() {
		return currentLevel.tankSpeeds;
	}

	public int[] getTankVolumes() {
		return currentLevel.tankVolumes;
	}

	public int getScore() {
		return currentLevel.score;
	}

	public int getTime() {
		// Each overflow takes 3 from the time, with no lower bound: 60 with an overflow of 4 gives
		// 48.
		return currentOverflow == 0 ? currentLevel.time : currentLevel.time - currentOverflow*3;
	}

	public int[] getComboBonuses() {
		return currentLevel.comboBonuses;
	}
	
	public String getBack() {
		return Integer.toString(currentLevel.back);
	}
	
	private Level currentLevel;
	private int scoreOnCurrentLevel;
	private int ballsGeneratedOnThisLevel;
	

	public void onBallsGenerated(int amount) {
		setBallsGeneratedOnThisLevel(ballsGeneratedOnThisLevel + amount);
	}

	/**
	 * A level advances once the score on it reaches the level's score, or the generated balls
	 * reach getBallAmount, depending on the mode.
	 */
	public boolean shouldAdvanceLevel() {
		boolean advance = true;
		if (advancingBehavior == ADVANCE_WHEN_GAINED_SCORE){
			if (scoreOnCurrentLevel < getScore()){
				advance = false;
			}
		}else if (advancingBehavior == ADVANCE_WHEN_GENERATED_BALLS){
			if (ballsGeneratedOnThisLevel < getBallAmount()){
				advance = false;
			}
		}else{
			assert false;
			advance = false;
		}
		return advance;
	}

	private int currentOverflow;	
	private int overflowBehavior;
	private int advancingBehavior;
	private boolean finishedLastLevel;

	public void advanceLevel() {
		assert overflowBehavior == OVERFLOW_NEXT_PACK || overflowBehavior == OVERFLOW_INCREASE_DIFFICULTY;
		// True on the last level of the current pack.
		if (currentLevelIndex >= currentPacks[currentPackIndex].length - 1){
			switch (overflowBehavior) {				
				case OVERFLOW_NEXT_PACK: {
					// With Config.freeVersion only the first two packs are reachable.
					int packsCount = Config.freeVersion ? 2 : currentPacks.length;
					if (currentPackIndex < packsCount - 1){
						++currentPackIndex;
						
						// If unlocked new pack, log it.
						if (Prefs.getInstance().getPassedPacks() < currentPackIndex){
							Prefs.getInstance().setPassedPacks(currentPackIndex);
							String packID = Integer.toString(currentPackIndex);
							Hashtable params = new Hashtable();
							params.put("Pack", packID);
							FlurryAdapter.logFlurryEvent("STORY_PACK_PASSED", params);
						}
						
						setCurrentLevel(0);
					}else {
						// We reached the end of career mode, so unlock all packs.
						if (Prefs.getInstance().getPassedPacks() < currentPacks.length){
							Prefs.getInstance().setPassedPacks(currentPacks.length);							
						}
						// The level index stays put and no LevelChangedEvent is posted; callers
						// detect the end through hasFinishedLastLevel.
						finishedLastLevel = true;
					}
				} break;
				case OVERFLOW_INCREASE_DIFFICULTY: {					
					// Endless play replays the same level index with overflow raised by one, which
					// adds balls and takes away time.
					setCurrentLevel(currentLevelIndex, true);
				} break;
				default:
					assert false;
			}
			
		}else{
			setCurrentLevel(currentLevelIndex+1);
		}
		// The ball count is cleared on every branch, which also refreshes the HUD progress.
		setBallsGeneratedOnThisLevel(0);
		Debug.trace("Current level: " + currentLevelIndex + "; balls on this level: " + getBallAmount());
		makeLevelMessage();
	}

	public boolean hasFinishedLastLevel() {
		return finishedLastLevel;
	}
	
	private String makeLevelMessage(){
		String levelText =  AppResourceManager.getInstance().getString(R.string.STR_LEVEL, 1);
		return levelText + " " + getHumanLevel();
	}

	/**
	 * Only progress counters and the finished flag are cleared; pack, level and overflow stay as
	 * they are.
	 */
	public void reset() {
		setBallsGeneratedOnThisLevel(0);
		setScore(0);
		finishedLastLevel = false;
	}

	public void decreaseBallsGeneratedBy(int amount) {
		// Clamped at 0, so removing more balls than were counted gives 0.
		int newAmount = Math.max(0, ballsGeneratedOnThisLevel - amount);
		setBallsGeneratedOnThisLevel(newAmount);
	}

	private void setBallsGeneratedOnThisLevel(int number) {
		ballsGeneratedOnThisLevel = number;
		Debug.trace("set balls generated on this level: "+number);
		updateHudProgress();
	}
	
	/**
	 * Both stay -1 until initWithModeAndPack runs; setCurrentLevel asserts that a pack is set.
	 */
	private int currentPackIndex = -1;
	private int currentLevelIndex = -1;
	private Level[][] careerPacks;
	private Level[][] endlessPacks;
	
	private Level currentPacks[][];
	
	private LevelManager() {
		super();
	}

	public static LevelManager getInstance() {
		if (instance == null) {
			instance = new LevelManager();
		}
		return instance;
	}

	public static void shutdown() {
		instance = null;
	}

	private void updateHudProgress() {
		if (currentPacks != null) { // No levels are active yet
			HudManager.getInstance().setLevelProgressFraction(getLevelProgressFraction());
		}
	}
	
	private float getLevelProgressFraction(){
		float fraction;
		if (advancingBehavior == ADVANCE_WHEN_GAINED_SCORE){
			// Capped at 1, so surplus score or balls never overfill the bar.
			fraction = Utils.getFraction(scoreOnCurrentLevel, getScore());
			if (fraction > 1) fraction = 1;
		}else{
			fraction = Utils.getFraction(ballsGeneratedOnThisLevel, getBallAmount());
			if (fraction > 1) fraction = 1;
		}
		return fraction;
	}

	/**
	 * Raises overflow before selecting the level, so the event that setCurrentLevel posts already
	 * carries the higher level number.
	 */
	private void setCurrentLevel(int currentLevelIndex, boolean withOverflow) {
		currentOverflow++;
		setCurrentLevel(currentLevelIndex);
	}

	
	
	public void setCurrentLevel(int currentLevelIndex) {
		assert currentPackIndex != -1:"Should have current pack to set level.";
		assert currentLevelIndex >= 0 && currentLevelIndex < currentPacks[currentPackIndex].length:"Incorrect level index " + currentLevelIndex;
		Debug.trace("Setting level "+currentLevelIndex);
		this.currentLevelIndex = currentLevelIndex; 
		currentLevel = currentPacks[currentPackIndex][currentLevelIndex];
		// Score counts per level, so it restarts at 0 here and the HUD progress is refreshed.
		setScore(0);
		generateLevelChangedEvent();
	}

	public void generateLevelChangedEvent() {
		// The event carries getHumanLevel, overflow included; HudManager shows that number as its
		// level text.
		postEvent(new LevelChangedEvent(getHumanLevel()));
	}

	public int getCurrentLevel() {
		return currentLevelIndex;
	}

	public int getCurrentPack() {
		return currentPackIndex;
	}

	
	public void addScore(int amount){
		setScore(scoreOnCurrentLevel+amount);
	}

	private void setScore(int newAmount) {
		scoreOnCurrentLevel = newAmount;
		Debug.trace("LevelManager: setScore " + newAmount + ", progress fraction: " + getLevelProgressFraction());
		updateHudProgress();
	}

	private static LevelManager instance = null;

}
