/*
 * Immutable pointer position event with a type and a finger id; App creates PRESSED, RELEASED and
 * DRAGGED events using the platform's finger id.
 */
package com.alvazo.mgame.core;

public class PointerEvent extends Event {

	public static final int PRESSED = 0;
	public static final int RELEASED = 1;
	public static final int DRAGGED = 2;
	public static final int ENTERED = 3;
	public static final int EXITED = 4;
	
	public static final int DEFAULT_FINGER = 0;
	
	private int x, y;
	private int type;
	private int fingerId;
	
	public PointerEvent(int x, int y, int type, int fingerId) {
		this.x = x;
		this.y = y;
		this.type = type;
		this.fingerId = fingerId;
	}
	
	/**
	 * Uses DEFAULT_FINGER, which is 0, for single-pointer input.
	 */
	public PointerEvent(int x, int y, int type) {
		this(x, y, type, DEFAULT_FINGER);
	}
	
	public int getX() {
		return x;
	}
	
	public int getY() {
		return y;
	}
	
	/*
	 * @return the type of the event, one of the following constants
	 * PRESSED, RELEASED or DRAGGED
	 */
	public int getType() {
		return type;
	}
	
	public int getFingerId() {
		return fingerId;
	}
	
}
