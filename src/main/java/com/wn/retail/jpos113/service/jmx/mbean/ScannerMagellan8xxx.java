package com.wn.retail.jpos113.service.jmx.mbean;

import com.wn.log.WNLoggerFactory;
import com.wn.retail.jpos113.service.jmx.IMBeanDirectIOConst;
import com.wn.retail.jpos113.service.jmx.IServiceAttributeValuePopulator;
import com.wn.retail.jpos113.service.jmx.IServiceAttributeValuePopulatorScannerMagellan8xxx;
import com.wn.retail.jpos113.service.jmx.IServiceOperationHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.management.MBeanOperationInfo;

import jpos.JposException;
import jpos.services.ScannerService113;

/**
 * JPOS Service MBean for implemented functions for a Magellan 8xxx Scanner
 */
public class ScannerMagellan8xxx extends ADeviceMBean implements IServiceAttributeValuePopulator, IServiceAttributeValuePopulatorScannerMagellan8xxx {

    public static final String SVN_REVISION = "$Revision: 38362 $";
    public static final String SVN_DATE     = "$LastChangedDate: 2017-06-13 14:42:52 +0200 (Di, 13 Jun 2017) $";
    private static final int[] version = new int[]{1, 0};

    int deviceState = 0;
    int attributeChangeNotifications;
    private final ScannerService113 scannerDS;
    private volatile boolean newLabelAvailable = false;
    private volatile String scannedLabel;

    /**
     * Creates a new instance of this <code>ScannerMagellan8xxx</code> class.
     *
     * @param serviceOperationHandler
     */
    public ScannerMagellan8xxx(final IServiceOperationHandler serviceOperationHandler) {
        super(version, serviceOperationHandler, WNLoggerFactory.getLogger(ScannerMagellan8xxx.class.getSimpleName()));
        // The service must be a ScannerService113. Otherwise construction fails before any MBean
        // attribute or operation is registered.
        if (!(serviceOperationHandler.jposDeviceService() instanceof ScannerService113)) {
            throw new RuntimeException("Wrong Device Service Implementation. ScannerService113 required.");
        }
        scannerDS = (ScannerService113) serviceOperationHandler.jposDeviceService();

        /* create MBean attribute */
        addMBeanAttribute("deviceState", "int", "State of the device", true, true, false);
        
        /* create MBean operations */
        addMBeanOperation("scanTest", new String[]{"int"}, new String[]{"timeOutInMillisec"}, new String[]{"timeOutInMillisec"},
            "Servicefunction: Starts a simple testscan.", "String", MBeanOperationInfo.ACTION);
        addMBeanOperation("beep", new String[0], new String[0], new String[0],
                "Servicefunction: Do an acknowledge beep.", "void", MBeanOperationInfo.ACTION);
        addMBeanOperation("beep2", new String[0], new String[0], new String[0],
                "Servicefunction: Do a multiple beep.", "void", MBeanOperationInfo.ACTION);
        addMBeanOperation("reset", new String[0], new String[0], new String[0],
                "Servicefunction: Resets the device.", "void", MBeanOperationInfo.ACTION);
        addMBeanOperation("printLabels", new String[0], new String[0], new String[0],
                "Servicefunction: Prints barcode labels on attached POS printer.", "void", MBeanOperationInfo.ACTION);
        addMBeanOperation("requestStatistics", new String[0], new String[0], new String[0],
                "Servicefunction: Gives back device statistics.", "Map", MBeanOperationInfo.ACTION);
        addMBeanOperation("requestInventory", new String[0], new String[0], new String[0],
                "Servicefunction: Gives back device inventory.", "Map", MBeanOperationInfo.ACTION);
        addMBeanOperation("getVersions", new String[0], new String[0], new String[0],
                "Servicefunction: Gives back versions of firmware and drivers.", "List", MBeanOperationInfo.ACTION);
    }

    /**
     * Returns the current device state.
     */
    public int getDeviceState() {
        return deviceState;
    }
    
    /**
     * Updates the device state and sends an attribute change notification when it changes.
     */
    public void populateDeviceState(final int state) {
        if (deviceState != state) {
            final int oldAttributeValue = deviceState;
            deviceState = state;
            sendNotification(ScannerMagellan8xxx.super.getAttributeChangeNotification("deviceState", oldAttributeValue, deviceState));
        }
    }

    /**
     * Waits for timeout or data available. A timeout of zero or less waits without limit.
     *
     * @param timeOutInMillisec
     * @return label data or "NO_LABEL" on timeout.
     * @throws Exception
     */
    public String scanTest(final int timeOutInMillisec) throws Exception {
        logger.debug("+++ JMX: scanTest() called.");
        throwExceptionIfLeaseIsExpired();
        final int raster = 1000;
        int timeElapsed = 0;
        // The flag is cleared first, so a label populated before this call is not returned. Only a
        // label arriving during the wait counts.
        newLabelAvailable = false;
        while (!newLabelAvailable) {
            Thread.sleep(raster);
            timeElapsed += raster;
            // The flag is checked again after each sleep, so a label that arrives during the last
            // interval wins over the timeout. The wait is counted in whole 1000 ms steps, so a
            // 2500 ms timeout returns after 3000 ms. A timeout of zero or less never ends the
            // loop.
            if (!newLabelAvailable && timeOutInMillisec > 0 && timeElapsed >= timeOutInMillisec) {
                logger.debug("+++ JMX: scanTest(): Timeout, NO_LABEL.");
                return "NO_LABEL";
            }
        }
        logger.debug("+++ JMX: scanTest() successful. Length of Label: %d Labeldata: %s.", scannedLabel.length(), scannedLabel);
        // The flag is reset so the next scanTest call needs a fresh label.
        newLabelAvailable = false;
        return scannedLabel;
    }
    
    /**
     * Performs a direct io to reset the device.
     *
     * @throws Exception
     */
    public void reset() throws JposException {
        String[] result = new String[2];
        try {
            // The answer in result is not read. Only a thrown JposException signals failure.
            scannerDS.directIO(IMBeanDirectIOConst.WNJPOS_DIRECTIO_GET_PSC_SCANNER_RESET, null, result);
        } catch (final JposException e) {
            logger.error("+++ JMX: getDirectIoMap() with %d exception occured.",
                    IMBeanDirectIOConst.WNJPOS_DIRECTIO_GET_PSC_SCANNER_FORCE_BEEP);
            throw e;
        }
    }
    
    /**
     * Performs a direct io to test a beep.
     *
     * @throws Exception
     */
    public void beep() throws Exception {
        String[] result = new String[2];
        try {
            scannerDS.directIO(IMBeanDirectIOConst.WNJPOS_DIRECTIO_GET_PSC_SCANNER_FORCE_BEEP, null, result);
        } catch (final JposException e) {
            logger.error("+++ JMX: getDirectIoMap() with %d exception occured.",
                    IMBeanDirectIOConst.WNJPOS_DIRECTIO_GET_PSC_SCANNER_FORCE_BEEP);
            throw e;
        }
    }

    /**
     * Performs a direct io to test a beep2.
     *
     * @throws Exception
     */
    public void beep2() throws Exception {
        String[] result = new String[2];
        try {
            scannerDS.directIO(IMBeanDirectIOConst.WNJPOS_DIRECTIO_GET_PSC_SCANNER_FORCE_LONG_BEEP, null, result);
        } catch (final JposException e) {
            logger.error("+++ JMX: getDirectIoMap() with %d exception occured.",
                    IMBeanDirectIOConst.WNJPOS_DIRECTIO_GET_PSC_SCANNER_FORCE_BEEP);
            throw e;
        }
    }
    
    /**
     * Deliveres a map with statistic settings from the scanner. Gathered by directIO from device.
     *
     * @return a map with statistic data
     * @throws Exception
     */
    public Map<String, String> requestStatistics() throws Exception {
        logger.debug("+++ JMX: requestStatistics() called.");
        throwExceptionIfLeaseIsExpired();
        final Map<String, String> statistics = new HashMap<String, String>();
        // The entries are built solely from the lines of the directIO answer.
        getDirectIoMap(IMBeanDirectIOConst.WNJPOS_DIRECTIO_GET_PSC_SCANNER_STATISTICS_DATA, statistics);
        return statistics;
    }

    /**
     * Performs a direct io and parse the return data. Each line of the result is split at ';',
     * the first field is used as key and the third as value.
     *
     * @param directIoNumber
     * @param resultMap
     * @throws Exception
     */
  public void getDirectIoMap(final int directIoNumber, final Map<String, String> resultMap) throws Exception {
      String[] result = new String[2];
      try {
          scannerDS.directIO(directIoNumber, null, result);
      } catch (final JposException e) {
          logger.error("+++ JMX: getDirectIoMap() with %d exception occured.", directIoNumber);
          throw e;
      }
      // Only result[0] is parsed. Each line needs at least three ';' fields, and field 1 is
      // ignored. A later duplicate key overwrites an earlier one, and a trailing empty third field
      // counts as missing because split drops trailing empty strings.
      String[] resultLineArray = result[0].split("\\n");
      for (final String resultLine : resultLineArray) {
          String[] resultArray = resultLine.split(";");
          resultMap.put(resultArray[0], resultArray[2]);
      }
  }

    /**
     * Deliveres a map with inventory data from the scanner. Gathered by directIO from device.
     *
     * @return a map with inventory data
     * @throws Exception
     */
    public Map<String, String> requestInventory() throws Exception {
        logger.debug("+++ JMX: requestInventory() called.");
        throwExceptionIfLeaseIsExpired();
        final Map<String, String> inventory = new HashMap<String, String>();
        // The version entry goes in first. A device line whose key is "JAVAPOS_DS_VERSION" would
        // overwrite it.
        inventory.put("JAVAPOS_DS_VERSION", String.valueOf(scannerDS.getDeviceServiceVersion()));
        getDirectIoMap(IMBeanDirectIOConst.WNJPOS_DIRECTIO_GET_PSC_SCANNER_INFORMATION_DATA, inventory);
        return inventory;
    }


  /**
     * Deliveres a list with versions of firmware and javaposdriver.
     *
     * @return a list with version data
     */
    public List<String> getVersions() {
        // Fixed placeholder strings are returned without touching the device. Each one carries a
        // two-letter prefix, for example "FW1234567DUMMY".
        final List<String> versions = new ArrayList<String>();

        /* Dummy firmware version */
        versions.add("FW" + "1234567DUMMY");

        /* Dummy Java driver version */
        versions.add("JP" + "1234567DUMMY");
        return versions;
    }
    
    /**
     * Only logs the call; no labels are printed.
     */
    public void printLabels() {
    	logger.debug("printLabels called.");
    }
  
    /**
     * @see com.wn.retail.jpos113.service.jmx.IServiceAttributeValuePopulator#createServiceAttributeValuePopulator()
     */
    @Override
    public IServiceAttributeValuePopulator createServiceAttributeValuePopulator() {
        return this;
    }

    /**
     * @see com.wn.retail.jpos113.service.jmx.IServiceAttributeValuePopulatorScannerMagellan8xxx#populateScannedLabel(byte[], int, byte[])
     */
    @Override
    public void populateScannedLabel(final byte[] rawData, final int labelType, final byte [] labelData) {
        // The text is decoded with the platform default charset. labelType and labelData are not
        // used. The label is stored before the flag is set so that a caller seeing the flag finds
        // the new label.
        scannedLabel = new String(rawData);
        newLabelAvailable = true;
    }

	@Override
	public void populateScannedLabel(String labelData) {
		// The label is stored before the flag is set so that a caller seeing the flag finds the
		// new label.
		scannedLabel = labelData;
        newLabelAvailable = true;
	}

	@Override
	protected String getSWDeviceName() {
		return null;
	}

}
