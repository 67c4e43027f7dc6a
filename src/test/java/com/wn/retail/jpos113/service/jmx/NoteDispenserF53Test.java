/*
 * Drives the note dispenser MBean's service operations and status readers under a lease. The tests
 * check both what the operations return and the calls they cause on the device. Each test gets a
 * fresh lease in the setup method and returns it afterwards, and the log is drained first so only
 * the test's own calls are compared. Cassette status combines values populated through the
 * populator with the thresholds that getCassetteStatus adds. A populated status change becomes a
 * CassetteStatusChanged notification.
 */
package com.wn.retail.jpos113.service.jmx;

import static com.wn.retail.jpos113.service.jmx.JmxTestSupport.map;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.wn.retail.jpos113.service.jmx.JmxTestSupport.Device;
import com.wn.retail.jpos113.service.jmx.JmxTestSupport.LogMessages;
import com.wn.retail.jpos113.service.jmx.JmxTestSupport.Notifications;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.management.Notification;

import jpos.services.CashChangerService113;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class NoteDispenserF53Test {

    private static Device dispenser;
    private static final LogMessages deviceLog = new LogMessages("StandInDeviceService");
    /**
     * Set per test by lease() and returned by returnLease(); JUnit creates a new instance for each
     * test.
     */
    private String token;

    @BeforeClass
    public static void openDevice() throws Exception {
        dispenser = JmxTestSupport.open("NoteDispenser1");
    }

    @Before
    public void lease() throws Exception {
        token = dispenser.lease(60000);
        // Drains whatever taking the lease and earlier tests logged.
        deviceLog.take();
    }

    @After
    public void returnLease() throws Exception {
        dispenser.invoke("jmxReturnLease", token);
    }

    @Test
    public void serviceOperationsReachTheDispenser() throws Exception {
        assertEquals(map("SensorLevelFeed", "OK", "SensorLevelExit", "OK"), dispenser.invoke("resetTest", token));
        dispenser.invoke("setMaxRejects", 3, token);
        dispenser.invoke("setMaxNumberOfPickRetries", 2, token);
        dispenser.invoke("simpleDispenseTest", "1000:2", token);
        dispenser.invoke("setCurrentExit", 2, token);
        assertArrayEquals(new int[] { 1, 0, 2 }, (int[]) dispenser.invoke("billDiagnosisTest", 1, token));
        dispenser.invoke("resetLogStatistics", 1, token);
        assertEquals(";1000:120,2000:80,5000:40", dispenser.invoke("getCashCounts", token));
        dispenser.invoke("setCashCounts", ";1000:100", token);
        assertEquals("1:50,2:60", dispenser.invoke("getLowThresholds", token));
        dispenser.invoke("setLowThresholds", "1:40,2:40", token);
        assertEquals("SYS-4711", dispenser.invoke("getSystemSerialNumber", token));
        dispenser.invoke("setSystemSerialNumber", "S1", token);
        dispenser.invoke("requestOperationalLogdata", "f53.log", 3023, token);
        // setCurrentExit adds no log entry, so its effect is read from the service directly.
        assertEquals(2, ((CashChangerService113) dispenser.service).getCurrentExit());
        // Entries follow call order, one per operation except setCurrentExit and getCashCounts,
        // which add none. The 3 and 2 from setMaxRejects and setMaxNumberOfPickRetries appear as
        // the logged arguments.
        assertEquals(Arrays.asList(
                "NoteDispenser1: directIO([10003001, null, [null]])",
                "NoteDispenser1: directIO([10003006, [3], [null, null]])",
                "NoteDispenser1: directIO([10003007, [2], [null, null]])",
                "NoteDispenser1: dispenseCash([1000:2])",
                "NoteDispenser1: directIO([10003016, [1], [null]])",
                "NoteDispenser1: directIO([10003028, [1], [null]])",
                "NoteDispenser1: adjustCashCounts([;1000:100])",
                "NoteDispenser1: directIO([10003020, null, [null, null]])",
                "NoteDispenser1: directIO([10003021, null, [1:40,2:40, ]])",
                "NoteDispenser1: directIO([10003017, null, [null]])",
                "NoteDispenser1: directIO([10003022, null, [[83, 49]]])",
                "NoteDispenser1: directIO([10003014, [3023], f53.log])"), deviceLog.take());
    }

    @Test
    public void statusDataIsParsedFromTheDispenserAnswers() throws Exception {
        // Each reader returns a map parsed from the dispenser's answer; cassette statistics are
        // read per cassette index.
        assertEquals("F53", ((Map<?, ?>) dispenser.invoke("getDeviceInfo", token)).get("Model"));
        assertEquals("1", ((Map<?, ?>) dispenser.invoke("getDeviceStatus", token)).get("CassetteSet[1]"));
        assertEquals(map("LightSensorFeed", "dark", "LightSensorExit", "light"), dispenser.invoke("getLightSensorStates", token));
        assertEquals(map("Count", "120", "Rejected", "2", "Dispensed", "315"), dispenser.invoke("getCassetteStatistics", 1, token));
        assertEquals(map("Count", "80", "Rejected", "0", "Dispensed", "140"), dispenser.invoke("getCassetteStatistics", 2, token));
        // The inventory combines the device service version 1013000 with serial numbers and model
        // data.
        assertEquals(map("JAVAPOS_DS_VERSION", "1013000", "SYSTEM_SERIAL_NUMBER", "SYS-4711", "DEVICE_SERIAL_NUMBER", "F53SN000123",
                "MODEL", "F53", "IDCODE", "F53-2C"), dispenser.invoke("requestInventory", token));

        final Notifications notifications = new Notifications(dispenser.name);
        final IServiceAttributeValuePopulatorCashChangerF53 populator = (IServiceAttributeValuePopulatorCashChangerF53) dispenser.populator;
        // Only Level is populated. getCassetteStatus adds Threshold and Cass inserted, and
        // cassette 2, never populated, still gets them.
        populator.populateCassetteStatus(1, map("Level", "FULL"));
        assertEquals(map("Level", "FULL", "Threshold", "50", "Cass inserted", "1"), dispenser.invoke("getCassetteStatus", 1, token));
        assertEquals(map("Threshold", "60", "Cass inserted", "1"), dispenser.invoke("getCassetteStatus", 2, token));
        // Populating a changed status sends a notification whose user data holds the cassette
        // index and status as strings; the empty map adds no entries.
        populator.populateCassetteStatusChanged(1, "LOW", new HashMap<String, String>());
        final Notification notification = notifications.next();
        assertEquals("CassetteStatusChanged", notification.getType());
        assertEquals(map("CassetteIndex", "1", "Status", "LOW"), notification.getUserData());
    }

    @Test
    public void cassetteStatusIsNullForAWrongTokenAnUnknownCassetteOrAMissingThreshold() throws Exception {
        // Null comes back instead of an error in three cases: a token that is not the lease,
        // cassette 9, and cassette 3, which has no threshold.
        assertNull(dispenser.invoke("getCassetteStatus", 1, "4711"));
        assertNull(dispenser.invoke("getCassetteStatus", 9, token));
        assertNull(dispenser.invoke("getCassetteStatus", 3, token));
    }
}
