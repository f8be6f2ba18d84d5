package com.wn.retail.jpos113.posprinter;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects commands by reference without copying. Copies are made only in toPrintJob, so the
 * builder can keep being appended to or cleared after building.
 */
public final class PrintJobBuilder {
	
	private final List<PrintJob.IPrintCommand> listOfPrintCommands = new ArrayList<PrintJob.IPrintCommand>();
	
	PrintJobBuilder() {
		// empty by default ...
	}
	
	/**
	 * 
	 * @param printCommand the PrintCommand object to create the PrintJobBuilder with 
	 */
	public PrintJobBuilder(PrintJob.IPrintCommand printCommand) {
		if (printCommand != null) {
			// A null command is ignored, leaving the builder empty.
			listOfPrintCommands.add(printCommand);
		}
	}
	
	/**
	 * Creates a builder out of the given list of print commands; null elements are skipped.
	 * 
	 * @param printCommands the list of PrintCommand object(s) to create the PrintJobBuilder with
	 */
	public PrintJobBuilder(List<PrintJob.IPrintCommand> printCommands) {
		if (printCommands != null) {
			for (PrintJob.IPrintCommand printCommand : printCommands) {
				if (printCommand != null) {
					listOfPrintCommands.add(printCommand);
				}
			}	
		}
	}
	
	public final PrintJobBuilder append(PrintJob.IPrintCommand printCommand) {
		if (printCommand != null) {
			listOfPrintCommands.add(printCommand);
		}
		return this;
	}	
	
	/**
	 * Appends the given list of print commands; null elements are skipped.
	 * 
	 * @param printCommands the list of PrintCommand object(s) to add to this PrintJobBuilder
	 */
	public final PrintJobBuilder append(List<PrintJob.IPrintCommand> printCommands) {
		if (printCommands != null) {
			for (PrintJob.IPrintCommand printCommand : printCommands) {
				if (printCommand != null) {
					listOfPrintCommands.add(printCommand);
				}
			}	
		}
		return this;
	}
	
	public final void clear() {	
		listOfPrintCommands.clear();
	}
	
	public final PrintJob toPrintJob() {
		// Each call creates a new job holding clones of the current commands. The builder's
		// contents remain until clear() is called.
		return PrintJob.createPrintJob(listOfPrintCommands);
	}

}
