/*
 * Wraps any IWNPOSPrinterDeviceAdapter in a decorator that writes a debug trace of every interface
 * call without changing what the call does. The static factory method is the only way in. It pairs
 * the adapter to be traced with a WNLogger and returns the wrapper typed as the interface, so it
 * can stand wherever the plain adapter was used. Each wrapper method follows one pattern: log the
 * call and its arguments, delegate to the wrapped adapter, then log the return or the returned
 * value. JposException and RuntimeException from the delegate are logged and rethrown as the same
 * object, so callers see the same failures.
 */
package com.wn.retail.jpos113.posprinter;

import com.wn.log.WNLogger;
import com.wn.retail.jpos.DirectIOCommandDescriptor;
import com.wn.retail.jpos113.OSServiceConfiguration;

import java.util.List;

import jpos.JposException;

/**
 * Holds only static members; the private constructor below blocks instances.
 */
public final class IWNPOSPrinterDeviceAdapterFactory {
	
	private IWNPOSPrinterDeviceAdapterFactory() {
		// just to avoid instantiation			
	}

	/**
	 * Neither argument is checked. A null logger makes every wrapper method throw a
	 * NullPointerException from its first logging call, before any delegation. A null adapter
	 * throws inside the try block, so that exception is logged as a runtime exception and then
	 * rethrown. Each call returns a new, independent wrapper, and wrapping a wrapper nests the
	 * trace so each call is logged twice.
	 */
	public final static IWNPOSPrinterDeviceAdapter createLoggingIWNPOSPrinterDeviceAdapter(IWNPOSPrinterDeviceAdapter objectToBeLogged, WNLogger logger) {
		return new IWNPOSPrinterDeviceAdapterLogWrapper(objectToBeLogged, logger);
	}	
	
	/**
	 * Keeps no state besides the two final references. Every call passes straight through to the
	 * delegate in the caller's thread and in the caller's order.
	 */
	private static final class IWNPOSPrinterDeviceAdapterLogWrapper implements IWNPOSPrinterDeviceAdapter {
		/**
		 * Receives every delegated call. Because the field is final, the wrapper stays bound to
		 * one adapter for its lifetime.
		 */
		private final IWNPOSPrinterDeviceAdapter objectToTrace;
		private final WNLogger logger;
		
		IWNPOSPrinterDeviceAdapterLogWrapper(IWNPOSPrinterDeviceAdapter objectToTrace, WNLogger logger) {
			this.objectToTrace = objectToTrace;
			this.logger = logger;
		}
		
		/**
		 * The back reference is passed through unchanged; only its logged form appears in the
		 * trace.
		 */
		public final void setWNPOSPrinterBackReference(WNPOSPrinter.BackReference backReference) {
			logger.debugCall("setWNPOSPrinterBackReference",backReference);
			try
			{
				objectToTrace.setWNPOSPrinterBackReference(backReference);
				logger.debugReturn("setWNPOSPrinterBackReference");
				return; // void
			} catch (java.lang.RuntimeException ex)
			{
				logger.debug("runtime exception happened", ex);
				throw ex;
			}			
		}
		
		public final int getCapPowerReporting() {
			logger.debugCall("getCapPowerReporting");
			try
			{
				// The result of debugReturnValue is what the caller receives, so the logged value
				// and the returned value come from the same single delegate call. Nothing is
				// cached, so each call reaches the delegate again.
				return logger.debugReturnValue("getCapPowerReporting", objectToTrace.getCapPowerReporting());
			} catch (java.lang.RuntimeException ex)
			{
				logger.debug("runtime exception happened", ex);
				throw ex;
			}			
		}
		
		public final String physicalDeviceDescription() {
			logger.debugCall("physicalDeviceDescription");
			try
			{
				return logger.debugReturnValue("physicalDeviceDescription", objectToTrace.physicalDeviceDescription());
			} catch (java.lang.RuntimeException ex)
			{
				logger.debug("runtime exception happened", ex);
				throw ex;
			}
			
		}
		
		public final String physicalDeviceName() {
			logger.debugCall("physicalDeviceName");
			try
			{
				return logger.debugReturnValue("physicalDeviceName", objectToTrace.physicalDeviceName());
			} catch (java.lang.RuntimeException ex)
			{
				logger.debug("runtime exception happened", ex);
				throw ex;
			}			
		}

		/**
		 * The JposException catch comes first. It is a checked exception, not a RuntimeException,
		 * so the two catch blocks never overlap. An Error or other Throwable from the delegate is
		 * neither caught nor logged here.
		 */
		public final void open(String logicalName, OSServiceConfiguration deviceConfiguration) throws JposException {
			logger.debugCall("open",logicalName, deviceConfiguration);
			try
			{
				objectToTrace.open(logicalName, deviceConfiguration);
				// Reached only when the delegate returns normally, so a call entry in the trace
				// with no matching return entry marks the call that threw.
				logger.debugReturn("open");
				return; // void
	    	} catch (jpos.JposException je)
	    	{
	    		logger.debug("checked exception of type 'jpos.JposException' happened", je);
	    		// The caught object is rethrown rather than a new one, which keeps the
	    		// JposException's error code and stack trace for the caller.
	    		throw je;
	    	} catch (java.lang.RuntimeException ex)
	    	{
				logger.debug("runtime exception happened", ex);
				throw ex;			
			}
		}

		public final void close() throws JposException {
			logger.debugCall("close");
			try
			{
				objectToTrace.close();
				logger.debugReturn("close");
				return;
	    	} catch (JposException je)
	    	{
	    		logger.debug("checked exception of type 'jpos.JposException' happened", je);
	    		throw je;
	    	} catch (java.lang.RuntimeException ex)
	    	{
				logger.debug("runtime exception happened", ex);
				throw ex;			
			}
		}

		public final void claimDevice(int timeout) throws JposException {
			logger.debugCall("claimDevice",timeout);
			try
			{
				objectToTrace.claimDevice(timeout);
				logger.debugReturn("claimDevice");
				return;
	    	} catch (JposException je)
	    	{
	    		logger.debug("checked exception of type 'jpos.JposException' happened", je);
	    		throw je;
	    	} catch (java.lang.RuntimeException ex)
	    	{
				logger.debug("runtime exception happened", ex);
				throw ex;			
			}
		}

		public final void releaseDevice() throws JposException {
			logger.debugCall("releaseDevice");
			try
			{
				objectToTrace.releaseDevice();
				logger.debugReturn("releaseDevice");
				return;
	    	} catch (JposException je)
	    	{
	    		logger.debug("checked exception of type 'jpos.JposException' happened", je);
	    		throw je;
	    	} catch (java.lang.RuntimeException ex)
	    	{
				logger.debug("runtime exception happened", ex);
				throw ex;			
			}
		}

		/**
		 * Both flags are logged before delegation, so the trace shows which notifications were
		 * requested even if enabling fails.
		 */
		public final void enableDevice(boolean powerNotifyEnabled,
				boolean cartridgeNotifyEnabled) throws JposException {
			logger.debugCall("enableDevice",powerNotifyEnabled, cartridgeNotifyEnabled);
			try
			{
				objectToTrace.enableDevice(powerNotifyEnabled, cartridgeNotifyEnabled);
				logger.debugReturn("enableDevice");
				return;
	    	} catch (JposException je)
	    	{
	    		logger.debug("checked exception of type 'jpos.JposException' happened", je);
	    		throw je;
	    	} catch (java.lang.RuntimeException ex)
	    	{
				logger.debug("runtime exception happened", ex);
				throw ex;			
			}
		}

		public final void disableDevice() throws JposException {
			logger.debugCall("disableDevice");
			try
			{
				objectToTrace.disableDevice();
				logger.debugReturn("disableDevice");
				return;
	    	} catch (JposException je)
	    	{
	    		logger.debug("checked exception of type 'jpos.JposException' happened", je);
	    		throw je;
	    	} catch (java.lang.RuntimeException ex)
	    	{
				logger.debug("runtime exception happened", ex);
				throw ex;			
			}
		}

		/**
		 * The health-check text comes from the delegate and is logged and returned without change.
		 */
		public final String checkHealthInternal() throws JposException {
			logger.debugCall("checkHealthInternal");
			try
			{
				return logger.debugReturnValue("checkHealthInternal", objectToTrace.checkHealthInternal());
	    	} catch (JposException je)
	    	{
	    		logger.debug("checked exception of type 'jpos.JposException' happened", je);
	    		throw je;
	    	} catch (java.lang.RuntimeException ex)
	    	{
				logger.debug("runtime exception happened", ex);
				throw ex;			
			}
		}

		public final String checkHealthExternal() throws JposException {
			logger.debugCall("checkHealthExternal");
			try
			{
				return logger.debugReturnValue("checkHealthExternal", objectToTrace.checkHealthExternal());
	    	} catch (JposException je)
	    	{
	    		logger.debug("checked exception of type 'jpos.JposException' happened", je);
	    		throw je;
	    	} catch (java.lang.RuntimeException ex)
	    	{
				logger.debug("runtime exception happened", ex);
				throw ex;			
			}
		}

		public final String checkHealthInteractive() throws JposException {
			logger.debugCall("checkHealthInteractive");
			try
			{
				return logger.debugReturnValue("checkHealthInteractive", objectToTrace.checkHealthInteractive());
	    	} catch (JposException je)
	    	{
	    		logger.debug("checked exception of type 'jpos.JposException' happened", je);
	    		throw je;
	    	} catch (java.lang.RuntimeException ex)
	    	{
				logger.debug("runtime exception happened", ex);
				throw ex;			
			}
		}

		/**
		 * Declares no JposException, so only runtime exceptions are caught, as in the other
		 * getters that throw no checked exception.
		 */
		public final List<DirectIOCommandDescriptor> directIO999() {
			logger.debugCall("directIO999");
			try
			{
				return logger.debugReturnValue("directIO999", objectToTrace.directIO999());
	    	} catch (java.lang.RuntimeException ex)
	    	{
				logger.debug("runtime exception happened", ex);
				throw ex;			
			}
		}
		
		/**
		 * The data and object arguments are logged before the delegate runs. Anything the delegate
		 * writes back into them is not traced, because the return entry logs only the method name.
		 */
		public final void directIO(int command, int[] data, Object object)
				throws JposException {
			logger.debugCall("directIO",command, data, object);
			try
			{
				objectToTrace.directIO(command, data, object);
				logger.debugReturn("directIO");
				return;
	    	} catch (JposException je)
	    	{
	    		logger.debug("checked exception of type 'jpos.JposException' happened", je);
	    		throw je;
	    	} catch (java.lang.RuntimeException ex)
	    	{
				logger.debug("runtime exception happened", ex);
				throw ex;			
			}
		}
		
		/**
		 * Returns the delegate's station object itself. Calls the caller later makes on that
		 * station go straight to it and are not traced by this wrapper.
		 */
		public final IPOSPrinterStation.Receipt receiptStation() {
			logger.debugCall("receiptStation");
			try
			{
				return logger.debugReturnValue("receiptStation", objectToTrace.receiptStation());
	    	} catch (java.lang.RuntimeException ex)
	    	{
				logger.debug("runtime exception happened", ex);
				throw ex;			
			}
		}
		
		public final IPOSPrinterStation.Slip slipStation() {
			logger.debugCall("slipStation");
			try
			{
				return logger.debugReturnValue("slipStation", objectToTrace.slipStation());
	    	} catch (java.lang.RuntimeException ex)
	    	{
				logger.debug("runtime exception happened", ex);
				throw ex;			
			}
		}
		
		public final IPOSPrinterStation.Journal journalStation() {
			logger.debugCall("journalStation");
			try
			{
				return logger.debugReturnValue("journalStation", objectToTrace.journalStation());
	    	} catch (java.lang.RuntimeException ex)
	    	{
				logger.debug("runtime exception happened", ex);
				throw ex;			
			}
		}
		
		public final boolean getCapCoverSensor() {
			logger.debugCall("getCapCoverSensor");
			try
			{
				return logger.debugReturnValue("getCapCoverSensor", objectToTrace.getCapCoverSensor());
	    	} catch (java.lang.RuntimeException ex)
	    	{
				logger.debug("runtime exception happened", ex);
				throw ex;			
			}
		}
		
		public final int [] supportedCharacterSets() {
			logger.debugCall("supportedCharacterSets");
			try
			{
				return logger.debugReturnValue("supportedCharacterSets", objectToTrace.supportedCharacterSets());
	    	} catch (java.lang.RuntimeException ex)
	    	{
				logger.debug("runtime exception happened", ex);
				throw ex;			
			}			
		}
		
		/**
		 * Log entries for this method use the label initalCharacterSet rather than the method
		 * name, so trace searches must use that spelling.
		 */
		public final int initialCharacterSet() {
			logger.debugCall("initalCharacterSet");
			try
			{
				return logger.debugReturnValue("initalCharacterSet", objectToTrace.initialCharacterSet());
	    	} catch (java.lang.RuntimeException ex)
	    	{
				logger.debug("runtime exception happened", ex);
				throw ex;			
			}
		}
		
		public final void applyCharSetMappingFor(int characterSet) {
			logger.debugCall("applyCharSetMappingFor",characterSet);
			try
			{
				objectToTrace.applyCharSetMappingFor(characterSet);
				logger.debugReturn("applyCharSetMappingFor");
				return;
	    	} catch (java.lang.RuntimeException ex)
	    	{
				logger.debug("runtime exception happened", ex);
				throw ex;			
			}
		}
		
		public final boolean isCoverOpen() {
			logger.debugCall("isCoverOpen");
			try
			{
				return logger.debugReturnValue("isCoverOpen", objectToTrace.isCoverOpen());
	    	} catch (java.lang.RuntimeException ex)
	    	{
				logger.debug("runtime exception happened", ex);
				throw ex;			
			}
		}
		
		
		/**
		 * The command list is logged and passed on as is; the wrapper neither copies nor inspects
		 * it, and synchronizationEnabled is forwarded untouched.
		 */
		public final void processPrintJob(List<PrintJob.IPrintCommand> printCommands, boolean synchronizationEnabled) throws JposException {
			logger.debugCall("processPrintJob", printCommands, synchronizationEnabled);
			try
			{
				objectToTrace.processPrintJob(printCommands, synchronizationEnabled);
				logger.debugReturn("processPrintJob");
				return;
	    	} catch (JposException je)
	    	{
	    		logger.debug("checked exception of type 'jpos.JposException' happened", je);
	    		throw je;
	    	} catch (java.lang.RuntimeException ex)
	    	{
				logger.debug("runtime exception happened", ex);
				throw ex;			
			}
			
		}
		
		
		public final void clearOutput() throws JposException {
			logger.debugCall("clearOutput");
			try
			{
				objectToTrace.clearOutput();
				logger.debugReturn("clearOutput");
				return;
	    	} catch (JposException je)
	    	{
	    		logger.debug("checked exception of type 'jpos.JposException' happened", je);
	    		throw je;
	    	} catch (java.lang.RuntimeException ex)
	    	{
				logger.debug("runtime exception happened", ex);
				throw ex;			
			}
		}

		/**
		 * Declares no checked exception, so only runtime failures are logged here.
		 */
		public final void abortProcessing() {
			logger.debugCall("abortProcessing");
			try
			{
				objectToTrace.abortProcessing();
				logger.debugReturn("abortProcessing");
				return;
	    	} catch (java.lang.RuntimeException ex)
	    	{
				logger.debug("runtime exception happened", ex);
				throw ex;			
			}
		}
		
		public final boolean isFatalError() {
			logger.debugCall("isFatalError");
			try
			{
				return logger.debugReturnValue("isFatalError", objectToTrace.isFatalError());
	    	} catch (java.lang.RuntimeException ex)
	    	{
				logger.debug("runtime exception happened", ex);
				throw ex;			
			}			
		}
		
		public final String getFontTypefaceList() {
			logger.debugCall("getFontTypefaceList");
			try
			{
				return logger.debugReturnValue("getFontTypefaceList", objectToTrace.getFontTypefaceList());
	    	} catch (java.lang.RuntimeException ex)
	    	{
				logger.debug("runtime exception happened", ex);
				throw ex;			
			}			
		}
		
		/**
		 * As in open, the OSServiceConfiguration is logged as an argument and handed to the
		 * delegate unchanged.
		 */
		public final void loadConfiguration(OSServiceConfiguration deviceConfiguration) throws JposException {
			logger.debugCall("loadConfiguration", deviceConfiguration);
			try
			{
				objectToTrace.loadConfiguration(deviceConfiguration);
				logger.debugReturn("loadConfiguration");
				return;
	    	} catch (JposException je)
	    	{
	    		logger.debug("checked exception of type 'jpos.JposException' happened", je);
	    		throw je;
	    	} catch (java.lang.RuntimeException ex)
	    	{
				logger.debug("runtime exception happened", ex);
				throw ex;			
			}
		}
		
	}

}
