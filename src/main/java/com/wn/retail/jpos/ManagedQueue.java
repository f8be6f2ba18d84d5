package com.wn.retail.jpos;

import java.util.LinkedList;

/**
 * A thread-safe FIFO queue of elements. Every member synchronizes on the queue object itself;
 * {@link QueueBackgroundProcessor} relies on that monitor to mark an element as being processed in
 * the same step that dequeues it.
 */
public final class ManagedQueue {

	private final LinkedList<Object> elements = new LinkedList<Object>();

	private ManagedQueue() {
	}

	public static ManagedQueue createInstance() {
		return new ManagedQueue();
	}

	/**
	 * Appends the element at the tail and wakes a thread waiting in {@link #dequeueNextElement(long)}.
	 */
	public synchronized void appendElement(final Object element) {
		elements.addLast(element);
		notifyAll();
	}

	/**
	 * Removes and returns the head element, or returns null at once when the queue is empty.
	 */
	public synchronized Object dequeueNextElement() {
		return elements.pollFirst();
	}

	/**
	 * Removes and returns the head element. When the queue is empty this waits once, up to
	 * timeoutMillis, for an element to be appended and returns null if there is still none.
	 */
	public synchronized Object dequeueNextElement(final long timeoutMillis) throws InterruptedException {
		if (elements.isEmpty()) {
			wait(timeoutMillis);
		}
		return elements.pollFirst();
	}

	public synchronized boolean isEmpty() {
		return elements.isEmpty();
	}

	public synchronized int countElements() {
		return elements.size();
	}

	public synchronized void clear() {
		elements.clear();
	}
}
