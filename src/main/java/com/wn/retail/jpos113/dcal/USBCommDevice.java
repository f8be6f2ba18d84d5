package com.wn.retail.jpos113.dcal;

import com.wn.retail.io.jna.ISimplePort;
import com.wn.retail.io.jna.JnaFactory;
import com.wn.retail.io.jna.exception.JnaDeviceNotConnectedException;
import com.wn.retail.io.jna.exception.JnaException;
import com.wn.retail.io.jna.exception.JnaIllegalStateException;
import com.wn.retail.jpos113.OSServiceConfiguration;

import jpos.JposConst;
import jpos.JposException;

/**
 * A USB printer port (through JnaFactory, as TH250CommDevice uses it) shared by the sub-devices of a
 * printer; the configuration entries 'vendorID', 'productID' and the optional 'miNo' name it. While
 * claimed, the reader opens the port again every 100 ms when it is closed (the printer went away, or a
 * write timed out); the listeners get JPOS_SUE_POWER_OFF_OFFLINE when the printer goes away and
 * JPOS_SUE_POWER_ONLINE when it is back.
 */
public class USBCommDevice extends SharedCommDevice {

	private static final int READ_TIMEOUT = 1000;

	private static final int RECONNECT_PAUSE = 100;

	private final ISimplePort port;
	private final String portName;
	private volatile boolean offline = false;

	public USBCommDevice(final OSServiceConfiguration configuration) throws JposException {
		super(configuration);
		final int vendorId = configuration.getMandatoryIntValue("vendorID");
		final int productId = configuration.getMandatoryIntValue("productID");
		final int mi = configuration.getOptionalValue("miNo", -1);
		port = JnaFactory.getUsbPrintDevice(vendorId, productId, mi);
		portName = String.format("USB %04X:%04X", vendorId, productId) + (mi < 0 ? "" : " MI " + mi);
	}

	@Override
	void openPort() throws JposException {
		try {
			port.open();
		} catch (final JnaDeviceNotConnectedException e) {
			throw new JposException(JposConst.JPOS_E_OFFLINE, "cannot open " + portName + ": " + e.getMessage());
		} catch (final JnaException e) {
			throw new JposException(JposConst.JPOS_E_FAILURE, "cannot open " + portName + ": " + e.getMessage());
		}
		offline = false;
	}

	@Override
	void closePort() {
		try {
			port.close();
		} catch (final JnaException e) {
			// the port is given up anyway
		}
	}

	@Override
	int readPort(final byte[] buffer) throws JposException {
		if ((offline || port.getState() == ISimplePort.State.CLOSED) && !reopen()) {
			try {
				Thread.sleep(RECONNECT_PAUSE);
			} catch (final InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			return 0;
		}
		try {
			return port.read(buffer, READ_TIMEOUT);
		} catch (final JnaDeviceNotConnectedException e) {
			offline = true;
			fireStatusUpdateOccurred(JposConst.JPOS_SUE_POWER_OFF_OFFLINE);
			return 0;
		} catch (final JnaIllegalStateException e) {
			return 0; // closed by release, or by a write that timed out
		} catch (final JnaException e) {
			throw new JposException(JposConst.JPOS_E_FAILURE, "reading " + portName + " failed: " + e.getMessage());
		}
	}

	/**
	 * Opens the port again unless it has been released meanwhile.
	 */
	private boolean reopen() {
		synchronized (this) {
			if (!isClaimed()) {
				return false;
			}
			try {
				port.close();
				port.open();
			} catch (final JnaException e) {
				return false;
			}
		}
		if (offline) {
			offline = false;
			fireStatusUpdateOccurred(JposConst.JPOS_SUE_POWER_ONLINE);
		}
		return true;
	}

	@Override
	boolean writePort(final byte[] data, final int offset, final int bytes, final int timeout) throws JposException {
		final byte[] slice;
		if (offset == 0 && bytes == data.length) {
			slice = data;
		} else {
			slice = new byte[bytes];
			System.arraycopy(data, offset, slice, 0, bytes);
		}
		try {
			port.write(slice, timeout);
			return true;
		} catch (final JnaDeviceNotConnectedException e) {
			throw new JposException(JposConst.JPOS_E_OFFLINE, "writing " + portName + " failed: " + e.getMessage());
		} catch (final JnaException e) {
			throw new JposException(JposConst.JPOS_E_FAILURE, "writing " + portName + " failed: " + e.getMessage());
		}
	}

	/**
	 * The USB port keeps no buffer to discard.
	 */
	@Override
	void flushPort() {
	}

	/**
	 * USB has its own flow control.
	 */
	@Override
	public void enableFlowControl(final boolean on) {
	}

	@Override
	public String getDescription(final int subDevice) {
		return "USB printer port " + portName;
	}

	@Override
	public String getPortNameCOM() {
		return portName;
	}
}
