package com.alvazo.mgame.core;

/**
 * Carries no data; handlers run inside runQuantum before it returns.
 */
public class IdleEvent extends Event{
	// This event is sent by App.runQuantum() when
	// Scheduler.schedulerQuantum() had no event to process
}
