/*
 * Tests, sets and clears single bits of a status byte through fixed masks, and keeps the bits a
 * mask selects; every method is static and returns a new value instead of changing its argument.
 */
package com.wn.retail.jpos;

/**
 * Static bit helpers on status bytes. Bit 0 is the least significant bit (0x01), bit 7 the most
 * significant (0x80).
 */
public final class BitCheck {

	private BitCheck() {
	}

	public static boolean isBit0Set(final byte b) {
		// b is sign-extended to int, but the mask keeps only bit 0, so a negative byte such as
		// 0x81 still tests as set.
		return (b & 0x01) != 0;
	}

	public static boolean isBit1Set(final byte b) {
		return (b & 0x02) != 0;
	}

	public static boolean isBit2Set(final byte b) {
		return (b & 0x04) != 0;
	}

	public static boolean isBit2NotSet(final byte b) {
		return (b & 0x04) == 0;
	}

	public static boolean isBit3Set(final byte b) {
		return (b & 0x08) != 0;
	}

	public static boolean isBit5Set(final byte b) {
		return (b & 0x20) != 0;
	}

	public static boolean isBit6Set(final byte b) {
		return (b & 0x40) != 0;
	}

	public static byte setBit0(final byte b) {
		// The OR runs on the sign-extended int and the cast drops the upper bits, so
		// setBit0((byte) 0x80) gives int 0xFFFFFF81 and then byte 0x81.
		return (byte) (b | 0x01);
	}

	public static byte resetBit0(final byte b) {
		// ~0x01 is the int with every bit but bit 0 set, so resetBit0((byte) 0x83) gives 0x82.
		return (byte) (b & ~0x01);
	}

	public static byte setBit1(final byte b) {
		return (byte) (b | 0x02);
	}

	public static byte resetBit1(final byte b) {
		return (byte) (b & ~0x02);
	}

	public static byte setBit2(final byte b) {
		return (byte) (b | 0x04);
	}

	public static byte resetBit2(final byte b) {
		return (byte) (b & ~0x04);
	}

	public static byte setBit3(final byte b) {
		return (byte) (b | 0x08);
	}

	public static byte resetBit3(final byte b) {
		return (byte) (b & ~0x08);
	}

	public static byte setBit5(final byte b) {
		return (byte) (b | 0x20);
	}

	public static byte resetBit5(final byte b) {
		return (byte) (b & ~0x20);
	}

	public static byte setBit6(final byte b) {
		return (byte) (b | 0x40);
	}

	public static byte resetBit6(final byte b) {
		return (byte) (b & ~0x40);
	}

	/**
	 * Keeps only the bits of value that are set in mask.
	 */
	public static byte mask(final byte value, final byte mask) {
		// For example, mask((byte) 0xF6, (byte) 0x0C) gives 0x04.
		return (byte) (value & mask);
	}
}
