/*
 * Delays the first ad display with a one-shot 4000 ms timer, then shows and hides it directly. The
 * first show() schedules the timer. Until the timer fires, show and hide only record the wanted
 * visibility in shown. handleEvent reacts to that timer by killing it, switching to the showing
 * state and calling implShow only if shown is still true. From then on show and hide call implShow
 * and implHide at once. initialize must run before getInstance.
 */
package app;

import com.alvazo.mgame.core.AppObject;
import com.alvazo.mgame.core.Event;
import com.alvazo.mgame.core.Timer;
import com.alvazo.mgame.core.TimerEvent;

public class AdManager extends AppObject
{
	private static final int STATE_JUST_INITIALIZED 	= 0;
	private static final int STATE_SCHEDULED_FIRST_SHOW = 1;	
	private static final int STATE_SHOWING 				= 2;
	
	private static final String AD_MANAGER_URL 		= "http://ads.example/game";	
	private static final int admanagerShowDelay		= 4000;
	
	private static AdManager instance = null;	
	private Timer timer = null;
	/**
	 * Wanted visibility; the asserts in show and hide expect the two calls to alternate, starting
	 * with show.
	 */
	private boolean shown = false;
	private int state = STATE_JUST_INITIALIZED;
	
	public static AdManager getInstance() {
		assert instance != null : "AdManager not initialized";
		return instance;
	}
	
	public static void initialize() {
		instance = new AdManager();
	}

	public static void shutdown() {				
		instance = null;
	}
	
	AdManager() {
	}
	
	//-------------------------------------------------------------------
	// Methods
	//-------------------------------------------------------------------
	
	public void show() {
		switch (state) {						
		case STATE_JUST_INITIALIZED:			
			timer = new Timer();
			timer.subscribe(this);
			timer.schedule(admanagerShowDelay);
			shown = true;
			state = STATE_SCHEDULED_FIRST_SHOW;
			break;
			
		case STATE_SCHEDULED_FIRST_SHOW:
			assert !shown ;						
			shown = true;
			break;
			
		case STATE_SHOWING: 
			assert !shown;
			shown = true;			
			implShow();
			break;
			
			default: assert false;			
		}
	}

	public void hide() {
		switch (state) 	 {				
		case STATE_JUST_INITIALIZED:
			assert false;
			break;
			
		case STATE_SCHEDULED_FIRST_SHOW: 
			assert shown;
			shown = false;
			break;
			
		case STATE_SHOWING: 	
			assert shown;
			shown = false;			
			implHide();			 
			break;
			
		default: assert false;
		}		
	}

	public boolean handleEvent( Event event ) {
		boolean handled;

		// Only the timer created by show is matched here; every other event is passed to the
		// parent.
		if (event instanceof TimerEvent && ((TimerEvent)event).getTimer() == timer)	{
			// Killing and dropping the timer ends the delay, and from here the state stays
			// STATE_SHOWING.
			timer.kill();
			timer = null;
			state = STATE_SHOWING;			
			if (shown) implShow();			
			handled = true;
		} else handled = super.handleEvent(event);
		
		return handled;
	}	
	
	//-------------------------------------------------------------------
	// Implementation methods
	//-------------------------------------------------------------------
	
	private void implShow() {
		
	}
	
	private void implHide() {
		
	}
}
