package com.alvazo.openfeint;

import java.util.Vector;

/**
 * MOCK OBJECT! This class reproduces an Achievement Manager like OpenFeint.
 * 
 * Methods have to be filled with something cool so you can test while developing in the PC Simulator.
 */
public class OpenFeint 
{
	private static Vector unlocked = new Vector();

	/**
	 * Nothing is sent anywhere: each achievement id is kept once, in the order first unlocked,
	 * and the calls are printed to standard output.
	 */
	public static void launchDashboard()
	{
		System.out.println("OpenFeint dashboard: unlocked " + unlocked);
	}

	public static void unlockAchievement(String uniqueId)
	{
		if (!unlocked.contains(uniqueId)) {
			unlocked.addElement(uniqueId);
			System.out.println("OpenFeint achievement unlocked: " + uniqueId);
		}
	}

	public static void setHighScore(String leaderboardId, int score)
	{
		System.out.println("OpenFeint high score: " + leaderboardId + " " + score);
	}

	public static boolean isUnlocked(String uniqueId)
	{
		return unlocked.contains(uniqueId);
	}

}
