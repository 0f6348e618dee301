/*
 * A checked exception that takes just a message, with no cause.
 */
package com.zenretec.ads.exceptions;

/**
 * The layout's maximum banner size is zero.
 */
public class UnsupportedBannerSizeRequestException extends Exception {
	private static final long serialVersionUID = 1L;

	public UnsupportedBannerSizeRequestException(String message) {
		super(message);
	}
}
