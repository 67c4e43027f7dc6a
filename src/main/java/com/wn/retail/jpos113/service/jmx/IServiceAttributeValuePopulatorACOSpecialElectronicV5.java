package com.wn.retail.jpos113.service.jmx;

import java.util.Map;

/** Interface for ACOSpecialElectronicV5 specific populators of service attribute values.
 */ 
public interface IServiceAttributeValuePopulatorACOSpecialElectronicV5 extends IServiceAttributeValuePopulator {
    
    public static final String SVN_REVISION = "$Revision: 38360 $";
    public static final String SVN_DATE = "$LastChangedDate: 2017-06-13 14:21:26 +0200 (Di, 13 Jun 2017) $";
    
    /**
     * Takes one changed signal as a string, unlike the map-based port methods that follow.
     */
    public void populateChangedSignals(String changedSignal);       // IO (digital inputs)
    /**
     * Replaces all input ports from one map. populateInputPortState updates a single port by name.
     */
    public void populateInputPorts(Map<String, String> inputSignals);           // InputPorts service attributes
    /**
     * Replaces all output ports from one map. populateOutputPortState updates a single port by
     * name.
     */
    public void populateOutputPorts(Map<String, String> outputSignals);         // OutputPorts service attributes
    public void populateIsGenericUsageEnabled(boolean isGenericUsageEnabled);   // GenericUsageEnabled service attribute
    
    /**
     * Method for updating Input Port Value Service attribute.
     * @param portName
     * @param newState
     */
    public void populateInputPortState(String portName, boolean newState);
    
    /**
     * Method for updating Output Port Value Service attribute.
     * @param portName
     * @param newState
     */
    public void populateOutputPortState(String portName, boolean newState);
    
}// interface
