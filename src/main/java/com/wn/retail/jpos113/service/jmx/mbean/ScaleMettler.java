package com.wn.retail.jpos113.service.jmx.mbean;

import com.wn.log.WNLoggerFactory;
import com.wn.retail.jpos113.service.jmx.IServiceAttributeValuePopulator;
import com.wn.retail.jpos113.service.jmx.IServiceAttributeValuePopulatorScaleSecMettlerMTSICS;
import com.wn.retail.jpos113.service.jmx.IServiceOperationHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.management.MBeanOperationInfo;

import jpos.JposException;
import jpos.ScaleConst;
import jpos.services.ScaleService113;

/**
 * JPOS Service Mbean for implemented functions for a Mettler-Toledo Scale MT-SICS
 */
public class ScaleMettler extends ADeviceMBean implements IServiceAttributeValuePopulator, IServiceAttributeValuePopulatorScaleSecMettlerMTSICS {

    public static final String SVN_REVISION = "$Revision: 38362 $";
    public static final String SVN_DATE     = "$LastChangedDate: 2017-06-13 14:42:52 +0200 (Di, 13 Jun 2017) $";
    private static final int[] version = new int[]{1, 0};

    int deviceState = 0;
    int attributeChangeNotifications;
    private final ScaleService113 scaleDS;
    private int tareValueToSave = 0;
    private boolean tareValueHasBeenSaved = false;

    /**
     * Constructor
     *
     * @param serviceOperationHandler
     */
    public ScaleMettler(final IServiceOperationHandler serviceOperationHandler) {
        super(version, serviceOperationHandler, WNLoggerFactory.getLogger(ScaleMettler.class.getSimpleName()));
        // The service must be a ScaleService113. Otherwise construction fails before any MBean
        // attribute or operation is registered.
        if (!(serviceOperationHandler.jposDeviceService() instanceof ScaleService113)) {
            throw new RuntimeException("Wrong Device Service Implementation. ScaleService113 required.");
        }
        scaleDS = (ScaleService113) serviceOperationHandler.jposDeviceService();

        /* create MBean attribute */
        addMBeanAttribute("deviceState", "int", "State of the device", true, true, false);
        /* create MBean operations */
        addMBeanOperation("getWeightData", new String[]{"int"}, new String[]{"timeOutInMillisec"}, new String[]{"timeOutInMillisec"},
                "Servicefunction: Starts a weight operation with timeout.", "String", MBeanOperationInfo.ACTION);
        addMBeanOperation("getWeightDataMulti", new String[] { "int", "int" },
	                  new String[] { "timeOutInMillisec", "count" }, new String[] { "timeOutInMillisec", "count" },
			  "Servicefunction: Starts multiple weight operations with timeout.", "List", MBeanOperationInfo.ACTION);
        addMBeanOperation("getWeightUnit", new String[0], new String[0], new String[0],
                "Servicefunction: Deliveres the weight unit of the scale.", "String", MBeanOperationInfo.ACTION);
        addMBeanOperation("saveTare", new String[0], new String[0], new String[0],
                "Servicefunction: Saves the actual tare value.", "int", MBeanOperationInfo.ACTION);
        addMBeanOperation("restoreTare", new String[0], new String[0], new String[0],
                "Servicefunction: Restores the actual tare value.", "int", MBeanOperationInfo.ACTION);
        addMBeanOperation("setTare", new String[]{"int"}, new String[]{"Tare value to set"}, new String[]{"Tare value to set"},
                "Servicefunction: Sets the tare value.", "int", MBeanOperationInfo.ACTION);
        addMBeanOperation("requestInventory", new String[0], new String[0], new String[0],
		  "Servicefunction: Gives back device inventory.", "Map", MBeanOperationInfo.ACTION);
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
            sendNotification(ScaleMettler.super.getAttributeChangeNotification("deviceState", oldAttributeValue, deviceState));
        }
    }

    /**
     * Perfoms readWeight function with the given timeout from device service. If timeout occurs, a String
     * value "NO_WEIGHT_TIMEOUT" delivers. Exceptions of the device service are thrown.
     *
     * @param timeOutInMillisec
     * @return weight data or timeout.
     * @throws Exception
     */
    public String getWeightData(final int timeOutInMillisec) throws Exception {
        logger.debug("+++ JMX: getWeightData() called.");
        throwExceptionIfLeaseIsExpired();
        final int[] weight = new int[1];

        // No JposException is caught here. Every device error, including a timeout reported as an
        // exception, reaches the caller.
        scaleDS.readWeight(weight, timeOutInMillisec);

        // -1 is taken as the timeout marker. Any other value, including 0, is returned as a
        // decimal string.
        if (weight[0] == -1) {
            logger.debug("+++ JMX: getWeightData(): Timeout, NO_WEIGHT_TIMEOUT.");
            return "NO_WEIGHT_TIMEOUT";
        } else {
            logger.debug("+++ JMX: getWeightData() successful. WeightData: %d.", weight[0]);
            return String.valueOf(weight[0]);
        }
    }

    /**
     * Performs multiple weight operations
     *
     * @param  timeOutInMillisec timeout in milliseconds
     * @param  count number of weight operations 
     * @return weight data list
     * @throws Exception
     */
    public List<String> getWeightDataMulti(final int timeOutInMillisec, final int count) throws Exception {
        List<String> weightData = new ArrayList<String>();
        logger.debug("+++ JMX: getWeightDataMulti() called.");
        throwExceptionIfLeaseIsExpired();

	// A count of zero or less returns an empty list. Each iteration runs the lease check again and
	// sleeps 2000 ms, including after the last read, so count 3 takes at least 6 s plus the read
	// times. An exception in any read discards the results gathered so far.
	for ( int i = 0; i < count; i++) {
	    weightData.add( getWeightData( timeOutInMillisec));
	    Thread.sleep( 2000); // pause between the weight operations
        }

  	return weightData;
    }
    
   
    /**
     * Delivers the weight unit of the scale as text, or "WEIGHT_UNIT_UNKNOWN".
     *
     * @return weight unit.
     * @throws Exception
     */
    public String getWeightUnit() throws Exception {
        logger.debug("+++ JMX: getWeightUnit() called.");
        throwExceptionIfLeaseIsExpired();
        final int weightUnit = scaleDS.getWeightUnit();
        if (weightUnit == ScaleConst.SCAL_WU_GRAM) {
            return "GRAM";
        } else if (weightUnit == ScaleConst.SCAL_WU_KILOGRAM) {
            return "KILOGRAM";
        } else if (weightUnit == ScaleConst.SCAL_WU_OUNCE) {
            return "OUNCE";
        } else if (weightUnit == ScaleConst.SCAL_WU_POUND) {
            return "POUND";
        } else {
            return "WEIGHT_UNIT_UNKNOWN";
        }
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
          scaleDS.directIO(directIoNumber, null, result);
      } catch (final JposException e) {
          // The error is logged with the command number and rethrown unchanged.
          logger.error("+++ JMX: getDirectIoMap() with %d exception occured.", directIoNumber);
          throw e;
      }
      // Only result[0] is parsed. Each line needs at least three ';' fields. Field 1 is ignored,
      // and a later line with the same key overwrites an earlier one. For example, "SN;x;123"
      // stores "123" under "SN". A trailing empty third field counts as missing, because split
      // drops trailing empty strings, and indexing it throws.
      String[] resultLineArray = result[0].split("\\n");
      for (final String resultLine : resultLineArray) {
          String[] resultArray = resultLine.split(";");
          resultMap.put(resultArray[0], resultArray[2]);
      }
  }

    /**
     * Read the acutal tare value from device service an saves this to a internal variable.
     *
     * @return
     * @throws Exception
     */
    public int saveTare() throws Exception {
        logger.debug("+++ JMX: saveTare() called.");
        throwExceptionIfLeaseIsExpired();
        tareValueToSave = scaleDS.getTareWeight();
        tareValueHasBeenSaved = true;
        return tareValueToSave;
    }

    /**
     * Sets the given tare value to device. Answers with read back value from the device
     * about new set tare value.
     *
     * @param tareValue - The tare value to set.
     * @return read back value from device about new set tare value.
     * @throws Exception
     */
    public int setTare(final int tareValue) throws Exception {
        logger.debug("+++ JMX: setTare() called with tare value: %d", tareValue);
        throwExceptionIfLeaseIsExpired();
        scaleDS.setTareWeight(tareValue);
        return scaleDS.getTareWeight();
    }

    /**
     * Sets the previously with saveTare() saved tare value to device.
     *
     * @return the saved tare value.
     * @throws Exception if no tare value was saved before.
     */
    public int restoreTare() throws Exception {
        logger.debug("+++ JMX: restoreTare() called.");
        throwExceptionIfLeaseIsExpired();
        if (!tareValueHasBeenSaved) {
            logger.debug("+++ JMX: restoreTare() called with error.");
            throw new Exception("Tare Value was not saved before.");
        }
        scaleDS.setTareWeight(tareValueToSave);
        return tareValueToSave;
    }
    
    /**
     * Deliveres a map with some inventory settings and values from device.
     *
     * @return a map with inventory data
     * @throws Exception
     */
    public Map<String, String> requestInventory() throws Exception {
        logger.debug("+++ JMX: requestInventory() called.");
        throwExceptionIfLeaseIsExpired();
        final Map<String, String> inventory = new HashMap<String, String>();
        // The service version is stored first and is the only entry not read through directIO.
        inventory.put("JAVAPOS_DS_VERSION", String.valueOf(scaleDS.getDeviceServiceVersion()));
        /* Each command is sent by directIO; the quoted part of the answer is stored under the matching key. */
        final int commandSet[] = {1, 2, 4, 5};
        final String commandPara[] = {"", "SICS_LEVEL_VERSIONS", "BALANCE_DATA", "", "BALANCE_SW_VERSION", "SERIAL_NUMBER"};
        String[] result = new String[1];
        for (final int i : commandSet) {
            // result is reused across iterations, so this line logs the previous answer, which is
            // null on the first pass.
            logger.debug("+++ JMX: Try to directIO(cmd = %d,..,obj = \"%s\")", i, result[0]);
            scaleDS.directIO(i, null, result);
            // The answer must contain a double quote. Everything from the first quote on is kept,
            // with all quotes removed, so `V "1.23"` becomes "1.23". An answer without a quote
            // makes substring(-1) throw.
            String strVal = result[0].substring(result[0].indexOf("\"")).replaceAll("\"", "");
            inventory.put(commandPara[i], strVal);
        }
        return inventory;
    }

    /**
     * @see com.wn.retail.jpos113.service.jmx.IServiceAttributeValuePopulator#createServiceAttributeValuePopulator()
     */
    @Override
    public IServiceAttributeValuePopulator createServiceAttributeValuePopulator() {
        return this;
    }

	@Override
	protected String getSWDeviceName() {
		return null;
	}

}
