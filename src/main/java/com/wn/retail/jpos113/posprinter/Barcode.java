/*
 * Expands a UPC-E barcode string into eleven UPC-A digits without a check digit, choosing the
 * layout by the last data digit; any input it cannot handle is returned unchanged.
 */
package com.wn.retail.jpos113.posprinter;

final class Barcode {

    private Barcode() {
    }

	public static String convertUPCE2UPCA(String upceCode) {
		StringBuilder upcaCode = new StringBuilder(11);

		// offset + 1 is the index of the first of the six data digits
		int offset;
		// Six chars are the bare data digits; a leading '0' in seven or eight chars is skipped,
		// and chars after the six data digits are not used.
		if (upceCode.length() == 6) {
			offset = -1;
		} else if (upceCode.length() == 7) {
			if (upceCode.charAt(0) == '0') {
				offset = 0;
			} else {
				offset = -1;
			}
		} else if (upceCode.length() == 8) {
			if (upceCode.charAt(0) == '0') {
				offset = 0;
			} else {
				return upceCode;
			}
		} else {
			return upceCode; // Unknown UPC-E Code
		}

		upcaCode.append('0'); // Number System is always 0

		// the last data digit selects how the code is expanded
		switch (upceCode.charAt(offset + 6)) {
			// E.g. "123450": last digit 0 gives 0 + 12 + 0 + 0000 + 345 = "01200000345".
			case '0':
			case '1':
			case '2': {
				upcaCode.append(upceCode.charAt(offset + 1))
						.append(upceCode.charAt(offset + 2))
						.append(upceCode.charAt(offset + 6))
						.append("0000")
						.append(upceCode.charAt(offset + 3))
						.append(upceCode.charAt(offset + 4))
						.append(upceCode.charAt(offset + 5));
				break;
			}
			case '3': {
				upcaCode.append(upceCode.charAt(offset + 1))
						.append(upceCode.charAt(offset + 2))
						.append(upceCode.charAt(offset + 3))
						.append("00000")
						.append(upceCode.charAt(offset + 4))
						.append(upceCode.charAt(offset + 5));
				break;
			}
			// E.g. "123454" gives 0 + 1234 + 00000 + 5 = "01234000005".
			case '4': {
				upcaCode.append(upceCode.charAt(offset + 1))
						.append(upceCode.charAt(offset + 2))
						.append(upceCode.charAt(offset + 3))
						.append(upceCode.charAt(offset + 4))
						.append("00000")
						.append(upceCode.charAt(offset + 5));
				break;
			}
			case '5':
			case '6':
			case '7':
			case '8':
			// Here the last data digit stays as the final digit: "123455" gives "01234500005".
			case '9': {
				upcaCode.append(upceCode.charAt(offset + 1))
						.append(upceCode.charAt(offset + 2))
						.append(upceCode.charAt(offset + 3))
						.append(upceCode.charAt(offset + 4))
						.append(upceCode.charAt(offset + 5))
						.append("0000")
						.append(upceCode.charAt(offset + 6));
				break;
			}
			default: {
				// not a digit
				return upceCode;
			}
		}
		// Each branch adds ten chars after the leading '0', so the result is eleven digits long.
		return upcaCode.toString();
	}
}
