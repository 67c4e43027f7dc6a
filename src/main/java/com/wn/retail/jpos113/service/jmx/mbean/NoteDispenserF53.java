/*
 * Exposes a JavaPOS cash changer service for a note dispenser device as a JMX MBean. Each
 * registered operation becomes a lease-guarded call on the service, mostly through directIO with a
 * command constant and an array that carries input or output. Most operations check the lease
 * token and its expiry, enter the lease operation, call the service and leave the operation in a
 * finally block, rewrapping JposException as a plain Exception that carries only its message. The
 * service pushes state back through the populate callbacks, which update the device state, the
 * cassette count and eight per-cassette maps, and emit JMX notifications. getCassetteStatus joins
 * such a stored snapshot with live threshold and inserted data fetched through getLowThresholds
 * and getDeviceStatus.
 */
package com.wn.retail.jpos113.service.jmx.mbean;

import com.wn.log.WNLoggerFactory;
import com.wn.retail.jpos113.service.jmx.IMBeanDirectIOConst;
import com.wn.retail.jpos113.service.jmx.IServiceAttributeValuePopulator;
import com.wn.retail.jpos113.service.jmx.IServiceAttributeValuePopulatorCashChangerF53;
import com.wn.retail.jpos113.service.jmx.IServiceOperationHandler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.management.MBeanOperationInfo;
import javax.management.Notification;

import jpos.JposException;
import jpos.services.CashChangerService113;

/**
 * Implements a JMX MBean for the NOTEDISPENSER_F53 device class
 */
public class NoteDispenserF53 extends ADeviceMBean implements IServiceAttributeValuePopulator, IServiceAttributeValuePopulatorCashChangerF53, INoteDispenserF53MBean {

	public static final String SVN_REVISION = "$Revision: 38364 $";
	public static final String SVN_DATE = "$LastChangedDate: 2017-06-13 15:14:04 +0200 (Di, 13 Jun 2017) $";

	/**
	 * Version pair handed to the base MBean constructor.
	 */
	private static final int[] version = new int[]{1,0};

	/**
	 * Last device state pushed by the service; it starts at 0 and changes only through
	 * setDeviceState, which also notifies listeners.
	 */
	int deviceState = 0;

	int attributeChangeNotifications;

	/**
	 * Snapshots of per-cassette status for indices 1 to 8, replaced with fresh copies by
	 * populateCassetteStatus. getCassetteStatus adds the Threshold and "Cass inserted" entries
	 * into the same map and returns it, so callers get a map this object still holds and may
	 * change again.
	 */
	Map<String, String> cassette1 = new HashMap<String, String>();
	Map<String, String> cassette2 = new HashMap<String, String>();
	Map<String, String> cassette3 = new HashMap<String, String>();
	Map<String, String> cassette4 = new HashMap<String, String>();
	Map<String, String> cassette5 = new HashMap<String, String>();
	Map<String, String> cassette6 = new HashMap<String, String>();
	Map<String, String> cassette7 = new HashMap<String, String>();
	Map<String, String> cassette8 = new HashMap<String, String>();

	/**
	 * Set only by populateNumberOfCassettes; unlike deviceState, a change here raises no
	 * notification.
	 */
	int numberOfCassettes;

	/**
	 * Service that every device operation delegates to; the constructor fixes its type, so the
	 * cast is done once.
	 */
	private final CashChangerService113 cashChangerDS;

	/**
	 * Device class name reported to the base MBean.
	 */
	@Override
    protected String getSWDeviceName() {
        return "NOTEDISPENSER_F53";
    }

	/**
	 * Builds the MBean around the handler's service. The handler must supply a
	 * CashChangerService113; otherwise construction fails with a RuntimeException before any
	 * attribute or operation is registered.
	 */
	public NoteDispenserF53(IServiceOperationHandler serviceOperationHandler) { 
		super(version, serviceOperationHandler, WNLoggerFactory.getLogger(NoteDispenserF53.class.getSimpleName()));
		logger.debug(" +++++ NoteDispenserF53 MBean instance created +++++");

		// The type check comes before the cast below, so a wrong service fails here with a
		// readable message rather than with a ClassCastException.
		if (! (serviceOperationHandler.jposDeviceService() instanceof CashChangerService113)) {
			throw new RuntimeException("Wrong Device Service Implementation. CashChangerService113 required.");
		}
		cashChangerDS = (CashChangerService113)serviceOperationHandler.jposDeviceService();

		// add attributes
		addMBeanAttribute("deviceState", "int", "State of the device", true, true, false);
		addMBeanAttribute("numberOfCassettes", "int", "Number of Cassette Cardridges", true, true, false);

		// add operations
		addMBeanOperation("resetTest", 
				new String [] { "java.lang.String" }, 
				new String [] { "leaseToken" }, 
				new String [] { "leaseToken" }, 
				"Initiates a reset test. Gives back sensor level information.", 
				"java.util.Map", 
				MBeanOperationInfo.ACTION);

		// In each registration the string arrays describe the parameters in the same order as the
		// Java method of the same name, and the return type string matches that method's result.
		// Any change to a method signature must be mirrored here.
		addMBeanOperation("setMaxRejects", 
				new String [] { "int", "java.lang.String" },
				new String [] { "trials", "leaseToken" }, 
				new String [] { "trials", "leaseToken" }, 
				"Sets the maximum count of rejects.", 
				"void", 
				MBeanOperationInfo.ACTION);

		addMBeanOperation("setMaxNumberOfPickRetries", 
				new String [] { "int", "java.lang.String" },
				new String [] { "value", "leaseToken" }, 
				new String [] { "value", "leaseToken" }, 
				"Sets the maximum count of dispenses.", 
				"void", 
				MBeanOperationInfo.ACTION);

		addMBeanOperation("getCassetteStatistics", 
				new String [] { "int", "java.lang.String" },
				new String [] { "cassetteIndex", "leaseToken" }, 
				new String [] { "cassetteIndex", "leaseToken" }, 
				"Gives back statistics of specified cassette.", 
				"java.util.Map", 
				MBeanOperationInfo.ACTION);

		addMBeanOperation("getDeviceInfo", 
				new String [] { "java.lang.String" }, 
				new String [] { "leaseToken" }, 
				new String [] { "leaseToken" }, 
				"Gives back device infos.", 
				"java.util.Map", 
				MBeanOperationInfo.ACTION);

		addMBeanOperation("resetLogStatistics", 
                new String [] { "int", "java.lang.String" }, 
                new String [] { "type", "leaseToken" }, 
                new String [] { "type", "leaseToken" }, 
                "Resets the device statistic information.", 
                "void", 
                MBeanOperationInfo.ACTION);
		
		addMBeanOperation("requestInventory", 
				new String [] { "java.lang.String" }, 
				new String [] { "leaseToken" }, 
				new String [] { "leaseToken" }, 
				"Gives back device inventory.", 
				"java.util.Map", 
				MBeanOperationInfo.ACTION);

		addMBeanOperation("getLightSensorStates", 
				new String [] { "java.lang.String" }, 
				new String [] { "leaseToken" }, 
				new String [] { "leaseToken" }, 
				"Gives back the states of the light sensors.", 
				"java.util.Map", 
				MBeanOperationInfo.ACTION);

		addMBeanOperation("getDeviceStatus", 
				new String [] { "java.lang.String" }, 
				new String [] { "leaseToken" }, 
				new String [] { "leaseToken" }, 
				"Gives back the device status.", 
				"java.util.Map", 
				MBeanOperationInfo.ACTION);

		addMBeanOperation("getSystemSerialNumber", 
				new String [] { "java.lang.String" }, 
				new String [] { "leaseToken" }, 
				new String [] { "leaseToken" }, 
				"Gives back system serial number.", 
				"java.lang.String", 
				MBeanOperationInfo.ACTION);

		addMBeanOperation("getCassetteStatus", 
				new String [] { "int", "java.lang.String" },
				new String [] { "CassetteID", "leaseToken" }, 
				new String [] { "CassetteID", "leaseToken" }, 
				"Gives back the status of specified cassette.", 
				"java.util.Map", 
				MBeanOperationInfo.ACTION);

		addMBeanOperation("setSystemSerialNumber", 
				new String [] { "java.lang.String", "java.lang.String" },
				new String [] { "SerialNumberToSet", "leaseToken" }, 
				new String [] { "SerialNumberToSet", "leaseToken" }, 
				"Writes serial number into F53.", 
				"void", 
				MBeanOperationInfo.ACTION);

		addMBeanOperation("setCurrentExit", 
				new String [] { "int", "java.lang.String" },
				new String [] { "exit", "leaseToken" }, 
				new String [] { "exit", "leaseToken" }, 
				"Defines exit tray 1 means front tray 2 means reject tray.", 
				"void", 
				MBeanOperationInfo.ACTION);

		addMBeanOperation("simpleDispenseTest", 
				new String [] { "java.lang.String", "java.lang.String" },
				new String [] { "denomString", "leaseToken" }, 
				new String [] { "Denomination String", "leaseToken" }, 
				"Initiates a simple dispense test.", 
				"void", 
				MBeanOperationInfo.ACTION);

		addMBeanOperation("billDiagnosisTest", 
				new String [] { "int", "java.lang.String" },
				new String [] { "cassette", "leaseToken" }, 
				new String [] { "cassette" , "leaseToken"}, 
				"Initiates a bill diagnosis.", 
				"int []", 
				MBeanOperationInfo.ACTION);

		addMBeanOperation("setCashCounts", 
				new String [] { "java.lang.String", "java.lang.String" },
				new String [] { "cashCounts", "leaseToken" }, 
				new String [] { "String containing the cash counts in the form ;<denom>:<count>,...", "leaseToken"}, 
				"Sets the cash counts for all denominations.", 
				"void", 
				MBeanOperationInfo.ACTION);

		// The only operation with three parameters; its file name is handed on to the service
		// unchanged.
		addMBeanOperation("requestOperationalLogdata", 
                new String [] { "java.lang.String", "int", "java.lang.String" },
                new String [] { "filename", "what", "leaseToken" }, 
                new String [] { "filename incl. path for logdata file.", "type of data", "leaseToken"}, 
                "Creates a binary file including F53 logdata.", 
                "void", 
                MBeanOperationInfo.ACTION);

		addMBeanOperation("getCashCounts", 
				new String [] { "java.lang.String" }, 
				new String [] { "leaseToken" }, 
				new String [] { "leaseToken" }, 
				"Gives back the cash counts.", 
				"String", 
				MBeanOperationInfo.ACTION);

        addMBeanOperation("setLowThresholds", 
                new String [] { "java.lang.String", "java.lang.String" },
                new String [] { "thresholds", "leaseToken" }, 
                new String [] { "String containing the thresholds", "leaseToken"}, 
                "Sets the low thresholds for all denominations.", 
                "void", 
                MBeanOperationInfo.ACTION);

        addMBeanOperation("getLowThresholds", 
                new String [] { "java.lang.String" }, 
                new String [] { "leaseToken" }, 
                new String [] { "leaseToken" }, 
                "Gives back the states of the light sensors.", 
                "String", 
                MBeanOperationInfo.ACTION);
	}

	public int getDeviceState() {
		return deviceState;
	}

	/**
	 * Stores a new state and sends an attribute change notification with the old and new values,
	 * but only when the value differs. For example, going from 0 to 3 sends one notification
	 * carrying 0 and 3, and a second call with 3 sends none.
	 */
	private void setDeviceState(int state) {
        if(deviceState != state) {
            // The old value is captured before the assignment so the notification can report both
            // values.
            final int oldAttributeValue = deviceState;
            deviceState = state;
            sendNotification(getAttributeChangeNotification("deviceState", oldAttributeValue, deviceState));
        }
	}

	/**
	 * Service callback; it routes through setDeviceState, so listeners hear only of real changes.
	 */
	@Override
	public void populateDeviceState(int state) {
		setDeviceState(state);
	}

	/**
	 * Asks the service to reset the device and returns the map that the service puts in result[0].
	 * A result of any other type yields an empty map.
	 */
	@Override
	public Map<String, String> resetTest(String leaseToken) throws Exception {
		// Creating the transport parameter (output) for data from the service
		Object[] result = new Object[1];

		logger.debug("+++ JMX: resetTest() called.");

		try {
			// The lease is checked, and entered, before the device command. Every entered
			// operation is left again, on a device failure before rethrowing.
			throwExceptionIfLeaseIsWrong(leaseToken);
			throwExceptionIfLeaseIsExpired();
			lease.enterMBeanOperation();
			// Calling the directio method of the service with the correct parameter
			cashChangerDS.directIO(IMBeanDirectIOConst.DIRECTIO_METHOD_RESET_DEVICE, null, result);
		}
		catch (JposException jpe) {
			logger.error("+++ JMX: resetTest() Exception.", jpe);
			lease.leaveMBeanOperation();
			throw new Exception(jpe.getMessage());
		}
		// The cast checks only that result[0] is a Map. A null result is therefore returned as
		// null, while any other non-map type falls into the empty-map branch below.
		try {
			return (Map <String,String>)result[0];
		}
		catch (ClassCastException cce) {
			Map <String,String> devInfo = new HashMap<String, String>();
			return devInfo;	                
		}

		finally {
			lease.leaveMBeanOperation();		}

	}

	/**
	 * Sends the limit as a one-element int array; the result array is passed but never read
	 * afterward.
	 */
	@Override
	public void setMaxRejects(int trials, String leaseToken) throws Exception {
		// Creating the transport parameter (output) for data from the 
		// service of type string
		String[] result = new String[2];

		logger.debug("+++ JMX: setMaxRejects() called.");

		try {
			throwExceptionIfLeaseIsWrong(leaseToken);
			throwExceptionIfLeaseIsExpired();
			lease.enterMBeanOperation();
			// Calling the directio method of the service with the correct parameter
			cashChangerDS.directIO(IMBeanDirectIOConst.DIRECTIO_METHOD_SET_MAX_REJECTS, new int[] { trials } , result);
		}
		catch (JposException jpe) {
			logger.error("+++ JMX: setMaxRejects() Exception.", jpe);
			throw new Exception(jpe.getMessage());
		}
		finally {
			lease.leaveMBeanOperation();
		}
	}


	/**
	 * Same flow as setMaxRejects, using the pick-retry command constant. The log text names it
	 * setMaxDispenses, after that constant, so log searches need that name.
	 */
	@Override
	public void setMaxNumberOfPickRetries(int value, String leaseToken) throws Exception {
		String[] result = new String[2];

		logger.debug("+++ JMX: setMaxDispenses() called.");

		try {
			throwExceptionIfLeaseIsWrong(leaseToken);
			throwExceptionIfLeaseIsExpired();
			lease.enterMBeanOperation();
			cashChangerDS.directIO(IMBeanDirectIOConst.DIRECTIO_METHOD_SET_MAX_DISPENSES, new int[]{value} , result);
		}
		catch (JposException jpe) {
			logger.error("+++ JMX: setMaxDispenses() Exception.", jpe);
			throw new Exception(jpe.getMessage());
		}
		finally {
			lease.leaveMBeanOperation();
		}
	}


    /**
     * Builds a key/value map from the multi-line "CassetteStatus[i]" entry of the device status.
     * The status comes first from getDeviceStatus, which runs its own lease checks; if that call
     * fails, this method returns null. The first two lines of the entry are skipped, each
     * remaining line is split at "=", and a trailing carriage return is cut from the value.
     * Example: "h1\nh2\nNotes=12\r\nRejects=0" gives Notes=12 and Rejects=0.
     */
    @Override
    public Map<String, String> getCassetteStatistics(int cassetteIndex, String leaseToken) throws Exception {
        logger.debug("+++ JMX: requestStatistics() called.");
        try {
            Map<String, String> statistics = new HashMap<String, String>();
            Map<String, String> status = null;

            throwExceptionIfLeaseIsWrong(leaseToken);
            throwExceptionIfLeaseIsExpired();

            try {
                status = getDeviceStatus(leaseToken);
            }
            catch (Exception e) {
                return null;
            }

            lease.enterMBeanOperation();

            String key = "CassetteStatus[" + cassetteIndex + "]";

            // With no status map the value stays empty. The split then yields one empty line, the
            // loop does not run, and an empty map is returned.
            String cstate = "";
            if(status != null) {
                cstate = status.get(key);
            }

            String[] st = cstate.split("\n");

            for(int i = 2; i < st.length; i++) 
            {

                String[] sp = st[i].split("=");

                // Takes the last character of the value, so that a line ending in "\r" from a CRLF
                // line end can be trimmed below.
                String lastSign = sp[1].substring(sp[1].length() - 1, sp[1].length());
                String val = "";

                if(lastSign.equals("\r")) {
                    val = sp[1].substring(0, sp[1].length() - 1);
                }
                else {
                    val = sp[1];
                }

                statistics.put(sp[0], val);
            }

            return statistics;
        }
        catch (Exception e) {
            // Any failure while parsing, such as a line without "=", ends here and is rethrown as
            // a plain Exception carrying its message.
            logger.error("+++ JMX: requestStatistics() exception.", e);
            throw new Exception(e.getMessage());
        }
        finally {
            lease.leaveMBeanOperation();
        }
    }


    /**
     * Passes the statistic type as a one-element int array to the log data reset command; nothing
     * is read back from result.
     */
    @Override
    public void resetLogStatistics(int type, String leaseToken) throws Exception {
        logger.debug("+++ JMX: resetLogStatistics() called.");

        try {
            throwExceptionIfLeaseIsWrong(leaseToken);
            throwExceptionIfLeaseIsExpired();
            lease.enterMBeanOperation();

            Object[] result = new Object[1];

            cashChangerDS.directIO(IMBeanDirectIOConst.DIRECTIO_LOGDATA_RESET_COUNTER, new int[] { type }, result);
        }
        catch (JposException e) {
            logger.error("+++ JMX: resetStatistics() called.", e);
            throw new Exception(e.getMessage());
        }
        finally {
            lease.leaveMBeanOperation();
        }
    }
	
	/**
	 * Combines the service version, the system serial number and three device info entries into
	 * one map. The lease is checked by the nested getSystemSerialNumber and getDeviceInfo calls,
	 * each of which enters and leaves the lease operation itself, so device info is fetched twice.
	 * The service version is read before any lease check.
	 */
	@Override
	public Map<String, String> requestInventory(String leaseToken) throws Exception {

		logger.debug("+++ JMX: requestInventory() called.");

		try {
			Map<String, String> inventory = new HashMap<String, String>();

			inventory.put("JAVAPOS_DS_VERSION", String.valueOf(cashChangerDS.getDeviceServiceVersion()));
			inventory.put("SYSTEM_SERIAL_NUMBER", String.valueOf(getSystemSerialNumber (leaseToken)));

			Map<String, String> devinfo = getDeviceInfo(leaseToken);
			lease.enterMBeanOperation();

			// An entry missing from device info gives a null value in the inventory map.
			String model = devinfo.get("Model");
			String idCode = devinfo.get("Identification code");
			String serialNum = devinfo.get("Reservation data (for serial#) 20");

			inventory.put("DEVICE_SERIAL_NUMBER", serialNum);
			inventory.put("MODEL", model);
			inventory.put("IDCODE", idCode);

			return inventory;
		}
		catch (JposException e) {
			logger.error("+++ JMX: requestInventory() exception.", e);
			throw new Exception(e.getMessage());
		}
		finally {
			lease.leaveMBeanOperation();
		}
	}

	/**
	 * Unlike resetTest, this method has no fallback: a result that is not a Map reaches the caller
	 * as a ClassCastException.
	 */
	@Override
	public Map<String, String> getLightSensorStates(String leaseToken) throws Exception {
		// Creating the transport parameter (output) for data from the service
		Object[] result = new Object[1];

		logger.debug("+++ JMX: getLightSensorStates() called.");

		try {
			throwExceptionIfLeaseIsWrong(leaseToken);
			throwExceptionIfLeaseIsExpired();
			lease.enterMBeanOperation();

			// Calling the directio method of the service with the correct parameter
			cashChangerDS.directIO(IMBeanDirectIOConst.DIRECTIO_METHOD_GET_LIGHTSENSORSTATE, null, result);
			Map<String, String> sensorStates = (Map <String,String>)result[0];
			return sensorStates;
		}
		catch (JposException e) {
			logger.error("+++ JMX: getLightSensorStates() Exception.", e);
			throw new Exception(e.getMessage());
		}
		finally {
			lease.leaveMBeanOperation();
		}
	}

	/**
	 * Fetches the device information map, and a result that is not a Map gives null;
	 * getSystemSerialNumber and requestInventory read keys from this map. The lease is checked and
	 * entered outside the try, so a wrong or expired lease throws before any operation is entered
	 * or left.
	 */
	@Override
	public Map<String, String> getDeviceInfo(String leaseToken) throws Exception {
		// Creating the transport parameter (output) for data from the service
		Object[] result = new Object[1];

		logger.debug("+++ JMX: getDeviceInfo() called.");
		throwExceptionIfLeaseIsWrong(leaseToken);
		throwExceptionIfLeaseIsExpired();
		lease.enterMBeanOperation();

		try {
			// Calling the directio method of the service with the correct parameter
			cashChangerDS.directIO(IMBeanDirectIOConst.DIRECTIO_METHOD_GET_DEVICE_INFO, null, result);
			try {
				return (Map <String,String>)result[0];
			}
			catch (ClassCastException cce) {
				return null;	                
			}

		}
		catch (JposException e) 
		{
			logger.error("+++ JMX: getDeviceInfo() Exception.", e);
			throw new Exception(e.getMessage());
		}
		finally {
			lease.leaveMBeanOperation();
		}
	}

	/**
	 * Same flow as getDeviceInfo but with the device state command, and a result that is not a Map
	 * gives an empty map instead of null. getCassetteStatistics and addCassetteSetOrNot look up
	 * per-cassette keys in this map.
	 */
	@Override
	public Map<String, String> getDeviceStatus(String leaseToken) throws Exception {
		// Creating the transport parameter (output) for data from the service
		Object[] result = new Object[1];

		logger.debug("+++ JMX: getDeviceStatus() called.");
		throwExceptionIfLeaseIsWrong(leaseToken);
		throwExceptionIfLeaseIsExpired();
		lease.enterMBeanOperation();

		try {
			// Calling the directio method of the service with the correct parameter
			cashChangerDS.directIO(IMBeanDirectIOConst.DIRECTIO_METHOD_GET_DEVICESTATE, null, result);        	
			return (Map <String,String>)result[0];
		}
		catch (ClassCastException cce) {
			Map <String,String> devStat = new HashMap<String, String>();
			return devStat;	                
		}
		catch (JposException e) {
			logger.error("+++ JMX: getDeviceStatus() Exception.", e);
			throw new Exception(e.getMessage());
		}
		finally {
			lease.leaveMBeanOperation();
		}
	}

	/**
	 * Issues the same command as getDeviceStatus but without the token check, expiry check or
	 * lease operation, so it can be called without a lease. A result that is not a Map also gives
	 * an empty map here.
	 */
	public Map<String, String> getDeviceStatusInternal() throws Exception {
		// Creating the transport parameter (output) for data from the service
		Object[] result = new Object[1];

		logger.debug("+++ JMX: getDeviceStatusInternal() called.");

		try {
			// Calling the directio method of the service with the correct parameter
			cashChangerDS.directIO(IMBeanDirectIOConst.DIRECTIO_METHOD_GET_DEVICESTATE, null, result);        	
			return (Map <String,String>)result[0];
		}
		catch (ClassCastException cce) {
			Map <String,String> devStat = new HashMap<String, String>();
			return devStat;	                
		}
		catch (JposException e) {
			logger.error("+++ JMX: getDeviceStatus() Exception.", e);
			throw new Exception(e.getMessage());
		}
	}


	/**
	 * Uses the standard dispenseCash call with the given denomination string, so the notes go to
	 * whichever exit setCurrentExit last selected.
	 */
	@Override
	public void simpleDispenseTest(String denomString, String leaseToken) throws Exception {
		logger.debug("+++ JMX: simpleDispenseTest() called.");
		throwExceptionIfLeaseIsWrong(leaseToken);
		throwExceptionIfLeaseIsExpired();
		try {
			lease.enterMBeanOperation();
			cashChangerDS.dispenseCash(denomString);
		}
		catch (JposException e) {
			logger.error("+++ JMX: simpleDispenseTest() Exception.", e);
			throw new Exception(e.getMessage());
		}
		finally {
			lease.leaveMBeanOperation();
		}
	}

	/**
	 * Sets the standard CurrentExit property of the service; the value is passed on without
	 * checks.
	 */
	@Override
	public void setCurrentExit(int exit, String leaseToken) throws Exception {
		logger.debug("+++ JMX: setCurrentExit() called.");
		throwExceptionIfLeaseIsWrong(leaseToken);
		throwExceptionIfLeaseIsExpired();
		try {
			lease.enterMBeanOperation();
			cashChangerDS.setCurrentExit(exit);
		}
		catch (JposException e) {
			logger.error("+++ JMX: setCurrentExit() Exception.", e);
			throw new Exception(e.getMessage());
		}
		finally {
			lease.leaveMBeanOperation();
		}
	}

	/**
	 * Runs the diagnosis for one cassette, passed as a one-element int array, and returns the int
	 * array from result[0]. A result of another type gives a one-element array holding 0, and a
	 * null result is returned as null.
	 */
	@Override
	public int[] billDiagnosisTest(int cassette, String leaseToken) throws Exception {
		// Creating the transport parameter (output) for data from the service
		Object[] result = new Object[1];
		logger.debug("+++ JMX: billDiagnosisTest() called.");
		throwExceptionIfLeaseIsWrong(leaseToken);
		throwExceptionIfLeaseIsExpired();
		try {
			lease.enterMBeanOperation();
			// Calling the directio method of the service with the correct parameter
			cashChangerDS.directIO(IMBeanDirectIOConst.DIRECTIO_METHOD_DO_BILLDIAGNOSIS, new int[] { cassette }, result);
			try {
				return (int[])result[0];
			}
			catch (ClassCastException cce) {
				return new int [1];
			}

		}
		catch (JposException e) {
			logger.error("+++ JMX: billDiagnosisTest() Exception.", e);
			throw new Exception(e.getMessage());
		}
		finally {
			lease.leaveMBeanOperation();
		}
	}

	/**
	 * Uses the standard readCashCounts, which fills result[0] with the cash counts string; the
	 * discrepancy flag it also fills is ignored.
	 */
	@Override
	public String getCashCounts(String leaseToken) throws Exception {
		// Creating the transport parameter (output) for data from the 
		// service of type string
		String[] result = new String[2];
		boolean[] discrepancy = new boolean[2]; 

		logger.debug("+++ JMX: getCashCounts() called.");
		throwExceptionIfLeaseIsWrong(leaseToken);
		throwExceptionIfLeaseIsExpired();
		try {
			lease.enterMBeanOperation();
			cashChangerDS.readCashCounts(result, discrepancy);
			return result[0];
		} catch (JposException e) {
			logger.error("+++ JMX: getCashCounts() Exception.", e);
			throw new Exception(e.getMessage());
		} finally {
			lease.leaveMBeanOperation();
		}
	}

	/**
	 * Hands the string to the standard adjustCashCounts, so it must follow the format that call
	 * expects, as given in the operation description.
	 */
	@Override
	public void setCashCounts(String cashcounts, String leaseToken) throws Exception {
		logger.debug("+++ JMX: setCashCounts() called.");

		throwExceptionIfLeaseIsWrong(leaseToken);
		throwExceptionIfLeaseIsExpired();
		try {
			lease.enterMBeanOperation();
			cashChangerDS.adjustCashCounts(cashcounts);
		}
		catch (JposException e) {	                    
			logger.error("+++ JMX: setCashCounts() Exception.", e);
			throw new Exception(e.getMessage());
		}
		finally {
			lease.leaveMBeanOperation();
		}
	}

	/**
	 * The service fills result[0] with the thresholds string. addCassetteThreshold reads it as
	 * comma-separated entries, one per cassette in order, each split at ":".
	 */
	@Override
	public String getLowThresholds(String leaseToken) throws Exception {
		String[] result = new String[2];

		logger.debug("+++ JMX: getLowThresholds() called.");
		throwExceptionIfLeaseIsWrong(leaseToken);
		throwExceptionIfLeaseIsExpired();
		try {
			lease.enterMBeanOperation();
			cashChangerDS.directIO(IMBeanDirectIOConst.DIRECTIO_METHOD_GET_CASSETTES_LOW_THRESHOLDS, null, result);
			return result[0];
		} catch (JposException e) {
			logger.error("+++ JMX: getLowThresholds() Exception.", e);
			throw new Exception(e.getMessage());
		} finally {
			lease.leaveMBeanOperation();
		}
	}

	/**
	 * Unlike the getters, this passes its input into the service in result[0] of the array, with
	 * the second slot left empty.
	 */
	@Override
	public void setLowThresholds(final String thresholds, final String leaseToken) throws Exception {
        String[] result = new String[] { thresholds, "" };

        logger.debug("+++ JMX: setLowThresholds() called.");
        throwExceptionIfLeaseIsWrong(leaseToken);
        throwExceptionIfLeaseIsExpired();
        try {
            lease.enterMBeanOperation();
            cashChangerDS.directIO(IMBeanDirectIOConst.DIRECTIO_METHOD_SET_CASSETTES_LOW_THRESHOLDS, null, result);
        }
        catch (JposException e) {
            logger.error("+++ JMX: setLowThresholds() Exception.", e);
            throw new Exception(e.getMessage());
        }
        finally {
            lease.leaveMBeanOperation();
        }
    }
	
	/**
	 * Returns the MBean itself as the populator, so state pushed by the service lands in this
	 * object's fields and notifications.
	 */
	@Override
	public IServiceAttributeValuePopulator createServiceAttributeValuePopulator() {
		return this;
	}


	/**
	 * Writes the serial number as the device's user setting data. Each char is narrowed to one
	 * byte by a cast that keeps only its low 8 bits: 'A' (65) stays 65, and a char of value 321
	 * also becomes 65, since 321 is 256 plus 65. The bytes then travel in a one-element object
	 * array.
	 */
	@Override
	public void setSystemSerialNumber(String number, String leaseToken) throws Exception {
		logger.debug("+++ JMX: setSystemSerialNumber() called.");

		throwExceptionIfLeaseIsWrong(leaseToken);
		throwExceptionIfLeaseIsExpired();
		try {
			lease.enterMBeanOperation();
			char[] chars = number.toCharArray();
			byte[] bytes = new byte[chars.length];
			for(int i = 0; i < chars.length; i++) {
				bytes[i]= (byte)chars[i];
			}

			Object[] transport = new Object[1];
			transport[0] = bytes;

			cashChangerDS.directIO(IMBeanDirectIOConst.DIRECTIO_METHOD_SET_USER_SETTING_DATA, null, transport);        	
		}
		catch (JposException e) {	                    
			logger.error("+++ JMX: setSystemSerialNumber() Exception.", e);
			throw new Exception(e.getMessage());
		}
		finally {
			lease.leaveMBeanOperation();
		}
	}

	/**
	 * Reads back what setSystemSerialNumber writes, through the "User setting data Text" entry of
	 * getDeviceInfo, so it inherits that method's lease checks.
	 */
	@Override
	public String getSystemSerialNumber(String leaseToken) throws Exception {
		Map <String,String> devinfo = getDeviceInfo(leaseToken);
		
		return devinfo.get("User setting data Text");
	}


	@Override
	public void populateStatisticalInformationChanged(final Map devStatus) {
		logger.debug(" ++++++++++++++ populateStatisticalInformationChanged() ++++++++++");
		// Every notification built in these callbacks uses this MBean as source and sequence
		// number 1; here the service's map is attached as is.
		final Notification notification = new Notification("StatisticalInformationChanged", this, 1);
		notification.setUserData(devStatus);
		sendNotification(notification);
	}

	@Override
	public void populateBillsPresenceAtExitTrayChanged(final boolean billArePresent) {
		logger.debug(" ++++++++++++++ populateBillsPresenceAtExitTrayChanged() ++++++++++");
		final Notification notification = new Notification("BillsPresenceAtExitTrayChanged", this, 1);
		// The boolean is autoboxed as the user data.
		notification.setUserData(billArePresent);
		sendNotification(notification);
	}

	@Override
	public void populateCassetteStatusChanged(final int cassetteIndex, final String status, Map devStatus) {
		logger.debug(" ++++++++++++++ populateCassetteStatusChanged() ++++++++++");
		final Notification notification = new Notification("CassetteStatusChanged", this, 1);
		devStatus.put("CassetteIndex", Integer.toString(cassetteIndex));
		devStatus.put("Status", status);
		notification.setUserData(devStatus);
		sendNotification(notification);
	}

	@Override
	public void populateCassetteLevelStatusChanged(final int cassetteIndex, final String status) {
		logger.debug(" ++++++++++++++ populateCassetteLevelStatusChanged() ++++++++++");
		// The cassette index is left out of this notification; only the status string is sent.
		final Notification notification = new Notification("CassetteLevelStatusChanged", this, 1);
		notification.setUserData(status);
		sendNotification(notification);
	}

	@Override
	public void populateDeviceErrorOccurred(final int systemError) {
		logger.debug(" ++++++++++++++ populateDeviceErrorOccurred() ++++++++++");
		setDeviceState(systemError);
	}

	@Override
	public void populateBillEjectionOrRejectionOccurredAfterInitialization(String description) {
		logger.debug(" ++++++++++++++ populateBillEjectionOrRejectionOccurredAfterInitialization() ++++++++++");
		final Notification notification = new Notification("BillEjectionOrRejectionOccurredAfterInitialization", this, 1);
		notification.setUserData(description);
		sendNotification(notification);
	}

	@Override
	public void populateDispenseOccurred() {
		logger.debug(" ++++++++++++++ populateDispenseOccurred() ++++++++++");
		// This notification carries no user data.
		final Notification notification = new Notification("DispenseOccurred", this, 1);
		sendNotification(notification);
	}

	public int getNumberOfCassettes() {
		return numberOfCassettes;
	}

	/**
	 * For indices 1 to 8, returns the stored snapshot after adding the low threshold and the
	 * inserted flag; any other index, or an exception reaching this method, gives null. Here
	 * expiry is checked before the token, the reverse of the other operations. The helpers call
	 * getLowThresholds and getDeviceStatus, which run their own lease checks and enter and leave
	 * the lease while this operation is entered.
	 */
	@Override
	public Map<String, String> getCassetteStatus(int cassIndex, String leaseToken) {
		
        try {
            logger.debug("+++ JMX: getCassetteStatus() called.");

            throwExceptionIfLeaseIsExpired();
            throwExceptionIfLeaseIsWrong(leaseToken);
            lease.enterMBeanOperation();

            switch(cassIndex) {
                case 1:
                    addCassetteThreshold(cassette1, cassIndex, leaseToken);
                    addCassetteSetOrNot(cassette1, cassIndex, leaseToken);
                    return cassette1;
                case 2:
                    addCassetteThreshold(cassette2, cassIndex, leaseToken);
                    addCassetteSetOrNot(cassette2, cassIndex, leaseToken);
                    return cassette2;
                case 3:
                    addCassetteThreshold(cassette3, cassIndex, leaseToken);
                    addCassetteSetOrNot(cassette3, cassIndex, leaseToken);
                    return cassette3;
                case 4:
                    addCassetteThreshold(cassette4, cassIndex, leaseToken);
                    addCassetteSetOrNot(cassette4, cassIndex, leaseToken);
                    return cassette4;
                case 5:
                    addCassetteThreshold(cassette5, cassIndex, leaseToken);
                    addCassetteSetOrNot(cassette5, cassIndex, leaseToken);
                    return cassette5;
                case 6:
                    addCassetteThreshold(cassette6, cassIndex, leaseToken);
                    addCassetteSetOrNot(cassette6, cassIndex, leaseToken);
                    return cassette6;
                case 7:
                    addCassetteThreshold(cassette7, cassIndex, leaseToken);
                    addCassetteSetOrNot(cassette7, cassIndex, leaseToken);
                    return cassette7;
                case 8:
                    addCassetteThreshold(cassette8, cassIndex, leaseToken);
                    addCassetteSetOrNot(cassette8, cassIndex, leaseToken);
                    return cassette8;
                default:
                    break;
            }               
        }
        catch (Exception e) {
            return null;
        }
        finally {
            lease.leaveMBeanOperation();          
        }

        return null;
	}

    /**
     * Copies the device status entry "CassetteSet[i]" into the map as "Cass inserted". A null
     * status map writes an empty string, and a missing key writes null. If getDeviceStatus fails,
     * the method logs and leaves the map unchanged.
     */
    private void addCassetteSetOrNot(Map<String, String> cass, int cassIndex, String leaseToken) {
        Map<String, String> status = null;

        try {
            status = getDeviceStatus(leaseToken);
        }
        catch (Exception e) {
            logger.error("+++ JMX: addCassetteSetOrNot() failed.");
            return;
        }

        String key = "CassetteSet[" + cassIndex + "]";
        String setState = "";

        if(status != null) {
            setState = status.get(key);
        }

        cass.put("Cass inserted", setState);
    }

    /**
     * Picks entry cassetteIndex-1 of the comma-separated threshold string and stores the part
     * after ":" as "Threshold". Example: "x:10,y:20" with index 2 selects "y:20" and stores "20".
     * If the list has fewer entries than the index, the array access throws and getCassetteStatus
     * returns null. If getLowThresholds fails, the map is left unchanged.
     */
    private void addCassetteThreshold(Map<String, String> cass, int cassetteIndex, String leaseToken) {
        String thres = null;

        try {
            thres = getLowThresholds(leaseToken);
        }
        catch (Exception e) {
            logger.error("+++ JMX: addCassetteThreshold() failed.", e);
            return;
        }

        String[] st = thres.split(","); 
        String sel = st[cassetteIndex - 1];

        String[] sSel = sel.split(":");

        if(sSel != null && sSel[1] != null) {
            cass.put("Threshold", sSel[1]);
        }
    }

    /**
     * Replaces the snapshot for cassettes 1 to 8 with a copy of the service's map, so later
     * changes the service makes to its own map do not reach the stored one. Entries added by
     * getCassetteStatus are dropped at the next update, and other indices are ignored.
     */
    @Override
    public void populateCassetteStatus(int cassetteIndex, Map cassetteStatusData) {
        switch(cassetteIndex) {
            case 1:
                cassette1 = copyMap(cassetteStatusData);
                break;
            case 2:
                cassette2 = copyMap(cassetteStatusData);
                break;
            case 3:
                cassette3 = copyMap(cassetteStatusData);
                break;
            case 4:
                cassette4 = copyMap(cassetteStatusData);
                break;
            case 5:
                cassette5 = copyMap(cassetteStatusData);
                break;
            case 6:
                cassette6 = copyMap(cassetteStatusData);
                break;
            case 7:
                cassette7 = copyMap(cassetteStatusData);
                break;
            case 8:
                cassette8 = copyMap(cassetteStatusData);
                break;
            default:
                break;
        }
    }

    /**
     * Shallow copy, entry by entry, into a new HashMap; keys and values stay the same String
     * references.
     */
    private Map<String, String> copyMap(Map<String, String> map) {
        HashMap<String, String> copyMap = new HashMap<String, String>();
        Set<Map.Entry<String, String>> set = map.entrySet();
        Iterator<Map.Entry<String, String> > iter = set.iterator(); 

        while (iter.hasNext()) { 
            java.util.Map.Entry<String, String> me = iter.next(); 
            copyMap.put(me.getKey(), me.getValue()); 
        }

        return copyMap;
    }

    /**
     * Passes the data type in a one-element int array and the file name itself as the directIO
     * object, rather than in an array as the other commands do.
     */
    @Override
    public void requestOperationalLogdata(String filename, int what, String leaseToken) throws Exception {
        logger.debug("+++ JMX: requestOperationalLogdata() called.");
        try {
            throwExceptionIfLeaseIsWrong(leaseToken);
            throwExceptionIfLeaseIsExpired();
            lease.enterMBeanOperation();

            cashChangerDS.directIO(IMBeanDirectIOConst.DIRECTIO_METHOD_GET_LOGDATA, new int[] {what}, filename);
        }
        catch (JposException jpe) {
            logger.error("+++ JMX: requestOperationalLogdata() called.", jpe);
            throw new Exception(jpe.getMessage());
        }
        finally {
            lease.leaveMBeanOperation();
        }

    }

    @Override
    public void populateErrorRegisterChanged(String errorRegister) {
        logger.debug(" ++++++++++++++ populateErrorRegisterChanged() ++++++++++");
        // The notification type is "populateErrorRegisterChanged", with the prefix that the other
        // types here lack; listeners must filter on this exact string.
        final Notification notification = new Notification("populateErrorRegisterChanged", this, 1);
        notification.setUserData(errorRegister);
        sendNotification(notification);
    }
    
	/**
	 * Stores the count without sending a notification; nothing here ties it to the eight snapshot
	 * maps.
	 */
	@Override
	public void populateNumberOfCassettes(int numberOfCassettes) {
		this.numberOfCassettes = numberOfCassettes;
	}


}
