package com.wn.retail.jpos113.service.jmx;

/**
 * Implementation of interface {@link IServiceClaimHandler} can throw this exception
 * in order to denote a
 * failed service claim operation.
 */
public final class ServiceClaimFailedException extends Exception {
	/** SVN release number. */
	public static final String   SVN_REVISION = "$Revision: 38360 $";
	/** SVN release date. */
	public static final String   SVN_DATE = "$LastChangedDate: 2017-06-13 14:21:26 +0200 (Di, 13 Jun 2017) $";
	/**
	 * Fixed so serialized instances stay compatible. Keep it unchanged as long as the serialized
	 * form is unchanged.
	 */
	private static final long serialVersionUID = 9125813198764009900L;
	/**
	 * Pass-thru constructor {@link Exception#Exception(String)}.
	 * @param message
	 */
	public ServiceClaimFailedException(String message) {
		super(message);
	}
	/**
	 * Pass-thru constructor {@link Exception#Exception(Throwable)}.
	 * @param cause
	 */
	public ServiceClaimFailedException(Throwable cause) {
		super(cause);
	}
	/**
	 * Pass-thru constructor {@link Exception#Exception(String, Throwable)}.
	 * @param message
	 * @param cause
	 */
	public ServiceClaimFailedException(String message, Throwable cause) {
		super(message, cause);
	}
}
