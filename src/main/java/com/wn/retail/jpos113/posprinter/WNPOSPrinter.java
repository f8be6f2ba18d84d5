/*
 * Implements the UnifiedPOS 1.13 POSPrinter service over an IWNPOSPrinterDeviceAdapter. Public
 * methods check open, claim and enable state, then pick a receipt, journal or slip station
 * wrapper. The wrapper validates arguments, converts map-mode units to dots and builds PrintJobs
 * through a per-station escape-sequence replacer and command creator. A job is buffered in that
 * station's TransactionBuilder while transaction mode is on; otherwise PrintJobProcessor runs it
 * on the caller thread or queues it for a background thread that raises OutputComplete, Error and
 * idle StatusUpdate events. POSPrinterAbstraction holds the shared state and builds the wrappers
 * in open, so most calls depend on open having run.
 */
package com.wn.retail.jpos113.posprinter;

import com.wn.log.WNLogger;
import com.wn.log.WNLoggerFactory;
import com.wn.retail.jpos.DirectIOCommandDescriptor;
import com.wn.retail.jpos.ManagedQueue;
import com.wn.retail.jpos.QueueBackgroundProcessor;
import com.wn.retail.jpos113.IBaseService;
import com.wn.retail.jpos113.OSServiceConfiguration;
import com.wn.retail.jpos113.WNCommonDevice;
import com.wn.retail.jpos113.images.RasterImage;
import com.wn.retail.jpos113.service.jmx.IServiceAttributeValuePopulator;
import com.wn.retail.jpos113.service.jmx.IServiceAttributeValuePopulatorPosPrinter;

import java.util.List;
import java.util.StringTokenizer;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.POSPrinterService113;

/**
 * JavaPOS PosPrinter device service for UnifiedPOS 1.13.
 */
public final class WNPOSPrinter extends WNCommonDevice implements POSPrinterService113, IBaseService {

    /**
     * UnifiedPOS escape sequence selecting normal printing, appended to data passed to the print methods.
     */
    private static final String UPOS_POSPRINTER_NORMAL_ESC_SEQUENCE = "\u001b" + "|N";

    /**
     * Configuration key read in loadConfigurationCategorySpecific with a default of -1. A value of
     * 0 or more replaces every percentage passed to cutPaper, and the key name is quoted in the
     * log line that records the replacement.
     */
    private static final String CONF_STATIC_CUT_PAPER_PERCENTAGE = "staticCutPaperPercentage";

    /**
     * Common functionality of all printer stations.
     * 
     */
    private abstract class POSPrinterStation {

        /**
         * UPOS station constant given by the subclass (PTR_S_RECEIPT, PTR_S_JOURNAL or
         * PTR_S_SLIP). It is stamped on text, barcode and bitmap jobs as their related station,
         * which becomes the ErrorStation of an ErrorEvent if such a job fails in the background.
         */
        private final int uposValue;

        /**
         * Adapter command creator wrapped in ExtendedWrappedPrinterSequenceCreator, so barcode
         * validation runs the extra parameter checks first. The same instance serves capability
         * probing, logos, barcodes, bitmaps, paper cuts and mark feeds, and is also fed into the
         * escape-sequence replacer.
         */
        protected final IUPOSEscSeqReplacerAndOEMCodeEncoder.IPrinterSeqCreator commandCreator;

        /**
         * Logging decorator around the real replacer; it turns application text containing UPOS
         * escape sequences into PrintJobs and validates such text. Its encoding is switched by
         * setCharacterSet and setMapCharacterSet for all three stations together.
         */
        protected final IUPOSEscSeqReplacerAndOEMCodeEncoder escSequenceReplacer;

        /**
         * Converts horizontal values (widths, indents, line width) between the current map mode
         * and dots at this station's horizontal resolution. setMapMode updates the mode of all six
         * converters of the three stations at once.
         */
        protected final MapModeConverter horizontalMapModeConverter;

        /**
         * Vertical counterpart used for line height, line spacing and barcode height. Its
         * resolution comes from the station's vertical DPI, which is read separately from the
         * horizontal one.
         */
        protected final MapModeConverter verticalMapModeConverter;

        /**
         * Buffer for this station's jobs while transaction mode is on;
         * processJobOrAddToTransaction consults it before each job for this station.
         */
        private final TransactionBuilder transactionBuilder;

        /**
         * Adapter view of the physical station. Its presence capability decides whether getters
         * return real values or neutral defaults and whether setters and job builders throw.
         */
        private final IPOSPrinterStation station;

        /**
         * Capability flags start false and are set only by doOpenInitializations during open. The
         * service's Cap*Bold, *Italic, *Underline, *Dhigh, *Dwide, *DwideDhigh and *2Color getters
         * return these fields directly.
         */
        protected boolean capBold = false;

        protected boolean capItalic = false;

        protected boolean capUnderline = false;

        protected boolean capDhigh = false;

        protected boolean capDwide = false;

        protected boolean capDwideDhigh = false;

        protected boolean cap2Color = false;

        /**
         * Builds the converters and the wrapped command creator before the replacer, because the
         * replacer takes all three. The TransactionBuilder gets the same station constant, so a
         * combined transaction job carries this station.
         */
        private POSPrinterStation(IPOSPrinterStation station, int uposValue, String loggerBaseName) {
            this.station = station;
            this.uposValue = uposValue;
            this.horizontalMapModeConverter = MapModeConverter.getMapModeConverterFor(station.getHorizontalDpiResolution());
            this.verticalMapModeConverter = MapModeConverter.getMapModeConverterFor(station.getVerticalDpiResolution());
            this.commandCreator = new ExtendedWrappedPrinterSequenceCreator(station.commandCreator());

            // The real replacer shares this station's converters, so units inside escape sequences
            // follow later map mode changes without rebuilding the replacer.
            final UPOSEscSeqReplacerAndOEMCodeEncoder realSequenceReplacer = new UPOSEscSeqReplacerAndOEMCodeEncoder(this.commandCreator, this.horizontalMapModeConverter,
                    verticalMapModeConverter);
            // Logger is looked up by the service logger's name together with the replacer class
            // name.
            final WNLogger logger = WNLoggerFactory.getLogger(loggerBaseName, UPOSEscSeqReplacerAndOEMCodeEncoder.class.getName());
            this.escSequenceReplacer = IUPOSEscSeqReplacerAndOEMCodeEncoderFactory.createLoggingIUPOSEscSeqReplacerAndOEMCodeEncoder(realSequenceReplacer, logger);

            this.transactionBuilder = new TransactionBuilder(uposValue);
        }

        /**
         * Helper method which inspects caps supported by the related station in detail. Has to be called during device
         * opening. For each Cap* which is determined as supported a corresponding field is set true, others are set
         * false.
         */
        protected void doOpenInitializations() {
            // Each feature is probed by asking the command creator to validate a sample selection;
            // no exception means supported. Every flag is reset to false first, so an absent
            // station reports none of them and a reopened device is probed afresh.
            this.capItalic = false;
            if (this.station.getCapStationIsPresent()) {
                try {
                    this.commandCreator.validateItalicModeSelection(false);
                    this.capItalic = true;
                } catch (final JposException je) {
                    this.capItalic = false;
                }
            }
            this.capBold = false;
            if (this.station.getCapStationIsPresent()) {
                try {
                    this.commandCreator.validateBoldModeSelection(false);
                    this.capBold = true;
                } catch (final JposException je) {
                    this.capBold = false;
                }
            }
            this.capUnderline = false;
            if (this.station.getCapStationIsPresent()) {
                try {
                    this.commandCreator.validateUnderlineModeSelection(false, 1);
                    this.capUnderline = true;
                } catch (final JposException je) {
                    // Unlike bold or italic, a JPOS_E_ILLEGAL rejection of the sample still counts
                    // as supported here; any other error code leaves the flag false.
                    this.capUnderline = (je.getErrorCode() == JposConst.JPOS_E_ILLEGAL);
                }
            }
            this.capDhigh = false;
            if (this.station.getCapStationIsPresent()) {
                try {
                    this.commandCreator.validateDoubleHighModeSelection();
                    this.capDhigh = true;
                } catch (final JposException je) {
                    this.capDhigh = false;
                }
            }
            this.capDwide = false;
            if (this.station.getCapStationIsPresent()) {
                try {
                    this.commandCreator.validateDoubleWideModeSelection();
                    this.capDwide = true;
                } catch (final JposException je) {
                    this.capDwide = false;
                }
            }
            this.capDwideDhigh = false;
            if (this.station.getCapStationIsPresent()) {
                try {
                    this.commandCreator.validateDoubleHighAndWideModeSelection();
                    this.capDwideDhigh = true;
                } catch (final JposException je) {
                    this.capDwideDhigh = false;
                }
            }
            this.cap2Color = false;
            if (this.station.getCapStationIsPresent()) {
                try {
                    this.commandCreator.validateAlternateColorModeSelection(2);
                    this.cap2Color = true;
                } catch (final JposException je) {
                    // As with underline, JPOS_E_ILLEGAL from the probe sets the flag true, and
                    // other error codes leave it false.
                    this.cap2Color = je.getErrorCode() == JposConst.JPOS_E_ILLEGAL;
                }
            }

        }

        /**
         * Returns the {@link TransactionBuilder} for this POSPrinterStation.
         * 
         * @return TransactionBuilder for this POSPrinterStation
         */
        public TransactionBuilder transactionBuilder() {
            return this.transactionBuilder;
        }

        /**
         * Every station wrapper shown inherits this false. The page-mode checks in the two-station
         * getPrintJobForText and in getPrintJobForCutPaper rely on it.
         */
        public boolean isInPageMode() {
            return false;
        }

        /**
         * Needs only an open device. Capability getters in the station wrappers do not require
         * claim or enable, while state getters and setters do.
         */
        public final boolean getCapStationIsPresent() throws JposException {
            checkIsOpen();
            return this.station.getCapStationIsPresent();
        }

        /**
         * Called by each job builder after the state checks, so a job is never built for a station
         * whose presence capability is false.
         */
        protected final void checkStationExists() throws JposException {
            if (!this.station.getCapStationIsPresent()) {
                throw new JposException(JposConst.JPOS_E_ILLEGAL, "station does not exist");
            }
        }

        /**
         * An absent station answers false whatever the adapter would report about sensors; the
         * other capability getters below use the same guard.
         */
        public final boolean getCapHasNearEndSensor() throws JposException {
            checkIsOpen();
            if (this.station.getCapStationIsPresent()) {
                return this.station.getCapHasNearEndSensor();
            }
            return false;
        }

        public boolean getCapEmptySensor() throws JposException {
            checkIsOpen();
            if (this.station.getCapStationIsPresent()) {
                return this.station.getCapHasEmptySensor();
            }
            return false;
        }

        /**
         * Combines one POSPrinterConst flag per cartridge sensor into a bitmask. A present station
         * with removed and empty sensors yields PTR_CART_REMOVED | PTR_CART_EMPTY, and an absent
         * one yields 0. setCartridgeNotify treats 0 on all three stations as no cartridge support.
         */
        public final int getCapCartridgeSensor() throws JposException {
            checkIsOpen();
            int ret = 0;
            if (this.station.getCapStationIsPresent()) {
                if (this.station.getCapHasCartridgeRemovedSensor()) {
                    ret |= POSPrinterConst.PTR_CART_REMOVED;
                }
                if (this.station.getCapHasCartridgeEmptySensor()) {
                    ret |= POSPrinterConst.PTR_CART_EMPTY;
                }
                if (this.station.getCapHasCartridgeCleaningSensor()) {
                    ret |= POSPrinterConst.PTR_CART_CLEANING;
                }
                if (this.station.getCapHasCartridgeNearEndSensor()) {
                    ret |= POSPrinterConst.PTR_CART_NEAREND;
                }
            }
            return ret;
        }

        /**
         * A present station reports only PTR_COLOR_PRIMARY, and setCurrentCartridge tests
         * requested values against this mask.
         */
        public int getCapColor() throws JposException {
            checkIsOpen();
            if (this.station.getCapStationIsPresent()) {
                return POSPrinterConst.PTR_COLOR_PRIMARY;
            }
            return 0;
        }

        /**
         * The first enable after open switches quality mode off on all adapter stations, so this
         * reads false until the application sets it. An absent station also reads false.
         */
        public boolean getLetterQuality() throws JposException {
            checkIsOpen();
            checkIsClaimed();
            checkIsEnabled();
            if (this.station.getCapStationIsPresent()) {
                return this.station.getQualityModeEnabled();
            }
            return false;
        }

        /**
         * Unlike the getter, an absent station raises JPOS_E_ILLEGAL instead of being ignored.
         */
        public void setLetterQuality(final boolean value) throws JposException {
            checkIsOpen();
            checkIsClaimed();
            checkIsEnabled();
            if (this.station.getCapStationIsPresent()) {
                this.station.setQualityModeEnabled(value);
            } else {
                throw new JposException(JposConst.JPOS_E_ILLEGAL, "station does not exist");
            }
        }

        /**
         * Delegates without a presence check, so an absent station's value comes straight from the
         * adapter.
         */
        public int getCartridgeState() throws JposException {
            checkIsOpen();
            checkIsClaimed();
            checkIsEnabled();
            return this.station.cartridgeState();
        }

        public int getCurrentCartridge() throws JposException {
            checkIsOpen();
            checkIsClaimed();
            checkIsEnabled();
            if (this.station.getCapStationIsPresent()) {
                return this.station.currentCartridge();
            }
            return 0;
        }

        public void setCurrentCartridge(int cartridge) throws JposException {
            checkIsOpen();
            checkIsClaimed();
            checkIsEnabled();
            if (this.station.getCapStationIsPresent()) {
                // A value passes only if it equals one of the listed single-color constants and
                // all of that constant's bits are in getCapColor. Because getCapColor gives
                // PTR_COLOR_PRIMARY for a present station, PTR_COLOR_PRIMARY is the only accepted
                // cartridge; PTR_COLOR_CYAN, for example, ends in JPOS_E_ILLEGAL.
                if ((cartridge == POSPrinterConst.PTR_COLOR_PRIMARY && (this.getCapColor() & POSPrinterConst.PTR_COLOR_PRIMARY) == POSPrinterConst.PTR_COLOR_PRIMARY)
                        || (cartridge == POSPrinterConst.PTR_COLOR_CUSTOM1 && (this.getCapColor() & POSPrinterConst.PTR_COLOR_CUSTOM1) == POSPrinterConst.PTR_COLOR_CUSTOM1)
                        || (cartridge == POSPrinterConst.PTR_COLOR_CUSTOM2 && (this.getCapColor() & POSPrinterConst.PTR_COLOR_CUSTOM2) == POSPrinterConst.PTR_COLOR_CUSTOM2)
                        || (cartridge == POSPrinterConst.PTR_COLOR_CUSTOM3 && (this.getCapColor() & POSPrinterConst.PTR_COLOR_CUSTOM3) == POSPrinterConst.PTR_COLOR_CUSTOM3)
                        || (cartridge == POSPrinterConst.PTR_COLOR_CUSTOM4 && (this.getCapColor() & POSPrinterConst.PTR_COLOR_CUSTOM4) == POSPrinterConst.PTR_COLOR_CUSTOM4)
                        || (cartridge == POSPrinterConst.PTR_COLOR_CUSTOM5 && (this.getCapColor() & POSPrinterConst.PTR_COLOR_CUSTOM5) == POSPrinterConst.PTR_COLOR_CUSTOM5)
                        || (cartridge == POSPrinterConst.PTR_COLOR_CUSTOM6 && (this.getCapColor() & POSPrinterConst.PTR_COLOR_CUSTOM6) == POSPrinterConst.PTR_COLOR_CUSTOM6)
                        || (cartridge == POSPrinterConst.PTR_COLOR_CYAN && (this.getCapColor() & POSPrinterConst.PTR_COLOR_CYAN) == POSPrinterConst.PTR_COLOR_CYAN)
                        || (cartridge == POSPrinterConst.PTR_COLOR_MAGENTA && (this.getCapColor() & POSPrinterConst.PTR_COLOR_MAGENTA) == POSPrinterConst.PTR_COLOR_MAGENTA)
                        || (cartridge == POSPrinterConst.PTR_COLOR_YELLOW && (this.getCapColor() & POSPrinterConst.PTR_COLOR_YELLOW) == POSPrinterConst.PTR_COLOR_YELLOW)) {
                    this.station.setCurrentCartridge(cartridge);
                } else {
                    throw new JposException(JposConst.JPOS_E_ILLEGAL, "invalid or unsupported parameter cartridge=" + cartridge);
                }
            } else {
                throw new JposException(JposConst.JPOS_E_ILLEGAL, "station does not exist");
            }
        }

        public boolean isPaperEnd() throws JposException {
            checkIsOpen();
            checkIsClaimed();
            checkIsEnabled();
            if (this.station.getCapStationIsPresent()) {
                return this.station.isPaperEnd();
            }
            return false;
        }

        public boolean isPaperNearEnd() throws JposException {
            checkIsOpen();
            checkIsClaimed();
            checkIsEnabled();
            if (this.station.getCapStationIsPresent()) {
                return this.station.isPaperNearEnd();
            } else {
                return false;
            }
        }

        /**
         * Sorts the adapter's list ascending before joining it, so the property lists widths from
         * fewest to most characters. An absent station gives an empty string.
         */
        public String getLineCharsList() throws JposException {
            checkIsOpen();
            if (this.station.getCapStationIsPresent()) {
                final int[] possibleLineChars = this.station.getSupportedCharsPerLineList();
                java.util.Arrays.sort(possibleLineChars);
                return WNCommonDevice.Util.createCommaSeparatedList(possibleLineChars);
            } else {
                return "";
            }
        }

        public int getLineChars() throws JposException {
            checkIsOpen();
            checkIsClaimed();
            checkIsEnabled();
            if (this.station.getCapStationIsPresent()) {
                return this.station.getCurrentLineChars();
            }
            return 0;
        }

        /**
         * Sets line chars to the smallest supported value which is more or equal lineChars. If lineChars exceeds the
         * maximum supported value, an exception is thrown.
         * 
         * @param lineChars
         *            requested new line chars
         * @throws JposException
         *             if the station does not exist or the maximum allowed value is less than lineChars
         */
        public void setLineChars(final int lineChars) throws JposException {
            checkIsOpen();
            checkIsClaimed();
            checkIsEnabled();
            if (this.station.getCapStationIsPresent()) {
                // Sorted ascending so the loop below can find the smallest supported value not
                // below the request.
                final int[] possibleLineChars = this.station.getSupportedCharsPerLineList();
                java.util.Arrays.sort(possibleLineChars);
                // An empty list means line chars cannot be chosen at all.
                if (possibleLineChars.length < 1) {
                    throw new JposException(JposConst.JPOS_E_ILLEGAL, "setting line chars not supported");
                }
                // Only a request above the largest supported value is refused; anything smaller is
                // rounded up to a supported value below.
                if (lineChars > possibleLineChars[possibleLineChars.length - 1]) {
                    throw new JposException(JposConst.JPOS_E_ILLEGAL, "invalid parameter: lineChars=" + lineChars + " exceeds maximum value=" + possibleLineChars[possibleLineChars.length - 1]);
                }
                // Walks down from the second-largest entry; the first entry smaller than the
                // request selects its upper neighbour. With the list {32,42,56}, a request of 40
                // fails at 42 and passes at 32, so 42 is set. A request of 42 passes at 32 and
                // sets 42, and 56 passes at 42 and sets 56.
                for (int i = possibleLineChars.length - 2; i >= 0; i--) {
                    if (lineChars > possibleLineChars[i]) {
                        this.station.setCurrentLineChars(possibleLineChars[i + 1]);
                        // Changing the width resets line height and spacing to the station
                        // defaults, so values set earlier are lost.
                        this.station.setDefaultLineHeight();
                        this.station.setDefaultLineSpacing();
                        return;
                    }
                }
                // Reached when the request is not above the smallest entry, including zero or
                // negative values. With {32,42,56}, a request of 20 sets 32.
                this.station.setCurrentLineChars(possibleLineChars[0]);
                this.station.setDefaultLineHeight();
                this.station.setDefaultLineSpacing();
            } else {
                throw new JposException(JposConst.JPOS_E_ILLEGAL, "station does not exist");
            }

        }

        public int getLineHeight() throws JposException {
            checkIsOpen();
            checkIsClaimed();
            checkIsEnabled();
            // The adapter keeps the height in dots; the vertical converter reports it in the
            // current map mode.
            return this.verticalMapModeConverter.toCurrentMode(this.station.getCurrentLineHeight());
        }

        public void setLineHeight(final int height) throws JposException {
            checkIsOpen();
            checkIsClaimed();
            checkIsEnabled();
            // Height is converted to dots before reaching the adapter, and spacing is then reset
            // to its default. Set LineSpacing after LineHeight to keep a custom spacing.
            this.station.setLineHeight(this.verticalMapModeConverter.toDots(height));
            this.station.setDefaultLineSpacing();
        }

        public int getLineSpacing() throws JposException {
            checkIsOpen();
            checkIsClaimed();
            checkIsEnabled();
            return this.verticalMapModeConverter.toCurrentMode(this.station.getCurrentLineSpacing());
        }

        public void setLineSpacing(final int spacing) throws JposException {
            checkIsOpen();
            checkIsClaimed();
            checkIsEnabled();
            // Spacing in the current map mode is converted to vertical dots for the adapter.
            this.station.setLineSpacing(this.verticalMapModeConverter.toDots(spacing));
        }

        public int getLineWidth() throws JposException {
            checkIsOpen();
            checkIsClaimed();
            checkIsEnabled();
            // The adapter's width in dots is converted to the current map mode with the horizontal
            // converter.
            return this.horizontalMapModeConverter.toCurrentMode(this.station.getCurrentLineWidth());
        }

        public void validateData(final String data) throws JposException {
            checkIsOpen();
            checkIsClaimed();
            checkIsEnabled();
            checkStationExists();
            // Uses the same replacer as getPrintJobForText, so the text is checked by the same
            // parser that would print it.
            this.escSequenceReplacer.validate(data);
        }

        public PrintJob getPrintJobForText(final String data) throws JposException {
            checkIsOpen();
            checkIsClaimed();
            checkIsEnabled();
            checkStationExists();
            // The replacer builds the job from text and escape sequences. The station constant is
            // stamped afterwards and becomes ErrorStation if the job later fails in the
            // background.
            final PrintJob job = this.escSequenceReplacer.replace(data);
            job.setRelatedStation(this.uposValue);
            return job;
        }

        public void setLogo(int location, String data) throws JposException {
            checkIsOpen();
            checkIsClaimed();
            checkIsEnabled();
            // Logo data goes to the command creator without a presence check. The service's
            // setLogo calls this for receipt, journal and slip in that order, so an exception on
            // one station leaves the later stations unchanged.
            if (data == null) {
                throw new JposException(JposConst.JPOS_E_ILLEGAL, "invalid parameter: data=null");
            }
            if (location == POSPrinterConst.PTR_L_TOP) {
                this.commandCreator.defineTopLogo(data);
            } else if (location == POSPrinterConst.PTR_L_BOTTOM) {
                this.commandCreator.defineBottomLogo(data);
            } else {
                throw new JposException(JposConst.JPOS_E_ILLEGAL, "invalid parameter: location=" + location);
            }
        }

    }

    /**
     * Implementation of POSPrinterReceiptOrSlipStation.
     * 
     */
    private abstract class POSPrinterReceiptOrSlipStation extends POSPrinterStation {

        private final IPOSPrinterStation.ReceiptOrSlip station;

        private POSPrinterReceiptOrSlipStation(IPOSPrinterStation.ReceiptOrSlip station, int uposValue, String loggerBaseName) {
            super(station, uposValue, loggerBaseName);
            this.station = station;
        }

        /**
         * Horizontal ruled lines are offered exactly when bitmaps are, matching
         * getPrintJobForRuledLine, which draws them as a bitmap. PTR_RL_VERTICAL is never set
         * here.
         */
        public int getCapRuledLine() throws JposException {
            checkIsOpen();
            int ret = 0;
            if (this.station.getCapStationIsPresent() && this.station.getCapBitmap()) {
                ret |= POSPrinterConst.PTR_RL_HORIZONTAL;
            }
            return ret;
        }

        /**
         * This and the following capability getters return the adapter's answer only for a present
         * station, and false otherwise.
         */
        public boolean getCapBarCode() throws JposException {
            checkIsOpen();
            if (this.station.getCapStationIsPresent()) {
                return this.station.getCapBarCode();
            }
            return false;
        }

        public boolean getCapBitmap() throws JposException {
            checkIsOpen();
            if (this.station.getCapStationIsPresent()) {
                return this.station.getCapBitmap();
            }
            return false;
        }

        public boolean getCapLeft90() throws JposException {
            checkIsOpen();
            if (this.station.getCapStationIsPresent()) {
                return this.station.getCapLeft90();
            }
            return false;
        }

        public boolean getCapRight90() throws JposException {
            checkIsOpen();
            if (this.station.getCapStationIsPresent()) {
                return this.station.getCapRight90();
            }
            return false;
        }

        public boolean getCapRotate180() throws JposException {
            checkIsOpen();
            if (this.station.getCapStationIsPresent()) {
                return this.station.getCapRotate180();
            }
            return false;
        }

        public boolean getCapPageMode() throws JposException {
            checkIsOpen();
            // Returns false whether or not the station is present. The receipt and slip page-mode
            // capabilities are therefore false, and setPageModeStation accepts only 0.
            if (this.station.getCapStationIsPresent()) {
                return false;
            }
            return false;
        }

        public boolean getCapConcurrentPageMode() throws JposException {
            checkIsOpen();
            // Every path returns false.
            if (!this.station.getCapStationIsPresent()) {
                return false;
            }
            if (!getCapPageMode()) {
                return false;
            }
            return false;
        }

        public int getSidewaysMaxChars() throws JposException {
            checkIsOpen();
            checkIsClaimed();
            checkIsEnabled();
            // Zero unless the station is present and supports a 90-degree rotation in either
            // direction; only then is the adapter asked.
            if (!this.station.getCapStationIsPresent()) {
                return 0;
            }
            if (!(getCapRight90() || getCapLeft90())) {
                return 0;
            }
            return this.station.getSidewaysMaxChars();
        }

        public int getSidewaysMaxLines() throws JposException {
            checkIsOpen();
            checkIsClaimed();
            checkIsEnabled();
            if (!this.station.getCapStationIsPresent()) {
                return 0;
            }
            if (!(getCapRight90() || getCapLeft90())) {
                return 0;
            }
            return this.station.getSidewaysMaxLines();
        }

        public void setBitmap(int bitmapNumber, String filename, int width, int alignment) throws JposException {
            // Stores an image for later use under a number from 1 to 20, with the same width and
            // alignment rules as bitmap printing. A JposException from the width check propagates
            // unchanged. An IllegalArgumentException, including an indent beyond the line width,
            // becomes JPOS_E_ILLEGAL, and an IOException becomes JPOS_E_FAILURE.
            checkIsOpen();
            checkIsClaimed();
            checkIsEnabled();
            checkStationExists();
            if (!this.station.getCapBitmap()) {
                throw new JposException(JposConst.JPOS_E_ILLEGAL, "bitmap printing not supported on selected station");
            }
            if (bitmapNumber < 1 || bitmapNumber > 20) {
                throw new JposException(JposConst.JPOS_E_ILLEGAL, "invalid parameter bitmapNumber=" + bitmapNumber);
            }
            try {
                // The image is read from the named file using the configured SecondaryColor.
                RasterImage rasterImage = new RasterImage(filename, confSecondaryColor);
                int validatedWidth = getValidatedAndToDotsTransformedWidth(width);
                // A negative result can only be PTR_BM_ASIS, which keeps the image at its own
                // size; any other value is a target width in dots.
                if (validatedWidth >= 0) {
                    rasterImage = rasterImage.resizeProportionally(validatedWidth);
                }
                int validatedAlignment = getValidatedAndToDotsTransformedAlignment(alignment);
                // The adapter stores the image together with its alignment under the given number.
                this.station.saveRasterImage(bitmapNumber, rasterImage, validatedAlignment);
            } catch (final IllegalArgumentException e) {
                throw new JposException(JposConst.JPOS_E_ILLEGAL, "bitmap '" + filename + "' could not be set as some parameter is wrong or not supported (check UnifiedPOS specification): "
                        + e.getMessage(), e);
            } catch (final java.io.IOException e) {
                throw new JposException(JposConst.JPOS_E_FAILURE, "bitmap '" + filename + "' loading failed: " + e.getMessage(), e);
            }
        }

        public PrintJob getPrintJobForBarcode(final int symbology, final String data, final int height, final int width, final int alignment, final int textPosition, final int rotateSpecial)
                throws JposException {
            checkIsOpen();
            checkIsClaimed();
            checkIsEnabled();
            checkStationExists();
            // Height is converted with the vertical converter and width and alignment with the
            // horizontal one, so the creator validates and builds in dots.
            final int mappedHeight = this.verticalMapModeConverter.toDots(height);
            final int mappedWidth = this.horizontalMapModeConverter.toDots(width);
            final int mappedAlignment = this.horizontalMapModeConverter.toDots(alignment);
            try {
                this.commandCreator.validatePrintInlineBarcode(symbology, mappedHeight, mappedWidth, mappedAlignment, textPosition, data);
            } catch (final JposException je) {
                throw new JposException(JposConst.JPOS_E_ILLEGAL, je.getMessage());
            }

            // The barcode commands from the creator are wrapped by PrintJobBuilder, and the job is
            // then stamped with this station.
            final PrintJob job = new PrintJobBuilder(this.commandCreator.createPrintInlineBarcode(symbology, mappedHeight, mappedWidth, mappedAlignment, textPosition, data)).toPrintJob();
            job.setRelatedStation(super.uposValue);
            return job;
        }

        public void rotatePrint(final int rotation) throws JposException {
            // Rotation is not offered. State and presence are checked first, so a closed device or
            // an absent station gives its own error before the final JPOS_E_ILLEGAL.
            checkIsOpen();
            checkIsClaimed();
            checkIsEnabled();
            checkStationExists();
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "rotatePrint() not (yet) supported by this service");
        }

        public PrintJob getPrintJobForText(final String data, final POSPrinterStation secondStation, String secondStationData) throws JposException {
            checkIsOpen();
            checkIsClaimed();
            checkIsEnabled();
            checkStationExists();
            secondStation.checkStationExists();
            // getCapConcurrent returns false for every station pair, so each call that passes the
            // presence checks ends here with JPOS_E_ILLEGAL.
            if (!getCapConcurrent(secondStation)) {
                throw new JposException(JposConst.JPOS_E_ILLEGAL, "concurrent printing on specified stations is not supported");
            }
            // Every remaining path also ends in a JposException; page mode on either station gets
            // its own message.
            if (!(isInPageMode() || secondStation.isInPageMode())) {
                if (data == null) {
                    throw new JposException(JposConst.JPOS_E_ILLEGAL, "invalid parameter data1=null");
                }
                if (secondStationData == null) {
                    throw new JposException(JposConst.JPOS_E_ILLEGAL, "invalid parameter data2=null");
                }
                if (secondStationData.length() == 0) {
                    secondStationData = data;
                }
                throw new JposException(JposConst.JPOS_E_ILLEGAL, "printTwoNormal() not (yet) supported by this device service");
            } else {
                throw new JposException(JposConst.JPOS_E_ILLEGAL, "concurrent printing not allowed while either station in page mode");
            }
        }

        public PrintJob getPrintJobForBitmap(RasterImage rasterImage, final int width, final int alignment) throws JposException {
            // Used by printBitmap, printMemoryBitmap and drawRuledLine; width and alignment are
            // checked and converted to dots. An indent beyond the line width surfaces as an
            // IllegalArgumentException, which the bitmap printers wrap. It cannot occur for ruled
            // lines, because they pass PTR_BM_LEFT.
            checkIsOpen();
            checkIsClaimed();
            checkIsEnabled();
            checkStationExists();
            if (!getCapBitmap()) {
                throw new JposException(JposConst.JPOS_E_ILLEGAL, "bitmap printing not supported on selected station");
            }

            int validatedWidth = getValidatedAndToDotsTransformedWidth(width);
            if (validatedWidth >= 0) {
                rasterImage = rasterImage.resizeProportionally(validatedWidth);
            }
            final int validatedAlignment = getValidatedAndToDotsTransformedAlignment(alignment);
            // The command creator turns the image, possibly resized, and the alignment into
            // commands, and the job is stamped with this station.
            final PrintJob job = PrintJob.createPrintJob(this.commandCreator.createRasterImagePrint(rasterImage, validatedAlignment));
            job.setRelatedStation(super.uposValue);
            return job;
        }

        public PrintJob getPrintJobForRuledLine(final String positionList, final int lineDirection, final int lineWidth, final int lineStyle, final int lineColor) throws JposException {
            checkIsOpen();
            checkIsClaimed();
            checkIsEnabled();
            checkStationExists();
            // A vertical direction ends in JPOS_E_ILLEGAL whatever getCapRuledLine reports.
            if (lineDirection == POSPrinterConst.PTR_RL_VERTICAL) {
                if ((getCapRuledLine() & POSPrinterConst.PTR_RL_VERTICAL) > 0) {
                    throw new JposException(JposConst.JPOS_E_ILLEGAL, "draw vertical ruled lines is not supported");
                } else {
                    throw new JposException(JposConst.JPOS_E_ILLEGAL, "draw vertical ruled lines is not supported");
                }
            } else if (lineDirection == POSPrinterConst.PTR_RL_HORIZONTAL) {
                // Horizontal lines need bitmap support, since getCapRuledLine sets
                // PTR_RL_HORIZONTAL only then.
                if ((getCapRuledLine() & POSPrinterConst.PTR_RL_HORIZONTAL) <= 0) {
                    throw new JposException(JposConst.JPOS_E_ILLEGAL, "draw horizontal ruled lines is not supported");
                }
                // lineWidth becomes the image height below as given, without map-mode conversion.
                if (lineWidth < 1) {
                    throw new JposException(JposConst.JPOS_E_ILLEGAL, "invalid parameter lineWidth=" + lineWidth);
                }
                String style;
                // Patterns are strings in which '.' leaves a dot blank and any other character
                // paints it. Broken and chain styles use the configured patterns, and every other
                // style uses a pattern with no blanks, giving a solid line.
                if (lineStyle == POSPrinterConst.PTR_LS_BROKEN_LINE) {
                    style = confRuledLineStyleBrokenLine;
                } else if (lineStyle == POSPrinterConst.PTR_LS_CHAIN_LINE) {
                    style = confRuledLineStyleChainLine;
                } else {
                    style = "XXXX";
                }
                // create bitmap for ruled line
                final int maxWidth = this.getLineWidth();
                // One row of dots as wide as the line; getLineWidth answers in the current map
                // mode, so the value is converted back to dots. In dots mode with a 576-dot line,
                // the row is 576 dots wide.
                RasterImage image = new RasterImage(this.horizontalMapModeConverter.toDots(maxWidth), 1);
                // positionList holds "position,length" pairs separated by ';', and both numbers
                // are used directly as dot columns without map-mode conversion. For example,
                // "0,100;200,50" paints columns 0-99 and 200-249 in the chosen pattern.
                final StringTokenizer tokenizer = new StringTokenizer(positionList, ";");
                try {
                    while (tokenizer.hasMoreElements()) {
                        final String element = tokenizer.nextToken();
                        final int pos = Integer.parseInt(element.substring(0, element.indexOf(",")).trim());
                        final int len = Integer.parseInt(element.substring(element.indexOf(",") + 1).trim());
                        paintHorizontalLine(image, pos, 0, len, style);
                    }
                } catch (final Exception e) {
                    // Any failure while parsing or painting, such as a pair without a comma or a
                    // non-numeric value, is reported as an invalid positionList with the whole
                    // list in the message.
                    throw new JposException(JposConst.JPOS_E_ILLEGAL, "invalid parameter positionList=" + positionList);
                }
                // The single row is stretched to lineWidth rows at the same width, so the pattern
                // runs through the full thickness.
                image = image.resizeUnproportionally(image.width(), lineWidth);
                // Printed as-is at the left edge through the normal bitmap path, which repeats the
                // capability check and stamps the station.
                return getPrintJobForBitmap(image, POSPrinterConst.PTR_BM_ASIS, POSPrinterConst.PTR_BM_LEFT); // create print job for bitmap
            } else {
                throw new JposException(JposConst.JPOS_E_ILLEGAL, "invalid parameter lineDirection=" + lineDirection);
            }
        }

        /**
         * Paint one horizontal line.
         * 
         * @param image
         *            output image
         * @param x
         *            line beginning x position
         * @param y
         *            line beginning y position
         * @param len
         *            number of pixels to paint
         * @param style
         *            single line style
         */
        private void paintHorizontalLine(RasterImage image, final int x, final int y, final int len, final String style) {
            // The pattern restarts from its first character when exhausted. With style "XX..",
            // x=10 and len=6, dots 10, 11, 14 and 15 are painted, and 12 and 13 stay blank.
            int stylePos = 0; // position in style string
            for (int i = x; i < x + len; i++) {
                if (stylePos >= style.length()) {
                    stylePos = 0; // start from beginning
                }
                if (style.charAt(stylePos) != '.') {
                    image.paintDot(i, y);
                }
                stylePos++; // next style position
            }
        }

        public boolean getCapConcurrent(final POSPrinterStation otherStation) throws JposException {
            // Every path returns false. getCapConcurrentJrnRec, JrnSlp and RecSlp report its
            // answer, and the two-station getPrintJobForText refuses on it.
            checkIsOpen();
            if (!this.station.getCapStationIsPresent()) {
                return false;
            }
            if (!otherStation.getCapStationIsPresent()) {
                return false;
            }
            return false;
        }

        private int getValidatedAndToDotsTransformedWidth(int widthIn) throws JposException {
            // Non-negative widths are map-mode values converted to dots, and PTR_BM_ASIS passes
            // through unchanged as a marker. Any other negative value is JPOS_E_ILLEGAL.
            if (widthIn >= 0) {
                return horizontalMapModeConverter.toDots(widthIn);
            } else if (widthIn == POSPrinterConst.PTR_BM_ASIS) { // preset value
                return widthIn;
            }
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "invalid parameter: width=" + widthIn);
        }

        private int getValidatedAndToDotsTransformedAlignment(int alignmentIn) throws JposException {
            // PTR_BM_RIGHT, PTR_BM_CENTER and PTR_BM_LEFT pass through unchanged. A non-negative
            // value is an indent, converted to dots and compared with the current line width in
            // dots. In dots mode with a 576-dot line, 100 is returned as 100 and 600 throws.
            switch (alignmentIn) {
            case POSPrinterConst.PTR_BM_RIGHT: // preset values passed through
            case POSPrinterConst.PTR_BM_CENTER:
            case POSPrinterConst.PTR_BM_LEFT:
                return alignmentIn;
            default:
                if (alignmentIn >= 0) {
                    int indentInDots = horizontalMapModeConverter.toDots(alignmentIn);
                    if (indentInDots > station.getCurrentLineWidth()) {
                        // Throws IllegalArgumentException rather than JposException; the callers'
                        // catch blocks turn it into JPOS_E_ILLEGAL with their own message.
                        throw new IllegalArgumentException("indent in dots of " + indentInDots + " exceeds current line width of " + station.getCurrentLineWidth());
                    }
                    return indentInDots;
                }
                throw new JposException(JposConst.JPOS_E_ILLEGAL, "invalid parameter: alignment=" + alignmentIn);
            }
        }
    }

    /**
     * Implementation of POSPrinterReceiptStation.
     * 
     */
    private final class POSPrinterReceiptStation extends POSPrinterReceiptOrSlipStation {

        /**
         * Narrowed view of the same adapter station, giving access to the receipt-only cutter,
         * stamp and mark-feed queries.
         */
        private final IPOSPrinterStation.Receipt station;

        /**
         * Set at open by probing validateFireStamp and read directly by getCapRecStamp.
         */
        private boolean capStamp = false;

        private POSPrinterReceiptStation(final IPOSPrinterStation.Receipt station, String loggerBaseName) {
            super(station, POSPrinterConst.PTR_S_RECEIPT, loggerBaseName);
            this.station = station;
        }

        @Override
        protected void doOpenInitializations() {
            // Runs the shared probes first. The stamp probe follows the same rule: no exception
            // means supported.
            super.doOpenInitializations();

            this.capStamp = false;
            if (this.station.getCapStationIsPresent()) {
                try {
                    this.commandCreator.validateFireStamp();
                    this.capStamp = true;
                } catch (final JposException je) {
                    this.capStamp = false;
                }
            }
        }

        public int getCapMarkFeed() throws JposException {
            checkIsOpen();
            // Collects one PTR_MF_* flag per supported feed target; getPrintJobForMarkFeed
            // requires the requested type's flag in this mask.
            int ret = 0;
            if (this.station.getCapStationIsPresent()) {
                if (this.station.getCapMarkFeedToTakeUp()) {
                    ret |= POSPrinterConst.PTR_MF_TO_TAKEUP;
                }
                if (this.station.getCapMarkFeedToCutter()) {
                    ret |= POSPrinterConst.PTR_MF_TO_CUTTER;
                }
                if (this.station.getCapMarkFeedToCurrentTOF()) {
                    ret |= POSPrinterConst.PTR_MF_TO_CURRENT_TOF;
                }
                if (this.station.getCapMarkFeedToNextTOF()) {
                    ret |= POSPrinterConst.PTR_MF_TO_NEXT_TOF;
                }
            }
            return ret;
        }

        public boolean getCapPapercut() throws JposException {
            checkIsOpen();
            if (this.station.getCapStationIsPresent()) {
                return this.station.getCapPapercut();
            }
            return false;
        }

        public int getLinesToPaperCut() throws JposException {
            checkIsOpen();
            checkIsClaimed();
            checkIsEnabled();
            // Delegates without a presence check.
            return this.station.getLinesToPaperCut();
        }

        public PrintJob getPrintJobForCutPaper(int percentage) throws JposException {
            checkIsOpen();
            checkIsClaimed();
            checkIsEnabled();
            checkStationExists();
            // checkStationExists ran first, so JPOS_E_ILLEGAL here means a present station without
            // a cutter.
            if (!getCapPapercut()) {
                throw new JposException(JposConst.JPOS_E_ILLEGAL, "cutting receipt paper is not supported by device");
            }
            if (isInPageMode()) {
                throw new JposException(JposConst.JPOS_E_ILLEGAL, "cutting receipt paper not allowed while station in page mode");
            }
            // A configured staticCutPaperPercentage of 0 or more overrides the caller's value, and
            // the override is logged. With 90 configured, cutPaper(50) cuts with 90. The range
            // check below then applies to the configured value, so a configured 150 fails every
            // cut.
            if (confStaticCutPaperPercentage >= 0) {
                getLogger().info("passed percentage value %d is replaced by value %d as configured at '%s' property", percentage, confStaticCutPaperPercentage, CONF_STATIC_CUT_PAPER_PERCENTAGE);
                percentage = confStaticCutPaperPercentage;
            }
            // Valid percentages run from 0 through 100 inclusive.
            if (percentage < 0 || percentage > 100) {
                throw new JposException(JposConst.JPOS_E_ILLEGAL, "invalid parameter percentage=" + percentage);
            }
            // The cut command from the creator becomes the job, which cutPaper then buffers or
            // runs like any other receipt job.
            return new PrintJobBuilder(this.commandCreator.createPaperCut(percentage)).toPrintJob();
        }

        public PrintJob getPrintJobForMarkFeed(int type) throws JposException {
            checkIsOpen();
            checkIsClaimed();
            checkIsEnabled();
            checkStationExists();
            // type must be exactly one of the four feed targets; combined flags fall to the
            // default branch and are rejected. A listed target is also rejected when
            // getCapMarkFeed lacks its flag.
            switch (type) {
            case POSPrinterConst.PTR_MF_TO_TAKEUP:
            case POSPrinterConst.PTR_MF_TO_CUTTER:
            case POSPrinterConst.PTR_MF_TO_CURRENT_TOF:
            case POSPrinterConst.PTR_MF_TO_NEXT_TOF:
                if ((getCapMarkFeed() & type) != type) {
                    throw new JposException(JposConst.JPOS_E_ILLEGAL, "selected markFeed function not supported by device");
                }
                break;
            default:
                throw new JposException(JposConst.JPOS_E_ILLEGAL, "invalid parameter type=" + type);
            }
            return new PrintJobBuilder(this.commandCreator.createMarkFeed(type)).toPrintJob();
        }
    }

    /**
     * Implementation of POSPrinterSlipStation.
     * 
     */
    private final class POSPrinterSlipStation extends POSPrinterReceiptOrSlipStation {

        /**
         * Narrowed view of the same adapter station for the slip-only queries.
         */
        private final IPOSPrinterStation.Slip station;

        private POSPrinterSlipStation(IPOSPrinterStation.Slip station, String loggerBaseName) {
            super(station, POSPrinterConst.PTR_S_SLIP, loggerBaseName);
            this.station = station;
        }

        public boolean getCapFullslip() throws JposException {
            checkIsOpen();
            if (this.station.getCapStationIsPresent()) {
                return this.station.getCapFullslip();
            }
            return false;
        }

        public boolean getCapBothSidesPrint() throws JposException {
            checkIsOpen();
            if (this.station.getCapStationIsPresent()) {
                return this.station.getCapBothSidesPrint();
            }
            return false;
        }

        public int getPrintSide() throws JposException {
            checkIsOpen();
            checkIsClaimed();
            checkIsEnabled();
            // Reports PTR_PS_UNKNOWN whatever slip is inserted.
            return POSPrinterConst.PTR_PS_UNKNOWN;
        }

        public int getLinesNearEndToEnd() throws JposException {
            checkIsOpen();
            checkIsClaimed();
            checkIsEnabled();
            if (this.station.getCapStationIsPresent()) {
                return this.station.getLinesNearEndToEnd();
            }
            return 0;
        }

        public int getMaxLines() throws JposException {
            checkIsOpen();
            checkIsClaimed();
            checkIsEnabled();
            // Zero for an absent station and for a full-slip station; otherwise the adapter's
            // maximum.
            if (!this.station.getCapStationIsPresent() || this.station.getCapFullslip()) {
                return 0;
            }
            return this.station.getMaxLines();
        }

        public void changePrintSide(final int side) throws JposException {
            checkIsOpen();
            checkIsClaimed();
            checkIsEnabled();
            if (!getCapSlpBothSidesPrint()) {
                throw new JposException(JposConst.JPOS_E_ILLEGAL, "changing print side is not supported");
            }
        }

        public void beginInsertion(final int timeout) throws JposException {
            checkIsOpen();
            checkIsClaimed();
            checkIsEnabled();
            // These four insertion and removal methods only check state and presence; a present
            // slip station returns normally.
            if (!this.station.getCapStationIsPresent()) {
                throw new JposException(JposConst.JPOS_E_ILLEGAL, "begin Insertion not supported as CapSlpPresent is false");
            }
        }

        public void beginRemoval(final int timeout) throws JposException {
            checkIsOpen();
            checkIsClaimed();
            checkIsEnabled();
            if (!this.station.getCapStationIsPresent()) {
                throw new JposException(JposConst.JPOS_E_ILLEGAL, "begin Insertion not supported as CapSlpPresent is false");
            }
        }

        public void endInsertion() throws JposException {
            checkIsOpen();
            checkIsClaimed();
            checkIsEnabled();
            if (!this.station.getCapStationIsPresent()) {
                throw new JposException(JposConst.JPOS_E_ILLEGAL, "begin Insertion not supported as CapSlpPresent is false");
            }
        }

        public void endRemoval() throws JposException {
            checkIsOpen();
            checkIsClaimed();
            checkIsEnabled();
            if (!this.station.getCapStationIsPresent()) {
                throw new JposException(JposConst.JPOS_E_ILLEGAL, "begin Insertion not supported as CapSlpPresent is false");
            }
        }
    }

    /**
     * Capability indicating whether concurrent page mode printing is supported; true only if both the receipt and the
     * slip station support it.
     * 
     * @throws JposException
     *             if the device is closed
     */
    public boolean getCapConcurrentPageMode() throws JposException {
        checkIsOpen();
        // Both stations' getCapConcurrentPageMode return false in every path, so this reports
        // false.
        if (!posPrinterAbstraction.receiptStation.getCapConcurrentPageMode()) {
            return false;
        }
        if (!posPrinterAbstraction.slipStation.getCapConcurrentPageMode()) {
            return false;
        }
        return true;
    }

    /**
     * Capability indicating whether this POSPrinter supports printing to the receipt in page mode.
     * 
     * @throws JposException
     *             if the device is closed
     */
    public boolean getCapRecPageMode() throws JposException {
        checkIsOpen();
        return posPrinterAbstraction.receiptStation.getCapPageMode();
    }

    /**
     * Capability indicating whether this POSPrinter supports printing to the slip in page mode.
     * 
     * @throws JposException
     *             if the device is closed
     */
    public boolean getCapSlpPageMode() throws JposException {
        checkIsOpen();
        return posPrinterAbstraction.slipStation.getCapPageMode();
    }

    /**
     * Page mode printing is not supported; always returns an empty string.
     * 
     * @throws JposException
     *             if the device is closed
     */
    public String getPageModeArea() throws JposException {
        checkIsOpen();
        return "";
    }

    /**
     * Page mode printing is not supported; always returns 0.
     * 
     * @throws JposException
     *             if the device is closed
     */
    public int getPageModeDescriptor() throws JposException {
        checkIsOpen();
        return 0;
    }

    /**
     * Page mode printing is not supported; always returns 0.
     * 
     * @throws JposException
     *             if the device is closed
     */
    public int getPageModeHorizontalPosition() throws JposException {
        checkIsOpen();
        return 0;
    }

    /**
     * Sets page mode horizontal position; not supported.
     * 
     * @throws JposException
     *             always, as page mode printing is not supported
     */
    public void setPageModeHorizontalPosition(int position) throws JposException {
        checkIsOpen();
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "page mode printing is not supported");
    }

    /**
     * Page mode printing is not supported; always returns an empty string.
     * 
     * @throws JposException
     *             if the device is closed
     */
    public String getPageModePrintArea() throws JposException {
        checkIsOpen();
        return "";
    }

    /**
     * Sets page mode print area; not supported.
     * 
     * @throws JposException
     *             always, as page mode printing is not supported
     */
    public void setPageModePrintArea(final String area) throws JposException {
        checkIsOpen();
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "page mode printing is not supported");
    }

    /**
     * Page mode printing is not supported; always returns 0.
     * 
     * @throws JposException
     *             if the device is closed
     */
    public int getPageModePrintDirection() throws JposException {
        checkIsOpen();
        return 0;
    }

    /**
     * Sets page mode print direction; not supported.
     * 
     * @throws JposException
     *             always, as page mode printing is not supported
     */
    public void setPageModePrintDirection(final int direction) throws JposException {
        checkIsOpen();
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "page mode printing is not supported");
    }

    /**
     * Page mode printing is not supported; always returns 0.
     * 
     * @throws JposException
     *             if the device is closed
     */
    public int getPageModeVerticalPosition() throws JposException {
        checkIsOpen();
        return 0;
    }

    /**
     * Sets page mode vertical position; not supported.
     * 
     * @throws JposException
     *             always, as page mode printing is not supported
     */
    public void setPageModeVerticalPosition(final int position) throws JposException {
        checkIsOpen();
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "page mode printing is not supported");
    }

    /**
     * Prints the data in page-mode buffer; not supported.
     * 
     * @param control
     *            Print control
     * @throws JposException
     *             always, as page mode printing is not supported
     */
    public void pageModePrint(final int control) throws JposException {
        checkIsOpen();
        checkIsEnabled();
        checkIsClaimed();
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "page mode printing is not supported");
    }

    /**
     * Clears page-mode print area; not supported.
     * 
     * @throws JposException
     *             always, as page mode printing is not supported
     */
    public void clearPrintArea() throws JposException {
        checkIsOpen();
        checkIsEnabled();
        checkIsClaimed();
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "page mode printing is not supported");
    }

    /**
     * Returns the station selected for page mode printing, 0 if none is selected.
     * 
     * @throws JposException
     *             if the device is closed
     */
    public int getPageModeStation() throws JposException {
        checkIsOpen();
        return posPrinterAbstraction.pageModeStation;
    }

    /**
     * Sets page mode station.
     * 
     * @throws JposException
     *             if the device is closed or the station is invalid or does not support page mode
     */
    public void setPageModeStation(int station) throws JposException {
        checkIsOpen();
        // 0 clears the selection. Receipt and slip need their page-mode capability, which is false
        // for both, so 0 is the only value that gets stored.
        switch (station) {
        case POSPrinterConst.PTR_S_RECEIPT:
            if (!getCapRecPageMode()) {
                throw new JposException(JposConst.JPOS_E_ILLEGAL, "page mode printing on receipt station is not supported");
            }
            break;
        case POSPrinterConst.PTR_S_SLIP:
            if (!getCapSlpPageMode()) {
                throw new JposException(JposConst.JPOS_E_ILLEGAL, "page mode printing on slip station is not supported");
            }
            break;
        case 0:
            break;
        default:
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "invalid parameter at setPageModeStation(station=" + station + ")");
        }
        posPrinterAbstraction.pageModeStation = station;
    }

    /**
     * This capability indicates whether mapping of the character set is supported; always true.
     * 
     * @throws JposException
     */
    public boolean getCapMapCharacterSet() throws JposException {
        checkIsOpen();
        return true;
    }

    /**
     * Returns whether character set mapping is enabled.
     * 
     * @throws JposException
     */
    public boolean getMapCharacterSet() throws JposException {
        checkIsOpen();
        // getCapMapCharacterSet is true, so this returns the stored flag.
        if (!getCapMapCharacterSet()) {
            return false;
        }
        return posPrinterAbstraction.mapCharacterSet;
    }

    /**
     * Enables or disables character set mapping.
     * 
     * @throws JposException
     *             <p>
     *             <li>JposConst.JPOS_E_ILLEGAL - mapCharacterSet is true and CapMapCharacterSet is false.
     *             </ul>
     */
    public void setMapCharacterSet(final boolean mapCharacterSet) throws JposException {
        checkIsOpen();
        // With CapMapCharacterSet true this check never throws. The abstraction then switches
        // encoding on or off in all three replacers.
        if (!getCapMapCharacterSet() && mapCharacterSet) {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "setMapCharacterSet(true) not allowed as CapMapCharacterSet==false");
        }
        posPrinterAbstraction.setMapCharacterSet(mapCharacterSet);
    }

    /**
     * Returns the comma-separated list of bitmap rotations supported at the receipt station, or an empty string if
     * bitmap printing is not supported there.
     * 
     * @throws JposException
     */
    public String getRecBitmapRotationList() throws JposException {
        checkIsOpen();
        // A fixed list of all four rotations when the receipt supports bitmaps, otherwise an empty
        // string.
        return posPrinterAbstraction.receiptStation.getCapBitmap() ? "0,R90,L90,180" : "";
    }

    /**
     * Returns the comma-separated list of bitmap rotations supported at the slip station, or an empty string if bitmap
     * printing is not supported there.
     * 
     * @throws JposException
     */
    public String getSlpBitmapRotationList() throws JposException {
        checkIsOpen();
        return posPrinterAbstraction.slipStation.getCapBitmap() ? "0,R90,L90,180" : "";
    }

    public int getCapJrnCartridgeSensor() throws JposException {
        return posPrinterAbstraction.journalStation.getCapCartridgeSensor();
    }

    public int getCapJrnColor() throws JposException {
        checkIsOpen();
        return posPrinterAbstraction.journalStation.getCapColor();
    }

    public int getCapRecCartridgeSensor() throws JposException {
        checkIsOpen();
        return posPrinterAbstraction.receiptStation.getCapCartridgeSensor();
    }

    public int getCapRecColor() throws JposException {
        checkIsOpen();
        return posPrinterAbstraction.receiptStation.getCapColor();
    }

    public int getCapRecMarkFeed() throws JposException {
        checkIsOpen();
        return posPrinterAbstraction.receiptStation.getCapMarkFeed();
    }

    public boolean getCapSlpBothSidesPrint() throws JposException {
        checkIsOpen();
        return posPrinterAbstraction.slipStation.getCapBothSidesPrint();
    }

    public int getCapSlpCartridgeSensor() throws JposException {
        checkIsOpen();
        return posPrinterAbstraction.slipStation.getCapCartridgeSensor();

    }

    public int getCapSlpColor() throws JposException {
        checkIsOpen();
        return posPrinterAbstraction.slipStation.getCapColor();
    }

    /**
     * Property indicates if the application is to be notified when a cartridge condition occurs on a printer.
     * 
     * @throws JposException
     *             if service is not open
     */
    public int getCartridgeNotify() throws JposException {
        checkIsOpen();
        // Reset to PTR_CN_DISABLED at each open.
        return posPrinterAbstraction.cartridgeNotify;
    }

    /**
     * Property indicates if the application is to be notified when a cartridge condition occurs on a printer. Only
     * available if a cartridge sensor exists at any station.
     * 
     * @throws JposException
     *             if service is not open or service is enabled or the value is not supported
     */
    public void setCartridgeNotify(int cartridgeNotify) throws JposException {
        checkIsOpen();
        checkIsNotEnabled();
        // Allowed only while disabled; setDeviceEnabledTrue passes the setting to the adapter when
        // enabling, and BackReference filters cartridge statuses by it. The call is rejected when
        // no station reports a cartridge sensor, and for any value other than PTR_CN_ENABLED or
        // PTR_CN_DISABLED.
        if (posPrinterAbstraction.receiptStation.getCapCartridgeSensor() == 0 && posPrinterAbstraction.journalStation.getCapCartridgeSensor() == 0
                && posPrinterAbstraction.slipStation.getCapCartridgeSensor() == 0) {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "cartridge notifications are not supported");
        } else if (cartridgeNotify == POSPrinterConst.PTR_CN_ENABLED || cartridgeNotify == POSPrinterConst.PTR_CN_DISABLED) {
            posPrinterAbstraction.cartridgeNotify = cartridgeNotify;
        } else {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "invalid parameter value at setCartridgeNotify(cartridgeNotify=" + cartridgeNotify + ")");
        }
    }

    public int getJrnCartridgeState() throws JposException {
        return posPrinterAbstraction.journalStation.getCartridgeState();
    }

    public int getJrnCurrentCartridge() throws JposException {
        // Journal cartridge selection follows the shared station rules, so only PTR_COLOR_PRIMARY
        // is accepted.
        checkIsOpen();
        return posPrinterAbstraction.journalStation.getCurrentCartridge();
    }

    public void setJrnCurrentCartridge(final int cartridge) throws JposException {
        checkIsOpen();
        posPrinterAbstraction.journalStation.setCurrentCartridge(cartridge);
    }

    public int getRecCartridgeState() throws JposException {
        return posPrinterAbstraction.receiptStation.getCartridgeState();
    }

    public int getRecCurrentCartridge() throws JposException {
        checkIsOpen();
        return posPrinterAbstraction.receiptStation.getCurrentCartridge();
    }

    public void setRecCurrentCartridge(final int cartridge) throws JposException {
        checkIsOpen();
        posPrinterAbstraction.receiptStation.setCurrentCartridge(cartridge);
    }

    public int getSlpCartridgeState() throws JposException {
        return posPrinterAbstraction.slipStation.getCartridgeState();
    }

    public int getSlpCurrentCartridge() throws JposException {
        checkIsOpen();
        return posPrinterAbstraction.slipStation.getCurrentCartridge();
    }

    public void setSlpCurrentCartridge(int cartridge) throws JposException {
        checkIsOpen();
        posPrinterAbstraction.slipStation.setCurrentCartridge(cartridge);
    }

    public int getSlpPrintSide() throws JposException {
        checkIsOpen();
        // The slip wrapper reports PTR_PS_UNKNOWN in every case.
        return posPrinterAbstraction.slipStation.getPrintSide();
    }

    /**
     * Property indicates whether print methods are executed synchronously or asynchronously.
     * 
     * @throws JposException
     *             if service is not open
     */
    public boolean getAsyncMode() throws JposException {
        checkIsOpen();
        // Read at each job hand-off: true queues jobs for the background thread, false runs them
        // on the caller thread.
        return posPrinterAbstraction.asyncMode;
    }

    /**
     * Indicate whether print methods are executed synchronously or asynchronously.
     * 
     * @throws JposException
     *             if service is not open
     */
    public void setAsyncMode(final boolean asyncMode) throws JposException {
        checkIsOpen();
        // A change affects only jobs handed over afterwards; jobs already queued stay queued.
        posPrinterAbstraction.asyncMode = asyncMode;
    }

    /**
     * Property returns the supported POSPrinter character set capability.
     * 
     * @return 998
     * @throws JposException
     *             if service is not open
     */
    public int getCapCharacterSet() throws JposException {
        checkIsOpen();
        return POSPrinterConst.PTR_CCS_ASCII;
    }

    /**
     * Property is true if the POSPrinter can detect that its cover is open, false otherwise.
     * 
     * @throws JposException
     *             if service is not open
     */
    public boolean getCapCoverSensor() throws JposException {
        checkIsOpen();
        return posPrinterAbstraction.device.getCapCoverSensor();
    }

    /**
     * Property is true if the journal station supports a secondary print color, false otherwise.
     * 
     * @throws JposException
     *             if service is not open
     */
    public boolean getCapJrn2Color() throws JposException {
        checkIsOpen();
        // Cap flags are fields of the station wrapper, which exists only after open, so this open
        // check is what guards the field access.
        return posPrinterAbstraction.journalStation.cap2Color;
    }

    /**
     * Property is true if the POSPrinter supports bold printing at the journal station; otherwise, false.
     * 
     * @throws JposException
     *             if service is not open
     */
    public boolean getCapJrnBold() throws JposException {
        checkIsOpen();
        return posPrinterAbstraction.journalStation.capBold;
    }

    /**
     * Property is true if the POSPrinter can print Double height characters at the journal station.
     * 
     * @throws JposException
     *             if service is not open
     */
    public boolean getCapJrnDhigh() throws JposException {
        checkIsOpen();
        return posPrinterAbstraction.journalStation.capDhigh;
    }

    /**
     * Property is true if the POSPrinter can print double width characters at the journal station.
     * 
     * @throws JposException
     *             if service is not open
     */
    public boolean getCapJrnDwide() throws JposException {
        checkIsOpen();
        return posPrinterAbstraction.journalStation.capDwide;
    }

    /**
     * Property is true if the POSPrinter can print Double height and width characters at the journal station.
     * 
     * @throws JposException
     *             if service is not open
     */
    public boolean getCapJrnDwideDhigh() throws JposException {
        checkIsOpen();
        return posPrinterAbstraction.journalStation.capDwideDhigh;
    }

    public boolean getCapJrnEmptySensor() throws JposException {
        return posPrinterAbstraction.journalStation.getCapEmptySensor();
    }

    /**
     * Property is true if the POSPrinter supports printing in italic at the journal station.
     * 
     * @throws JposException
     *             if service is not open
     */
    public boolean getCapJrnItalic() throws JposException {
        checkIsOpen();
        return posPrinterAbstraction.journalStation.capItalic;
    }

    /**
     * Indicates whether supply low sensing is supported at the journal station.
     * 
     * @throws JposException
     *             if service is not open
     */
    public boolean getCapJrnNearEndSensor() throws JposException {
        return posPrinterAbstraction.journalStation.getCapHasNearEndSensor();
    }

    public boolean getCapJrnPresent() throws JposException {
        return posPrinterAbstraction.journalStation.getCapStationIsPresent();
    }

    /**
     * Property is true if the POSPrinter supports underlined printing at the journal station, false otherwise.
     * 
     * @throws JposException
     *             if service is not open
     */
    public boolean getCapJrnUnderline() throws JposException {
        checkIsOpen();
        return posPrinterAbstraction.journalStation.capUnderline;
    }

    public boolean getCapRec2Color() throws JposException {
        checkIsOpen();
        return posPrinterAbstraction.receiptStation.cap2Color;
    }

    public boolean getCapRecBarCode() throws JposException {
        return posPrinterAbstraction.receiptStation.getCapBarCode();
    }

    public boolean getCapRecBitmap() throws JposException {
        return posPrinterAbstraction.receiptStation.getCapBitmap();
    }

    public boolean getCapRecBold() throws JposException {
        checkIsOpen();
        return posPrinterAbstraction.receiptStation.capBold;
    }

    public boolean getCapRecDhigh() throws JposException {
        checkIsOpen();
        return posPrinterAbstraction.receiptStation.capDhigh;
    }

    public boolean getCapRecDwide() throws JposException {
        checkIsOpen();
        return posPrinterAbstraction.receiptStation.capDwide;
    }

    public boolean getCapRecDwideDhigh() throws JposException {
        checkIsOpen();
        return posPrinterAbstraction.receiptStation.capDwideDhigh;
    }

    public boolean getCapRecEmptySensor() throws JposException {
        return posPrinterAbstraction.receiptStation.getCapEmptySensor();
    }

    public boolean getCapRecItalic() throws JposException {
        checkIsOpen();
        return posPrinterAbstraction.receiptStation.capItalic;
    }

    public boolean getCapRecLeft90() throws JposException {
        return posPrinterAbstraction.receiptStation.getCapLeft90();
    }

    public boolean getCapRecNearEndSensor() throws JposException {
        return posPrinterAbstraction.receiptStation.getCapHasNearEndSensor();
    }

    public boolean getCapRecPapercut() throws JposException {
        return posPrinterAbstraction.receiptStation.getCapPapercut();
    }

    public boolean getCapRecPresent() throws JposException {
        return posPrinterAbstraction.receiptStation.getCapStationIsPresent();
    }

    public boolean getCapRecRight90() throws JposException {
        return posPrinterAbstraction.receiptStation.getCapRight90();
    }

    public boolean getCapRecRotate180() throws JposException {
        return posPrinterAbstraction.receiptStation.getCapRotate180();
    }

    public boolean getCapRecStamp() throws JposException {
        checkIsOpen();
        return posPrinterAbstraction.receiptStation.capStamp;
    }

    public boolean getCapRecUnderline() throws JposException {
        checkIsOpen();
        return posPrinterAbstraction.receiptStation.capUnderline;
    }

    public boolean getCapSlp2Color() throws JposException {
        checkIsOpen();
        return posPrinterAbstraction.slipStation.cap2Color;
    }

    public boolean getCapSlpBarCode() throws JposException {
        return posPrinterAbstraction.slipStation.getCapBarCode();
    }

    public boolean getCapSlpBitmap() throws JposException {
        return posPrinterAbstraction.slipStation.getCapBitmap();
    }

    public boolean getCapSlpBold() throws JposException {
        checkIsOpen();
        return posPrinterAbstraction.slipStation.capBold;
    }

    public boolean getCapSlpDhigh() throws JposException {
        checkIsOpen();
        return posPrinterAbstraction.slipStation.capDhigh;
    }

    public boolean getCapSlpDwide() throws JposException {
        checkIsOpen();
        return posPrinterAbstraction.slipStation.capDwide;
    }

    public boolean getCapSlpDwideDhigh() throws JposException {
        checkIsOpen();
        return posPrinterAbstraction.slipStation.capDwideDhigh;
    }

    public boolean getCapSlpEmptySensor() throws JposException {
        return posPrinterAbstraction.slipStation.getCapEmptySensor();
    }

    public boolean getCapSlpFullslip() throws JposException {
        return posPrinterAbstraction.slipStation.getCapFullslip();
    }

    public boolean getCapSlpItalic() throws JposException {
        checkIsOpen();
        return posPrinterAbstraction.slipStation.capItalic;
    }

    public boolean getCapSlpLeft90() throws JposException {
        return posPrinterAbstraction.slipStation.getCapLeft90();
    }

    public boolean getCapSlpNearEndSensor() throws JposException {
        return posPrinterAbstraction.slipStation.getCapHasNearEndSensor();
    }

    public boolean getCapSlpPresent() throws JposException {
        return posPrinterAbstraction.slipStation.getCapStationIsPresent();
    }

    public boolean getCapSlpRight90() throws JposException {
        return posPrinterAbstraction.slipStation.getCapRight90();
    }

    public boolean getCapSlpRotate180() throws JposException {
        return posPrinterAbstraction.slipStation.getCapRotate180();
    }

    public boolean getCapSlpUnderline() throws JposException {
        checkIsOpen();
        return posPrinterAbstraction.slipStation.capUnderline;
    }

    /**
     * Property indicates whether this POSPrinter supports transaction buffering; always true.
     * 
     * @throws JposException
     *             if service is not open
     */
    public boolean getCapTransaction() throws JposException {
        checkIsOpen();
        return true;
    }

    /**
     * Returns the numeric value identifying the character set currently used.
     */
    public int getCharacterSet() throws JposException {
        checkIsOpen();
        return this.posPrinterAbstraction.currentCharacterSet;
    }

    /**
     * Selects the character set to be used; it must be contained in the CharacterSetList.
     */
    public void setCharacterSet(final int characterSet) throws JposException {
        checkIsOpen();
        checkIsClaimed();
        checkIsEnabled();
        // Linear search of the list the adapter supplied at open. On a match the adapter applies
        // its mapping first; only if that succeeds are the current value and the encodings of all
        // three replacers updated.
        for (int i = 0; i < posPrinterAbstraction.characterSetList.length; i++) {
            if (posPrinterAbstraction.characterSetList[i] == characterSet) {
                posPrinterAbstraction.device.applyCharSetMappingFor(characterSet);
                posPrinterAbstraction.currentCharacterSet = characterSet;
                posPrinterAbstraction.receiptStation.escSequenceReplacer.setEncoding(characterSet);
                posPrinterAbstraction.journalStation.escSequenceReplacer.setEncoding(characterSet);
                posPrinterAbstraction.slipStation.escSequenceReplacer.setEncoding(characterSet);
                return;
            }
        }
        // A value not in the list leaves the current character set unchanged.
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "unsupported character set: " + characterSet);
    }

    /**
     * Returns the list of all Character Sets supported by the POSPrinter.
     * 
     * @throws JposException
     * @see #getCharacterSet()
     */
    public String getCharacterSetList() throws JposException {
        checkIsOpen();
        return WNCommonDevice.Util.createCommaSeparatedList(posPrinterAbstraction.characterSetList);
    }

    /**
     * Property is true if the cover is open, false if it is closed.
     * 
     * @throws JposException
     *             if service is not claimed, not enabled, or not open
     */
    public boolean getCoverOpen() throws JposException {
        checkIsOpen();
        checkIsClaimed();
        checkIsEnabled();
        // The cover state is read from the adapter on each call.
        return posPrinterAbstraction.device.isCoverOpen();
    }

    /** @see #getErrorString() */
    public int getErrorLevel() throws JposException {
        checkIsOpen();
        // ErrorLevel, ErrorStation and ErrorString are copied from the failing job's
        // ErrorEventInfo just before its ErrorEvent is delivered. They are reset after each queued
        // job finishes.
        return posPrinterAbstraction.errorLevel;
    }

    /** @see #getErrorString() */
    public int getErrorStation() throws JposException {
        checkIsOpen();
        return posPrinterAbstraction.errorStation;
    }

    /**
     * ErrorString, ErrorLevel, and ErrorStation.<BR>
     * This property returns a string associated with the current error state of the POSPrinter.
     * 
     * @throws JposException
     */
    public String getErrorString() throws JposException {
        checkIsOpen();
        return posPrinterAbstraction.errorString;
    }

    /**
     * Returns whether a StatusUpdateEvent with status 1001 is delivered once no further asynchronous jobs are pending.
     * 
     * @throws JposException
     *             if service is not open
     */
    public boolean getFlagWhenIdle() throws JposException {
        checkIsOpen();
        return this.jobProcessor.getFlagWhenIdle();
    }

    /**
     * Property returns a list of the available font type-faces.
     * 
     * @throws JposException
     */
    public String getFontTypefaceList() throws JposException {
        checkIsOpen();
        final String list = posPrinterAbstraction.device.getFontTypefaceList();
        // A null list from the adapter is reported as an empty string.
        return (list == null) ? "" : list;
    }

    /**
     * Sets whether a StatusUpdateEvent with status 1001 is delivered once no further asynchronous jobs are pending.
     * 
     * @throws JposException
     *             if service is not open
     */
    public void setFlagWhenIdle(final boolean flagWhenIdle) throws JposException {
        checkIsOpen();
        // Setting true while the processor is running and not busy queues an IDLE
        // StatusUpdateEvent at once; the flag is reset when that event is delivered.
        this.jobProcessor.setFlagWhenIdle(flagWhenIdle);
    }

    public boolean getRecLetterQuality() throws JposException {
        checkIsOpen();
        return posPrinterAbstraction.receiptStation.getLetterQuality();
    }

    public void setRecLetterQuality(boolean value) throws JposException {
        checkIsOpen();
        posPrinterAbstraction.receiptStation.setLetterQuality(value);
    }

    public boolean getJrnEmpty() throws JposException {
        checkIsOpen();
        // Empty maps to the adapter's paper-end state, and an absent journal reads false.
        return posPrinterAbstraction.journalStation.isPaperEnd();
    }

    public boolean getJrnLetterQuality() throws JposException {
        checkIsOpen();
        return posPrinterAbstraction.journalStation.getLetterQuality();
    }

    public void setJrnLetterQuality(boolean value) throws JposException {
        checkIsOpen();
        posPrinterAbstraction.journalStation.setLetterQuality(value);
    }

    public String getJrnLineCharsList() throws JposException {
        checkIsOpen();
        return posPrinterAbstraction.journalStation.getLineCharsList();
    }

    public int getJrnLineChars() throws JposException {
        checkIsOpen();
        return posPrinterAbstraction.journalStation.getLineChars();
    }

    public void setJrnLineChars(int lineChars) throws JposException {
        checkIsOpen();
        posPrinterAbstraction.journalStation.setLineChars(lineChars);
    }

    public int getJrnLineHeight() throws JposException {
        checkIsOpen();
        return posPrinterAbstraction.journalStation.getLineHeight();
    }

    public void setJrnLineHeight(int height) throws JposException {
        checkIsOpen();
        posPrinterAbstraction.journalStation.setLineHeight(height);
    }

    public int getJrnLineSpacing() throws JposException {
        checkIsOpen();
        return posPrinterAbstraction.journalStation.getLineSpacing();
    }

    public void setJrnLineSpacing(int spacing) throws JposException {
        checkIsOpen();
        posPrinterAbstraction.journalStation.setLineSpacing(spacing);
    }

    public int getJrnLineWidth() throws JposException {
        checkIsOpen();
        return posPrinterAbstraction.journalStation.getLineWidth();
    }

    public boolean getJrnNearEnd() throws JposException {
        checkIsOpen();
        return posPrinterAbstraction.journalStation.isPaperNearEnd();
    }

    public int getMapMode() throws JposException {
        checkIsOpen();
        // The mode is stored once in the abstraction and pushed into every station's converters,
        // so all stations share one map mode.
        return posPrinterAbstraction.getMapMode();
    }

    public void setMapMode(int mapMode) throws JposException {
        checkIsOpen();
        posPrinterAbstraction.setMapMode(mapMode);
    }

    /**
     * Returns the comma-separated list of barcode rotations supported at the receipt station, or an empty string if
     * barcode printing is not supported there.
     * 
     * @throws JposException
     */
    public String getRecBarCodeRotationList() throws JposException {
        checkIsOpen();
        // Only "0" is listed. setRotateSpecial searches these strings, so any rotation other than
        // PTR_RP_NORMAL is refused.
        return posPrinterAbstraction.receiptStation.getCapBarCode() ? "0" : "";
    }

    public String getSlpBarCodeRotationList() throws JposException {
        checkIsOpen();
        return posPrinterAbstraction.slipStation.getCapBarCode() ? "0" : "";
    }

    public boolean getRecEmpty() throws JposException {
        checkIsOpen();
        return posPrinterAbstraction.receiptStation.isPaperEnd();
    }

    public int getRecLineChars() throws JposException {
        checkIsOpen();
        return posPrinterAbstraction.receiptStation.getLineChars();
    }

    public void setRecLineChars(int lineChars) throws JposException {
        checkIsOpen();
        posPrinterAbstraction.receiptStation.setLineChars(lineChars);
    }

    public String getRecLineCharsList() throws JposException {
        checkIsOpen();
        return posPrinterAbstraction.receiptStation.getLineCharsList();
    }

    public int getRecLineHeight() throws JposException {
        checkIsOpen();
        return posPrinterAbstraction.receiptStation.getLineHeight();
    }

    public void setRecLineHeight(int height) throws JposException {
        checkIsOpen();
        posPrinterAbstraction.receiptStation.setLineHeight(height);
    }

    public int getRecLineSpacing() throws JposException {
        checkIsOpen();
        return posPrinterAbstraction.receiptStation.getLineSpacing();
    }

    public void setRecLineSpacing(int spacing) throws JposException {
        checkIsOpen();
        posPrinterAbstraction.receiptStation.setLineSpacing(spacing);
    }

    public int getRecLineWidth() throws JposException {
        checkIsOpen();
        return posPrinterAbstraction.receiptStation.getLineWidth();
    }

    public int getRecLinesToPaperCut() throws JposException {
        checkIsOpen();
        return posPrinterAbstraction.receiptStation.getLinesToPaperCut();
    }

    public boolean getRecNearEnd() throws JposException {
        checkIsOpen();
        return posPrinterAbstraction.receiptStation.isPaperNearEnd();
    }

    public int getRecSidewaysMaxChars() throws JposException {
        checkIsOpen();
        return posPrinterAbstraction.receiptStation.getSidewaysMaxChars();
    }

    public int getRecSidewaysMaxLines() throws JposException {
        checkIsOpen();
        return posPrinterAbstraction.receiptStation.getSidewaysMaxLines();
    }

    /**
     * Returns the rotation used by printBarCode.
     * 
     * @throws JposException
     *             if service is not open
     */
    public int getRotateSpecial() throws JposException {
        checkIsOpen();
        return posPrinterAbstraction.rotateSpecial;
    }

    /**
     * Sets the rotation used by printBarCode. Rotations other than normal are only accepted if listed in the barcode
     * rotation list of the receipt or slip station.
     * 
     * @throws JposException
     *             if service is not open or the rotation is invalid or not supported
     */
    public void setRotateSpecial(final int rotateSpecial) throws JposException {
        checkIsOpen();
        // Each non-normal rotation is accepted only if its token appears in the receipt or slip
        // barcode rotation list. Both lists hold at most "0", so PTR_RP_RIGHT90, for example,
        // fails the "R90" search on both and raises JPOS_E_ILLEGAL.
        if (rotateSpecial == POSPrinterConst.PTR_RP_NORMAL) {
            this.posPrinterAbstraction.rotateSpecial = rotateSpecial;
        } else if (rotateSpecial == POSPrinterConst.PTR_RP_RIGHT90) {
            if (getRecBarCodeRotationList().indexOf("R90") < 0 && getSlpBarCodeRotationList().indexOf("R90") < 0) {
                throw new JposException(JposConst.JPOS_E_ILLEGAL, "barcode right rotation is not supported");
            }
            this.posPrinterAbstraction.rotateSpecial = rotateSpecial;
        } else if (rotateSpecial == POSPrinterConst.PTR_RP_LEFT90) {
            if (getRecBarCodeRotationList().indexOf("L90") < 0 && getSlpBarCodeRotationList().indexOf("L90") < 0) {
                throw new JposException(JposConst.JPOS_E_ILLEGAL, "barcode left rotation is not supported");
            }
            this.posPrinterAbstraction.rotateSpecial = rotateSpecial;
        } else if (rotateSpecial == POSPrinterConst.PTR_RP_ROTATE180) {
            if (getRecBarCodeRotationList().indexOf("180") < 0 && getSlpBarCodeRotationList().indexOf("180") < 0) {
                throw new JposException(JposConst.JPOS_E_ILLEGAL, "barcode 180 degree rotation is not supported");
            }
            this.posPrinterAbstraction.rotateSpecial = rotateSpecial;
        } else {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "invalid parameter rotateSpecial=" + rotateSpecial);
        }
    }

    public boolean getSlpEmpty() throws JposException {
        checkIsOpen();
        return posPrinterAbstraction.slipStation.isPaperEnd();
    }

    public boolean getSlpLetterQuality() throws JposException {
        checkIsOpen();
        return posPrinterAbstraction.slipStation.getLetterQuality();
    }

    public void setSlpLetterQuality(boolean value) throws JposException {
        checkIsOpen();
        posPrinterAbstraction.slipStation.setLetterQuality(value);
    }

    public int getSlpLineChars() throws JposException {
        checkIsOpen();
        return posPrinterAbstraction.slipStation.getLineChars();
    }

    public void setSlpLineChars(int lineChars) throws JposException {
        checkIsOpen();
        posPrinterAbstraction.slipStation.setLineChars(lineChars);
    }

    public String getSlpLineCharsList() throws JposException {
        checkIsOpen();
        return posPrinterAbstraction.slipStation.getLineCharsList();
    }

    public int getSlpLineHeight() throws JposException {
        checkIsOpen();
        return posPrinterAbstraction.slipStation.getLineHeight();
    }

    public void setSlpLineHeight(int height) throws JposException {
        checkIsOpen();
        posPrinterAbstraction.slipStation.setLineHeight(height);
    }

    public int getSlpLineSpacing() throws JposException {
        checkIsOpen();
        return posPrinterAbstraction.slipStation.getLineSpacing();
    }

    public void setSlpLineSpacing(int spacing) throws JposException {
        checkIsOpen();
        posPrinterAbstraction.slipStation.setLineSpacing(spacing);
    }

    public int getSlpLineWidth() throws JposException {
        checkIsOpen();
        return posPrinterAbstraction.slipStation.getLineWidth();
    }

    public int getSlpLinesNearEndToEnd() throws JposException {
        checkIsOpen();
        return posPrinterAbstraction.slipStation.getLinesNearEndToEnd();
    }

    public int getSlpMaxLines() throws JposException {
        checkIsOpen();
        return posPrinterAbstraction.slipStation.getMaxLines();
    }

    public boolean getSlpNearEnd() throws JposException {
        checkIsOpen();
        return posPrinterAbstraction.slipStation.isPaperNearEnd();
    }

    public int getSlpSidewaysMaxChars() throws JposException {
        checkIsOpen();
        return posPrinterAbstraction.slipStation.getSidewaysMaxChars();
    }

    public int getSlpSidewaysMaxLines() throws JposException {
        checkIsOpen();
        return posPrinterAbstraction.slipStation.getSidewaysMaxLines();
    }

    public void printBitmap(int station, String filename, int width, int alignment) throws JposException {
        checkIsOpen();
        // Only receipt or slip, and only when present; the journal is refused.
        final POSPrinterReceiptOrSlipStation validatedStation = validatedIsReceiptOrSlipStation(station);
        try {
            // The file is loaded on every call with the configured SecondaryColor. The job is then
            // buffered or processed according to the station's transaction mode.
            processJobOrAddToTransaction(validatedStation, validatedStation.getPrintJobForBitmap(new RasterImage(filename, confSecondaryColor), width, alignment));
        } catch (final IllegalArgumentException e) {
            // Wraps an IllegalArgumentException, such as an indent beyond the line width, into
            // JPOS_E_ILLEGAL; read errors become JPOS_E_FAILURE.
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "bitmap '" + filename + "' could not be printed as some parameter is wrong or not supported (check UnifiedPOS specification): "
                    + e.getMessage(), e);
        } catch (final java.io.IOException e) {
            throw new JposException(JposConst.JPOS_E_FAILURE, "bitmap printing of '" + filename + "' failed: " + e.getMessage(), e);
        }
    }

    public void printMemoryBitmap(int station, byte data[], int type, int width, int alignment) throws JposException {
        checkIsOpen();
        final POSPrinterReceiptOrSlipStation validatedStation = validatedIsReceiptOrSlipStation(station);
        try {
            // Same path as printBitmap, except that the image is decoded from the byte array
            // according to type.
            processJobOrAddToTransaction(validatedStation, validatedStation.getPrintJobForBitmap(new RasterImage(data, type, confSecondaryColor), width, alignment));
        } catch (final IllegalArgumentException e) {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "memory bitmap could not be printed as some parameter is wrong or not supported (check UnifiedPOS specification): " + e.getMessage(), e);
        } catch (final java.io.IOException e) {
            throw new JposException(JposConst.JPOS_E_FAILURE, "memory bitmap printing failed: " + e.getMessage(), e);
        }
    }

    /**
     * Prints a ruled line on the selected printing station. Only horizontal lines are supported.
     * <p>
     * 
     * @param station
     *            Specifies the printing station; receipt or slip.
     * @param positionList
     *            Semicolon-separated list of "position,length" pairs specifying where to draw line segments.
     * @param lineDirection
     *            Specifies the line direction.
     * @param lineWidth
     *            Specifies the width of the line; must be greater than 0.
     * @param lineStyle
     *            Specifies the line's style; broken and chain lines use the configured patterns.
     * @param lineColor
     *            Specifies the line's color.
     * @throws JposException
     */
    public final void drawRuledLine(int station, final String positionList, int lineDirection, int lineWidth, int lineStyle, int lineColor) throws JposException {
        checkIsOpen();
        final POSPrinterReceiptOrSlipStation validatedStation = validatedIsReceiptOrSlipStation(station);
        // Build failures surface before anything is buffered or queued.
        processJobOrAddToTransaction(validatedStation, validatedStation.getPrintJobForRuledLine(positionList, lineDirection, lineWidth, lineStyle, lineColor));
    }

    /**
     * Returns the ruled line printing capabilities of the receipt station.
     * 
     * @return JPOS_PTR_RL_* value
     * @throws JposException
     */
    public int getCapRecRuledLine() throws JposException {
        checkIsOpen();
        return posPrinterAbstraction.receiptStation.getCapRuledLine();
    }

    /**
     * Returns the ruled line printing capabilities of the slip station.
     * 
     * @return JPOS_PTR_RL_* value
     * @throws JposException
     */
    public int getCapSlpRuledLine() throws JposException {
        checkIsOpen();
        return posPrinterAbstraction.slipStation.getCapRuledLine();
    }

    /**
     * This property indicates whether this printer can print concurrently on both the journal and receipt.
     * 
     * @throws JposException
     */
    public boolean getCapConcurrentJrnRec() throws JposException {
        checkIsOpen();
        // Each concurrency property asks getCapConcurrent, which returns false for every pair.
        return posPrinterAbstraction.receiptStation.getCapConcurrent(posPrinterAbstraction.journalStation);
    }

    /**
     * This property indicates whether this printer can print concurrently on both the journal and slip stations.
     * 
     * @throws JposException
     */
    public boolean getCapConcurrentJrnSlp() throws JposException {
        checkIsOpen();
        return posPrinterAbstraction.slipStation.getCapConcurrent(posPrinterAbstraction.journalStation);
    }

    /**
     * This property indicates whether this printer can print concurrently on both the receipt and slip stations.
     * 
     * @throws JposException
     */
    public boolean getCapConcurrentRecSlp() throws JposException {
        checkIsOpen();
        return posPrinterAbstraction.slipStation.getCapConcurrent(posPrinterAbstraction.receiptStation);
    }

    public void printImmediate(int station, String data) throws JposException {
        checkIsOpen();
        // Bypasses the transaction buffer, AsyncMode and the busy check. The job runs on the
        // caller thread and is serialized with background jobs only by internalProcessJob's lock.
        this.jobProcessor.processImmediateJob(determinePOSPrinterStation(station).getPrintJobForText(appendUposNormalEscSequence(data)));
    }

    public void printNormal(int station, String data) throws JposException {
        checkIsOpen();
        // Any present station is accepted, and the text job then passes the transaction check.
        final POSPrinterStation validatedStation = determinePOSPrinterStation(station);
        processJobOrAddToTransaction(validatedStation, validatedStation.getPrintJobForText(appendUposNormalEscSequence(data)));
    }

    /**
     * Prints data on two stations: journal and receipt, journal and slip, or receipt and slip.
     * 
     * @param stations
     *            Identifies the pair of printing stations.
     * @param data1
     *            The data to print on the first station.
     * @param data2
     *            The data to print on the second station.
     * @throws JposException
     */
    public void printTwoNormal(int stations, final String data1, final String data2) throws JposException {
        checkIsOpen();
        int firstStation = 0;
        int secondStation = 0;
        int relatedStationsValue = 0;
        // The PTR_S_* pair constants and the PTR_TWO_* constants map to the same order, with
        // receipt or slip as the first station. For example, PTR_S_JOURNAL_RECEIPT prints receipt
        // first and journal second, and stamps PTR_TWO_RECEIPT_JOURNAL.
        switch (stations) {
        case POSPrinterConst.PTR_S_JOURNAL_RECEIPT:
        case POSPrinterConst.PTR_TWO_RECEIPT_JOURNAL:
            firstStation = POSPrinterConst.PTR_S_RECEIPT;
            secondStation = POSPrinterConst.PTR_S_JOURNAL;
            relatedStationsValue = POSPrinterConst.PTR_TWO_RECEIPT_JOURNAL;
            break;

        case POSPrinterConst.PTR_S_JOURNAL_SLIP:
        case POSPrinterConst.PTR_TWO_SLIP_JOURNAL:
            firstStation = POSPrinterConst.PTR_S_SLIP;
            secondStation = POSPrinterConst.PTR_S_JOURNAL;
            relatedStationsValue = POSPrinterConst.PTR_TWO_SLIP_JOURNAL;
            break;

        case POSPrinterConst.PTR_S_RECEIPT_SLIP:
        case POSPrinterConst.PTR_TWO_SLIP_RECEIPT:
            firstStation = POSPrinterConst.PTR_S_SLIP;
            secondStation = POSPrinterConst.PTR_S_RECEIPT;
            relatedStationsValue = POSPrinterConst.PTR_TWO_SLIP_RECEIPT;
            break;

        default: {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "invalid parameter stations=" + stations);
        }
        }
        // Arguments are evaluated left to right, so a null data1, an invalid or absent second
        // station, or a null data2 fails first. Otherwise the call fails at the concurrency check
        // inside getPrintJobForText, which refuses every pair.
        final PrintJob job = validatedIsReceiptOrSlipStation(firstStation).getPrintJobForText(appendUposNormalEscSequence(data1), validatedIsReceiptOrJournalStation(secondStation),
                appendUposNormalEscSequence(data2));
        job.setRelatedStation(relatedStationsValue);
        this.jobProcessor.processJob(job, posPrinterAbstraction.asyncMode);
    }

    public void rotatePrint(int station, int rotation) throws JposException {
        checkIsOpen();
        validatedIsReceiptOrSlipStation(station).rotatePrint(rotation);
    }

    public void cutPaper(final int percentage) throws JposException {
        checkIsOpen();
        // Always targets the receipt station; presence, cutter capability and percentage are
        // checked while building the job.
        processJobOrAddToTransaction(posPrinterAbstraction.receiptStation, posPrinterAbstraction.receiptStation.getPrintJobForCutPaper(percentage));
    }

    public void markFeed(int type) throws JposException {
        checkIsOpen();
        // Also receipt-only; the feed type is checked against the receipt's mark-feed
        // capabilities.
        processJobOrAddToTransaction(posPrinterAbstraction.receiptStation, posPrinterAbstraction.receiptStation.getPrintJobForMarkFeed(type));
    }

    public void setBitmap(final int bitmapNumber, final int station, final String filename, int width, int alignment) throws JposException {
        checkIsOpen();
        validatedIsReceiptOrSlipStation(station).setBitmap(bitmapNumber, filename, width, alignment);
    }

    public void setLogo(final int location, final String data) throws JposException {
        checkIsOpen();
        // Defines the logo on all three stations, in the order receipt, journal, slip.
        posPrinterAbstraction.setLogo(location, data);
    }

    public void printBarCode(int station, final String data, final int symbology, final int height, final int width, final int alignment, final int textPosition) throws JposException {
        checkIsOpen();
        final POSPrinterReceiptOrSlipStation validatedStation = validatedIsReceiptOrSlipStation(station);
        // The current RotateSpecial is passed along with the barcode arguments.
        processJobOrAddToTransaction(validatedStation, validatedStation.getPrintJobForBarcode(symbology, data, height, width, alignment, textPosition, posPrinterAbstraction.rotateSpecial));
    }

    public void transactionPrint(final int station, final int control) throws JposException {
        checkIsOpen();
        checkIsClaimed();
        checkIsEnabled();
        // CapTransaction is true, so this never throws.
        if (!getCapTransaction()) {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "transaction print is not supported by device");
        }
        final POSPrinterStation validatedStation = determinePOSPrinterStation(station);
        // PTR_TP_TRANSACTION starts buffering for this station and discards anything buffered
        // before. PTR_TP_NORMAL sends the buffer as one job, honouring AsyncMode, and only then
        // ends transaction mode. If processing throws, for example JPOS_E_BUSY in synchronous
        // mode, the buffer and the mode stay, so the call can be repeated.
        if (control == POSPrinterConst.PTR_TP_TRANSACTION) {
            validatedStation.transactionBuilder().startTransactionMode();
        } else if (control == POSPrinterConst.PTR_TP_NORMAL) {
            // Without a preceding PTR_TP_TRANSACTION the builder is empty, and that empty job is
            // still handed to the processor.
            PrintJob printJob = validatedStation.transactionBuilder().getPrintJob();
            this.jobProcessor.processJob(printJob, posPrinterAbstraction.asyncMode);
            validatedStation.transactionBuilder().cancelTransactionMode();
        } else {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "invalid parameter control=" + control);
        }
    }

    public void validateData(final int station, final String data) throws JposException {
        checkIsOpen();
        determinePOSPrinterStation(station).validateData(data);
    }

    public void changePrintSide(final int side) throws JposException {
        checkIsOpen();
        posPrinterAbstraction.slipStation.changePrintSide(side);
    }

    public void beginInsertion(final int timeout) throws JposException {
        checkIsOpen();
        posPrinterAbstraction.slipStation.beginInsertion(timeout);
    }

    public void beginRemoval(final int timeout) throws JposException {
        checkIsOpen();
        posPrinterAbstraction.slipStation.beginRemoval(timeout);
    }

    public void endInsertion() throws JposException {
        checkIsOpen();
        posPrinterAbstraction.slipStation.endInsertion();
    }

    public void endRemoval() throws JposException {
        checkIsOpen();
        posPrinterAbstraction.slipStation.endRemoval();
    }

    private final POSPrinterReceiptOrSlipStation validatedIsReceiptOrSlipStation(final int station) throws JposException {
        POSPrinterReceiptOrSlipStation resultingStation;
        // Maps a single station constant to the receipt or slip wrapper. Journal and combined
        // values are JPOS_E_ILLEGAL, as is a station whose presence capability is false;
        // stationName names it in the message.
        switch (station) {
        case POSPrinterConst.PTR_S_RECEIPT:
            resultingStation = posPrinterAbstraction.receiptStation;
            break;
        case POSPrinterConst.PTR_S_SLIP:
            resultingStation = posPrinterAbstraction.slipStation;
            break;
        default:
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "invalid parameter station=" + station);
        }
        if (!resultingStation.getCapStationIsPresent()) {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "station is not present due to Cap*Present: " + stationName(station));
        } else {
            return resultingStation;
        }
    }

    private final POSPrinterStation validatedIsReceiptOrJournalStation(final int station) throws JposException {
        POSPrinterStation resultingStation;
        // Used for printTwoNormal's second station, which is journal or receipt.
        switch (station) {
        case POSPrinterConst.PTR_S_JOURNAL:
            resultingStation = posPrinterAbstraction.journalStation;
            break;
        case POSPrinterConst.PTR_S_RECEIPT:
            resultingStation = posPrinterAbstraction.receiptStation;
            break;
        default:
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "invalid parameter station=" + station);
        }
        if (!resultingStation.getCapStationIsPresent()) {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "station is not present due to Cap*Present: " + stationName(station));
        } else {
            return resultingStation;
        }
    }

    private final POSPrinterStation determinePOSPrinterStation(final int station) throws JposException {
        POSPrinterStation resultingStation;
        // Accepts any single station; used by text printing, validation and transactionPrint.
        switch (station) {
        case POSPrinterConst.PTR_S_JOURNAL:
            resultingStation = posPrinterAbstraction.journalStation;
            break;
        case POSPrinterConst.PTR_S_RECEIPT:
            resultingStation = posPrinterAbstraction.receiptStation;
            break;
        case POSPrinterConst.PTR_S_SLIP:
            resultingStation = posPrinterAbstraction.slipStation;
            break;
        default:
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "invalid parameter station=" + station);
        }
        if (!resultingStation.getCapStationIsPresent()) {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "station is not present due to Cap*Present: " + stationName(station));
        } else {
            return resultingStation;
        }
    }

    /**
     * If station is in transaction mode, the specified job is stored to its station's transaction buffer, otherwise it
     * is processed in normal way.
     * 
     * @param station
     *            to be used station
     * @param job
     *            to be processed job
     * @throws JposException
     */
    private final void processJobOrAddToTransaction(POSPrinterStation station, PrintJob job) throws JposException {
        // Transaction mode is per station: while the receipt buffers, journal jobs are still
        // processed at once. Buffered jobs get no output ID until transactionPrint sends the
        // combined job.
        if (station.transactionBuilder().isInTransactionMode()) {
            station.transactionBuilder().addPrintJob(job);
        } else {
            this.jobProcessor.processJob(job, posPrinterAbstraction.asyncMode);
        }
    }

    /**
     * Private implementation of PrinterAbstraction.
     * 
     */
    private class POSPrinterAbstraction implements WNCommonDevice.ICommon, WNCommonDevice.IOutputDevice {

        /**
         * Device adapter given to the service constructor; all hardware access goes through it.
         */
        private IWNPOSPrinterDeviceAdapter device;

        /**
         * Station wrappers are null until open creates them from the adapter's stations.
         */
        private POSPrinterReceiptStation receiptStation = null;

        private POSPrinterJournalStation journalStation = null;

        private POSPrinterSlipStation slipStation = null;

        /**
         * PTR_MM_DOTS initially and again at the first enable after open, so a map mode set
         * between open and that enable is overwritten.
         */
        private int mapMode = POSPrinterConst.PTR_MM_DOTS;

        /**
         * Checked when enabling and in BackReference, which drops cartridge StatusUpdateEvents
         * while this is disabled.
         */
        private int cartridgeNotify = POSPrinterConst.PTR_CN_DISABLED;

        /**
         * 0 means no page-mode station; open resets it.
         */
        private int pageModeStation = 0;

        private boolean mapCharacterSet = false;

        private boolean asyncMode = false;

        /**
         * Supplied by the adapter at open; setCharacterSet accepts only members of this list.
         */
        private int characterSetList[] = null;

        private int currentCharacterSet;

        private int errorLevel = POSPrinterConst.PTR_EL_NONE;

        private int errorStation = 0;

        /**
         * Output ID of the job most recently queued in async mode, set by
         * PrintJobProcessor.processJob.
         */
        private int outputID = 0;

        private String errorString = "";

        /**
         * PTR_RP_NORMAL after open; passed to barcode job creation.
         */
        private int rotateSpecial = POSPrinterConst.PTR_RP_NORMAL;

        public int getCapPowerReporting() {
            return this.device.getCapPowerReporting();
        }

        /**
         * Enables the adapter with power and cartridge notification flags and applies the
         * first-enable defaults when needed. It then starts the job processor, whose start also
         * empties any leftover queue.
         */
        public void setDeviceEnabledTrue(boolean powerNotifyEnabled) throws JposException {
            this.device.enableDevice(powerNotifyEnabled, this.cartridgeNotify == POSPrinterConst.PTR_CN_ENABLED);
            if (!serviceWasEnabledAfterOpen) { // this should only be done on very first enabling after open
                this.device.receiptStation().setQualityModeEnabled(false);
                this.device.journalStation().setQualityModeEnabled(false);
                this.device.slipStation().setQualityModeEnabled(false);

                // The map mode reset comes before the line defaults, and line height defaults
                // precede line spacing defaults, matching setLineHeight, which also resets
                // spacing.
                setMapMode(POSPrinterConst.PTR_MM_DOTS);
                this.device.receiptStation().setDefaultLineHeight();
                this.device.journalStation().setDefaultLineHeight();
                this.device.slipStation().setDefaultLineHeight();

                this.device.receiptStation().setDefaultLineSpacing();
                this.device.journalStation().setDefaultLineSpacing();
                this.device.slipStation().setDefaultLineSpacing();

                serviceWasEnabledAfterOpen = true;
            }
            // Started on every enable with the latency constant; an existing background processor
            // is kept.
            jobProcessor.start(JOB_PROCESSOR_LATENCY_TIME);
        }

        public void setDeviceEnabledFalse() throws JposException {
            // first stop job processing thread
            jobProcessor.stop(JOB_PROCESSOR_JOIN_TIMEOUT);
            // A failing adapter disable is only logged. The finally block still ends transaction
            // mode on every station, discarding any buffered jobs.
            try {
                this.device.disableDevice(); // called after the job processor has been stopped
            } catch (final JposException je) {
                getLogger().warn("device disabling operation failed - ignore it", je);
            } finally {
                // cancel receipt station transaction mode
                posPrinterAbstraction.receiptStation.transactionBuilder().cancelTransactionMode();
                // cancel journal station transaction mode
                posPrinterAbstraction.journalStation.transactionBuilder().cancelTransactionMode();
                // cancel slip station transaction mode
                posPrinterAbstraction.slipStation.transactionBuilder().cancelTransactionMode();
            }

        }

        public String getPhysicalDeviceDescription() throws JposException {
            return this.device.physicalDeviceDescription();
        }

        public String getPhysicalDeviceName() throws JposException {
            return this.device.physicalDeviceName();
        }

        public void open(final String logicalName, final OSServiceConfiguration deviceConfiguration) throws JposException {
            // The job processor switches to the service logger before anything else in open can
            // log.
            jobProcessor.setLogger(getLogger());
            // Configuration is loaded first: the adapter reads its part, and the service fields it
            // sets are needed by setMapCharacterSet below and by later printing.
            loadConfigurationCategorySpecific(logicalName, deviceConfiguration);
            initializeJmxAttributePopulator();
            // The adapter is opened before the wrappers are built, because the wrappers take the
            // adapter's station objects.
            this.device.open(logicalName, deviceConfiguration);
            this.receiptStation = new POSPrinterReceiptStation(this.device.receiptStation(), getLogger().getName());
            this.journalStation = new POSPrinterJournalStation(this.device.journalStation(), getLogger().getName());
            this.slipStation = new POSPrinterSlipStation(this.device.slipStation(), getLogger().getName());
            this.pageModeStation = 0; // no page mode station selected
            this.cartridgeNotify = POSPrinterConst.PTR_CN_DISABLED;
            // Needs the wrappers built just above, since it touches their replacers.
            setMapCharacterSet(confInitialMapCharacterSet);
            jobProcessor.setFlagWhenIdle(false);
            this.characterSetList = this.device.supportedCharacterSets();
            this.currentCharacterSet = this.device.initialCharacterSet();
            // The replacers get the adapter's initial character set before capabilities are
            // probed.
            this.receiptStation.escSequenceReplacer.setEncoding(this.currentCharacterSet);
            this.journalStation.escSequenceReplacer.setEncoding(this.currentCharacterSet);
            this.slipStation.escSequenceReplacer.setEncoding(this.currentCharacterSet);
            this.rotateSpecial = POSPrinterConst.PTR_RP_NORMAL;
            // Capability probing runs last, on fully set-up wrappers.
            this.receiptStation.doOpenInitializations();
            this.journalStation.doOpenInitializations();
            this.slipStation.doOpenInitializations();
            // Forces the next enable to reset quality, map mode, line heights and spacing.
            serviceWasEnabledAfterOpen = false;
        }

        public void setMapCharacterSet(final boolean mapCharacterSet) {
            // true enables encoding in all three replacers and false disables it; requires the
            // wrappers created by open.
            this.mapCharacterSet = mapCharacterSet;
            if (this.mapCharacterSet) {
                this.receiptStation.escSequenceReplacer.enableEncoding();
                this.journalStation.escSequenceReplacer.enableEncoding();
                this.slipStation.escSequenceReplacer.enableEncoding();
            } else {
                this.receiptStation.escSequenceReplacer.disableEncoding();
                this.journalStation.escSequenceReplacer.disableEncoding();
                this.slipStation.escSequenceReplacer.disableEncoding();
            }
        }

        private final void loadConfigurationCategorySpecific(final String logicalName, final OSServiceConfiguration deviceConfiguration) throws JposException {
            // load device adapter specific configuration
            this.device.loadConfiguration(deviceConfiguration);

            // now load POSPrinter category specific service configurations
            confInitialMapCharacterSet = deviceConfiguration.getOptionalValue("initialMapCharacterSetEnabled", true);

            // ruled line configuration
            confRuledLineStyleBrokenLine = deviceConfiguration.getOptionalValue("BrokenRuledLinePattern", "XXXXXXXX....");
            // Ruled-line patterns: '.' leaves a dot blank and anything else paints. The defaults
            // apply when the keys are missing.
            confRuledLineStyleChainLine = deviceConfiguration.getOptionalValue("ChainRuledLinePattern", "XXXXXXXX...XX...");
            confSecondaryColor = deviceConfiguration.getOptionalValue("SecondaryColor", 0xFFFFFF);
            // A SecondaryColor outside the accepted range aborts open with JPOS_E_NOSERVICE.
            if (confSecondaryColor >= 0 && confSecondaryColor <= 0xFFFFFF) {
                // OK, value is within range
            } else {
                throw new JposException(JposConst.JPOS_E_NOSERVICE, "service configuration " + "SecondaryColor" + " = " + confSecondaryColor + " is out of range [0x0..0xFFFFFF]");
            }
            // When true, a queued job may be sent without synchronization while more jobs wait;
            // see internalProcessJob.
            confEnableUPOSUncompliantJobSynchronization = deviceConfiguration.getOptionalValue("enableUPOSUncompliantJobSynchronization", false);

            // -1 leaves cut percentages as the application passes them.
            confStaticCutPaperPercentage = deviceConfiguration.getOptionalValue(CONF_STATIC_CUT_PAPER_PERCENTAGE, -1);
        }

        public void close() throws JposException {
            this.device.close();
        }

        public void claim(final int timeout) throws JposException {
            this.device.claimDevice(timeout);
        }

        public void release() throws JposException {
            this.device.releaseDevice();
        }

        public String checkHealthInternal() throws JposException {
            return this.device.checkHealthInternal();
        }

        public String checkHealthExternal() throws JposException {
            return this.device.checkHealthExternal();
        }

        public String checkHealthInteractive() throws JposException {
            return this.device.checkHealthInteractive();
        }

        /**
         * Passes the adapter's list of supported DirectIO commands through.
         */
        public List<DirectIOCommandDescriptor> directIO999() {
            return this.device.directIO999();
        }

        public void directIO(final int command, final int[] data, final Object obj) throws JposException {
            this.device.directIO(command, data, obj);
        }

        public void preEventDelivery(final DirectIOEvent e, final Object additionalData) {
        }

        public void postEventDelivery(final DirectIOEvent e, final Object additionalData) {
        }

        public void preEventDelivery(final StatusUpdateEvent e, final Object additionalData) {
            // The flag is cleared just before an IDLE event is delivered. After that, no further
            // IDLE events are queued until the application sets the flag again.
            if (e.getStatus() == POSPrinterConst.PTR_SUE_IDLE) {
                jobProcessor.setFlagWhenIdle(false);
            }
        }

        public void postEventDelivery(final StatusUpdateEvent e, final Object additionalData) {
        }

        public void preEventDelivery(final ErrorEvent e, final Object additionalData) {
            // additionalData is the ErrorEventInfo built by the background thread for the failing
            // job. Its values become ErrorLevel, ErrorStation and ErrorString before the
            // application sees the event.
            final ErrorEventInfo errorInfo = (ErrorEventInfo) additionalData;
            this.errorLevel = errorInfo.errorLevel;
            this.errorStation = errorInfo.errorStation;
            this.errorString = errorInfo.errorString;
        }

        public void postEventDelivery(final ErrorEvent e, final Object additionalData) {
        }

        private void clearErrorEventProperties() {
            // Called after each queued job, whether it succeeded, was retried or was cleared.
            this.errorLevel = POSPrinterConst.PTR_EL_NONE;
            this.errorStation = 0;
            this.errorString = "";
        }

        public int getOutputID() {
            return this.outputID;
        }

        public boolean isBusy() {
            // Busy means the background processor is not idle; synchronous jobs do not count.
            return jobProcessor.isBusyProcessingAsynchronousJob();
        }

        public void clearOutput() throws JposException {
            // Ends all transaction modes, empties the queue (which may queue an IDLE event), then
            // lets the adapter clear its output. A job already taken from the queue is not stopped
            // by these steps.
            posPrinterAbstraction.receiptStation.transactionBuilder().cancelTransactionMode();
            posPrinterAbstraction.journalStation.transactionBuilder().cancelTransactionMode();
            posPrinterAbstraction.slipStation.transactionBuilder().cancelTransactionMode();
            jobProcessor.clearAllJobs();
            this.device.clearOutput();
        }

        public void preEventDelivery(final OutputCompleteEvent e, final Object additionalData) {

        }

        public void postEventDelivery(final OutputCompleteEvent e, final Object additionalData) {

        }

        private int getMapMode() {
            return this.mapMode;
        }

        private void setMapMode(final int mapMode) throws JposException {
            // An invalid value is rejected before anything changes. A valid one is stored and
            // pushed into the six converters, which requires the wrappers from open.
            switch (mapMode) {
            case POSPrinterConst.PTR_MM_DOTS:
            case POSPrinterConst.PTR_MM_TWIPS:
            case POSPrinterConst.PTR_MM_ENGLISH:
            case POSPrinterConst.PTR_MM_METRIC:
                this.mapMode = mapMode;
                break;
            default:
                throw new JposException(JposConst.JPOS_E_ILLEGAL, "invalid parameter mapMode=" + mapMode);
            }

            this.receiptStation.horizontalMapModeConverter.setCurrentMode(mapMode);
            this.journalStation.horizontalMapModeConverter.setCurrentMode(mapMode);
            this.slipStation.horizontalMapModeConverter.setCurrentMode(mapMode);

            this.receiptStation.verticalMapModeConverter.setCurrentMode(mapMode);
            this.journalStation.verticalMapModeConverter.setCurrentMode(mapMode);
            this.slipStation.verticalMapModeConverter.setCurrentMode(mapMode);
        }

        public void setLogo(final int location, final String data) throws JposException {
            // Checks open before touching the wrappers, which exist only after open.
            checkIsOpen();
            this.receiptStation.setLogo(location, data);
            this.journalStation.setLogo(location, data);
            this.slipStation.setLogo(location, data);
        }
    }

    /**
     * Implementation of POSPrinterJournalStation.
     * 
     */
    private final class POSPrinterJournalStation extends POSPrinterStation {

        private POSPrinterJournalStation(final IPOSPrinterStation.Journal station, String loggerBaseName) {
            // The journal wrapper adds nothing to the shared station behaviour apart from its
            // station constant.
            super(station, POSPrinterConst.PTR_S_JOURNAL, loggerBaseName);
        }
    }

    /**
     * Callback object passed to the device adapter for reporting status updates and accessing the service logger.
     * 
     */
    public final class BackReference {

        /**
         * Adds a StatusUpdateEvent with the specified status. Cartridge related statuses are dropped while
         * CartridgeNotify is disabled.
         * 
         * @param status
         *            status value of the StatusUpdateEvent
         */
        public void addStatusUpdateEvent(final int status) {
            // While CartridgeNotify is disabled, the twelve cartridge statuses of journal, receipt
            // and slip are logged and dropped; other statuses continue.
            if (posPrinterAbstraction.cartridgeNotify == POSPrinterConst.PTR_CN_DISABLED) {
                switch (status) {
                case POSPrinterConst.PTR_SUE_JRN_CARTRIDGE_EMPTY:
                case POSPrinterConst.PTR_SUE_JRN_CARTRIDGE_NEAREMPTY:
                case POSPrinterConst.PTR_SUE_JRN_HEAD_CLEANING:
                case POSPrinterConst.PTR_SUE_JRN_CARTRIDGE_OK:
                case POSPrinterConst.PTR_SUE_REC_CARTRIDGE_EMPTY:
                case POSPrinterConst.PTR_SUE_REC_CARTRIDGE_NEAREMPTY:
                case POSPrinterConst.PTR_SUE_REC_HEAD_CLEANING:
                case POSPrinterConst.PTR_SUE_REC_CARTRIDGE_OK:
                case POSPrinterConst.PTR_SUE_SLP_CARTRIDGE_EMPTY:
                case POSPrinterConst.PTR_SUE_SLP_CARTRIDGE_NEAREMPTY:
                case POSPrinterConst.PTR_SUE_SLP_HEAD_CLEANING:
                case POSPrinterConst.PTR_SUE_SLP_CARTRIDGE_OK:
                    getLogger().debug("Ignored Cartridge related SUE as CartridgeNotify is disabled");
                    return;
                default:
                    // no checks required for remaining status values
                    break;
                }
            }
            try {

                // Queueing failures are logged as warnings and never reach the adapter.
                addStatusUpdateEventToQueue(status);

            } catch (final Exception e) {
                getLogger().warn("StatusUpdateEvent creation failed due to following exception: ", e);
            }
        }

        public WNLogger logger() {
            // Gives the adapter the service logger.
            return getLogger();
        }
    }

    /**
     * Collects the print jobs of a station while its transaction mode is enabled.
     */
    private static final class TransactionBuilder {

        /**
         * Collects only the print commands of added jobs; their related station and other job
         * settings are dropped.
         */
        private final PrintJobBuilder printJobBuilder = new PrintJobBuilder();

        private boolean transactionModeEnabled = false;

        private final int station;

        public TransactionBuilder(int station) {
            this.station = station;
        }

        public void addPrintJob(PrintJob job) {
            printJobBuilder.append(job.printCommands());
        }

        public final void startTransactionMode() throws JposException {
            // Starting again while already in transaction mode discards the buffer. For example,
            // start, add A, start, add B, then transactionPrint with PTR_TP_NORMAL prints only B.
            this.transactionModeEnabled = true;
            printJobBuilder.clear();
        }

        public final void cancelTransactionMode() {
            // Also empties the buffer, so cancelled jobs are never printed.
            this.transactionModeEnabled = false;
            printJobBuilder.clear();
        }

        public final boolean isInTransactionMode() {
            return this.transactionModeEnabled;
        }

        public final PrintJob getPrintJob() {
            // Builds one job from all buffered commands and stamps this station. The buffer itself
            // is cleared only by start or cancel.
            PrintJob job = printJobBuilder.toPrintJob();
            job.setRelatedStation(station);
            return job;
        }
    }

    /*
     * adds parameter validation for inline barcode printing
     */
    private static class ExtendedWrappedPrinterSequenceCreator extends WrappedPrinterSequenceCreator {

        private ExtendedWrappedPrinterSequenceCreator(final IUPOSEscSeqReplacerAndOEMCodeEncoder.IPrinterSeqCreator creator) {
            super(creator);
        }

        @Override
        public void validatePrintInlineBarcode(final int symbology, final int height, final int width, final int alignment, final int textPosition, final String code) throws JposException {
            // Listed standard symbologies pass. An unlisted value below PTR_BCS_OTHER fails with
            // JPOS_E_FAILURE, while PTR_BCS_OTHER and above are let through as vendor-specific.
            switch (symbology) {
            case POSPrinterConst.PTR_BCS_UPCA:
            case POSPrinterConst.PTR_BCS_UPCE:
            case POSPrinterConst.PTR_BCS_EAN8:
            case POSPrinterConst.PTR_BCS_EAN13:
            case POSPrinterConst.PTR_BCS_TF:
            case POSPrinterConst.PTR_BCS_ITF:
            case POSPrinterConst.PTR_BCS_Codabar:
            case POSPrinterConst.PTR_BCS_Code39:
            case POSPrinterConst.PTR_BCS_Code93:
            case POSPrinterConst.PTR_BCS_Code128:
            case POSPrinterConst.PTR_BCS_UPCA_S:
            case POSPrinterConst.PTR_BCS_UPCE_S:
            case POSPrinterConst.PTR_BCS_UPCD1:
            case POSPrinterConst.PTR_BCS_UPCD2:
            case POSPrinterConst.PTR_BCS_UPCD3:
            case POSPrinterConst.PTR_BCS_UPCD4:
            case POSPrinterConst.PTR_BCS_UPCD5:
            case POSPrinterConst.PTR_BCS_EAN8_S:
            case POSPrinterConst.PTR_BCS_EAN13_S:
            case POSPrinterConst.PTR_BCS_EAN128:
            case POSPrinterConst.PTR_BCS_OCRA:
            case POSPrinterConst.PTR_BCS_OCRB:
            case POSPrinterConst.PTR_BCS_Code128_Parsed:
            case POSPrinterConst.PTR_BCS_GS1DATABAR:
            case POSPrinterConst.PTR_BCS_GS1DATABAR_E:
            case POSPrinterConst.PTR_BCS_GS1DATABAR_S:
            case POSPrinterConst.PTR_BCS_GS1DATABAR_E_S:
            case POSPrinterConst.PTR_BCS_PDF417:
            case POSPrinterConst.PTR_BCS_MAXICODE:
            case POSPrinterConst.PTR_BCS_DATAMATRIX:
            case POSPrinterConst.PTR_BCS_QRCODE:
            case POSPrinterConst.PTR_BCS_UQRCODE:
            case POSPrinterConst.PTR_BCS_AZTEC:
            case POSPrinterConst.PTR_BCS_UPDF417:
                break;

            default:
                if (symbology < POSPrinterConst.PTR_BCS_OTHER) {
                    throw new JposException(JposConst.JPOS_E_FAILURE, "invalid parameter symbology=" + symbology);
                }
                break;
            }
            // Height and width arrive already in dots and must be positive.
            if (height <= 0) {
                throw new JposException(JposConst.JPOS_E_ILLEGAL, "invalid parameter height=" + height + " [dots]");
            }
            if (width <= 0) {
                throw new JposException(JposConst.JPOS_E_ILLEGAL, "invalid parameter width=" + width + " [dots]");
            }
            // The three alignment constants pass, any other negative value is illegal, and
            // non-negative values are indents.
            switch (alignment) {
            case POSPrinterConst.PTR_BC_RIGHT:
            case POSPrinterConst.PTR_BC_CENTER:
            case POSPrinterConst.PTR_BC_LEFT:
                break;
            default:
                if (alignment < 0) {
                    throw new JposException(JposConst.JPOS_E_ILLEGAL, "invalid parameter alignment=" + alignment);
                }
                break;
            }
            // The wrapped creator's own validation runs only after these checks, and only for a
            // known text position.
            switch (textPosition) {
            case POSPrinterConst.PTR_BC_TEXT_BELOW:
            case POSPrinterConst.PTR_BC_TEXT_ABOVE:
            case POSPrinterConst.PTR_BC_TEXT_NONE:
                super.validatePrintInlineBarcode(symbology, height, width, alignment, textPosition, code);
                break;
            default:
                throw new JposException(JposConst.JPOS_E_ILLEGAL, "invalid parameter textPosition=" + textPosition);
            }
        }

        @Override
        public void validatePrintInlineRuledLine(final String positionList, final int direction, final int width, final int style, final int color) throws JposException {
            // Ruled-line validation is left entirely to the wrapped creator.
            super.validatePrintInlineRuledLine(positionList, direction, width, style, color);
        }

    }

    public static final String symbologyName(final int symbology) {
        // Readable name of a barcode symbology constant; an unknown code gives a text containing
        // the number.
        switch (symbology) {
        case POSPrinterConst.PTR_BCS_UPCA:
            return "UPC-A";
        case POSPrinterConst.PTR_BCS_UPCE:
            return "UPC-E";
        case POSPrinterConst.PTR_BCS_EAN8:
            return "EAN 8(JAN 8)";
        case POSPrinterConst.PTR_BCS_EAN13:
            return "EAN 13(JAN 13)";
        case POSPrinterConst.PTR_BCS_OTHER:
            return "<vendor specific barcode symbology>";
        case POSPrinterConst.PTR_BCS_ITF:
            return "Interleaved 2 of 5";
        case POSPrinterConst.PTR_BCS_TF:
            return "Standard (or discrete) 2 of 5";
        case POSPrinterConst.PTR_BCS_Codabar:
            return "Codabar";
        case POSPrinterConst.PTR_BCS_Code39:
            return "Code39";
        case POSPrinterConst.PTR_BCS_Code93:
            return "Code93";
        case POSPrinterConst.PTR_BCS_Code128:
            return "Code128";
        case POSPrinterConst.PTR_BCS_EAN128:
            return "EAN-128";
        case POSPrinterConst.PTR_BCS_UPCA_S:
            return "UPC-A w/ supplemental barcode";
        case POSPrinterConst.PTR_BCS_UPCE_S:
            return "UPC-E w/ supplemental barcode";
        case POSPrinterConst.PTR_BCS_UPCD1:
            return "UPC-D1";
        case POSPrinterConst.PTR_BCS_UPCD2:
            return "UPC-D2";
        case POSPrinterConst.PTR_BCS_UPCD3:
            return "UPC-D3";
        case POSPrinterConst.PTR_BCS_UPCD4:
            return "UPC-D4";
        case POSPrinterConst.PTR_BCS_UPCD5:
            return "UPC-D5";
        case POSPrinterConst.PTR_BCS_EAN8_S:
            return "EAN 8(JAN 8) w/ supplemental barcode";
        case POSPrinterConst.PTR_BCS_EAN13_S:
            return "EAN 13(JAN 13) w/ supplemental barcode";
        case POSPrinterConst.PTR_BCS_OCRA:
            return "OCR 'A'";
        case POSPrinterConst.PTR_BCS_OCRB:
            return "OCR 'B'";
        case POSPrinterConst.PTR_BCS_GS1DATABAR:
            return "GS1 DataBar Omnidirectional";
        case POSPrinterConst.PTR_BCS_GS1DATABAR_E:
            return "GS1 DataBar Expanded";
        case POSPrinterConst.PTR_BCS_GS1DATABAR_S:
            return "GS1 DataBar Stacked Omnidirectional";
        case POSPrinterConst.PTR_BCS_GS1DATABAR_E_S:
            return "GS1 DataBar Expanded Stacked";
        case POSPrinterConst.PTR_BCS_PDF417:
            return "PDF 417";
        case POSPrinterConst.PTR_BCS_MAXICODE:
            return "MAXICODE";
        case POSPrinterConst.PTR_BCS_QRCODE:
            return "QR Code";
        case POSPrinterConst.PTR_BCS_DATAMATRIX:
            return "Data Matrix";
        case POSPrinterConst.PTR_BCS_UQRCODE:
            return "Micro QR Code";
        case POSPrinterConst.PTR_BCS_AZTEC:
            return "Aztec";
        case POSPrinterConst.PTR_BCS_UPDF417:
            return "Micro PDF 417";
        default:
            return "unknown symbology code: " + symbology;
        }
    }

    public static final String stationName(final int station) {
        // Readable station name, used in the station-not-present messages of the station lookup
        // methods.
        switch (station) {
        case POSPrinterConst.PTR_S_JOURNAL:
            return "JOURNAL";
        case POSPrinterConst.PTR_S_RECEIPT:
            return "RECEIPT";
        case POSPrinterConst.PTR_S_SLIP:
            return "SLIP";
        case POSPrinterConst.PTR_S_JOURNAL_RECEIPT:
            return "JOURNAL_RECEIPT";
        case POSPrinterConst.PTR_S_JOURNAL_SLIP:
            return "JOURNAL_SLIP";
        case POSPrinterConst.PTR_S_RECEIPT_SLIP:
            return "RECEIPT_SLIP";
        default:
            return "unknown station";
        }
    }

    /**
     * Latency handed to QueueBackgroundProcessor on each start.
     */
    private static final int JOB_PROCESSOR_LATENCY_TIME = 100;

    /**
     * Join timeout handed to stopProcessor on disable; stop raises values below 1 to 1.
     */
    private static final int JOB_PROCESSOR_JOIN_TIMEOUT = 30 * 1000;

    /**
     * Job processor implementation which processes print jobs related to the POSPrinter. Print jobs are either
     * processed immediately or enqueued to a print job queue and processed by a QueueBackgroundProcessor.
     * 
     */
    private final class PrintJobProcessor {

        /**
         * Queue of PrintJobs filled by processJob in async mode and drained by the background
         * processor.
         */
        private final ManagedQueue jobQueue = ManagedQueue.createInstance();

        /**
         * Lock for creating and stopping the background processor, so start and stop never
         * overlap.
         */
        private final Object syncBackgroundProcessorCreation = new Object();

        /**
         * Null while stopped, which isBusyProcessingAsynchronousJob treats as not busy.
         */
        private QueueBackgroundProcessor queueBackgroundProcessor = null;

        /**
         * Set by stop before the adapter abort. The background loop checks it before each attempt
         * and after failures, to skip the job and suppress events. It is reset only when start
         * creates a new processor.
         */
        private volatile boolean abortProcessing = false;

        private WNLogger log;

        /**
         * Written under syncFlagWhenIdleAccess and read by the IDLE checks.
         */
        private boolean flagWhenIdle = false;

        private final Object syncFlagWhenIdleAccess = new Object();

        /**
         * True between start and stop; setFlagWhenIdle queues an immediate IDLE only while this is
         * true.
         */
        private volatile boolean isRunning = false;

        void setLogger(final WNLogger openNameAwareLogger) {
            // Lets open switch to the service's logger.
            this.log = openNameAwareLogger;
        }

        public boolean getFlagWhenIdle() {
            return flagWhenIdle;
        }

        public void setFlagWhenIdle(final boolean flagWhenIdle) {
            synchronized (syncFlagWhenIdleAccess) {
                this.flagWhenIdle = flagWhenIdle;
                // Queues IDLE right away when switched on while running with nothing in progress.
                if (this.flagWhenIdle && isRunning && !isBusyProcessingAsynchronousJob()) {
                    addStatusUpdateEventToQueue(POSPrinterConst.PTR_SUE_IDLE);
                }
            }
        }

        public PrintJobProcessor(final WNLogger logger) {
            // Falls back to a logger named after this class when none is given.
            if (logger != null) {
                this.log = logger;
            } else {
                this.log = WNLoggerFactory.getLogger(PrintJobProcessor.class.getName());
            }
            log.trace("PrintJobProcessor ctor called");
        }

        public final void start(final long backgroundProcessorLatencyTime) {
            // Jobs left from an earlier enable are discarded before processing starts.
            clearAllJobs();
            synchronized (syncBackgroundProcessorCreation) {
                // Creates the background processor only when none exists, so a second start keeps
                // the running one.
                if (queueBackgroundProcessor == null) {
                    abortProcessing = false;
                    String name = "<unknown device>";
                    try {
                        // The thread name uses the physical device name; if it cannot be read,
                        // "<unknown device>" stays.
                        name = getPhysicalDeviceName();
                    } catch (final JposException e) {
                        log.debug("Exception caught and ignored: " + e.getMessage(), e);
                    }
                    queueBackgroundProcessor = new QueueBackgroundProcessor("PrintJobQueue" + name, backgroundProcessorLatencyTime, jobQueue, new QueueElementProcessor());
                    queueBackgroundProcessor.startProcessor();
                    log.debug("PrintJobProcessor successfully started for device with logical name %s", name);
                }
            }
            isRunning = true;
        }

        public final void stop(final int joinTimeout) {
            synchronized (syncBackgroundProcessorCreation) {
                if (queueBackgroundProcessor != null) {
                    // abortProcessing is raised before the adapter is asked to abort and before
                    // the thread stops. A job that fails because of the abort is therefore dropped
                    // without an ErrorEvent, and a job finishing meanwhile gets no OutputComplete.
                    abortProcessing = true;
                    try {
                        // trigger processing abort at the device adapter
                        posPrinterAbstraction.device.abortProcessing();
                    } catch (final Exception e) {
                        log.error("PrintJobProcessor cached and ignored the following unexpected exception thrown by deviceAdapter.abortProcessing()", e);
                    }
                    queueBackgroundProcessor.stopProcessor(joinTimeout < 1 ? 1 : joinTimeout);
                    queueBackgroundProcessor = null;
                    log.debug("PrintJobProcessor successfully stopped");
                }
                // clear print job queue
                clearAllJobs();
            }
            isRunning = false;
        }

        public void processJob(final PrintJob job, final boolean asyncMode) throws JposException {
            // A null job is ignored.
            if (job != null) {
                if (asyncMode) {
                    log.debug("PrintJobProcessor enqueueing '%s'", job.toString());
                    // In async mode the job gets its output ID now, and the abstraction records
                    // it, so OutputID reports the last queued job before that job has run.
                    job.assignOutputID();
                    posPrinterAbstraction.outputID = job.outputID();
                    jobQueue.appendElement(job);
                } else {
                    // before processing job check if background job processor is currently busy
                    checkIsBusy();
                    // Reached only if the background processor was not busy; otherwise checkIsBusy
                    // raised JPOS_E_BUSY. The job runs on the caller thread, and an adapter
                    // JposException reaches the caller directly without an ErrorEvent.
                    internalProcessJob(job);
                }
            }
        }

        public void processImmediateJob(final PrintJob job) throws JposException {
            // Immediate jobs skip the busy check and the queue; the mark lets internalProcessJob
            // log them separately.
            job.setIsImmediateJob();
            internalProcessJob(job);
        }

        /**
         * Synchronized on this processor, so a synchronous or immediate job and a background job
         * never reach the adapter at the same time.
         */
        private synchronized void internalProcessJob(final PrintJob job) throws JposException {
            if (job.isImmediateJob()) {
                log.debug("PrintJobProcessor processing immediate job '%s'", job.toString());
            } else {
                log.debug("PrintJobProcessor processing job '%s'", job.toString());
            }

            // Jobs are sent with synchronization unless the uncompliant option is on and a
            // background job is processed while other jobs still wait. With that option, a job
            // processed while two more are queued is sent unsynchronized; once the queue is empty,
            // the flag stays true.
            boolean doSynchronizeJob = true;
            if (confEnableUPOSUncompliantJobSynchronization && job.isAsynchronousJob()) {
                if (job.isAsynchronousJob() && !this.jobQueue.isEmpty()) {
                    doSynchronizeJob = false;
                }
            }
            posPrinterAbstraction.device.processPrintJob(job.printCommands(), doSynchronizeJob);
        }

        public final void clearAllJobs() {
            // Only waiting jobs are removed; a job being processed continues.
            if (!jobQueue.isEmpty()) {
                jobQueue.clear();
                log.debug("not empty print job queue has been cleared");
            }
            synchronized (syncFlagWhenIdleAccess) {
                // With FlagWhenIdle set and nothing in progress, clearing also reports IDLE.
                if (flagWhenIdle && !isBusyProcessingAsynchronousJob()) {
                    WNPOSPrinter.this.addStatusUpdateEventToQueue(POSPrinterConst.PTR_SUE_IDLE);
                }
            }
        }

        public boolean isBusyProcessingAsynchronousJob() {
            if (queueBackgroundProcessor == null) {
                return false;
            }
            return !queueBackgroundProcessor.isIdle();
        }

        public void checkIsBusy() throws JposException {
            if (isBusyProcessingAsynchronousJob()) {
                throw new JposException(JposConst.JPOS_E_BUSY, "device is busy processing asynchronous job");
            }
        }

        /**
         * QueueElementProcessor implementation for printing {@link PrintJob}
         * 
         */
        private class QueueElementProcessor extends QueueBackgroundProcessor.DefaultQueueElementProcessor {

            public void handleExceptionOnProcessing(final Exception e, final Object queueElement) {
                // Exceptions surfacing from the queue processor itself are only logged.
                log.warn("PrintJobProcessor caught following exception while processing:", e);
            }

            public void onProcessingStopped() {
                log.debug("PrintJobProcessor stopped processing.");
            }

            public void onProcessingInterrupted(final InterruptedException e) {
                // Interruptions caused by stop are expected and are not logged.
                if (!abortProcessing) {
                    log.warn("PrintJobProcessor has been interrupted on processing by the following exception:", e);
                }
            }

            public void processDequeuedElement(final Object queueElement) {
                try {
                    // Any non-Jpos exception from the job ends up in the catch below, is only
                    // logged, and the job is dropped.
                    final PrintJob job = (PrintJob) queueElement;
                    processJob(job);
                } catch (final Exception e) {
                    try {
                        log.error("PrintJobProcessor ERROR: caught and ignored unexpected exception during job processing: ", e);
                    } catch (final Exception ignored) {
                        // logging failures are ignored
                    }
                } finally {
                    // Error properties are reset after every job, so they hold values only while
                    // an ErrorEvent for the current job is pending.
                    posPrinterAbstraction.clearErrorEventProperties();
                    // add IDLE status related event to event queue when no further print jobs are queued if flag when idle is
                    // activated
                    synchronized (syncFlagWhenIdleAccess) {
                        // IDLE is queued after each job that leaves the queue empty while
                        // FlagWhenIdle is set; the flag itself is cleared when the event is
                        // delivered.
                        if (flagWhenIdle && jobQueue.isEmpty()) {
                            log.debug("add status update IDLE event to event queue as not further jobs are enqueued");
                            addStatusUpdateEventToQueue(POSPrinterConst.PTR_SUE_IDLE);
                        }
                    }
                }
            }

            private void processJob(final PrintJob job) {
                // Retries one job until it succeeds, is cleared by the application's error
                // response, or processing is aborted.
                while (true) {
                    try {
                        // check if processing is to be aborted before job processing is started
                        if (abortProcessing) {
                            return;
                        }
                        // Marks the job as background work, which internalProcessJob uses for its
                        // synchronization decision.
                        job.setIsAsynchronousJob();
                        internalProcessJob(job);
                        // OutputComplete carries the job's output ID; a job finishing during stop
                        // gets none.
                        if (!abortProcessing) {
                            // add OutputComplete related event to event queue
                            addOutputCompleteEventToQueue(job.outputID());
                        }
                        return;
                    } catch (final JposException je) {
                        // Failures during an abort are dropped silently, with no ErrorEvent.
                        if (abortProcessing) {
                            return;
                        }
                        // create ErrorEvent info which is used together with ErrorEvent object for ErrorEvent delivery
                        final int errorLevel = posPrinterAbstraction.device.isFatalError() ? POSPrinterConst.PTR_EL_FATAL : POSPrinterConst.PTR_EL_RECOVERABLE;
                        final ErrorEventInfo errorEventInfo = new ErrorEventInfo(job.relatedStation(), errorLevel, je.getMessage());
                        try {
                            // add ErrorEvent in errorLocus JPOS_EL_OUTPUT and wait for errorResponse
                            final int response = addErrorEventToQueueAndWaitForErrorResponse(JposConst.JPOS_EL_OUTPUT, je.getErrorCode(), je.getErrorCodeExtended(), errorEventInfo);
                            // handle the error response on ErrorEvent
                            if (response == JposConst.JPOS_ER_RETRY) {
                                log.trace("PrintJobProcessor is going to retry current job as ER_RETRY response has been received");
                                // continue block of outer while(true) -> try current job again
                                continue;
                            } else {
                                // interpret all errorResponses not equal ER_RETRY as if ER_CLEAR is responded on ErrorEvent
                                log.debug("PrintJobProcessor is going to clear current job as ER_CLEAR response has been received");
                            }
                        } catch (final Exception e) {
                            // ignore any exception caught during the ErrorEvent delivery
                            log.warn("PrintJobProcessor NOTICE: caught and ignored following exception during ErrorEvent delivery: ", e);
                        }
                        // A cleared or undeliverable job is dropped without an OutputComplete.
                        return;
                    }
                }
            }

        }
    }

    /**
     * Support for ErrorEvent delivery.
     * 
     */
    private static final class ErrorEventInfo {

        /**
         * Immutable bundle carried as additional data with the ErrorEvent and copied into the
         * error properties before delivery.
         */
        private final int errorStation;

        private final int errorLevel;

        private final String errorString;

        private ErrorEventInfo(final int errorStation, final int errorLevel, final String errorString) {
            this.errorStation = errorStation;
            this.errorLevel = errorLevel;
            this.errorString = errorString;
        }
    }

    public static final int WN_ERR_HARDWARE_ERROR = 8000;

    public static final int WN_ERR_CUTTER_ERROR = 8001;

    public static final int WN_ERR_BLACK_MARK_ERROR = 8002;

    /**
     * The single abstraction instance serves as both the common and the output-device
     * implementation for WNCommonDevice.
     */
    private final POSPrinterAbstraction posPrinterAbstraction = new POSPrinterAbstraction();

    private final WNCommonDevice.ICommon commonPOSPrinterAbstraction;

    private final WNCommonDevice.IOutputDevice outputDeviceAbstraction;

    private final WNCommonDevice.IInputDevice inputDeviceAbstraction;

    private final WNCommonDevice.IFirmware firmwareAbstraction;

    private final WNCommonDevice.IStatistics statisticsAbstraction;

    /**
     * False after open; the first enable applies its defaults and sets it true.
     */
    private boolean serviceWasEnabledAfterOpen = false;

    /**
     * Shared by all stations; started on enable and stopped on disable.
     */
    private final PrintJobProcessor jobProcessor;

    /**
     * These configuration fields keep their initial values only until open, when
     * loadConfigurationCategorySpecific overwrites each with the configured value or its own
     * default.
     */
    private boolean confInitialMapCharacterSet = false;

    private String confRuledLineStyleBrokenLine = "X";

    private String confRuledLineStyleChainLine = "X";

    private int confSecondaryColor = 0xffffff;

    /**
     * By default UPOS compliant asynchronous job processing is done, UPOS uncompliant synchronization is disabled.
     */
    private boolean confEnableUPOSUncompliantJobSynchronization = false;

    /**
     * -1 means no override; see getPrintJobForCutPaper.
     */
    private int confStaticCutPaperPercentage = -1;

    public WNPOSPrinter(final IWNPOSPrinterDeviceAdapter deviceAdapter, final WNLogger logger) {
        super(logger);

        // initialize abstractions
        this.commonPOSPrinterAbstraction = this.posPrinterAbstraction;
        this.outputDeviceAbstraction = this.posPrinterAbstraction;
        // Input, firmware and statistics functions are backed by non-functional implementations.
        this.inputDeviceAbstraction = new WNCommonDevice.NonFunctionalInputDevice();
        this.firmwareAbstraction = new WNCommonDevice.NonFunctionalFirmwareDevice();
        this.statisticsAbstraction = new WNCommonDevice.NonFunctionalStatisticsDevice();

        // initialize PrintJobProcessor
        this.jobProcessor = new PrintJobProcessor(logger);

        // The adapter receives a BackReference so it can raise StatusUpdateEvents, filtered by
        // CartridgeNotify, and use the service logger.
        this.posPrinterAbstraction.device = deviceAdapter;
        this.posPrinterAbstraction.device.setWNPOSPrinterBackReference(new BackReference());
    }

    public final void deleteInstance() throws JposException {
        // intentionally nothing is implemented here
    }

    protected final WNCommonDevice.ICommon getCommon() {
        return this.commonPOSPrinterAbstraction;
    }

    protected final WNCommonDevice.IOutputDevice getOutputDevice() {
        return this.outputDeviceAbstraction;
    }

    protected final WNCommonDevice.IInputDevice getInputDevice() {
        return this.inputDeviceAbstraction;
    }

    protected final WNCommonDevice.IFirmware getFirmware() {
        return this.firmwareAbstraction;
    }

    protected final WNCommonDevice.IStatistics getStatistics() {
        return this.statisticsAbstraction;
    }

    protected Class<?> getClassForDeviceServiceVersionDetermination() {
        // Returns the runtime class of this service.
        return getClass();
    }

    private String appendUposNormalEscSequence(final String data) throws JposException {
        // null is refused before anything is appended, so printNormal, printImmediate and
        // printTwoNormal reject it with JPOS_E_ILLEGAL.
        if (data == null) {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "data must not be null");
        }
        // data passed to PrintNormal, PrintImmediate and PrintTwoNormal ends with the normal escape sequence
        return data + UPOS_POSPRINTER_NORMAL_ESC_SEQUENCE;
    }

    /**
     * No-op populator used when MBeans are disabled or the base class supplies a populator of the
     * wrong type.
     */
    private static final IServiceAttributeValuePopulatorPosPrinter NON_FUNCTIONAL_ATTRIBUTE_POPULATOR = new IServiceAttributeValuePopulatorPosPrinter() {

        public void populateJavaPosState(final int newValue) {
        }

        public void populateJavaPosPowerState(final int newValue) {
        }

        public void populateJavaPosDeviceServiceVersion(final int newValue) {
        }

        public void populatePaperNearEnd(final boolean newValue) {
        }

        public void populatePaperEnd(final boolean newValue) {
        }

        public void populateDeviceState(final int newValue) {
        }

        public void populateCoverOpen(final boolean newValue) {
        }

        @Override
        public void populateSwDeviceName(final String name) {
        }
    };

    /**
     * Starts as the no-op populator and is replaced during open only when MBeans are enabled.
     */
    private IServiceAttributeValuePopulatorPosPrinter jmxAttributePopulator = NON_FUNCTIONAL_ATTRIBUTE_POPULATOR;

    private final void initializeJmxAttributePopulator() {
        // Runs during open. With MBeans enabled, a populator of the POSPrinter type is used;
        // otherwise a warning is logged and the no-op one stays. The software device name is then
        // set to "<unknown>".
        if (super.isMBeanEnabled()) {
            final IServiceAttributeValuePopulator populator = super.getJmxAttributePopulator();
            if (!(populator instanceof IServiceAttributeValuePopulatorPosPrinter)) {
                getLogger().warn("Using non-functional JmxAttributePopulator as createServiceAttributeValuePopulator() returned invalid instance");
                this.jmxAttributePopulator = NON_FUNCTIONAL_ATTRIBUTE_POPULATOR;
            } else {
                this.jmxAttributePopulator = (IServiceAttributeValuePopulatorPosPrinter) populator;
            }
            this.jmxAttributePopulator.populateSwDeviceName("<unknown>");

        }
    }

    protected String getMBeanClassName() {
        // Fully qualified class name of the POSPrinter MBean, handed to the JMX support in the
        // base class.
        return "com.wn.retail.jpos113.service.jmx.mbean.PosPrinterMBean";
    }
}
