package com.wn.retail.jpos113.dcal;

import com.wn.log.WNLogger;
import com.wn.log.WNLoggerFactory;
import com.wn.retail.jpos113.OSServiceConfiguration;

import java.lang.reflect.InvocationTargetException;

import jpos.JposConst;
import jpos.JposException;

/**
 * Wraps the DCAL device configured for a name and traces every call (logger
 * "&lt;name&gt;.TraceRetailDevice": calls at debug, data bytes at trace level). Calls, results and
 * exceptions are passed on unchanged; listeners are handed to the wrapped device as they are, so
 * events keep their thread.
 */
public class TraceRetailDevice extends IRetailDevice {

	private static final String DCAL_CLASS_KEY = "dcalClass";

	private final IRetailDevice dcal;
	private final WNLogger log;

	private TraceRetailDevice(final IRetailDevice dcal, final WNLogger log) {
		this.dcal = dcal;
		this.log = log;
	}

	/**
	 * Creates the device that the entry 'dcalClass' of the configuration name names, e.g.
	 * "TH180CommDevice(PRT)": a class name, taken from this package when it has none, optionally
	 * followed by its parameter in parentheses. The device is constructed with (parameter,
	 * configuration of name).
	 *
	 * @param name the configuration key, "POSPrinter.&lt;logicalName&gt;"
	 * @param param the parameter if 'dcalClass' gives none
	 * @return the device, wrapped in a TraceRetailDevice
	 * @throws JposException JPOS_E_NOSERVICE for a missing entry or class; the device constructor's
	 *         own JposException as it is
	 */
	public static IRetailDevice instanciateRetailDevice(final String name, final String param) throws JposException {
		final OSServiceConfiguration configuration = new OSServiceConfiguration(name);
		final String dcalClass = configuration.getMandatoryStringValue(DCAL_CLASS_KEY).trim();
		String className = dcalClass;
		String parameter = param;
		final int open = dcalClass.indexOf('(');
		if (open >= 0) {
			if (!dcalClass.endsWith(")")) {
				throw new JposException(JposConst.JPOS_E_NOSERVICE,
						"configuration entry '" + DCAL_CLASS_KEY + "' (=" + dcalClass + ") under " + name + ": missing ')'");
			}
			className = dcalClass.substring(0, open).trim();
			parameter = dcalClass.substring(open + 1, dcalClass.length() - 1);
		}
		if (className.indexOf('.') < 0) {
			className = TraceRetailDevice.class.getPackage().getName() + "." + className;
		}

		final WNLogger log = WNLoggerFactory.getLogger(name, TraceRetailDevice.class.getSimpleName());
		log.debug("creating %s('%s') for %s", className, parameter, name);
		final IRetailDevice device;
		try {
			device = Class.forName(className).asSubclass(IRetailDevice.class)
					.getConstructor(String.class, OSServiceConfiguration.class).newInstance(parameter, configuration);
		} catch (final InvocationTargetException e) {
			if (e.getCause() instanceof JposException) {
				throw (JposException) e.getCause();
			}
			throw new JposException(JposConst.JPOS_E_NOSERVICE, "cannot create " + className + " for " + name + ": " + e.getCause(), e);
		} catch (final ReflectiveOperationException | ClassCastException e) {
			throw new JposException(JposConst.JPOS_E_NOSERVICE,
					"configuration entry '" + DCAL_CLASS_KEY + "' (=" + dcalClass + ") under " + name + ": no DCAL class " + className, e);
		}
		return new TraceRetailDevice(device, log);
	}

	/**
	 * The device this object traces.
	 */
	public IRetailDevice getWrappedDcal() {
		return dcal;
	}

	/**
	 * Hex text of buf[offset..offset+len), e.g. "1D 61 CF".
	 */
	public static String Byte2String(final byte[] buf, final int offset, final int len) {
		final StringBuilder text = new StringBuilder(len * 3);
		for (int i = offset; i < offset + len; i++) {
			if (text.length() > 0) {
				text.append(' ');
			}
			text.append(String.format("%02X", buf[i] & 0xFF));
		}
		return text.toString();
	}

	/**
	 * Readable text of buf[offset..offset+len): printable ASCII as it is, other bytes as &lt;XX&gt;.
	 */
	public static String transformFromByteArray(final byte[] buf, final int offset, final int len) {
		final StringBuilder text = new StringBuilder(len);
		for (int i = offset; i < offset + len; i++) {
			final int b = buf[i] & 0xFF;
			if (b >= 0x20 && b < 0x7F) {
				text.append((char) b);
			} else {
				text.append(String.format("<%02X>", b));
			}
		}
		return text.toString();
	}

	@Override
	public boolean isOpened() {
		return dcal.isOpened();
	}

	@Override
	public void close() throws JposException {
		log.debug("close()");
		dcal.close();
	}

	@Override
	public void claim() throws JposException {
		log.debug("claim()");
		dcal.claim();
	}

	@Override
	public void claim(final int timeout) throws JposException {
		log.debug("claim(%d)", timeout);
		dcal.claim(timeout);
	}

	@Override
	public void release() throws JposException {
		log.debug("release()");
		dcal.release();
	}

	@Override
	public boolean isClaimed() {
		return dcal.isClaimed();
	}

	@Override
	public void enable() throws JposException {
		log.debug("enable()");
		dcal.enable();
	}

	@Override
	public void disable() throws JposException {
		log.debug("disable()");
		dcal.disable();
	}

	@Override
	public boolean isEnabled() {
		return dcal.isEnabled();
	}

	@Override
	public void addEventListener(final DCALEventListener l) throws JposException {
		log.debug("addEventListener(%s)", l);
		dcal.addEventListener(l);
	}

	@Override
	public void removeEventListener(final DCALEventListener l) {
		log.debug("removeEventListener(%s)", l);
		dcal.removeEventListener(l);
	}

	@Override
	public boolean write(final byte[] data, final int offset, final int bytes, final int timeout) throws JposException {
		log.debug("write(%d bytes, timeout %d)", bytes, timeout);
		if (log.isTraceEnabled()) {
			log.trace("write data: %s", Byte2String(data, offset, bytes));
		}
		final boolean written = dcal.write(data, offset, bytes, timeout);
		log.debug("write() = %b", written);
		return written;
	}

	@Override
	public int read(final byte[] buffer, final int offset, final int maxBytes, final int timeout) throws JposException {
		log.debug("read(max %d bytes, timeout %d)", maxBytes, timeout);
		final int n = dcal.read(buffer, offset, maxBytes, timeout);
		log.debug("read() = %d", n);
		if (log.isTraceEnabled()) {
			log.trace("read data: %s", Byte2String(buffer, offset, n));
		}
		return n;
	}

	@Override
	public int writeRead(final byte[] data, final int dataOffset, final int bytes, final byte[] buffer, final int bufferOffset,
			final int maxBytes, final int timeout) throws JposException {
		log.debug("writeRead(%d bytes, max %d bytes, timeout %d)", bytes, maxBytes, timeout);
		if (log.isTraceEnabled()) {
			log.trace("writeRead data: %s", Byte2String(data, dataOffset, bytes));
		}
		final int n = dcal.writeRead(data, dataOffset, bytes, buffer, bufferOffset, maxBytes, timeout);
		log.debug("writeRead() = %d", n);
		if (log.isTraceEnabled()) {
			log.trace("writeRead answer: %s", Byte2String(buffer, bufferOffset, n));
		}
		return n;
	}

	@Override
	public OSServiceConfiguration getOSServiceConfiguration() {
		return dcal.getOSServiceConfiguration();
	}

	@Override
	public String getDescription(final int idx) {
		return dcal.getDescription(idx);
	}

	@Override
	public void flush(final int timeout) throws JposException {
		log.debug("flush(%d)", timeout);
		dcal.flush(timeout);
	}

	@Override
	public int getCapPowerReporting() throws JposException {
		final int cap = dcal.getCapPowerReporting();
		log.debug("getCapPowerReporting() = %d", cap);
		return cap;
	}
}
