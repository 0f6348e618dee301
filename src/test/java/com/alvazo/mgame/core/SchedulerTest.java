/*
 * Checks the engine's scheduler by driving App quanta by hand. Events posted on an AppObject reach
 * its subscribed listeners once they are due, a Timer posts TimerEvents once or repeatedly, and
 * suspending a timer shifts when it fires. Each test builds a fresh App after App.shutdown. Every
 * Listener writes into the shared got and times lists, so the assertions read deliveries in order
 * together with the uptime at which each arrived.
 */
package com.alvazo.mgame.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import com.lorvenor.spinzizzle.LcduiRunner;

/** The engine is instrumented, so that its clock is Robolectric's, which SystemClock.sleep moves. */
@RunWith(LcduiRunner.class)
@Config(instrumentedPackages = "com.alvazo.mgame.")
public class SchedulerTest {

	private App app;
	/**
	 * Every event any Listener is handed, in delivery order; it is cleared between phases so that
	 * each assertion sees only the latest quantum's deliveries.
	 */
	private final List<Event> got = new ArrayList<>();
	private final List<Long> times = new ArrayList<>();

	/** Records what it is handed, and when. */
	private class Listener extends AppObject {
		public boolean handleEvent(Event event) {
			// Both lists grow together, so times.get(i) is the uptime at which got.get(i) arrived.
			got.add(event);
			times.add(SystemClock.uptimeMillis());
			return true;
		}
	}

	@Before
	public void setUp() {
		// Shutting down before constructing means each test starts without any App left by an
		// earlier one.
		App.shutdown();
		app = new App(320, 480, InputModeEvent.INPUT_MODE_TOUCH);
	}

	@After
	public void tearDown() {
		App.shutdown();
	}

	/** Runs a quantum every ms for ms of game time. */
	private void runFor(long ms) {
		// Each iteration runs one quantum and then moves the clock 1 ms, so an event due at T is
		// handled in the first quantum at or after T; runFor(150) gives 150 quanta over 150 ms.
		for (long i = 0; i < ms; i++) {
			app.runQuantum();
			SystemClock.sleep(1);
		}
	}

	@Test
	public void eventsRunByTimeThenPostingOrderAndPostsFromHandlersWait() {
		final AppObject source = new AppObject();
		final Event e1 = new Event(), e2 = new Event(), e3 = new Event();
		// This listener posts e3 while handling e1, which shows that an event posted from inside a
		// handler is not run in the same quantum.
		source.subscribe(new Listener() {
			public boolean handleEvent(Event event) {
				if (event == e1) {
					source.postEvent(e3);
				}
				return super.handleEvent(event);
			}
		});
		// The idle subscriber is what receives an IdleEvent when a quantum finds nothing due.
		app.subscribeIdle(new Listener());

		// 20 due events, times 0..4 in turn: by time, then in posting order
		Event[] many = new Event[20];
		for (int i = 0; i < many.length; i++) {
			// The delays cycle 0,1,2,3,4, so the events posted for time 0 are many[0], many[5],
			// many[10] and many[15], and those for time 1 are many[1], many[6] and so on.
			source.postEvent(many[i] = new Event(), i % 5);
		}
		assertTrue(app.runQuantum());
		for (int i = 0; i < many.length; i++) {
			// Delivery index i maps to many[i%4*5 + i/4]: i=0..3 give many[0], many[5], many[10],
			// many[15], all due at 0, in posting order; i=4 gives many[1], the first one due at 1.
			assertSame(many[i % 4 * 5 + i / 4], got.get(i));
		}
		got.clear();

		SystemClock.sleep(1); // 0 stands for the last quantum's time, now before now
		source.postEvent(e2, SystemClock.uptimeMillis());
		// e1 is posted after e2 but carries an earlier time, so it is delivered first.
		source.postEvent(e1, 0);
		assertTrue(app.runQuantum());
		assertEquals(Arrays.asList(e1, e2), got); // e3, posted while e1 was handled, waits

		// An event for a listener that left is dropped, even when a new listener takes its edge.
		AppObject other = new AppObject();
		Listener gone = new Listener();
		other.subscribe(gone);
		other.postEvent(new Event());
		// The event is queued before unsubscribing, and the quantum runs after it, so the queued
		// event finds its listener gone; the new subscriber must not get it, which leaves only e3
		// at 100.
		other.unsubscribe(gone);
		other.subscribe(new Listener());
		got.clear();
		assertTrue(app.runQuantum());
		assertEquals(Arrays.asList(e3), got);

		// An event a minute away keeps the queue non-empty with nothing due, so runQuantum returns
		// false and only the idle listener is called.
		source.postEvent(new Event(), SystemClock.uptimeMillis() + 60000);
		got.clear();
		assertFalse(app.runQuantum()); // nothing due: idle
		assertEquals(1, got.size());
		assertTrue(got.get(0) instanceof IdleEvent);
	}

	@Test
	public void timerFiresOnceOrRepeatsUntilCancelled() {
		Timer timer = new Timer();
		timer.subscribe(new Listener());
		long start = SystemClock.uptimeMillis();
		timer.schedule(50);
		// 150 ms is three times the delay, long enough to show that a one-shot timer fires only
		// once, at start+50.
		runFor(150);
		assertEquals(1, got.size());
		assertSame(timer, ((TimerEvent) got.get(0)).getTimer());
		assertEquals(start + 50, (long) times.get(0));
		assertFalse(timer.isScheduled());

		got.clear();
		times.clear();
		start = SystemClock.uptimeMillis();
		// A repeating 30 ms timer fires at 30, 60 and 90 within the first 100 ms; after cancel,
		// the next 100 ms add nothing.
		timer.schedule(30, true);
		runFor(100);
		timer.cancel();
		runFor(100);
		assertEquals(Arrays.asList(start + 30, start + 60, start + 90), times);
	}

	@Test
	public void suspendedTimerWaitsOnlyTheRestOfItsDelayAfterResume() {
		Timer timer = new Timer();
		timer.subscribe(new Listener());
		long start = SystemClock.uptimeMillis();
		timer.schedule(50);
		runFor(20);
		// Suspending at start+20 keeps the 30 ms still left, not the absolute due time.
		timer.suspended();
		runFor(100);
		assertTrue(got.isEmpty());
		timer.resumed();
		runFor(100);
		assertEquals(Arrays.asList(start + 150), times); // the 30 ms left, after the 100 suspended
	}
}
