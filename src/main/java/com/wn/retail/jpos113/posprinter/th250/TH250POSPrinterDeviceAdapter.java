/*
 * Drives a one-station thermal receipt printer for a JavaPOS POSPrinter service. The adapter wraps
 * the low-level device in a logging proxy when opened, and turns POSPrinter requests (claim,
 * enable, health checks, print jobs, fonts, line spacing and code tables) into device commands
 * built by the sequence creator. The inner receipt station holds the line-width and line-spacing
 * state, and a status-update delegate re-sends that state and the current code table whenever the
 * printer reports power online. Print jobs check the printer status first, then send their
 * commands one by one; another thread may stop a job through a shared volatile abort flag.
 */
package com.wn.retail.jpos113.posprinter.th250;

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
 * Implementation of IWNPOSPrinterDeviceAdapter interface.
 */
public final class TH250POSPrinterDeviceAdapter implements IWNPOSPrinterDeviceAdapter {

    /**
     * Both resolutions feed the dot conversions below: the cutter distance is converted at the
     * horizontal value, and the station reports both to callers.
     */
    private final static int HORIZONTAL_DPI_RESOLUTION = 203;
    private final static int VERTICAL_DPI_RESOLUTION = 203;

    private final static int KATAKANA = 26;
    private final static int KZ_1084 = 15;

    /**
     * Code pages returned by supportedCharacterSets; each value is later passed unchanged to
     * createCodeTableSelection when a character set is applied.
     */
    private final static int[] SUPPORTED_CODE_PAGES = {
            437,
            850,
            852,
            860,
            863,
            865,
            858,
            866,
            1252,
            862,
            737,
            874,
            857,
            1254,
            1255,
            KZ_1084,
            1254,
            1250,
            28591, // ISO 8859/1 (Latin 1)
            28592, // ISO 8859/2 (Latin 2)
            28599, // ISO 8859/9
            28605, // ISO 8859/15
            864,
            720,
            1256,
            28596, // ISO 8859 (Arabic)
            KATAKANA,
            775,
            1257,
            28594, // ISO 8859 (Baltic)
            998,
    };

    /**
     * Default line spacing in dots; setDefaultLineSpacing applies it and it seeds the receipt
     * station's spacing field, so the paper-cut line count starts from it.
     */
    private final static int DEFAULT_LINE_SPACING_IN_DOTS = 30;
    private final static int STANDARD_CHARS_PER_LINE = 44;
    private final static int STANDARD_CHAR_HEIGHT_IN_DOTS = 24;
    /**
     * Dot width per standard character, by integer division: 572 / 44 = 13, so a standard line is
     * 13 * 44 = 572 dots wide.
     */
    private final static int STANDARD_CHAR_WIDTH_IN_DOTS = (572 // receipt single byte character printing width
            / STANDARD_CHARS_PER_LINE); // 13
    private final static int COMPRESSED_CHARS_PER_LINE = 56;
    /**
     * Integer division gives 560 / 56 = 10 dots per compressed character, so a compressed line is
     * 10 * 56 = 560 dots wide.
     */
    private final static int COMPRESSED_CHAR_WIDTH_IN_DOTS = (560 // receipt single byte character printing width
            / COMPRESSED_CHARS_PER_LINE); // 10
    /**
     * The only two line widths the station advertises; setCurrentLineChars selects the compressed
     * font for the second and the standard font for any other value.
     */
    private final static int[] CHARS_PER_LINE_LIST = {
            STANDARD_CHARS_PER_LINE, // 44
            COMPRESSED_CHARS_PER_LINE, // 56
    };

    /**
     * Converted once at class load: 1200 in metric map mode, which the trailing note equates to 12
     * mm, becomes about 96 dots at 203 dpi. getLinesToPaperCut divides this by the current line
     * spacing.
     */
    private final static int distanceBetweenCutterAndThermalHeadInDots = MapModeConverter
            .getMapModeConverterFor(HORIZONTAL_DPI_RESOLUTION)
            .setCurrentMode(POSPrinterConst.PTR_MM_METRIC)
            .toDots(1200); // 12mm

    /**
     * Set by setWNPOSPrinterBackReference; open, enableDevice and the bitmap strategy dereference
     * it, so the back reference must be set before any of them run.
     */
    private WNPOSPrinter.BackReference toolkit;

    /**
     * A default creator so the field is never null before open; open replaces it with one named
     * after the service logger. Every later use reads the field at call time, including the
     * station's commandCreator().
     */
    private TH250PrinterSequenceCreator commandCreator = new TH250PrinterSequenceCreator();

    /**
     * Created in open; every device call in this class dereferences it, so nothing that talks to
     * the printer may run before open.
     */
    private IPOSPrinterProxy device;

    private WNLogger log = WNLoggerFactory.getLogger(TH250POSPrinterDeviceAdapter.class.getName());

    /**
     * The retail device taken from the printer device at open; directIO hands it, or the device it
     * wraps, to callers.
     */
    private IRetailDevice dcal;

    /**
     * Last code page requested through applyCharSetMappingFor, starting at the initial set; the
     * power-online handler re-sends it.
     */
    private int currentCharacterSet = initialCharacterSet();

    /**
     * Forces the next setCurrentLineChars to send the print-mode command even if the width is
     * unchanged; starts true so the first call always sends it, and the power-online handler sets
     * it again.
     */
    private boolean currentCharPerLineNeedsReset = true;

    @Override
    public void setWNPOSPrinterBackReference(WNPOSPrinter.BackReference backReference) {
        // Log output from here on goes to the service's logger instead of the class logger created
        // at field initialization.
        toolkit = backReference;
        log = backReference.logger();
    }

    @Override
    public void loadConfiguration(OSServiceConfiguration deviceConfiguration) throws JposException {
        // Only the receipt station has configuration here; the call creates its bitmap storage
        // strategy on first use and loads its settings.
        receiptStation.loadConfiguration(deviceConfiguration);
    }

    @Override
    public void open(String logicalName, OSServiceConfiguration deviceConfiguration) throws JposException {
        // The creator is rebuilt with the service logger name, so the lines-to-paper-cut count
        // must be copied into it again right after.
        commandCreator = new TH250PrinterSequenceCreator(toolkit.logger().getName());
        commandCreator.setLinesToPaperCut(receiptStation.getLinesToPaperCut());
        final TH250DCALPrinterDevice printerDevice = new TH250DCALPrinterDevice(logicalName, toolkit.logger().getName());
        // The chain is: logging proxy around an ASB-based proxy around the printer device, with
        // status updates routed through SUEDelegator so this adapter sees them before the service
        // does.
        device = IPOSPrinterProxyFactory
                .createLoggingIPOSPrinterProxy(
                        new POSPrinterProxyASBBased(
                                printerDevice,
                                new SUEDelegator(toolkit),
                                toolkit.logger().getName()),
                        WNLoggerFactory.getLogger(toolkit.logger().getName(), POSPrinterProxyASBBased.class.getSimpleName()));
        dcal = printerDevice.dcal();
    }

    /**
     * Non-static so that a power-online update can reach the adapter's character set state and its
     * receipt station before the event is passed on.
     */
    private class SUEDelegator implements IPOSPrinterProxy.ISUERecipient {
        private final WNPOSPrinter.BackReference toolkit;

        SUEDelegator(final WNPOSPrinter.BackReference toolkit) {
            this.toolkit = toolkit;
        }

        @Override
        public void onStatusUpdateOccurred(int newStatus) {
            // After power loss the printer may have lost its settings; the flag makes
            // setCurrentLineChars resend even the unchanged width, while line height is a no-op
            // here and line spacing is always resent.
            if (newStatus == JposConst.JPOS_SUE_POWER_ONLINE) {
                try {
                    // the printer came back online: re-send the current character set, font and line settings
                    currentCharPerLineNeedsReset = true;
                    TH250POSPrinterDeviceAdapter.this.applyCharSetMappingFor(currentCharacterSet);
                    receiptStation.setCurrentLineChars(receiptStation.getCurrentLineChars());
                    receiptStation.setLineHeight(receiptStation.getCurrentLineHeight());
                    receiptStation.setLineSpacing(receiptStation.getCurrentLineSpacing());
                } catch (Exception ignore) {
                    // ignored
                }
            }
            // Forwarded to the service for every status, including power online, even if restoring
            // the settings threw.
            toolkit.addStatusUpdateEvent(newStatus);
        }
    }

    @Override
    public int getCapPowerReporting() {
        return device.getCapPowerReporting();
    }

    @Override
    public String physicalDeviceDescription() {
        return "Diebold Nixdorf TH250 one station thermal printer";
    }

    @Override
    public String physicalDeviceName() {
        return "TH250";
    }

    @Override
    public void close() throws JposException {
        device.close();
    }

    @Override
    public void claimDevice(int timeout) throws JposException {
        device.claim(timeout);
    }

    @Override
    public void releaseDevice() throws JposException {
        device.release();
    }

    @Override
    public void enableDevice(boolean powerNotifyEnabled, boolean cartridgeNotifyEnabled) throws JposException {
        // Queues a power-online event up front, before the device is enabled, when power
        // notification is on; the cartridge flag has no effect on this printer.
        if (powerNotifyEnabled)
            toolkit.addStatusUpdateEvent(JposConst.JPOS_SUE_POWER_ONLINE);
        device.enable();
    }

    @Override
    public void disableDevice() throws JposException {
        device.disable();
    }

    @Override
    public String checkHealthInternal() throws JposException {
        // The shorter aliveness wait applies only to this check; the finally block restores the
        // default whether synchronization succeeds or throws.
        device.setWaitTimeForAlivenessAnswer(500); // ms
        try {
            device.performSynchronization();
            return "internal health check was successful";
        } catch (final JposException je) {
            // On failure the exception message is followed by one phrase per status flag that is
            // set, read from the status after the failed synchronization.
            final StringBuilder errorList = new StringBuilder("internal health check failed due to");
            errorList.append(je.getMessage()).append("; further detected error conditions: ");
            if (device.printerStatus().offline())
                errorList.append(": printer is offline");
            if (device.printerStatus().coverOpened())
                errorList.append(": cover is open");
            if (device.printerStatus().receiptEnd())
                errorList.append(": printing suspended, no paper");
            if (device.printerStatus().mechanicalError())
                errorList.append(": mechanial error");
            if (device.printerStatus().autoCutterError())
                errorList.append(": cutter jam error");
            if (device.printerStatus().unrecoverableError())
                errorList.append(": unrecoverable error");
            if (device.printerStatus().recoverableError())
                errorList.append(": auto-recoverable error");
            if (device.printerStatus().receiptNearEnd())
                errorList.append(": receipt paper roll near end");
            return errorList.toString();
        } finally {
            device.resetWaitTimeForAlivenessAnswer();
        }
    }

    /**
     * Sends the given commands to the device without checking the printer state first.
     */
    private void execute(final List<PrintJob.IPrintCommand> printCommands) throws JposException {
        for (final PrintJob.IPrintCommand printCommand : printCommands)
            device.execute(printCommand);
    }

    @Override
    public String checkHealthExternal() throws JposException {
        /**
         * step 1: perform internal health check
         */
        try {
            final String internalHealthCheckResult = checkHealthInternal();
            // Depends on checkHealthInternal's success text ending in "successful"; any other
            // result, which is the failure report, is returned as is.
            if (!internalHealthCheckResult.endsWith("successful"))
                return internalHealthCheckResult;
        } catch (final JposException e) {
            return "internal health check as part of external health check failed with error: " + e.getMessage();
        }

        /**
         * step 2: print test text
         */
        try {
            // Sent as separate jobs without synchronization; processPrintJob first rejects a
            // printer that is disconnected, open, out of paper, in error or offline, and that
            // exception becomes the failure text.
            processPrintJob(commandCreator.encode(initialCharacterSet(), "POSPrinter EXTERNAL HEALTH TEST"), false);
            processPrintJob(commandCreator.createCarriageReturn(), false);
            processPrintJob(commandCreator.encode(initialCharacterSet(), "If printed health test was successful."), false);
            processPrintJob(commandCreator.createCarriageReturn(), false);
            return "external health check was successful";
        } catch (final JposException e) {
            return "external health check failed with error: " + e.getMessage();
        }
    }

    @Override
    public String checkHealthInteractive() throws JposException {
        // Only internal and external health checks are supported; an interactive check always
        // fails with JPOS_E_ILLEGAL.
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "unsupported health check level");
    }

    @Override
    public List<DirectIOCommandDescriptor> directIO999() {
        return RETAIL_DEVICE_SIMULATOR_COMMAND;
    }

    @Override
    public void directIO(int command, int[] data, Object object) throws JposException {
        // Integer.MAX_VALUE is the only command accepted; the caller passes an Object array whose
        // first element receives the retail device.
        if (command == Integer.MAX_VALUE) {
            if (object != null && object instanceof Object[] && ((Object[]) object).length >= 1)
                try {
                    // When the device is wrapped for tracing, the wrapped device is returned
                    // rather than the tracing wrapper.
                    if (dcal instanceof TraceRetailDevice)
                        ((Object[]) object)[0] = ((TraceRetailDevice) dcal).getWrappedDcal();
                    else
                        ((Object[]) object)[0] = dcal;
                } catch (ArrayStoreException e) {
                    // An array of a narrower runtime type, for example a String array, rejects the
                    // store with ArrayStoreException, which is turned into JPOS_E_ILLEGAL.
                    throw new JposException(
                            JposConst.JPOS_E_ILLEGAL,
                            "directIO(" + command + "/RetailDeviceSimulator): " +
                                    "for parameter 'obj' a native Object array is expected; " +
                                    "but the array element type seems to be a more specific type, a String or somthing else");
                }
            else
                throw new JposException(
                        JposConst.JPOS_E_ILLEGAL, "directIO(" + command + "/RetailDeviceSimulator): for parameter 'object' an Object array with 1 element is expected");
        } else
            throw new JposException(
                    JposConst.JPOS_E_ILLEGAL, "unknown directIO command: " + command);
    }

    /**
     * Built lazily by the receipt station's loadConfiguration, so applyStrategyFor runs after
     * open, using whichever command creator the field holds at that time.
     */
    private BitmapStorageStrategy createTH250BitmapStorageStrategy() {
        return new BitmapStorageStrategy(toolkit.logger().getName()) {
            @Override
            public void applyStrategyFor(BitmapStorageKind bitmapStorageKind, int imageNumber, RasterImage rasterImage, int alignmentInDots) {
                // NVRAM images are uploaded now and printed later by number; every other storage
                // kind keeps the full raster print command in the creator and sends it each time
                // the image is printed.
                switch (bitmapStorageKind) {
                    case NVRAM:
                        try {
                            execute(commandCreator.createStoreImageAtNVRAM(imageNumber, rasterImage));
                            // Registered only after the upload succeeds; if it fails, the error is
                            // logged and no command is registered for that image number.
                            commandCreator
                                    .registerNVRAMStoredBitmap(imageNumber, commandCreator.createNVRAMStoredImagePrint(imageNumber, alignmentInDots));
                        } catch (final JposException e) {
                            TH250POSPrinterDeviceAdapter.this.log.error("image with image number %d could not be loaded to printer's NVRAM", imageNumber);
                            TH250POSPrinterDeviceAdapter.this.log.error("image loading failed due to the following error", e);
                        }
                        break;
                    default:
                        // Nothing is sent to the printer here; the raster command is built now
                        // with its alignment and stored under the image number.
                        commandCreator.registerDSStoredBitmap(imageNumber, commandCreator.createRasterImagePrint(rasterImage, alignmentInDots));
                }
            }
        };
    }

    /**
     * Holds the line width and spacing state; changing either sends the matching escape sequence
     * to the printer at once.
     */
    private final IPOSPrinterStation.Receipt receiptStation = new IPOSPrinterStation.Receipt() {

        private int currentCharsPerLine = STANDARD_CHARS_PER_LINE;
        private int currentLineSpacingInDot = DEFAULT_LINE_SPACING_IN_DOTS;

        @Override
        public void loadConfiguration(OSServiceConfiguration deviceConfiguration) throws JposException {
            // The strategy is created once and reused, so later configuration loads only reload
            // its settings.
            if (configuredBitmapStorageStrategy == null)
                configuredBitmapStorageStrategy = createTH250BitmapStorageStrategy();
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
            // Zero spacing would divide by zero, so one line is used instead.
            if (getCurrentLineSpacing() == 0) {
                linesToPaperCut = 1;
            } else {
                // Integer division plus one rounds up past the cutter: with the default spacing of
                // 30 dots and about 96 dots of distance, 96 / 30 + 1 = 4 lines.
                linesToPaperCut = distanceBetweenCutterAndThermalHeadInDots / getCurrentLineSpacing() + 1;
            }
            TH250POSPrinterDeviceAdapter.this.log.debug(
                    "lines paper cut computed in dots is %d\n\twhere current lines spacing including char height int dots is %d\n\twhere distance between cutter and thermal head in dots is %d",
                    new Object[]{
                            linesToPaperCut,
                            getCurrentLineSpacing(),
                            distanceBetweenCutterAndThermalHeadInDots});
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

        // sidewards printing not supported in this model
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
        public void saveRasterImage(int imageNumber, RasterImage rasterImage, int alignmentInDots) {
            // Requires loadConfiguration to have run first, since the strategy is only created
            // there.
            configuredBitmapStorageStrategy.applyStrategyOn(imageNumber, rasterImage, alignmentInDots);
        }

        private BitmapStorageStrategy configuredBitmapStorageStrategy = null;

        // cartridge processing not supported in this model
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

        // Stored and returned only; no command is sent to the printer when it changes.
        private boolean qualityModeEnabled = false;

        @Override
        public boolean getQualityModeEnabled() {
            return qualityModeEnabled;
        }

        @Override
        public void setQualityModeEnabled(boolean value) {
            qualityModeEnabled = value;
        }

        @Override
        public int[] getSupportedCharsPerLineList() {
            return CHARS_PER_LINE_LIST;
        }

        @Override
        public int getCurrentLineChars() {
            return currentCharsPerLine;
        }

        /**
         * Switches between the compressed font (56 characters per line) and the standard font (any other value)
         * by sending the print mode command ESC !.
         */
        @Override
        public void setCurrentLineChars(int lineChars) {
            // Skips the device command when the width is unchanged, unless a reset has been
            // requested.
            if (lineChars != currentCharsPerLine || currentCharPerLineNeedsReset) {
                currentCharsPerLine = lineChars;
                // The requested value is stored even when it is neither 44 nor 56; such values
                // select the standard font and give the standard line width.
                switch (lineChars) {
                    case COMPRESSED_CHARS_PER_LINE:
                        commandCreator.useCompressedFont();
                        break;
                    default:
                        commandCreator.useStandardFont();
                }
                try {
                    execute(commandCreator.createPrintModeEscSeq());
                } catch (JposException e) {
                    log.error("sending print mode set command (ESC !) failed", e);
                }
                // Cleared even when sending failed, so the next call with the same width sends
                // nothing until the flag is set again.
                currentCharPerLineNeedsReset = false;
            }
        }

        @Override
        public int getCurrentLineHeight() {
            // Fixed at 24 dots; setLineHeight ignores its argument, so this never changes.
            return STANDARD_CHAR_HEIGHT_IN_DOTS;
        }

        @Override
        public void setLineHeight(int height) {
        }

        @Override
        public void setDefaultLineHeight() {
        }

        @Override
        public int getCurrentLineSpacing() {
            return currentLineSpacingInDot;
        }

        @Override
        public void setLineSpacing(int spacing) {
            currentLineSpacingInDot = spacing;
            // The ESC 3 parameter is twice the spacing, capped at one byte: 30 dots sends 60, and
            // 200 dots would be 400, so 255 is sent.
            int n = spacing * 2 > 255 ? 0xFF : spacing * 2;
            try {
                execute(commandCreator().createUnencodedAsIs("" + (char) 0x1B + (char) 0x33 + (char) n));
                // The cut line count is recomputed from the new spacing only after the command was
                // sent; if sending fails the stored spacing still changes but the creator keeps
                // its old count.
                commandCreator.setLinesToPaperCut(getLinesToPaperCut());
            } catch (JposException e) {
                log.error("sending line spacing set command (ESC 3) failed", e);
            }
        }

        @Override
        public void setDefaultLineSpacing() {
            setLineSpacing(DEFAULT_LINE_SPACING_IN_DOTS);
        }

        // 56 characters gives 10 * 56 = 560 dots; every other width gives 13 * 44 = 572 dots.
        @Override
        public int getCurrentLineWidth() {
            switch (currentCharsPerLine) {
                case COMPRESSED_CHARS_PER_LINE:
                    return COMPRESSED_CHAR_WIDTH_IN_DOTS * COMPRESSED_CHARS_PER_LINE;
                default: // case STANDARD_CHARS_PER_LINE:
                    return STANDARD_CHAR_WIDTH_IN_DOTS * STANDARD_CHARS_PER_LINE;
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

        @Override
        public int cartridgeState() {
            // no cartridge based printer so it is fix
            return POSPrinterConst.PTR_CART_UNKNOWN;
        }

        @Override
        public int currentCartridge() {
            // there is only the receipt station and there is no cartridge based printer so it is fix
            return POSPrinterConst.PTR_COLOR_PRIMARY;
        }

        @Override
        public void setCurrentCartridge(int cartridge) {
            // no cartridge based printer so it can be ignored
        }
    };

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

    /**
     * The returned array is the shared static one, not a copy.
     */
    @Override
    public int[] supportedCharacterSets() {
        return SUPPORTED_CODE_PAGES;
    }

    @Override
    public int initialCharacterSet() {
        return 437;
    }

    /**
     * ESC t
     */
    @Override
    public void applyCharSetMappingFor(int characterSet) {
        // Stored before sending, so the power-online handler re-sends the requested code table
        // even if this send failed.
        currentCharacterSet = characterSet;
        try {
            execute(commandCreator.createCodeTableSelection(characterSet));
        } catch (JposException e) {
            log.error("setting character code table (ESC t) failed due to communication error", e);
        }
    }

    @Override
    public boolean isCoverOpen() {
        return device.printerStatus().coverOpened();
    }

    /**
     * Volatile because clearOutput and abortProcessing may set it from another thread while
     * processPrintJob loops.
     */
    private volatile boolean abortProcessing = false;

    @Override
    public void processPrintJob(final List<PrintJob.IPrintCommand> printCommands, final boolean synchronizationEnabled) throws JposException {
        // Refuses to start when the status already shows the printer cannot print.
        throwJposExceptionIfPrintingImpossible();
        try {
            // Reset at the start of every job, so an abort requested before the job began does not
            // stop it.
            abortProcessing = false;
            for (final PrintJob.IPrintCommand printCommand : printCommands) {
                device.execute(printCommand);
                // checked after every command because clearOutput or abortProcessing may be called from another thread
                if (abortProcessing) {
                    break;
                }
            }
            // An aborted job skips synchronization, so it returns without waiting for the printer.
            if (synchronizationEnabled && !abortProcessing) {
                device.performSynchronization();
            }
        } catch (final JposException je) {
            // On a device failure the status is checked again, so a specific cause such as cover
            // open or paper out replaces the generic exception when it can be seen.
            throwJposExceptionIfPrintingImpossible();
            throw je;
        }
    }

    private void throwJposExceptionIfPrintingImpossible() throws JposException {
        // Checks run in a fixed order and the first match is thrown: a printer with cover open and
        // no paper reports cover open.
        if (device.isDisconnected()) {
            throw new JposException(JposConst.JPOS_E_OFFLINE, "device is switched off or disconnected");
        }
        if (device.printerStatus().coverOpened()) {
            throw new JposException(JposConst.JPOS_E_EXTENDED, POSPrinterConst.JPOS_EPTR_COVER_OPEN, "device cover is open");
        }
        if (device.printerStatus().receiptEnd()) {
            throw new JposException(JposConst.JPOS_E_EXTENDED, POSPrinterConst.JPOS_EPTR_REC_EMPTY, "device is out of paper");
        }
        if (device.printerStatus().autoCutterError()) {
            throw new JposException(JposConst.JPOS_E_FAILURE, WNPOSPrinter.WN_ERR_CUTTER_ERROR, "cutter error");
        }
        if (device.printerStatus().mechanicalError()) {
            throw new JposException(JposConst.JPOS_E_FAILURE, WNPOSPrinter.WN_ERR_HARDWARE_ERROR, "mechanical error");
        }
        if (device.printerStatus().unrecoverableError()) {
            throw new JposException(JposConst.JPOS_E_FAILURE, WNPOSPrinter.WN_ERR_HARDWARE_ERROR, "unrecoverable error");
        }
        if (device.printerStatus().offline()) {
            throw new JposException(JposConst.JPOS_E_OFFLINE, "device is OFFLINE");
        }
    }

    @Override
    public void clearOutput() throws JposException {
        // Stops the job loop after its current command and resets the device.
        abortProcessing = true;
        device.reset();
    }

    @Override
    public void abortProcessing() {
        // Only stops the job loop; unlike clearOutput, the device is not reset.
        abortProcessing = true;
    }

    @Override
    public boolean isFatalError() {
        // Cutter, mechanical and unrecoverable errors count as fatal; recoverable errors, cover
        // open and paper end do not.
        return device.printerStatus().autoCutterError() || device.printerStatus().mechanicalError() || device.printerStatus().unrecoverableError();
    }

    @Override
    public String getFontTypefaceList() {
        return "";
    }
}
