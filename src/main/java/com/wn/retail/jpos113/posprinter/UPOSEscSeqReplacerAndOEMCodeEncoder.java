package com.wn.retail.jpos113.posprinter;

import com.wn.log.WNLogger;
import com.wn.log.WNLoggerFactory;
import com.wn.retail.jpos113.posprinter.PrintJob.IPrintCommand;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;

/**
 * Analyzes and replaces UnifiedPOS escape sequences or validates them. In case
 * text shall be printed on the printer encoding will be applied if configured
 * <p>
 * Usage scenario: create an instance using the constructor:
 * {@link #UPOSEscSeqReplacerAndOEMCodeEncoder}, configure the instance and call
 * {@link #replace(String)} or {@link #validate(String)} afterwards
 */
public final class UPOSEscSeqReplacerAndOEMCodeEncoder implements IUPOSEscSeqReplacerAndOEMCodeEncoder{

	/**
	 * Just use one shared EMPTYPRINTCOMMANDLIST. As we don't change it, it is
	 * not necessary to construct a new list.
	 */
	public static final List<IPrintCommand> EMPTY_PRINT_COMMAND_LIST = new ArrayList<IPrintCommand>(0);

	/**
	 * REPLACE_MODE builds print commands and passes invalid sequences on. VALIDATE_MODE builds no
	 * commands for escape sequences and throws at the first problem.
	 */
	private enum E_ProcessMode {
		REPLACE_MODE, VALIDATE_MODE
	}


	/** object that converts to the device specific byte sequences */
	private final IPrinterSeqCreator printerSeqCreator;

	/** the converter used for all horizontal distances (width) */
	private final MapModeConverter horizontalMapModeConverter;
	/** the converter used for all vertical distances (height) */
	private final MapModeConverter verticalMapModeConverter;

	/** encoding is disabled initially */
	private boolean isEncodingEnabled = false;

	/**
	 * the character set to apply; 998 initially.
	 */
	private int characterSet = POSPrinterConst.PTR_CS_ASCII;


	private final WNLogger log;


	/**
	 * Creates the instance with a logger below the given base name.
	 * 
	 * @param printerSeqCreator
	 *            class to use to create the device specific byte sequences
	 * @param horizontalMapModeConverter
	 * @param verticalMapModeConverter
	 * @param baseName 
	 */
	public UPOSEscSeqReplacerAndOEMCodeEncoder(final IPrinterSeqCreator printerSeqCreator,
			final MapModeConverter horizontalMapModeConverter, final MapModeConverter verticalMapModeConverter, final String baseName) {
		super();
		this.printerSeqCreator = printerSeqCreator;
		// The horizontal converter applies to barcode width, barcode x-position and horizontal
		// ruled line positions. The vertical one applies to barcode height, feed units and
		// vertical ruled line positions.
		this.horizontalMapModeConverter = horizontalMapModeConverter;
		this.verticalMapModeConverter = verticalMapModeConverter;

		this.log = WNLoggerFactory.getLogger(baseName, UPOSEscSeqReplacerAndOEMCodeEncoder.class.getName());
	}


	/**
	 * Creates the instance with a logger named after this class.
	 * 
	 * @param printerSeqCreator
	 *            class to use to create the device specific byte sequences
	 * @param horizontalMapModeConverter
	 * @param verticalMapModeConverter
	 */
	UPOSEscSeqReplacerAndOEMCodeEncoder(final IPrinterSeqCreator printerSeqCreator,
			final MapModeConverter horizontalMapModeConverter, final MapModeConverter verticalMapModeConverter) {
		super();
		this.printerSeqCreator = printerSeqCreator;
		this.horizontalMapModeConverter = horizontalMapModeConverter;
		this.verticalMapModeConverter = verticalMapModeConverter;

		this.log = WNLoggerFactory.getLogger(UPOSEscSeqReplacerAndOEMCodeEncoder.class.getName());
	}


	/** lazily created reused matcher object for performance reason */
	private Matcher lazyCreatedSingleLineMultipleSeparatorMatcher = null;


	/**
	 * Lazily creates the matcher splitting text into a single line and its
	 * following line separators, or resets the existing one to the given text.
	 * 
	 * @param text
	 *            the text to analyze.
	 * @return the matcher.
	 */
	private Matcher initSingleLineMultipleSeparatorMatcherLazily(final String text) {

		// The pattern is compiled on first use and the matcher is reset for each later text; it
		// belongs to this instance.
		if (lazyCreatedSingleLineMultipleSeparatorMatcher == null) {
			lazyCreatedSingleLineMultipleSeparatorMatcher = Pattern.compile("([^\r\n]*)((\n|\r)*)").matcher(text);
		} else {
			lazyCreatedSingleLineMultipleSeparatorMatcher.reset(text);
		}
		return lazyCreatedSingleLineMultipleSeparatorMatcher;
	}


	/**
	 * Processes simple text (which contains no UnifiedPOS escape sequence).
	 * 
	 * @param text
	 *            the part of text to process.
	 * @param mode
	 *            Defines how the method operates. If
	 *            {@link E_ProcessMode#REPLACE_MODE}, the text will be encoded
	 *            (if encoding is enabled). Otherwise, it is only checked that
	 *            the text can be encoded.
	 * @return the created commands (may be a empty list if the text contains no
	 *         printable characters); never <code>null</code>
	 * @throws JposException
	 *             {@value JposConst#JPOS_E_ILLEGAL} if validation shall be
	 *             performed and the text cannot be encoded properly
	 */
	private List<IPrintCommand> processSimpleText(final String text, final E_ProcessMode mode)
			throws JposException {
		final List<IPrintCommand> cmdList;

		final Matcher singleLineMultipleSeparatorMatcher = initSingleLineMultipleSeparatorMatcherLazily(text);
		cmdList = new ArrayList<IPrintCommand>();
		// The pattern can match the empty string; find() then steps on by one, so the loop ends,
		// and the final empty match at the end of the text adds nothing. Example: "ab\r\n\ncd"
		// gives ("ab", "\r\n\n"), ("cd", "") and ("", "").
		while (singleLineMultipleSeparatorMatcher.find()) {

			final String matchedSingleLine = singleLineMultipleSeparatorMatcher.group(1);
			final String matchedMultipleLineSeparators = singleLineMultipleSeparatorMatcher.group(2);

			// A text that starts with separators has no text part in its first match, so only the
			// separators are processed.
			final boolean singleTextLineNotEmpty = matchedSingleLine.length() > 0;
			if (singleTextLineNotEmpty) {
				// In validate mode with encoding on, the text is only checked and nothing is
				// added. With encoding off, the text is passed on unencoded in both modes.
				if (isEncodingEnabled) {
					if (mode == E_ProcessMode.REPLACE_MODE) {
						cmdList.addAll(printerSeqCreator.encode(characterSet, matchedSingleLine));
					}else{
						if(printerSeqCreator.encodingFailed(characterSet, matchedSingleLine)){
							// The message shows at most the first 20 characters of the text.
							throw new JposException(JposConst.JPOS_E_ILLEGAL,"some of the characters at the given text cannot be encoded properly, '?' will be printed instead; text start with: " + ((matchedSingleLine.length() < 20) ? matchedSingleLine : matchedSingleLine.substring(0,20))); 
						}
					}

				} else {
					//just pass through unencoded
					cmdList.addAll(printerSeqCreator.createUnencodedAsIs(matchedSingleLine));
				}
			}

			// detect new line
			if (matchedMultipleLineSeparators.length() > 0) {
				// This tells the separator handling whether text precedes it in this same match. A
				// CR-only run after no text is dropped.
				cmdList.addAll(processMultipleLineSeparators(matchedMultipleLineSeparators,
						singleTextLineNotEmpty, mode));
			}
		}
		return cmdList;
	}


	/** lazily created reused matcher object for performance reason */
	private Matcher lazyCreatedMultipleSeparatorMatcher = null;


	/**
	 * Lazily creates the matcher for groups of line separators, or resets the
	 * existing one to the given text.
	 * 
	 * @param matchedMultipleLineSeparators
	 *            New lines detected by the matcher above.
	 * @return the matcher.
	 */
	private Matcher initMultipleSeparatorMatcherLazily(final String matchedMultipleLineSeparators) {

		if (lazyCreatedMultipleSeparatorMatcher == null) {
			lazyCreatedMultipleSeparatorMatcher = Pattern.compile("(\n+)|(\r+)|((\r+\n)+)")
					.matcher(matchedMultipleLineSeparators);
		} else{
			lazyCreatedMultipleSeparatorMatcher.reset(matchedMultipleLineSeparators);
		}
		return lazyCreatedMultipleSeparatorMatcher;
	}


	/** lazily created reused matcher object for performance reason */
	private Matcher lazyCreatedCrOnlyMatcher = null;


	/**
	 * Lazily creates the matcher detecting CR only separators, or resets the
	 * existing one to the given text.
	 * 
	 * @param matchedMultipleLineSeparators
	 *            New lines detected by the multipleSeparatorMatcher above.
	 * @return the matcher.
	 */
	private Matcher initCrOnlyMatcher(final String matchedMultipleLineSeparators) {
		if (lazyCreatedCrOnlyMatcher == null) {
			lazyCreatedCrOnlyMatcher = Pattern.compile("\r+").matcher(matchedMultipleLineSeparators);
		} else{
			lazyCreatedCrOnlyMatcher.reset(matchedMultipleLineSeparators);
		}
		return lazyCreatedCrOnlyMatcher;
	}


	/**
	 * Processes multiple line separators. If the printer does not support the
	 * Carriage Return feature, this behavior is achieved by a line feed
	 * followed by a reverse line feed.
	 * 
	 * @param multipleLineSeparators
	 *            The multiple line separators to process.
	 * @param userDataPrintedWithoutFollowingNl
	 *            <code>true</code> if there is user data printed before w/o a
	 *            following NL -- otherwise <code>false</code>. Note that
	 *            <code>false</code> does not imply that there was not yet some
	 *            (invisible) data printed and still pending in printer's buffer
	 *            which is later displayed when the next printable char comes
	 *            in.
	 * @param mode
	 *            Defines how the method operates. If
	 *            {@link E_ProcessMode#REPLACE_MODE}, the line separators will
	 *            be replaced by printer specific commands. Otherwise, they
	 *            will be validated w/o replacement.
	 * @return the created commands (may be a empty list if the text contains no
	 *         printable characters); never <code>null</code>
	 * @throws JposException
	 *             {@value JposConst#JPOS_E_ILLEGAL}: validation shall be
	 *             performed, CR is not supported but reverse feed is <br>
	 *             {@value JposConst#JPOS_E_FAILURE}: validation shall be
	 *             performed and neither CR nor reverse feed is supported by the
	 *             printer.
	 */
	private List<IPrintCommand> processMultipleLineSeparators(final String multipleLineSeparators,
			final boolean userDataPrintedWithoutFollowingNl, final E_ProcessMode mode)
					throws JposException {
		List<IPrintCommand> cmdList;

		// Precondition: the string is non-empty and holds only CR and NL, as cut out by
		// processSimpleText.
		final Matcher crOnlyMatcher = initCrOnlyMatcher(multipleLineSeparators);
		cmdList = new ArrayList<IPrintCommand>();
		// matches() requires the whole run to be CR; mixed runs go straight to the loop below.
		if (crOnlyMatcher.matches()) {

			if (!userDataPrintedWithoutFollowingNl) {
				// A CR with no text before it in this match has nothing to return over. The shared
				// empty list is returned; the caller only copies from it, and it must stay empty
				// because all instances share it.
				return EMPTY_PRINT_COMMAND_LIST;
			}

			// This is created up front so the catch below can tell it apart, by identity, from an
			// exception thrown by validateFeedReverse.
			final JposException jposExceptionCrNotSupportedButFeedReverseIs = 
					new JposException(JposConst.JPOS_E_ILLEGAL,"The POSPrinter does not support the Carriage Return, but this behavior can be achieved by using a reverse line feed");
			// A run of several CRs still yields a single carriage return.
			if (printerSeqCreator.isCRSupported()) {
				return printerSeqCreator.createCarriageReturn();
			} else {
				try {
					// This only probes whether a one-line reverse feed is possible; a failure goes
					// to the catch.
					printerSeqCreator.validateFeedReverse(1);
					if (mode != E_ProcessMode.REPLACE_MODE) {
						// Validation reports the emulation as ILLEGAL even though replace mode
						// handles it.
						throw jposExceptionCrNotSupportedButFeedReverseIs;
					} else {
						// emulate the CR by a NL followed by a feed reverse
						cmdList.addAll(printerSeqCreator.createFeedLines(1));
						cmdList.addAll(printerSeqCreator.createFeedReverse(1));
					}
				} catch (final JposException e) {
					if (e == jposExceptionCrNotSupportedButFeedReverseIs) {
						throw e;
					} else {
						if (mode == E_ProcessMode.REPLACE_MODE) {
							// With neither CR nor reverse feed, replace mode falls back to one
							// line feed, so the text after the CR starts on a new line.
							return printerSeqCreator.createFeedLines(1);
						} else {
							throw new JposException(JposConst.JPOS_E_FAILURE, "The POSPrinter does not support the Carriage Return and no valid alternative is possible as reverse line feed is not supported either");
						}
					}
				}
			}
		}


		// Once the CR-only branch has emitted the emulation, this loop finds only the CR group and
		// adds nothing more. For other runs, alternatives are tried left to right: any CR run is
		// taken by the second group and dropped, and each NL run becomes that many line feeds.
		// Example: "\r\n\n" gives 2 line feeds.
		final Matcher multipleSeparatorMatcher = initMultipleSeparatorMatcherLazily(multipleLineSeparators);
		while (multipleSeparatorMatcher.find()) {
			final String nlOnly = multipleSeparatorMatcher.group(1);
			final String multipleCrOneNl = multipleSeparatorMatcher.group(3);
			if (nlOnly != null && nlOnly.length() > 0) {// group(1): nlOnly was matched
				cmdList.addAll(printerSeqCreator.createFeedLines(nlOnly.length()));
			} else if (multipleCrOneNl != null && multipleCrOneNl.length() > 0) {// group(3): multipleCrOneNl was matched
				final int nlCount = countNL(multipleCrOneNl);

				cmdList.addAll(printerSeqCreator.createFeedLines(nlCount));

			} else {
				// CR are removed w/o processing them
			}
		}
		return cmdList;
	}


	/**
	 * count new line characters (\n) in string
	 * 
	 * @param multipleCrOneNl
	 *            String containing zero, one or more CR but at least one NL.
	 * @return int new line count.
	 */
	private int countNL(final String multipleCrOneNl) {
		// Only '\n' is counted and CR is ignored; for example "\r\r\n\r\n" gives 2.
		final char[] ca = multipleCrOneNl.toCharArray();
		int nlCount = 0;
		for (char c : ca) {
			if (c == '\n') {
				nlCount++;
			}
		}
		return nlCount;
	}


	/** lazily created reused matcher object for performance reason */
	private Matcher lazyCreatedBarcodeEscapeSeqMatcher = null;


	/**
	 * Lazily creates the matcher for the in-line barcode escape sequence text,
	 * or resets the existing one to the given text.
	 * 
	 * @param barcodeEscapeSequenceText
	 *            The barcode escape seq text to parse.
	 * @return the matcher.
	 */
	private Matcher initBarcodeEscapeSeqMatcherLazily(final String barcodeEscapeSequenceText) {

		if (lazyCreatedBarcodeEscapeSeqMatcher == null) {
			// (?s) lets '.' match CR and NL, so barcode data may contain line separators. Group 6
			// is greedy, so the data runs up to the last 'e' of the counted text. Groups 4 and 5
			// may be negative.
			lazyCreatedBarcodeEscapeSeqMatcher = Pattern.compile("(?s)s(\\d+)h(\\d+)w(\\d+)a(-?\\d+)t(-?\\d+)d(.+)e")
					.matcher(barcodeEscapeSequenceText);
		} else{
			lazyCreatedBarcodeEscapeSeqMatcher.reset(barcodeEscapeSequenceText);
		}
		return lazyCreatedBarcodeEscapeSeqMatcher;
	}


	/**
	 * Processes the text following an in-line barcode escape sequence
	 * (<code>ESC|#R</code>). Precondition is, that the given string count is
	 * matching with the number and the number is not zero or negative.
	 * 
	 * @param barcodeEscapeSequencePrefix
	 *            barcode escape sequence prefix.
	 * @param barcodeEscapeSequenceText
	 *            the barcode sequence to replace.
	 * @param operatingMode
	 *            Defines how the method operates in respect to the configured
	 *            escape seqs. If {@link E_ProcessMode#REPLACE_MODE}, the
	 *            configured upos escape sequences will be replaced by printer
	 *            (emulation specific escape sequences. Otherwise, the upos
	 *            escape sequences will be validated w/o replacement.
	 * @return the replacement commands in replacement mode;
	 *         <code>null</code> if the given escape seq has been validated.
	 * @throws JposException
	 *             (only thrown in validation mode) if the escape sequence is
	 *             invalid
	 */
	private List<IPrintCommand> analyzeInlineBarcode(final String barcodeEscapeSequencePrefix,
			final String barcodeEscapeSequenceText, final E_ProcessMode operatingMode)
					throws JposException {

		final Matcher barcodeEscapeSeqMatcher = initBarcodeEscapeSeqMatcherLazily(barcodeEscapeSequenceText);
		try {

			// matches() needs the whole counted text to fit the pattern, so a count that cuts off
			// the final 'e', or takes in text after it, is a syntax error. groupCount() is always
			// 6 for this pattern.
			if (barcodeEscapeSeqMatcher.matches() && barcodeEscapeSeqMatcher.groupCount() == 6) {

				// Height goes through the vertical converter and width through the horizontal one;
				// groups 1 and 5 are passed on as parsed.
				final int heightInDots = verticalMapModeConverter.toDots(Integer
						.parseInt(barcodeEscapeSeqMatcher.group(2)));
				final int widthInDots = horizontalMapModeConverter.toDots(Integer
						.parseInt(barcodeEscapeSeqMatcher.group(3)));
				final int xInputAlignment = Integer.parseInt(barcodeEscapeSeqMatcher.group(4));
				final int xPositionOrAlignmentInDots;
				// -1, -2 and -3 are alignment codes passed through unchanged. Every other value,
				// including other negatives, is an absolute position and is converted to dots.
				switch (xInputAlignment) {
				// alignment constants are passed through unchanged
				case POSPrinterConst.PTR_BC_RIGHT:
				case POSPrinterConst.PTR_BC_CENTER:
				case POSPrinterConst.PTR_BC_LEFT:
					xPositionOrAlignmentInDots = xInputAlignment;
					break;
				default:
					// we have an absolte position and must convert it into dots
					xPositionOrAlignmentInDots = horizontalMapModeConverter.toDots(xInputAlignment);
					break;

				}

				if(operatingMode == E_ProcessMode.REPLACE_MODE){
					return printerSeqCreator.createPrintInlineBarcode(Integer
							.parseInt(barcodeEscapeSeqMatcher.group(1)), heightInDots, widthInDots,
							xPositionOrAlignmentInDots, Integer.parseInt(barcodeEscapeSeqMatcher.group(5)),
							barcodeEscapeSeqMatcher.group(6));
				}else{
					printerSeqCreator.validatePrintInlineBarcode(Integer
							.parseInt(barcodeEscapeSeqMatcher.group(1)), heightInDots, widthInDots,
							xPositionOrAlignmentInDots, Integer.parseInt(barcodeEscapeSeqMatcher.group(5)),
							barcodeEscapeSeqMatcher.group(6));
					// Validation returns null, and callers in validate mode ignore the result.
					return null;
				}



			} else {
				// the escape seq has syntactical errors, therefore ignore it
				final String invalidEscapeSequence = barcodeEscapeSequencePrefix + barcodeEscapeSequenceText;
				// This is logged in both modes, before the mode decides between throwing and
				// passing the text on.
				log.warn(
						"the given print line '%s' contains invalid UnifiedPOS inline barcode escape sequence -- pass it through as is w/o encoding"
						, invalidEscapeSequence);
				if(operatingMode != E_ProcessMode.REPLACE_MODE){
					throw new JposException(JposConst.JPOS_E_FAILURE,
							"The given escape sequence for print in-line barcode '" + invalidEscapeSequence + "' is syntactically incorrect!");
				}else{
					// The text is passed on unencoded, unlike the unparsable-number case below,
					// which is sent out as embedded data.
					return printerSeqCreator.createUnencodedAsIs(invalidEscapeSequence);
				}

			}

		} catch (final NumberFormatException e) {
			// Digits that do not fit in an int end up here. Replace mode sends prefix and text as
			// embedded data; validate mode throws FAILURE.
			if(operatingMode == E_ProcessMode.REPLACE_MODE){
				// not parsable int has been given --> assume that they are within the text that should be printed 
				return printerSeqCreator.createEmbeddedData(barcodeEscapeSequencePrefix + barcodeEscapeSequenceText);
			}else{
				throw new JposException(JposConst.JPOS_E_FAILURE,
						"At least one of the arguments of print in-line barcode escape sequence is not a parsable int!");
			}
		}
	}


	/** lazily created reused matcher object for performance reason */
	private Matcher lazyCreatedRuledLineEscapeSeqMatcher = null;


	/**
	 * Lazily creates the matcher for the in-line ruled line escape sequence
	 * text, or resets the existing one to the given text.
	 * 
	 * @param ruledLineEscapeSequenceText
	 *            The ruled line escape seq text to parse.
	 * @return the matcher.
	 */
	private Matcher initRuledLineEscapeSeqMatcherLazily(final String ruledLineEscapeSequenceText) {

		if (lazyCreatedRuledLineEscapeSeqMatcher == null) {
			// The format is p<list>d<dir>w<width>s<style>c<color>, for example
			// "p10,200;300,400d1w2s1c1". Group 1 is the whole position list and is null when p is
			// directly followed by d. Group 2 is nested inside it. Groups 3 to 6 are direction,
			// width, style and color.
			lazyCreatedRuledLineEscapeSeqMatcher = Pattern.compile("p(\\d+([,;]{1}\\d+)*)*+d(\\d+)w(\\d+)s(\\d+)c(\\d+)")
					.matcher(ruledLineEscapeSequenceText);
		}else{
			lazyCreatedRuledLineEscapeSeqMatcher.reset(ruledLineEscapeSequenceText);
		}
		return lazyCreatedRuledLineEscapeSeqMatcher;
	}


	/**
	 * Processes the text following an in-line ruled line escape sequence
	 * (<code>ESC|*#dL</code>). Precondition is, that the given string count is
	 * matching with the number and the number is not zero or negative.
	 * <p>
	 * The input in-line ruled line escape sequence text must have the following
	 * format: "p#d#w#s#c#", whereby p represents the position list, d the line
	 * direction, w the line width, s the line style and c the line color of the
	 * ruled line respectively.
	 * 
	 * @param ruledLineEscapeSequencePrefix
	 *            in-line ruled line escape sequence prefix.
	 * @param ruledLineEscapeSequenceText
	 *            The ruled line text to replace.
	 * @param operatingMode
	 *            Defines how the method operates in respect to the configured
	 *            escape seqs. If {@link E_ProcessMode#REPLACE_MODE}, the
	 *            configured upos escape sequences will be replaced by printer
	 *            (emulation specific escape sequences. Otherwise, the upos
	 *            escape sequences will be validated w/o replacement.
	 * @return the replacement commands in replacement mode;
	 *         <code>null</code> if the given escape seq has been validated.
	 * @throws JposException
	 *             (only thrown in validation mode) if the escape sequence or
	 *             one of its arguments is invalid
	 */
	private List<IPrintCommand> analyzeInlineRuledLine(final String ruledLineEscapeSequencePrefix,
			final String ruledLineEscapeSequenceText, final E_ProcessMode operatingMode) throws JposException {

		final Matcher ruledLineEscapeSeqMatcher = initRuledLineEscapeSeqMatcherLazily(ruledLineEscapeSequenceText);
		try {

			// groupCount() is always 6 for this pattern; matches() requires the counted text to be
			// exactly one ruled line sequence.
			if (ruledLineEscapeSeqMatcher.matches() && ruledLineEscapeSeqMatcher.groupCount() == 6) {

				final int dir = Integer.parseInt(ruledLineEscapeSeqMatcher.group(3));

				final StringBuilder positionListInDots = new StringBuilder();

				// 1 is horizontal and 2 is vertical; any other direction is rejected.
				switch (dir) {
				case 1: // horizontal
					// A horizontal line needs start/end pairs; an absent list fails this check.
					if (isPositionListForHorizontalRuledLine(ruledLineEscapeSeqMatcher.group(1))) {
						final String[] positionList = ruledLineEscapeSeqMatcher.group(1).split("[,;]");
						for (int i = 0; i < positionList.length; i++) {
							final int position = Integer.parseInt(positionList[i]);
							positionListInDots.append(horizontalMapModeConverter.toDots(position));
							if (i % 2 == 0) {
								positionListInDots.append(",");
							} else {
								positionListInDots.append(";");
							}
						}
						// At least one pair exists here, so there is always a trailing separator
						// to delete.
						positionListInDots.deleteCharAt(positionListInDots.length() - 1);
					} else {
						final String invalidEscapeSequence = ruledLineEscapeSequencePrefix + ruledLineEscapeSequenceText;
						if(operatingMode == E_ProcessMode.REPLACE_MODE){
							log.warn(
									"the given escape sequence for drawing in-line ruled line '%s' has invalid position list -- pass it through as is w/o encoding"
									, invalidEscapeSequence);
							
							// pass invalid text to printer through as is
							return printerSeqCreator.createUnencodedAsIs(invalidEscapeSequence);
						}else{
							throw new JposException(JposConst.JPOS_E_FAILURE,
									"The given escape sequence for drawing in-line ruled line '" + invalidEscapeSequence + "' has an invalid position list!");
						}
					}
					break;
				case 2: // vertical
					// Without a position list, a vertical line gets an empty list.
					if (ruledLineEscapeSeqMatcher.group(1) != null) {
						if (isPositionListForVerticalRuledLine(ruledLineEscapeSeqMatcher.group(1))) {
							// Only ',' separates vertical positions; a ';' has already failed the
							// check above.
							final String[] positionList = ruledLineEscapeSeqMatcher.group(1).split("[,]");
							for (int i = 0; i < positionList.length; i++) {
								final int position = Integer.parseInt(positionList[i]);
								positionListInDots.append(verticalMapModeConverter.toDots(position)).append(",");
							}
							positionListInDots.deleteCharAt(positionListInDots.length() - 1);
						} else {
							final String invalidEscapeSequence = ruledLineEscapeSequencePrefix + ruledLineEscapeSequenceText;
							if(operatingMode == E_ProcessMode.REPLACE_MODE){
								log.warn(
										"the given escape sequence for drawing in-line ruled line '%s' has invalid position list -- pass it through as is w/o encoding"
										, invalidEscapeSequence);
								// pass invalid text to printer through as is
								return printerSeqCreator.createUnencodedAsIs(invalidEscapeSequence);
							}else{
								throw new JposException(JposConst.JPOS_E_FAILURE,
										"The given escape sequence for drawing in-line ruled line '" + invalidEscapeSequence + "' is has an invalid position list!");
							}

						}
					}
					break;
				default:
					// invalid direction has been given, ignore this escape seq and pass through as is
					final String invalidEscapeSequence = ruledLineEscapeSequencePrefix + ruledLineEscapeSequenceText;
					if(operatingMode == E_ProcessMode.REPLACE_MODE){
						log.warn(
								"the given escape sequence for drawing in-line ruled line '%s' has invalid line direction -- pass it through as is w/o encoding"
								, invalidEscapeSequence);
						return printerSeqCreator.createUnencodedAsIs(invalidEscapeSequence);
					}else{
						throw new JposException(JposConst.JPOS_E_FAILURE,
								"The given escape sequence for drawing in-line ruled line '" + invalidEscapeSequence + "' has an invalid line direction!");
					}
				}

				// Width, style and color are passed as parsed, without map mode conversion.
				if(operatingMode == E_ProcessMode.REPLACE_MODE){
					return printerSeqCreator.createPrintInlineRuledLine(positionListInDots.toString(), dir,
							Integer.parseInt(ruledLineEscapeSeqMatcher.group(4)), Integer
							.parseInt(ruledLineEscapeSeqMatcher.group(5)), Integer
							.parseInt(ruledLineEscapeSeqMatcher.group(6)));
				}else{
					printerSeqCreator.validatePrintInlineRuledLine(positionListInDots.toString(), dir,
							Integer.parseInt(ruledLineEscapeSeqMatcher.group(4)), Integer
							.parseInt(ruledLineEscapeSeqMatcher.group(5)), Integer
							.parseInt(ruledLineEscapeSeqMatcher.group(6)));
					return null;
				}
			} else {
				final String invalidEscapeSequence = ruledLineEscapeSequencePrefix + ruledLineEscapeSequenceText;
				if(operatingMode == E_ProcessMode.REPLACE_MODE){
					// the escape seq has syntactical errors, therefore ignore it
					log.warn(
							"the given escape sequence for drawing in-line ruled line '%s' is syntactically incorrect! -- pass it through as is w/o encoding"
							, invalidEscapeSequence);
					return printerSeqCreator.createUnencodedAsIs(invalidEscapeSequence);
				}else{
					throw new JposException(JposConst.JPOS_E_FAILURE,
							"The given escape sequence for drawing in-line ruled line '" + invalidEscapeSequence + "' is syntactically incorrect!");
				}

			}

		} catch (final NumberFormatException e) {
			// An unparsable number is passed on unencoded here, unlike the barcode case, which
			// uses embedded data.
			if(operatingMode == E_ProcessMode.REPLACE_MODE){
				return printerSeqCreator.createUnencodedAsIs(ruledLineEscapeSequencePrefix + ruledLineEscapeSequenceText);
			}else{
				throw new JposException(JposConst.JPOS_E_FAILURE, "At least one of the arguments of drawing in-line ruled line escape sequence is not a parsable int!");
			}
		}
	}


	/** lazily created reused matcher object for performance reason */
	private Matcher lazyCreatedRuledLineHorizontalMatcher = null;


	/**
	 * Checks whether the given position list is valid for a horizontal ruled
	 * line (pairs of start and end position, pairs separated by ';').
	 * 
	 * @param positionList
	 * @return boolean <code>true</code> if the position list is valid.
	 */
	private boolean isPositionListForHorizontalRuledLine(final String positionList) {
		// null means the escape sequence had no position list.
		if (positionList != null) {
			final Matcher ruledLineHorizontalMatcher = initRuledLineHorizontalMatcherLazily(positionList);
			return ruledLineHorizontalMatcher.matches();
		} else {
			return false;
		}
	}


	/**
	 * Lazily creates the matcher for horizontal ruled line position lists, or
	 * resets the existing one to the given text.
	 * 
	 * @param positionList
	 * @return the matcher.
	 */
	private Matcher initRuledLineHorizontalMatcherLazily(final String positionList) {
		if (lazyCreatedRuledLineHorizontalMatcher == null) {
			// Pairs "start,end" are separated by ';', for example "10,200;300,400". A single
			// position or a trailing separator fails.
			lazyCreatedRuledLineHorizontalMatcher = Pattern.compile("(\\d+),(\\d+)([;]{1}(\\d+),(\\d+))*")
					.matcher(positionList);
		} else{
			lazyCreatedRuledLineHorizontalMatcher.reset(positionList);
		}
		return lazyCreatedRuledLineHorizontalMatcher;
	}


	/** lazyly created reused matcher object for performance reason */
	private Matcher lazyCreatedRuledLineVerticalMatcher = null;


	/**
	 * Checks whether the given position list is valid for a vertical ruled
	 * line (positions separated by ','). An empty list is valid.
	 * 
	 * @param positionList
	 * @return boolean <code>true</code> if the position list is valid.
	 */
	private boolean isPositionListForVerticalRuledLine(final String positionList) {
		if (positionList != null) {
			// An empty string is accepted and null is rejected.
			if (positionList.length() == 0) {
				return true;
			}
			final Matcher ruledLineVerticalMatcher = initRuledLineVerticalMatcherLazily(positionList);
			return ruledLineVerticalMatcher.matches();
		} else {
			return false;
		}
	}


	/**
	 * Lazily creates the matcher for vertical ruled line position lists, or
	 * resets the existing one to the given text.
	 * 
	 * @param positionList
	 *            string contains the positions for the vertical ruled line.
	 * @return the matcher.
	 */
	private Matcher initRuledLineVerticalMatcherLazily(final String positionList) {
		if (lazyCreatedRuledLineVerticalMatcher == null) {
			// Single positions are separated by ',', for example "10,20,30".
			lazyCreatedRuledLineVerticalMatcher = Pattern.compile("(\\d+)(,(\\d+))*").matcher(positionList);
		}else{
			lazyCreatedRuledLineVerticalMatcher.reset(positionList);
		}
		return lazyCreatedRuledLineVerticalMatcher;
	}


	/** Matcher for esc seq detection */
	private Matcher lazyCreatedEscSeqMatcher = null;


	/**
	 * Lazily creates the matcher detecting UnifiedPOS escape sequences, or
	 * resets the existing one to the given line.
	 * 
	 * @param line
	 *            A line to analyze.
	 * @return the matcher.
	 */
	private Matcher initEscSeqMatcherLazily(final String line) {
		if (lazyCreatedEscSeqMatcher == null) {
			// Alternatives are tried left to right, and the greedy number group gives back digits
			// when needed. So "ESC|4C" is 4C with no number, while "ESC|34C" is 4C with number 3.
			// Group 1 holds at most one of '*', '|' or '!'. A command added to this list also
			// needs a branch in analyze, or its creator never sets createdSeq.
			lazyCreatedEscSeqMatcher = Pattern.compile("\\x1b\\|([*|!]?)(-?[0-9]*)(P|fP|sP|sL|B|tL|bL|lF|uF|rF|E|fT|R|dL|bC|uC|iC|rC|rvC|sC|1C|2C|3C|4C|hC|vC|fC|tbC|tpC|cA|rA|lA|stC|N)")
					.matcher(line);
		} else{
			lazyCreatedEscSeqMatcher.reset(line.subSequence(0, line.length()));
		}
		return lazyCreatedEscSeqMatcher;
	}


	/**
	 * Factor out the implementation of {@link #replace(String)} and
	 * {@link #validate(String)}.
	 * 
	 * @param line
	 *            the data to analyzing. May contain several UnifiedPOS
	 *            replacements.
	 * @param operatingMode
	 *            Defines how the method should operate. If
	 *            {@link E_ProcessMode#REPLACE_MODE}, the configured upos escape
	 *            sequences will be replaced by printer (emulation specific
	 *            escape sequences. Otherwise, the upos escape sequences will be
	 *            validated w/o replacement.
	 * @return the print job built from the replacement commands
	 * @throws JposException
	 *             (only thrown in validation mode) if the validation of at
	 *             least one escape sequence failed
	 */
	private PrintJob analyze(final String line, final E_ProcessMode operatingMode) throws JposException {
		PrintJobBuilder jobBuilder = new PrintJobBuilder();

		// Every matcher belongs to this instance and is reset on reuse, so two lines analyzed at
		// once on one instance would share matcher state. Each helper uses its own matcher, so
		// nested calls never reset the one iterated here.
		final Matcher escSeqMatcher = initEscSeqMatcherLazily(line);
		// This is called once per line, before any command for this line is created or validated.
		printerSeqCreator.reset();
		int indexLastCharacterMatched = 0;
		// find(int) resets the matcher and searches from the given index. Characters that E, R and
		// dL consume after their escape sequence are therefore skipped, and are never scanned
		// again as text or as further escape sequences.
		while (escSeqMatcher.find(indexLastCharacterMatched)) {

			// Plain text between the previous stop and this escape sequence is emitted first, so
			// commands keep the order of the input.
			jobBuilder.append(processSimpleText(line.substring(indexLastCharacterMatched, escSeqMatcher.start()), operatingMode));

			if (escSeqMatcher.groupCount() == 3) {
				// group(2) is never null in a match; an empty group means no number was given. A
				// lone "-" or a value beyond int range also counts as present, but it fails to
				// parse and leaves number at 0.
				final boolean numberPresent = escSeqMatcher.group(2).length() > 0;
				int number = 0;
				if (numberPresent) {
					try {
						number = Integer.parseInt(escSeqMatcher.group(2));
					} catch (final NumberFormatException e) {
						log.warn("number format exeption during UnifiedPOS escape sequence analyzing detected", e);
					}
				}
				final String modifier = escSeqMatcher.group(1);
				final boolean asteriskPresent;
				final boolean turnOff;
				// A '|' modifier sets neither flag.
				turnOff = modifier != null && modifier.length() == 1 && modifier.equals("!");
				asteriskPresent = modifier != null && modifier.length() == 1 && modifier.equals("*");

				// A new processor per escape sequence keeps the flags set by configure from
				// carrying over to the next sequence.
				final IEscapeSeqProcessor escapeProcessor;
				if(operatingMode == E_ProcessMode.REPLACE_MODE){
					final EscapeSeqCreator creator = new EscapeSeqCreator();
					creator.configure(numberPresent, asteriskPresent);
					escapeProcessor = creator;
				}else{
					final EscapeSeqValidator validator = new EscapeSeqValidator();
					validator.configure(asteriskPresent, turnOff, numberPresent);
					escapeProcessor = validator;
				}

				// This is set before the dispatch because E, R and dL read their data starting at
				// this index and then move it past what they consume.
				indexLastCharacterMatched = escSeqMatcher.end();
				final String cmd = escSeqMatcher.group(3);

				if (cmd.equals("P")) {// Initialize paper cut
					escapeProcessor.processPaperCut(number);
				} else if (cmd.equals("fP")) {// Feed and then paper cut
					escapeProcessor.processFeedAndPaperCut(number);
				} else if (cmd.equals("sP")) { // Feed paper, cut and stamp
					escapeProcessor.processFeedPaperCutAndStamp(number);
				} else if (cmd.equals("sL")) { // Print stamp
					escapeProcessor.processFireStamp();
				} else if (cmd.equals("B")) { // print bitmap
					escapeProcessor.processPrintBitmap(number);
				} else if (cmd.equals("tL")) { // print layout of top logo
					escapeProcessor.processPrintTopLogo();
				} else if (cmd.equals("bL")) { // print layout of bottom logo
					escapeProcessor.processPrintBottomLogo();
				} else if (cmd.equals("lF")) { // line feed
					escapeProcessor.processFeedLines(number);
				} else if (cmd.equals("uF")) { // feed unit
					escapeProcessor.processFeedUnits(number);
				} else if (cmd.equals("rF")) { // reverse feed
					escapeProcessor.processFeedReverse(number);
				} else if (cmd.equals("E")) { // embedded data
					// The number counts characters directly after the escape sequence. Example: in
					// "ESC|3Eabcxyz" the sequence ends at index 4, so "abc" (4..7) is passed on
					// and scanning resumes at 7 with "xyz".
					int indexLastCharacterEmbeddedData = indexLastCharacterMatched + number; // exclusive

					// Zero is accepted here and yields empty data. Only a missing number, a
					// negative one, or one running past the end of the line is invalid.
					if (!numberPresent || number < 0 || !(indexLastCharacterEmbeddedData <= line.length())) {
						final String invalidEscapeSequence;
						// If the count runs past the end, the rest of the line becomes part of the
						// invalid sequence and the scan ends. Otherwise only the escape sequence
						// itself is invalid, and the characters after it are scanned again as
						// text.
						if (indexLastCharacterEmbeddedData > line.length()) {
							/*
							 * sequence start at current position and ends at end
							 * of line
							 */
							invalidEscapeSequence = escSeqMatcher.group() + line.substring(indexLastCharacterMatched);
							// process all
							indexLastCharacterEmbeddedData = line.length();
						} else {
							// sequence consists of the escape sequence only
							invalidEscapeSequence = escSeqMatcher.group();
							/*
							 * continue right behind this escape sequence
							 */

							indexLastCharacterEmbeddedData = indexLastCharacterMatched;

						}
						escapeProcessor.processInvalidEmbeddedData(number, invalidEscapeSequence);
					} else {
						final String embeddedDataText = line.substring(indexLastCharacterMatched,
								indexLastCharacterEmbeddedData);
						escapeProcessor.processEmbeddedData(number, embeddedDataText);
					}

					indexLastCharacterMatched = indexLastCharacterEmbeddedData;

				} else if (cmd.equals("fT")) { // font typeface selection
					escapeProcessor.processFontTypeSelection(number);
				} else if (cmd.equals("bC")) { // bold mode
					escapeProcessor.processBoldModeSelection(turnOff);
				} else if (cmd.equals("uC")) { // underline mode
					escapeProcessor.processUnderlineModeSelection(turnOff, number);
				} else if (cmd.equals("iC")) { // italic mode
					escapeProcessor.processItalicModeSelection(turnOff);
				} else if (cmd.equals("rC")) { // alternate color mode
					escapeProcessor.processAlternateColorModeSelection(number);
				} else if (cmd.equals("rvC")) { // reverse video mode
					escapeProcessor.processReverseVideoModeSelection(turnOff);
				} else if (cmd.equals("sC")) { // shading mode
					escapeProcessor.processShadingModeSelection(number);
				} else if (cmd.equals("1C")) { // single high and wide mode
					escapeProcessor.processSingleHighAndWideModeSelection();
				} else if (cmd.equals("2C")) { // double wide mode
					escapeProcessor.processDoubleWideModeSelection();
				} else if (cmd.equals("3C")) { // double high mode
					escapeProcessor.processDoubleHighModeSelection();
				} else if (cmd.equals("4C")) { // double high and wide mode
					escapeProcessor.processDoubleHighAndWideModeSelection();
				} else if (cmd.equals("hC")) { // scale horizontally mode
					escapeProcessor.processScaleHorizontallyModeSelection(number);
				} else if (cmd.equals("vC")) { // scale vertically mode
					escapeProcessor.processScaleVerticallyModeSelection(number);
				} else if (cmd.equals("fC")) { // rgb color mode
					escapeProcessor.processColorModeSelection(number);
				} else if (cmd.equals("tbC")) { // subscript mode
					escapeProcessor.processSubscriptModeSelection(turnOff);
				} else if (cmd.equals("tpC")) { // superscript mode
					escapeProcessor.processSuperscriptModeSelection(turnOff);
				} else if (cmd.equals("cA")) { // center horizontal
					// alignment mode
					escapeProcessor.processCenterModeSelection();
				} else if (cmd.equals("rA")) { // right justified horizontal
					// alignment mode
					escapeProcessor.processRightJustifyModeSelection();
				} else if (cmd.equals("lA")) { // left justified horizontal
					// alignment mode
					escapeProcessor.processLeftJustifyModeSelection();
				} else if (cmd.equals("stC")) { // strike-through mode
					escapeProcessor.processStrikeThroughModeSelection(turnOff, number);
				} else if (cmd.equals("N")) { // normal print mode
					escapeProcessor.processNormalModeSelection();
				} else if (cmd.equals("R")) { // print barcode

					/*
					 * This is just handled very similar to the embdedded data case. Means that mismatching is tried
					 * to handle correctly.
					 */
					final int indexLastCharacterBarcode = indexLastCharacterMatched + number; // exclusive

					// Unlike E, a count of zero is invalid for a barcode.
					if (!numberPresent || (number <= 0) || !(indexLastCharacterBarcode <= line.length())) {
						final String invalidEscapeSequence;
						if (indexLastCharacterBarcode > line.length()) {
							/*
							 * sequence start at current position and ends at end
							 * of line
							 */
							invalidEscapeSequence = escSeqMatcher.group() + line.substring(indexLastCharacterMatched);
							// This consumes the rest of the line. In the other branch the index
							// stays right behind the escape sequence, so the following characters
							// are scanned as text.
							indexLastCharacterMatched = line.length();
						} else {
							// sequence consists of the escape sequence only; continue right behind it
							invalidEscapeSequence = escSeqMatcher.group();
						}

						escapeProcessor.processInvalidInlineBarcode(number, invalidEscapeSequence);
					} else {
						final String inlineBarcodeText = line.substring(indexLastCharacterMatched,
								indexLastCharacterBarcode);
						escapeProcessor.processInlineBarcode(escSeqMatcher.group(0), inlineBarcodeText);
						indexLastCharacterMatched = indexLastCharacterBarcode;
					}

				} else if (cmd.equals("dL")) { // print ruled line
					/*
					 * This is just handled very similar to the embedded data
					 * case. Means that mismatching is tried to handle
					 * correctly.
					 */
					final int indexLastCharacterRuledLine = indexLastCharacterMatched + number; // exclusive
					// Same rules as for R: the count must be positive and must fit in the
					// remaining line.
					if (!numberPresent || number <= 0
							|| !(indexLastCharacterRuledLine <= line.length())) {
						final String invalidEscapeSequence;
						if (indexLastCharacterRuledLine > line.length()) {
							/*
							 * sequence start at current position and ends at end
							 * of line
							 */
							invalidEscapeSequence = escSeqMatcher.group() + line.substring(indexLastCharacterMatched);
							indexLastCharacterMatched = line.length();
						} else {
							/*
							 * sequence consists of the escape sequence only;
							 * continue right behind it
							 */
							invalidEscapeSequence = escSeqMatcher.group();
						}
						escapeProcessor.processInvalidInlineRuledLine(number, invalidEscapeSequence);
					} else {
						final String inlineRuledLineText = line.substring(indexLastCharacterMatched,
								indexLastCharacterRuledLine);
						// Whether this is a ruled line at all depends on the '*' modifier, which
						// the processor checks.
						escapeProcessor.processInlineRuledLine(escSeqMatcher.group(0), inlineRuledLineText);
						indexLastCharacterMatched = indexLastCharacterRuledLine;
					}
				}

				// Every command in the escape pattern has a branch above, so createdSeq has been
				// set here. In validate mode nothing is appended for escape sequences.
				if(operatingMode == E_ProcessMode.REPLACE_MODE){
					jobBuilder.append(((EscapeSeqCreator) escapeProcessor).createdSequence());
				}
			} else {
				// groupCount() reports the groups of the pattern, not of the match, so with the
				// current pattern this branch is reached only if the pattern itself changes.
				if(operatingMode == E_ProcessMode.REPLACE_MODE){
					// Honestly at this level this shouldn't happen at any time.
					log.debug("Invalid escape sequence detected or implemented regular expression is wrong! GroupCount for escape sequence should be 3 but is %d", escSeqMatcher.groupCount());
					break;
				}else{
					throw new JposException(JposConst.JPOS_E_FAILURE, "Invalid escape sequence detected! GroupCount for escape sequence should be 4 but is " + escSeqMatcher.groupCount());
				}
			}
		}

		// process remaining simple text
		final String tail =  line.substring(indexLastCharacterMatched);
		// The tail is empty when the line ends with an escape sequence or with data that one
		// consumed.
		if(tail.length() > 0){
			jobBuilder.append(processSimpleText(tail, operatingMode));
		}

		return jobBuilder.toPrintJob();
	}

	/**
	 * A escape sequence processor. This class does not contain any UnifiedPOS
	 * validation code but just create the printer specific escape sequences to
	 * substitute the escape sequence.
	 * <p>
	 * {@link #createdSequence} returns the created print commands.
	 * 
	 */
	private class EscapeSeqCreator implements IEscapeSeqProcessor {

		private boolean numberPresent;
		private boolean asteriskPresent;

		/** the print commands created for the processed escape sequence. */
		private List<IPrintCommand> createdSeq;


		/**
		 * This is null if no process method has run on this instance.
		 */
		List<IPrintCommand> createdSequence() {
			return createdSeq;
		}


		/**
		 * Configure the processor so that it knows which arguments are given and
		 * which are not.
		 * 
		 * @param aNumberPresent
		 *            if a number is present.
		 * @param anAsteriskPresent
		 *            if <code>*</code> is present.
		 */
		void configure(final boolean aNumberPresent, final boolean anAsteriskPresent) {
			this.numberPresent = aNumberPresent;
			this.asteriskPresent = anAsteriskPresent;
		}


		/**
		 * Initialize paper cut
		 */
		public void processPaperCut(int number) {
			// A missing number means 100 percent, and values above 100 are capped at 100.
			if (!numberPresent) {
				number = 100;
			}
			if (number > 100) {
				number = 100;
			}
			createdSeq = printerSeqCreator.createPaperCut(number);

		}


		/**
		 * Feed and then paper cut.
		 */
		public void processFeedAndPaperCut(int number) {
			// Same defaults and cap as for paper cut.
			if (!numberPresent) {
				number = 100;
			}
			if (number > 100) {
				number = 100;
			}
			createdSeq = printerSeqCreator.createFeedAndPaperCut(number);

		}


		/**
		 * Line feed
		 */
		public void processFeedLines(int number) {
			// A missing or negative count becomes one line.
			if (!numberPresent || number < 0) {
				number = 1;
			}
			createdSeq = printerSeqCreator.createFeedLines(number);

		}


		/**
		 * Feed, paper cut and stamp.
		 */
		public void processFeedPaperCutAndStamp(int number) {
			// Same defaults and cap as for paper cut.
			if (!numberPresent) {
				number = 100;
			}
			if (number > 100) {
				number = 100;
			}
			createdSeq = printerSeqCreator.createFeedPaperCutAndStamp(number);

		}


		/**
		 * Print stamp
		 */
		public void processFireStamp() {
			createdSeq = printerSeqCreator.createFireStamp();

		}


		/**
		 * Print bitmap
		 */
		public void processPrintBitmap(final int number) {
			createdSeq = printerSeqCreator.createPrintBitmap(number);

		}


		/**
		 * Print layout of top logo
		 */
		public void processPrintTopLogo() {
			createdSeq = printerSeqCreator.createPrintTopLogo();

		}


		/**
		 * Print layout of bottom logo
		 */
		public void processPrintBottomLogo() {
			createdSeq = printerSeqCreator.createPrintBottomLogo();

		}


		/**
		 * Feed unit
		 */
		public void processFeedUnits(int number) {
			if (!numberPresent || number < 0) {
				number = 1;
			}
			// Feed units are converted to dots with the vertical converter, while reverse feed
			// stays in lines.
			createdSeq = printerSeqCreator.createFeedDots(verticalMapModeConverter.toDots(number));

		}


		/**
		 * Reverse feed
		 */
		public void processFeedReverse(int number) {
			// A missing or negative count becomes one line.
			if (!numberPresent || number < 0) {
				number = 1;
			}
			createdSeq = printerSeqCreator.createFeedReverse(number);

		}


		/**
		 * Font typeface selection
		 */
		public void processFontTypeSelection(final int number) {
			createdSeq = printerSeqCreator.createFontTypeSelection(number);

		}


		/**
		 * Bold mode
		 */
		public void processBoldModeSelection(final boolean turnOff) {
			createdSeq = printerSeqCreator.createBoldModeSelection(turnOff);

		}


		/**
		 * Underline mode
		 */
		public void processUnderlineModeSelection(final boolean turnOff, int number) {
			if (!numberPresent || number < 0) {
				// A missing or negative thickness takes the sequence creator's default.
				number = printerSeqCreator.defaultUnderlineThickness();
			}
			createdSeq = printerSeqCreator.createUnderlineModeSelection(turnOff, number);

		}


		/**
		 * Italic mode
		 */
		public void processItalicModeSelection(final boolean turnOff) {
			createdSeq = printerSeqCreator.createItalicModeSelection(turnOff);

		}


		/**
		 * Alternate color mode
		 */
		public void processAlternateColorModeSelection(int number) {
			// A missing number selects 2.
			if (!numberPresent) {
				number = 2;
			}
			createdSeq = printerSeqCreator.createAlternateColorModeSelection(number);

		}


		/**
		 * Reverse video mode
		 */
		public void processReverseVideoModeSelection(final boolean turnOff) {
			createdSeq = printerSeqCreator.createReverseVideoModeSelection(turnOff);

		}


		/**
		 * Shading mode
		 */
		public void processShadingModeSelection(int number) {
			// A missing or negative shading value takes the creator's default; values above 100
			// are capped.
			if (!numberPresent || number < 0) {
				number = printerSeqCreator.defaultShading();
			}
			if (number > 100) {
				number = 100;
			}
			createdSeq = printerSeqCreator.createShadingModeSelection(number);

		}


		/**
		 * Single high and wide mode
		 */
		public void processSingleHighAndWideModeSelection() {
			createdSeq = printerSeqCreator.createSingleHighAndWideModeSelection();

		}


		/**
		 * Double wide mode
		 */
		public void processDoubleWideModeSelection() {
			createdSeq = printerSeqCreator.createDoubleWideModeSelection();

		}


		/**
		 * Double high mode
		 */
		public void processDoubleHighModeSelection() {
			createdSeq = printerSeqCreator.createDoubleHighModeSelection();

		}


		/**
		 * Double high and wide mode
		 */
		public void processDoubleHighAndWideModeSelection() {
			createdSeq = printerSeqCreator.createDoubleHighAndWideModeSelection();

		}


		/**
		 * Scale horizontally mode
		 */
		public void processScaleHorizontallyModeSelection(final int number) {
			createdSeq = printerSeqCreator.createScaleHorizontallyModeSelection(number);

		}


		/**
		 * Scale vertically mode
		 */
		public void processScaleVerticallyModeSelection(final int number) {
			createdSeq = printerSeqCreator.createScaleVerticallyModeSelection(number);

		}


		/**
		 * RGB color mode
		 */
		public void processColorModeSelection(int number) {
			// The number is decimal RRRGGGBBB; for example 255128064 gives red 255, green 128 and
			// blue 64.
			if (!numberPresent) {
				number = printerSeqCreator.defaultColor();
			}
			final int colorB = getBlueFromRGB(number);
			final int colorG = getGreenFromRGB(number);
			final int colorR = getRedFromRGB(number);
			createdSeq = printerSeqCreator.createColorModeSelection(colorR, colorG, colorB);

		}


		/**
		 * Subscript mode
		 */
		public void processSubscriptModeSelection(final boolean turnOff) {
			createdSeq = printerSeqCreator.createSubscriptModeSelection(turnOff);

		}


		/**
		 * Superscript mode
		 */
		public void processSuperscriptModeSelection(final boolean turnOff) {
			createdSeq = printerSeqCreator.createSuperScriptModeSelection(turnOff);

		}


		/**
		 * center horizontal alignment mode
		 */
		public void processCenterModeSelection() {
			createdSeq = printerSeqCreator.createCenterModeSelection();

		}


		/**
		 * right justified horizontal alignment mode
		 */
		public void processRightJustifyModeSelection() {
			createdSeq = printerSeqCreator.createRightJustifyModeSelection();

		}


		/**
		 * left justified horizontal alignment mode
		 */
		public void processLeftJustifyModeSelection() {
			createdSeq = printerSeqCreator.createLeftJustifyModeSelection();

		}


		/**
		 * Strike-through mode
		 */
		public void processStrikeThroughModeSelection(final boolean turnOff, int number) {
			// A missing or negative thickness takes the creator's default.
			if (!numberPresent || number < 0) {
				number = printerSeqCreator.defaultStrikeThroughThickness();
			}
			createdSeq = printerSeqCreator.createStrikeThroughModeSelection(turnOff, number);

		}


		/**
		 * Normal print mode
		 */
		public void processNormalModeSelection() {
			createdSeq = printerSeqCreator.createNormalModeSelection();

		}


		/**
		 * print barcode
		 */
		public void processInlineBarcode(final String inlineBarcodePrefix,
				final String inlineBarcodeText)
						throws JposException {
			// When the counted text is malformed, this yields unencoded text or embedded data
			// instead of a barcode.
			createdSeq = analyzeInlineBarcode(inlineBarcodePrefix, inlineBarcodeText, E_ProcessMode.REPLACE_MODE);
		}


		/**
		 * Print ruled line
		 */
		public void processInlineRuledLine(final String inlineRuledlinePrefix,
				final String inlineRuledlineText)
						throws JposException {
			// Without '*' the prefix and text go out as embedded data.
			if (asteriskPresent) {
				createdSeq = analyzeInlineRuledLine(inlineRuledlinePrefix, inlineRuledlineText, E_ProcessMode.REPLACE_MODE);
			} else {
				/*
				 * w/o '*' this is no ruled line escape sequence: pass prefix
				 * and text through as embedded data.
				 */
				createdSeq = printerSeqCreator.createEmbeddedData(inlineRuledlinePrefix
						+ inlineRuledlineText);
			}
		}


		/**
		 * embedded data
		 */
		public void processEmbeddedData(final int number, final CharSequence embeddedCharsequence) {
			// number is not needed here because analyze has already cut the data to length.
			createdSeq = printerSeqCreator.createEmbeddedData(embeddedCharsequence);

		}


		/**
		 * wrong in-line barcode escape sequence has been detected.
		 */
		public void processInvalidInlineBarcode(final int number,
				final String invalidEscapeSequence) {
			log.warn("wrong in-line barcode escape sequence '%s' detected, but try to process it", invalidEscapeSequence);

			// The invalid text, which may include the rest of the line, is printed as is.
			createdSeq = printerSeqCreator.createUnencodedAsIs(invalidEscapeSequence);
		}


		/**
		 * wrong in-line ruled line escape sequence has been detected.
		 */
		public void processInvalidInlineRuledLine(final int number,
				final String invalidEscapeSequence) throws JposException {
			log.warn("wrong in-line ruled line escape sequence '%s' detected, but try to process it", invalidEscapeSequence);
			createdSeq = printerSeqCreator.createUnencodedAsIs(invalidEscapeSequence);
		}


		/**
		 * wrong embedded escape sequence has been detected.
		 */
		public void processInvalidEmbeddedData(final int number,
				final String invalidEscapeSequence) {
			log.warn("wrong embedded data escape sequence '%s' detected, but try to process it", invalidEscapeSequence);

			createdSeq = printerSeqCreator.createUnencodedAsIs(invalidEscapeSequence);
		}

	}



	/**
	 * An escape sequence processor. This class constitutes the UnifiedPOS
	 * escape sequence validation code.
	 * 
	 */
	private class EscapeSeqValidator implements IEscapeSeqProcessor {


		private boolean asteriskPresent;

		private boolean turnOff;

		private boolean numberPresent;

		/**
		 * Configure the processor so that it knows which arguments are given and
		 * which are not.
		 * 
		 * @param aAsteriskPresent
		 * @param aTurnOff
		 * @param aNumberPresent
		 */
		public void configure(final boolean aAsteriskPresent, final boolean aTurnOff,
				final boolean aNumberPresent) {
			this.asteriskPresent = aAsteriskPresent;
			this.turnOff = aTurnOff;
			this.numberPresent = aNumberPresent;
		}


		/**
		 * Initialize paper cut
		 */
		public void processPaperCut(final int number) throws JposException {
			// A negative number is FAILURE and is checked before the device. The device is then
			// checked with 100 when the number is missing or above 100.
			if (numberPresent && number < 0) {
				throw new JposException(JposConst.JPOS_E_FAILURE, "Invalid escape sequence for paper cut! Number argument must not be less than zero!");
			}

			int adaptedNumber = number;
			if (!numberPresent) {
				adaptedNumber = 100;
			}
			if (number > 100) {
				adaptedNumber = 100;
			}

			// Device validation comes before the modifier checks, so a device error is reported
			// ahead of any '!' or '*' misuse.
			printerSeqCreator.validatePaperCut(adaptedNumber);


			if (turnOff) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
						"Invalid escape sequence for paper cut! '!' should not be used!");
			}
			if (asteriskPresent) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
						"Invalid escape sequence for paper cut! '*' should not be used!");
			}

			// A value above 100 is ILLEGAL, reported after the device accepted the capped value.
			if (numberPresent && number > 100) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
						"Invalid escape sequence for paper cut! Given percentage '" + number + "' should not exceed 100!");
			}
		}


		/**
		 * Feed and then paper cut.
		 */
		public void processFeedAndPaperCut(final int number) throws JposException {
			// Same order and rules as for paper cut.
			if (numberPresent && number < 0) {
				throw new JposException(JposConst.JPOS_E_FAILURE, "Invalid escape sequence for feed and paper cut! Number argument must not be less than zero!");
			}

			int adaptedNumber = number;
			if (!numberPresent) {
				adaptedNumber = 100;
			}
			if (number > 100) {
				adaptedNumber = 100;
			}

			printerSeqCreator.validateFeedAndPaperCut(adaptedNumber);
			if (turnOff) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
						"Invalid escape sequence for feed and paper cut! '!' should not be used!");
			}
			if (asteriskPresent) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
						"Invalid escape sequence for feed and paper cut! '*' should not be used!");
			}

			if (numberPresent && number > 100) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
						"Invalid escape sequence for feed and paper cut! Given percentage '" + number + "' should not exceed 100!");
			}
		}


		/**
		 * Line feed
		 */
		public void processFeedLines(final int number) throws JposException {
			// The device is checked with the value replace mode would use; a negative count is
			// reported only afterwards, as ILLEGAL.
			int adaptedNumber = number;
			if (!numberPresent || number < 0) {
				adaptedNumber = 1;
			}

			printerSeqCreator.validateFeedLines(adaptedNumber);
			if (turnOff) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
						"Invalid escape sequence for feed lines! '!' should not be used!");
			}
			if (asteriskPresent) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
						"Invalid escape sequence for feed lines! '*' should not be used!");
			}

			if (numberPresent && number < 0) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
						"Invalid escape sequence for feed lines! Number argument should not be less than zero!");
			}
		}


		/**
		 * Feed, paper cut and stamp.
		 */
		public void processFeedPaperCutAndStamp(final int number) throws JposException {
			// Same order and rules as for paper cut.
			if (numberPresent && number < 0) {
				throw new JposException(JposConst.JPOS_E_FAILURE, "Invalid escape sequence for feed, paper cut and stamp! Number argument must not be less than zero!");
			}
			int adaptedNumber = number;
			if (!numberPresent) {
				adaptedNumber = 100;
			}
			if (number > 100) {
				adaptedNumber = 100;
			}

			printerSeqCreator.validateFeedPaperCutAndStamp(adaptedNumber);
			if (turnOff) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
						"Invalid escape sequence for feed, paper cut and stamp! '!' should not be used!");
			}
			if (asteriskPresent) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
						"Invalid escape sequence for feed, paper cut and stamp! '*' should not be used!");
			}

			if (numberPresent && number > 100) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
						"Invalid escape sequence for feed, paper cut and stamp! Given percentage '" + number + "' should not exceed 100!");
			}
		}


		/**
		 * Print stamp
		 */
		public void processFireStamp() throws JposException {

			printerSeqCreator.validateFireStamp();
			if (turnOff) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
						"Invalid escape sequence for fire stamp! '!' should not be used!");
			}
			if (asteriskPresent) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
						"Invalid escape sequence for fire stamp! '*' should not be used!");
			}
			if (numberPresent) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
						"Invalid escape sequence for fire stamp! A number has been specified but this should not be used!");
			}

		}


		/**
		 * Print bitmap
		 */
		public void processPrintBitmap(final int number) throws JposException {
			// Without a number there is no bitmap to check, so this is FAILURE.
			if (!numberPresent) {
				// the escape seq cannot be validated if no number is given! It is a mandatory value.
				throw new JposException(JposConst.JPOS_E_FAILURE, "Invalid escape sequence for print bitmap! No bitmap number has been given, but is a mandatory argument!");
			} else {
				printerSeqCreator.validatePrintBitmap(number);
				if (turnOff) {
					throw new JposException(JposConst.JPOS_E_ILLEGAL,
							"Invalid escape sequence for print bitmap! '!' should not be used!");
				}
				if (asteriskPresent) {
					throw new JposException(JposConst.JPOS_E_ILLEGAL,
							"Invalid escape sequence for print bitmap! '*' should not be used!");
				}
			}
		}


		/**
		 * Print layout of top logo
		 */
		public void processPrintTopLogo() throws JposException {

			printerSeqCreator.validatePrintTopLogo();
			if (turnOff) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
						"Invalid escape sequence for print top logo! '!' should not be used!");
			}
			if (asteriskPresent) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
						"Invalid escape sequence for print top logo! '*' should not be used!");
			}
			if (numberPresent) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
						"Invalid escape sequence for print top logo! A number has been specified but this should not be used!");
			}


		}


		/**
		 * Print layout of bottom logo
		 */
		public void processPrintBottomLogo() throws JposException {

			printerSeqCreator.validatePrintBottomLogo();
			if (turnOff) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
						"Invalid escape sequence for print bottom logo! '!' should not be used!");
			}
			if (asteriskPresent) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
						"Invalid escape sequence for print bottom logo! '*' should not be used!");
			}
			if (numberPresent) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
						"Invalid escape sequence for print bottom logo! A number has been specified but this should not be used!");
			}

		}


		/**
		 * Feed unit
		 */
		public void processFeedUnits(final int number) throws JposException {
			int adaptedNumber = number;
			if (!numberPresent || number < 0) {
				adaptedNumber = 1;
			}

			// This is validated in dots, as replace mode creates it.
			printerSeqCreator.validateFeedDots(verticalMapModeConverter.toDots(adaptedNumber));
			if (turnOff) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
						"Invalid escape sequence for feed units! '!' should not be used!");
			}
			if (asteriskPresent) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
						"Invalid escape sequence for feed units! '*' should not be used!");
			}

			if (numberPresent && number < 0) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
						"Invalid escape sequence for feed units! The number argument should not be less than zero!");
			}
		}


		/**
		 * Reverse feed
		 */
		public void processFeedReverse(final int number) throws JposException {
			int adaptedNumber = number;
			if (!numberPresent || number < 0) {
				adaptedNumber = 1;
			}

			printerSeqCreator.validateFeedReverse(adaptedNumber);
			if (turnOff) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
						"Invalid escape sequence for feed reverse! '!' should not be used!");
			}
			if (asteriskPresent) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
						"Invalid escape sequence for feed reverse! '*' should not be used!");
			}

			if (numberPresent && number < 0) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
						"Invalid escape sequence for feed reverse! The number argument should not be less than zero!");
			}
		}


		/**
		 * Font typeface selection
		 */
		public void processFontTypeSelection(final int number) throws JposException {

			// The typeface number is mandatory, and a negative one is FAILURE before the device is
			// asked.
			if (!numberPresent) {
				// the escape seq cannot be validated if no number is given! It is a mandatory value.
				throw new JposException(JposConst.JPOS_E_FAILURE, "Invalid escape sequence for font typeface selection! No font typeface number has been given, but is a mandatory argument!");
			} else if (number < 0) {
				throw new JposException(JposConst.JPOS_E_FAILURE, "Invalid escape sequence for font typeface selection! Font type number must not be less than zero!");
			} else {
				printerSeqCreator.validateFontTypeSelection(number);
				if (turnOff) {
					throw new JposException(JposConst.JPOS_E_ILLEGAL,
							"Invalid escape sequence for font typeface selection! '!' should not be used!");
				}

				if (asteriskPresent) {
					throw new JposException(JposConst.JPOS_E_ILLEGAL,
							"Invalid escape sequence for font typeface selection! '*' should not be used!");
				}
			}
		}


		/**
		 * Bold mode
		 */
		public void processBoldModeSelection(final boolean turnOff) throws JposException {
			// '!' is valid here and selects off; only '*' and a number are rejected.
			printerSeqCreator.validateBoldModeSelection(turnOff);
			if (asteriskPresent) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
						"Invalid escape sequence for bold mode selection! '*' should not be used!");
			}
			if (numberPresent) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
						"Invalid escape sequence for bold mode selection! A number has been specified but this should not be used!");
			}
		}


		/**
		 * Underline mode
		 */
		public void processUnderlineModeSelection(final boolean turnOff, final int number) throws JposException {

			int adaptedNumber = number;
			// A missing or negative thickness is checked with the default; '!' is allowed.
			if (!numberPresent || number < 0) {
				adaptedNumber = printerSeqCreator.defaultUnderlineThickness();
			}

			printerSeqCreator.validateUnderlineModeSelection(turnOff, adaptedNumber);
			if (asteriskPresent) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
						"Invalid escape sequence for underline mode selection! '*' should not be used!");
			}
			if (numberPresent && number < 0) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
						"Invalid escape sequence for underline mode selection! The number argument should not be less than zero!");
			}
		}


		/**
		 * Italic mode
		 */
		public void processItalicModeSelection(final boolean turnOff) throws JposException {
			printerSeqCreator.validateItalicModeSelection(turnOff);
			if (asteriskPresent) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
						"Invalid escape sequence for italic mode selection! '*' should not be used!");
			}
			if (numberPresent) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
						"Invalid escape sequence for italic mode selection! A number has been specified but this should not be used!");
			}
		}


		/**
		 * Alternate color mode
		 */
		public void processAlternateColorModeSelection(int number) throws JposException {

			// A missing number is checked as 2, as in replace mode.
			if (!numberPresent) {
				number = 2;
			}

			printerSeqCreator.validateAlternateColorModeSelection(number);
			if (turnOff) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
						"Invalid escape sequence for alternate color mode selection! '!' should not be used!");
			}
			if (asteriskPresent) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
						"Invalid escape sequence for alternate color mode selection! '*' should not be used!");
			}

		}


		/**
		 * Reverse video mode
		 */
		public void processReverseVideoModeSelection(final boolean turnOff) throws JposException {
			printerSeqCreator.validateReverseVideoModeSelection(turnOff);
			if (asteriskPresent) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
						"Invalid escape sequence for reverse video mode selection! '*' should not be used!");
			}
			if (numberPresent) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
						"Invalid escape sequence for reverse video mode selection! A number has been specified but this should not be used!");
			}
		}


		/**
		 * Shading mode
		 */
		public void processShadingModeSelection(final int number) throws JposException {
			// The device sees the default or capped value; afterwards both a value above 100 and a
			// negative one are ILLEGAL.
			int adaptedNumber = number;
			if (!numberPresent || number < 0) {
				adaptedNumber = printerSeqCreator.defaultShading();
			}
			if (number > 100) {
				adaptedNumber = 100;
			}

			printerSeqCreator.validateShadingModeSelection(adaptedNumber);
			if (turnOff) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
						"Invalid escape sequence for shading mode selection! '!' should not be used!");
			}
			if (asteriskPresent) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
						"Invalid escape sequence for shading mode selection! '*' should not be used!");
			}

			if (numberPresent && number > 100) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
						"Invalid escape sequence for shading mode selection! Given percentage should not exceed 100!");
			}

			if (numberPresent && number < 0) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
						"Invalid escape sequence for shading mode selection! Given percentage should not be less than zero!");
			}

		}


		/**
		 * Single high and wide mode
		 */
		public void processSingleHighAndWideModeSelection() throws JposException {
			printerSeqCreator.validateSingleHighAndWideModeSelection();
			if (turnOff) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
						"Invalid escape sequence for single high and wide mode selection! '!' should not be used!");
			}
			if (asteriskPresent) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
						"Invalid escape sequence for single high and wide mode selection! '*' should not be used!");
			}
			if (numberPresent) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
						"Invalid escape sequence for single high and wide mode selection! A number has been specified but this should not be used!");
			}
		}


		/**
		 * Double wide mode
		 */
		public void processDoubleWideModeSelection() throws JposException {
			printerSeqCreator.validateDoubleWideModeSelection();
			if (turnOff) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
						"Invalid escape sequence for double wide mode selection! '!' should not be used!");
			}
			if (asteriskPresent) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
						"Invalid escape sequence for double wide mode selection! '*' should not be used!");
			}
			if (numberPresent) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
						"Invalid escape sequence for double wide mode selection! A number has been specified but this should not be used!");
			}
		}


		/**
		 * Double high mode
		 */
		public void processDoubleHighModeSelection() throws JposException {
			printerSeqCreator.validateDoubleHighModeSelection();
			if (turnOff) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
						"Invalid escape sequence for double high mode selection! '!' should not be used!");
			}
			if (asteriskPresent) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
						"Invalid escape sequence for double high mode selection! '*' should not be used!");
			}
			if (numberPresent) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
						"Invalid escape sequence for double high mode selection! A number has been specified but this should not be used!");
			}
		}


		/**
		 * Double high and wide mode
		 */
		public void processDoubleHighAndWideModeSelection() throws JposException {
			printerSeqCreator.validateDoubleHighAndWideModeSelection();
			if (turnOff) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
						"Invalid escape sequence for double high and wide mode selection! '!' should not be used!");
			}
			if (asteriskPresent) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
						"Invalid escape sequence for double high and wide mode selection! '*' should not be used!");
			}
			if (numberPresent) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
						"Invalid escape sequence for double high and wide mode selection! A number has been specified but this should not be used!");
			}
		}


		/**
		 * Scale horizontally mode
		 */
		public void processScaleHorizontallyModeSelection(final int number) throws JposException {
			// The factor is mandatory, and a negative one is FAILURE before the device is asked.
			if (!numberPresent) {
				throw new JposException(JposConst.JPOS_E_FAILURE, "Invalid escape sequence for scale horizontally mode selection! No width scaled factor has been given, but is a mandatory argument!");
			} else if (number < 0) {
				throw new JposException(JposConst.JPOS_E_FAILURE, "Invalid escape sequence for scale horizontally mode selection! A scale factor less than zero is an invalid value for width scaled factor!");
			} else {

				printerSeqCreator.validateScaleHorizontallyModeSelection(number);
				if (turnOff) {
					throw new JposException(JposConst.JPOS_E_ILLEGAL,
							"Invalid escape sequence for scale horizontally mode selection! '!' should not be used!");
				}
				if (asteriskPresent) {
					throw new JposException(JposConst.JPOS_E_ILLEGAL,
							"Invalid escape sequence for scale horizontally mode selection! '*' should not be used!");
				}
			}
		}


		/**
		 * Scale vertically mode
		 */
		public void processScaleVerticallyModeSelection(final int number) throws JposException {
			// Same rules as for horizontal scaling.
			if (!numberPresent) {
				throw new JposException(JposConst.JPOS_E_FAILURE, "Invalid escape sequence for scale vertically mode selection! No height scaled factor has been given, but is a mandatory argument!");
			} else if (number < 0) {
				throw new JposException(JposConst.JPOS_E_FAILURE, "Invalid escape sequence for scale vertically mode selection! A scale factor less than zero is an invalid value for width scaled factor!");
			} else {

				printerSeqCreator.validateScaleVerticallyModeSelection(number);
				if (turnOff) {
					throw new JposException(JposConst.JPOS_E_ILLEGAL,
							"Invalid escape sequence for scale vertically mode selection! '!' should not be used!");
				}
				if (asteriskPresent) {
					throw new JposException(JposConst.JPOS_E_ILLEGAL,
							"Invalid escape sequence for scale vertically mode selection! '*' should not be used!");
				}
			}
		}


		/**
		 * RGB color mode
		 */
		public void processColorModeSelection(final int number) throws JposException {

			// Each component comes from three decimal digits and so lies in 0..999. Any component
			// above 255 is FAILURE; for example 300000000 gives red 300.
			if (number < 0) {
				throw new JposException(JposConst.JPOS_E_FAILURE, "Invalid escape sequence for RGB color mode selection! Given value color argument value must not be laess than zero!");
			}

			int adaptedNumber = number;
			if (!numberPresent) {
				adaptedNumber = printerSeqCreator.defaultColor();
			}

			final int colorB = getBlueFromRGB(adaptedNumber);
			final int colorG = getGreenFromRGB(adaptedNumber);
			final int colorR = getRedFromRGB(adaptedNumber);

			if (colorR > 255) {
				throw new JposException(JposConst.JPOS_E_FAILURE, "Invalid escape sequence for RGB color mode selection! Given value '" + colorR + "' for red cannot exceed 255!");
			}

			if (colorG > 255) {
				throw new JposException(JposConst.JPOS_E_FAILURE, "Invalid escape sequence for RGB color mode selection! Given value '" + colorG + "' for green cannot exceed 255!");
			}

			if (colorB > 255) {
				throw new JposException(JposConst.JPOS_E_FAILURE, "Invalid escape sequence for RGB color mode selection! Given value '" + colorB + "' for blue cannot exceed 255!");
			}


			printerSeqCreator.validateColorModeSelection(colorR, colorG, colorB);
			if (turnOff) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
						"Invalid escape sequence for RGB color mode selection! '!' should not be used!");
			}
			if (asteriskPresent) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
						"Invalid escape sequence for RGB color mode selection! '*' should not be used!");
			}
		}


		/**
		 * Subscript mode
		 */
		public void processSubscriptModeSelection(final boolean turnOff) throws JposException {
			printerSeqCreator.validateSubscriptModeSelection(turnOff);
			if (asteriskPresent) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
						"Invalid escape sequence for subscript mode selection! '*' should not be used!");
			}
			if (numberPresent) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
						"Invalid escape sequence for subscript mode selection! A number has been specified but this should not be used!");
			}
		}


		/**
		 * Superscript mode
		 */
		public void processSuperscriptModeSelection(final boolean turnOff) throws JposException {
			printerSeqCreator.validateSuperScriptModeSelection(turnOff);
			if (asteriskPresent) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
						"Invalid escape sequence for superscript mode selection! '*' should not be used!");
			}
			if (numberPresent) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
						"Invalid escape sequence for superscript mode selection! A number has been specified but this should not be used!");
			}
		}


		/**
		 * center horizontal alignment mode
		 */
		public void processCenterModeSelection() throws JposException {
			printerSeqCreator.validateCenterModeSelection();
			if (turnOff) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
						"Invalid escape sequence for center mode selection! '!' should not be used!");
			}
			if (asteriskPresent) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
						"Invalid escape sequence for center mode selection! '*' should not be used!");
			}
			if (numberPresent) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
						"Invalid escape sequence for center mode selection! A number has been specified but this should not be used!");
			}
		}


		/**
		 * right justified horizontal alignment mode
		 */
		public void processRightJustifyModeSelection() throws JposException {
			printerSeqCreator.validateRightJustifyModeSelection();
			if (turnOff) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
						"Invalid escape sequence for right justify mode selection! '!' should not be used!");
			}
			if (asteriskPresent) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
						"Invalid escape sequence for right justify mode selection! '*' should not be used!");
			}
			if (numberPresent) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
						"Invalid escape sequence for right justify mode selection! A number has been specified but this should not be used!");
			}
		}


		/**
		 * left justified horizontal alignment mode
		 */
		public void processLeftJustifyModeSelection() throws JposException {
			printerSeqCreator.validateLeftJustifyModeSelection();
			if (turnOff) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
						"Invalid escape sequence for left justify mode selection! '!' should not be used!");
			}
			if (asteriskPresent) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
						"Invalid escape sequence for left justify mode selection! '*' should not be used!");
			}
			if (numberPresent) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
						"Invalid escape sequence for left justify mode selection! A number has been specified but this should not be used!");
			}
		}


		/**
		 * Strike-through mode
		 */
		public void processStrikeThroughModeSelection(final boolean turnOff, final int number) throws JposException {

			int adaptedNumber = number;
			// A missing or negative thickness is checked with the default; '!' is allowed.
			if (!numberPresent || number < 0) {
				adaptedNumber = printerSeqCreator.defaultStrikeThroughThickness();
			}

			printerSeqCreator.validateStrikeThroughModeSelection(turnOff, adaptedNumber);
			if (asteriskPresent) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
						"Invalid escape sequence for strike through mode selection! '*' should not be used!");
			}

			if ((numberPresent && number < 0)) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
						"Invalid escape sequence for strike through mode selection! Number argument should not be less than zero!");
			}

		}


		/**
		 * Normal print mode
		 */
		public void processNormalModeSelection() throws JposException {
			printerSeqCreator.validateNormalModeSelection();
			if (turnOff) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
						"Invalid escape sequence for normal mode selection! '!' should not be used!");
			}
			if (asteriskPresent) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
						"Invalid escape sequence for normal mode selection! '*' should not be used!");
			}
			if (numberPresent) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
						"Invalid escape sequence for normal mode selection! A number has been specified but this should not be used!");
			}
		}


		/**
		 * print barcode
		 */
		public void processInlineBarcode(final String inlineBarcodePrefix,
				final String inlineBarcodeText)
						throws JposException {
			// The character count is mandatory; the counted text is then checked by
			// analyzeInlineBarcode.
			if (!numberPresent) {
				// a barcode escape seq w/o a number cannot be validated as a number of characters is a mandatory parameter
				throw new JposException(JposConst.JPOS_E_FAILURE, "Invalid escape sequence for print in-line barcode! No number of characters has been given, but is a mandatory argument!");
			} else {

				analyzeInlineBarcode(inlineBarcodePrefix, inlineBarcodeText, E_ProcessMode.VALIDATE_MODE);

				if (turnOff) {
					throw new JposException(JposConst.JPOS_E_ILLEGAL,
							"Invalid escape sequence for print in-line barcode! '!' should not be used!");
				}
			}
		}


		/**
		 * Print ruled line
		 */
		public void processInlineRuledLine(final String inlineRuledlinePrefix,
				final String inlineRuledlineText)
						throws JposException {

			// '*' and a number are both mandatory and are checked in that order.
			if (!asteriskPresent) {
				// a ruled line escape sequence must always have a asterisk here
				throw new JposException(JposConst.JPOS_E_FAILURE, "Invalid escape sequence for print in-line ruled line! '*' has not been given, but is a mandatory argument!");
			} else if (!numberPresent) {
				// a ruled line escape sequence must always have a number here
				throw new JposException(JposConst.JPOS_E_FAILURE, "Invalid escape sequence for print in-line ruled line! No number of characters has been given, but is a mandatory argument!");
			} else {
				analyzeInlineRuledLine(inlineRuledlinePrefix, inlineRuledlineText, E_ProcessMode.VALIDATE_MODE);

				if (turnOff) {
					throw new JposException(JposConst.JPOS_E_ILLEGAL,
							"Invalid escape sequence for print in-line ruled line! '!' should not be used!");
				}
			}
		}


		/**
		 * embedded data
		 */
		public void processEmbeddedData(final int number, final CharSequence embeddedCharsequence) throws JposException {
			// A missing or zero count is FAILURE and '!' is ILLEGAL. Negative counts never reach
			// here, because analyze routes them to processInvalidEmbeddedData.
			if (!numberPresent) {
				// an embedded escape sequence w/o number cannot be validated as we cannot identifiy the begin and end of the data
				throw new JposException(JposConst.JPOS_E_FAILURE, "Invalid escape sequence for pass through embedded data! No number of bytes has been given, but is a mandatory argument!");
			} else if (number == 0) {
				throw new JposException(JposConst.JPOS_E_FAILURE, "Invalid escape sequence for pass through embedded data! The given number of bytes cannot be 0!");
			} else if (turnOff) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
						"Invalid escape sequence for pass through embedded data! '!' should not be used!");
			} else {
				// the length of the data to pass through has already been checked by the calling method
			}
		}


		/**
		 * wrong in-line barcode escape sequence has been detected.
		 * 
		 * @throws JposException
		 *             {@value JposConst#JPOS_E_FAILURE}
		 */
		public void processInvalidInlineBarcode(final int number,
				final String invalidEscapeSequence)
						throws JposException {
			// A positive number here means the count ran past the end of the line. Zero, negative
			// or missing (0) gives the length message.
			if (number > 0) {
				throw new JposException(JposConst.JPOS_E_FAILURE, "Invalid in-line barcode escape sequence '" + invalidEscapeSequence
						+ "' detected; reached end of line!");
			} else {
				throw new JposException(JposConst.JPOS_E_FAILURE, "Invalid in-line barcode escape sequence '" + invalidEscapeSequence
						+ "' detected; length is wrong: " + number);
			}
		}


		/**
		 * wrong in-line ruled line escape sequence has been detected.
		 */
		public void processInvalidInlineRuledLine(final int number,
				final String invalidEscapeSequence)
						throws JposException {
			// Same distinction as for the barcode.
			if (number > 0) {
				throw new JposException(JposConst.JPOS_E_FAILURE, "Invalid in-line ruled line escape sequence '" + invalidEscapeSequence
						+ "' detected; reached end of line!");
			} else {
				throw new JposException(JposConst.JPOS_E_FAILURE, "Invalid in-line ruled line escape sequence '" + invalidEscapeSequence
						+ "' detected; length is wrong: " + number);
			}
		}


		/**
		 * wrong embedded escape sequence has been detected.
		 * 
		 * @throws JposException
		 *             {@value JposConst#JPOS_E_ILLEGAL}
		 */
		public void processInvalidEmbeddedData(final int number,
				final String invalidEscapeSequence)
						throws JposException {
			// These are reported as ILLEGAL, while the barcode and ruled line cases use FAILURE.
			if (number > 0) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL, "Invalid embedded escape sequence '" + invalidEscapeSequence
						+ "' detected; reached end of line!");
			} else {
				throw new JposException(JposConst.JPOS_E_ILLEGAL, "Invalid embedded escape sequence '" + invalidEscapeSequence
						+ "' detected; length is wrong: " + number);
			}
		}
	}



	/**
	 * Processes text that needs to be printed and replaces the contained
	 * UnifiedPOS escape sequences by device specific byte sequences. Invalid
	 * escape sequences are passed through as is w/o encoding. If processing
	 * fails unexpectedly, an empty print job is returned.
	 * 
	 * @param line
	 *            line to process.
	 * @return the replacement commands (never <code>null</code>).
	 */
	public PrintJob replace(final String line) {
		try {
			// Any JposException drops the whole line and returns the shared empty job; none of the
			// commands built so far are returned.
			return analyze(line, E_ProcessMode.REPLACE_MODE);
		} catch (JposException e) {
			log.warn("unexpected exception detected during UnifiedPOS escape sequence processing", e);
			log.warn("exception above is ignored and processing is continued returning an empty print job");
			return PrintJob.EMPTY_JOB;
		}
	}


	/**
	 * Takes a line to be printed and validates the contained escape sequences.
	 * 
	 * @param line
	 *            A line to analyze.
	 * @throws JposException
	 *             if a validation of escape sequence failed.
	 */
	public void validate(final String line) throws JposException {
		// The built job is discarded; only the exception matters.
		analyze(line, E_ProcessMode.VALIDATE_MODE);
	}


	/**
	 * Enables auto encoding. From now on encoding on simple text is applied.
	 */
	public void enableEncoding() {
		isEncodingEnabled = true;
	}


	/**
	 * Disables auto encoding. From now on encoding is not applied on simple
	 * text. Simple text is concatenated as is.
	 */
	public void disableEncoding() {
		isEncodingEnabled = false;
	}


	/**
	 * Sets the character set which will be applied to all following simple
	 * text.
	 * 
	 * @param newValue
	 *            the new code set ID, JavaPOS specific
	 */
	public void setEncoding(final int newValue) {
		// This affects only simple text processed afterwards; escape sequence output is not
		// encoded.
		characterSet = newValue;
	}


	/**
	 * Checks if the encoding for the given character set is supported at all.
	 * 
	 * @param characterSet
	 *            the character set to check
	 * @throws UnsupportedEncodingException
	 *             if the encoding is not supported
	 */
	public void checkEncodingSupport(final int characterSet) throws UnsupportedEncodingException {
		// This does not change the configured character set.
		printerSeqCreator.testEncoding(characterSet);
	}

	/**
	 * @param number
	 * @return the color value for b.
	 */
	private int getBlueFromRGB(final int number) {
		return number % 1000;
	}


	/**
	 * @param number
	 * @return the color value for g.
	 */
	private int getGreenFromRGB(final int number) {
		return (number % 1000000) / 1000;
	}


	/**
	 * @param number
	 * @return the color value for r.
	 */
	private int getRedFromRGB(final int number) {
		// Digits above the ninth are dropped, so 1255000000 still gives red 255.
		return (number % 1000000000) / 1000000;
	}

	/**
	 * Methods which perform the processing of a UnifiedPOS escape sequence. 
	 */
	private interface IEscapeSeqProcessor {

		/**
		 * number is 0 when none was given; implementations learn whether one was present from
		 * configure.
		 */
		public void processPaperCut(int number) throws JposException;
		public void processFeedAndPaperCut(int number) throws JposException;
		public void processFeedLines(int number) throws JposException;
		public void processFeedPaperCutAndStamp(int number) throws JposException;
		public void processFireStamp() throws JposException;
		public void processPrintBitmap(int number) throws JposException;
		public void processPrintTopLogo() throws JposException;
		public void processPrintBottomLogo() throws JposException;
		public void processFeedUnits(int number) throws JposException;
		public void processFeedReverse(int number) throws JposException;
		public void processFontTypeSelection(int number) throws JposException;
		public void processBoldModeSelection(boolean turnOff) throws JposException;
		public void processUnderlineModeSelection(boolean turnOff, int number) throws JposException;
		public void processItalicModeSelection(boolean turnOff) throws JposException;
		public void processAlternateColorModeSelection(int number) throws JposException;
		public void processReverseVideoModeSelection(boolean turnOff) throws JposException;
		public void processShadingModeSelection(int number) throws JposException;
		public void processSingleHighAndWideModeSelection() throws JposException;
		public void processDoubleWideModeSelection() throws JposException;
		public void processDoubleHighModeSelection() throws JposException;
		public void processDoubleHighAndWideModeSelection() throws JposException;
		public void processScaleHorizontallyModeSelection(int number) throws JposException;
		public void processScaleVerticallyModeSelection(int number) throws JposException;
		public void processColorModeSelection(int number) throws JposException;
		public void processSubscriptModeSelection(boolean turnOff) throws JposException;
		public void processSuperscriptModeSelection(boolean turnOff) throws JposException;
		public void processCenterModeSelection() throws JposException;
		public void processRightJustifyModeSelection() throws JposException;
		public void processLeftJustifyModeSelection() throws JposException;
		public void processStrikeThroughModeSelection(boolean turnOff, int number) throws JposException;
		public void processNormalModeSelection() throws JposException;
		public void processInlineBarcode(String inlineBarcodePrefix, String inlineBarcodeText) throws JposException;
		public void processInlineRuledLine(String inlineRuledlinePrefix, String inlineRuledlineText) throws JposException;
		public void processEmbeddedData(int number, CharSequence embeddedCharsequence) throws JposException;
		public void processInvalidInlineBarcode(int number, String invalidEscapeSequence) throws JposException;
		public void processInvalidInlineRuledLine(int number, String invalidEscapeSequence) throws JposException;
		public void processInvalidEmbeddedData(int number, String invalidEscapeSequence) throws JposException;

	}
}
