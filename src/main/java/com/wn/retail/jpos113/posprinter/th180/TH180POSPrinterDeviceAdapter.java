package com.wn.retail.jpos113.posprinter.th180;

import com.wn.log.WNLogger;
import com.wn.log.WNLoggerFactory;
import com.wn.retail.jpos.DirectIOCommandDescriptor;
import com.wn.retail.jpos113.OSServiceConfiguration;
import com.wn.retail.jpos113.dcal.IRetailDevice;
import com.wn.retail.jpos113.dcal.TraceRetailDevice;
import com.wn.retail.jpos113.images.RasterImage;
import com.wn.retail.jpos113.posprinter.BitmapStorageStrategy;
import com.wn.retail.jpos113.posprinter.IPOSPrinterProxy;
import com.wn.retail.jpos113.posprinter.IPOSPrinterProxyFactory;
import com.wn.retail.jpos113.posprinter.IPOSPrinterStation;
import com.wn.retail.jpos113.posprinter.IUPOSEscSeqReplacerAndOEMCodeEncoder;
import com.wn.retail.jpos113.posprinter.IWNPOSPrinterDeviceAdapter;
import com.wn.retail.jpos113.posprinter.MapModeConverter;
import com.wn.retail.jpos113.posprinter.NonFunctionalPOSPrinterStation;
import com.wn.retail.jpos113.posprinter.POSPrinterProxyASBBased;
import com.wn.retail.jpos113.posprinter.PrintJob;
import com.wn.retail.jpos113.posprinter.WNPOSPrinter;

import java.util.List;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;

/**
 * Adapter to allow to use class {@link com.wn.retail.jpos113.posprinter.WNPOSPrinter} with the
 * POS thermal printer TH180 with 203 dpi resolution.
 */
public final class TH180POSPrinterDeviceAdapter implements IWNPOSPrinterDeviceAdapter {
    
    private static final int HORIZONTAL_DPI_RESOLUTION = 203;
    private static final int VERTICAL_DPI_RESOLUTION = 203;

    private static final int[] SUPPORTED_CODE_PAGES = { 437, 850, 852, 857, 858, 860, 863, 864, 865, 866, 869, 1252, 998 };
    
    private static final int DEFAULT_LINE_SPACING_IN_DOTS = 30; // 203 dpi / 6 lines per inch = 33.8; 30 dots are quite near to a 6 lpi
    
    private static final int STANDARD_CHARS_PER_LINE = 48;
    private static final int STANDARD_CHAR_HEIGHT_IN_DOTS = 24;
    private static final int STANDARD_CHAR_WIDTH_IN_DOTS = 12;
    private static final int COMPRESSED_CHARS_PER_LINE = 57; 
    private static final int COMPRESSED_CHAR_WIDTH_IN_DOTS = 10;
    /**
     * Standard comes first, followed by compressed.
     */
    private static final int[] CHARS_PER_LINE_LIST = {STANDARD_CHARS_PER_LINE, COMPRESSED_CHARS_PER_LINE};
    
    /**
     * The distance between the cutting blade of the cutter and the thermal head in dots.
     */
    private static final int distanceBetweenCutterAndThermalHeadInDots =
            MapModeConverter.getMapModeConverterFor(HORIZONTAL_DPI_RESOLUTION).setCurrentMode(
                    POSPrinterConst.PTR_MM_METRIC).toDots(12 * 100);   // 12 mm, given in 1/100 mm
    private WNPOSPrinter.BackReference toolkit; //this printer adapter's back reference

    /**
     * Instance of the commandCreator for the TH180 Printer.
     * It knows how to handle images, barcodes, some modes etc.
     */
    private TH180PrinterSequenceCreator commandCreator = new TH180PrinterSequenceCreator();
    
    /**
     * Instance of the device proxy used for communication to the printer.
     */
    private IPOSPrinterProxy device;
    
    /**
     * Logger used for simple trace of the activity of this class during its usage.
     */
    private WNLogger log = WNLoggerFactory.getLogger(TH180POSPrinterDeviceAdapter.class.getName());
    
    private IRetailDevice dcal;

    
    /**
     * Sets a reference to this adapters toolkit object.
     */
    @Override
    public void setWNPOSPrinterBackReference(final WNPOSPrinter.BackReference wnBackReference) {
        // Must run before open, which reads the logger name from the back reference.
        toolkit = wnBackReference;
        log = wnBackReference.logger();
    }

    /**
     * Accepts a device-private OSServiceConfiguration object.
     * 
     * Here, only the receipt station is present, the configuration object is given to it.
     * 
     * @param deviceConfiguration  OSServiceConfiguration
     *
     * @throws jpos.JposException .
     */
    @Override
    public void loadConfiguration(final OSServiceConfiguration deviceConfiguration) throws JposException {
        receiptStation.loadConfiguration(deviceConfiguration);
    }
    
    /**
     * Creates the command creator and the logging device proxy for the printer and keeps
     * a reference to the printer's DCAL object.
     * 
     * @param logicalName the logical device name
     * @param deviceConfiguration  OSServiceConfiguration
     */
    @Override
    public void open(final String logicalName, final OSServiceConfiguration deviceConfiguration) throws JposException {

        // open replaces the command creator built at construction, so the cut line count has to be
        // copied onto the new instance. Any later setLineSpacing updates whichever instance is
        // current.
        commandCreator = new TH180PrinterSequenceCreator(toolkit.logger().getName());
        commandCreator.setLinesToPaperCut(receiptStation.getLinesToPaperCut());

        final TH180DCALPrinterDevice printerDevice = new TH180DCALPrinterDevice(logicalName, toolkit.logger().getName());
        device = IPOSPrinterProxyFactory.createLoggingIPOSPrinterProxy(
                                           new POSPrinterProxyASBBased(printerDevice,
                                                                       new SUEDelegator(toolkit),
                                                                       toolkit.logger().getName()),
                                           WNLoggerFactory.getLogger(toolkit.logger().getName(),
                                                                     POSPrinterProxyASBBased.class.getSimpleName()));
        // The DCAL object is kept only so directIO can hand it out.
        dcal = printerDevice.dcal();
    }
    
    /**
     * Inner class which calls the provided toolkit with the status update constants. 
     */
    private class SUEDelegator implements IPOSPrinterProxy.ISUERecipient {
        /**
         * This shadows the outer toolkit field and is fixed when the delegator is constructed in
         * open.
         */
        private final WNPOSPrinter.BackReference toolkit;
        SUEDelegator(final WNPOSPrinter.BackReference backRef) {toolkit = backRef;};
        @Override
        public void onStatusUpdateOccurred(final int newStatus) {
            if (newStatus == JposConst.JPOS_SUE_POWER_ONLINE) {
                try {
                    /*
                     * on printer power up send the code table, font, line height and
                     * line spacing settings to the printer again
                     */
                    currentCharPerLineNeedsReset = true;
                    // Order matters: the reset flag set just above makes the unchanged chars per
                    // line value resend ESC !. The code table, print mode and ESC 3 line spacing
                    // are all sent again from the values this adapter keeps.
                    applyCharSetMappingFor(currentCharacterSet);
                    receiptStation.setCurrentLineChars(receiptStation.getCurrentLineChars());
                    receiptStation.setLineHeight(receiptStation.getCurrentLineHeight());
                    receiptStation.setLineSpacing(receiptStation.getCurrentLineSpacing());
                } catch (final Exception e) { 
                    /* unable to restore settings; the status update is forwarded anyway */ 
                }
            }
            // The event is forwarded in every case, including when the restore above threw,
            // because exceptions are swallowed there.
            toolkit.addStatusUpdateEvent(newStatus);
        }
    }

    @Override
    public int getCapPowerReporting() {
        return device.getCapPowerReporting();
    }

    /**
     * Returns the device description as string.
     * Used for the physicalDeviceDescription property defined by JavaPOS.
     * 
     * @return the devices name
     */
    @Override
    public String physicalDeviceDescription() {
        return "Acme Retail TH180 one station thermal printer";
    }

    @Override
    /**
     * Returns the device name as string.
     * Used for the physicalDeviceName property defined by JavaPOS.
     * 
     * @return the devices name
     */
    public String physicalDeviceName() {
        return "TH180"; 
    }
    
    @Override
    /**
     * Deinitializes device adapter
     * 
     * @throws jpos.JposException .
     */
    public void close() throws JposException {
        device.close();
    }

    /**
     * Claims the device, makes it accessible for the calling application.
     * 
     * @param timeout milliseconds
     *
     * @throws jpos.JposException .
     */    
    @Override
    public void claimDevice(final int timeout) throws JposException {
        device.claim(timeout);
    }
    
    /**
     * Releases the device, makes it free for other calling applications.
     * This enables that other applications can claim it at their side.
     * 
     * @throws jpos.JposException .
     */    
    @Override
    public void releaseDevice() throws JposException {
        device.release();
    }

    /**
     * Enable the device for use in this or an other application.
     * 
     * @param powerNotifyEnabled  boolean
     * @param cartridgeNotifyEnabled  boolean
     *
     * @throws jpos.JposException .
     */    
    @Override
    public void enableDevice(final boolean powerNotifyEnabled, final boolean cartridgeNotifyEnabled)
            throws JposException 
    {
        // When power notification is requested, POWER_ONLINE is queued before the device is
        // enabled.
        if (powerNotifyEnabled) {
            toolkit.addStatusUpdateEvent(JposConst.JPOS_SUE_POWER_ONLINE);
        }
        
        device.enable();
        
    }

    /**
     * Disables the device for use in this and all other applications.
     * 
     * @throws jpos.JposException .
     */    
    @Override
    public void disableDevice() throws JposException {
        device.disable();
    }

    /**
     * Performs an internal dummy device access for health check.
     * 
     * @return  A string describing the device's integrity at the time this method is called.
     */    
    @Override
    public String checkHealthInternal() throws JposException {
        
        // The shorter 500 ms wait applies only to this check. The finally block restores the
        // default even when synchronization throws.
        device.setWaitTimeForAlivenessAnswer(500);
        
        try {
            device.performSynchronization();
            return "internal health check was successful";
        } catch (final JposException je) {
            final StringBuilder errorList = new StringBuilder("internal health check failed due to");
            errorList.append(je.getMessage()).append("; further detected error conditions: ");
            // Status is read only after synchronization failed, and every condition that is set
            // gets appended.
            if (device.printerStatus().offline()){
                errorList.append(": printer is offline");
            }
            if (device.printerStatus().coverOpened()){
                errorList.append(": cover is open");
            }
            if (device.printerStatus().receiptEnd()){
                errorList.append(": printing suspended, no paper");     
            }
            if (device.printerStatus().mechanicalError()){
                errorList.append(": mechanial error");     
            }
            if (device.printerStatus().autoCutterError()){
                errorList.append(": cutter jam error");
            }       
            if (device.printerStatus().unrecoverableError()){
                errorList.append(": unrecoverable error");    
            }       
            if (device.printerStatus().recoverableError()){
                errorList.append(": auto-recoverable error");     
            }
            if (device.printerStatus().receiptNearEnd()){
                errorList.append(": receipt paper roll near end");     
            }
            
            return errorList.toString();
        } finally {
            device.resetWaitTimeForAlivenessAnswer();
        }
    }
    
    /**
     * Unlike processPrintJob, this helper does no status checks and ignores the abort flag.
     */
    private void execute(List<PrintJob.IPrintCommand> printCommands) throws JposException {
        for (final PrintJob.IPrintCommand printCommand : printCommands) {
            device.execute(printCommand);
        }
    }

    /**
     * Performs an external device access, to really check printer integrity, using 2 test prints.
     * 
     * @return  A string describing the external health test result of the device at the time this method is called.
     */    
    @Override
    public String checkHealthExternal() throws JposException {
        
        try {
            final String internalHealthCheckResult = checkHealthInternal();
            // This relies on the exact "successful" suffix returned by checkHealthInternal.
            // Changing that text breaks this test.
            if (!internalHealthCheckResult.endsWith("successful"))
            {
                //internal health test already failed; proceed with printing seems inappropriate then
                return internalHealthCheckResult;
            }
        } catch (JposException e) { 
            return "internal health check as part of external health check failed with error: " + e.getMessage(); 
        }
 
        try {
            // print line 1 in default char set
            processPrintJob( commandCreator.encode(initialCharacterSet(), "POSPrinter EXTERNAL HEALTH TEST"), false );
            processPrintJob( commandCreator.createCarriageReturn(), false );
            processPrintJob( commandCreator.encode(initialCharacterSet(), "If printed health test was successful."), false );
            processPrintJob( commandCreator.createCarriageReturn(), false );
            return "external health check was successful";
        } catch (JposException e) { return "external health check failed with error: " + e.getMessage(); }
    }
    
    /**
     * Performs an interactive device access, to really check printer integrity, by additionally
     * asking the user, whether the output was really printed. 
     * 
     * @return  A string describing the interactive health check of the device at the time this method is called.
     * @throws JposException since this is not supported : E_ILLEGAL, wrong parameter: 106 
     *         (unsupported health check level)
     */    
    @Override
    public String checkHealthInteractive() throws JposException {
        // Always throws; no interactive level exists for this device.
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "unsupported health check level");
    }
    
    @Override
    public List<DirectIOCommandDescriptor> directIO999() {
        return RETAIL_DEVICE_SIMULATOR_COMMAND;
    }
    
    @Override
    public void directIO(final int command, final int[] data, final Object object) throws JposException {
        
        switch (command) {
            // This command writes the printer's DCAL object into element 0 of the caller's array.
            // A tracing wrapper is unwrapped first.
            case Integer.MAX_VALUE : {
                if (object != null && object instanceof Object[] && ((Object[]) object).length >= 1) {
                    try {
                        if (dcal instanceof TraceRetailDevice) {
                            ((Object[]) object)[0] = ((TraceRetailDevice)dcal).getWrappedDcal();
                        } else {
                            ((Object[]) object)[0] = dcal;
                        }
                    } catch (ArrayStoreException e) {
                        // An array whose runtime type is narrower than Object[], for example
                        // String[], rejects the store with ArrayStoreException.
                        throw new JposException(JposConst.JPOS_E_ILLEGAL, "directIO(" + command + 
                                "/RetailDeviceSimulator): for parameter 'obj' a native Object array is expected; " +
                                "but the array element type seems to be a more specific type, a String or somthing else");
                    }
                } else {
                    throw new JposException(JposConst.JPOS_E_ILLEGAL, "directIO(" + command + 
                            "/RetailDeviceSimulator): for parameter 'object' an Object array with 1 element is expected");
                }
            }
            break;
            default:
                throw new JposException(JposConst.JPOS_E_ILLEGAL, "unknown directIO command: " + command);
        }
    }
    
    
    //----------  receipt station  ----------------------------------------
    
    private final IPOSPrinterStation.Receipt receiptStation = new IPOSPrinterStation.Receipt() {
        
        /**
         * Current number of chars per line.
         */
        private int currentCharsPerLine = STANDARD_CHARS_PER_LINE;
        
        /**
         * Current line spacing in dots.
         */
        private int currentLineSpacingInDot = DEFAULT_LINE_SPACING_IN_DOTS;
        
        @Override
        public void loadConfiguration(OSServiceConfiguration deviceConfiguration) throws JposException {
            // The strategy is created only once. Later calls reuse it and only reload its
            // configuration.
            if(configuredBitmapStorageStrategy == null) {
                configuredBitmapStorageStrategy = new BitmapStorageStrategy(toolkit.logger().getName()) {
                    @Override
                    public void applyStrategyFor(BitmapStorageKind bitmapStorageKind,
                                                 final int imageNumber, 
                                                 final RasterImage rasterImage, 
                                                 final int alignmentInDots) {
                        switch (bitmapStorageKind) {
                        case NVRAM:
                            // The NVRAM print sequence is registered only after the store
                            // succeeded. On failure the image is only logged and stays
                            // unregistered.
                            try {
                                execute(commandCreator.createStoreImageAtNVRAM(imageNumber, rasterImage));
                                commandCreator.registerNVRAMStoredBitmap(imageNumber, 
                                        commandCreator.createNVRAMStoredImagePrint(imageNumber, alignmentInDots));
                            } catch (JposException e) {
                                log.error("image with image number %d could not be loaded to printer's NVRAM", imageNumber);
                                log.error("image loading failed due to the following error", e);
                            }
                            break;
                        // Other storage kinds send nothing now; the complete raster print sequence
                        // is kept in memory and sent at print time.
                        default: // keep the raster image print sequence for later use
                            commandCreator.registerDSStoredBitmap(imageNumber, commandCreator.createRasterImagePrint(rasterImage, alignmentInDots));
                            break;
                        }
                    }
                };
            }
            configuredBitmapStorageStrategy.loadConfiguration(deviceConfiguration);
        }

        @Override
        public boolean getCapStationIsPresent() {
            return true;
        }

        @Override
        public IUPOSEscSeqReplacerAndOEMCodeEncoder.IPrinterSeqCreator commandCreator() {
            return commandCreator;
        }

        @Override
        public boolean getCapPapercut() {
            return true;
        }

        @Override
        public int getLinesToPaperCut() {
            int linesToPaperCut;
            
            // A spacing of 0 would divide by zero, so one line is used.
            if (getCurrentLineSpacing() == 0) {
                linesToPaperCut = 1;
            } else {
                // For example, 12 mm at 203 dpi is about 96 dots, and with the default 30-dot
                // spacing 96 / 30 = 3, plus 1 gives 4 lines. The integer division truncates, and
                // the extra line makes sure the last printed line passes the blade.
                linesToPaperCut = (distanceBetweenCutterAndThermalHeadInDots / getCurrentLineSpacing()) + 1;
            }
            
            log.debug("lines paper cut computed in dots is %d\n"
                    +"\twhere current lines spacing including char height int dots is %d\n"
                    +"\twhere distance between cutter and thermal head in dots is %d", 
                    linesToPaperCut, getCurrentLineSpacing(), distanceBetweenCutterAndThermalHeadInDots);
            
            return linesToPaperCut;
        }

        
        @Override
        public boolean getCapHasEmptySensor() {
            return true;
        }

        @Override
        public boolean getCapHasNearEndSensor() {
            return true;
        }

        @Override
        public boolean isPaperEnd() {
            return device.printerStatus().receiptEnd();
        }

        @Override
        public boolean isPaperNearEnd() {
            return device.printerStatus().receiptNearEnd();
        }

        @Override
        public boolean getCapBarCode() {
            return true;
        }

        @Override
        public boolean getCapBitmap() {
            return true;
        }

        @Override
        public boolean getCapLeft90() {
            return false;
        }

        @Override
        public boolean getCapRight90() {
            return false;
        }

        @Override
        public boolean getCapRotate180() {
            return false;
        }

        @Override
        public int getSidewaysMaxChars() {
            return 0;
        }

        @Override
        public int getSidewaysMaxLines() {
            return 0;
        }

        @Override
        public void saveRasterImage(final int imageCode, final RasterImage image, int alignmentInDots) {
            // loadConfiguration must have run first, because until then the strategy is null.
            configuredBitmapStorageStrategy.applyStrategyOn(imageCode, image, alignmentInDots);
        }
        
        private BitmapStorageStrategy configuredBitmapStorageStrategy = null;

        /*
         * ============================================================================================================
         * cartridge property handling
         * Are not supported on this receipt station
         * ============================================================================================================ 
         */
        
        @Override
        public boolean getCapHasCartridgeRemovedSensor() {
            return false;
        }

        @Override
        public boolean getCapHasCartridgeEmptySensor() {
            return false;
        }

        @Override
        public boolean getCapHasCartridgeCleaningSensor() {
            return false;
        }

        @Override
        public boolean getCapHasCartridgeNearEndSensor() {
            return false;
        }
        
        @Override
        public int cartridgeState() {
            return POSPrinterConst.PTR_CART_UNKNOWN;
        }

        @Override
        public int currentCartridge() {
            return POSPrinterConst.PTR_COLOR_PRIMARY;
        }

        @Override
        public void setCurrentCartridge(int type) {}

        private boolean qualityModeEnabled = false;
        
        @Override
        public boolean getQualityModeEnabled() {
            return qualityModeEnabled;
        }

        @Override
        public void setQualityModeEnabled(boolean value) {
            qualityModeEnabled = value;
        }
        
        /*
         * ============================================================================================================
         * property: char line related methods
         * ============================================================================================================ 
         */

        @Override
        public int[] getSupportedCharsPerLineList() {
            return CHARS_PER_LINE_LIST;
        }

        @Override
        public int getCurrentLineChars() {
            return currentCharsPerLine;
        }

        @Override
        public void setCurrentLineChars(final int newValue) {
            // The reset flag forces the ESC ! sequence out even when the value is unchanged. It
            // starts true and is set again on power-up and after a failed send, so the first call,
            // the restore after power-up and the retry always reach the printer.
            if ((newValue != currentCharsPerLine) || currentCharPerLineNeedsReset) {
                currentCharsPerLine = newValue;
                // Any value other than the compressed count selects the standard font, but the
                // value is still stored as given. getCurrentLineWidth then reports the standard
                // width for it.
                switch (newValue) {
                case COMPRESSED_CHARS_PER_LINE:
                    commandCreator.useCompressedFont();
                    break;
                case STANDARD_CHARS_PER_LINE:
                default:
                    commandCreator.useStandardFont();
                    break;    
                }
                
                try {
                    execute(commandCreator.createPrintModeEscSeq());
                    currentCharPerLineNeedsReset = false; //now printer and member is in sync
                } catch (final JposException e) { log.error("sending print mode set command (ESC !) failed", e); currentCharPerLineNeedsReset = true; }
            }
        }
        
        /*
         * ============================================================================================================
         * property: char line heigth related methods
         * ============================================================================================================ 
         */

        @Override
        public int getCurrentLineHeight() {
            // The height is fixed at 24 dots for both fonts.
            return STANDARD_CHAR_HEIGHT_IN_DOTS;
        }

        @Override
        public void setLineHeight(final int newHeight) {
            // do nothing; TH180DCALPrinterDevice has always a normal fonts with a fix height
        }

        @Override
        public void setDefaultLineHeight() {
            // do nothing; TH180DCALPrinterDevice has always a normal fonts with a fix height
        }

        @Override
        public int getCurrentLineSpacing() {
            return currentLineSpacingInDot;
        }

        @Override
        public void setLineSpacing(final int newSpacing) {
            // The member is updated before the send, so it holds the new value even when the send
            // fails. In that case the cut line count in the command creator is not updated,
            // because that happens only after a successful execute.
            currentLineSpacingInDot = newSpacing;
            
            final int maxSpacingLimit = 255; 
            // The ESC 3 argument is twice the stored dot value, capped at 255 so it fits the one
            // byte sent. For example, 30 dots sends 60, and any spacing of 128 or more sends 255.
            // The uncapped value is what stays in the member.
            final int cappedSpacing = (newSpacing*2) > maxSpacingLimit? maxSpacingLimit : newSpacing*2; 
            
            try {
                execute(commandCreator().createUnencodedAsIs("\u001b3" + (char)cappedSpacing));
                commandCreator.setLinesToPaperCut(getLinesToPaperCut());
            } catch (final JposException e) { log.error("sending line spacing set command (ESC 3) failed", e); }
        }

        @Override
        public void setDefaultLineSpacing() {
            // Only the member is reset here. Nothing is sent to the printer and the cut line count
            // is not recomputed, so both keep their earlier values until setLineSpacing is called.
            currentLineSpacingInDot = DEFAULT_LINE_SPACING_IN_DOTS;
        }

        @Override
        public int getCurrentLineWidth() {
            switch (currentCharsPerLine) {
                case COMPRESSED_CHARS_PER_LINE:
                    // 57 chars of 10 dots each give 570 dots.
                    return COMPRESSED_CHARS_PER_LINE * COMPRESSED_CHAR_WIDTH_IN_DOTS; // line width != paper width !
                    
                case STANDARD_CHARS_PER_LINE:    
                default:
                    // 48 chars of 12 dots each give 576 dots.
                    return STANDARD_CHARS_PER_LINE * STANDARD_CHAR_WIDTH_IN_DOTS; // line width != paper width !
            }
        }

        @Override
        public int getHorizontalDpiResolution() {
            return HORIZONTAL_DPI_RESOLUTION;
        }

        @Override
        public int getVerticalDpiResolution() {
            return VERTICAL_DPI_RESOLUTION;
        }

        /*
         * ============================================================================================================
         * Mark feed not supported
         * ============================================================================================================ 
         */
        
        @Override
        public boolean getCapMarkFeedToTakeUp() {
            return false;
        }

        @Override
        public boolean getCapMarkFeedToCutter() {
            return false;
        }

        @Override
        public boolean getCapMarkFeedToCurrentTOF() {
            return false;
        }

        @Override
        public boolean getCapMarkFeedToNextTOF() {
            return false;
        }
    }; //end of receipt station
    
    
    
    
    @Override
    public IPOSPrinterStation.Receipt receiptStation() {
        return receiptStation;
    }
    
    
    
    
    @Override
    public IPOSPrinterStation.Slip slipStation() {
        return NonFunctionalPOSPrinterStation.NonFunctionalSlipStation;
    }
    
    
    
    
    @Override
    public IPOSPrinterStation.Journal journalStation() {
        return NonFunctionalPOSPrinterStation.NonFunctionalJournalStation;
    }
    
    
    
    
    @Override
    public boolean getCapCoverSensor() {
        return true;
    }
    
    
    
    
    // ========== character encoder / code page related methods ==========
    
    
    
    
    @Override
    public int[] supportedCharacterSets() {
        return SUPPORTED_CODE_PAGES;
    }
    
    
    
    
    @Override
    public int initialCharacterSet() {
        return 437;
    }
    
    
    
    
    /**
     * Sets the code page to which the character sequence to be printed shall be mapped to.
     * 
     * @param characterSet    Define the encoding for casting a string to a byte array.
     */
    @Override
    public void applyCharSetMappingFor(final int characterSet) {
        // The member is updated before the send, so the power-up restore sends this table again
        // even if this send failed.
        currentCharacterSet = characterSet;
        
        try {
            execute(commandCreator.createCodeTableSelection(currentCharacterSet));
        } catch (final JposException e) {
            log.error("setting character code table (ESC t) failed due to communication error", e);
        }
    }
    
    
    
    /**
     * Flag for managing the trigger mechanism on receipt printer station.
     * True while the chars per line setting still has to be sent to the printer.
     */
    private boolean currentCharPerLineNeedsReset = true;
    
    
    
    /**
     * Starts at the initial code page 437 and changes only through applyCharSetMappingFor.
     */
    private int currentCharacterSet = initialCharacterSet();
    
    
    
    @Override
    public boolean isCoverOpen() {
        return device.printerStatus().coverOpened();
    }

    /**
     * Volatile because abortProcessing and clearOutput may set it from another thread while the
     * print loop reads it.
     */
    private volatile boolean abortProcessing = false;
    
    @Override
    public void processPrintJob(final List<PrintJob.IPrintCommand> printCommands, boolean synchronizationEnabled) throws JposException {
        throwJposExceptionIfPrintingImpossible();
        try {
            // The flag is cleared at the start of each job, so an abort requested before a job
            // starts has no effect on it. It is checked after each command, so the running command
            // always completes.
            abortProcessing = false;
            for (final PrintJob.IPrintCommand printCommand : printCommands) {
                device.execute(printCommand);
                if (abortProcessing) {
                    break;
                }
            }
            // An aborted job skips synchronization.
            if (synchronizationEnabled && ! abortProcessing) {
                device.performSynchronization();
            }
        } catch (final JposException je) {
            // When the status explains the failure, a status-specific exception replaces the
            // original one; otherwise the original is rethrown.
            throwJposExceptionIfPrintingImpossible(); 
            throw je;
        }
    }

    /**
     * The checks run in a fixed order and the first match wins, so a disconnected device is
     * reported before any status flag, and an open cover before an empty paper roll.
     */
    private void throwJposExceptionIfPrintingImpossible() throws JposException {
        if (device.isDisconnected()) {
            throw new JposException(JposConst.JPOS_E_OFFLINE, "device is switched off or disconnected");
        }
        
        if (device.printerStatus().coverOpened()) {
            throw new JposException(JposConst.JPOS_E_EXTENDED, 
                                    POSPrinterConst.JPOS_EPTR_COVER_OPEN,
                                    "device cover is open");            
        }
        if (device.printerStatus().receiptEnd()) {
            throw new JposException(JposConst.JPOS_E_EXTENDED,
                                    POSPrinterConst.JPOS_EPTR_REC_EMPTY, 
                                    "device is out of paper");
        }
        
        if (device.printerStatus().autoCutterError()) {
            throw new JposException(JposConst.JPOS_E_FAILURE, WNPOSPrinter.WN_ERR_CUTTER_ERROR, "cutter error");
        }
        
        if (device.printerStatus().mechanicalError()) {
            throw new JposException(JposConst.JPOS_E_FAILURE, WNPOSPrinter.WN_ERR_HARDWARE_ERROR, "mechanical error");
        }
        
        if (device.printerStatus().recoverableError() ) {
            throw new JposException(JposConst.JPOS_E_FAILURE, "recoverable error");
        }
        if (device.printerStatus().unrecoverableError() ) {
            throw new JposException(JposConst.JPOS_E_FAILURE, WNPOSPrinter.WN_ERR_HARDWARE_ERROR, "unrecoverable error");
        }
        if (device.printerStatus().offline() ) {
            throw new JposException(JposConst.JPOS_E_OFFLINE, "device is OFFLINE");
        }
    }
    
    
    
    @Override
    public void clearOutput() throws JposException {
        // The flag is set before the reset so that a running print loop stops after its current
        // command.
        abortProcessing = true;
        device.reset();
    }

    @Override
    public void abortProcessing() {
        abortProcessing = true;
    }

    
    @Override
    public boolean isFatalError() {
        // Only cutter, mechanical and unrecoverable errors count as fatal; an open cover, missing
        // paper and recoverable errors do not.
        return device.printerStatus().autoCutterError() ||
               device.printerStatus().mechanicalError() ||
               device.printerStatus().unrecoverableError();
    }   
    
    @Override
    public String getFontTypefaceList() {
        // An empty string means there are no selectable typefaces.
        return "";
    }
    
    
}
