/*
 * Exposes a JavaPOS cash drawer device service through JMX, with one int attribute "deviceStatus"
 * and one operation "openCashdrawer" added to the bean's metadata by the constructor. Status
 * values come in through the populator that createServiceAttributeValuePopulator hands out. A
 * status change is turned into an attribute change notification for registered listeners.
 * openCashdrawer checks the lease before it drives the drawer.
 */
package com.wn.retail.jpos113.service.jmx.mbean;

import com.wn.log.WNLoggerFactory;
import com.wn.retail.jpos113.service.jmx.IServiceAttributeValuePopulatorCashdrawer;
import com.wn.retail.jpos113.service.jmx.IServiceOperationHandler;

import javax.management.MBeanOperationInfo;

import jpos.JposException;
import jpos.services.CashDrawerService113;

/**
 * Simple implementation of a JMX managed Cashdrawer
 */
public class Cashdrawer extends ADeviceMBean implements ICashdrawerMBean {

	public static final String SVN_REVISION = "$Revision: 38362 $";
	public static final String SVN_DATE = "$LastChangedDate: 2017-06-13 14:42:52 +0200 (Tue, 13 Jun 2017) $";

	private IServiceAttributeValuePopulatorCashdrawer valuePopulator;

	/**
	 * Passed as the first argument to the superclass constructor; the array is shared by every
	 * instance.
	 */
	private static final int[] version = new int[] { 1, 0 };

	// MBean attributes
	int deviceStatus = 0;
	
	/**
	 * Device service that is managed by this MBean
	 */
	private final CashDrawerService113 cashdrawerDS;

	/**
	 * @see ADeviceMBean#getSWDeviceName()
	 */
	@Override
	protected String getSWDeviceName() {
		return "CASHDRAWER";
	}
	
	/**
	 * Standard constructor for a new service MBean
	 * 
	 * @param serviceOperationHandler must not be null
	 */
	public Cashdrawer( final IServiceOperationHandler serviceOperationHandler ) {

		super( version, serviceOperationHandler, WNLoggerFactory.getLogger(Cashdrawer.class.getSimpleName()) );

		logger.debug( " +++++ Cashdrawer MBean instance created +++++" );
		// Checked before the cast so that a wrong service type fails with this message instead of
		// a ClassCastException.
		if (!(serviceOperationHandler.jposDeviceService() instanceof CashDrawerService113))
			throw new RuntimeException("Wrong Device Service Implementation. CashDrawerService113 required.");
		cashdrawerDS=(CashDrawerService113) serviceOperationHandler.jposDeviceService();

		// isIs is false, so by JMX convention the getter is getDeviceStatus rather than an "is"
		// method.
		addMBeanAttribute("deviceStatus", "int", "Status of the device", true, true, false);

		// additional operations
		addMBeanOperation("openCashdrawer", new String[] {"java.lang.String"}, new String[] {"leaseToken"}, new String[] {"leaseToken"}, "Initiates a open of cashdrawer test.", "void", MBeanOperationInfo.ACTION);


		// finished initializing MBean data fields
		valuePopulator = new ServiceAttributeValuePopulatorCashdrawer();
	}


	public int getDeviceStatus() throws Exception {
		logger.debug("+++ JMX: getDeviceStatus() called.");
		return deviceStatus;
	}

	private void setDeviceStatus(int status) {
		logger.debug("++++ JMX: setDeviceStatus(status=%d) has been called.",status);
		// Only a real change notifies. For example, going from 0 to 2 sends one notification with
		// old value 0 and new value 2, and a later 2 sends none.
		if (deviceStatus != status) {
			logger.debug("++++ JMX: device status has been changed to %d ", status );
			// The old value is kept before the field is overwritten, so the notification can carry
			// both values.
			int oldAttributeValue=deviceStatus;
			deviceStatus=status;
			// send notification carrying the changed  attribute name, old value and new value
			sendNotification(getAttributeChangeNotification("deviceStatus", oldAttributeValue, deviceStatus));
		}
	}

	@Override
	public void openCashdrawer( String leaseToken ) throws Exception {
		logger.debug("+++ JMX: openCashdrawer() called.");

		try {
			// Token and expiry are both checked before enterMBeanOperation, so a rejected call
			// returns without ever entering and needs no matching leave.
			throwExceptionIfLeaseIsWrong(leaseToken);
			throwExceptionIfLeaseIsExpired();

			// tell the lease the MBean operation is in progress:
			lease.enterMBeanOperation();

			cashdrawerDS.openDrawer();
			// Pairs with enterMBeanOperation; the JposException branch below makes the same call
			// before rethrowing.
			lease.leaveMBeanOperation();
		} catch ( JposException jpe ) {
			logger.error("+++ JMX: openCashdrawer() Exception.", jpe);
			lease.leaveMBeanOperation();
			// Only the message is carried over; the JposException itself is not attached as the
			// cause.
			throw new Exception( jpe.getMessage() );
		}
	}

	private class ServiceAttributeValuePopulatorCashdrawer implements IServiceAttributeValuePopulatorCashdrawer {

		@Override
		public void populateJavaPosDeviceServiceVersion(int newValue) {
			Cashdrawer.this.populateJavaPosDeviceServiceVersion( newValue );
		}

		@Override
		public void populateJavaPosState(int newValue) {
			Cashdrawer.this.populateJavaPosState(newValue);
		}

		@Override
		public void populateDeviceErrorOccurred(int systemError) {
			Cashdrawer.this.populateJavaPosState( systemError );
		}

		@Override
		public void populateDeviceStatus(int newValue) {
			// Goes through setDeviceStatus, so status pushed by the service produces the change
			// notification.
			Cashdrawer.this.setDeviceStatus(newValue);
		}

		@Override 
		public void populateJavaPosPowerState(int newValue) {
			Cashdrawer.this.populateJavaPosPowerState(newValue);
		}
	}


	@Override
	public IServiceAttributeValuePopulatorCashdrawer createServiceAttributeValuePopulator(){
		// Returns the single populator built in the constructor, the same instance on every call.
		return valuePopulator;
	}
}  // end class Cashdrawer
