/*
 * Schedules a one-shot or repeating event. schedule posts the timer's event on a private AppObject
 * with an absolute due time. When that event comes back, handleEvent passes it on with sendEvent,
 * then repeats or stops. suspended and resumed hold the countdown by keeping the time left in
 * nextTime.
 */
package com.alvazo.mgame.core;

public class Timer extends AppObject {

	public static final int STATE_STOPPED = 0;
	public static final int STATE_STOPPING = 1;
	public static final int STATE_SCHEDULED = 2;

	private AppObject object;
	private Event event;

	/**
	 * Holds one of the STATE_ constants; STOPPING lasts only while handleEvent dispatches the
	 * event.
	 */
	private int state;
	private long nextTime;
	private long delay;
	private boolean repeated;

	private boolean suspended;

	public Timer( ) {
		object = new AppObject( );
		event = new TimerEvent( this );
		state = STATE_STOPPED;
	}

	@Override
	public void kill( ) {
		if ( state != STATE_STOPPED )
			cancel( );
		object.kill( );
		super.kill( );
		event = null;
		object = null;
	}

	public void suspended( ) {
		if ( !suspended ) {
			suspended = true;
			// Turns nextTime into the time left, e.g. due at 5000 and suspended at 4200 leaves
			// 800.
			nextTime -= System.currentTimeMillis( );
			if ( state == STATE_SCHEDULED )
				object.unsubscribe( this );
		}
	}

	public void resumed( ) {
		if ( suspended ) {
			suspended = false;
			// Back to absolute: 800 left and resumed at 9000 gives a due time of 9800.
			nextTime += System.currentTimeMillis( );
			if ( state == STATE_SCHEDULED ) {
				object.subscribe( this );
				object.postEvent( event, nextTime );
			}
		}
	}

	public void setEvent( Event event ) {
		this.event = event;
	}

	public Event getEvent( ) {
		return event;
	}

	public void cancel( ) {
		assert state != STATE_STOPPED;
		state = STATE_STOPPED;
		if ( !suspended )
			object.unsubscribe( this );
	}

	public void schedule( long delay ) {
		schedule( delay, false );
	}

	public void schedule( long delay, boolean repeated ) {
		assert !suspended;
		assert state == STATE_STOPPED || state == STATE_STOPPING;
		// From STOPPED the delay counts from now; from STOPPING, a reschedule during dispatch, it
		// adds to the last due time so repeats keep a steady period.
		if ( state == STATE_STOPPED ) {
			nextTime = System.currentTimeMillis( ) + delay;
			object.subscribe( this );
		}
		else
			nextTime += delay;
		this.repeated = repeated;
		this.delay = delay;
		state = STATE_SCHEDULED;
		object.postEvent( event, nextTime );
	}

	public boolean handleEvent( Event event ) {
		if ( event == this.event ) {
			if ( state == STATE_SCHEDULED ) {
				state = STATE_STOPPING;
				sendEvent( event );
				// Skipped if the handler already rescheduled or cancelled this timer.
				if ( state == STATE_STOPPING ) {
					if ( repeated )
						schedule( delay, repeated );
					else
						cancel( );
				}
				return true;
			} else
				assert false;
		} else
			assert false;
		return false;
	}

	public boolean isScheduled( ) {
		return state == STATE_SCHEDULED;
	}

}
