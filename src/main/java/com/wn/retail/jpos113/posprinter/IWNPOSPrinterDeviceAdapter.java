package com.wn.retail.jpos113.posprinter;

import com.wn.logger.annotation.WithLogWrapper;
import com.wn.retail.jpos.DirectIOCommandDescriptor;
import com.wn.retail.jpos113.OSServiceConfiguration;

import java.util.Collections;
import java.util.List;

import jpos.JposException;

/**
 * Attribute names are according to regular Java coding conventions.
 * <p>
 * Note that this interface also extends {@link OSServiceConfigurable} so that
 * the configuration can be set during init time. Thus the wrapper around
 * the concrete object must implement the interface and provides empty methods
 * or methods that delegate to concrete's ones depending on the underlying
 * concrete class.
 */
@WithLogWrapper
public interface IWNPOSPrinterDeviceAdapter extends OSServiceConfigurable {

    // Delivers the back reference to the POSPrinter instance that will use this adapter.
    void setWNPOSPrinterBackReference(WNPOSPrinter.BackReference back) ;

    /**
     * Call only once the adapter is open, since the value depends on the connected device.
     */
    int getCapPowerReporting();
    
    String physicalDeviceDescription();

    String physicalDeviceName();

	/**
	 * The service configuration comes in here together with the logical device name, so everything
	 * the device needs is known by the end of open.
	 */
	void open(
            String logicalDeviceName,
            OSServiceConfiguration serviceConfiguration) throws JposException;

    void close() throws JposException;

    /**
     * The timeout is passed through in the JPOS claim sense.
     */
    void claimDevice(int timeout) throws JposException;

    void releaseDevice() throws JposException;

    /**
     * powerNotifyEnabled is passed in because the adapter cannot read the POSPrinter power
     * notify property itself.
     */
    void enableDevice(boolean powerNotifyEnabled, boolean cartridgeNotifyEnabled) throws JposException;

    void disableDevice() throws JposException;

    /**
     * Side effects: Sets the internal fault code.
     */
    String checkHealthInternal() throws JposException;

    /**
     * Side effects: Sets the internal fault code.
     */
    String checkHealthExternal() throws JposException;

    /**
     * Side effects: Sets the internal fault code.
     */
    String checkHealthInteractive() throws JposException;

    /**
     * The directIO command every adapter accepts: Integer.MAX_VALUE hands out the DCAL device in element 0 of an Object array.
     */
    List<DirectIOCommandDescriptor> RETAIL_DEVICE_SIMULATOR_COMMAND = Collections.singletonList(new DirectIOCommandDescriptor(
            Integer.MAX_VALUE, "RetailDeviceSimulator: hands out the DCAL device in element 0 of an Object array"));

    /**
     * Lists the commands that directIO accepts; keep the two in step when adding commands.
     */
    List<DirectIOCommandDescriptor> directIO999();

    /**
     * Currently supported commands are defined in directIO999().
     *
     * @param command the directIO command
     * @param data the directIO data
     * @param object the directIO object
     * @throws JposException 
     */
    void directIO(int command, int[] data, Object object) throws JposException;

    /**
     * A station the printer does not have is still returned; check its getCapStationIsPresent.
     */
    IPOSPrinterStation.Receipt receiptStation();
    IPOSPrinterStation.Slip slipStation();
    IPOSPrinterStation.Journal journalStation();
    
    /**
     * Must be true before isCoverOpen is called, otherwise the cover state is undefined.
     */
    boolean getCapCoverSensor();
    
    /** defined service using constants in {@code jpos.constant.PDP_LANG_xxx}. */
    int[] supportedCharacterSets();
    
    /**
     * This value constraint to {@code jpos.constant.PDP_LANG_xxx}.
     * Note that the set of available character sets supported is depending on the
     * attached hardware printer.
     * This value is published as the initial value of the charset property.
     */
    int initialCharacterSet();

    /**
     * Sets the OS charset and the encoding to be used for a target printer's 
     * character set. Does not throw in case the character set cannot be used.
     *
     * @param characterSetAsPublishedThroughJposProperty the JPOS character set
     * to apply the mapping for.
     */
    void applyCharSetMappingFor(int characterSetAsPublishedThroughJposProperty);
    
    /**
     * Provides the printer's cover status.
     * Must be called only if {@link #getCapCoverSensor()} is true, otherwise
     * results are undefined.
     *
     * @return true if the cover is open
     */
    boolean isCoverOpen();

    /**
     * Sends the given print command list to the underlying hardware printer.
     *
     * @throws jpos.JposException - in case of immediate errors that can be announced
     *                             synchronously. Usually it is not possible to detect these errors because
     *                             the printer works asynchronously. These errors are announced via
     *                             OutputCompleteEvent.
     */
    void processPrintJob( List<PrintJob.IPrintCommand> printCommands, boolean synchronizationEnabled ) throws JposException;
    
	/**
	 * Clears pending output, while abortProcessing stops jobs already in progress.
	 */
	void clearOutput() throws JposException;

	/**
	 * Initiates an abort processing call. Any print jobs in progress must be
	 * stopped.
	 */
	void abortProcessing();


	/**
	 * Provides information whether a fatal error has occured during printing or not.
	 */
	boolean isFatalError();


	/**
	 * Returns all typefaces of the currently connected printer.
	 */
	String getFontTypefaceList();
}
