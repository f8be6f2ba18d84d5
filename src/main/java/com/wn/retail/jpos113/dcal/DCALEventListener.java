package com.wn.retail.jpos113.dcal;

/**
 * Receives what a port reports. The callbacks come from the port's reader thread, never from the
 * thread that writes, claims or enables.
 */
public interface DCALEventListener {

	/**
	 * Input from the device: data[0..len); the array may be reused after the call.
	 */
	void inputAvailable(byte[] data, int len);

	/**
	 * A communication error, as JavaPOS error code, extended code and text.
	 */
	void errorOccurred(int error, int errorExtended, String errorText);

	/**
	 * A power state change of the device (JposConst.JPOS_SUE_POWER_*).
	 */
	void statusUpdateOccurred(int status);
}
