// Stand-in for KT's olleh market protection service, which no registry serves: only what DrmApp
// calls. Verification always refuses.
package com.kt.olleh.potection;

import android.content.Context;

public class ProtectionService {

	public static ProtectionService getProtection() {
		return new ProtectionService();
	}

	/**
	 * -1 is the refusal: DrmApp shows it as an illegal copy and ends the process.
	 */
	public int verifyApp(Context context) {
		return -1;
	}
}
