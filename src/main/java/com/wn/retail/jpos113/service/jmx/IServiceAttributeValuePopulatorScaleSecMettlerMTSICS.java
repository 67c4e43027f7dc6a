package com.wn.retail.jpos113.service.jmx;

/** Interface for ScaleSecMettlerMTSICS specific populators of service attribute values.
 */ 
public interface IServiceAttributeValuePopulatorScaleSecMettlerMTSICS extends IServiceAttributeValuePopulator {
    
    /**
     * Declares no methods of its own. Implementers supply only the inherited version, state and
     * power state calls.
     */
    public static final String SVN_REVISION = "$Revision: 38360 $";
    public static final String SVN_DATE = "$LastChangedDate: 2017-06-13 14:21:26 +0200 (Di, 13 Jun 2017) $";
    
}// interface
