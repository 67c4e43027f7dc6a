/*
 * Drives the ACOSEL1 device MBean through JmxTestSupport and checks the directIO calls the device
 * service logs, the attribute values the MBean publishes, and its attribute change notifications.
 * One device is opened for the whole class. Each test leases it for a minute and returns the lease
 * afterwards, then switches generic usage off again so that mode does not carry into the next
 * test. Each log assertion compares deviceLog.take() with the calls expected since the previous
 * take.
 */
package com.wn.retail.jpos113.service.jmx;

import static com.wn.retail.jpos113.service.jmx.JmxTestSupport.map;
import static org.junit.Assert.assertEquals;

import com.wn.retail.jpos113.service.jmx.JmxTestSupport.Device;
import com.wn.retail.jpos113.service.jmx.JmxTestSupport.LogMessages;
import com.wn.retail.jpos113.service.jmx.JmxTestSupport.Notifications;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.management.AttributeChangeNotification;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ACOSpecialElectronicV5Test {

    private static Device sel;
    private static IServiceAttributeValuePopulatorACOSpecialElectronicV5 populator;
    /**
     * Static so that one log reader serves all tests; it collects the device service's messages
     * under this logger name.
     */
    private static final LogMessages deviceLog = new LogMessages("StandInDeviceService");
    private String token;

    @BeforeClass
    public static void openDevice() throws Exception {
        sel = JmxTestSupport.open("ACOSEL1");
        populator = (IServiceAttributeValuePopulatorACOSpecialElectronicV5) sel.populator;
    }

    @Before
    public void lease() throws Exception {
        // Taken before leasing, so the directIO logged by taking the lease (10000005 in the older
        // mode) stays in the log for the test to see.
        deviceLog.take();
        token = sel.lease(60000);
    }

    @After
    public void returnLease() throws Exception {
        sel.invoke("jmxReturnLease", token);
        // Runs after the lease is returned, so the next test starts in the older mode whatever
        // this test set.
        populator.populateIsGenericUsageEnabled(false);
    }

    @Test
    public void olderModeSwitchesPortsAndHardwareStatesAreSavedOnLeaseAndRestoredOnReturn() throws Exception {
        // Options are trimmed and lower-cased: " L1 = ON " is logged as L1=on, and "L1=:500:300"
        // on the next line is logged as L1=flash:500:300.
        sel.invoke("switchPort", " L1 = ON ", token);
        sel.invoke("switchPort", "L1=:500:300", token);
        sel.invoke("togglePort", "L1=OFF", token);
        sel.invoke("togglePort", "L1=blink", token);
        // A pulse is logged as two calls, L2=on followed by L2=off.
        sel.invoke("pulsePort", "L2", token);
        // The logical light list is joined with commas and sent as a single call.
        sel.invoke("switchLogicalLights", Arrays.asList("a=on", "b=off"), token);
        sel.invoke("switchLogicalLight", "c=flash:200:300", token);
        // Returning the lease inside the test puts the restoring 10000006 call into this take; the
        // @After method then returns the same token a second time.
        sel.invoke("jmxReturnLease", token);
        assertEquals(Arrays.asList(
                "ACOSEL1: directIO([10000005, null, null])",
                "ACOSEL1: directIO([10001001, null, [L1=on]])",
                "ACOSEL1: directIO([10001001, null, [L1=flash:500:300]])",
                "ACOSEL1: directIO([10001001, null, [L1=off]])",
                "ACOSEL1: directIO([10001001, null, [L1=blink]])",
                "ACOSEL1: directIO([10001001, null, [L2=on]])",
                "ACOSEL1: directIO([10001001, null, [L2=off]])",
                "ACOSEL1: directIO([10001001, null, [a=on,b=off]])",
                "ACOSEL1: directIO([10001001, null, [c=flash:200:300]])",
                "ACOSEL1: directIO([10000006, null, null])"), deviceLog.take());
    }

    @Test
    public void genericModeUsesTheGenericCommands() throws Exception {
        populator.populateIsGenericUsageEnabled(true);
        // Discards whatever switching the mode logged, so the list below holds only the calls made
        // by these operations.
        deviceLog.take();
        sel.invoke("switchPort", "L1=on", token);
        // In generic mode on and off are upper-cased and flash loses its keyword: L1=flash:200:300
        // is sent as L1:200:300, while togglePort sends its option unchanged with 11017.
        sel.invoke("switchPort", "L1=flash:200:300", token);
        sel.invoke("pulsePort", "L2", token);
        sel.invoke("togglePort", "L1=flash:200:300", token);
        // Each logical light becomes its own call, chosen by its value: a=off is sent with 11014
        // as a=OFF, and b=flash:200:300 is sent with 11017 as b:200:300.
        sel.invoke("switchLogicalLights", Arrays.asList("a=off", "b=flash:200:300"), token);
        assertEquals(Arrays.asList(
                "ACOSEL1: directIO([11014, null, L1=ON])",
                "ACOSEL1: directIO([11014, null, L1:200:300])",
                "ACOSEL1: directIO([11015, null, L2])",
                "ACOSEL1: directIO([11017, null, L1=flash:200:300])",
                "ACOSEL1: directIO([11014, null, a=OFF])",
                "ACOSEL1: directIO([11017, null, b:200:300])"), deviceLog.take());
        // In generic mode switchPort rejects a comma-separated list instead of sending it.
        assertEquals("invalid switchPort option 'a=on,b=off'", JmxTestSupport.errorOf(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                return sel.invoke("switchPort", "a=on,b=off", token);
            }
        }));
    }

    @Test
    public void deviceDataIsParsedIntoMapsAndPortStatesArePublished() throws Exception {
        // Device data comes back as maps of name to value; requestInventory returns the same map
        // as retrieveServiceabilityData.
        assertEquals(map("Board", "SEL V5", "Outputs", "8", "Inputs", "4"), sel.invoke("retrieveHardwareConfiguration", token));
        final Map<String, String> serviceability = map("SerialNumber", "SEL5-000815", "Firmware", "5.12", "OperatingHours", "1742");
        assertEquals(serviceability, sel.invoke("retrieveServiceabilityData", token));
        assertEquals(serviceability, sel.invoke("requestInventory", token));
        assertEquals(map("DOOR", "off", "KEY", "on"), sel.invoke("retrieveSignalStates", token));

        // Created before the populator calls, so it receives the notifications they cause.
        final Notifications notifications = new Notifications(sel.name);
        populator.populateInputPorts(map("IN1", "Door"));
        populator.populateOutputPorts(map("OUT1", "Light"));
        populator.populateOutputPortState("OUT1", true);
        assertEquals(map("IN1", "Door"), sel.get("InputPorts"));
        assertEquals(map("OUT1", "Light"), sel.get("OutputPorts"));
        // OutputPortStates maps each port name to a Boolean, not to a string.
        assertEquals(Collections.singletonMap("OUT1", true), sel.get("OutputPortStates"));
        assertEquals("InputPorts", ((AttributeChangeNotification) notifications.next()).getAttributeName());
        populator.populateInputPortState("IN1", false);
        // The same input state is set twice, but only one InputPortStates notification follows,
        // and the final poll finds nothing left.
        populator.populateInputPortState("IN1", false);
        assertEquals("OutputPorts", ((AttributeChangeNotification) notifications.next()).getAttributeName());
        assertEquals("OutputPortStates", ((AttributeChangeNotification) notifications.next()).getAttributeName());
        assertEquals("InputPortStates", ((AttributeChangeNotification) notifications.next()).getAttributeName());
        assertEquals(null, notifications.poll());
    }
}
