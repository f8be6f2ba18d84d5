package com.wn.retail.jpos113;

import com.wn.log.WNLogger;
import com.wn.retail.jpos.DirectIOCommandDescriptor;
import com.wn.retail.jpos113.service.jmx.IServiceAttributeValuePopulator;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.JposEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.EventCallbacks;

/**
 * The members every device service shares: the open, claim and enable state machine, power
 * reporting, checkHealth, directIO, statistics and firmware, and the event queue. The device
 * category supplies its behaviour through {@link ICommon}, {@link IOutputDevice},
 * {@link IInputDevice}, {@link IFirmware} and {@link IStatistics}.
 * <p>
 * Events are queued by any thread and delivered in order by one delivery thread per open. No
 * event is delivered while FreezeEvents is true, and the queue lock is never held while hooks or
 * listeners run.
 */
public abstract class WNCommonDevice implements IBaseService {

	/** The JposEntry property naming the device adapter class. */
	public static final String DEVICE_ADAPTER_CLASS_PROPERTY = "deviceAdapterClass";

	/** directIO command that lists the supported directIO commands. */
	public static final int DIRECTIO_LIST_COMMANDS = 999;

	/** UnifiedPOS 1.13; a version of 1.14 or higher makes the JavaPOS control cast to POSPrinterService114. */
	private static final int DEVICE_SERVICE_VERSION = 1013000;

	/** The device category's behaviour during open, claim, enable and event delivery. */
	public interface ICommon {
		void open(String logicalName, OSServiceConfiguration deviceConfiguration) throws JposException;
		void close() throws JposException;
		void claim(int timeout) throws JposException;
		void release() throws JposException;
		void setDeviceEnabledTrue(boolean powerNotifyEnabled) throws JposException;
		void setDeviceEnabledFalse() throws JposException;
		int getCapPowerReporting();
		String getPhysicalDeviceDescription() throws JposException;
		String getPhysicalDeviceName() throws JposException;
		String checkHealthInternal() throws JposException;
		String checkHealthExternal() throws JposException;
		String checkHealthInteractive() throws JposException;
		List<DirectIOCommandDescriptor> directIO999();
		void directIO(int command, int[] data, Object obj) throws JposException;
		void preEventDelivery(DirectIOEvent e, Object additionalData);
		void postEventDelivery(DirectIOEvent e, Object additionalData);
		void preEventDelivery(StatusUpdateEvent e, Object additionalData);
		void postEventDelivery(StatusUpdateEvent e, Object additionalData);
		void preEventDelivery(ErrorEvent e, Object additionalData);
		void postEventDelivery(ErrorEvent e, Object additionalData);
	}

	/** Output members of the device category. */
	public interface IOutputDevice {
		int getOutputID();
		boolean isBusy();
		void clearOutput() throws JposException;
		void preEventDelivery(OutputCompleteEvent e, Object additionalData);
		void postEventDelivery(OutputCompleteEvent e, Object additionalData);
	}

	/** Input members of the device category; POSPrinter has none. */
	public interface IInputDevice {
	}

	/** Firmware members (UnifiedPOS 1.9). */
	public interface IFirmware {
		boolean getCapCompareFirmwareVersion() throws JposException;
		boolean getCapUpdateFirmware() throws JposException;
		void compareFirmwareVersion(String firmwareFileName, int[] result) throws JposException;
		void updateFirmware(String firmwareFileName) throws JposException;
	}

	/** Statistics members (UnifiedPOS 1.8). */
	public interface IStatistics {
		boolean getCapStatisticsReporting() throws JposException;
		boolean getCapUpdateStatistics() throws JposException;
		void resetStatistics(String statisticsBuffer) throws JposException;
		void retrieveStatistics(String[] statisticsBuffer) throws JposException;
		void updateStatistics(String statisticsBuffer) throws JposException;
	}

	public static class NonFunctionalInputDevice implements IInputDevice {
	}

	/** No firmware support: both capabilities are false and the methods fail with JPOS_E_ILLEGAL. */
	public static class NonFunctionalFirmwareDevice implements IFirmware {
		public boolean getCapCompareFirmwareVersion() {
			return false;
		}

		public boolean getCapUpdateFirmware() {
			return false;
		}

		public void compareFirmwareVersion(final String firmwareFileName, final int[] result) throws JposException {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "compareFirmwareVersion is not supported");
		}

		public void updateFirmware(final String firmwareFileName) throws JposException {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "updateFirmware is not supported");
		}
	}

	/** No statistics support: both capabilities are false and the methods fail with JPOS_E_ILLEGAL. */
	public static class NonFunctionalStatisticsDevice implements IStatistics {
		public boolean getCapStatisticsReporting() {
			return false;
		}

		public boolean getCapUpdateStatistics() {
			return false;
		}

		public void resetStatistics(final String statisticsBuffer) throws JposException {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "resetStatistics is not supported");
		}

		public void retrieveStatistics(final String[] statisticsBuffer) throws JposException {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "retrieveStatistics is not supported");
		}

		public void updateStatistics(final String statisticsBuffer) throws JposException {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "updateStatistics is not supported");
		}
	}

	public static final class Util {

		private Util() {
		}

		/** The values in the given order, separated by commas without blanks; "" for none or null. */
		public static String createCommaSeparatedList(final int[] values) {
			final StringBuilder list = new StringBuilder();
			if (values != null) {
				for (final int value : values) {
					if (list.length() > 0) {
						list.append(',');
					}
					list.append(value);
				}
			}
			return list.toString();
		}

		/**
		 * Creates the class named by the entry's deviceAdapterClass property through its no-argument
		 * constructor. A missing name, an unknown class or one that does not implement
		 * adapterInterface fails with JPOS_E_NOSERVICE.
		 */
		public static <T> T instantiateDeviceAdapter(final Class<T> adapterInterface, final JposEntry jposEntry) throws JposException {
			final Object value = jposEntry.getPropertyValue(DEVICE_ADAPTER_CLASS_PROPERTY);
			final String className = value == null ? "" : value.toString().trim();
			if (className.isEmpty()) {
				throw new JposException(JposConst.JPOS_E_NOSERVICE, "property '" + DEVICE_ADAPTER_CLASS_PROPERTY + "' is missing in the JposEntry of '" + jposEntry.getLogicalName() + "'");
			}
			try {
				final Class<?> adapterClass = Class.forName(className);
				if (!adapterInterface.isAssignableFrom(adapterClass)) {
					throw new JposException(JposConst.JPOS_E_NOSERVICE, "class " + className + " does not implement " + adapterInterface.getName());
				}
				return adapterInterface.cast(adapterClass.getDeclaredConstructor().newInstance());
			} catch (final ReflectiveOperationException e) {
				throw new JposException(JposConst.JPOS_E_NOSERVICE, "device adapter class " + className + " cannot be instantiated", e);
			}
		}
	}

	/** An event waiting for delivery, with the callbacks of the open it was queued in. */
	private static final class QueuedEvent {
		private final JposEvent event;
		private final Object additionalData;
		private final EventCallbacks callbacks;
		/** ErrorEvents only: the ErrorResponse is final. Guarded by eventQueue. */
		private boolean answered = false;

		private QueuedEvent(final JposEvent event, final Object additionalData, final EventCallbacks callbacks) {
			this.event = event;
			this.additionalData = additionalData;
			this.callbacks = callbacks;
		}
	}

	private final WNLogger logger;

	/** The lock of the event queue and of every field marked as guarded by it. */
	private final LinkedList<QueuedEvent> eventQueue = new LinkedList<QueuedEvent>();

	/** ErrorEvents queued or being delivered; guarded by eventQueue. */
	private int pendingErrorEvents = 0;

	/** The thread delivering the events of the current open, null while closed; guarded by eventQueue. */
	private Thread deliveryThread = null;

	private volatile EventCallbacks callbacks = null;

	private volatile boolean open = false;

	private volatile boolean claimed = false;

	private volatile boolean deviceEnabled = false;

	/** Written under the eventQueue lock, so the delivery thread sees every change while it waits. */
	private volatile boolean freezeEvents = false;

	private volatile int powerNotify = JposConst.JPOS_PN_DISABLED;

	private volatile int powerState = JposConst.JPOS_PS_UNKNOWN;

	private volatile String checkHealthText = "";

	/** Only stores the logger: the subclass's abstractions do not exist yet. */
	protected WNCommonDevice(final WNLogger logger) {
		this.logger = logger;
	}

	protected abstract ICommon getCommon();

	protected abstract IOutputDevice getOutputDevice();

	protected abstract IInputDevice getInputDevice();

	protected abstract IFirmware getFirmware();

	protected abstract IStatistics getStatistics();

	/** The class that names this service in DeviceServiceDescription. */
	protected Class<?> getClassForDeviceServiceVersionDetermination() {
		return getClass();
	}

	protected WNLogger getLogger() {
		return logger;
	}

	protected boolean isMBeanEnabled() {
		return false;
	}

	/** Asked only while MBeans are enabled, which they never are here. */
	protected IServiceAttributeValuePopulator getJmxAttributePopulator() {
		return null;
	}

	protected void checkIsOpen() throws JposException {
		if (!open) {
			throw new JposException(JposConst.JPOS_E_CLOSED, "device is not open");
		}
	}

	protected void checkIsClaimed() throws JposException {
		if (!claimed) {
			throw new JposException(JposConst.JPOS_E_NOTCLAIMED, "device is not claimed");
		}
	}

	protected void checkIsEnabled() throws JposException {
		if (!deviceEnabled) {
			throw new JposException(JposConst.JPOS_E_DISABLED, "device is not enabled");
		}
	}

	protected void checkIsNotEnabled() throws JposException {
		if (deviceEnabled) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "not allowed while the device is enabled");
		}
	}

	/**
	 * Reads the configuration of the logical name, starts event delivery and opens the device
	 * category. Properties start from their UnifiedPOS initial values.
	 */
	public void open(final String logicalName, final EventCallbacks cb) throws JposException {
		if (open) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "device is already open");
		}
		final OSServiceConfiguration configuration = new OSServiceConfiguration(logicalName);
		claimed = false;
		deviceEnabled = false;
		freezeEvents = false;
		powerNotify = JposConst.JPOS_PN_DISABLED;
		powerState = JposConst.JPOS_PS_UNKNOWN;
		checkHealthText = "";
		final Thread thread = new Thread(this::deliverEvents, "EventDelivery-" + logicalName);
		thread.setDaemon(true);
		synchronized (eventQueue) {
			callbacks = cb;
			deliveryThread = thread;
		}
		thread.start();
		boolean opened = false;
		try {
			getCommon().open(logicalName, configuration);
			opened = true;
		} finally {
			if (!opened) {
				stopEventDelivery();
			}
		}
		open = true;
	}

	/** Releases a claimed device first; close ends in the closed state even when a step fails. */
	public void close() throws JposException {
		checkIsOpen();
		if (claimed) {
			try {
				release();
			} catch (final JposException e) {
				logger.warn("release on close failed - ignore it", e);
			}
		}
		try {
			getCommon().close();
		} finally {
			open = false;
			stopEventDelivery();
		}
	}

	public void claim(final int timeout) throws JposException {
		checkIsOpen();
		if (timeout < JposConst.JPOS_FOREVER) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "invalid parameter timeout=" + timeout);
		}
		if (claimed) {
			return;
		}
		getCommon().claim(timeout);
		claimed = true;
	}

	/** Disables an enabled device first; a failure there is only logged. */
	public void release() throws JposException {
		checkIsOpen();
		if (!claimed) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "device is not claimed");
		}
		if (deviceEnabled) {
			try {
				setDeviceEnabled(false);
			} catch (final JposException e) {
				logger.warn("disabling on release failed - ignore it", e);
			}
		}
		try {
			getCommon().release();
		} finally {
			claimed = false;
		}
	}

	public boolean getClaimed() throws JposException {
		checkIsOpen();
		return claimed;
	}

	public boolean getDeviceEnabled() throws JposException {
		checkIsOpen();
		return deviceEnabled;
	}

	/**
	 * The category may queue events while enabling, before DeviceEnabled turns true. PowerState is
	 * unknown whenever the device is disabled.
	 */
	public void setDeviceEnabled(final boolean enable) throws JposException {
		checkIsOpen();
		checkIsClaimed();
		if (enable == deviceEnabled) {
			return;
		}
		if (enable) {
			try {
				getCommon().setDeviceEnabledTrue(powerNotify == JposConst.JPOS_PN_ENABLED);
			} catch (final JposException e) {
				powerState = JposConst.JPOS_PS_UNKNOWN;
				throw e;
			}
			deviceEnabled = true;
		} else {
			try {
				getCommon().setDeviceEnabledFalse();
			} finally {
				deviceEnabled = false;
				powerState = JposConst.JPOS_PS_UNKNOWN;
			}
		}
	}

	public int getState() throws JposException {
		if (!open) {
			return JposConst.JPOS_S_CLOSED;
		}
		synchronized (eventQueue) {
			if (pendingErrorEvents > 0) {
				return JposConst.JPOS_S_ERROR;
			}
		}
		return getOutputDevice().isBusy() ? JposConst.JPOS_S_BUSY : JposConst.JPOS_S_IDLE;
	}

	public boolean getFreezeEvents() throws JposException {
		checkIsOpen();
		return freezeEvents;
	}

	public void setFreezeEvents(final boolean freezeEvents) throws JposException {
		checkIsOpen();
		synchronized (eventQueue) {
			this.freezeEvents = freezeEvents;
			eventQueue.notifyAll();
		}
	}

	public void checkHealth(final int level) throws JposException {
		checkIsOpen();
		checkIsClaimed();
		checkIsEnabled();
		switch (level) {
		case JposConst.JPOS_CH_INTERNAL:
			checkHealthText = getCommon().checkHealthInternal();
			break;
		case JposConst.JPOS_CH_EXTERNAL:
			checkHealthText = getCommon().checkHealthExternal();
			break;
		case JposConst.JPOS_CH_INTERACTIVE:
			checkHealthText = getCommon().checkHealthInteractive();
			break;
		default:
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "invalid parameter level=" + level);
		}
	}

	public String getCheckHealthText() throws JposException {
		checkIsOpen();
		return checkHealthText;
	}

	/**
	 * Command 999 puts the list of supported commands into element 0 of obj, which must be an
	 * Object[], and its size into data[0] when data has an element. Every other command goes to the
	 * device category.
	 */
	public void directIO(final int command, final int[] data, final Object obj) throws JposException {
		checkIsOpen();
		if (command != DIRECTIO_LIST_COMMANDS) {
			getCommon().directIO(command, data, obj);
			return;
		}
		if (!(obj instanceof Object[]) || ((Object[]) obj).length < 1) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "directIO(999): obj must be an Object[] with at least 1 element");
		}
		final List<DirectIOCommandDescriptor> list = getCommon().directIO999();
		((Object[]) obj)[0] = list;
		if (data != null && data.length > 0) {
			data[0] = list.size();
		}
	}

	public String getDeviceServiceDescription() throws JposException {
		checkIsOpen();
		return getClassForDeviceServiceVersionDetermination().getSimpleName() + " JavaPOS 1.13 Device Service";
	}

	public int getDeviceServiceVersion() throws JposException {
		checkIsOpen();
		return DEVICE_SERVICE_VERSION;
	}

	public String getPhysicalDeviceDescription() throws JposException {
		checkIsOpen();
		return getCommon().getPhysicalDeviceDescription();
	}

	public String getPhysicalDeviceName() throws JposException {
		checkIsOpen();
		return getCommon().getPhysicalDeviceName();
	}

	/** Also answers queued, not yet delivered output ErrorEvents with JPOS_ER_CLEAR and drops them. */
	public void clearOutput() throws JposException {
		checkIsOpen();
		checkIsClaimed();
		getOutputDevice().clearOutput();
		synchronized (eventQueue) {
			discardQueuedEvents(true);
		}
	}

	public int getOutputID() throws JposException {
		checkIsOpen();
		return getOutputDevice().getOutputID();
	}

	public int getCapPowerReporting() throws JposException {
		checkIsOpen();
		return getCommon().getCapPowerReporting();
	}

	public int getPowerNotify() throws JposException {
		checkIsOpen();
		return powerNotify;
	}

	/** Allowed only while disabled; takes effect at the next enabling. */
	public void setPowerNotify(final int powerNotify) throws JposException {
		checkIsOpen();
		checkIsNotEnabled();
		if (powerNotify != JposConst.JPOS_PN_DISABLED && powerNotify != JposConst.JPOS_PN_ENABLED) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "invalid parameter powerNotify=" + powerNotify);
		}
		if (powerNotify == JposConst.JPOS_PN_ENABLED && getCommon().getCapPowerReporting() == JposConst.JPOS_PR_NONE) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "power reporting is not supported");
		}
		this.powerNotify = powerNotify;
	}

	public int getPowerState() throws JposException {
		checkIsOpen();
		return powerState;
	}

	public boolean getCapStatisticsReporting() throws JposException {
		checkIsOpen();
		return getStatistics().getCapStatisticsReporting();
	}

	public boolean getCapUpdateStatistics() throws JposException {
		checkIsOpen();
		return getStatistics().getCapUpdateStatistics();
	}

	public void resetStatistics(final String statisticsBuffer) throws JposException {
		checkIsOpen();
		checkIsClaimed();
		checkIsEnabled();
		getStatistics().resetStatistics(statisticsBuffer);
	}

	public void retrieveStatistics(final String[] statisticsBuffer) throws JposException {
		checkIsOpen();
		checkIsClaimed();
		checkIsEnabled();
		getStatistics().retrieveStatistics(statisticsBuffer);
	}

	public void updateStatistics(final String statisticsBuffer) throws JposException {
		checkIsOpen();
		checkIsClaimed();
		checkIsEnabled();
		getStatistics().updateStatistics(statisticsBuffer);
	}

	public boolean getCapCompareFirmwareVersion() throws JposException {
		checkIsOpen();
		return getFirmware().getCapCompareFirmwareVersion();
	}

	public boolean getCapUpdateFirmware() throws JposException {
		checkIsOpen();
		return getFirmware().getCapUpdateFirmware();
	}

	public void compareFirmwareVersion(final String firmwareFileName, final int[] result) throws JposException {
		checkIsOpen();
		checkIsClaimed();
		checkIsEnabled();
		getFirmware().compareFirmwareVersion(firmwareFileName, result);
	}

	public void updateFirmware(final String firmwareFileName) throws JposException {
		checkIsOpen();
		checkIsClaimed();
		checkIsEnabled();
		getFirmware().updateFirmware(firmwareFileName);
	}

	/**
	 * Never blocks. Power statuses (2001-2004) are dropped unless PowerNotify is enabled; a queued
	 * one sets PowerState at once. Events are dropped while the service has no callbacks.
	 */
	protected void addStatusUpdateEventToQueue(final int status) {
		if (status >= JposConst.JPOS_SUE_POWER_ONLINE && status <= JposConst.JPOS_SUE_POWER_OFF_OFFLINE) {
			if (powerNotify != JposConst.JPOS_PN_ENABLED) {
				logger.debug("power status %d dropped as PowerNotify is disabled", status);
				return;
			}
			powerState = status;
		}
		final EventCallbacks cb = callbacks;
		if (cb == null) {
			logger.debug("StatusUpdateEvent %d dropped as the service is closed", status);
			return;
		}
		enqueue(new QueuedEvent(new StatusUpdateEvent(cb.getEventSource(), status), null, cb));
	}

	protected void addOutputCompleteEventToQueue(final int outputID) {
		final EventCallbacks cb = callbacks;
		if (cb == null) {
			logger.debug("OutputCompleteEvent %d dropped as the service is closed", outputID);
			return;
		}
		enqueue(new QueuedEvent(new OutputCompleteEvent(cb.getEventSource(), outputID), null, cb));
	}

	/**
	 * Queues an ErrorEvent and waits until the application's listener has answered it, then
	 * returns the ErrorResponse (preset: JPOS_ER_RETRY, as the caller reports output errors).
	 * additionalData reaches the ErrorEvent hooks unchanged. Close and clearOutput answer a queued
	 * event with JPOS_ER_CLEAR, as does a closed service. On interrupt a not yet delivered event is
	 * removed. Must not be called on the delivery thread.
	 */
	protected int addErrorEventToQueueAndWaitForErrorResponse(final int errorLocus, final int errorCode, final int errorCodeExtended, final Object additionalData) throws InterruptedException {
		final EventCallbacks cb = callbacks;
		if (cb == null) {
			logger.debug("ErrorEvent %d dropped as the service is closed", errorCode);
			return JposConst.JPOS_ER_CLEAR;
		}
		final ErrorEvent event = new ErrorEvent(cb.getEventSource(), errorCode, errorCodeExtended, errorLocus, JposConst.JPOS_ER_RETRY);
		final QueuedEvent entry = new QueuedEvent(event, additionalData, cb);
		synchronized (eventQueue) {
			pendingErrorEvents++;
			eventQueue.addLast(entry);
			eventQueue.notifyAll();
			try {
				while (!entry.answered) {
					eventQueue.wait();
				}
			} catch (final InterruptedException e) {
				if (eventQueue.remove(entry)) {
					pendingErrorEvents--;
				}
				throw e;
			}
		}
		return event.getErrorResponse();
	}

	private void enqueue(final QueuedEvent entry) {
		synchronized (eventQueue) {
			eventQueue.addLast(entry);
			eventQueue.notifyAll();
		}
	}

	/** Ends delivery for this open: drops the callbacks and all queued events. */
	private void stopEventDelivery() {
		synchronized (eventQueue) {
			callbacks = null;
			deliveryThread = null;
			discardQueuedEvents(false);
		}
	}

	/**
	 * Removes queued events (all, or only the ErrorEvents, which are all output errors) and answers
	 * removed ErrorEvents with JPOS_ER_CLEAR. The caller holds the eventQueue lock.
	 */
	private void discardQueuedEvents(final boolean outputErrorsOnly) {
		for (final Iterator<QueuedEvent> it = eventQueue.iterator(); it.hasNext();) {
			final QueuedEvent entry = it.next();
			if (entry.event instanceof ErrorEvent) {
				it.remove();
				((ErrorEvent) entry.event).setErrorResponse(JposConst.JPOS_ER_CLEAR);
				entry.answered = true;
				pendingErrorEvents--;
			} else if (!outputErrorsOnly) {
				it.remove();
			}
		}
		eventQueue.notifyAll();
	}

	/** The delivery thread's loop; it ends when close or a new open replaces it. */
	private void deliverEvents() {
		final Thread me = Thread.currentThread();
		while (true) {
			final QueuedEvent entry;
			synchronized (eventQueue) {
				while (deliveryThread == me && (freezeEvents || eventQueue.isEmpty())) {
					try {
						eventQueue.wait();
					} catch (final InterruptedException e) {
						// only close ends delivery
					}
				}
				if (deliveryThread != me) {
					return;
				}
				entry = eventQueue.removeFirst();
			}
			deliver(entry);
		}
	}

	/** Runs the hooks around the listener; a RuntimeException is logged and delivery goes on. */
	private void deliver(final QueuedEvent entry) {
		final Object data = entry.additionalData;
		try {
			if (entry.event instanceof StatusUpdateEvent) {
				final StatusUpdateEvent e = (StatusUpdateEvent) entry.event;
				getCommon().preEventDelivery(e, data);
				entry.callbacks.fireStatusUpdateEvent(e);
				getCommon().postEventDelivery(e, data);
			} else if (entry.event instanceof OutputCompleteEvent) {
				final OutputCompleteEvent e = (OutputCompleteEvent) entry.event;
				getOutputDevice().preEventDelivery(e, data);
				entry.callbacks.fireOutputCompleteEvent(e);
				getOutputDevice().postEventDelivery(e, data);
			} else if (entry.event instanceof ErrorEvent) {
				final ErrorEvent e = (ErrorEvent) entry.event;
				getCommon().preEventDelivery(e, data);
				entry.callbacks.fireErrorEvent(e);
				getCommon().postEventDelivery(e, data);
			}
		} catch (final RuntimeException e) {
			logger.warn("delivery of " + entry.event.getClass().getSimpleName() + " failed", e);
		} finally {
			if (entry.event instanceof ErrorEvent) {
				synchronized (eventQueue) {
					entry.answered = true;
					pendingErrorEvents--;
					eventQueue.notifyAll();
				}
			}
		}
	}
}
