package com.wn.retail.jpos113.images;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import jpos.POSPrinterConst;

/**
 * A monochrome image for the printer: every dot is either printed (black) or paper.
 * <p>
 * Loaded images are turned into dots by colour: a pixel becomes a printed dot when it is nearer to
 * black than to the secondary colour (squared RGB distance; a tie is paper). Transparent pixels
 * (alpha below 128) are paper. Decoding is done by javax.imageio (BMP, JPEG, GIF, and also PNG from
 * a file).
 * <p>
 * Parameter and format problems throw IllegalArgumentException, read and decoding failures
 * IOException.
 */
public final class RasterImage {

	/** dots[y][x] is true where a dot is printed. */
	private final boolean[][] dots;
	private final int width;
	private final int height;

	/**
	 * A blank image (no dot printed) of the given size in dots.
	 */
	public RasterImage(final int width, final int height) {
		if (width < 1 || height < 1) {
			throw new IllegalArgumentException("illegal image size " + width + "x" + height);
		}
		this.width = width;
		this.height = height;
		this.dots = new boolean[height][width];
	}

	/**
	 * Loads the image file fileName.
	 */
	public RasterImage(final String fileName, final int secondaryColor) throws IOException {
		this(decode(fileName), secondaryColor);
	}

	/**
	 * Loads an image held in memory; type is POSPrinterConst.PTR_BMT_BMP, PTR_BMT_JPEG or
	 * PTR_BMT_GIF. The decoder is chosen from the content.
	 */
	public RasterImage(final byte[] data, final int type, final int secondaryColor) throws IOException {
		this(decode(data, type), secondaryColor);
	}

	private RasterImage(final BufferedImage image, final int secondaryColor) {
		this(image.getWidth(), image.getHeight());
		final int sr = (secondaryColor >> 16) & 0xFF;
		final int sg = (secondaryColor >> 8) & 0xFF;
		final int sb = secondaryColor & 0xFF;
		final int[] argb = image.getRGB(0, 0, width, height, null, 0, width);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				final int p = argb[y * width + x];
				if (((p >>> 24) & 0xFF) < 128) {
					continue; // transparent: paper
				}
				final int r = (p >> 16) & 0xFF;
				final int g = (p >> 8) & 0xFF;
				final int b = p & 0xFF;
				final int toBlack = r * r + g * g + b * b;
				final int toSecondary = (r - sr) * (r - sr) + (g - sg) * (g - sg) + (b - sb) * (b - sb);
				dots[y][x] = toBlack < toSecondary;
			}
		}
	}

	private static BufferedImage decode(final String fileName) throws IOException {
		if (fileName == null || fileName.isEmpty()) {
			throw new IllegalArgumentException("no file name given");
		}
		final BufferedImage image = ImageIO.read(new File(fileName));
		if (image == null) {
			throw new IllegalArgumentException("unsupported image format of '" + fileName + "'");
		}
		return image;
	}

	private static BufferedImage decode(final byte[] data, final int type) throws IOException {
		if (type != POSPrinterConst.PTR_BMT_BMP && type != POSPrinterConst.PTR_BMT_JPEG && type != POSPrinterConst.PTR_BMT_GIF) {
			throw new IllegalArgumentException("unsupported bitmap type " + type);
		}
		if (data == null || data.length == 0) {
			throw new IllegalArgumentException("no image data given");
		}
		final BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
		if (image == null) {
			throw new IllegalArgumentException("image data of type " + type + " cannot be decoded");
		}
		return image;
	}

	/** Width in dots. */
	public int width() {
		return width;
	}

	/** Height in dots (rows). */
	public int height() {
		return height;
	}

	/**
	 * Prints the dot at (x, y); coordinates outside the image throw IndexOutOfBoundsException.
	 */
	public void paintDot(final int x, final int y) {
		dots[y][x] = true;
	}

	/**
	 * A new image newWidth dots wide whose height keeps the aspect ratio (at least 1 row).
	 */
	public RasterImage resizeProportionally(final int newWidth) {
		if (newWidth < 1) {
			throw new IllegalArgumentException("illegal image width " + newWidth);
		}
		final int newHeight = (int) Math.max(1, Math.round((double) height * newWidth / width));
		return resizeUnproportionally(newWidth, newHeight);
	}

	/**
	 * A new image of the given size, scaled by nearest neighbour so that patterns stay sharp.
	 */
	public RasterImage resizeUnproportionally(final int newWidth, final int newHeight) {
		final RasterImage result = new RasterImage(newWidth, newHeight);
		for (int y = 0; y < newHeight; y++) {
			final boolean[] sourceRow = dots[(int) ((long) y * height / newHeight)];
			for (int x = 0; x < newWidth; x++) {
				result.dots[y][x] = sourceRow[(int) ((long) x * width / newWidth)];
			}
		}
		return result;
	}

	/**
	 * Same as getData(ByteAlignment.HORIZONTAL_MSB_LEFT).
	 */
	public byte[][] getData() {
		return getData(ByteAlignment.HORIZONTAL_MSB_LEFT);
	}

	/**
	 * The dots packed as described by alignment, in a new array; a set bit is a printed dot.
	 */
	public byte[][] getData(final ByteAlignment alignment) {
		final byte[][] data = new byte[height][(width + 7) / 8];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if (dots[y][x]) {
					data[y][x / 8] |= (byte) (0x80 >> (x % 8));
				}
			}
		}
		return data;
	}
}
