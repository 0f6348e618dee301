/*
 * Numbers the five resource packs in the order PacksData.PACKS lists them, matching id / 256 in
 * Res, and records a per-pack element count.
 */
package resources;

public class ResPacks
{
	/** Pack types */
	public static final int COMMON = 0;
	public static final int STARTUP = 1;
	public static final int STARTUP_MENU = 2;
	public static final int MENU = 3;
	public static final int GAME = 4;
	public static final int COUNT = 5;
	
	/** Pack sizes in elements */
	public static final int COMMON_SIZE = 4;
	public static final int STARTUP_SIZE = 3;
	public static final int STARTUP_MENU_SIZE = 0;
	public static final int MENU_SIZE = 2;
	public static final int GAME_SIZE = 87;
}
