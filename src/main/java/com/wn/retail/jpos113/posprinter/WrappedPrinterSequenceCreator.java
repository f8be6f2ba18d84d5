/*
 * Decorates a printer sequence creator by passing each call, with its arguments untouched, to one
 * wrapped creator fixed at construction. It hands back that creator's result or lets its exception
 * rise. The class holds no state beyond that single reference. Any required order of calls and any
 * state to reset are therefore those of the wrapped creator. Since the class is not final and
 * every method is an override, a subclass can replace single operations and keep forwarding for
 * all the rest.
 */
package com.wn.retail.jpos113.posprinter;

import com.wn.retail.jpos113.OSServiceConfiguration;
import com.wn.retail.jpos113.images.RasterImage;
import com.wn.retail.jpos113.posprinter.IUPOSEscSeqReplacerAndOEMCodeEncoder.IPrinterSeqCreator;
import com.wn.retail.jpos113.posprinter.PrintJob.IPrintCommand;

import java.io.UnsupportedEncodingException;
import java.util.List;

import jpos.JposException;

/**
 * Wraps an IPrinterSeqCreator and forwards every call, including
 * {@link IPrinterSeqCreator#loadConfiguration(com.wn.retail.jpos113.OSServiceConfiguration)}, to the wrapped creator.
 */
public class WrappedPrinterSequenceCreator implements IPrinterSeqCreator {

    /**
     * This is the only field, and every method reads it. Nothing reassigns it after construction,
     * so all calls on one wrapper reach the same creator for its whole life.
     */
    private final IPrinterSeqCreator originalCreator;

    /**
     * No null check is made here, so a null argument surfaces only later, as a
     * NullPointerException from the first forwarded call rather than at construction.
     */
    public WrappedPrinterSequenceCreator(final IPrinterSeqCreator originalCreator) {
        this.originalCreator = originalCreator;
    }

    
    /**
     * Because the wrapper holds nothing besides the reference, resetting the wrapped creator
     * restores everything there is to reset.
     */
    @Override
    public void reset() {
        originalCreator.reset();
    }

    
    /**
     * Arguments and result pass through untouched: createPaperCut(50) returns exactly what
     * originalCreator.createPaperCut(50) returns, with no copying or filtering of the list here.
     */
    @Override
    public List<IPrintCommand> createPaperCut(final int percentage) {
        return originalCreator.createPaperCut(percentage);
    }

    
    /**
     * Validation methods return nothing and catch nothing, so a JposException from the wrapped
     * check reaches the caller unchanged. A normal return means the wrapped creator raised no
     * objection to the value.
     */
    @Override
    public void validatePaperCut(final int percentage) throws JposException {
        originalCreator.validatePaperCut(percentage);
    }

    
    @Override
    public List<IPrintCommand> createFeedAndPaperCut(final int percentage) {
        return originalCreator.createFeedAndPaperCut(percentage);
    }

    
    @Override
    public void validateFeedAndPaperCut(final int percentage) throws JposException {
        originalCreator.validateFeedAndPaperCut(percentage);
    }

    
    /**
     * The combined sequence is built entirely by the wrapped creator in one call; the wrapper does
     * not assemble it from createFeedAndPaperCut and createFireStamp.
     */
    @Override
    public List<IPrintCommand> createFeedPaperCutAndStamp(final int percentage) {
        return originalCreator.createFeedPaperCutAndStamp(percentage);
    }

    
    @Override
    public void validateFeedPaperCutAndStamp(final int percentage) throws JposException {
        originalCreator.validateFeedPaperCutAndStamp(percentage);
    }

    
    @Override
    public List<IPrintCommand> createFireStamp() {
        return originalCreator.createFireStamp();
    }

    
    @Override
    public void validateFireStamp() throws JposException {
        originalCreator.validateFireStamp();
    }

    
    /**
     * The wrapper applies no range check, so any bitmap number, including zero or a negative one,
     * reaches the wrapped creator as is.
     */
    @Override
    public List<IPrintCommand> createPrintBitmap(int bitmapNumber) {
        return originalCreator.createPrintBitmap(bitmapNumber);
    }

    
    @Override
    public void validatePrintBitmap(final int bitmapNumber) throws JposException {
        originalCreator.validatePrintBitmap(bitmapNumber);
    }

    
    @Override
    public List<IPrintCommand> createPrintTopLogo() {
        return originalCreator.createPrintTopLogo();
    }

    
    @Override
    public void validatePrintTopLogo() throws JposException {
        originalCreator.validatePrintTopLogo();
    }

    
    @Override
    public List<IPrintCommand> createPrintBottomLogo() {
        return originalCreator.createPrintBottomLogo();
    }

    
    @Override
    public void validatePrintBottomLogo() throws JposException {
        originalCreator.validatePrintBottomLogo();
    }

    
    /**
     * Counts are forwarded without clamping, so zero or negative numbers of lines reach the
     * wrapped creator, whose create and validate methods decide how they are handled.
     */
    @Override
    public List<IPrintCommand> createFeedLines(int numberOfLines) {
        return originalCreator.createFeedLines(numberOfLines);
    }

    
    @Override
    public void validateFeedLines(final int numberOfLines) throws JposException {
        originalCreator.validateFeedLines(numberOfLines);
    }

    
    /**
     * Dot feeds and line feeds stay separate calls on the wrapped creator; the wrapper does not
     * convert one into the other.
     */
    @Override
    public List<IPrintCommand> createFeedDots(int numberOfDots) {
        return originalCreator.createFeedDots(numberOfDots);
    }

    
    @Override
    public void validateFeedDots(int numberOfDots) throws JposException {
        originalCreator.validateFeedDots(numberOfDots);
    }

    
    @Override
    public List<IPrintCommand> createFeedReverse(int numberOfLines) {
        return originalCreator.createFeedReverse(numberOfLines);
    }

    
    @Override
    public void validateFeedReverse(int numberOfLines) throws JposException {
        originalCreator.validateFeedReverse(numberOfLines);
    }

    
    @Override
    public List<IPrintCommand> createFontTypeSelection(int type) {
        return originalCreator.createFontTypeSelection(type);
    }

    
    @Override
    public void validateFontTypeSelection(final int type) throws JposException {
        originalCreator.validateFontTypeSelection(type);
    }

    
    /**
     * Boolean flags such as turnOff are forwarded as given; the wrapper neither inverts them nor
     * tracks whether a mode is currently set.
     */
    @Override
    public List<IPrintCommand> createBoldModeSelection(boolean turnOff) {
        return originalCreator.createBoldModeSelection(turnOff);
    }

    
    @Override
    public void validateBoldModeSelection(boolean turnOff) throws JposException {
        originalCreator.validateBoldModeSelection(turnOff);
    }

    
    /**
     * Thickness passes through as given. defaultUnderlineThickness also forwards, so a default a
     * caller reads there and the value used here both come from the same creator.
     */
    @Override
    public List<IPrintCommand> createUnderlineModeSelection(boolean turnOff, int thickness) {
        return originalCreator.createUnderlineModeSelection(turnOff, thickness);
    }

    
    @Override
    public void validateUnderlineModeSelection(boolean turnOff, int thickness) throws JposException {
        originalCreator.validateUnderlineModeSelection(turnOff, thickness);
    }

    
    @Override
    public List<IPrintCommand> createItalicModeSelection(boolean turnOff) {
        return originalCreator.createItalicModeSelection(turnOff);
    }

    
    @Override
    public void validateItalicModeSelection(boolean turnOff) throws JposException {
        originalCreator.validateItalicModeSelection(turnOff);
    }

    
    @Override
    public List<IPrintCommand> createAlternateColorModeSelection(int color) {
        return originalCreator.createAlternateColorModeSelection(color);
    }

    
    @Override
    public void validateAlternateColorModeSelection(int color) throws JposException {
        originalCreator.validateAlternateColorModeSelection(color);
    }

    
    @Override
    public List<IPrintCommand> createReverseVideoModeSelection(boolean turnOff) {
        return originalCreator.createReverseVideoModeSelection(turnOff);
    }

    
    @Override
    public void validateReverseVideoModeSelection(boolean turnOff) throws JposException {
        originalCreator.validateReverseVideoModeSelection(turnOff);
    }

    
    @Override
    public List<IPrintCommand> createShadingModeSelection(int percentage) {
        return originalCreator.createShadingModeSelection(percentage);
    }

    
    @Override
    public void validateShadingModeSelection(int percentage) throws JposException {
        originalCreator.validateShadingModeSelection(percentage);
    }

    
    @Override
    public List<IPrintCommand> createSingleHighAndWideModeSelection() {
        return originalCreator.createSingleHighAndWideModeSelection();
    }

    
    @Override
    public void validateSingleHighAndWideModeSelection() throws JposException {
        originalCreator.validateSingleHighAndWideModeSelection();
    }

    
    @Override
    public List<IPrintCommand> createDoubleWideModeSelection() {
        return originalCreator.createDoubleWideModeSelection();
    }

    
    @Override
    public void validateDoubleWideModeSelection() throws JposException {
        originalCreator.validateDoubleWideModeSelection();
    }

    
    @Override
    public List<IPrintCommand> createDoubleHighModeSelection() {
        return originalCreator.createDoubleHighModeSelection();
    }

    
    @Override
    public void validateDoubleHighModeSelection() throws JposException {
        originalCreator.validateDoubleHighModeSelection();
    }

    
    @Override
    public List<IPrintCommand> createDoubleHighAndWideModeSelection() {
        return originalCreator.createDoubleHighAndWideModeSelection();
    }

    
    @Override
    public void validateDoubleHighAndWideModeSelection() throws JposException {
        originalCreator.validateDoubleHighAndWideModeSelection();
    }

    
    @Override
    public List<IPrintCommand> createScaleHorizontallyModeSelection(int scaleFactor) {
        return originalCreator.createScaleHorizontallyModeSelection(scaleFactor);
    }

    
    @Override
    public void validateScaleHorizontallyModeSelection(int scaleFactor) throws JposException {
        originalCreator.validateScaleHorizontallyModeSelection(scaleFactor);
    }

    
    @Override
    public List<IPrintCommand> createScaleVerticallyModeSelection(int scaleFactor) {
        return originalCreator.createScaleVerticallyModeSelection(scaleFactor);
    }

    
    @Override
    public void validateScaleVerticallyModeSelection(int scaleFactor) throws JposException {
        originalCreator.validateScaleVerticallyModeSelection(scaleFactor);
    }

    
    /**
     * Red, green and blue are forwarded in the same positional order; an override that reorders
     * them would hand the wrapped creator different components.
     */
    @Override
    public List<IPrintCommand> createColorModeSelection(int red, int green, int blue) {
        return originalCreator.createColorModeSelection(red, green, blue);
    }

    
    @Override
    public void validateColorModeSelection(int red, int green, int blue) throws JposException {
        originalCreator.validateColorModeSelection(red, green, blue);
    }

    
    @Override
    public List<IPrintCommand> createSubscriptModeSelection(boolean turnOff) {
        return originalCreator.createSubscriptModeSelection(turnOff);
    }

    
    @Override
    public void validateSubscriptModeSelection(boolean turnOff) throws JposException {
        originalCreator.validateSubscriptModeSelection(turnOff);
    }

    
    @Override
    public List<IPrintCommand> createSuperScriptModeSelection(boolean turnOff) {
        return originalCreator.createSuperScriptModeSelection(turnOff);
    }

    
    @Override
    public void validateSuperScriptModeSelection(boolean turnOff) throws JposException {
        originalCreator.validateSuperScriptModeSelection(turnOff);
    }

    
    @Override
    public List<IPrintCommand> createCenterModeSelection() {
        return originalCreator.createCenterModeSelection();
    }

    
    @Override
    public void validateCenterModeSelection() throws JposException {
        originalCreator.validateCenterModeSelection();
    }

    
    @Override
    public List<IPrintCommand> createRightJustifyModeSelection() {
        return originalCreator.createRightJustifyModeSelection();
    }

    
    @Override
    public void validateRightJustifyModeSelection() throws JposException {
        originalCreator.validateRightJustifyModeSelection();
    }

    
    @Override
    public List<IPrintCommand> createLeftJustifyModeSelection() {
        return originalCreator.createLeftJustifyModeSelection();
    }

    
    @Override
    public void validateLeftJustifyModeSelection() throws JposException {
        originalCreator.validateLeftJustifyModeSelection();
    }

    
    @Override
    public List<IPrintCommand> createStrikeThroughModeSelection(boolean turnOff, int thickness) {
        return originalCreator.createStrikeThroughModeSelection(turnOff, thickness);
    }

    
    @Override
    public void validateStrikeThroughModeSelection(boolean turnOff, int thickness) throws JposException {
        originalCreator.validateStrikeThroughModeSelection(turnOff, thickness);
    }
    
    
    /**
     * Whatever state this sequence affects is tracked by the wrapped creator alone, since the
     * wrapper records no mode flags of its own.
     */
    @Override
    public List<IPrintCommand> createNormalModeSelection() {
        return originalCreator.createNormalModeSelection();
    }

    
    @Override
    public void validateNormalModeSelection() throws JposException {
        originalCreator.validateNormalModeSelection();
    }

    
    /**
     * Logo data is handed over as the same String, and any stored definition lives in the wrapped
     * creator. A later createPrintTopLogo on this wrapper therefore reaches the same creator that
     * received the definition.
     */
    @Override
    public void defineTopLogo(String data) throws JposException {
        originalCreator.defineTopLogo(data);
    }

    
    @Override
    public void defineBottomLogo(String data) throws JposException {
        originalCreator.defineBottomLogo(data);
    }

    
    @Override
    public List<IPrintCommand> createMarkFeed(int position) {
        return originalCreator.createMarkFeed(position);
    }

    
    /**
     * Encoding relies on the wrapped creator's character set handling. No checked exception is
     * declared, so an unusable set can only show up in the returned list or as an unchecked
     * exception from that creator.
     */
    @Override
    public List<IPrintCommand> encode(int characterSet, String textToEncode) {
        return originalCreator.encode(characterSet, textToEncode);
    }

    
    /**
     * Only this method declares UnsupportedEncodingException, which propagates from the wrapped
     * creator untouched. Callers can use it to probe a character set before calling encode.
     */
    @Override
    public void testEncoding(int characterSet) throws UnsupportedEncodingException {
        originalCreator.testEncoding(characterSet);
    }

    
    @Override
    public List<IPrintCommand> createCarriageReturn() {
        return originalCreator.createCarriageReturn();
    }

    
    /**
     * Reports the wrapped creator's answer unchanged. The wrapper adds no fallback, so
     * createCarriageReturn yields whatever that creator builds regardless of this result.
     */
    @Override
    public boolean isCRSupported() {
        return originalCreator.isCRSupported();
    }

    
    @Override
    public List<IPrintCommand> createEmbeddedData(CharSequence embeddedSequence) {
        return originalCreator.createEmbeddedData(embeddedSequence);
    }

    
    @Override
    public List<IPrintCommand> createEmptySequence() {
        return originalCreator.createEmptySequence();
    }

    
    /**
     * Default values are read on every call rather than cached, so they follow any change in the
     * wrapped creator, for example after loadConfiguration.
     */
    @Override
    public int defaultUnderlineThickness() {
        return originalCreator.defaultUnderlineThickness();
    }

    
    @Override
    public int defaultShading() {
        return originalCreator.defaultShading();
    }

    
    @Override
    public int defaultStrikeThroughThickness() {
        return originalCreator.defaultStrikeThroughThickness();
    }

    
    @Override
    public int defaultColor() {
        return originalCreator.defaultColor();
    }

    
    /**
     * The check runs on the same creator that encode forwards to, so both see identical character
     * set and text arguments.
     */
    @Override
    public boolean encodingFailed(int characterSet, String text) {
        return originalCreator.encodingFailed(characterSet, text);
    }

    
    /**
     * Raw data goes through here without any conversion by the wrapper; what happens to it is
     * decided by the wrapped creator.
     */
    @Override
    public List<IPrintCommand> createUnencodedAsIs(CharSequence rawData) {
        return originalCreator.createUnencodedAsIs(rawData);
    }

    
    /**
     * The image and the alignment in dots are forwarded as given; the wrapper neither scales,
     * rotates nor copies the RasterImage.
     */
    @Override
    public List<IPrintCommand> createRasterImagePrint(final RasterImage rasterImage, final int alignmentInDots) {
        return originalCreator.createRasterImagePrint(rasterImage, alignmentInDots);
    }

    
    /**
     * Configuration lands in the wrapped creator only. Since the wrapper caches nothing, later
     * calls see the new settings at once, and a JposException from loading reaches the caller
     * unchanged.
     */
    @Override
    public void loadConfiguration(final OSServiceConfiguration deviceConfiguration) throws JposException {
        originalCreator.loadConfiguration(deviceConfiguration);        
    }

    /**
     * All six barcode parameters pass through in declaration order. validatePrintInlineBarcode
     * takes the same list, so a caller can check a barcode with identical arguments before
     * creating it.
     */
    @Override
    public List<IPrintCommand> createPrintInlineBarcode(int symbology, int height, int width, int alignment, int textPosition, String code) {
        return originalCreator.createPrintInlineBarcode(symbology, height, width, alignment, textPosition, code);
    }

    @Override
    public void validatePrintInlineBarcode(int symbology, int height, int width, int alignment, int textPosition, String code) throws JposException {
        originalCreator.validatePrintInlineBarcode(symbology, height, width, alignment, textPosition, code);
    }

    /**
     * The position list String is forwarded unparsed. Its format is interpreted solely by the
     * wrapped creator, as is the matching check in validatePrintInlineRuledLine.
     */
    @Override
    public List<IPrintCommand> createPrintInlineRuledLine(String positionList, int direction, int width, int style, int color) {
        return originalCreator.createPrintInlineRuledLine(positionList, direction, width, style, color);
    }

    @Override
    public void validatePrintInlineRuledLine(String positionList, int direction, int width, int style, int color) throws JposException {
        originalCreator.validatePrintInlineRuledLine(positionList, direction, width, style, color);
    }
    
}
