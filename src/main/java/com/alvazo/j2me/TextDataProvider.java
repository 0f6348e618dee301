/*
 * Supplies the characters and per-character pixel measurements used by StringWrapper.
 */
package com.alvazo.j2me;

public abstract class TextDataProvider {

	abstract public int length();
	abstract public char charAt(int idx);
	abstract public int widthOfCharAt(int idx);
	abstract public int charDistanceOfCharAt(int idx);
}
