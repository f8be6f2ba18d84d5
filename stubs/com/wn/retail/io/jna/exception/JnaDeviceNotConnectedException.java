/*
 * Stand-in for the exception of the same name in the maker's native USB library
 * (com.wn.retail.io.jna), which cannot be had here.
 */
package com.wn.retail.io.jna.exception;

/**
 * The device is not connected (unplugged or switched off).
 */
public class JnaDeviceNotConnectedException extends JnaException {

	private static final long serialVersionUID = 1L;

	public JnaDeviceNotConnectedException(final String message) {
		super(message);
	}
}
