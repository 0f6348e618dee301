/*
 * Static helpers for an Android app: hex-encoding bytes, reading and writing text or Properties
 * files in the app's private storage, reading an HTTP response body, writing a note under external
 * storage, and building an email Intent. The methods share no state besides the log tag.
 * getProperty reads the format that writeProperties stores, and readData reads what writeData
 * wrote. Read and write failures are logged and swallowed, so callers get null or nothing instead
 * of an exception.
 */
package com.zenretec.ads.utilities;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.Properties;

/**
 * Miscellaneous utilities
 */
public class PAUtil {
	private static final String TAG = "PA"; 

    /**
     * Convert bytes to a lowercase hex string
     * @param data
     * @return
     */
    public static String convertToHex(byte[] data) { 
        StringBuffer buf = new StringBuffer(); 
        for (byte b : data) { 
            // Each byte yields two digits, high nibble first. The unsigned shift plus mask gives
            // 0–15 even for negative bytes. For example, (byte)0xA3 gives high nibble 10, which
            // becomes 'a', then low nibble 3, which becomes '3', producing "a3".
            int halfbyte = (b >>> 4) & 0x0F; 
            int two_halfs = 0; 
            // The loop body runs exactly twice because two_halfs is tested as 0 and then as 1. The
            // second pass prints the low nibble that was set at the end of the first pass.
            do { 
                buf.append((0 <= halfbyte) && (halfbyte <= 9)? (char) ('0' + halfbyte) : (char) ('a' + (halfbyte - 10))); 
                halfbyte = b & 0x0F; 
            } while(two_halfs++ < 1); 
        } 
        return buf.toString(); 
    } 
	/**
	 * Read a property from a private properties file
	 * 
	 * @param context
	 * @param fileName
	 * @param propertyName
	 * @return
	 */
	public static String getProperty(Context context, String fileName, String propertyName) {
		String propertyValue = null;
		Properties mProperties = new Properties();
		InputStream mInputStream = null;

		// getFileStreamPath resolves the name in the same private directory that openFileInput
		// reads, so this existence check matches the open below.
		File file = context.getFileStreamPath(fileName);

		if (file.exists()) {
			try {
				Log.d("PA", fileName + " already exists");
				mInputStream = context.openFileInput(fileName);
			} catch (FileNotFoundException e2) {
				Log.d("PA", "File not found");
				e2.printStackTrace();
			}

			if (mInputStream != null) {
				try {
					// A failed load leaves the Properties empty or only partly filled, so the
					// lookup below returns null for absent keys instead of throwing.
					mProperties.load(mInputStream);
				} catch (IOException e) {
					Log.d("PA", "Couldn't load " + fileName);
					e.printStackTrace();
				}
				try {
					mInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

				// mProperties is never null at this point. The result is null when the file or the
				// key is missing.
				if (mProperties != null) {
					propertyValue = mProperties.getProperty(propertyName);
				}
			} else
				Log.d("PA", "Input stream for " + fileName + " is null");
		} else
			Log.d("PA", fileName + " doesn't exists");

		return propertyValue;
	}

	/**
	 * Convert http response to string
	 * 
	 * @param connection
	 * @return
	 */
	public static String getResponseString(HttpURLConnection connection) {

		BufferedReader in = null;
		String readString = null;
		String lineReadString = "";
		try {
			in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			StringBuffer strBuff = new StringBuffer("");
			// Every line, including the last, gets the platform line separator appended. A
			// one-line body "ok" therefore comes back as "ok" followed by a newline.
			String NL = System.getProperty("line.separator");
			while ((lineReadString = in.readLine()) != null) {
				strBuff.append(lineReadString + NL);
			}
			in.close();
			readString = strBuff.toString();
		} catch (Exception ex) {
			Log.d("PA", "Empty string");
			ex.printStackTrace();
		} finally {
			// This close covers the exception path. A second close after the one inside the try
			// does no harm.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		Log.d("PA", "Response string : " + readString);
		return readString;
	}

	/**
	 * Generate file in external storage
	 * 
	 * @param context
	 * @param sFileName
	 * @param sBody
	 */
	public static void generateNoteOnSD(Context context, String sFileName,
			String sBody) {

		try {
			// Notes go into a Notes folder at the external storage root. The mkdirs result is not
			// checked, so a failure to create it surfaces as an IOException from FileWriter.
			File root = new File(Environment.getExternalStorageDirectory(),
					"Notes");
			if (!root.exists()) {
				root.mkdirs();
			}
			File noteFile = new File(root, sFileName);
			// Without the append flag, FileWriter truncates any existing note with the same name.
			try (FileWriter writer = new FileWriter(noteFile)) {
				writer.append(sBody);
				writer.flush();
			}
			// The toast is only reached when the write completed without an IOException.
			Toast.makeText(context, "Saved", Toast.LENGTH_SHORT).show();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Write private data
	 * 
	 * @param context
	 * @param dFileName
	 * @param dBody
	 */
	public static void writeData(Context context, String dFileName,
			String dBody) {

		// MODE_PRIVATE replaces any earlier content of the file.
		try (FileOutputStream fos = context.openFileOutput(dFileName,
					Context.MODE_PRIVATE)) {
			// getBytes encodes with the platform default charset, matching the default-charset
			// reader in readData.
			fos.write(dBody.getBytes());
		} catch (IOException e) {
			Log.d(TAG, "IO Exception unable to write the data to file");
			e.printStackTrace();
		}
	}

	/**
	 * Read private data
	 * 
	 * @param context
	 * @param dFileName
	 * @return
	 */
	public static String readData(Context context, String dFileName) {
		FileInputStream fis = null;

		BufferedReader in = null;
		String readString = null;

		try {
			// A missing file is only logged. fis stays null, so the method returns null.
			fis = context.openFileInput(dFileName);
		} catch (FileNotFoundException e1) {
			Log.d(TAG, "IO Exception unable to read the file");
			e1.printStackTrace();
		}
		if (fis != null) {
			String lineReadString = "";

			try {
				in = new BufferedReader(new InputStreamReader(fis));
				StringBuffer strBuff = new StringBuffer("");
				String NL = System.getProperty("line.separator");
				while ((lineReadString = in.readLine()) != null) {
					// Line separators are normalized here as in getResponseString, so text written
					// without a trailing newline reads back with one.
					strBuff.append(lineReadString + NL);
				}
				in.close();
				fis.close();
				readString = strBuff.toString();
			} catch (Exception ex) {
				Log.d(TAG, "Empty string");
				ex.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		Log.d(TAG, "Response string : " + readString);
		return readString;
	}

	/**
	 * Write property file
	 * 
	 * @param context
	 * @param fileName
	 * @param properties
	 */
	public static void writeProperties(Context context, String fileName,
			Properties properties) {
		try (FileOutputStream fos = context.openFileOutput(fileName,
					Context.MODE_PRIVATE)) {
			// store writes a date comment line and then key=value lines, which is the format
			// getProperty loads.
			properties.store(fos, null);
		} catch (Exception e) {
			Log.d(TAG, "Exception occurred unable to write the data to file");
			e.printStackTrace();
		}
	}
	public static Intent newEmailIntent(Context context, String address, String subject, String body, String cc) {
	    Intent intent = new Intent(Intent.ACTION_SEND);
	    intent.putExtra(Intent.EXTRA_EMAIL, new String[] { address });
	    intent.putExtra(Intent.EXTRA_TEXT, body);
	    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
	    // A null cc still adds an EXTRA_CC extra, holding null, rather than leaving the extra out.
	    intent.putExtra(Intent.EXTRA_CC, cc == null ? null : new String[] { cc });
	    intent.setType("message/rfc822");
	    return intent;
	}

}
