package com.wn.retail.jpos113.posprinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinter;
import jpos.POSPrinterConst;

/** Text jobs through jpos.POSPrinter on the printer stand-in: immediate and transaction printing, cuts, validation, line layout. */
public class TextJobsTest {

	private static final int REC = POSPrinterConst.PTR_S_RECEIPT;
	private static final String FULL_CUT = "\u001dV\u0000";
	private static final String PARTIAL_CUT = "\u001dV\u0001";

	/** Fails unless the paper holds the parts in this order. */
	private static void assertInOrder(final String paper, final String... parts) {
		int at = 0;
		for (final String part : parts) {
			at = paper.indexOf(part, at);
			assertTrue(part.replaceAll("\\p{Cntrl}", "~") + " in order on " + paper.replaceAll("\\p{Cntrl}", "~"), at >= 0);
			at += part.length();
		}
	}

	@Test
	public void printImmediateBypassesATransaction() throws Exception {
		try (StandIn standIn = StandIn.start("TH180")) {
			final POSPrinter printer = standIn.open();
			printer.transactionPrint(REC, POSPrinterConst.PTR_TP_TRANSACTION);
			printer.printImmediate(REC, "Now\n");
			assertTrue(standIn.paperText().contains("Now\n"));
		}
	}

	@Test
	public void transactionPrintSendsTheBufferAtTheEnd() throws Exception {
		try (StandIn standIn = StandIn.start("TH180")) {
			final POSPrinter printer = standIn.open();
			printer.transactionPrint(REC, POSPrinterConst.PTR_TP_TRANSACTION);
			printer.printNormal(REC, "First\n");
			printer.printNormal(REC, "Second\n");
			final String before = standIn.paperText();
			assertFalse(before, before.contains("First") || before.contains("Second"));
			printer.transactionPrint(REC, POSPrinterConst.PTR_TP_NORMAL);
			assertInOrder(standIn.paperText().substring(before.length()), "First\n", "Second\n");
		}
	}

	/** TH180 (TH250 and WNPP0x share its cut code): 1-99 is a partial cut, 100 and the plain ESC|P a full one; ESC|fP feeds to the cutter first. */
	@Test
	public void cutPaperTh180() throws Exception {
		try (StandIn standIn = StandIn.start("TH180")) {
			final POSPrinter printer = standIn.open();
			final int start = standIn.paperText().length();
			printer.cutPaper(50);
			printer.cutPaper(100);
			printer.printNormal(REC, "A\u001b|75PB\u001b|PC\u001b|fP");
			final String paper = standIn.paperText().substring(start);
			assertInOrder(paper, PARTIAL_CUT, FULL_CUT, "A" + PARTIAL_CUT + "B" + FULL_CUT + "C\u001bd\u0004" + FULL_CUT);
		}
	}

	/** WNVKP80III: every cut is full; ESC|fP is the configured presentation (FS P feeds, blink on, eject, no timeout). */
	@Test
	public void cutPaperWnvkp80iii() throws Exception {
		try (StandIn standIn = StandIn.start("WNVKP80III")) {
			final POSPrinter printer = standIn.open();
			final int start = standIn.paperText().length();
			printer.cutPaper(50);
			printer.printNormal(REC, "A\u001b|fP");
			final String paper = standIn.paperText().substring(start);
			assertInOrder(paper, FULL_CUT, "A\u001cP\u0001\u0001E\u0000");
		}
	}

	/** WNVKP80III has italic but no unit feed and no partial cut. */
	@Test
	public void validateDataFollowsTheModel() throws Exception {
		try (StandIn standIn = StandIn.start("WNVKP80III")) {
			final POSPrinter printer = standIn.open();
			printer.validateData(REC, "\u001b|iC\u001b|bCtext\u001b|3lF\u001b|100P");
			for (final String refused : new String[] {"\u001b|10uF", "\u001b|50P"}) {
				try {
					printer.validateData(REC, refused);
					fail("accepted " + refused.substring(1));
				} catch (final JposException e) {
					assertEquals(refused.substring(1), JposConst.JPOS_E_ILLEGAL, e.getErrorCode());
				}
			}
		}
	}

	/** RecLineChars selects the compressed font (ESC ! 1); ESC 3 carries twice the dots; MapMode METRIC takes 1/100 mm. */
	@Test
	public void lineLayout() throws Exception {
		try (StandIn standIn = StandIn.start("TH180")) {
			final POSPrinter printer = standIn.open();
			final int start = standIn.paperText().length();
			printer.setRecLineChars(50);
			assertEquals(57, printer.getRecLineChars());
			assertEquals(570, printer.getRecLineWidth());
			printer.setRecLineSpacing(40); // ESC 3 80
			printer.setMapMode(POSPrinterConst.PTR_MM_METRIC);
			printer.setRecLineSpacing(500); // 5 mm = 39 dots at 203 dpi: ESC 3 78
			assertEquals(487, printer.getRecLineSpacing());
			printer.printNormal(REC, "\u001b|fP"); // 95 dots to the cutter: 3 lines of 39
			final String paper = standIn.paperText().substring(start);
			assertInOrder(paper, "\u001b!\u0001", "\u001b3P", "\u001b3N", "\u001bd\u0003" + FULL_CUT);
		}
	}

	/** TH250 and WNPP0x: a new line height brings the default spacing back on the printer too (ESC 3 60), and the feed to the cutter follows it. */
	@Test
	public void defaultLineSpacingReachesThePrinter() throws Exception {
		try (StandIn standIn = StandIn.start("TH250")) {
			final POSPrinter printer = standIn.open();
			final int start = standIn.paperText().length();
			printer.setRecLineSpacing(40); // ESC 3 80
			printer.setRecLineHeight(24);
			assertEquals(30, printer.getRecLineSpacing());
			printer.printNormal(REC, "\u001b|fP"); // 96 dots to the cutter: 4 lines of 30
			assertInOrder(standIn.paperText().substring(start), "\u001b3P", "\u001b3<", "\u001bd\u0004" + FULL_CUT);
		}
		try (StandIn standIn = StandIn.start("WNPP0x")) {
			final POSPrinter printer = standIn.open();
			printer.setMapMode(POSPrinterConst.PTR_MM_DOTS);
			printer.setRecLineSpacing(40); // ESC 3 80
			final int start = standIn.paperText().length();
			printer.setRecLineHeight(24);
			printer.printNormal(REC, "\u001b|fP"); // 139 dots to the cutter: 5 lines of 30
			assertInOrder(standIn.paperText().substring(start), "\u001b3<", "\u001bd\u0005" + FULL_CUT);
		}
	}
}
