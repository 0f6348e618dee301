/*
 * A Runnable that starts network-provider location tracking for an activity. It is also its own
 * LocationListener, so onLocationChanged overwrites the same field that getLocation reads. The
 * activity is held weakly: run does nothing once the activity is gone, and updateActivity lets the
 * tracker follow a new one. stopUpdating unregisters the listener, after which getLocation keeps
 * returning the last fix.
 */
package com.zenretec.ads.implementation.location;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * Follows the device's network location for the requests' "lat" and "lon". run() takes the last
 * known fix and asks for updates on the main looper; it does not wait for a fix. Without the
 * location permission or the network provider, getLocation stays null.
 */
public class LocationUpdateRunnable implements Runnable, LocationListener {
	/**
	 * Weak, so the tracker does not keep a finished activity alive.
	 */
	private WeakReference<Activity> activityReference;
	private LocationManager locationManager;
	/**
	 * The last known fix at run time, then each update. It is null until one arrives.
	 */
	private Location location;

	/**
	 * These are hints to the provider: an update about every 60000 ms, and only after a move of at
	 * least 100 m.
	 */
	private final long kPALocationMinTimeMillis = 60000;
	private final float kPALocationMinDistanceMeters = 100.0f;

	public LocationUpdateRunnable(Activity activity) {
		updateActivity(activity);
	}

	public void updateActivity(Activity activity) {
		activityReference = new WeakReference<Activity>(activity);
	}

	public void run() {
		Activity activity = activityReference.get();
		if (activity == null) {
			return;
		}
		// Kept in the field so that stopUpdating can unregister this listener later.
		locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager == null) {
			return;
		}
		try {
			// getLastKnownLocation may return null, and location then stays null until an update
			// arrives.
			location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			// Passing the main looper makes callbacks arrive on the UI thread, whatever thread run
			// executes on.
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, kPALocationMinTimeMillis,
					kPALocationMinDistanceMeters, this, Looper.getMainLooper());
		} catch (SecurityException e) {
			// If getLastKnownLocation throws, the request for updates is skipped too, and location
			// stays as it was.
			Log.d("PA", "No permission for location");
		} catch (IllegalArgumentException e) {
			// requestLocationUpdates raises this when the device has no network provider.
			Log.d("PA", "No network location provider");
		}
	}

	/**
	 * @return the latest fix, or null
	 */
	public Location getLocation() {
		return location;
	}

	public void stopUpdating() {
		if (locationManager != null) {
			// Clearing locationManager makes a second stopUpdating a no-op. Only run can resume
			// tracking.
			locationManager.removeUpdates(this);
			locationManager = null;
		}
	}

	public void onLocationChanged(Location location) {
		this.location = location;
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onProviderDisabled(String provider) {
	}
}
