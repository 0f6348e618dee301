// Stand-in for Google's licensing library (LVL), which no registry serves: only what DrmApp calls.
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy {

	public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
	}
}
