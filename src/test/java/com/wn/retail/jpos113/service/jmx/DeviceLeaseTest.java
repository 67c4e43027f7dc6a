/*
 * Exercises device MBeans over a JMX client connection. Opening a device through the populator
 * factory registers its MBean. Populated values turn into attribute-change notifications. An
 * exclusive lease claims and enables the device for service operations. The three devices are
 * opened once and shared by all tests, so each test that takes a lease returns it again; this
 * leaves the device unclaimed for the next test. Operations get the lease token as an argument,
 * and errorOf turns a failing call into the innermost cause's message, compared with texts such as
 * "lease is wrong" and "lease expired".
 */
package com.wn.retail.jpos113.service.jmx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.wn.retail.jpos113.service.jmx.JmxTestSupport.Device;
import com.wn.retail.jpos113.service.jmx.JmxTestSupport.LogMessages;
import com.wn.retail.jpos113.service.jmx.JmxTestSupport.Notifications;
import com.wn.retail.jpos113.service.jmx.data.LeaseToken;
import com.wn.retail.jpos113.service.jmx.mbean.Lease;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;

import javax.management.AttributeChangeNotification;

import jpos.JposConst;
import jpos.JposException;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Device MBeans opened through the factory: registration, populated attributes, leases and the
 * claim handler.
 */
public class DeviceLeaseTest {

    private static Device drawer;
    private static Device changer;
    private static Device printer;
    /**
     * Captures the messages of the device logger so tests can compare the calls that reached the
     * device; take() drains what was logged so far.
     */
    private static final LogMessages deviceLog = new LogMessages("StandInDeviceService");

    @BeforeClass
    public static void openDevices() throws Exception {
        drawer = JmxTestSupport.open("CashDrawer1");
        changer = JmxTestSupport.open("CashChangerJCM1");
        printer = JmxTestSupport.open("POSPrinter1");
    }

    /**
     * Wraps openCashdrawer with the given token in a Callable, so errorOf can report whether the
     * lease accepted that token.
     */
    private static Callable<Object> openCashdrawer(final String token) {
        return new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                return drawer.invoke("openCashdrawer", token);
            }
        };
    }

    @Test
    public void factoryRegistersAndDisposesTheDeviceMBean() throws Exception {
        // Opening ScaleFruit1 registers its MBean and populates it from the configuration entry,
        // which is where the version 1013000 read below comes from.
        final Device scale = JmxTestSupport.open("ScaleFruit1");
        assertEquals(Boolean.TRUE, scale.get("initialized"));
        assertEquals(1013000, scale.get("javaPosDeviceServiceVersion"));

        final IServiceAttributeValuePopulatorFactory factory = ServiceAttributeValuePopulatorFactory.getFactory();
        // ScaleFruit1 is already registered by the open above, so a second populator for the same
        // open name is refused with null.
        assertNull("same open name twice", factory.createServiceAttributeValuePopulator(
                "com.wn.retail.jpos113.service.jmx.mbean.ScaleFruit", scale.handler, "Scale", "ScaleFruit1"));
        assertNull("unknown MBean class", factory.createServiceAttributeValuePopulator(
                "com.wn.retail.jpos113.service.jmx.mbean.NoSuchMBean", scale.handler, "Scale", "ScaleFruit2"));

        // Disposing the populator must also unregister the MBean from the server.
        factory.disposeServiceAttributeValuePopulator(scale.populator);
        assertFalse(JmxTestSupport.connection().isRegistered(scale.name));
    }

    @Test
    public void populatedValuesReachRemoteListenersOnlyWhenTheyChange() throws Exception {
        final Notifications notifications = new Notifications(drawer.name);
        final IServiceAttributeValuePopulatorCashdrawer populator = (IServiceAttributeValuePopulatorCashdrawer) drawer.populator;
        // The drawer starts in the idle state populated at open, so the first notification carries
        // IDLE as its old value and BUSY as its new one.
        populator.populateJavaPosState(JposConst.JPOS_S_BUSY);
        AttributeChangeNotification change = (AttributeChangeNotification) notifications.next();
        assertEquals("javaPosState", change.getAttributeName());
        assertEquals(JposConst.JPOS_S_IDLE, change.getOldValue());
        assertEquals(JposConst.JPOS_S_BUSY, change.getNewValue());

        populator.populateDeviceStatus(5);
        // The repeated identical value is the case under test: poll waits 300 ms after the one
        // deviceStatus notification and must find nothing.
        populator.populateDeviceStatus(5);
        change = (AttributeChangeNotification) notifications.next();
        assertEquals("deviceStatus", change.getAttributeName());
        assertNull("an unchanged value sends nothing", notifications.poll());
        assertEquals(5, drawer.get("deviceStatus"));

        // An error populates javaPosState with the given state, as the attribute read back shows.
        populator.populateDeviceErrorOccurred(JposConst.JPOS_S_ERROR);
        assertEquals(JposConst.JPOS_S_ERROR, drawer.get("javaPosState"));
        // Restores the idle state so that later tests on the shared drawer start from IDLE again.
        populator.populateJavaPosState(JposConst.JPOS_S_IDLE);
    }

    @Test
    public void leaseClaimsAndEnablesTheDeviceIsRenewedRefusedAndReturned() throws Exception {
        // lease passes NO_TOKEN_AVAILABLE to ask for a new lease; taking it claims and enables the
        // device and marks the handler as claimed for service operations.
        final String token = drawer.lease(60000);
        assertNotEquals(Lease.NO_TOKEN_AVAILABLE, token);
        assertTrue(drawer.service.getClaimed());
        assertTrue(drawer.service.getDeviceEnabled());
        assertTrue(drawer.handler.isClaimedForServiceOperations());

        // Renewing with the current token returns that same token. A request with any other token
        // is refused with NO_TOKEN_AVAILABLE, and operations under that token fail.
        assertEquals(token, drawer.invoke("jmxLeaseExclusive", token, 60000));
        assertEquals(Lease.NO_TOKEN_AVAILABLE, drawer.invoke("jmxLeaseExclusive", "4711", 60000));
        assertEquals("lease is wrong", JmxTestSupport.errorOf(openCashdrawer("4711")));
        assertNull(JmxTestSupport.errorOf(openCashdrawer(token)));

        // After the return the token is no longer accepted, and it fails as wrong rather than as
        // expired.
        drawer.invoke("jmxReturnLease", token);
        assertFalse(drawer.service.getClaimed());
        assertFalse(drawer.service.getDeviceEnabled());
        assertFalse(drawer.handler.isClaimedForServiceOperations());
        assertEquals("lease is wrong", JmxTestSupport.errorOf(openCashdrawer(token)));
    }

    @Test
    public void expiredLeaseGivesTheDeviceBackAndCannotBeRenewed() throws Exception {
        // With a 300 ms lease, the immediate call succeeds and the call after sleeping 1000 ms
        // finds the lease expired; an expired token cannot be renewed either.
        final String token = drawer.lease(300);
        assertNull(JmxTestSupport.errorOf(openCashdrawer(token)));
        Thread.sleep(1000);
        assertEquals("lease expired", JmxTestSupport.errorOf(openCashdrawer(token)));
        assertEquals(Lease.NO_TOKEN_AVAILABLE, drawer.invoke("jmxLeaseExclusive", token, 60000));
        assertFalse(drawer.service.getClaimed());
        assertFalse(drawer.handler.isClaimedForServiceOperations());
        // The expired token is still returned so the shared drawer is left without a lease.
        drawer.invoke("jmxReturnLease", token);
    }

    @Test
    public void aWrongTokenLeavesTheLeaseTimeAsItWas() throws Exception {
        // A failed call with a wrong token must not restart the 300 ms lease time, so after 1000
        // ms the printer is no longer claimed.
        final String token = printer.lease(300);
        assertEquals("lease is wrong", JmxTestSupport.errorOf(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                return printer.invoke("paperFeedTest", "4711");
            }
        }));
        Thread.sleep(1000);
        assertFalse(printer.handler.isClaimedForServiceOperations());
        printer.invoke("jmxReturnLease", token);
    }

    @Test
    public void aReplacedLeaseGivesTheDeviceBackBeforeTheNewLeaseClaimsIt() throws Exception {
        // A second request for a new lease replaces the first. From then on the replaced token is
        // wrong, and one return of the new token leaves the device fully released.
        final String replaced = drawer.lease(60000);
        final String token = drawer.lease(60000);
        assertEquals("lease is wrong", JmxTestSupport.errorOf(openCashdrawer(replaced)));
        assertNull(JmxTestSupport.errorOf(openCashdrawer(token)));
        drawer.invoke("jmxReturnLease", token);
        assertFalse(drawer.service.getClaimed());
        assertFalse(drawer.service.getDeviceEnabled());
        assertFalse(drawer.handler.isClaimedForServiceOperations());
    }

    @Test
    public void leaseTokensWithTheSameIdAreEqualAlsoAfterSerialization() throws Exception {
        final LeaseToken token = new LeaseToken();
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(token);
        out.close();
        // The round trip through Java serialization yields a separate object that must still equal
        // the original and hash alike, as the HashSet lookup checks; a freshly made token is not
        // equal.
        final Object copy = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(token, copy);
        assertTrue(new HashSet<Object>(Arrays.asList(token)).contains(copy));
        assertNotEquals(token, new LeaseToken());
    }

    @Test
    public void renewalRestartsTheLeaseTime() throws Exception {
        // Worked times: renewing after 500 ms restarts the 800 ms lease. At 1000 ms from the start
        // the lease is still valid, although the first term would have ended at 800 ms.
        final String token = drawer.lease(800);
        Thread.sleep(500);
        assertEquals(token, drawer.invoke("jmxLeaseExclusive", token, 800));
        Thread.sleep(500);
        assertNull(JmxTestSupport.errorOf(openCashdrawer(token)));
        drawer.invoke("jmxReturnLease", token);
    }

    @Test
    public void expiryWaitsUntilTheLastOperationHasLeftAndEndsAnOpenDeposit() throws Exception {
        // The 300 ms lease runs out while a deposit started on another thread, with 1500 passed to
        // beginDeposit, is still running.
        final String token = changer.lease(300);
        // Drains the log so only the deposit calls are compared below.
        deviceLog.take();
        final Thread deposit = new Thread() {
            @Override
            public void run() {
                JmxTestSupport.errorOf(new Callable<Object>() {
                    @Override
                    public Object call() throws Exception {
                        return changer.invoke("beginDeposit", token, 1500);
                    }
                });
            }
        };
        deposit.start();
        Thread.sleep(100);
        // A second operation under the same token runs while the deposit is still in progress.
        assertEquals(Arrays.asList("500", "1000", "2000", "5000"), changer.invoke("readDenominationsAccepted", token));
        Thread.sleep(900);
        // About 1000 ms after the lease began, well past its 300 ms, the handler is still claimed
        // because the deposit has not yet left.
        assertTrue("expired during an operation", changer.handler.isClaimedForServiceOperations());
        deposit.join();
        // Once the deposit thread has ended, the delayed expiry releases the claim and closes the
        // open deposit with fixDeposit and endDeposit.
        Thread.sleep(300);
        assertFalse(changer.handler.isClaimedForServiceOperations());
        assertEquals("[CashChangerJCM1: beginDeposit(), CashChangerJCM1: fixDeposit(), CashChangerJCM1: endDeposit([2])]",
                deviceLog.take().toString());
        changer.invoke("jmxReturnLease", token);
    }

    @Test
    public void returnedLeaseEndsAnOpenDeposit() throws Exception {
        // Returning a lease while a deposit begun with 0 is still open ends that deposit with the
        // same fixDeposit and endDeposit calls.
        final String token = changer.lease(60000);
        changer.invoke("beginDeposit", token, 0);
        deviceLog.take();
        changer.invoke("jmxReturnLease", token);
        assertEquals("[CashChangerJCM1: fixDeposit(), CashChangerJCM1: endDeposit([2])]", deviceLog.take().toString());
    }

    @Test
    public void javaPosCallsAreBusyWhileLeasedAndALeaseIsRefusedWhileAJavaPosCallRuns() throws Exception {
        // While a lease holds the device, a JavaPOS call is refused with JPOS_E_BUSY.
        final String token = drawer.lease(60000);
        try {
            drawer.handler.claimForJavaPosCall();
            fail("JavaPOS call allowed during service operations");
        } catch (final JposException e) {
            assertEquals(JposConst.JPOS_E_BUSY, e.getErrorCode());
        }
        drawer.invoke("jmxReturnLease", token);

        // The reverse case: while a JavaPOS call holds the handler, a lease request gets
        // NO_TOKEN_AVAILABLE.
        drawer.handler.claimForJavaPosCall();
        assertEquals(Lease.NO_TOKEN_AVAILABLE, drawer.lease(3000));
        drawer.handler.releaseClaimForJavaPosCall();
        // The device is then claimed directly through the service. That claim must still hold
        // after 1500 ms and after a later lease is taken and returned.
        drawer.service.claim(0);
        Thread.sleep(1500);
        assertTrue("the refused lease released the device at its end", drawer.service.getClaimed());
        drawer.invoke("jmxReturnLease", drawer.lease(60000));
        assertTrue("the refused lease released the device when it was replaced", drawer.service.getClaimed());
        // Releases the direct claim so the shared drawer ends unclaimed.
        drawer.service.release();
    }
}
