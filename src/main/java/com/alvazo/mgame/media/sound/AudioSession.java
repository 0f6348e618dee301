/*
 * Stub audio-session hooks: reports no other music playing and ignores silence requests.
 */
package com.alvazo.mgame.media.sound;

public class AudioSession {

	public static boolean isIpodMusicPlaying() {
		return false;
	}
		
	public static void silenceOther( boolean silence )
    {
    }

}
