/*
 * Stand-in for the exception of the same name in the maker's native USB library
 * (com.wn.retail.io.jna), which cannot be had here.
 */
package com.wn.retail.io.jna.exception;

/**
 * The operation does not fit the state of the port (for example writing to a closed port).
 */
public class JnaIllegalStateException extends JnaException {

	private static final long serialVersionUID = 1L;

	public JnaIllegalStateException(final String message) {
		super(message);
	}
}
