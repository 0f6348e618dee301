/*
 * Global asset source: each subclass constructor registers itself as the instance, which the
 * resource manager uses to open resource streams by name; shutdown clears it.
 */
package com.alvazo.mgame.res;

import java.io.IOException;
import java.io.InputStream;

public abstract class AssetManager {
	
	private static AssetManager instance;
	
	protected AssetManager(){
		instance = this;
	}

	public static AssetManager getInstance(){
		return instance;
	}

	public static void shutdown() {
		instance = null;
	}
	
	public abstract String getString( int resourceId );
	
	public abstract InputStream openStream(String name) throws IOException;
		
}
