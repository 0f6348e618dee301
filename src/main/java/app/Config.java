package app;

/**
 * Holds one global free-version flag, false by default.
 */
public class Config {

	public static boolean freeVersion = false;
}
