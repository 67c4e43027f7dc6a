package com.wn.retail.jpos113.service.jmx;

/** Service Claim Handler for claiming device in service mode.
 */
public interface IServiceClaimable {

    public static final String SVN_REVISION = "$Revision: 38360 $";
    public static final String SVN_DATE = "$LastChangedDate: 2017-06-13 14:21:26 +0200 (Di, 13 Jun 2017) $";
    
    
    
    public void enableServiceClaimingFunctionality();
    
    public IServiceClaimHandler serviceClaimHandler();
    
    /**
     * Lists the methods that may be called without going through the claim handler.
     */
    public String[] methodListNotNeedingClaim();
    
}// interface
