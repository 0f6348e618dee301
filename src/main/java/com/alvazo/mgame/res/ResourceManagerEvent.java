package com.alvazo.mgame.res;

import com.alvazo.mgame.core.Event;

/**
 * Continuation state for non-blocking pack loading. resId is the next index to load, resCount
 * equals packFiles.length, and loading ends when resId reaches it.
 */
public class ResourceManagerEvent extends Event {
	private String[] packFiles;
	private int packId;
	private int resId;
	private int resCount;

	/**
	 * Construct resource manager event
	 * @param packFiles array of file to load
	 * @param packId pack id
	 * @param resId current resource id
	 * @param resCount total resource count
	 */
	public ResourceManagerEvent( String[] packFiles, int packId, int resId, int resCount ) {
		this.packFiles = packFiles;
		this.packId = packId;
		this.resId = resId;
		this.resCount = resCount;
	}

	public String[] getPackFiles( ) {
		return packFiles;
	}
	
	public int getPackId( ) {
		return packId;
	}

	public int getResId( ) {
		return resId;
	}

	public int getResCount( ) {
		return resCount;
	}
}
