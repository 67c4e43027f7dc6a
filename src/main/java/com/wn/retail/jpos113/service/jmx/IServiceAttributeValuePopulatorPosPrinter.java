/*
 * Adds POS printer callbacks for paper end, paper near end, cover open, device state and software
 * device name to the inherited common populator callbacks.
 */
package com.wn.retail.jpos113.service.jmx;

/**
 * Interface for service attribute values populator for posprinter service
 */
public interface IServiceAttributeValuePopulatorPosPrinter extends IServiceAttributeValuePopulator {

    public static final String SVN_REVISION = "$Revision: 38360 $";
    public static final String SVN_DATE = "$LastChangedDate: 2017-06-13 14:21:26 +0200 (Di, 13 Jun 2017) $";
    
    
    /**
     * Each paper or cover condition gets its own boolean call rather than one combined status
     * value.
     */
    public void populatePaperEnd(boolean paperEnd);
    public void populatePaperNearEnd(boolean paperNearEnd);
    public void populateCoverOpen(boolean coverOpen);
    public void populateDeviceState(int deviceState);
    public void populateSwDeviceName(final String swDeviceName);
    
}// interface
