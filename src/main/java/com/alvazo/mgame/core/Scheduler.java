package com.alvazo.mgame.core;

/**
 * Singleton priority queue of posted events. It is a one-based binary min-heap ordered by (time,
 * id), and events[0] is unused.
 */
public class Scheduler {
	// local data
	private static Scheduler instance;
	private int count;
	private ScheduledEvent[] events;

	// last id registered and actual "system" time
	private long lastId;
	private long actualTime;

	private int maxCount;
	private static final int MINIMUM_SIZE = 4;
	
	private Scheduler() {
		count = 0;
		firstAllocation();
	}
	
	static Scheduler getInstance() {
		if (instance == null)
			instance = new Scheduler();
		return instance;
	}
	
	/**
	 * Destroy the singleton and all the associated resources
	 */
	public static void shutdown() {
		instance = null;
	}
	
	private void firstAllocation() {
		lastId = 1;

		allocateHeap(MINIMUM_SIZE);
	}

	/**
	 * Reallocate the event heap
	 * @param size
	 */
	private void allocateHeap(int size) {
		assert (((size - 1) & size) == 0);
		assert size > count;
		ScheduledEvent[] oldEvents = events;

		events = new ScheduledEvent[size];
		for (int i = 1; i <= count; ++i) {
			events[i] = oldEvents[i];
		}

		maxCount = size;
	}

	/*
	 * Swap two one-based heap indexes
	 * @param index1
	 * @param index2
	 */
	private void heapExchange(int index1, int index2) {
		assert index1 >= 1 && index1 <= count;
		assert index2 >= 1 && index2 <= count;
		ScheduledEvent xchg = events[index1];
		events[index1] = events[index2];
		events[index2] = xchg;
	}

	/*
	 * Schedules an event to a connection identified by an ScheduledEvent object 
	 * @param id
	 * @param time
	 */
	private final void pushHeap(Event event, long time, int edgeId) {
		// Grows before the array fills. With maxCount 4 and count 3, it doubles to 8 first.
		if (count+1 >= maxCount) {
			allocateHeap(maxCount * 2);
		}

		// Ids are unique and always rising, and ObjectGraph stamps each new edge with the next
		// one.
		events[++count] = new ScheduledEvent(lastId++, time, event, edgeId);
		
		for (int cur = count; cur > 1;) {
			int parent = cur >>> 1;
			if (events[cur].less(events[parent])) {
				heapExchange(parent, cur);
				cur = parent;
			} else {
				break;
			}
		}
	}

	/*
	 * Removes the first event in the heap 
	 * @return the ScheduledEvent object
	 */
	private final ScheduledEvent popHeap() {
		assert count >= 1;
		ScheduledEvent result = events[1];

		if (count != 1) {
			events[1] = events[count];

			--count;

			// Halves the array when it is under a third full, never going below MINIMUM_SIZE.
			// Example: maxCount 16, count 4 -> 8.
			if (count < (maxCount/3) && maxCount > MINIMUM_SIZE)
				allocateHeap(maxCount / 2);

			// update start node
			for (int cur = 1;;) {
				int min = cur;

				if ( (cur << 1) <= count && 
						events[(cur << 1)].less(events[min]) ) {
					min = (cur << 1);
				}

				if (((cur << 1) + 1) <= count && 
						events[((cur << 1) + 1)].less(events[min]) ) {
					min = ((cur << 1) + 1);
				}

				if (min != cur) {
					heapExchange(cur, min);
					cur = min;
				} else {
					break;
				}
			}
		} else {
			events[1] = null; // remove the instance
			count = 0; // update the event count
		}

		return result;
	}

	
	/**
	 * Returns the Id of the next event to be scheduled
	 * @return last ID
	 */
	long getLastId() {
		return lastId;
	}

	/*
	 * Returns whether events were scheduled or not
	 */
	boolean schedulerQuantum() {
		actualTime = System.currentTimeMillis();

		// check if there is no event or the first event is not valid now
		if (count == 0 || events[1].time > actualTime ) {
			return false;
		}
		
		// Events posted by handlers during this quantum get ids at or above this threshold. They
		// wait for the next quantum even if already due.
		long thresholdId = lastId;
		
		while (count > 0 && (events[1].id < thresholdId) && events[1].time <= actualTime) {
				popHeap().process();
		}
		
		// Returns true even if every due event was dropped as stale.
		return true;
	}

	/*
	 * Schedules an event 
	 * @param event
	 * @param time
	 * @param edgeId
	 */
	void postEvent(Event event, long time, int edgeId) {
		assert event != null;
		// An event is never timed before the clock read by the last quantum, so 0 means due at the
		// next one.
		pushHeap(event, Math.max(actualTime, time), edgeId);
	}

}
