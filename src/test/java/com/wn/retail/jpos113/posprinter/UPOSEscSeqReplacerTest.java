/*
 * Checks that the escape-sequence replacer turns a mixed text and UnifiedPOS escape string into
 * creator calls in the order they occur, and that the resulting PrintJob holds exactly the
 * commands those calls returned. An anonymous creator subclass feeds both shared lists through
 * record, so replace must run before either list is compared.
 */
package com.wn.retail.jpos113.posprinter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.wn.retail.jpos113.posprinter.PrintJob.IPrintCommand;

public class UPOSEscSeqReplacerTest {

	/**
	 * Labels of the recorded creator calls, in call order.
	 */
	private final List<String> calls = new ArrayList<String>();
	/**
	 * Commands the recorded calls returned, in call order; compared byte for byte with the job.
	 */
	private final List<IPrintCommand> created = new ArrayList<IPrintCommand>();

	/**
	 * Returns the commands unchanged, so the replacer still gets the real ESC/POS output while the
	 * call is logged.
	 */
	private List<IPrintCommand> record(final String call, final List<IPrintCommand> commands) {
		calls.add(call);
		created.addAll(commands);
		return commands;
	}

	/** The generic ESC/POS creator, recording the calls the replacer makes. */
	private final WrappedPrinterSequenceCreator creator = new WrappedPrinterSequenceCreator(new PrinterSeqCreatorESCPOS()) {
		@Override
		public List<IPrintCommand> createBoldModeSelection(final boolean turnOff) {
			// Turning bold on passes turnOff false, which is why ESC|bC is expected to log "bold
			// false".
			return record("bold " + turnOff, super.createBoldModeSelection(turnOff));
		}

		@Override
		public List<IPrintCommand> createDoubleWideModeSelection() {
			return record("doubleWide", super.createDoubleWideModeSelection());
		}

		@Override
		public List<IPrintCommand> createCenterModeSelection() {
			return record("center", super.createCenterModeSelection());
		}

		@Override
		public List<IPrintCommand> createUnencodedAsIs(final CharSequence rawData) {
			return record("text " + rawData, super.createUnencodedAsIs(rawData));
		}
	};

	@Test
	public void escapeSequencesAndTextBecomeCreatorCommandsInOrder() {
		final MapModeConverter dots = MapModeConverter.getMapModeConverterFor(203);
		final UPOSEscSeqReplacerAndOEMCodeEncoder replacer = new UPOSEscSeqReplacerAndOEMCodeEncoder(creator, dots, dots, "test");

		// Expected split: "ab", ESC|bC, "cd", ESC|2C, "ef", ESC|cA, "gh". That is seven creator
		// calls, with each text run between two sequences passed as one call.
		final PrintJob job = replacer.replace("ab\u001b|bCcd\u001b|2Cef\u001b|cAgh");

		assertEquals(Arrays.asList("text ab", "bold false", "text cd", "doubleWide", "text ef", "center", "text gh"), calls);
		final List<IPrintCommand> printed = job.printCommands();
		// Equal sizes also show that the job holds no commands from creator methods that are not
		// recorded here.
		assertEquals(created.size(), printed.size());
		for (int i = 0; i < created.size(); i++) {
			assertArrayEquals(created.get(i).byteArray(), printed.get(i).byteArray());
		}
	}
}
