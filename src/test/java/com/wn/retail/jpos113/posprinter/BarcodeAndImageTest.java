package com.wn.retail.jpos113.posprinter;

import static jpos.POSPrinterConst.PTR_S_RECEIPT;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Test;

import jpos.POSPrinter;
import jpos.POSPrinterConst;
import jpos.config.JposEntry;
import jpos.loader.JposServiceLoader;

/** Barcodes, bitmaps and ruled lines printed through jpos.POSPrinter on the printer stand-in. */
public class BarcodeAndImageTest {

	private static final String GS = "\u001d";
	/** The test bitmap, 16 x 2 dots, the left half black: rows of FF 00. */
	private static final String ROWS = "\u00ff\u0000\u00ff\u0000";

	@Test
	public void printBarCode() throws Exception {
		for (final String model : new String[] { "TH180", "TH250", "WNPP0x", "WNVKP80III" }) {
			try (StandIn standIn = StandIn.start(model)) {
				final POSPrinter printer = standIn.open();
				printer.setMapMode(POSPrinterConst.PTR_MM_DOTS);
				printer.printBarCode(PTR_S_RECEIPT, "4006381333931", POSPrinterConst.PTR_BCS_EAN13, 80, 2, POSPrinterConst.PTR_BC_CENTER,
						POSPrinterConst.PTR_BC_TEXT_BELOW);
				printer.printBarCode(PTR_S_RECEIPT, "{BShop 42", POSPrinterConst.PTR_BCS_Code128, 80, 2, POSPrinterConst.PTR_BC_LEFT,
						POSPrinterConst.PTR_BC_TEXT_NONE);
				// TH250 sends the NUL-terminated form with n = data + 1
				final String end = model.equals("TH250") ? "\u0000" : "";
				assertPrinted(standIn, model, GS + "k\u0043" + (char) (13 + end.length()) + "4006381333931" + end);
				assertPrinted(standIn, model, GS + "k\u0049" + (char) (9 + end.length()) + "{BShop 42" + end);
				if (!model.equals("TH180")) {
					printer.printBarCode(PTR_S_RECEIPT, "QR data", POSPrinterConst.PTR_BCS_QRCODE, 4, 2, POSPrinterConst.PTR_BC_CENTER,
							POSPrinterConst.PTR_BC_TEXT_NONE);
					printer.printBarCode(PTR_S_RECEIPT, "PDF417 data", POSPrinterConst.PTR_BCS_PDF417, 4, 3, POSPrinterConst.PTR_BC_CENTER,
							POSPrinterConst.PTR_BC_TEXT_NONE);
					// GS ( k pL pH cn 'P' m data stores the symbol (pL pH counts from cn), GS ( k 3 0 cn 'Q' m prints it
					assertPrinted(standIn, model, GS + "(k\n\u0000" + "1P1QR data" + GS + "(k\u0003\u00001Q1");
					final String pdf = model.equals("TH250") ? "\n" : "0";
					assertPrinted(standIn, model, GS + "(k\u000e\u0000" + pdf + "P" + pdf + "PDF417 data" + GS + "(k\u0003\u0000" + pdf + "Q" + pdf);
					printer.printBarCode(PTR_S_RECEIPT, "DATAMATRIX 42", POSPrinterConst.PTR_BCS_DATAMATRIX, 4, 4, POSPrinterConst.PTR_BC_CENTER,
							POSPrinterConst.PTR_BC_TEXT_NONE);
					printer.printBarCode(PTR_S_RECEIPT, "AZTEC DATA 42", POSPrinterConst.PTR_BCS_AZTEC, 4, 4, POSPrinterConst.PTR_BC_CENTER,
							POSPrinterConst.PTR_BC_TEXT_NONE);
					// the store-data length covers cn 'P' m and the 13 data bytes, up to the print command
					final String dm = model.equals("TH250") ? "6" : "3";
					assertPrinted(standIn, model, GS + "(k\u0010\u0000" + dm + "P" + dm + "DATAMATRIX 42" + GS + "(k\u0003\u0000" + dm + "Q" + dm);
					assertPrinted(standIn, model, GS + "(k\u0010\u00004P4AZTEC DATA 42" + GS + "(k\u0003\u00004Q4");
				}
			}
		}
	}

	@Test
	public void printBitmap() throws Exception {
		final File file = File.createTempFile("bitmap", ".bmp");
		try {
			Files.write(file.toPath(), bmp());
			for (final String model : new String[] { "TH180", "TH250", "WNPP0x", "WNVKP80III" }) {
				try (StandIn standIn = StandIn.start(model)) {
					standIn.open().printBitmap(PTR_S_RECEIPT, file.getPath(), POSPrinterConst.PTR_BM_ASIS, POSPrinterConst.PTR_BM_LEFT);
					assertPrinted(standIn, model, raster(model));
				}
			}
		} finally {
			file.delete();
		}
	}

	@Test
	public void printMemoryBitmap() throws Exception {
		try (StandIn standIn = StandIn.start("TH180")) {
			standIn.open().printMemoryBitmap(PTR_S_RECEIPT, bmp(), POSPrinterConst.PTR_BMT_BMP, POSPrinterConst.PTR_BM_ASIS,
					POSPrinterConst.PTR_BM_LEFT);
			assertPrinted(standIn, "TH180", raster("TH180"));
		}
	}

	/** NVRAM (configured on all but TH250) stores with FS q and prints with FS p; DS (default) sends the raster again. */
	@Test
	public void setBitmapAndPrintIt() throws Exception {
		final File file = File.createTempFile("bitmap", ".bmp");
		try {
			Files.write(file.toPath(), bmp());
			for (final String model : new String[] { "TH180", "TH250", "WNPP0x", "WNVKP80III" }) {
				final boolean nvram = !model.equals("TH250");
				final JposEntry entry = JposServiceLoader.getManager().getEntryRegistry().getJposEntry(model);
				if (nvram) {
					entry.addProperty("bitmapStorageStrategy", "NVRAM");
				}
				try (StandIn standIn = StandIn.start(model)) {
					final POSPrinter printer = standIn.open();
					printer.setBitmap(1, PTR_S_RECEIPT, file.getPath(), POSPrinterConst.PTR_BM_ASIS, POSPrinterConst.PTR_BM_LEFT);
					final int stored = standIn.paper().length;
					printer.printNormal(PTR_S_RECEIPT, "\u001b|1B");
					final String printed = standIn.paperText().substring(stored);
					if (nvram) {
						assertPrinted(standIn, model, "\u001cq\u0001\u0010\u0000\u0002\u0000" + ROWS);
						assertTrue(model + " printed " + escaped(printed), printed.contains("\u001cp\u00010"));
					} else {
						assertTrue(model + " printed " + escaped(printed), printed.contains(raster(model)));
					}
				} finally {
					entry.removeProperty("bitmapStorageStrategy");
				}
			}
		} finally {
			file.delete();
		}
	}

	/** The line is a bitmap of the line width (576 dots on TH180), lineWidth rows high. */
	@Test
	public void drawRuledLine() throws Exception {
		try (StandIn standIn = StandIn.start("TH180")) {
			final POSPrinter printer = standIn.open();
			printer.setMapMode(POSPrinterConst.PTR_MM_DOTS);
			printer.drawRuledLine(PTR_S_RECEIPT, "8,16", POSPrinterConst.PTR_RL_HORIZONTAL, 2, POSPrinterConst.PTR_LS_SINGLE_SOLID_LINE,
					POSPrinterConst.PTR_COLOR_PRIMARY);
			final char[] row = new char[72];
			Arrays.fill(row, '\u0000');
			row[1] = row[2] = '\u00ff';
			assertPrinted(standIn, "TH180", GS + "v00H\u0000\u0002\u0000" + new String(row) + new String(row));
		}
	}

	private static String raster(final String model) {
		if (model.equals("TH250")) { // DC1 and one row padded to 576 dots
			final char[] pad = new char[70];
			Arrays.fill(pad, '\u0000');
			return "\u0011\u00ff\u0000" + new String(pad) + "\u0011\u00ff\u0000" + new String(pad);
		}
		return GS + "v0" + (model.equals("TH180") ? "0" : "\u0000") + "\u0002\u0000\u0002\u0000" + ROWS;
	}

	/** A BMP of 16 x 2 pixels whose left half is black. */
	private static byte[] bmp() throws Exception {
		final BufferedImage image = new BufferedImage(16, 2, BufferedImage.TYPE_INT_RGB);
		for (int x = 8; x < 16; x++) {
			image.setRGB(x, 0, 0xFFFFFF);
			image.setRGB(x, 1, 0xFFFFFF);
		}
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "bmp", out);
		return out.toByteArray();
	}

	private static void assertPrinted(final StandIn standIn, final String model, final String bytes) throws Exception {
		final String paper = standIn.paperText();
		assertTrue(model + " printed " + escaped(paper), paper.contains(bytes));
	}

	private static String escaped(final String s) {
		final StringBuilder b = new StringBuilder();
		for (final char c : s.toCharArray()) {
			b.append(c >= ' ' && c < 0x7F ? String.valueOf(c) : String.format("<%02X>", (int) c));
		}
		return b.toString();
	}
}
