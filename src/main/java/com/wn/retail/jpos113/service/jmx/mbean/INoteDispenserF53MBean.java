/*
 * Declares the note dispenser operations on top of the common device ones: tests, retry and reject
 * limits, cassette statistics, counts, thresholds, serial number and log data requests. Inventory,
 * sensor, device and cassette reads come back as maps of strings. Every operation takes the lease
 * token as its last argument.
 */
package com.wn.retail.jpos113.service.jmx.mbean;

import java.util.Map;

/**
 * Operations of the NoteDispenserF53 MBean.
 */
public interface INoteDispenserF53MBean extends IADeviceMBean {

	Map<String, String> resetTest(String leaseToken) throws Exception;

	void setMaxRejects(int trials, String leaseToken) throws Exception;

	void setMaxNumberOfPickRetries(int value, String leaseToken) throws Exception;

	Map<String, String> getCassetteStatistics(int cassetteIndex, String leaseToken) throws Exception;

	void resetLogStatistics(int type, String leaseToken) throws Exception;

	Map<String, String> requestInventory(String leaseToken) throws Exception;

	Map<String, String> getLightSensorStates(String leaseToken) throws Exception;

	Map<String, String> getDeviceInfo(String leaseToken) throws Exception;

	Map<String, String> getDeviceStatus(String leaseToken) throws Exception;

	void simpleDispenseTest(String denomString, String leaseToken) throws Exception;

	void setCurrentExit(int exit, String leaseToken) throws Exception;

	int[] billDiagnosisTest(int cassette, String leaseToken) throws Exception;

	String getCashCounts(String leaseToken) throws Exception;

	void setCashCounts(String cashcounts, String leaseToken) throws Exception;

	String getLowThresholds(String leaseToken) throws Exception;

	void setLowThresholds(String thresholds, String leaseToken) throws Exception;

	void setSystemSerialNumber(String number, String leaseToken) throws Exception;

	String getSystemSerialNumber(String leaseToken) throws Exception;

	/**
	 * Unlike the other operations here, this one declares no checked exception, so its callers
	 * have no Exception to handle.
	 */
	Map<String, String> getCassetteStatus(int cassIndex, String leaseToken);

	void requestOperationalLogdata(String filename, int what, String leaseToken) throws Exception;
}
