package com.alvazo.mgame.core;

/**
 * A vertex of ObjectGraph. Edges run from a source to its listeners, and the heads index lists
 * kept there, LIST_NIL when empty.
 */
public class AppObject{
	
	int incomingHead = ObjectGraph.LIST_NIL;
	int outcomingHead = ObjectGraph.LIST_NIL;
	
	public void suspended() {	
	}
	
	public void resumed(){
	}

	/**
	 * Drops only this object's listeners. Sources it listens to still deliver to it unless
	 * unsubscribeFromAll is called.
	 */
	public void kill() {
		unsubscribeAll();
	}

	public boolean handleEvent(Event event) {
		// this object ignores events
		return false;
	}

	public void subscribe(AppObject listener) {
		assert listener != null;
		assert listener != this;
		// The edge is stamped with the next scheduler id, so events posted before subscribing
		// never reach the listener.
		ObjectGraph.getInstance().addEdge(this, listener, Scheduler.getInstance().getLastId());
	}

	public void unsubscribe(AppObject listener) {
		assert listener != null;
		assert listener != this;
		ObjectGraph.getInstance().removeEdge(this, listener);
	}

	/*
	 * Disconnects all incoming edges 
	 */
	public final void unsubscribeFromAll() {
		ObjectGraph.getInstance().removeAllIncoming(this);
	}	

	/*
	 * Disconnects all outcoming edges from
	 * this object  
	 */
	public final void unsubscribeAll() {
		ObjectGraph.getInstance().removeAllOutcoming(this);
	}

	public boolean isSubscribed(AppObject listener) {
		return ObjectGraph.getInstance().haveEdge(this, listener);
	}
	
	/*
	 * Post an event to all outcoming edges after 0 miliseconds
	 *  
	 * @param event
	 */
	public final void postEvent(Event event) {
		postEvent(event, 0);
	}

	/* 
	 * Post an event with a time delta to all outcoming
	 * edges 
	 * 
	 * @param event
	 * @param time
	 */
	public final void postEvent(Event event, long time) {
		ObjectGraph.getInstance().postEventToOutcoming(this, event, time);
	}

	/*
	 * Sends an event synchronously to all outcoming 
	 * edges
	 *  
	 * @param event
	 */
	public final void sendEvent(Event event) {
		// All listeners have run by the time this returns.
		ObjectGraph.getInstance().sendEventToOutcoming(this, event);
	}
}
