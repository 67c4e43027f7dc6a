package com.wn.retail.jpos113.service.jmx;

/** Interface for Cashdrawer specific populators of service attribute values.
 */ 
public interface IServiceAttributeValuePopulatorCashdrawer extends IServiceAttributeValuePopulator {

    /**
     * The populateJavaPosPowerState below is redeclared with the same signature as the inherited
     * method, so an implementing class writes it only once.
     */
    public static final String SVN_REVISION = "$Revision: 38360 $";
    public static final String SVN_DATE = "$LastChangedDate: 2017-06-13 14:21:26 +0200 (Di, 13 Jun 2017) $";
    
    /** populate the DeviceErrorOccurred Service Attribute value.
     */
    public void populateDeviceErrorOccurred(int deviceErrorOccurred);

    /** populate the DeviceStatus Service Attribute value.
     */
    public void populateDeviceStatus(int deviceStatus);

    /**
     * Method for updating JavaPosPowerState Service attribute (local SC)
     * Service attribute will be updated from the Devices property.
     */    
    public void populateJavaPosPowerState(int javaPosPowerState);   // local SC

}// interface
