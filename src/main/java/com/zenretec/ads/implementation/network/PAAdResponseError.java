/*
 * The negative codes cannot clash with HTTP statuses, which are positive, so one int tells the two
 * kinds apart.
 */
package com.zenretec.ads.implementation.network;

/**
 * A failed request. The error code is the HTTP status (204 means the server has no ad), or one of
 * the negative codes below.
 */
public class PAAdResponseError extends PAAdResponse {
	/**
	 * No answer: the connection could not be made, or it broke or was aborted.
	 */
	public static final int kPAAdErrorConnectionFailed = -1;
	/**
	 * An answer whose body is not a JSON object.
	 */
	public static final int kPAAdErrorInvalidResponse = -2;

	/**
	 * Set once, in the constructor.
	 */
	private int errorCode;

	public PAAdResponseError(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
