package com.wn.retail.jpos113.service.jmx;

/**
 * The POSPrinter attribute values in addition to the common ones.
 */
public interface IServiceAttributeValuePopulatorPosPrinter extends IServiceAttributeValuePopulator {

	void populatePaperNearEnd(boolean newValue);

	void populatePaperEnd(boolean newValue);

	void populateCoverOpen(boolean newValue);
}
