package com.wn.retail.jpos113.posprinter.th180;

import static jpos.JposConst.JPOS_E_FAILURE;
import static jpos.JposConst.JPOS_E_ILLEGAL;

import com.wn.log.WNLogger;
import com.wn.log.WNLoggerFactory;
import com.wn.retail.jpos113.OSServiceConfiguration;
import com.wn.retail.jpos113.images.RasterImage;
import com.wn.retail.jpos113.posprinter.ByteSequence;
import com.wn.retail.jpos113.posprinter.ByteSequenceBuilder;
import com.wn.retail.jpos113.posprinter.IUPOSEscSeqReplacerAndOEMCodeEncoder;
import com.wn.retail.jpos113.posprinter.PrintJob.IPrintCommand;
import com.wn.retail.jpos113.posprinter.PrinterSeqCreatorESCPOS;
import com.wn.retail.jpos113.posprinter.WNPOSPrinter;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jpos.JposException;
import jpos.POSPrinterConst;

final class TH180PrinterSequenceCreator implements IUPOSEscSeqReplacerAndOEMCodeEncoder.IPrinterSeqCreator {

  private final PrinterSeqCreatorESCPOS escPosPrinterSequenceCreator = new PrinterSeqCreatorESCPOS();

  private final WNLogger log;

  private int linesToPaperCut = 0;

  enum DensityMode {
    Normal,
    DoubleCharacterWidth,
    DoubleCharacterHeight,
    QuadrupleSize;

    static char asCharCode(final DensityMode mode) {
      switch (mode) {
        case DoubleCharacterWidth:
          return '1';
        case DoubleCharacterHeight:
          return '2';
        case QuadrupleSize:
          return '3';
        default:
          return '0';
      }
    }
  }

  public TH180PrinterSequenceCreator(final String loggerBaseName) {
	  log = WNLoggerFactory.getLogger(loggerBaseName, TH180PrinterSequenceCreator.class.getName());
  }
  
  TH180PrinterSequenceCreator() {
    log = WNLoggerFactory.getLogger(TH180PrinterSequenceCreator.class.getName());
  }

  @Override
  public List<IPrintCommand> encode(final int characterSet, final String textToEncode) {
    return escPosPrinterSequenceCreator.encode(characterSet, textToEncode);
  }

  @Override
  public void testEncoding(final int characterSet) throws UnsupportedEncodingException {
    escPosPrinterSequenceCreator.testEncoding(characterSet);
  }

  @Override
  public boolean encodingFailed(final int characterSet, final String text) {
    try {
      testEncoding(characterSet);
      return false;
    } catch (final UnsupportedEncodingException e) {
      return true;
    }
  }

  @Override
  public void reset() {
    escPosPrinterSequenceCreator.reset();
  }

  private static final ByteSequence fullCut = ByteSequence.createByteSequence("\u001dV\u0000");

  private static final ByteSequence partialCut = ByteSequence.createByteSequence("\u001dV\u0001");
  private static final int MAX_FEED_DOTS = 0xFFFF;

  private IPrintCommand cutCommand(final int percentage) {
    if (percentage == 0) {
      return ByteSequence.EMPTY_BYTE_SEQUNCE;
    } else if (percentage < 100) {
      return partialCut;
    } else {
      return fullCut;
    }
  }

  @Override
  public List<IPrintCommand> createPaperCut(final int percentage) {
    final ArrayList<IPrintCommand> result = new ArrayList<IPrintCommand>();
    result.add(cutCommand(percentage));
    return result;
  }

  @Override
  public void validatePaperCut(final int percentage) throws JposException {
    if (percentage == 0 || percentage >= 90 && percentage <= 100) {
      // ok
    } else if (percentage > 0 && percentage < 90) {
      throw new JposException(JPOS_E_ILLEGAL, "only full or partial cut on one point supported");
    } else {
      throw new JposException(JPOS_E_FAILURE, "percentage has to be <=100 and >0");
    }
  }

  @Override
  public List<IPrintCommand> createFeedAndPaperCut(final int percentage) {
    final ArrayList<IPrintCommand> result = new ArrayList<IPrintCommand>();
    result.addAll(createFeedLines(linesToPaperCut));
    result.add(cutCommand(percentage));
    return result;
  }

  void setLinesToPaperCut(final int linesToPaperCut) {
    this.linesToPaperCut = linesToPaperCut;
  }

  @Override
  public void validateFeedAndPaperCut(final int percentage) throws JposException {
    validatePaperCut(percentage);
  }

  @Override
  public List<IPrintCommand> createFeedPaperCutAndStamp(final int percentage) {
    return escPosPrinterSequenceCreator.createFeedPaperCutAndStamp(percentage);
  }

  @Override
  public void validateFeedPaperCutAndStamp(final int percentage) throws JposException {
    throw new JposException(JPOS_E_FAILURE, "Not supported");
  }

  @Override
  public List<IPrintCommand> createFireStamp() {
    return escPosPrinterSequenceCreator.createFireStamp();
  }

  @Override
  public void validateFireStamp() throws JposException {
    throw new JposException(JPOS_E_FAILURE, "Not supported");
  }

  @Override
  public List<IPrintCommand> createPrintBitmap(final int bitmapNumber) {
    if (bitmapNumber < 0) {
      log.warn(
          "negative bitmap numbers are not supported - request is ignored returning an empty command list");
      return escPosPrinterSequenceCreator.createEmptySequence();
    }
    if (bitmapNumber > 0xFF) {
      log.warn(
          "bitmap numbers greater 255 are not supported - request is ignored returning an empty command list");
      return escPosPrinterSequenceCreator.createEmptySequence();
    }
    if (dsStoredBitmap.containsKey(bitmapNumber)) {
      // check first for DS stored bitmaps registered with this number
      return dsStoredBitmap.get(bitmapNumber);
    }
    if (nvramStoredBitmap.containsKey(bitmapNumber)) {
      // then check for NVRAM stored bitmaps
      return nvramStoredBitmap.get(bitmapNumber);
    }
    // otherwise assume a bitmap prestored in the printer's NVRAM and print it centered
    log.warn(
        "bitmap number %d is not registered as DS stored bitmap nor as NVRAM stored bitmap; prestored NVRAM bitmap is assumed",
        bitmapNumber);
    return createNVRAMStoredImagePrint(bitmapNumber, POSPrinterConst.PTR_BM_CENTER);
  }

  @Override
  public void validatePrintBitmap(final int bitmapNumber) throws JposException {
    if (bitmapNumber < 0 || bitmapNumber > 0xFF) {
      throw new JposException(JPOS_E_ILLEGAL, "bitmap number must be between 0 and 255");
    }
  }

  @Override
  public List<IPrintCommand> createPrintTopLogo() {
    return escPosPrinterSequenceCreator.createPrintTopLogo();
  }

  @Override
  public void validatePrintTopLogo() throws JposException {
    throw new JposException(JPOS_E_FAILURE, "Not supported");
  }

  @Override
  public List<IPrintCommand> createPrintBottomLogo() {
    return escPosPrinterSequenceCreator.createPrintBottomLogo();
  }

  @Override
  public void validatePrintBottomLogo() throws JposException {
    throw new JposException(JPOS_E_FAILURE, "Not supported");
  }

  @Override
  public List<IPrintCommand> createFeedLines(final int numberOfLines) {
    if (numberOfLines == 0) {
      return ByteSequence.createByteSequence("").asPrintCommandList();
    }
    return escPosPrinterSequenceCreator.createFeedLines(numberOfLines);
  }

  @Override
  public void validateFeedLines(final int numberOfLines) throws JposException {
    escPosPrinterSequenceCreator.validateFeedLines(numberOfLines);
  }

  @Override
  public List<IPrintCommand> createFeedDots(int numberOfDots) {
    final ByteSequenceBuilder seq = new ByteSequenceBuilder();
    /* ESC J - 1B 4A */
    seq.add((byte) 0x1B).add('J');
    if (numberOfDots > MAX_FEED_DOTS) {
      // constrain request to the TH180s maximum value
      numberOfDots = MAX_FEED_DOTS;
    }
    if (numberOfDots < 0) {
      numberOfDots = 0;
    }
    if (numberOfDots > 0xFF) {
      // execute the maximum amount of feeds
      final List<IPrintCommand> result = new ArrayList<IPrintCommand>();
      final ByteSequenceBuilder maxFeedCmd = seq.clone();
      // each full block of 255 dots is fed by one command with the maximum value 255,
      // the remainder modulo 255 by a final command
      maxFeedCmd.add(0xFF);
      for (int i = 0; i < numberOfDots / 0xFF; i++) {
        result.add(maxFeedCmd.toByteSequence().clone());
      }
      seq.add(numberOfDots % 0xFF);
      result.add(seq.toByteSequence());
      return result;
    } else {
      seq.add(numberOfDots);
    }
    return seq.toByteSequence().asPrintCommandList();
  }

  @Override
  public void validateFeedDots(final int numberOfDots) throws JposException {
    if (numberOfDots < 0 || numberOfDots > MAX_FEED_DOTS) {
      throw new JposException(JPOS_E_ILLEGAL,
          "number of doits to be fed must be betwenn 0 and 65535");
    }
  }

  @Override
  public List<IPrintCommand> createFeedReverse(final int numberOfLines) {
    return escPosPrinterSequenceCreator.createFeedReverse(numberOfLines);
  }

  @Override
  public void validateFeedReverse(final int numberOfLines) throws JposException {
    throw new JposException(JPOS_E_FAILURE, "Not supported");
  }

  @Override
  public List<IPrintCommand> createFontTypeSelection(final int type) {
    // delegate to the ESC POS command since TH180 printes with ESC POS command set
    return escPosPrinterSequenceCreator.createFontTypeSelection(type);
  }

  @Override
  public void validateFontTypeSelection(final int type) throws JposException {
    if (type != 0) {
      throw new JposException(JPOS_E_ILLEGAL,
          "font type selection is not supported as TH180 has only one font type");
    }
  }

  @Override
  public List<IPrintCommand> createBoldModeSelection(final boolean turnOff) {
    return escPosPrinterSequenceCreator.createBoldModeSelection(turnOff);
  }

  @Override
  public void validateBoldModeSelection(final boolean turnOff) throws JposException {
    escPosPrinterSequenceCreator.validateBoldModeSelection(turnOff);
  }

  @Override
  public List<IPrintCommand> createUnderlineModeSelection(final boolean turnOff,
      final int thickness) {
    return escPosPrinterSequenceCreator.createUnderlineModeSelection(turnOff, thickness);
  }

  @Override
  public void validateUnderlineModeSelection(final boolean turnOff, final int thickness)
      throws JposException {
    escPosPrinterSequenceCreator.validateUnderlineModeSelection(turnOff, thickness);
  }

  /**
   * Italic mode is not supported by the TH180, therefore an empty sequence is returned.
   */
  @Override
  public List<IPrintCommand> createItalicModeSelection(final boolean turnOff) {
    return escPosPrinterSequenceCreator.createEmptySequence();
  }

  @Override
  public void validateItalicModeSelection(final boolean turnOff) throws JposException {
    throw new JposException(JPOS_E_FAILURE, "Not supported");
  }

  @Override
  public List<IPrintCommand> createAlternateColorModeSelection(final int color) {
    return escPosPrinterSequenceCreator.createAlternateColorModeSelection(color);
  }

  @Override
  public void validateAlternateColorModeSelection(final int color) throws JposException {
    throw new JposException(JPOS_E_FAILURE, "Not supported");
  }

  @Override
  public List<IPrintCommand> createReverseVideoModeSelection(final boolean turnOff) {
    return escPosPrinterSequenceCreator.createReverseVideoModeSelection(turnOff);
  }

  @Override
  public void validateReverseVideoModeSelection(final boolean turnOff) throws JposException {
    throw new JposException(JPOS_E_FAILURE, "Not supported");
  }

  @Override
  public List<IPrintCommand> createShadingModeSelection(final int percentage) {
    return escPosPrinterSequenceCreator.createShadingModeSelection(percentage);
  }

  @Override
  public void validateShadingModeSelection(final int percentage) throws JposException {
    throw new JposException(JPOS_E_FAILURE, "Not supported");
  }

  @Override
  public List<IPrintCommand> createSingleHighAndWideModeSelection() {
    return escPosPrinterSequenceCreator.createSingleHighAndWideModeSelection();
  }

  @Override
  public void validateSingleHighAndWideModeSelection() throws JposException {
    escPosPrinterSequenceCreator.validateSingleHighAndWideModeSelection();
  }

  @Override
  public List<IPrintCommand> createDoubleWideModeSelection() {
    return escPosPrinterSequenceCreator.createDoubleWideModeSelection();
  }

  @Override
  public void validateDoubleWideModeSelection() throws JposException {
    escPosPrinterSequenceCreator.validateDoubleWideModeSelection();
  }

  @Override
  public List<IPrintCommand> createDoubleHighModeSelection() {
    return escPosPrinterSequenceCreator.createDoubleHighModeSelection();
  }

  @Override
  public void validateDoubleHighModeSelection() throws JposException {
    escPosPrinterSequenceCreator.validateDoubleHighModeSelection();
  }

  @Override
  public List<IPrintCommand> createDoubleHighAndWideModeSelection() {
    return escPosPrinterSequenceCreator.createDoubleHighAndWideModeSelection();
  }

  @Override
  public void validateDoubleHighAndWideModeSelection() throws JposException {
    escPosPrinterSequenceCreator.validateDoubleHighAndWideModeSelection();
  }

  @Override
  public List<IPrintCommand> createScaleHorizontallyModeSelection(final int scaleFactor) {
    int correctedScaleFactor = scaleFactor;
    if (correctedScaleFactor < 1) {
      correctedScaleFactor = 1;
    }
    if (correctedScaleFactor > 8) {
      correctedScaleFactor = 8;
    }
    // GS ! n: the upper nibble of n selects the character width (scale factor - 1)

    final ByteSequenceBuilder seq = new ByteSequenceBuilder();
    seq.add((byte) 0x1D)
            .add('!')
            .add(correctedScaleFactor - 1<<4);
    return seq.toByteSequence().asPrintCommandList();
  }

  @Override
  public void validateScaleHorizontallyModeSelection(final int scaleFactor) throws JposException {
    if (scaleFactor < 1 || scaleFactor > 8) {
      throw new JposException(JPOS_E_ILLEGAL, "Scalefactor has to be > 1 and < 8");
    }
  }

  @Override
  public List<IPrintCommand> createScaleVerticallyModeSelection(final int scaleFactor) {
    int correctedScaleFactor = scaleFactor;
    if (correctedScaleFactor < 1) {
      correctedScaleFactor = 1;
    }
    if (correctedScaleFactor > 8) {
      correctedScaleFactor = 8;
    }
    // GS ! n: the lower nibble of n selects the character height (scale factor - 1)

    final ByteSequenceBuilder seq = new ByteSequenceBuilder();
    seq.add((byte) 0x1D)
            .add('!')
            .add(correctedScaleFactor - 1);
    return seq.toByteSequence().asPrintCommandList();
  }

  @Override
  public void validateScaleVerticallyModeSelection(final int scaleFactor) throws JposException {
    if (scaleFactor < 1 || scaleFactor > 8) {
      throw new JposException(JPOS_E_ILLEGAL, "Scalefactor has to be > 1 and < 8");
    }
  }

  @Override
  public List<IPrintCommand> createColorModeSelection(final int red, final int green,
      final int blue) {
    return escPosPrinterSequenceCreator.createColorModeSelection(red, green, blue);
  }

  @Override
  public void validateColorModeSelection(final int red, final int green, final int blue)
      throws JposException {
    throw new JposException(JPOS_E_FAILURE, "Not supported");
  }

  @Override
  public List<IPrintCommand> createSubscriptModeSelection(final boolean turnOff) {
    return escPosPrinterSequenceCreator.createSubscriptModeSelection(turnOff);
  }

  @Override
  public void validateSubscriptModeSelection(final boolean turnOff) throws JposException {
    throw new JposException(JPOS_E_FAILURE, "Not supported");
  }

  @Override
  public List<IPrintCommand> createSuperScriptModeSelection(final boolean turnOff) {
    return escPosPrinterSequenceCreator.createSuperScriptModeSelection(turnOff);
  }

  @Override
  public void validateSuperScriptModeSelection(final boolean turnOff) throws JposException {
    throw new JposException(JPOS_E_FAILURE, "Not supported");
  }

  @Override
  public List<IPrintCommand> createCenterModeSelection() {
    return escPosPrinterSequenceCreator.createCenterModeSelection();
  }

  @Override
  public void validateCenterModeSelection() throws JposException {
    escPosPrinterSequenceCreator.validateCenterModeSelection();
  }

  @Override
  public List<IPrintCommand> createRightJustifyModeSelection() {
    return escPosPrinterSequenceCreator.createRightJustifyModeSelection();
  }

  @Override
  public void validateRightJustifyModeSelection() throws JposException {
    escPosPrinterSequenceCreator.validateRightJustifyModeSelection();
  }

  @Override
  public List<IPrintCommand> createLeftJustifyModeSelection() {
    return escPosPrinterSequenceCreator.createLeftJustifyModeSelection();
  }

  @Override
  public void validateLeftJustifyModeSelection() throws JposException {
    escPosPrinterSequenceCreator.validateLeftJustifyModeSelection();
  }

  @Override
  public List<IPrintCommand> createStrikeThroughModeSelection(final boolean turnOff,
      final int thickness) {
    return escPosPrinterSequenceCreator.createStrikeThroughModeSelection(turnOff, thickness);
  }

  @Override
  public void validateStrikeThroughModeSelection(final boolean turnOff, final int thickness)
      throws JposException {
    throw new JposException(JPOS_E_FAILURE, "Not supported");
  }

  @Override
  public List<IPrintCommand> createNormalModeSelection() {
    /*
     * Normal mode selection executes a reset.
     */
    reset();
    return ByteSequence.createByteSequence("\u001b@").asPrintCommandList();
  }

  @Override
  public void validateNormalModeSelection() throws JposException {
    escPosPrinterSequenceCreator.validateNormalModeSelection();
  }

  @Override
  public List<IPrintCommand> createPrintInlineBarcode(final int symbology, final int height,
      final int width, final int alignment, final int textPosition, final String code) {
    final ByteSequenceBuilder adjustmentSeq = new ByteSequenceBuilder();
    /* GS h: barcode height */
    adjustmentSeq.add((byte) 0x1D).add('h').add(height);
    /* GS w: barcode module width */
    adjustmentSeq.add((byte) 0x1D).add('w').add(width);
    /* GS H: position of the HRI text */
    adjustmentSeq.add((byte) 0x1D).add('H').add(mapTextPosition(textPosition));

    final ByteSequenceBuilder barcodeSeq = new ByteSequenceBuilder();
    // ESC POS barcode prefix GS k 1D 6B
    barcodeSeq.add((byte) 0x1D).add('k').add(mapSymbology(symbology)).
        // amount of letters
        add(code.length()).
        // barcode code itself
        add(code);

    final ArrayList<IPrintCommand> result = new ArrayList<IPrintCommand>();
    result.addAll(createFlushingPrintBuffer());
    // attach alignment command sequence
    result.addAll(createAlignment(alignment));
    result.add(adjustmentSeq.toByteSequence());
    result.add(barcodeSeq.toByteSequence());
    result.addAll(resetAlignment(alignment));
    return result;

  }

  private List<IPrintCommand> createFlushingPrintBuffer () {
    final String ESC_d_0 = "\u001bd\u0000";
    return ByteSequence.createByteSequence(ESC_d_0).asPrintCommandList();
  }

  byte mapTextPosition(int textPosition) {
    switch (textPosition) {
      case POSPrinterConst.PTR_BC_TEXT_ABOVE: // text above
        return 0x31;
      case POSPrinterConst.PTR_BC_TEXT_BELOW: // text below
        return 0x32;
    }
    return 0x30;
  }

  byte mapSymbology(int symbology) {
    switch (symbology) {
      case POSPrinterConst.PTR_BCS_UPCA: return 0x41; // UPC-A
      case POSPrinterConst.PTR_BCS_UPCE: return 0x42; // UPC-E
      case POSPrinterConst.PTR_BCS_EAN8: return 0x44; // EAN-8 / JAN-8
      case POSPrinterConst.PTR_BCS_EAN13: return 0x43; // EAN-13 / JAN-13
      case POSPrinterConst.PTR_BCS_ITF: return 0x46; // ITF
      case POSPrinterConst.PTR_BCS_Codabar: return 0x47; // Codabar
      case POSPrinterConst.PTR_BCS_Code39: return 0x45; // Code 39
      case POSPrinterConst.PTR_BCS_Code93: return 0x48; // Code 93
      case POSPrinterConst.PTR_BCS_Code128: return 0x49; // Code 128
    }
    return -1;
  }

  @Override
  public void validatePrintInlineBarcode(final int symbology, final int height, final int width,
      final int alignment, final int textPosition, final String code) throws JposException {
    validateBarcodeHeight(height);
    validateBarcodeWidth(width);
    validateTextPosition(textPosition);
    validateBarcode(symbology, code);
  }

  private void validateBarcodeHeight(final int height) throws JposException {
    if (height < 1 || height > 255) {
      throw new JposException(JPOS_E_ILLEGAL, "Height has to be between 1 and 255");
    }
  }

  private void validateBarcodeWidth(final int width) throws JposException {
    if (width < 1 || width > 6) {
      throw new JposException(JPOS_E_ILLEGAL, "Width has to be between 1 and 6");
    }
  }

  private void validateTextPosition(final int textPosition) throws JposException {
  }

  private void validateBarcode(final int symbology, final String code)
      throws JposException {
    final int dataBytes = code.length();
    if (!supportedSymbology(symbology)) {
      throw new JposException(JPOS_E_ILLEGAL,
          "Symbology is not supported: " + WNPOSPrinter.symbologyName(symbology));
    } else {
      switch (symbology) {
        case POSPrinterConst.PTR_BCS_UPCA:
          if (dataBytes < 11 || dataBytes > 12) {
            throw new JposException(JPOS_E_ILLEGAL,
                WNPOSPrinter.symbologyName(symbology) + ": the barcode must be between 11 and 12 bytes long");
          }
          break;
        case POSPrinterConst.PTR_BCS_UPCE:
          // TH180 uses 11 to 12 bytes for this barcode type
          if (dataBytes < 11 || dataBytes > 12) {
            throw new JposException(JPOS_E_ILLEGAL,
                WNPOSPrinter.symbologyName(symbology) + ": the barcode must be between 11 and 12 bytes long");
          }
          break;
        case POSPrinterConst.PTR_BCS_EAN8:
          if (dataBytes < 7 || dataBytes > 8) {
            throw new JposException(JPOS_E_ILLEGAL,
                WNPOSPrinter.symbologyName(symbology) + ": the barcode must be between 7 and 8 bytes long");
          }
          break;
        case POSPrinterConst.PTR_BCS_EAN13:
          // TH180 uses 12 to 13 bytes for this barcode type
          if (dataBytes < 12 || dataBytes > 13) {
            throw new JposException(JPOS_E_ILLEGAL,
                WNPOSPrinter.symbologyName(symbology) + ": the barcode must be between 12 and 13 bytes long");
          }
          break;
        case POSPrinterConst.PTR_BCS_ITF:
          if (dataBytes < 1 || dataBytes > 255) {
            throw new JposException(JPOS_E_ILLEGAL,
                WNPOSPrinter.symbologyName(symbology)
                    + ": barcode must be between 1 and 255 bytes long and the amount of bytes must be even");
          }
          break;
        case POSPrinterConst.PTR_BCS_Codabar:
          if (dataBytes < 1) {
            throw new JposException(JPOS_E_ILLEGAL,
                WNPOSPrinter.symbologyName(symbology) + ": the barcode must larger then 0 byte");
          }
          break;
        case POSPrinterConst.PTR_BCS_Code39:
          if (dataBytes < 1 || dataBytes > 255) {
            throw new JposException(JPOS_E_ILLEGAL,
                WNPOSPrinter.symbologyName(symbology) + ": the barcode must be between 1 and 255 bytes long");
          }
          break;
        case POSPrinterConst.PTR_BCS_Code93:
          if (dataBytes < 1 || dataBytes > 255) {
            throw new JposException(JPOS_E_ILLEGAL,
                WNPOSPrinter.symbologyName(symbology) + ": the barcode must be between 1 and 255 bytes long");
          }
          break;
        case POSPrinterConst.PTR_BCS_Code128:
          if (dataBytes < 2 || dataBytes > 255) {
            throw new JposException(JPOS_E_ILLEGAL,
                WNPOSPrinter.symbologyName(symbology) + ": the barcode must be between 2 and 255 bytes long");
          }
          break;
        default:
          throw new JposException(JPOS_E_ILLEGAL,
              "Symbology is not supported: " + WNPOSPrinter.symbologyName(symbology));
      }
    }
  }

  private boolean supportedSymbology(final int symbology) {
    switch (symbology) {
      case POSPrinterConst.PTR_BCS_UPCA:
      case POSPrinterConst.PTR_BCS_UPCE:
      case POSPrinterConst.PTR_BCS_EAN8:
      case POSPrinterConst.PTR_BCS_EAN13:
      case POSPrinterConst.PTR_BCS_ITF:
      case POSPrinterConst.PTR_BCS_Codabar:
      case POSPrinterConst.PTR_BCS_Code39:
      case POSPrinterConst.PTR_BCS_Code93:
      case POSPrinterConst.PTR_BCS_Code128:
        return true;
      default:
        return false;
    }
  }

  @Override
  public List<IPrintCommand> createPrintInlineRuledLine(final String positionList,
      final int direction, final int width, final int style, final int color) {
    return escPosPrinterSequenceCreator.createPrintInlineRuledLine(positionList, direction, width,
        style, color);
  }

  @Override
  public void validatePrintInlineRuledLine(final String positionList, final int direction,
      final int width, final int style, final int color) throws JposException {
    throw new JposException(JPOS_E_FAILURE, "Not supported");
  }

  @Override
  public void defineTopLogo(final String data) throws JposException {
    throw new JposException(JPOS_E_FAILURE, "Not supported");
  }

  @Override
  public void defineBottomLogo(final String data) throws JposException {
    throw new JposException(JPOS_E_FAILURE, "Not supported");
  }

  @Override
  public List<IPrintCommand> createMarkFeed(final int position) {
    return escPosPrinterSequenceCreator.createMarkFeed(position);
  }

  @Override
  public List<IPrintCommand> createCarriageReturn() {
    return ByteSequence.createByteSequence((byte) '\n').asPrintCommandList();
  }

  @Override
  public boolean isCRSupported() {
    return false;
  }

  @Override
  public List<IPrintCommand> createEmbeddedData(CharSequence embeddedSequence) {
    return escPosPrinterSequenceCreator.createEmbeddedData(embeddedSequence);
  }

  @Override
  public List<IPrintCommand> createEmptySequence() {
    return escPosPrinterSequenceCreator.createEmptySequence();
  }

  @Override
  public int defaultUnderlineThickness() {
    return 1;
  }

  @Override
  public int defaultShading() {
    return 0;
  }

  @Override
  public int defaultStrikeThroughThickness() {
    return 0;
  }

  @Override
  public int defaultColor() {
    return 0;
  }

  @Override
  public List<IPrintCommand> createUnencodedAsIs(CharSequence rawData) {
    return escPosPrinterSequenceCreator.createUnencodedAsIs(rawData);
  }

  public void useCompressedFont() {
    escPosPrinterSequenceCreator.useCompressedFont();
  }

  public void useStandardFont() {
    escPosPrinterSequenceCreator.useStandardFont();
  }

  private List<IPrintCommand> createAlignment(int alignment) {
    if (alignment >= 0) {
      return createLeftMargin(alignment).asPrintCommandList();
    } else {
      return createJustification(alignment);
    }

  }

  private List<IPrintCommand> createJustification(int alignment) {
    switch (alignment) {
      case POSPrinterConst.PTR_BM_RIGHT:
        return createRightJustifyModeSelection();
      case POSPrinterConst.PTR_BM_LEFT:
        return createLeftJustifyModeSelection();
      case POSPrinterConst.PTR_BM_CENTER:
      default:
        return createCenterModeSelection();
    }
  }

  /**
   * The ESC POS left margin command sequence is created based on the value passed as parameter
   *
   * @param alignmentInDots number of dots used for the left margin.
   * @return ESC POS left margin command sequence
   */
  private static ByteSequence createLeftMargin(int alignmentInDots) {
    ByteSequenceBuilder seq = new ByteSequenceBuilder();
    int highByte = alignmentInDots / 256;
    int lowByte = alignmentInDots % 256;
    seq.add((byte) 0x1D).add('L').add(lowByte).add(highByte);
    return seq.toByteSequence();
  }

  /**
   * Creates the print command (ESC t) to select the TH180 character table for a given code page.
   * Code pages without a known character table select table 0.
   *
   * @param codePage the code page for which the character table command should be created
   * @return the print command to select TH180 character table for the code page passed as
   *         parameter.
   */
  List<IPrintCommand> createCodeTableSelection(final int codePage) {
    final byte codePageTable;
    switch (codePage) {
      case 850:
        codePageTable = 2;
        break;
      case 852:
        codePageTable = 18;
        break;
      case 857:
        codePageTable = 8;
        break;
      case 858:
        codePageTable = 19;
        break;
      case 860:
        codePageTable = 3;
        break;
      case 863:
        codePageTable = 4;
        break;
      case 864:
        codePageTable = 40;
        break;
      case 865:
        codePageTable = 5;
        break;
      case 866:
        codePageTable = 17;
        break;
      case 869:
        codePageTable = -6;
        break;
      case 1252:
        codePageTable = 16;
        break;
      default:
        codePageTable = 0;
        break;
    }

    final ByteSequenceBuilder seq = new ByteSequenceBuilder();
    seq.add((byte) 0x1b).add('t').add(codePageTable);
    return seq.toByteSequence().asPrintCommandList();
  }




  static final ByteSequence RESET_PRINTER_ESC_AT
      = ByteSequence.createByteSequence("\u001b@");
  static final ByteSequence ENABLE_ASB_GSa
      = ByteSequence.createByteSequence("\u001da\u00cf");

  List<IPrintCommand> createPrinterReset() {
    final List<IPrintCommand> result = new ArrayList<IPrintCommand>();
    result.add(RESET_PRINTER_ESC_AT);
    result.add(ENABLE_ASB_GSa);
    return result;
  }


  /* ** bit image / raster image commands */

  List<IPrintCommand> createStoreImageAtNVRAM(int imageNumber, RasterImage rasterImage) {
    final int imageWidthLowByte = rasterImage.width() % 0x100;
    final int imageWidthHighByte = rasterImage.width() / 0x100;
    final int imageHeightLowByte = rasterImage.height() % 0x100;
    final int imageHeightHighByte = rasterImage.height() / 0x100;
    ByteSequenceBuilder seq = new ByteSequenceBuilder();
    seq.add((byte) 0x1C).add('q').
        add(1). // number of images: fixed 1
        add(imageWidthLowByte).
        add(imageWidthHighByte).
        add(imageHeightLowByte).
        add(imageHeightHighByte);
    final byte[][] imageData = rasterImage.getData();
    for (int i = 0; i < imageData.length; i++) {
      for (int j = 0; j < imageData[i].length; j++) {
        seq.add(imageData[i][j]);
      }
    }
    return seq.toByteSequence().asPrintCommandList();
  }

  List<IPrintCommand> createNVRAMStoredImagePrint(final int imageNumber, final int alignment) {
    ByteSequenceBuilder seq = new ByteSequenceBuilder();
    seq.add((byte) 0x1C).add('p').add(imageNumber).add('0');
    final List<IPrintCommand> result = new ArrayList<>();
    // first the buffer has to be flushed e.g. because printing of logos is possible in line mode and
    // has to run always on an empty print buffer.
    result.addAll(createFlushingPrintBuffer());
    // attach alignment command sequence
    result.addAll(createAlignment(alignment));
    result.add(seq.toByteSequence());
    result.addAll(resetAlignment(alignment));
    return result;
  }

  private static ByteSequence createRasterImagePrint(final DensityMode mode, final int width,
      final int height, final byte[][] imageData) {
    final int dataHeight = imageData.length;
    if (dataHeight == 0) {
      return ByteSequence.EMPTY_BYTE_SEQUNCE;
    }
    final int dataWidth = imageData[0].length;

    final ByteSequenceBuilder seq = new ByteSequenceBuilder();
    // command header followed by density mode, data width and data height as low/high bytes
    seq.add((byte) 0x1D).add("v0").add(DensityMode.asCharCode(mode)).add(dataWidth % 256)
        .add(dataWidth / 256).add(dataHeight % 256).add(dataHeight / 256);
    // command body
    for (int line = 0; line < dataHeight; line++) {
      for (int column = 0; column < dataWidth; column++) {
        seq.add(imageData[line][column]);
      }
    }
    return seq.toByteSequence();
  }

  @Override
  public List<IPrintCommand> createRasterImagePrint(final RasterImage rasterImage,
      final int alignmentInDots) {
    final List<IPrintCommand> result = new ArrayList<>();
    // first the buffer has to be flushed e.g. because printing of logos is possible in line mode and
    // has to run always on an empty print buffer.
    result.addAll(createFlushingPrintBuffer());
    // then the alignment is set, either as left margin in dots or as justification
    result.addAll(createAlignment(alignmentInDots));
    result.add(createRasterImagePrint(DensityMode.Normal, rasterImage.width(), rasterImage.height(),
        rasterImage.getData()));
    result.addAll(resetAlignment(alignmentInDots));
    return result;
  }

  private List<IPrintCommand> resetAlignment(final int originalAlignment) {
    if (originalAlignment < 0) {
      // then justification had been used before and it has to be
      // restored now
      return createAlignment(POSPrinterConst.PTR_BM_LEFT);
    } else {
      return createAlignment(0);
    }

  }


  /*
   * A Map which manages:
   * - key: unsigned int value 0 to 255
   * - value: a List of IPrintCommand which defines a NVRAM stored bitmap
   */
  private final Map<Integer, List<IPrintCommand>> nvramStoredBitmap = new HashMap<>();

  /*
   * A Map which manages:
   * - key: unsigned int value 0 to 255
   * - value: a List of IPrintCommand which defines a DS stored bitmap
   */
  private final Map<Integer, List<IPrintCommand>> dsStoredBitmap = new HashMap<>();

  void registerNVRAMStoredBitmap(final int bitmapNumber,
      final List<IPrintCommand> bitmapPrintCommand) {
    if (dsStoredBitmap.containsKey(bitmapNumber)) {
      log.warn(
          "a bitmap with number %d is already i use as a Device Service memory defined bitmap; therefore this NVRAM stored bitmap will not be accessible trough this number",
          bitmapNumber);
    }
    nvramStoredBitmap.put(bitmapNumber, bitmapPrintCommand);
  }

  void registerDSStoredBitmap(final int bitmapNumber,
      final List<IPrintCommand> bitmapPrintCmds) {
    if (nvramStoredBitmap.containsKey(bitmapNumber)) {
      log.warn(
          "bitmap number %s is already in use for an printer's NVRAM stored bitmap; this will not be accessible anymore",
          bitmapNumber);
    }
    dsStoredBitmap.put(bitmapNumber, bitmapPrintCmds);
  }

  public List<IPrintCommand> createPrintModeEscSeq() {
    return escPosPrinterSequenceCreator.createPrintModeEscSeq();
  }

  @Override
  public void loadConfiguration(OSServiceConfiguration deviceConfiguration) throws JposException {

  }
}
