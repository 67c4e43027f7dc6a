/*
 * Declares the TH230 printer callbacks for paper end, paper near end, cover open and device state,
 * added to the inherited common ones.
 */
package com.wn.retail.jpos113.service.jmx;

/**
 * Interface for service attibute populators of TH230
 */
public interface IServiceAttributeValuePopulatorTH230 extends IServiceAttributeValuePopulator {
    public static final String SVN_REVISION = "$Revision: 38360 $";
    public static final String SVN_DATE = "$LastChangedDate: 2017-06-13 14:21:26 +0200 (Di, 13 Jun 2017) $";
    
    public void populatePaperEnd(boolean paperEnd);
    public void populatePaperNearEnd(boolean paperNearEnd);
    public void populateCoverOpen(boolean coverOpen);
    /**
     * Unlike the POS printer populator, there is no software device name callback here.
     */
    public void populateDeviceState(final int deviceState);
    
}// interface
