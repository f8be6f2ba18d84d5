package com.wn.retail.jpos113.posprinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinter;
import jpos.POSPrinterConst;
import jpos.events.ErrorEvent;
import jpos.events.JposEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;

/** Asynchronous printing (OutputID, OutputCompleteEvent, ErrorEvent, FlagWhenIdle, clearOutput) and status events. */
public class AsyncAndStatusTest {

	/**
	 * Filled on the event delivery thread and drained by the test thread, so it needs a
	 * thread-safe queue; one queue for all event types keeps their relative order.
	 */
	private final BlockingQueue<JposEvent> events = new LinkedBlockingQueue<JposEvent>();
	/** The events next() passed over. */
	private final List<JposEvent> passed = new ArrayList<JposEvent>();
	/**
	 * Written on the delivery thread and read by the test thread after next returns, hence
	 * volatile.
	 */
	private volatile int errorStation;

	/** Events arrive on the delivery thread; the ErrorListener closes the cover and answers retry. */
	private POSPrinter listen(final POSPrinter printer, final StandIn standIn) {
		printer.addStatusUpdateListener(events::add);
		printer.addOutputCompleteListener(events::add);
		printer.addErrorListener(e -> {
			try {
				// The station is stored for the test to assert on. The cover is closed before the
				// listener returns, so the retry answered below finds the printer ready again.
				errorStation = ((POSPrinter) e.getSource()).getErrorStation();
				events.add(e);
				standIn.state("cover-closed");
			} catch (final IOException | JposException x) {
				// Listeners cannot throw checked exceptions, so failures are wrapped.
				throw new IllegalStateException(x);
			}
			e.setErrorResponse(JposConst.JPOS_ER_RETRY);
		});
		return printer;
	}

	/** The next event of the given type; events of other types before it are passed over. */
	private <T extends JposEvent> T next(final Class<T> type) throws InterruptedException {
		while (true) {
			// Each wait is at most 5 seconds; a null result fails the test and names the event
			// type that never came.
			final JposEvent e = events.poll(5, TimeUnit.SECONDS);
			assertNotNull("no " + type.getSimpleName(), e);
			if (type.isInstance(e)) {
				return type.cast(e);
			}
			// Kept so that a test can later prove an unwanted event, such as an ErrorEvent, was
			// never delivered.
			passed.add(e);
		}
	}

	/** Waits for the StatusUpdateEvent with the given status, passing over others. */
	private void status(final int status) throws InterruptedException {
		// The empty body is intended: each pass consumes one StatusUpdateEvent until the wanted
		// status arrives.
		while (next(StatusUpdateEvent.class).getStatus() != status) {
		}
	}

	private static void cover(final StandIn standIn, final POSPrinter printer, final boolean open) throws Exception {
		standIn.state(open ? "cover-open" : "cover-closed");
		// The service learns the cover state asynchronously, so this polls up to 100 times 20 ms,
		// about 2 seconds, before asserting.
		for (int i = 0; i < 100 && printer.getCoverOpen() != open; i++) {
			Thread.sleep(20);
		}
		assertEquals(open, printer.getCoverOpen());
	}

	@Test
	public void asyncJobsGetOutputIdsAndOutputCompleteEvents() throws Exception {
		try (StandIn standIn = StandIn.start("TH180")) {
			final POSPrinter printer = listen(standIn.open(), standIn);
			// In async mode printNormal returns once the job is queued, so getOutputID read right
			// after each call is that job's ID.
			printer.setAsyncMode(true);
			printer.printNormal(POSPrinterConst.PTR_S_RECEIPT, "first job\n");
			final int first = printer.getOutputID();
			printer.printNormal(POSPrinterConst.PTR_S_RECEIPT, "second job\n");
			final int second = printer.getOutputID();
			assertTrue(first + " < " + second, first < second);
			assertEquals(first, next(OutputCompleteEvent.class).getOutputID());
			assertTrue(standIn.paperText().contains("first job\n"));
			assertEquals(second, next(OutputCompleteEvent.class).getOutputID());
			assertTrue(standIn.paperText().contains("second job\n"));
		}
	}

	@Test
	public void coverOpenGivesErrorEventAndRetryPrintsThenIdle() throws Exception {
		try (StandIn standIn = StandIn.start("TH180")) {
			final POSPrinter printer = listen(standIn.open(), standIn);
			cover(standIn, printer, true);
			// Events stay frozen while the job is queued and FlagWhenIdle is set, so nothing is
			// delivered before both are in place.
			printer.setFreezeEvents(true);
			printer.setAsyncMode(true);
			printer.printNormal(POSPrinterConst.PTR_S_RECEIPT, "retried job\n");
			printer.setFlagWhenIdle(true);
			printer.setFreezeEvents(false);
			// The error is delivered first; the listener then closes the cover and answers retry,
			// which lets the job print.
			final ErrorEvent error = next(ErrorEvent.class);
			assertEquals(JposConst.JPOS_E_EXTENDED, error.getErrorCode());
			assertEquals(POSPrinterConst.JPOS_EPTR_COVER_OPEN, error.getErrorCodeExtended());
			assertEquals(POSPrinterConst.PTR_S_RECEIPT, errorStation);
			// No other job was queued, so getOutputID still holds the retried job's ID.
			assertEquals(printer.getOutputID(), next(OutputCompleteEvent.class).getOutputID());
			assertTrue(standIn.paperText().contains("retried job\n"));
			status(POSPrinterConst.PTR_SUE_IDLE);
			// The assertion requires FlagWhenIdle to be back to false after the idle event.
			assertFalse(printer.getFlagWhenIdle());
		}
	}

	@Test
	public void clearOutputDropsQueuedJobs() throws Exception {
		try (StandIn standIn = StandIn.start("TH180")) {
			final POSPrinter printer = listen(standIn.open(), standIn);
			cover(standIn, printer, true);
			// Frozen events keep the ErrorEvent from reaching the listener, which would close the
			// cover and retry, so both jobs stay blocked.
			printer.setFreezeEvents(true);
			printer.setAsyncMode(true);
			printer.printNormal(POSPrinterConst.PTR_S_RECEIPT, "dropped 1\n");
			printer.printNormal(POSPrinterConst.PTR_S_RECEIPT, "dropped 2\n");
			// Waits up to about 2 seconds for the blocked job to put the service into the error
			// state.
			for (int i = 0; i < 100 && printer.getState() != JposConst.JPOS_S_ERROR; i++) {
				Thread.sleep(20);
			}
			assertEquals(JposConst.JPOS_S_ERROR, printer.getState());
			printer.clearOutput();
			cover(standIn, printer, false);
			printer.setFreezeEvents(false);
			printer.printNormal(POSPrinterConst.PTR_S_RECEIPT, "kept\n");
			assertEquals(printer.getOutputID(), next(OutputCompleteEvent.class).getOutputID());
			// Events skipped before the completion of "kept" must not include an ErrorEvent from
			// the cleared jobs.
			for (final JposEvent e : passed) {
				assertFalse("delivered " + e, e instanceof ErrorEvent);
			}
			assertFalse(standIn.paperText().contains("dropped"));
		}
	}

	/** The status decoding differs per model. */
	private void statusEvents(final String model) throws Exception {
		// Opened by hand rather than through standIn.open, because PowerNotify has to be set
		// before the device is claimed and enabled.
		try (StandIn standIn = StandIn.start(model)) {
			final POSPrinter printer = listen(new POSPrinter(), standIn);
			printer.open(model);
			try {
				printer.setPowerNotify(JposConst.JPOS_PN_ENABLED);
				printer.claim(1000);
				printer.setDeviceEnabled(true);
				// Each state change is awaited as its event before the matching property is read,
				// so the property reflects the new state.
				standIn.state("cover-open");
				status(POSPrinterConst.PTR_SUE_COVER_OPEN);
				assertTrue(printer.getCoverOpen());
				standIn.state("cover-closed");
				status(POSPrinterConst.PTR_SUE_COVER_OK);
				assertFalse(printer.getCoverOpen());
				standIn.state("paper-near-end");
				status(POSPrinterConst.PTR_SUE_REC_NEAREMPTY);
				assertTrue(printer.getRecNearEnd());
				standIn.state("paper-out");
				status(POSPrinterConst.PTR_SUE_REC_EMPTY);
				assertTrue(printer.getRecEmpty());
				standIn.state("paper-ok");
				status(POSPrinterConst.PTR_SUE_REC_PAPEROK);
				assertFalse(printer.getRecEmpty() || printer.getRecNearEnd());
				assertEquals(JposConst.JPOS_PS_ONLINE, printer.getPowerState());
			} finally {
				printer.close();
			}
		}
	}

	@Test
	public void statusEventsTH180() throws Exception {
		statusEvents("TH180");
	}

	@Test
	public void statusEventsTH250() throws Exception {
		statusEvents("TH250");
	}

	@Test
	public void statusEventsWNPP0x() throws Exception {
		statusEvents("WNPP0x");
	}

	/** WNPP0x: every open starts from the ready status, so a cover left open by the open before is reported again. */
	@Test
	public void statusStartsReadyOnEveryOpenWNPP0x() throws Exception {
		try (StandIn standIn = StandIn.start("WNPP0x")) {
			// Both passes add listeners to the same queue, so status passes over whatever the
			// first pass left before the second cover-open event.
			for (int open = 1; open <= 2; open++) {
				final POSPrinter printer = listen(new POSPrinter(), standIn);
				printer.open("WNPP0x");
				try {
					printer.claim(1000);
					printer.setDeviceEnabled(true);
					standIn.state("cover-open");
					status(POSPrinterConst.PTR_SUE_COVER_OPEN);
				} finally {
					printer.close();
				}
			}
		}
	}

	@Test
	public void statusEventsWNVKP80III() throws Exception {
		statusEvents("WNVKP80III");
	}

	/**
	 * Three queued jobs, held back by an ErrorEvent (cover open, events frozen) until all are queued: by default each
	 * is synchronized (ESC v); with the setting, only the last, which has no job behind it.
	 */
	@Test
	public void uncompliantJobSynchronizationSkipsTheSyncOfJobsWithJobsBehind() throws Exception {
		assertEquals(3, syncsAfterThreeQueuedJobs("TH180"));
		assertEquals(1, syncsAfterThreeQueuedJobs("TH180sync"));
	}

	private int syncsAfterThreeQueuedJobs(final String logicalName) throws Exception {
		try (StandIn standIn = StandIn.start("TH180")) {
			final POSPrinter printer = listen(standIn.open(logicalName), standIn);
			// Cover open plus frozen events hold the first job's ErrorEvent until all three jobs
			// are queued.
			cover(standIn, printer, true);
			printer.setAsyncMode(true);
			printer.setFreezeEvents(true);
			for (int job = 1; job <= 3; job++) {
				printer.printNormal(POSPrinterConst.PTR_S_RECEIPT, "job " + job + "\n");
			}
			printer.setFreezeEvents(false);
			for (int job = 1; job <= 3; job++) {
				// Each job finishes after the listener's retry, so three completions mean all
				// three jobs reached the paper.
				next(OutputCompleteEvent.class);
			}
			final String paper = standIn.paperText();
			// Starting at "job 1" excludes any ESC v sent earlier. With limit -1 trailing empties
			// are kept, so the piece count is the number of ESC v plus one. For example, "job
			// 1<ESC>vjob 2<ESC>v" splits into 3 pieces, which means 2 syncs.
			return paper.substring(paper.indexOf("job 1")).split("\u001bv", -1).length - 1;
		}
	}
}
