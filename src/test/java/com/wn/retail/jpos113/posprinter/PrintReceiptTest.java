package com.wn.retail.jpos113.posprinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinter;
import jpos.POSPrinterConst;

/** A receipt printed the way an application prints it: through jpos.POSPrinter and jpos.xml, on the printer stand-in. */
public class PrintReceiptTest {

	private static final String FULL_CUT = "\u001dV\u0000";

	static void printAndCut(final String model) throws Exception {
		try (StandIn standIn = StandIn.start(model)) {
			final POSPrinter printer = new POSPrinter();
			printer.open(model);
			try {
				final int version = printer.getDeviceServiceVersion();
				assertTrue("1.13 service version " + version, version >= 1013000 && version < 1014000);
				printer.claim(1000);
				printer.setDeviceEnabled(true);
				printer.printNormal(POSPrinterConst.PTR_S_RECEIPT, "\u001b|bCBold line\n\u001b|cACentred line\n");
				printer.cutPaper(100);
				printer.setDeviceEnabled(false);
				printer.release();
			} finally {
				printer.close();
			}
			final String paper = standIn.paperText();
			assertTrue(paper, paper.contains("Bold line\n"));
			assertTrue(paper, paper.contains("Centred line\n"));
			assertTrue(paper, paper.indexOf(FULL_CUT) > paper.indexOf("Centred line"));
		}
	}

	@Test
	public void th180() throws Exception {
		printAndCut("TH180");
	}

	@Test
	public void th250() throws Exception {
		printAndCut("TH250");
	}

	@Test
	public void wnpp0x() throws Exception {
		printAndCut("WNPP0x");
	}

	@Test
	public void wnvkp80iii() throws Exception {
		printAndCut("WNVKP80III");
	}

	@Test
	public void openOfAnUnknownNameFails() {
		try {
			new POSPrinter().open("NoSuchPrinter");
			fail("opened an unknown logical name");
		} catch (final JposException e) {
			assertEquals(JposConst.JPOS_E_NOEXIST, e.getErrorCode());
		}
	}

	@Test
	public void printingOnADisabledDeviceFails() throws Exception {
		try (StandIn standIn = StandIn.start("TH180")) {
			final POSPrinter printer = standIn.open();
			printer.setDeviceEnabled(false);
			printer.printNormal(POSPrinterConst.PTR_S_RECEIPT, "text\n");
			fail("printed while disabled");
		} catch (final JposException e) {
			assertEquals(JposConst.JPOS_E_DISABLED, e.getErrorCode());
		}
	}
}
