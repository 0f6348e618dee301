/*
 * Base for a playable sound: subclasses supply playback, while the final methods keep one optional
 * annotation object, which annotate requires to be non-null and resetAnnotation clears.
 */
package com.alvazo.mgame.media.sound;

public abstract class SoundPlayer {

	private Object annotation = null;
	

	final public void annotate( Object annotation ) {
		assert annotation != null;
		this.annotation = annotation;
	}

	final public void resetAnnotation( ) {
		annotation = null;
	}

	final public Object getAnnotation( ) {
		return annotation;
	}
	public abstract void play(boolean loop);

	public abstract void pause( );

	public abstract void resume( );

	public abstract void stop( );

	public abstract void unload( );

	public abstract boolean isPlaying( );

	public abstract boolean isPaused( );

}
