package com.wn.retail.jpos113.service.jmx.mbean;

import com.wn.log.WNLogger;
import com.wn.retail.firmwarehandling.FWUException;
import com.wn.retail.firmwarehandling.FWUHandling;
import com.wn.retail.firmwarehandling.FWUProgressUpdateEvent;
import com.wn.retail.firmwarehandling.FWUProgressUpdateListener;
import com.wn.retail.jpos113.OSServiceConfiguration;
import com.wn.retail.jpos113.service.jmx.IServiceAttributeValuePopulator;
import com.wn.retail.jpos113.service.jmx.IServiceOperationHandler;
import com.wn.retail.jpos113.service.jmx.ServiceClaimFailedException;
import com.wn.retail.jpos113.service.jmx.server.JposJmxServer;

import java.util.HashMap;
import java.util.Map;

import javax.management.MBeanOperationInfo;
import javax.management.Notification;

import jpos.JposConst;
import jpos.JposException;

/**
 * Abstract base class for all device MBeans. <br>
 * This class contains all common operations and attributes related to all device MBeans.
 */
public abstract class ADeviceMBean extends ADynamicMBean implements IServiceAttributeValuePopulator, IADeviceMBean {

	/** Version control information */ 
	public static final String SVN_REVISION = "$Revision: 38360 $";

	/** Version control information */ 
	public static final String SVN_DATE = "$LastChangedDate: 2017-06-13 14:21:26 +0200 (Di, 13 Jun 2017) $";

	/** The timeout for claiming a device service in milliseconds */
	private static final int JAVAPOS_CLAIM_TIMEOUT_MILLISEC = 3000;

	/** The timeout in milliseconds for claiming the device service for MBean operations. */
	private static final int MBEAN_LEASE_LATENCY_TIME = 2000;

	/** True, if JMX interface is initialized, otherwise false */
	private boolean initialized = false;

	/** The version of this MBean */
	private int[] version;

	// attributes from IServiceAttributeValuePopulator interface
	/** Version of the JavaPOS device service */
	int javaPosDeviceServiceVersion;

	/** State of the JavaPOS device service */
	int javaPosState;

	/** Power state of the device */
	int javaPosPowerState;

	protected final IServiceOperationHandler serviceOperationHandler;

	protected final WNLogger logger;

	/**
	 * <code>true</code> if the device service was found to be claimed when the lease was set, <code>false</code> if
	 * it had to be claimed for the lease.
	 */
	private boolean deviceWasClaimed;

	/**
	 * <code>true</code> if the device service was found to be enabled when the lease was set, <code>false</code> if
	 * it had to be enabled for the lease.
	 */
	private boolean deviceWasEnabled;

	/**
	 * Starts true and is set true again when the power state changes to JPOS_PS_OFFLINE or
	 * JPOS_PS_OFF_OFFLINE.
	 */
	protected boolean deviceWasDisconnected = true;

	/**
	 * Lease.NO_LEASE while no lease is held. jmxReturnLease always puts it back to NO_LEASE.
	 */
	protected Lease lease = Lease.NO_LEASE;

	protected int leaseCount = 0;

	/**
	 * Constructor
	 * @param version
	 *            set as the version of this MBean
	 * @param serviceOperationHandler
	 * @param logger
	 */

	public ADeviceMBean(int[] version, IServiceOperationHandler serviceOperationHandler, final WNLogger logger) {
		// The array is kept by reference, and getVersion returns the same array.
		this.version = version;
		this.serviceOperationHandler = serviceOperationHandler;
		this.logger = logger;

		// define MBean attributes
		addMBeanAttribute("initialized", "boolean", "Flag indicating, the JMX interface is up", true, false, false);
		// "[I" is the JVM type name for int[], the type returned by getVersion.
		addMBeanAttribute("version", "[I", "Version of the device MBean", true, false, false);
		addMBeanAttribute("javaPosDeviceServiceVersion", "int", "Version of the JavaPOS device driver", true, false,
				false);
		addMBeanAttribute("javaPosState", "int", "State of the device driver", true, false, false);
		addMBeanAttribute("javaPosPowerState", "int", "Powerstate of the device", true, false, false);

		addMBeanOperation("jmxLeaseExclusive", new String[] { "java.lang.String", "int" }, new String[] {
				"leaseToken", "leaseTimeInMilliSec" }, new String[] { "leaseToken", "leaseTimeInMilliSec" },
				"Function for getting exclusive access to JavaPOS devices.", "java.lang.String",
				MBeanOperationInfo.INFO);

		addMBeanOperation("jmxReturnLease", new String[] { "java.lang.String" }, new String[] { "leaseToken" },
				new String[] { "leaseToken" }, "Function for releasing exclusive access to JavaPOS devices.", "void",
				MBeanOperationInfo.INFO);

		// Firmware-Download
		addMBeanOperation("firmwareDownload", new String[] { "java.lang.String", "java.lang.String" }, new String[] {
				"pathToFirmwareFile", "leaseToken" }, new String[] { "path to firmwareFile", "leaseToken" },
				"Initiates a firmware download.", "void", MBeanOperationInfo.ACTION);

		// "[Ljava.lang.String;" is the JVM type name for String[]. It separates this overload from
		// the single-file form.
		addMBeanOperation("firmwareDownload", new String[] { "[Ljava.lang.String;", "java.lang.String" },
				new String[] { "pathToFirmwareFile", "leaseToken" }, new String[] {
						"StringArray of multiple path to firmwareFile(s)", "leaseToken" },
				"Initiates a firmware download.", "void", MBeanOperationInfo.ACTION);

		// Firmware-Version
		addMBeanOperation("getFirmwareVersionOfFile", new String[] { "java.lang.String", "java.lang.String" },
				new String[] { "pathToFirmwareFile", "leaseToken" }, new String[] { "path to firmwareFile",
						"leaseToken" }, "Returns version of Firmware in given file.", "String",
				MBeanOperationInfo.ACTION);

		addMBeanOperation("getLoadedFirmwareVersion", new String[] { "java.lang.String" },
				new String[] { "leaseToken" }, new String[] { "leaseToken" },
				"Returns version of FW currently loaded in the device.", "String", MBeanOperationInfo.ACTION);
	}

	/**
	 * Passed to FWUHandling.createInstance. A name without an instance makes the firmware
	 * operations return without doing anything.
	 */
	protected abstract String getSWDeviceName();

	/**
	 * @see com.wn.retail.jpos113.service.jmx.mbean.IADeviceMBean#getInitialized()
	 */
	@Override
	public final boolean getInitialized() {
		return initialized;
	}

	/**
	 * Sends an attribute change notification only when the value actually changes.
	 */
	public final void setInitialized(boolean inited) {
		if (initialized != inited) {
			boolean oldAttributeValue = initialized;
			this.initialized = inited;
			sendNotification(getAttributeChangeNotification("initialized", oldAttributeValue, initialized));
		}
	}

	/**
	 * 
	 * @return version
	 * @see com.wn.retail.jpos113.service.jmx.mbean.IADeviceMBean#getVersion()
	 */
	@Override
	public final int[] getVersion() {
		return version;
	}

	/**
	 * @see com.wn.retail.jpos113.service.jmx.mbean.IADeviceMBean#getJavaPosDeviceServiceVersion()
	 */
	@Override
	public final int getJavaPosDeviceServiceVersion() {
		return this.javaPosDeviceServiceVersion;
	}

	/**
	 * @see com.wn.retail.jpos113.service.jmx.mbean.IADeviceMBean#getJavaPosState()
	 */
	@Override
	public final int getJavaPosState() {
		return this.javaPosState;
	}

	/**
	 * 
	 * @see com.wn.retail.jpos113.service.jmx.mbean.IADeviceMBean#getJavaPosPowerState()
	 */
	@Override
	public final int getJavaPosPowerState() {
		return this.javaPosPowerState;
	}

	/**
	 * @param version
	 *            = the version
	 */
	public final void setVersion(int[] version) {
		this.version = version;
	}

	/**
	 * @param javaPosDeviceServiceVersion
	 *            The version of the underlying device service instance.
	 */
	private final void setJavaPosDeviceServiceVersion(int javaPosDeviceServiceVersion) {
		this.javaPosDeviceServiceVersion = javaPosDeviceServiceVersion;
		// Any populated service version marks the JMX interface initialized. Only the first such
		// call sends a notification.
		setInitialized(true);
	}

	/**
	 * @param javaPosState
	 *            The last state set for the underlying device service instance.
	 */
	private final void setJavaPosState(int javaPosState) {
		// A notification is sent only on a real change, so populating the initial value 0 sends
		// none.
		if (this.javaPosState != javaPosState) {

			// send notification about change
			int oldAttributeValue = this.javaPosState;
			this.javaPosState = javaPosState;
			sendNotification(getAttributeChangeNotification("javaPosState", oldAttributeValue, javaPosState));
		}
	}

	/**
	 * @param javaPosPowerState
	 *            The power state of the underlying device service instance.
	 */
	private final void setJavaPosPowerState(int javaPosPowerState) {
		if (this.javaPosPowerState != javaPosPowerState) {

			// send notification about change
			int oldAttributeValue = this.javaPosPowerState;
			this.javaPosPowerState = javaPosPowerState;
			sendNotification(getAttributeChangeNotification("javaPosPowerState", oldAttributeValue, javaPosPowerState));
			if (javaPosPowerState == JposConst.JPOS_PS_OFFLINE
					|| javaPosPowerState == JposConst.JPOS_PS_OFF_OFFLINE) {
				deviceWasDisconnected = true;
			}
		}
	}

	/**
	 * Sequence number for progress notifications. It restarts at 0 whenever closeFwuHandling runs.
	 */
	private int _fwSegmentCounter = 0;

	/**
	 * The progress counter is reset even when the handling is kept open. When the handling is
	 * closed, the reference is dropped in finally even if close fails, so the next getFwuHandling
	 * creates a new instance.
	 */
	private void closeFwuHandling() {
		logger.debug("closeFwuHandling() called");
		_fwSegmentCounter = 0;
		if (_keepFwuHandlingOpened == false) {
			if (_fwuHandling != null) {
				try {
					_fwuHandling.close();
					logger.debug("closeFwuHandling() done!");
				} catch (FWUException e) {
					logger.debug("closeFwuHandling() failed!");
				} finally {
					_fwuHandling = null;
					_fwuHandlingOpened = false;
				}
			}
		} else {
			logger.debug("closeFwuHandling() call is ignored because the FWU handling shall be kept opened!");
		}
	}

	/**
	 * Reads the comport from the JCL Registry if possible
	 * @return null if not existing in JCL registration
	 */
	private String getComPort() {
		String openName = getOpenName();

		logger.debug("+++++++ OPENNAME FOUND +++++++++++++++++++++++++++++ '%s'", openName);
		return getPortFromRegistry(openName);
	}

	private FWUHandling _fwuHandling;
	private boolean _fwuHandlingOpened;
	private boolean _keepFwuHandlingOpened;

	/**
	 * Creates the firmware handling lazily and opens it only when open is true and it is not open
	 * yet. Returns null when no instance exists for the device name. An FWUException closes the
	 * handling and is rethrown as a plain Exception prefixed with its error code.
	 */
	protected FWUHandling getFwuHandling(boolean open) throws Exception {
		try {
			String swDeviceName = getSWDeviceName();

			if (_fwuHandling == null) {
				// try to create the firmwarehandling instance
				logger.debug("call: FWUHandling.createInstance '%s'", swDeviceName);
				_fwuHandling = FWUHandling.createInstance(swDeviceName);
				if (_fwuHandling == null) {
					logger.debug(" FWU Instance not created - SWDEVICENAME unknown?");
					return null;
				}
			} else {
				logger.debug("FWU handling already exist, no createInstance() call is necessary!");
			}

			// open the firmwarehandling instance
			if (_fwuHandlingOpened == false && open == true) {
				// RS-232 devices need the serial port set before open(). A port missing from the
				// registry closes the handling and fails the call.
				boolean isRS232 = _fwuHandling.getCapRS232Device();
				if (isRS232 == true) {
					String port = getComPort();
					if (port == null) {
						closeFwuHandling();
						throw new Exception("wrong serial port - getFwuHandling() failed!");
					}
					logger.debug("call: fwuHandling.setSerialParams(%s)", port);
					_fwuHandling.setSerialParams(port);
				}
				logger.debug("call: fwuHandling.open()");
				_fwuHandling.open();
				// Set only after open() returns, so a failed open is retried on the next call.
				_fwuHandlingOpened = true;
			}
			logger.debug("fwuHandling.getModuleVersion() --> %s", _fwuHandling.getModuleVersion());
			// everything is fine, fw handling is ready to use
		} catch (FWUException e) {
			closeFwuHandling();
			throw new Exception(e.getErrorCode() + ", getFwuHandling() failed! " + e.getMessage());
		}
		return _fwuHandling;
	}

	@Override
	public final void firmwareDownload(String firmwareFile, String leaseToken) throws Exception {
		firmwareDownload(new String[] { firmwareFile }, leaseToken);
	}

	@Override
	public final void firmwareDownload(String[] firmwareFiles, String leaseToken) throws Exception {
		throwExceptionIfLeaseIsWrong(leaseToken);
		throwExceptionIfLeaseIsExpired();
		enterMBeanOperation();
		try {
			// The JavaPOS claim is given up for the firmware operation, and 1000 ms pass before
			// the firmware handling is opened. The finally block restores the claim and enable
			// state from the same two flags.
			if (deviceWasClaimed || deviceWasEnabled) {
				serviceOperationHandler.jposDeviceService().release();
				Thread.sleep(1000);
			}
			int count = firmwareFiles.length;
			// One type entry per file, each 0. A null array throws after the claim has already
			// been released, and the finally block still restores it.
			int[] fwTypes = new int[count];
			_fwuHandling = getFwuHandling(true);
			// With no firmware handling the call returns without loading, but the finally block
			// still waits and restores the claim.
			if (_fwuHandling == null) {
				return;
			} else {
				for (int i = 0; i < count; i++) {
					fwTypes[i] = 0;
				}
				FWUProgressListener progressListener = new FWUProgressListener();
				_fwuHandling.addFWUProgressUpdateListener(progressListener);
				_fwuHandling.loadFirmware(fwTypes, firmwareFiles);
				_fwuHandling.removeFWUProgressUpdateListener(progressListener);
				closeFwuHandling();
			}
		} catch (FWUException e) {
			closeFwuHandling();
			throw new Exception (e.getErrorCode() + ", firmwareMultipleDownload() failed!");
		} finally{
	        // regardless of Exception or not do this:
			try {
				// Adds at least 13 000 ms (3000 before the claim, 10000 before the enable) to
				// every call, including calls that failed or found no firmware handling.
				Thread.sleep(3000);
				if (deviceWasClaimed) {
					 serviceOperationHandler.jposDeviceService().claim(5000);
				}
				Thread.sleep(10000);
				if (deviceWasEnabled) {
					 serviceOperationHandler.jposDeviceService().setDeviceEnabled(true);
				}
			} catch (JposException jpe) { 
		    	System.out.println("FirmwareDownload: Im FINALLY: Exception aufgetreten: " + jpe.getMessage());
		    	jpe.printStackTrace();
		    	logger.error("firmwareDownload(): failed to re-activate Jpos state after fw download: %s", jpe.getMessage());
			} finally {
				leaveMBeanOperation();
			}
		}
	} // end firmwareDownload

	/**
	 * Inner class forwarding the progress events of a fw-download as notifications
	 */
	private class FWUProgressListener implements FWUProgressUpdateListener {
		/**
		 * Each progress-update invokes this method of FW-Download
		 * @param e
		 *            <code>FWUProgressUpdateEvent object containing the current segment complete and whole progress
		 *            percentage from 0-100.</code>
		 */
		public void progressUpdateOccurred(FWUProgressUpdateEvent e) {
			// Each event gets a new map with string values, and the progress values carry a
			// leading space, so 42 becomes " 42". The notification sequence number is the segment
			// counter.
			Map<String, String> progressMap = new HashMap<String, String>();
			// The message of the notifications to be sent
			Notification notification = new Notification("Firmware-Download", ADeviceMBean.this, _fwSegmentCounter);

			progressMap.put("FW-File", e.getCurrentFWFile().toString());
			progressMap.put("CurrProgress", " " + e.getCurrentProgress());
			progressMap.put("WholeProgress", " " + e.getWholeProgress());
			notification.setUserData(progressMap);
			sendNotification(notification);

			_fwSegmentCounter++;
		}
	} // end inner class FWUProgressListener

	@Override
	public String getFirmwareVersionOfFile(String firmwareFile, String leaseToken) throws Exception {
		// The inner finally restores the claim with a 1000 ms timeout and leaves the MBean
		// operation even when null is returned early. The outer catch only prints and rethrows the
		// same exception.
		String version = null;

		throwExceptionIfLeaseIsWrong(leaseToken);
		throwExceptionIfLeaseIsExpired();
		enterMBeanOperation();

		try {
			if (deviceWasClaimed || deviceWasEnabled) {
				serviceOperationHandler.jposDeviceService().release();
				Thread.sleep(1000);
			}
			try {
				_fwuHandling = getFwuHandling(true);
				if (_fwuHandling == null) {
					return null;
				}
				version = _fwuHandling.getFirmwareFileVersion(17, firmwareFile);
				closeFwuHandling();
			} catch (FWUException e) {
				closeFwuHandling();
				throw new Exception(e.getErrorCode() + ", getFirmwareVersionOfFile() failed!");
			}finally {
				if (deviceWasClaimed) {
					serviceOperationHandler.jposDeviceService().claim(1000);
				}
				if (deviceWasEnabled) {
					serviceOperationHandler.jposDeviceService().setDeviceEnabled(true);
				}
				leaveMBeanOperation();
			}		
		} catch (Exception e) {
			e.printStackTrace();
			System.err.println(e.getMessage());
			throw e;
		}
		return version;
	}

	@Override
	public String getLoadedFirmwareVersion(String leaseToken) throws Exception {
		String version = null;
		throwExceptionIfLeaseIsWrong(leaseToken);
		throwExceptionIfLeaseIsExpired();
		enterMBeanOperation();

		try {
			if (deviceWasClaimed || deviceWasEnabled) {
				serviceOperationHandler.jposDeviceService().release();
				Thread.sleep(1000);
			}
			try {
				_fwuHandling = getFwuHandling(true);
				if (_fwuHandling == null) {
					return null;
				}			
				version = _fwuHandling.getCurrentFWVersion(0);
				closeFwuHandling();
			} catch (FWUException e) {
				closeFwuHandling();
				throw new Exception(e.getErrorCode() + ", getLoadedFirmwareVersion() failed!");
			}finally {
				if (deviceWasClaimed) {
					serviceOperationHandler.jposDeviceService().claim(1000);
				}
				if (deviceWasEnabled) {
					serviceOperationHandler.jposDeviceService().setDeviceEnabled(true);
				}
				leaveMBeanOperation();
			}			
		} catch (Exception e) {
			e.printStackTrace();
			System.err.println(e.getMessage());
			throw e;
		}
		return version;
	}

	/**
	 * Reads the com-port from the JCL registry of the open-name
	 * @param name
	 *            contains the open-name
	 * @return the com-port
	 */
	private String getPortFromRegistry(String name) {
		String portname = null;
		try {
			// Any failure while reading the registry yields null, which makes getFwuHandling fail
			// for RS-232 devices.
			final OSServiceConfiguration serviceConfiguration = new OSServiceConfiguration(name);
			portname = serviceConfiguration.getValue("port");
		} catch (final Exception e) {
			logger.error("getPortFromRegistry(): failed to read from JCL registry: %s", e.getMessage());
		}
		return portname;
	}

	/**
	 * An input of NO_TOKEN_AVAILABLE always creates a new lease and replaces the current one. Any
	 * other token must match the current lease and is then renewed. The result is the lease token,
	 * or NO_TOKEN_AVAILABLE on mismatch, expired renewal or failed claim. leaseToken must not be
	 * null.
	 */
	@Override
	public final String jmxLeaseExclusive(String leaseToken, int leaseTimeInMilliSec) {

		logger.debug("jmxLeaseExclusive(%s, %d) called", leaseToken, leaseTimeInMilliSec);

		if (Lease.NO_TOKEN_AVAILABLE.equals(leaseToken)) {

			// a live lease that is replaced gives the device back first, as if it were returned
			synchronized (lease) {
				if (!lease.isExpired()) {
					restoreDeviceServiceStateAndReleaseClaim();
				}
			}
			// create new lease
			lease = new Lease(leaseTimeInMilliSec, this);
			logger.debug("jmxLeaseExclusive(): lease created");

		} else if (!leaseToken.equals(lease.getToken())) {

			// token not available
			logger.debug("jmxLeaseExclusive(): wrong lease token provided, return NO_TOKEN_AVAILABLE");
			return Lease.NO_TOKEN_AVAILABLE;

		} else {

			// renew lease
			try {
				lease.renew(leaseTimeInMilliSec);
			} catch (Lease.ExpiredException e) {
				logger.debug("jmxLeaseExclusive(): lease could not be renewed - %s", e.getMessage());
				return Lease.NO_TOKEN_AVAILABLE;
			}
			logger.debug("jmxLeaseExclusive(): lease renewed");
			// the device service is claimed and prepared for this lease already
			return lease.getToken();
		}

		// synchronize on the lease while claiming the device service
		try {
			// jmxReturnLease locks on the same lease object, so claiming and restoring for one
			// lease do not overlap. An expired lease is handed out without claiming.
			synchronized (lease) {
				if (!lease.isExpired()) {
					logger.debug("jmxLeaseExclusive(): claim and prepare device service for MBean operations");
					claimAndPrepareDeviceServiceState(leaseTimeInMilliSec);
				}
			}
		} catch (ServiceClaimFailedException e) {
			logger.debug("jmxLeaseExclusive(): failed claim the JavaPOS device service for the MBean: %s", e.getMessage());
			// the refused lease must not give back, when its time runs out, a device it never got
			lease.dispose();
			return Lease.NO_TOKEN_AVAILABLE;
		} catch (JposException e) {
			logger.error(
					"jmxLeaseExclusive(): failed during JavaPOS device service access for claiming and enabling: %s",
					e.getMessage());
			// Undoes only the steps that the recorded flags say were forced. A
			// ServiceClaimFailedException returns without this step.
			restoreDeviceServiceStateAndReleaseClaim();
			return Lease.NO_TOKEN_AVAILABLE;
		}

		// claim and lease is ok.
		return lease.getToken();
	}

	/**
	 * Order matters: the service-operation claim comes first, then the original claimed and
	 * enabled flags are recorded, then only the missing steps are forced, and enterDevice runs
	 * last. The JavaPOS claim timeout is the lease time capped at 3000 ms, so a 1500 ms lease
	 * claims with 1500 and a 60000 ms lease claims with 3000.
	 */
	private final void claimAndPrepareDeviceServiceState(int leaseTimeInMilliSec) throws ServiceClaimFailedException,
			JposException {

		// try to claim the device service instance for the MBean
		serviceOperationHandler.claimForServiceOperations(MBEAN_LEASE_LATENCY_TIME);
		// store original state of the claimed/enabled flag
		deviceWasClaimed = serviceOperationHandler.jposDeviceService().getClaimed();
		deviceWasEnabled = serviceOperationHandler.jposDeviceService().getDeviceEnabled();

		String className = serviceOperationHandler.jposDeviceService().getClass().getName();
		// Keylock services are treated as already claimed, so they are never claimed here and
		// never released in restoreDeviceServiceStateAndReleaseClaim.
		if (className.contains("Keylock") || className.contains("KeyLock") || className.contains("keylock")) {
			deviceWasClaimed = true;
		}
		// if the device was not claimed before invoking lease
		// claim the device service
		if (!deviceWasClaimed) {
			logger.debug("jmxLeaseExclusive(): force JavaPOS claim");
			// claim the device
			int timeout = (leaseTimeInMilliSec < JAVAPOS_CLAIM_TIMEOUT_MILLISEC) ? leaseTimeInMilliSec
					: JAVAPOS_CLAIM_TIMEOUT_MILLISEC;
			serviceOperationHandler.jposDeviceService().claim(timeout);
		}

		// if the device was not enabled
		// enable the device service
		if (!deviceWasEnabled) {
			logger.debug("jmxLeaseExclusive(): force JavaPOS enable");
			serviceOperationHandler.jposDeviceService().setDeviceEnabled(true);
		}

		// notify sub class the lease event
		try {
			// A failing enterDevice is only logged, and the lease is still granted.
			enterDevice();
		} catch (Exception e) {
			logger.debug("jmxReturnLease(): enterDevice failed - %s", e.getMessage());
		}
	}

	@Override
	public final void jmxReturnLease(String leaseToken) {

		logger.debug("jmxReturnLease(%s) called", leaseToken);

		// A NO_TOKEN_AVAILABLE or non-matching token is ignored without error. A null token throws
		// NullPointerException.
		if (leaseToken.equals(Lease.NO_TOKEN_AVAILABLE) || !leaseToken.equals(lease.getToken())) {
			logger.debug("jmxReturnLease(%s): token is unequal to to the token of the current lease - ignore call",
					leaseToken);
			return;
		}

		// restore original device service state and reset device service instance
		synchronized (lease) {

			// An expired lease skips the restore, but the lease is still reset to NO_LEASE below.
			if (!lease.isExpired()) {
				logger.debug("jmxLeaseExclusive(): release and restore device service state from MBean operations");
				restoreDeviceServiceStateAndReleaseClaim();
			}
		}
		lease = Lease.NO_LEASE;
	}

	/**
	 * Releases the lease hold from the JavaPOS device service for JMX operations. <br>
	 * 
	 */
	final void restoreDeviceServiceStateAndReleaseClaim() {

		// notify sub class: set back device state
		try {
			leaveDevice();
		} catch (Exception e) {
			logger.debug("jmxReturnLease(): leaveDevice failed - %s", e.getMessage());
		}

		try {

			// disable the device service if it was originally disabled
			if (!deviceWasEnabled) {
				logger.debug("jmxReturnLease() going to disable JavaPOS DS");
				try {
					serviceOperationHandler.jposDeviceService().setDeviceEnabled(false);
				} catch (JposException e) {
					logger.error("jmxReturnLease(): JavaPOS disable failed - %s", e.getMessage());
				}
			}

			// release the lease on device service if it was originally released
			if (!deviceWasClaimed) {
				logger.debug("jmxReturnLease() going to release JavaPOS DS");
				try {
					serviceOperationHandler.jposDeviceService().release();
				} catch (JposException e) {
					logger.error("jmxReturnLease(): JavaPOS disable failed - %s", e.getMessage());
				}
			}
		} finally {
			// renounce claim on device service
			serviceOperationHandler.releaseClaimForServiceOperations();
			// make sure the lease is disposed
			lease.dispose();
		}
	}

	/** @see IServiceAttributeValuePopulator#populateJavaPosDeviceServiceVersion(int) */

	@Override
	public void populateJavaPosDeviceServiceVersion(int newValue) {
		setJavaPosDeviceServiceVersion(newValue);
	}

	/** @see IServiceAttributeValuePopulator#populateJavaPosState(int) */
	@Override
	public void populateJavaPosState(int newValue) {
		setJavaPosState(newValue);
	}

	/**
	 * Set the value for the javaPosPowerState. <br>
	 * Approach: see {@link #setJavaPosState(int)}
	 */
	@Override
	public void populateJavaPosPowerState(int newValue) {
		setJavaPosPowerState(newValue);
	}

	/** Creates the {@link IServiceAttributeValuePopulator} of this MBean */
	public abstract IServiceAttributeValuePopulator createServiceAttributeValuePopulator();

	/**
	 * Notifies sub class the lease is set and the device service is enabled and prepared for MBean operations.
	 * 
	 * @throws Exception
	 */
	void enterDevice() throws Exception {
		// does nothing by default
	}

	/**
	 * Notifies sub class before the lease is released and the device service is disabled.
	 * 
	 * @throws Exception
	 */
	void leaveDevice() throws Exception {
		// does nothing by default
	}

	/**
	 * Example message: "JavaPOS Error. Code: 5 Extended Code: 0 Message: ...". The exception is
	 * returned, not thrown.
	 */
	public final Exception createJmxException(JposException e) {
		String errMsg = String.format("JavaPOS Error. Code: %d Extended Code: %d Message: %s", e.getErrorCode(),
				e.getErrorCodeExtended(), e.getMessage());
		logger.debug(errMsg);
		return new Exception(errMsg);
	}

	/**
	 * Checks that the token matches the current lease before checking expiry. A null token throws
	 * NullPointerException.
	 */
	protected final void throwExceptionIfLeaseIsExpired(String leaseToken) throws Exception {
		if (!leaseToken.equals(lease.getToken())) {
			String errMsg = "lease not authorized";
			logger.error(errMsg);
			throw new Exception(errMsg);
		}
		throwExceptionIfLeaseIsExpired();
	}

	protected final void throwExceptionIfLeaseIsExpired() throws Exception {
		if (lease.isExpired()) {
			String errMsg = "lease expired";
			logger.error(errMsg);
			throw new Exception(errMsg);
		}
	}

	protected final void throwExceptionIfLeaseIsWrong(String leaseToken) throws Exception {
		if (!lease.getToken().equals(leaseToken)) {
			String errMsg = "lease is wrong";
			logger.error(errMsg);
			throw new Exception(errMsg);
		}
	}

	protected final void leaveMBeanOperation() {
		lease.leaveMBeanOperation();
	}

	/**
	 * Pairs with leaveMBeanOperation, and both act on the current lease object.
	 */
	protected final void enterMBeanOperation() {
		lease.enterMBeanOperation();
	}

	private String getOpenName() {
		final JposJmxServer server = JposJmxServer.getRunningJposJmxServerInstance();
		return server.retrieveOpenName(this);
	}
	
	
}
