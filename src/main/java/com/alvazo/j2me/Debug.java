/*
 * Sends debug messages to the Android log under the tag "DEBUG". Leveled messages print only at or
 * above a static threshold.
 */
package com.alvazo.j2me;

import android.util.Log;

public class Debug {
	public static final int DEBUGGING=0;
	public static final int INFO=1;
	public static final int WARNING=2;
	public static final int ERROR=3;
	public static final int CRITICAL=4;

	private static int level=DEBUGGING;
	
	public static void setLevel(int level) {
		Debug.level=level;
	}
	
	public static void close() {	
	}

	public static void trace(String s,Throwable t)
	{
		// Nothing is logged when t is null.
		if(t!=null){
			log("Exception: "+s);
			t.printStackTrace();
			assertMsg(false,s+"\n"+t);			
		}
	}


	public static void trace(String s)
	{
		// Plain messages count as INFO, so they are hidden once the threshold is raised to WARNING
		// or higher.
		trace(INFO, s);
	}

	public static void trace(int level,String s)
	{
		if(level>=Debug.level){
			log(s);
		}
	}
	
	public static void trace(boolean key,String s)
	{
		if(key)
			log(s);
	}

	public static void warning(boolean key,String s)
	{
		// Logs only when key is false, and then at INFO level through the threshold check.
		if(!key)
			trace("Warning: "+s);
	}

	public static void assertMsg(boolean key,String s) {
	}

	private static void log(String s) {
		Log.i("DEBUG", s);
	}
	
}
