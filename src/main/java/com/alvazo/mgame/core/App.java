/*
 * Central singleton that turns platform callbacks (pointer, key, accelerometer, lifecycle, input
 * mode) into events for subscribed AppObjects, and hands platform services to an AppImpl. Each
 * event kind has its own source AppObject, and its subscribers are that source's outgoing edges in
 * the ObjectGraph. Input events are queued through the Scheduler with postEvent and reach
 * listeners on a later runQuantum. Lifecycle, idle and input-mode events go out synchronously with
 * sendEvent. setImpl must be called before any method that delegates to appImpl.
 */
package com.alvazo.mgame.core;

import javax.microedition.lcdui.Graphics;

public class App extends AppObject {

	public static final int DISPLAY_ORIENTATION_PORTRAIT = 0;
	public static final int DISPLAY_ORIENTATION_LANDSCAPE = 1;
	
	private AppImpl appImpl;

	/**
	 * Set by the constructor and cleared by shutdown; the constructor asserts it is null, so a
	 * second App needs a shutdown first.
	 */
	private static App instance;
	private int width;
	private int height;
	/**
	 * One plain AppObject per event kind, so a listener receives only the kinds it subscribed to.
	 */
	private AppObject pointerSource;
	private AppObject keySource;
	private AppObject idleSource;
	private AppObject terminationSource;
	private AppObject stoppedSource;
	private AppObject inputModeSource;
	private AppObject suspendResumeSource;
	private AppObject accelerateSource;
	private int inputMode;
	
	/**
	 * inputMode is what getInputMode returns until inputModeChanged replaces it.
	 */
	public App(int width, int height, int inputMode) {
		assert instance == null;
		
		instance = this;
		this.width = width;
		this.height = height;
		this.inputMode = inputMode;
		
		pointerSource = new AppObject();
		keySource = new AppObject();
		idleSource = new AppObject();
		terminationSource = new AppObject();
		stoppedSource = new AppObject();
		inputModeSource = new AppObject();
		suspendResumeSource = new AppObject();
		accelerateSource = new AppObject();
	}
	
	public void start() {
		// TODO override me
	}
	
	public static App getInstance() {
		return instance;
	}

	/**
	 * Drops the ObjectGraph and Scheduler singletons, so every subscription and queued event is
	 * discarded; their next getInstance builds fresh ones.
	 */
	public static void shutdown() {
		ObjectGraph.shutdown();
		Scheduler.shutdown();
		instance = null;
	}

	/**
	 * getProperty, key events, stop, setOrientation and the URL, popup, purchase and ad calls all
	 * dereference appImpl, which stays null until this runs.
	 */
	public void setImpl(AppImpl obj) {
		appImpl = obj;
	}

	public String getProperty(final String name) {
		assert name != null;
		return appImpl.getProperty(name);
	}
	
	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
	
	/**
	 * Only stores the new size and sends no event, so code reads it through getWidth and
	 * getHeight.
	 */
	public void sizeChanged(int width, int height) {
		this.width = width;
		this.height = height;
	}

	// EVENTS //

	public void subscribePointer(AppObject listener) {
		pointerSource.subscribe(listener);
	}

	public void unsubscribePointer(AppObject listener) {
		pointerSource.unsubscribe(listener);
	}

	public void subscribeKey(AppObject listener) {
		keySource.subscribe(listener);
	}
	
	public void unsubscribeKey(AppObject listener) {
		keySource.unsubscribe(listener);
	}

	public void subscribeIdle(AppObject listener) {
		idleSource.subscribe(listener);
	}
	
	public void unsubscribeIdle(AppObject listener) {
		idleSource.unsubscribe(listener);
	}

	public void subscribeTermination(AppObject listener) {
		terminationSource.subscribe(listener);
	}

	public void unsubscribeTermination(AppObject listener) {
		terminationSource.unsubscribe(listener);
	}
	
	public void subscribeInputMode(AppObject listener) {
		inputModeSource.subscribe(listener);
	}
	
	public void unsubscribeInputMode(AppObject listener) {
		inputModeSource.unsubscribe(listener);
	}
	
	/**
	 * Checks first because ObjectGraph.addEdge asserts there is no duplicate edge; a second call
	 * here does nothing, while a repeated subscribePointer call trips that assertion.
	 */
	public void subscribeSuspendResume(AppObject listener) {
		if (!suspendResumeSource.isSubscribed(listener)) {
			suspendResumeSource.subscribe(listener);
		}
	}
	
	public void unsubscribeSuspendResume(AppObject listener) {
		suspendResumeSource.unsubscribe(listener);
	}

	public void subscribeStopped(AppObject listener) {
		if (!stoppedSource.isSubscribed(listener)) {
			stoppedSource.subscribe(listener);
		}
	}

	public void unsubscribeStopped(AppObject listener) {
		stoppedSource.unsubscribe(listener);
	}
	
	public void subscribeAccelerate(AppObject listener) {
		accelerateSource.subscribe(listener);
	}
	
	public void unsubscribeAccelerate(AppObject listener) {
		accelerateSource.unsubscribe(listener);
	}
	
	/**
	 * App's own outgoing edges are not used for delivery; with assertions disabled this call
	 * simply does nothing.
	 */
	public void subscribe(AppObject listener) {
		assert false: "Use subscribe*/unsubscribe* specialized methods instead";
	}
	
	public void unsubscribe(AppObject listener) {
		assert false: "Use subscribe*/unsubscribe* specialized methods instead";
	}
	
	/**
	 * Returns true when the scheduler processed at least one due event. Otherwise it sends an
	 * IdleEvent synchronously and returns false. For example, if the earliest queued event is 20
	 * ms ahead, idle listeners run now and the result is false.
	 */
	public boolean runQuantum() {
		boolean result;
		
		if (Scheduler.getInstance().schedulerQuantum()) {
			// There were events processed
			result = true;
		}
		else {
			// No event was due, so we are "idle"
			idleSource.sendEvent(new IdleEvent());
			result = false;
		}
		
		return result;
	}

	// INPUT (Pointer, Key, Accelerometer) //

	private void notifyOnPointerEvent(int x, int y, int fingerId, int eventType) {
		// Delay 0 queues one scheduled event per current subscriber; handlers run in a later
		// runQuantum, not inside this callback.
		pointerSource.postEvent(new PointerEvent(x, y, eventType, fingerId));
	}

	public void pointerPressed(int x, int y, int fingerId) {
		notifyOnPointerEvent(x, y, fingerId, PointerEvent.PRESSED);
	}

	public void pointerReleased(int x, int y, int fingerId) {
		notifyOnPointerEvent(x, y, fingerId, PointerEvent.RELEASED);
	}

	public void pointerDragged(int x, int y, int fingerId) {
		notifyOnPointerEvent(x, y, fingerId, PointerEvent.DRAGGED);
	}
	
	private void notifyOnKeyEvent(int keyCode, int type) {
		// The key action is looked up through appImpl when the event is built and stored beside
		// the raw key code.
		keySource.postEvent(new KeyEvent(keyCode, type, appImpl.getKeyAction(keyCode)));
	}
	
	public void keyPressed(int keyCode) {
		notifyOnKeyEvent(keyCode, KeyEvent.PRESSED);
	}

	public void keyReleased(int keyCode) {
		notifyOnKeyEvent(keyCode, KeyEvent.RELEASED);
	}
	
	public void keyRepeated(int keyCode) {
		notifyOnKeyEvent(keyCode, KeyEvent.REPEATED);
	}

	private void notifyOnAccelerate(double x, double y, double z) {
		accelerateSource.postEvent(new AccelerateEvent(x, y, z));
	}
	
	public void accelerated(double x, double y, double z) {
		notifyOnAccelerate(x, y, z);
	}
	
	// APPLICATION LIFE CYCLE //

	public void applicationExits() {
		// sendEvent runs every termination listener before this method returns.
		terminationSource.sendEvent(new AppTerminationEvent());
	}
	
	public void suspended() {
		suspendResumeSource.sendEvent(new SuspendResumeEvent(true));
	}

	public void resumed() {
		suspendResumeSource.sendEvent(new SuspendResumeEvent(false));
	}
	
	public void stopped() {
		stoppedSource.sendEvent(new AppStoppedEvent());
	}
	
	public void stop() {
		appImpl.stop();
	}
	
	public boolean setOrientation(int orientation) {
		assert orientation == DISPLAY_ORIENTATION_LANDSCAPE || orientation == DISPLAY_ORIENTATION_PORTRAIT;
		// Returns whatever the implementation reports for the request.
		return appImpl.setOrientation(orientation);  
	}
	
	public void inputModeChanged(int newInputMode) {
		// Stored before sending, so listeners that call getInputMode see the new mode.
		inputMode = newInputMode;
		inputModeSource.sendEvent(new InputModeEvent(newInputMode));
	}
	
	public int getInputMode() {
		return inputMode;
	}
	
	/**
	 * Draws nothing unless a subclass overrides it.
	 */
	public void draw(Graphics g) {
		
	}
	
	// COMERCIAL INFORMATION //
	
	public void openUrl(String url) {
		appImpl.openUrl(url);
	}
	
	public void openPopup() {
		appImpl.openPopup();
	}
	
	public void flurryOpenCatalog() {
		appImpl.flurryOpenCatalog();
	}
	
	// PAYMENTS

	public void showGooglePurchaseDialog() {
		appImpl.showGooglePurchaseDialog();
	}
	
	// ADS

	public void showAd() {
		appImpl.showAd();
	}
	
	public void hideAd() {
		appImpl.hideAd();
	}

}
