/*
 * Checks the JMX server of the JavaPOS services end to end over a remote JMX connection. The first
 * test starts the server through main, then checks that it is the factory's instance, that the
 * JavaPOS MBean can be read, and that opening and closing a connection are logged. The second test
 * reads, invokes and listens to platform MBeans through the same static running instance, reached
 * without calling main.
 */
package com.wn.retail.jpos113.service.jmx.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.wn.retail.jpos113.service.jmx.JmxTestSupport;
import com.wn.retail.jpos113.service.jmx.JmxTestSupport.LogMessages;
import com.wn.retail.jpos113.service.jmx.JmxTestSupport.Notifications;
import com.wn.retail.jpos113.service.jmx.ServiceAttributeValuePopulatorFactory;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServerConnection;
import javax.management.Notification;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;

import org.junit.Test;

public class JposJmxServerTest {

    @Test
    public void startsOnceServesJavaPosMBeanAndLogsConnections() throws Exception {
        // Created before the server starts and the connection opens, so that the connection
        // messages logged afterwards are collected.
        final LogMessages log = new LogMessages("JposJmxServer");
        JposJmxServer.main(new String[0]);
        assertSame(JposJmxServer.getRunningJposJmxServerInstance(), ServiceAttributeValuePopulatorFactory.getFactory());

        final JMXConnector connector = JmxTestSupport.connect(JmxTestSupport.PORT);
        final MBeanServerConnection mbsc = connector.getMBeanServerConnection();
        final ObjectName javaPos = new ObjectName("WN_JPOS:system=JavaPOS");
        assertEquals("JavaPOS device services", mbsc.getAttribute(javaPos, "description"));
        connector.close();
        // Gives the server side time to log the closing before the messages are taken.
        Thread.sleep(500);

        final String messages = log.take().toString();
        assertTrue(messages, messages.contains("Opening JMX connection with connection Id"));
        assertTrue(messages, messages.contains("Closing JMX connection with connection Id"));
    }

    @Test
    public void platformMBeansAreReadInvokedAndListenedToThroughTheMirrors() throws Exception {
        JposJmxServer.getRunningJposJmxServerInstance();
        final MBeanServerConnection mbsc = JmxTestSupport.connection();
        // The server and the test run in one JVM, so the remote Runtime MBean must report the
        // local VM name.
        assertEquals(ManagementFactory.getRuntimeMXBean().getVmName(),
                mbsc.getAttribute(new ObjectName("java.lang:type=Runtime"), "VmName"));

        final Notifications gcs = new Notifications(
                mbsc.queryNames(new ObjectName("java.lang:type=GarbageCollector,*"), null).toArray(new ObjectName[0]));
        // Null parameters and signature call the no-argument gc operation, and the collection it
        // causes should raise a notification on one of the GarbageCollector MBeans listened to.
        mbsc.invoke(new ObjectName("java.lang:type=Memory"), "gc", null, null);
        final Notification notification = gcs.next();
        assertNotNull("no garbage collection notification", notification);
        // This type string is the one the JDK uses for garbage collection notifications.
        assertEquals("com.sun.management.gc.notification", notification.getType());
    }
}
