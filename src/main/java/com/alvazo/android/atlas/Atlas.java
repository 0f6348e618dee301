/*
 * Holds one texture atlas page: its pixel size, the images placed on it and the GL texture name
 * bound to it. Pixel coordinates become texture coordinates by multiplying with the stored
 * reciprocals, and a texture must be released with recycle before another name is set.
 */
package com.alvazo.android.atlas;

import com.alvazo.android.GLClient;

import java.util.ArrayList;


public class Atlas {
	int width,height;
	float invWidth,invHeight;	
	ArrayList<ImageReference> images;
	boolean tight;
	
	private int textureName;
	
	
	Atlas(int width, int height){
		System.out.println("Createa atlas: " + width + "x" + height);
		this.width=width;
		this.height=height;
		// For example, a width of 512 stores 1/512, so getU(128) yields 0.25.
		invWidth=1f/width;
		invHeight=1f/height;
		images=new ArrayList<ImageReference>();
	}
	
	public float getU(float x){
		return invWidth*x;
	}
	
	public float getV(float y){
		return invHeight*y;
	}
	
	public int getTextureName() {
		return textureName;
	}
	
	public void setTextureName(int newTextureName) {
		System.out.println("Atlas set texture: name=" + newTextureName + " size="+width+"x"+height);
		if (hasTexture()) {
			throw new RuntimeException("Atlas not recylced before setting new texture: " + textureName);
		}
		textureName = newTextureName;
	}
	
	public boolean hasTexture() {
		// A name of 0 means no texture is held, which is what recycle resets it to.
		return textureName!=0;
	}
	
	public void recycle() {
		if (hasTexture()) {
			GLClient.deleteTexture(textureName);
			textureName=0;
		}
	}
}
