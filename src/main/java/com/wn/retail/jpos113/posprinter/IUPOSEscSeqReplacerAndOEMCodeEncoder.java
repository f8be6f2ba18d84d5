package com.wn.retail.jpos113.posprinter;

import com.wn.logger.annotation.WithLogWrapper;
import com.wn.retail.jpos113.images.RasterImage;

import java.io.UnsupportedEncodingException;
import java.util.List;

import jpos.JposException;

/**
 * Everything related to ESC sequences and OEM character coding/decoding is
 * collected in this class.
 * <p>
 * ESC sequences use well known value ranges while OEM character codes are
 * dependent on the connected printer. The implementation of this class is
 * expected to transform print strings containing OEM characters and/or ESC
 * sequences into a list of I/O commands. Some of these I/O commands can be
 * directly passed to the underlying streams connected to the physical
 * printer, other command might be "simulated" commands that do not reach the
 * printer, like CUT PAPER (also called paper-cut).
 *
 */
@WithLogWrapper
public interface IUPOSEscSeqReplacerAndOEMCodeEncoder {

    /**
     * Declares no checked exception, so bad input can only be reported as JposException by calling
     * validate first.
     */
    PrintJob replace( final String _outputValue );

    /**
     * Instances need to validate their input and must throw a JposException
     * if invalid data is passed to them. They must not throw any other
     * exception type.
     */
    void validate( String _outputValue ) throws JposException;
    
    /**
     * Enabling and disabling switch the OEM character encoding of print strings as a whole;
     * setEncoding picks which one applies.
     */
    void enableEncoding();
    void disableEncoding();
    /**
     * Takes a character set value of the same int kind that checkEncodingSupport tests.
     */
    void setEncoding( int _encoding );
    
    /**
     * Checks whether the given character set can be encoded.
     * @throws UnsupportedEncodingException if the character set is not supported
     */
    void checkEncodingSupport( int _csValue ) throws UnsupportedEncodingException;
    
    
    /**
     * Each createX method builds the printer-specific commands for one feature and returns them as
     * a list, which may hold several commands. Its validateX partner takes the same arguments and
     * reports unusable values as JposException.
     */
    interface IPrinterSeqCreator extends OSServiceConfigurable {

        /**
         * Encodes the given print line using the given character set.
         */
        List<PrintJob.IPrintCommand> encode( int _charSet, String printLine );

        /**
         * Throws an UnsupportedEncodingException if the character set is not
         * supported by the target printer. Used to test if calling
         * {@link #encode(int, java.lang.String)} would work.
         */
        void testEncoding(int _csValue) throws UnsupportedEncodingException;

        /**
         * Resets this printer sequence creator to default mode.
         */
        void reset();

        // Functions that must be implemented by the printer type specific encoders

        // ====================
        List<PrintJob.IPrintCommand> createPaperCut( int _ctValue );
        
        /**
         * The validate method lets a caller reject bad values before any commands are built.
         */
        void validatePaperCut( int _ctValue ) throws JposException;
        
        
        // ====================
        List<PrintJob.IPrintCommand> createFeedAndPaperCut( int _ctValue );
        
        void validateFeedAndPaperCut( int _ctValue ) throws JposException;
        
        
        // ====================
        List<PrintJob.IPrintCommand> createFeedPaperCutAndStamp( int _ctValue );

        void validateFeedPaperCutAndStamp( int _ctValue ) throws JposException;
        
        
        // ====================
        List<PrintJob.IPrintCommand> createFireStamp(); 
        
        void validateFireStamp() throws JposException;

        
        // ====================
        List<PrintJob.IPrintCommand> createPrintBitmap( int _ctValue );

        void validatePrintBitmap( int _ctValue ) throws JposException;
        
        
        // ====================
        List<PrintJob.IPrintCommand> createPrintTopLogo(); 
        
        void validatePrintTopLogo() throws JposException;
        
        
        // ====================
        List<PrintJob.IPrintCommand> createPrintBottomLogo();
        
        void validatePrintBottomLogo() throws JposException;
        
        
        // ====================
        

        List<PrintJob.IPrintCommand> createFeedLines( int _ctValue );

        void validateFeedLines( int _ctValue ) throws JposException;
        
        
        // ====================
        
        List<PrintJob.IPrintCommand> createFeedDots( int _ctValue );
        
        void validateFeedDots( int _ctValue ) throws JposException;

        // ====================
        List<PrintJob.IPrintCommand> createFeedReverse( int _ctValue );

        void validateFeedReverse( int _ctValue ) throws JposException;
        
        
        // ====================
        List<PrintJob.IPrintCommand> createFontTypeSelection( int _ctValue );
        
        void validateFontTypeSelection( int _ctValue ) throws JposException;

        
        // ====================
        List<PrintJob.IPrintCommand> createBoldModeSelection( boolean _ctValue );

        void validateBoldModeSelection( boolean _ctValue ) throws JposException;
        
        
        // ====================
        List<PrintJob.IPrintCommand> createUnderlineModeSelection(
                boolean cvtEnableDisable, int cvtSize );

        /**
         * The size is passed together with the enable flag, so it goes along even when the mode is
         * being switched off.
         */
        void validateUnderlineModeSelection(
                boolean cvtEnableDisable, int cvtSize ) throws JposException;
        
        
        // ====================
        List<PrintJob.IPrintCommand> createItalicModeSelection( boolean _ctValue );
        
        void validateItalicModeSelection( boolean _ctValue ) throws JposException;
        

        // ====================
        List<PrintJob.IPrintCommand> createAlternateColorModeSelection( int _ctValue );
        
        void validateAlternateColorModeSelection( int _ctValue ) throws JposException;
        
        
        // ====================
        List<PrintJob.IPrintCommand> createReverseVideoModeSelection( boolean _ctValue );
        
        void validateReverseVideoModeSelection( boolean _ctValue ) throws JposException;
        

        // ====================
        List<PrintJob.IPrintCommand> createShadingModeSelection( int _ctValue );

        void validateShadingModeSelection( int _ctValue  ) throws JposException;
        
        
        // ====================
        List<PrintJob.IPrintCommand> createSingleHighAndWideModeSelection();
        
        void validateSingleHighAndWideModeSelection() throws JposException;
        
        
        // ====================
        List<PrintJob.IPrintCommand> createDoubleWideModeSelection();
        
        void validateDoubleWideModeSelection() throws JposException;
        
        
        // ====================
        List<PrintJob.IPrintCommand> createDoubleHighModeSelection();
        
        void validateDoubleHighModeSelection() throws JposException;
        
        
        // ====================
        List<PrintJob.IPrintCommand> createDoubleHighAndWideModeSelection();
        
        void validateDoubleHighAndWideModeSelection() throws JposException;

        
        // ====================
        List<PrintJob.IPrintCommand> createScaleHorizontallyModeSelection( int _ctValue );
        
        void validateScaleHorizontallyModeSelection( int _ctValue ) throws JposException;
        
        
        // ====================
        List<PrintJob.IPrintCommand> createScaleVerticallyModeSelection( int _ctValue );
        
        void validateScaleVerticallyModeSelection( int _ctValue ) throws JposException;
        
        
        // ====================
        List<PrintJob.IPrintCommand> createColorModeSelection(
                int theColorCartridge, int theStationNumber, int theColor );
        
        /**
         * Cartridge, station and color are checked together because the usable colors depend on
         * the cartridge and station.
         */
        void validateColorModeSelection(
                int theColorCartridge, int theStationNumber, int theColor ) throws JposException;
        
        
        // ====================
        List<PrintJob.IPrintCommand> createSubscriptModeSelection( boolean _ctValue );
        
        void validateSubscriptModeSelection( boolean _ctValue ) throws JposException;
        
        
        // ====================
        List<PrintJob.IPrintCommand> createSuperScriptModeSelection( boolean _ctValue );
        
        void validateSuperScriptModeSelection( boolean _ctValue ) throws JposException;

        
        // ====================
        List<PrintJob.IPrintCommand> createCenterModeSelection();
        
        void validateCenterModeSelection() throws JposException;
        
        
        // ====================
        List<PrintJob.IPrintCommand> createRightJustifyModeSelection();
        
        void validateRightJustifyModeSelection() throws JposException;
        
        
        // ====================
        List<PrintJob.IPrintCommand> createLeftJustifyModeSelection();
        
        void validateLeftJustifyModeSelection() throws JposException;
        
        
        // ====================
        List<PrintJob.IPrintCommand> createStrikeThroughModeSelection(
                boolean cvtEnableDisable, int cvtThickness );
        
        /**
         * The thickness goes along with the enable flag, as with the underline size above.
         */
        void validateStrikeThroughModeSelection(
                boolean cvtEnableDisable, int cvtThickness ) throws JposException;
        
        
        // ====================
        List<PrintJob.IPrintCommand> createNormalModeSelection();
        
        void validateNormalModeSelection() throws JposException;
        
        
        // ====================
        List<PrintJob.IPrintCommand> createPrintInlineBarcode(
                int cvtBarcodeType, int cvtBarcodeWidth, int cvtBarcodeHeight, int cvtPrintPosition,
                int cvtCharacterFont, String cvtBarcodeData );
        
        /**
         * All barcode parameters are checked in one call because their valid ranges can depend on
         * each other.
         */
        void validatePrintInlineBarcode(
                int cvtBarcodeType,
                int cvtBarcodeWidth,
                int cvtBarcodeHeight,
                int cvtPrintPosition,
                int cvtCharacterFont,
                String cvtBarcodeData
              ) throws JposException;

        
        // ====================
        List<PrintJob.IPrintCommand> createPrintInlineRuledLine(
                String cvtPrintPosition,
                int cvtLineWidth,
                int cvtLineHeight, int cvtLineColor, int cvtLineStyle );
        
        /**
         * Here the print position is a String, unlike the numeric parameters of the barcode call.
         */
        void validatePrintInlineRuledLine(
                String cvtPrintPosition,
                int cvtLineWidth,
                int cvtLineHeight, int cvtLineColor, int cvtLineStyle ) throws JposException;

        
        // ====================
        
        void defineTopLogo( String logoID ) throws JposException;
        
        /**
         * Logo definitions throw JposException directly instead of having a separate validate
         * method.
         */
        void defineBottomLogo( String logoID ) throws JposException;
        
        /**
         * mark feed command.
         *
         * @param target the mark feed target
         */
        List<PrintJob.IPrintCommand> createMarkFeed( int target );
        
        
        /**
         * Check isCRSupported before using this; it is separate because not every printer accepts
         * a carriage return.
         */
        List<PrintJob.IPrintCommand> createCarriageReturn();
        
        boolean isCRSupported();
        
        /**
         * Takes a CharSequence, so any text type can be passed without converting it to a String
         * first.
         */
        List<PrintJob.IPrintCommand> createEmbeddedData( CharSequence theDataToBeEmbedded );
        
        /**
         * Creates a sequence of zero or a few actions to leave the slip-/journal-/receipt station
         * in default mode.
         *
         * @return a sequence of zero, one, or more print commands
         */
        List<PrintJob.IPrintCommand> createEmptySequence();
        
        /**
         * These defaults give mode parameter values when a print string names a mode without
         * giving its value.
         */
        int defaultUnderlineThickness();
        
        int defaultShading();
        
        int defaultStrikeThroughThickness();
        
        int defaultColor();
        
        /** The {@code printLine} could not be encoded with the given {@code charset}. */
        boolean encodingFailed( int charset, String printLine );
        
        /**
         * Emits the text without encoding it by character set; used for text that encodingFailed
         * reported as not encodable.
         */
        List<PrintJob.IPrintCommand> createUnencodedAsIs( CharSequence crapWithUnusualCharactersInIt );
        
        /**
         * Creates a sequence capable of printing the given image data.
         *
         * @param image the image data supplied by the caller
         * @return a sequence of one or more print commands
         */
		List<PrintJob.IPrintCommand> createRasterImagePrint(RasterImage image, int width);

    }
    
}
