package com.alvazo.mgame.core;

/**
 * Singleton store of all subscriptions. Each edge is a node index shared by the parallel arrays
 * outcoming, incoming, minId, from and to. Index 0 is never an edge: outcoming[0] is the head of
 * the free-node list.
 */
public class ObjectGraph {

	/* 
	 *  Adjacent-list like, directed graph 
	 * 
	 *  THIS IS A LOW LEVEL CLASS, IT SHOULD BEHAVE ONLY WITH THE AppObject CLASS.
	 *  
	 *  Reference nomenclature:
	 *  
	 *  NODE: Any vertex or edge of the ObjectGraph
	 *  VERTEX: A node in the ObjectGraph, related to an AppObject
	 *  EDGE: A node in the ObjectGraph, related to an object connection
	 * 
	 *  This datastructure is composed of several lists, one for each node,
	 *  which are stored in array based list sets that are reallocated
	 *  as a whole when they run out of free nodes.
	 */
	
	// Null list node reference
	static final int LIST_NIL = -1;
	
	// Instance
	private static ObjectGraph instance;

	// Initial capacity of the list sets
	private int MINIMUM_SIZE = 64;

	/**
	 * minId value that marks a free node. It cannot clash with a real id because scheduler ids
	 * start at 1.
	 */
	private final static long NO_EDGE = 0;

	// Node list set management
	int[] outcoming; // outcoming set, contains edge IDS
	/**
	 * For each edge, the scheduler id that was current when the edge was created. Events with a
	 * lower id are not delivered on it.
	 */
	long[] minId;
	AppObject[] from;
	AppObject[] to;

	// incoming goes with an incoming list, without edge IDS,
	// so  all nodes are equivalent in this list set
	int[] incoming; // incoming set
	
	private ObjectGraph() {
		firstAllocation();
	}
	
	public static ObjectGraph getInstance() {
		if (instance == null)
			instance = new ObjectGraph();
		return instance;
	}
	
	public static void shutdown() {
		instance = null;
	}
	
	private void firstAllocation() {
		outcoming = allocateListSetWithFreeList(MINIMUM_SIZE);
		incoming = new int[MINIMUM_SIZE];
		minId = new long[MINIMUM_SIZE];
		from = new AppObject[MINIMUM_SIZE];
		to = new AppObject[MINIMUM_SIZE];
	}	
	
	/*
	 * Links an AppObject to another
	 * 
	 * @param app an AppObject
	 * @param appTo
	 * @param lastId ID to be associated to the edge
	 */
	void addEdge(AppObject app, AppObject appTo, long lastId) {
		assert app != null;
		assert appTo != null;
		// Duplicate edges are not allowed, so callers check isSubscribed when a repeat is
		// possible.
		assert ! haveEdge(app, appTo);

		// Pops the free-list head. The growth step below guarantees the list is never empty here.
		int node = allocateNode(outcoming);

		from[node] = app;
		to[node] = appTo;
		assert lastId > NO_EDGE;
		minId[node] = lastId;
		addToOutcoming(app, node);
		addToIncoming(appTo, node);

		// The last free node was just taken, so every array grows now and the next addEdge always
		// finds a node. Example: 64 -> 128 adds nodes 64..127.
		if (outcoming[0] == LIST_NIL) {
			int size = outcoming.length * 2;

			// use free lists here
			outcoming = reallocateListSetWithFreeList(outcoming, size);
			incoming = reallocateListSet(incoming, size);
			minId = reallocateLongs(minId, size);
			from = reallocateAppObjects(from, size);
			to = reallocateAppObjects(to, size);
		}
	}

	/*
	 * Disconnects two AppObject-s linked by an edge 
	 * 
	 * @param app
	 * @param appTo
	 */
	void removeEdge(AppObject app, AppObject appTo) {
		assert app != null;
		assert appTo != null;

		int node = app.outcomingHead;

		while ( (node != LIST_NIL) && (to[node] != appTo) ) {
			node = outcoming[node];
		}
		
		if (node == LIST_NIL) {
			// Removing an edge that does not exist only trips the assert; with assertions off
			// nothing changes.
			assert false;
		} else {
			assert from[node] == app;
			
			removeFromOutcoming(app, node);
			removeFromIncoming(appTo, node);
			
			nodeCleanup(node);		
		}
	}

	/*
	 * Disconnects a AppObject from all connected objects
	 *   
	 * @param app
	 */
	void removeAllOutcoming(AppObject app) {
		assert app != null;
		
		// Always takes the current head, since each removal rewrites outcomingHead.
		while (app.outcomingHead != LIST_NIL) {
			int node = app.outcomingHead;
			
			removeFromOutcoming(app, node);
			// Each edge also sits in the target's incoming list. Both links must be removed before
			// the node is recycled.
			removeFromIncoming(to[node], node);
			nodeCleanup(node);
		}		
	}

	/*
	 * Disconnects all the edges incoming to an AppObject
	 * 
	 * @param app
	 */
	void removeAllIncoming(AppObject app) {
		assert app != null;
		
		while (app.incomingHead != LIST_NIL) {
			int node = app.incomingHead;

			removeFromOutcoming(from[node], node);
			removeFromIncoming(app, node);
			nodeCleanup(node);
		}
	}

	/*
	 * Posts an event to all AppObjects connected via outcoming edges
	 * 
	 * @param app
	 * @param event
	 * @param time
	 */
	void postEventToOutcoming(AppObject app, Event event, long time) {
		assert app != null;
		
		int node = app.outcomingHead;		
		// One scheduled entry per edge. It carries the edge index, not the target, so delivery is
		// rechecked when the entry is processed.
		while (node != LIST_NIL) {
			Scheduler.getInstance().postEvent(event, time, node);
			node = outcoming[node];
		}		
	}
	
	/*
	 * Sends an event synchronously to all objects 
	 *   
	 * @param app
	 * @param event
	 */
	void sendEventToOutcoming(AppObject app, Event event) {
		assert app != null;
		
		// Targets are copied out first, so handlers may subscribe or unsubscribe during dispatch
		// without breaking the walk. A listener removed mid-dispatch still gets this event.
		int numberOfSubscriptors = 0;
		
		int node = app.outcomingHead;
		while (node != LIST_NIL) {
			numberOfSubscriptors += 1;			
			node = outcoming[node];
		}
		
		AppObject[] subscriptors = new AppObject[numberOfSubscriptors];
		
		int index = 0;
		node = app.outcomingHead;		
		while (node != LIST_NIL) {
			subscriptors[index++] = to[node];			
			node = outcoming[node];
		}

		for(int i = 0; i < numberOfSubscriptors; ++i)
			subscriptors[i].handleEvent(event);
	}

	/*
	 * Returns whether the given edgeID corresponds to a valid edge link
	 *  
	 * @param edgeId the edge identifier (can be a link or a free-list link)
	 * @param id event id or 0 if the event is inmediate
	 */
	boolean edgeValid(int edgeId, long id) {
		assert edgeId >= 1 && edgeId < outcoming.length; // id 0 is reserved to be a HEAD
		// Valid only for a live edge created at or before the event's id. A node freed and reused
		// by a newer subscription has a larger minId, so stale events for the old edge are
		// dropped.
		return minId[edgeId] == NO_EDGE || minId[edgeId] > id ? false : true;
	}

	/*
	 * Returns the AppObject related to the given edge
	 * 
	 * @param edgeId
	 */
	AppObject edgeDestination(int edgeId) {
		assert edgeId >= 1 && edgeId < outcoming.length; // id 0 is reserved to be a HEAD
		assert minId[edgeId] != NO_EDGE;
		return to[edgeId];
	}

	/*****************************
	 * NODE LIST SET OPERATIONS 
	 *****************************/
	
	private void removeFromIncoming(AppObject app, int node) {
		app.incomingHead = listRemove(incoming, app.incomingHead, node);
	}

	private void removeFromOutcoming(AppObject app, int node) {
		app.outcomingHead = listRemove(outcoming, app.outcomingHead, node);
	}

	private void addToIncoming(AppObject app, int node) {
		app.incomingHead = listInsert(incoming, app.incomingHead, node);
	}

	private void addToOutcoming(AppObject app, int node) {
		app.outcomingHead = listInsert(outcoming, app.outcomingHead, node);
	}

	
	/*
	 * Releases an edge node recycling it to the free list
	 * @param node
	 */
	private void nodeCleanup(int node) {
		assert minId[node] != NO_EDGE;
		// NO_EDGE marks the node free for edgeValid, and clearing from/to releases both objects.
		minId[node] = NO_EDGE;
		from[node] = to[node] = null;
		recycleNode(outcoming, node);		
	}
	
	/*
	 * Allocate a list set that contains a free list 
	 * @param size
	 * @return
	 */
	private int[] allocateListSetWithFreeList(int size) {
		// Slot 0 is the free-list head, so nodes 1..size-1 start chained in order and the last one
		// ends the list.
		assert size > 2;
		// Check power of 2
		assert ((size - 1) & size) == 0;

		int[] set = new int[size];
		set[0] = 1; // Head of free list

		int i;
		for (i = 1; i < size - 1; ++i)
			set[i] = i + 1; // update free list

		set[size - 1] = LIST_NIL;

		return set;
	}

	private int[] reallocateListSetWithFreeList(int[] from, int newSize) {
		assert from != null;
		assert newSize > from.length;
		// Check power of 2
		assert ((newSize - 1) & newSize) == 0;
		
		int[] set = new int[newSize];

		int i;
		
		// Copy contens
		for (i = 1; i < from.length; ++i) {
			set[i] = from[i];
		}

		// Build the free list and copy the head to the new set
		int headfree = from[0];
		// New indices are chained downward onto the old head, which is LIST_NIL when called from
		// addEdge. Example: 64 -> 128 gives head 127, then 127->126 ... 65->64->old head.
		for (i = from.length; i < newSize; ++i) {
			set[i] = headfree;
			headfree = i;
		}
		
		set[0] = headfree;
		
		return set;
	}

	/*
	 * Takes an unused address from the free list, not from the list set directly
	 * @param set
	 * @return
	 */
	private int allocateNode(int[] set) {	
		assert set[0] != LIST_NIL;
		int node = set[0];
		set[0] = set[set[0]];
		return node;
	}
	
	/* 
	 * Recycles an address to the free-list
	 * @param set
	 * @param node
	 */
	private void recycleNode(int[] set, int node) {
		assert set != null;
		assert node >= 1 && node < set.length;
		set[node] = set[0];
		set[0] = node;
	}

	/*
	 * Append a node before a given node or start a new list 
	 * @param set
	 * @param head The head node of an existing list
	 * @param node Node to be inserted in the list
	 * @return the head node
	 */
	private int listInsert(int[] set, int head, int node) {
		assert set != null;
		assert node >= 1 && node < set.length;
		assert head == LIST_NIL || (head >= 1 && head < set.length);
		assert node != head;
		
		// Inserts at the front in O(1), so list order is the reverse of subscription order.
		set[node] = head;
		return node;
	}

	/*
	 * Remove an address from a list
	 * @param set
	 * @param head
	 * @param node The node to be removed from the list
	 * @return if head != node, returns head, else returns head.next
	 */
	private int listRemove(int[] set, int head, int node) {
		assert set != null;
		assert node >= 1 && node < set.length;
		// The list must be non-empty and contain node. Otherwise the assert fires and LIST_NIL is
		// returned.
		assert head >= 1 && head < set.length;

		int prev = LIST_NIL;
		int current = head;

		while (current != LIST_NIL) {
			if (current == node) {

				if (prev == LIST_NIL)
					head = set[current];
				else {					
					set[prev] = set[current];
				}
				
				return head;
			}

			prev = current;
			current = set[current];
		}

		assert false;
		return LIST_NIL;
	}

	
	/*
	 * Returns if two objects (one must reference another) are connected with this object
	 * @param app
	 * @param appTo
	 * @return true if app references appTo
	 */
	boolean haveEdge(AppObject app, AppObject appTo) {

		int node = app.outcomingHead;

		while (node != LIST_NIL) {
			if (from[node] == app && to[node] == appTo)
				return true;
			node = outcoming[node];
		}

		return false;
	}

	private int[] reallocateListSet(int[] from, int newSize) {
		assert from != null && newSize > from.length;
		assert ((newSize - 1) & newSize) == 0;
		int[] set = new int[newSize];
		// Slot 0 is never an edge, so copying starts at 1.
		for (int i = 1; i < from.length; ++i)
			set[i] = from[i];
		return set;
	}	

	private long[] reallocateLongs(long[] from, int newSize) {
		assert from != null && newSize > from.length;
		assert ((newSize - 1) & newSize) == 0;
		long[] set = new long[newSize];
		for (int i = 1; i < from.length; ++i)
			set[i] = from[i];
		return set;
	}

	private AppObject[] reallocateAppObjects(AppObject[] from, int newSize) {
		assert from != null && newSize > from.length;
		assert ((newSize - 1) & newSize) == 0;
		AppObject[] set = new AppObject[newSize];
		for (int i = 1; i < from.length; ++i)
			set[i] = from[i];
		return set;
	}
}
