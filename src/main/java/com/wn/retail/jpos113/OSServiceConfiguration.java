package com.wn.retail.jpos113;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.config.JposEntryRegistry;

/**
 * The configuration of one device: the JavaPOS entry (jpos.xml) found by its name in the entry
 * registry. The name "POSPrinter.&lt;logicalName&gt;" (used by the DCAL classes) resolves to the same
 * entry as "&lt;logicalName&gt;". Values are read as strings; an empty or unknown key is absent.
 * Int values are read with Integer.decode, so "0x04B8" and "1208" both work.
 */
public class OSServiceConfiguration {

	private static final String DCAL_KEY_PREFIX = "POSPrinter.";

	private static volatile JposEntryRegistry entryRegistry;

	private final String keyName;
	private final JposEntry entry;

	/**
	 * Sets the registry that configurations are looked up in; the service factory calls this with
	 * the JavaPOS loader's registry.
	 */
	public static void setEntryRegistry(final JposEntryRegistry registry) {
		entryRegistry = registry;
	}

	/**
	 * The configuration of the entry named keyName (or, for "POSPrinter.&lt;name&gt;", of the entry
	 * &lt;name&gt;). Throws JPOS_E_NOSERVICE when no such entry exists.
	 */
	public OSServiceConfiguration(final String keyName) throws JposException {
		this.keyName = keyName;
		this.entry = findEntry(keyName);
		if (this.entry == null) {
			throw new JposException(JposConst.JPOS_E_NOSERVICE, "no configuration found for '" + keyName + "'");
		}
	}

	private static JposEntry findEntry(final String keyName) {
		final JposEntryRegistry registry = entryRegistry;
		if (registry == null) {
			return null;
		}
		JposEntry found = registry.getJposEntry(keyName);
		if (found == null && keyName.startsWith(DCAL_KEY_PREFIX)) {
			found = registry.getJposEntry(keyName.substring(DCAL_KEY_PREFIX.length()));
		}
		return found;
	}

	/**
	 * The name this configuration was asked for.
	 */
	public String getKeyName() {
		return keyName;
	}

	/**
	 * The value of key, or null when it is not configured.
	 */
	public String getValue(final String key) {
		final Object value = entry.getPropertyValue(key);
		return (value == null) ? null : value.toString();
	}

	public String getOptionalValue(final String key, final String defaultValue) {
		final String value = getValue(key);
		return (value == null) ? defaultValue : value;
	}

	/**
	 * The value of key as int, or defaultValue when it is not configured. A value that is not an
	 * int throws JPOS_E_NOSERVICE.
	 */
	public int getOptionalValue(final String key, final int defaultValue) throws JposException {
		final String value = getValue(key);
		return (value == null) ? defaultValue : toInt(key, value);
	}

	/**
	 * The value of key as boolean ("true" or "false", any case), or defaultValue when it is not
	 * configured. Any other value throws JPOS_E_NOSERVICE.
	 */
	public boolean getOptionalValue(final String key, final boolean defaultValue) throws JposException {
		final String value = getValue(key);
		if (value == null) {
			return defaultValue;
		}
		if (value.trim().equalsIgnoreCase("true")) {
			return true;
		}
		if (value.trim().equalsIgnoreCase("false")) {
			return false;
		}
		throw illegalValue(key, value);
	}

	/**
	 * The value of key as int; a missing value or one that is not an int throws JPOS_E_NOSERVICE.
	 */
	public int getMandatoryIntValue(final String key) throws JposException {
		return toInt(key, getMandatoryStringValue(key));
	}

	/**
	 * The value of key; a missing value throws JPOS_E_NOSERVICE.
	 */
	public String getMandatoryStringValue(final String key) throws JposException {
		final String value = getValue(key);
		if (value == null) {
			throw new JposException(JposConst.JPOS_E_NOSERVICE, "missing configuration entry '" + key + "' under " + keyName);
		}
		return value;
	}

	private int toInt(final String key, final String value) throws JposException {
		try {
			return Integer.decode(value.trim());
		} catch (final NumberFormatException e) {
			throw illegalValue(key, value);
		}
	}

	private JposException illegalValue(final String key, final String value) {
		return new JposException(JposConst.JPOS_E_NOSERVICE, "illegal value of configuration entry '" + key + "' (=" + value + ") under " + keyName);
	}

	@Override
	public String toString() {
		return "OSServiceConfiguration[" + keyName + "]";
	}
}
