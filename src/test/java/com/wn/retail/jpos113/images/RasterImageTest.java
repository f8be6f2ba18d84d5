/*
 * Checks that RasterImage packs an RGB image into rows of one-bit dots, whether it reads BMP bytes
 * from memory or a BMP file from disk, and that the colour argument decides which pixels count as
 * paper. testImage builds one fixed pattern and encode turns it into BMP bytes with ImageIO. Both
 * loading paths must then give the rows in EXPECTED.
 */
package com.wn.retail.jpos113.images;

import static org.junit.Assert.assertArrayEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import jpos.POSPrinterConst;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RasterImageTest {

	/**
	 * JUnit creates this folder before each test and deletes it afterwards, so the written BMP
	 * never outlives its test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** 10x2 white image, black at (0,0), (7,0), (8,0) and (9,1). */
	private static BufferedImage testImage() {
		final BufferedImage image = new BufferedImage(10, 2, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 2; y++) {
			for (int x = 0; x < 10; x++) {
				image.setRGB(x, y, 0xFFFFFF);
			}
		}
		// Row 0 has dots 0, 7 and 8: bits 7 and 0 of byte 0 give 0x81, and dot 8 is bit 7 of byte
		// 1, giving 0x80. Row 1's only dot, 9, is bit 6 of byte 1, giving 0x40.
		image.setRGB(0, 0, 0x000000);
		image.setRGB(7, 0, 0x000000);
		image.setRGB(8, 0, 0x000000);
		image.setRGB(9, 1, 0x000000);
		return image;
	}

	/** Rows of (10 + 7) / 8 = 2 bytes, leftmost dot in bit 7, padding bits 0. */
	private static final byte[][] EXPECTED = {
			{ (byte) 0x81, (byte) 0x80 },
			{ (byte) 0x00, (byte) 0x40 } };

	private static byte[] encode(final BufferedImage image, final String format) throws IOException {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, format, out);
		return out.toByteArray();
	}

	@Test
	public void memoryBitmapIsPackedRowByRowMsbLeft() throws IOException {
		final RasterImage image = new RasterImage(encode(testImage(), "bmp"), POSPrinterConst.PTR_BMT_BMP, 0xFFFFFF);
		assertArrayEquals(EXPECTED, image.getData());
	}

	@Test
	public void fileBitmapIsPackedRowByRowMsbLeft() throws IOException {
		final File file = folder.newFile("test.bmp");
		ImageIO.write(testImage(), "bmp", file);
		assertArrayEquals(EXPECTED, new RasterImage(file.getPath(), 0xFFFFFF).getData());
	}

	@Test
	public void pixelNearerSecondaryColorThanBlackIsPaper() throws IOException {
		final BufferedImage darkRed = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
		// In the red channel, 0xA0 lies 160 from black and 95 from 0xFF. So with 0xFF0000 as the
		// second colour the pixel turns to paper, while against white, which is also 255 away in
		// green and blue, it stays a dot.
		darkRed.setRGB(0, 0, 0xA00000);
		final byte[] bmp = encode(darkRed, "bmp");
		assertArrayEquals(new byte[][] { { (byte) 0x80 } }, new RasterImage(bmp, POSPrinterConst.PTR_BMT_BMP, 0xFFFFFF).getData());
		assertArrayEquals(new byte[][] { { 0x00 } }, new RasterImage(bmp, POSPrinterConst.PTR_BMT_BMP, 0xFF0000).getData());
	}
}
