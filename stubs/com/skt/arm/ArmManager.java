// Stand-in for SKT's ARM licence library, which no registry serves: only what DrmApp calls.
// The licence check always refuses.
package com.skt.arm;

import android.content.Context;

public class ArmManager {

	public ArmManager(Context context) {
	}

	public void setArmListener(ArmListener listener) {
	}

	public void ARM_Plugin_ExecuteARM(String applicationId) {
		throw new SecurityException("ARM licence check refused: " + applicationId);
	}
}
