/*
 * Holds the player's persistent settings and progress as a lazily created singleton, and moves
 * them to and from DataStorage under one key. init must run before the getters mean anything. It
 * loads the stored bytes and calls reset when the record is missing, unreadable or of a version
 * other than VERSION, deleting a bad record first. saveData and loadData share a fixed field
 * order, so a field added to one must be added to the other at the same position, with VERSION
 * raised. Score setters only change memory; the values reach storage when save runs, as it does
 * from setPassedPacks and SpinitApp.stop.
 */
package app;

import com.alvazo.j2me.Debug;
import com.alvazo.mgame.media.sound.AudioSession;
import com.alvazo.mgame.storage.DataStorage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;


public class Prefs {

	/**
	 * Written as the first byte of the record. loadData parses nothing else when the stored byte
	 * differs, so raise this whenever the layout in saveData changes.
	 */
	private static final int VERSION = 4;
	private static final String NAME = "spinit_store";
	public static final String STORY_LEADERBOARD = "331243";
	/**
	 * Seven identifiers, the same count as LABIRINT_COUNT.
	 */
	public static String[] ACTION_LEADERBOARDS = {"331253",
		   												 "331263",
		   												 "331273",
		   												 "331283",
		   												 "331293",
		   												 "331303",
		   												 "331313"	};
	private static final int LABIRINT_COUNT = 7;

	private static Prefs instance;

	private boolean musicEnabled = true;
	private boolean soundEnabled = true;
	private int passedPacks;
	/**
	 * One best score per labyrinth, indexed 0 to LABIRINT_COUNT-1, and saved and loaded as
	 * LABIRINT_COUNT ints in that order.
	 */
	private int[] actionBestScores = new int[LABIRINT_COUNT];
	private int storyBestScore;
	/**
	 * Not part of the stored record, so init sets it to zero on each launch.
	 */
	private int tapJoyUsePoint;
	/**
	 * Persisted; StartupController shows its ad only while this is false.
	 */
	private boolean tapJoyPointSpent;

	private Prefs() {
		
	}

	public static Prefs getInstance () {
		if (instance == null) {
			instance = new Prefs();
		}
		return instance;
	}

	public static void shutdown() {
		instance = null;
	}

	public void init() {
		tapJoyUsePoint = 0;
		tapJoyPointSpent=false;
		// A null result means nothing is stored yet under NAME.
		byte[] d = DataStorage.getInstance().load(NAME);
		if (d != null) {
			try {
				loadData(d);
			} catch (IOException e) {
				// The unreadable record is removed so that the next launch does not parse it again
				// before save writes a new one.
				DataStorage.getInstance().delete(NAME);
//				fresh start
				reset();
			}
		}
		else {
//			fresh start
			reset();
		}
	}

	/**
	 * Only the sound, music and pack fields are reset; the scores and the tapjoy flag keep their
	 * current values.
	 */
	private void reset() {
		soundEnabled = true;
		musicEnabled = true;
		passedPacks = 0;
	}

	public boolean isMusicEnabled() {
		return musicEnabled;
	}

	public void setMusicEnabled(boolean enabled) {
		// The field is set before Sounds is called because Sounds.playMusic reads isMusicEnabled
		// and would skip playback if it still saw false.
		musicEnabled = enabled;
		if (!musicEnabled && Sounds.getInstance().isMusicPlaying()) {
			Sounds.getInstance().stopMusic();
		} else if (musicEnabled && !Sounds.getInstance().isMusicPlaying()){
			if (AudioSession.isIpodMusicPlaying()) {
				// Other audio is silenced only when something is already playing there, before the
				// game track starts.
				AudioSession.silenceOther(true);
			}
			// Does nothing unless a track was requested earlier through Sounds.playMusic.
			Sounds.getInstance().startPlayMusic();
		}
	}

	public boolean isSoundEnabled() {
		return soundEnabled;
	}

	public void setSoundEnabled(boolean enabled) {
		this.soundEnabled = enabled;
	}

	public boolean isActionModeEnabled() {
		// Action mode unlocks once at least one pack is passed.
		return passedPacks > 0;
	}
	
	public void setPassedPacks(int packs) {
		Debug.trace("set passed packs "+packs);
		passedPacks = packs;
		// Writes the whole record at once, so any best scores not yet saved are stored too.
		save();
	}
	
	public int getPassedPacks() {
		return passedPacks;
	}
	
	public void setActionBestScore(int labirint, int bestScore) {
		// With assertions enabled, a score that is not strictly higher than the stored one fails,
		// so callers must compare first.
		assert actionBestScores[labirint] < bestScore;
		actionBestScores[labirint] = bestScore;
	}
	
	public int getActionBestScore(int labirint) {
		return actionBestScores[labirint];
	}
	
	public int getStoryBestScore() {
		return storyBestScore;
	}
	
	public void setStoryBestScore(int score) {
		assert storyBestScore < score;
		storyBestScore = score;
	}
	
	public int getTapjoyUsePoint() {
		return tapJoyUsePoint;
	}
	
	public void setTapjoyUsePoint(int point) {
		tapJoyUsePoint=point;
	}
	
	public void setTapjoyPointSpent() {
		tapJoyPointSpent=true;
	}
	
	public void setFalseTapjoyPointSpent() {
		tapJoyPointSpent=false;
	}
	
	public boolean getTapjoyPointSpent() {
		return tapJoyPointSpent;
	}
	
	/**
	 * I/O errors are swallowed, and false is returned on every path.
	 */
	public boolean save() {
		try {
			final byte[] data = saveData();
			DataStorage.getInstance().save(NAME, data);
		} catch (IOException e) {
		}
		return false;
	}

	private void loadData(byte[] data) throws IOException {
		Debug.trace("load prefs");

		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		// The version is read first and decides whether the rest of the record is parsed.
		int version = in.readByte();
		if (version == VERSION) {
			soundEnabled = in.readBoolean();
			musicEnabled = in.readBoolean();
			passedPacks = in.readInt();
			tapJoyPointSpent=in.readBoolean();
			for (int i = 0; i < LABIRINT_COUNT; i++) {
				actionBestScores[i] = in.readInt();
			}
			storyBestScore = in.readInt();
		}
		in.close();
		// Every mismatch ends in an IOException, because upgradeFromVersion always throws; init
		// then deletes the record and resets.
		if (version != VERSION) {
			if (version < VERSION) {
				upgradeFromVersion(version, in);
			}
			else {
				throw new IOException("unknown version: " + version);
			}
		}
	}


	private void upgradeFromVersion(int version, DataInputStream in) throws IOException {
		throw new IOException("wrong version: " + version +"\n clean prefs");

	}

	/**
	 * Layout is the version byte, sound, music, the passedPacks int, the tapjoy flag,
	 * LABIRINT_COUNT score ints and the story int. With 7 labyrinths that is 1+1+1+4+1+28+4 = 40
	 * bytes.
	 */
	private byte[] saveData() throws IOException {
		Debug.trace("save prefs");

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(baos);
		out.writeByte(VERSION);
		out.writeBoolean(soundEnabled);
		out.writeBoolean(musicEnabled);
		out.writeInt(passedPacks);
		out.writeBoolean(tapJoyPointSpent);
		for (int i = 0; i < LABIRINT_COUNT; i++) {
			out.writeInt(actionBestScores[i]);
		}
		out.writeInt(storyBestScore);
		return baos.toByteArray();
	}



}
