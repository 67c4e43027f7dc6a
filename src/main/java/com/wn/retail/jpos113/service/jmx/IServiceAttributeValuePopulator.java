package com.wn.retail.jpos113.service.jmx;

/** Interface for all service specific populators of service attribute values.
 */ 
public interface IServiceAttributeValuePopulator {

    /**
     * Every sub-interface redeclares this field, which hides it. A class implementing two
     * interfaces that both declare it cannot use the bare name and must qualify it.
     */
    public static final String SVN_REVISION = "$Revision: 38360 $";
    public static final String SVN_DATE = "$LastChangedDate: 2017-06-13 14:21:26 +0200 (Di, 13 Jun 2017) $";


    /** Populate the JavaPosDeviceServiceVersion Service Attribute value.
     */
    public void populateJavaPosDeviceServiceVersion(int javaPosDeviceServiceVersion);

    /** Populate the JavaPosState Service Attribute value.
     */
    public void populateJavaPosState(int javaPosState);
    
    /** Populate the JavaPosPowerState Service Attribute value.
     */ 
    public void populateJavaPosPowerState(int javaPosPowerState);
    
}// interface
