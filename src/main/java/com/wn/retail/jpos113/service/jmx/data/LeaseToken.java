/*
 * Holds a device lease id as a random 64-bit value from SecureRandom, with -1 reserved for the
 * shared NO_TOKEN_AVAILABLE instance. Tokens compare and hash by id alone.
 */
package com.wn.retail.jpos113.service.jmx.data;

import java.io.Serializable;
import java.security.SecureRandom;
import java.util.Random;

/**
 * The lease token is a randomly built unique id (long). It is used to indicate
 * the user currently allowed to access the device.
 * 
 */
public class LeaseToken implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String SVN_REVISION = "$Revision: 38360 $";

	public static final String SVN_DATE = "$LastChangedDate: 2017-06-13 14:21:26 +0200 (Di, 13 Jun 2017) $";

	public static final long NO_TOKEN_AVAILABLE_ID = -1;

	/**
	 * Only the private constructor can set -1, and it is used just here.
	 */
	public static final LeaseToken NO_TOKEN_AVAILABLE = new LeaseToken(NO_TOKEN_AVAILABLE_ID);

	private final long uniqueId;

	private Random uniqueIdCreator = new SecureRandom();

	private static final int VERSION = 1;

	public LeaseToken() {
		uniqueId = createUniqueID();
	}

	private LeaseToken(long value) {
		uniqueId = value;
	}

	@Override
	public boolean equals(Object obj) {

		if (!(obj instanceof LeaseToken))
			return false;

		return ((LeaseToken) obj).uniqueId == this.uniqueId;
	}

	@Override
	public int hashCode() {
		// Folds the high and low halves like Long.hashCode, so equal ids hash alike.
		return (int) (uniqueId ^ (uniqueId >>> 32));
	}

	public long getUniqueId() {
		return uniqueId;
	}

	private long createUniqueID() {

		long tempId = 0;

		// Redraws on -1, so a new token never equals NO_TOKEN_AVAILABLE.
		do {
			tempId = uniqueIdCreator.nextLong();
		} while (tempId == NO_TOKEN_AVAILABLE_ID);

		return tempId;
	}

}
