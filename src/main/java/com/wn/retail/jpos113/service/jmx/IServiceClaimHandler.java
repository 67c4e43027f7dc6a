package com.wn.retail.jpos113.service.jmx;

import jpos.JposException;

/** Claim hander to handle access to device either by a joint claiming
 * or to prevent concurrent calls to the JavaPOS Device object in
 * device specific or generic environment.
 */
public interface IServiceClaimHandler {

    public static final String SVN_REVISION = "$Revision: 38360 $";
    public static final String SVN_DATE = "$LastChangedDate: 2017-06-13 14:21:26 +0200 (Di, 13 Jun 2017) $";
    
    public boolean isClaimedForServiceOperations();
    
    /**
     * Throws JposException when the claim fails. The release call declares no exception, so it can
     * run in a finally block after a successful claim.
     */
    public void claimForJavaPosCall() throws JposException;
    
    public void releaseClaimForJavaPosCall();
    
}// interface
