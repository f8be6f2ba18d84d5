/*
 * Every forwarding method has the same shape: a fixed name in me, debugCall with the arguments,
 * the delegated call, and then debugReturn, or debugReturnValue wrapped around the delegated
 * result for getters. A JposException is caught before any other Throwable and goes to a different
 * handleException overload, so the service's own error code reaches the caller as it was, while
 * anything else becomes JPOS_E_FAILURE. The wrapper keeps no device state of its own. The only
 * fields are the service and the logger, both fixed at construction.
 */
package com.wn.retail.jpos113;

import com.wn.log.WNLogger;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.EventCallbacks;

/**
 * A logging decorator for a device service: every member of {@link IBaseService} is forwarded to the
 * wrapped service, framed by a debug entry for the call and one for the return. Arguments, results
 * and JposExceptions pass through unchanged; any other Throwable leaves as a JposException
 * JPOS_E_FAILURE that carries it. Subclasses add the members of their device category in the same
 * shape.
 */
public abstract class ALoggedBaseService<T extends IBaseService> implements IBaseService {

	/**
	 * Typed as T so that subclasses can call their category's own members through device() without
	 * a cast.
	 */
	private final T device;

	/**
	 * Serves the call and return entries as well as both failure paths: debug level for a
	 * JposException and error level for any other Throwable.
	 */
	private final WNLogger logger;

	protected ALoggedBaseService(final T device, final WNLogger logger) {
		this.device = device;
		this.logger = logger;
	}

	protected final WNLogger logger() {
		return logger;
	}

	protected final T device() {
		return device;
	}

	/**
	 * Logs the failure and returns the same exception, so the caller sees what the bare service
	 * throws.
	 */
	protected JposException handleException(final String methodName, final JposException e) {
		// Returning the exception instead of throwing it lets callers write throw
		// handleException(...), so the compiler sees that the catch block ends there.
		logger.debug(methodName + " failed: " + e.getMessage(), e);
		return e;
	}

	/**
	 * Logs the unexpected failure and returns a JposException JPOS_E_FAILURE that carries it.
	 */
	protected JposException handleException(final String methodName, final Throwable t) {
		// Logged at error level because such a Throwable lies outside the JposException codes that
		// the wrapped service reports itself.
		logger.error(methodName + " failed unexpectedly: " + t, t);
		// A RuntimeException is passed on as the origin unchanged. An Error, such as a
		// StackOverflowError, is not an Exception, so it is first wrapped in a new Exception that
		// keeps its message. The resulting message reads, for example, "claim: unexpected
		// java.lang.NullPointerException".
		return new JposException(JposConst.JPOS_E_FAILURE, methodName + ": unexpected " + t,
				(t instanceof Exception) ? (Exception) t : new Exception(t.getMessage(), t));
	}

	@Override
	public void open(final String logicalName, final EventCallbacks cb) throws JposException {
		// The call entry, the return entry and any failure message all use this one string, so
		// renaming the method means changing it here too.
		final String me = "open";
		logger().debugCall(me, logicalName, cb);
		try {
			device().open(logicalName, cb);
			// debugReturn sits inside the try. If logging the return throws, the Throwable catch
			// turns that into JPOS_E_FAILURE even though the device call has already completed.
			logger().debugReturn(me);
		} catch (JposException je) {
			// This catch must come before the Throwable catch, because Java rejects a narrower
			// catch after a wider one. Merging the two would send the service's own codes through
			// the wrapping overload.
			throw handleException(me, je);
		} catch (Throwable t) {
			// The overload is chosen by static type. Since t is a Throwable, even a JposException
			// passed from here would be wrapped, so only the catch above keeps it unchanged.
			throw handleException(me, t);
		}
	}

	@Override
	public void close() throws JposException {
		final String me = "close";
		logger().debugCall(me);
		try {
			device().close();
			logger().debugReturn(me);
		} catch (JposException je) {
			throw handleException(me, je);
		} catch (Throwable t) {
			throw handleException(me, t);
		}
	}

	@Override
	public void claim(final int timeout) throws JposException {
		final String me = "claim";
		// The timeout is logged and forwarded as given, with no range check here, so JPOS_FOREVER
		// (-1) or any other value reaches the service unchanged.
		logger().debugCall(me, timeout);
		try {
			device().claim(timeout);
			logger().debugReturn(me);
		} catch (JposException je) {
			throw handleException(me, je);
		} catch (Throwable t) {
			throw handleException(me, t);
		}
	}

	@Override
	public void release() throws JposException {
		final String me = "release";
		logger().debugCall(me);
		try {
			device().release();
			logger().debugReturn(me);
		} catch (JposException je) {
			throw handleException(me, je);
		} catch (Throwable t) {
			throw handleException(me, t);
		}
	}

	@Override
	public void checkHealth(final int level) throws JposException {
		final String me = "checkHealth";
		logger().debugCall(me, level);
		try {
			device().checkHealth(level);
			logger().debugReturn(me);
		} catch (JposException je) {
			throw handleException(me, je);
		} catch (Throwable t) {
			throw handleException(me, t);
		}
	}

	@Override
	public void directIO(final int command, final int[] data, final Object object) throws JposException {
		final String me = "directIO";
		// data and object are logged before the service runs. The return entry carries only the
		// name, so anything directIO writes back into them does not appear in the log.
		logger().debugCall(me, command, data, object);
		try {
			device().directIO(command, data, object);
			logger().debugReturn(me);
		} catch (JposException je) {
			throw handleException(me, je);
		} catch (Throwable t) {
			throw handleException(me, t);
		}
	}

	@Override
	public String getCheckHealthText() throws JposException {
		final String me = "getCheckHealthText";
		logger().debugCall(me);
		try {
			// The method returns whatever debugReturnValue returns, so the value the caller sees
			// passes through the logger.
			return logger().debugReturnValue(me, device().getCheckHealthText());
		} catch (JposException je) {
			throw handleException(me, je);
		} catch (Throwable t) {
			throw handleException(me, t);
		}
	}

	@Override
	public boolean getClaimed() throws JposException {
		final String me = "getClaimed";
		logger().debugCall(me);
		try {
			return logger().debugReturnValue(me, device().getClaimed());
		} catch (JposException je) {
			throw handleException(me, je);
		} catch (Throwable t) {
			throw handleException(me, t);
		}
	}

	@Override
	public boolean getDeviceEnabled() throws JposException {
		final String me = "getDeviceEnabled";
		logger().debugCall(me);
		try {
			return logger().debugReturnValue(me, device().getDeviceEnabled());
		} catch (JposException je) {
			throw handleException(me, je);
		} catch (Throwable t) {
			throw handleException(me, t);
		}
	}

	@Override
	public void setDeviceEnabled(final boolean deviceEnabled) throws JposException {
		final String me = "setDeviceEnabled";
		logger().debugCall(me, deviceEnabled);
		try {
			// When the service throws, no return entry is written, and the failure entry from
			// handleException follows the call entry instead.
			device().setDeviceEnabled(deviceEnabled);
			logger().debugReturn(me);
		} catch (JposException je) {
			throw handleException(me, je);
		} catch (Throwable t) {
			throw handleException(me, t);
		}
	}

	@Override
	public String getDeviceServiceDescription() throws JposException {
		final String me = "getDeviceServiceDescription";
		logger().debugCall(me);
		try {
			return logger().debugReturnValue(me, device().getDeviceServiceDescription());
		} catch (JposException je) {
			throw handleException(me, je);
		} catch (Throwable t) {
			throw handleException(me, t);
		}
	}

	@Override
	public int getDeviceServiceVersion() throws JposException {
		final String me = "getDeviceServiceVersion";
		logger().debugCall(me);
		try {
			return logger().debugReturnValue(me, device().getDeviceServiceVersion());
		} catch (JposException je) {
			throw handleException(me, je);
		} catch (Throwable t) {
			throw handleException(me, t);
		}
	}

	@Override
	public boolean getFreezeEvents() throws JposException {
		final String me = "getFreezeEvents";
		logger().debugCall(me);
		try {
			return logger().debugReturnValue(me, device().getFreezeEvents());
		} catch (JposException je) {
			throw handleException(me, je);
		} catch (Throwable t) {
			throw handleException(me, t);
		}
	}

	@Override
	public void setFreezeEvents(final boolean freezeEvents) throws JposException {
		final String me = "setFreezeEvents";
		logger().debugCall(me, freezeEvents);
		try {
			device().setFreezeEvents(freezeEvents);
			logger().debugReturn(me);
		} catch (JposException je) {
			throw handleException(me, je);
		} catch (Throwable t) {
			throw handleException(me, t);
		}
	}

	@Override
	public String getPhysicalDeviceDescription() throws JposException {
		final String me = "getPhysicalDeviceDescription";
		logger().debugCall(me);
		try {
			return logger().debugReturnValue(me, device().getPhysicalDeviceDescription());
		} catch (JposException je) {
			throw handleException(me, je);
		} catch (Throwable t) {
			throw handleException(me, t);
		}
	}

	@Override
	public String getPhysicalDeviceName() throws JposException {
		final String me = "getPhysicalDeviceName";
		logger().debugCall(me);
		try {
			return logger().debugReturnValue(me, device().getPhysicalDeviceName());
		} catch (JposException je) {
			throw handleException(me, je);
		} catch (Throwable t) {
			throw handleException(me, t);
		}
	}

	@Override
	public int getState() throws JposException {
		final String me = "getState";
		logger().debugCall(me);
		try {
			return logger().debugReturnValue(me, device().getState());
		} catch (JposException je) {
			throw handleException(me, je);
		} catch (Throwable t) {
			throw handleException(me, t);
		}
	}

	@Override
	public void deleteInstance() throws JposException {
		final String me = "deleteInstance";
		logger().debugCall(me);
		try {
			// deleteInstance comes from JposServiceInstance and is wrapped the same way, so an
			// unexpected Throwable from it also reaches the caller as JPOS_E_FAILURE.
			device().deleteInstance();
			logger().debugReturn(me);
		} catch (JposException je) {
			throw handleException(me, je);
		} catch (Throwable t) {
			throw handleException(me, t);
		}
	}

	@Override
	public int getCapPowerReporting() throws JposException {
		final String me = "getCapPowerReporting";
		logger().debugCall(me);
		try {
			return logger().debugReturnValue(me, device().getCapPowerReporting());
		} catch (JposException je) {
			throw handleException(me, je);
		} catch (Throwable t) {
			throw handleException(me, t);
		}
	}

	@Override
	public int getPowerNotify() throws JposException {
		final String me = "getPowerNotify";
		logger().debugCall(me);
		try {
			return logger().debugReturnValue(me, device().getPowerNotify());
		} catch (JposException je) {
			throw handleException(me, je);
		} catch (Throwable t) {
			throw handleException(me, t);
		}
	}

	@Override
	public void setPowerNotify(final int powerNotify) throws JposException {
		final String me = "setPowerNotify";
		logger().debugCall(me, powerNotify);
		try {
			device().setPowerNotify(powerNotify);
			logger().debugReturn(me);
		} catch (JposException je) {
			throw handleException(me, je);
		} catch (Throwable t) {
			throw handleException(me, t);
		}
	}

	@Override
	public int getPowerState() throws JposException {
		final String me = "getPowerState";
		logger().debugCall(me);
		try {
			return logger().debugReturnValue(me, device().getPowerState());
		} catch (JposException je) {
			throw handleException(me, je);
		} catch (Throwable t) {
			throw handleException(me, t);
		}
	}

	@Override
	public boolean getCapStatisticsReporting() throws JposException {
		final String me = "getCapStatisticsReporting";
		logger().debugCall(me);
		try {
			return logger().debugReturnValue(me, device().getCapStatisticsReporting());
		} catch (JposException je) {
			throw handleException(me, je);
		} catch (Throwable t) {
			throw handleException(me, t);
		}
	}

	@Override
	public boolean getCapUpdateStatistics() throws JposException {
		final String me = "getCapUpdateStatistics";
		logger().debugCall(me);
		try {
			return logger().debugReturnValue(me, device().getCapUpdateStatistics());
		} catch (JposException je) {
			throw handleException(me, je);
		} catch (Throwable t) {
			throw handleException(me, t);
		}
	}

	@Override
	public void resetStatistics(final String statisticsBuffer) throws JposException {
		final String me = "resetStatistics";
		logger().debugCall(me, statisticsBuffer);
		try {
			device().resetStatistics(statisticsBuffer);
			logger().debugReturn(me);
		} catch (JposException je) {
			throw handleException(me, je);
		} catch (Throwable t) {
			throw handleException(me, t);
		}
	}

	@Override
	public void retrieveStatistics(final String[] statisticsBuffer) throws JposException {
		final String me = "retrieveStatistics";
		// The array is logged at call time, before the service writes its result into it, so the
		// log shows the buffer as the caller passed it.
		logger().debugCall(me, statisticsBuffer);
		try {
			device().retrieveStatistics(statisticsBuffer);
			logger().debugReturn(me);
		} catch (JposException je) {
			throw handleException(me, je);
		} catch (Throwable t) {
			throw handleException(me, t);
		}
	}

	@Override
	public void updateStatistics(final String statisticsBuffer) throws JposException {
		final String me = "updateStatistics";
		logger().debugCall(me, statisticsBuffer);
		try {
			device().updateStatistics(statisticsBuffer);
			logger().debugReturn(me);
		} catch (JposException je) {
			throw handleException(me, je);
		} catch (Throwable t) {
			throw handleException(me, t);
		}
	}

	@Override
	public boolean getCapCompareFirmwareVersion() throws JposException {
		final String me = "getCapCompareFirmwareVersion";
		logger().debugCall(me);
		try {
			return logger().debugReturnValue(me, device().getCapCompareFirmwareVersion());
		} catch (JposException je) {
			throw handleException(me, je);
		} catch (Throwable t) {
			throw handleException(me, t);
		}
	}

	@Override
	public boolean getCapUpdateFirmware() throws JposException {
		final String me = "getCapUpdateFirmware";
		logger().debugCall(me);
		try {
			return logger().debugReturnValue(me, device().getCapUpdateFirmware());
		} catch (JposException je) {
			throw handleException(me, je);
		} catch (Throwable t) {
			throw handleException(me, t);
		}
	}

	@Override
	public void compareFirmwareVersion(final String firmwareFileName, final int[] result) throws JposException {
		final String me = "compareFirmwareVersion";
		// result, too, is logged before the service fills it, so the comparison outcome does not
		// appear in the return entry.
		logger().debugCall(me, firmwareFileName, result);
		try {
			device().compareFirmwareVersion(firmwareFileName, result);
			logger().debugReturn(me);
		} catch (JposException je) {
			throw handleException(me, je);
		} catch (Throwable t) {
			throw handleException(me, t);
		}
	}

	@Override
	public void updateFirmware(final String firmwareFileName) throws JposException {
		final String me = "updateFirmware";
		logger().debugCall(me, firmwareFileName);
		try {
			// Only the file name is logged. The outcome of the update shows up solely as a normal
			// return entry or as a failure entry.
			device().updateFirmware(firmwareFileName);
			logger().debugReturn(me);
		} catch (JposException je) {
			throw handleException(me, je);
		} catch (Throwable t) {
			throw handleException(me, t);
		}
	}
}
