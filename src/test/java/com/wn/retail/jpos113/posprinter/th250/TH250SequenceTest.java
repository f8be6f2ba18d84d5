/*
 * Checks the TH250 sequence creator and status class without a device. It checks cut and
 * print-mode bytes and the full byte stream of a QR code request, along with barcode validation by
 * length and symbology. It also decodes the initial status, takes over another status's bytes, and
 * maps ESC v answer bits onto the error flags.
 */
package com.wn.retail.jpos113.posprinter.th250;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.wn.retail.jpos113.posprinter.IPOSPrinterProxy;
import com.wn.retail.jpos113.posprinter.PrintJob.IPrintCommand;

import java.io.ByteArrayOutputStream;
import java.util.List;

import jpos.JposException;

import org.junit.Test;

public class TH250SequenceTest
{
	private final TH250PrinterSequenceCreator creator = new TH250PrinterSequenceCreator();

	/**
	 * Joins the byte arrays of the commands in list order into one array for comparison.
	 */
	private static byte[] bytes(List<IPrintCommand> commands)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (IPrintCommand command : commands)
		{
			out.write(command.byteArray(), 0, command.byteArray().length);
		}
		return out.toByteArray();
	}

	@Test
	public void fullCutIsGsV0()
	{
		// Cut percentage 100 must give the full cut GS V 0.
		assertArrayEquals(new byte[] { 0x1D, 'V', 0x00 }, bytes(creator.createPaperCut(100)));
	}

	@Test
	public void cutBelow100PercentIsPartialCutGsV1()
	{
		// 90 percent, being below 100, must give the partial cut GS V 1.
		assertArrayEquals(new byte[] { 0x1D, 'V', 0x01 }, bytes(creator.createPaperCut(90)));
	}

	@Test
	public void boldIsEscExclamationWithEmphasizedBit()
	{
		assertArrayEquals(new byte[] { 0x1B, '!', 0x08 }, bytes(creator.createBoldModeSelection(false)));
	}

	@Test
	public void doubleHighAndWideIsEscExclamationWithBothSizeBits()
	{
		assertArrayEquals(new byte[] { 0x1B, '!', 0x30 },
				bytes(creator.createDoubleHighAndWideModeSelection()));
	}

	@Test
	public void qrCodeFlushesCentersAndSendsGsParenK()
	{
		// In the store-data command the length bytes 0x07 0x00 are little-endian: 3 bytes (0x31
		// 0x50 0x31) plus the 4 data bytes of "ABCD" make 7.
		byte[] expected = {
				0x1B, 'd', 0x00, // ESC d 0: print the buffer
				0x1B, 'a', 0x01, // ESC a 1: center
				0x1D, '(', 'k', 0x03, 0x00, 0x31, 0x41, 0x00, // encoding system
				0x1D, '(', 'k', 0x03, 0x00, 0x31, 0x42, 0x03, // module size
				0x1D, '(', 'k', 0x03, 0x00, 0x31, 0x43, 0x00, // width
				0x1D, '(', 'k', 0x03, 0x00, 0x31, 0x45, 0x00, // error correction level
				0x1D, '(', 'k', 0x07, 0x00, 0x31, 0x50, 0x31, 'A', 'B', 'C', 'D', // store data
				0x1D, '(', 'k', 0x03, 0x00, 0x31, 0x51, 0x31, // print
				0x1B, 'a', 0x00 }; // ESC a 0: left again
		// The second argument 3 shows up as the module size byte after 0x42, and the third
		// argument 0 as the byte after 0x43. -2 is the center alignment, hence ESC a 1 before the
		// code and ESC a 0 after it.
		assertArrayEquals(expected, bytes(creator.createPrintInlineBarcode(204, 3, 0, -2, -11, "ABCD")));
	}

	@Test
	public void barcodeValidationRefusesWrongLengthAndUnknownSymbology() throws JposException
	{
		// 101 with 11 digits passes, so the four-digit refusal below comes from the data length
		// and not from the symbology.
		creator.validatePrintInlineBarcode(101, 80, 2, -2, -11, "01234567890");
		for (int symbology : new int[] { 101, 202 })
		{
			try
			{
				// Same arguments for both symbologies; only the symbology number differs, so the
				// refusal of 202 is not a length issue with other parameters.
				creator.validatePrintInlineBarcode(symbology, 80, 2, -2, -11, "0123");
				fail(symbology + " accepted");
			}
			catch (JposException e)
			{
				// expected
			}
		}
	}

	@Test
	public void initialAsbDecodesAsReady()
	{
		TH250DCALPrinterDevice.TH250PrinterStatus status =
				new TH250DCALPrinterDevice.TH250PrinterStatus(TH250DCALPrinterDevice.INITIAL_ASB, true);
		assertFalse(status.offline());
		assertFalse(status.coverOpened());
		assertFalse(status.receiptEnd());
		assertFalse(status.receiptNearEnd());
		assertFalse(status.mechanicalError());
		assertFalse(status.autoCutterError());
		assertFalse(status.unrecoverableError());
		assertFalse(status.recoverableError());
	}

	@Test
	public void initialAsbIsTakenOverAsAsb()
	{
		TH250DCALPrinterDevice.TH250PrinterStatus status = new TH250DCALPrinterDevice.TH250PrinterStatus(
				new byte[] { 0x7C, 0x6F, 0x6F, 0x6F });
		// Updating from another status object must replace these bytes with its bytes, here
		// INITIAL_ASB.
		status.updatePrinterStatus(new TH250DCALPrinterDevice.TH250PrinterStatus(TH250DCALPrinterDevice.INITIAL_ASB));
		assertArrayEquals(TH250DCALPrinterDevice.INITIAL_ASB, status.statusBytes());
	}

	@Test
	public void escVAnswerBit5IsUnrecoverableAndBit6RecoverableError()
	{
		TH250DCALPrinterDevice.TH250PrinterStatus status =
				new TH250DCALPrinterDevice.TH250PrinterStatus(TH250DCALPrinterDevice.INITIAL_ASB);
		// 0x20 sets only bit 5 of the single answer byte.
		final byte[] escV = { 0x20 };
		status.updatePrinterStatus(new IPOSPrinterProxy.IPrinterAnswer()
		{
			public byte answerByte(int index) { return escV[index]; }
			public int answerLength() { return escV.length; }
			public byte[] answerBytes() { return escV; }
		});
		// With only bit 5 set, the unrecoverable flag must be on and the recoverable flag, tied to
		// bit 6, must stay off.
		assertTrue(status.unrecoverableError());
		assertFalse(status.recoverableError());
	}
}
