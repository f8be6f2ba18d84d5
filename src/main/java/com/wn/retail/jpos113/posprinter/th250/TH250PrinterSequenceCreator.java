package com.wn.retail.jpos113.posprinter.th250;

import com.wn.log.WNLogger;
import com.wn.log.WNLoggerFactory;
import com.wn.retail.jpos113.OSServiceConfiguration;
import com.wn.retail.jpos113.images.ByteAlignment;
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
 * Creates the printer command sequences for the TH250 receipt printer.
 * Generic ESC/POS commands are delegated to PrinterSeqCreatorESCPOS.
 */
final class TH250PrinterSequenceCreator implements
		IUPOSEscSeqReplacerAndOEMCodeEncoder.IPrinterSeqCreator
{
	private final WNLogger						log;

	// number of lines fed before a paper cut
	private int									linesToPaperCut							= 0;

	// printable dots per line
	private static final int					horizontalPrintableDots					= 576;

	private int									pdf417ErrorCorrectionScheme				= 0x31;
	private int									pdf417ErrorCorrectionLevel				= 0x01;
	private int									qrCodeECCLevel							= 0x00;
	private int									datamatrixEncodingScheme 				= 0x06;
	private int									datamatrixRotation 						= 0x00;
	private int									aztecEncodingScheme						= 0x00;

	// ================== Default implementations =============================
	// Use escpos printer sequence creator on default stuff
	private final PrinterSeqCreatorESCPOS escPosPrinterSequenceCreator          = new PrinterSeqCreatorESCPOS();

	public TH250PrinterSequenceCreator(String loggerBaseName)
	{
		log = WNLoggerFactory.getLogger(loggerBaseName,
				TH250PrinterSequenceCreator.class.getName());
	}

	TH250PrinterSequenceCreator()
	{
		log = WNLoggerFactory
				.getLogger(TH250PrinterSequenceCreator.class.getName());
	}
	
	public void loadConfiguration(OSServiceConfiguration deviceConfiguration)
			throws JposException
	{
		pdf417ErrorCorrectionScheme = deviceConfiguration.getOptionalValue(
				"PDF417ErrorCorrectionScheme", 0x31);
		
		pdf417ErrorCorrectionLevel = deviceConfiguration.getOptionalValue(
				"PDF417ErrorCorrectionLevel", 0x01);
		if (pdf417ErrorCorrectionScheme == 0x30)
		{
			if ((pdf417ErrorCorrectionLevel < 0x30)
					|| (pdf417ErrorCorrectionLevel > 0x38))
			{
				// the barcode has illegal correction level
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
						"PDF417: the barcode has illegal correction level"
								+ pdf417ErrorCorrectionLevel
								+ ", possible values[48..56]");
			}
		}
		else if (pdf417ErrorCorrectionScheme == 0x31)
		{
			if ((pdf417ErrorCorrectionLevel < 0x01)
					|| (pdf417ErrorCorrectionLevel > 0x28))
			{
				// the barcode has illegal correction ratio
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
						"PDF417: the barcode has illegal correction ratio "
								+ pdf417ErrorCorrectionLevel
								+ ", possible values[1..40]");
			}
		}
		else
		{
			// the barcode has illegal error correction scheme
			throw new JposException(JposConst.JPOS_E_ILLEGAL,
					"PDF417: the barcode has illegal error correction scheme "
							+ pdf417ErrorCorrectionScheme
							+ ", possible values[48..49]");
		}

		log.debug("TH250PrinterSequenceCreator:loadConfiguration, PDF417ErrorCorrectionScheme["
				+ pdf417ErrorCorrectionScheme + "]");
		log.debug("TH250PrinterSequenceCreator:loadConfiguration, PDF417ErrorCorrectionLevel["
				+ pdf417ErrorCorrectionLevel + "]");

		qrCodeECCLevel = deviceConfiguration.getOptionalValue("QRCodeECCLevel",
				0x00);
		if ((qrCodeECCLevel >= 0) && (qrCodeECCLevel <= 0x28))
		{
			log.debug("TH250PrinterSequenceCreator:loadConfiguration, QRCodeECCLevel["
					+ qrCodeECCLevel + "]");
		}
		else
		{
			// the barcode has illegal code version
			throw new JposException(JposConst.JPOS_E_ILLEGAL,
					"QRCode: the barcode has illegal code version " + qrCodeECCLevel
							+ ", possible values[0..40]");
		}
		
		datamatrixEncodingScheme = deviceConfiguration.getOptionalValue("DATAMATRIXEncodingScheme",
				0x00);
		if ((datamatrixEncodingScheme >= 0) && (datamatrixEncodingScheme <= 0x06))
		{
			log.debug("TH250PrinterSequenceCreator:loadConfiguration, DATAMATRIXEncodingScheme["
					+ datamatrixEncodingScheme + "]");
		}
		else
		{
			// the barcode has illegal encoding scheme
			throw new JposException(JposConst.JPOS_E_ILLEGAL,
					"DATAMATRIX: the barcode has illegal encoding scheme " + datamatrixEncodingScheme
							+ ", possible values[0..6]");
		}
		
		datamatrixRotation = deviceConfiguration.getOptionalValue("DATAMATRIXRotation",
				0x00);
		if ((datamatrixRotation >= 0) && (datamatrixRotation <= 0x01))
		{
			log.debug("TH250PrinterSequenceCreator:loadConfiguration, DATAMATRIXRotation["
					+ datamatrixRotation + "]");
		}
		else
		{
			// the barcode has illegal rotation
			throw new JposException(JposConst.JPOS_E_ILLEGAL,
					"DATAMATRIX: the barcode has illegal rotation " + datamatrixRotation
							+ ", possible values[0..1]");
		}
		
	}

	public List<IPrintCommand> encode(int characterSet, String textToEncode)
	{
		return escPosPrinterSequenceCreator.encode(characterSet, textToEncode);
	}

	public void testEncoding(int characterSet)
			throws UnsupportedEncodingException
	{
		escPosPrinterSequenceCreator.testEncoding(characterSet);
	}

	public void reset()
	{
		escPosPrinterSequenceCreator.reset();
	}

	private static final ByteSequence fullCut = ByteSequence
			.createByteSequence(
					"\u001dV\u0000");
	private static final ByteSequence partialCut = ByteSequence
			.createByteSequence(
					"\u001dV\u0001");

	private IPrintCommand cutCommand(int percentage)
	{
		if (percentage == 0)
		{
			return ByteSequence.EMPTY_BYTE_SEQUNCE;
		}
		else if (percentage < 100)
		{
			return partialCut;
		}
		else
		{
			return fullCut;
		}

	}

	public List<IPrintCommand> createPaperCut(int percentage)
	{
		ArrayList<IPrintCommand> result = new ArrayList<IPrintCommand>();
		result.add(cutCommand(percentage));
		return result;
	}

	public void validatePaperCut(int percentage) throws JposException
	{
		if (!((percentage == 0)
				|| ((percentage >= 90) && (percentage <= 100))))
		{
			if ((percentage > 0) && (percentage < 90))
			{
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
						"only full or partial cut on one point supported");
			}
			else
			{
				throw new JposException(JposConst.JPOS_E_FAILURE,
						"percentage has to be <=100 and >0");
			}
		}
	}

	public List<IPrintCommand> createFeedAndPaperCut(int percentage)
	{
		ArrayList<IPrintCommand> result = new ArrayList<IPrintCommand>();
		result.addAll(createFeedLines(linesToPaperCut));
		result.add(cutCommand(percentage));
		return result;
	}

	void setLinesToPaperCut(int linesToPaperCut)
	{
		this.linesToPaperCut = linesToPaperCut;
	}

	public void validateFeedAndPaperCut(int percentage) throws JposException
	{
		validatePaperCut(percentage);
	}

	public List<IPrintCommand> createFeedPaperCutAndStamp(int percentage)
	{
		return escPosPrinterSequenceCreator.createFeedPaperCutAndStamp(percentage);
	}

	public void validateFeedPaperCutAndStamp(int percentage)
			throws JposException
	{
		throw new JposException(JposConst.JPOS_E_FAILURE,
				"Not supported");
	}

	public List<IPrintCommand> createFireStamp()
	{
		return escPosPrinterSequenceCreator.createFireStamp();
	}

	public void validateFireStamp() throws JposException
	{
		throw new JposException(JposConst.JPOS_E_FAILURE,
				"Not supported");
	}

	
	public List<IPrintCommand> createPrintBitmap(int bitmapNumber)
	{
		if (bitmapNumber < 0)
		{
			log.warn("negative bitmap numbers are not supported - request is ignored returning an empty command list");
			return escPosPrinterSequenceCreator.createEmptySequence();
		}
		else if (bitmapNumber > 0xff)
		{
			log.warn("bitmap numbers greater 255 are not supported - request is ignored returning an empty command list");
			return escPosPrinterSequenceCreator.createEmptySequence();
		}
		else if (dsStoredBitmap.containsKey(bitmapNumber))
		{
			return dsStoredBitmap.get(bitmapNumber);
		}
		else if (nvramStoredBitmap.containsKey(bitmapNumber))
		{
			return nvramStoredBitmap.get(bitmapNumber);
		}
		else
		{
			log
					.warn(
							"bitmap number %d is not registered as DS stored bitmap nor as NVRAM stored bitmap; prestored NVRAM bitmap is assumed",
							bitmapNumber);
			return createNVRAMStoredImagePrint(bitmapNumber, POSPrinterConst.PTR_BM_CENTER);
		}
	}
	private final Map<Integer, List<IPrintCommand>> dsStoredBitmap = new HashMap<Integer, List<IPrintCommand>>();
	private final Map<Integer, List<IPrintCommand>> nvramStoredBitmap = new HashMap<Integer, List<IPrintCommand>>();
	private static final int MAX_FEED_DOTS = 0xFFFF;

	void registerNVRAMStoredBitmap(int bitmapNumber,
			List<IPrintCommand> bitmapPrintCommand)
	{
		if (dsStoredBitmap.containsKey(bitmapNumber))
		{
			log
					.warn(
							"a bitmap with number %d is already i use as a Device Service memory defined bitmap; therefore this NVRAM stored bitmap will not be accessible trough this number",
							bitmapNumber);
		}
		nvramStoredBitmap.put(bitmapNumber, bitmapPrintCommand);
	}
	
	void registerDSStoredBitmap(int bitmapNumber,List<IPrintCommand> bitmapPrintCmds)
	{
		if (nvramStoredBitmap.containsKey(bitmapNumber))
		{
			log.warn("bitmap number %s is already in use for an printer's NVRAM stored bitmap; this will not be accessible anymore", bitmapNumber);
		}	
		dsStoredBitmap.put(bitmapNumber, bitmapPrintCmds);
	}
	
	List<IPrintCommand> createNVRAMStoredImagePrint(int imageNumber, int alignment)
	{
		ByteSequenceBuilder seq = new ByteSequenceBuilder();
		seq.add((byte)0x1c).add('p').add(imageNumber).add('0');
		List<IPrintCommand> result = new ArrayList<IPrintCommand>();
		result.addAll(createFlushingPrintBuffer());
		result.addAll(createAlignment(alignment));
		result.add(seq.toByteSequence());
		result.addAll(resetAlignment(alignment));
		return result;
	}
	
	private List<IPrintCommand> resetAlignment(int originalAlignment) 
	{
		if (originalAlignment < 0)
		{
			return createAlignment(POSPrinterConst.PTR_BM_LEFT);
		}
		else
		{
			return createAlignment(0);
		}
	}

	private List<IPrintCommand> createAlignment(int alignment)
	{
		if (alignment >= 0)
		{
			return createLeftMargin(alignment).asPrintCommandList();
		}
		else
		{
			return createJustification(alignment);
		}
	}
	
	private static ByteSequence createLeftMargin( int alignmentInDots)
	{
		ByteSequenceBuilder seq = new ByteSequenceBuilder();
		int highByte = alignmentInDots / 256;
		int lowByte = alignmentInDots % 256;
		seq.add((byte) 0x1d).add('L').add(lowByte).add(highByte);
		return seq.toByteSequence();
	}
	
	private List<IPrintCommand> createJustification(int alignment) {
		switch (alignment)
		{
		case POSPrinterConst.PTR_BM_LEFT:
			return createLeftJustifyModeSelection();
		case POSPrinterConst.PTR_BM_RIGHT:
			return createRightJustifyModeSelection();
		default:
			return createCenterModeSelection();
		}
	}
	
	private List<IPrintCommand> createFlushingPrintBuffer() {
		String ESC_d_0 = "\u001bd\u0000";
		return ByteSequence.createByteSequence(ESC_d_0).asPrintCommandList();
	}

	public void validatePrintBitmap(int bitmapNumber) throws JposException
	{
		if ((bitmapNumber < 0) || (bitmapNumber > 0xFF))
		{
			throw new JposException(JposConst.JPOS_E_FAILURE,
					"bitmap number must be between 0 and 255");
		}
	}

	public List<IPrintCommand> createPrintTopLogo()
	{
		return escPosPrinterSequenceCreator.createPrintTopLogo();
	}

	public void validatePrintTopLogo() throws JposException
	{
		throw new JposException(JposConst.JPOS_E_FAILURE,
				"Not supported");
	}

	public List<IPrintCommand> createPrintBottomLogo()
	{
		return escPosPrinterSequenceCreator.createPrintBottomLogo();
	}

	public void validatePrintBottomLogo() throws JposException
	{
		throw new JposException(JposConst.JPOS_E_FAILURE,
				"Not supported");
	}

	public List<IPrintCommand> createFeedLines(int numberOfLines)
	{
		if (numberOfLines == 0)
		{
			return ByteSequence.createByteSequence(
					"")
					.asPrintCommandList();
		}
		else
		{
			return escPosPrinterSequenceCreator.createFeedLines(numberOfLines);
		}
	}

	public void validateFeedLines(int numberOfLines) throws JposException
	{
		escPosPrinterSequenceCreator.validateFeedLines(numberOfLines);
	}

	private boolean isReverseVideoModeResetNeeded = false;
	private boolean isSubScriptModeResetNeeded = false;
	private boolean isSuperScriptModeResetNeeded = false;
	private boolean isShadingModeResetNeeded = false;
	private boolean isStrikeThroughModeResetNeeded = false;
	private int initialShadingModePercentage = 0;
	private int shadingModePercentage = 0;

	public List<IPrintCommand> createFeedDots(int numberOfDots)
	{
		ByteSequenceBuilder seq = new ByteSequenceBuilder();
		seq.add((byte) 0x1b).add('J');
		if (numberOfDots > MAX_FEED_DOTS)
		{
			numberOfDots = MAX_FEED_DOTS;
		}
		if (numberOfDots < 0)
		{
			numberOfDots = 0;
		}
		if (numberOfDots > 255)
		{
			List<IPrintCommand> result = new ArrayList<IPrintCommand>();
			// as ESC/POS can't to feed more than 255 dots at a time
			// - is is done by creating a repetition of the feeding sequence
			//  0x1b + 'J' + 0xff (255)
			ByteSequenceBuilder maxFeedCmd = seq.clone();
			maxFeedCmd.add(0xFF);
			// add the max feed sequence to the result list as often as needed
			for (int i = 0; i < numberOfDots / 255; i++)
			{
				result.add(maxFeedCmd.toByteSequence().clone());
			}
			//and add the remaining dots to feed as the last command of the list
			seq.add(numberOfDots % 255);
			result.add(seq.toByteSequence());
			return result;
		}
		else
		{
			// if 255 or less dots to be feed 
			// - create single sequence 0x1b + 'J' + <<number of dots>> 
			seq.add(numberOfDots);
			return seq.toByteSequence().asPrintCommandList();
		}

	}

	public void validateFeedDots(int numberOfDots) throws JposException
	{
		if ((numberOfDots < 0) || (numberOfDots > MAX_FEED_DOTS))
		{
			throw new JposException(JposConst.JPOS_E_ILLEGAL,
					"number of doits to be fed must be betwenn 0 and "
							+ MAX_FEED_DOTS);
		}
	}

	public List<IPrintCommand> createFeedReverse(int numberOfLines)
	{
		return escPosPrinterSequenceCreator.createFeedReverse(numberOfLines);
	}

	public void validateFeedReverse(int numberOfLines) throws JposException
	{
		throw new JposException(JposConst.JPOS_E_FAILURE,
				"Not supported");
	}

	public List<IPrintCommand> createFontTypeSelection(int type)
	{
		return escPosPrinterSequenceCreator.createFontTypeSelection(type);
	}

	public void validateFontTypeSelection(int type) throws JposException
	{
		if (type != 0x0)
		{
			throw new JposException(JposConst.JPOS_E_FAILURE,
					"font type selection is not supported as TH250 has only one font type");
		}
	}

	public List<IPrintCommand> createBoldModeSelection(boolean turnOff)
	{
		return escPosPrinterSequenceCreator.createBoldModeSelection(turnOff);
	}

	public void validateBoldModeSelection(boolean turnOff)
			throws JposException
	{
		escPosPrinterSequenceCreator.validateBoldModeSelection(turnOff);
	}

	public List<IPrintCommand> createUnderlineModeSelection(boolean turnOff,
			int thickness)
	{
		return escPosPrinterSequenceCreator.createUnderlineModeSelection(
				turnOff, thickness);
	}

	public void validateUnderlineModeSelection(boolean turnOff, int thickness)
			throws JposException
	{
		escPosPrinterSequenceCreator.validateUnderlineModeSelection(turnOff,
				thickness);
	}

	public List<IPrintCommand> createItalicModeSelection(boolean turnOff)
	{
		return escPosPrinterSequenceCreator.createItalicModeSelection(turnOff);
	}

	public void validateItalicModeSelection(boolean turnOff)
			throws JposException
	{
		throw new JposException(JposConst.JPOS_E_FAILURE,
				"Not supported");
	}

	public List<IPrintCommand> createAlternateColorModeSelection(int color)
	{
		return escPosPrinterSequenceCreator.createAlternateColorModeSelection(color);
	}

	public void validateAlternateColorModeSelection(int color)
			throws JposException
	{
		throw new JposException(JposConst.JPOS_E_FAILURE,
				"Not supported");
	}

	public List<IPrintCommand> createReverseVideoModeSelection(boolean turnOff)
	{
		ByteSequenceBuilder seq = new ByteSequenceBuilder();
		seq.add((byte) 0x1d).add('B');
		if (turnOff)
		{
			seq.add((byte) 0x00);
			isReverseVideoModeResetNeeded = false;
		}
		else
		{
			seq.add('\u0001');
			isReverseVideoModeResetNeeded = true;
		}
		return seq.toByteSequence().asPrintCommandList();
	}

	public void validateReverseVideoModeSelection(boolean turnOff)
			throws JposException
	{
	}

	public List<IPrintCommand> createShadingModeSelection(int percentage)
	{
		return escPosPrinterSequenceCreator.createShadingModeSelection(percentage);
	}

	public void validateShadingModeSelection(int percentage)
			throws JposException
	{
		throw new JposException(JposConst.JPOS_E_FAILURE,
				"Not supported");
	}

	public List<IPrintCommand> createSingleHighAndWideModeSelection()
	{
		return escPosPrinterSequenceCreator
				.createSingleHighAndWideModeSelection();
	}

	public void validateSingleHighAndWideModeSelection() throws JposException
	{
		escPosPrinterSequenceCreator.validateSingleHighAndWideModeSelection();
	}

	public List<IPrintCommand> createDoubleWideModeSelection()
	{
		return escPosPrinterSequenceCreator.createDoubleWideModeSelection();
	}

	public void validateDoubleWideModeSelection() throws JposException
	{
		escPosPrinterSequenceCreator.validateDoubleWideModeSelection();
	}

	public List<IPrintCommand> createDoubleHighModeSelection()
	{
		return escPosPrinterSequenceCreator.createDoubleHighModeSelection();
	}

	public void validateDoubleHighModeSelection() throws JposException
	{
		escPosPrinterSequenceCreator.validateDoubleHighModeSelection();
	}

	public List<IPrintCommand> createDoubleHighAndWideModeSelection()
	{
		return escPosPrinterSequenceCreator
				.createDoubleHighAndWideModeSelection();
	}

	public void validateDoubleHighAndWideModeSelection() throws JposException
	{
		escPosPrinterSequenceCreator.validateDoubleHighAndWideModeSelection();
	}

	public List<IPrintCommand> createScaleHorizontallyModeSelection(
			int scaleFactor)
	{
		if (scaleFactor < 1)
			scaleFactor = 1;

		if (scaleFactor > 8)
			scaleFactor = 8;
		ByteSequenceBuilder seq = new ByteSequenceBuilder();
		seq.add((byte) 0x1d).add('!').add(
				(((scaleFactor - 1) & 0xFF) << 4));
		return seq.toByteSequence().asPrintCommandList();
	}

	public void validateScaleHorizontallyModeSelection(int scaleFactor)
			throws JposException
	{
		if ((scaleFactor < 1) || (scaleFactor > 8))
		{
			throw new JposException(JposConst.JPOS_E_ILLEGAL,
					"Scalefactor has to be > 1 and < 8");
		}
	}

	public List<IPrintCommand> createScaleVerticallyModeSelection(
			int scaleFactor)
	{
		if (scaleFactor < 1)
			scaleFactor = 1;

		if (scaleFactor > 8)
			scaleFactor = 8;
		ByteSequenceBuilder seq = new ByteSequenceBuilder();
		seq.add((byte) 0x1d).add('!').add(((scaleFactor - 1) & 0xFF));
		return seq.toByteSequence().asPrintCommandList();
	}

	public void validateScaleVerticallyModeSelection(int scaleFactor)
			throws JposException
	{
		if ((scaleFactor < 1) || (scaleFactor > 8))
		{
			throw new JposException(JposConst.JPOS_E_ILLEGAL,
					"Scalefactor has to be > 1 and < 8");
		}
	}

	public List<IPrintCommand> createColorModeSelection(int red, int green,
			int blue)
	{
		return escPosPrinterSequenceCreator.createColorModeSelection(red, green, blue);
	}

	public void validateColorModeSelection(int red, int green, int blue)
			throws JposException
	{
		throw new JposException(JposConst.JPOS_E_FAILURE,
				"Not supported");
	}

	public List<IPrintCommand> createSubscriptModeSelection(boolean turnOff)
	{
		ByteSequenceBuilder seq = new ByteSequenceBuilder();
		seq.add((byte) 0x1f).add((byte) 0x05);
		if (turnOff)
		{
			seq.add("\u0000");
			isSubScriptModeResetNeeded = false;
		}
		else
		{
			seq.add("\u0002");
			isSubScriptModeResetNeeded = true;
		}
		return seq.toByteSequence().asPrintCommandList();
	}

	public void validateSubscriptModeSelection(boolean turnOff)
			throws JposException
	{
	}

	public List<IPrintCommand> createSuperScriptModeSelection(boolean turnOff)
	{
		ByteSequenceBuilder seq = new ByteSequenceBuilder();
		seq.add((byte) 0x1f).add((byte) 0x05);
		if (turnOff)
		{
			seq.add("\u0000");
			isSuperScriptModeResetNeeded = false;
		}
		else
		{
			seq.add("\u0001");
			isSuperScriptModeResetNeeded = true;
		}
		return seq.toByteSequence().asPrintCommandList();
	}

	public void validateSuperScriptModeSelection(boolean turnOff)
			throws JposException
	{
	}

	public List<IPrintCommand> createCenterModeSelection()
	{
		return escPosPrinterSequenceCreator.createCenterModeSelection();
	}

	public void validateCenterModeSelection() throws JposException
	{
		escPosPrinterSequenceCreator.validateCenterModeSelection();
	}

	public List<IPrintCommand> createRightJustifyModeSelection()
	{
		return escPosPrinterSequenceCreator.createRightJustifyModeSelection();
	}

	public void validateRightJustifyModeSelection() throws JposException
	{
		escPosPrinterSequenceCreator.validateRightJustifyModeSelection();
	}

	public List<IPrintCommand> createLeftJustifyModeSelection()
	{
		return escPosPrinterSequenceCreator.createLeftJustifyModeSelection();
	}

	public void validateLeftJustifyModeSelection() throws JposException
	{
		escPosPrinterSequenceCreator.validateLeftJustifyModeSelection();
	}

	public List<IPrintCommand> createStrikeThroughModeSelection(boolean turnOff,
			int thickness)
	{
		int color = 1;
		int thicknessColor = 1;
		if (turnOff || (0 == thickness))
		{
			thicknessColor = 0;
			color = 0;
			isStrikeThroughModeResetNeeded = false;
		}
		else
		{
			isStrikeThroughModeResetNeeded = true;
		}
		return createStrikeThroughModeSelection(thicknessColor, color);
	}

	private List<IPrintCommand> createStrikeThroughModeSelection(int thickness,
			int color)
	{
		ByteSequenceBuilder seq = new ByteSequenceBuilder();
		seq.add((byte) 0x1d).add('\u008d');
		switch (thickness)
		{
		case 1:
			seq.add('\u0001');
			break;
		case 2:
			seq.add('\u0002');
			break;
		default:
			seq.add('\0');
		}
		switch (color)
		{
		case 1:
			seq.add('\u0001');
			break;
		case 2:
			seq.add('\u0002');
			break;
		default:
			seq.add('\0');
		}
		return seq.toByteSequence().asPrintCommandList();
	}

	public void validateStrikeThroughModeSelection(boolean turnOff,
			int thickness) throws JposException
	{
	}

	public List<IPrintCommand> createNormalModeSelection()
	{
		List<IPrintCommand> result = escPosPrinterSequenceCreator.createNormalModeSelection();
		if (isReverseVideoModeResetNeeded)
		{
			result.addAll(new ByteSequenceBuilder()
				.add((byte) 0x1d)
				.add('B')
				.add(0)
				.toByteSequence()
				.asPrintCommandList() );
			isReverseVideoModeResetNeeded = false;
		}
		if (isShadingModeResetNeeded)
		{
			shadingModePercentage = initialShadingModePercentage;
			result.addAll(new ByteSequenceBuilder()
				.add((byte) 0x1d)
				.add('\u0087')
				.add(shadingModePercentage)
				.toByteSequence()
				.asPrintCommandList() );
			isShadingModeResetNeeded = false;
		}
		if (isSuperScriptModeResetNeeded || isSubScriptModeResetNeeded)
		{
			result.addAll(new ByteSequenceBuilder()
				.add((byte) 0x1f)
				.add((byte) 0x05)
				.add(0)
				.toByteSequence()
				.asPrintCommandList() );
			isSuperScriptModeResetNeeded = false;
			isSubScriptModeResetNeeded = false;
		}
        if (isStrikeThroughModeResetNeeded)
        {
        	shadingModePercentage = initialShadingModePercentage;
        	result.addAll(new ByteSequenceBuilder()
        		.add((byte) 0x1d)
        		.add('\u008d')
        		.add(0)
        		.add(0)
        		.toByteSequence()
        		.asPrintCommandList() );
        	isStrikeThroughModeResetNeeded = false;
        }
		return result;
	}

	public void validateNormalModeSelection() throws JposException
	{
		escPosPrinterSequenceCreator.validateNormalModeSelection();
	}

	public List<IPrintCommand> createPrintInlineBarcode(int symbology,
			int height, int width, int alignment, int textPosition,
			String code)
	{
		ArrayList<IPrintCommand> result = new ArrayList<IPrintCommand>();
		if (is2DSymbology(symbology))
		{
			result.addAll(createFlushingPrintBuffer());
			result.addAll(createAlignment(alignment));
			result.add(build2DBarcodeInlineCommand(code, symbology, height, width, alignment, textPosition));
			result.addAll(resetAlignment(alignment));
		}
		else
		{
			ByteSequenceBuilder adjustmentSeq = new ByteSequenceBuilder();
			adjustmentSeq
					.add((byte) 0x1d)
					.add('h')
					.add(height)
					.add((byte) 0x1d)
					.add('w')
					.add(width)
					.add((byte) 0x1d)
					.add('H')
					.add((mapTextPosition(textPosition)));

			ByteSequenceBuilder barcodeSeq = new ByteSequenceBuilder();
			int printerCodeForSymbology = mapSymbology(symbology);
			if (printerCodeForSymbology == 0x33)
			{
				int characterSize = code.length();
				barcodeSeq.add((byte) 0x1d).add('k').add(printerCodeForSymbology)
						.add(characterSize + 1).add(code).add('\0');
			}
			
			if (printerCodeForSymbology == 0x3d)
			{
				byte codeLengthLow = (byte) (code.length() % 0x100);
				byte codeLengthHigh = (byte) (code.length() / 0x100);
				barcodeSeq.add((byte) 0x1d).add('k').add(printerCodeForSymbology)
					.add(codeLengthLow).add(codeLengthHigh).add(code);
			}
			else
			{
				int characterSize = code.length();
				barcodeSeq.add((byte) 0x1d).add('k').add(printerCodeForSymbology)
						.add(characterSize + 1).add(code).add('\0');
			}

			result.addAll(createFlushingPrintBuffer());
			result.addAll(createAlignment(alignment));
			result.add(adjustmentSeq.toByteSequence());
			result.add(barcodeSeq.toByteSequence());
			result.addAll(resetAlignment(alignment));
		}		
		return result;
	}

	// maps the UnifiedPOS text position to the printer's HRI position code
	byte mapTextPosition(int textPosition)
	{
		switch (textPosition)
		{
		case POSPrinterConst.PTR_BC_TEXT_ABOVE:
			return (byte) 49;
		case POSPrinterConst.PTR_BC_TEXT_BELOW:
			return (byte) 50;
		default:
			return (byte) 48;
		}
	}

	// maps the UnifiedPOS barcode symbology to the printer's symbology code
	byte mapSymbology(int symbology)
	{
		switch (symbology)
		{
		case POSPrinterConst.PTR_BCS_UPCA:
			return (byte) 65;
		case POSPrinterConst.PTR_BCS_UPCE:
			return (byte) 66;
		case POSPrinterConst.PTR_BCS_EAN8:
			return (byte) 68;
		case POSPrinterConst.PTR_BCS_EAN13:
			return (byte) 67;
		case POSPrinterConst.PTR_BCS_ITF:
			return (byte) 70;
		case POSPrinterConst.PTR_BCS_Codabar:
			return (byte) 71;
		case POSPrinterConst.PTR_BCS_Code39:
			return (byte) 69;
		case POSPrinterConst.PTR_BCS_Code93:
			return (byte) 72;
		case POSPrinterConst.PTR_BCS_Code128:
			return (byte) 73;
		case POSPrinterConst.PTR_BCS_GS1DATABAR:
			return (byte) 0x3d;
		case POSPrinterConst.PTR_BCS_GS1DATABAR_E:
			return (byte) 0x42;
		case POSPrinterConst.PTR_BCS_GS1DATABAR_S:
			return (byte) 0x3F;
		case POSPrinterConst.PTR_BCS_GS1DATABAR_E_S:
			return (byte) 0x3F;
		case POSPrinterConst.PTR_BCS_PDF417:
			return (byte) 0x0A;
		case POSPrinterConst.PTR_BCS_DATAMATRIX:
			return (byte) 0x36;
		case POSPrinterConst.PTR_BCS_QRCODE:
		case POSPrinterConst.PTR_BCS_UQRCODE:
			return (byte) 0x31;
		case POSPrinterConst.PTR_BCS_AZTEC:
			return (byte) 0x34;
		default:
			return (byte) 0xff;
		}
	}

	private void validateBarcode(int symbology, String code)
			throws JposException
	{

		int dataBytes = code.length();
		{
			switch (symbology) 
			{
			case POSPrinterConst.PTR_BCS_UPCA:
				if (!((dataBytes >= 11) && (dataBytes <= 12)))
				{
					throw new JposException(JposConst.JPOS_E_ILLEGAL,
							WNPOSPrinter.symbologyName(symbology)
									+ ": the barcode must be between 11 and 12 bytes long");
				}
				break;
			case POSPrinterConst.PTR_BCS_UPCE:
				if (!((dataBytes >= 11) && (dataBytes <= 12)))
				{
					throw new JposException(JposConst.JPOS_E_ILLEGAL,
							WNPOSPrinter.symbologyName(symbology)
									+ ": the barcode must be between 11 and 12 bytes long");
				}
				break;
			case POSPrinterConst.PTR_BCS_EAN8:
				if (!((dataBytes >= 7) && (dataBytes <= 8)))
				{
					throw new JposException(JposConst.JPOS_E_ILLEGAL,
							WNPOSPrinter.symbologyName(symbology)
									+ ": the barcode must be between 7 and 8 bytes long");
				}
				break;
			case POSPrinterConst.PTR_BCS_EAN13:
				if (!((dataBytes >= 12) && (dataBytes <= 13)))
				{
					throw new JposException(JposConst.JPOS_E_ILLEGAL,
							WNPOSPrinter.symbologyName(symbology)
									+ ": the barcode must be between 12 and 13 bytes long");
				}
				break;
			case POSPrinterConst.PTR_BCS_ITF:
				if (!((dataBytes >= 1) && (dataBytes <= 255)))
				{
					throw new JposException(
							JposConst.JPOS_E_ILLEGAL,
							WNPOSPrinter.symbologyName(symbology)
									+ ": barcode must be between 1 and 255 bytes long and the amount of bytes must be even");
				}
				break;
			case POSPrinterConst.PTR_BCS_Codabar:
				if (!(dataBytes >= 1))
				{
					throw new JposException(
							JposConst.JPOS_E_ILLEGAL,
							WNPOSPrinter.symbologyName(symbology)
									+ ": the barcode must larger then 0 byte");
				}
				break;
			case POSPrinterConst.PTR_BCS_Code39:
				if (!((dataBytes >= 1) && (dataBytes <= 255)))
				{
					throw new JposException(
							JposConst.JPOS_E_ILLEGAL,
							WNPOSPrinter.symbologyName(symbology)
									+ ": the barcode must be between 1 and 255 bytes long");
				}
				break;
			case POSPrinterConst.PTR_BCS_Code93:
				if (!((dataBytes >= 1) && (dataBytes <= 255)))
				{
					throw new JposException(
							JposConst.JPOS_E_ILLEGAL,
							WNPOSPrinter.symbologyName(symbology)
									+ ": the barcode must be between 1 and 255 bytes long");
				}
				break;
			case POSPrinterConst.PTR_BCS_Code128:
				if (!((dataBytes >= 2) && (dataBytes <= 255)))
				{
					throw new JposException(
							JposConst.JPOS_E_ILLEGAL,
							WNPOSPrinter.symbologyName(symbology)
									+ ": the barcode must be between 2 and 255 bytes long");
				}
				break;
			case POSPrinterConst.PTR_BCS_GS1DATABAR:
				if (!((dataBytes >= 1) && (dataBytes <= 2436)))
				{
					throw new JposException(
							JposConst.JPOS_E_ILLEGAL,
							WNPOSPrinter.symbologyName(symbology)
									+ ": the barcode must be between 1 and 2436 bytes long");
				}
				break;
			case POSPrinterConst.PTR_BCS_GS1DATABAR_E:
				if (!((dataBytes >= 1) && (dataBytes <= 2436)))
				{
					throw new JposException(
							JposConst.JPOS_E_ILLEGAL,
							WNPOSPrinter.symbologyName(symbology)
									+ ": the barcode must be between 1 and 2436 bytes long");
				}
				break;
			case POSPrinterConst.PTR_BCS_GS1DATABAR_S:
				if (!((dataBytes >= 1) && (dataBytes <= 2436)))
				{
					throw new JposException(
							JposConst.JPOS_E_ILLEGAL,
							WNPOSPrinter.symbologyName(symbology)
									+ ": the barcode must be between 1 and 2436 bytes long");
				}
				break;
			case POSPrinterConst.PTR_BCS_GS1DATABAR_E_S:
				if (!((dataBytes >= 1) && (dataBytes <= 2436)))
				{
					throw new JposException(
							JposConst.JPOS_E_ILLEGAL,
							WNPOSPrinter.symbologyName(symbology)
									+ ": the barcode must be between 1 and 2436 bytes long");
				}
				break;
			default:
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
						"Symbology is not supported: "
								+ WNPOSPrinter.symbologyName(symbology));
			}
		}
	}

	private void validateBarcodeWidth(int width) throws JposException
	{
		if (width < 1 || width > 6)
		{
			throw new JposException(JposConst.JPOS_E_ILLEGAL,
					"Width has to be between 1 and 6");
		}
	}

	private void validateBarcodeHeight(int height) throws JposException
	{
		if ((height < 1) || (height > 255))
		{
			throw new JposException(JposConst.JPOS_E_ILLEGAL,
					"Height has to be between 1 and 255");
		}
	}

	private void validateTextPosition(int textPosition) throws JposException
	{
	}

	public List<IPrintCommand> createPrintInlineRuledLine(String positionList,
			int direction, int width, int style, int color)
	{
		return escPosPrinterSequenceCreator.createPrintInlineRuledLine(positionList, direction, width, style, color);
	}

	public void validatePrintInlineRuledLine(String positionList,
			int direction, int width, int style, int color)
			throws JposException
	{
		throw new JposException(JposConst.JPOS_E_FAILURE,
				"Not supported");
	}

	public void defineTopLogo(String data) throws JposException
	{
		throw new JposException(JposConst.JPOS_E_FAILURE,
				"Not supported");
	}

	public void defineBottomLogo(String data) throws JposException
	{
		throw new JposException(JposConst.JPOS_E_FAILURE,
				"Not supported");
	}

	public List<IPrintCommand> createMarkFeed(int position)
	{
		return escPosPrinterSequenceCreator.createMarkFeed(position);
	}

	public List<IPrintCommand> createCarriageReturn()
	{
		return ByteSequence.createByteSequence((byte)'\n').asPrintCommandList();
	}

	public boolean isCRSupported()
	{
		return false;
	}

	public List<IPrintCommand> createEmbeddedData(CharSequence embeddedSequence)
	{
		return escPosPrinterSequenceCreator.createEmbeddedData(embeddedSequence);
	}

	public List<IPrintCommand> createEmptySequence()
	{
		return escPosPrinterSequenceCreator.createEmptySequence();
	}

	public int defaultUnderlineThickness()
	{
		return 1;
	}

	public int defaultShading()
	{
		return 0;
	}

	public int defaultStrikeThroughThickness()
	{
		return 0;
	}

	public int defaultColor()
	{
		return 0;
	}

	public boolean encodingFailed(int characterSet, String text)
	{
		try
		{
			testEncoding(characterSet);
			return false;
		}
		catch (UnsupportedEncodingException e)
		{
			return true;
		}

	}

	public List<IPrintCommand> createUnencodedAsIs(CharSequence rawData)
	{
		return escPosPrinterSequenceCreator.createUnencodedAsIs(rawData);
	}

	private static ByteSequence createRasterImagePrint(int alignmentInDots,
	        int width, int height, byte[][] imageData)
	{
		if (height == 0)
		{
			return ByteSequence.EMPTY_BYTE_SEQUNCE;
		}
		ByteSequenceBuilder seq = new ByteSequenceBuilder();

		int additionalDot = horizontalPrintableDots - width;
		int leftAlignmentDots;
		// negative values are justification constants, others are dots from the left
		switch (alignmentInDots)
		{
		case POSPrinterConst.PTR_BM_LEFT:
			leftAlignmentDots = 0;
			break;
		case POSPrinterConst.PTR_BM_CENTER:
			leftAlignmentDots = additionalDot / 2;
			break;
		case POSPrinterConst.PTR_BM_RIGHT:
			leftAlignmentDots = additionalDot;
			break;
		default:
			leftAlignmentDots = alignmentInDots;
		}
		seq = createPrintableBitmap(leftAlignmentDots, width, height, imageData);
		return seq.toByteSequence();
	}

	private static ByteSequenceBuilder createPrintableBitmap(
			int leftAlignDots, int width, int height, byte[][] imageData)
	{
	    ByteSequenceBuilder seq = new ByteSequenceBuilder();
		int additionalDot = horizontalPrintableDots - (width + leftAlignDots);
		int fullLeftDotByte = leftAlignDots / 8;
		int leftDot = leftAlignDots % 8;
		int fullRightDotByte = additionalDot / 8;

		byte blankByte = (byte) 0x00;
		byte highDotPart = (byte) 0x00;
		byte lowDotPart = (byte) 0x00;

		// Handle fast default case as easy case
		if (0 == leftDot)
		{
			for (int rowByte = 0; rowByte < height; rowByte++)
			{
				seq.add((byte) 0x11);
				if (0 != fullLeftDotByte)
					for (int i = 0; i < fullLeftDotByte; i++)
						seq.add(blankByte & 0xff);
				for (int columnByte = 0; columnByte < ((width + 7) / 8); columnByte++)
				{
					seq.add(imageData[rowByte][columnByte] & 0xff);
				}
				for (int i = 0; i < fullRightDotByte; i++)
					seq.add(blankByte & 0xff);
			}
		}
		else
		{
			// otherwise shift every data element according to shift offset
			for (int rowByte = 0; rowByte < height; rowByte++)
			{
				seq.add((byte) 0x11);
				if (0 != fullLeftDotByte)
					for (int i = 0; i < fullLeftDotByte; i++)
						seq.add(blankByte & 0xff);
				for (int columnByte = 0; columnByte < ((width + 7) / 8); columnByte++)
				{
					byte data = (byte) (imageData[rowByte][columnByte] & 0xff);
					highDotPart = lowDotPart;
					highDotPart |= (byte) (( data& 0xff /* unsigned */) >> leftDot /* Bitshift destroys sign */);
					lowDotPart = (byte) (( data& 0xff /* unsigned */) << (8-leftDot));
					seq.add(highDotPart & 0xff);
				}
				seq.add(lowDotPart & 0xff);
				lowDotPart = 0;
				for (int i = 0; i < fullRightDotByte; i++)
					seq.add(blankByte & 0xff);
			}
		}
		return seq;
	}

	public List<IPrintCommand> createRasterImagePrint(RasterImage rasterImage,
	        int alignmentInDots)
	{
		List<IPrintCommand> result = new ArrayList<IPrintCommand>();
		result.addAll(createFlushingPrintBuffer());
		int allAlignmentsInDots = getAlignmentTransformedToDots(alignmentInDots,
				rasterImage.width());
		// the rows are padded to the alignment, so a left margin stays 0
		result.addAll(createAlignment(Math.min(alignmentInDots, 0)));
		result.add(createRasterImagePrint(allAlignmentsInDots,
				rasterImage.width(), rasterImage.height(), rasterImage
						.getData(ByteAlignment.HORIZONTAL_MSB_LEFT)));
		result.addAll(resetAlignment(alignmentInDots));
		return result;
	}

	private int getAlignmentTransformedToDots(int alignmentIn, int width)
	{
		switch (alignmentIn)
		{
		case POSPrinterConst.PTR_BM_LEFT:
			return 0;
		case POSPrinterConst.PTR_BM_CENTER:
			return (horizontalPrintableDots - width) / 2;
		case POSPrinterConst.PTR_BM_RIGHT:
			return horizontalPrintableDots - width;
		default:
			return alignmentIn;
		}
	}

	static final ByteSequence RESET_PRINTER_ESC_AT = ByteSequence
			.createByteSequence(
					"\u001b@");
	static final ByteSequence ENABLE_ASB_GSa = ByteSequence
			.createByteSequence(
					"\u001da\u00ff");
	static final ByteSequence GET_ALL_ASB_REGISTER = ByteSequence
			.createByteSequence(
					"\u001dr\u0001");
	static final ByteSequence DISABLE_AUTOMATIC_FULL_STATUS = ByteSequence
			.createByteSequence(
					"\u001da\u0000");

	List<IPrintCommand> createPrinterReset()
	{
		List<IPrintCommand> result = new ArrayList<IPrintCommand>();
		result.add(RESET_PRINTER_ESC_AT);
		result.add(ENABLE_ASB_GSa);
		return result;
	}

	List<IPrintCommand> createStoreImageAtNVRAM(int imageNumber, RasterImage rasterImage)
	{
		int imageWidthLowByte =  rasterImage.width() % 256;
		int imageWidthHighByte =  rasterImage.width() / 256;
		int imageHeightLowByte = rasterImage.height() % 256;
		int imageHeightHighByte = rasterImage.height() /256;
		
		// command header with width and height (low byte first), followed by the raw image rows
		ByteSequenceBuilder seq = new ByteSequenceBuilder();
		seq.add((byte)0x1C).add('q').add(1).add(imageWidthLowByte).add(imageWidthHighByte).add(imageHeightLowByte).add(imageHeightHighByte);	
		byte[][] imageData = rasterImage.getData();
		for (int i = 0; i < imageData.length; i++)
		{
			for (int j = 0; j < imageData[i].length; j++)
			{
				seq.add(imageData[i][j]);
			}
		}
		
	return seq.toByteSequence().asPrintCommandList();
	}

	List<IPrintCommand> createCodeTableSelection(int characterSet)
	{
		byte codePageTable;
		switch (characterSet)
		{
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
		ByteSequenceBuilder seq = new ByteSequenceBuilder();
		seq.add((byte) 0x1b).add('t').add(codePageTable);
		return seq.toByteSequence().asPrintCommandList();
	}

	void useCompressedFont()
	{
		escPosPrinterSequenceCreator.useCompressedFont();
	}

	void useStandardFont()
	{
		escPosPrinterSequenceCreator.useStandardFont();
	}

	List<IPrintCommand> createPrintModeEscSeq() 
	{
		return escPosPrinterSequenceCreator.createPrintModeEscSeq();
	}

	private ByteSequence build2DBarcodeInlineCommand(String code, int symbology, int height, int width, int alignment, int textPosition) 
	{
		switch (symbology)
		{	
		case POSPrinterConst.PTR_BCS_GS1DATABAR:
			return buildGS1DataBarCodeInlineCommand(code, symbology, height, width, alignment, textPosition);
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

	private ByteSequence buildGS1DataBarCodeInlineCommand(String code, int symbology, int height, int width, int alignment, int textPosition) 
	{
		
		return null;
	}
	
	private ByteSequence buildPDF417CodeInlineCommand(String data, int symbology, int height, int width, int alignment, int textPosition) 
	{
		int pdf417Columns = width;// number of data columns
		int pdf417Rows = height;// number of data rows
		int widthDotDimension = width;// module width
		int heightDotDimension = height;// module height
		int cn = mapSymbology(symbology);
		int pL = 0x03;
		int pH = 0x00;
		ByteSequenceBuilder barcodeSeq = new ByteSequenceBuilder();
		
		// number of data columns 0 to 30
		if ((pdf417Columns >= 0) && (pdf417Columns <= 0x1e))
		{
			barcodeSeq.add((byte)0x1d).add('(').add('k').add(pL).add(pH).add(cn).add(0x41).add(pdf417Columns);
		}
	    // number of data rows 3 to 20
		if ((pdf417Rows >= 0x03) && (pdf417Rows <= 0x14))
		{
			barcodeSeq.add((byte)0x1d).add('(').add('k').add(pL).add(pH).add(cn).add(0x42).add(pdf417Rows);
		}
		// module width 2 to 8
		if ((widthDotDimension >= 0x02) && (widthDotDimension <= 0x08))
		{
			barcodeSeq.add((byte)0x1d).add('(').add('k').add(pL).add(pH).add(cn).add(0x43).add(widthDotDimension);
		}
		// module height 2 to 8
		if ((heightDotDimension >= 0x02) && (heightDotDimension <= 0x08))
		{
			barcodeSeq.add((byte)0x1d).add('(').add('k').add(pL).add(pH).add(cn).add(0x44).add(heightDotDimension);
		}
				
		// error correction level 48 to 56 or ratio 1 to 40, as loadConfiguration allows
		pL = 0x04;
		if (pdf417ErrorCorrectionScheme == 0x31)
		{
			pdf417ErrorCorrectionScheme = 0x31;
		}
		if ((pdf417ErrorCorrectionLevel >= 0x00) && (pdf417ErrorCorrectionLevel <= 0x38))
		{
			if ((pdf417ErrorCorrectionScheme >= 0x30) && (pdf417ErrorCorrectionScheme <= 0x31))
			{
				barcodeSeq.add((byte)0x1d).add('(').add('k').add(pL).add(pH).add(cn).add(0x45).add(pdf417ErrorCorrectionScheme).add(pdf417ErrorCorrectionLevel);
			}
			else
			{
				barcodeSeq.add((byte)0x1d).add('(').add('k').add(pL).add(pH).add(cn).add(0x45).add(0x30).add(0x00);
			}
		}
		else
		{
			barcodeSeq.add((byte)0x1d).add('(').add('k').add(pL).add(pH).add(cn).add(0x45).add(0x30).add(0x00);
		}
		
		// transfer data: (cn) (fn) m d1...dk
		int pLcalc = ((data.length() + 3) % 0x100);
		int pHcalc = ((data.length() + 3) / 0x100);
			
		// fn- 0x50 -  to store symbol data to symbol storage data area
		barcodeSeq.add((byte)0x1d).add('(').add('k').add(pLcalc).add(pHcalc).add(cn).add(0x50).add(cn).add(data);
		
		// print barcode
		pL = 0x03;
		barcodeSeq.add((byte)0x1d).add('(').add('k').add(pL).add(pH).add(cn).add(0x51).add(cn);
		
		return barcodeSeq.toByteSequence();
	}
	
	private ByteSequence buildQRCodeInlineCommand(String data, int symbology, int height, int width, int alignment, int textPosition) 
	{
		int qrCodeDotSize = height;// module size 2 to 24
		int encodingScheme = 0;
		// Micro QR Code
		if (POSPrinterConst.PTR_BCS_UQRCODE == symbology)
		{
			encodingScheme = 1;
		}
		int cn = mapSymbology(symbology);
		int pL = 0x03;
		int pH = 0x00;
		ByteSequenceBuilder barcodeSeq = new ByteSequenceBuilder();
		
		// encoding system
		barcodeSeq.add((byte)0x1d).add('(').add('k').add(pL).add(pH).add(cn).add(0x41).add(encodingScheme);
		// module size 2 to 24, default 2
		barcodeSeq.add((byte)0x1d).add('(').add('k').add(pL).add(pH).add(cn).add(0x42);
		if ((qrCodeDotSize >= 0x02) && (qrCodeDotSize <= 0x18))
		{
			barcodeSeq.add(qrCodeDotSize);
		}
		else
		{
			barcodeSeq.add(0x02);
		}
		
		barcodeSeq.add((byte)0x1d).add('(').add('k').add(pL).add(pH).add(cn).add(0x43);
		if ((width >= 0x00) && (width <= 0x28))
		{
			barcodeSeq.add(width);
		}
		else
		{
			barcodeSeq.add(0x00);
		}
		
		// error correction level 0 to 4
		if ((qrCodeECCLevel >= 0x00) && (qrCodeECCLevel <= 0x04))
		{
			barcodeSeq.add((byte)0x1d).add('(').add('k').add(pL).add(pH).add(cn).add(0x45).add(qrCodeECCLevel);
		}
		else
		{
			barcodeSeq.add((byte)0x1d).add('(').add('k').add(pL).add(pH).add(cn).add(0x45).add(0x00);
		}
	
		
		// transfer data: (cn) (fn) m d1...dk
		int pHcalc = ((data.length() + 3) / 0x100);
		int pLcalc = ((data.length() + 3) % 0x100);
			
		// fn- 0x50 -  to store symbol data to symbol storage data area
		barcodeSeq.add((byte)0x1d).add('(').add('k').add(pLcalc).add(pHcalc).add(cn).add(0x50).add(cn).add(data);
		
		// print barcode
		barcodeSeq.add((byte)0x1d).add('(').add('k').add(pL).add(pH).add(cn).add(0x51).add(cn);
		
		return barcodeSeq.toByteSequence();
		
	}
	
	private void validateQRCODEparameter(int symbology, String data) throws JposException
	{
		int additionalNonDataCounted = 0x02;
		int size = data.length() + additionalNonDataCounted; // counts two additional non-data bytes
		
		switch (getDataCodeType(data))
		{
			case AsciiData:
					if(!dataConsistent(data.length(), 0x04, 1560))
					{
						throw new JposException(JposConst.JPOS_E_ILLEGAL, WNPOSPrinter.symbologyName(symbology) + ": the barcode must be between 4 and 1560 bytes long");
					}
					break;
			case NumericalData:
				if(POSPrinterConst.PTR_BCS_QRCODE == symbology)
				{
					if(!dataConsistent(size, 0x04, 3120))
					{
						throw new JposException(JposConst.JPOS_E_ILLEGAL, WNPOSPrinter.symbologyName(symbology) + ": the barcode must be between 4 and 3120 bytes long");
					}
				}
				if(POSPrinterConst.PTR_BCS_UQRCODE == symbology)
				{
					if(!dataConsistent(size, 0x00, 35))
					{
						throw new JposException(JposConst.JPOS_E_ILLEGAL, WNPOSPrinter.symbologyName(symbology) + ": the barcode must be between 0 and 35 bytes long");
					}
				}
				break;
			case AlphaNumericalData:
				if(!dataConsistent(size, 0x04, 2339))
				{
					throw new JposException(JposConst.JPOS_E_ILLEGAL, WNPOSPrinter.symbologyName(symbology) + ": the barcode must be between 4 and 2729 bytes long");
				}
				break;
			case BinaryData:
				// not supported yet 
			default:
				throw new JposException(JposConst.JPOS_E_ILLEGAL, WNPOSPrinter.symbologyName(symbology) + ": the barcode has illegal character and must be between 0 and 2729 bytes long");
		}
	}
	
	private enum dataCodeType {
		BinaryData, ExtendedAsciiData, AsciiData, AlphaNumericalData, NumericalData
	} 
	
	private dataCodeType getDataCodeType(String data)
	{
		boolean numericalData =  false;
		boolean alphaNumericalData =  false;
		boolean asciiData = false;
		boolean extendedAsciiData = false;
		
		int size = data.length();
		char[] chars = data.toCharArray();
		for (char c : chars)
		{
			if (Character.isDigit(c))
				numericalData = true;
			else if (Character.isLetter(c))
				alphaNumericalData = true;
			else if (Character.isAlphabetic(c)) 
				alphaNumericalData = true;
		}
		
		for (int i = 0; i < size; i++)
		{
			if ((data.charAt(i) >= 0x30) && (data.charAt(i) <= 0x39)) // '0' to '9'
			{
			   numericalData = true;
			}
			if ((data.charAt(i) > 0x20) && (data.charAt(i) < 0x7a)) // ' ' to 'z'
			{
			   alphaNumericalData = true;
			}
			if (((data.charAt(i) >= 0x00) && (data.charAt(i) < 0x30)) || ((data.charAt(i) > 0x7a) && (data.charAt(i) < 0x7f))) 
			{
			   asciiData = true;
			}
			if ((data.charAt(i) >= 0x80) && (data.charAt(i) <= 0xff)) 
			{
			   extendedAsciiData = true;
			}
		}
		if (extendedAsciiData)
			return dataCodeType.ExtendedAsciiData;
		else if (asciiData)
			return dataCodeType.AsciiData;
		else if (alphaNumericalData)
			return dataCodeType.AlphaNumericalData;
		else if (numericalData)
			return dataCodeType.NumericalData;
		else
			return dataCodeType.BinaryData;
	}
	
	private ByteSequence buildDATAMATRIXCodeInlineCommand(String data, int symbology, int height, int width, int alignment, int textPosition) 
	{
		int dotDimension =  width;// module size 2 to 16, default 4
		int barcodeSize = height;// number of data rows and columns
		int cn = mapSymbology(symbology);
		int pL = 0x03;
		int pH = 0x00;
		ByteSequenceBuilder barcodeSeq = new ByteSequenceBuilder();
		
		// rotation 0 to 1, default 0
		if ((datamatrixRotation >= 0x00) && (datamatrixRotation <= 0x01))
		{
			barcodeSeq.add((byte)0x1d).add('(').add('k').add(pL).add(pH).add(cn).add(0x42).add(datamatrixRotation);
		}
		else
		{
			barcodeSeq.add((byte)0x1d).add('(').add('k').add(pL).add(pH).add(cn).add(0x42).add(0x00);
		}
		
		// module size 2 to 16, default 4
		if ((dotDimension >= 0x02) && (dotDimension <= 0x10))
		{
			barcodeSeq.add((byte)0x1d).add('(').add('k').add(pL).add(pH).add(cn).add(0x43).add(dotDimension);
		}
		else
		{
			barcodeSeq.add((byte)0x1d).add('(').add('k').add(pL).add(pH).add(cn).add(0x43).add(0x04);
		}
		
		
		// number of data rows and columns 1 to 29, default 0
		if ((barcodeSize >= 0x01) && (barcodeSize <= 0x1d))
		{
			barcodeSeq.add((byte)0x1d).add('(').add('k').add(pL).add(pH).add(cn).add(0x44).add(barcodeSize);
		}
		else
		{
			barcodeSeq.add((byte)0x1d).add('(').add('k').add(pL).add(pH).add(cn).add(0x44).add(0x00);
		}
		
		int pLcalc = ((data.length() + 3) % 0x100);
		int pHcalc = ((data.length() + 3) / 0x100);
			
		// fn- 0x50 -  to store symbol data to symbol storage data area
		barcodeSeq.add((byte)0x1d).add('(').add('k').add(pLcalc).add(pHcalc).add(cn).add(0x50).add(cn).add(data);
		
		// print barcode
		barcodeSeq.add((byte)0x1d).add('(').add('k').add(pL).add(pH).add(cn).add(0x51).add(cn);
		
		return barcodeSeq.toByteSequence();
	}
	
	private ByteSequence buildAZTECCodeInlineCommand(String data, int symbology, int height, int width, int alignment, int textPosition) 
	{
		int aztecBarcodeFormat = height;// symbol size 0 to 36, 0 for automatic adjustment
		int cn = mapSymbology(symbology);
		int pL = 0x03;
		int pH = 0x00;
		ByteSequenceBuilder barcodeSeq = new ByteSequenceBuilder();
		
		// encoding scheme 0 to 1, default 0
		if ((aztecEncodingScheme >= 0x00) && (aztecEncodingScheme <= 0x01))
		{
			barcodeSeq.add((byte)0x1d).add('(').add('k').add(pL).add(pH).add(cn).add(0x41).add(aztecEncodingScheme);
		}
		else
		{
			barcodeSeq.add((byte)0x1d).add('(').add('k').add(pL).add(pH).add(cn).add(0x41).add(0x00);
		}
		
		// module size 2 to 24, default 5
		if ((width >= 0x02) && (width <= 0x18))
		{
			barcodeSeq.add((byte)0x1d).add('(').add('k').add(pL).add(pH).add(cn).add(0x43).add(width);
		}
		else
		{
			barcodeSeq.add((byte)0x1d).add('(').add('k').add(pL).add(pH).add(cn).add(0x43).add(0x05);
		}
		
		// symbol size 0 to 36, default 0
		if ((aztecBarcodeFormat >= 0x00) && (aztecBarcodeFormat <= 0x24))
		{
			barcodeSeq.add((byte)0x1d).add('(').add('k').add(pL).add(pH).add(cn).add(0x44).add(aztecBarcodeFormat);
		}
		else
		{
			barcodeSeq.add((byte)0x1d).add('(').add('k').add(pL).add(pH).add(cn).add(0x44).add(0x00);
		}
		
		int pLcalc = ((data.length() + 3) % 0x100);
		int pHcalc = ((data.length() + 3) / 0x100);
			
		// fn- 0x50 -  to store symbol data to symbol storage data area
		barcodeSeq.add((byte)0x1d).add('(').add('k').add(pLcalc).add(pHcalc).add(cn).add(0x50).add(cn).add(data);
		
		// print barcode
		barcodeSeq.add((byte)0x1d).add('(').add('k').add(pL).add(pH).add(cn).add(0x51).add(cn);
		
		return barcodeSeq.toByteSequence();
	}
	
	private void validateDATAMATRIXparameter(int symbology, String data) throws JposException
	{
		int additionalNonDataCounted = 0x02;
		int size = data.length() + additionalNonDataCounted; // counts two additional non-data bytes
		
		
		if ((datamatrixEncodingScheme >= 0x00) && (datamatrixEncodingScheme <= 0x06))
		{
			switch (getDataCodeType(data))
			{
				case AsciiData:
					if(!dataConsistent(data.length(), 0x04, 1560))
					{
						throw new JposException(JposConst.JPOS_E_ILLEGAL, WNPOSPrinter.symbologyName(symbology) + ": the barcode must be between 4 and 1112 bytes long");
					}
				break;
				case NumericalData:
					if(!dataConsistent(size, 0x04, 3120))
					{
						throw new JposException(JposConst.JPOS_E_ILLEGAL, WNPOSPrinter.symbologyName(symbology) + ": the barcode must be between 4 and 3120 bytes long");
					}
					break;
				case AlphaNumericalData:
					if(!dataConsistent(size, 0x04, 2339))
					{
						throw new JposException(JposConst.JPOS_E_ILLEGAL, WNPOSPrinter.symbologyName(symbology) + ": the barcode must be between 4 and 2339 bytes long");
					}
					break;
				case BinaryData:
					// not supported yet 
				default:
					throw new JposException(JposConst.JPOS_E_ILLEGAL, WNPOSPrinter.symbologyName(symbology) + ": the barcode has illegal character and must be between 4 and 3120 bytes long");
				}
			}
		else
		{
			throw new JposException(JposConst.JPOS_E_ILLEGAL, WNPOSPrinter.symbologyName(symbology) + ": the the barcode has illegal encoding scheme, it must be between 1 and 6.");	
		}
	}

	
	private void validateAZTECparameter(int symbology, String data) throws JposException 
	{
		int size = data.length();
		if ((aztecEncodingScheme >= 0x00) && (aztecEncodingScheme <= 0x01))
		{
		switch (getDataCodeType(data))
		{
			case AsciiData:
				if(!dataConsistent(size, 0x04, 3823))
				{
					throw new JposException(JposConst.JPOS_E_ILLEGAL, WNPOSPrinter.symbologyName(symbology) + ": the barcode must be between 4 and 3823 bytes long");
				}
				break;
			case NumericalData:
				if (0x00 == aztecEncodingScheme)
				{
					if(!dataConsistent(size, 0x04, 3067))
					{
						throw new JposException(JposConst.JPOS_E_ILLEGAL, WNPOSPrinter.symbologyName(symbology) + ": the barcode must be between 4 and 3067 bytes long");
					}
					if(3 >= size)
					{
						throw new JposException(JposConst.JPOS_E_ILLEGAL, WNPOSPrinter.symbologyName(symbology) + ": the barcode must be between 4 and 1914 bytes long");
					}	
				}
				break;
			case AlphaNumericalData:
				if(!dataConsistent(size, 0x04, 1914))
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

	private boolean dataConsistent(int size, int minSize, int maxSize) 
	{
		int pH = (size / 0x100);
		int pL = (size % 0x100);
		
		if (isSizeInRange(size, minSize, maxSize))
		{
			if(isInRange(pL, 0x00, 0xff))
			{
				if (isInRange( pH, 0x00, 0x07))
				{	
					return true;
				}
			}	
		}
		return false;
	}

	private boolean isSizeInRange(int size, int minSize, int maxSize) 
	{
		if ((minSize <= size) && (size <= maxSize))
		{	
		  return true;
		}
		return false;
	}
	
	private boolean isInRange(int sizeByte, int minValue, int maxValue) 
	{
		if ((minValue <= sizeByte) && (sizeByte <= maxValue))
		{	
		  return true;
		}
		return false;
	}
	
	private boolean is2DSymbology(int symbology)
	{
		// symbologies 201 up to 207 are handled as 2D barcodes
		if (POSPrinterConst.PTR_BCS_PDF417 <= symbology
		&& POSPrinterConst.PTR_BCS_UPDF417 >= symbology)
		{
			return true;
		}
		
		return false;
	}
	
	private void validatePDF417parameter(int symbology, String data) throws JposException 
	{
		switch (getDataCodeType(data))
		{
			case AsciiData:
				if(!dataConsistent(data.length(), 0x04, 2729))
				{
					throw new JposException(JposConst.JPOS_E_ILLEGAL, WNPOSPrinter.symbologyName(symbology) + ": the barcode must be between 4 and 2729 bytes long");
				}
				break;
			case NumericalData:
				if(!dataConsistent(data.length(), 0x04, 1112))
				{
					throw new JposException(JposConst.JPOS_E_ILLEGAL, WNPOSPrinter.symbologyName(symbology) + ": the barcode must be between 4 and 1112 bytes long");
				}
				break;
			case AlphaNumericalData:
				if(!dataConsistent(data.length(), 0x04, 1854))
				{
					throw new JposException(JposConst.JPOS_E_ILLEGAL, WNPOSPrinter.symbologyName(symbology) + ": the barcode must be between 4 and 1854 bytes long");
				}
				break;
			default:
				throw new JposException(JposConst.JPOS_E_ILLEGAL, WNPOSPrinter.symbologyName(symbology) + ": the barcode has illegal character or must be between 4 and 2729 bytes long");
		}
	}
	
	public void validatePrintInlineBarcode(int symbology, int height,
			int width, int alignment, int textPosition, String code)
			throws JposException
	{
		if (is2DSymbology(symbology))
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

	private void validatePrintInline2DBarcode(int symbology, int height, int width, int alignment, int textPosition, String code) throws JposException		
	{
		switch (symbology)
		{	
		case POSPrinterConst.PTR_BCS_PDF417:
		case POSPrinterConst.PTR_BCS_UPDF417:
			validatePDF417parameter(symbology, code);// MicroPDF417 is validated like PDF417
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
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Symbology is not supported: " + WNPOSPrinter.symbologyName(symbology));
		}
	}
	
	private static final byte[] recoverRestart = (
			 "\u0010\u0005\u0001").getBytes();
	private static final byte[] recoverClear = (
			 "\u0010\u0005\u0002").getBytes();

	static byte[] createRecoverFromError(int recoveryMethod)
	{
		if (recoveryMethod == 1)
		{
			return recoverRestart;
		}
		else if (recoveryMethod == 2)
		{
			return recoverClear;
		}
		else
		{
			return recoverRestart;
		}
	}

	public List<IPrintCommand> createLetterQuality(boolean highLetterQuality)
	{
		ByteSequenceBuilder seq = new ByteSequenceBuilder();
		seq.add('\u001f').add('\u0003').add('U');
		if (highLetterQuality)
		{
			seq.add('\u0001');
		}
		else
		{
			seq.add('\u0003');
		}
		return seq.toByteSequence().asPrintCommandList();
	}
}
