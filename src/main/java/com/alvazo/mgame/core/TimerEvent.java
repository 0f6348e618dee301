/*
 * Wraps the Timer that fired, so listeners can reach it through getTimer.
 */
package com.alvazo.mgame.core;

/**
 * The event a Timer posts to itself and passes on to its listeners when it fires.
 */
public class TimerEvent extends Event {

	private Timer timer;

	public TimerEvent(Timer timer) {
		this.timer = timer;
	}

	public Timer getTimer() {
		return timer;
	}

}
