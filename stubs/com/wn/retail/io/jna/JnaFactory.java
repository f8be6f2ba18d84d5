/*
 * Stand-in for the factory of the maker's native USB library (com.wn.retail.io.jna), which cannot
 * be had here. Instead of finding the device by its USB ids, it opens the printer's device node (Linux
 * usblp) named by the system property com.wn.retail.io.jna.device, so a run can point it at the
 * pseudo-terminal of a printer stand-in.
 */
package com.wn.retail.io.jna;

public final class JnaFactory {

	/** System property naming the device node of the USB printer. */
	public static final String DEVICE_PROPERTY = "com.wn.retail.io.jna.device";

	private static final String DEFAULT_DEVICE = "/dev/usb/lp0";

	private JnaFactory() {
	}

	/**
	 * A closed port to the USB printer; the ids only name it in messages.
	 *
	 * @param mi the interface number, -1 for none
	 */
	public static ISimplePort getUsbPrintDevice(final int vendorId, final int productId, final int mi) {
		final String name = String.format("USB printer %04X:%04X", vendorId, productId) + (mi < 0 ? "" : " MI " + mi);
		return new DeviceNodePort(System.getProperty(DEVICE_PROPERTY, DEFAULT_DEVICE), name);
	}
}
