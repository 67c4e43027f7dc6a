package com.wn.retail.jpos113.service.jmx.data;

/**
 * NoLeaseException signals that an operation was attempted without holding the needed lease.
 * 
 */
public class NoLeaseException extends Exception {
	
	public static final String SVN_REVISION = "$Revision: 38360 $";

    public static final String SVN_DATE = "$LastChangedDate: 2017-06-13 14:21:26 +0200 (Di, 13 Jun 2017) $";

}
