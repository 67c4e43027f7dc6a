package com.wn.retail.jpos113.service.jmx;

/** Interface for CashChangerJCM specific populators of service attribute values.
 */ 
public interface IServiceAttributeValuePopulatorCashChangerJCM extends IServiceAttributeValuePopulator {

    public static final String SVN_REVISION = "$Revision: 38360 $";
    public static final String SVN_DATE = "$LastChangedDate: 2017-06-13 14:21:26 +0200 (Di, 13 Jun 2017) $";
    
    /**
     * The JCM variant takes two ints, deviceState and fwDevState. It has no one-argument
     * populateDeviceState.
     */
    public void populateDeviceState(int deviceState, int fwDevState);
    /**
     * Full and near-full are reported through separate calls, each with a plain boolean.
     */
    public void populateCashboxFull(boolean cashboxFull);             // Generic service attribute
    public void populateCashboxNearFull(boolean cashboxNearFull);     // Generic service attribute


    /**
     * Method for updating JavaPosPowerState Service attribute (local SC)
     * Service attribute will be updated from the Devices property.
     */    
    public void populateJavaPosPowerState(int javaPosPowerState);   // local SC
    
    /**
     * Method for updating DepositItem Service attribute.
     * @param denominationCode
     * @param currencyCode
     */
    public void populateDepositItem(int denominationCode, int currencyCode);  // local SC
}
