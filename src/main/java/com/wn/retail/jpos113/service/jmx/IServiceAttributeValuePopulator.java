package com.wn.retail.jpos113.service.jmx;

/**
 * Receives the service attribute values that a device service publishes for management.
 */
public interface IServiceAttributeValuePopulator {

	void populateJavaPosState(int newValue);

	void populateJavaPosPowerState(int newValue);

	void populateJavaPosDeviceServiceVersion(int newValue);

	void populateDeviceState(int newValue);

	void populateSwDeviceName(String name);
}
