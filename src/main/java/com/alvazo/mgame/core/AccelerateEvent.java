/*
 * Holds the three acceleration axis values given at construction; no getters are declared here.
 */
package com.alvazo.mgame.core;

/**
 * Posted by App.accelerated to listeners from subscribeAccelerate, with the three axis values.
 */
public class AccelerateEvent extends Event {

	private double x, y, z;

	public AccelerateEvent(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

}
