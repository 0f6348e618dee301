package com.alvazo.mgame.core;

public class ScheduledEvent {

	// time in clock milliseconds and id
	int edgeId;
	long id; // order id
	long time; // launch time
	Event event; // event to be launched

	ScheduledEvent(long id, long time, Event event, int edgeId) {
		this.edgeId = edgeId;
		this.id = id;
		this.time = time;
		this.event = event;
	}

	/*
	 * Compares two ScheduledEvent-s
	 * 
	 * @param other
	 * @return true if this event must be processed before other
	 */
	boolean less(ScheduledEvent other) {
		// Earlier time goes first. Equal times run in posting order, since ids only grow.
		return time == other.time ? id < other.id : time < other.time;
	}

	/*
	 * Sends the event to the connection destination if the connection
	 * ID is valid
	 */
	void process() {
		ObjectGraph g = ObjectGraph.getInstance();
		// The edge may have been removed or reused since posting; in that case the event is
		// dropped silently.
		if (g.edgeValid(edgeId, id)) {
			g.edgeDestination(edgeId).handleEvent(event);
		}
	}
}
