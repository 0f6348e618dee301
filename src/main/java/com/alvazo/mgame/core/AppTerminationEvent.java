/*
 * Sent synchronously by App.applicationExits; only package code can construct it.
 */
package com.alvazo.mgame.core;

public class AppTerminationEvent extends Event {

	AppTerminationEvent() {		
	}

}
