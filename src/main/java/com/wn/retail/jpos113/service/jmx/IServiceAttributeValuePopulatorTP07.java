/*
 * Declares the TP07 printer callbacks for paper end, paper near end and device state, added to the
 * inherited common ones.
 */
package com.wn.retail.jpos113.service.jmx;

/**
 * Interface for service attribute populators of TP07
 */
public interface IServiceAttributeValuePopulatorTP07 extends IServiceAttributeValuePopulator {

    public static final String SVN_REVISION = "$Revision: 38360 $";
    public static final String SVN_DATE = "$LastChangedDate: 2017-06-13 14:21:26 +0200 (Di, 13 Jun 2017) $";

        
    public void populatePaperEnd(boolean paperEnd);
    public void populatePaperNearEnd(boolean paperNearEnd);  
    /**
     * Unlike the TH230 populator, no cover-open callback is declared.
     */
    public void populateDeviceState(int deviceState);    

}// interface
