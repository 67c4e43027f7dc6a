/*
 * Exposes a JavaPOS receipt printer over JMX. The constructor registers five observable attributes
 * and ten service operations. The device service pushes status updates through an inner populator
 * that forwards to the attribute setters, and each setter emits a change notification only when
 * the value differs. Every operation follows one lease protocol: check the caller's lease token
 * and expiry, enter the lease, drive the POSPrinterService113 through printNormal, printBarCode,
 * printBitmap, cutPaper or directIO, convert a JposException with createJmxException, and leave
 * the lease in a finally block.
 */
package com.wn.retail.jpos113.service.jmx.mbean;

import com.wn.log.WNLoggerFactory;
import com.wn.retail.jpos113.service.jmx.IMBeanDirectIOConst;
import com.wn.retail.jpos113.service.jmx.IServiceAttributeValuePopulator;
import com.wn.retail.jpos113.service.jmx.IServiceAttributeValuePopulatorPosPrinter;
import com.wn.retail.jpos113.service.jmx.IServiceOperationHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.management.MBeanOperationInfo;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.services.POSPrinterService113;

/**
 * JMX management bean implementation for the PosPrinter device.
 */
public class PosPrinterMBean extends ADeviceMBean implements IPosPrinterMBean {

	public static final String SVN_REVISION = "$Revision: 38363 $";
	public static final String SVN_DATE = "$LastChangedDate: 2017-06-13 15:00:39 +0200 (Di, 13 Jun 2017) $";

	/**
	 * Version pair handed to the base class constructor together with the operation handler and
	 * logger.
	 */
	private static final int[] version = { 1, 0 };

	/**
	 * Starts at 0 until the populator reports a state; because setDeviceState notifies only on
	 * change, a first report of 0 sends no notification.
	 */
	int deviceState = 0;

	int attributeChangeNotifications;

	/**
	 * The sensor flags start false, so a first populate call with false produces no notification;
	 * only a switch to true does.
	 */
	boolean paperEnd = false;
	boolean paperNearEnd = false;
	boolean coverOpen = false;

	/**
	 * Starts as an empty string rather than null, but setSWDeviceName compares with
	 * Objects.equals, so a null name can be stored and compared later without failing.
	 */
	String sWDeviceName = "";

	/**
	 * Built once in the constructor and returned unchanged by
	 * createServiceAttributeValuePopulator, so every caller receives the same forwarding instance.
	 */
	private IServiceAttributeValuePopulator valuePopulator;

	/**
	 * Assigned only after the type check below succeeds, so a constructed bean always holds a
	 * POSPrinterService113.
	 */
	private final POSPrinterService113 posPrinterDS;

	public PosPrinterMBean(IServiceOperationHandler serviceOperationHandler) {
		super(version, serviceOperationHandler, WNLoggerFactory.getLogger(PosPrinterMBean.class.getSimpleName()));
		// The type is checked before the cast so a mismatched service aborts construction with a
		// descriptive RuntimeException instead of a ClassCastException; no bean is created in that
		// case.
		if (!(serviceOperationHandler.jposDeviceService() instanceof POSPrinterService113)) {
			throw new RuntimeException("Wrong Device Service Implementation. POSPrinterService113 required.");
		}
		this.posPrinterDS = (POSPrinterService113) serviceOperationHandler.jposDeviceService();

		logger.debug("+++ JMX: New  device MBean instanciated.");

		// Attribute
		addMBeanAttribute("deviceState", "int", "State of the device", true, true, false);
		// Each attribute name registered here is the same string the matching setter passes to
		// getAttributeChangeNotification, so metadata and notifications refer to the same
		// attribute.
		addMBeanAttribute("paperEnd", "boolean", "State of the Paper End Sensor", true, true, false);
		addMBeanAttribute("paperNearEnd", "boolean", "State of the Paper Near End Sensor", true, true, false);
		addMBeanAttribute("coverOpen", "boolean", "State printer cover", true, true, false);
		addMBeanAttribute("sWDeviceName", "String", "SW-DeviceName", true, true, false);

		// Operations
		addMBeanOperation(
				"simplePrintTest", new String[] { String.class.getName() }, new String[] { "leaseToken" },
				new String[] { "leaseToken" }, "Servicefunction: Starts a simple selftest with testprint.", "void",
				MBeanOperationInfo.ACTION);

		// In each registration the three String arrays are parallel, one entry per operation
		// parameter, which is why printBitmap below carries two entries in each.
		addMBeanOperation(
				"paperFeedTest", new String[] { String.class.getName() }, new String[] { "leaseToken" },
				new String[] { "leaseToken" }, "Servicefunction: Starts a feed test.", "void",
				MBeanOperationInfo.ACTION);

		addMBeanOperation(
				"paperFeedAndCutTest", new String[] { String.class.getName() }, new String[] { "leaseToken" },
				new String[] { "leaseToken" }, "Servicefunction: Starts a feed and cut test.", "void",
				MBeanOperationInfo.ACTION);

		addMBeanOperation(
				"recoverFromError", new String[] { String.class.getName() }, new String[] { "leaseToken" },
				new String[] { "leaseToken" }, "Servicefunction: Sends the error reset sequence to the printer.",
				"void", MBeanOperationInfo.ACTION);

		addMBeanOperation(
				"resetPrinter", new String[] { String.class.getName() }, new String[] { "leaseToken" },
				new String[] { "leaseToken" }, "Servicefunction: Reset and init the printer.", "void",
				MBeanOperationInfo.ACTION);

		addMBeanOperation(
				"printBitmap", new String[] { String.class.getName(), String.class.getName() }, new String[] {
						"leaseToken", "pathToBitmap" }, new String[] { "leaseToken", "path to bitmap" },
				"Servicefunction: Prints the bitmap at path!", "void", MBeanOperationInfo.ACTION);

		addMBeanOperation(
				"printTestBarcodes", new String[] { String.class.getName() }, new String[] { "leaseToken" },
				new String[] { "leaseToken" }, "Servicefunction: Prints some Barcodes for Testing Scanners.", "void",
				MBeanOperationInfo.ACTION);

		// The return type names "Map" and "List" for the three query operations match the Map and
		// List results of requestStatistics, requestInventory and getVersions.
		addMBeanOperation(
				"requestStatistics", new String[] { String.class.getName() }, new String[] { "leaseToken" },
				new String[] { "leaseToken" }, "Servicefunction: Gives back device statistics.", "Map",
				MBeanOperationInfo.ACTION);

		addMBeanOperation(
				"requestInventory", new String[] { String.class.getName() }, new String[] { "leaseToken" },
				new String[] { "leaseToken" }, "Servicefunction: Gives back device inventory.", "Map",
				MBeanOperationInfo.ACTION);

		addMBeanOperation(
				"getVersions", new String[] { String.class.getName() }, new String[] { "leaseToken" },
				new String[] { "leaseToken" }, "Servicefunction: Gives back versions of firmware and drivers.",
				"List", MBeanOperationInfo.ACTION);

		// Group all JMX interfaces to one attribute value populator
		this.valuePopulator = new ServiceAttributeValuePopulator();
	}

	public int getDeviceState() {
		return deviceState;
	}

	/**
	 * The old value is saved before overwriting so the notification carries both; for example,
	 * moving from 0 to 2 notifies with old 0 and new 2, and a repeated call with 2 sends nothing.
	 */
	public void setDeviceState(int state) {
		if (deviceState != state) {
			int oldAttributeValue = deviceState;
			deviceState = state;
			sendNotification(getAttributeChangeNotification(
					"deviceState", Integer.valueOf(oldAttributeValue),
					Integer.valueOf(deviceState)));
		}
	}

	public boolean getPaperEnd() {
		return paperEnd;
	}

	/**
	 * Same change-only pattern as setDeviceState, boxed to Boolean for the notification.
	 */
	public void setPaperEnd(boolean state) {
		if (paperEnd != state) {
			boolean oldAttributeValue = paperEnd;
			paperEnd = state;
			sendNotification(getAttributeChangeNotification(
					"paperEnd", Boolean.valueOf(oldAttributeValue),
					Boolean.valueOf(paperEnd)));
		}
	}

	public boolean getCoverOpen() {
		return coverOpen;
	}

	/**
	 * Notifies only on a real open/closed transition of the cover flag.
	 */
	public void setCoverOpen(boolean state) {
		if (coverOpen != state) {
			boolean oldAttributeValue = coverOpen;
			coverOpen = state;
			sendNotification(getAttributeChangeNotification(
					"coverOpen", Boolean.valueOf(oldAttributeValue),
					Boolean.valueOf(coverOpen)));
		}
	}

	public boolean getPaperNearEnd() {
		return paperNearEnd;
	}

	/**
	 * Notifies only when the near-end flag flips.
	 */
	public void setPaperNearEnd(boolean state) {
		if (paperNearEnd != state) {
			boolean oldAttributeValue = paperNearEnd;
			paperNearEnd = state;
			sendNotification(getAttributeChangeNotification(
					"paperNearEnd", Boolean.valueOf(oldAttributeValue),
					Boolean.valueOf(paperNearEnd)));
		}
	}

	/**
	 * IPosPrinterMBean implementation
	 */
	@Override
	public String getSWDeviceName() {
		return sWDeviceName;
	}

	public void setSWDeviceName(String swdevicename) {
		// Objects.equals tolerates null on either side: changing "" to null notifies, while null
		// to null does not.
		if (!Objects.equals(sWDeviceName, swdevicename)) {
			String oldAttributeValue = sWDeviceName;
			this.sWDeviceName = swdevicename;
			sendNotification(getAttributeChangeNotification("sWDeviceName", oldAttributeValue, this.sWDeviceName));
		}
	}

	/**
	 * IPosPrinterMBean implementation
	 */
	@Override
	public void simplePrintTest(String leaseToken) throws Exception {
		logger.debug("+++ JMX: simplePrintTest() called.");
		// Both lease checks run before enterMBeanOperation, so a failed check throws without
		// entering the lease and without reaching the finally block.
		throwExceptionIfLeaseIsWrong(leaseToken);
		throwExceptionIfLeaseIsExpired();
		lease.enterMBeanOperation();
		try {
			// Print Testtext
			StringBuffer sb = new StringBuffer();
			// fill lines
			int lines = 12;
			// Twelve passes with two lines each give 24 numbered text lines, the German and
			// English line sharing the same number from 1 to 12.
			for (int i = 0; i < lines; i++) {
				sb.append("Das ist Test-Text zum Testen. -- Zeile " + (i + 1) + "\n");
				sb.append("This is testtext for testing. -- Line " + (i + 1) + "\n");
			}
			// punch paper behind
			sb.append("\n\n\n\n");
			// The 24 text lines and four trailing feeds go out in a single printNormal call; the
			// cut sequence is sent separately afterwards.
			posPrinterDS.printNormal(POSPrinterConst.PTR_S_RECEIPT, sb.toString());
			// wait and cut paper
			posPrinterDS.printNormal(POSPrinterConst.PTR_S_RECEIPT, "\u001b|fP");
		} catch (JposException e) {
			logger.error("+++ JMX: simplePrintTest() exception.", e);
			// The JposException is converted so JMX clients receive the exception type produced by
			// createJmxException.
			throw createJmxException(e);
		} finally {
			// Runs on success and on failure, so every entered lease is left exactly once.
			lease.leaveMBeanOperation();
		}
	}

	/**
	 * IPosPrinterMBean implementation
	 */
	@Override
	public void paperFeedTest(String leaseToken) throws Exception {
		logger.debug("+++ JMX: paperFeedTest() called.");
		throwExceptionIfLeaseIsWrong(leaseToken);
		throwExceptionIfLeaseIsExpired();
		lease.enterMBeanOperation();
		try {
			// Feeds 15 empty lines and does not cut, unlike paperFeedAndCutTest.
			int linesToFeed = 15;
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < linesToFeed; i++) {
				sb.append("\n");
			}
			posPrinterDS.printNormal(POSPrinterConst.PTR_S_RECEIPT, sb.toString());
		} catch (JposException e) {
			logger.error("+++ JMX: paperFeedTest() exception.", e);
			throw createJmxException(e);
		} finally {
			lease.leaveMBeanOperation();
		}
	}

	@Override
	public void paperFeedAndCutTest(String leaseToken) throws Exception {
		logger.debug("+++ JMX: paperFeedAndCutTest() called.");
		throwExceptionIfLeaseIsWrong(leaseToken);
		throwExceptionIfLeaseIsExpired();
		lease.enterMBeanOperation();
		try {
			int linesToFeed = 15;
			// Uses the same 15-line feed as paperFeedTest, then the helper performs a full cut.
			paperFeedAndCutTestLow(linesToFeed);
		} catch (JposException e) {
			logger.error("+++ JMX: paperFeedAndCutTest() exception.", e);
			throw createJmxException(e);
		} finally {
			lease.leaveMBeanOperation();
		}
	}

	@Override
	public void recoverFromError(String leaseToken) throws Exception {
		logger.debug("+++ JMX: recoverFromError() called.");
		throwExceptionIfLeaseIsWrong(leaseToken);
		throwExceptionIfLeaseIsExpired();
		lease.enterMBeanOperation();
		// directIO is called with null data and object arguments, so the command constant alone
		// selects the action in the service.
		try {
			// Error Recover
			posPrinterDS.directIO(IMBeanDirectIOConst.DIRECTIO_METHOD_POSPRINTER_MBEAN_RECOVERFROMERROR, null, null);
		} catch (JposException e) {
			logger.error("+++ JMX: recoverFromError() exception.", e);
			throw createJmxException(e);
		} finally {
			lease.leaveMBeanOperation();
		}
	}

	@Override
	public void resetPrinter(String leaseToken) throws Exception {
		logger.debug("+++ JMX: resetPrinter() called.");
		throwExceptionIfLeaseIsWrong(leaseToken);
		throwExceptionIfLeaseIsExpired();
		lease.enterMBeanOperation();
		// Same pattern as recoverFromError: a bare directIO command with no data or result object.
		try {
			// Reset and init
			posPrinterDS.directIO(IMBeanDirectIOConst.DIRECTIO_METHOD_POSPRINTER_MBEAN_RESET, null, null);
		} catch (JposException e) {
			logger.error("+++ JMX: resetPrinter() exception.", e);
			throw createJmxException(e);
		} finally {
			lease.leaveMBeanOperation();
		}
	}

	@Override
	public Map<String, String> requestStatistics(String leaseToken) throws Exception {
		// One slot per statistics key below; directIO fills the array in place, and the
		// index-to-key mapping is fixed by position.
		Object[] result = new Object[19];
		logger.debug("+++ JMX: requestStatistics() called.");
		// The map is created before the lease checks but returned only when directIO and all the
		// casts succeed.
		Map<String, String> statistics = new HashMap<String, String>();
		throwExceptionIfLeaseIsWrong(leaseToken);
		throwExceptionIfLeaseIsExpired();
		lease.enterMBeanOperation();
		try {
			posPrinterDS.directIO(IMBeanDirectIOConst.DIRECTIO_METHOD_POSPRINTER_MBEAN_REQUEST_STATISTICS, null, result);
			// Each slot is cast to String: a null slot stores a null value, and a non-String slot
			// throws ClassCastException, which this catch does not convert and which propagates
			// after the finally block leaves the lease.
			statistics.put("STAT_C_LF", (String) result[0]);
			statistics.put("STAT_C_FIRED_DOTS", (String) result[1]);
			statistics.put("STAT_C_CUT_OP", (String) result[2]);

			statistics.put("STAT_C_ERROR_CUTTER", (String) result[3]);
			statistics.put("STAT_C_ERROR_BLACK_MARK", (String) result[4]);
			statistics.put("STAT_C_ERROR_THERMISTOR", (String) result[5]);
			statistics.put("STAT_C_ERROR_VOLTAGE_HIGH", (String) result[6]);
			statistics.put("STAT_C_ERROR_VOLTAGE_LOW", (String) result[7]);
			statistics.put("STAT_C_COVEROPEN", (String) result[8]);
			statistics.put("STAT_C_MAX_TEMP", (String) result[9]);

			statistics.put("STAT_C_LF_TOT", (String) result[10]);
			statistics.put("STAT_C_FIRED_DOTS_TOT", (String) result[11]);
			statistics.put("STAT_C_CUT_OP_TOT", (String) result[12]);

			statistics.put("STAT_T_POWER_ON", (String) result[13]);
			statistics.put("STAT_C_POWER_ON", (String) result[14]);

			statistics.put("STAT_C_EEPROM_UPDATE", (String) result[15]);
			statistics.put("STAT_C_PAPERFEED_CHANGE", (String) result[16]);
			statistics.put("STAT_C_PRINTHEAD_CHANGE", (String) result[17]);
			statistics.put("STAT_C_CUTTER_CHANGE", (String) result[18]);

		} catch (JposException e) {
			logger.error("+++ JMX: requestStatistics() exception.", e);
			throw createJmxException(e);
		} finally {
			lease.leaveMBeanOperation();
		}
		return statistics;
	}

	@Override
	public List<String> getVersions(String leaseToken) throws Exception {
		// A single slot receiving one space-separated version string from the service.
		Object[] result = new Object[1];
		logger.debug("+++ JMX: getVersions() called.");
		List<String> versions = new ArrayList<String>();
		throwExceptionIfLeaseIsExpired();
		throwExceptionIfLeaseIsWrong(leaseToken);
		// Both lease checks have already run at this point, so the lease is entered only for a
		// validated token.
		lease.enterMBeanOperation();
		try {

			posPrinterDS.directIO(IMBeanDirectIOConst.DIRECTIO_METHOD_POSPRINTER_MBEAN_GET_VERSIONS, null, result);
			String erg = (String) result[0];
			// Splits on single spaces: "A1 B2 C3" yields three entries, "A1  B2" yields an empty
			// middle entry, and trailing empty entries are dropped by String.split.
			String[] values = erg.split(" ");
			for (int i = 0; i < values.length; i++) {
				versions.add(values[i]);
			}
		} catch (JposException e) {
			logger.error("+++ JMX: getVersions() exception.", e);
			throw createJmxException(e);
		} finally {
			lease.leaveMBeanOperation();
		}
		return versions;
	}

	@Override
	public Map<String, String> requestInventory(String leaseToken) throws Exception {
		// Three slots for production date, serial number and PCB version, filled in place by
		// directIO.
		Object[] result = new Object[3];
		logger.debug("+++ JMX: requestInventory() called.");
		throwExceptionIfLeaseIsWrong(leaseToken);
		throwExceptionIfLeaseIsExpired();
		lease.enterMBeanOperation();
		Map<String, String> inventory = new HashMap<String, String>();
		try {

			posPrinterDS.directIO(IMBeanDirectIOConst.DIRECTIO_METHOD_POSPRINTER_MBEAN_REQUEST_INVENTORY, null, result);
		} catch (JposException e) {
			logger.error("+++ JMX: requestInventory() exception.", e);
			throw createJmxException(e);
		} finally {
			lease.leaveMBeanOperation();
		}
		// The map is filled after the finally block, so the lease has already been left; this
		// point is reached only when directIO did not throw.
		inventory.put("DEVICE_PRODUCTION_DATE", (String) result[0]);
		inventory.put("DEVICE_SERIAL_NUMBER", (String) result[1]);
		inventory.put("DEVICE_PCB_VERSION", (String) result[2]);

		return inventory;
	}

	/**
	 * Throws an exception describing the device and power state unless the device is ready.
	 */
	private void throwExceptionIfDeviceHasIssue() throws Exception {
		// Returns silently only when the device state equals JPOS_S_OKAY, the inherited
		// javaPosPowerState is online and no paper end is flagged; otherwise it builds a readable
		// message from both states, logs it and throws.
		String deviceStateString;
		String javaPosPowerStateString;

		// device state OK, power state ONLINE and paper available
		if (deviceState == IMBeanDirectIOConst.JPOS_S_OKAY && javaPosPowerState == JposConst.JPOS_PS_ONLINE
				&& paperEnd == false) {
			return; // ok
		}

		// Translates the device state code to a label; any value outside the listed constants
		// becomes "Unknown Device State".
		switch (deviceState) {
			case IMBeanDirectIOConst.JPOS_S_OKAY:
				deviceStateString = "OKAY";
				break;
			case IMBeanDirectIOConst.JPOS_S_CLOSED:
				deviceStateString = "CLOSED";
				break;
			case IMBeanDirectIOConst.JPOS_S_IDLE:
				deviceStateString = "IDLE";
				break;
			case IMBeanDirectIOConst.JPOS_S_BUSY:
				deviceStateString = "BUSY";
				break;
			case IMBeanDirectIOConst.JPOS_S_ERROR:
				deviceStateString = "ERROR";
				break;
			default:
				deviceStateString = "Unknown Device State";
				break;
		}
		// Translates the inherited JavaPOS power state the same way, with a fallback label for
		// unlisted values.
		switch (javaPosPowerState) {
			case JposConst.JPOS_PS_UNKNOWN:
				javaPosPowerStateString = "UNKNOWN";
				break;
			case JposConst.JPOS_PS_ONLINE:
				javaPosPowerStateString = "ONLINE";
				break;
			case JposConst.JPOS_PS_OFF:
				javaPosPowerStateString = "OFF";
				break;
			case JposConst.JPOS_PS_OFFLINE:
				javaPosPowerStateString = "OFFLINE";
				break;
			case JposConst.JPOS_PS_OFF_OFFLINE:
				javaPosPowerStateString = "OFF_OFFLINE";
				break;
			default:
				javaPosPowerStateString = "Unknown Power State";
				break;
		}

		// For a busy device that is offline with no paper the message reads "Device not ready for
		// operation. Device State: BUSY, JavaPOS Power State: OFFLINE, Paper End."; without paper
		// end it ends in a plain period.
		String errMsg =
				String.format(
						"Device not ready for operation. Device State: %s, JavaPOS Power State: %s%s", deviceStateString,
						javaPosPowerStateString, (paperEnd ? ", Paper End." : "."));

		logger.error(errMsg);

		throw new Exception(errMsg);
	}

	/**
	 * IPosPrinterMBean implementation
	 */
	@Override
	public void printTestBarcodes(String leaseToken) throws Exception {
		logger.debug("+++ JMX: printTestBarcodes() called.");
		throwExceptionIfLeaseIsWrong(leaseToken);
		throwExceptionIfLeaseIsExpired();
		lease.enterMBeanOperation();
		try {
			// receipt station, centered EAN-13 with text below
			int width = 450;
			int height = 60;

			// printBarCode takes height before width, so 60 and 450 are passed in that order, and
			// the barcode is centered with its text printed below; a five-line feed and a full cut
			// follow.
			posPrinterDS.printBarCode(POSPrinterConst.PTR_S_RECEIPT, "4008110271538", POSPrinterConst.PTR_BCS_EAN13,
					height, width, POSPrinterConst.PTR_BC_CENTER, POSPrinterConst.PTR_BC_TEXT_BELOW);

			// A shorter feed than paperFeedAndCutTest's 15 lines before cutting.
			paperFeedAndCutTestLow(5);
		} catch (JposException e) {
			throw createJmxException(e);
		} finally {
			lease.leaveMBeanOperation();
		}
	}

	/**
	 * IPosPrinterMBean implementation
	 */
	@Override
	public void printBitmap(String leaseToken, String pathToBitmap) throws Exception {
		logger.debug("+++ JMX: printBitmap() called.");
		throwExceptionIfLeaseIsWrong(leaseToken);
		throwExceptionIfLeaseIsExpired();
		lease.enterMBeanOperation();
		try {
			// The path is handed to the service unchanged, and the bitmap is printed at its own
			// size and centered; three feeds and the cut sequence follow in separate calls.
			posPrinterDS.printBitmap(POSPrinterConst.PTR_S_RECEIPT, pathToBitmap, POSPrinterConst.PTR_BM_ASIS,
					POSPrinterConst.PTR_BM_CENTER);
			// punch paper behind
			posPrinterDS.printNormal(POSPrinterConst.PTR_S_RECEIPT, "\n\n\n");
			// wait and cut paper
			posPrinterDS.printNormal(POSPrinterConst.PTR_S_RECEIPT, "\u001b|fP");
		} catch (JposException e) {
			throw createJmxException(e);
		} finally {
			lease.leaveMBeanOperation();
		}
	}

	/**
	 * Inner class to group diverse ServiceAttributeValuePopulator interfaces.
	 */
	private class ServiceAttributeValuePopulator implements IServiceAttributeValuePopulatorPosPrinter {

		/**
		 * Power state, JavaPOS state and service version go to the base class populate methods,
		 * while the other values pass through this class's setters so that change notifications
		 * fire.
		 */
		@Override
		public void populateJavaPosDeviceServiceVersion(int newValue) {
			PosPrinterMBean.this.populateJavaPosDeviceServiceVersion(newValue);
		}

		@Override
		public void populatePaperEnd(boolean newValue) {
			PosPrinterMBean.this.setPaperEnd(newValue);
		}

		@Override
		public void populatePaperNearEnd(boolean newValue) {
			PosPrinterMBean.this.setPaperNearEnd(newValue);
		}

		@Override
		public void populateDeviceState(int newValue) {
			PosPrinterMBean.this.setDeviceState(newValue);
		}

		@Override
		public void populateCoverOpen(boolean newValue) {
			PosPrinterMBean.this.setCoverOpen(newValue);
		}

		@Override
		public void populateJavaPosState(int newValue) {
			PosPrinterMBean.this.populateJavaPosState(newValue);
		}

		@Override
		public void populateJavaPosPowerState(int newValue) {
			PosPrinterMBean.this.populateJavaPosPowerState(newValue);
		}

		@Override
		public void populateSwDeviceName(String name) {
			PosPrinterMBean.this.setSWDeviceName(name);
		}

	}

	@Override
	public IServiceAttributeValuePopulator createServiceAttributeValuePopulator() {
		// Hands out the single populator built in the constructor rather than creating a new one
		// per call.
		return valuePopulator;
	}

	/**
	 * Low level implementation of paperFeedAndCutTest function.
	 *
	 * @param linesToFeed
	 *            The number of lines to feed before cut.
	 *
	 * @throws JposException
	 */
	private void paperFeedAndCutTestLow(int linesToFeed) throws JposException {
		// Does no lease handling and lets JposException escape, so callers must already hold the
		// lease and convert the exception; a count of zero or less prints an empty string and then
		// cuts.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < linesToFeed; i++) {
			sb.append("\n");
		}
		posPrinterDS.printNormal(POSPrinterConst.PTR_S_RECEIPT, sb.toString());
		// wait and cut paper
		posPrinterDS.cutPaper(POSPrinterConst.PTR_CP_FULLCUT);
	}
}
