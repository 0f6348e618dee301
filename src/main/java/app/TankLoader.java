/*
 * Singleton that reads a count-prefixed list of TankData records into a Vector and replaces the
 * previous list on each load; getTanks returns null before the first load.
 */
package app;

import com.alvazo.j2me.Debug;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Loads tank data from a stream.
 */
public class TankLoader {
	
	private static TankLoader instance = null;

	public static TankLoader getInstance() {
		if (instance == null) {
			instance = new TankLoader();
		}
		return instance;
	}
	
	public static void shutdown() {
		instance = null;
	}
	
	private Vector tanks;

	private TankLoader() {

	}

	public void load(DataInputStream in) {
		Vector tanks = new Vector();
		try {
			// Each TankData then reads its own two ints from the same stream.
			int count = in.readInt();
			for (int i = 0; i < count; i++) {
				tanks.addElement(new TankData(in));
			}
		} catch (IOException e) {
			Debug.trace("Error in loading tanks: " + e);
			assert false;
		}
		this.tanks = tanks;
	}

	public Vector getTanks() {
		return tanks;
	}
}
