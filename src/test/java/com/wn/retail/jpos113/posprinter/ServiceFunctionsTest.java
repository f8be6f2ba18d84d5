package com.wn.retail.jpos113.posprinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;

import com.wn.retail.jpos113.dcal.TH180CommDevice;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinter;
import jpos.POSPrinterConst;

/** The service functions an application reaches through jpos.POSPrinter: checkHealth, directIO, debug logging, refusals. */
public class ServiceFunctionsTest {

	/**
	 * A Runnable cannot throw JposException, so this lets lambdas wrap printer calls.
	 */
	private interface Call {
		void run() throws JposException;
	}

	private static void assertRefused(final String what, final Call call) {
		assertRefused(JposConst.JPOS_E_ILLEGAL, what, call);
	}

	/**
	 * Fails when the call returns normally. A JposException with another code fails with the
	 * description as message, and any other exception propagates unchanged.
	 */
	private static void assertRefused(final int errorCode, final String what, final Call call) {
		try {
			call.run();
			fail(what + " accepted");
		} catch (final JposException e) {
			assertEquals(what, errorCode, e.getErrorCode());
		}
	}

	/** Each model's adapter checks through its own DCAL's synchronization. */
	private static void checkHealth(final String model) throws Exception {
		try (StandIn standIn = StandIn.start(model)) {
			final POSPrinter printer = standIn.open();
			// Only the external check puts its test text on the paper, which is asserted once both
			// checks have run.
			printer.checkHealth(JposConst.JPOS_CH_EXTERNAL);
			assertEquals("external health check was successful", printer.getCheckHealthText());
			// the external check prints without waiting for the printer; the internal one synchronizes
			printer.checkHealth(JposConst.JPOS_CH_INTERNAL);
			assertEquals("internal health check was successful", printer.getCheckHealthText());
			final String paper = standIn.paperText();
			assertTrue(paper, paper.contains("POSPrinter EXTERNAL HEALTH TEST\nIf printed health test was successful.\n"));
			// The interactive check must be refused with JPOS_E_ILLEGAL.
			assertRefused("interactive check", () -> printer.checkHealth(JposConst.JPOS_CH_INTERACTIVE));
		}
	}

	@Test
	public void checkHealthTH180() throws Exception {
		checkHealth("TH180");
	}

	@Test
	public void checkHealthTH250() throws Exception {
		checkHealth("TH250");
	}

	@Test
	public void checkHealthWNPP0x() throws Exception {
		checkHealth("WNPP0x");
	}

	@Test
	public void checkHealthWNVKP80III() throws Exception {
		checkHealth("WNVKP80III");
	}

	@Test
	public void directIO() throws Exception {
		try (StandIn standIn = StandIn.start("TH180")) {
			final POSPrinter printer = standIn.open();
			final Object[] obj = new Object[1];
			final int[] data = new int[1];
			// Command 999 sets data[0] to 1 and puts a list in obj[0], whose first entry must
			// begin with Integer.MAX_VALUE and a colon.
			printer.directIO(999, data, obj);
			assertEquals(1, data[0]);
			assertTrue(obj[0].toString(), ((List<?>) obj[0]).get(0).toString().startsWith(Integer.MAX_VALUE + ": "));
			// That command, called with null data, hands back the TH180CommDevice itself in
			// obj[0].
			printer.directIO(Integer.MAX_VALUE, null, obj);
			assertTrue(String.valueOf(obj[0]), obj[0] instanceof TH180CommDevice);
			// Command 1 is not known, so it must be refused with JPOS_E_ILLEGAL.
			assertRefused("unknown command", () -> printer.directIO(1, data, obj));
		}
	}

	@Test
	public void debugLoggingWrapsServiceAndAdapter() throws Exception {
		// The DS loggers asserted below are children of this logger. A handler here receives their
		// records, and the FINE level applies to children that set no level of their own.
		final Logger logger = Logger.getLogger("POSPrinter.TH180");
		final List<String> lines = new ArrayList<String>();
		final Handler handler = new Handler() {
			@Override
			public void publish(final LogRecord record) {
				// Records may be published from threads other than the test's, so adding to the
				// list is synchronized.
				synchronized (lines) {
					lines.add(record.getLoggerName() + ": " + record.getMessage());
				}
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		};
		logger.setLevel(Level.FINE);
		logger.addHandler(handler);
		try (StandIn standIn = StandIn.start("TH180")) {
			final POSPrinter printer = standIn.open();
			printer.checkHealth(JposConst.JPOS_CH_INTERNAL);
		} finally {
			// Removing the handler and resetting the level to inherit stops this test's logging
			// setup from leaking into later tests.
			logger.removeHandler(handler);
			logger.setLevel(null);
		}
		final String log = String.join("\n", lines);
		// The entry lines must be adjacent, with the service's checkHealth followed directly by
		// the adapter's checkHealthInternal. The exit lines below must unwind in reverse order.
		assertTrue(log, log.contains("POSPrinter.TH180.DS.WNPOSPrinter: -> checkHealth(1)\n"
				+ "POSPrinter.TH180.DS.IWNPOSPrinterDeviceAdapter: -> checkHealthInternal()"));
		assertTrue(log, log.contains("POSPrinter.TH180.DS.IWNPOSPrinterDeviceAdapter: <- checkHealthInternal() = internal health check was successful\n"
				+ "POSPrinter.TH180.DS.WNPOSPrinter: <- checkHealth()"));
	}

	@Test
	public void unsupportedFunctionsAreRefused() throws Exception {
		try (StandIn standIn = StandIn.start("TH180")) {
			final POSPrinter p = standIn.open();
			assertRefused("slip", () -> p.printNormal(POSPrinterConst.PTR_S_SLIP, "x\n"));
			assertRefused("slip insertion", () -> p.beginInsertion(0));
			assertRefused("journal", () -> p.printNormal(POSPrinterConst.PTR_S_JOURNAL, "x\n"));
			assertRefused("printTwoNormal", () -> p.printTwoNormal(POSPrinterConst.PTR_S_JOURNAL_RECEIPT, "x\n", "x\n"));
			// the sequence creators refuse logos as they refuse every function they lack: "Not supported", E_FAILURE
			assertRefused(JposConst.JPOS_E_FAILURE, "setLogo", () -> p.setLogo(POSPrinterConst.PTR_L_TOP, "x"));
			assertRefused("markFeed", () -> p.markFeed(POSPrinterConst.PTR_MF_TO_TAKEUP));
			assertRefused("rotatePrint", () -> p.rotatePrint(POSPrinterConst.PTR_S_RECEIPT, POSPrinterConst.PTR_RP_RIGHT90));
			assertRefused("page mode", () -> p.pageModePrint(POSPrinterConst.PTR_PM_PAGE_MODE));
			// Every refused call passed "x", so stripping all other characters leaves an empty
			// string only if none of them printed.
			assertEquals("nothing refused reached the paper", "", standIn.paperText().replaceAll("[^x]", ""));
		}
	}
}
