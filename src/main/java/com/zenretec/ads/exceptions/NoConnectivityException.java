/*
 * A checked exception with a message only.
 */
package com.zenretec.ads.exceptions;

/**
 * The device has no network connection.
 */
public class NoConnectivityException extends Exception {
	private static final long serialVersionUID = 1L;

	public NoConnectivityException(String message) {
		super(message);
	}
}
