/*
 * Supplies a printer sequence creator that emits no printer control sequences. Plain text is the
 * one input that still reaches the output: encode turns it into bytes. Every create method returns
 * the shared empty command list, whatever its arguments. Every validate and logo-define method
 * throws a JposException with JPOS_E_FAILURE. A caller that checks a request with the validate
 * method before building it is therefore stopped before any sequence is built. The class keeps no
 * state, so one instance can be shared and calls can come in any order.
 */
package com.wn.retail.jpos113.posprinter;

import static jpos.JposConst.JPOS_E_FAILURE;

import com.wn.retail.jpos113.OSServiceConfiguration;
import com.wn.retail.jpos113.images.RasterImage;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import jpos.JposException;

/**
 * Base class for a non-functional PrinterSeqCreator: the create methods return empty sequences and the validate
 * methods reject every request.
 */
public abstract class PrinterSeqCreatorNonFunctional implements IUPOSEscSeqReplacerAndOEMCodeEncoder.IPrinterSeqCreator {

    /**
     * Shared ready-made instance. It is an empty anonymous subclass because the class is declared
     * abstract, even though it declares no abstract methods of its own. It holds no fields, so
     * handing the same object to several users cannot make their calls interfere.
     */
    public static final PrinterSeqCreatorNonFunctional NonFunctionalPrinterSeqCreator = new PrinterSeqCreatorNonFunctional() {
    };

    /**
     * Accepts any configuration, including null, and reads nothing from it, so loading can never
     * fail here. No later call depends on configuration having been loaded first.
     */
    @Override
    public void loadConfiguration(final OSServiceConfiguration deviceConfiguration) throws JposException {
        // no settings
    }

    /**
     * Builds a new single-element list on each call. The list holds a single ByteSequence with the
     * text's bytes and no surrounding control sequences. The characterSet argument is ignored.
     */
    @Override
    public List<PrintJob.IPrintCommand> encode(final int characterSet, final String textToEncode) {
        final List<PrintJob.IPrintCommand> nonFunctionalEncode = new ArrayList<>();
        // getBytes() with no argument uses the JVM's default charset, not the requested character
        // set. For example, "é" yields two bytes under a UTF-8 default and one under a Latin-1
        // default. A null textToEncode throws NullPointerException here. An empty string gives a
        // ByteSequence of zero bytes, not an empty list.
        nonFunctionalEncode.add(ByteSequence.createByteSequence(textToEncode.getBytes()));
        return nonFunctionalEncode;
    }

    @Override
    public List<PrintJob.IPrintCommand> createEmptySequence() {
        // Returns the shared static list rather than a new one. Every create method in this class
        // hands out the same object, so callers should not add to it.
        return UPOSEscSeqReplacerAndOEMCodeEncoder.EMPTY_PRINT_COMMAND_LIST;
    }

    /**
     * The embedded sequence is dropped entirely. Nothing of it reaches the printer, unlike the
     * text passed to encode.
     */
    @Override
    public List<PrintJob.IPrintCommand> createEmbeddedData(final CharSequence embeddedSequence) {
        return UPOSEscSeqReplacerAndOEMCodeEncoder.EMPTY_PRINT_COMMAND_LIST;
    }

    /**
     * Returns normally for every characterSet, so a caller probing encodings here sees each one as
     * usable. Encode then still produces default-charset bytes for all of them.
     */
    @Override
    public void testEncoding(final int characterSet) throws UnsupportedEncodingException {
        // nothing to do
    }

    /**
     * Nothing is held between calls, so resetting has no effect and may be called at any time.
     */
    @Override
    public void reset() {
        // nothing to do
    }

    /**
     * The percentage is not checked. Any value, including negative or above 100, yields the empty
     * list.
     */
    @Override
    public List<PrintJob.IPrintCommand> createPaperCut(final int percentage) {
        return UPOSEscSeqReplacerAndOEMCodeEncoder.EMPTY_PRINT_COMMAND_LIST;
    }

    /**
     * Always throws, whatever the percentage. Cut requests are refused at validation even though
     * createPaperCut would quietly return nothing.
     */
    @Override
    public void validatePaperCut(final int percentage) throws JposException {
        throw new JposException(JPOS_E_FAILURE, "Not implemented");
    }

    /**
     * Produces no feed and no cut, regardless of percentage.
     */
    @Override
    public List<PrintJob.IPrintCommand> createFeedAndPaperCut(final int percentage) {
        return UPOSEscSeqReplacerAndOEMCodeEncoder.EMPTY_PRINT_COMMAND_LIST;
    }

    @Override
    public void validateFeedAndPaperCut(final int percentage) throws JposException {
        throw new JposException(JPOS_E_FAILURE, "Not implemented");
    }

    /**
     * The stamp variant behaves like the other cut builders: no bytes for any argument.
     */
    @Override
    public List<PrintJob.IPrintCommand> createFeedPaperCutAndStamp(final int percentage) {
        return UPOSEscSeqReplacerAndOEMCodeEncoder.EMPTY_PRINT_COMMAND_LIST;
    }

    @Override
    public void validateFeedPaperCutAndStamp(final int percentage) throws JposException {
        throw new JposException(JPOS_E_FAILURE, "Not implemented");
    }

    @Override
    public List<PrintJob.IPrintCommand> createFireStamp() {
        return UPOSEscSeqReplacerAndOEMCodeEncoder.EMPTY_PRINT_COMMAND_LIST;
    }

    /**
     * Same refusal as the other validate methods. The error code is JPOS_E_FAILURE and the message
     * is the same for every operation, so the exception does not say which request was rejected.
     */
    @Override
    public void validateFireStamp() throws JposException {
        throw new JposException(JPOS_E_FAILURE, "Not implemented");
    }

    /**
     * The bitmap number is not looked up, so no stored bitmap is needed for this to succeed.
     */
    @Override
    public List<PrintJob.IPrintCommand> createPrintBitmap(final int bitmapNumber) {
        return UPOSEscSeqReplacerAndOEMCodeEncoder.EMPTY_PRINT_COMMAND_LIST;
    }

    @Override
    public void validatePrintBitmap(final int bitmapNumber) throws JposException {
        throw new JposException(JPOS_E_FAILURE, "Not implemented");
    }

    /**
     * Refuses to store logo data, so no top logo ever exists. createPrintTopLogo accordingly has
     * nothing to emit.
     */
    @Override
    public void defineTopLogo(final String data) throws JposException {
        throw new JposException(JPOS_E_FAILURE, "Not implemented");
    }

    @Override
    public List<PrintJob.IPrintCommand> createPrintTopLogo() {
        return UPOSEscSeqReplacerAndOEMCodeEncoder.EMPTY_PRINT_COMMAND_LIST;
    }

    @Override
    public void validatePrintTopLogo() throws JposException {
        throw new JposException(JPOS_E_FAILURE, "Not implemented");
    }

    /**
     * Same as defineTopLogo: bottom logo data is rejected and nothing is kept.
     */
    @Override
    public void defineBottomLogo(final String data) throws JposException {
        throw new JposException(JPOS_E_FAILURE, "Not implemented");
    }

    @Override
    public List<PrintJob.IPrintCommand> createPrintBottomLogo() {
        return UPOSEscSeqReplacerAndOEMCodeEncoder.EMPTY_PRINT_COMMAND_LIST;
    }

    @Override
    public void validatePrintBottomLogo() throws JposException {
        throw new JposException(JPOS_E_FAILURE, "Not implemented");
    }

    /**
     * Line, dot and reverse feeds all return the empty list, so a request to feed paper moves
     * nothing.
     */
    @Override
    public List<PrintJob.IPrintCommand> createFeedLines(final int numberOfLines) {
        return UPOSEscSeqReplacerAndOEMCodeEncoder.EMPTY_PRINT_COMMAND_LIST;
    }

    @Override
    public void validateFeedLines(final int numberOfLines) throws JposException {
        throw new JposException(JPOS_E_FAILURE, "Not implemented");
    }

    @Override
    public List<PrintJob.IPrintCommand> createFeedDots(final int numberOfDots) {
        return UPOSEscSeqReplacerAndOEMCodeEncoder.EMPTY_PRINT_COMMAND_LIST;
    }

    @Override
    public void validateFeedDots(final int numberOfDots) throws JposException {
        throw new JposException(JPOS_E_FAILURE, "Not implemented");
    }

    @Override
    public List<PrintJob.IPrintCommand> createFeedReverse(final int numberOfLines) {
        return UPOSEscSeqReplacerAndOEMCodeEncoder.EMPTY_PRINT_COMMAND_LIST;
    }

    @Override
    public void validateFeedReverse(final int numberOfLines) throws JposException {
        throw new JposException(JPOS_E_FAILURE, "Not implemented");
    }

    /**
     * The font type value is ignored. The matching validate method rejects every type.
     */
    @Override
    public List<PrintJob.IPrintCommand> createFontTypeSelection(final int type) {
        return UPOSEscSeqReplacerAndOEMCodeEncoder.EMPTY_PRINT_COMMAND_LIST;
    }

    @Override
    public void validateFontTypeSelection(final int type) throws JposException {
        throw new JposException(JPOS_E_FAILURE, "Not implemented");
    }

    /**
     * The turnOff flag makes no difference; both directions produce the same empty list.
     */
    @Override
    public List<PrintJob.IPrintCommand> createBoldModeSelection(final boolean turnOff) {
        return UPOSEscSeqReplacerAndOEMCodeEncoder.EMPTY_PRINT_COMMAND_LIST;
    }

    @Override
    public void validateBoldModeSelection(final boolean turnOff) throws JposException {
        throw new JposException(JPOS_E_FAILURE, "Not implemented");
    }

    /**
     * Thickness may be any int, including zero or negative. No default is applied here even though
     * defaultUnderlineThickness exists.
     */
    @Override
    public List<PrintJob.IPrintCommand> createUnderlineModeSelection(final boolean turnOff, final int thickness) {
        return UPOSEscSeqReplacerAndOEMCodeEncoder.EMPTY_PRINT_COMMAND_LIST;
    }

    @Override
    public void validateUnderlineModeSelection(final boolean turnOff, final int thickness) throws JposException {
        throw new JposException(JPOS_E_FAILURE, "Not implemented");
    }

    @Override
    public List<PrintJob.IPrintCommand> createItalicModeSelection(final boolean turnOff) {
        return UPOSEscSeqReplacerAndOEMCodeEncoder.EMPTY_PRINT_COMMAND_LIST;
    }

    @Override
    public void validateItalicModeSelection(final boolean turnOff) throws JposException {
        throw new JposException(JPOS_E_FAILURE, "Not implemented");
    }

    @Override
    public List<PrintJob.IPrintCommand> createAlternateColorModeSelection(final int color) {
        return UPOSEscSeqReplacerAndOEMCodeEncoder.EMPTY_PRINT_COMMAND_LIST;
    }

    @Override
    public void validateAlternateColorModeSelection(final int color) throws JposException {
        throw new JposException(JPOS_E_FAILURE, "Not implemented");
    }

    @Override
    public List<PrintJob.IPrintCommand> createReverseVideoModeSelection(final boolean turnOff) {
        return UPOSEscSeqReplacerAndOEMCodeEncoder.EMPTY_PRINT_COMMAND_LIST;
    }

    @Override
    public void validateReverseVideoModeSelection(final boolean turnOff) throws JposException {
        throw new JposException(JPOS_E_FAILURE, "Not implemented");
    }

    /**
     * The shading percentage is not range-checked before the empty list is returned.
     */
    @Override
    public List<PrintJob.IPrintCommand> createShadingModeSelection(final int percentage) {
        return UPOSEscSeqReplacerAndOEMCodeEncoder.EMPTY_PRINT_COMMAND_LIST;
    }

    @Override
    public void validateShadingModeSelection(final int percentage) throws JposException {
        throw new JposException(JPOS_E_FAILURE, "Not implemented");
    }

    /**
     * The size-mode builders take no arguments and each returns the empty list. Their validate
     * counterparts each throw.
     */
    @Override
    public List<PrintJob.IPrintCommand> createSingleHighAndWideModeSelection() {
        return UPOSEscSeqReplacerAndOEMCodeEncoder.EMPTY_PRINT_COMMAND_LIST;
    }

    @Override
    public void validateSingleHighAndWideModeSelection() throws JposException {
        throw new JposException(JPOS_E_FAILURE, "Not implemented");
    }

    @Override
    public List<PrintJob.IPrintCommand> createDoubleWideModeSelection() {
        return UPOSEscSeqReplacerAndOEMCodeEncoder.EMPTY_PRINT_COMMAND_LIST;
    }

    @Override
    public void validateDoubleWideModeSelection() throws JposException {
        throw new JposException(JPOS_E_FAILURE, "Not implemented");
    }

    @Override
    public List<PrintJob.IPrintCommand> createDoubleHighModeSelection() {
        return UPOSEscSeqReplacerAndOEMCodeEncoder.EMPTY_PRINT_COMMAND_LIST;
    }

    @Override
    public void validateDoubleHighModeSelection() throws JposException {
        throw new JposException(JPOS_E_FAILURE, "Not implemented");
    }

    @Override
    public List<PrintJob.IPrintCommand> createDoubleHighAndWideModeSelection() {
        return UPOSEscSeqReplacerAndOEMCodeEncoder.EMPTY_PRINT_COMMAND_LIST;
    }

    @Override
    public void validateDoubleHighAndWideModeSelection() throws JposException {
        throw new JposException(JPOS_E_FAILURE, "Not implemented");
    }

    /**
     * Scale factors of any size, including zero, give the empty list. No multiplication or limit
     * check happens.
     */
    @Override
    public List<PrintJob.IPrintCommand> createScaleHorizontallyModeSelection(final int scaleFactor) {
        return UPOSEscSeqReplacerAndOEMCodeEncoder.EMPTY_PRINT_COMMAND_LIST;
    }

    @Override
    public void validateScaleHorizontallyModeSelection(final int scaleFactor) throws JposException {
        throw new JposException(JPOS_E_FAILURE, "Not implemented");
    }

    @Override
    public List<PrintJob.IPrintCommand> createScaleVerticallyModeSelection(final int scaleFactor) {
        return UPOSEscSeqReplacerAndOEMCodeEncoder.EMPTY_PRINT_COMMAND_LIST;
    }

    @Override
    public void validateScaleVerticallyModeSelection(final int scaleFactor) throws JposException {
        throw new JposException(JPOS_E_FAILURE, "Not implemented");
    }

    /**
     * The colour components are not checked against any range.
     */
    @Override
    public List<PrintJob.IPrintCommand> createColorModeSelection(final int red, final int green, final int blue) {
        return UPOSEscSeqReplacerAndOEMCodeEncoder.EMPTY_PRINT_COMMAND_LIST;
    }

    @Override
    public void validateColorModeSelection(final int red, final int green, final int blue) throws JposException {
        throw new JposException(JPOS_E_FAILURE, "Not implemented");
    }

    @Override
    public List<PrintJob.IPrintCommand> createSubscriptModeSelection(final boolean turnOff) {
        return UPOSEscSeqReplacerAndOEMCodeEncoder.EMPTY_PRINT_COMMAND_LIST;
    }

    @Override
    public void validateSubscriptModeSelection(final boolean turnOff) throws JposException {
        throw new JposException(JPOS_E_FAILURE, "Not implemented");
    }

    @Override
    public List<PrintJob.IPrintCommand> createSuperScriptModeSelection(final boolean turnOff) {
        return UPOSEscSeqReplacerAndOEMCodeEncoder.EMPTY_PRINT_COMMAND_LIST;
    }

    @Override
    public void validateSuperScriptModeSelection(final boolean turnOff) throws JposException {
        throw new JposException(JPOS_E_FAILURE, "Not implemented");
    }

    /**
     * The alignment builders do not change any alignment state; the class keeps none.
     */
    @Override
    public List<PrintJob.IPrintCommand> createCenterModeSelection() {
        return UPOSEscSeqReplacerAndOEMCodeEncoder.EMPTY_PRINT_COMMAND_LIST;
    }

    @Override
    public void validateCenterModeSelection() throws JposException {
        throw new JposException(JPOS_E_FAILURE, "Not implemented");
    }

    @Override
    public List<PrintJob.IPrintCommand> createRightJustifyModeSelection() {
        return UPOSEscSeqReplacerAndOEMCodeEncoder.EMPTY_PRINT_COMMAND_LIST;
    }

    @Override
    public void validateRightJustifyModeSelection() throws JposException {
        throw new JposException(JPOS_E_FAILURE, "Not implemented");
    }

    @Override
    public List<PrintJob.IPrintCommand> createLeftJustifyModeSelection() {
        return UPOSEscSeqReplacerAndOEMCodeEncoder.EMPTY_PRINT_COMMAND_LIST;
    }

    @Override
    public void validateLeftJustifyModeSelection() throws JposException {
        throw new JposException(JPOS_E_FAILURE, "Not implemented");
    }

    /**
     * Mirrors the underline builder: both turnOff and thickness are ignored.
     */
    @Override
    public List<PrintJob.IPrintCommand> createStrikeThroughModeSelection(final boolean turnOff, final int thickness) {
        return UPOSEscSeqReplacerAndOEMCodeEncoder.EMPTY_PRINT_COMMAND_LIST;
    }

    @Override
    public void validateStrikeThroughModeSelection(final boolean turnOff, final int thickness) throws JposException {
        throw new JposException(JPOS_E_FAILURE, "Not implemented");
    }

    /**
     * Returning to normal mode emits nothing, since no mode was ever switched on by this class.
     */
    @Override
    public List<PrintJob.IPrintCommand> createNormalModeSelection() {
        return UPOSEscSeqReplacerAndOEMCodeEncoder.EMPTY_PRINT_COMMAND_LIST;
    }

    @Override
    public void validateNormalModeSelection() throws JposException {
        throw new JposException(JPOS_E_FAILURE, "Not implemented");
    }

    /**
     * None of the barcode arguments, including a null or empty code, are examined before the empty
     * list is returned.
     */
    @Override
    public List<PrintJob.IPrintCommand> createPrintInlineBarcode(final int symbology, final int height, final int width, final int alignment, final int textPosition, final String code) {
        return UPOSEscSeqReplacerAndOEMCodeEncoder.EMPTY_PRINT_COMMAND_LIST;
    }

    @Override
    public void validatePrintInlineBarcode(final int symbology, final int height, final int width, final int alignment, final int textPosition, final String code) throws JposException {
        throw new JposException(JPOS_E_FAILURE, "Not implemented");
    }

    /**
     * The position list string is not parsed, so malformed or null values cannot cause an error
     * here.
     */
    @Override
    public List<PrintJob.IPrintCommand> createPrintInlineRuledLine(final String positionList, final int direction, final int width, final int style, final int color) {
        return UPOSEscSeqReplacerAndOEMCodeEncoder.EMPTY_PRINT_COMMAND_LIST;
    }

    @Override
    public void validatePrintInlineRuledLine(final String positionList, final int direction, final int width, final int style, final int color) throws JposException {
        throw new JposException(JPOS_E_FAILURE, "Not implemented");
    }

    /**
     * Unlike most builders, mark feed has no validate counterpart in this class, so nothing here
     * refuses it. It still yields no bytes.
     */
    @Override
    public List<PrintJob.IPrintCommand> createMarkFeed(final int position) {
        return UPOSEscSeqReplacerAndOEMCodeEncoder.EMPTY_PRINT_COMMAND_LIST;
    }

    /**
     * Returns the empty list, consistent with isCRSupported reporting false.
     */
    @Override
    public List<PrintJob.IPrintCommand> createCarriageReturn() {
        return UPOSEscSeqReplacerAndOEMCodeEncoder.EMPTY_PRINT_COMMAND_LIST;
    }

    /**
     * Reports no carriage-return support, matching the empty result of createCarriageReturn.
     */
    @Override
    public boolean isCRSupported() {
        return false;
    }

    /**
     * A fixed thickness of 1, the same value defaultStrikeThroughThickness returns.
     */
    @Override
    public int defaultUnderlineThickness() {
        return 1;
    }

    /**
     * A fixed shading value of 100. It is returned even though shading requests are all rejected
     * at validation.
     */
    @Override
    public int defaultShading() {
        return 100;
    }

    @Override
    public int defaultStrikeThroughThickness() {
        return 1;
    }

    /**
     * A fixed colour value of 0. No colour selection is ever emitted.
     */
    @Override
    public int defaultColor() {
        return 0;
    }

    /**
     * Always reports success for every characterSet and text, null included. This matches encode,
     * which never signals a failure itself.
     */
    @Override
    public boolean encodingFailed(final int characterSet, final String text) {
        return false;
    }

    /**
     * The raw data is discarded rather than passed through. Only encode turns caller text into
     * output bytes.
     */
    @Override
    public List<PrintJob.IPrintCommand> createUnencodedAsIs(final CharSequence rawData) {
        return UPOSEscSeqReplacerAndOEMCodeEncoder.EMPTY_PRINT_COMMAND_LIST;
    }

    /**
     * Neither the image nor the alignment is read, so a null image also yields the empty list.
     */
    @Override
    public List<PrintJob.IPrintCommand> createRasterImagePrint(final RasterImage rasterImage, final int alignmentInDots) {
        return UPOSEscSeqReplacerAndOEMCodeEncoder.EMPTY_PRINT_COMMAND_LIST;
    }

}
