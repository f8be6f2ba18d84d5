package com.wn.retail.jpos113.posprinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinter;
import jpos.POSPrinterConst;

/** CharacterSet and MapCharacterSet: the code table (ESC t n) and the bytes of the text agree. */
public class CharacterSetTest {

	@Test
	public void textIsPrintedInTheChosenCodePage() throws Exception {
		try (StandIn standIn = StandIn.start("TH180")) {
			final POSPrinter printer = standIn.open();
			assertTrue(printer.getMapCharacterSet());
			printer.setCharacterSet(858);
			// With mapping on, code page 858 turns é into 0x82 and € into 0xD5, after the code
			// table command ESC t 0x13 that the assertions below look for.
			printer.printNormal(POSPrinterConst.PTR_S_RECEIPT, "caf\u00e9 5\u20ac\n");
			// without mapping the characters go out as their low bytes
			printer.setMapCharacterSet(false);
			printer.printNormal(POSPrinterConst.PTR_S_RECEIPT, "caf\u00e9 5\u20ac\n");
			try {
				// The refusal must be JPOS_E_ILLEGAL and must leave CharacterSet at 858.
				printer.setCharacterSet(1250);
				fail("TH180 accepted code page 1250");
			} catch (final JposException e) {
				assertEquals(JposConst.JPOS_E_ILLEGAL, e.getErrorCode());
			}
			assertEquals(858, printer.getCharacterSet());
			final String paper = standIn.paperText();
			final int table = paper.lastIndexOf("\u001bt\u0013");
			assertTrue(paper, table >= 0 && paper.indexOf("caf\u0082 5\u00d5\n") > table);
			// The unmapped line keeps é as 0xE9, and € (U+20AC) is cut to 0xAC, and it must come
			// after the mapped line.
			assertTrue(paper, paper.indexOf("caf\u00e9 5\u00ac\n") > paper.indexOf("caf\u0082"));
		}
	}
}
