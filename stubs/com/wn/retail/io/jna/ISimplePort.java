/*
 * Stand-in for the port interface of the maker's native USB library (com.wn.retail.io.jna), which
 * cannot be had here. Only the members that TH250CommDevice and WNVKP80IIICommDevice use.
 */
package com.wn.retail.io.jna;

import com.wn.retail.io.jna.exception.JnaDeviceNotConnectedException;
import com.wn.retail.io.jna.exception.JnaIllegalStateException;
import com.wn.retail.io.jna.exception.JnaOperationFailedException;
import com.wn.retail.io.jna.exception.JnaTimeoutException;

/**
 * A port to one USB device. Reading and writing may run at the same time on different threads.
 */
public interface ISimplePort {

	enum State {
		CLOSED, OPEN
	}

	State getState();

	/**
	 * Opens the port; an absent device gives JnaDeviceNotConnectedException.
	 */
	void open() throws JnaIllegalStateException, JnaOperationFailedException, JnaDeviceNotConnectedException;

	/**
	 * Closes the port; a read waiting on another thread returns 0. Closing a closed port does nothing.
	 */
	void close() throws JnaOperationFailedException;

	/**
	 * Waits at most timeout ms for input and stores what arrived at buffer[0..n).
	 *
	 * @return n, 0 when nothing arrived in time or the port was closed meanwhile
	 */
	int read(byte[] buffer, int timeout)
			throws JnaDeviceNotConnectedException, JnaIllegalStateException, JnaOperationFailedException;

	/**
	 * Writes all of data. JnaTimeoutException when the device takes no bytes for timeout ms; the port
	 * is then closed.
	 */
	void write(byte[] data, int timeout)
			throws JnaDeviceNotConnectedException, JnaIllegalStateException, JnaOperationFailedException, JnaTimeoutException;
}
