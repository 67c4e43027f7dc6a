package com.wn.retail.jpos113.service.jmx.mbean;

import com.wn.log.WNLoggerFactory;
import com.wn.retail.jpos113.service.jmx.IServiceAttributeValuePopulator;
import com.wn.retail.jpos113.service.jmx.IServiceAttributeValuePopulatorScaleFruitMagellanPSCSasi;
import com.wn.retail.jpos113.service.jmx.IServiceOperationHandler;

import java.util.HashMap;
import java.util.Map;

import javax.management.MBeanOperationInfo;

import jpos.JposConst;
import jpos.JposException;
import jpos.ScaleConst;
import jpos.services.ScaleService113;

/**
 * JPOS Service Mbean for implemented functions for a Magellan Scale with PSC SASI Protocol
 */
public class ScaleFruit extends ADeviceMBean implements IServiceAttributeValuePopulator, IServiceAttributeValuePopulatorScaleFruitMagellanPSCSasi {

    public static final String SVN_REVISION = "$Revision: 38362 $";
    public static final String SVN_DATE     = "$LastChangedDate: 2017-06-13 14:42:52 +0200 (Di, 13 Jun 2017) $";
    private static final int[] version = new int[]{1, 0};

    int deviceState = 0;
    int attributeChangeNotifications;
    private final ScaleService113 scaleDS;
    private int tareValueToSave = 0;
    private boolean tareValueHasBeenSaved = false;
    /**
     * -1 means no unit price has been set. getUnitPrice returns it as is until setUnitPrice is
     * called.
     */
    private long unitPrice = -1;

    /**
     * Creates a new instance of this <code>ScaleFruit</code> class.
     *
     * @param serviceOperationHandler
     */
    public ScaleFruit(final IServiceOperationHandler serviceOperationHandler) {
        super(version, serviceOperationHandler, WNLoggerFactory.getLogger(ScaleFruit.class.getSimpleName()));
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
        addMBeanOperation("getWeightUnit", new String[0], new String[0], new String[0],
                "Servicefunction: Deliveres the weight unit of the scale.", "String", MBeanOperationInfo.ACTION);
        addMBeanOperation("saveTare", new String[0], new String[0], new String[0],
                "Servicefunction: Saves the actual tare value.", "int", MBeanOperationInfo.ACTION);
        addMBeanOperation("restoreTare", new String[0], new String[0], new String[0],
                "Servicefunction: Restores the actual tare value.", "int", MBeanOperationInfo.ACTION);
        addMBeanOperation("setTare", new String[]{"int"}, new String[]{"Tare value to set"}, new String[]{"Tare value to set"},
                "Servicefunction: Sets the tare value.", "int", MBeanOperationInfo.ACTION);
        addMBeanOperation("setUnitPrice", new String[]{"int"}, new String[]{"Unit Price to set"}, new String[]{"Tare value to set"},
                "Servicefunction: Sets the unit price.", "int", MBeanOperationInfo.ACTION);
        addMBeanOperation("getUnitPrice", new String[0], new String[0], new String[0],
                "Servicefunction: Gets the unit price.", "int", MBeanOperationInfo.ACTION);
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
        // A notification is sent only when the state really changes. Populating the same state
        // again is silent.
        if (deviceState != state) {
            // The old value is captured before the assignment so the notification carries both the
            // old and the new state.
            final int oldAttributeValue = deviceState;
            deviceState = state;
            sendNotification(ScaleFruit.super.getAttributeChangeNotification("deviceState", oldAttributeValue, deviceState));
        }
    }

    /**
     * Perfoms readWeight function with the given timeout from device service. If a unit price is set, it is
     * passed to the device first. If timeout occurs, a String value "NO_WEIGHT_TIMEOUT" delivers. For known
     * error codes a string with the error message is delivered, other exceptions are thrown.
     *
     * @param timeOutInMillisec
     * @return weight data or timeout or error.
     * @throws Exception
     */
    public String getWeightData(final int timeOutInMillisec) throws Exception {
        logger.debug("+++ JMX: getWeightData() called.");
        // The lease is checked before any device access, so an expired lease leaves the unit price
        // and the scale untouched.
        throwExceptionIfLeaseIsExpired();
        // readWeight writes its result into this one-element array.
        final int[] weight = new int[1];
        // A unit price is sent to the device only when it is positive, and it is sent again before
        // every read. A value of zero or less, including the initial -1, skips the call, so the
        // device keeps whatever price it already holds.
        if (unitPrice > 0) {
            scaleDS.setUnitPrice(unitPrice);
        }
        try {
            scaleDS.readWeight(weight, timeOutInMillisec);
        } catch (final JposException e) {
            logger.debug("+++ JMX:getWeightData() with exception occured: %s", e.getMessage());
            // These codes are turned into message strings instead of exceptions. JPOS_E_ILLEGAL
            // maps to "ERROR_106", JPOS_E_TIMEOUT maps to "ERROR_112", and JPOS_E_EXTENDED maps to
            // "ERROR_203" only when the extended code is 203.
            if (e.getErrorCode() == JposConst.JPOS_E_ILLEGAL) {
                logger.debug("+++ JMX:getWeightData() errorCode: JPOS_E_ILLEGAL");
                return "ERROR_106: Unit price not set.";
            } else if (e.getErrorCode() == JposConst.JPOS_E_EXTENDED) {
                logger.debug("+++ JMX:getWeightData() errorCode: JPOS_E_EXTENDED");
                /* 203: same weight as at the last weighting */
                if (e.getErrorCodeExtended() == 203) {
                    return "ERROR_203: No move since last weighting. Please move weight and try again.";
                }
            } else if (e.getErrorCode() == JposConst.JPOS_E_TIMEOUT) {
                logger.debug("+++ JMX:getWeightData() errorCode: JPOS_E_TIMEOUT");
                return "ERROR_112 Timeout (no weight on scale).";
            }
            // Every other error code is rethrown unchanged, including JPOS_E_EXTENDED with an
            // extended code other than 203.
            throw e;
        }
        // -1 is taken as the timeout marker. Any other value, including 0, is returned as a
        // decimal string, for example 1250 becomes "1250".
        if (weight[0] == -1) {
            logger.debug("+++ JMX: getWeightData(): Timeout, NO_WEIGHT_TIMEOUT.");
            return "NO_WEIGHT_TIMEOUT";
        } else {
            logger.debug("+++ JMX: getWeightData() successful. WeightData: %d.", weight[0]);
            return String.valueOf(weight[0]);
        }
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
     * Read the acutal tare value from device service an saves this to a internal variable.
     *
     * @return
     * @throws Exception
     */
    public int saveTare() throws Exception {
        logger.debug("+++ JMX: saveTare() called.");
        throwExceptionIfLeaseIsExpired();
        // The flag is set only after getTareWeight returns. If that call throws, the previously
        // saved value and the flag stay as they were.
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
        // The return value is what the service reports after the set, not the argument.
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
        // Restoring before any saveTare throws. After one save, restore can be repeated and reuses
        // the same value each time.
        if (!tareValueHasBeenSaved) {
            logger.debug("+++ JMX: restoreTare() called with error.");
            throw new Exception("Tare Value was not saved before.");
        }
        scaleDS.setTareWeight(tareValueToSave);
        return tareValueToSave;
    }

    /**
     * Stores the unit price. A positive unit price is passed to the device before each
     * getWeightData call.
     * 
     * @param uPrice
     * @return uPrice
     * @throws Exception
     */
    public int setUnitPrice(int uPrice) throws Exception {
      logger.debug("+++ JMX: setUnitPrice() called with tare value: %d", uPrice);
      throwExceptionIfLeaseIsExpired();
      // The int is widened to long, so the (int) casts in this method and getUnitPrice return
      // exactly the value that was passed in.
      unitPrice = uPrice;
      return (int) unitPrice;      
    }
    
    /**
     * Get the Unit Price
     * 
     * @throws Exception
     */    
    public int getUnitPrice() throws Exception {
      logger.debug("+++ JMX: getUnitPrice() called with tare value.");
      throwExceptionIfLeaseIsExpired();
      return (int) unitPrice;    
    }
  
    
    /**
     * Deliveres a map with some inventory settings and values from device.
     *
     * REMARK: Apart from the device service version, all entries are filled with "n.a.".
     *
     * @return a map with inventory data
     * @throws Exception
     */
    public Map<String, String> requestInventory() throws Exception {
        logger.debug("+++ JMX: requestInventory() called.");
        throwExceptionIfLeaseIsExpired();
        final Map<String, String> inventory = new HashMap<String, String>();
        inventory.put("JAVAPOS_DS_VERSION", String.valueOf(scaleDS.getDeviceServiceVersion()));
        /* The inventory commands are not queried from the device; each key gets a dummy value. */
        final int commandSet[] = {1, 2, 4, 5};
        final String commandPara[] = {"", "SICS_LEVEL_VERSIONS", "BALANCE_DATA", "", "BALANCE_SW_VERSION", "SERIAL_NUMBER"};
        for (final int i : commandSet) {
        	logger.debug("+++ JMX: requestInventory() NOT FUNCTIONAL. Filling array with dummy values.");
            inventory.put(commandPara[i], "n.a.");
        }
        return inventory;
    }

    /**
     * @see com.wn.retail.jpos113.service.jmx.IServiceAttributeValuePopulator#createServiceAttributeValuePopulator()
     */
    @Override
    public IServiceAttributeValuePopulator createServiceAttributeValuePopulator() {
        // This MBean serves as its own attribute value populator.
        return this;
    }

	@Override
	protected String getSWDeviceName() {
		return null;
	}

}
