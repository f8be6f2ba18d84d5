package com.wn.retail.jpos113.posprinter.wnvkp80iii;

import com.wn.log.WNLogger;
import com.wn.log.WNLoggerFactory;
import com.wn.retail.jpos113.OSServiceConfiguration;
import com.wn.retail.jpos113.images.RasterImage;
import com.wn.retail.jpos113.posprinter.ByteSequence;
import com.wn.retail.jpos113.posprinter.ByteSequenceBuilder;
import com.wn.retail.jpos113.posprinter.IUPOSEscSeqReplacerAndOEMCodeEncoder;
import com.wn.retail.jpos113.posprinter.PrintJob;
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

import static jpos.JposConst.JPOS_E_FAILURE;
import static jpos.JposConst.JPOS_E_ILLEGAL;

/**
 *  Creates the sequences for the VKP80III printer.
 *
 * <p>
 * <b>Creation:</b><br/>
 * This creator delegates to the PrinterSeqCreatorESCPOS making use of
 * many of the standard sequences. includes specialized sequences for all Barcodes.
 *<p>
 * <b>Concurrent Use:</b><br/>
 * This class is not Thread-safe.
 *
 * @see PrinterSeqCreatorESCPOS
 *
 *
 */
final class WNVKP80IIIPrinterSequenceCreator implements IUPOSEscSeqReplacerAndOEMCodeEncoder.IPrinterSeqCreator {

    private final PrinterSeqCreatorESCPOS escPosPrinterSequenceCreator = new PrinterSeqCreatorESCPOS();
    private final WNLogger log;

    private int pdf417ErrorCorrectionScheme = (int) '1';  /*    default: Scheme 1 */
    private int pdf417ErrorCorrectionLevel = 1;           /*    Error correction characters 2^(n+1), default 1  */

    private int qrCodeECCLevel = 0;    /* default value is 0 */
    private int datamatrixEncodingScheme = 6;  /* default value is 6 for ASCII supported data, for more information see the documentation.*/
    private int datamatrixRotation = 0;  /* default value is 0, the avaiable values are 0 to 1.*/
    private int aztecEncodingScheme = 0; /* DefaultvValue="0"; possible values are 0..1.*/
    private int aztecErrorCorrectionLevel = 1;    /* DefaultvValue="1"; possible values are 0..4.*/
    
    private static final String DEFAULT_CUT_MODE = "feedAndCut";
    private static final int DEFAULT_PRESENTATION_FEEDS = 1;
    private static final String DEFAULT_PRESENTATION_BLINKMODE = "on";
    private static final int DEFAULT_PRESENTATION_TIMEOUT = 0;
    private static final String DEFAULT_PRESENTATION_MOVEMENT = "eject";

    private int cutMode = 0;
    private int presentationFeeds = 1;
    private int presentationBlinkMode = 1;
    private int presentationTimeout = 0;
    private int presentationMovement = 'E';
    
    
    private enum dataCodeType {
        BinaryData, ExtendedAsciiData, AsciiData, AlphaNumericalData, NumericalData
    };

    /*
     * Constant describing supported bit image print modes.
     */
    enum BitImageMode {
        dot8SingelDensity, dot8DoubelDensity, dot24SingelDensity, dot24DoubelDensity;

        static char asCharCode(BitImageMode mode) {
            switch (mode) {
            case dot8DoubelDensity:
                return (char) 0x01;
            case dot24SingelDensity:
                return (char) 0x32;
            case dot24DoubelDensity:
                return (char) 0x33;
            case dot8SingelDensity:
            default:
                return (char) 0x00;
            }
        }
    }

    /**
     * Creates a {@link WNVKP80IIIPrinterSequenceCreator}, the respective
     * sequences are based on the ESCPOS standard.
     *
     * @param loggerBaseName base name of logger to use for the SeqCreator itself
     *
     * @see PrinterSeqCreatorESCPOS
     */
    public WNVKP80IIIPrinterSequenceCreator(final String loggerBaseName) {
        log = WNLoggerFactory.getLogger(loggerBaseName, WNVKP80IIIPrinterSequenceCreator.class.getName());
    }

    /**
     * Creates a {@link WNVKP80IIIPrinterSequenceCreator}, the respective
     * sequences are based on the ESCPOS standard. The logger uses the name of
     * this class only.
     *
     * @see PrinterSeqCreatorESCPOS
     */
    WNVKP80IIIPrinterSequenceCreator() {
        log = WNLoggerFactory.getLogger(WNVKP80IIIPrinterSequenceCreator.class.getName());
    }

    /**
     * Read in the configuration values for the printerSeqCreator
     *
     * @param deviceConfiguration
     * @throws JposException
     */
    /* TODO:should the defaultValue stay here or should it go in the Configurator*/
    @Override
    public void loadConfiguration(final OSServiceConfiguration deviceConfiguration) throws JposException {
        pdf417ErrorCorrectionScheme = deviceConfiguration.getOptionalValue("PDF417ErrorCorrectionScheme", (int) '1');
        pdf417ErrorCorrectionLevel = deviceConfiguration.getOptionalValue("PDF417ErrorCorrectionLevel", 1);
        if (pdf417ErrorCorrectionScheme == (int)'0') {
            if ((pdf417ErrorCorrectionLevel < (int)'0') || (pdf417ErrorCorrectionLevel > (int)'8')) {
                throw new JposException(JposConst.JPOS_E_ILLEGAL, "PDF417: the barcode has illegal correction level"
                        + pdf417ErrorCorrectionLevel + ", possible values[" + (int)'0' + ".." + (int)'8' + "]");
            }
        } else if (pdf417ErrorCorrectionScheme == (int)'1') {
            if ((pdf417ErrorCorrectionLevel < 1) || (pdf417ErrorCorrectionLevel > 40)) {
                throw new JposException(JposConst.JPOS_E_ILLEGAL, "PDF417: the barcode has illegal correction ratio "
                        + pdf417ErrorCorrectionLevel + ", possible values[1.." + 40 + "]");
            }
        } else {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "PDF417: the barcode has illegal error correction scheme "
                    + pdf417ErrorCorrectionScheme + ", possible values[" + (int)'0' + ".." + (int)'1' + "]");
        }
        log.debug("WNPP0xPrinterSequenceCreator:loadConfiguration, PDF417ErrorCorrectionScheme[" + pdf417ErrorCorrectionScheme + "]");
        log.debug("WNPP0xPrinterSequenceCreator:loadConfiguration, PDF417ErrorCorrectionLevel[" + pdf417ErrorCorrectionLevel + "]");
        qrCodeECCLevel = deviceConfiguration.getOptionalValue("QRCodeECCLevel", 0);
        if ((qrCodeECCLevel < 0) || (qrCodeECCLevel > 40)) {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "QRCode: the barcode has illegal code version "
                    + qrCodeECCLevel + ", possible values[0.." + 40 + "]");
        }
        log.debug("WNPP0xPrinterSequenceCreator:loadConfiguration, QRCodeECCLevel[" + qrCodeECCLevel + "]");
        datamatrixEncodingScheme = deviceConfiguration.getOptionalValue("DATAMATRIXEncodingScheme", 0);
        if ((datamatrixEncodingScheme < 0) || (datamatrixEncodingScheme > 6)) {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "DATAMATRIX: the barcode has illegal encoding scheme "
                    + datamatrixEncodingScheme + ", possible values[0.." + 6 + "]");
        }
        log.debug("WNPP0xPrinterSequenceCreator:loadConfiguration, DATAMATRIXEncodingScheme[" + datamatrixEncodingScheme + "]");
        datamatrixRotation = deviceConfiguration.getOptionalValue("DATAMATRIXRotation", 0);
        if ((datamatrixRotation < 0) || (datamatrixRotation > 1)) {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "DATAMATRIX: the barcode has illegal rotation "
                    + datamatrixRotation + ", possible values[0.." + 1 + "]");
        }
        log.debug("WNPP0xPrinterSequenceCreator:loadConfiguration, DATAMATRIXRotation[" + datamatrixRotation + "]");
        aztecEncodingScheme= deviceConfiguration.getOptionalValue("AztecEncodingScheme", 0);
        if ((aztecEncodingScheme < 0) || (aztecEncodingScheme>1)) {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "AZTEC: the barcode has illegal encoding scheme "
                    + aztecEncodingScheme + ", possible values[0.." + 1 + "]");
        }
        log.debug("WNPP0xPrinterSequenceCreator:loadConfiguration, AztecEncodingScheme[" + aztecEncodingScheme + "]");
        aztecErrorCorrectionLevel = deviceConfiguration.getOptionalValue("AztecErrorCorrectionLevel", 1);
        if ((aztecErrorCorrectionLevel < 0) || (aztecErrorCorrectionLevel>4)) {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "AZTEC: the barcode has illegal error correction level "
                    + aztecErrorCorrectionLevel + ", possible values[0.." + 4 + "]");

        }
        log.debug("WNPP0xPrinterSequenceCreator:loadConfiguration, AztecErrorCorrectionLevel[" + aztecErrorCorrectionLevel + "]");
        
        String cutModeConfiguration = deviceConfiguration.getOptionalValue("CutMode", DEFAULT_CUT_MODE);
        if(cutModeConfiguration.equalsIgnoreCase("totalCut")){
            cutMode = 0;
        } else if(cutModeConfiguration.equalsIgnoreCase("feedAndCut")){
            cutMode = (int)'A';
        } else {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "CutMode has illegal configuration value "
                    + cutMode + ", possible values[totalCut,feedAndCut]");
        }
        log.debug("WNVKP80IIIPrinterSequenceCreator:loadConfiguration, CutMode[" + cutMode +"]");
        
        presentationFeeds = deviceConfiguration.getOptionalValue("PresentationFeeds", DEFAULT_PRESENTATION_FEEDS);
        
        if (presentationFeeds < 0 || presentationFeeds > 50) {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "PresentationFeeds has illegal configuration value "
                    + presentationFeeds + ", possible values[0,65]");            
        }        
        log.debug("WNVKP80IIIPrinterSequenceCreator:loadConfiguration, PresentationFeeds[" + presentationFeeds + "]");
        
        String blinkModeConfiguration = deviceConfiguration.getOptionalValue("PresentationBlinkMode", DEFAULT_PRESENTATION_BLINKMODE);
        if(blinkModeConfiguration.equalsIgnoreCase("on")){
            presentationBlinkMode = 0x01;
        } else if(blinkModeConfiguration.equalsIgnoreCase("off")){
            presentationBlinkMode = 0x00;
        } else {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "PresentationBlinkMode has illegal configuration value "
                    + presentationBlinkMode + ", possible values[on,off]");
        }        
        log.debug("WNVKP80IIIPrinterSequenceCreator:loadConfiguration, PresentationBlinkMode[" + presentationBlinkMode +"]");
        
        presentationTimeout = deviceConfiguration.getOptionalValue("PresentationTimeout", DEFAULT_PRESENTATION_TIMEOUT);
        if (presentationTimeout < 0 || presentationTimeout > 100 ) {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "PresentationTimeout has illegal configuration value "
                    + presentationTimeout + ", possible values[1..100]"); 
        }
        log.debug("WNVKP80IIIPrinterSequenceCreator:loadConfiguration, PresentationTimeout[" + presentationTimeout +"]");
        
        String presentationMode = deviceConfiguration.getOptionalValue("PresentationMode", DEFAULT_PRESENTATION_MOVEMENT);
        
        if(presentationMode.equalsIgnoreCase("eject")) {
            presentationMovement = 'E';
        } else if(presentationMode.equalsIgnoreCase("retract")) {
            presentationMovement = 'R';
        } else {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "PresentationMode has illegal configuration value "
            + presentationMovement + ", possible values['Eject','Retract']");
        }
        log.debug("WNVKP80IIIPrinterSequenceCreator:loadConfiguration, PresentationMode[" + presentationMovement +"]");
        
    }

    /**
     * Creates a byte sequence that can be used to print the string provided in
     * {@code textToEncode}.
     *
     * @param characterSet
     *            character set ID to use to encode the given logical characters
     *            to byte codes.
     * @param textToEncode
     *            string to encode, either consists of logical characters or OEM
     *            specific byte codes
     * @return a byte sequence representing an action to print the given text to
     *         the paper
     * @see #testEncoding(int)
     */
    @Override
    public List<IPrintCommand> encode(final int characterSet, final String textToEncode) {
        return escPosPrinterSequenceCreator.encode(characterSet, textToEncode);
    }

    /**
     * Tests whether this implementation supports the given character set.
     *
     * @param characterSet
     *            desired character set
     * @throws UnsupportedEncodingException
     *             If an alternative encoding distinct from the default mapping
     *             of logical characters onto physical encoding has to be used
     *             for the character set given but this encoder does not
     *             implement such an alternative encoding.
     */
    @Override
    public void testEncoding(final int characterSet) throws UnsupportedEncodingException {
        escPosPrinterSequenceCreator.testEncoding(characterSet);
    }

    /**
     * Resets the internal state of the underlying ESC/POS sequence creator.
     */
    @Override
    public void reset() {
        escPosPrinterSequenceCreator.reset();
    }

    /**
     * Creates a list of print commands that can be used to execute a paper cut.
     *
     * @param percentage
     *            0 creates no cut, any other value creates a full paper cut.
     * @return a print command to cut the paper
     */
    @Override
    public List<IPrintCommand> createPaperCut(final int percentage) {
        List<PrintJob.IPrintCommand> result = new ArrayList<>();
        result.add(cutCommand(percentage));
        return result;
    }

    private static final ByteSequence fullCut = ByteSequence.createByteSequence("\u001dV\u0000");
    private static final ByteSequence enableFeedaway = ByteSequence.createByteSequence("");

    private IPrintCommand cutCommand(final int percentage) {
        if (percentage == 0) {
            return ByteSequence.EMPTY_BYTE_SEQUNCE;
        }
        ByteSequenceBuilder cutWithPresentation = new ByteSequenceBuilder();
        cutWithPresentation.add(enableFeedaway).add(fullCut);
        return cutWithPresentation.toByteSequence();
    }

    private IPrintCommand feedAndPaperCutCommand(final int percentage) {
        ByteSequenceBuilder feedAndCutWithPresentation = new ByteSequenceBuilder();
        feedAndCutWithPresentation.add((byte) 0x1c)
                                  .add('P')
                                  .add(presentationFeeds)
                                  .add(presentationBlinkMode)
                                  .add(presentationMovement)
                                  .add(presentationTimeout);
        return feedAndCutWithPresentation.toByteSequence();
    }
    
    /**
     * Validates the paper cut command. Only 0 and values between 90 and 100
     * are accepted.
     *
     * @param percentage
     *            percentage to be tested
     * @see #createPaperCut(int)
     * @throws JposException
     *             with error code {@code JPOS_E_ILLEGAL} if
     *             <code>0 &lt; percentage &lt; 90</code>, with error code
     *             {@code JPOS_E_FAILURE} for any other value out of range.
     */
    @Override
    public void validatePaperCut(final int percentage) throws JposException {
        if (percentage == 0 || (percentage >= 90 && percentage <= 100)) {
            return;
        } else if ((percentage > 0 && percentage < 90)) {
            throw new JposException(JPOS_E_ILLEGAL, "only full cut supported");
        } else {
            throw new JposException(JPOS_E_FAILURE, "percentage has to be <=100 and >0");
        }
    }

    /**
     * Creates a list of print commands that can be used to feed the paper,
     * cut it and present the ticket.
     *
     * @param percentage
     *                   this parameter can only be used to validate the desired percentage for the command and will be ignored.
     * @return a print command to cut and feed the paper
     */
    @Override
    public List<IPrintCommand> createFeedAndPaperCut(final int percentage) {
        List<PrintJob.IPrintCommand> result = new ArrayList<>();
        result.add(feedAndPaperCutCommand(percentage));
        return result;
    }
    /** 
     * Sets the number of lines that the paper needs to advance before actually cutting the paper
     * if a print return AutoCut-Event occurred.
     * Ignored by the WNVKP80IIIPrinterSequenceCreator.
     *
     * @param linesToPaperCut the number of lines
     */    
    void setLinesToPaperCut(final int linesToPaperCut) {
        return;
    }
    
    /**
     * Validates the feed and paper cut command the same way as
     * {@link #validatePaperCut(int)}.
     *
     * @param percentage
     *            percentage to be tested
     * @see #createFeedAndPaperCut(int)
     * @throws JposException
     *             if the percentage is not accepted by {@link #validatePaperCut(int)}
     */
    @Override
    public void validateFeedAndPaperCut(final int percentage) throws JposException {
        validatePaperCut(percentage);
    }

    /**
     * Creates a list of print commands, that can be used to execute a paper cut
     * with forwarding the paper by {@code percentage} percent and then making
     * it stamp.
     *
     * @param percentage
     *            percentage passed to the underlying ESC/POS sequence creator
     * @return the print commands of the underlying ESC/POS sequence creator
     */
    @Override
    public List<IPrintCommand> createFeedPaperCutAndStamp(final int percentage) {
        return escPosPrinterSequenceCreator.createFeedPaperCutAndStamp(percentage);
    }

    /**
     * Validates a feed and paper cut command added by a stamp.
     *
     * @param percentage
     *            percentage to be tested
     * @see #createFeedPaperCutAndStamp(int)
     * @throws JposException
     *             always with error code {@code JPOS_E_FAILURE}, since this
     *             is not supported
     */
    @Override
    public void validateFeedPaperCutAndStamp(final int percentage) throws JposException {
        throw new JposException(JPOS_E_FAILURE, "Not supported");
    }

    /**
     * Creates a list of print commands that can be used to fire the printer
     * stamp.
     *
     * @return a print command sequence to fire the stamp printer
     */
    @Override
    public List<IPrintCommand> createFireStamp() {
        return escPosPrinterSequenceCreator.createFireStamp();
    }

    /**
     * Validates the stamp fire command.
     *
     * @throws JposException
     *             always with error code {@code JPOS_E_FAILURE}
     * @see #createFireStamp()
     */
    @Override
    public void validateFireStamp() throws JposException {
        // stamps are not supported
        throw new JposException(JPOS_E_FAILURE, "Not supported");
    }

    /**
     * Creates a list of print commands that can be used to print a bitmap. Must
     * be a value between 0 and 255.
     *
     * @param bitmapNumber
     *            number of the bitmap to be used
     * @return a print command sequence to print the given bitmap
     */
    @Override
    public List<IPrintCommand> createPrintBitmap(final int bitmapNumber) {
        if(bitmapNumber < 0) {
            log.warn("negative bitmap numbers are not supported - request is ignored returning an empty command list");
            return escPosPrinterSequenceCreator.createEmptySequence();
        }
        if(bitmapNumber > 255) {
            log.warn("bitmap numbers greater 255 are not supported - request is ignored returning an empty command list");
            return escPosPrinterSequenceCreator.createEmptySequence();
        }
        if(dsStoredBitmap.containsKey(bitmapNumber)){
            return dsStoredBitmap.get(bitmapNumber);
        }
        if(nvramStoredBitmap.containsKey(bitmapNumber)){
            return nvramStoredBitmap.get(bitmapNumber); 
        }
        log.warn("bitmap number %d is not registered as DS stored bitmap nor as NVRAM stored bitmap; prestored NVRAM bitmap is assumed", bitmapNumber);
        return createNVRAMStoredImagePrint(bitmapNumber, POSPrinterConst.PTR_BM_CENTER);
    }

    /**
     * Validates the print bitmap command.
     *
     * @throws JposException
     *             with error code {@code JPOS_E_FAILURE} if {@code  bitmapNumber} is
     *             not between 0 and 255.
     * @see #createPrintBitmap(int)
     */
    @Override
    public void validatePrintBitmap(final int bitmapNumber) throws JposException {
        if (bitmapNumber < 0 || bitmapNumber > 255) {
            throw new JposException(JPOS_E_FAILURE, "bitmap number must be between 0 and 255");
        }
    }

    /**
     * Creates a list of print commands that can be used to print a top logo
     *
     * @return a print command sequence for the top logo
     */
    @Override
    public List<IPrintCommand> createPrintTopLogo() {
        return escPosPrinterSequenceCreator.createPrintTopLogo();
    }

    /**
     * This method validates thr {@code printTopLogo} operation
     *
     * @throws JposException always with error code {@code JPOS_E_FAILURE}
     * @see #createPrintTopLogo()
     */
    @Override
    public void validatePrintTopLogo() throws JposException {
        throw new JposException(JPOS_E_FAILURE, "Not supported");
    }

    /**
     * Creates a list of print commands that can be used to execute print a
     * bottom logo
     *
     * @return a list of print commands to print the bottom logo
     */
    @Override
    public List<IPrintCommand> createPrintBottomLogo() {
        return escPosPrinterSequenceCreator.createPrintBottomLogo();
    }

    /**
     * Validates the print bottom logo command.
     *
     * @throws JposException always with error code {@code JPOS_E_FAILURE}
     * @see #createPrintBottomLogo()
     */
    @Override
    public void validatePrintBottomLogo() throws JposException {
        throw new JposException(JPOS_E_FAILURE, "Not supported");
    }

    /**
     * Creates a list of print commands that can be used to execute a feed
     * operation.
     *
     * @param numberOfLines number of lines to feed, 0 creates an empty sequence
     * @return a print command sequence to feed the paper
     */
    @Override
    public List<IPrintCommand> createFeedLines(final int numberOfLines) {
        if (numberOfLines == 0) {
            return ByteSequence.createByteSequence("").asPrintCommandList();
        }
        return escPosPrinterSequenceCreator.createFeedLines(numberOfLines);
    }

    /**
     * Validates the feed lines command by the underlying ESC/POS sequence
     * creator.
     *
     * @param numberOfLines
     *            number of lines to be tested
     * @throws JposException
     *             if the underlying ESC/POS sequence creator rejects the value
     * @see #createFeedLines(int)
     */
    @Override
    public void validateFeedLines(final int numberOfLines) throws JposException {
        escPosPrinterSequenceCreator.validateFeedLines(numberOfLines);
    }

    /**
     * Creates a print command that is to be used to feed dots on the ticket
     *
     * @param numberOfDots number of dots to feed
     * @return the print commands to feed the respective number of dots
     */
    @Override
    public List<IPrintCommand> createFeedDots(final int numberOfDots) {
        return escPosPrinterSequenceCreator.createFeedDots(numberOfDots);
    }

    /**
     * Validates the feed dots command.
     *
     * @param numberOfDots
     *            number of dots to be tested
     * @throws JposException
     *             always with error code {@code JPOS_E_ILLEGAL}, since this
     *             is not supported
     * @see #createFeedDots(int)
     */
    @Override
    public void validateFeedDots(final int numberOfDots) throws JposException {
        throw new JposException(JPOS_E_ILLEGAL, "Not supported");
    }

    /**
     * Creates a print command that is to be used to feed lines in reverse order
     *
     * @param numberOfLines number of lines to feed in reverse
     * @return the print commands to feed the respective number of lines
     */
    @Override
    public List<IPrintCommand> createFeedReverse(final int numberOfLines) {
        return escPosPrinterSequenceCreator.createFeedReverse(numberOfLines);
    }

    /**
     * Validates the feed lines reverse command.
     *
     * @param numberOfLines
     *            number of logical lines to test
     * @throws JposException
     *             always with error code {@code JPOS_E_FAILURE}
     * @see #createFeedReverse(int)
     */
    @Override
    public void validateFeedReverse(final int numberOfLines) throws JposException {
        // not supported
        throw new JposException(JPOS_E_FAILURE, "Not supported");
    }

    /**
     * Creates a print command that is to be used to change the font.
     *
     * @param type type of font to be used
     * @return the print commands to change the font type.
     */
    @Override
    public List<IPrintCommand> createFontTypeSelection(final int type) {
        if(type==0) {
            return ByteSequence.createByteSequence("\u001bM\u0000").asPrintCommandList();
        } else if(type==1) {
            return ByteSequence.createByteSequence("\u001bM\u0001").asPrintCommandList();
        }
        return escPosPrinterSequenceCreator.createFontTypeSelection(type);
    }

    /**
     * Validates font type selection command.
     *
     * @param type
     *            font type to be tested, must be 0 or 1
     * @throws JposException
     *             with error code {@code JPOS_E_FAILURE} if font change
     *             command cannot be executed.
     * @see #createFontTypeSelection(int)
     */
    @Override
    public void validateFontTypeSelection(final int type) throws JposException {
        if (!(type == 0 || type == 1)) {
            throw new JposException(JPOS_E_FAILURE, "font type selection other than 1 or 2 is not supported");
        }
    }

    /**
     * Creates a print command that is to be used to change the bold mode
     *
     * @param turnOff turns off the bold mode
     * @return the Print command to turn on/off bold mode
     */
    @Override
    public List<IPrintCommand> createBoldModeSelection(final boolean turnOff) {
        return escPosPrinterSequenceCreator.createBoldModeSelection(turnOff);
    }

    /**
     * Validates the bold mode selection
     *
     * @param turnOff turn off
     * @throws JposException if the underlying ESC/POS sequence creator rejects it
     * @see #createBoldModeSelection(boolean)
     */
    @Override
    public void validateBoldModeSelection(final boolean turnOff) throws JposException {
        escPosPrinterSequenceCreator.validateBoldModeSelection(turnOff);
    }

    /**
     * Creates a list of print commands to be used for the underline mode
     *
     * @param turnOff turn off
     * @param thickness
     * @return the Print command to turn on/off underline mode
     */
    @Override
    public List<IPrintCommand> createUnderlineModeSelection(final boolean turnOff, final int thickness) {
        return escPosPrinterSequenceCreator.createUnderlineModeSelection(turnOff, thickness);
    }

    /**
     * Validates the underline mode selection
     *
     * @param turnOff turn off
     * @param thickness      thickness of the underline
     * @throws JposException if the underlying ESC/POS sequence creator rejects it
     * @see #createUnderlineModeSelection(boolean,int)
     */
    @Override
    public void validateUnderlineModeSelection(final boolean turnOff, final int thickness) throws JposException {
        escPosPrinterSequenceCreator.validateUnderlineModeSelection(turnOff, thickness);
    }

    /**
     * Creates a list of print commands to be used for the italic mode selection
     *
     * @param turnOff turn off
     * @return the Print command to turn on/off italic mode
     */
    @Override
    public List<IPrintCommand> createItalicModeSelection(final boolean turnOff) {
        if (!turnOff) {
            return ByteSequence.createByteSequence("\u001b4\u0001").asPrintCommandList();
        }
        return ByteSequence.createByteSequence("\u001b4\u0000").asPrintCommandList();
    }

    /**
     * Validates the italic mode selection
     *
     * @param turnOff turn off
     * @throws JposException if the underlying ESC/POS sequence creator rejects it
     * @see #createItalicModeSelection(boolean)
     */
    @Override
    public void validateItalicModeSelection(final boolean turnOff) throws JposException {
        escPosPrinterSequenceCreator.validateItalicModeSelection(turnOff);
    }

    /**
     * Creates a list of print commands to be used for the alternate color mode
     *
     * @param color
     *            color number to access a paper color like yellow
     * @return the Print command to select the alternate color
     */
    @Override
    public List<IPrintCommand> createAlternateColorModeSelection(final int color) {
        return escPosPrinterSequenceCreator.createAlternateColorModeSelection(color);
    }

    /**
     * Validates the color mode
     *
     * @param color
     * @throws JposException always with error code {@code JPOS_E_FAILURE}
     * @see #createAlternateColorModeSelection(int)
     */
    @Override
    public void validateAlternateColorModeSelection(final int color) throws JposException {
        throw new JposException(JPOS_E_FAILURE, "Not supported");
    }

    /**
     * Creates a list of print commands to be used for the reverse video mode
     *
     * @param turnOff
     *            this parameter will indicate that the reverse Video mode is to
     *            be turned off.
     * @return the Print command to turn on/off reversing the colors
     */
    @Override
    public List<IPrintCommand> createReverseVideoModeSelection(final boolean turnOff) {
        if (!turnOff) {
            return ByteSequence.createByteSequence("\u001dB\u0001").asPrintCommandList();
        }
        return ByteSequence.createByteSequence("\u001dB\u0000").asPrintCommandList();
    }

    /**
     * Validates the reverse video mode selection; every value is accepted.
     *
     * @param turnOff
     *            turn off mode
     * @see #createReverseVideoModeSelection(boolean)
     */
    @Override
    public void validateReverseVideoModeSelection(final boolean turnOff) throws JposException {
    }

    /**
     * Creates a list of print commands to be used for the shading mode
     * selection
     *
     * @param percentage amount of shading filled from 0 to 100 % filling
     * @return print command sequence to activate the shading mode
     */
    @Override
    public List<IPrintCommand> createShadingModeSelection(final int percentage) {
        return escPosPrinterSequenceCreator.createShadingModeSelection(percentage);
    }

    /**
     * Validates the shading mode
     *
     * @param percentage
     *            amount of shading filled from 0 to 100 %
     * @throws JposException always with error code {@code JPOS_E_FAILURE}
     * @see #createShadingModeSelection(int)
     */
    @Override
    public void validateShadingModeSelection(final int percentage) throws JposException {
        throw new JposException(JPOS_E_FAILURE, "Not supported");
    }

    /**
     * Creates a list of print commands to be used for the single high and wide
     * mode
     *
     * @return print command sequence to activate the single high and wide mode
     */
    @Override
    public List<IPrintCommand> createSingleHighAndWideModeSelection() {
        return escPosPrinterSequenceCreator.createSingleHighAndWideModeSelection();
    }

    /**
     * Validates the single high and wide mode
     *
     * @throws JposException if the underlying ESC/POS sequence creator rejects it
     */
    @Override
    public void validateSingleHighAndWideModeSelection() throws JposException {
        escPosPrinterSequenceCreator.validateSingleHighAndWideModeSelection();
    }

    /**
     * Creates a list of print commands to be used for the double wide mode
     *
     * @return print command sequence to activate the double wide mode
     */
    @Override
    public List<IPrintCommand> createDoubleWideModeSelection() {
        return escPosPrinterSequenceCreator.createDoubleWideModeSelection();
    }

    /**
     * Validates the double wide mode
     *
     * @throws JposException if the underlying ESC/POS sequence creator rejects it
     */
    @Override
    public void validateDoubleWideModeSelection() throws JposException {
        escPosPrinterSequenceCreator.validateDoubleWideModeSelection();
    }

    /**
     * Creates a list of print commands to be used for the double high mode
     * selection
     *
     * @return print command sequence to activate the double high mode
     */
    @Override
    public List<IPrintCommand> createDoubleHighModeSelection() {
        return escPosPrinterSequenceCreator.createDoubleHighModeSelection();
    }

    /**
     * Validates the double high mode
     *
     * @throws JposException if the underlying ESC/POS sequence creator rejects it
     */
    @Override
    public void validateDoubleHighModeSelection() throws JposException {
        escPosPrinterSequenceCreator.validateDoubleHighModeSelection();
    }

    /**
     * Creates a list of print commands to be used for the double high and wide
     * mode
     *
     * @return print command sequence to activate the double high and wide mode
     */
    @Override
    public List<IPrintCommand> createDoubleHighAndWideModeSelection() {
        return escPosPrinterSequenceCreator.createDoubleHighAndWideModeSelection();
    }

    /**
     * Validates the double high and wide mode
     *
     * @throws JposException if the underlying ESC/POS sequence creator rejects it
     */
    @Override
    public void validateDoubleHighAndWideModeSelection() throws JposException {
        escPosPrinterSequenceCreator.validateDoubleHighAndWideModeSelection();
    }

    /**
     * Creates a list of print commands to be used to scale the font
     * horizontally
     *
     * @param scaleFactor factor on which the font is scaled
     * @return print command sequence to activate the horizontal a font scaling
     * mode
     */
    @Override
    public List<IPrintCommand> createScaleHorizontallyModeSelection(final int scaleFactor) {
        int scaleFactorUsed = scaleFactor;
        if (scaleFactor < 1) {
            scaleFactorUsed = 1;
        }
        if (scaleFactor > 8) {
            scaleFactorUsed = 8;
        }
        ByteSequenceBuilder seq = new ByteSequenceBuilder();
        seq.add((byte) 0x1D).add('!').add((scaleFactorUsed - 1) << 4);
        return seq.toByteSequence().asPrintCommandList();
    }

    /**
     * Validates the horizontal a font scaling mode
     *
     * @throws JposException with error code {@code JPOS_E_ILLEGAL}
     */
    @Override
    public void validateScaleHorizontallyModeSelection(final int scaleFactor) throws JposException {
        if (scaleFactor < 1 || scaleFactor > 8) {
            throw new JposException(JPOS_E_ILLEGAL, "Scalefactor has to be > 1 and < 8");
        }
    }

    /**
     * Creates a list of print commands to be used to scale the font vertical
     *
     * @param scaleFactor factor on which the font is scaled
     * @return print command sequence to activate the vertical scaling mode
     */
    @Override
    public List<IPrintCommand> createScaleVerticallyModeSelection(final int scaleFactor) {
        int scaleFactorUsed = scaleFactor;
        if (scaleFactor < 1) {
            scaleFactorUsed = 1;
        }
        if (scaleFactor > 8) {
            scaleFactorUsed = 8;
        }
        ByteSequenceBuilder seq = new ByteSequenceBuilder();
        seq.add((byte) 0x1D).add('!').add(scaleFactorUsed - 1);
        return seq.toByteSequence().asPrintCommandList();
    }

    /**
     * Validates the vertical a font scaling mode
     *
     * @throws JposException with error code {@code JPOS_E_ILLEGAL}
     */
    @Override
    public void validateScaleVerticallyModeSelection(final int scaleFactor) throws JposException {
        if (scaleFactor < 1 || scaleFactor > 8) {
            throw new JposException(JPOS_E_ILLEGAL, "Scalefactor has to be > 1 and < 8");
        }
    }

    /**
     * Creates a list of print commands to be used for the color mode
     *
     * @return print command sequence to activate the given color
     */
    @Override
    public List<IPrintCommand> createColorModeSelection(final int red, final int green, final int blue) {
        return escPosPrinterSequenceCreator.createColorModeSelection(red, green, blue);
    }

    /**
     * Validates the color mode
     *
     * @throws JposException always with error code {@code JPOS_E_FAILURE}
     */
    @Override
    public void validateColorModeSelection(final int red, final int green, final int blue) throws JposException {
        throw new JposException(JPOS_E_FAILURE, "Not supported");
    }

    /**
     * Creates a list of print commands to be used for the subscript mode
     * selection
     *
     * @param turnOff
     * @return print command sequence to activate the subscript mode
     */
    @Override
    public List<IPrintCommand> createSubscriptModeSelection(final boolean turnOff) {
        return escPosPrinterSequenceCreator.createSubscriptModeSelection(turnOff);
    }

    /**
     * Validates the subscript mode selection
     *
     * @throws JposException always with error code {@code JPOS_E_FAILURE}
     */
    @Override
    public void validateSubscriptModeSelection(final boolean turnOff) throws JposException {
        throw new JposException(JPOS_E_FAILURE, "Not supported");
    }

    /**
     * Creates a list of print commands to be used for the super script mode
     * selection
     *
     * @param turnOff
     * @return print command sequence to activate the super script mode
     */
    @Override
    public List<IPrintCommand> createSuperScriptModeSelection(final boolean turnOff) {
        return escPosPrinterSequenceCreator.createSuperScriptModeSelection(turnOff);
    }

    /**
     * Validates the super script mode selection
     *
     * @throws JposException always with error code {@code JPOS_E_FAILURE}
     */
    @Override
    public void validateSuperScriptModeSelection(final boolean turnOff) throws JposException {
        throw new JposException(JPOS_E_FAILURE, "Not supported");
    }

    /**
     * Creates a list of print commands to be used for the Center mode selection
     *
     * @return print command sequence to activate the Center mode
     */
    @Override
    public List<IPrintCommand> createCenterModeSelection() {
        return escPosPrinterSequenceCreator.createCenterModeSelection();
    }

    /**
     * Validates the Center mode selection
     *
     * @throws JposException if the underlying ESC/POS sequence creator rejects it
     */
    @Override
    public void validateCenterModeSelection() throws JposException {
        escPosPrinterSequenceCreator.validateCenterModeSelection();
    }

    /**
     * Creates a list of print commands to be used for the Right justified mode
     * selection
     *
     * @return print command sequence to activate the Right justified mode
     */
    @Override
    public List<IPrintCommand> createRightJustifyModeSelection() {
        return escPosPrinterSequenceCreator.createRightJustifyModeSelection();
    }

    /**
     * Validates the Right justified mode selection
     *
     * @throws JposException if the underlying ESC/POS sequence creator rejects it
     */
    @Override
    public void validateRightJustifyModeSelection() throws JposException {
        escPosPrinterSequenceCreator.validateRightJustifyModeSelection();
    }

    /**
     * Creates a list of print commands that will create a print command sequence
     * that sets the leftJustify mode to Left Justified.
     *
     * @return print command sequence to activate the Left justified mode
     */
    @Override
    public List<IPrintCommand> createLeftJustifyModeSelection() {
        return escPosPrinterSequenceCreator.createLeftJustifyModeSelection();
    }

    /**
     * Validates the Left justified mode selection
     *
     * @throws JposException if the underlying ESC/POS sequence creator rejects it
     */
    @Override
    public void validateLeftJustifyModeSelection() throws JposException {
        escPosPrinterSequenceCreator.validateLeftJustifyModeSelection();
    }

    /**
     * Creates a list of print commands that will create a print command sequence
     * that sets the strike through mode with the given thickness or turns it off.
     *
     * @param turnOff turn off true|false
     * @param thickness      thickness in dots of the StrikeThrough line
     * @return print command sequence to activate the given strike through
     * thickness(value)
     */
    @Override
    public List<IPrintCommand> createStrikeThroughModeSelection(final boolean turnOff, final int thickness) {
        return escPosPrinterSequenceCreator.createStrikeThroughModeSelection(turnOff,thickness);
    }

    /**
     * Validates the strike through mode selection
     *
     * @throws JposException if the underlying ESC/POS sequence creator rejects it
     */
    @Override
    public void validateStrikeThroughModeSelection(final boolean turnOff,
            final int thickness) throws JposException {
        escPosPrinterSequenceCreator.validateStrikeThroughModeSelection(turnOff,thickness);
    }

    /**
     * Creates a list of print commands that will deactivate all allready active
     * printmodes. After this new modes can be enabled
     *
     * @return print command sequence to reset the print mode
     */
    @Override
    public List<IPrintCommand> createNormalModeSelection() {
        reset();
        return ByteSequence.createByteSequence("\u001b@").asPrintCommandList();
    }

    /**
     * Validates turning off all active print modes
     *
     * @throws JposException
     */
    @Override
    public void validateNormalModeSelection() throws JposException {
        escPosPrinterSequenceCreator.validateNormalModeSelection();
    }

    /**
     * Creates a list of print commands that will create a print command sequence
     * for the bar code
     
     * @param symbology symbology type of the barcode
     * @param height    height of the bar code in dots
     * @param width     width of the bar code in units
     * @param alignment alignment of the bar code
     * @param textPosition type of text position
     * @param code bar code to be printed
     */

    @Override
    public List<IPrintCommand> createPrintInlineBarcode(final int symbology, final int height, final int width,
            final int alignment, int textPosition, final String code) {
        ByteSequenceBuilder adjustmentSeq = new ByteSequenceBuilder();
        ArrayList<IPrintCommand> result = new ArrayList<>();
        if (is2DSymbology(symbology)) {
            result.addAll(createFlushingPrintBuffer());
            result.addAll(createAlignment(alignment));
            result.add(build2DBarcodeInlineCommand(code, symbology, height, width, alignment, textPosition));
            result.addAll(resetAlignment(alignment));
        } else {
            adjustmentSeq
                    // Barcode Height
                    .add((byte) 0x1D).add('h').add(height)
                    // Barcode Width
                    .add((byte) 0x1D).add('w').add(width)
                    // Text Position
                    .add((byte) 0x1D).add('H').add(mapTextPosition(textPosition));
    
            ByteSequenceBuilder barcodeSeq = new ByteSequenceBuilder();
            barcodeSeq.add((byte) 0x1D).add('k').add(mapSymbology(symbology)).add(code.length()).add(code);
            result.addAll(createFlushingPrintBuffer());
            result.addAll(createAlignment(alignment));
            result.add(adjustmentSeq.toByteSequence());
            result.add(barcodeSeq.toByteSequence());
            result.addAll(resetAlignment(alignment));
        }
        return result;
    }

    protected ByteSequence build2DBarcodeInlineCommand(final String code, final int symbology, final int height,
            final int width, final int alignment, int textPosition) {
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

    /*
     * textPosition has no impact on 2D barcodes 
     */

    protected ByteSequence buildPDF417CodeInlineCommand(final String data, final int symbology, final int height,
            final int width, final int alignment, int textPosition) {
        int pdf417Columns = width;
        int pdf417Rows = height;
        int widthDotDimension = width;
        int heightDotDimension = height;
        int cn = mapSymbology(symbology);
        int pL = 3;
        int pH = 0;
        ByteSequenceBuilder barcodeSeq = new ByteSequenceBuilder();
        if ((pdf417Columns >= 0) && (pdf417Columns <= 30)) {
            barcodeSeq.add((byte) 0x1D).add('(').add('k').add(pL).add(pH).add(cn).add((int) 'A').add(pdf417Columns);
        }
        if ((pdf417Rows >= 3) && (pdf417Rows <= 20)) {
            barcodeSeq.add((byte) 0x1D).add('(').add('k').add(pL).add(pH).add(cn).add((int) 'B').add(pdf417Rows);
        }
        if ((widthDotDimension >= 2) && (widthDotDimension <= 8)) {
            barcodeSeq.add((byte) 0x1D).add('(').add('k').add(pL).add(pH).add(cn).add((int) 'C').add(widthDotDimension);
        }
        if ((heightDotDimension >= 2) && (heightDotDimension <= 8)) {
            barcodeSeq.add((byte) 0x1D).add('(').add('k').add(pL).add(pH).add(cn).add((int) 'D').add(heightDotDimension);
        }
        
        pL = 4;
        if (pdf417ErrorCorrectionScheme == '1') {
            pdf417ErrorCorrectionScheme = '1';
        }
        if ((pdf417ErrorCorrectionLevel >= 0x00) && (pdf417ErrorCorrectionLevel <= 0x38)) {
            if ((pdf417ErrorCorrectionScheme >= 0x30) && (pdf417ErrorCorrectionScheme <= 0x31)) {
                barcodeSeq.add((byte) 0x1D).add('(').add('k').add(pL).add(pH).add(cn).add((int) 'E')
                        .add(pdf417ErrorCorrectionScheme).add(pdf417ErrorCorrectionLevel);
            } else {
                barcodeSeq.add((byte) 0x1D).add('(').add('k').add(pL).add(pH).add(cn).add((int) 'E').add(0x30)
                        .add(0x00);
            }
        } else {
            barcodeSeq.add((byte) 0x1D).add('(').add('k').add(pL).add(pH).add(cn).add((int) 'E').add(0x30)
                    .add(0x00);
        }
        int pLcalc = (data.length() + 3) % 256;
        int pHcalc = (data.length() + 3) / 256;
        barcodeSeq.add((byte) 0x1D).add('(').add('k').add(pLcalc).add(pHcalc).add(cn).add((int) 'P').add(cn).add(data);
        pL = 3;
        barcodeSeq.add((byte) 0x1D).add('(').add('k').add(pL).add(pH).add(cn).add((int) 'Q').add(cn);
        
        return barcodeSeq.toByteSequence();

    }

    protected ByteSequence buildQRCodeInlineCommand(final String data, final int symbology, final int height,
            final int width, final int alignment, int textPosition) {
        int qrCodeDotSize = height;
        int encodingScheme = 0;
        // UQR Code
        if (POSPrinterConst.PTR_BCS_UQRCODE == symbology) {
            encodingScheme = 1;
        }
        int cn = mapSymbology(symbology);
        int pL = 3;
        int pH = 0;
        ByteSequenceBuilder barcodeSeq = new ByteSequenceBuilder();
        barcodeSeq.add((byte) 0x1D).add('(').add('k').add(pL).add(pH).add(cn).add((int) 'A').add(encodingScheme);
        if ((qrCodeDotSize >= 2) && (qrCodeDotSize <= 24)) {
            barcodeSeq.add((byte) 0x1D).add('(').add('k').add(pL).add(pH).add(cn).add((int) 'B').add(qrCodeDotSize);
        }
        if ((width >= 0) && (width <= 40)) {
            barcodeSeq.add((byte) 0x1D).add('(').add('k').add(pL).add(pH).add(cn).add((int) 'C').add(width);
        }
        if ((qrCodeECCLevel >= 0) && (qrCodeECCLevel <= 4)) {
            barcodeSeq.add((byte) 0x1D).add('(').add('k').add(pL).add(pH).add(cn).add((int) 'E').add(qrCodeECCLevel);
        } else {
            barcodeSeq.add((byte) 0x1D).add('(').add('k').add(pL).add(pH).add(cn).add((int) 'E').add(0x00);
        }
        int pHcalc = (data.length() + 3) / 256;
        int pLcalc = (data.length() + 3) % 256;
        barcodeSeq.add((byte) 0x1D).add('(').add('k').add(pLcalc).add(pHcalc).add(cn).add((int) 'P').add(cn).add(data);
        barcodeSeq.add((byte) 0x1D).add('(').add('k').add(pL).add(pH).add(cn).add((int) 'Q').add(cn);
        return barcodeSeq.toByteSequence();
    }

    private void validateQRCODEparameter(final int symbology, final String data) throws JposException {
        int additionalNonDataCounted=2;  //for some Code discriptions are 1 byte aditionaly needed. How they are encoded is not discribed.
        
        int size = data.length()+additionalNonDataCounted;

        switch (getDataCodeType(data)) {
        case AsciiData:
            if (!dataConsistent(data.length(), 4, 1560)) {
                throw new JposException(JPOS_E_ILLEGAL, WNPOSPrinter.symbologyName(symbology)
                        + ": the barcode must be between 4 and 1560 bytes long");
            }
            break;
        case NumericalData:
            if (POSPrinterConst.PTR_BCS_QRCODE == symbology) {
                if (!dataConsistent(size, 4, 3120)) {
                    throw new JposException(JPOS_E_ILLEGAL, WNPOSPrinter.symbologyName(symbology)
                            + ": the barcode must be between 4 and 3120 bytes long");
                }
            } else if (POSPrinterConst.PTR_BCS_UQRCODE == symbology) {
                if (!dataConsistent(size, 0, 35)) {
                    throw new JposException(JPOS_E_ILLEGAL, WNPOSPrinter.symbologyName(symbology)
                            + ": the barcode must be between 0 and 35 bytes long");
                }
            }
            break;
        case AlphaNumericalData:
            if (!dataConsistent(size, 4, 2339)) {
                throw new JposException(JPOS_E_ILLEGAL, WNPOSPrinter.symbologyName(symbology)
                        + ": the barcode must be between 4 and 2729 bytes long");
            }
            break;
        default:
            throw new JposException(JPOS_E_ILLEGAL, WNPOSPrinter.symbologyName(symbology)
                    + ": the barcode has illegal character and must be between 0 and 2729 bytes long");
        }
    }

    private dataCodeType getDataCodeType(String data) {
        boolean numericalData = false;
        boolean alphaNumericalData = false;
        boolean asciiData = false;
        boolean extendedAsciiData = false;
        int size = data.length();

        char[] chars = data.toCharArray();
        for (char c : chars) {
            if (Character.isDigit(c)) {
                numericalData = true;
            } else if (Character.isLetter(c)) {
                alphaNumericalData = true;
            } else if (Character.isAlphabetic(c)) {
                alphaNumericalData = true;
            }
        }
        for (int i = 0; i < size; i++) {
            if (data.charAt(i) >= 48 && data.charAt(i) <= 57) {
                numericalData = true;
            }
            if (data.charAt(i) > 32 && data.charAt(i) < 122) {
                alphaNumericalData = true;
            }

            if ((data.charAt(i) >= 0 && data.charAt(i) < 48) || (data.charAt(i) > 122
                    && data.charAt(i) < 127)) {
                asciiData = true;
            }

            if (data.charAt(i) >= 128 && data.charAt(i) <= 255) {
                extendedAsciiData = true;
            }
        }

        if (extendedAsciiData) {
            return dataCodeType.ExtendedAsciiData;
        } else if (asciiData) {
            return dataCodeType.AsciiData;
        } else if (alphaNumericalData) {
            return dataCodeType.AlphaNumericalData;
        } else if (numericalData) {
            return dataCodeType.NumericalData;
        } else {
            return dataCodeType.BinaryData;
        }
    }

    protected ByteSequence buildDATAMATRIXCodeInlineCommand(final String data, final int symbology, final int height,
            final int width, final int alignment, int textPosition) {
        int dotDimension = width;
        int barcodeSize = height;

        int cn = mapSymbology(symbology);
        int pL = 3;
        int pH = 0;
        ByteSequenceBuilder barcodeSeq = new ByteSequenceBuilder();
        if ((datamatrixEncodingScheme >= 0) && (datamatrixEncodingScheme <= 6)) {
            barcodeSeq.add((byte) 0x1D).add('(').add('k').add(pL).add(pH).add(cn).add((int) 'A')
                    .add(datamatrixEncodingScheme);
        } else {
            barcodeSeq.add((byte) 0x1D).add('(').add('k').add(pL).add(pH).add(cn).add((int) 'A').add(6);
        }
        if ((datamatrixRotation >= 0) && (datamatrixRotation <= 1)) {
            barcodeSeq.add((byte) 0x1D).add('(').add('k').add(pL).add(pH).add(cn).add((int) 'B').add(datamatrixRotation);
        } else {
            barcodeSeq.add((byte) 0x1D).add('(').add('k').add(pL).add(pH).add(cn).add((int) 'B').add(1);
        }
        if ((dotDimension >= 2) && (dotDimension <= 24)) {
            barcodeSeq.add((byte) 0x1D).add('(').add('k').add(pL).add(pH).add(cn).add((int) 'C').add(dotDimension);
        } else {
            barcodeSeq.add((byte) 0x1D).add('(').add('k').add(pL).add(pH).add(cn).add((int) 'C').add(4);
        }
        if ((barcodeSize >= 1) && (barcodeSize <= 29)) {
            barcodeSeq.add((byte) 0x1D).add('(').add('k').add(pL).add(pH).add(cn).add((int) 'D').add(barcodeSize);
        } else {
            barcodeSeq.add((byte) 0x1D).add('(').add('k').add(pL).add(pH).add(cn).add((int) 'D').add(0x00);
        }
        int pLcalc = (data.length() + 3) % 256;
        int pHcalc = (data.length() + 3) / 256;
        barcodeSeq.add((byte) 0x1D).add('(').add('k').add(pLcalc).add(pHcalc).add(cn).add((int) 'P').add(cn).add(data);
        barcodeSeq.add((byte) 0x1D).add('(').add('k').add(pL).add(pH).add(cn).add((int) 'Q').add(cn);
        return barcodeSeq.toByteSequence();
    }

    private void validateDATAMATRIXparameter(final int symbology, final String data) throws JposException {
        int additionalNonDataCounted=2;  //for some Code discriptions are 1 byte aditionaly needed. How they are encoded is not discribed.
        
        int size = data.length()+additionalNonDataCounted;
        if (datamatrixEncodingScheme < 0 || datamatrixEncodingScheme > 6) {
            throw new JposException(JPOS_E_ILLEGAL, WNPOSPrinter.symbologyName(symbology)
                    + ": the the barcode has illegal encoding scheme, it must be between 1 and 6.");
        }
        switch (getDataCodeType(data)) {
        case AsciiData:
            if (!dataConsistent(data.length(), 4, 1560)) {
                throw new JposException(JPOS_E_ILLEGAL, WNPOSPrinter.symbologyName(symbology)
                        + ": the barcode must be between 4 and 1112 bytes long");
            }
            break;
        case NumericalData:
            if (!dataConsistent(size, 4, 3120)) {
                throw new JposException(JPOS_E_ILLEGAL, WNPOSPrinter.symbologyName(symbology)
                        + ": the barcode must be between 4 and 3120 bytes long");
            }
            break;
        case AlphaNumericalData:
            if (!dataConsistent(size, 4, 2339)) {
                throw new JposException(JPOS_E_ILLEGAL, WNPOSPrinter.symbologyName(symbology)
                        + ": the barcode must be between 4 and 2339 bytes long");
            }
            break;
        default:
            throw new JposException(JPOS_E_ILLEGAL, WNPOSPrinter.symbologyName(symbology)
                    + ": the barcode has illegal character and must be between 4 and 3120 bytes long");
        }
    }

    protected ByteSequence buildAZTECCodeInlineCommand(final String data, final int symbology, final int height,
            final int width, final int alignment, int textPosition) {
        int aztecDotSize = 5;
        int aztecBarcodeFormat = height;

        int cn = mapSymbology(symbology);
        int pL = 3;
        int pH = 0;

        ByteSequenceBuilder barcodeSeq = new ByteSequenceBuilder();
        if ((aztecEncodingScheme >= 0) && (aztecEncodingScheme <= 1)) {
            barcodeSeq.add((byte) 0x1D).add('(').add('k').add(pL).add(pH).add(cn).add((int) 'A')
                    .add(aztecEncodingScheme);
        } else {
            barcodeSeq.add((byte) 0x1D).add('(').add('k').add(pL).add(pH).add(cn).add((int) 'A')
                    .add(aztecEncodingScheme);
        }
        if ((width >= 2) && (width <= 24)) {
            barcodeSeq.add((byte) 0x1D).add('(').add('k').add(pL).add(pH).add(cn).add((int) 'C').add(width);
        } else {
            barcodeSeq.add((byte) 0x1D).add('(').add('k').add(pL).add(pH).add(cn).add((int) 'C').add(aztecDotSize);
        }
        if ((aztecBarcodeFormat >= 0) && (aztecBarcodeFormat <= 36)) {
            barcodeSeq.add((byte) 0x1D).add('(').add('k').add(pL).add(pH).add(cn).add((int) 'D').add(aztecBarcodeFormat);
        } else {
            barcodeSeq.add((byte) 0x1D).add('(').add('k').add(pL).add(pH).add(cn).add((int) 'D').add(0x00);
        }
        if ((aztecErrorCorrectionLevel >= 0) && (aztecErrorCorrectionLevel <= 4)) {
            barcodeSeq.add((byte) 0x1D).add('(').add('k').add(pL).add(pH).add(cn).add((int) 'E').add(aztecErrorCorrectionLevel);
        } else {
            barcodeSeq.add((byte) 0x1D).add('(').add('k').add(pL).add(pH).add(cn).add((int) 'E').add(0x00);
        }
        int pHcalc = (data.length() + 3) / 256;
        int pLcalc = (data.length() + 3) % 256;
        barcodeSeq.add((byte) 0x1D).add('(').add('k').add(pLcalc).add(pHcalc).add(cn).add((int) 'P').add(cn).add(data);
        barcodeSeq.add((byte) 0x1D).add('(').add('k').add(pL).add(pH).add(cn).add((int) 'Q').add(cn);
        return barcodeSeq.toByteSequence();
    }

    private void validateAZTECparameter(final int symbology, final String data) throws JposException {
        int size = data.length();

        if (aztecEncodingScheme < 0 || aztecEncodingScheme > 1) {
            throw new JposException(JPOS_E_ILLEGAL, WNPOSPrinter.symbologyName(symbology)
                    + ": the barcode must be between 4 and 1914 bytes long");
        }

        switch (getDataCodeType(data)) {
        case AsciiData:
            if (!dataConsistent(size, 4, 3823)) {
                throw new JposException(JPOS_E_ILLEGAL, WNPOSPrinter.symbologyName(symbology)
                        + ": the barcode must be between 4 and 3823 bytes long");
            }
            break;
        case NumericalData:
            if (aztecEncodingScheme == 0) {
                if (!dataConsistent(size, 4, 3067)) {
                    throw new JposException(JPOS_E_ILLEGAL, WNPOSPrinter.symbologyName(symbology)
                            + ": the barcode must be between 4 and 3067 bytes long");
                }
                if (3 >= size) {
                    throw new JposException(JPOS_E_ILLEGAL, WNPOSPrinter.symbologyName(symbology)
                            + ": the barcode must be between 4 and 1914 bytes long");
                }
            }
            break;
        case AlphaNumericalData:
            if (!dataConsistent(size, 4, 1914)) {
                throw new JposException(JPOS_E_ILLEGAL, WNPOSPrinter.symbologyName(symbology)
                        + ": the barcode must be between 4 and 1914 bytes long");
            }
            break;
        default:
            throw new JposException(JPOS_E_ILLEGAL, WNPOSPrinter.symbologyName(symbology)
                    + ": the barcode has illegal character and must be between 4 and 3823 bytes long");
        }
    }

    private boolean dataConsistent(int size, int minSize, int maxSize) {
        int pH = size / 256;
        int pL = size % 256;
        if ((isSizeInRange(size, minSize, maxSize)) && (isInRange(pL, 0, 0x0FF)) && (isInRange(pH, 0, 0x07))) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isSizeInRange(final int size, final int minSize, final int maxSize) {
        if (minSize <= size && size <= maxSize) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isInRange(final int sizeByte, final int minValue, final int maxValue) {
        if (minValue <= sizeByte && sizeByte <= maxValue) {
            return true;
        } else {
            return false;
        }
    }

    private boolean is2DSymbology(final int symbology) {
        // symbologies 201..207 are the 2D barcodes
        if (POSPrinterConst.PTR_BCS_PDF417 <= symbology && POSPrinterConst.PTR_BCS_UPDF417 >= symbology) {
            return true;
        } else {
            return false;
        }
    }

    ByteSequenceBuilder buildEncodingScheme(final int codeNo, final int encoding) {
        ByteSequenceBuilder adjustmentSeq = new ByteSequenceBuilder();
        int fktNo = 65;
        int pL = 0x03;
        int pH = 0x00;

        return adjustmentSeq.add((byte) 0x1D).add('(').add('k').add(pL).add(pH).add(codeNo).add(fktNo).add(encoding);
    }

    ByteSequenceBuilder buildModulDotSize(final int codeNo, final int modulDotSize) {
        ByteSequenceBuilder adjustmentSeq = new ByteSequenceBuilder();
        int fktNo = 66;
        int pL = 0x03;
        int pH = 0x00;

        return adjustmentSeq.add((byte) 0x1D).add('(').add('k').add(pL).add(pH).add(codeNo).add(fktNo).add(modulDotSize);
    }

    ByteSequenceBuilder buildBarcodeWidthSize(final int codeNo, final int barcodeWidthSize) {
        ByteSequenceBuilder adjustmentSeq = new ByteSequenceBuilder();
        int fktNo = 67;
        int pL = 0x03;
        int pH = 0x00;

        return adjustmentSeq.add((byte) 0x1D).add('(').add('k').add(pL).add(pH).add(codeNo).add(fktNo)
                .add(barcodeWidthSize);
    }

    ByteSequenceBuilder buildBarcodeHeight(final int codeNo, final int barcodeHeight) {
        ByteSequenceBuilder adjustmentSeq = new ByteSequenceBuilder();
        int fktNo = 68;
        int pL = 0x03;
        int pH = 0x00;

        return adjustmentSeq.add((byte) 0x1D).add('(').add('k').add(pL).add(pH).add(codeNo).add(fktNo)
                .add(barcodeHeight);
    }

    ByteSequenceBuilder buildErrorCorrection(final int codeNo, final int errorCorrection) {
        ByteSequenceBuilder adjustmentSeq = new ByteSequenceBuilder();
        int fktNo = 69;
        int pL = 0x03;
        int pH = 0x00;

        return adjustmentSeq.add((byte) 0x1D).add('(').add('k').add(pL).add(pH).add(codeNo).add(fktNo)
                .add(errorCorrection);
    }

    ByteSequenceBuilder buildStoreArea(final int codeNo, final int storeArea) {
        ByteSequenceBuilder adjustmentSeq = new ByteSequenceBuilder();
        int fktNo = 80;
        int pL = 3;
        int pH = 0;

        return adjustmentSeq.add((byte) 0x1D).add('(').add('k').add(pL).add(pH).add(codeNo).add(fktNo).add(storeArea);
    }

    ByteSequenceBuilder buildPrintBarcode(final int codeNo, final int barcode) {
        ByteSequenceBuilder adjustmentSeq = new ByteSequenceBuilder();
        int fktNo = 81;
        int pL = 3;
        int pH = 0;

        return adjustmentSeq.add((byte) 0x1D).add('(').add('k').add(pL).add(pH).add(codeNo).add(fktNo).add(barcode);
    }

    private void validatePDF417parameter(final int symbology, final String data) throws JposException {
        dataCodeType type = getDataCodeType(data);
        switch (type) {
        case AsciiData:
            if (!dataConsistent(data.length(), 4, 2729)) {
                throw new JposException(JPOS_E_ILLEGAL, WNPOSPrinter.symbologyName(symbology)
                        + ": the barcode must be between 4 and 2729 bytes long");
            }
            break;
        case NumericalData:
            if (!dataConsistent(data.length(), 4, 1112)) {
                throw new JposException(JPOS_E_ILLEGAL, WNPOSPrinter.symbologyName(symbology)
                        + ": the barcode must be between 4 and 1112 bytes long");
            }
            break;
        case AlphaNumericalData:
            if (!dataConsistent(data.length(), 4, 1854)) {
                throw new JposException(JPOS_E_ILLEGAL, WNPOSPrinter.symbologyName(symbology)
                        + ": the barcode must be between 4 and 1854 bytes long");
            }
            break;
        default:
            throw new JposException(JPOS_E_ILLEGAL, WNPOSPrinter.symbologyName(symbology)
                    + ": the barcode has illegal character or must be between 4 and 2729 bytes long");
        }
    }

    byte mapTextPosition(final int textPosition) {
        switch (textPosition) {
        case POSPrinterConst.PTR_BC_TEXT_BELOW:
            return 0x32;
        case POSPrinterConst.PTR_BC_TEXT_ABOVE:
            return 0x31;
        default:
            return 0x30;
        }

    }

    byte mapSymbology(final int symbology) {
        switch (symbology) {
        case POSPrinterConst.PTR_BCS_UPCA:
            return 0x41;
        case POSPrinterConst.PTR_BCS_UPCE:
            return 0x42;
        case POSPrinterConst.PTR_BCS_EAN8:
            return 0x44;
        case POSPrinterConst.PTR_BCS_EAN13:
            return 0x43;
        case POSPrinterConst.PTR_BCS_ITF:
            return 0x46;
        case POSPrinterConst.PTR_BCS_Codabar:
            return 0x47;
        case POSPrinterConst.PTR_BCS_Code39:
            return 0x45;
        case POSPrinterConst.PTR_BCS_Code93:
            return 0x48;
        case POSPrinterConst.PTR_BCS_Code128:
            return 0x49;
        case POSPrinterConst.PTR_BCS_PDF417:
            return 0x30;
        case POSPrinterConst.PTR_BCS_UPDF417:
            return 0x30;
        case POSPrinterConst.PTR_BCS_QRCODE:
            return 0x31;
        case POSPrinterConst.PTR_BCS_UQRCODE:
            return 0x31;
        case POSPrinterConst.PTR_BCS_AZTEC:
            return 0x34;
        case POSPrinterConst.PTR_BCS_DATAMATRIX:
            return 0x33;
        }
        return (byte) -1;
    }

    @Override
    public void validatePrintInlineBarcode(final int symbology, final int height, final int width, final int alignment,
            final int textPosition, final String code) throws JposException {
        if (is2DSymbology(symbology)) {
            validatePrintInline2DBarcode(symbology, height, width, alignment, textPosition, code);
        } else {
            validateBarcode(symbology, code);
            validateBarcodeHeight(height);
            validateBarcodeWidth(width);
            validateTextPosition(textPosition);
        }
    }

    private void validatePrintInline2DBarcode(final int symbology, final int height, final int width,
            final int alignment, final int textPosition, final String code) throws JposException {
        switch (symbology) {
        case POSPrinterConst.PTR_BCS_PDF417:
        case POSPrinterConst.PTR_BCS_UPDF417:
            validatePDF417parameter(symbology, code);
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
            throw new JposException(JPOS_E_ILLEGAL, "Symbology is not supported: "
                    + WNPOSPrinter.symbologyName(symbology));
        }

    }

    private void validateBarcodeHeight(int height) throws JposException {
        if (height >= 1 && height <= 0xFF) {
            return;
        }
        throw new JposException(JPOS_E_ILLEGAL, "Height has to be between 1 and 255");
    }

    private void validateBarcodeWidth(int width) throws JposException {
        if (width >= 1 && width <= 6) {
            return;
        }
        throw new JposException(JPOS_E_ILLEGAL, "Width has to be between 1 and 6");
    }

    private void validateTextPosition(int textPosition) throws JposException {
        return;
    }

    private void validateBarcode(int symbology, String code) throws JposException {
        int dataBytes = code.length();
        if (supportedSymbology(symbology)) {
            switch (symbology) {
            case POSPrinterConst.PTR_BCS_UPCA:
                if (dataBytes < 11 || dataBytes > 12) {
                    throw new JposException(JPOS_E_ILLEGAL, WNPOSPrinter.symbologyName(symbology)
                            + ": the barcode must be between 11 and 12 bytes long");
                }
                break;
            case POSPrinterConst.PTR_BCS_UPCE:
                if (dataBytes < 11 || dataBytes > 12) {
                    throw new JposException(JPOS_E_ILLEGAL, WNPOSPrinter.symbologyName(symbology)
                            + ": the barcode must be between 11 and 12 bytes long");
                }
                break;
            case POSPrinterConst.PTR_BCS_EAN8:
                if (dataBytes < 7 || dataBytes > 8) {
                    throw new JposException(JPOS_E_ILLEGAL, WNPOSPrinter.symbologyName(symbology)
                            + ": the barcode must be between 7 and 8 bytes long");
                }
                break;
            case POSPrinterConst.PTR_BCS_EAN13:
                if (dataBytes < 12 || dataBytes > 13) {
                    throw new JposException(JPOS_E_ILLEGAL, WNPOSPrinter.symbologyName(symbology)
                            + ": the barcode must be between 12 and 13 bytes long");
                }
                break;
            case POSPrinterConst.PTR_BCS_ITF:
                if (dataBytes < 1 || dataBytes > 255) {
                    throw new JposException(JPOS_E_ILLEGAL, WNPOSPrinter.symbologyName(symbology)
                            + ": barcode must be between 1 and 255 bytes long and the amount of bytes must be even");
                }
                break;
            case POSPrinterConst.PTR_BCS_Codabar:
                if (dataBytes < 1) {
                    throw new JposException(JPOS_E_ILLEGAL, WNPOSPrinter.symbologyName(symbology)
                            + ": the barcode must larger then 0 byte");
                }
                break;
            case POSPrinterConst.PTR_BCS_Code39:
                if (dataBytes < 1 || dataBytes > 255) {
                    throw new JposException(JPOS_E_ILLEGAL, WNPOSPrinter.symbologyName(symbology)
                            + ": the barcode must be between 1 and 255 bytes long");
                }
                break;
            case POSPrinterConst.PTR_BCS_Code93:
                if (dataBytes < 1 || dataBytes > 255) {
                    throw new JposException(JPOS_E_ILLEGAL, WNPOSPrinter.symbologyName(symbology)
                            + ": the barcode must be between 1 and 255 bytes long");
                }
                break;
            case POSPrinterConst.PTR_BCS_Code128:
                if (dataBytes < 2 || dataBytes > 255) {
                    throw new JposException(JPOS_E_ILLEGAL, WNPOSPrinter.symbologyName(symbology)
                            + ": the barcode must be between 2 and 255 bytes long");
                }
                break;
            default:
                throw new JposException(JPOS_E_ILLEGAL, "Symbology is not supported: "
                        + WNPOSPrinter.symbologyName(symbology));
            }
        } else {
            throw new JposException(JPOS_E_ILLEGAL, "Symbology is not supported: "
                    + WNPOSPrinter.symbologyName(symbology));
        }

    }

    // TODO: should this be in the configuration?
    private boolean supportedSymbology(int symbology) {
        switch (symbology) {
        case POSPrinterConst.PTR_BCS_UPCA:
            return true;
        case POSPrinterConst.PTR_BCS_UPCE:
            return true;
        case POSPrinterConst.PTR_BCS_EAN8:
            return true;
        case POSPrinterConst.PTR_BCS_EAN13:
            return true;
        case POSPrinterConst.PTR_BCS_ITF:
            return true;
        case POSPrinterConst.PTR_BCS_Codabar:
            return true;
        case POSPrinterConst.PTR_BCS_Code39:
            return true;
        case POSPrinterConst.PTR_BCS_Code93:
            return true;
        case POSPrinterConst.PTR_BCS_Code128:
            return true;
        case POSPrinterConst.PTR_BCS_PDF417:
            return true;
        case POSPrinterConst.PTR_BCS_UPDF417:
            return true;
        case POSPrinterConst.PTR_BCS_QRCODE:
            return true;
        case POSPrinterConst.PTR_BCS_UQRCODE:
            return true;
        case POSPrinterConst.PTR_BCS_AZTEC:
            return true;
        case POSPrinterConst.PTR_BCS_DATAMATRIX:
            return true;
        default:
            return false;
        }
    }

    @Override
    public List<IPrintCommand> createPrintInlineRuledLine(final String positionList, final int direction, final int width,
            final int style, final int color) {
        return escPosPrinterSequenceCreator.createPrintInlineRuledLine(positionList, direction, width, style, color);
    }

    @Override
    public void validatePrintInlineRuledLine(String positionList, int direction, int width, int style, int color)
            throws JposException {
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
        return ByteSequence.createByteSequence((byte) 10).asPrintCommandList();
    }

    @Override
    public boolean isCRSupported() {
        return false;
    }

    @Override
    public List<IPrintCommand> createEmbeddedData(final CharSequence embeddedSequence) {
        return escPosPrinterSequenceCreator.createEmbeddedData(embeddedSequence);
    }

    @Override
    public List<IPrintCommand> createEmptySequence() {
        return escPosPrinterSequenceCreator.createEmptySequence();
    }

    /**
     * Default value for the underline thickness.
     * <p>
     * Here this defaults to 1 corresponding to a thickness of 1.
     *
     * @see #createUnderlineModeSelection(boolean,int)
     */
    @Override
    public int defaultUnderlineThickness() {
        return 1;
    }

    /**
     * Indicates what {@code ShadingPercentage} properties is used for by
     * default based on surrounding properties.
     * <p>
     * Here this defaults to {@code 0} which means the shading will be switched
     * off
     */
    @Override
    public int defaultShading() {
        return 0;
    }

    /**
     * Default value for strike through thickness.
     *
     * @see #defaultUnderlineThickness()
     */
    @Override
    public int defaultStrikeThroughThickness() {
        return 0;
    }

    /**
     * the printer is able to print black on paper, printer does not support to
     * have black on any other material and have any other alternateColorMapping
     * then 0
     *
     * @see #createAlternateColorModeSelection(int)
     */
    @Override
    public int defaultColor() {
        return 0;
    }

    @Override
    public boolean encodingFailed(final int characterSet, final String text) {
        try {
            testEncoding(characterSet);
            return false;
        } catch (UnsupportedEncodingException e) {
            return true;
        }
    }

    @Override
    public List<IPrintCommand> createUnencodedAsIs(final CharSequence rawData) {
        return escPosPrinterSequenceCreator.createUnencodedAsIs(rawData);
    }

    @Override
    public List<IPrintCommand> createRasterImagePrint(final RasterImage rasterImage, final int alignmentInDots) {
        final List<IPrintCommand> result = new ArrayList<>();
        result.addAll(createFlushingPrintBuffer());
        result.addAll(createAlignment(alignmentInDots));
        result.add(createRasterImagePrint(BitImageMode.dot8SingelDensity, rasterImage.width(), rasterImage.height(),
                rasterImage.getData()));
        result.addAll(resetAlignment(alignmentInDots));
        return result;
    }

    private List<IPrintCommand> createFlushingPrintBuffer() {
        String ESC_d_0 = "\u001bd\u0000";
        return ByteSequence.createByteSequence(ESC_d_0).asPrintCommandList();
    }

    /**
     * Creates a command to activate the given code page table
     *
     * @param characterSet - character set ID for codePageTable to set
     * @return print command sequence
     */
    List<IPrintCommand> createCodeTableSelection(final int characterSet) {
        final byte codePageTable;
        switch (characterSet) {
        case 850: /* DOS-850 Latin 1 - Multilingual Latin 1*/
            codePageTable = 2;
            break;
        case 858: /* DOS-858 Latin 9 - Multilingual Latin I + Euro*/
            codePageTable = 19;
            break;
        case 852: /* DOS-852 Latin II (CentEuro)*/
            codePageTable = 18;
            break;
        case 863: /* DOS-863 French Canada*/
            codePageTable = 4;
            break;
        case 866: /* DOS-866 Cyrillic 866*/
            codePageTable = 17;
            break;
        case 865: /* DOS-865 Nordic*/
            codePageTable = 5;
            break;
        case 860: /* DOS-860 Portugese*/
            codePageTable = 3;
            break;
        case 1252: /* WIN-1252 Windows Latin-1 */
            codePageTable = 16;
            break;
        default:
            codePageTable = 0;
            break;
        }
        final ByteSequenceBuilder seq = new ByteSequenceBuilder();
        seq.add((byte) 0x1B).add('t').add(codePageTable);
        return seq.toByteSequence().asPrintCommandList();
    }

    final static ByteSequence RESET_PRINTER_ESC_AT = ByteSequence.createByteSequence("\u001b@");
    final static ByteSequence ENABLE_AUTOMATIC_FULL_STATUS = ByteSequence.createByteSequence("\u001d\u00e0\u000f");
    final static ByteSequence DISABLE_AUTOMATIC_FULL_STATUS = ByteSequence.createByteSequence("\u001d\u00e0\u0000");
    
    /**
     * Creates a list of print commands that are printing an image that has previously been stored
     * to the printer (saved to the printer's NVRAM) via the Esc/Pos command
     * {@code FS p} to the ticket.
     * @param imageNumber image number as it was registered at the printer
     * @param alignmentInDots
     * @return a list of print commands to print the bitmap at the printer.
     *
     * @see #registerNVRAMStoredBitmap(int, List)
     */
    List<IPrintCommand> createNVRAMStoredImagePrint(final int imageNumber, final int alignmentInDots) {
        final ByteSequenceBuilder seq = new ByteSequenceBuilder();
        seq.add((byte) 0x1C).add('p').add(imageNumber).add('0');
        List<IPrintCommand> result = new ArrayList<>();
        result.addAll(createFlushingPrintBuffer());
        result.addAll(createAlignment(alignmentInDots));
        result.add(seq.toByteSequence());
        result.addAll(resetAlignment(alignmentInDots));
        return result;
    }
    private final Map<Integer, List<IPrintCommand>> nvramStoredBitmap = new HashMap<>();
    private final Map<Integer,List<IPrintCommand>> dsStoredBitmap = new HashMap<>();
    
    /**
     * Registers a bitmap / logo that has been stored to the printer's NVRAM as a bitmap that can be
     * retrieved by {@link #createPrintBitmap(int)}. CPOS and JPOS only allow to address bitmaps by a
     * numerical number which is provided with {@code bitmapNumber}.
     *
     * @param bitmapNumber the number that JPOS is using to access the bitmap
     * @param bitmapPrintCommand a list of commands that prints the bitmap
     */
    void registerNVRAMStoredBitmap(final int bitmapNumber, final List<IPrintCommand> bitmapPrintCommand) {
        if(dsStoredBitmap.containsKey(bitmapNumber)) {
            log.warn("a bitmap with number %d is already i use as a Device Service memory defined bitmap; therefore this NVRAM stored bitmap will not be accessible trough this number", bitmapNumber);
        }
        nvramStoredBitmap.put(bitmapNumber, bitmapPrintCommand);
    }
    
    void registerDSStoredBitmap(final int bitmapNumber, final List<IPrintCommand> bitmapPrintCmds){
        if(nvramStoredBitmap.containsKey(bitmapNumber)){
            log.warn("bitmap number %s is already in use for an printer's NVRAM stored bitmap; this will not be accessible anymore", bitmapNumber);
        }
        dsStoredBitmap.put(bitmapNumber, bitmapPrintCmds);
    }

    public void useCompressedFont() {
        escPosPrinterSequenceCreator.useCompressedFont();
    }
    
    public List<IPrintCommand> createPrintModeEscSeq() {
        return escPosPrinterSequenceCreator.createPrintModeEscSeq();
    }

    public void useStandardFont() {
        escPosPrinterSequenceCreator.useStandardFont();
    }
    

    /*
     * this will activate either an alignment or it will align the justification to the page
     * depending on the value  
     */
    private List<IPrintCommand> createAlignment(int alignment) {
        if (alignment>=0) {
           return createLeftMargin(alignment).asPrintCommandList();
        }else{
            return createJustification(alignment);
        }
    }

    private List<IPrintCommand> createJustification(int alignment) {
        switch (alignment) {
        case POSPrinterConst.PTR_BM_LEFT:
            return createLeftJustifyModeSelection();
        case POSPrinterConst.PTR_BM_RIGHT:
            return createRightJustifyModeSelection();
        case POSPrinterConst.PTR_BM_CENTER:
        default:
            return createCenterModeSelection();
        }
    }

    /**
     * Creates a byte sequence that is setting the left margin for the next
     * print command sequences.
     * @param alignmentInDots positive value of dots to be used for the indent the alignment
     * @return byte sequence that, when executed, will have the effect like setting the margin
     */
    
    private static ByteSequence createLeftMargin(int alignmentInDots) {
        final ByteSequenceBuilder seq = new ByteSequenceBuilder();
        final int highByte = alignmentInDots / 256;
        final int lowByte = alignmentInDots % 256;
        seq.add((byte)0x1D).add('L').add(lowByte).add(highByte);
        return seq.toByteSequence();
    }
    
    List<IPrintCommand> createPrinterReset() {
        List<IPrintCommand> result = new ArrayList<>();
        result.add(RESET_PRINTER_ESC_AT);
        result.add(ENABLE_AUTOMATIC_FULL_STATUS);
        return result;
    }

    List<IPrintCommand> createStoreImageAtNVRAM(int imageNumber, RasterImage rasterImage) {
        int imageWidthLowByte    = rasterImage.width() % 256;
        int imageWidthHighByte   = rasterImage.width() / 256;
        int imageHeightLowByte   = rasterImage.height() % 256;
        int imageHeightHighByte  = rasterImage.height() / 256;
        ByteSequenceBuilder seq = new ByteSequenceBuilder();
      //               <FS>   <q>   <n>   <xL>   <xH>   <yL>   <yH>     [d]
        seq.add((byte) 0x1C).add('q')           // start the command
            .add(1)                             // one image to be stored
            .add(imageWidthLowByte)             // xL part of x
            .add(imageWidthHighByte)            // xH part of x
            .add(imageHeightLowByte)            // yl part of y
            .add(imageHeightHighByte);          // y high part of y
        byte[][] imageData = rasterImage.getData();
        for (int i = 0; i < imageData.length; i++) {
            for (int j = 0; j < imageData[i].length; j++) {
                seq.add(imageData[i][j]);
            }
        }
        return seq.toByteSequence().asPrintCommandList();    
    }

    private static ByteSequence createRasterImagePrint(BitImageMode mode, int width, int height, byte[][] imageData) {
        int dataHeight = imageData.length;
        if (dataHeight == 0) {
            return ByteSequence.EMPTY_BYTE_SEQUNCE;
        }
        int dataWidth = imageData[0].length;
        final ByteSequenceBuilder seq = new ByteSequenceBuilder();
        seq.add((byte) 0x1D).add("v").add("0")
            .add(BitImageMode.asCharCode(mode))
            .add(dataWidth % 256).add(dataWidth / 256)
            .add(dataHeight % 256).add(dataHeight / 256);
        for (int line = 0; line < dataHeight; line++) {
            for (int column = 0; column < dataWidth; column++) {
                seq.add(imageData[line][column]);
            }
        }
        return seq.toByteSequence();
    }

    private List<IPrintCommand> resetAlignment(int originalAlignment) {
        if(originalAlignment < 0) {
            // back to left justification
            return createAlignment(POSPrinterConst.PTR_BM_LEFT);
        }
        // back to a left margin of 0 dots
        return createAlignment(0);
    }
    
    ByteSequence createPrinterIDCommand(byte id) {
        final ByteSequenceBuilder seq = new ByteSequenceBuilder();
        seq.add((byte) 0x1D).add("I")
                           .add(id);
        return seq.toByteSequence();
    }
    
}
