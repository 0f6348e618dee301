/*
 * Maps game progress counts to achievement unlocks through a table of (category, tier, id) rows.
 * Each update method picks a tier from thresholds. unlock then fires every tier from 1 up to that
 * tier, so reaching a high tier also unlocks the lower ones. unlockSpecific sends the id of each
 * matching row to OpenFeint as a string.
 */
package app;

import com.alvazo.openfeint.OpenFeint;

public class Achievement {

	public static final int BALLS_EXPLODED = 0;
	public static final int COLORED_BALLS_LINKED = 1;
	public static final int LEVELS_FINISHED = 2;
	public static final int ALL_BALLS_LINKED = 3;
	
	public static final int TOTAL_COUNT = 17; 
	
	/**
	 * Rows are {category, tier, achievement id}; a category/tier pair with no row unlocks nothing.
	 */
	static final int[][] levels = {
		{ 0,	1, 	1 },
		{ 0,	2,	2 },
		{ 1, 	1,  3 },
		{ 1, 	2,  4 },
		{ 2, 	1,  5 },
		{ 3, 	1,  6 },
	};
	
	public static void unlock(int achievement,int level){
		for(int l = 1;l<=level;++l){
			unlockSpecific(achievement,l);		
		}
	}
	
	private static void  unlock(int achievement){
		unlock(achievement,1);
	}

	private static void unlockSpecific( int achievement,int level ) {
		for(int i = 0;i<levels.length;++i){
			if(levels[i][0] == achievement && levels[i][1] == level){
				OpenFeint.unlockAchievement(String.valueOf(levels[i][2]));
			}
		}
	}		
	public static void updateBallsExploded(int ballsExploded){
		// Example: 12 or more explosions unlock tiers 1 and 2 (ids 1 and 2); 6 to 11 unlock only
		// id 1, and fewer than 6 unlock nothing.
		if(ballsExploded >= 12){
			unlock(BALLS_EXPLODED,2);
		}else if(ballsExploded >= 6){
			unlock(BALLS_EXPLODED,1);
		}		
	}

	public static void updateAllBallsLinked(){
		unlock(Achievement.ALL_BALLS_LINKED);
	}

	public static void updateColoredBallsLinked( int ballsLinked ) {
		if(ballsLinked >= 7){
			unlock(COLORED_BALLS_LINKED,2);
		}else if(ballsLinked >= 5){
			unlock(COLORED_BALLS_LINKED,1);
		}
	}

	public static void updateLevelFinished( int levelIndex ) {
		// Any level index of 5 or more unlocks tier 1 of LEVELS_FINISHED, which is id 5.
		if(levelIndex >= 5){
			unlock(LEVELS_FINISHED);
		}
	}
}
