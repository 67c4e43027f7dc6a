/*
 * Declares the PosPrinter operations on top of the common device ones: print, feed, cut, barcode
 * and bitmap tests, error recovery, reset, and statistics, version and inventory reads.
 * getSWDeviceName alone takes no lease token, and printBitmap takes the token before the bitmap
 * path.
 */
package com.wn.retail.jpos113.service.jmx.mbean;

import java.util.List;
import java.util.Map;

/**
 * Operations of the PosPrinter MBean.
 */
public interface IPosPrinterMBean extends IADeviceMBean {

	String getSWDeviceName();

	void simplePrintTest(String leaseToken) throws Exception;

	void paperFeedTest(String leaseToken) throws Exception;

	void paperFeedAndCutTest(String leaseToken) throws Exception;

	void recoverFromError(String leaseToken) throws Exception;

	void resetPrinter(String leaseToken) throws Exception;

	Map<String, String> requestStatistics(String leaseToken) throws Exception;

	List<String> getVersions(String leaseToken) throws Exception;

	Map<String, String> requestInventory(String leaseToken) throws Exception;

	void printTestBarcodes(String leaseToken) throws Exception;

	void printBitmap(String leaseToken, String pathToBitmap) throws Exception;
}
