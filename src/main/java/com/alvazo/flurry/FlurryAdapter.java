/*
 * Reports analytics events by name, with optional string parameters, as console output only. A
 * single static flag, shared by all callers, turns that output on or off.
 */
package com.alvazo.flurry;

import java.util.Enumeration;
import java.util.Hashtable;

public class FlurryAdapter {

	
	public static final String MOREGAMES_STORE_ENTERED = "MOREGAMES_STORE_ENTERED";
	public static final String MORE_GAMES_APPSTORE_LAUNCHED = "MORE_GAMES_APPSTORE_LAUNCHED";

	/**
	 * Starts true, so events print until setFlurryLoggingEnabled(false) is called.
	 */
	private static boolean enabled = true;
	
	private FlurryAdapter() {	
	}
	
    public static void logFlurryEvent(String eventName) {
    	if (enabled) {
    		System.out.println("Flurry event: " + eventName);    		
    	}
    }
    
    /**
     * Every key and value in params is cast to String, so any other type throws
     * ClassCastException. Parameters print in the Hashtable's enumeration order.
     */
    public static void logFlurryEvent(String eventName, Hashtable params) {
    	if (enabled) {
    		System.out.println("Flurry event: " + eventName);
    		Enumeration paramsEnum = params.keys();
    		while (paramsEnum.hasMoreElements()) {
    			String key = (String)paramsEnum.nextElement();
    			String value = (String)params.get(key);
    			System.out.println("Flurry event param: " + key + " value: " + value);
    		}
    	}
    }
    
    public static void setFlurryLoggingEnabled ( boolean enabled ) {
    	FlurryAdapter.enabled = enabled;
    	if ( enabled ) {
    		System.out.println("Flurry logging enabled");
    	} else {
    		System.out.println("Flurry logging disabled");
    	}
    }
}
