/*
 * Static helpers for Vector and array work: random picks from one shared Random, boxing an int
 * array into a Vector, appending, order-keeping de-duplication and bracketed string output.
 */
package app;

import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

public class ArrayUtil {
	
	private static Random random = new Random(); 
	
	public static Object randomElement(Vector vector) {
		assert vector.size() > 0 : "Cannot take random element of empty Vector.";
		// nextInt(n) returns 0 to n-1, so every index is valid; with assertions off, an empty
		// Vector makes nextInt throw IllegalArgumentException.
		int index = random.nextInt(vector.size());
		return vector.elementAt(index);
	}

	public static Object randomElement(Object []array) {
		assert array.length > 0 : "Cannot take random element of empty array.";
		int index = random.nextInt(array.length);
		return array[index];
	}
	
	public static Vector arrayToVector(int []a) {
		Vector result = new Vector();
		for (int i = 0; i < a.length; i++) result.addElement(new Integer(a[i]));
		return result;
	}

	public static void addAll(Vector result, Vector added) {
		for (Enumeration e = added.elements(); e.hasMoreElements();) {
			Object element = e.nextElement();
			result.addElement(element);
		}
	}
	
	/**
	 * Keeps the first occurrence in order; contains compares with equals and scans result each
	 * time, so the cost grows with the square of the size.
	 */
	public static Vector unique(Vector vector) {
		Vector result = new Vector();
		for (Enumeration e = vector.elements(); e.hasMoreElements();) {
			Object element = e.nextElement();
			if (!result.contains(element)) result.addElement(element);
		}
		return result;
	}
	
	public static String toString(Vector vector) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("[");
		boolean first = true;
		for (Enumeration e = vector.elements(); e.hasMoreElements();) {
			Object element = e.nextElement();
			if (!first) buffer.append(",");
			first = false;
			// A null element makes this throw NullPointerException; the array overload handles
			// nulls instead.
			buffer.append(element.toString());
		}
		buffer.append("]");
		return buffer.toString();
	}		
	
	public static String toString(Object []array, boolean ignoreNulls) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("[");
		
		boolean first = true;
		for (int i = 0; i < array.length; i++) {			
			Object element = array[i];
			// With ignoreNulls, a null still gets its comma, so {a,null,b} prints "[a,,b]";
			// otherwise it prints "[a,null,b]".
			if (!first) buffer.append(",");
			first = false;
			if (element == null) {
				if (!ignoreNulls) buffer.append("null");
			} else
				buffer.append(element.toString());
		}
		buffer.append("]");
		return buffer.toString();
	}
}
