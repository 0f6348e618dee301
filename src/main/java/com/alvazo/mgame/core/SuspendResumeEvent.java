/*
 * Holds true when App.suspended sends it and false when App.resumed does.
 */
package com.alvazo.mgame.core;

public class SuspendResumeEvent extends Event {

	private boolean suspend;
	
	SuspendResumeEvent(boolean suspend) {
		this.suspend = suspend;
	}

	public boolean isSuspend() {
		return suspend;
	}
	
}
