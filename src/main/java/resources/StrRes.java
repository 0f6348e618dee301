package resources;

/** Reproduces an String resources utility class */
public class StrRes
{
	/**
	 * Returns the same text whatever id is passed.
	 */
	public static String get(String id)
	{
		return "Fake string";
	}

	/**
	 * Only command 1 lower-cases the text; any other value leaves it as is.
	 */
	public static String get(String id, int command)
	{
		String str = "Fake string";
		if(command==1) str = str.toLowerCase();
		return str;
	}
}
