package app;

import com.alvazo.j2me.Debug;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Data for creating a new tank.
 */
public class TankData {

	/**
	 * Slot ID at which the tank is positioned.
	 */
	public final int location;
	
	/**
	 * Type of a special ball put in this tank.
	 */
	public final int specialBall;

	/**
	 * Creates tank data from the stream.
	 * 
	 * @param dIn Data stream.
	 */
	public TankData(DataInputStream dIn) throws IOException {
		// Reads two ints in this order, location then special ball, consuming 8 bytes of the
		// stream.
		location = dIn.readInt();
		specialBall = dIn.readInt();
		
			Debug.trace("Reading location & specialBall "+location+" "+specialBall);
	}
}
