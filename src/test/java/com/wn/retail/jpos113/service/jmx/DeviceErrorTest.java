/*
 * Runs the fruit scale and note dispenser MBeans and the claim handler against a device service
 * built as a dynamic proxy, to reach their error paths. The proxy throws the JposException held in
 * failure from readWeight and directIO, and otherwise answers false, 0 or null by return type.
 * Tests set failure before building the MBean, then check how each error comes out: as a message,
 * a rethrown exception, an expired lease or a refused claim.
 */
package com.wn.retail.jpos113.service.jmx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.wn.retail.jpos113.service.jmx.mbean.Lease;
import com.wn.retail.jpos113.service.jmx.mbean.NoteDispenserF53;
import com.wn.retail.jpos113.service.jmx.mbean.ScaleFruit;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.logging.Level;
import java.util.logging.Logger;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.CashChangerService113;
import jpos.services.ScaleService113;

import org.junit.Test;

/**
 * Error branches of the claim handler and of a device MBean, with a device service that fails as
 * told.
 */
public class DeviceErrorTest {

    /**
     * Read by the proxy on every call; while it is null, no call throws.
     */
    private JposException failure;

    private final InvocationHandler failingService = new InvocationHandler() {
        @Override
        public Object invoke(final Object proxy, final Method method, final Object[] args) throws Throwable {
            // Only these two methods fail, so any other method the MBean calls through the proxy
            // keeps succeeding.
            if (failure != null && (method.getName().equals("readWeight") || method.getName().equals("directIO"))) {
                throw failure;
            }
            // A successful readWeight stores -1 in its output array; the last assertion of the
            // first test shows getWeightData reporting this as NO_WEIGHT_TIMEOUT.
            if (method.getName().equals("readWeight")) {
                ((int[]) args[0])[0] = -1;
            }
            // Methods with primitive return types must get a boxed value, because the proxy cannot
            // unbox a null return.
            return method.getReturnType() == boolean.class ? Boolean.FALSE
                    : method.getReturnType() == int.class ? Integer.valueOf(0) : null;
        }
    };

    private final ScaleService113 failingScale = (ScaleService113) Proxy.newProxyInstance(
            ScaleService113.class.getClassLoader(), new Class<?>[] { ScaleService113.class }, failingService);

    /**
     * Returns the scale's message, or "thrown code/extended" when the JposException escapes. For
     * example, JPOS_E_EXTENDED with 201 has no message of its own and comes back as "thrown
     * 114/201".
     */
    private String weightDataFailingWith(final int errorCode, final int errorCodeExtended) throws Exception {
        failure = new JposException(errorCode, errorCodeExtended, "failed");
        try {
            final ScaleFruit scale = new ScaleFruit(ServiceClaimAndOperationHandler.createServiceClaimAndOperationHandler(failingScale));
            // The scale is leased before the read, and getWeightData itself takes no token.
            scale.jmxLeaseExclusive(Lease.NO_TOKEN_AVAILABLE, 60000);
            return scale.getWeightData(100);
        } catch (final JposException e) {
            return "thrown " + e.getErrorCode() + "/" + e.getErrorCodeExtended();
        }
    }

    @Test
    public void fruitScaleTurnsKnownWeighingErrorsIntoMessagesAndRethrowsOthers() throws Exception {
        assertEquals("ERROR_106: Unit price not set.", weightDataFailingWith(JposConst.JPOS_E_ILLEGAL, 0));
        assertEquals("ERROR_112 Timeout (no weight on scale).", weightDataFailingWith(JposConst.JPOS_E_TIMEOUT, 0));
        assertEquals("ERROR_203: No move since last weighting. Please move weight and try again.",
                weightDataFailingWith(JposConst.JPOS_E_EXTENDED, 203));
        // Only extended code 203 has a message, so 201 is rethrown, as is JPOS_E_FAILURE on the
        // next line.
        assertEquals("thrown 114/201", weightDataFailingWith(JposConst.JPOS_E_EXTENDED, 201));
        assertEquals("thrown 111/0", weightDataFailingWith(JposConst.JPOS_E_FAILURE, 0));
        failure = null;
        final ScaleFruit scale = new ScaleFruit(ServiceClaimAndOperationHandler.createServiceClaimAndOperationHandler(failingScale));
        scale.jmxLeaseExclusive(Lease.NO_TOKEN_AVAILABLE, 60000);
        assertEquals("NO_WEIGHT_TIMEOUT", scale.getWeightData(100));
    }

    @Test
    public void aFailedNoteDispenserResetTestLetsTheLeaseExpire() throws Exception {
        failure = new JposException(JposConst.JPOS_E_FAILURE, "jammed");
        final NoteDispenserF53 dispenser = new NoteDispenserF53(ServiceClaimAndOperationHandler.createServiceClaimAndOperationHandler(
                (CashChangerService113) Proxy.newProxyInstance(CashChangerService113.class.getClassLoader(),
                        new Class<?>[] { CashChangerService113.class }, failingService)));
        // With a 300 ms lease and a 600 ms sleep after each try, the second resetTest call comes
        // after the lease time has run out.
        final String token = dispenser.jmxLeaseExclusive(Lease.NO_TOKEN_AVAILABLE, 300);
        // The first call fails with the device error and the second with the expired lease, which
        // shows that the failed test did not hold the lease open.
        for (final String error : new String[] { "jammed", "lease expired" }) {
            try {
                dispenser.resetTest(token);
                fail("reset test passed");
            } catch (final Exception e) {
                assertEquals(error, e.getMessage());
            }
            Thread.sleep(600);
        }
    }

    @Test
    public void serviceOperationsWaitForRunningJavaPosCallsWithAndWithoutTracing() throws Exception {
        for (final Level level : new Level[] { Level.INFO, Level.FINE }) {
            // Run once at INFO and once at FINE, so the handler's paths both with and without
            // tracing are covered.
            Logger.getLogger("ServiceClaimAndOperationHandler").setLevel(level);
            final ServiceClaimAndOperationHandler handler = ServiceClaimAndOperationHandler.createServiceClaimAndOperationHandler(failingScale);
            // Two JavaPOS calls are claimed, so both must be released before service operations
            // can be claimed.
            handler.claimForJavaPosCall();
            handler.claimForJavaPosCall();
            try {
                // A wait of 0 fails at once while any JavaPOS call is still claimed.
                handler.claimForServiceOperations(0);
                fail("locked while JavaPOS calls run");
            } catch (final ServiceClaimFailedException e) {
                assertEquals("device service lock for service operations failed as JavaPOS call is going on", e.getMessage());
            }
            handler.releaseClaimForJavaPosCall();
            // The last release happens after a delay of 300 on another thread, well inside the
            // wait of 3000 given to the claim below.
            JmxTestSupport.later(300, new Runnable() {
                @Override
                public void run() {
                    handler.releaseClaimForJavaPosCall();
                }
            });
            handler.claimForServiceOperations(3000);
            assertTrue(handler.isClaimedForServiceOperations());
            handler.releaseClaimForServiceOperations();
            assertFalse(handler.isClaimedForServiceOperations());
        }
    }
}
