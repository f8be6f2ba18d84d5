/*
 * Stand-in for the maker's logger factory (com.wn.log): hands out WNLogger instances over java.util.logging.
 */
package com.wn.log;

public final class WNLoggerFactory {

	private WNLoggerFactory() {
	}

	public static WNLogger getLogger(final String name) {
		return new WNLogger(name);
	}

	/** The logger named {@code baseName + "." + name}, a child of the base in the dot hierarchy. */
	public static WNLogger getLogger(final String baseName, final String name) {
		return getLogger(baseName == null || baseName.isEmpty() ? name : baseName + "." + name);
	}
}
