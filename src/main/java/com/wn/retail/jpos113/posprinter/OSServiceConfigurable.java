package com.wn.retail.jpos113.posprinter;

import com.wn.retail.jpos113.OSServiceConfiguration;

import jpos.JposException;

/**
 * Implemented by clients that set themselves up with some client local configuration values out of an OSServiceConfiguration.
 */
public interface OSServiceConfigurable {
	
	/**
	 * Implementations read their own values from the given configuration and report failures as
	 * JposException.
	 */
	void loadConfiguration(OSServiceConfiguration deviceConfiguration) throws JposException;

}
