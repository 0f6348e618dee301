/*
 * Gives out rising int names for bitmaps and keeps them in a static Hashtable until deleteTexture
 * removes and recycles them.
 */
package com.alvazo.android;

import android.graphics.Bitmap;

import java.util.Hashtable;

/**
 * Keeps textures: a texture is a Bitmap held under an int name. Name 0 is never given out, as it
 * means no texture.
 */
public class GLClient {
	private static Hashtable<Integer, Bitmap> textures = new Hashtable<Integer, Bitmap>();
	private static int lastTextureName;

	/**
	 * The bitmap is kept, not copied, until deleteTexture recycles it.
	 */
	public static int createTexture(Bitmap bitmap) {
		// Pre-increment, so the first name is 1; deleting a name never lowers the counter, so
		// names are not reused.
		int name = ++lastTextureName;
		textures.put(name, bitmap);
		return name;
	}

	/**
	 * Null for 0 or a deleted name.
	 */
	public static Bitmap getTexture(int name) {
		return textures.get(name);
	}

	public static void deleteTexture(int name) {
		Bitmap bitmap = textures.remove(name);
		if (bitmap != null) {
			bitmap.recycle();
		}
	}
}
