/*
 * Adapts a JavaPOS printer service to a one-station thermal receipt printer. The service calls
 * these methods, which forward device control to an IPOSPrinterProxy and have printer byte
 * sequences built by a WNPP0xPrinterSequenceCreator. The proxy and the creator used for printing
 * only exist once open has run, and open needs the back reference set first because the status
 * delegator and enableDevice use it. The receipt station is an inner object that holds chars per
 * line and line spacing; the outer object holds the code page, a resend flag and an abort flag.
 * After a power-online event, all of them are sent to the printer again.
 */
package com.wn.retail.jpos113.posprinter.wnpp0x;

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
 * This class the glue (adapter) between the JavaPOS service and the PP Line printer. It delegates translation of commands to the
 * {@link WNPP0xPrinterSequenceCreator} class.
 */
public final class WNPP0xPOSPrinterDeviceAdapter implements IWNPOSPrinterDeviceAdapter {
  //
  private static final int HORIZONTAL_DPI_RESOLUTION = 203;
  /**
   * Both resolutions are 203 dots per inch; the receipt station reports them, and the cutter
   * distance is converted to dots at this resolution.
   */
  private static final int VERTICAL_DPI_RESOLUTION = 203;

  // ----- supported characterset

  private static final int[] SUPPORTED_CODE_PAGES = new int[] { 437, // US (PC437)
                                                               850, // Multilingual/Latin 1
                                                               860, // Portuguese
                                                               863, // Canadian French
                                                               865, // Norwegian
                                                               857, // Turkish-OEM
                                                               737, // Greek
                                                               1252, // Western European Windows
                                                               866, // Cyrillic/Russian
                                                               852, // Slavic Code-Page
                                                               858, // Western European
                                                               855,
                                                               862, // Hebrew
                                                               864, // Arabic
                                                               1098,
                                                               11,
                                                               25,
                                                               1250, // Windows Eastern Europe
                                                               1251, // Windows Cyrillic
                                                               1253, // Windows Greek
                                                               1254, // Windows Turkish
                                                               1255, // Windows Hebrew
                                                               1256, // Windows Arabic
                                                               1257, // Windows Baltic Rim
                                                               1258, // Vietnamese
                                                               POSPrinterConst.PTR_CS_ASCII,
                                                              };
  /**
   * Initial and default line spacing. setLineSpacing sends twice this value, so 30 goes to the
   * printer as 60.
   */
  private static final int DEFAULT_LINE_SPACING_IN_DOTS = 30;

  // ---- char line  

  private static final int STANDARD_CHARS_PER_LINE = 55;
  /**
   * Fixed character height, reported as the current line height; the station cannot change it.
   */
  private static final int STANDARD_CHAR_HEIGHT_IN_DOTS = 24;
  /**
   * Standard font width: 55 chars times 10 dots gives a line width of 550 dots.
   */
  private static final int STANDARD_CHAR_WIDTH_IN_DOTS = 10;

  /**
   * Compressed font values: 41 chars times 14 dots gives a line width of 574 dots.
   * setCurrentLineChars picks the compressed font only for exactly 41.
   */
  private static final int COMPRESSED_CHARS_PER_LINE = 41;
  private static final int COMPRESSED_CHAR_WIDTH_IN_DOTS = 14;

  /**
   * Shared array returned as is by getSupportedCharsPerLineList, in the order standard, then
   * compressed.
   */
  private static final int[] CHARS_PER_LINE_LIST = new int[] { STANDARD_CHARS_PER_LINE, COMPRESSED_CHARS_PER_LINE };

  // ----- others
  /**
   * the distance between the thermal head (paper print position) and the paper cutter in dots.
   */
  private static final int distanceBetweenCutterAndThermalHeadInDots = MapModeConverter.getMapModeConverterFor(HORIZONTAL_DPI_RESOLUTION) //
                                                                       .setCurrentMode(POSPrinterConst.PTR_MM_METRIC) //
                                                                       .toDots(1740); //

  // ----- fields

  private WNPOSPrinter.BackReference toolkit;
  // device communication helper
  private WNPP0xPrinterSequenceCreator commandCreator = new WNPP0xPrinterSequenceCreator();
  /**
   * Logging proxy over the ASB-based proxy, created in open; until then every call that reaches
   * the device or its status has no target.
   */
  private IPOSPrinterProxy device;
  // sub components
  private WNLogger log = WNLoggerFactory.getLogger(WNPP0xPOSPrinterDeviceAdapter.class.getName());
  /**
   * Passed as the logger base name to the sequence creator, the DCAL printer device, the proxy and
   * the bitmap storage strategy.
   */
  private String loggerBaseName = "";

  // retail device auxiliary class (local retail device)

  private IRetailDevice dcal;

  // other mutable state

  private int currentCharacterSet = initialCharacterSet();
  /**
   * Forces the next setCurrentLineChars to send its command even when the value has not changed.
   * It starts true so the first call always sends, and it is set again on power online.
   */
  private boolean currentCharPerLineNeedsReset = true;

  /**
   * Must run before open and enableDevice, which pass the toolkit on and post status events
   * through it. It also switches logging to the toolkit's logger.
   */
  @Override
  public void setWNPOSPrinterBackReference(WNPOSPrinter.BackReference toolkit) {
    this.toolkit = toolkit;
    this.log = toolkit.logger();
  }

  /**
   * Only the receipt station takes configuration here; it passes it on to its bitmap storage
   * strategy.
   */
  @Override
  public void loadConfiguration(OSServiceConfiguration deviceConfiguration) throws JposException {
    receiptStation.loadConfiguration(deviceConfiguration);
  }

  /**
   * Replaces the field-initialised creator with one that carries the logger base name.
   * Lines-to-paper-cut is set from the current spacing before the creator reads its configuration.
   */
  @Override
  public void open(String logicalName, OSServiceConfiguration deviceConfiguration) throws JposException {
    this.commandCreator = new WNPP0xPrinterSequenceCreator(this.loggerBaseName);

    // Computed by getLinesToPaperCut from the station's current line spacing, which is 30 dots
    // unless changed before open.
    commandCreator.setLinesToPaperCut(receiptStation.getLinesToPaperCut());
    commandCreator.loadConfiguration(deviceConfiguration);

    // create retail device (helper)

    WNPP0xDCALPrinterDevice printerDevice = new WNPP0xDCALPrinterDevice(logicalName, loggerBaseName);
    // Status updates from the ASB-based proxy go through SUEDelegator, which re-sends printer
    // settings on power online before it forwards the event.
    this.device = IPOSPrinterProxyFactory.createLoggingIPOSPrinterProxy(
        new POSPrinterProxyASBBased(printerDevice, new SUEDelegator(toolkit),  loggerBaseName),
        WNLoggerFactory.getLogger(loggerBaseName, POSPrinterProxyASBBased.class.getSimpleName()));
    // Kept so directIO can hand the retail device to a caller.
    dcal = printerDevice.dcal();
  }

  /**
   * delegates ASB events to the status update events; on power online the printer settings are sent again.
   */
  private class SUEDelegator implements IPOSPrinterProxy.ISUERecipient {

    /**
     * The back reference captured at open; events are posted through it even if the outer field is
     * replaced later.
     */
    private final WNPOSPrinter.BackReference toolkit;

    SUEDelegator(WNPOSPrinter.BackReference toolkit) {
      this.toolkit = toolkit;
    }

    @Override
    public void onStatusUpdateOccurred(int newStatus) {
      // The printer loses its settings on power up, so the code page, chars per line and line
      // spacing are sent again. Any exception is dropped so the event is still forwarded below.
      if (newStatus == JposConst.JPOS_SUE_POWER_ONLINE) {
        // re-set character set, chars per line, line height and spacing after power up
        try {
          currentCharPerLineNeedsReset = true; // force command send
          // Re-sends the code table for the last selected set; that method logs send failures
          // itself rather than throwing.
          applyCharSetMappingFor(currentCharacterSet);
          // next line does not trigger a value compare - forces send - because command send condition is
          // '(lineChars != currentCharsPerLine || currentCharPerLineNeedsReset)'
          receiptStation.setCurrentLineChars(receiptStation.getCurrentLineChars());
          // setLineHeight does nothing on this station, so this call sends no command.
          receiptStation.setLineHeight(receiptStation.getCurrentLineHeight());
          // Re-sends ESC 3 with the stored spacing and recomputes lines-to-paper-cut in the
          // creator.
          receiptStation.setLineSpacing(receiptStation.getCurrentLineSpacing());
        } catch (Exception e) {
          // nothing we can do on "side effect" scenario anyway
        }
      }
      // Every status, power online included, reaches the toolkit after any resend.
      toolkit.addStatusUpdateEvent(newStatus);
    } // onStatusUpdateOccurred

  } // class SUEDelegator

  @Override
  public int getCapPowerReporting() {
    // Power reporting capability comes straight from the proxy.
    return device.getCapPowerReporting();
  }

  @Override
  public String physicalDeviceDescription() {
    // Fixed descriptive text; it is not read from the device.
    return "Wincor Nixdorf Printer PP0x one station thermal printer";
  }

  @Override
  public String physicalDeviceName() {
    return "Printer WNPP0x";
  }

  @Override
  public void close() throws JposException {
    // Close, claim, release and disable below are plain pass-throughs to the proxy.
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

  /**
   * When power notification is on, a POWER_ONLINE event is queued before the device is enabled;
   * cartridgeNotifyEnabled is not used because this hardware has no cartridge.
   */
  @Override
  public void enableDevice(boolean powerNotifyEnabled, boolean cartridgeNotifyEnabled) throws JposException {
    if (powerNotifyEnabled) {
      toolkit.addStatusUpdateEvent(JposConst.JPOS_SUE_POWER_ONLINE);
    }
    device.enable();
  }

  @Override
  public void disableDevice() throws JposException {
    device.disable();
  }

  @Override
  public String checkHealthInternal() throws JposException {
    // A bounded aliveness wait, reset in the finally block whether synchronization succeeds or
    // fails.
    device.setWaitTimeForAlivenessAnswer(1000);
    try {
      // A completed synchronization is the whole pass criterion; the success text ends with
      // "successful", and checkHealthExternal tests that suffix.
      device.performSynchronization();
      return "internal health check was successful";
    } catch (JposException je) {
      // On failure the message is followed by each status condition currently set, in a fixed
      // order. The result always ends in a separator or a condition text, never in "successful".
      StringBuilder errorList = new StringBuilder("internal health check failed due to");
      errorList.append(je.getMessage()).append("; further detected error conditions: ");
      if (device.printerStatus().offline()) {
        errorList.append(": printer is offline");
      }
      if (device.printerStatus().coverOpened()) {
        errorList.append(": cover is open");
      }
      if (device.printerStatus().receiptEnd()) {
        errorList.append(": printing suspended, no paper");
      }
      if (device.printerStatus().mechanicalError()) {
        errorList.append(": mechanial error");
      }
      if (device.printerStatus().autoCutterError()) {
        errorList.append(": cutter jam error");
      }
      if (device.printerStatus().unrecoverableError()) {
        errorList.append(": unrecoverable error");
      }
      if (device.printerStatus().recoverableError()) {
        errorList.append(": auto-recoverable error");
      }
      if (device.printerStatus().receiptNearEnd()) {
        errorList.append(": receipt paper roll near end");
      }
      return errorList.toString();
    } finally {
      device.resetWaitTimeForAlivenessAnswer();
    }
  } // checkHealthInternal

  /**
   * Sends setup commands one by one. Unlike processPrintJob, it does not check printer state first
   * and does not stop on abort.
   */
  private void execute(List<PrintJob.IPrintCommand> printCommands) throws JposException {
    for (PrintJob.IPrintCommand printCommand : printCommands) {
      device.execute(printCommand);
    }
  }

  /**
   * Runs the internal check first and returns its text unless it passed. It then prints two lines
   * of test text without synchronization, so success means the commands were sent, not that paper
   * came out.
   */
  @Override
  public String checkHealthExternal() throws JposException {
    try {
      final String internalHealthCheckResult = checkHealthInternal();
      if (!internalHealthCheckResult.endsWith("successful")) {
        return internalHealthCheckResult;
      } // else intentional proceed
    } catch (JposException e) {
      return "internal health check as part of external health check failed with error: " + e.getMessage();
    }
    try {
      // The text is encoded for code page 437 whatever set is currently selected. Each
      // processPrintJob call first checks cover, paper and the other error states.
      processPrintJob(this.commandCreator.encode(initialCharacterSet(), "POSPrinter EXTERNAL HEALTH TEST"), false);
      processPrintJob(this.commandCreator.createCarriageReturn(), false);
      processPrintJob(this.commandCreator.encode(initialCharacterSet(), "If printed health test was successful."), false);
      processPrintJob(this.commandCreator.createCarriageReturn(), false);
    } catch (JposException e) {
      return "external health check failed with error: " + e.getMessage();
    }
    return "external health check was successful";
  } // checkHealthExternal

  @Override
  public String checkHealthInteractive() throws JposException {
    // Only the internal and external levels are supported; the interactive level always fails with
    // JPOS_E_ILLEGAL.
    throw new JposException(JposConst.JPOS_E_ILLEGAL, "unsupported health check level");
  }

  @Override
  public List<DirectIOCommandDescriptor> directIO999() {
    // Lists the single directIO command this adapter accepts, the retail device handout below.
    return RETAIL_DEVICE_SIMULATOR_COMMAND;
  }

  @Override
  public void directIO(int command, int[] data, Object object) throws JposException {
    // hands out the retail device, e.g. for a retail device simulator
    switch (command) {
    case Integer.MAX_VALUE:

      // The caller must pass an Object array with at least one element; the device is returned in
      // element 0.
      if (object == null || !(object instanceof Object[]) || ((Object[]) object).length < 1) {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "directIO(" + command + "/" + "RetailDeviceSimulator): for parameter 'object' " //
                                + "an Object array with 1 element is expected");
      }

      try {
        // A trace wrapper is unwrapped so the caller gets the underlying retail device, not the
        // tracing layer.
        if (dcal instanceof TraceRetailDevice) {
          ((Object[]) object)[0] = ((TraceRetailDevice) dcal).getWrappedDcal();
        } else {
          ((Object[]) object)[0] = dcal;
        }
      } catch (ArrayStoreException e) {
        // Java arrays are covariant, so a String[] passed as Object[] passes the checks above but
        // throws ArrayStoreException on the store.
        throw new JposException(JposConst.JPOS_E_ILLEGAL, //
                                "directIO(" + command + "/" + "RetailDeviceSimulator): for parameter 'obj' a native Object array is expected; " //
                                    + "but the array element type seems to be a more specific type, a String or somthing else");
      }
      break;

    default:
      // Any command other than Integer.MAX_VALUE is rejected.
      throw new JposException(JposConst.JPOS_E_ILLEGAL, "unknown directIO command: " + command);
    }
  } // directIO

  /**
   * Receipt station state and commands. The printer only receives chars per line and spacing when
   * their setters run, and the setters send through the outer adapter's execute.
   */
  private final IPOSPrinterStation.Receipt receiptStation = new IPOSPrinterStation.Receipt() {

    // Starts at 55 chars and 30 dots; neither value is sent to the printer until its setter is
    // called.
    private int currentCharsPerLine = STANDARD_CHARS_PER_LINE;
    private int currentLineSpacingInDot = DEFAULT_LINE_SPACING_IN_DOTS;

    @Override
    public void loadConfiguration(OSServiceConfiguration deviceConfiguration) throws JposException {
      // The bitmap storage strategy reads its own settings from the device configuration.
      configuredBitmapStorageStrategy.loadConfiguration(deviceConfiguration);
    }

    @Override
    public boolean getCapStationIsPresent() {
      return true;
    }

    @Override
    public IUPOSEscSeqReplacerAndOEMCodeEncoder.IPrinterSeqCreator commandCreator() {
      // Reads the outer field at call time, so after open this is the creator built there.
      return commandCreator;
    }

    // ===== paper cutter

    @Override
    public boolean getCapPapercut() {
      return true;
    }

    @Override
    public int getLinesToPaperCut() {
      final int linesToPaperCut;
      // A spacing of 0 would divide by zero, so one line is used instead.
      if (getCurrentLineSpacing() == 0) { // avoid division by zero
        linesToPaperCut = 1;
      } else {
        // Integer division plus one line of margin. For example, a 140-dot distance at 30-dot
        // spacing gives 140 / 30 = 4, plus 1 = 5 lines.
        linesToPaperCut = (distanceBetweenCutterAndThermalHeadInDots / getCurrentLineSpacing()) + 1;
      }
      log.debug("lines paper cut computed in dots is %d\n\t" + "where current lines spacing including char height int dots is %d\n\t" //
          + "where distance between cutter and thermal head in dots is %d", //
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
      // Paper state is read live from the proxy's printer status on each call; no cached value is
      // kept.
      return device.printerStatus().receiptEnd();
    }

    @Override
    public boolean isPaperNearEnd() {
      return device.printerStatus().receiptNearEnd();
    }

    // ===== Bitmap

    @Override
    public boolean getCapBarCode() {
      return true;
    }

    @Override
    public boolean getCapBitmap() {
      return true;
    }

    // ===== unsupported rotations and sideways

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

    // ===== bitmap aka raster image

    @Override
    public void saveRasterImage(int imageNumber, RasterImage rasterImage, int alignmentInDots) {
      // Handed to the configured storage strategy, which calls applyStrategyFor below for the
      // storage kind it selects.
      configuredBitmapStorageStrategy.applyStrategyOn(imageNumber, rasterImage, alignmentInDots);
    }

    // ---------------------------------

    private final BitmapStorageStrategy configuredBitmapStorageStrategy = new BitmapStorageStrategy(loggerBaseName) {

      @Override
      public void applyStrategyFor(BitmapStorageStrategy.BitmapStorageKind bitmapStorageKind, int imageNumber, RasterImage rasterImage, int alignmentInDots) {
        // For NVRAM the image is uploaded once and a short print command for its number is
        // registered. Every other kind registers a full raster print command that carries the
        // image data.
        switch (bitmapStorageKind) {
        case NVRAM:
          try {
            // Registration below only happens if the upload succeeds; on failure the image number
            // gets no NVRAM print command.
            execute(commandCreator.createStoreImageAtNVRAM(imageNumber, rasterImage));
            // a little hacky - we need to store a predefined binary command in the commandCreator 
            // for the number which should be printed using NVRAM
            commandCreator.registerNVRAMStoredBitmap(imageNumber, commandCreator.createNVRAMStoredImagePrint(imageNumber, alignmentInDots));
          } catch (JposException e) {
            // The qualified name selects the adapter's logger. Upload errors are logged, not
            // thrown, so saveRasterImage never fails.
            WNPP0xPOSPrinterDeviceAdapter.this.log.error("image with image number %d could not be loaded to printer's NVRAM", imageNumber);
            WNPP0xPOSPrinterDeviceAdapter.this.log.error("image loading failed due to the following error", e);
          }
          break;

        default: // other storage kinds: register the raster image print command
          // The creator keeps this command under the image number and reuses it for later prints
          // of that number.
          commandCreator.registerDSStoredBitmap(imageNumber, commandCreator.createRasterImagePrint(rasterImage, alignmentInDots));
        }
      }

    }; // bitmap storage strategy

    // ===== 

    // cartridge methods - given hardware has no cartridge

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

    // ------------------------

    private boolean qualityModeEnabled = false;

    @Override
    public boolean getQualityModeEnabled() {
      // The flag is only stored and returned; no command is sent to the printer for it.
      return qualityModeEnabled;
    }

    @Override
    public void setQualityModeEnabled(boolean value) {
      this.qualityModeEnabled = value;
    }

    @Override
    public int[] getSupportedCharsPerLineList() {
      // Returns the shared constant array, not a copy.
      return CHARS_PER_LINE_LIST;
    }

    @Override
    public int getCurrentLineChars() {
      return currentCharsPerLine;
    }

    @Override
    public void setCurrentLineChars(int lineChars) {
      // performance optimization - avoid duplicate command send requests
      if ((lineChars != currentCharsPerLine) || currentCharPerLineNeedsReset) {
        this.currentCharsPerLine = lineChars;
        // select the font matching the chars per line
        switch (lineChars) {
        case COMPRESSED_CHARS_PER_LINE:
          commandCreator.useCompressedFont();
          break;

        case STANDARD_CHARS_PER_LINE:
        default:
          commandCreator.useStandardFont();
        }
        try {
          // The font choice above only takes effect on the printer through this print mode
          // sequence.
          execute(commandCreator.createPrintModeEscSeq());
          // The flag is cleared only after a successful send, so a failed send is repeated by the
          // next call, even with the same value.
          currentCharPerLineNeedsReset = false;
        } catch (JposException e) {
          log.error("sending print mode set command (ESC !) failed", e);
        }
      }
    }

    @Override
    public int getCurrentLineHeight() {
      // Always 24 dots, because the hardware height cannot be changed.
      return STANDARD_CHAR_HEIGHT_IN_DOTS;
    }

    @Override
    public void setLineHeight(int height) {
      // line height cannot be changed
    }

    @Override
    public void setDefaultLineHeight() {
      // line height related not supported by hardware
    }

    @Override
    public int getCurrentLineSpacing() {
      return currentLineSpacingInDot;
    }

    @Override
    public void setLineSpacing(int spacing) {
      // The requested spacing is stored without clamping, and getLinesToPaperCut uses it.
      currentLineSpacingInDot = spacing;

      // the value sent to the printer is twice the spacing
      spacing *= 2;

      // overflow check
      if (spacing > 255) {
        // Doubled values above one byte are capped. For example, a spacing of 200 doubles to 400
        // and is sent as 255, while 200 is still stored.
        spacing = 255;
      }
      try {
        // The spacing is sent as a single character after ESC '3'.
        execute(commandCreator().createUnencodedAsIs("\u001b3" + (char) spacing));
        // Lines-to-paper-cut is only recomputed after a successful send; a failed send leaves the
        // creator's old value.
        commandCreator.setLinesToPaperCut(getLinesToPaperCut()); // re-calculation for the new line spacing
      } catch (JposException e) {
        log.error("sending line spacing set command (ESC 3) failed", e);
      }
    } // setLineSpacing

    @Override
    public void setDefaultLineSpacing() {
      // Sent like any other spacing, so the printer and the creator's lines-to-cut follow.
      setLineSpacing(DEFAULT_LINE_SPACING_IN_DOTS);
    }

    @Override
    public int getCurrentLineWidth() {
      // Width follows the stored chars per line. For example, 41 gives 574 dots and every other
      // value gives 550.
      switch (currentCharsPerLine) {
      case COMPRESSED_CHARS_PER_LINE:
        return (COMPRESSED_CHARS_PER_LINE * COMPRESSED_CHAR_WIDTH_IN_DOTS);
      case STANDARD_CHARS_PER_LINE:
      default:
        return (STANDARD_CHARS_PER_LINE * STANDARD_CHAR_WIDTH_IN_DOTS);
      }
    }

    // =====

    @Override
    public int getHorizontalDpiResolution() {
      return HORIZONTAL_DPI_RESOLUTION;
    }

    @Override
    public int getVerticalDpiResolution() {
      return VERTICAL_DPI_RESOLUTION;
    }

    // ===== unsupported mark feed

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

    //=======

    @Override
    public int cartridgeState() {
      // No cartridge hardware, so the state is unknown, the cartridge is the primary color and the
      // setter ignores its argument.
      return POSPrinterConst.PTR_CART_UNKNOWN;
    }

    @Override
    public int currentCartridge() {
      return POSPrinterConst.PTR_COLOR_PRIMARY;
    }

    @Override
    public void setCurrentCartridge(int cartridge) {
    }

  }; // Receipt

  @Override
  public IPOSPrinterStation.Receipt receiptStation() {
    return receiptStation;
  }

  @Override
  public IPOSPrinterStation.Slip slipStation() {
    // Slip and journal are stubs; the printer has only the receipt station.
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

  @Override
  public int[] supportedCharacterSets() {
    // Returns the shared constant array, not a copy.
    return SUPPORTED_CODE_PAGES;
  }

  @Override
  public int initialCharacterSet() {
    // Also used as the starting code page and for encoding the health test text.
    return 437; // code page 437 (US)
  }

  @Override
  public void applyCharSetMappingFor(int characterSet) {
    // Stored before sending, so a power-online resend uses this set even if this send fails.
    this.currentCharacterSet = characterSet;
    try {
      execute(commandCreator.createCodeTableSelection(characterSet));
    } catch (JposException e) {
      // just log
      log.error("setting character code table (ESC t) failed due to communication error", e);
    }
  }

  @Override
  public boolean isCoverOpen() {
    // Cover state is read live from the proxy's printer status.
    return device.printerStatus().coverOpened();
  }

  /**
   * abort indication - checked after each print command and before synchronization.
   */
  private volatile boolean abortProcessing = false;

  @Override
  public void processPrintJob(List<PrintJob.IPrintCommand> printCommands, boolean synchronizationEnabled) throws JposException {
    // Fails before anything is sent if the device is disconnected or shows a blocking status.
    throwJposExceptionIfPrintingImpossible();
    try {
      // Cleared at the start of each job, so an abort requested between jobs does not affect the
      // next one.
      abortProcessing = false;
      for (PrintJob.IPrintCommand printCommand : printCommands) {
        device.execute(printCommand);
        // Checked after each command, so an abort from another thread lets the current command
        // finish and stops before the next.
        if (abortProcessing) {
          break;
        }
      }
      // An aborted job skips synchronization and returns normally without an exception.
      if (synchronizationEnabled && !abortProcessing) {
        device.performSynchronization();
      }
    } catch (JposException je) {
      // After a send failure the state is checked again, so a specific cause such as cover open
      // replaces the generic exception; the original is only rethrown if none is found.
      throwJposExceptionIfPrintingImpossible();
      /* rethrow je */
      throw je;
    }
  }

  private void throwJposExceptionIfPrintingImpossible() throws JposException {
    // Checks run in a fixed order and the first match wins. For example, with the cover open and
    // the paper empty, only the cover-open error is reported.
    if (device.isDisconnected()) {
      throw new JposException(JposConst.JPOS_E_NOHARDWARE, "device is switched off or disconnected");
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
    if (device.printerStatus().recoverableError()) {
      throw new JposException(JposConst.JPOS_E_FAILURE, "recoverable error");
    }
    if (device.printerStatus().unrecoverableError()) {
      throw new JposException(JposConst.JPOS_E_FAILURE, WNPOSPrinter.WN_ERR_HARDWARE_ERROR, "unrecoverable error");
    }
    if (device.printerStatus().offline()) {
      throw new JposException(JposConst.JPOS_E_OFFLINE, "device is OFFLINE");
    }
  }

  /**
   * sets the abort indication and resets the device.
   */
  @Override
  public void clearOutput() throws JposException {
    // Set before the reset, so a job loop running in another thread stops after its current
    // command and skips synchronization; the volatile field makes the change visible to that
    // thread.
    abortProcessing = true;
    device.reset();
  }

  @Override
  public void abortProcessing() {
    // Only sets the abort flag; unlike clearOutput, it does not reset the device.
    abortProcessing = true;
  }

  @Override
  public boolean isFatalError() {
    // Only cutter, mechanical and unrecoverable errors count as fatal; recoverable errors, offline
    // state, cover and paper conditions do not.
    return device.printerStatus().autoCutterError() || device.printerStatus().mechanicalError() || device.printerStatus().unrecoverableError();
  }

  @Override
  public String getFontTypefaceList() {
    // No typefaces are listed.
    return "";
  }

}
