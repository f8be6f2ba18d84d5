package com.wn.retail.jpos;

/**
 * Registers that a state change happened, so that one thread can wait a bounded time for another
 * thread to report it. A change signalled before the wait starts is not lost: the next wait returns
 * at once and consumes it.
 */
public final class StateChangeRegister {

	private boolean changed = false;

	public synchronized void signal() {
		changed = true;
		notifyAll();
	}

	/**
	 * Waits until a change is registered or timeoutMillis have passed. Returns true, and consumes the
	 * registration, when a change was registered. An interrupt ends the wait with false and leaves
	 * the thread's interrupt flag set.
	 */
	public synchronized boolean awaitNotMoreThan(final long timeoutMillis) {
		final long deadline = System.currentTimeMillis() + timeoutMillis;
		long remaining = timeoutMillis;
		while (!changed && remaining > 0) {
			try {
				wait(remaining);
			} catch (final InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
			remaining = deadline - System.currentTimeMillis();
		}
		final boolean result = changed;
		changed = false;
		return result;
	}
}
