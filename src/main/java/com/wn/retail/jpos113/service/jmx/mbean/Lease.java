package com.wn.retail.jpos113.service.jmx.mbean;

import com.wn.retail.jpos113.service.jmx.data.LeaseToken;

import java.util.Timer;
import java.util.TimerTask;

/**
 * An exclusive, timed access of a JMX client to a device MBean. <br>
 * When the lease time runs out, the lease gives the device back to its owner MBean, while still
 * counting as valid, and then counts as expired. The lease does not expire while an MBean
 * operation is entered: expiry waits until the last operation has left.
 */
public class Lease {

	/** The String form of {@link LeaseToken#NO_TOKEN_AVAILABLE_ID}. */
	public static final String NO_TOKEN_AVAILABLE = String.valueOf(LeaseToken.NO_TOKEN_AVAILABLE_ID);

	/** Held while no lease exists; it counts as expired. */
	public static final Lease NO_LEASE = new Lease();

	private final String token;

	private final ADeviceMBean owner;

	private final Timer timer;

	private TimerTask timeout;

	/** <code>true</code> once the lease time has run out */
	private boolean timeUp = false;

	/** <code>true</code> while the device is given back */
	private boolean expiring = false;

	private boolean expired;

	/** number of MBean operations entered and not yet left */
	private int operations = 0;

	/**
	 * Thrown when an expired lease is to be renewed.
	 */
	public static class ExpiredException extends Exception {
		private static final long serialVersionUID = 1L;

		ExpiredException(String message) {
			super(message);
		}
	}

	private Lease() {
		token = NO_TOKEN_AVAILABLE;
		owner = null;
		timer = null;
		expired = true;
	}

	/**
	 * Creates a new lease with a new unique token and starts its lease time.
	 */
	public Lease(int leaseTimeInMilliSec, ADeviceMBean owner) {
		this.token = String.valueOf(new LeaseToken().getUniqueId());
		this.owner = owner;
		this.timer = new Timer("Lease " + token, true);
		this.expired = false;
		startLeaseTime(leaseTimeInMilliSec);
	}

	public String getToken() {
		return token;
	}

	public synchronized boolean isExpired() {
		return expired;
	}

	/**
	 * Restarts the lease time.
	 * 
	 * @throws ExpiredException if the lease has expired already
	 */
	public synchronized void renew(int leaseTimeInMilliSec) throws ExpiredException {
		if (expired || expiring) {
			throw new ExpiredException("lease " + token + " has expired");
		}
		timeUp = false;
		startLeaseTime(leaseTimeInMilliSec);
	}

	public synchronized void enterMBeanOperation() {
		operations++;
	}

	public synchronized void leaveMBeanOperation() {
		if (operations > 0) {
			operations--;
		}
		expireIfDue();
	}

	/**
	 * Stops the lease's timer; a disposed lease counts as expired.
	 */
	public synchronized void dispose() {
		expired = true;
		if (timer != null) {
			timer.cancel();
		}
	}

	private synchronized void startLeaseTime(int leaseTimeInMilliSec) {
		if (timeout != null) {
			timeout.cancel();
		}
		timeout = new TimerTask() {
			@Override
			public void run() {
				synchronized (Lease.this) {
					timeUp = true;
					expireIfDue();
				}
			}
		};
		timer.schedule(timeout, Math.max(0, leaseTimeInMilliSec));
	}

	/**
	 * Gives the device back once the lease time is up and no operation is entered. A lease that
	 * has been replaced by a newer one of its owner only expires.
	 */
	private void expireIfDue() {
		if (!timeUp || operations > 0 || expired || expiring) {
			return;
		}
		expiring = true;
		try {
			if (owner.lease == this) {
				owner.restoreDeviceServiceStateAndReleaseClaim();
			}
		} finally {
			dispose();
		}
	}
}
