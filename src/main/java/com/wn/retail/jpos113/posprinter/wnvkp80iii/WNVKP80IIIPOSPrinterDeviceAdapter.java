/*
 * Connects a one-station thermal receipt printer to the JavaPOS printer service core. After
 * setWNPOSPrinterBackReference has supplied the toolkit, open builds a printer sequence creator
 * and a logging proxy over a DCAL printer device; claim, enable, health checks, print jobs and
 * status queries then go through that proxy. The anonymous receipt station holds the session's
 * font, line spacing and bitmap storage strategy, and sends the matching ESC sequences when these
 * change. It also recomputes the lines to paper cut for the creator. On a power-online status
 * event, the code table, font and line spacing are sent again. Running print jobs stop through a
 * volatile flag that clearOutput and abortProcessing set.
 */
package com.wn.retail.jpos113.posprinter.wnvkp80iii;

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
 * POSPrinter adapter class for the Diebold Nixdorf POSPrinter VKP80III.
 */
public final class WNVKP80IIIPOSPrinterDeviceAdapter implements IWNPOSPrinterDeviceAdapter {

    /**
     * Returned as the physical device name.
     */
    private static final String COMPANY_PRINTER_NAME = "DNVKP80III";

    /**
     * Both resolutions are reported by the receipt station. The horizontal one also drives the
     * metric-to-dots conversion of the cutter distance.
     */
    private static final int HORIZONTAL_DPI_RESOLUTION = 203;
    private static final int VERTICAL_DPI_RESOLUTION = 203;

    /**
     * Static and mutable. With the values given, dotsPerLine is 76 * 8 = 608 dots, and
     * charsPerLine is 608 / 14 = 43 after integer division, the same as STANDARD_CHARS_PER_LINE.
     */
    static int paperWidth = 76;
    static int dotsPerMm = 8;
    static int dotsPerLine = paperWidth * dotsPerMm;
    static int charsPerLine = dotsPerLine / 14; // 14 dots stand for each font char


    /**
     * Returned as is by supportedCharacterSets; the caller receives this same array instance.
     */
    private static final int[] SUPPORTED_CODE_PAGES = new int[]{
        437,
        850,
        860,
        863,
        865,
        858,
        255,
        998};

    /**
     * Default inter-line spacing in dots.
     */
    private static final int DEFAULT_LINE_SPACING_IN_DOTS = 30;

    /**
     * Default of the CpiMode configuration property.
     */
    private static final int DEFAULT_CPI_MODE = 1;

    /**
     * Read from the optional CpiMode property by loadConfiguration, which rejects any value
     * outside 0 to 2.
     */
    private int cpiMode = DEFAULT_CPI_MODE;

    /**
     * Number of printable characters per line in standard font mode.
     */
    private static final int STANDARD_CHARS_PER_LINE = 43;

    /**
     * Character height in dots.
     */
    private static final int STANDARD_CHAR_HEIGHT_IN_DOTS = 24;

    /**
     * With 43 characters, the standard line is 14 * 43 = 602 dots wide (see getCurrentLineWidth).
     */
    private static final int STANDARD_CHAR_WIDTH_IN_DOTS = 14;

    /**
     * With 60 characters, the compressed line is 10 * 60 = 600 dots wide.
     */
    private static final int COMPRESSED_CHAR_WIDTH_IN_DOTS = 10;

    /**
     * Only this exact value selects the compressed font in setCurrentLineChars; any other
     * requested value falls back to the standard font.
     */
    private static final int COMPRESSED_CHARS_PER_LINE = 60;

    /**
     * Standard count first, then compressed; returned as is by getSupportedCharsPerLineList.
     */
    private static final int[] CHARS_PER_LINE_LIST = new int[] {STANDARD_CHARS_PER_LINE, COMPRESSED_CHARS_PER_LINE};

    /**
     * In the JavaPOS metric mode (1/100 mm), 1740 is 17.4 mm, about 139 dots at 203 dpi.
     * This is computed once per class and does not follow the current line spacing.
     */
    private static final int distanceBetweenCutterAndThermalHeadInDots =
        MapModeConverter.getMapModeConverterFor(HORIZONTAL_DPI_RESOLUTION).setCurrentMode(POSPrinterConst.PTR_MM_METRIC).toDots(1740);

    /**
     * Provides a reference to the core logic; see {@link #setWNPOSPrinterBackReference(WNPOSPrinter.BackReference)}
     */
    private WNPOSPrinter.BackReference toolkit;

    /**
     * Replaced in open by a creator that carries the logger base name, the current lines to paper
     * cut and the device configuration. Until then, this default instance serves the receipt
     * station.
     */
    private WNVKP80IIIPrinterSequenceCreator commandCreator = new WNVKP80IIIPrinterSequenceCreator();

    /**
     * Null until open runs, so every method that touches the device needs open to have run first.
     */
    private IPOSPrinterProxy device;

    /**
     * Replaced by the toolkit's logger once setWNPOSPrinterBackReference is called.
     */
    private WNLogger log = WNLoggerFactory.getLogger(WNVKP80IIIPOSPrinterDeviceAdapter.class.getName());

    /**
     * Passed as the logger base name to the sequence creator, the DCAL device, the proxy and the
     * bitmap storage strategy. The receipt station's initializer reads it, which works because
     * this field comes earlier in declaration order.
     */
    private String loggerBaseName = "";

    /**
     * Taken from the DCAL printer device in open, and handed out by directIO.
     */
    private IRetailDevice dcal;

    /**
     * Starts at 437 through initialCharacterSet. It is updated by every applyCharSetMappingFor
     * call so the code table can be selected again after power-on.
     */
    private int currentCharacterSet = initialCharacterSet();

    /**
     * When true, setCurrentLineChars sends the print mode even if the character count has not
     * changed. It starts true so the first call always reaches the printer, and it is set again on
     * power-online.
     */
    private boolean currentCharPerLineNeedsReset = true;

    // bytes defining the identication commands for printer model and emulation model
    static final byte GET_PRINTER_MODEL_ID = 0x01;
    /**
     * Argument bytes for createPrinterIDCommand. As a byte, -1 is 0xFF, and a model answer equal
     * to it leads to a second query for the emulation model.
     */
    static final byte GET_PRINTER_TYPE_ID = 0x02;
    static final byte GET_PRINTER_ROM_ID = 0x03;
    static final byte GET_PRINTER_MODEL_EMULATION_ID = -1;

    @Override
    public void loadConfiguration(final OSServiceConfiguration deviceConfiguration) throws JposException {
        // Defaults to 1 when the property is absent.
        cpiMode = deviceConfiguration.getOptionalValue("CpiMode", DEFAULT_CPI_MODE);
        if (cpiMode < 0 || cpiMode > 2) {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "CpiMode has illegal configuration value " + cpiMode + ", possible values[0,1,2]");
        }
        log.debug("WNVKP80IIIPrinterSequenceCreator:loadConfiguration, CpiMode[" + cpiMode + "]");
        // The receipt station passes the configuration on to its bitmap storage strategy.
        receiptStation.loadConfiguration(deviceConfiguration);

    }

    @Override
    public void setWNPOSPrinterBackReference(final WNPOSPrinter.BackReference toolkit) {
        // The toolkit must be set before open, because open hands it to the SUEDelegator that
        // forwards status events.
        this.toolkit = toolkit;
        this.log = toolkit.logger();
    }

    @Override
    public int getCapPowerReporting() {
        return JposConst.JPOS_PR_STANDARD;
    }

    @Override
    public String physicalDeviceDescription() {
        return "Diebold Nixdorf Printer DNVKP80III one station thermal printer";
    }

    @Override
    public String physicalDeviceName() {
        return COMPANY_PRINTER_NAME;
    }

    @Override
    public void open(final String logicalName, final OSServiceConfiguration deviceConfiguration) throws JposException {
        // A fresh creator gets the lines to paper cut for the current spacing. With the default 30
        // dots this is 139 / 30 + 1 = 4 + 1 = 5.
        this.commandCreator = new WNVKP80IIIPrinterSequenceCreator(this.loggerBaseName);
        this.commandCreator.setLinesToPaperCut(this.receiptStation.getLinesToPaperCut());
        this.commandCreator.loadConfiguration(deviceConfiguration);
        WNVKP80IIIDCALPrinterDevice printerDevice = new WNVKP80IIIDCALPrinterDevice(logicalName, this.loggerBaseName);
        // The SUEDelegator receives the proxy's status updates, so power-on re-initialization runs
        // before each event reaches the toolkit.
        this.device = IPOSPrinterProxyFactory.createLoggingIPOSPrinterProxy(new POSPrinterProxyASBBased(printerDevice, new SUEDelegator(this.toolkit), this.loggerBaseName),
            WNLoggerFactory.getLogger(this.loggerBaseName ,POSPrinterProxyASBBased.class.getSimpleName()));
        this.dcal = printerDevice.dcal();
    }

    /**
     * Receives status updates from the proxy. On power-online it sends the current settings again,
     * and it passes every status on to the toolkit whether or not re-initialization worked.
     */
    private class SUEDelegator implements IPOSPrinterProxy.ISUERecipient {

        private final WNPOSPrinter.BackReference toolkit;

        SUEDelegator(final WNPOSPrinter.BackReference toolkit) {
            this.toolkit = toolkit;
        }

        @Override
        public void onStatusUpdateOccurred(final int newStatus) {
            if (newStatus == JposConst.JPOS_SUE_POWER_ONLINE) {
                try {
                    // Set before setCurrentLineChars. Otherwise, requesting the unchanged count
                    // would be skipped and the font would not be sent again. setLineHeight is a
                    // no-op here, so of the three calls only font, spacing and code table reach
                    // the printer.
                    WNVKP80IIIPOSPrinterDeviceAdapter.this.currentCharPerLineNeedsReset = true;
                    applyCharSetMappingFor(WNVKP80IIIPOSPrinterDeviceAdapter.this.currentCharacterSet);
                    WNVKP80IIIPOSPrinterDeviceAdapter.this.receiptStation.setCurrentLineChars(WNVKP80IIIPOSPrinterDeviceAdapter.this.receiptStation.getCurrentLineChars());
                    WNVKP80IIIPOSPrinterDeviceAdapter.this.receiptStation.setLineHeight(WNVKP80IIIPOSPrinterDeviceAdapter.this.receiptStation.getCurrentLineHeight());
                    WNVKP80IIIPOSPrinterDeviceAdapter.this.receiptStation.setLineSpacing(WNVKP80IIIPOSPrinterDeviceAdapter.this.receiptStation.getCurrentLineSpacing());
                } catch (Exception e) {
                    // re-initialization after power on is best effort; failures are ignored
                }
            }
            this.toolkit.addStatusUpdateEvent(newStatus);
        }
    }

    @Override
    public void close() throws JposException {
        this.device.close();
    }

    @Override
    public void claimDevice(final int timeout) throws JposException {
        this.device.claim(timeout);
    }

    @Override
    public void releaseDevice() throws JposException {
            this.device.release();
    }

    @Override
    public void enableDevice(final boolean powerNotifyEnabled, final boolean cartridgeNotifyEnabled) throws JposException {
        // The power-online event is queued before the device is enabled. cartridgeNotifyEnabled is
        // not read by this method.
        if (powerNotifyEnabled) {
            this.toolkit.addStatusUpdateEvent(JposConst.JPOS_SUE_POWER_ONLINE);
        }
        this.device.enable();
        // Runs after enable, since the queries need an enabled device. It never throws, so a
        // failed identification does not fail enabling.
        getDeviceIdentifications();
    }

    /**
     * Retrieve printer model identification, printer model type and printer model rom identification at
     * WNPOSPrinterDeviceAdapter enable layer.
     */
    private void getDeviceIdentifications() {
        // Sends three ID queries and logs their answers. An empty answer list skips only the model
        // log. For the type and ROM queries, get(0) then throws IndexOutOfBoundsException, which
        // the catch at the end logs as a warning along with any communication error.
        try {
            byte model = 0;

            // get printer model id
            final List<IPOSPrinterProxy.IPrinterAnswer> printerModel = this.device.executeAndAnswer(this.commandCreator
                .createPrinterIDCommand(GET_PRINTER_MODEL_ID));
            if (printerModel.size() != 0) {
                model = printerModel.get(0).answerByte(0);

                // get printer model id's of running printer patch
                if (model == GET_PRINTER_MODEL_EMULATION_ID) {
                    log.info("printer model = %s signals -> read emulation model", printerModel.get(0).answerByte(0));
                    final List<IPOSPrinterProxy.IPrinterAnswer> printerModelEmulation = this.device
                        .executeAndAnswer(this.commandCreator.createPrinterIDCommand(GET_PRINTER_MODEL_EMULATION_ID), 2);
                    log.info("printer emulation model = %s%s", printerModelEmulation.get(0).answerByte(0),
                        printerModelEmulation.get(0).answerByte(1));
                } else {
                    log.info("printer model = %s", model);
                }
            }
            // get printer model type id
            final List<IPOSPrinterProxy.IPrinterAnswer> printerTypeID = this.device.executeAndAnswer(this.commandCreator.createPrinterIDCommand(GET_PRINTER_TYPE_ID));
            final byte type = printerTypeID.get(0).answerByte(0);
            // Each bit of the type byte is tested separately, so several lines can be logged. For
            // example, type 0x03 logs both the 2-byte code and the autocutter lines.
            if ((type & 0x01) == 0x01) {
                log.info("printer type = 2 byte character codes supported");
            }
            if ((type & 0x02) == 0x02) {
                log.info("printer type = Autocutter supplied");
            }
            if ((type & 0x04) == 0x04) {
                log.info("printer type = Thermal paper with label");
            }
            // get printer model rom id
            final List<IPOSPrinterProxy.IPrinterAnswer> printerROM = this.device.executeAndAnswer(this.commandCreator.createPrinterIDCommand(GET_PRINTER_ROM_ID));
            // The ROM version is logged as four answer bytes joined in order.
            log.info("printer ROM version = %s%s%s%s", printerROM.get(0).answerByte(0), printerROM.get(0).answerByte(1), printerROM.get(0).answerByte(2),
                printerROM.get(0).answerByte(3));
        } catch (JposException | IndexOutOfBoundsException exception) {
            log.warn("querying device identification failed", exception);
        }
    }

    @Override
    public void disableDevice() throws JposException {
        this.device.disable();
    }

    @Override
    public String checkHealthInternal() throws JposException {

        // The aliveness wait is raised for this check only; the finally block always restores it,
        // whether the check passes, fails or throws.
        this.device.setWaitTimeForAlivenessAnswer(1000);
        try {
            this.device.performSynchronization();
            // checkHealthExternal relies on this text ending with "successful".
            return "internal health check was successful";
        } catch (JposException je) {
            // Lists every status condition that is set, each prefixed with ": ". Several can
            // appear together, for example offline and cover open.
            StringBuilder errorList = new StringBuilder("internal health check failed due to");
            errorList.append(je.getMessage()).append("; further detected error conditions: ");
            if (this.device.printerStatus().offline()) {
                errorList.append(": printer is offline");
            }
            if (this.device.printerStatus().coverOpened()) {
                errorList.append(": cover is open");
            }
            if (this.device.printerStatus().receiptEnd()) {
                errorList.append(": printing suspended, no paper");
            }
            if (this.device.printerStatus().mechanicalError()) {
                errorList.append(": mechanial error");
            }
            if (this.device.printerStatus().autoCutterError()) {
                errorList.append(": cutter jam error");
            }
            if (this.device.printerStatus().unrecoverableError()) {
                errorList.append(": unrecoverable error");
            }
            if (this.device.printerStatus().recoverableError()) {
                errorList.append(": auto-recoverable error");
            }
            if (this.device.printerStatus().receiptNearEnd()) {
                errorList.append(": receipt paper roll near end");
            }
            return errorList.toString();
        } finally {
            this.device.resetWaitTimeForAlivenessAnswer();
        }
    }

    @Override
    public String checkHealthExternal() throws JposException {
        try {
            // A JposException here comes from the health check itself. A failed synchronization is
            // returned as a message string instead.
            final String internalHealthCheckResult = checkHealthInternal();
            if (!internalHealthCheckResult.endsWith("successful")) {
                return internalHealthCheckResult;
            }
        } catch (JposException je) {
            return "internal health check as part of external health check failed with error: " + je.getMessage();
        }

        try {
            // The text is encoded with the initial character set 437 and sent without
            // synchronization. "successful" therefore means the commands were accepted, not that
            // the paper was checked. processPrintJob's status precheck turns a cover-open or
            // paper-end state into the failure message.
            this.processPrintJob(this.commandCreator.encode(initialCharacterSet(), "POSPrinter EXTERNAL HEALTH TEST"), false);
            this.processPrintJob(this.commandCreator.createCarriageReturn(), false);
            this.processPrintJob(this.commandCreator.encode(initialCharacterSet(), "If printed health test was successful."), false);
            this.processPrintJob(this.commandCreator.createCarriageReturn(), false);
            return "external health check was successful";
        } catch (JposException e) {
            return "external health check failed with error: " + e.getMessage();
        }
    }

    @Override
    public String checkHealthInteractive() throws JposException {
        // Always throws; interactive checks are not offered.
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "unsupported health check level");
    }

    @Override
    public List<DirectIOCommandDescriptor> directIO999() {
        return RETAIL_DEVICE_SIMULATOR_COMMAND;
    }

    @Override
    public void directIO(final int command, final int[] data, final Object obj) throws JposException {
        // Only Integer.MAX_VALUE is recognized. Every other command throws JPOS_E_ILLEGAL.
        if (command == Integer.MAX_VALUE) {

            // The result is written into element 0 of the caller's array, so the array must have
            // at least one slot.
            if (obj != null && obj instanceof Object[] && ((Object[]) obj).length >= 1) {
                try {

                    // A TraceRetailDevice is unwrapped so the caller gets the underlying DCAL
                    // device and not the tracing wrapper.
                    if (this.dcal instanceof TraceRetailDevice) {
                        ((Object[]) obj)[0] = ((TraceRetailDevice)this.dcal).getWrappedDcal();
                    } else {
                        ((Object[]) obj)[0] = this.dcal;
                    }
                } catch (ArrayStoreException e) {
                    // An ArrayStoreException occurs when the array's runtime element type is
                    // narrower than the stored object, for example a String[] passed as Object.
                    throw new JposException(JposConst.JPOS_E_ILLEGAL, "directIO(" + command
                        + "/RetailDeviceSimulator): for parameter 'obj' a native Object array is expected; "
                        + "but the array element type seems to be a more specific type, a String or somthing else");
                }
            } else {
                throw new JposException(JposConst.JPOS_E_ILLEGAL, "directIO(" + command
                    + "/RetailDeviceSimulator): for parameter 'object' an Object array with 1 element is expected");
            }
        } else {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "unknown directIO command: " + command);
        }
    }

    /**
     * Anonymous receipt station that carries the per-session print settings. Its fields are
     * initialized when the adapter is constructed, after the adapter fields declared before it.
     */
    private final IPOSPrinterStation.Receipt receiptStation = new IPOSPrinterStation.Receipt() {

        /**
         * The current setting for character per line session; it is initialized to standard 43 characters (see
         * {@link #STANDARD_CHARS_PER_LINE}).
         */
        private int currentCharsPerLine = STANDARD_CHARS_PER_LINE;

        // Tracked here, because getLinesToPaperCut and the power-on replay both read it.
        private int currentLineSpacingInDot = DEFAULT_LINE_SPACING_IN_DOTS;

        @Override
        public void loadConfiguration(OSServiceConfiguration deviceConfiguration) throws JposException {
            configuredBitmapStorageStrategy.loadConfiguration(deviceConfiguration);
        }

        @Override
        public boolean getCapStationIsPresent() {
            return true;
        }

        @Override
        public IUPOSEscSeqReplacerAndOEMCodeEncoder.IPrinterSeqCreator commandCreator() {
            return WNVKP80IIIPOSPrinterDeviceAdapter.this.commandCreator;
        }

        @Override
        public boolean getCapPapercut() {
            return true;
        }

        @Override
        public int getLinesToPaperCut() {
            int linesToPaperCut;
            // A zero spacing would divide by zero, so it yields 1 line. Otherwise the cutter
            // distance is divided by the spacing and 1 is added. For example, 139 / 30 + 1 = 5,
            // and 139 / 10 + 1 = 14.
            if (this.getCurrentLineSpacing() == 0) {
                linesToPaperCut = 1;
            } else {
                linesToPaperCut = (distanceBetweenCutterAndThermalHeadInDots / this.getCurrentLineSpacing() + 1);
            }
                log.debug("lines to paper cut computed in dots is %d\n\twhere current lines spacing including char height int dots is %d\n\twhere distance between cutter and thermal head in dots is %d",
                    linesToPaperCut,
                    this.getCurrentLineSpacing(),
                    distanceBetweenCutterAndThermalHeadInDots);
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
            return WNVKP80IIIPOSPrinterDeviceAdapter.this.device.printerStatus().receiptEnd();
        }

        @Override
        public boolean isPaperNearEnd() {
            return WNVKP80IIIPOSPrinterDeviceAdapter.this.device.printerStatus().receiptNearEnd();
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
        public void saveRasterImage(int imageNumber, RasterImage rasterImage, int alignmentInDots) {
            // The strategy chooses the storage kind and then calls applyStrategyFor below.
            configuredBitmapStorageStrategy.applyStrategyOn(imageNumber, rasterImage, alignmentInDots);
        }

        private final BitmapStorageStrategy configuredBitmapStorageStrategy =
            new BitmapStorageStrategy(loggerBaseName) {
            @Override
            public void applyStrategyFor(BitmapStorageKind bitmapStorageKind, int imageNumber, RasterImage rasterImage, int alignmentInDots) {
                // NVRAM stores the image in the printer and registers a short command that prints
                // it by number. Every other kind registers the full raster print command with the
                // creator.
                switch(bitmapStorageKind) {
                    case NVRAM:
                        try {
                            // The print command is registered only if storing succeeds. On
                            // failure, the image number is only logged.
                            execute(commandCreator.createStoreImageAtNVRAM(imageNumber, rasterImage));
                            commandCreator.registerNVRAMStoredBitmap(imageNumber, commandCreator.createNVRAMStoredImagePrint(imageNumber, alignmentInDots));
                        } catch (JposException e) {
                            log.error("image with image number %d could not be loaded to printer's NVRAM", imageNumber);
                            log.error("image loading failed due to the following error", e);
                        }
                        break;
                    default:
                        commandCreator.registerDSStoredBitmap(imageNumber, commandCreator.createRasterImagePrint(rasterImage, alignmentInDots));
                }
            }
        };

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

        // Only remembered; no device command is sent for it.
        private boolean qualityModeEnabled = false;

        @Override
        public boolean getQualityModeEnabled() {
            return qualityModeEnabled;
        }

        @Override
        public void setQualityModeEnabled(boolean value) {
            WNVKP80IIIPOSPrinterDeviceAdapter.this.log.warn("quality mode enabling was requested for receipt station but is not supported by this device service");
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

        @Override
        public void setCurrentLineChars(int lineChars) {
            // Skipped when the count is unchanged, unless a reset is pending. The requested value
            // is stored as given, even when it is neither 43 nor 60. For example, 50 stores 50,
            // selects the standard font, and makes getCurrentLineWidth fall back to 602 dots.
            if (lineChars != currentCharsPerLine || currentCharPerLineNeedsReset) {
                this.currentCharsPerLine = lineChars;
                switch (lineChars) {
                    case COMPRESSED_CHARS_PER_LINE:
                        commandCreator.useCompressedFont();
                        break;
                    case STANDARD_CHARS_PER_LINE:
                    default:
                        commandCreator.useStandardFont();
                }

                try {
                    // The font choice above only changes the creator's state. This ESC ! sequence
                    // is what applies it on the printer.
                    execute(commandCreator.createPrintModeEscSeq());
                } catch (JposException e) {
                    WNVKP80IIIPOSPrinterDeviceAdapter.this.log.error("sending print mode set command (ESC !) failed", e);
                }

                // Cleared after the attempt, whether or not sending succeeded.
                currentCharPerLineNeedsReset = false;
            }
        }

        @Override
        public int getCurrentLineHeight() {
            // Fixed at 24 dots; setLineHeight and setDefaultLineHeight change nothing.
            return STANDARD_CHAR_HEIGHT_IN_DOTS;
        }

        @Override
        public void setLineHeight(int height) {
            // not supported
        }

        @Override
        public void setDefaultLineHeight() {
            // not supported
        }

        @Override
        public int getCurrentLineSpacing() {
            return currentLineSpacingInDot;
        }

        @Override
        public void setLineSpacing(int spacing) {
            // Stored before sending, so getLinesToPaperCut and the power-on replay use the
            // requested spacing even if the send fails. The ESC 3 value for 30 dots is 60, and for
            // 200 dots, 400 is capped to 255.
            currentLineSpacingInDot = spacing;
            // ESC 3 is sent with twice the dot value, capped at 255
            int n = spacing * 2 > 0xff ? 0xff : spacing * 2;
            try {
                execute(commandCreator().createUnencodedAsIs((char) 0x1b + "3" + (char) n));
                // correct lines to paper cut
                commandCreator.setLinesToPaperCut(getLinesToPaperCut());
            } catch (JposException e) {
                WNVKP80IIIPOSPrinterDeviceAdapter.this.log.error("sending line spacing set command (ESC 3) failed", e);
            }
        }

        @Override
        public void setDefaultLineSpacing() {
            // Only the field is reset. No ESC 3 is sent, and the creator's lines to paper cut is
            // not recomputed.
            currentLineSpacingInDot = DEFAULT_LINE_SPACING_IN_DOTS;
        }

        @Override
        public int getCurrentLineWidth() {
            // Width in dots is characters times character width: 600 for compressed, 602 for
            // standard or any other count.
            switch (currentCharsPerLine) {
                case COMPRESSED_CHARS_PER_LINE:
                    return COMPRESSED_CHAR_WIDTH_IN_DOTS * COMPRESSED_CHARS_PER_LINE;
                case STANDARD_CHARS_PER_LINE:
                default:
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
            return POSPrinterConst.PTR_CART_UNKNOWN;
        }

        @Override
        public int currentCartridge() {
            return POSPrinterConst.PTR_COLOR_PRIMARY;
        }

        @Override
        public void setCurrentCartridge(int cartridge) {
            // not supported
        }

    };

    @Override
    public IPOSPrinterStation.Receipt receiptStation() {
        return this.receiptStation;
    }

    @Override
    public IPOSPrinterStation.Slip slipStation() {
        return NonFunctionalPOSPrinterStation.NonFunctionalSlipStation;
    }

    /**
     * Sends the commands in order and stops at the first exception. Unlike processPrintJob, it
     * runs no status precheck and does not look at the abort flag; the station and code-table
     * settings use it.
     */
    private void execute(final List<PrintJob.IPrintCommand> printCommands) throws JposException {
        for (PrintJob.IPrintCommand printCommand : printCommands) {
            this.device.execute(printCommand);
        }
    }

    @Override
    public IPOSPrinterStation.Journal journalStation() {
        return NonFunctionalPOSPrinterStation.NonFunctionalJournalStation;
    }

    @Override
    public boolean getCapCoverSensor() {
        return true;
    }

    @Override
    public int[] supportedCharacterSets() {
        return SUPPORTED_CODE_PAGES;
    }

    @Override
    public int initialCharacterSet() {
        return 437;
    }

    @Override
    public void applyCharSetMappingFor(int characterSet) {
        // Recorded before sending, so the power-on replay selects the requested code table even if
        // this send fails. A send failure is logged, not thrown.
        this.currentCharacterSet = characterSet;
        try {
            execute(this.commandCreator.createCodeTableSelection(characterSet));
        } catch (JposException e) {
            log.error("setting character code table (ESC t) failed due to communication error", e);
        }
    }

    @Override
    public boolean isCoverOpen() {
        return this.device.printerStatus().coverOpened();
    }

    /**
     * Volatile because clearOutput or abortProcessing may set it from another thread while
     * processPrintJob is looping.
     */
    private volatile boolean abortProcessing = false;

    @Override
    public void processPrintJob(final List<PrintJob.IPrintCommand> printCommands, final boolean synchronizationEnabled) throws JposException {
        // Refuses to start when the status already shows a condition that blocks printing.
        throwJposExceptionIfPrintingImpossible();
        try {
            // Cleared at the start of each job, so an abort requested before the job begins has no
            // effect on it.
            this.abortProcessing = false;
            for (PrintJob.IPrintCommand printCommand : printCommands) {
                this.device.execute(printCommand);
                // Checked only after each command completes, so an abort takes effect between
                // commands, never in the middle of one.
                if (this.abortProcessing) {
                    break;
                }
            }
            // Aborted jobs skip synchronization, so they return without waiting for the printer.
            if (synchronizationEnabled && !this.abortProcessing) {
                this.device.performSynchronization();
            }
        } catch (JposException je) {
            // When a command fails, the status is checked again, so a specific cause such as cover
            // open replaces the original exception. The original is rethrown only if no status
            // condition is found.
            throwJposExceptionIfPrintingImpossible();
            throw je;

        }
    }

    /**
     * The order sets precedence, and only the first matching condition is reported.
     */
    private void throwJposExceptionIfPrintingImpossible() throws JposException {
        // For example, if the cover is open and the paper is out, only "device cover is open" is
        // thrown. A recoverable error is thrown without an extended code.
        if (this.device.isDisconnected()) {
            throw new JposException(JposConst.JPOS_E_OFFLINE, "device is switched off or disconnected");
        } else if (this.device.printerStatus().coverOpened()) {
            throw new JposException(JposConst.JPOS_E_EXTENDED, POSPrinterConst.JPOS_EPTR_COVER_OPEN, "device cover is open");
        } else if (this.device.printerStatus().receiptEnd()) {
            throw new JposException(JposConst.JPOS_E_EXTENDED, POSPrinterConst.JPOS_EPTR_REC_EMPTY, "device is out of paper");
        } else if (this.device.printerStatus().autoCutterError()) {
            throw new JposException(JposConst.JPOS_E_FAILURE, WNPOSPrinter.WN_ERR_CUTTER_ERROR, "cutter error");
        } else if (this.device.printerStatus().mechanicalError()) {
            throw new JposException(JposConst.JPOS_E_FAILURE, WNPOSPrinter.WN_ERR_HARDWARE_ERROR, "mechanical error");
        } else if (this.device.printerStatus().recoverableError()) {
            throw new JposException(JposConst.JPOS_E_FAILURE, "recoverable error");
        } else if (this.device.printerStatus().unrecoverableError()) {
            throw new JposException(JposConst.JPOS_E_FAILURE, WNPOSPrinter.WN_ERR_HARDWARE_ERROR, "unrecoverable error");
        } else if (this.device.printerStatus().offline()) {
            throw new JposException(JposConst.JPOS_E_OFFLINE, "device is OFFLINE");
        }
    }

    @Override
    public void clearOutput() throws JposException {
        // The flag is set before the reset, so a job loop stops after its current command.
        this.abortProcessing = true;
        device.reset();
    }

    @Override
    public void abortProcessing() {
        this.abortProcessing = true;
    }

    @Override
    public boolean isFatalError() {
        // A fatal error here means a cutter, mechanical or unrecoverable error. Cover open, paper
        // end and recoverable errors do not count.
        return this.device.printerStatus().autoCutterError() ||
                this.device.printerStatus().mechanicalError() ||
                this.device.printerStatus().unrecoverableError();
    }

    @Override
    public String getFontTypefaceList() {
        return "";
    }

}
