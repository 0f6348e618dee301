package com.alvazo.mgame.utils;

/** Text utilities */
public class TextUtils
{
	/**
	 * Formats a string, replacing the placeholders where it finds params inside.
	 * % will be replaced by the param value
	 * %% will be replaced by %
	 * 
	 * @param str string to format
	 * @param params params to replace % with
	 * 
	 * @return formated string
	 */
	public static String formatString(String str, Object[] params)
	{
		String out = "";
		int len = str.length();
		int pos = 0;
		int paramNum = 0;
		for(int i=0; i<len; i++)
		{
			if (str.charAt(i)=='%') {
				// The pre-increment steps past '%', and the substring stops before it. For "a%b",
				// "a" is appended, then the param.
				out += str.substring(pos, ++i-1);
				pos = i;
				// For "%%", pos now points at the second '%', so it is kept as a literal and no
				// param is consumed. "a%%b" becomes "a%b".
				if (i<len && str.charAt(i)=='%') continue;
				
				// With assertions off, too few params throws ArrayIndexOutOfBoundsException and a
				// null one throws NullPointerException. A '%' at the end still consumes a param.
				assert (paramNum<params.length);
				assert (params[paramNum]!=null):"Null param in formatString()";
				
				out += params[paramNum++].toString();
			}
		}
		return out + str.substring(pos);
	}
}
