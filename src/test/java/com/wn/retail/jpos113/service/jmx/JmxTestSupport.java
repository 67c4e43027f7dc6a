package com.wn.retail.jpos113.service.jmx;

import com.wn.retail.jpos113.service.jmx.mbean.Lease;
import com.wn.retail.jpos113.stub.StandInDeviceService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.management.MBeanServerConnection;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import jpos.config.JposEntry;
import jpos.loader.JposServiceLoader;
import jpos.services.BaseService;

/**
 * Opens stand-in devices of stubs/jpos.xml the way the device service host does, and reaches their
 * MBeans as a JMX client over JMXMP (port of the test resource com.wn.retail.jpos.jmx.properties).
 */
public final class JmxTestSupport {

    public static final int PORT = 18208;

    private static MBeanServerConnection connection;

    private JmxTestSupport() {
    }

    /** A device opened through the factory, as the device service host opens it. */
    public static final class Device {
        public final BaseService service;
        public final ServiceClaimAndOperationHandler handler;
        public final IServiceAttributeValuePopulator populator;
        public final ObjectName name;

        Device(final String logicalName) throws Exception {
            final JposEntry entry = JposServiceLoader.getManager().getEntryRegistry().getJposEntry(logicalName);
            final String category = entry.getPropertyValue(JposEntry.DEVICE_CATEGORY_PROP_NAME).toString();
            service = StandInDeviceService.create(entry);
            handler = ServiceClaimAndOperationHandler.createServiceClaimAndOperationHandler(service);
            populator = ServiceAttributeValuePopulatorFactory.getFactory().createServiceAttributeValuePopulator(
                    entry.getPropertyValue("mbeanClass").toString(), handler, category, logicalName);
            populator.populateJavaPosDeviceServiceVersion(Integer.parseInt(entry.getPropertyValue("DeviceServiceVersion").toString()));
            populator.populateJavaPosState(Integer.parseInt(entry.getPropertyValue("State").toString()));
            populator.populateJavaPosPowerState(Integer.parseInt(entry.getPropertyValue("PowerState").toString()));
            name = new ObjectName("WN_JPOS:system=JavaPOS,device=" + category + ",openname=" + logicalName);
        }

        public Object get(final String attribute) throws Exception {
            return connection().getAttribute(name, attribute);
        }

        /** Invokes an operation; the signature follows the arguments' classes. */
        public Object invoke(final String operation, final Object... args) throws Exception {
            final String[] signature = new String[args.length];
            for (int i = 0; i < args.length; i++) {
                signature[i] = args[i] instanceof Integer ? "int" : args[i] instanceof List ? "java.util.List"
                        : args[i].getClass().getName();
            }
            return connection().invoke(name, operation, args, signature);
        }

        public String lease(final int leaseTimeInMilliSec) throws Exception {
            return (String) invoke("jmxLeaseExclusive", Lease.NO_TOKEN_AVAILABLE, leaseTimeInMilliSec);
        }
    }

    /** @return a map of the given keys and values */
    public static Map<String, String> map(final String... keysAndValues) {
        final Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    public static Device open(final String logicalName) throws Exception {
        return new Device(logicalName);
    }

    /** @return a new JMXMP client connection to the server listening at the given port of this machine */
    public static JMXConnector connect(final int port) throws Exception {
        return JMXConnectorFactory.connect(new JMXServiceURL("service:jmx:jmxmp://127.0.0.1:" + port + "/tsopserver"));
    }

    public static synchronized MBeanServerConnection connection() throws Exception {
        if (connection == null) {
            connection = connect(PORT).getMBeanServerConnection();
        }
        return connection;
    }

    /** Runs the action on a new thread after the given delay. */
    public static void later(final int delayInMilliSec, final Runnable action) {
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(delayInMilliSec);
                } catch (final InterruptedException e) {
                    return;
                }
                action.run();
            }
        }.start();
    }

    /** @return the message of the innermost cause of what the call throws, or null when it throws nothing */
    public static String errorOf(final Callable<?> call) {
        try {
            call.call();
            return null;
        } catch (Throwable t) {
            while (t.getCause() != null) {
                t = t.getCause();
            }
            return t.getMessage();
        }
    }

    /** Collects the notifications of MBeans. */
    public static final class Notifications implements NotificationListener {
        private final BlockingQueue<Notification> received = new LinkedBlockingQueue<Notification>();

        public Notifications(final ObjectName... names) throws Exception {
            for (final ObjectName name : names) {
                connection().addNotificationListener(name, this, null, null);
            }
        }

        @Override
        public void handleNotification(final Notification notification, final Object handback) {
            received.add(notification);
        }

        /** @return the next notification, or null when none comes within 5 s */
        public Notification next() throws InterruptedException {
            return received.poll(5, TimeUnit.SECONDS);
        }

        public Notification poll() throws InterruptedException {
            return received.poll(300, TimeUnit.MILLISECONDS);
        }
    }

    /** Collects the messages logged by one logger. */
    public static final class LogMessages extends Handler {
        private final List<String> messages = new ArrayList<String>();
        private final Logger logger;

        public LogMessages(final String loggerName) {
            logger = Logger.getLogger(loggerName);
            logger.setLevel(Level.FINE);
            logger.addHandler(this);
        }

        @Override
        public synchronized void publish(final LogRecord record) {
            messages.add(record.getMessage());
        }

        /** @return the messages logged since the last call */
        public synchronized List<String> take() {
            final List<String> result = new ArrayList<String>(messages);
            messages.clear();
            return result;
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    }
}
