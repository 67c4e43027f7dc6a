package com.wn.retail.jpos113.service.jmx;

import com.wn.log.WNLogger;
import com.wn.log.WNLoggerFactory;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.BaseService;

/**
 * The class is made abstract, and has no public constructor.
 * <br>Use the static method {@link #createServiceClaimAndOperationHandler(BaseService)} to get an instance;
 * depending on the trace logger log level, it is an instance with or without tracing.
 * A trace class {@link ServiceClaimAndOperationHandlerTracer} is used in case trace is on during the time of
 * method call, so performance of non-tracing is not affected.
 */
public abstract class ServiceClaimAndOperationHandler implements IServiceClaimHandler, IServiceOperationHandler {
	public static final String   SVN_REVISION = "$Revision: 38362 $";
	public static final String   SVN_DATE     = "$LastChangedDate: 2017-06-13 14:42:52 +0200 (Di, 13 Jun 2017) $";
	private static final WNLogger logger = WNLoggerFactory
					.getLogger(ServiceClaimAndOperationHandler.class.getSimpleName());
	/**
	 * Creates and returns a claim and operation handler for the given device service.
	 * The returned reference is never <code>null</code>.
	 * This method - depending on the trace logger log level - returns an instance with or without tracing.
	 * <br>A trace class {@link ServiceClaimAndOperationHandlerTracer} is used in case trace is on during the time
	 * of method call, so performance of non-tracing is not affected.
	 * @param ownerDeviceService the device service whose JavaPOS calls and service operations are locked.
	 * @return an instance with or without tracing.
	 */
	public static final ServiceClaimAndOperationHandler createServiceClaimAndOperationHandler(
																		final BaseService ownerDeviceService) {
		// Tracing is decided once, at creation. Enabling debug later does not add tracing to
		// handlers that already exist.
		if (ServiceClaimAndOperationHandlerTracer.traceIsOn(logger)) {
			// The tracer wraps a trace-less handler, so the locking logic exists in one place
			// only.
			return new ServiceClaimAndOperationHandlerTracer(
																new TraceLessServiceClaimAndOperationHandler
																(ownerDeviceService), logger);
		} else {
			return new TraceLessServiceClaimAndOperationHandler(ownerDeviceService);
		}
	}
	/** Only the nested subclasses may be instantiated. */
	private ServiceClaimAndOperationHandler() {
	}
	
	/**
	 * The trace-less implementation of class {@link ServiceClaimAndOperationHandler}.
	 */
	private static final class TraceLessServiceClaimAndOperationHandler extends ServiceClaimAndOperationHandler {
		private final BaseService deviceService;
		/**
		 * One semaphore per device service: a service-operation lock and running JavaPOS calls
		 * exclude each other.
		 */
		private final LockingAndCountingSemaphore claimSemaphore = new LockingAndCountingSemaphore();
		/**
		 * Simple constructor, non-<code>null</code> argument is mandatory. If <code>null</code>
		 * is passed, the flow of control will get broken afterwards.
		 */
		private TraceLessServiceClaimAndOperationHandler(BaseService aDeviceServiceObject) {
			super();
			deviceService = aDeviceServiceObject;
		}
		@Override
		public final void claimForServiceOperations(final int timeout) throws ServiceClaimFailedException {
			// Claims do not nest and track no owner. A second claim returns at once, and a single
			// release undoes all claims.
			if (claimSemaphore.isLocked()) {
				//already claimed for service operations, claiming again is ok.
				return;
			}
			try {
				// The timeout is in ms. A value of zero or less fails immediately if any JavaPOS
				// call is still running.
				if (!claimSemaphore.lock(timeout)) {
					throw new ServiceClaimFailedException(
							"device service lock for service operations failed as JavaPOS call is going on");
				}
			} catch (InterruptedException e) {
				throw new ServiceClaimFailedException(
						"device service lock for service operations failed as trying to lock was interrupted during thread wait",
						e);
			}
		}
		@Override
		public final void releaseClaimForServiceOperations() {
			// Releasing without a claim is a no-op.
			if (!claimSemaphore.isLocked()) {
				return;
			}
			claimSemaphore.unlock();
		}
		@Override
		public final BaseService jposDeviceService() {
			return deviceService;
		}
		@Override
		public final boolean isClaimedForServiceOperations() {
			return claimSemaphore.isLocked();
		}
		/**
		 * @throws JposException with error code busy while claimed for service operations.
		 */
		@Override
		public final void claimForJavaPosCall() throws JposException {
			// isLocked() is a cheap unsynchronized shortcut. take() rechecks under the monitor,
			// because the lock may be set in between. On success, releaseClaimForJavaPosCall()
			// must follow exactly once.
			if (claimSemaphore.isLocked() || !claimSemaphore.take()) {
				throw new JposException(JposConst.JPOS_E_BUSY, "busy on service operations");
			}
		}
		@Override
		public final void releaseClaimForJavaPosCall() {
			// Ignored while locked. A lock is only granted when no call is counted, so any release
			// seen then is unmatched.
			claimSemaphore.release();
		}
	}
	/**
	 * Semaphore that locks the device service for service operations
	 * and counts the JavaPOS method calls running concurrently.
	 */
	static final class LockingAndCountingSemaphore {
		/**
		 * <code>true</code> while the device service is locked for service operations;
		 * JavaPOS method calls are refused then.
		 */
		private volatile boolean locked = false;
		/**
		 * Number of JavaPOS method calls currently running.
		 */
		private volatile int taken = 0;
		/**
		 * A simple accessor that returns the locking state.
		 * @return {@link #locked} as is.
		 */
		boolean isLocked() {
			return locked;
		}
		/**
		 * Registers the start of a JavaPOS method call.
		 * @return <code>true</code> when the JavaPOS method may be executed,
		 *         <code>false</code> when locked for service operations.
		 */
		synchronized boolean take() {
			if (locked) {
				return false;
			} else {
				taken++;
				return true;
			}
		}
		/**
		 * Registers the end of a JavaPOS method call, whether it returned normally or by exception.
		 * The method must be called if and only if {@link #take()} has returned <code>true</code>.
		 * Wakes up a waiting {@link #lock(int)} when no JavaPOS method call is running any more.
		 */
		public synchronized void release() {
			if (locked) {
				//ignored while locked for service operations.
				return;
			}
			// The guard keeps the count from going negative on an unmatched release.
			if (taken > 0)
				taken--;
			if (0 == taken) {
				// Wakes at most one thread waiting in lock(), and only when the last running call
				// ends.
				notify();
			}
		}
		/**
		 * Locks for service operations if no JavaPOS method call is running.
		 * @param timeout - a positive number is the time in ms to wait for running JavaPOS calls to end;
		 * 	otherwise no waiting takes place.
		 * @return <code>true</code> the locking was successful
		 * @throws InterruptedException if interrupted while waiting.
		 */
		synchronized boolean lock(int timeout) throws InterruptedException {
			// Waits only once, with no loop. Example: timeout 500 with two calls running. If the
			// second ends at 300 ms, the lock succeeds. If it ends at 600 ms, false is returned at
			// 500 ms. A call starting between notify and re-acquiring the monitor also yields
			// false.
			if (taken > 0 && timeout > 0)
				wait(timeout);//returns by timeout or by method notify().
			if (0 == taken) {
				locked = true;
			}
			// Also true when the lock was already held before this call.
			return locked;
		}
		/**
		 * Releases the lock for service operations.
		 */
		synchronized void unlock() {
			if (!locked) {
				return;
			}
			locked = false;
		}
	}
	/**
	 * The trace class for implementing {@link ServiceClaimAndOperationHandler}.
	 */
	private static final class ServiceClaimAndOperationHandlerTracer extends ServiceClaimAndOperationHandler {
		private final ServiceClaimAndOperationHandler serviceClaimHandler;
		private final String dsSpecificTraceName;
		private final WNLogger logger;
		/**
		 * Wraps the given handler; all calls are delegated to it and traced.
		 */
		ServiceClaimAndOperationHandlerTracer(ServiceClaimAndOperationHandler aServiceClaimHandler,
																						WNLogger aLogger) {
			super();
			this.serviceClaimHandler = aServiceClaimHandler;
			// Computed once, at construction, and used as the prefix of every trace line of this
			// handler.
			this.dsSpecificTraceName = deviceSpecificTraceName(aServiceClaimHandler.jposDeviceService(), aLogger);
			this.logger = aLogger;
		}
		/**
		 * Utility: Gets the device specific service string
		 * by means of calling {@link BaseService#getDeviceServiceDescription()}
		 * @return the trace prefix that specifies the specific device name.
		 */
		private static String deviceSpecificTraceName(BaseService deviceService, WNLogger aLogger) {
			String s;
			try {
				s = deviceService.getDeviceServiceDescription();
				// A null description falls back to the implementing class name, as do both failure
				// branches below.
				if (null == s) {
					s = deviceService.getClass().getName();
				}
			} catch (JposException e) {
				aLogger.error(
						"JAVAPOS-JMX WARNING IN CLASS: %s method 'deviceSpecificTraceName': DS returns null as DS description; ignored, error: %s",
						new Object[] { ServiceClaimAndOperationHandlerTracer.class.getName(), e.getMessage() });
				s = deviceService.getClass().getName();
			} catch (Exception exception) {
				aLogger.error(
						"JAVAPOS-JMX WARNING IN CLASS: %s method 'deviceSpecificTraceName': Exception: %s",
						new Object[] { ServiceClaimAndOperationHandlerTracer.class.getName(),
								exception.getMessage() });
				s = deviceService.getClass().getName();
			}
			return s;
		}
		/**
		 * Utility that shows whether the current trace shall take place or not.
		 * @return <code>true</code> if debug logging is enabled for the given logger.
		 */
		static boolean traceIsOn(WNLogger aLogger) {
			// Tracing is tied to the debug level of the given logger.
			return aLogger.isDebugEnabled();
		}
		/**
		 * Delegates a call to the encapsulated target object and logs with start and end to extra messages.
		 */
		@Override
		public void claimForServiceOperations(int timeout) throws ServiceClaimFailedException {
			logger.debug("%s: claimForServiceOperations(timeout=%d) called",
																						new Object[] { dsSpecificTraceName, Integer.valueOf(timeout) });
			try {
				serviceClaimHandler.claimForServiceOperations(timeout);
			} catch (Exception e) {
				logger.error("%s: claimForServiceOperations() has thrown exception: %s", 
																					new Object[] { dsSpecificTraceName, e.getMessage()});
				// Rethrowing the caught Exception compiles because the try block can only throw
				// ServiceClaimFailedException or unchecked exceptions. Adding a call that throws
				// another checked exception breaks this rethrow.
				throw e;
			}
			logger.debug("%s: claimForServiceOperations() returns successfully", dsSpecificTraceName);
		}
		@Override
		public BaseService jposDeviceService() {
			return serviceClaimHandler.jposDeviceService();
		}
		/**
		 * Delegates a call to the encapsulated target object and logs with start and end to extra messages.
		 */
		@Override
		public void releaseClaimForServiceOperations() {
			logger.debug("%s: releaseClaimForServiceOperations() called", dsSpecificTraceName);
			serviceClaimHandler.releaseClaimForServiceOperations();
			logger.debug("%s: releaseClaimForServiceOperations() returns successfully", dsSpecificTraceName);
		}
		/**
		 * Delegates a call to the encapsulated target object and logs with start and end to extra messages.
		 */
		@Override
		public void claimForJavaPosCall() throws JposException {
			logger.debug("%s: claimForJavaPosCall() called", dsSpecificTraceName);
			try {
				serviceClaimHandler.claimForJavaPosCall();
			} catch (Exception e) {
				logger.error("%s: claimForJavaPosCall() has thrown exception: %s", 
																					new Object[] { dsSpecificTraceName, e.getMessage()});
				// Same precise rethrow as above: only JposException or unchecked exceptions can
				// arrive here.
				throw e;
			}
			logger.debug("%s: claimForJavaPosCall() returns successfully", dsSpecificTraceName);
		}
		/**
		 * Delegates a call to the encapsulated target object and logs with start and end to extra messages.
		 */
		@Override
		public boolean isClaimedForServiceOperations() {
			logger.debug("%s: isClaimedForServiceOperations() called", dsSpecificTraceName);
			boolean returnValue = serviceClaimHandler.isClaimedForServiceOperations();
			logger.debug("%s: isClaimedForServiceOperations() returns %b",
																				new Object[] { dsSpecificTraceName, Boolean.valueOf(returnValue)});
			return returnValue;
		}
		/**
		 * Delegates a call to the encapsulated target object and logs with start and end to extra messages.
		 */
		@Override
		public void releaseClaimForJavaPosCall() {
			logger.debug("%s: releaseClaimForJavaPosCall() called", dsSpecificTraceName);
			serviceClaimHandler.releaseClaimForJavaPosCall();
			logger.debug("%s: releaseClaimForJavaPosCall() returns successfully", dsSpecificTraceName);
		}
	}

}
