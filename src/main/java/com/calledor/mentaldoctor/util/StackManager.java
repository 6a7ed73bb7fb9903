package com.calledor.mentaldoctor.util;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Keeps one instance per screen class on the back stack. The player and its play list can open
 * each other without end; each new instance that registers here finishes the older one of its
 * class. The list is shared by every StackManager, since callers make a new one each time.
 */
public class StackManager {

	private static final ArrayList<WeakReference<Activity>> stack = new ArrayList<>();

	public void addActivity(Activity activity) {
		synchronized (stack) {
			Iterator<WeakReference<Activity>> it = stack.iterator();
			while (it.hasNext()) {
				Activity old = it.next().get();
				// Entries of destroyed screens are dropped along the way.
				if (old == null || old.isFinishing()) {
					it.remove();
				} else if (old != activity && old.getClass() == activity.getClass()) {
					old.finish();
					it.remove();
				}
			}
			stack.add(new WeakReference<>(activity));
		}
	}
}
