/*
 * Keeps one process-wide list of activities, guarded by the class lock for add, remove and
 * finishAllActivity. finishAllActivity empties the list and finishes each activity that is not
 * already finishing.
 */
package com.quaviro.sled.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The stack of open activities: each adds itself on create and removes itself on destroy.
 */
public class ActivityManager {
	private static final List<Activity> activities = new ArrayList<Activity>();

	public static synchronized void add(Activity activity) {
		if(!activities.contains(activity))
			activities.add(activity);
	}

	public static synchronized void remove(Activity activity) {
		activities.remove(activity);
	}

	public static List<Activity> getActivities() {
		return activities;
	}

	public static void finishAllActivity() {
		List<Activity> list;
		synchronized (ActivityManager.class) {
			// The list is copied and cleared while the lock is held, and the finish calls run on
			// the copy outside it. An add or remove made meanwhile therefore cannot change the
			// list being walked.
			list = new ArrayList<Activity>(activities);
			activities.clear();
		}
		for(Activity activity : list) {
			if(!activity.isFinishing())
				activity.finish();
		}
	}
}
