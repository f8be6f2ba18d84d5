/*
 * Stand-in for the exception of the same name in the maker's native USB library
 * (com.wn.retail.io.jna), which cannot be had here.
 */
package com.wn.retail.io.jna.exception;

/**
 * The operation was not done in time.
 */
public class JnaTimeoutException extends JnaException {

	private static final long serialVersionUID = 1L;

	public JnaTimeoutException(final String message) {
		super(message);
	}
}
