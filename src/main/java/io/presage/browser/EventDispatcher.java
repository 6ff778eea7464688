/*
 * A Runnable that delivers one named event and its payload to every element of a listener set,
 * casting each one to AdZone.
 */
package io.presage.browser;

import io.presage.view.AdZone;

import java.util.Iterator;
import java.util.Set;

final class EventDispatcher implements Runnable {
	final AdController controller;

	EventDispatcher(AdController controller, Set listeners, String eventName, Object payload) {
		this.controller = controller;
		this.listeners = listeners;
		this.eventName = eventName;
		this.payload = payload;
	}

	private final Set listeners;
	private final String eventName;
	private final Object payload;

	public final void run() {
		// The loop body is empty on purpose, because the calls happen in the update clause. Any
		// element that is not an AdZone throws here.
		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext(); ((AdZone) iterator
				.next()).onEvent(this.eventName, this.payload))
			;
	}
}
