package com.wn.retail.jpos113.dcal;

import com.wn.retail.jpos113.OSServiceConfiguration;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import jpos.JposConst;
import jpos.JposException;

/**
 * One OS port shared by the sub-devices of one printer (the printer and, on the TH180, its cash
 * drawer). The first sub-device creates it with createInstance, which registers it under the
 * sub-device's port key; the others find it with portExists and call addRef. Opening, claiming and
 * enabling are counted: the last close unregisters the port, the first claim opens the OS port and
 * starts a reader thread, the last release stops the reader and closes the OS port. The reader hands
 * each port read, as read, to every registered listener, but only while at least one sub-device is
 * enabled; input read while none is enabled is dropped.
 * <p>
 * Subclasses, created by their simple name, provide the port itself: SimpleCommDevice (serial) and
 * USBCommDevice.
 */
public abstract class SharedCommDevice {

	private static final Map<String, SharedCommDevice> PORTS = new HashMap<String, SharedCommDevice>();

	private static final int JOIN_TIMEOUT = 1000;

	/**
	 * Selected sub-device, bits 0x03 (1 = printer); kept by the sub-devices, under the monitor of this
	 * object.
	 */
	int sharedFlag = 0;

	private final OSServiceConfiguration configuration;
	private String key;

	private int openRef = 1;
	private int claimRef = 0;
	private volatile int enableRef = 0;
	private Reader reader;

	private final List<DCALEventListener> listeners = new CopyOnWriteArrayList<DCALEventListener>();

	protected SharedCommDevice(final OSServiceConfiguration configuration) {
		this.configuration = configuration;
	}

	/**
	 * The open port registered under usesName, or null.
	 */
	public static SharedCommDevice portExists(final String usesName) {
		synchronized (PORTS) {
			return PORTS.get(usesName);
		}
	}

	/**
	 * Creates the port class className of this package for regEntries and registers it under the
	 * key its sub-devices look it up with: "service.&lt;uses&gt;", else "WN.Ports.&lt;port&gt;", else
	 * the key name of regEntries. If a port is registered there already, that one gets a reference
	 * more.
	 *
	 * @param flags "shared" and "asyncRead" of the callers; every port is shareable and reads on a
	 *        reader thread, so they change nothing
	 * @throws JposException JPOS_E_NOSERVICE for an unknown class; the port constructor's own
	 *         JposException as it is
	 */
	public static SharedCommDevice createInstance(final String className, final String flags,
			final OSServiceConfiguration regEntries) throws JposException {
		final String key = keyOf(regEntries);
		synchronized (PORTS) {
			SharedCommDevice port = PORTS.get(key);
			if (port != null) {
				port.addRef();
				return port;
			}
			port = instantiate(className, regEntries);
			port.key = key;
			PORTS.put(key, port);
			return port;
		}
	}

	private static String keyOf(final OSServiceConfiguration regEntries) {
		final String uses = regEntries.getValue("uses");
		if (uses != null) {
			return "service." + uses;
		}
		final String port = regEntries.getValue("port");
		if (port != null) {
			return "WN.Ports." + port;
		}
		return regEntries.getKeyName();
	}

	private static SharedCommDevice instantiate(final String className, final OSServiceConfiguration regEntries)
			throws JposException {
		final String fullName = SharedCommDevice.class.getPackage().getName() + "." + className;
		try {
			return Class.forName(fullName).asSubclass(SharedCommDevice.class)
					.getConstructor(OSServiceConfiguration.class).newInstance(regEntries);
		} catch (final InvocationTargetException e) {
			if (e.getCause() instanceof JposException) {
				throw (JposException) e.getCause();
			}
			throw new JposException(JposConst.JPOS_E_NOSERVICE,
					"cannot create port " + className + " for " + regEntries.getKeyName() + ": " + e.getCause(), e);
		} catch (final ReflectiveOperationException | ClassCastException e) {
			throw new JposException(JposConst.JPOS_E_NOSERVICE, "no port class " + className + " for " + regEntries.getKeyName(), e);
		}
	}

	/**
	 * One more sub-device uses this port.
	 */
	public synchronized void addRef() {
		openRef++;
	}

	/**
	 * One sub-device less uses this port; the last one unregisters it.
	 */
	public void close() throws JposException {
		synchronized (PORTS) {
			synchronized (this) {
				if (openRef == 0) {
					throw new JposException(JposConst.JPOS_E_CLOSED, "port " + getPortNameCOM() + " is closed");
				}
				openRef--;
				if (openRef > 0) {
					return;
				}
			}
			PORTS.remove(key);
		}
	}

	/**
	 * One more sub-device claims this port; the first claim opens the OS port and starts the reader.
	 *
	 * @param timeout the JavaPOS claim timeout; the port is opened at once or not at all
	 */
	public synchronized void claim(final int timeout) throws JposException {
		if (claimRef == 0) {
			openPort();
			reader = new Reader();
			reader.start();
		}
		claimRef++;
	}

	/**
	 * One sub-device less claims this port; the last release stops the reader and closes the OS port.
	 */
	public void release() throws JposException {
		final Reader stopped;
		synchronized (this) {
			if (claimRef == 0) {
				throw new JposException(JposConst.JPOS_E_NOTCLAIMED, "port " + getPortNameCOM() + " is not claimed");
			}
			claimRef--;
			if (claimRef > 0) {
				return;
			}
			stopped = reader;
			reader = null;
			stopped.finish = true;
			closePort(); // ends the reader's pending read
		}
		// Joined outside the monitor: a listener called by the reader may write to this port.
		if (stopped != Thread.currentThread()) {
			try {
				stopped.join(JOIN_TIMEOUT);
			} catch (final InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * The number of claims; 1 tells a sub-device that it is the last claimer.
	 */
	public synchronized int getClaimRef() {
		return claimRef;
	}

	synchronized boolean isClaimed() {
		return claimRef > 0;
	}

	/**
	 * One more sub-device is enabled; input reaches the listeners while any is.
	 */
	public synchronized void enable() throws JposException {
		enableRef++;
	}

	public synchronized void disable() throws JposException {
		if (enableRef > 0) {
			enableRef--;
		}
	}

	/**
	 * Writes data[offset..offset+bytes) to the claimed port.
	 *
	 * @return false if not all bytes were written
	 */
	public synchronized boolean write(final byte[] data, final int offset, final int bytes, final int timeout)
			throws JposException {
		if (claimRef == 0) {
			throw new JposException(JposConst.JPOS_E_NOTCLAIMED, "port " + getPortNameCOM() + " is not claimed");
		}
		return bytes == 0 || writePort(data, offset, bytes, timeout);
	}

	/**
	 * Discards what the port holds in its buffers.
	 */
	public synchronized void flush(final int timeout) throws JposException {
		if (claimRef > 0) {
			flushPort();
		}
	}

	/**
	 * Switches Xon/Xoff flow control on or off.
	 */
	public abstract void enableFlowControl(boolean on) throws JposException;

	/**
	 * No ioControl command is known to the ports.
	 */
	public void ioControl(final String commandName, final Object param) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "ioControl '" + commandName + "' is not supported by port " + getPortNameCOM());
	}

	public abstract String getDescription(int subDevice);

	/**
	 * The name of the port; stable and not null.
	 */
	public abstract String getPortNameCOM();

	/**
	 * Standard on every port: the USB port reports when the printer goes away and comes back, and on any port
	 * the proxy reports the printer online, or off/offline while its status says offline.
	 */
	public int getCapPowerReporting() {
		return JposConst.JPOS_PR_STANDARD;
	}

	/**
	 * The configuration the port was created with.
	 */
	public OSServiceConfiguration getOSServiceConfiguration() {
		return configuration;
	}

	/**
	 * Registers a sub-device, which must be a SimpleCommDeviceInterface with a listener index.
	 */
	public void addEventListener(final DCALEventListener l) throws JposException {
		final int index = (l instanceof SimpleCommDeviceInterface) ? ((SimpleCommDeviceInterface) l).getSubDeviceListenerIndex() : -1;
		if (index < 0) {
			throw new JposException(JposConst.JPOS_E_NOSERVICE,
					"port " + getPortNameCOM() + ": listener " + l + " is no sub-device (index " + index + ")");
		}
		if (!listeners.contains(l)) {
			listeners.add(l);
		}
	}

	public void removeEventListener(final DCALEventListener l) {
		listeners.remove(l);
	}

	/**
	 * Opens the OS port; called under the monitor.
	 */
	abstract void openPort() throws JposException;

	/**
	 * Closes the OS port and so ends a pending readPort; called under the monitor.
	 */
	abstract void closePort();

	/**
	 * Waits at most about a second for input; called on the reader thread.
	 *
	 * @return the number of bytes stored at buffer[0..], 0 if none came or the port was closed
	 * @throws JposException a read error, reported to the listeners; the reader then stops
	 */
	abstract int readPort(byte[] buffer) throws JposException;

	/**
	 * Writes data[offset..offset+bytes); called under the monitor.
	 */
	abstract boolean writePort(byte[] data, int offset, int bytes, int timeout) throws JposException;

	/**
	 * Discards the port buffers; called under the monitor.
	 */
	abstract void flushPort() throws JposException;

	void fireStatusUpdateOccurred(final int status) {
		for (final DCALEventListener l : listeners) {
			l.statusUpdateOccurred(status);
		}
	}

	/**
	 * Reads the claimed port until the last release.
	 */
	private final class Reader extends Thread {

		volatile boolean finish = false;

		Reader() {
			super("SharedCommDevice reader " + getPortNameCOM());
			setDaemon(true);
		}

		@Override
		public void run() {
			final byte[] buffer = new byte[1024];
			while (!finish) {
				final int n;
				try {
					n = readPort(buffer);
				} catch (final JposException e) {
					if (!finish) {
						for (final DCALEventListener l : listeners) {
							l.errorOccurred(e.getErrorCode(), e.getErrorCodeExtended(), e.getMessage());
						}
					}
					return;
				}
				if (n > 0 && !finish && enableRef > 0) {
					final byte[] data = Arrays.copyOf(buffer, n);
					for (final DCALEventListener l : listeners) {
						l.inputAvailable(data, n);
					}
				}
			}
		}
	}
}
