/*
 * Stand-in for the exception of the same name in the maker's native USB library
 * (com.wn.retail.io.jna), which cannot be had here.
 */
package com.wn.retail.io.jna.exception;

/**
 * Base of the failures of a port of the native USB library.
 */
public class JnaException extends Exception {

	private static final long serialVersionUID = 1L;

	public JnaException(final String message) {
		super(message);
	}

	public JnaException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
