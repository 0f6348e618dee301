// Stand-in for Google's licensing library (LVL), which no registry serves: only what DrmApp calls.
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {

	void allow(int reason);

	void dontAllow(int reason);

	void applicationError(int errorCode);
}
