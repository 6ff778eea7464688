/*
 * Running it throws a RuntimeException carrying the given message, on whichever thread runs it.
 */
package io.presage.action.server;

final class CrashRunnable implements Runnable {
	final ErrorAction owner;
	final String message;

	CrashRunnable(ErrorAction owner, String message) {
		this.owner = owner;
		this.message = message;
	}

	public final void run() {
		throw new RuntimeException(message);
	}
}
