// Stand-in for Google's licensing library (LVL), which no registry serves: only what DrmApp calls.
// It never asks a licence server and always refuses.
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {

	public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey) {
	}

	public void checkAccess(LicenseCheckerCallback callback) {
		callback.dontAllow(0);
	}
}
