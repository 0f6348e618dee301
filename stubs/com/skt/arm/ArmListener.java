// Stand-in for SKT's ARM licence library, which no registry serves: only what DrmApp calls.
package com.skt.arm;

public interface ArmListener {

	void onArmResult();
}
