/*
 * Carries one optional payload object through a plain getter and setter; it starts null.
 */
package com.alvazo.mgame.core;

/**
 * Base of every event. The data object is optional; senders set it and listeners read it.
 */
public class Event {

	private Object data;

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

}
