/*
 * Times code by the wall clock in milliseconds. start and finish measure one global interval that
 * getDt reads. Ten indexed channels each keep a start time and a last duration, and finishChannel
 * also traces that duration through Debug. All state is static, so every caller shares it.
 */
package app;

import com.alvazo.j2me.Debug;

public class Benchmark {
	private static long time, dt;
	private static int count = 10;
	/**
	 * Holds channels 0 to 9 and is shared by all callers. Finishing a channel that was never
	 * started measures from time zero.
	 */
	private static long []times = new long[count], dts = new long[count];  
	
	public static void start() {
		time = System.currentTimeMillis();
	}

	public static void finish() {
		dt = System.currentTimeMillis() - time;
	}
	
	public static void startChannel(int i) {
		// An index outside 0 to 9 throws ArrayIndexOutOfBoundsException.
		times[i] = System.currentTimeMillis();
	}

	public static void finishChannel(int i) {
		dts[i] = System.currentTimeMillis() - times[i];
		Debug.trace("Benchmark channel " + i + " in " + dts[i]);
	} 
	
	public static void finishAndStart(int i, int j) {
		// Stops channel i and starts channel j at nearly the same moment.
		finishChannel(i);
		startChannel(j);
	}
	
	public static long getDt() { return dt; }	
	public static long getChannelDt(int i) { return dts[i]; } 	
}
