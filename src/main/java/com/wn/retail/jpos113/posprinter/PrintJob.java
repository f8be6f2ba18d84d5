package com.wn.retail.jpos113.posprinter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PrintJob {
	
	/**
	 * Shared job with no commands. Its flags and output ID are fields of this one object, so
	 * setting them affects every user of EMPTY_JOB.
	 */
	public static final PrintJob EMPTY_JOB = new PrintJob();	
	
	private final List<IPrintCommand> listOfPrintCommands = new ArrayList<IPrintCommand>();	
	
	/**
	 * Starts at 1 because an outputID of 0 means "not yet assigned".
	 */
	private static volatile int nextOutputID = 1;
	
	private boolean isImmediateJob = false;
	
	private boolean isAsynchronousJob = false;
	
	private int relatedStation = 0;
	
	private int outputID = 0;
	
	private volatile String toStringValue = null;
	
	/**
	 * This interface describes a JPOS POSPrinter print command, which can be represented as
	 * a sequence of bytes.
	 * The clone method is used to do a deep clone in case the underlying byte[] were
	 * passed by reference to the implementing class.
	 */
	public interface IPrintCommand extends Cloneable {
		public byte[] byteArray();
		public IPrintCommand clone();
	}
	
	private PrintJob() {
		// enforce usage of factory method to useful create PrintJobs ...
	}
	
	/**
	 * The factory method creates PrintJob objects out of the argument 'listOfByteSequences'. For this,
	 * an internal List of IPrintCommand objects will be created and clones of every non-null
	 * element of the given list will be stored into this internal list.
	 * It has to be made sure, that each Byte instance inside the listOfByteSequences is not referenced
	 * anywhere else any more.  
	 * 
	 * @param listOfByteSequences the input list out of which the PrintJob object will be created
	 * @return the newly created PrintJob 
	 */	
	final static PrintJob createPrintJob(List<IPrintCommand> listOfByteSequences) {
		// A null list gives an empty job. Null elements are skipped. Each command is cloned, so
		// later changes to the caller's commands do not reach the job.
		PrintJob job = new PrintJob();
		if (listOfByteSequences != null) {
			for (IPrintCommand cmd : listOfByteSequences) {
				if (cmd != null) {
					// creates a deep clone of cmd
					job.listOfPrintCommands.add(cmd.clone());
				}
			}
		}
		return job;
	}	
		
	/**
	 * Assigns an ID only once; later calls keep it. After the counter passes Integer.MAX_VALUE,
	 * IDs become negative. When it reaches 0, that value is skipped, because 0 is reserved for
	 * "unassigned".
	 */
	final void assignOutputID() {
		if (0 == outputID)
		{
			outputID = nextOutputID++;
		
			// In case the output id has wrapped around
			if (0 == outputID) {
				outputID = nextOutputID++;
			}
		}
	}
	
	final int outputID() {
		return outputID;
	}
	
	/**
	 * Returns an unmodifiable list wrapping the internal List of IPrintCommand elements.
	 * The internal list is not modified after creation and thus returning the external representation
	 * of the internal List as unmodifiable List is save to do here. 
	 * @return an unmodifiable view of the print commands of this job
	 */
	public final List<PrintJob.IPrintCommand> printCommands() {
		// Any attempt to modify the returned view throws UnsupportedOperationException.
		return Collections.unmodifiableList(listOfPrintCommands);
	}
	
	final void setIsImmediateJob() {
		isImmediateJob = true;
	}
	
	final boolean isImmediateJob() {
		return isImmediateJob;
	}
	
	final void setIsAsynchronousJob() {
		isAsynchronousJob = true;
	}
	
	final boolean isAsynchronousJob() {
		return isAsynchronousJob;
	}

	final void setRelatedStation(int station) {
		this.relatedStation = station;
	}
	
	final int relatedStation() {
		return relatedStation;
	}
	
	public String toString() {
		if (toStringValue == null) {
			StringBuilder repr = new StringBuilder();
			repr.append(this.getClass().getSimpleName()).append("(len:").append(listOfPrintCommands.size()).append(")");
			repr.append("[");
			boolean toStringImplemented; 
			for (IPrintCommand command : listOfPrintCommands) {
				try {
					// getDeclaredMethod sees only methods declared in the command's own class. A
					// toString inherited from a superclass counts as missing and prints as
					// "<N.N.>". The method throws rather than return null, so this comparison is
					// true whenever it is reached.
					toStringImplemented = command.getClass().getDeclaredMethod("toString") != null;
				} catch (SecurityException e) {
					toStringImplemented = false;
				} catch (NoSuchMethodException e) {
					toStringImplemented = false;
				}
				if (toStringImplemented) {
					repr.append("<")
						.append(command.toString())
					    .append(">");
				} else {
					repr.append("<N.N.>");
				}
			}		
			repr.append("]");
			// If two threads build the string at once, they produce the same text, so either write
			// is acceptable.
			toStringValue = repr.toString(); // (note, that this is fine, as the list of print commands is not modified after creation)
		}
		return toStringValue;
	}
}
