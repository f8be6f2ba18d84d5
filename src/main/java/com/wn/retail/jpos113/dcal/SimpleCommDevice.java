package com.wn.retail.jpos113.dcal;

import com.fazecast.jSerialComm.SerialPort;
import com.wn.retail.jpos113.OSServiceConfiguration;

import jpos.JposConst;
import jpos.JposException;

/**
 * A serial port (through jSerialComm) shared by the sub-devices of a printer. The configuration entry
 * 'port' names it (e.g. /dev/ttyS0, COM3, or a pseudo-terminal); 8N1 at 9600 baud unless 'baudRate'
 * gives another rate.
 */
public class SimpleCommDevice extends SharedCommDevice {

	private static final int DEFAULT_BAUD_RATE = 9600;

	private static final int READ_TIMEOUT = 1000;

	private static final int CLOSE_PAUSE = 50;

	private final String portName;
	private final int baudRate;
	private int flowControl = SerialPort.FLOW_CONTROL_DISABLED;
	private SerialPort port;

	public SimpleCommDevice(final OSServiceConfiguration configuration) throws JposException {
		super(configuration);
		portName = configuration.getMandatoryStringValue("port");
		baudRate = configuration.getOptionalValue("baudRate", DEFAULT_BAUD_RATE);
	}

	@Override
	void openPort() throws JposException {
		final SerialPort opened;
		try {
			opened = SerialPort.getCommPort(portName);
		} catch (final RuntimeException e) {
			throw new JposException(JposConst.JPOS_E_NOHARDWARE, "no serial port " + portName, e);
		}
		opened.setComPortParameters(baudRate, 8, SerialPort.ONE_STOP_BIT, SerialPort.NO_PARITY);
		opened.setFlowControl(flowControl);
		opened.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING, READ_TIMEOUT, 0);
		if (!opened.openPort()) {
			throw new JposException(JposConst.JPOS_E_NOHARDWARE,
					"cannot open serial port " + portName + " (error " + opened.getLastErrorCode() + ")");
		}
		port = opened;
	}

	/**
	 * jSerialComm's closePort flushes the port, which on a pseudo-terminal also discards what the far
	 * end has not read yet; the pause lets it read the last write.
	 */
	@Override
	void closePort() {
		try {
			Thread.sleep(CLOSE_PAUSE);
		} catch (final InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		port.closePort();
	}

	@Override
	int readPort(final byte[] buffer) throws JposException {
		final SerialPort current = port;
		final int n = current.readBytes(buffer, buffer.length);
		if (n >= 0) {
			return n;
		}
		if (!current.isOpen()) {
			return 0; // closed by release
		}
		throw new JposException(JposConst.JPOS_E_FAILURE,
				"reading serial port " + portName + " failed (error " + current.getLastErrorCode() + ")");
	}

	/**
	 * jSerialComm has no write timeout on Linux; the write blocks until the port has taken the bytes.
	 */
	@Override
	boolean writePort(final byte[] data, final int offset, final int bytes, final int timeout) throws JposException {
		return port.writeBytes(data, bytes, offset) == bytes;
	}

	@Override
	void flushPort() {
		port.flushIOBuffers();
	}

	@Override
	public synchronized void enableFlowControl(final boolean on) throws JposException {
		flowControl = on ? SerialPort.FLOW_CONTROL_XONXOFF_IN_ENABLED | SerialPort.FLOW_CONTROL_XONXOFF_OUT_ENABLED
				: SerialPort.FLOW_CONTROL_DISABLED;
		if (isClaimed()) {
			port.setFlowControl(flowControl);
		}
	}

	@Override
	public String getDescription(final int subDevice) {
		return "serial port " + portName + " (" + baudRate + " baud, 8N1)";
	}

	@Override
	public String getPortNameCOM() {
		return portName;
	}
}
