/*
 * Checks firmware handling of the drawer MBean under a lease: reading a file's version,
 * downloading several files with progress notifications, and the lease still expiring after a
 * download. Each firmware file is written to a temporary folder with its version text as the first
 * line.
 */
package com.wn.retail.jpos113.service.jmx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.wn.retail.jpos113.service.jmx.JmxTestSupport.Device;
import com.wn.retail.jpos113.service.jmx.JmxTestSupport.Notifications;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.management.Notification;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FirmwareTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes the version as the first line, followed by an image line, and returns the file's
     * path.
     */
    private String firmwareFile(final String name, final String version) throws Exception {
        final File file = folder.newFile(name);
        final FileWriter writer = new FileWriter(file);
        writer.write(version + "\nfirmware image\n");
        writer.close();
        return file.getPath();
    }

    @Test
    public void firmwareIsDownloadedWithProgressNotificationsAndItsVersionsAreRead() throws Exception {
        final Device drawer = JmxTestSupport.open("CashDrawer1");
        final String token = drawer.lease(120000);
        final String first = firmwareFile("cd-2.03.fw", "CD-FW 2.03");
        final String second = firmwareFile("cd-2.04.fw", "CD-FW 2.04");
        assertEquals("CD-FW 2.03", drawer.invoke("getFirmwareVersionOfFile", first, token));
        // A missing file makes the call fail, and errorOf yields the innermost cause's message.
        assertEquals("1, getFirmwareVersionOfFile() failed!", JmxTestSupport.errorOf(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                return drawer.invoke("getFirmwareVersionOfFile", first + ".missing", token);
            }
        }));

        final Notifications notifications = new Notifications(drawer.name);
        drawer.invoke("firmwareDownload", new String[] { first, second }, token);
        final List<String> progress = new ArrayList<String>();
        // Drains notifications until poll finds none within 300 ms, keeping only Firmware-Download
        // ones as the file name followed by WholeProgress.
        for (Notification n = notifications.poll(); n != null; n = notifications.poll()) {
            if (n.getType().equals("Firmware-Download")) {
                final Map<?, ?> data = (Map<?, ?>) n.getUserData();
                progress.add(new File(data.get("FW-File").toString()).getName() + data.get("WholeProgress"));
            }
        }
        // With two files, whole progress reaches 50 after the first and 100 after the second.
        assertEquals("[cd-2.03.fw 50, cd-2.04.fw 100]", progress.toString());
        assertEquals("CD-FW 2.04", drawer.invoke("getLoadedFirmwareVersion", token));
        assertTrue(drawer.service.getClaimed());
        assertTrue(drawer.service.getDeviceEnabled());
        // Renewing the lease to 200 ms and then sleeping 700 ms lets it expire, which must release
        // the device even after the download.
        drawer.invoke("jmxLeaseExclusive", token, 200);
        Thread.sleep(700);
        assertFalse("the lease did not expire after the download", drawer.service.getClaimed());
    }
}
