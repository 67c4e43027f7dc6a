package com.wn.retail.jpos113.service.jmx.mbean;

import com.wn.log.WNLoggerFactory;
import com.wn.retail.jpos113.service.jmx.IMBeanDirectIOConst;
import com.wn.retail.jpos113.service.jmx.IServiceAttributeValuePopulatorCashChangerJCM;
import com.wn.retail.jpos113.service.jmx.IServiceOperationHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.management.MBeanOperationInfo;

import jpos.CashChangerConst;
import jpos.JposConst;
import jpos.JposException;
import jpos.services.CashChangerService113;

/**
 * MBean class for management (JMX) of a JCM NoteAcceptor based
 * Cashchanger device.
 */
public class CashChangerJCMMBean extends ADeviceMBean
{
   /** SVN revision of last commit of this file. */
   public static final String SVN_REVISION = "$Revision: 38363 $";
   
   /** SVN date of last commit of this file. */
   public static final String SVN_DATE = "$LastChangedDate: 2017-06-13 15:00:39 +0200 (Di, 13 Jun 2017) $";
   
   /** MBean version including changes to Device Service version. */
	@SuppressWarnings("javadoc")
   private static final int [] version = { 1, 0 };
   
   /** Bill acceptance test states. */
   @SuppressWarnings("javadoc")
   private enum BillAcceptanceState { BEGIN_DEPOSIT, PAUSE_DEPOSIT, RESTART_DEPOSIT, FIX_DEPOSIT, END_DEPOSIT };
   
   // Attributes. Changes are published with attribute change notifications.
	@SuppressWarnings("javadoc")
   int deviceState = JposConst.JPOS_S_CLOSED;
	@SuppressWarnings("javadoc")
	int deviceStateSpecification = 0;
	@SuppressWarnings("javadoc")
	int attributeChangeNotifications = 0;
	/**
	 * The value is -1 until the first counted item. doBeginDeposit sets it to 0 without a
	 * notification.
	 */
	@SuppressWarnings("javadoc")
	int denomination = -1;
	/**
	 * 0 is not a code in currencyCodes. So the first valid currency code always differs from it
	 * and causes a lookup and notification. A code of 0 keeps the initial mnemonic.
	 */
	@SuppressWarnings("javadoc")
	int currencyNumber = 0; 
	@SuppressWarnings("javadoc")
	String currencyMnemonic = "unknown currency mnemonic";
	/**
	 * This starts equal to currencyMnemonic and is always assigned together with it.
	 */
	@SuppressWarnings("javadoc")
	String currency = currencyMnemonic;
   /**
    * Both maps stay null until the first inventory or firmware request, and are cached from then
    * on.
    */
   @SuppressWarnings("javadoc")
	Map<String, String> inventory  = null;
	@SuppressWarnings("javadoc")
	Map<String, String> firmwareVersions = null;
   
   /** Backreference to get access to device functionality. */
   private final CashChangerService113 cashChangerDS;
   
   /** Cashbox load flag. */
   private boolean cashboxNearFull;
   
   /** Cashbox near full threshold. */
   private int nearFullThreshold = 450;
   
   /** Cashbox full flag. */
   private boolean cashboxFull;
   
   /** Cashbox full threshold. */
   private int fullThreshold = 495;
   
   /**
    * The flag starts as true and changes only through the stacker-open and initializing states in
    * setDeviceState.
    */
   private boolean cashboxInserted = true;
     
   /** Current bill acceptance test state. */
   private BillAcceptanceState billAcceptanceTestState = BillAcceptanceState.END_DEPOSIT;
   
   /** Implementation of service attribute value populator. */
   private IServiceAttributeValuePopulatorCashChangerJCM valuePopulator;
   
   /** Datastructe to map the currency code to the currency information. */
	private final HashMap<Integer, CurrencyCodesJCM> currencyCodeToCurrencyInfoMap;
   
   /**
    * Instantiation of an MBean for JPOS CashChangerJCM devices.
    *  
    * @param serviceOperationHandler
    */
   public CashChangerJCMMBean( IServiceOperationHandler serviceOperationHandler )
   {
      super( version, serviceOperationHandler, WNLoggerFactory.getLogger(CashChangerJCMMBean.class.getSimpleName()) );
      // The service is checked here, before the cast further down, so a wrong service fails with
      // this message instead of a ClassCastException.
      if ( !(serviceOperationHandler.jposDeviceService() instanceof CashChangerService113) ) 
      {
         throw new RuntimeException( "Wrong Device Service Implementation. CashChangerService113 required." );
      }
      // Create map to get currency information map from the device currency code returned in JavaPOS 
      // data event after deposit.
      currencyCodeToCurrencyInfoMap = new HashMap<Integer, CurrencyCodesJCM>( currencyCodes.length );
      // Every entry of currencyCodes is stored under its code. A later entry with the same code
      // would replace an earlier one. Codes missing from the table are handled by getCurrencyInfo.
      for (int i=0; i<currencyCodes.length; ++i)
      {
         currencyCodeToCurrencyInfoMap.put( currencyCodes [i].code, currencyCodes [i] );
      } 
      // Store reference.
      this.cashChangerDS = (CashChangerService113) serviceOperationHandler.jposDeviceService();
      logger.debug( "+++ JMX: New JCM device MBean instanciated." );
      // Add module attributes.
      addMBeanAttribute( "deviceState", "int", "State of the device and (if relevant) a " + 
                                                   "specification of the state", true, true, false);
      addMBeanAttribute( "cashboxNearFull", "boolean", "State of the cashbox load Sensor", true, false, false);
      addMBeanAttribute( "cashboxFull", "boolean", "State of the cashbox load Sensor", true, false, false);
      addMBeanAttribute( "cashboxInserted", "boolean", "State of the cashbox insertion: true means cashBox is inserted", true, false, false);
      addMBeanAttribute( "denomination", "int", "Denomination of the bill inserted", true, false, false );
      addMBeanAttribute( "currency", "String", "Currency mnemonic of the bill inserted", true, false, false);
      addMBeanAttribute( "deviceStateSpecification", "int", "A specific information to the state", true, false, false);
      // Operations for service functions.
      addMBeanOperation( "resetCounter", new String [] { "java.lang.String" }, new String [] { "leasedToken" }, 
                         new String [] { "leasedToken" }, "Servicefunction: Resets the cash counter of the device to 0. " + 
                         "Used to initilise counter after discharging the cash box.", "void", MBeanOperationInfo.ACTION );
      addMBeanOperation( "resetDevice", new String [] { "java.lang.String" }, new String [] { "leasedToken" }, 
            new String [] { "leasedToken" }, "Servicefunction: Used to init device.", "void", MBeanOperationInfo.ACTION );
      addMBeanOperation("getThresholdValues", new String[] { "java.lang.String" }, new String[] { "leasedToken" },
				  		new String[] { "leasedToken" }, "Gives back the NearFull and Full thresholds for all denominations.", 
				  		"Map", MBeanOperationInfo.INFO);
      addMBeanOperation( "requestInventory", new String [] { "java.lang.String" }, new String [] { "leasedToken" }, 
            new String [] { "leasedToken" }, "Servicefunction: Gives back device inventory.", 
            "Map", MBeanOperationInfo.INFO );
      addMBeanOperation( "requestSoftwareVersions", new String [] { "java.lang.String" }, new String [] { "leasedToken" }, 
            new String [] { "leasedToken" }, "Servicefunction: Gives back versions of firmware and drivers.", 
            "Map", MBeanOperationInfo.INFO );
		
		// Operation to start, pause, and stop the deposit counting.
		addMBeanOperation( "beginDeposit", new String [] { "java.lang.String", "int" }, 
                              new String [] { "leasedToken", "depositTimeInMilliSec" }, 
                              new String [] { "leasedToken", "depositTimeInMilliSec" }, 
                              "Servicefunction: Starts deposit test. If timeout was given and timed out, deposit information is given back. "
                              + "If no timeout is given null is given back and deposit information is given back with endDeposit operation", 
                              "void", MBeanOperationInfo.ACTION );
		addMBeanOperation( "fixDeposit", new String [] { "java.lang.String" }, new String [] { "leasedToken" }, 
                        new String [] { "leasedToken" }, "Servicefunction: Fix deposit.", 
                        "Map", MBeanOperationInfo.ACTION );
		addMBeanOperation( "endDeposit", new String [] { "java.lang.String" }, new String [] { "leasedToken" }, 
                              new String [] { "leasedToken" }, "Servicefunction: Stops deposit test and gives back deposit information.", 
                              "void", MBeanOperationInfo.ACTION );
		// Operation to read information from the device.
		addMBeanOperation( "readDenominationsAccepted", new String [] { "java.lang.String" }, new String [] { "leasedToken" }, 
                        new String [] { "leasedToken" }, "Servicefunction: read denominations accepted by the cash changer", 
                        "List", MBeanOperationInfo.INFO );
		addMBeanOperation( "readDepositCounts", new String [] { "java.lang.String" }, new String [] { "leasedToken" }, 
                        new String [] { "leasedToken" }, "Servicefunction: read deposit counter of the last deposit. Is reset with beginDeposit", 
                        "Map", MBeanOperationInfo.INFO );
		addMBeanOperation( "readCashCount", new String [] { "java.lang.String" }, new String [] { "leasedToken" }, 
                        new String [] { "leasedToken" }, "Servicefunction: read total cash counter of the cash changer device", 
                        "Map", MBeanOperationInfo.INFO );
		addMBeanOperation( "setNearFullThreshold", new String [] { "java.lang.String", "java.lang.String" }, new String [] { "leasedToken", "threshold" }, 
                              new String [] { "leasedToken", "threshold" }, "Sets the NearFull threshold for all denominations.", 
                              "void", MBeanOperationInfo.ACTION );
		addMBeanOperation( "setFullThreshold", new String [] { "java.lang.String", "java.lang.String" }, new String [] { "leasedToken", "threshold" }, 
                              new String [] { "leasedToken", "threshold" }, "Sets the Full threshold for all denominations.", 
                              "String", MBeanOperationInfo.ACTION );
		// Create attribute value populator.
		valuePopulator = new ServiceAttributeValuePopulatorCashChangerJCM();
    };
    
    
   /**
    * A fixed device name is reported for every instance of this MBean.
    */
   @Override
   protected String getSWDeviceName()
   {
      return "NOTEACCEPTOR_BNA_IPRO";
   }

   
   /*--------------------------------------------------------------------------------------------------------*
    * 
    * Accessor methods for MBean attributes. The package private setters send attribute change
    * notifications when a value changes.
    * 
    *--------------------------------------------------------------------------------------------------------*/
   
   /**
    * Return device state attribute.
    * 
    * @return  Current device state.  
    */
   public int getDeviceState()
   {
      return deviceState;
   }

   /**
    * Return device state specification attribute.
    * 
    * @return  Current specification of the device state.  
    */
   public int getDeviceStateSpecification()
   {
      return deviceStateSpecification;
   }
   
   
   /**
    * Set device state attribute.
    */
   void setDeviceState( int state, int specification )
   {
      // These status codes are compared with the int state from the populator. All of them are
      // below 0x80, so widening the byte keeps the value unchanged.
      byte STATUS_REJECTING = 0x17;
      byte STATUS_INITIALIZING = 0x1b;
      byte STATUS_ERROR_STACKER_OPEN = 0x44;
      byte STATUS_ERROR_FAILURE = 0x49;
      
      
      // The cashbox-inserted flag follows the state. A stacker-open error marks the cashbox
      // removed, initializing marks it inserted again, and all other states leave the flag as it
      // is.
      if ( STATUS_ERROR_STACKER_OPEN == state ){
          setCashBoxInserted( false );
      }
      if ( STATUS_INITIALIZING == state ){
          setCashBoxInserted( true );
      }
      // The specification is only kept for rejecting and failure states.
      if ( STATUS_REJECTING != state && STATUS_ERROR_FAILURE != state ){
          // Because of this, leaving a rejecting or failure state also publishes the specification
          // changing back to 0.
          specification = 0;
      }
      // A notification is sent only on an actual change. deviceState is published before
      // deviceStateSpecification, and any cashbox-inserted notification from above goes out before
      // both.
      if ( this.deviceState != state ) 
      {
         int oldAttributeValue = this.deviceState;
         this.deviceState = state;
         sendNotification( getAttributeChangeNotification( "deviceState", oldAttributeValue, deviceState ) );
      }
      if ( this.deviceStateSpecification != specification ) 
      {
         int oldAttributeValue = this.deviceStateSpecification;
         this.deviceStateSpecification = specification;
         sendNotification( getAttributeChangeNotification( "deviceStateSpecification", oldAttributeValue, 
                                                           deviceStateSpecification ) );
      }
   }
   
   
   /**
    * Return Near Full Sensor attribute. True means cash box is nearly full.
    * 
    * @return  State of the cashbox near full sensor.
    */
   public boolean getCashboxNearFull()
   {
      return cashboxNearFull;
   }
   
   
   /**
    * Set cashbox load attribute.
    */
   void setCashboxNearFull( boolean cashboxState )
   {
      // This notifies only when the value changes, so repeated populator calls with the same value
      // send nothing.
      if ( this.cashboxNearFull != cashboxState ) 
      {
         boolean oldAttributeValue = this.cashboxNearFull;
         this.cashboxNearFull = cashboxState;
         sendNotification( getAttributeChangeNotification( "cashboxNearFull", oldAttributeValue, cashboxNearFull ) );
      }
   }
   
   
   /**
    * Return cash box Full Sensor attribute. True means cash box full.
    * 
    * @return  State of the cashboox full Sensor. 
    */
   public boolean getCashboxFull()
   {
      return cashboxFull;
   }
   
   
   /**
    * Set cashbox load attribute.
    */
   void setCashboxFull( boolean cashboxState )
   {
      // Like the near-full flag, this notifies only on change. It is set by the populator and not
      // derived from fullThreshold.
      if ( this.cashboxFull != cashboxState ) 
      {
         boolean oldAttributeValue = this.cashboxFull;
         this.cashboxFull = cashboxState;
         sendNotification( getAttributeChangeNotification( "cashboxFull", oldAttributeValue, cashboxFull ) );
      }
   }
   
   /**
    * Return cash box inserted attribute. True means cash box is inserted.
    */
   public boolean getCashboxInserted()
   {
      return this.cashboxInserted;
   }
   
   
   /**
    * Set cash box Inserted attribute.
    */
   void setCashBoxInserted( boolean cashboxState )
   {
      // This is called only from setDeviceState, for the stacker-open and initializing states.
      if ( this.cashboxInserted != cashboxState ) 
      {
         boolean oldAttributeValue = this.cashboxInserted;
         this.cashboxInserted = cashboxState;
         sendNotification( getAttributeChangeNotification( "cashboxInserted", oldAttributeValue, cashboxInserted ) );
      }
   }
   
   
   /**
    * This method is called after an item is counted to set the denomination and currency values.
    * Input is the denomination and the JCM currency code.
    */
   void setDepositItem( int newDenomination, int newCurrency )
   {
      // The denomination notification is sent on every call, even when the same denomination is
      // counted twice in a row, so each counted item gives one notification.
      int oldAttributeValue = this.denomination;
      this.denomination = newDenomination;
      
      logger.debug( "+++ JMX: setDepositItem() called with new denomination: %d", newDenomination );
      sendNotification( getAttributeChangeNotification( "denomination", oldAttributeValue, denomination ) );
      // The currency is looked up and notified only when the code changes. An unknown code sets
      // the mnemonic to the fallback text from getCurrencyInfo.
      if ( currencyNumber != newCurrency )
      {
         String oldCurrency = this.currency;
         currencyNumber = newCurrency;
         // getCurrencyInfo never returns null, so this dereference cannot fail for an unknown
         // code.
         currencyMnemonic = getCurrencyInfo( newCurrency ).iso4217CountryCode;
         currency = currencyMnemonic;
         logger.debug( "+++ JMX: setDepositItem() called with new currency: %d[%s]", newCurrency, currency );
         sendNotification( getAttributeChangeNotification( "currency", oldCurrency, currency ) );  
      }
   }
   
   
   /**
    * Given the internal currency code, find the currency information in the 
    * constant array.
    * 
    * @param currency JCM currency code.
    * 
    * @return Currency code mapping or a code representing unknown information. Never <code>null</code>.
    */
   private CurrencyCodesJCM getCurrencyInfo( int currency )
   {
      // Get currency info.
      CurrencyCodesJCM info = currencyCodeToCurrencyInfoMap.get( currency );
      // Codes not in currencyCodes, such as 0x1B, get a new placeholder entry with code 0 on every
      // call. Nothing is added to the map.
      if ( null == info )
      {
         logger.debug( "+++ JMX: currencyMnemonic() called with illegal currency: %d", currency );
         info = new CurrencyCodesJCM( 0, "unknown state", "unknown currency mnemonic", "unknown currency" );
      }
      return info;
   }
   
   
   /**
    * Return denomination attribute.
    * 
    * @return  Denomination of the last inserted bill.   
    */
   public int getDenomination()
   {
      return denomination;
   }
   
   /**
    * Return current currency.
    * 
    * @return current Currency.
    */
   public String getCurrency()
   {
      // This returns currencyMnemonic. The currency field holds the same value, because
      // setDepositItem assigns both together.
      return currencyMnemonic;
   }
   
   
   /*--------------------------------------------------------------------------------------------------------*
    * 
    * MBean internals.
    * 
    *--------------------------------------------------------------------------------------------------------*/
   
   /**
    * Populate attribute values by maintaining the populator interface methods that
    * populate the values and sending attribute change notifications.
    * 
    * @see com.wn.retail.jpos113.service.jmx.IServiceAttributeValuePopulator
    * 			for further documentation.
    * 
    */
   private class ServiceAttributeValuePopulatorCashChangerJCM implements IServiceAttributeValuePopulatorCashChangerJCM
   {	
	   /**
	    * Each populate call goes through the MBean setters, so device values reach JMX clients as
	    * attribute change notifications.
	    */
	   @Override
	   public void populateDeviceState( int newValue, int newSpecification )
	   {
		   setDeviceState( newValue, newSpecification );
	   }
	   
	   @Override
	   public void populateCashboxNearFull( boolean newValue )
	   {
		   setCashboxNearFull( newValue );
	   }
	   
	   @Override
	   public void populateCashboxFull( boolean newValue )
	   {
		   setCashboxFull( newValue );
	   }
	   
	   @Override
	   public void populateDepositItem( int denomination, int currency )
	   {
	      setDepositItem( denomination, currency );      
	   }
	   
	   @Override
	   public void populateJavaPosDeviceServiceVersion( int newValue )
	   {
		   // The call is qualified with the outer class, because the inner method has the same
		   // name and an unqualified call would call itself.
		   CashChangerJCMMBean.this.populateJavaPosDeviceServiceVersion( newValue );
	   }
	   
	   @Override
	   public void populateJavaPosState( int newValue )
	   {
		   CashChangerJCMMBean.this.populateJavaPosState( newValue );
	   }
	   
	   @Override
	   public void populateJavaPosPowerState( int newValue )
	   {
		   CashChangerJCMMBean.this.populateJavaPosPowerState( newValue );
	   }
   }
	
	@Override
	public IServiceAttributeValuePopulatorCashChangerJCM createServiceAttributeValuePopulator()
	{
		// The same populator instance, created in the constructor, is returned on every call.
		return valuePopulator;
	}


	/*--------------------------------------------------------------------------------------------------------*
	 * 
	 * In this section you find the MBean methods that are operations and server side implementations of
	 * the methods. E.g. resetDevice() calls doResetDevice() that does the hard work here.
	 * Most operation methods include the MBeanOperationInfo.ACTION flag. This means that these 
	 * operations have side effects. Operations without side effects are marked with MBeanOperationInfo.INFO.
	 * 
	 *--------------------------------------------------------------------------------------------------------*/
	                      

	// name=GetThresholdValues
	public Map<String, String> getThresholdValues( String leasedToken )
			throws Exception {

		logger.debug("+++ JMX: getThresholdValues() called.");
		// The lease and device checks run before enterMBeanOperation, so a rejected call never
		// needs a matching leaveMBeanOperation.
		throwExceptionIfLeaseIsWrong(leasedToken);
		throwExceptionIfLeaseIsExpired(leasedToken);
		// Even the read-only operations need an idle, online device whose cashbox is not full. A
		// near-full cashbox does not block them.
		throwExceptionIfDeviceHasIssue();

		// This is entered outside the try block, so the finally block only leaves an operation
		// that was actually entered.
		lease.enterMBeanOperation();
		Map<String, String> thresholdValues = new HashMap<String, String>();
		try 
		{
			// The thresholds are returned as decimal strings; for example 450 becomes "450". In
			// this class they are only stored and reported.
			thresholdValues.put( "nearFullThresholdValue", Integer.toString( nearFullThreshold ) );
			thresholdValues.put( "fullThresholdValue", Integer.toString( fullThreshold ) );
		} 
		finally 
		{
			lease.leaveMBeanOperation();
		}
		logger.debug("+++ JMX: getThresholdValues() determined.");
		return thresholdValues;
	};

	

	/**
	 * Interface for method requestInventory().
	 * 
	 * @param leasedToken lease token from the MBean client.
	 * 
	 * @return  Map<String, String> with the inventory parts.
	 */
	// name=RequestInventory
	public Map<String, String> requestInventory( String leasedToken ) throws Exception
	{
		logger.debug( "+++ JMX: requestInventory() called." );
		throwExceptionIfLeaseIsWrong( leasedToken );
		throwExceptionIfLeaseIsExpired( leasedToken );
		throwExceptionIfDeviceHasIssue();
		
		
		lease.enterMBeanOperation();
		Map<String, String> returnMap ;
		try {
			// Device failures reach the client through createJmxException, because the client
			// cannot see JposException.
			returnMap = doRequestInventory();
		} catch ( JposException e ) {
			throw createJmxException( e );
		}
		finally {
			lease.leaveMBeanOperation();
		}
		logger.debug( "+++ JMX: requestInventory() determined." );
		return  returnMap;
	}
	

	

	/**
	 * Interface for method requestSoftwareVersions().
	 * 
	 * @param leasedToken lease token from the MBean client.
	 * 
	 * @return  Map<String, String> with the firmware versions.
	 */
	// name=RequestFirmwareVersions
	public Map<String, String> requestSoftwareVersions( String leasedToken ) throws Exception
	{
		logger.debug( "+++ JMX: requestSoftwareVersions() called." );
		throwExceptionIfLeaseIsWrong( leasedToken );
		throwExceptionIfLeaseIsExpired( leasedToken );
		throwExceptionIfDeviceHasIssue();
		
		lease.enterMBeanOperation();
		
		Map<String, String> returnMap;
		try {
			returnMap = doRequestFirmwareVersions();
		} catch ( JposException e ) {
			throw createJmxException( e );
		}
		finally {
			lease.leaveMBeanOperation();
		}
		logger.debug( "+++ JMX: requestSoftwareVersions() determined." );
		return returnMap;
	}


	// name=ResetCounter
	public void resetCounter( String leasedToken ) throws Exception
	{
		logger.debug( "+++ JMX: resetCounter() called." );
		throwExceptionIfLeaseIsWrong( leasedToken );
		throwExceptionIfLeaseIsExpired( leasedToken );
		throwExceptionIfDeviceHasIssue();
		
		
		lease.enterMBeanOperation();
		try 
		{
			doResetCounter();
		}
		catch ( JposException e) 
		{
			throw createJmxException( e );
		}
		finally 
		{
			lease.leaveMBeanOperation();
		}
		logger.debug( "+++ JMX: resetCounter() determined." );
	}

	// name=ResetDevice
	public void resetDevice( String leasedToken ) throws Exception
	{
		logger.debug( "+++ JMX: resetDevice() called." );
		throwExceptionIfLeaseIsWrong( leasedToken );
		throwExceptionIfLeaseIsExpired( leasedToken );
		throwExceptionIfDeviceHasIssue();
		
		
		lease.enterMBeanOperation();
		try 
		{
			doResetDevice();
		}
		catch ( JposException e) 
		{
			throw createJmxException( e );
		}
		finally 
		{
			lease.leaveMBeanOperation();
		}
		logger.debug( "+++ JMX: resetDevice() determined." );
	}


	// name=BeginDeposit
	public void beginDeposit( String leasedToken, int depositTimeInMilliSec ) throws Exception
	{
		logger.debug("+++ JMX: beginDeposit(%d) called.", depositTimeInMilliSec );
		throwExceptionIfLeaseIsWrong(leasedToken);
		throwExceptionIfLeaseIsExpired(leasedToken);
		throwExceptionIfDeviceHasIssue();
		
		lease.enterMBeanOperation();
		try 
		{
			// With a positive time, this call blocks for that long while the lease operation is
			// held, and then ends the deposit.
			doBeginDeposit( depositTimeInMilliSec );
		}
		catch ( JposException e) 
		{
			throw createJmxException( e );
		}
		finally 
		{
			lease.leaveMBeanOperation();
		}
		logger.debug("+++ JMX: beginDeposit() determined.");
	}


	// name=EndDeposit
	public void endDeposit( String leasedToken ) throws Exception
	{
		logger.debug( "+++ JMX: endDeposit() called." );
		throwExceptionIfLeaseIsWrong( leasedToken );
		throwExceptionIfLeaseIsExpired( leasedToken );
		throwExceptionIfDeviceHasIssue();
		
		
		lease.enterMBeanOperation();
		try 
		{
			doEndDeposit();
		}
		catch ( JposException e) 
		{
			throw createJmxException( e );
		}
		finally 
		{
			lease.leaveMBeanOperation();
		}
		logger.debug( "+++ JMX: endDeposit() determined" );
	}


	// name=FixDeposit
	public Map<String, String> fixDeposit( String leasedToken ) throws Exception
	{
		logger.debug( "+++ JMX: fixDeposit() called." );
		throwExceptionIfLeaseIsWrong( leasedToken );
		throwExceptionIfLeaseIsExpired( leasedToken );
		throwExceptionIfDeviceHasIssue();
		
		
		lease.enterMBeanOperation();
		Map<String, String> depositData;
		try 
		{
			String responseString = doFixDeposit();
			// The deposit counts string is turned into a denomination-to-count map, as in
			// readDepositCounts.
			depositData = mapData( responseString );
		}
		catch ( JposException e) 
		{
			throw createJmxException( e );
		}
		finally 
		{
			lease.leaveMBeanOperation();
		}
		logger.debug( "+++ JMX: fixDeposit() determined." );
		return depositData;
	}


	// name=ReadDenominationsAccepted
	public List<String> readDenominationsAccepted( String leasedToken ) throws Exception
	{
		logger.debug( "+++ JMX: readDenominationsAccepted() called." );
		throwExceptionIfLeaseIsWrong( leasedToken );
		throwExceptionIfLeaseIsExpired( leasedToken );
		throwExceptionIfDeviceHasIssue();
		
		lease.enterMBeanOperation();
		List<String> responseList;
		try 
		{
			responseList = doGetDenominationsAccepted();
		}
		catch ( JposException e) 
		{
			throw createJmxException( e );
		}
		finally 
		{
			lease.leaveMBeanOperation();
		}
		logger.debug( "+++ JMX: readDenominationsAccepted() determined." );
		return responseList;
	}


	// name=readDepositCounts
	public Map<String, String> readDepositCounts( String leasedToken ) throws Exception
	{
		logger.debug( "+++ JMX: readDepositCounts() called." );
		throwExceptionIfLeaseIsWrong( leasedToken );
		throwExceptionIfLeaseIsExpired( leasedToken );
		throwExceptionIfDeviceHasIssue();
		
		
		lease.enterMBeanOperation();
		Map<String, String> cashCountsMap;
		try 
		{
			String responseString = doGetDepositCounts();
			cashCountsMap = mapData( responseString );
		}
		catch ( JposException e) 
		{
			throw createJmxException( e );
		}
		finally 
		{
			lease.leaveMBeanOperation();
		}
		logger.debug("+++ JMX: readDepositCounts() determined." );
		return cashCountsMap;
	}


	// name=ReadCashCount
	public Map<String, String> readCashCount( String leasedToken ) throws Exception
	{
		logger.debug("+++ JMX: readCashCount() called.");
		throwExceptionIfLeaseIsWrong(leasedToken);
		throwExceptionIfLeaseIsExpired(leasedToken);
		throwExceptionIfDeviceHasIssue();
		
		
		lease.enterMBeanOperation();
		Map<String, String> cashCountsMap = null;
		try 
		{
			String responseString = doGetCashCounts();
			cashCountsMap = mapData( responseString );
		}
		catch ( JposException e) 
		{
			throw createJmxException( e );
		}
		finally 
		{
			lease.leaveMBeanOperation();
		}
		logger.debug("+++ JMX: readCashCount() determined.");
		return cashCountsMap;
	}

	
	/*--------------------------------------------------------------------------------------------------------*
	 * 
	 *  Below are some helper methods for the operation implementations. Catching JposException here and
	 *  throwing a JMX Exception is often needed as JposException is not accessible to JMX client and it is a 
	 *  good idea to return an appropriate error code string that starts with a error code literal. The method 
	 *  createJmxException() does the mapping between JposException and the error code string. 
	 * 
	 *--------------------------------------------------------------------------------------------------------*/


	/**
    * Throws an exception if the device is not idle, not online or the cashbox is full.
    */
	private void throwExceptionIfDeviceHasIssue() throws Exception
	{
		String deviceStateString;
		String javaPosPowerStateString;
		
		// Only if device is online and idle and cashbox is not full, the
		// device is ready for operation.
	    if ( cashChangerDS.getState() ==  JposConst.JPOS_S_IDLE 
	    		&& javaPosPowerState == JposConst.JPOS_PS_ONLINE
	    		&& !cashboxFull)
	    {
	    	return;
	    }
	    else
	    {
	    	switch ( cashChangerDS.getState() )
         {
            case JposConst.JPOS_S_CLOSED: deviceStateString = "CLOSED"; break;
            case JposConst.JPOS_S_IDLE: deviceStateString = "IDLE"; break;
            case JposConst.JPOS_S_BUSY: deviceStateString = "BUSY"; break;
            case JposConst.JPOS_S_ERROR: deviceStateString = "ERROR"; break;
            default: deviceStateString = "Unknown Device State";
         }
   
	     	// Unknown, off, offline and off-offline all set deviceWasDisconnected. The next
	     	// inventory or firmware request then queries the device again instead of returning the
	     	// cached maps. An unrecognized power value only changes the message.
	     	switch ( javaPosPowerState )
	        {
	           case JposConst.JPOS_PS_UNKNOWN: 
	        	   javaPosPowerStateString = "UNKNOWN";
	        	   deviceWasDisconnected = true;
	        	   break;
	           case JposConst.JPOS_PS_ONLINE: javaPosPowerStateString = "ONLINE"; break;
	           case JposConst.JPOS_PS_OFF: 
	        	   javaPosPowerStateString = "OFF"; 
	        	   deviceWasDisconnected = true;
	        	   break;
	           case JposConst.JPOS_PS_OFFLINE: 
	        	   javaPosPowerStateString = "OFFLINE"; 
	        	   deviceWasDisconnected = true;
	        	   break;
	           case JposConst.JPOS_PS_OFF_OFFLINE: 
	        	   javaPosPowerStateString = "OFF_OFFLINE";
	        	   deviceWasDisconnected = true;
	        	   break;
	           default: javaPosPowerStateString = "Unknown Power State";
	        }

	     	// Example for an idle, online device with a full cashbox: "Device not ready for
	     	// operation. Device State: IDLE, JavaPOS Power State: ONLINE, cashbox Full."
	     	String errMsg = String.format( "Device not ready for operation. Device State: %s, JavaPOS Power State: %s%s",
	        		deviceStateString, javaPosPowerStateString, (cashboxFull) ? ", cashbox Full." : "." );
	        logger.error( errMsg ); 
	     	throw new Exception(errMsg);
	    } 
	}
   
	
	/**
	 * Encapsulates the MBean method requestInventory.
	 * This method is returning the inventory including the serial number of the JCM.
	 * @return inventory map.
	 */
	private Map<String, String> doRequestInventory() throws Exception
   {
	   logger.debug( "+++ JMX: doRequestInventory() called." );
      boolean serialNumberExists = false;
      // This is a one-element array, and the serial number is read back from data[0] after the
      // directIO call.
      int data[] = {1};
      
      // Try not retrieve serial number if it is available.
      if (  null != inventory && null != inventory.get( "SerialNumber" ) )
      {
         serialNumberExists = true;  
      }
      
      // Or try not to retrieve information if no device has been connected.
      if ( deviceWasDisconnected || !serialNumberExists )
      {
         // The device is queried again when a disconnect was seen or no serial number is cached
         // yet. Otherwise the cached map is returned unchanged.
         if ( null == inventory )
         {
            inventory  = new HashMap<String, String>();
         }
         // Firmware versions are fetched first, and only when they were never fetched. Parsing
         // them also puts InterfaceType, MachineCode, CountryCode, ModelNumber and StackerType
         // into inventory.
         if ( null == firmwareVersions)
         {
            doRequestFirmwareVersions();
         }
         cashChangerDS.directIO( IMBeanDirectIOConst.DIRECTIO_METHOD_IPRO_GET_SERIAL_NUMBER, data, null );
         inventory.put( "SerialNumber", Integer.toString( data [0] ) );
         
         // The flag is cleared only after the serial number is stored. If directIO throws, the
         // flag stays set and the next call queries again.
         deviceWasDisconnected = false;
      }
      
      // These keys exist only after a firmware string of at least 40 characters was parsed, so
      // they can be logged as absent.
      logger.debug( "++++ JMX: doRequestInventory() determined serial number: %s", inventory.get( "SerialNumber" ) );
      logger.debug( "++++ JMX: doRequestInventory() determined interface type: %s", inventory.get( "InterfaceType" ) );
      logger.debug( "++++ JMX: doRequestInventory() determined machine code: %s", inventory.get( "MachineCode" ) );
      logger.debug( "++++ JMX: doRequestInventory() determined country code: %s", inventory.get( "CountryCode" ) );
      logger.debug( "++++ JMX: doRequestInventory() determined model number: %s", inventory.get( "ModelNumber" ) );
      logger.debug( "++++ JMX: doRequestInventory() determined stacker type: %s", inventory.get( "StackerType" ) );
      
      logger.debug( "+++ JMX: doRequestInventory() determined." );
      // The cached field itself is returned, so a later refresh changes the same map a caller
      // already holds.
      return inventory;
   }

	
   /**
    * Encapsulates the MBean method requestFirmwareVersions.
    * 
    * @return Map <String, String> with the firmware versions of the device.
    */
   private Map<String, String> doRequestFirmwareVersions() throws Exception
   {
      logger.debug( "+++ JMX: doRequestFirmwareVersions() called." );
   
      // The disconnect flag is shared with doRequestInventory. Clearing it here also counts as the
      // refresh for a later inventory request.
      if ( deviceWasDisconnected || null == firmwareVersions )
      {
         int data [] = { 1 };
         String[] versionsData = new String[1];
         cashChangerDS.directIO( IMBeanDirectIOConst.DIRECTIO_METHOD_IPRO_GET_FIRMWARE_VERSION, data, versionsData);
         logger.debug( "DIRECTIO_METHOD_IPRO_GET_FIRMWARE_VERSION: %s", versionsData [0] );
         // The reply is comma separated. Element 0 holds the main firmware string and element 1
         // the boot firmware version, so at least two elements are expected.
         String[] versionsDataResult = versionsData[0].split(",");
         splitFirmwareVersions( versionsDataResult );
         deviceWasDisconnected = false;
      }
      logger.debug( "++++ JMX: doRequestFirmwareVersions() determined boot firmware version: %s", firmwareVersions.get( "BootFirmwareVersion" ) );
      logger.debug( "++++ JMX: doRequestFirmwareVersions() determined firmware version: %s", firmwareVersions.get( "FirmwareVersion" ) );
      logger.debug( "++++ JMX: doRequestFirmwareVersions() determined firmware date: %s", firmwareVersions.get( "FirmwareDate" ) );
      logger.debug( "++++ JMX: doRequestFirmwareVersions() determined CRC: %s", firmwareVersions.get( "CRC" ) );
      logger.debug( "+++ JMX: doRequestFirmwareVersions() determined." );
      return firmwareVersions;
   }
   
   
   /**
    * To get all firmware data in an extra Map. Its are fixed Strings
    * at fixed places in the data event from the device.
    */
   private void splitFirmwareVersions( String [] deviceInformationData )
   {
	   // Both maps are created here on demand, because this can run before doRequestInventory has
	   // created inventory.
	   if ( null == firmwareVersions ) { firmwareVersions = new HashMap<String, String>(); }
	   if ( null == inventory ) { inventory = new HashMap<String, String>(); }
	   firmwareVersions.put( "BootFirmwareVersion", deviceInformationData [1] ); 
	   // The main string is parsed only when it has at least 40 characters. A shorter string
	   // stores BootFirmwareVersion alone and leaves FirmwareVersion, FirmwareDate, CRC and the
	   // inventory fields unset.
	   if ( 40 <= deviceInformationData [0].length() )
	   {
		   // The fields are separated by spaces: 0 is the identification, 1 is the interface type
		   // and version joined by "V", 2 is the date and 3 is the CRC. For token 1 "ABV1.2", the
		   // interface type is "AB" and the version is "1.2". Only the text between the first and
		   // second "V" becomes the version.
		   String [] splitResult = deviceInformationData [0].split(" ");
		   String part2 = splitResult[1];
		   String [] splitResultpart2 = part2.split("V");
		   firmwareVersions.put( "FirmwareVersion", splitResultpart2 [1] );
		   firmwareVersions.put( "FirmwareDate", splitResult[2]);
		   firmwareVersions.put( "CRC", splitResult[3]);
		   inventory.put( "InterfaceType", splitResultpart2 [0] );
		   
		   String part1 = splitResult[0];
		   // The pattern is one character, text in parentheses, digits, then the rest. "A(XY)12B"
		   // gives MachineCode "A", CountryCode "XY", ModelNumber "12" and StackerType "B". The
		   // last group needs at least one character, so "A(XY)12" gives ModelNumber "1" and
		   // StackerType "2".
		   Pattern identPattern = Pattern.compile("(.)\\((.+)\\)(\\d+)(.+)"); 
		   Matcher identMatcher = identPattern.matcher(part1);
		   // A match is not required. If the identification does not fit, these four keys stay
		   // absent or keep their earlier values.
		   while(identMatcher.find()) 
		   {
			   inventory.put( "MachineCode", identMatcher.group(1) );
			   inventory.put( "CountryCode", identMatcher.group(2) );
			   inventory.put( "ModelNumber", identMatcher.group(3) );
			   inventory.put( "StackerType", identMatcher.group(4) );
		   }
		   }
   }
   
   
   /**
    * Set the near full threshold and send an attribute change notification.
    */
   public void setNearFullThreshold( String leasedToken, String nearFullThresholdValue ) throws Exception
   {
	   throwExceptionIfLeaseIsWrong( leasedToken );
	   throwExceptionIfLeaseIsExpired( leasedToken );
	   // Integer.parseInt rejects non-numeric text with a NumberFormatException before anything
	   // changes, and a notification is sent only on change.
	   if (nearFullThreshold != Integer.parseInt(nearFullThresholdValue))
	   {
		   int oldThresholdValue = nearFullThreshold;
		   nearFullThreshold = Integer.parseInt( nearFullThresholdValue );
		   sendNotification( getAttributeChangeNotification(
				  		"nearFullThreshold", oldThresholdValue, nearFullThreshold ) );	   
	   }
   }
   

   /**
    * Set the full threshold and send an attribute change notification.
    */
   public void setFullThreshold( String leasedToken, String fullThresholdValue ) throws Exception
   {
	   throwExceptionIfLeaseIsWrong( leasedToken );
	   throwExceptionIfLeaseIsExpired( leasedToken );
	   // The same rules apply as for the near-full threshold: text is parsed as a decimal, and a
	   // notification is sent only when the value differs.
	   if ( fullThreshold != Integer.parseInt( fullThresholdValue ) )
	   {
		   int oldThresholdValue = fullThreshold;
		   fullThreshold = Integer.parseInt( fullThresholdValue );
		   sendNotification( getAttributeChangeNotification(
					"fullThreshold", oldThresholdValue, fullThreshold ) );	   
	   }
   }
   

	/**
	 * Encapsulates the MBean command counter reset.
	 */
	private void doResetCounter() throws Exception
	{
	   logger.debug( "+++ JMX: doCounterReset() called." );
	   cashChangerDS.directIO( IMBeanDirectIOConst.DIRECTIO_METHOD_IPRO_RESET_COUNTER, null, null);
	   logger.debug( "+++ JMX: doCounterReset() determined." );
	}


	/**
	 * Encapsulates the command device reset.
	 */
	private void doResetDevice() throws Exception
	{
		logger.debug( "+++ JMX: doResetDevice() called." );
		cashChangerDS.directIO( IMBeanDirectIOConst.DIRECTIO_METHOD_IPRO_RESET_DEVICE, null, null );
		logger.debug( "+++ JMX: doResetDevice() determined." );
	}
	
   
   /**
    * Encapsulates the MBean command begin deposit.
    */
   private String doBeginDeposit( int depositTimeInMilliSec ) throws Exception
   {
      logger.debug( "+++ JMX: doBeginDeposit(%d) called.", depositTimeInMilliSec );
      // Start deposit.
      billAcceptanceTestState = BillAcceptanceState.BEGIN_DEPOSIT;
      // The state is set before the device call. If beginDeposit throws, leaveDevice still treats
      // the deposit as open.
      cashChangerDS.beginDeposit();
      // This is set directly, without the notification that setDepositItem sends.
      denomination = 0;
      String result = "";
      
      // End the test if deposit time is over.
      if ( 0 < depositTimeInMilliSec )
      {
         // The calling thread is blocked for the whole deposit time. A time of zero or less leaves
         // the deposit open until endDeposit.
         Thread.sleep( depositTimeInMilliSec );
         doEndDeposit();
      }
      else
      {
         // No deposit time given: deposit is ended with endDeposit operation.
         result = null;
      }
      
      logger.debug( "+++ JMX: doBeginDeposit() determined." );
      return result;
   }


   /**
    * Encapsulates the MBean command fixDeposit.
    */
   private String doFixDeposit() throws Exception
   {
     logger.debug( "+++ JMX: doFixDeposit() called." );
     String depositCounts = null;
     // The state is set before the device call, so doEndDeposit will not repeat the fix even when
     // fixDeposit throws.
     billAcceptanceTestState = BillAcceptanceState.FIX_DEPOSIT;
     cashChangerDS.fixDeposit();
     depositCounts = cashChangerDS.getDepositCounts();
     logger.debug( "++++ JMX: doFixDeposit() determined." );
     return depositCounts;
   }

	
   /**
    * Encapsulates the MBean command end deposit.
    */
   private void doEndDeposit() throws Exception
   {
      logger.debug( "+++ JMX: doEndDeposit() called." );
      String depositCounts = null;
      
      // Fix deposit if no fixdeposit has been done so far.
      if ( billAcceptanceTestState != BillAcceptanceState.FIX_DEPOSIT )
      {
         // After doFixDeposit the state is FIX_DEPOSIT. So a deposit is fixed at most once,
         // whether by fixDeposit, leaveDevice or here.
         depositCounts = doFixDeposit();
      }

      // Stop the test.
      billAcceptanceTestState = BillAcceptanceState.END_DEPOSIT;
      // The state is already END_DEPOSIT before this call. If endDeposit throws, leaveDevice does
      // not try again.
      cashChangerDS.endDeposit( CashChangerConst.CHAN_DEPOSIT_NOCHANGE );
      logger.debug( "++++ JMX: doEndDeposit() determined exepted: %d", depositCounts );
   }
   
   /**
    * Encapsulates the MBean command get accepted denomination.
    */
   private List<String> doGetDenominationsAccepted() throws Exception
   {
	   logger.debug( "+++ JMX: doGetDenominationsAccepted() called." );
	   List<String> denominationsAcceptedList = null;
	   try 
	   {
		   String responseString = cashChangerDS.getDepositCashList();
		   denominationsAcceptedList = listDenominationsAccepted( responseString );
	   }
	   catch ( JposException e) 
	   {
		   throw createJmxException( e );
	   }
	   logger.debug( "++++ JMX: doGetDenominationsAccepted() determined. " );
	   return denominationsAcceptedList;
	}
   
   
   /**
    * Encapsulates the MBean command get deposit counts.
    */
   private String doGetDepositCounts() throws Exception
   {
	   logger.debug( "+++ JMX: doGetDepositCounts() called." );
	   String depositCounts = cashChangerDS.getDepositCounts();
	   logger.debug( "++++ JMX: doGetDepositCounts() determined. " );
	   return depositCounts;
   }
   
   /**
    * Encapsulates the MBean command get Cash Counts.
    */
   private String doGetCashCounts() throws Exception
   {
      logger.debug( "+++ JMX: doGetCashCounts() called." );
      boolean[] discrepancy = null;
      // The count string is returned in element 0 of this one-element array; the discrepancy
      // argument is passed as null.
      String [] cashCounts = new String [1];
      cashChangerDS.readCashCounts( cashCounts, discrepancy );

      logger.debug( "++++ JMX: doGetCashCounts() determined. " );
      return cashCounts [0];
   }
 
   
   /**
    * Create a map of data from the bill acceptance data.
    * Format is denomination:count pairs.
    * 
    * @param responseString String with data in the format denomination:count
    * @return map from the string.
    */
   private Map<String, String> mapData( String responseString )
   {
	   Map<String, String> resultDataMap = new HashMap<String, String>(); 
	   // Only digit:digit pairs are taken, and everything else is ignored. "100:3,500:1" gives
	   // {100=3, 500=1}, and an empty string gives an empty map. Keys keep leading zeros, so
	   // "010:2" is stored under "010".
	   Pattern identPattern = Pattern.compile("([0-9]+:[0-9]+)"); 
	   Matcher identMatcher = identPattern.matcher(responseString);
	   while(identMatcher.find()) 
	   { 
		   String result =identMatcher.group(1);
		   String [] splitResult = result.split(":");
		   String denomin = splitResult[0];
		   String value = splitResult[1];
		   // If a denomination appears twice, the later count replaces the earlier one.
		   resultDataMap.put( denomin , value );
	   }
	   return resultDataMap;
   }
   
   
   /**
    * Create a list of the accepted denominations.
    * 
    * @param responseString String with the denominations
    * @return list of the denominations found in the string.
    */
   private List<String> listDenominationsAccepted( String responseString )
   {
	   List<String> listDepositData = new ArrayList<String>(); 
	   // Every run of digits becomes one entry. "5,10,20" gives [5, 10, 20], and a pair like
	   // "100:3" gives two entries, "100" and "3".
	   Pattern identPattern = Pattern.compile("([0-9]+)"); 
	   Matcher identMatcher = identPattern.matcher(responseString);
	   while(identMatcher.find()) 
	   { 
		   String result =identMatcher.group(1);
		   // The match holds only digits, so this split always returns the whole match.
		   String [] splitResult = result.split(":");
		   String denomin = splitResult [0];
		   listDepositData.add( denomin );
	   }
	   return listDepositData;
   }

	@Override
	void leaveDevice() throws Exception
	{
		// The fall-through is deliberate. An open deposit is first fixed and then ended. A fixed
		// deposit is only ended, and an ended one needs nothing. doFixDeposit leaves the state at
		// FIX_DEPOSIT, so doEndDeposit does not fix a second time.
		switch ( billAcceptanceTestState )
		{
			case BEGIN_DEPOSIT:
			case PAUSE_DEPOSIT:
			case RESTART_DEPOSIT: doFixDeposit(); 
			case FIX_DEPOSIT:     doEndDeposit(); 
			case END_DEPOSIT:     break;
		}
	};

	
	/**
	 * Simple class to map a country code number to countryName, currency and iso4217CuntryCode.
	 */
	static class CurrencyCodesJCM
	{
		/** Numerical code from JavaPOS implementation. */
		int code;
	   
		/** Country Full written name. */
		String countryName;
	   
		/** Country ISO 4217 code. */
		String iso4217CountryCode;

		/** Name of the currency. */
		String currency;
	   
		/**
		 * Create a new currency info entry.
		 * 
		 * @param code
		 * @param countryName
		 * @param iso4217CountryCode
		 * @param currency
		 */
		public CurrencyCodesJCM( int code, String countryName, String iso4217CountryCode, String currency )
		{
			this.code = code;
			this.countryName = countryName;
			this.iso4217CountryCode = iso4217CountryCode;
			this.currency = currency;
		}
	}
   

	/**
	 * Mapping table to map the JCM currency code
	 * to countryName, iso4217CountryCode and currency.
	 */
	private static CurrencyCodesJCM [] currencyCodes =
	{
		new CurrencyCodesJCM( 0x01, "UNITED STATES",			"USA",	"USD($)" ),       
		new CurrencyCodesJCM( 0x02, "AUSTRALIA",				"AUS",	"AUD($)" ),       
		new CurrencyCodesJCM( 0x03, "SPAIN",					"ESP",	"ESP(peseta)" ),       
		new CurrencyCodesJCM( 0x04, "GERMAMNY",				"DEU",	"DEM(mark)" ),    
		new CurrencyCodesJCM( 0x05, "SWEDEN",					"SWE",	"SEK(krona)" ),   
		new CurrencyCodesJCM( 0x06, "SOUTH AFRICA",			"ZAF",	"ZAR(rand)" ), 
		new CurrencyCodesJCM( 0x07, "NORWAY",					"NOR",	"NOK(krone)" ),  
		new CurrencyCodesJCM( 0x08, "CANADA",					"CAN",	"CAD($)" ), 
		new CurrencyCodesJCM( 0x09, "MEXICO",					"MEX",	"MXN(peso)" ), 
		new CurrencyCodesJCM( 0x0A, "JAPAN",					"JPN",	"JPY(yen)" ), 
		new CurrencyCodesJCM( 0x0B, "ITALY",					"ITA",	"ITL(lire)" ), 
		new CurrencyCodesJCM( 0x0C, "BRAZIL",					"BRA",	"BRL(real)" ), 
		new CurrencyCodesJCM( 0x0D, "NEW ZEALAND",			"NZL",	"NZD($)" ), 
		new CurrencyCodesJCM( 0x0E, "ARGENTINE",				"ARG",	"ARS(peso)" ), 
		new CurrencyCodesJCM( 0x0F, "AUSTRIA",					"AUT",	"ATS(schilling)" ),     
		new CurrencyCodesJCM( 0x10, "BARBADOS",				"BRB",	"BBD($)" ),
		new CurrencyCodesJCM( 0x11, "TRINDAD & TOBAGO", 	"TTO",	"TTD($)" ),
		new CurrencyCodesJCM( 0x12, "THAILAND",				"THA",	"THB(baht)" ),
		new CurrencyCodesJCM( 0x13, "NETHERLANDS",			"NLD",	"NLG(gulden)" ),
		new CurrencyCodesJCM( 0x14, "PORTUGAL",				"PRT",	"PTE(escudo)" ),      
		new CurrencyCodesJCM( 0x15, "Republic of KOREA",	"KOR",	"KRW(won)" ), 
		new CurrencyCodesJCM( 0x16, "SWITZERLAND", 			"CHE",	"CHF(franc)" ),   
		new CurrencyCodesJCM( 0x17, "GREATBRITAIN(England)","GBR",	"GBP(England pound)" ),
		new CurrencyCodesJCM( 0x18, "FRANCE",					"FRA",	"FRF(franc)" ),
		new CurrencyCodesJCM( 0x19, "COLOMBIA", 				"COL",	"COP(peso)" ),
		new CurrencyCodesJCM( 0x1A, "POLAND",					"POL",	"PLN(zloty)" ),      
		new CurrencyCodesJCM( 0x1C, "UNITED ARAB EMIRATES",	"ARE",	"AED(dirham)" ), 
		new CurrencyCodesJCM( 0x1D, "TAIWAN(Republic of China)",      "TWN", "TWD(yuan)" ),
		new CurrencyCodesJCM( 0x1E, "GREECE", 					 "GRC",	"GRD(drachmes)" ),
		new CurrencyCodesJCM( 0x1F, "VENEZUELA",				"VEN-B", "VEB(bolivar)" ),
		new CurrencyCodesJCM( 0x20, "FINLAND",					 "FIN", "FIM(markka)" ),
		new CurrencyCodesJCM( 0x21, "MALAYSIA", 				 "MYS", "MYR(ringgit)" ),
		new CurrencyCodesJCM( 0x22, "SINGAPORE", 				 "SGP", "SGD($)" ),
		new CurrencyCodesJCM( 0x23, "BELGIE", 					 "BEL", "BEF(francs)" ),
		new CurrencyCodesJCM( 0x24, "ESTONIA",					"EST",	"EEK(kroon)" ),      
		new CurrencyCodesJCM( 0x26, "GREATBRITAIN/GIBRALTAR",	"GBR/GBI",	"GIP(Gibraltar pound)" ),     
		new CurrencyCodesJCM( 0x27, "RUSSIA",					 "RUS", 	"RUB(ruble)" ),
		new CurrencyCodesJCM( 0x2A, "Republic of IRELAND",		"IRL",		"IEP(pound)" ), 
		new CurrencyCodesJCM( 0x2C, "Czech Republic",			"CZE",		"CZK(koruna)" ), 
		new CurrencyCodesJCM( 0x2D, "CHINA",					"CHN",		"CNY(?)" ), 
		new CurrencyCodesJCM( 0x2F, "PERU",						"PER",		"PER2 PEN(nuevos sol)" ), 
		new CurrencyCodesJCM( 0x30, "HUNGARY",					"HUN",		"HUF(forint)" ), 
		new CurrencyCodesJCM( 0x31, "URUGUAY",					"URY",		"UYU(peso)" ), 
		new CurrencyCodesJCM( 0x3A, "DENMARK",					 "DNK",		"DKK(kroner)" ),
		new CurrencyCodesJCM( 0x3B, "NAMIBIA",					 "NAM",		"NAD($)" ),
		new CurrencyCodesJCM( 0x41, "SLOVAKIA",					 "SVK",		"SKK(koruna)" ),
		new CurrencyCodesJCM( 0x42, "Qatar",					"QAT",		"QAR(riyal)" ),
		new CurrencyCodesJCM( 0x46, "LATVIA",					"LVA",		"LVL(lats)" ),
		new CurrencyCodesJCM( 0x47, "MAURITIUS",				"MUS",		"MUR(rupee)" ),
		new CurrencyCodesJCM( 0x49, "ICELAND",					"ISL",		"ISK(krona)" ),
		new CurrencyCodesJCM( 0x4A, "PHILIPPINES",				"PHL",		"PHP(piso)" ), 
		new CurrencyCodesJCM( 0x4C, "Romania",					"ROM",		"ROL(lei) / RON(lei)" ),
		new CurrencyCodesJCM( 0x4D, "COSTARICA",				"CRI",		"CRC(colon)" ),
		new CurrencyCodesJCM( 0x4E, "CHILE",					"CHL",		"CLP(peso)" ),
		new CurrencyCodesJCM( 0x4F, "LITHUANIA",				"LTU",		"LTL(litas)" ),
		new CurrencyCodesJCM( 0x51, "KAZAKSTAN",				"KAZ",		"KZT(tenge)" ),        
		new CurrencyCodesJCM( 0x52, "TANZANIA", 				"TZA",  	"TZS(shiliingi)" ), 
		new CurrencyCodesJCM( 0x53, "SLOVENIA", 				"SVN",  	"SIT(tolar)" ),     
		new CurrencyCodesJCM( 0x57, "SAUDI ARABIA", 			"SAU",  	"SAR(riyal)" ),
		new CurrencyCodesJCM( 0x58, "ISRAEL",					"ISR",  	"ILS(sheqel)" ),
		new CurrencyCodesJCM( 0x59, "HONGKONG",					"HKG",  	"HKD($)" ),
		new CurrencyCodesJCM( 0x5C, "UKRAINA",					"UKR",  	"UAH(hryvnia)" ),
		new CurrencyCodesJCM( 0x5D, "BULGARIA", 				"BGR",  	"BGN(leva)" ),
		new CurrencyCodesJCM( 0x61, "MALTA"						,"MLT",  	"MTL(lira)" ),
		new CurrencyCodesJCM( 0x62, "CYPRUS", 					"CYP",  	"CYP(pound)" ),
		new CurrencyCodesJCM( 0x63, "INDIA",					"IND",  	"IND(Rupi)" ),
		new CurrencyCodesJCM( 0x65, "SRILANKA", 				"LKA",  	"LKA(Rupees)" ),
		new CurrencyCodesJCM( 0x66, "Lesotho",					"LSO",  	"LSM(Maloti)" ),
		new CurrencyCodesJCM( 0x67, "Malawi",					"MWI",  	"MWI(Kwacha)" ),
		new CurrencyCodesJCM( 0x68, "Belarus",					"BLR",  	"BER(Rubel)" ),
		new CurrencyCodesJCM( 0x69, "Suriname",					"SUR",  	"SRD(Dollar)" ),
		new CurrencyCodesJCM( 0x6A, "BOTUWANA",					"BWA",  	"BWP(Pula)" ),
		new CurrencyCodesJCM( 0x6B, "ANTILLES(Netherlands)",	"ANT",  	"ANG(Gulden)" ),
		new CurrencyCodesJCM( 0x6C, "MOROCCO",					"MAR",  	"MAD(Dirham)" ),
		new CurrencyCodesJCM( 0x6D, "Guatemala",				"GTM",  	"GTM" ),
		new CurrencyCodesJCM( 0x6E, "CROATIA",					"HRV",  	"HRK(Kuna)" ),
		new CurrencyCodesJCM( 0x6F, "HONDURAS",					"HND",  	"HND" ),
		new CurrencyCodesJCM( 0x70, "INDONESIA",				"IDN",  	"IDN(Rupiah)" ),
		new CurrencyCodesJCM( 0x71, "KUWAIT",					"KWT",  	"KWD(Dinar)" ),
		new CurrencyCodesJCM( 0x72, "Dominican Republic",		"DOM",  	"Peso" ),
		new CurrencyCodesJCM( 0x73, "MAKEDONIA",				"MKD",  	"MKD(Denaria)" ),
		new CurrencyCodesJCM( 0x74, "SERBIA",					"YUG",  	"YUG(Dinara)" ),
		new CurrencyCodesJCM( 0x75, "BOSNIA",					"BIH",  	"BIH(maraca)" ),
		new CurrencyCodesJCM( 0x76, "Georgia",					"GEO",  	"GEK" ),
		new CurrencyCodesJCM( 0x77, "Albania",					"ALB",  	"ALB(Lek)" ),
		new CurrencyCodesJCM( 0x78, "Islamic Republic of Iran",	"IRN",		"IRR(Rials)" ),
		new CurrencyCodesJCM( 0x79, "Swaziland",			 	"SWZ",		"Emalangeni" ),
		new CurrencyCodesJCM( 0x7A, "West African States", 		"WAS",		"IRR(Rials)" ),
		new CurrencyCodesJCM( 0x7B, "Turkey",					"TUR",		"TRL(Lira)" ),
		new CurrencyCodesJCM( 0x7C, "Armenia",					"ARM",		"AMD" ),
		new CurrencyCodesJCM( 0x7D, "Oman",						"OMN",		"OMR (Rial,  Baisa)" ),
		new CurrencyCodesJCM( 0x7E, "MOLDOVA",					"MDA",		"MDA(Lei)" ),
		new CurrencyCodesJCM( 0x7F, "Zambia",					"ZMB",		"ZMK(Kwacha)" ),
		new CurrencyCodesJCM( 0x80, "Pakistan",					"PAK",		"PKR(Rupees)" ),
		new CurrencyCodesJCM( 0x81, "Tunisia",					"TUN",		"TND(Dinars)" ),
		new CurrencyCodesJCM( 0x82, "MACAU",					"MAC",		"MAC(Pataca)" ),
		new CurrencyCodesJCM( 0x83, "Kenya",					"KEN",		"KES(Shilling)" ),
		new CurrencyCodesJCM( 0x84, "Gambia",					"GMB",		"GMD(Dalasi)" ),
		new CurrencyCodesJCM( 0x85, "Nicaragua",				"NIC",		"NIO(Cordoba)" ),
		new CurrencyCodesJCM( 0x86, "Uzbekistan",				"UZB",		"UZS(Sum)" ),
		new CurrencyCodesJCM( 0x87, "Madagascar",				"MDG",		"MGA(Ariary)" ),
		new CurrencyCodesJCM( 0x88, "Tadzhikistan",				"TJK",		"TJS (Somoni)" ),
		new CurrencyCodesJCM( 0x89, "Paraguay",					"PRY",		"PYG(Guarani)" ),
		new CurrencyCodesJCM( 0x8A, "Burunei",					"BRN",		"BND(Ringgit)" ),
		new CurrencyCodesJCM( 0x8B, "Vietnam",					"VNM",		"VND(Dong)" ),
		new CurrencyCodesJCM( 0x8C, "Eastern Caribbean",		"ECO",		"XCD($)" ),
		new CurrencyCodesJCM( 0x8D, "Nigeria",					"NGA",		"NGN(Naira)" ),
		new CurrencyCodesJCM( 0x8E, "Mozambique",				"MOZ",		"MZN(Metical)" ),
		new CurrencyCodesJCM( 0x8F, "Uganda",					"UGA",		"UGX" ),
		new CurrencyCodesJCM( 0x90, "Kyrgyzstan",				"KGZ",		"KGS" ),
		new CurrencyCodesJCM( 0x91, "Lebanon",					"LBN",		"LBP" ),
		new CurrencyCodesJCM( 0x92, "Azerbaijan",				"AZE",		"AYM(Manat)" ),
		new CurrencyCodesJCM( 0x93, "Jamaica",					"JAM",		"JMD(Dollars)" ),
		new CurrencyCodesJCM( 0x94, "Seychelles",				"SYC",		"SCR(Rupees)" ),
		new CurrencyCodesJCM( 0x95, "Central African states",	"CAF",		"XAF(Francs)" ),
		new CurrencyCodesJCM( 0x96, "Sudan",					"SDN",		"SDN(Sudanic Pound)" ),
		new CurrencyCodesJCM( 0x97, "Ghana",				 	"GHA",		"GHC" ),
		new CurrencyCodesJCM( 0x98, "Vanuatu",				 	"VUT",		"Vatu" ),
		new CurrencyCodesJCM( 0x99, "Jordan",				 	"JOR",		"JOD(Dinar)" ),
		new CurrencyCodesJCM( 0x9A, "Syria",				 	"SYR",		"SYP(Pounds)" ),
		new CurrencyCodesJCM( 0x9B, "Egypt",				 	"EGY",		"EGP(Pounds)" ),
		new CurrencyCodesJCM( 0x9C, "Bahrain",				 	"BHR",		"BHD(Dinar)" ),
		new CurrencyCodesJCM( 0x9D, "Guyana",				 	"GUY",		"GYD(Dollars)" ),
		new CurrencyCodesJCM( 0x9E, "Bolivia",				 	"BOL",		"BOB(Bolivianos)" ),
		new CurrencyCodesJCM( 0x9F, "Iraq",				 		"IRQ",		"IRQ(Dinars)" ),
		new CurrencyCodesJCM( 0xA0, "The Democratic Republic of the Congo", 
									  							"COD",		"CDF(Francs)" ),
		new CurrencyCodesJCM( 0xA1, "Libya",				 	"LBY",		"LYD(Dinar)" ),
		new CurrencyCodesJCM( 0xA2, "People's Democratic Republic of Algeria",
									  							"DZA",		"DZD(Dinar)" ),
		new CurrencyCodesJCM( 0xA3, "Trans-Dniester Moldavian Republic",
									                  			"PMR",		"TSR(Ruble)" ),    
		
		new CurrencyCodesJCM( 0xE0, "EUROPEAN UNION",	    	"EUR",		"EUR(euro)" )   
	};
   

}
