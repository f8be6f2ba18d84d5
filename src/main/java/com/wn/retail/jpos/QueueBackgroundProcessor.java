package com.wn.retail.jpos;

/**
 * Drains a {@link ManagedQueue} on one worker thread and hands each element to a
 * {@link DefaultQueueElementProcessor}.
 * <p>
 * Idle detection: an element counts as being processed from the moment it is dequeued until its
 * processing has ended. Both the dequeue with the setting of {@code processing} and the clearing of
 * {@code processing} happen under the queue's monitor, and {@link #isIdle()} reads the flag and the
 * queue under that monitor too, so there is no moment in which a job is neither queued nor marked as
 * processed. The worker never holds the monitor while the element processor runs.
 */
public class QueueBackgroundProcessor {

	/**
	 * Receives the elements and the life-cycle notices of a {@link QueueBackgroundProcessor}. All
	 * methods do nothing; subclasses override what they need. All are called on the worker thread.
	 */
	public static class DefaultQueueElementProcessor {

		public void processDequeuedElement(final Object queueElement) {
		}

		/**
		 * Called when processDequeuedElement throws; the worker goes on with the next element.
		 */
		public void handleExceptionOnProcessing(final Exception e, final Object queueElement) {
		}

		/**
		 * Called last, when the worker thread ends for any reason.
		 */
		public void onProcessingStopped() {
		}

		/**
		 * Called when the worker is interrupted while waiting for the next element; the worker then
		 * ends. {@link QueueBackgroundProcessor#stopProcessor(long)} causes this.
		 */
		public void onProcessingInterrupted(final InterruptedException e) {
		}
	}

	private final String threadName;

	private final long latencyTimeMillis;

	private final ManagedQueue queue;

	private final DefaultQueueElementProcessor processor;

	private volatile boolean stopRequested = false;

	/** Guarded by the monitor of {@link #queue}. */
	private boolean processing = false;

	private Thread worker = null;

	/**
	 * @param latencyTimeMillis the longest time the worker waits on an empty queue before it checks
	 *            again whether it is to stop
	 */
	public QueueBackgroundProcessor(final String threadName, final long latencyTimeMillis, final ManagedQueue queue,
			final DefaultQueueElementProcessor processor) {
		this.threadName = threadName;
		this.latencyTimeMillis = latencyTimeMillis;
		this.queue = queue;
		this.processor = processor;
	}

	/**
	 * Starts the worker thread (a daemon thread named after the thread name given at construction).
	 */
	public synchronized void startProcessor() {
		worker = new Thread(new Runnable() {
			@Override
			public void run() {
				processQueue();
			}
		}, threadName);
		worker.setDaemon(true);
		worker.start();
	}

	/**
	 * Asks the started worker to stop, interrupts it and waits up to joinTimeoutMillis for it to end.
	 * Elements still queued stay in the queue.
	 */
	public void stopProcessor(final long joinTimeoutMillis) {
		final Thread thread;
		synchronized (this) {
			thread = worker;
		}
		stopRequested = true;
		thread.interrupt();
		try {
			thread.join(joinTimeoutMillis);
		} catch (final InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * True iff no element is being processed and the queue is empty.
	 */
	public boolean isIdle() {
		synchronized (queue) {
			return !processing && queue.isEmpty();
		}
	}

	private void processQueue() {
		try {
			while (!stopRequested) {
				final Object element;
				synchronized (queue) {
					element = queue.dequeueNextElement(latencyTimeMillis);
					processing = element != null;
				}
				if (element == null) {
					continue;
				}
				try {
					processor.processDequeuedElement(element);
				} catch (final Exception e) {
					processor.handleExceptionOnProcessing(e, element);
				} finally {
					synchronized (queue) {
						processing = false;
					}
				}
			}
		} catch (final InterruptedException e) {
			processor.onProcessingInterrupted(e);
		} finally {
			processor.onProcessingStopped();
		}
	}
}
