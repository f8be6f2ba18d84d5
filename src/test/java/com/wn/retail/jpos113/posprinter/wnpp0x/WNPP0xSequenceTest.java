package com.wn.retail.jpos113.posprinter.wnpp0x;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.wn.retail.jpos113.OSServiceConfiguration;
import com.wn.retail.jpos113.posprinter.PrintJob.IPrintCommand;
import com.wn.retail.jpos113.posprinter.StandIn;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.config.simple.SimpleEntry;
import jpos.config.simple.SimpleEntryRegistry;
import jpos.config.simple.SimpleRegPopulator;
import jpos.loader.JposServiceLoader;

import org.junit.Test;

public class WNPP0xSequenceTest
{
	private final WNPP0xPrinterSequenceCreator creator = new WNPP0xPrinterSequenceCreator();

	private static byte[] bytes(final List<IPrintCommand> commands)
	{
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (IPrintCommand command : commands) {
			out.write(command.byteArray(), 0, command.byteArray().length);
		}
		return out.toByteArray();
	}

	@Test
	public void fullCutIsGSV0()
	{
		assertArrayEquals(new byte[] { 0x1D, 'V', 0 }, bytes(creator.createPaperCut(100)));
	}

	@Test
	public void partialCutIsGSV1()
	{
		assertArrayEquals(new byte[] { 0x1D, 'V', 1 }, bytes(creator.createPaperCut(90)));
	}

	@Test
	public void boldIsEscExclamationWithBit3()
	{
		assertArrayEquals(new byte[] { 0x1B, '!', 0x08 }, bytes(creator.createBoldModeSelection(false)));
	}

	@Test
	public void doubleSizeIsEscExclamationWithBits4And5()
	{
		assertArrayEquals(new byte[] { 0x1B, '!', 0x30 }, bytes(creator.createDoubleHighAndWideModeSelection()));
	}

	@Test
	public void qrCodeIsFlushFollowedByGSParenK()
	{
		final byte[] expected = {
				0x1B, 'd', 0,
				0x1D, '(', 'k', 3, 0, 0x31, 0x41, 0,
				0x1D, '(', 'k', 3, 0, 0x31, 0x42, 3,
				0x1D, '(', 'k', 3, 0, 0x31, 0x43, 4,
				0x1D, '(', 'k', 3, 0, 0x31, 0x45, 0,
				0x1D, '(', 'k', 7, 0, 0x31, 0x50, 0x31, '1', '2', '3', '4',
				0x1D, '(', 'k', 3, 0, 0x31, 0x51, 0x31 };
		assertArrayEquals(expected, bytes(creator.createPrintInlineBarcode(POSPrinterConst.PTR_BCS_QRCODE, 3, 4, 0,
				POSPrinterConst.PTR_BC_TEXT_NONE, "1234")));
	}

	/** The configured PDF417 error correction (scheme 48, level 50) goes out in GS ( k 4 0 48 69 48 50. */
	@Test
	public void pdf417KeepsTheConfiguredErrorCorrection() throws JposException
	{
		final SimpleEntry entry = new SimpleEntry("PDF417", null);
		entry.addProperty("PDF417ErrorCorrectionScheme", "48");
		entry.addProperty("PDF417ErrorCorrectionLevel", "50");
		final SimpleEntryRegistry registry = new SimpleEntryRegistry(new SimpleRegPopulator());
		registry.addJposEntry("PDF417", entry);
		OSServiceConfiguration.setEntryRegistry(registry);
		creator.loadConfiguration(new OSServiceConfiguration("PDF417"));
		final String sent = new String(bytes(creator.createPrintInlineBarcode(POSPrinterConst.PTR_BCS_PDF417, 4, 3, 0,
				POSPrinterConst.PTR_BC_TEXT_NONE, "1234")), StandardCharsets.ISO_8859_1);
		assertTrue(sent, sent.contains("\u001d(k\u0004\u00000E02"));
	}

	/** An EAN-13 of 5 digits, a symbology the printer lacks and a MaxiCode (2D, no builder) are refused. */
	@Test
	public void barcodeValidationRefusesWhatCannotBePrinted() throws JposException
	{
		creator.validatePrintInlineBarcode(POSPrinterConst.PTR_BCS_EAN13, 80, 2, 0, POSPrinterConst.PTR_BC_TEXT_NONE, "4006381333931");
		for (final int symbology : new int[] { POSPrinterConst.PTR_BCS_EAN13, POSPrinterConst.PTR_BCS_TF, POSPrinterConst.PTR_BCS_MAXICODE }) {
			try {
				creator.validatePrintInlineBarcode(symbology, 80, 2, 0, POSPrinterConst.PTR_BC_TEXT_NONE, "12345");
				fail("symbology " + symbology + " accepted");
			} catch (final JposException e) {
				assertEquals(JposConst.JPOS_E_ILLEGAL, e.getErrorCode());
			}
		}
	}

	@Test
	public void initialStatusIsReady()
	{
		final WNPP0xDCALPrinterDevice.WNPP0xPrinterStatus status = WNPP0xDCALPrinterDevice.initialASB;
		assertFalse(status.offline());
		assertFalse(status.coverOpened());
		assertFalse(status.receiptEnd());
		assertFalse(status.receiptNearEnd());
		assertFalse(status.autoCutterError());
		assertFalse(status.recoverableError());
		assertFalse(status.unrecoverableError());
	}

	/** Offline, the cause is asked with DLE EOT 2, 3 and 4: an open cover shows in the status. */
	@Test
	public void offlineCauseIsAskedWithDleEot() throws Exception
	{
		OSServiceConfiguration.setEntryRegistry(JposServiceLoader.getManager().getEntryRegistry());
		try (StandIn standIn = StandIn.start("WNPP0x")) {
			final WNPP0xDCALPrinterDevice device = new WNPP0xDCALPrinterDevice("WNPP0x", "");
			try {
				device.claim(1000);
				device.enable();
				standIn.state("cover-open");
				final WNPP0xDCALPrinterDevice.WNPP0xPrinterStatus status = new WNPP0xDCALPrinterDevice.WNPP0xPrinterStatus(new byte[7]);
				status.updatePrinterStatusAtOfflineSituation(device.specializeOfflineError(1000, 1000));
				assertTrue(status.coverOpened());
			} finally {
				device.close();
			}
		}
	}
}
