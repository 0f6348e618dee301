/*
 * Lazily created singleton that reads the slot table from a stream and serves slots by array
 * index. loadSlots stores each slot at its read position and keeps the file's own id in
 * idForIndex. It then rewrites every neighbor reference from a file id to an array index, so
 * afterwards all lookups use indices and -1 still means none. hasLoaded reports whether loadSlots
 * has run.
 */
package app;

import com.alvazo.j2me.Debug;

import java.io.DataInputStream;
import java.io.IOException;

import resources.Res;

import utils.Directions;

public class SlotManager {

	
	private static SlotManager instance;

	private int[] idForIndex;
	private Slot[] slots;
	
	private SlotManager() {
		// Requests the slot resource; slots stays null until loadSlots is given the data.
		AppResourceManager.getInstance().getResource(Res.SLOTS);
		
		
	}

	public void loadSlots(DataInputStream in) {
	
		Slot[] slots = null;
		
		try {
			// Record layout is an int count, then for each slot its id, x, y, dir and
			// Directions.NUMBER neighbor ids.
			final int count = in.readInt();
			
			slots = new Slot[count];
			idForIndex = new int[count];
			
			for (int i = 0; i < count; i++) {
				int id = in.readInt();
				final int x = in.readInt();
				final int y = in.readInt();
				final int dir = in.readInt();
				final int[] neighbors = new int[Directions.NUMBER];
				for (int j = 0; j < Directions.NUMBER; j++) {
					neighbors[j] = in.readInt();
				}
				Slot slot = new Slot(i, x, y, dir, neighbors);
				idForIndex[i] = id;
				slots[i] = slot;
			}
		} catch (IOException e) {
			Debug.trace("Error in reading slots: " + e);
			assert false;
		}
		assert slots != null;
		this.slots = slots;
		
		setIdsToIndexes();
		
	}
	
	/**
	 * Linear search. With idForIndex {10, 20, 30}, id 30 gives 2 and -1 gives -1. An unknown id
	 * also gives -1 and fails the assertion when assertions are enabled.
	 */
	private int getIndexForId(int id) {
		int index = -1;
		if (id != -1) {
			for (int i = 0; i < idForIndex.length; i++) {
				if (idForIndex[i] == id) {
					index = i;
					break;
				}
			}
		}
		if (index == -1 && id != -1) {
			assert false : "No such slot: " + id;
		}
		return index;
	}
	
	private void setIdsToIndexes() {
		for (int i = 0; i < slots.length; i++) {
			final Slot s = slots[i];
			for (int j = 0; j < s.neighbors.length; j++) {
				s.neighbors[j] = getIndexForId(s.neighbors[j]);
			}
		}
	}

	/**
	 * Converts file ids to indices element by element, for data that still uses the file's
	 * numbering.
	 */
	public int[] adjustSlots(int[] slots) {
		int n = slots.length;
		int[] res = new int[n];
		for (int i = 0; i < n; i++) {
			res[i] = getIndexForId(slots[i]);
		}
		return res;
	}
	
	public boolean hasLoaded() {
		return slots != null;
	}
	
	public static SlotManager getInstance() {
		if (instance == null) {
			instance = new SlotManager();
		}
		return instance;
	}
	
	public static void shutdown() {
		instance = null;
	}

	public int getCount() {
		return slots.length;
	}

	public Slot[] getSlots() {
		return slots;
	}

	/**
	 * id is an array index, not a file id, and -1 gives null.
	 */
	public Slot getById(int id) {
		final Slot slot;
		if (id == -1) {
			slot = null;
		}
		else {
			slot = slots[id];
			assert slot.id == id;
		}
		return slot;
	}
	
}
