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
        List<PrintJob.IPrintCommand> createPaperCut( int percentage );
        
        /**
         * The validate method lets a caller reject bad values before any commands are built.
         */
        void validatePaperCut( int percentage ) throws JposException;
        
        
        // ====================
        List<PrintJob.IPrintCommand> createFeedAndPaperCut( int percentage );
        
        void validateFeedAndPaperCut( int percentage ) throws JposException;
        
        
        // ====================
        List<PrintJob.IPrintCommand> createFeedPaperCutAndStamp( int percentage );

        void validateFeedPaperCutAndStamp( int percentage ) throws JposException;
        
        
        // ====================
        List<PrintJob.IPrintCommand> createFireStamp(); 
        
        void validateFireStamp() throws JposException;

        
        // ====================
        List<PrintJob.IPrintCommand> createPrintBitmap( int bitmapNumber );

        void validatePrintBitmap( int bitmapNumber ) throws JposException;
        
        
        // ====================
        List<PrintJob.IPrintCommand> createPrintTopLogo(); 
        
        void validatePrintTopLogo() throws JposException;
        
        
        // ====================
        List<PrintJob.IPrintCommand> createPrintBottomLogo();
        
        void validatePrintBottomLogo() throws JposException;
        
        
        // ====================
        

        List<PrintJob.IPrintCommand> createFeedLines( int numberOfLines );

        void validateFeedLines( int numberOfLines ) throws JposException;
        
        
        // ====================
        
        List<PrintJob.IPrintCommand> createFeedDots( int numberOfDots );
        
        void validateFeedDots( int numberOfDots ) throws JposException;

        // ====================
        List<PrintJob.IPrintCommand> createFeedReverse( int numberOfLines );

        void validateFeedReverse( int numberOfLines ) throws JposException;
        
        
        // ====================
        List<PrintJob.IPrintCommand> createFontTypeSelection( int type );
        
        void validateFontTypeSelection( int type ) throws JposException;

        
        // ====================
        List<PrintJob.IPrintCommand> createBoldModeSelection( boolean turnOff );

        void validateBoldModeSelection( boolean turnOff ) throws JposException;
        
        
        // ====================
        List<PrintJob.IPrintCommand> createUnderlineModeSelection(
                boolean turnOff, int thickness );

        /**
         * The size is passed together with the enable flag, so it goes along even when the mode is
         * being switched off.
         */
        void validateUnderlineModeSelection(
                boolean turnOff, int thickness ) throws JposException;
        
        
        // ====================
        List<PrintJob.IPrintCommand> createItalicModeSelection( boolean turnOff );
        
        void validateItalicModeSelection( boolean turnOff ) throws JposException;
        

        // ====================
        List<PrintJob.IPrintCommand> createAlternateColorModeSelection( int color );
        
        void validateAlternateColorModeSelection( int color ) throws JposException;
        
        
        // ====================
        List<PrintJob.IPrintCommand> createReverseVideoModeSelection( boolean turnOff );
        
        void validateReverseVideoModeSelection( boolean turnOff ) throws JposException;
        

        // ====================
        List<PrintJob.IPrintCommand> createShadingModeSelection( int percentage );

        void validateShadingModeSelection( int percentage  ) throws JposException;
        
        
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
        List<PrintJob.IPrintCommand> createScaleHorizontallyModeSelection( int scaleFactor );
        
        void validateScaleHorizontallyModeSelection( int scaleFactor ) throws JposException;
        
        
        // ====================
        List<PrintJob.IPrintCommand> createScaleVerticallyModeSelection( int scaleFactor );
        
        void validateScaleVerticallyModeSelection( int scaleFactor ) throws JposException;
        
        
        // ====================
        List<PrintJob.IPrintCommand> createColorModeSelection(
                int red, int green, int blue );
        
        /**
         * Red, green and blue are checked together, as one color.
         */
        void validateColorModeSelection(
                int red, int green, int blue ) throws JposException;
        
        
        // ====================
        List<PrintJob.IPrintCommand> createSubscriptModeSelection( boolean turnOff );
        
        void validateSubscriptModeSelection( boolean turnOff ) throws JposException;
        
        
        // ====================
        List<PrintJob.IPrintCommand> createSuperScriptModeSelection( boolean turnOff );
        
        void validateSuperScriptModeSelection( boolean turnOff ) throws JposException;

        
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
                boolean turnOff, int thickness );
        
        /**
         * The thickness goes along with the enable flag, as with the underline size above.
         */
        void validateStrikeThroughModeSelection(
                boolean turnOff, int thickness ) throws JposException;
        
        
        // ====================
        List<PrintJob.IPrintCommand> createNormalModeSelection();
        
        void validateNormalModeSelection() throws JposException;
        
        
        // ====================
        List<PrintJob.IPrintCommand> createPrintInlineBarcode(
                int symbology, int height, int width, int alignment,
                int textPosition, String code );
        
        /**
         * All barcode parameters are checked in one call because their valid ranges can depend on
         * each other.
         */
        void validatePrintInlineBarcode(
                int symbology,
                int height,
                int width,
                int alignment,
                int textPosition,
                String code
              ) throws JposException;

        
        // ====================
        List<PrintJob.IPrintCommand> createPrintInlineRuledLine(
                String positionList,
                int direction,
                int width, int style, int color );
        
        /**
         * Here the print position is a String, unlike the numeric parameters of the barcode call.
         */
        void validatePrintInlineRuledLine(
                String positionList,
                int direction,
                int width, int style, int color ) throws JposException;

        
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
