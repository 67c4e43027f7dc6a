/*
 * Exercises the CashChangerJCM1 MBean through JmxTestSupport: deposit counting, maintenance
 * operations, the readiness check that refuses operations, and how the device state is tracked.
 * One device is opened for the class. Each test leases it for a minute, clears the device service
 * log and returns the lease afterwards. Values are pushed through the device's populator and read
 * back with get, while invoke results and the logged device service calls are compared with fixed
 * expectations.
 */
package com.wn.retail.jpos113.service.jmx;

import static com.wn.retail.jpos113.service.jmx.JmxTestSupport.map;
import static org.junit.Assert.assertEquals;

import com.wn.retail.jpos113.service.jmx.JmxTestSupport.Device;
import com.wn.retail.jpos113.service.jmx.JmxTestSupport.LogMessages;

import java.util.Arrays;
import java.util.concurrent.Callable;

import jpos.JposConst;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class CashChangerJCMMBeanTest {

    private static Device changer;
    private static IServiceAttributeValuePopulatorCashChangerJCM populator;
    private static final LogMessages deviceLog = new LogMessages("StandInDeviceService");
    private String token;

    @BeforeClass
    public static void openDevice() throws Exception {
        changer = JmxTestSupport.open("CashChangerJCM1");
        populator = (IServiceAttributeValuePopulatorCashChangerJCM) changer.populator;
    }

    @Before
    public void lease() throws Exception {
        // The log is cleared after leasing, so calls logged while taking the lease never appear in
        // a test's take.
        token = changer.lease(60000);
        deviceLog.take();
    }

    @After
    public void returnLease() throws Exception {
        changer.invoke("jmxReturnLease", token);
    }

    @Test
    public void depositTestCountsTheBillsAndShowsTheirDenominationAndCurrency() throws Exception {
        // Like setNearFullThreshold and setFullThreshold below, beginDeposit takes the token
        // before its other argument.
        changer.invoke("beginDeposit", token, 0);
        // Counts are keyed by denomination as a string, and denominations with no bills are listed
        // with 0.
        assertEquals(map("500", "0", "1000", "2", "2000", "1", "5000", "0"), changer.invoke("readDepositCounts", token));
        // 0xE0 yields denomination 1000 and currency EUR. The 0x1B below has no mnemonic, so
        // currency reads as the fixed text "unknown currency mnemonic".
        populator.populateDepositItem(1000, 0xE0);
        assertEquals(Arrays.asList(1000, "EUR"), Arrays.asList(changer.get("denomination"), changer.get("currency")));
        populator.populateDepositItem(50, 0x1B);
        assertEquals("unknown currency mnemonic", changer.get("currency"));
        assertEquals(map("500", "0", "1000", "2", "2000", "1", "5000", "0"), changer.invoke("fixDeposit", token));
        changer.invoke("endDeposit", token);
        // Only the begin, fix and end calls reach the device service log; endDeposit is the one
        // logged with an argument, 2.
        assertEquals(Arrays.asList("CashChangerJCM1: beginDeposit()", "CashChangerJCM1: fixDeposit()",
                "CashChangerJCM1: endDeposit([2])"), deviceLog.take());
        assertEquals(map("500", "14", "1000", "33", "2000", "21", "5000", "6"), changer.invoke("readCashCount", token));
        assertEquals(Arrays.asList("500", "1000", "2000", "5000"), changer.invoke("readDenominationsAccepted", token));
    }

    @Test
    public void maintenanceResetsAndReportsTheDevice() throws Exception {
        // Each maintenance operation is logged as one directIO call with its own command number
        // and no data.
        changer.invoke("resetCounter", token);
        changer.invoke("resetDevice", token);
        assertEquals(Arrays.asList("CashChangerJCM1: directIO([10004004, null, null])",
                "CashChangerJCM1: directIO([10004001, null, null])"), deviceLog.take());
        assertEquals(map("nearFullThresholdValue", "450", "fullThresholdValue", "495"), changer.invoke("getThresholdValues", token));
        // Thresholds are passed as strings, and getThresholdValues reflects them at once: 450/495
        // becomes 400/480.
        changer.invoke("setNearFullThreshold", token, "400");
        changer.invoke("setFullThreshold", token, "480");
        assertEquals(map("nearFullThresholdValue", "400", "fullThresholdValue", "480"), changer.invoke("getThresholdValues", token));
        assertEquals(map("SerialNumber", "80123456", "InterfaceType", "ID003", "MachineCode", "U", "CountryCode", "EUR",
                "ModelNumber", "1", "StackerType", "S"), changer.invoke("requestInventory", token));
        assertEquals(map("BootFirmwareVersion", "BOOT1.05", "FirmwareVersion", "2.10", "FirmwareDate", "17-05-2016",
                "CRC", "A1B2C3D4EF"), changer.invoke("requestSoftwareVersions", token));
        populator.populateCashboxNearFull(true);
        assertEquals(true, changer.get("cashboxNearFull"));
        // Cleared again so that later tests do not see a near-full cashbox.
        populator.populateCashboxNearFull(false);
    }

    @Test
    public void operationsAreRefusedUnlessTheDeviceIsIdleOnlineAndTheCashboxIsNotFull() throws Exception {
        final Callable<Object> resetCounter = new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                return changer.invoke("resetCounter", token);
            }
        };
        // The refusal message lists the device state, the power state and, only when it is set,
        // the full cashbox. With the cashbox full it ends in "cashbox Full."; once the cashbox is
        // emptied and power goes offline, it ends after OFFLINE.
        populator.populateCashboxFull(true);
        assertEquals(true, changer.get("cashboxFull"));
        assertEquals("Device not ready for operation. Device State: IDLE, JavaPOS Power State: ONLINE, cashbox Full.",
                JmxTestSupport.errorOf(resetCounter));
        populator.populateCashboxFull(false);
        populator.populateJavaPosPowerState(JposConst.JPOS_PS_OFFLINE);
        assertEquals("Device not ready for operation. Device State: IDLE, JavaPOS Power State: OFFLINE.",
                JmxTestSupport.errorOf(resetCounter));
        populator.populateJavaPosPowerState(JposConst.JPOS_PS_ONLINE);
        // Here null means resetCounter ran without error, so the check passes again once power is
        // back online and the cashbox is not full.
        assertEquals(null, JmxTestSupport.errorOf(resetCounter));
    }

    @Test
    public void deviceStateKeepsItsSpecificationOnlyWhenRejectingOrFailingAndTracksTheCashbox() throws Exception {
        // With the same specification 9 passed in, 0x44 reads back 0 and no cashbox, 0x17 keeps 9,
        // and 0x1b reads back 0 with the cashbox inserted.
        populator.populateDeviceState(0x44, 9);
        assertEquals(Arrays.asList(0x44, 0, false), Arrays.asList(changer.get("deviceState"),
                changer.get("deviceStateSpecification"), changer.get("cashboxInserted")));
        populator.populateDeviceState(0x17, 9);
        assertEquals(9, changer.get("deviceStateSpecification"));
        populator.populateDeviceState(0x1b, 9);
        assertEquals(Arrays.asList(0x1b, 0, true), Arrays.asList(changer.get("deviceState"),
                changer.get("deviceStateSpecification"), changer.get("cashboxInserted")));
    }
}
