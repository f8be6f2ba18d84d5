package com.wn.retail.jpos113.posprinter.wnpp0x;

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

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;

/**
 * ESC/POS based implementation of printer sequences for the WNPP0x printers.
 * Commands not handled here are delegated to the generic ESC/POS sequence
 * creator.
 */
final class WNPP0xPrinterSequenceCreator implements IUPOSEscSeqReplacerAndOEMCodeEncoder.IPrinterSeqCreator {

	private final PrinterSeqCreatorESCPOS escPosPrinterSequenceCreator = new PrinterSeqCreatorESCPOS();
	private final WNLogger              log;

	private int linesToPaperCut = 0;

	/** PDF417 valid range of error correction scheme is 48 / 49 */
	private int pdf417ErrorCorrectionScheme = 0x31;
	/**
	 * PDF417 level of error correction depends on scheme 48: 48 - 56, 49: 1 - 40
	 */
	private int pdf417ErrorCorrectionLevel = 1;
	private int qrCodeECCLevel = 0;
	private int datamatrixEncodingScheme = 6;
	private int datamatrixRotation=0;
	private int aztecEncodingScheme = 0;
	private int aztecErrorCorrectionLevel = 1;

	
	/**
	 * Classification of barcode data by the characters it contains.
	 */
	private enum dataCodeType
	{
		BinaryData,
		ExtendedAsciiData,
		AsciiData,
		AlphaNumericalData,
		NumericalData
	}



	enum DensityMode {
	    Normal, DoubleCharacterWidth, DoubleCharacterHeight, QuadrupleSize;

	    static char asCharCode(DensityMode mode) {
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

	enum BitImageMode {
	    dot8SingelDensity, dot8DoubelDensity, dot24SingelDensity, dot24DoubelDensity;

	    static char asCharCode(BitImageMode mode) {
		switch (mode) {
		case dot8DoubelDensity:
		    return 1;
		case dot24SingelDensity:
		    return 0x32;
		case dot24DoubelDensity:
		    return 0x33;
		default:
		    return 0;
		}
	    }
	}

	/** Creator with a logger below the given logger base name. */
	public WNPP0xPrinterSequenceCreator(String loggerBaseName) {
	    this.log = WNLoggerFactory.getLogger(loggerBaseName, WNPP0xPrinterSequenceCreator.class.getName());
	}

	/** Creator with default logger. */
	WNPP0xPrinterSequenceCreator() {
	    this.log = WNLoggerFactory.getLogger(WNPP0xPrinterSequenceCreator.class.getName());
	}

	/**
	 * Load configuration parameters from OSServiceConfiguration.
	 */
	@Override
	public void loadConfiguration(OSServiceConfiguration deviceConfiguration) throws JposException {
		this.pdf417ErrorCorrectionScheme = deviceConfiguration.getOptionalValue("PDF417ErrorCorrectionScheme", 0x31);
		this.pdf417ErrorCorrectionLevel  = deviceConfiguration.getOptionalValue("PDF417ErrorCorrectionLevel", 1);
		if (pdf417ErrorCorrectionScheme == 0x30) 
		{
			if (pdf417ErrorCorrectionLevel < 0x30 || pdf417ErrorCorrectionLevel > 0x38)
			{
				throw new JposException( JposConst.JPOS_E_ILLEGAL, "PDF417: the barcode has illegal correction level" +this.pdf417ErrorCorrectionLevel + ", possible values[48..56]");
			}
		} 
		else if (pdf417ErrorCorrectionScheme == 0x31) 
		{
			if (pdf417ErrorCorrectionLevel < 1 || pdf417ErrorCorrectionLevel > 40)
			{
				throw new JposException( JposConst.JPOS_E_ILLEGAL, "PDF417: the barcode has illegal correction ratio " +this.pdf417ErrorCorrectionLevel + ", possible values[1..40]");
			}
		}
		else
		{
			throw new JposException( JposConst.JPOS_E_ILLEGAL, "PDF417: the barcode has illegal error correction scheme " + this.pdf417ErrorCorrectionScheme + ", possible values[48..49]");
		}
		log.debug("WNPP0xPrinterSequenceCreator:loadConfiguration, PDF417ErrorCorrectionScheme[" + this.pdf417ErrorCorrectionScheme + "]");				
		log.debug("WNPP0xPrinterSequenceCreator:loadConfiguration, PDF417ErrorCorrectionLevel[" + this.pdf417ErrorCorrectionLevel + "]");		
		
		this.qrCodeECCLevel = deviceConfiguration.getOptionalValue("QRCodeECCLevel", 0);
	  if(qrCodeECCLevel >=0 && qrCodeECCLevel <= 40 )
	  {
	      log.debug("WNPP0xPrinterSequenceCreator:loadConfiguration, QRCodeECCLevel[" + this.qrCodeECCLevel + "]");
	  }
    else
    {
      throw new JposException( JposConst.JPOS_E_ILLEGAL, "QRCode: the barcode has illegal code version " +this.qrCodeECCLevel + ", possible values[0..40]");
    }
			    
		
		this.datamatrixEncodingScheme = deviceConfiguration.getOptionalValue("DATAMATRIXEncodingScheme", 0);
		if(this.datamatrixEncodingScheme >=0 && this.datamatrixEncodingScheme <= 6)
		{
		    log.debug("WNPP0xPrinterSequenceCreator:loadConfiguration, DATAMATRIXEncodingScheme[" + this.datamatrixEncodingScheme + "]");
		}
		else
		{
			throw new JposException( JposConst.JPOS_E_ILLEGAL, "DATAMATRIX: the barcode has illegal encoding scheme " + this.datamatrixEncodingScheme + ", possible values[0..6]");
		}
		
		this.datamatrixRotation = deviceConfiguration.getOptionalValue("DATAMATRIXRotation", 0);
		if(this.datamatrixRotation >=0 && this.datamatrixRotation <= 1)
		{
	      log.debug("WNPP0xPrinterSequenceCreator:loadConfiguration, DATAMATRIXRotation[" + this.datamatrixRotation + "]");
		}
		else
		{
			throw new JposException( JposConst.JPOS_E_ILLEGAL, "DATAMATRIX: the barcode has illegal rotation " + this.datamatrixRotation + ", possible values[0..1]");
		}
		
		this.aztecEncodingScheme = deviceConfiguration.getOptionalValue("AztecEncodingScheme", 0);
		if(this.aztecEncodingScheme >=0 && this.aztecEncodingScheme <= 1)
		{
		  log.debug("WNPP0xPrinterSequenceCreator:loadConfiguration, AztecEncodingScheme[" + this.aztecEncodingScheme + "]");
		}
		else
		{
			throw new JposException( JposConst.JPOS_E_ILLEGAL, "AZTEC: the barcode has illegal encoding scheme " + this.aztecEncodingScheme + ", possible values[0..1]");
		}
		
		this.aztecErrorCorrectionLevel = deviceConfiguration.getOptionalValue("AztecErrorCorrectionLevel", 1);
		if(this.aztecErrorCorrectionLevel >=0 && this.aztecErrorCorrectionLevel <= 4)
		{
			log.debug("WNPP0xPrinterSequenceCreator:loadConfiguration, AztecErrorCorrectionLevel[" + this.aztecErrorCorrectionLevel + "]");
		}
		else
		{
			throw new JposException( JposConst.JPOS_E_ILLEGAL, "AZTEC: the barcode has illegal error correction level " + this.aztecErrorCorrectionLevel + ", possible values[0..4]");
		}
	}

	// * THE INTERFACE IPrinterSeqCreator *

	//
	// Text Encoding
	//

	@Override
	public List<IPrintCommand> encode(int characterSet, String textToEncode) {
	    return escPosPrinterSequenceCreator.encode(characterSet, textToEncode);
	}

	@Override
	public void testEncoding(int characterSet) throws UnsupportedEncodingException {
	    escPosPrinterSequenceCreator.testEncoding(characterSet);
	}

	@Override
	public boolean encodingFailed(int characterSet, String text) {
	    try {
		testEncoding(characterSet);
		return false;
	    } catch (UnsupportedEncodingException e) {
		return true;
	    }
	}

	@Override
	public void reset() {
	    escPosPrinterSequenceCreator.reset();
	}

	//
	// Paper Handling
	//

	private static final ByteSequence fullCut = ByteSequence.createByteSequence("\u001dV\u0000");

	private static final ByteSequence partialCut = ByteSequence
			.createByteSequence("\u001dV\u0001");

	private IPrintCommand cutCommand(int percentage) {
		if (percentage == 0) {
			return ByteSequence.EMPTY_BYTE_SEQUNCE;
		}
		if (percentage < 100) {
			return partialCut;
		}
		return fullCut;
	}

	@Override
	public List<IPrintCommand> createPaperCut(int percentage) {
		List<IPrintCommand> result = new ArrayList<IPrintCommand>();
		result.add(cutCommand(percentage));
		return result;
	}

	@Override
	public void validatePaperCut(int percentage) throws JposException {
		if (percentage == 0 || (percentage >= 90 && percentage <= 100)) {
			return;
		}
		if ((percentage > 0) && (percentage < 90)) {
			throw new JposException( JposConst.JPOS_E_ILLEGAL, "only full or partial cut on one point supported");
		}
		throw new JposException( JposConst.JPOS_E_FAILURE, "percentage has to be <=100 and >0");
	}

	/**
	 * Feed to cut position and then trigger cut.
	 */
	@Override
	public List<IPrintCommand> createFeedAndPaperCut(int percentage) {
		List<IPrintCommand> result = new ArrayList<IPrintCommand>();
		result.addAll(createFeedLines(linesToPaperCut));
		result.add(cutCommand(percentage));
		return result;
	}

	void setLinesToPaperCut(int linesToPaperCut) {
		this.linesToPaperCut = linesToPaperCut;
	}

	@Override
	public void validateFeedAndPaperCut(int percentage) throws JposException {
		validatePaperCut(percentage);
	}

	@Override
	public List<IPrintCommand> createFeedPaperCutAndStamp(int percentage) {
		return escPosPrinterSequenceCreator.createFeedPaperCutAndStamp(percentage);
	}

	@Override
	public void validateFeedPaperCutAndStamp(int percentage) throws JposException {
		throw new JposException( JposConst.JPOS_E_FAILURE, "Not supported");
	}

	@Override
	public List<IPrintCommand> createFireStamp() {
		return escPosPrinterSequenceCreator.createFireStamp();
	}

	@Override
	public void validateFireStamp() throws JposException {
		throw new JposException( JposConst.JPOS_E_FAILURE, "Not supported");
	}

	//
	// Other
	//

	@Override
	public List<IPrintCommand> createPrintBitmap(int bitmapNumber) {
		if (bitmapNumber < 0) {
			log.warn(
					"negative bitmap numbers are not supported - request is ignored returning an empty command list");
			return escPosPrinterSequenceCreator.createEmptySequence();
		}
		if (bitmapNumber > 255) {
			log.warn(
					"bitmap numbers greater 255 are not supported - request is ignored returning an empty command list");
			return escPosPrinterSequenceCreator.createEmptySequence();
		}
		if (dsStoredBitmap.containsKey(bitmapNumber)) {
			return dsStoredBitmap.get(bitmapNumber);
		}
		if (nvramStoredBitmap.containsKey(bitmapNumber)) {
			return nvramStoredBitmap.get(bitmapNumber);
		}
		
		log.warn(
				"bitmap number %d is not registered as DS stored bitmap nor as NVRAM stored bitmap; prestored NVRAM bitmap is assumed",
				bitmapNumber);
		return createNVRAMStoredImagePrint(bitmapNumber, POSPrinterConst.PTR_BM_CENTER);
	}

	@Override
	public void validatePrintBitmap(int bitmapNumber) throws JposException {
		if ((bitmapNumber < 0) || (bitmapNumber > 255)) {
			throw new JposException( JposConst.JPOS_E_FAILURE, "bitmap number must be between 0 and 255");
		}
	}

	@Override
	public List<IPrintCommand> createPrintTopLogo() {
		return escPosPrinterSequenceCreator.createPrintTopLogo();
	}

	@Override
	public void validatePrintTopLogo() throws JposException {
		throw new JposException( JposConst.JPOS_E_FAILURE, "Not supported");
	}

	@Override
	public List<IPrintCommand> createPrintBottomLogo() {
		return escPosPrinterSequenceCreator.createPrintBottomLogo();
	}

	@Override
	public void validatePrintBottomLogo() throws JposException {
		throw new JposException( JposConst.JPOS_E_FAILURE, "Not supported");
	}

	//
	// Feeding
	//

	@Override
	public List<IPrintCommand> createFeedLines(int numberOfLines) {
		if (numberOfLines == 0) {
			return ByteSequence.createByteSequence("").asPrintCommandList();
		}
		return escPosPrinterSequenceCreator.createFeedLines(numberOfLines);
	}

	@Override
	public void validateFeedLines(int numberOfLines) throws JposException {
		escPosPrinterSequenceCreator.validateFeedLines(numberOfLines);
	}

	@Override
	public List<IPrintCommand> createFeedDots(int numberOfDots) {
		return escPosPrinterSequenceCreator.createFeedDots(numberOfDots);
	}

	@Override
	public void validateFeedDots(int numberOfDots) throws JposException {
		throw new JposException( JposConst.JPOS_E_ILLEGAL, "Not supported");
	}

	@Override
	public List<IPrintCommand> createFeedReverse(int numberOfLines) {
		return escPosPrinterSequenceCreator.createFeedReverse(numberOfLines);
	}

	@Override
	public void validateFeedReverse(int numberOfLines) throws JposException {
		throw new JposException( JposConst.JPOS_E_FAILURE, "Not supported");
	}

	//
	// Modes
	//

	@Override
	public List<IPrintCommand> createFontTypeSelection(int type) {
		if (type == 0) {
		    return ByteSequence.createByteSequence("\u001bM\u0000").asPrintCommandList();
		} else if (type == 1) {
		    return ByteSequence.createByteSequence("\u001bM\u0001").asPrintCommandList();
		}
		return escPosPrinterSequenceCreator.createFontTypeSelection(type);
	}

	@Override
	public void validateFontTypeSelection(int type) throws JposException {
		if ((type == 0) || (type == 1)) {
			return;
		}
		throw new JposException( JposConst.JPOS_E_FAILURE, "font type selection other than 1 or 2 is not supported");
	}

	@Override
	public List<IPrintCommand> createBoldModeSelection(boolean turnOff) {
		return escPosPrinterSequenceCreator.createBoldModeSelection(turnOff);
	}

	@Override
	public void validateBoldModeSelection(boolean turnOff) throws JposException {
		escPosPrinterSequenceCreator.validateBoldModeSelection(turnOff);
	}

	@Override
	public List<IPrintCommand> createUnderlineModeSelection(boolean turnOff, int thickness) {
		return escPosPrinterSequenceCreator.createUnderlineModeSelection(turnOff, thickness);
	}

	@Override
	public void validateUnderlineModeSelection(boolean turnOff, int thickness) throws JposException {
		escPosPrinterSequenceCreator.validateUnderlineModeSelection(turnOff, thickness);
	}

	@Override
	public List<IPrintCommand> createItalicModeSelection(boolean turnOff) {
		if (turnOff == false) {
			return ByteSequence.createByteSequence("\u001b4\u0001").asPrintCommandList();
		}
		return ByteSequence.createByteSequence("\u001b4\u0000").asPrintCommandList();
	}

	@Override
	public void validateItalicModeSelection(boolean turnOff) throws JposException {
		escPosPrinterSequenceCreator.validateItalicModeSelection(turnOff);
	}

	@Override
	public List<IPrintCommand> createAlternateColorModeSelection(int color) {
		return escPosPrinterSequenceCreator.createAlternateColorModeSelection(color);
	}

	@Override
	public void validateAlternateColorModeSelection(int color) throws JposException {
		throw new JposException( JposConst.JPOS_E_FAILURE, "Not supported");
	}

	@Override
	public List<IPrintCommand> createReverseVideoModeSelection(boolean turnOff) {
		if (turnOff == false) {
			return ByteSequence.createByteSequence("\u001dB\u0001").asPrintCommandList();
		}
		return ByteSequence.createByteSequence("\u001dB\u0000").asPrintCommandList();
	}

	@Override
	public void validateReverseVideoModeSelection(boolean turnOff) throws JposException {
		// nothing to do
	}

	@Override
	public List<IPrintCommand> createShadingModeSelection(int percentage) {
		return escPosPrinterSequenceCreator.createShadingModeSelection(percentage);
	}

	@Override
	public void validateShadingModeSelection(int percentage) throws JposException {
		throw new JposException( JposConst.JPOS_E_FAILURE, "Not supported");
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
	public List<IPrintCommand> createScaleHorizontallyModeSelection(int scaleFactor) {
		if (scaleFactor < 1) {
			scaleFactor = 1;
		}
		if (scaleFactor > 8) {
			scaleFactor = 8;
		}
		ByteSequenceBuilder seq = new ByteSequenceBuilder();
		seq.add((byte) 29).add('!').add(((scaleFactor - 1) << 4));
		return seq.toByteSequence().asPrintCommandList();
	}

	@Override
	public void validateScaleHorizontallyModeSelection(int scaleFactor) throws JposException {
		if ((scaleFactor >= 1) && (scaleFactor <= 8)) {
			return;
		}
		throw new JposException( JposConst.JPOS_E_ILLEGAL, "Scalefactor has to be > 1 and < 8");
	}

	@Override
	public List<IPrintCommand> createScaleVerticallyModeSelection(int scaleFactor) {
		if (scaleFactor < 1) {
			scaleFactor = 1;
		}
		if (scaleFactor > 8) {
			scaleFactor = 8;
		}
		ByteSequenceBuilder seq = new ByteSequenceBuilder();
		seq.add((byte) 29).add('!').add(scaleFactor - 1);
		return seq.toByteSequence().asPrintCommandList();
	}

	@Override
	public void validateScaleVerticallyModeSelection(int scaleFactor) throws JposException {
		if ((scaleFactor >= 1) && (scaleFactor <= 8)) {
			return;
		}
		throw new JposException( JposConst.JPOS_E_ILLEGAL, "Scalefactor has to be > 1 and < 8");
	}

	@Override
	public List<IPrintCommand> createColorModeSelection(int red, int green, int blue) {
		return escPosPrinterSequenceCreator.createColorModeSelection(red, green, blue);
	}

	@Override
	public void validateColorModeSelection(int red, int green, int blue) throws JposException {
		throw new JposException( JposConst.JPOS_E_FAILURE, "Not supported");
	}

	@Override
	public List<IPrintCommand> createSubscriptModeSelection(boolean turnOff) {
		return escPosPrinterSequenceCreator.createSubscriptModeSelection(turnOff);
	}

	@Override
	public void validateSubscriptModeSelection(boolean turnOff) throws JposException {
		throw new JposException( JposConst.JPOS_E_FAILURE, "Not supported");
	}

	@Override
	public List<IPrintCommand> createSuperScriptModeSelection(boolean turnOff) {
		return escPosPrinterSequenceCreator.createSuperScriptModeSelection(turnOff);
	}

	@Override
	public void validateSuperScriptModeSelection(boolean turnOff) throws JposException {
		throw new JposException( JposConst.JPOS_E_FAILURE, "Not supported");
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
	public List<IPrintCommand> createStrikeThroughModeSelection(boolean turnOff, int thickness) {
		return escPosPrinterSequenceCreator.createStrikeThroughModeSelection(turnOff, thickness);
	}

	@Override
	public void validateStrikeThroughModeSelection(boolean turnOff, int thickness) throws JposException {
		escPosPrinterSequenceCreator.validateStrikeThroughModeSelection(turnOff, thickness);
	}

	@Override
	public List<IPrintCommand> createNormalModeSelection() {
		reset();
		return ByteSequence.createByteSequence("\u001b@").asPrintCommandList();
	}

	@Override
	public void validateNormalModeSelection() throws JposException {
		escPosPrinterSequenceCreator.validateNormalModeSelection();
	}

	/**
	 * <b>Barcode</b>
	 * <p>
	 * 2D symbologies are built with the GS ( k command family. For the other
	 * symbologies the barcode height (GS h n), the barcode width (GS w n) and
	 * the print position of the human readable text (GS H n) are set before the
	 * barcode data is sent with GS k m n d1...dn.
	 * </p>
	 */
	@Override
	public List<IPrintCommand> createPrintInlineBarcode(int symbology, int height, int width, int alignment,
			int textPosition, String code) {
		    ByteSequenceBuilder adjustmentSeq = new ByteSequenceBuilder();
			List<IPrintCommand> result = new ArrayList<IPrintCommand>();
			if(is2DSymbology(symbology))
			{
				result.addAll(createFlushingPrintBuffer());
				result.add(build2DBarcodeInlineCommand(code, symbology, height, width, alignment, textPosition));
			}
			else
			{
				adjustmentSeq
				  .add((byte) 29)
				  .add('h')
				  .add(height)
				  .add((byte) 29)
				  .add('w')
				  .add(width)
				  .add((byte) 29)
				  .add('H')
				  .add(mapTextPosition(textPosition));
				
				ByteSequenceBuilder barcodeSeq = new ByteSequenceBuilder();		
				barcodeSeq.add((byte) 29)
				  .add('k')
				  .add(mapSymbology(symbology))
				  .add(code.length())
				  .add(code);
			    result.addAll(createFlushingPrintBuffer());
			    result.addAll(createAlignment(alignment));
			    result.add(adjustmentSeq.toByteSequence());
			    result.add(barcodeSeq.toByteSequence());
				result.addAll(resetAlignment(alignment));
			}
			return result;
		}
	
	protected ByteSequence build2DBarcodeInlineCommand(String code, int symbology, int height, int width, int alignment,
			int textPosition) {
		switch (symbology) {
		  case POSPrinterConst.PTR_BCS_PDF417:
		  case POSPrinterConst.PTR_BCS_UPDF417:  
			  return buildPDF417CodeInlineCommand(code, symbology, height, width, alignment, textPosition);
		  case POSPrinterConst.PTR_BCS_DATAMATRIX:
			  return buildDATAMATRIXCodeInlineCommand(code, symbology, height, width, alignment, textPosition);
		  case POSPrinterConst.PTR_BCS_QRCODE:
		  case POSPrinterConst.PTR_BCS_UQRCODE:
			  return buildQRCodeInlineCommand(code, symbology, height, width, alignment, textPosition);
		  case POSPrinterConst.PTR_BCS_AZTEC:
			  return buildAZTECCodeInlineCommand(code, symbology, height, width, alignment, textPosition);
		  default:
			return null;
		}
	}

	protected ByteSequence buildPDF417CodeInlineCommand(String data, int symbology, int height, int width, int alignment, int textPosition)
	{
		// Every parameter is sent as
		// 1D 28 6B pL pH cn fn a
		// where pL and pH give the length of the following bytes, cn the code
		// set and fn the function.
		
		int pdf417Columns = width; 
		int pdf417Rows = height; 
		int widthDotDimension = width;
		int heightDotDimension = height;
		int cn = mapSymbology(symbology);
		int pL = 3;
		int pH = 0;
		
		ByteSequenceBuilder barcodeSeq = new ByteSequenceBuilder();

		if( pdf417Columns >= 0 && pdf417Columns <= 30 )
		{
			//1D 28 6B pL pH cn fn a
			barcodeSeq.add((byte) 29).add('(').add('k')
					.add(pL).add(pH)
					.add(cn)
					.add(0x41)
					.add(pdf417Columns);
		}
		if( pdf417Rows >= 3 && pdf417Rows <= 20)
		{
			barcodeSeq.add((byte) 29).add('(').add('k')
					.add(pL).add(pH)
					.add(cn)
					.add(0x42)
					.add(pdf417Rows);
		}
		if( widthDotDimension >= 2 && widthDotDimension <= 8)
		{
			barcodeSeq.add((byte) 29).add('(').add('k')
					.add(pL).add(pH)
					.add(cn)
					.add(0x43)
					.add(widthDotDimension);
		}
		if( heightDotDimension >= 2 && heightDotDimension <= 8)
		{
			barcodeSeq.add((byte) 29).add('(').add('k')
					.add(pL).add(pH)
					.add(cn)
					.add(0x44)
					.add(heightDotDimension);
		}
		pL = 4;
		if( pdf417ErrorCorrectionScheme == 0x31 )
		{
			pdf417ErrorCorrectionScheme = 0x31;
		}
		if(pdf417ErrorCorrectionLevel >= 0 && pdf417ErrorCorrectionLevel <= 0x38)
		{
			if(pdf417ErrorCorrectionScheme >= 0x30 && pdf417ErrorCorrectionScheme <= 0x31) 
			{
				barcodeSeq.add((byte) 29).add('(').add('k')
				    .add(pL).add(pH)
				    .add(cn)
				    .add(0x45)
				    .add(pdf417ErrorCorrectionScheme)
				    .add(pdf417ErrorCorrectionLevel);
			}
			else
			{
				
				barcodeSeq.add((byte) 29).add('(').add('k')
				    .add(pL).add(pH)
				    .add(cn)
				    .add(0x45)
				    .add(0x30)
				    .add(0);
			}
		}
		else
		{
			barcodeSeq.add((byte) 29).add('(').add('k')
			    .add(pL).add(pH)
			    .add(cn)
			    .add(0x45)
			    .add(0x30)
			    .add(0);
		}
		
		int pLcalc = (data.length()+3)%256;
		int pHcalc = (data.length()+3)/256;
		
		barcodeSeq.add((byte) 29).add('(').add('k')
		    .add(pLcalc).add(pHcalc)
		    .add(cn)
		    .add(0x50)
		    .add(cn).add(data);
		pL = 3;
		barcodeSeq.add((byte) 29).add('(').add('k')
		    .add(pL).add(pH)
		    .add(cn)
		    .add(0x51)
		    .add(cn);
		return barcodeSeq.toByteSequence();
	}

	protected ByteSequence buildQRCodeInlineCommand(String data, int symbology, int height, int width, int alignment, int textPosition) 
	{
				// Function 065: selects the model for the QR code.
				// Function 066: sets the cell size for the QR code.
				// Function 067: sets the quiet zone for the QR code.
				// Function 069: selects the error correction level for the QR code.
				// Function 080: stores symbol data in the symbol storage area.
				// Function 081: prints the stored symbol.
				
				int qrCodeDotSize = height;
				int encodingScheme = 0;
				if(POSPrinterConst.PTR_BCS_UQRCODE ==  symbology)
				{
					encodingScheme = 1;
				}
		
				int cn = mapSymbology(symbology);
				int pL = 3;
				int pH = 0;
				
				ByteSequenceBuilder barcodeSeq = new ByteSequenceBuilder();
				
				//Selects the model for the QR code
					
					barcodeSeq.add((byte) 29).add('(').add('k')
		                  .add(pL).add(pH)
		                  .add(cn)
		                  .add(0x41)
		                  .add(encodingScheme);
				 
				//Sets the cell size (module size) for the QR code in dots.
					if( qrCodeDotSize >= 2 && qrCodeDotSize <= 24 )
					{
						barcodeSeq.add((byte) 29).add('(').add('k')
		                  .add(pL).add(pH)
		                  .add(cn)
		                  .add(0x42)
		                  .add(qrCodeDotSize);
					}
			
					//Sets the quiet zone around the QR code image.
					if( width >= 0 && width <= 40 )
					{
						barcodeSeq.add((byte) 29).add('(').add('k')
						   .add(pL).add(pH)
						   .add(cn)
						   .add(0x43)
						   .add(width);
					}
				
					//Selects the error correction level for the QR code.
					if( qrCodeECCLevel >= 0 && qrCodeECCLevel <= 4)
					{
						barcodeSeq.add((byte) 29).add('(').add('k')
						    .add(pL).add(pH)
						    .add(cn)
						    .add(0x45)
						    .add(qrCodeECCLevel);
					}
					else
					{
						barcodeSeq.add((byte) 29).add('(').add('k')
					    .add(pL).add(pH)
					    .add(cn)
					    .add(0x45)
					    .add(0);
					}
					
					
					//Stores symbol data in the symbol storage area.
					int pHcalc = (data.length()+3)/256;
					int pLcalc = (data.length()+3)%256;
					  
					barcodeSeq.add((byte) 29).add('(').add('k')
					    .add(pLcalc).add(pHcalc)
					    .add(cn)
					    .add(0x50)
					    .add(cn)
					    .add(data);
					
					//Prints the symbol stored in the symbol storage area.
					barcodeSeq.add((byte) 29).add('(').add('k')
					    .add(pL).add(pH)
					    .add(cn)
					    .add(0x51)
					    .add(cn);
					
					return barcodeSeq.toByteSequence();
				 
	}
	
	/**
	 * Checks the length of QR code and Micro QR code data depending on the
	 * kind of characters it contains.
	 */
	private void validateQRCODEparameter(int symbology, String data) throws JposException
	{
		int size;
		int additionalNonDataCounted = 2;
		size = data.length() + additionalNonDataCounted;
		switch(getDataCodeType(data))
		{
		  case AsciiData:
			if( dataConsistent(data.length(), 4, 1560)== false  )
			{
				throw new JposException(JposConst.JPOS_E_ILLEGAL, WNPOSPrinter.symbologyName(symbology) + ": the barcode must be between 4 and 1560 bytes long");
			}
			break;
		  case NumericalData:
			if(POSPrinterConst.PTR_BCS_QRCODE == symbology )
			{
				if( dataConsistent(size, 4, 3120)== false  )
				{
					throw new JposException(JposConst.JPOS_E_ILLEGAL, WNPOSPrinter.symbologyName(symbology) + ": the barcode must be between 4 and 3120 bytes long");
				}
			}
			else if(POSPrinterConst.PTR_BCS_UQRCODE == symbology )
			{
				if( dataConsistent(size, 0, 35)== false  )
				{
					throw new JposException(JposConst.JPOS_E_ILLEGAL, WNPOSPrinter.symbologyName(symbology) + ": the barcode must be between 0 and 35 bytes long");
				}
			}
			break;
		  case AlphaNumericalData:
			if( dataConsistent(size, 4, 2339) == false )
			{
				throw new JposException(JposConst.JPOS_E_ILLEGAL, WNPOSPrinter.symbologyName(symbology) + ": the barcode must be between 4 and 2729 bytes long");
			}
			break;
		  default:
			throw new JposException(JposConst.JPOS_E_ILLEGAL, WNPOSPrinter.symbologyName(symbology) + ": the barcode has illegal character and must be between 0 and 2729 bytes long");	
		}
	}
	 
	 /**
	  * Determines the kind of characters contained in the barcode data.
	  */
	private dataCodeType getDataCodeType(String data)
	{
		boolean numericalData = false;
		boolean alphaNumericalData = false;
		boolean asciiData = false;
		boolean extendedAsciiData = false;
		
		int size = data.length();
		char ch[] = data.toCharArray();

		for (char c : ch) 
		{
			if (Character.isDigit(c)) 
			{
				numericalData = true;
			} 
			else if (Character.isLetter(c)) 
			{
				alphaNumericalData = true;
			} 
			else if (Character.isAlphabetic(c)) 
			{
				alphaNumericalData = true;
			} 
		}
		
		for( int i=0; i < size; i++)
		{
			if( (data.charAt(i)) >= '0' && (data.charAt(i)) <= '9')
			{
				numericalData = true;
			}
			if( (data.charAt(i)) > ' ' && (data.charAt(i)) < 'z')
			{
				alphaNumericalData = true;
			}
			if( ((data.charAt(i)) >= '\0' && (data.charAt(i)) < '0') || ((data.charAt(i)) > 'z' && (data.charAt(i)) < '\177'))
			{
				asciiData = true;
			}
			if( (data.charAt(i)) >= '\200' && (data.charAt(i)) <= '\377' )
			{
				extendedAsciiData = true;
			}
		}
		if(extendedAsciiData)
		{
			return dataCodeType.ExtendedAsciiData;
		}
		else if(asciiData)
    {
      return dataCodeType.AsciiData;
    }
		else if(alphaNumericalData)
		{
			return dataCodeType.AlphaNumericalData;
		}
		else if(numericalData)
		{
			return dataCodeType.NumericalData;
		}
		else
		{
			return dataCodeType.BinaryData;
		}
		
	}
	 
	protected ByteSequence buildDATAMATRIXCodeInlineCommand(String data, int symbology, int height, int width, int alignment, int textPosition) 
	{
		int dotDimension =width; 
		int barcodeSize = height; 
		int cn = mapSymbology(symbology);
		int pL = 3;
		int pH = 0;
		
		ByteSequenceBuilder barcodeSeq = new ByteSequenceBuilder();
//Sets the encoding mode for the DataMatrix code.
	if( datamatrixEncodingScheme >= 0 && datamatrixEncodingScheme <= 6 )
	{
		barcodeSeq.add((byte) 29).add('(').add('k')
		    .add(pL).add(pH)
		    .add(cn)
		    .add(0x41)
		    .add(datamatrixEncodingScheme);
	}
	else
	{
		barcodeSeq.add((byte) 29).add('(').add('k')
		    .add(pL).add(pH)
		    .add(cn)
		    .add(0x41)
		    .add(6);
	}
		
		

//Sets the orientation for the DataMatrix code.

	if( datamatrixRotation >= 0 && datamatrixRotation <= 1 )
	{
		barcodeSeq.add((byte) 29).add('(').add('k')
		    .add(pL).add(pH)
		    .add(cn)
		    .add(0x42)
		    .add(datamatrixRotation);
	}
	else
	{
		barcodeSeq.add((byte) 29).add('(').add('k')
		    .add(pL).add(pH)
		    .add(cn)
		    .add(0x42)
		    .add(1);
	}
	
	//Sets the cell size (module size) for the DataMatrix code in dots.
	if( dotDimension >= 2 && dotDimension <= 24 )
	{
		barcodeSeq.add((byte) 29).add('(').add('k')
		    .add(pL).add(pH)
		    .add(cn)
		    .add(0x43)
		    .add(dotDimension);
	}
	else
	{
		barcodeSeq.add((byte) 29).add('(').add('k')
		    .add(pL).add(pH)
		    .add(cn)
		    .add(0x43)
		    .add(4);
	}
	
	//Specifies the size of the symbol.
	if( barcodeSize >= 1 && barcodeSize <= 29 )
	{
	  
		barcodeSeq.add((byte) 29).add('(').add('k')
		  .add(pL).add(pH)
		  .add(cn)
		  .add(0x44)
		  .add(barcodeSize);
	}
	else
	{
		barcodeSeq.add((byte) 29).add('(').add('k')
		  .add(pL).add(pH)
		  .add(cn)
		  .add(0x44)
		  .add(0);
	}
	
	//Stores symbol data in the symbol storage area.
	int pLcalc = (data.length()+3)%256;
	int pHcalc = (data.length()+3)/256;
	barcodeSeq.add((byte) 29).add('(').add('k')
	  .add(pLcalc).add(pHcalc)
	  .add(cn)
	  .add(0x50)
	  .add(cn).add(data);
	  
	//
	//Prints the symbol stored in the symbol storage area.
	//
	barcodeSeq.add((byte) 29).add('(').add('k')
	  .add(pL).add(pH)
	  .add(cn)
	  .add(0x51)
	  .add(cn);
	
	return barcodeSeq.toByteSequence();

	}
	
	private void validateDATAMATRIXparameter(int symbology, String data) throws JposException
	{
		int size;
		int additionalNonDataCounted = 2;
		size = data.length() + additionalNonDataCounted;
		
		if( datamatrixEncodingScheme >= 0 && datamatrixEncodingScheme <= 6 )
		{
			switch(getDataCodeType(data))
			{
			  case AsciiData:
				if( dataConsistent(data.length(), 4, 1560)== false  )
				{
					throw new JposException(JposConst.JPOS_E_ILLEGAL, WNPOSPrinter.symbologyName(symbology) + ": the barcode must be between 4 and 1112 bytes long");
				}
				break;
			  case NumericalData:
				if( dataConsistent(size, 4, 3120)== false  )
				{
					throw new JposException(JposConst.JPOS_E_ILLEGAL, WNPOSPrinter.symbologyName(symbology) + ": the barcode must be between 4 and 3120 bytes long");
				}
				break;
			  case AlphaNumericalData:
				if( dataConsistent(size, 4, 2339) == false )
				{
					throw new JposException(JposConst.JPOS_E_ILLEGAL, WNPOSPrinter.symbologyName(symbology) + ": the barcode must be between 4 and 2339 bytes long");
				}
				break;
			  default:
				throw new JposException(JposConst.JPOS_E_ILLEGAL, WNPOSPrinter.symbologyName(symbology) + ": the barcode has illegal character and must be between 4 and 3120 bytes long");	
			}
		}
		else
		{
			throw new JposException(JposConst.JPOS_E_ILLEGAL, WNPOSPrinter.symbologyName(symbology) + ": the the barcode has illegal encoding scheme, it must be between 1 and 6.");
		}
	}

	protected ByteSequence buildAZTECCodeInlineCommand(String data, int symbology, int height, int width, int alignment, int textPosition) 
	{

//Sets the encoding mode for the Aztec code.
//1D 28 6B pL pH cn fn a

	int aztecDotSize = 5; 
	int aztecBarcodeFormat = height;

	int cn = mapSymbology(symbology);
	int pL = 3;
	int pH = 0;
	
	ByteSequenceBuilder barcodeSeq = new ByteSequenceBuilder();
	if( aztecEncodingScheme >= 0 && aztecEncodingScheme <= 1 )
	{
		barcodeSeq.add((byte) 29).add('(').add('k')
		  .add(pL).add(pH)
		  .add(cn)
		  .add(0x41)
		  .add( aztecEncodingScheme );
	}
	else
	{
		barcodeSeq.add((byte) 29).add('(').add('k')
		  .add(pL).add(pH)
		  .add(cn)
		  .add(0x41)
		  .add( aztecEncodingScheme );
	}

//Sets the cell size (module size) for the Aztec code in dots.

	if( width >= 2 && width <= 24 )
	{
		barcodeSeq.add((byte) 29).add('(').add('k')
		  .add(pL).add(pH)
		  .add(cn)
		  .add(0x43)
		  .add(width);
	}
	else
	{
		barcodeSeq.add((byte) 29).add('(').add('k')
		  .add(pL).add(pH)
		  .add(cn)
		  .add(0x43)
		  .add(aztecDotSize);
	}

//Specifies the symbol size of the Aztec code, 0 for automatic adjustment.

	if( aztecBarcodeFormat >= 0 && aztecBarcodeFormat <= 36 )
	{
		barcodeSeq.add((byte) 29).add('(').add('k')
		  .add(pL).add(pH)
		  .add(cn)
		  .add(0x44)
		  .add( aztecBarcodeFormat );
	}
	else
	{
		barcodeSeq.add((byte) 29).add('(').add('k')
		  .add(pL).add(pH)
		  .add(cn)
		  .add(0x44)
		  .add( 0 );
	}

//Specifies the error correction level for Aztec code.

	if(aztecErrorCorrectionLevel >= 0 && aztecErrorCorrectionLevel <= 4)
	{
		barcodeSeq.add((byte) 29).add('(').add('k')
		  .add(pL).add(pH)
		  .add(cn)
		  .add(0x45)
		  .add( aztecErrorCorrectionLevel );
	}
	else
	{
		barcodeSeq.add((byte) 29).add('(').add('k')
		  .add(pL).add(pH)
		  .add(cn)
		  .add(0x45)
		  .add(0);
	}

//Stores symbol data in the symbol storage area.

	int pHcalc = (data.length()+3)/256;
	int pLcalc = (data.length()+3)%256;
	barcodeSeq.add((byte) 29).add('(').add('k')
	  .add(pLcalc).add(pHcalc)
	  .add(cn)
	  .add(0x50)
	  .add(cn)
	  .add(data);
//Prints the symbol stored in the symbol storage area.
		barcodeSeq.add((byte) 29).add('(').add('k')
		  .add(pL).add(pH)
		  .add(cn)
		  .add(0x51)
		  .add(cn);

	
	return barcodeSeq.toByteSequence();

	}

	
	private void validateAZTECparameter(int symbology, String data) throws JposException
	{
		int size;
		size = data.length();
		if( aztecEncodingScheme >= 0 && aztecEncodingScheme <= 1 )
		{
			switch(getDataCodeType( data ))
			{
			  case AsciiData:
				if( dataConsistent(size, 4, 3823)== false  )
				{
					throw new JposException(JposConst.JPOS_E_ILLEGAL, WNPOSPrinter.symbologyName(symbology) + ": the barcode must be between 4 and 3823 bytes long");
				}
				break;
			  case NumericalData:
				if( aztecEncodingScheme == 0 )
				{
					if( dataConsistent(size, 4, 3067)== false  )
					{
						throw new JposException(JposConst.JPOS_E_ILLEGAL, WNPOSPrinter.symbologyName(symbology) + ": the barcode must be between 4 and 3067 bytes long");
					}
					if( 3 >= size )
					{
						throw new JposException(JposConst.JPOS_E_ILLEGAL, WNPOSPrinter.symbologyName(symbology) + ": the barcode must be between 4 and 1914 bytes long");
					}
				}
				break;
			  case AlphaNumericalData:
				if( dataConsistent(size, 4, 1914) == false )
				{
					throw new JposException(JposConst.JPOS_E_ILLEGAL, WNPOSPrinter.symbologyName(symbology) + ": the barcode must be between 4 and 1914 bytes long");
				}
				break;
			  default:
				throw new JposException(JposConst.JPOS_E_ILLEGAL, WNPOSPrinter.symbologyName(symbology) + ": the barcode has illegal character and must be between 4 and 3823 bytes long");	
			}
		}
	
		else
		{
			throw new JposException(JposConst.JPOS_E_ILLEGAL, WNPOSPrinter.symbologyName(symbology) + ": the barcode must be between 4 and 1914 bytes long");
		}
	}
	
	
	//##########################################
	//boolean
	//##########################################
	
	private boolean dataConsistent(int size, int minSize, int maxSize )
	{
		int pH, pL;
		pH = size / 256;
		pL = size % 256;
		if((isSizeInRange(size, minSize, maxSize) ==  true) && (isInRange(pL, 0, 255) ==  true) && (isInRange(pH, 0, 7) ==  true ))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	private boolean isSizeInRange(int size, int minSize, int maxSize)
	{
		if( minSize <= size && size <= maxSize)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	private boolean isInRange(int sizeByte, int minValue, int maxValue)
	{
		if( minValue <= sizeByte && sizeByte <= maxValue )
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	private boolean is2DSymbology(int symbology)
	{
		if(POSPrinterConst.PTR_BCS_PDF417 <= symbology && POSPrinterConst.PTR_BCS_UPDF417 >= symbology)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	
	
	// 2D is additionally
	
	ByteSequenceBuilder buildEncodingScheme(int codeNo, int encoding )
	{
		ByteSequenceBuilder adjustmentSeq = new ByteSequenceBuilder();
		int fktNo = 65;
		int pL = 3;
		int pH = 0;
		return adjustmentSeq
				  .add((byte) 29)
				  .add('(')
				  .add('k')
				  .add(pL) //pL = 3
				  .add(pH) //pH = 0
				  .add(codeNo)
				  .add(fktNo) //fn: sets the encoding mode
				  .add(encoding); //encoding scheme  
	}
	
	ByteSequenceBuilder buildModulDotSize( int codeNo, int modulDotSize)
	{
		ByteSequenceBuilder adjustmentSeq = new ByteSequenceBuilder();
		int fktNo = 66;
		int pL = 3;
		int pH = 0;
		return adjustmentSeq
				  .add((byte) 29)
				  .add('(')
				  .add('k')
				  .add(pL) //pL = 3
				  .add(pH) //pH = 0
				  .add(codeNo)
				  .add(fktNo) //fn: selects the modul size
				  .add(modulDotSize); //modul size 
	}

	ByteSequenceBuilder buildBarcodeWidthSize(int codeNo, int barcodeWidthSize )
	{
		ByteSequenceBuilder adjustmentSeq = new ByteSequenceBuilder();
		int fktNo = 67;
		int pL = 3;
		int pH = 0;
		return adjustmentSeq
				  .add((byte) 29)
				  .add('(')
				  .add('k')
				  .add(pL) //pL = 3
				  .add(pH) //pH = 0
				  .add(codeNo)
				  .add(fktNo) //fn: selects the barcode width
				  .add(barcodeWidthSize); //barcodeWidthSize 
	}

	ByteSequenceBuilder buildBarcodeHeight(int codeNo, int barcodeHeight )
	{
		ByteSequenceBuilder adjustmentSeq = new ByteSequenceBuilder();
		int fktNo = 68;
		int pL = 3;
		int pH = 0;
		return adjustmentSeq
				  .add((byte) 29)
				  .add('(')
				  .add('k')
				  .add(pL) //pL = 3
				  .add(pH) //pH = 0
				  .add(codeNo)
				  .add(fktNo) //fn: selects the barcode height
				  .add(barcodeHeight); //barcodeHeight 
	}

	ByteSequenceBuilder buildErrorCorrection(int codeNo, int errorCorrection )
	{
		ByteSequenceBuilder adjustmentSeq = new ByteSequenceBuilder();
		int fktNo = 69;
		int pL = 3;
		int pH = 0;
		return adjustmentSeq
				  .add((byte) 29)
				  .add('(')
				  .add('k')
				  .add(pL) //pL = 3
				  .add(pH) //pH = 0
				  .add(codeNo)
				  .add(fktNo) //fn: selects the error correction level
				  .add(errorCorrection); //error correction level 
	}

	ByteSequenceBuilder buildStoreArea(int codeNo, int storeArea )
	{
		ByteSequenceBuilder adjustmentSeq = new ByteSequenceBuilder();
		int fktNo = 80;
		int pL = 3;
		int pH = 0;
		return adjustmentSeq
				  .add((byte) 29)
				  .add('(')
				  .add('k')
				  .add(pL) //pL = 3
				  .add(pH) //pH = 0
				  .add(codeNo)
				  .add(fktNo) //fn: stores symbol data in storage area
				  .add(storeArea);
	}
	
	ByteSequenceBuilder buildPrintBarcode(int codeNo, int barcode )
	{
		ByteSequenceBuilder adjustmentSeq = new ByteSequenceBuilder();
		int fktNo = 81;
		int pL = 3;
		int pH = 0;
		return adjustmentSeq
				  .add((byte) 29)
				  .add('(')
				  .add('k')
				  .add(pL) //pL = 3
				  .add(pH) //pH = 0
				  .add(codeNo)
				  .add(fktNo) //fn: prints the stored symbol
				  .add(barcode);
	}
	
	//############################################
	// 2D Validate Begin
	//############################################
	
	private void validatePDF417parameter(int symbology, String data) throws JposException {
	
		dataCodeType type;
		type = getDataCodeType( data );
		switch( type)
		{
		  case AsciiData:
			if( dataConsistent(data.length(), 4, 2729)== false  )
			{
				throw new JposException(JposConst.JPOS_E_ILLEGAL, WNPOSPrinter.symbologyName(symbology) + ": the barcode must be between 4 and 2729 bytes long");
			}
			break;
		  case NumericalData:
			if( dataConsistent(data.length(), 4, 1112)== false  )
			{
				throw new JposException(JposConst.JPOS_E_ILLEGAL, WNPOSPrinter.symbologyName(symbology) + ": the barcode must be between 4 and 1112 bytes long");
			}
			break;
		  case AlphaNumericalData:
			if( dataConsistent(data.length(), 4, 1854) == false )
			{
				throw new JposException(JposConst.JPOS_E_ILLEGAL, WNPOSPrinter.symbologyName(symbology) + ": the barcode must be between 4 and 1854 bytes long");
			}
			break;
		  default:
			throw new JposException(JposConst.JPOS_E_ILLEGAL, WNPOSPrinter.symbologyName(symbology) + ": the barcode has illegal character or must be between 4 and 2729 bytes long");	
		}
	}
	
	// 2D ___end___
	
	private List<IPrintCommand> createFlushingPrintBuffer() {
		final String ESC_d_0 = "\u001bd\u0000";
		return ByteSequence.createByteSequence(ESC_d_0).asPrintCommandList();
	}

	byte mapTextPosition(int textPosition) {
		switch (textPosition) {
		case POSPrinterConst.PTR_BC_TEXT_BELOW: {
			return 50;
		}
		case POSPrinterConst.PTR_BC_TEXT_ABOVE: {
			return 49;
		}
		default:
			return 48;
		}
	}

	/*
	 * Maps the UPOS symbology to the barcode system of the GS k command or,
	 * for 2D symbologies, to the code set (cn) of the GS ( k command.
	 */
	byte mapSymbology(int symbology) {
		switch (symbology) {
		case POSPrinterConst.PTR_BCS_UPCA:
			return 65;
		case POSPrinterConst.PTR_BCS_UPCE:
			return 66;
		case POSPrinterConst.PTR_BCS_EAN8:
			return 68;
		case POSPrinterConst.PTR_BCS_EAN13:
			return 67;
		case POSPrinterConst.PTR_BCS_ITF:
			return 70;
		case POSPrinterConst.PTR_BCS_Codabar:
			return 71;
		case POSPrinterConst.PTR_BCS_Code39:
			return 69;
		case POSPrinterConst.PTR_BCS_Code93:
			return 72;
		case POSPrinterConst.PTR_BCS_Code128:
			return 73;
		case POSPrinterConst.PTR_BCS_PDF417:
			return 0x30; //48
		case POSPrinterConst.PTR_BCS_DATAMATRIX:
			return 0x33; //51
		case POSPrinterConst.PTR_BCS_QRCODE:
			return 0x31; //49
		case POSPrinterConst.PTR_BCS_UQRCODE:
			return 0x31;
		case POSPrinterConst.PTR_BCS_AZTEC:
			return 0x34; //52
		case POSPrinterConst.PTR_BCS_UPDF417:
			return 0x30;
		default: {
			return (byte) -1;
		}
		}
	}

	@Override
	public void validatePrintInlineBarcode(int symbology, int height, int width, int alignment, int textPosition,
			String code) throws JposException {
		if(is2DSymbology(symbology))
		{
			validatePrintInline2DBarcode(symbology, height, width, alignment, textPosition, code);
		}
		else
		{
			validateBarcode(symbology, code);
			validateBarcodeHeight(height);
			validateBarcodeWidth(width);
			validateTextPosition(textPosition);
		}
	}

	
// 2D Barcode INLINE Validate
	private void validatePrintInline2DBarcode(int symbology, int height, int width, int alignment, int textPosition,
			String code) throws JposException 
	{
		switch(symbology)
		{
		  case POSPrinterConst.PTR_BCS_PDF417:
		  case POSPrinterConst.PTR_BCS_UPDF417:
			{
				validatePDF417parameter(symbology, code);
			}
			break;
		  case POSPrinterConst.PTR_BCS_DATAMATRIX:
				validateDATAMATRIXparameter(symbology, code);
				break;
			case POSPrinterConst.PTR_BCS_QRCODE:
			case POSPrinterConst.PTR_BCS_UQRCODE:
				validateQRCODEparameter(symbology, code);
				break;
			case POSPrinterConst.PTR_BCS_AZTEC:
				validateAZTECparameter(symbology, code);
				break;
			default:
				throw new JposException( JposConst.JPOS_E_ILLEGAL, "Symbology is not supported: " + WNPOSPrinter.symbologyName(symbology));
 		}
	}
	

	private void validateBarcodeHeight(int height) throws JposException {
		if ((height >= 1) && (height <= 255)) {
			return;
		}
		throw new JposException( JposConst.JPOS_E_ILLEGAL, "Height has to be between 1 and 255");
	}

	private void validateBarcodeWidth(int width) throws JposException {
		if ((width < 1) || (width > 6)) {
			throw new JposException( JposConst.JPOS_E_ILLEGAL, "Width has to be between 1 and 6");
		}
	}

	/**
	 * Text position check; no restrictions apply.
	 */
	private void validateTextPosition(int textPosition) throws JposException {
		// nothing to check
	}

	private void validateBarcode(int symbology, String code) throws JposException {
		int dataBytes = code.length();
		if (supportedSymbology(symbology)) {
			switch (symbology) {
			case POSPrinterConst.PTR_BCS_UPCA: {
				if ((dataBytes >= 11) && (dataBytes <= 12)) {
					return;
				}
				throw new JposException( JposConst.JPOS_E_ILLEGAL,
						WNPOSPrinter.symbologyName(symbology) + ": the barcode must be between 11 and 12 bytes long");
			}
			case POSPrinterConst.PTR_BCS_UPCE: {
				if ((dataBytes >= 11) && (dataBytes <= 12)) {
					return;
				}
				throw new JposException( JposConst.JPOS_E_ILLEGAL,
						WNPOSPrinter.symbologyName(symbology) + ": the barcode must be between 11 and 12 bytes long");
			}
			case POSPrinterConst.PTR_BCS_EAN8: {
				if ((dataBytes >= 7) && (dataBytes <= 8)) {
					return;
				}
				throw new JposException( JposConst.JPOS_E_ILLEGAL,
						WNPOSPrinter.symbologyName(symbology) + ": the barcode must be between 7 and 8 bytes long");
			}
			case POSPrinterConst.PTR_BCS_EAN13: {
				if ((dataBytes >= 12) && (dataBytes <= 13)) {
					return;
				}
				throw new JposException( JposConst.JPOS_E_ILLEGAL,
						WNPOSPrinter.symbologyName(symbology) + ": the barcode must be between 12 and 13 bytes long");
			}
			case POSPrinterConst.PTR_BCS_ITF: {
				if ((dataBytes >= 1) && (dataBytes <= 255)) {
					return;
				}
				throw new JposException( JposConst.JPOS_E_ILLEGAL,
						WNPOSPrinter.symbologyName(symbology) + ": barcode must be between 1 and 255 bytes long and the amount of bytes must be even");
			}
			case POSPrinterConst.PTR_BCS_Codabar: {
				if (dataBytes < 1) {
					throw new JposException( JposConst.JPOS_E_ILLEGAL,
							WNPOSPrinter.symbologyName(symbology) + ": the barcode must larger then 0 byte");
				}
				return;
			}
			case POSPrinterConst.PTR_BCS_Code39: {
				if ((dataBytes >= 1) && (dataBytes <= 255)) {
					return;
				}
				throw new JposException( JposConst.JPOS_E_ILLEGAL,
						WNPOSPrinter.symbologyName(symbology) + ": the barcode must be between 1 and 255 bytes long");
			}
			case POSPrinterConst.PTR_BCS_Code93: {
				if ((dataBytes >= 1) && (dataBytes <= 255)) {
					return;
				}
				throw new JposException( JposConst.JPOS_E_ILLEGAL,
						WNPOSPrinter.symbologyName(symbology) + ": the barcode must be between 1 and 255 bytes long");
			}
			case POSPrinterConst.PTR_BCS_Code128: {
				if ((dataBytes >= 2) && (dataBytes <= 255)) {
					return;
				}
				throw new JposException( JposConst.JPOS_E_ILLEGAL,
						WNPOSPrinter.symbologyName(symbology) + ": the barcode must be between 2 and 255 bytes long");
			}
			default: {
				throw new JposException( JposConst.JPOS_E_ILLEGAL, "Symbology is not supported: " + WNPOSPrinter.symbologyName(symbology));
			}
			}
		} else {
			throw new JposException( JposConst.JPOS_E_ILLEGAL, "Symbology is not supported: " + WNPOSPrinter.symbologyName(symbology));
		}
	}

	private boolean supportedSymbology(int symbology) {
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
		case POSPrinterConst.PTR_BCS_PDF417:
		case POSPrinterConst.PTR_BCS_DATAMATRIX:
		case POSPrinterConst.PTR_BCS_QRCODE:
		case POSPrinterConst.PTR_BCS_UQRCODE:
		case POSPrinterConst.PTR_BCS_AZTEC:
		case POSPrinterConst.PTR_BCS_UPDF417: {
			return true;
		}

		default: {
			return false;
		}
		}
	}

	//
	// GRAPHICS
	//

	@Override
	public List<IPrintCommand> createPrintInlineRuledLine(String positionList, int direction, int width, int style,
			int color) {
		return escPosPrinterSequenceCreator.createPrintInlineRuledLine(positionList, direction, width, style, color);
	}

	@Override
	public void validatePrintInlineRuledLine(String positionList, int direction, int width, int style, int color)
			throws JposException {
		throw new JposException( JposConst.JPOS_E_FAILURE, "Not supported");
	}

	@Override
	public void defineTopLogo(String data) throws JposException {
		throw new JposException( JposConst.JPOS_E_FAILURE, "Not supported");
	}

	@Override
	public void defineBottomLogo(String data) throws JposException {
		throw new JposException( JposConst.JPOS_E_FAILURE, "Not supported");
	}

	@Override
	public List<IPrintCommand> createMarkFeed(int position) {
		return escPosPrinterSequenceCreator.createMarkFeed(position);
	}

	@Override
	public List<IPrintCommand> createCarriageReturn() {
		// a line feed is sent as carriage return
		return ByteSequence.createByteSequence((byte) 0x0a).asPrintCommandList();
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
        }
        return createJustification(alignment);
    }

    private List<IPrintCommand> createJustification(int alignment) {
        switch (alignment) {
        case POSPrinterConst.PTR_BM_RIGHT:
            return createRightJustifyModeSelection();
        case POSPrinterConst.PTR_BM_LEFT:
            return createLeftJustifyModeSelection();
        default:
            return createCenterModeSelection();
        }
    }

    private static ByteSequence createLeftMargin(int alignmentInDots) {
        ByteSequenceBuilder seq = new ByteSequenceBuilder();
        // GS L = nL and nH settings (see command specification) for a left
        // margin in logical units (same as horizontal motion unit)
        int highByte = alignmentInDots / 256;
        int lowByte = alignmentInDots % 256;
        seq.add((byte) 29).add('L').add(lowByte).add(highByte);
        return seq.toByteSequence();
    }

    /**
     * ESC t n (Select character code table)
     * 
     * Unknown character sets select code table 0.
     * 
     * @param characterSet
     * @return
     */
    List<IPrintCommand> createCodeTableSelection(int characterSet) {
	byte codePageTable;
	switch (characterSet) {
	case 850:
	    codePageTable = 2;
	    break;
	case 852:
	    codePageTable = 18;
	    break;
	case 1250:
	    codePageTable = 45;
	    break;
	case 1251:
	    codePageTable = 46;
	    break;
	case 1253:
	    codePageTable = 47;
	    break;
	case 1254:
	    codePageTable = 48;
	    break;
	case 1255:
	    codePageTable = 49;
	    break;
	case 1256:
	    codePageTable = 50;
	    break;
	case 1257:
	    codePageTable = 51;
	    break;
	case 1258:
	    codePageTable = 52;
	    break;
	case 1252:
	    codePageTable = 16;
	    break;
	case 855:
	    codePageTable = 34;
	    break;
	case 866:
	    codePageTable = 17;
	    break;
	case 857:
	    codePageTable = 13;
	    break;
	case 858:
	    codePageTable = 19;
	    break;
	case 860:
	    codePageTable = 3;
	    break;
	case 862:
	    codePageTable = 36;
	    break;
	case 863:
	    codePageTable = 4;
	    break;
	case 864:
	    codePageTable = 37;
	    break;
	case 865:
	    codePageTable = 5;
	    break;
	case 1098:
	    codePageTable = 41;
	    break;
	case 737:
	    codePageTable = 14;
	    break;

	default:
	    codePageTable = 0;
	}
	ByteSequenceBuilder seq = new ByteSequenceBuilder();
	// select character table command
	seq.add((byte) 27).add('t').add(codePageTable);
	return seq.toByteSequence().asPrintCommandList();
    }


    static final ByteSequence RESET_PRINTER_ESC_AT = ByteSequence.createByteSequence("\u001b@");
    
    static final ByteSequence ENABLE_AUTOMATIC_FULL_STATUS = ByteSequence.createByteSequence("\u001d\u00e0\u000f");

    static final ByteSequence DISABLE_AUTOMATIC_FULL_STATUS = ByteSequence.createByteSequence("\u001d\u00e0\u0000");
    

    List<IPrintCommand> createPrinterReset() {
      List<IPrintCommand> result = new ArrayList<IPrintCommand>();
      result.add(RESET_PRINTER_ESC_AT);
      result.add(ENABLE_AUTOMATIC_FULL_STATUS);
      return result;
    }

    List<IPrintCommand> createStoreImageAtNVRAM(int imageNumber, RasterImage rasterImage) {
        // FS q: image size as low/high bytes followed by the raster data
        int imageWidthLowByte = rasterImage.width() % 256;
        int imageWidthHighByte = rasterImage.width() / 256;
        int imageHeightLowByte = rasterImage.height() % 256;
        int imageHeightHighByte = rasterImage.height() / 256;
        ByteSequenceBuilder seq = new ByteSequenceBuilder();
        seq.add((byte) 28)
           .add('q')
           .add(1)   // number of images 
           .add(imageWidthLowByte)
           .add(imageWidthHighByte)
           .add(imageHeightLowByte)
           .add(imageHeightHighByte);
        byte[][] imageData = rasterImage.getData();
        for (int i = 0; i < imageData.length; i++) {
            for (int j = 0; j < imageData[i].length; j++) {
                seq.add(imageData[i][j]);
            }
        }
        return seq.toByteSequence().asPrintCommandList();
    }
    
    List<IPrintCommand> createNVRAMStoredImagePrint(int imageNumber, int alignment) {
	ByteSequenceBuilder seq = new ByteSequenceBuilder();
	seq
	    .add((byte) 28).add('p')
	    .add(imageNumber)
	    .add('0');
	List<IPrintCommand> result = new ArrayList<IPrintCommand>();
	result.addAll(createFlushingPrintBuffer());
	result.addAll(createAlignment(alignment));
	result.add(seq.toByteSequence());
	result.addAll(resetAlignment(alignment));
	return result;
    }
    
    
    private static ByteSequence createRasterImagePrint(BitImageMode mode, int width, int height, byte[][] imageData) {
	int dataHeight = imageData.length;
	if (dataHeight == 0) {
	    return ByteSequence.EMPTY_BYTE_SEQUNCE;
	}
	int dataWidth = imageData[0].length;
	ByteSequenceBuilder seq = new ByteSequenceBuilder();
	seq.add((byte) 29).add("v").add("0")
		.add(BitImageMode.asCharCode(mode)) // Parameter bx
		.add(dataWidth % 256) // xL
		.add(dataWidth / 256) // xH
		.add(dataHeight % 256) // yL
		.add(dataHeight / 256); // yH
	// data
	for (int line = 0; line < dataHeight; line++) {
	    for (int column = 0; column < dataWidth; column++) {
		seq.add(imageData[line][column]);
	    }
	}
	return seq.toByteSequence();
    }

    @Override
    public List<IPrintCommand> createRasterImagePrint(RasterImage rasterImage, int alignmentInDots) {
	List<IPrintCommand> result = new ArrayList<IPrintCommand>();
	result.addAll(createFlushingPrintBuffer());
	result.addAll(createAlignment(alignmentInDots));
	result.add(createRasterImagePrint(BitImageMode.dot8SingelDensity, 
		rasterImage.width(), 
		rasterImage.height(), 
		rasterImage.getData()));
	result.addAll(resetAlignment(alignmentInDots));
	return result;
    }
    
    private List<IPrintCommand> resetAlignment(int originalAlignment) {
	if (originalAlignment < 0) {
	    return createAlignment(POSPrinterConst.PTR_BM_LEFT);
	}
	return createAlignment(0);
    }

    // Print commands of registered bitmaps, stored either in the printer's NVRAM
    // or in the Device Service memory, by bitmap number.
    
    private final Map<Integer, List<IPrintCommand>> nvramStoredBitmap = new HashMap<Integer, List<IPrintCommand>>();
    private final Map<Integer, List<IPrintCommand>> dsStoredBitmap = new HashMap<Integer, List<IPrintCommand>>();
    
    void registerNVRAMStoredBitmap(int bitmapNumber, List<IPrintCommand> bitmapPrintCommand) {
	if (dsStoredBitmap.containsKey(bitmapNumber)) {
	    log.warn("a bitmap with number %d is already i use as a Device Service memory defined bitmap; therefore this NVRAM stored bitmap will not be accessible trough this number", bitmapNumber);
	}
	nvramStoredBitmap.put(bitmapNumber, bitmapPrintCommand);
    }
    
    void registerDSStoredBitmap(int bitmapNumber, List<IPrintCommand> bitmapPrintCmds) {
    	if (nvramStoredBitmap.containsKey(bitmapNumber)) {
    	    log.warn("bitmap number %s is already in use for an printer's NVRAM stored bitmap; this will not be accessible anymore", bitmapNumber);
    	}
    	dsStoredBitmap.put(bitmapNumber, bitmapPrintCmds);
    }

	public List<IPrintCommand> createPrintModeEscSeq() {
		return escPosPrinterSequenceCreator.createPrintModeEscSeq();
	}


}
