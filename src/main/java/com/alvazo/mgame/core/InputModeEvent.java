/*
 * Carries the input mode App.inputModeChanged reports; the constructor asserts it is touch, QWERTY
 * or multitap.
 */
package com.alvazo.mgame.core;

public class InputModeEvent extends Event {

	// Touch
	public final static int INPUT_MODE_TOUCH = 0;
	// QWERTY Keyboard
	public final static int INPUT_MODE_QWERTY = 1;
	// Keypad Multitap
	public final static int INPUT_MODE_MULTITAP = 2;

	int inputMode;

	/**
	 * The assertion only checks the value when assertions are enabled.
	 */
	public InputModeEvent(int inputMode) {
		assert inputMode == INPUT_MODE_TOUCH 
				|| inputMode == INPUT_MODE_QWERTY
				|| inputMode == INPUT_MODE_MULTITAP;
		this.inputMode = inputMode;
	}

	public int getInputMode() {
		return inputMode;
	}

}
