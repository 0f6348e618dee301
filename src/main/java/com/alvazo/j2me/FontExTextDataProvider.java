/*
 * Adapts a string and a FontEx to the TextDataProvider calls: length and characters come from the
 * string, widths from the font per character, and the spacing is one font distance for every
 * index.
 */
package com.alvazo.j2me;

/**
 * Lets StringWrapper measure a string in a FontEx.
 */
public class FontExTextDataProvider extends TextDataProvider {

	private String text;
	private FontEx font;

	public FontExTextDataProvider(String text, FontEx font) {
		this.text = text;
		this.font = font;
	}

	public int length() {
		return text.length();
	}

	public char charAt(int idx) {
		return text.charAt(idx);
	}

	public int widthOfCharAt(int idx) {
		return font.getCharWidth(text.charAt(idx));
	}

	public int charDistanceOfCharAt(int idx) {
		return font.getCharDistance();
	}

}
