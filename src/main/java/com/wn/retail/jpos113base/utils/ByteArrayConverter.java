package com.wn.retail.jpos113base.utils;

/**
 * Renders byte arrays as text for log output.
 */
public final class ByteArrayConverter {

	private ByteArrayConverter() {
	}

	/**
	 * Two upper-case hex digits per byte, separated by single blanks, e.g. {0x1B,0x40} gives "1B 40".
	 */
	public static String byteArrayToHexString(final byte[] bytes) {
		final StringBuilder sb = new StringBuilder(bytes.length * 3);
		for (int i = 0; i < bytes.length; i++) {
			if (i > 0) {
				sb.append(' ');
			}
			sb.append(String.format("%02X", bytes[i] & 0xFF));
		}
		return sb.toString();
	}
}
