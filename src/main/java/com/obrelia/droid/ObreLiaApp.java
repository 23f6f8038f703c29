/*
 * Lazily creates one analytics Tracker per TrackerName on first request and caches it in this
 * Application instance, so repeated calls with the same name return the same tracker.
 */
package com.obrelia.droid;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * Keeps one analytics tracker per TrackerName for the whole process.
 */
public class ObreLiaApp extends Application {
	private static final String TRACKING_ID = "YOUR_TRACKING_ID";

	public enum TrackerName {
		APP_TRACKER
	}

	private HashMap<TrackerName, Tracker> trackers = new HashMap<TrackerName, Tracker>();

	/**
	 * Synchronized so that two threads asking for a missing name at once cannot each create and
	 * store their own tracker.
	 */
	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!trackers.containsKey(trackerId)) {
			trackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID));
		}
		return trackers.get(trackerId);
	}
}
