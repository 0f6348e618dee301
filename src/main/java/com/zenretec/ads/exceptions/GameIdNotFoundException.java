/*
 * A checked exception that carries only a message, with no cause or extra fields.
 */
package com.zenretec.ads.exceptions;

/**
 * The game id is in neither the activity's nor the application's meta-data.
 */
public class GameIdNotFoundException extends Exception {
	private static final long serialVersionUID = 1L;

	public GameIdNotFoundException(String message) {
		super(message);
	}
}
