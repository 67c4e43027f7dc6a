/*
 * Declares the state getters, firmware operations and lease operations shared by the device MBean
 * interfaces that extend it. Each firmware operation takes the lease token as its last argument.
 * jmxLeaseExclusive returns a String.
 */
package com.wn.retail.jpos113.service.jmx.mbean;

/**
 * Lease, firmware and common attribute methods of all device MBeans.
 */
public interface IADeviceMBean {

	boolean getInitialized();

	int[] getVersion();

	int getJavaPosDeviceServiceVersion();

	int getJavaPosState();

	int getJavaPosPowerState();

	void firmwareDownload(String firmwareFile, String leaseToken) throws Exception;

	void firmwareDownload(String[] firmwareFiles, String leaseToken) throws Exception;

	String getFirmwareVersionOfFile(String firmwareFile, String leaseToken) throws Exception;

	String getLoadedFirmwareVersion(String leaseToken) throws Exception;

	String jmxLeaseExclusive(String leaseToken, int leaseTimeInMilliSec);

	void jmxReturnLease(String leaseToken);
}
