/*
 * Declares scanner callbacks that pass each scanned label on to the service attributes, in two
 * forms, besides the inherited common ones.
 */
package com.wn.retail.jpos113.service.jmx;

/** Interface for ScannerMagellan8xxx specific populators of service attribute values.
 */ 
public interface IServiceAttributeValuePopulatorScannerMagellan8xxx extends IServiceAttributeValuePopulator {
    
    public static final String SVN_REVISION = "$Revision: 38360 $";
    public static final String SVN_DATE = "$LastChangedDate: 2017-06-13 14:21:26 +0200 (Di, 13 Jun 2017) $";
    
    /**
     * Raw scan data, its type code and the label bytes arrive as separate arguments.
     */
    public void populateScannedLabel(final byte[] scanData, 
                                     final int scanDataType, 
                                     final byte[] scanDataLabel);

    /**
     * Overload for a label that is already a String.
     */
    public void populateScannedLabel(final String scannedLabel);    
    
}// interface
