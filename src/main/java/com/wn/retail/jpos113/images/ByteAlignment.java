package com.wn.retail.jpos113.images;

/**
 * Layout of the bytes returned by {@link RasterImage#getData(ByteAlignment)}.
 */
public enum ByteAlignment {
	/**
	 * One array per dot row, top row first; each row holds (width + 7) / 8 bytes, the leftmost dot in
	 * the high bit of the first byte; padding bits after the last dot are 0.
	 */
	HORIZONTAL_MSB_LEFT
}
