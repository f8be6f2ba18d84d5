/*
 * Stand-in for the USB printer port of the maker's native USB library (com.wn.retail.io.jna), which
 * cannot be had here: the printer's device node (Linux usblp, e.g. /dev/usb/lp0, or the
 * pseudo-terminal of a printer stand-in) opened as a file.
 */
package com.wn.retail.io.jna;

import com.wn.retail.io.jna.exception.JnaDeviceNotConnectedException;
import com.wn.retail.io.jna.exception.JnaIllegalStateException;
import com.wn.retail.io.jna.exception.JnaOperationFailedException;
import com.wn.retail.io.jna.exception.JnaTimeoutException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.FileChannel;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Each opening starts a reader thread that reads the node through a FileChannel and keeps the input for
 * read(), which waits for it with a timeout. Closing the file ends the reader's blocking read (a
 * FileChannel is interruptible) and wakes a waiting read(). Writes go through a second FileChannel on
 * the same file descriptor, so they do not wait for the pending read; a write that hangs longer than
 * its timeout is ended by closing the port.
 */
final class DeviceNodePort implements ISimplePort {

	private static final int CHUNK = 4096;

	private static final Timer WATCHDOG = new Timer("DeviceNodePort write watchdog", true);

	private final String node;
	private final String name;

	private final Object lock = new Object();
	private final Object writeLock = new Object();

	// guarded by lock; file is null while the port is closed
	private RandomAccessFile file;
	private FileChannel output;
	private final byte[] input = new byte[CHUNK];
	private int inputLength;
	private IOException readFailure;

	DeviceNodePort(final String node, final String name) {
		this.node = node;
		this.name = name;
	}

	@Override
	public State getState() {
		synchronized (lock) {
			return (file == null) ? State.CLOSED : State.OPEN;
		}
	}

	@Override
	public void open() throws JnaIllegalStateException, JnaOperationFailedException, JnaDeviceNotConnectedException {
		synchronized (lock) {
			if (file != null) {
				throw new JnaIllegalStateException(name + " is already open");
			}
			if (!new File(node).exists()) { // "rw" would create a plain file
				throw new JnaDeviceNotConnectedException(name + " is not connected (no " + node + ")");
			}
			final RandomAccessFile opened;
			final FileChannel in;
			try {
				opened = new RandomAccessFile(node, "rw");
				in = new FileInputStream(opened.getFD()).getChannel();
				output = new FileOutputStream(opened.getFD()).getChannel();
			} catch (final IOException e) {
				throw new JnaOperationFailedException("cannot open " + node + ": " + e.getMessage(), e);
			}
			file = opened;
			inputLength = 0;
			readFailure = null;
			final Thread reader = new Thread(new Runnable() {
				@Override
				public void run() {
					readLoop(opened, in);
				}
			}, "DeviceNodePort reader " + node);
			reader.setDaemon(true);
			reader.start();
		}
	}

	@Override
	public void close() throws JnaOperationFailedException {
		final RandomAccessFile closing;
		synchronized (lock) {
			closing = file;
			if (!detach(closing)) {
				return;
			}
		}
		try {
			closing.close();
		} catch (final IOException e) {
			throw new JnaOperationFailedException("cannot close " + node + ": " + e.getMessage(), e);
		}
	}

	/**
	 * Marks the port closed if opened is its current file; caller holds lock.
	 */
	private boolean detach(final RandomAccessFile opened) {
		if (opened == null || file != opened) {
			return false;
		}
		file = null;
		output = null;
		inputLength = 0;
		readFailure = null;
		lock.notifyAll();
		return true;
	}

	@Override
	public int read(final byte[] buffer, final int timeout)
			throws JnaDeviceNotConnectedException, JnaIllegalStateException, JnaOperationFailedException {
		synchronized (lock) {
			final RandomAccessFile opened = file;
			if (opened == null) {
				throw new JnaIllegalStateException(name + " is not open");
			}
			final long end = System.currentTimeMillis() + timeout;
			while (inputLength == 0 && readFailure == null && file == opened) {
				final long left = end - System.currentTimeMillis();
				if (left <= 0) {
					return 0;
				}
				try {
					lock.wait(left);
				} catch (final InterruptedException e) {
					Thread.currentThread().interrupt();
					return 0;
				}
			}
			if (file != opened) {
				return 0; // closed meanwhile
			}
			if (inputLength == 0) {
				if (!new File(node).exists()) {
					throw new JnaDeviceNotConnectedException(name + " is not connected (" + readFailure.getMessage() + ")");
				}
				throw new JnaOperationFailedException("reading " + node + " failed: " + readFailure.getMessage(), readFailure);
			}
			final int n = Math.min(buffer.length, inputLength);
			System.arraycopy(input, 0, buffer, 0, n);
			System.arraycopy(input, n, input, 0, inputLength - n);
			inputLength -= n;
			lock.notifyAll();
			return n;
		}
	}

	/**
	 * Runs on the reader thread of one opening until the file is closed or a read fails.
	 */
	private void readLoop(final RandomAccessFile opened, final FileChannel in) {
		final ByteBuffer chunk = ByteBuffer.allocate(CHUNK);
		try {
			while (true) {
				chunk.clear();
				if (in.read(chunk) <= 0) {
					// a terminal left at VMIN 0 answers at once without data
					Thread.sleep(10);
					continue;
				}
				synchronized (lock) {
					while (file == opened && inputLength + chunk.position() > input.length) {
						lock.wait();
					}
					if (file != opened) {
						return;
					}
					System.arraycopy(chunk.array(), 0, input, inputLength, chunk.position());
					inputLength += chunk.position();
					lock.notifyAll();
				}
			}
		} catch (final ClosedChannelException e) {
			// closed by close() or by the write watchdog
		} catch (final IOException e) {
			synchronized (lock) {
				if (file == opened) {
					readFailure = e;
					lock.notifyAll();
				}
			}
		} catch (final InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public void write(final byte[] data, final int timeout)
			throws JnaDeviceNotConnectedException, JnaIllegalStateException, JnaOperationFailedException, JnaTimeoutException {
		final RandomAccessFile opened;
		final FileChannel out;
		synchronized (lock) {
			opened = file;
			out = output;
		}
		if (opened == null) {
			if (!new File(node).exists()) {
				throw new JnaDeviceNotConnectedException(name + " is not connected (no " + node + ")");
			}
			throw new JnaIllegalStateException(name + " is not open");
		}
		synchronized (writeLock) {
			final ByteBuffer rest = ByteBuffer.wrap(data);
			while (rest.position() < data.length) {
				rest.limit(Math.min(rest.position() + CHUNK, data.length));
				final Watchdog watchdog = new Watchdog(opened);
				if (timeout > 0) {
					WATCHDOG.schedule(watchdog, timeout);
				}
				try {
					out.write(rest);
				} catch (final ClosedChannelException e) {
					if (watchdog.fired) {
						throw new JnaTimeoutException(name + " took no data for " + timeout + " ms; the port is closed");
					}
					throw new JnaIllegalStateException(name + " was closed during the write");
				} catch (final IOException e) {
					if (!new File(node).exists()) {
						throw new JnaDeviceNotConnectedException(name + " is not connected (" + e.getMessage() + ")");
					}
					throw new JnaOperationFailedException("writing " + node + " failed: " + e.getMessage(), e);
				} finally {
					watchdog.cancel();
				}
				if (watchdog.fired) { // the close ended the write after some bytes
					throw new JnaTimeoutException(name + " took no data for " + timeout + " ms; the port is closed");
				}
			}
		}
	}

	/**
	 * Closes the port when a write chunk is not done in time; closing ends the blocking write.
	 */
	private final class Watchdog extends TimerTask {

		private final RandomAccessFile target;
		volatile boolean fired;

		Watchdog(final RandomAccessFile target) {
			this.target = target;
		}

		@Override
		public void run() {
			fired = true;
			synchronized (lock) {
				if (!detach(target)) {
					return;
				}
			}
			try {
				target.close();
			} catch (final IOException e) {
				// the port is marked closed anyway
			}
		}
	}
}
