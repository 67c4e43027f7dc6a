/*
 * Checks the printer and drawer MBeans under leases. It covers the device calls caused by test
 * operations, the data parsed from device answers, and attributes set through populators or
 * through JMX. The printer's lease token is kept in a field, so the after-method can return it
 * whatever the test's outcome; the drawer test returns its own lease.
 */
package com.wn.retail.jpos113.service.jmx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.wn.retail.jpos113.service.jmx.JmxTestSupport.Device;
import com.wn.retail.jpos113.service.jmx.JmxTestSupport.LogMessages;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.management.Attribute;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class PosPrinterAndCashdrawerTest {

    private static Device printer;
    private static Device drawer;
    private static final LogMessages deviceLog = new LogMessages("StandInDeviceService");
    /**
     * Null unless a test took a printer lease; JUnit creates a new instance per test, so a value
     * never carries over.
     */
    private String token;

    @BeforeClass
    public static void openDevices() throws Exception {
        printer = JmxTestSupport.open("POSPrinter1");
        drawer = JmxTestSupport.open("CashDrawer1");
    }

    @After
    public void returnLease() throws Exception {
        // The drawer test leaves this null, so only printer leases are returned here.
        if (token != null) {
            printer.invoke("jmxReturnLease", token);
        }
    }

    @Test
    public void cashdrawerOpensUnderTheLeaseAndShowsItsStatus() throws Exception {
        final String drawerToken = drawer.lease(60000);
        // Drains earlier entries so the list holds only the openDrawer call.
        deviceLog.take();
        drawer.invoke("openCashdrawer", drawerToken);
        assertEquals(Arrays.asList("CashDrawer1: openDrawer()"), deviceLog.take());
        ((IServiceAttributeValuePopulatorCashdrawer) drawer.populator).populateDeviceStatus(1);
        // The populated status is read back as an attribute over JMX.
        assertEquals(1, drawer.get("deviceStatus"));
        // description is writable through the JMX connection, and the new value is read back.
        JmxTestSupport.connection().setAttribute(drawer.name, new Attribute("description", "front drawer"));
        assertEquals("front drawer", drawer.get("description"));
        drawer.invoke("jmxReturnLease", drawerToken);
    }

    @Test
    public void testPrintsReachThePrinter() throws Exception {
        token = printer.lease(60000);
        // Drains the calls made while taking the lease.
        deviceLog.take();
        printer.invoke("paperFeedAndCutTest", token);
        printer.invoke("printTestBarcodes", token);
        printer.invoke("printBitmap", token, "logo.bmp");
        printer.invoke("recoverFromError", token);
        printer.invoke("resetPrinter", token);
        printer.invoke("simplePrintTest", token);
        printer.invoke("paperFeedTest", token);
        // The seven operations log thirteen calls. The first ten are compared exactly, the
        // eleventh only by one line of its test text, and the last two exactly.
        final List<String> calls = deviceLog.take();
        assertEquals(calls.subList(0, 10), Arrays.asList(
                "POSPrinter1: printNormal([2, \n\n\n\n\n\n\n\n\n\n\n\n\n\n\n])",
                "POSPrinter1: cutPaper([100])",
                "POSPrinter1: printBarCode([2, 4008110271538, 104, 60, 450, -2, -13])",
                "POSPrinter1: printNormal([2, \n\n\n\n\n])",
                "POSPrinter1: cutPaper([100])",
                "POSPrinter1: printBitmap([2, logo.bmp, -11, -2])",
                "POSPrinter1: printNormal([2, \n\n\n])",
                "POSPrinter1: printNormal([2, \u001b|fP])",
                "POSPrinter1: directIO([10005001, null, null])",
                "POSPrinter1: directIO([10005002, null, null])"));
        assertTrue(calls.get(10).contains("Das ist Test-Text zum Testen. -- Zeile 12"));
        assertEquals("POSPrinter1: printNormal([2, \u001b|fP])", calls.get(11));
        assertEquals("POSPrinter1: printNormal([2, \n\n\n\n\n\n\n\n\n\n\n\n\n\n\n])", calls.get(12));
        // 4711 is not the lease token, so the operation fails with the innermost message.
        assertEquals("lease is wrong", JmxTestSupport.errorOf(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                return printer.invoke("simplePrintTest", "4711");
            }
        }));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void printerDataComesFromTheDeviceAnswers() throws Exception {
        token = printer.lease(60000);
        // The statistics map has 19 entries parsed from the device answer; three of them are
        // spot-checked.
        final Map<String, String> statistics = (Map<String, String>) printer.invoke("requestStatistics", token);
        assertEquals(19, statistics.size());
        assertEquals("1200", statistics.get("STAT_C_LF"));
        assertEquals("48", statistics.get("STAT_C_MAX_TEMP"));
        assertEquals("0", statistics.get("STAT_C_CUTTER_CHANGE"));
        // Versions come back as a list of three labelled strings.
        assertEquals(Arrays.asList("FW:1.07", "DRV:2.30", "BOOT:1.01"), printer.invoke("getVersions", token));
        final Map<String, String> inventory = (Map<String, String>) printer.invoke("requestInventory", token);
        assertEquals("2016-03-14", inventory.get("DEVICE_PRODUCTION_DATE"));
        assertEquals("TH230-0012345", inventory.get("DEVICE_SERIAL_NUMBER"));
        assertEquals("PCB-C", inventory.get("DEVICE_PCB_VERSION"));

        final IServiceAttributeValuePopulatorPosPrinter populator = (IServiceAttributeValuePopulatorPosPrinter) printer.populator;
        // Each populated value must be visible as the matching MBean attribute, with sWDeviceName
        // spelt as the MBean has it.
        populator.populatePaperEnd(true);
        populator.populatePaperNearEnd(true);
        populator.populateCoverOpen(true);
        populator.populateDeviceState(4);
        populator.populateSwDeviceName("TH230");
        assertEquals(Arrays.asList(true, true, true, 4, "TH230"), Arrays.asList(printer.get("paperEnd"),
                printer.get("paperNearEnd"), printer.get("coverOpen"), printer.get("deviceState"), printer.get("sWDeviceName")));
    }
}
