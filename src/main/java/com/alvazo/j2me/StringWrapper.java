/*
 * Breaks text into lines no wider than a pixel width, measuring each character as its width plus
 * spacing from a TextDataProvider. It stores start and end positions in pairs and returns the line
 * count.
 */
package com.alvazo.j2me;

/**
 * Class for wrapping text.
 */
public class StringWrapper
{
	/**
	 * Breaks only after a space or at a newline, and stores end-exclusive ranges as shorts, so idx
	 * needs two slots per line. Example: linewidth 50, 10 per char, "ab cd ef" gives [0,5) and
	 * [6,8), returning 2.
	 */
	public static int wrapString(int linewidth, TextDataProvider text, short[] idx)
	{
		int length  = text.length();

		int i = 0;
		int lineStart,scanPos;
		int currline = 0;
		int current = 0;
		int currws = 0;

		lineStart=0;
		scanPos=0;

		int ws_idx=0;

		while ( scanPos<length )
		{
			int pos = scanPos;
			char first = text.charAt(pos);
			scanPos++;

			if( (first!=' ') && (first!= '\n'))
				currws += (text.charDistanceOfCharAt(pos) + text.widthOfCharAt(pos));
			else
			{
				// ws_idx holds the width of words already placed on the line, and currws the word
				// being scanned plus its leading space.
				ws_idx+= currws;
				current = scanPos-1;
				currws=0;
				currline = scanPos;

				if(first==' ')
				{
					currline = currline-1;
					currws += (text.charDistanceOfCharAt(pos) + text.widthOfCharAt(pos));
				}
			}

			// A break needs an earlier break point on the line (current != lineStart), so one word
			// wider than the line is never split.
			if(( ( ws_idx+currws ) > linewidth && (current!=lineStart)) || first=='\n')
			{
				idx[i++]= (short)lineStart;
				idx[i++]= (short)current;

				// skip leading spaces of the next line
				while ( currline< text.length() && text.charAt(currline) == ' ')
				{
					currws -= (text.charDistanceOfCharAt(currline) + text.widthOfCharAt(currline));
					currline++;
				}
				// Spaces skipped past the scan position were never measured, so the scan resumes
				// after them.
				if ( scanPos < currline )
				{
					scanPos = currline;
					currws = 0;
				}

				lineStart=currline;
				current=currline;
				ws_idx=0;
			}
		}

		// Emits the last line if any of it has been measured.
		if(currws!=0 )
		{
			idx[i++]=(short)lineStart;
			idx[i++]=(short)length;
		}

		return i/2;
	}
}
