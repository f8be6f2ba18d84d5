/*
 * Creates the POSPrinter device service for one logical device name and returns it to the JavaPOS
 * loader. createInstance builds a logger named after the device and publishes the JavaPOS
 * manager's entry registry to OSServiceConfiguration. It then instantiates a device adapter from
 * the JposEntry and constructs WNPOSPrinter around that adapter. If the logger has debug enabled
 * at that moment, the adapter is replaced by a logging wrapper and the service is returned inside
 * LoggedWNPOSPrinter. That decorator logs each call with its arguments, forwards it through
 * device(), and logs the completion or the returned value. Any failure inside the creation block
 * is logged and rethrown as a JposException with JPOS_E_NOSERVICE.
 */
package com.wn.retail.jpos113.posprinter;

import com.wn.log.WNLogger;
import com.wn.log.WNLoggerFactory;
import com.wn.retail.jpos113.ALoggedBaseService;
import com.wn.retail.jpos113.OSServiceConfiguration;
import com.wn.retail.jpos113.WNCommonDevice;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.loader.JposServiceInstance;
import jpos.loader.JposServiceInstanceFactory;
import jpos.loader.JposServiceLoader;
import jpos.loader.JposServiceManager;
import jpos.services.POSPrinterService113;

/**
 * Factory which creates instance of {@link WNPOSPrinter} Device Service and possible enhancements (like logging variants) as {@link JposServiceInstance}.
 *
 */
public final class WNPOSPrinterServiceInstanceFactory implements JposServiceInstanceFactory {

	/**
	 * logicalName only shapes the logger name and the log and error texts. jposEntry is read only
	 * by the adapter instantiation. The result is the bare WNPOSPrinter or, with debug on,
	 * LoggedWNPOSPrinter around it. Both come from constructors, so a normal return is never null.
	 * The steps before the try are not covered by its catch: logger creation, the first debug
	 * entry, the manager lookup and the registry publication. A failure there propagates as thrown
	 * and is not turned into JPOS_E_NOSERVICE.
	 */
	@Override
	public JposServiceInstance createInstance(final String logicalName, final JposEntry jposEntry) throws JposException {

		// create Device Service logger
		final WNLogger log = WNLoggerFactory.getLogger(buildDSLoggerBaseName(logicalName), WNPOSPrinter.class.getSimpleName());
		// This entry is written before any real work, so a debug trace shows the attempt even when
		// creation fails later. The two %s placeholders take the service class name and then
		// logicalName, in that order.
		log.debug("trying to create Device Service instance of %s for logical open name '%s'", WNPOSPrinter.class.getName(), logicalName);
		// JposServiceLoader.getManager() is a static lookup, not tied to this factory instance.
		// Only its entry registry is used here, in the next statement.
		final JposServiceManager jposServiceManager = JposServiceLoader.getManager();
		// The registry is set before the adapter is instantiated, so code that reads
		// OSServiceConfiguration during that step sees this manager's entries. Each createInstance
		// call sets it again, including calls that go on to fail.
		OSServiceConfiguration.setEntryRegistry(jposServiceManager.getEntryRegistry());

		// The variable is final and has no initializer, so Java's definite-assignment rule makes
		// both branches of the later debug check set it exactly once. The catch path leaves only
		// by throwing, so the return statement can never read it unassigned.
		final JposServiceInstance serviceInstance;

		try {
			// WNCommonDevice.Util picks the adapter from jposEntry, and the interface class
			// argument fixes the type the result must have. The variable is not final because the
			// debug branch may swap it for a logging wrapper before the service receives it.
			IWNPOSPrinterDeviceAdapter deviceAdapter = WNCommonDevice.Util.instantiateDeviceAdapter(
					IWNPOSPrinterDeviceAdapter.class, jposEntry);

			// The level is checked at creation time only. If debug is enabled later, this service
			// keeps its bare adapter; if debug is disabled later, it keeps its logging adapter.
			if (log.isDebugEnabled()) {
				// The base name matches the service logger's, for example POSPrinter.P1.DS. The
				// second name argument is the adapter interface's simple name instead of
				// WNPOSPrinter, which keeps adapter traffic apart from service-level entries.
				WNLogger adapterLog = WNLoggerFactory.getLogger(buildDSLoggerBaseName(logicalName), IWNPOSPrinterDeviceAdapter.class.getSimpleName());
				// deviceAdapter is reassigned, so WNPOSPrinter receives the logging adapter instead of the
				// bare one. Every adapter call the service makes then passes through the adapter
				// log.
				deviceAdapter = IWNPOSPrinterDeviceAdapterFactory.createLoggingIWNPOSPrinterDeviceAdapter(deviceAdapter, adapterLog);
			}

			// create the POSPrinter instance
			final WNPOSPrinter realService = new WNPOSPrinter(deviceAdapter, log);

			// The debug level is read again here instead of reusing the adapter check, and the
			// choice is fixed for the lifetime of this instance. With debug off, the caller gets
			// realService itself, with no decorator between the caller and the service.
			if (log.isDebugEnabled()) {
				// The decorator is given the same log object as realService, so its call and
				// return entries land in the same logger as the service's own messages.
				serviceInstance = new LoggedWNPOSPrinter(realService, log);
			} else {
				// This is the same WNPOSPrinter the decorator would otherwise wrap. Its adapter is
				// the bare one, because the adapter swap above depends on the same debug
				// condition.
				serviceInstance = realService;
			}
		} catch (Throwable t) {
			// Catching Throwable also traps Errors raised by the adapter lookup or by the
			// constructors. The full trace of t is logged here, and the JposException built from
			// it is logged again below, so one failure produces two error entries.
			log.error("exception caught during Device Service instance creation: " + t.getMessage(), t);
			// Example: logicalName P1 and a cause message "no adapter" give "create service
			// instance with logicalName 'P1' failed due to no adapter". A cause without a message
			// gives "... failed due to null", because string concatenation writes a null reference
			// as the text null.
			final String msg = "create service instance with logicalName '"+logicalName+"' failed due to "+t.getMessage();
			// JposException takes an Exception as its origin, so a Throwable that is not an
			// Exception, such as an Error, is wrapped in a new Exception that carries it as cause.
			// Its stack trace therefore stays reachable from the thrown JposException. The code
			// 104 is JposConst.JPOS_E_NOSERVICE. Callers always get that same code,
			// whatever actually failed: an adapter lookup failure, a constructor failure or an
			// Error.
			final JposException je = new JposException(JposConst.JPOS_E_NOSERVICE, msg, (t instanceof Exception) ? (Exception)t : new Exception(t.getMessage(), t));
			// Writing the JposException here means it shows up in this device's log whether or not
			// the caller records it. The log then holds both the original cause and the exception
			// that was derived from it.
			log.error("follow up JposException: ", je);
			// Throwing from the catch skips the success entry and the return below, so a failed
			// attempt never logs "successfully created".
			throw je;
		}

		// This line is reached only after the try finishes without throwing, so the entry reliably
		// marks a created instance.
		log.debug("instance of %s for logical open name '%s' successfully created", WNPOSPrinter.class.getName(), logicalName);
		// This is either the decorator or realService, as decided by the second debug check.
		return serviceInstance;
	}

	/**
	 * The service logger and the adapter logger both use this as their base name, so both follow
	 * the logical device name.
	 */
	private static String buildDSLoggerBaseName(final String logicalDeviceName) {

		// Example: logicalDeviceName PrinterA gives POSPrinter.PrinterA.DS. A null name is
		// formatted by %s as the text null, which gives POSPrinter.null.DS.
		return String.format("POSPrinter.%s.DS", logicalDeviceName);
	}

	/**
	 * A logging decorator for {@link WNPOSPrinter}.
	 */
	private static final class LoggedWNPOSPrinter extends ALoggedBaseService<WNPOSPrinter> implements POSPrinterService113 {

		/**
		 * The constructor is private, yet createInstance can call it because an enclosing class
		 * may use a nested class's private members. The service and logger go to
		 * ALoggedBaseService, and the methods below reach them only through device() and logger().
		 */
		private LoggedWNPOSPrinter(final WNPOSPrinter realService, final WNLogger log) { 
			super(realService, log); 
		}

		/**
		 * The void methods follow one pattern. debugCall logs the label and the arguments, the
		 * call is forwarded through device(), and debugReturn logs completion only if the forward
		 * did not throw. JposException is caught before Throwable because Java rejects a catch for
		 * a subclass placed after a catch for its superclass. Each caught exception is passed to
		 * handleException with the label, and whatever that returns is thrown. timeout is logged
		 * and forwarded unchanged, and this wrapper does not check its range.
		 */
		@Override
		public void beginInsertion(final int timeout) throws JposException {
			// me is a literal label and is not derived from the method itself. If the method is
			// renamed, the literal must be edited too, or log entries will keep showing the old
			// name.
			final String me = "beginInsertion";
			logger().debugCall(me, timeout);
			try {
				device().beginInsertion(timeout);
				// This line is skipped when beginInsertion throws, so a call entry with no
				// matching return entry marks a failed call in the log.
				logger().debugReturn(me); 
			} catch (JposException je) {
				// The separate catch keeps the exception's static type as JposException when it is
				// passed to handleException. The Throwable catch below then only sees runtime
				// exceptions and Errors.
				throw handleException(me, je); 
			} catch (Throwable t) {
				// Runtime exceptions and Errors from the service are caught here as well, so an
				// unchecked failure also goes through handleException before it leaves the
				// decorator.
				throw handleException(me, t); 
			} 
		}

		/**
		 * This is the removal counterpart of beginInsertion. timeout is logged as given, and no
		 * conversion or default is applied here.
		 */
		@Override
		public void beginRemoval(final int timeout) throws JposException {
			final String me = "beginRemoval";
			logger().debugCall(me, timeout);
			try {
				device().beginRemoval(timeout);
				logger().debugReturn(me); 
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * side is logged before the forward, so an invalid side still appears in the call entry
		 * even when the service rejects it.
		 */
		@Override
		public void changePrintSide(final int side) throws JposException {
			final String me = "changePrintSide";
			logger().debugCall(me, side);
			try {
				device().changePrintSide(side);
				logger().debugReturn(me); 
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * clearPrintArea takes no arguments, so debugCall receives only the label. The log still
		 * records that the call was entered.
		 */
		@Override
		public void clearPrintArea() throws JposException {
			final String me = "clearPrintArea";
			logger().debugCall(me);
			try {
				device().clearPrintArea();
				logger().debugReturn(me); 
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * percentage goes to the service exactly as the caller passed it. Values outside any valid
		 * range are not filtered by this wrapper.
		 */
		@Override
		public void cutPaper(final int percentage) throws JposException {
			final String me = "cutPaper";
			logger().debugCall(me, percentage);
			try {
				device().cutPaper(percentage);
				logger().debugReturn(me); 
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * endInsertion has no parameters, so its trace is just a call entry and, on success, a
		 * return entry.
		 */
		@Override
		public void endInsertion() throws JposException {
			final String me = "endInsertion";
			logger().debugCall(me);
			try {
				device().endInsertion();
				logger().debugReturn(me); 
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * endRemoval closes the removal step started by beginRemoval. This wrapper does not track
		 * whether beginRemoval was called first.
		 */
		@Override
		public void endRemoval() throws JposException {
			final String me = "endRemoval";
			logger().debugCall(me);
			try {
				device().endRemoval();
				logger().debugReturn(me); 
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * The getters follow a second pattern: the service result is passed straight into
		 * debugReturnValue, and what that returns becomes the method's result. If the property
		 * read throws, debugReturnValue is never called, and the exception goes through
		 * handleException as in the void methods. Nothing is cached, so every call goes through
		 * device() again.
		 */
		@Override
		public boolean getAsyncMode() throws JposException {
			final String me = "getAsyncMode";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getAsyncMode());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * This capability is returned as an int and passed through debugReturnValue as that int.
		 * No mapping to names happens here.
		 */
		@Override
		public int getCapCharacterSet() throws JposException {
			final String me = "getCapCharacterSet";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getCapCharacterSet());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * Each call reads the capability fresh from the service. Two calls log two separate return
		 * entries, even if the value has not changed.
		 */
		@Override
		public boolean getCapConcurrentJrnRec() throws JposException {
			final String me = "getCapConcurrentJrnRec";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getCapConcurrentJrnRec());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * This is a boolean capability. A failing read leaves a call entry with no return entry,
		 * just as in the void methods.
		 */
		@Override
		public boolean getCapConcurrentJrnSlp() throws JposException {
			final String me = "getCapConcurrentJrnSlp";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getCapConcurrentJrnSlp());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * This is read through device() on every call. Because nothing is cached, the value the
		 * decorator reports matches the service's current answer.
		 */
		@Override
		public boolean getCapConcurrentPageMode() throws JposException {
			final String me = "getCapConcurrentPageMode";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getCapConcurrentPageMode());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * This follows the same getter pattern. The boolean from the service is what
		 * debugReturnValue receives.
		 */
		@Override
		public boolean getCapConcurrentRecSlp() throws JposException {
			final String me = "getCapConcurrentRecSlp";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getCapConcurrentRecSlp());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * The wrapper passes the service's answer on without adding any cover-state logic of its
		 * own.
		 */
		@Override
		public boolean getCapCoverSensor() throws JposException {
			final String me = "getCapCoverSensor";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getCapCoverSensor());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * This is one of the journal capabilities. It is logged under its own label, so the log
		 * can tell it apart from the receipt and slip versions.
		 */
		@Override
		public boolean getCapJrn2Color() throws JposException {
			final String me = "getCapJrn2Color";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getCapJrn2Color());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * Journal bold support. This is a plain forward plus logging, with no check of whether the
		 * device is open.
		 */
		@Override
		public boolean getCapJrnBold() throws JposException {
			final String me = "getCapJrnBold";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getCapJrnBold());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * This is an int capability, so the sensor bitmask from the service is logged and returned
		 * unmodified.
		 */
		@Override
		public int getCapJrnCartridgeSensor() throws JposException {
			final String me = "getCapJrnCartridgeSensor";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getCapJrnCartridgeSensor());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * The journal color capability is an int. Any bit combination the service reports passes
		 * through unchanged.
		 */
		@Override
		public int getCapJrnColor() throws JposException {
			final String me = "getCapJrnColor";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getCapJrnColor());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * Journal double-high support, read fresh on every call.
		 */
		@Override
		public boolean getCapJrnDhigh() throws JposException {
			final String me = "getCapJrnDhigh";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getCapJrnDhigh());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * Journal double-wide support. A thrown JposException keeps its original error code only
		 * if handleException keeps it.
		 */
		@Override
		public boolean getCapJrnDwide() throws JposException {
			final String me = "getCapJrnDwide";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getCapJrnDwide());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * This is the combined double-wide and double-high flag, a separate property from the two
		 * single flags above.
		 */
		@Override
		public boolean getCapJrnDwideDhigh() throws JposException {
			final String me = "getCapJrnDwideDhigh";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getCapJrnDwideDhigh());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * Journal empty-sensor capability. The decorator adds logging only and does not interpret
		 * the result.
		 */
		@Override
		public boolean getCapJrnEmptySensor() throws JposException {
			final String me = "getCapJrnEmptySensor";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getCapJrnEmptySensor());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * Journal italic support, reported as the service gives it.
		 */
		@Override
		public boolean getCapJrnItalic() throws JposException {
			final String me = "getCapJrnItalic";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getCapJrnItalic());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * Journal near-end sensor capability, logged per call.
		 */
		@Override
		public boolean getCapJrnNearEndSensor() throws JposException {
			final String me = "getCapJrnNearEndSensor";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getCapJrnNearEndSensor());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * Journal presence. The remaining journal getters are only meaningful if the service
		 * reports this as true, but the wrapper does not enforce that.
		 */
		@Override
		public boolean getCapJrnPresent() throws JposException {
			final String me = "getCapJrnPresent";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getCapJrnPresent());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * Journal underline support. This is the last of the journal capability getters in this
		 * run.
		 */
		@Override
		public boolean getCapJrnUnderline() throws JposException {
			final String me = "getCapJrnUnderline";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getCapJrnUnderline());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * This capability is separate from the MapCharacterSet property read further down. Both
		 * are forwarded independently.
		 */
		@Override
		public boolean getCapMapCharacterSet() throws JposException {
			final String me = "getCapMapCharacterSet";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getCapMapCharacterSet());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * This starts the receipt capabilities. Each one mirrors a journal or slip getter and has
		 * its own label.
		 */
		@Override
		public boolean getCapRec2Color() throws JposException {
			final String me = "getCapRec2Color";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getCapRec2Color());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * Receipt barcode support. The decorator neither checks nor caches this before
		 * printBarCode is called.
		 */
		@Override
		public boolean getCapRecBarCode() throws JposException {
			final String me = "getCapRecBarCode";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getCapRecBarCode());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * Receipt bitmap support, returned as the service reports it.
		 */
		@Override
		public boolean getCapRecBitmap() throws JposException {
			final String me = "getCapRecBitmap";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getCapRecBitmap());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * Receipt bold support, read fresh on every call.
		 */
		@Override
		public boolean getCapRecBold() throws JposException {
			final String me = "getCapRecBold";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getCapRecBold());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * The receipt cartridge sensor capability is an int, and it is logged and returned as
		 * given.
		 */
		@Override
		public int getCapRecCartridgeSensor() throws JposException {
			final String me = "getCapRecCartridgeSensor";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getCapRecCartridgeSensor());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * The receipt color capability is an int. The bits are not decoded here.
		 */
		@Override
		public int getCapRecColor() throws JposException {
			final String me = "getCapRecColor";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getCapRecColor());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * Receipt double-high support.
		 */
		@Override
		public boolean getCapRecDhigh() throws JposException {
			final String me = "getCapRecDhigh";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getCapRecDhigh());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * Receipt double-wide support.
		 */
		@Override
		public boolean getCapRecDwide() throws JposException {
			final String me = "getCapRecDwide";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getCapRecDwide());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * The receipt combined double-wide and double-high flag.
		 */
		@Override
		public boolean getCapRecDwideDhigh() throws JposException {
			final String me = "getCapRecDwideDhigh";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getCapRecDwideDhigh());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * Receipt empty-sensor capability.
		 */
		@Override
		public boolean getCapRecEmptySensor() throws JposException {
			final String me = "getCapRecEmptySensor";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getCapRecEmptySensor());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * Receipt italic support.
		 */
		@Override
		public boolean getCapRecItalic() throws JposException {
			final String me = "getCapRecItalic";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getCapRecItalic());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * Receipt left-90 rotation support, one of the three rotation flags for this station.
		 */
		@Override
		public boolean getCapRecLeft90() throws JposException {
			final String me = "getCapRecLeft90";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getCapRecLeft90());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * The receipt mark-feed capability is an int, unlike most of the other capability getters,
		 * and its raw value is logged.
		 */
		@Override
		public int getCapRecMarkFeed() throws JposException {
			final String me = "getCapRecMarkFeed";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getCapRecMarkFeed());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * Receipt near-end sensor capability.
		 */
		@Override
		public boolean getCapRecNearEndSensor() throws JposException {
			final String me = "getCapRecNearEndSensor";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getCapRecNearEndSensor());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * Receipt page-mode support. The decorator does not link it to the page-mode getters and
		 * setters below.
		 */
		@Override
		public boolean getCapRecPageMode() throws JposException {
			final String me = "getCapRecPageMode";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getCapRecPageMode());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * Receipt paper-cut support. cutPaper does not consult this flag in the wrapper.
		 */
		@Override
		public boolean getCapRecPapercut() throws JposException {
			final String me = "getCapRecPapercut";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getCapRecPapercut());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * Receipt presence, forwarded and logged.
		 */
		@Override
		public boolean getCapRecPresent() throws JposException {
			final String me = "getCapRecPresent";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getCapRecPresent());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * Receipt right-90 rotation support.
		 */
		@Override
		public boolean getCapRecRight90() throws JposException {
			final String me = "getCapRecRight90";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getCapRecRight90());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * Receipt 180-degree rotation support.
		 */
		@Override
		public boolean getCapRecRotate180() throws JposException {
			final String me = "getCapRecRotate180";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getCapRecRotate180());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * The receipt ruled-line capability is an int, passed through as the service reports it.
		 */
		@Override
		public int getCapRecRuledLine() throws JposException {
			final String me = "getCapRecRuledLine";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getCapRecRuledLine());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * Receipt stamp support.
		 */
		@Override
		public boolean getCapRecStamp() throws JposException {
			final String me = "getCapRecStamp";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getCapRecStamp());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * Receipt underline support. This is the last receipt capability getter.
		 */
		@Override
		public boolean getCapRecUnderline() throws JposException {
			final String me = "getCapRecUnderline";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getCapRecUnderline());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * This starts the slip capabilities, which follow the same pattern as the receipt group.
		 */
		@Override
		public boolean getCapSlp2Color() throws JposException {
			final String me = "getCapSlp2Color";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getCapSlp2Color());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * Slip barcode support.
		 */
		@Override
		public boolean getCapSlpBarCode() throws JposException {
			final String me = "getCapSlpBarCode";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getCapSlpBarCode());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * Slip bitmap support.
		 */
		@Override
		public boolean getCapSlpBitmap() throws JposException {
			final String me = "getCapSlpBitmap";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getCapSlpBitmap());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * Slip bold support.
		 */
		@Override
		public boolean getCapSlpBold() throws JposException {
			final String me = "getCapSlpBold";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getCapSlpBold());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * Slip both-sides printing support. changePrintSide does not check this flag in the
		 * decorator.
		 */
		@Override
		public boolean getCapSlpBothSidesPrint() throws JposException {
			final String me = "getCapSlpBothSidesPrint";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getCapSlpBothSidesPrint());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * The slip cartridge sensor capability is an int, logged as given.
		 */
		@Override
		public int getCapSlpCartridgeSensor() throws JposException {
			final String me = "getCapSlpCartridgeSensor";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getCapSlpCartridgeSensor());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * The slip color capability is an int, logged as given.
		 */
		@Override
		public int getCapSlpColor() throws JposException {
			final String me = "getCapSlpColor";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getCapSlpColor());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * Slip double-high support.
		 */
		@Override
		public boolean getCapSlpDhigh() throws JposException {
			final String me = "getCapSlpDhigh";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getCapSlpDhigh());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * Slip double-wide support.
		 */
		@Override
		public boolean getCapSlpDwide() throws JposException {
			final String me = "getCapSlpDwide";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getCapSlpDwide());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * The slip combined double-wide and double-high flag.
		 */
		@Override
		public boolean getCapSlpDwideDhigh() throws JposException {
			final String me = "getCapSlpDwideDhigh";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getCapSlpDwideDhigh());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * Slip empty-sensor capability.
		 */
		@Override
		public boolean getCapSlpEmptySensor() throws JposException {
			final String me = "getCapSlpEmptySensor";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getCapSlpEmptySensor());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * Slip full-slip support, read fresh on every call.
		 */
		@Override
		public boolean getCapSlpFullslip() throws JposException {
			final String me = "getCapSlpFullslip";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getCapSlpFullslip());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * Slip italic support.
		 */
		@Override
		public boolean getCapSlpItalic() throws JposException {
			final String me = "getCapSlpItalic";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getCapSlpItalic());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * Slip left-90 rotation support.
		 */
		@Override
		public boolean getCapSlpLeft90() throws JposException {
			final String me = "getCapSlpLeft90";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getCapSlpLeft90());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * Slip near-end sensor capability.
		 */
		@Override
		public boolean getCapSlpNearEndSensor() throws JposException {
			final String me = "getCapSlpNearEndSensor";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getCapSlpNearEndSensor());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * Slip page-mode support.
		 */
		@Override
		public boolean getCapSlpPageMode() throws JposException {
			final String me = "getCapSlpPageMode";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getCapSlpPageMode());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * Slip presence, forwarded and logged.
		 */
		@Override
		public boolean getCapSlpPresent() throws JposException {
			final String me = "getCapSlpPresent";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getCapSlpPresent());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * Slip right-90 rotation support.
		 */
		@Override
		public boolean getCapSlpRight90() throws JposException {
			final String me = "getCapSlpRight90";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getCapSlpRight90());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * Slip 180-degree rotation support.
		 */
		@Override
		public boolean getCapSlpRotate180() throws JposException {
			final String me = "getCapSlpRotate180";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getCapSlpRotate180());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * The slip ruled-line capability is an int.
		 */
		@Override
		public int getCapSlpRuledLine() throws JposException {
			final String me = "getCapSlpRuledLine";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getCapSlpRuledLine());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * Slip underline support. This is the last slip capability getter.
		 */
		@Override
		public boolean getCapSlpUnderline() throws JposException {
			final String me = "getCapSlpUnderline";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getCapSlpUnderline());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * Transaction support. transactionPrint further down is forwarded whatever this returns.
		 */
		@Override
		public boolean getCapTransaction() throws JposException {
			final String me = "getCapTransaction";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getCapTransaction());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * This reads the current notify setting. Comparing it with the logged argument of
		 * setCartridgeNotify shows whether the value was taken as given.
		 */
		@Override
		public int getCartridgeNotify() throws JposException {
			final String me = "getCartridgeNotify";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getCartridgeNotify());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * This returns the active character set as an int, read from the service each time.
		 */
		@Override
		public int getCharacterSet() throws JposException {
			final String me = "getCharacterSet";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getCharacterSet());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * The list is returned as a single String. This wrapper does not split it, check it for
		 * null or check it for emptiness.
		 */
		@Override
		public String getCharacterSetList() throws JposException {
			final String me = "getCharacterSetList";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getCharacterSetList());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * This reflects live cover state from the service, so repeated calls can log different
		 * values.
		 */
		@Override
		public boolean getCoverOpen() throws JposException {
			final String me = "getCoverOpen";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getCoverOpen());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * The error level comes from the service and is not tracked in the decorator.
		 */
		@Override
		public int getErrorLevel() throws JposException {
			final String me = "getErrorLevel";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getErrorLevel());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * This reports the station of the last error, as the service records it.
		 */
		@Override
		public int getErrorStation() throws JposException {
			final String me = "getErrorStation";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getErrorStation());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * The error text is passed through untouched. A null or empty string from the service is
		 * returned as is by this wrapper.
		 */
		@Override
		public String getErrorString() throws JposException {
			final String me = "getErrorString";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getErrorString());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * This reads back the FlagWhenIdle setting made through setFlagWhenIdle.
		 */
		@Override
		public boolean getFlagWhenIdle() throws JposException {
			final String me = "getFlagWhenIdle";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getFlagWhenIdle());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * The typeface list is returned as one String, and no parsing happens here.
		 */
		@Override
		public String getFontTypefaceList() throws JposException {
			final String me = "getFontTypefaceList";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getFontTypefaceList());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * The journal cartridge state is an int, logged and returned unchanged.
		 */
		@Override
		public int getJrnCartridgeState() throws JposException {
			final String me = "getJrnCartridgeState";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getJrnCartridgeState());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * This reads back the value set by setJrnCurrentCartridge, as the service reports it.
		 */
		@Override
		public int getJrnCurrentCartridge() throws JposException {
			final String me = "getJrnCurrentCartridge";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getJrnCurrentCartridge());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * This is live journal paper state and is not cached between calls.
		 */
		@Override
		public boolean getJrnEmpty() throws JposException {
			final String me = "getJrnEmpty";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getJrnEmpty());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * This reads back setJrnLetterQuality.
		 */
		@Override
		public boolean getJrnLetterQuality() throws JposException {
			final String me = "getJrnLetterQuality";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getJrnLetterQuality());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * This reads back setJrnLineChars. The service may report a value other than the one
		 * requested, and the log shows both.
		 */
		@Override
		public int getJrnLineChars() throws JposException {
			final String me = "getJrnLineChars";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getJrnLineChars());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * The journal line-chars list is a String that is passed on as a whole.
		 */
		@Override
		public String getJrnLineCharsList() throws JposException {
			final String me = "getJrnLineCharsList";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getJrnLineCharsList());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * This reads back setJrnLineHeight.
		 */
		@Override
		public int getJrnLineHeight() throws JposException {
			final String me = "getJrnLineHeight";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getJrnLineHeight());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * This reads back setJrnLineSpacing.
		 */
		@Override
		public int getJrnLineSpacing() throws JposException {
			final String me = "getJrnLineSpacing";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getJrnLineSpacing());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * The journal line width is read only through this getter, because no setter for it
		 * appears in this decorator.
		 */
		@Override
		public int getJrnLineWidth() throws JposException {
			final String me = "getJrnLineWidth";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getJrnLineWidth());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * Journal near-end state, read fresh on every call.
		 */
		@Override
		public boolean getJrnNearEnd() throws JposException {
			final String me = "getJrnNearEnd";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getJrnNearEnd());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * This property is separate from the capability getter above, and it reads back
		 * setMapCharacterSet.
		 */
		@Override
		public boolean getMapCharacterSet() throws JposException {
			final String me = "getMapCharacterSet";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getMapCharacterSet());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * This reads back setMapMode.
		 */
		@Override
		public int getMapMode() throws JposException {
			final String me = "getMapMode";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getMapMode());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * The page-mode area is returned as a String and is not parsed here.
		 */
		@Override
		public String getPageModeArea() throws JposException {
			final String me = "getPageModeArea";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getPageModeArea());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * The page-mode descriptor is returned as an int.
		 */
		@Override
		public int getPageModeDescriptor() throws JposException {
			final String me = "getPageModeDescriptor";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getPageModeDescriptor());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * This reads back setPageModeHorizontalPosition.
		 */
		@Override
		public int getPageModeHorizontalPosition() throws JposException {
			final String me = "getPageModeHorizontalPosition";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getPageModeHorizontalPosition());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * This reads back setPageModePrintArea as a String.
		 */
		@Override
		public String getPageModePrintArea() throws JposException {
			final String me = "getPageModePrintArea";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getPageModePrintArea());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * This reads back setPageModePrintDirection.
		 */
		@Override
		public int getPageModePrintDirection() throws JposException {
			final String me = "getPageModePrintDirection";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getPageModePrintDirection());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * This reads back setPageModeStation.
		 */
		@Override
		public int getPageModeStation() throws JposException {
			final String me = "getPageModeStation";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getPageModeStation());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * This reads back setPageModeVerticalPosition.
		 */
		@Override
		public int getPageModeVerticalPosition() throws JposException {
			final String me = "getPageModeVerticalPosition";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getPageModeVerticalPosition());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * The receipt barcode rotation list is returned as a single String.
		 */
		@Override
		public String getRecBarCodeRotationList() throws JposException {
			final String me = "getRecBarCodeRotationList";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getRecBarCodeRotationList());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * The receipt bitmap rotation list is returned as a single String.
		 */
		@Override
		public String getRecBitmapRotationList() throws JposException {
			final String me = "getRecBitmapRotationList";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getRecBitmapRotationList());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * The receipt cartridge state is an int, not cached.
		 */
		@Override
		public int getRecCartridgeState() throws JposException {
			final String me = "getRecCartridgeState";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getRecCartridgeState());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * This reads back setRecCurrentCartridge.
		 */
		@Override
		public int getRecCurrentCartridge() throws JposException {
			final String me = "getRecCurrentCartridge";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getRecCurrentCartridge());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * Receipt paper state. Each call reaches the service again.
		 */
		@Override
		public boolean getRecEmpty() throws JposException {
			final String me = "getRecEmpty";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getRecEmpty());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * This reads back setRecLetterQuality.
		 */
		@Override
		public boolean getRecLetterQuality() throws JposException {
			final String me = "getRecLetterQuality";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getRecLetterQuality());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * This reads back setRecLineChars.
		 */
		@Override
		public int getRecLineChars() throws JposException {
			final String me = "getRecLineChars";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getRecLineChars());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * The receipt line-chars list is returned as a String.
		 */
		@Override
		public String getRecLineCharsList() throws JposException {
			final String me = "getRecLineCharsList";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getRecLineCharsList());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * This reads back setRecLineHeight.
		 */
		@Override
		public int getRecLineHeight() throws JposException {
			final String me = "getRecLineHeight";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getRecLineHeight());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * This reads back setRecLineSpacing.
		 */
		@Override
		public int getRecLineSpacing() throws JposException {
			final String me = "getRecLineSpacing";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getRecLineSpacing());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * The receipt line width is read only through this getter.
		 */
		@Override
		public int getRecLineWidth() throws JposException {
			final String me = "getRecLineWidth";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getRecLineWidth());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * The number of lines to the cutter is reported by the service. cutPaper does not use it
		 * in the decorator.
		 */
		@Override
		public int getRecLinesToPaperCut() throws JposException {
			final String me = "getRecLinesToPaperCut";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getRecLinesToPaperCut());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * Receipt near-end state, read fresh on every call.
		 */
		@Override
		public boolean getRecNearEnd() throws JposException {
			final String me = "getRecNearEnd";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getRecNearEnd());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * The sideways maximum characters for the receipt, an int from the service.
		 */
		@Override
		public int getRecSidewaysMaxChars() throws JposException {
			final String me = "getRecSidewaysMaxChars";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getRecSidewaysMaxChars());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * The sideways maximum lines for the receipt, an int from the service.
		 */
		@Override
		public int getRecSidewaysMaxLines() throws JposException {
			final String me = "getRecSidewaysMaxLines";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getRecSidewaysMaxLines());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * This reads back setRotateSpecial.
		 */
		@Override
		public int getRotateSpecial() throws JposException {
			final String me = "getRotateSpecial";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getRotateSpecial());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * The slip barcode rotation list is returned as a single String.
		 */
		@Override
		public String getSlpBarCodeRotationList() throws JposException {
			final String me = "getSlpBarCodeRotationList";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getSlpBarCodeRotationList());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * The slip bitmap rotation list is returned as a single String.
		 */
		@Override
		public String getSlpBitmapRotationList() throws JposException {
			final String me = "getSlpBitmapRotationList";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getSlpBitmapRotationList());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * The slip cartridge state is an int, not cached.
		 */
		@Override
		public int getSlpCartridgeState() throws JposException {
			final String me = "getSlpCartridgeState";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getSlpCartridgeState());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * This reads back setSlpCurrentCartridge.
		 */
		@Override
		public int getSlpCurrentCartridge() throws JposException {
			final String me = "getSlpCurrentCartridge";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getSlpCurrentCartridge());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * Slip paper state, read fresh each time.
		 */
		@Override
		public boolean getSlpEmpty() throws JposException {
			final String me = "getSlpEmpty";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getSlpEmpty());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * This reads back setSlpLetterQuality.
		 */
		@Override
		public boolean getSlpLetterQuality() throws JposException {
			final String me = "getSlpLetterQuality";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getSlpLetterQuality());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * This reads back setSlpLineChars.
		 */
		@Override
		public int getSlpLineChars() throws JposException {
			final String me = "getSlpLineChars";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getSlpLineChars());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * The slip line-chars list is returned as a String.
		 */
		@Override
		public String getSlpLineCharsList() throws JposException {
			final String me = "getSlpLineCharsList";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getSlpLineCharsList());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * This reads back setSlpLineHeight.
		 */
		@Override
		public int getSlpLineHeight() throws JposException {
			final String me = "getSlpLineHeight";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getSlpLineHeight());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * This reads back setSlpLineSpacing.
		 */
		@Override
		public int getSlpLineSpacing() throws JposException {
			final String me = "getSlpLineSpacing";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getSlpLineSpacing());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * The slip line width is read only through this getter.
		 */
		@Override
		public int getSlpLineWidth() throws JposException {
			final String me = "getSlpLineWidth";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getSlpLineWidth());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * The number of slip lines between near-end and end, reported as an int.
		 */
		@Override
		public int getSlpLinesNearEndToEnd() throws JposException {
			final String me = "getSlpLinesNearEndToEnd";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getSlpLinesNearEndToEnd());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * The maximum slip lines, reported as an int.
		 */
		@Override
		public int getSlpMaxLines() throws JposException {
			final String me = "getSlpMaxLines";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getSlpMaxLines());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * Slip near-end state, read fresh on every call.
		 */
		@Override
		public boolean getSlpNearEnd() throws JposException {
			final String me = "getSlpNearEnd";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getSlpNearEnd());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * The slip side currently in use. After changePrintSide, this getter's logged value shows
		 * the side the service now reports.
		 */
		@Override
		public int getSlpPrintSide() throws JposException {
			final String me = "getSlpPrintSide";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getSlpPrintSide());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * The sideways maximum characters for the slip.
		 */
		@Override
		public int getSlpSidewaysMaxChars() throws JposException {
			final String me = "getSlpSidewaysMaxChars";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getSlpSidewaysMaxChars());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * The sideways maximum lines for the slip. This is the last property getter before the
		 * print methods.
		 */
		@Override
		public int getSlpSidewaysMaxLines() throws JposException {
			final String me = "getSlpSidewaysMaxLines";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getSlpSidewaysMaxLines());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * type is logged and forwarded as is. The wrapper does not check it against
		 * getCapRecMarkFeed.
		 */
		@Override
		public void markFeed(final int type) throws JposException {
			final String me = "markFeed";
			logger().debugCall(me, type);
			try {
				device().markFeed(type);
				logger().debugReturn(me); 
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * control is forwarded unchanged. Page-mode state lives in the service, not in the
		 * decorator.
		 */
		@Override
		public void pageModePrint(final int control) throws JposException {
			final String me = "pageModePrint";
			logger().debugCall(me, control);
			try {
				device().pageModePrint(control);
				logger().debugReturn(me); 
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * All seven arguments are logged in the same order they are forwarded, so the call entry
		 * matches the service call one for one. data is not checked for null or length here.
		 */
		@Override
		public void printBarCode(final int station, final String data, final int symbology, final int height, final int width, final int alignment, final int textPosition) throws JposException {
			final String me = "printBarCode";
			logger().debugCall(me, station, data, symbology, height, width, alignment, textPosition);
			try {
				device().printBarCode(station, data, symbology, height, width, alignment, textPosition);
				logger().debugReturn(me); 
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * filename is passed on as a String. The decorator neither opens nor checks the file.
		 */
		@Override
		public void printBitmap(final int station, final String filename, final int width, final int alignment) throws JposException {
			final String me = "printBitmap";
			logger().debugCall(me, station, filename, width, alignment);
			try {
				device().printBitmap(station, filename, width, alignment);
				logger().debugReturn(me); 
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * station and data are logged before printing, so the text that was requested appears in
		 * the log even if the print fails.
		 */
		@Override
		public void printImmediate(final int station, final String data) throws JposException {
			final String me = "printImmediate";
			logger().debugCall(me, station, data);
			try {
				device().printImmediate(station, data);
				logger().debugReturn(me); 
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * The byte array is handed to debugCall and then to the service without being copied by
		 * this wrapper, so both receive the caller's array.
		 */
		@Override
		public void printMemoryBitmap(final int station, final byte[] data, final int type, final int width, final int alignment) throws JposException {
			final String me = "printMemoryBitmap";
			logger().debugCall(me, station, data, type, width, alignment);
			try {
				device().printMemoryBitmap(station, data, type, width, alignment);
				logger().debugReturn(me); 
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * This is the most common print call. The data string is logged exactly as passed,
		 * including any escape sequences.
		 */
		@Override
		public void printNormal(final int station, final String data) throws JposException {
			final String me = "printNormal";
			logger().debugCall(me, station, data);
			try {
				device().printNormal(station, data);
				logger().debugReturn(me); 
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * Both data strings are logged and forwarded in order. stations selects the pair, and this
		 * wrapper does not decode it.
		 */
		@Override
		public void printTwoNormal(final int stations, final String data1, final String data2) throws JposException {
			final String me = "printTwoNormal";
			logger().debugCall(me, stations, data1, data2);
			try {
				device().printTwoNormal(stations, data1, data2);
				logger().debugReturn(me); 
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * station and rotation are forwarded unchanged. The rotation mode is held by the service,
		 * not here.
		 */
		@Override
		public void rotatePrint(final int station, final int rotation) throws JposException {
			final String me = "rotatePrint";
			logger().debugCall(me, station, rotation);
			try {
				device().rotatePrint(station, rotation);
				logger().debugReturn(me); 
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * The flag is logged and forwarded. getAsyncMode reads it back from the service.
		 */
		@Override
		public void setAsyncMode(final boolean asyncMode) throws JposException {
			final String me = "setAsyncMode";
			logger().debugCall(me, asyncMode);
			try {
				device().setAsyncMode(asyncMode);
				logger().debugReturn(me); 
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * bitmapNumber, station, filename, width and alignment are logged and forwarded in the
		 * declared order.
		 */
		@Override
		public void setBitmap(final int bitmapNumber, final int station, final String filename, final int width, final int alignment) throws JposException {
			final String me = "setBitmap";
			logger().debugCall(me, bitmapNumber, station, filename, width, alignment);
			try {
				device().setBitmap(bitmapNumber, station, filename, width, alignment);
				logger().debugReturn(me); 
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * The new notify value is forwarded, and getCartridgeNotify reads back what the service
		 * kept.
		 */
		@Override
		public void setCartridgeNotify(final int cartridgeNotify) throws JposException {
			final String me = "setCartridgeNotify";
			logger().debugCall(me, cartridgeNotify);
			try {
				device().setCartridgeNotify(cartridgeNotify);
				logger().debugReturn(me); 
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * The requested set is logged, so a rejected value still appears in the call entry.
		 */
		@Override
		public void setCharacterSet(final int characterSet) throws JposException {
			final String me = "setCharacterSet";
			logger().debugCall(me, characterSet);
			try {
				device().setCharacterSet(characterSet);
				logger().debugReturn(me); 
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * This is forwarded unchanged, and getFlagWhenIdle reads it back.
		 */
		@Override
		public void setFlagWhenIdle(final boolean flagWhenIdle) throws JposException {
			final String me = "setFlagWhenIdle";
			logger().debugCall(me, flagWhenIdle);
			try {
				device().setFlagWhenIdle(flagWhenIdle);
				logger().debugReturn(me); 
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * The cartridge value is forwarded unchanged. This wrapper does not check it against the
		 * journal color capability.
		 */
		@Override
		public void setJrnCurrentCartridge(final int cartridge) throws JposException {
			final String me = "setJrnCurrentCartridge";
			logger().debugCall(me, cartridge);
			try {
				device().setJrnCurrentCartridge(cartridge);
				logger().debugReturn(me); 
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * The boolean is logged and forwarded.
		 */
		@Override
		public void setJrnLetterQuality(final boolean value) throws JposException {
			final String me = "setJrnLetterQuality";
			logger().debugCall(me, value);
			try {
				device().setJrnLetterQuality(value);
				logger().debugReturn(me); 
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * The requested line chars are logged, and getJrnLineChars later shows the value the
		 * service applied.
		 */
		@Override
		public void setJrnLineChars(final int lineChars) throws JposException {
			final String me = "setJrnLineChars";
			logger().debugCall(me, lineChars);
			try {
				device().setJrnLineChars(lineChars);
				logger().debugReturn(me); 
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * The requested height is forwarded unchanged.
		 */
		@Override
		public void setJrnLineHeight(final int height) throws JposException {
			final String me = "setJrnLineHeight";
			logger().debugCall(me, height);
			try {
				device().setJrnLineHeight(height);
				logger().debugReturn(me); 
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * The requested spacing is forwarded unchanged.
		 */
		@Override
		public void setJrnLineSpacing(final int spacing) throws JposException {
			final String me = "setJrnLineSpacing";
			logger().debugCall(me, spacing);
			try {
				device().setJrnLineSpacing(spacing);
				logger().debugReturn(me); 
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * location and data are logged before the forward. data is not checked for null here.
		 */
		@Override
		public void setLogo(final int location, final String data) throws JposException {
			final String me = "setLogo";
			logger().debugCall(me, location, data);
			try {
				device().setLogo(location, data);
				logger().debugReturn(me); 
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * This sets the property that getMapCharacterSet reads back. It is separate from the
		 * capability.
		 */
		@Override
		public void setMapCharacterSet(final boolean mapCharacterSet) throws JposException {
			final String me = "setMapCharacterSet";
			logger().debugCall(me, mapCharacterSet);
			try {
				device().setMapCharacterSet(mapCharacterSet);
				logger().debugReturn(me); 
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * The map mode is forwarded unchanged, and getMapMode reads it back.
		 */
		@Override
		public void setMapMode(final int mapMode) throws JposException {
			final String me = "setMapMode";
			logger().debugCall(me, mapMode);
			try {
				device().setMapMode(mapMode);
				logger().debugReturn(me); 
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * The position is forwarded as given, with no range check here.
		 */
		@Override
		public void setPageModeHorizontalPosition(final int position) throws JposException {
			final String me = "setPageModeHorizontalPosition";
			logger().debugCall(me, position);
			try {
				device().setPageModeHorizontalPosition(position);
				logger().debugReturn(me); 
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * The area string is logged and forwarded without being parsed.
		 */
		@Override
		public void setPageModePrintArea(final String area) throws JposException {
			final String me = "setPageModePrintArea";
			logger().debugCall(me, area);
			try {
				device().setPageModePrintArea(area);
				logger().debugReturn(me); 
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * The direction is forwarded unchanged.
		 */
		@Override
		public void setPageModePrintDirection(final int direction) throws JposException {
			final String me = "setPageModePrintDirection";
			logger().debugCall(me, direction);
			try {
				device().setPageModePrintDirection(direction);
				logger().debugReturn(me); 
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * The page-mode station is forwarded unchanged.
		 */
		@Override
		public void setPageModeStation(final int station) throws JposException {
			final String me = "setPageModeStation";
			logger().debugCall(me, station);
			try {
				device().setPageModeStation(station);
				logger().debugReturn(me); 
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * The position is forwarded as given, with no range check here.
		 */
		@Override
		public void setPageModeVerticalPosition(final int position) throws JposException {
			final String me = "setPageModeVerticalPosition";
			logger().debugCall(me, position);
			try {
				device().setPageModeVerticalPosition(position);
				logger().debugReturn(me); 
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * The receipt cartridge value is forwarded unchanged.
		 */
		@Override
		public void setRecCurrentCartridge(final int cartridge) throws JposException {
			final String me = "setRecCurrentCartridge";
			logger().debugCall(me, cartridge);
			try {
				device().setRecCurrentCartridge(cartridge);
				logger().debugReturn(me); 
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * The boolean is logged and forwarded.
		 */
		@Override
		public void setRecLetterQuality(final boolean value) throws JposException {
			final String me = "setRecLetterQuality";
			logger().debugCall(me, value);
			try {
				device().setRecLetterQuality(value);
				logger().debugReturn(me); 
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * The requested receipt line chars are logged, and getRecLineChars shows the applied
		 * value.
		 */
		@Override
		public void setRecLineChars(final int lineChars) throws JposException {
			final String me = "setRecLineChars";
			logger().debugCall(me, lineChars);
			try {
				device().setRecLineChars(lineChars);
				logger().debugReturn(me); 
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * The requested receipt height is forwarded unchanged.
		 */
		@Override
		public void setRecLineHeight(final int height) throws JposException {
			final String me = "setRecLineHeight";
			logger().debugCall(me, height);
			try {
				device().setRecLineHeight(height);
				logger().debugReturn(me); 
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * The requested receipt spacing is forwarded unchanged.
		 */
		@Override
		public void setRecLineSpacing(final int spacing) throws JposException {
			final String me = "setRecLineSpacing";
			logger().debugCall(me, spacing);
			try {
				device().setRecLineSpacing(spacing);
				logger().debugReturn(me); 
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * The value is forwarded, and getRotateSpecial reads it back.
		 */
		@Override
		public void setRotateSpecial(final int rotateSpecial) throws JposException {
			final String me = "setRotateSpecial";
			logger().debugCall(me, rotateSpecial);
			try {
				device().setRotateSpecial(rotateSpecial);
				logger().debugReturn(me); 
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * The slip cartridge value is forwarded unchanged.
		 */
		@Override
		public void setSlpCurrentCartridge(final int cartridge) throws JposException {
			final String me = "setSlpCurrentCartridge";
			logger().debugCall(me, cartridge);
			try {
				device().setSlpCurrentCartridge(cartridge);
				logger().debugReturn(me); 
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * The boolean is logged and forwarded.
		 */
		@Override
		public void setSlpLetterQuality(final boolean value) throws JposException {
			final String me = "setSlpLetterQuality";
			logger().debugCall(me, value);
			try {
				device().setSlpLetterQuality(value);
				logger().debugReturn(me); 
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * The requested slip line chars are logged, and getSlpLineChars shows the applied value.
		 */
		@Override
		public void setSlpLineChars(final int lineChars) throws JposException {
			final String me = "setSlpLineChars";
			logger().debugCall(me, lineChars);
			try {
				device().setSlpLineChars(lineChars);
				logger().debugReturn(me); 
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * The requested slip height is forwarded unchanged.
		 */
		@Override
		public void setSlpLineHeight(final int height) throws JposException {
			final String me = "setSlpLineHeight";
			logger().debugCall(me, height);
			try {
				device().setSlpLineHeight(height);
				logger().debugReturn(me); 
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * The requested slip spacing is forwarded unchanged.
		 */
		@Override
		public void setSlpLineSpacing(final int spacing) throws JposException {
			final String me = "setSlpLineSpacing";
			logger().debugCall(me, spacing);
			try {
				device().setSlpLineSpacing(spacing);
				logger().debugReturn(me); 
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * station and control are forwarded as given. The wrapper does not consult
		 * getCapTransaction.
		 */
		@Override
		public void transactionPrint(final int station, final int control) throws JposException {
			final String me = "transactionPrint";
			logger().debugCall(me, station, control);
			try {
				device().transactionPrint(station, control);
				logger().debugReturn(me); 
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * This only validates data in the service. The decorator logs the request and the outcome
		 * and prints nothing itself.
		 */
		@Override
		public void validateData(final int station, final String data) throws JposException {
			final String me = "validateData";
			logger().debugCall(me, station, data);
			try {
				device().validateData(station, data);
				logger().debugReturn(me); 
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * clearOutput has no arguments. Any output cleared is managed by the service, because the
		 * decorator holds no queue.
		 */
		@Override
		public void clearOutput() throws JposException {
			final String me = "clearOutput";
			logger().debugCall(me);
			try {
				device().clearOutput();
				logger().debugReturn(me); 
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * The output ID is read from the service and logged, which helps match later output events
		 * with the print calls traced above.
		 */
		@Override
		public int getOutputID() throws JposException {
			final String me = "getOutputID";
			logger().debugCall(me);
			try {
				return logger().debugReturnValue(me, device().getOutputID());
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

		/**
		 * All six arguments are logged in the same order they are forwarded. positionList is a
		 * String that this wrapper passes on without parsing.
		 */
		@Override
		public void drawRuledLine(final int stations, final String positionList, final int lineDirection, final int lineWidth, final int lineStyle, final int lineColor)
				throws JposException {
			final String me = "drawRuledLine";
			logger().debugCall(me, stations, positionList, lineDirection, lineWidth, lineStyle, lineColor);
			try {
				device().drawRuledLine(stations, positionList, lineDirection, lineWidth, lineStyle, lineColor);
				logger().debugReturn(me); 
			} catch (JposException je) {
				throw handleException(me, je); 
			} catch (Throwable t) {
				throw handleException(me, t); 
			} 
		}

	} // LoggedWNPOSPrinter
}
