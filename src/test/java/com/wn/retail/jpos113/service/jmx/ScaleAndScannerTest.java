/*
 * Drives the two scale MBeans and the scanner MBean under leases. The scale operations here take
 * no token argument, yet they still depend on the lease: after jmxReturnLease a scale operation
 * fails with "lease expired". The scanner test populates a label from another thread while
 * scanTest waits for one. It also checks the device calls caused by the beep and reset operations.
 */
package com.wn.retail.jpos113.service.jmx;

import static com.wn.retail.jpos113.service.jmx.JmxTestSupport.map;
import static org.junit.Assert.assertEquals;

import com.wn.retail.jpos113.service.jmx.JmxTestSupport.Device;
import com.wn.retail.jpos113.service.jmx.JmxTestSupport.LogMessages;

import java.util.Arrays;
import java.util.concurrent.Callable;

import jpos.services.ScaleService113;

import org.junit.BeforeClass;
import org.junit.Test;

public class ScaleAndScannerTest {

    private static Device fruitScale;
    private static Device mettlerScale;
    private static Device scanner;
    private static final LogMessages deviceLog = new LogMessages("StandInDeviceService");

    @BeforeClass
    public static void openDevices() throws Exception {
        fruitScale = JmxTestSupport.open("ScaleFruit1");
        mettlerScale = JmxTestSupport.open("ScaleMettler1");
        scanner = JmxTestSupport.open("Scanner1");
    }

    @Test
    public void fruitScaleWeighsTaresAndSendsTheUnitPrice() throws Exception {
        final String token = fruitScale.lease(60000);
        // Device.invoke sends Integer arguments with an int signature. The price set is returned
        // and later reaches the service, which reports it as a long.
        assertEquals(199, fruitScale.invoke("setUnitPrice", 199));
        assertEquals(199, fruitScale.invoke("getUnitPrice"));
        assertEquals("1250", fruitScale.invoke("getWeightData", 1000));
        assertEquals(199L, ((ScaleService113) fruitScale.service).getUnitPrice());
        assertEquals("GRAM", fruitScale.invoke("getWeightUnit"));
        // On this scale saveTare gives 0, and after setting a tare of 25 restoreTare gives 0 and
        // leaves the service's tare weight at 0.
        assertEquals(0, fruitScale.invoke("saveTare"));
        assertEquals(25, fruitScale.invoke("setTare", 25));
        assertEquals(0, fruitScale.invoke("restoreTare"));
        assertEquals(0, ((ScaleService113) fruitScale.service).getTareWeight());
        // Fields the fruit scale cannot supply read n.a.; only the service version is filled in.
        assertEquals(map("JAVAPOS_DS_VERSION", "1013000", "SICS_LEVEL_VERSIONS", "n.a.", "BALANCE_DATA", "n.a.",
                "BALANCE_SW_VERSION", "n.a.", "SERIAL_NUMBER", "n.a."), fruitScale.invoke("requestInventory"));
        fruitScale.invoke("jmxReturnLease", token);
        // After the return the same operation fails, which shows that it needs the lease although
        // it takes no token.
        assertEquals("lease expired", JmxTestSupport.errorOf(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                return fruitScale.invoke("getWeightData", 1000);
            }
        }));
    }

    @Test
    public void mettlerScaleWeighsTaresAndReadsItsInventoryThroughDirectIO() throws Exception {
        final String token = mettlerScale.lease(60000);
        // Restoring before any save fails with the device's message.
        assertEquals("Tare Value was not saved before.", JmxTestSupport.errorOf(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                return mettlerScale.invoke("restoreTare");
            }
        }));
        assertEquals("980", mettlerScale.invoke("getWeightData", 1000));
        assertEquals("KILOGRAM", mettlerScale.invoke("getWeightUnit"));
        // Worked sequence: a tare of 30 is set and saved, the tare is then set to 0, and restore
        // brings back 30.
        assertEquals(30, mettlerScale.invoke("setTare", 30));
        assertEquals(30, mettlerScale.invoke("saveTare"));
        assertEquals(0, mettlerScale.invoke("setTare", 0));
        assertEquals(30, mettlerScale.invoke("restoreTare"));
        // Unlike the fruit scale's inventory, every field here is filled in.
        assertEquals(map("JAVAPOS_DS_VERSION", "1013000", "SICS_LEVEL_VERSIONS", "01", "BALANCE_DATA", "Ariva-S 6kg",
                "BALANCE_SW_VERSION", "2.30", "SERIAL_NUMBER", "1122334455"), mettlerScale.invoke("requestInventory"));
        mettlerScale.invoke("jmxReturnLease", token);
    }

    @Test
    public void scannerScansAPopulatedLabelAndReportsItsData() throws Exception {
        final String token = scanner.lease(60000);
        final IServiceAttributeValuePopulatorScannerMagellan8xxx populator = (IServiceAttributeValuePopulatorScannerMagellan8xxx) scanner.populator;
        // Populates a label after 1500 ms, inside the 5000 ms scanTest wait, so the first scan
        // returns it.
        JmxTestSupport.later(1500, new Runnable() {
            @Override
            public void run() {
                populator.populateScannedLabel("4008110271538".getBytes(), 104, null);
            }
        });
        assertEquals("4008110271538", scanner.invoke("scanTest", 5000));
        // No label is populated during the second 1000 ms wait, so NO_LABEL comes back.
        assertEquals("NO_LABEL", scanner.invoke("scanTest", 1000));

        deviceLog.take();
        scanner.invoke("beep");
        scanner.invoke("beep2");
        scanner.invoke("reset");
        // Each of beep, beep2 and reset sends one directIO command, logged in call order.
        assertEquals(Arrays.asList("Scanner1: directIO([10002004, null, [null, null]])",
                "Scanner1: directIO([10002005, null, [null, null]])", "Scanner1: directIO([10002006, null, [null, null]])"),
                deviceLog.take());
        assertEquals(map("GoodReads", "48211", "PowerOnHours", "5530"), scanner.invoke("requestStatistics"));
        assertEquals(map("JAVAPOS_DS_VERSION", "1013000", "ModelNumber", "8405", "SerialNumber", "G17A01234"),
                scanner.invoke("requestInventory"));
        assertEquals(Arrays.asList("FW1234567DUMMY", "JP1234567DUMMY"), scanner.invoke("getVersions"));
        scanner.invoke("jmxReturnLease", token);
    }
}
