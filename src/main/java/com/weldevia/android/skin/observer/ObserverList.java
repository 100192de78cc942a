/*
 * Holds observers under the list's own lock and notifies them with optional data, which is null
 * when notifyObservers is used; null observers are rejected.
 */
package com.weldevia.android.skin.observer;

import java.util.ArrayList;

public class ObserverList {

	private final ArrayList<Observer> observers = new ArrayList<Observer>();

	public void notifyObservers() {
		dispatch(null);
	}

	public void removeObserver(Observer obs) {
		synchronized (this) {
			observers.remove(obs);
		}
	}

	public void addObserver(Observer obs) {
		synchronized (this) {
			if (obs == null) {
				throw new NullPointerException();
			}
			// contains uses equals, so an observer equal to one already registered is not added
			// again.
			if (!observers.contains(obs)) {
				observers.add(obs);
			}
		}
	}

	public void clearObservers() {
		synchronized (this) {
			observers.clear();
		}
	}

	public void dispatch(Object data) {
		Observer[] tempObservers;
		synchronized (this) {
			// A snapshot is taken under the lock and the calls run outside it, so callbacks can
			// add or remove observers without changing this pass.
			tempObservers = observers.toArray(new Observer[observers.size()]);
		}

		// in reverse order of registration
		for (int i = tempObservers.length - 1; i >= 0; --i) {
			tempObservers[i].onChanged(this, data);
		}
	}

	public int getObserverCount() {
		synchronized (this) {
			return observers.size();
		}
	}
}
