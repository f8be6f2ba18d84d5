import jpos.JposException;
import jpos.POSPrinter;
import jpos.POSPrinterConst;

/**
 * The application's part: opens a logical name of jpos.xml through the JavaPOS control, prints the text
 * given on the command line on the receipt station, cuts, and closes.
 * Usage: PrintReceipt LOGICAL_NAME TEXT...
 */
public class PrintReceipt {

	public static void main(final String[] args) throws JposException {
		final POSPrinter printer = new POSPrinter();
		printer.open(args[0]);
		try {
			printer.claim(1000);
			printer.setDeviceEnabled(true);
			printer.printNormal(POSPrinterConst.PTR_S_RECEIPT, String.join(" ", java.util.Arrays.copyOfRange(args, 1, args.length)) + "\n");
			printer.cutPaper(100);
			printer.setDeviceEnabled(false);
			printer.release();
		} finally {
			printer.close();
		}
	}
}
