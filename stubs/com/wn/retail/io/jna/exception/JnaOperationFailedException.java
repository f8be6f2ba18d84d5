/*
 * Stand-in for the exception of the same name in the maker's native USB library
 * (com.wn.retail.io.jna), which cannot be had here.
 */
package com.wn.retail.io.jna.exception;

/**
 * The operating system refused the operation.
 */
public class JnaOperationFailedException extends JnaException {

	private static final long serialVersionUID = 1L;

	public JnaOperationFailedException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
