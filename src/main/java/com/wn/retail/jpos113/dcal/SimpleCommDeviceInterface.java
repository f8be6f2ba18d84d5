package com.wn.retail.jpos113.dcal;

/**
 * A sub-device that listens on a SharedCommDevice.
 */
public interface SimpleCommDeviceInterface {

	/**
	 * The sub-device's listener index on the shared port (3 printer, 0 cash drawer), -1 for none.
	 */
	int getSubDeviceListenerIndex();
}
