/*
 * Describes one PNG image placed on an Atlas: it keeps the encoded bytes, the image size and its
 * pixel position on the atlas, and turns that position into texture coordinates through the
 * atlas's reciprocal sizes. Instances sort by area, largest first.
 */
package com.alvazo.android.atlas;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;

public class ImageReference implements Comparable<ImageReference>{
	Atlas atlas;
	int x,y;
	public float uMin,vMin,uMax,vMax;
	int width,height;
	boolean flipped;
	private byte[] pngData;

	public ImageReference( byte[] pngData, int width, int height) {
		this.pngData=pngData;
		this.width=width;
		this.height=height;
	}

	public Bitmap createBitmap(BitmapFactory.Options opts) {
		ByteArrayInputStream bis = new ByteArrayInputStream( pngData);
		return BitmapFactory.decodeStream( bis, null, opts);
	}
	
	public void recycle() {
		pngData=null;
		atlas=null;
	}
	
	public int compareTo(ImageReference other) {
		// Negated area difference: 10x10 against 4x5 gives -(100-20) = -80, so the larger image
		// orders first.
		return - (width*height - other.width*other.height);
	}
	
	public Atlas getAtlas() {
		return atlas;
	}
	
	public int getX() {
		return x;
	}
	
	public int getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public boolean hasPngData() {
		return pngData!=null;
	}
	
	public byte[] getPngData() {
		return pngData;
	}

	/**
	 * atlas, x and y must already be set; the bounds span x..x+width and y..y+height in pixels
	 * before scaling to 0..1.
	 */
	void setUV() {
		uMin = atlas.getU(x);
		vMin = atlas.getV(y);
		uMax = atlas.getU(x+width);
		vMax = atlas.getV(y+height);
	}

	public int getTextureName() {
		return atlas.getTextureName();
	}
	
	/**
	 * x is relative to the image's own corner, so it is shifted by the image's atlas position
	 * before scaling.
	 */
	public float getU(float x){
		return atlas.invWidth*(this.x+x);
	}

	public float getV(float y){
		return atlas.invHeight*(this.y+y);
	}

}
