// Stand-in for Google's licensing library (LVL), which no registry serves: only what DrmApp calls.
package com.google.android.vending.licensing;

public class AESObfuscator {

	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
	}
}
