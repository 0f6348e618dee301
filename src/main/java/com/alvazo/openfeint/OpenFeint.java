package com.alvazo.openfeint;

/**
 * MOCK OBJECT! This class reproduces an Achievement Manager like OpenFeint.
 * 
 * Methods have to be filled with something cool so you can test while developing in the PC Simulator.
 */
public class OpenFeint 
{
	/**
	 * These bodies are empty, so the calls have no effect here.
	 */
	public static void launchDashboard()
	{
	}

	public static void unlockAchievement(String uniqueId)
	{
	}

	public static void setHighScore(String leaderboardId, int score)
	{
	}

}
