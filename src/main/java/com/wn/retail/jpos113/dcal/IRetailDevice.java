package com.wn.retail.jpos113.dcal;

import com.wn.retail.jpos113.OSServiceConfiguration;

import jpos.JposConst;
import jpos.JposException;

/**
 * The device access layer (DCAL) of one retail device: opened when created, then claimed, enabled,
 * written and read. Input and port events go to a DCALEventListener.
 */
public abstract class IRetailDevice {

	/** Console trace of the CommDevices; off. */
	public static boolean debug = false;

	public abstract boolean isOpened();

	public abstract void close() throws JposException;

	public abstract void claim() throws JposException;

	public abstract void claim(int timeout) throws JposException;

	public abstract void release() throws JposException;

	public abstract boolean isClaimed();

	public abstract void enable() throws JposException;

	public abstract void disable() throws JposException;

	public abstract boolean isEnabled();

	public abstract void addEventListener(DCALEventListener l) throws JposException;

	public abstract void removeEventListener(DCALEventListener l);

	/**
	 * Writes data[offset..offset+bytes).
	 *
	 * @return false if the write did not succeed
	 */
	public abstract boolean write(byte[] data, int offset, int bytes, int timeout) throws JposException;

	/**
	 * Reads at most maxBytes into buffer[offset..], waiting at most timeout ms.
	 *
	 * @return the number of bytes read
	 */
	public abstract int read(byte[] buffer, int offset, int maxBytes, int timeout) throws JposException;

	public abstract int writeRead(byte[] data, int dataOffset, int bytes, byte[] buffer, int bufferOffset, int maxBytes,
			int timeout) throws JposException;

	public abstract OSServiceConfiguration getOSServiceConfiguration();

	public abstract String getDescription(int idx);

	public abstract void flush(int timeout) throws JposException;

	/**
	 * JPOS_PR_NONE unless the device reports its power state.
	 */
	public int getCapPowerReporting() throws JposException {
		return JposConst.JPOS_PR_NONE;
	}
}
