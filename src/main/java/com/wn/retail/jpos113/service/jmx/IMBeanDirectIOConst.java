package com.wn.retail.jpos113.service.jmx;

/** Define static DirectIO Constants for device implementation and MBeans.
 * All static DirectIO constants are public to allow device implementations 
 * to use proprietary DirectIO operations.
 */
public interface IMBeanDirectIOConst {

	// common base of all DirectIO constants
	public static final int CONSTBASE                       	= 10000000;
	
	// SEL V5
	public static final int CONSTBASE_SEL_V5                    = 1000;
	
	// Scanner
	public static final int CONSTBASE_SCANNER                   = 2000;
	
	// Cash changer
	public static final int CONSTBASE_CASHCHANGER               = 3000;
	/**
	 * Each device group owns a block of 1000 codes above CONSTBASE, so a group can hold indices 1
	 * to 999 before it reaches the next base. IPRO has its own block, separate from the cash
	 * changer block at 3000.
	 */
	public static final int CONSTBASE_CASHCHANGER_IPRO          = 4000;

    /**
     * A new device group needs a base that no other group uses, such as the next free multiple of
     * 1000. If two groups share a base, their codes become equal.
     */
    public static final int CONSTBASE_POSPRINTER                = 5000;
	
	// common DirectIO constants
    public static final int WNJPOS_DIRECTIO_TRANSPARENTIO_NO_ANSWER_EXPECTED         = CONSTBASE + 1;
    /**
     * Common codes add no group base, so they start at CONSTBASE + 1: this one is 10000002. Group
     * bases start at 1000, so they cannot collide with these while there are fewer than 1000
     * common codes.
     */
    public static final int WNJPOS_DIRECTIO_TRANSPARENTIO_ANSWER_EXPECTED            = CONSTBASE + 2;
    public static final int WNJPOS_DIRECTIO_GET_HW_CONFIGURATION                     = CONSTBASE + 3;
    public static final int WNJPOS_DIRECTIO_GET_SERVICEABILITY_DATA                  = CONSTBASE + 4;
    public static final int WNJPOS_DIRECTIO_SAVE_CURRENT_HW_STATES                   = CONSTBASE + 5;
    public static final int WNJPOS_DIRECTIO_RESTORE_CURRENT_HW_STATES                = CONSTBASE + 6;
    
	// SEL V5 specific DirectIO constants
	public static final int WNJPOS_DIRECTIO_SELV5_SWITCH_LOGICAL_LIGHT               = CONSTBASE + CONSTBASE_SEL_V5 + 1;
	/**
	 * SEL V5 codes are CONSTBASE + 1000 + index. For example, SWITCH_LOGICAL_LIGHT is 10001001 and
	 * this one is 10001002.
	 */
	public static final int WNJPOS_DIRECTIO_SELV5_GET_INPUTSIGNAL_STATE              = CONSTBASE + CONSTBASE_SEL_V5 + 2;
	public static final int WNJPOS_DIRECTIO_SELV5_GET_HW_STATE                       = CONSTBASE + CONSTBASE_SEL_V5 + 3;

	// Scanner specific DirectIO constants
    public static final int WNJPOS_DIRECTIO_GET_PSC_SCANNER_INFORMATION_DATA         = CONSTBASE + CONSTBASE_SCANNER + 1;
    /**
     * Scanner codes run from 10002001 (INFORMATION_DATA) to 10002006 (RESET). A new scanner code
     * takes index 7.
     */
    public static final int WNJPOS_DIRECTIO_GET_PSC_SCANNER_HEALTH_DATA              = CONSTBASE + CONSTBASE_SCANNER + 2;
    public static final int WNJPOS_DIRECTIO_GET_PSC_SCANNER_STATISTICS_DATA          = CONSTBASE + CONSTBASE_SCANNER + 3;
    public static final int WNJPOS_DIRECTIO_GET_PSC_SCANNER_FORCE_BEEP               = CONSTBASE + CONSTBASE_SCANNER + 4;
    public static final int WNJPOS_DIRECTIO_GET_PSC_SCANNER_FORCE_LONG_BEEP          = CONSTBASE + CONSTBASE_SCANNER + 5;
    public static final int WNJPOS_DIRECTIO_GET_PSC_SCANNER_RESET                    = CONSTBASE + CONSTBASE_SCANNER + 6;
	
    // Cash changer specific DirectIO constants
	public static final int DIRECTIO_METHOD_RESET_DEVICE                = CONSTBASE + CONSTBASE_CASHCHANGER + 1;
	/**
	 * Cash changer codes start at 10003001 (RESET_DEVICE). This one is 10003002.
	 */
	public static final int DIRECTIO_METHOD_GET_DISPENSE_CHANGE_ALGORITHM 
															            = CONSTBASE + CONSTBASE_CASHCHANGER + 2; 
    public static final int DIRECTIO_METHOD_SET_DISPENSE_CHANGE_ALGORITHM 
                                                                        = CONSTBASE + CONSTBASE_CASHCHANGER + 3;
    public static final int DIRECTIO_METHOD_SET_CASSETTE_ENABLED        = CONSTBASE + CONSTBASE_CASHCHANGER + 4;
     public static final int DIRECTIO_METHOD_GET_CASSETTE_ENABLED 
                                                                        = CONSTBASE + CONSTBASE_CASHCHANGER + 5; 
    public static final int DIRECTIO_METHOD_SET_MAX_REJECTS             = CONSTBASE + CONSTBASE_CASHCHANGER + 6;
    public static final int DIRECTIO_METHOD_SET_MAX_DISPENSES           = CONSTBASE + CONSTBASE_CASHCHANGER + 7;
    public static final int DIRECTIO_METHOD_GET_JAMCONTROLSTATE         = CONSTBASE + CONSTBASE_CASHCHANGER + 8;
    /**
     * GET_LIGHTSENSORCSTATE (+9) and GET_LIGHTSENSORSTATE (+19) differ by one letter but are
     * different codes, so match on the exact name.
     */
    public static final int DIRECTIO_METHOD_GET_LIGHTSENSORCSTATE       = CONSTBASE + CONSTBASE_CASHCHANGER + 9;
    public static final int DIRECTIO_METHOD_GET_THICKNESSSENSORSTATES    = CONSTBASE + CONSTBASE_CASHCHANGER + 10;
    public static final int DIRECTIO_METHOD_GET_MEASUREDDATA             = CONSTBASE + CONSTBASE_CASHCHANGER + 11;
    public static final int DIRECTIO_METHOD_GET_MEASUREDTHICKNESSDATA    = CONSTBASE + CONSTBASE_CASHCHANGER + 12;
    public static final int DIRECTIO_METHOD_GET_ADJUSTEDTHICKNESSDATA    = CONSTBASE + CONSTBASE_CASHCHANGER + 13;
    public static final int DIRECTIO_METHOD_GET_LOGDATA                  = CONSTBASE + CONSTBASE_CASHCHANGER + 14;
    public static final int DIRECTIO_METHOD_DO_BILLTRANSPORT             = CONSTBASE + CONSTBASE_CASHCHANGER + 15;
    public static final int DIRECTIO_METHOD_DO_BILLDIAGNOSIS             = CONSTBASE + CONSTBASE_CASHCHANGER + 16;
    public static final int DIRECTIO_METHOD_GET_DEVICE_INFO              = CONSTBASE + CONSTBASE_CASHCHANGER + 17;
    public static final int DIRECTIO_METHOD_GET_DEVICESTATE              = CONSTBASE + CONSTBASE_CASHCHANGER + 18;
    public static final int DIRECTIO_METHOD_GET_LIGHTSENSORSTATE         = CONSTBASE + CONSTBASE_CASHCHANGER + 19;
    public static final int DIRECTIO_METHOD_GET_CASSETTES_LOW_THRESHOLDS= CONSTBASE + CONSTBASE_CASHCHANGER + 20;
    public static final int DIRECTIO_METHOD_SET_CASSETTES_LOW_THRESHOLDS= CONSTBASE + CONSTBASE_CASHCHANGER + 21;
    public static final int DIRECTIO_METHOD_SET_USER_SETTING_DATA        = CONSTBASE + CONSTBASE_CASHCHANGER + 22;
    /**
     * The LOGDATA selectors continue the same index sequence as the methods (23 to 28), so none of
     * them equals a method code in this block. The next cash changer code takes index 29, which is
     * 10003029.
     */
    public static final int DIRECTIO_LOGDATA_OPERATIONAL              = CONSTBASE + CONSTBASE_CASHCHANGER + 23;
    public static final int DIRECTIO_LOGDATA_MEASURE                  = CONSTBASE + CONSTBASE_CASHCHANGER + 24;
    public static final int DIRECTIO_LOGDATA_THICKNESS                = CONSTBASE + CONSTBASE_CASHCHANGER + 25;
    public static final int DIRECTIO_LOGDATA_COMMAND_RESPONSE         = CONSTBASE + CONSTBASE_CASHCHANGER + 26;
    public static final int DIRECTIO_LOGDATA_DELETE_ALL                = CONSTBASE + CONSTBASE_CASHCHANGER + 27;
    public static final int DIRECTIO_LOGDATA_RESET_COUNTER            = CONSTBASE + CONSTBASE_CASHCHANGER + 28;
    
    // Cash changer IPRO specific DirectIO constants
    public static final int DIRECTIO_METHOD_IPRO_RESET_DEVICE                            = CONSTBASE + CONSTBASE_CASHCHANGER_IPRO + 1;
    /**
     * IPRO codes are CONSTBASE + 4000 + index, running from 10004001 to 10004006.
     */
    public static final int DIRECTIO_METHOD_IPRO_GET_SERIAL_NUMBER                       = CONSTBASE + CONSTBASE_CASHCHANGER_IPRO + 2;
    public static final int DIRECTIO_METHOD_IPRO_GET_FIRMWARE_VERSION                    = CONSTBASE + CONSTBASE_CASHCHANGER_IPRO + 3;
    public static final int DIRECTIO_METHOD_IPRO_RESET_COUNTER                           = CONSTBASE + CONSTBASE_CASHCHANGER_IPRO + 4;
    /**
     * This constant uses the WNJPOS_ prefix but lies in the same IPRO block as the
     * DIRECTIO_METHOD_IPRO_ constants before it.
     */
    public static final int WNJPOS_DIRECTIO_IPRO_DENOMINATIONS_AVAILABLE                 = CONSTBASE + CONSTBASE_CASHCHANGER_IPRO + 5;
    public static final int WNJPOS_DIRECTIO_IPRO_DENOMINATIONS_ACCEPTING                 = CONSTBASE + CONSTBASE_CASHCHANGER_IPRO + 6;
    
 // POS PRINTER specific direct IO constants 
    public static final int DIRECTIO_METHOD_POSPRINTER_MBEAN_RECOVERFROMERROR = CONSTBASE + CONSTBASE_POSPRINTER + 1;
    /**
     * POS printer codes run from 10005001 to 10005005. The next one takes index 6.
     */
    public static final int DIRECTIO_METHOD_POSPRINTER_MBEAN_RESET = CONSTBASE + CONSTBASE_POSPRINTER + 2;
    public static final int DIRECTIO_METHOD_POSPRINTER_MBEAN_REQUEST_STATISTICS = CONSTBASE + CONSTBASE_POSPRINTER + 3;
    public static final int DIRECTIO_METHOD_POSPRINTER_MBEAN_GET_VERSIONS = CONSTBASE + CONSTBASE_POSPRINTER + 4;
    public static final int DIRECTIO_METHOD_POSPRINTER_MBEAN_REQUEST_INVENTORY = CONSTBASE + CONSTBASE_POSPRINTER + 5;
    
    //  Device States
	
    /**
     * The State of the device is OK.  No errors are present.
     */
    public static final int JPOS_S_OKAY                 = 0;
    /**
     * Each state code has a matching _TEXT string, from 0 (OKAY) to 4 (ERROR). Add a new state's
     * code and text together.
     */
    public static final String JPOS_S_OKAY_TEXT = "OKAY";
    
    /**
     * The state of the device is Closed.  If it is a physical device, access to
     * the device is not allowed at all, and most properties and methods are invalid.
     * It is invalid to try to change this state by setting the State property.
     */
    public static final int JPOS_S_CLOSED               = 1;
    public static final String JPOS_S_CLOSED_TEXT = "CLOSED";

    /**
     * This state indicates that a device which allows shared access, is not claimed 
     * for exclusive access. It is invalid to try to change this state by setting the 
     * State property.
     */
    public static final int JPOS_S_IDLE                 = 2;
    public static final String JPOS_S_IDLE_TEXT = "IDLE";
    
    /**
     * The device is busy processing a previous request.  Access to the device is
     * restricted; most properties and methods are invalid.  It is valid and
     * recommended to check the status of the device in a DeviceStatusEvent listener
     * through the State property.
     */
    public static final int JPOS_S_BUSY                 = 3;
    public static final String JPOS_S_BUSY_TEXT = "BUSY";
    
    /**
     * The device is unable to process a request-the device is not functional.<BR>
     * This state can indicate that the requested operation failed in a manner that
     * brings the device to an error state. The requested operation is cancelled and 
     * the device can no longer be used.<BR>
     * This state is also the initial state of the device driver if the
     * device is not available for operation
     */
    public static final int JPOS_S_ERROR                = 4;
    /**
     * ERROR is the highest state value, so a new state would take 5 and needs its own _TEXT
     * constant.
     */
    public static final String JPOS_S_ERROR_TEXT = "ERROR";


    // Errors
    /**
     * Base for error codes.
     */
    public static final int JPOSERR                      = 100;

    /**
     * Base for extended error codes.
     */
    public static final int JPOSERREXT                   = 200;
    
    /**
     * JPOS_SUCCESS is 0, which is below JPOSERR, so it never equals an error code. The error codes
     * run from 101 (JPOS_E_CLOSED) to 115 (JPOS_E_DEPRECATED). No extended code is defined on
     * JPOSERREXT.
     */
    public static final int JPOS_SUCCESS                   = 0;

    /**
     * This error is generated when a method has been called or a property
     * has been accessed on a device that is not opened.
     */
    public static final int JPOS_E_CLOSED                 = JPOSERR + 1;
    
    /**
     * This error is generated when the device is already claimed by another instance.
     */
    public static final int JPOS_E_CLAIMED                = JPOSERR + 2;
    
    /**
     * This error is generated when
     * a method or property requires that the device first be claimed before
     * successfully executing.
     */
    public static final int JPOS_E_NOTCLAIMED             = JPOSERR + 3;
    
    /**
     * This error is generated when the specified service object is no longer valid.
     * After this error occurs, the application should close and
     * release the device. An application may retry the <i>open</i> call at a later
     * time to see if the device is available again.
     */
    public static final int JPOS_E_NOSERVICE              = JPOSERR + 4;
    
    /**
     * This error is generated for a claimed device when this
     * method or property requires that the device first be enabled before
     * successfully executing.
     */
    public static final int JPOS_E_DISABLED               = JPOSERR + 5;
    
    /**
     * This error is generated when illegal data or illegal formatted data is passed
     * to a method or property.
     */
    public static final int JPOS_E_ILLEGAL                = JPOSERR + 6;
    
    /**
     * This error is generated when an attempt
     * is made to use a device that does not exist on the system.  This is not a
     * catastrophic failure.  It is possible that the full system has not been
     * completely initialized yet, and the device will become available in a short
     * period of time.
     */
    public static final int JPOS_E_NOHARDWARE             = JPOSERR + 7;
    
    /**
     * This error is generated when
     * the device requires attention from personnel in order to complete this method
     * or return this property.
     */
    public static final int JPOS_E_OFFLINE                = JPOSERR + 8;
    
    /**
     * This error is generated when resource given to a method cannot be found.
     */
    public static final int JPOS_E_NOEXIST                = JPOSERR + 9;
    
    /**
     * This error is generated when an attempt
     * to create a resource was denied because it already exists.
     */
    public static final int JPOS_E_EXISTS                 = JPOSERR + 10;
    
    /**
     * This error is generated when a hardware failure has occurred requiring
     * operator action, preventing the method or property from functioning.
     * In addition, the operator must be alerted to the failure.
     */
    public static final int JPOS_E_FAILURE                = JPOSERR + 11;
    
    /**
     * This error is generated when
     * a timeout has occurred in a potentially blocking function.
     */
    public static final int JPOS_E_TIMEOUT                = JPOSERR + 12;
    
    /**
     * This error is generated when
     * a request has been made while the device has been busy processing a previous request.
     */
    public static final int JPOS_E_BUSY                   = JPOSERR + 13;
    
    /**
     * An extended error code occurred. An extended error's class can be checked via
     * <i>JposException.getErrorCodeExtended</i>
     * @see jpos.JposException#getErrorCodeExtended
     */
    public static final int JPOS_E_EXTENDED               = JPOSERR + 14;
    
    /**
     * API deprecated. A newer API that this device may or may not support 
     * has replaced the current API.
     */
    public static final int JPOS_E_DEPRECATED             = JPOSERR + 15;
    
    
    // Property values
    
    // CapPowerReporting property
    /**
     * Power reporting is not supported.
     */
    public static final int JPOS_PR_NONE                  = 0;
    
    /**
     * Only StatusUpdateEvents are supported for device power reporting.
     */
    public static final int JPOS_PR_STANDARD              = 1;
    
    /**
     * Advanced power reporting is supported.
     */
    public static final int JPOS_PR_ADVANCED              = 2;
    
    
    // PowerNotify property
    /**
     * Device power notification is disabled.
     */
    public static final int JPOS_PN_DISABLED              = 0;
    
    /**
     * Device power notification is enabled.
     */
    public static final int JPOS_PN_ENABLED               = 1;
    
    
    // PowerSource property
    
    /**
     * The state of the power source cannot be reported or is unknown.
     */
    public static final int JPOS_PS_UNKNOWN               = 2000;     
    
    /**
     * The power source is connected to the AC mains.
     */
    public static final int JPOS_PS_ONLINE                = 2001;
    
    /**
     * The power source is off.
     */
    public static final int JPOS_PS_OFF                   = 2002;
    
    /**
     * The power source is disconnected from the mains and is using battery power.
     */
    public static final int JPOS_PS_OFFLINE               = 2003;
    
    /**
     * The power source is disconnected from the mains and the battery level is 
     * low on a multiple power source device.
     */
    public static final int JPOS_PS_OFF_OFFLINE           = 2004;


    // Texts of the power state values
    public static final String JPOS_PS_UNKNOWN_TEXT   = "UNKNOWN";    
    /**
     * Power source codes 2000 to 2004 are plain values with no CONSTBASE offset, so they never
     * equal a DirectIO code. The texts follow the code order, so 2001 is ONLINE.
     */
    public static final String JPOS_PS_ONLINE_TEXT    = "ONLINE";
    public static final String JPOS_PS_OFF_TEXT       = "OFF";
    public static final String JPOS_PS_OFFLINE_TEXT   = "OFFLINE";
    public static final String JPOS_PS_OFF_OFFLINE_TEXT = "OFF_OFFLINE";
    
}
