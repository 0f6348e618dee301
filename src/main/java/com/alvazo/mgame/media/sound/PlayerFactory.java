/*
 * Keeps the most recently constructed factory as a global instance, which SoundManager uses to
 * create players by resource id.
 */
package com.alvazo.mgame.media.sound;

public abstract class PlayerFactory {

	private static PlayerFactory instance;

	public PlayerFactory( ) {
		instance = this;
	}

	public static PlayerFactory getInstance( ) {
		return instance;
	}

	public static void shutdown( ) {
		instance = null;
	}

	public abstract SoundPlayer createPlayer( int resId );

}
