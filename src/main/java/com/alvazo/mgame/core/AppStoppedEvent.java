package com.alvazo.mgame.core;

/**
 * Sent synchronously by App.stopped() to listeners from subscribeStopped.
 */
public class AppStoppedEvent extends Event {
	
	// This event is sent as a notification to AppObjects that the system has stopped 
	// the application.
	
}
