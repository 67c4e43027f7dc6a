/*
 * Checks that Server reads its TCP port from com.wn.retail.jpos.jmx.properties in the folder named
 * by the system property WNJavaPOS.PropertiesFiles.dir, and serves the JavaPOS and platform MBeans
 * on that port. It also checks that the port falls back to 1208. Each test writes its own file
 * into a fresh temporary folder, and the property is cleared afterwards so that no later test
 * reads a folder that has been deleted.
 */
package com.wn.retail.jpos113.service.jmx.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.wn.retail.jpos113.service.jmx.JmxTestSupport;
import com.wn.retail.jpos113.service.jmx.JmxTestSupport.LogMessages;

import java.io.File;
import java.io.FileWriter;
import java.lang.management.ManagementFactory;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ServerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void clearPropertiesDir() {
        System.clearProperty("WNJavaPOS.PropertiesFiles.dir");
    }

    private void usePropertiesFile(final String content) throws Exception {
        final FileWriter writer = new FileWriter(new File(folder.getRoot(), "com.wn.retail.jpos.jmx.properties"));
        writer.write(content);
        // Closing flushes the text, so the file is complete before the property points the server
        // at it.
        writer.close();
        System.setProperty("WNJavaPOS.PropertiesFiles.dir", folder.getRoot().getPath());
    }

    @Test
    public void mainServesJavaPosAndPlatformMBeansOnTheConfiguredPort() throws Exception {
        final LogMessages log = new LogMessages(Server.class.getName());
        usePropertiesFile("tcpip_port=18309\n");
        Server.main(new String[0]);

        final JMXConnector connector = JmxTestSupport.connect(18309);
        final MBeanServerConnection mbsc = connector.getMBeanServerConnection();
        assertTrue(mbsc.isRegistered(new ObjectName("WN_JPOS:system=JavaPOS")));
        assertEquals(ManagementFactory.getRuntimeMXBean().getVmName(),
                mbsc.getAttribute(new ObjectName("java.lang:type=Runtime"), "VmName"));
        connector.close();
        Thread.sleep(500);
        final String messages = log.take().toString();
        assertTrue(messages, messages.contains("Opening JMX connection"));
        assertTrue(messages, messages.contains("Closing JMX connection"));
    }

    @Test
    public void portDefaultsTo1208WithoutThePortKeyOrANumberAndOnlyANewConnectorStartsAgain() throws Exception {
        final MBeanServerManagerImpl mbs = new MBeanServerManagerImpl();
        // Two cases without a usable port: the key is missing, or its value is not a number, and
        // both must give 1208.
        for (final String properties : new String[] { "other_key=1\n", "tcpip_port=twelve\n" }) {
            usePropertiesFile(properties);
            final JmxConnectorServer connectorServer = new JmxConnectorServer(new Server(), mbs);
            assertTrue(connectorServer.start());
            assertEquals(1208, connectorServer.getJMXConnectorServer().getAddress().getPort());
            connectorServer.stop();
            // A stopped connector does not start again. The next pass still starts a new connector
            // on 1208, which shows that stop released the port.
            assertEquals(false, connectorServer.start());
        }
    }
}
