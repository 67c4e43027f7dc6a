/*
 * Declares the key lock callbacks that push device state, software device name and inventory into
 * service attributes, alongside the inherited common ones.
 */
package com.wn.retail.jpos113.service.jmx;

import java.util.Map;

/** Interface for ElectronicKeyLock specific populators of service attribute values.
 */ 
public interface IServiceAttributeValuePopulatorElectronicKeyLock extends IServiceAttributeValuePopulator {

    public static final String SVN_REVISION = "$Revision: 38360 $";
    public static final String SVN_DATE = "$LastChangedDate: 2017-06-13 14:21:26 +0200 (Di, 13 Jun 2017) $";

    
    public void populateDeviceState(int deviceState);
    public void populateSwDeviceName(String swDeviceName);
    /**
     * The map is typed String to String, so every inventory entry arrives as text.
     */
    public void populateInventory(Map<String, String> inventoryData);
    
}// interface
