package com.alvazo.mgame.res;

import com.alvazo.mgame.core.Event;

/*
 * This event is sent when part of the pack resources is loaded
 */
public class ResLoadedEvent extends Event {
	
	/**
	 * The count covers only one loading step, not a running total. packLoaded is true only on the
	 * final step.
	 */
	private int numberOfLoadedResources;
	private boolean packLoaded;
	
	public ResLoadedEvent(int numberOfLoadedResources, boolean packLoaded) {
		this.numberOfLoadedResources = numberOfLoadedResources;
		this.packLoaded = packLoaded;
	}
	
	public boolean isPackLoaded() {
		return this.packLoaded;
	}
	
	public int getNumberOfLoadedResources() {
		return this.numberOfLoadedResources;
	}
}
