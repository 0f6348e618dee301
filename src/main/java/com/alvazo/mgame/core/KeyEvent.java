/*
 * Immutable key event holding a type (pressed, released or repeated), a code and a game action.
 * App fills code with the platform key code it received and action with AppImpl.getKeyAction's
 * result.
 */
package com.alvazo.mgame.core;

public class KeyEvent extends Event {
	
	public final static int PRESSED = 0;
	public final static int RELEASED = 1;
	public final static int REPEATED = 2;

	public final static int CODE_UP = 0;
	public final static int CODE_DOWN = 1;
	public final static int CODE_LEFT = 2;
	public final static int CODE_RIGHT = 3;
	public final static int CODE_OK = 4;
	public final static int CODE_CANCEL = 5;
	public final static int CODE_CHEAT = 6;
	public final static int CODE_0 = 7;
	public final static int CODE_1 = 8;
	public final static int CODE_2 = 9;
	public final static int CODE_3 = 10;
	public final static int CODE_4 = 11;
	public final static int CODE_5 = 12;
	public final static int CODE_6 = 13;
	public final static int CODE_7 = 14;
	public final static int CODE_8 = 15;
	public final static int CODE_9 = 16;
	public final static int LEFT_SOFT  = 17;
	public final static int RIGHT_SOFT = 18;
	public final static int CODE_UNKNOWN = 19;
	
	/**
	 * Actions count up from ACTION_NONE, so the values run from 0 to 5.
	 */
	public static final int ACTION_NONE = 0;
	public static final int ACTION_FIRE = ACTION_NONE + 1;
	public static final int ACTION_LEFT = ACTION_NONE + 2;
	public static final int ACTION_RIGHT = ACTION_NONE + 3;
	public static final int ACTION_UP = ACTION_NONE + 4;
	public static final int ACTION_DOWN = ACTION_NONE + 5;
	
	private int code;
	private int type;
	private int action;
	
	/**
	 * Leaves the action as ACTION_NONE for callers that have no action mapping.
	 */
	public KeyEvent(int code, int type) {
		this(code, type, ACTION_NONE);
	}

	public KeyEvent(int code, int type, int action) {
		this.code = code;
		this.type = type;
		this.action = action;
	}

	public int getCode() {
		return code;
	}
	
	public int getAction() {
		return action;
	}

	public int getType() {
		return type;
	}
	
	/**
	 * Unknown types fail the assertion; with assertions off the type part stays empty. For
	 * example, type 7 with code 3 gives "KeyEvent::3".
	 */
	public String toString() {
		String typeString = "";
		if (type == PRESSED)
			typeString = "Pressed";
		else if (type == RELEASED)
			typeString = "Released";
		else if (type == REPEATED)
			typeString = "Repeated";
		else
			assert false : "Wrong KeyEvent type: " + type;
		return "KeyEvent:" + typeString + ":" + code;
	}
}
