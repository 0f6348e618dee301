/*
 * Keeps one SoundPlayer per resource id, created on demand through the PlayerFactory singleton,
 * and applies pause, resume and stop to every cached player. The manager is a lazily created
 * singleton. shutdown unloads all players and drops the map, so a later getInstance builds a fresh
 * manager.
 */
package com.alvazo.mgame.media.sound;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SoundManager {

	private static SoundManager instance;
	private Map<Integer, SoundPlayer> players;

	public static SoundManager getInstance( ) {
		if ( instance == null )
			instance = new SoundManager( );
		return instance;
	}

	/**
	 * Protected so a subclass can be built; constructing one replaces the current singleton.
	 */
	protected SoundManager( ) {
		players = new HashMap<Integer, SoundPlayer>( );
		instance = this;
	}

	public static void shutdown( ) {
		if ( instance != null ) {
			instance.destroy( );
			instance = null;
		}
	}

	private void destroy( ) {
		// Unloads every player before clearing the map; only shutdown calls this.
		Collection<SoundPlayer> playersObjects = players.values( );
		for ( SoundPlayer player : playersObjects ) {
			player.unload( );
		}
		players.clear( );
		players = null;
	}

	public void destroyPlayer( int resId ) {
		SoundPlayer player = players.get( resId );
		if ( player != null ) {
			destroy( player, resId );
			System.out.println( "Destroy player: " + resId + " total: " + players.size( ) );
		}
	}

	public SoundPlayer createPlayer( int resId ) {
		SoundPlayer player = players.get( resId );
		if ( player == null ) {
			// Requires a PlayerFactory subclass to have been constructed; later calls with the
			// same id return this cached player.
			player = PlayerFactory.getInstance( ).createPlayer( resId );
			players.put( resId, player );

			System.out.println( "Create player: " + resId + " total: " + players.size( ) );

		}
		return player;
	}

	public void destroyPlayer( SoundPlayer player ) {
		int playerRes = -1;
		// Find player resource id
		Set<Map.Entry<Integer, SoundPlayer>> entries = players.entrySet( );
		// Matches by identity over all entries, so each call scans the whole map.
		for (Map.Entry<Integer, SoundPlayer> e : entries ) {
			if ( e.getValue( ) == player ) {
				playerRes = e.getKey( );
			}
		}
		assert playerRes != -1;
		destroy( player, playerRes );
	}

	private void destroy( SoundPlayer player, int playerRes ) {
		player.unload( );
		players.remove( playerRes );
	}

	public SoundPlayer getPlayer( int resId ) {
		return players.get( resId );
	}

	public void pause( ) {
		pauseAnnotatedOneOf( null );
	}

	public void resume( ) {
		resumeAnnotatedOneOf( null );
	}

	public void stop( ) {
		stopAnnotatedOneOf( null );
	}

	/**
	 * Pauses every cached player, whatever its annotation.
	 */
	public void pauseAnnotatedOneOf( Object[] annotations ) {
		Collection<SoundPlayer> values =  players.values( );
		for( SoundPlayer soundPlayer : values ) {
			soundPlayer.pause( );
		}
	}

	public void resumeAnnotatedOneOf( Object[] annotations ) {
		Collection<SoundPlayer> values =  players.values( );
		for( SoundPlayer soundPlayer : values ) {
			soundPlayer.resume( );
		}		
	}

	public void stopAnnotatedOneOf( Object[] annotations ) {
		Collection<SoundPlayer> values =  players.values( );
		for( SoundPlayer soundPlayer : values ) {
			soundPlayer.stop( );
		}
	}
}
