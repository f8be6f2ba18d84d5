/*
 * Stand-in for the maker's logging API (com.wn.log), which cannot be had here.
 * It writes through java.util.logging: trace = FINER, debug = FINE, info = INFO, warn = WARNING, error = SEVERE.
 * Messages with arguments are formatted with String.format, and only when the level is enabled.
 */
package com.wn.log;

import java.util.Arrays;
import java.util.IllegalFormatException;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public final class WNLogger {

	private final Logger jul;

	WNLogger(final String name) {
		jul = Logger.getLogger(name);
	}

	public String getName() {
		return jul.getName();
	}

	public boolean isTraceEnabled() {
		return jul.isLoggable(Level.FINER);
	}

	public boolean isDebugEnabled() {
		return jul.isLoggable(Level.FINE);
	}

	public void trace(final String format, final Object... args) {
		log(Level.FINER, format, null, args);
	}

	public void debug(final String format, final Object... args) {
		log(Level.FINE, format, null, args);
	}

	public void debug(final String message, final Throwable t) {
		log(Level.FINE, message, t);
	}

	public void info(final String format, final Object... args) {
		log(Level.INFO, format, null, args);
	}

	public void warn(final String format, final Object... args) {
		log(Level.WARNING, format, null, args);
	}

	public void warn(final String message, final Throwable t) {
		log(Level.WARNING, message, t);
	}

	public void error(final String format, final Object... args) {
		log(Level.SEVERE, format, null, args);
	}

	public void error(final String message, final Throwable t) {
		log(Level.SEVERE, message, t);
	}

	public void debugCall(final String method, final Object... args) {
		if (isDebugEnabled()) {
			final String list = Arrays.deepToString(args);
			log(Level.FINE, "-> " + method + "(" + list.substring(1, list.length() - 1) + ")", null);
		}
	}

	public void debugReturn(final String method) {
		log(Level.FINE, "<- " + method + "()", null);
	}

	public int debugReturnValue(final String method, final int value) {
		debugReturnValue(method, (Object) value);
		return value;
	}

	public boolean debugReturnValue(final String method, final boolean value) {
		debugReturnValue(method, (Object) value);
		return value;
	}

	public <T> T debugReturnValue(final String method, final T value) {
		if (isDebugEnabled()) {
			final String text = Arrays.deepToString(new Object[] { value });
			log(Level.FINE, "<- " + method + "() = " + text.substring(1, text.length() - 1), null);
		}
		return value;
	}

	private void log(final Level level, final String format, final Throwable t, final Object... args) {
		if (!jul.isLoggable(level)) {
			return;
		}
		String message = format;
		if (args != null && args.length > 0) {
			try {
				message = String.format(format, args);
			} catch (IllegalFormatException e) {
				message = format + " " + Arrays.deepToString(args);
			}
		}
		final LogRecord record = new LogRecord(level, message);
		record.setLoggerName(jul.getName());
		record.setSourceClassName(jul.getName());
		record.setThrown(t);
		jul.log(record);
	}
}
