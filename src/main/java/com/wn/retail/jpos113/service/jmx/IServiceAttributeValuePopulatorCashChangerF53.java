/*
 * Declares the callbacks a cash changer service uses to feed device data into service attributes,
 * on top of the common version, state and power callbacks it inherits. The trailing comments mark
 * most of them as event-driven, while populateCassetteStatus and populateErrorRegisterChanged
 * carry values the controller asked for.
 */
package com.wn.retail.jpos113.service.jmx;

import java.util.Map;

/** Interface for CashChangerF53 specific populators of service attribute values.
 */ 
public interface IServiceAttributeValuePopulatorCashChangerF53 extends IServiceAttributeValuePopulator {

    public static final String SVN_REVISION = "$Revision: 38360 $";
    public static final String SVN_DATE = "$LastChangedDate: 2017-06-13 14:21:26 +0200 (Di, 13 Jun 2017) $";

    
    /**
     * Takes a raw Map, as the cassette methods do, so this interface does not fix the key and
     * value types.
     */
    public void populateStatisticalInformationChanged(Map statisticsData);           // on Event
    
    public void populateBillsPresenceAtExitTrayChanged(boolean isBillAtExitTray);    // on Event
    
    public void populateCassetteStatusChanged(int cassetteIndex,                     // on Event  
                                              String changedCassetteItem, 
                                              Map cassetteStatusData);
    
    public void populateCassetteLevelStatusChanged(int cassetteIndex, String newLevelState); // on Event
    
    /**
     * Unlike populateCassetteStatusChanged, this gets no name of a changed item, only the index
     * and the full status map.
     */
    public void populateCassetteStatus(final int cassetteIndex,                      // on Values solicited by controller
                                       final Map cassetteStatusData);
    
    
    
    public void populateDeviceErrorOccurred(int deviceErrorState);                   // on Event

    public void populateBillEjectionOrRejectionOccurredAfterInitialization(String ejectedInfo); // on Event

    /**
     * Takes no argument, so it only signals that a dispense happened, not what was dispensed.
     */
    public void populateDispenseOccurred();                                          // on Event
    
    
    public void populateDeviceState(int deviceState);
    public void populateErrorRegisterChanged(String errorRegister);                  // solicited Value
    public void populateNumberOfCassettes(int numberOfCassettes);
    
}// interface
