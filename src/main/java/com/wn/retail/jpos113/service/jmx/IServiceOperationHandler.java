package com.wn.retail.jpos113.service.jmx;

import jpos.services.BaseService;

/** Operation hander to handle operations either by a joint claiming
 * or to prevent concurrent calls to the composite services device implementation
 * in device specific or generic environment.
 */
public interface IServiceOperationHandler {

    public static final String SVN_REVISION = "$Revision: 38360 $";
    public static final String SVN_DATE = "$LastChangedDate: 2017-06-13 14:21:26 +0200 (Di, 13 Jun 2017) $";
    
    /**
     * Failure surfaces as ServiceClaimFailedException. The release call declares no exception, so
     * it can run in a finally block.
     */
    public void claimForServiceOperations(int timeout) throws ServiceClaimFailedException;
    
    public void releaseClaimForServiceOperations();
    
    /**
     * Access to the JavaPOS Service object to realize service functionality.
     */
    public BaseService jposDeviceService();
    
}// interface
