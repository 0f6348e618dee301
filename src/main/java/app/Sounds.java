/*
 * Wraps SoundManager for the game's effects and a single background music track, as a lazily
 * created singleton. Effects are addressed by the SND_ constants, which index SOUND_IDS, and the
 * constructor creates their players up front. Music is started by playMusic, which also subscribes
 * to suspend and stop events so that handleEvent can pause and resume the current music player.
 * Preferences gate playback: effects check isSoundEnabled on every call, music checks
 * isMusicEnabled when it starts, and Prefs.setMusicEnabled calls back into stopMusic and
 * startPlayMusic.
 */
package app;

import com.zenretec.ads.R;
import com.alvazo.j2me.Debug;
import com.alvazo.mgame.core.AppObject;
import com.alvazo.mgame.core.AppStoppedEvent;
import com.alvazo.mgame.core.Event;
import com.alvazo.mgame.core.SuspendResumeEvent;
import com.alvazo.mgame.media.sound.SoundManager;
import com.alvazo.mgame.media.sound.SoundPlayer;

public class Sounds extends AppObject {

	
	public static final int SND_BALL_CONNECT_1 = 0;
	public static final int SND_BALL_CONNECT_2 = 1;
	public static final int SND_BALL_CONNECT_3 = 2;
	public static final int SND_BALL_CONNECT_4 = 3;
	public static final int SND_BALL_CONNECT_5 = 4;
	public static final int SND_BALL_CONNECT_6 = 5;
	public static final int SND_BALL_CONNECT_7 = 6;
	public static final int SND_BALL_CONNECT_8 = 7;
	public static final int SND_BALL_CONNECT_9 = 8;
	public static final int SND_BALL_CONNECT_10 = 9;
	
	/**
	 * Connect sounds occupy indices 0 to 9, so SND_BALL_CONNECT_1 plus an offset below this count
	 * selects one of them.
	 */
	public static final int TOTAL_CONNECT_SOUNDS = 10;
	
	public static final int SND_SPECIAL_READY = 10;
	public static final int SND_BOMB = 11;
	public static final int SND_PAINT = 12;
	public static final int SND_DISK_MOVE = 13;
	public static final int SND_BALL_EXPLODE_1 = 14;
	public static final int SND_BALL_EXPLODE_2 = 15;
	public static final int SND_BALL_EXPLODE_3 = 16;
	public static final int SND_CONNECTOR = 17;
	public static final int SND_STEP = 18;
	public static final int SND_LEVEL_START = 19;
	public static final int SND_HAMMER = 20;
	public static final int SND_CLICK = 21;
	public static final int SND_BALL_FALL = 22;
	
	
	public static final int MUSIC_MENU = R.raw.sp_menu_music;
	public static final int MUSIC_MOON = R.raw.sp_moon_music;
	public static final int MUSIC_EARTH = R.raw.sp_earth_music;
	
	/**
	 * Order must match the SND_ constants: entry n is the resource for the constant whose value is
	 * n, giving 23 entries for values 0 to 22.
	 */
	private static final int[] SOUND_IDS =  {	R.raw.snd_9_ball_connect1,
												R.raw.snd_9_ball_connect2,
												R.raw.snd_9_ball_connect3,
												R.raw.snd_9_ball_connect4,
												R.raw.snd_9_ball_connect5,
												R.raw.snd_9_ball_connect6,
												R.raw.snd_9_ball_connect7,
												R.raw.snd_9_ball_connect8,
												R.raw.snd_9_ball_connect9,
												R.raw.snd_9_ball_connect10,
												
												R.raw.snd_11_special_ready_master,
												R.raw.snd_15_bomb_master,
												R.raw.snd_16_paint_master,
												R.raw.snd_7_diskmove_master,
												R.raw.snd_10_ballexplode1_master,
												R.raw.snd_10_ballexplode2_master,
												R.raw.snd_10_ballexplode3_master,
												R.raw.snd_17_connected_master,
												R.raw.snd_6_step_master,
												R.raw.snd_13_level_start_master,
												R.raw.snd_12_hammer_master,
												R.raw.snd_23_click_master,	
												R.raw.snd_8_ballfall_master
												};  

	private static Sounds instance;

	/**
	 * The last requested track, or -1 before any request. It is kept even while music is disabled
	 * so that startPlayMusic can start it later.
	 */
	private int musicResId = -1;
	/**
	 * Null until music has been started while music is enabled.
	 */
	SoundPlayer currentMusicPlayer;

	public static Sounds getInstance() {
		if (instance == null) {
			instance = new Sounds();
		}
		return instance;
	}

	public static void shutdown() {
		instance = null;
	}

	private Sounds () {
        initSounds();
	}



	private void createPlayer(int resId) {
		SoundManager.getInstance().createPlayer(resId);
	}

	private void initSounds() {
		for (int i = 0; i < SOUND_IDS.length; i++) {
			createPlayer(SOUND_IDS[i]);
		}
	}

	/**
	 * Suspend and app stop both pause the music, and false is returned in every case, leaving the
	 * event unconsumed.
	 */
	public boolean handleEvent(Event event) {
		if (event instanceof SuspendResumeEvent) {
			SuspendResumeEvent evt = (SuspendResumeEvent) event;
			if (evt.isSuspend()) {
				onSuspend();
			}
			else {
				onResume();
			}
		}
		else if (event instanceof AppStoppedEvent) {
			onSuspend();
		}
		return false;
	}

	private void onResume() {
		if (currentMusicPlayer != null) {
			currentMusicPlayer.resume();
		}
	}

	private void onSuspend() {
		if (currentMusicPlayer != null) {
			currentMusicPlayer.pause();
		}
	}
	
	/**
	 * Compares only the remembered resource id, so a request for the track already recorded does
	 * nothing even if that track was stopped.
	 */
	public void playMusicIfNotPlaying(int resId) {
    	if (musicResId != resId) {
    		playMusic(resId);
    	}
	}

	public void playMusic(int resId) {
		stopMusic();
		// The id is recorded before the preference check so that a later
		// Prefs.setMusicEnabled(true) can start this track.
		musicResId = resId;
		if (Prefs.getInstance().isMusicEnabled()) {
			SpinitApp.getInstance().subscribeSuspendResume(this);
			SpinitApp.getInstance().subscribeStopped(this);
			if (currentMusicPlayer != null) {
				// The previous player is destroyed before a new one is created and played looping.
				SoundManager.getInstance().destroyPlayer(currentMusicPlayer);
			}
			currentMusicPlayer = SoundManager.getInstance().createPlayer(resId);
			if (currentMusicPlayer != null) {
				currentMusicPlayer.play(true);
			}
		}
	}
	
	public boolean isMusicPlaying() {
		// A paused player counts as playing, so Prefs.setMusicEnabled(true) leaves a paused track
		// alone.
		return currentMusicPlayer != null && (currentMusicPlayer.isPlaying() || currentMusicPlayer.isPaused());
	}
	
	public void startPlayMusic() {
		if (musicResId != -1) {
			playMusic(musicResId);
		}
	}

	/**
	 * sound must be an SND_ constant; any value outside 0 to 22 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void playSound(int sound) {
		Debug.trace("Play sound " + sound);
		if (Prefs.getInstance().isSoundEnabled()) {
			SoundPlayer player = getPlayer(SOUND_IDS[sound]);
			assert player != null;
			player.play(false);
		}
	}

	/**
	 * Not gated by the sound preference, so it stops a playing effect either way.
	 */
	public void stopSound(int sound) {
		SoundPlayer player = getPlayer(SOUND_IDS[sound]);
		assert player != null;
		if (player.isPlaying()) {
			player.stop();
		}
	}
	
	public boolean isSoundPlaying(int sound) {
		SoundPlayer player = getPlayer(SOUND_IDS[sound]);
		assert player != null;
		return player.isPlaying();
	}

	/**
	 * Looks the player up by resource id through createPlayer, the same call initSounds made for
	 * each effect.
	 */
	private SoundPlayer getPlayer(int resId) {
		return SoundManager.getInstance().createPlayer(resId);
	}

	public void stopMusic() {
		if (currentMusicPlayer != null) {
			currentMusicPlayer.stop();
		}
	}

}
